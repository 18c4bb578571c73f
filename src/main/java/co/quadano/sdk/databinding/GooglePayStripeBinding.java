/*
 * Turns the google_pay_stripe layout into an object with one typed field per view it needs.
 * inflate creates the view tree and hands it to bind. bind finds twenty-one descendants by id,
 * reuses the root itself as mainView, and only then calls the private constructor, so no instance
 * exists with a null field. A failed lookup ends bind with a NullPointerException that names the
 * missing id. A root that is not a LinearLayout fails the casts with ClassCastException. The
 * instance keeps only these final references and needs no call order beyond being created through
 * inflate or bind.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticBoldTextview;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticMediumstrikethroughTextView;
import co.quadano.sdk.utils.RoboticTextview;

public final class GooglePayStripeBinding implements ViewBinding {
  /**
   * The same object as mainView. It is private and exposed through getRoot, which ViewBinding
   * requires.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout addPromoCodeLay;

  @NonNull
  public final LinearLayout amountLay;

  @NonNull
  public final RoboticBoldTextview amountValue;

  @NonNull
  public final ImageView appliedPromoCodeDetailsArrow;

  @NonNull
  public final ImageView appliedPromoCodeIcon;

  @NonNull
  public final RelativeLayout appliedPromoCodeLay;

  @NonNull
  public final RoboticTextview appliedPromoMsg;

  /**
   * Typed as a plain View, so only View methods can be called on it without a cast.
   */
  @NonNull
  public final View cardDetailsLine;

  @NonNull
  public final ImageView closePayment;

  @NonNull
  public final RoboticMediumstrikethroughTextView discountAmountValue;

  @NonNull
  public final RoboticButton existPay;

  /**
   * Not looked up by id. bind assigns the root itself here, so for every instance mainView and
   * getRoot() return the same view.
   */
  @NonNull
  public final LinearLayout mainView;

  @NonNull
  public final RoboticMediumTextview maskedCardInfoView;

  @NonNull
  public final AppCompatImageView maskedCheckIcon;

  @NonNull
  public final AppCompatImageView maskedIconView;

  @NonNull
  public final RoboticTextview packDes;

  @NonNull
  public final ImageView promoCodeDetailsArrow;

  @NonNull
  public final ImageView promoCodeIcon;

  @NonNull
  public final RoboticMediumTextview purchasePackName;

  @NonNull
  public final LinearLayout savedCard;

  @NonNull
  public final ProgressBar tempLoader;

  @NonNull
  public final RoboticTextview tvRewards;

  /**
   * Private, so instances come only from bind, which has already checked that every view argument
   * is non-null.
   */
  private GooglePayStripeBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout addPromoCodeLay, @NonNull LinearLayout amountLay,
      @NonNull RoboticBoldTextview amountValue, @NonNull ImageView appliedPromoCodeDetailsArrow,
      @NonNull ImageView appliedPromoCodeIcon, @NonNull RelativeLayout appliedPromoCodeLay,
      @NonNull RoboticTextview appliedPromoMsg, @NonNull View cardDetailsLine,
      @NonNull ImageView closePayment,
      @NonNull RoboticMediumstrikethroughTextView discountAmountValue,
      @NonNull RoboticButton existPay, @NonNull LinearLayout mainView,
      @NonNull RoboticMediumTextview maskedCardInfoView,
      @NonNull AppCompatImageView maskedCheckIcon, @NonNull AppCompatImageView maskedIconView,
      @NonNull RoboticTextview packDes, @NonNull ImageView promoCodeDetailsArrow,
      @NonNull ImageView promoCodeIcon, @NonNull RoboticMediumTextview purchasePackName,
      @NonNull LinearLayout savedCard, @NonNull ProgressBar tempLoader,
      @NonNull RoboticTextview tvRewards) {
    this.rootView = rootView;
    this.addPromoCodeLay = addPromoCodeLay;
    this.amountLay = amountLay;
    this.amountValue = amountValue;
    this.appliedPromoCodeDetailsArrow = appliedPromoCodeDetailsArrow;
    this.appliedPromoCodeIcon = appliedPromoCodeIcon;
    this.appliedPromoCodeLay = appliedPromoCodeLay;
    this.appliedPromoMsg = appliedPromoMsg;
    this.cardDetailsLine = cardDetailsLine;
    this.closePayment = closePayment;
    this.discountAmountValue = discountAmountValue;
    this.existPay = existPay;
    this.mainView = mainView;
    this.maskedCardInfoView = maskedCardInfoView;
    this.maskedCheckIcon = maskedCheckIcon;
    this.maskedIconView = maskedIconView;
    this.packDes = packDes;
    this.promoCodeDetailsArrow = promoCodeDetailsArrow;
    this.promoCodeIcon = promoCodeIcon;
    this.purchasePackName = purchasePackName;
    this.savedCard = savedCard;
    this.tempLoader = tempLoader;
    this.tvRewards = tvRewards;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GooglePayStripeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment. The root then has no container layout params
    // until someone adds it to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GooglePayStripeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout's own root rather than the
    // parent, which bind needs. The parent only supplies layout params here.
    View root = inflater.inflate(R.layout.google_pay_stripe, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null whenever attachToParent is true, or this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GooglePayStripeBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the error path after the block can still read the last
    // id tried.
    int id;
    // Lookups run in this fixed order and stop at the first null, so when several views are
    // missing only the first in the sequence is reported. For example, if both close_payment and
    // tvRewards are absent, the message names close_payment. findChildViewById searches the root's
    // descendants but not the root itself.
    missingId: {
      id = R.id.add_promo_code_lay;
      // findChildViewById returns its generic type with an unchecked cast. If the layout declares
      // a different view class under an id, ClassCastException is thrown at that assignment rather
      // than a NullPointerException.
      RelativeLayout addPromoCodeLay = ViewBindings.findChildViewById(rootView, id);
      if (addPromoCodeLay == null) {
        break missingId;
      }

      id = R.id.amount_lay;
      LinearLayout amountLay = ViewBindings.findChildViewById(rootView, id);
      if (amountLay == null) {
        break missingId;
      }

      id = R.id.amount_value;
      RoboticBoldTextview amountValue = ViewBindings.findChildViewById(rootView, id);
      if (amountValue == null) {
        break missingId;
      }

      id = R.id.applied_promo_Code_details_arrow;
      ImageView appliedPromoCodeDetailsArrow = ViewBindings.findChildViewById(rootView, id);
      if (appliedPromoCodeDetailsArrow == null) {
        break missingId;
      }

      id = R.id.applied_promo_code_icon;
      ImageView appliedPromoCodeIcon = ViewBindings.findChildViewById(rootView, id);
      if (appliedPromoCodeIcon == null) {
        break missingId;
      }

      id = R.id.applied_promo_code_lay;
      RelativeLayout appliedPromoCodeLay = ViewBindings.findChildViewById(rootView, id);
      if (appliedPromoCodeLay == null) {
        break missingId;
      }

      id = R.id.applied_promo_msg;
      RoboticTextview appliedPromoMsg = ViewBindings.findChildViewById(rootView, id);
      if (appliedPromoMsg == null) {
        break missingId;
      }

      id = R.id.card_details_line;
      View cardDetailsLine = ViewBindings.findChildViewById(rootView, id);
      if (cardDetailsLine == null) {
        break missingId;
      }

      id = R.id.close_payment;
      ImageView closePayment = ViewBindings.findChildViewById(rootView, id);
      if (closePayment == null) {
        break missingId;
      }

      id = R.id.discount_amount_value;
      RoboticMediumstrikethroughTextView discountAmountValue = ViewBindings.findChildViewById(rootView, id);
      if (discountAmountValue == null) {
        break missingId;
      }

      id = R.id.exist_pay;
      RoboticButton existPay = ViewBindings.findChildViewById(rootView, id);
      if (existPay == null) {
        break missingId;
      }

      // No id is assigned here because the root needs no lookup. A root that is not a LinearLayout
      // throws ClassCastException at this cast, before the remaining lookups run.
      LinearLayout mainView = (LinearLayout) rootView;

      id = R.id.masked_card_info_view;
      RoboticMediumTextview maskedCardInfoView = ViewBindings.findChildViewById(rootView, id);
      if (maskedCardInfoView == null) {
        break missingId;
      }

      id = R.id.masked_check_icon;
      AppCompatImageView maskedCheckIcon = ViewBindings.findChildViewById(rootView, id);
      if (maskedCheckIcon == null) {
        break missingId;
      }

      id = R.id.masked_icon_view;
      AppCompatImageView maskedIconView = ViewBindings.findChildViewById(rootView, id);
      if (maskedIconView == null) {
        break missingId;
      }

      id = R.id.pack_des;
      RoboticTextview packDes = ViewBindings.findChildViewById(rootView, id);
      if (packDes == null) {
        break missingId;
      }

      id = R.id.promo_Code_details_arrow;
      ImageView promoCodeDetailsArrow = ViewBindings.findChildViewById(rootView, id);
      if (promoCodeDetailsArrow == null) {
        break missingId;
      }

      id = R.id.promo_code_icon;
      ImageView promoCodeIcon = ViewBindings.findChildViewById(rootView, id);
      if (promoCodeIcon == null) {
        break missingId;
      }

      id = R.id.purchase_pack_name;
      RoboticMediumTextview purchasePackName = ViewBindings.findChildViewById(rootView, id);
      if (purchasePackName == null) {
        break missingId;
      }

      id = R.id.saved_card;
      LinearLayout savedCard = ViewBindings.findChildViewById(rootView, id);
      if (savedCard == null) {
        break missingId;
      }

      id = R.id.tempLoader;
      ProgressBar tempLoader = ViewBindings.findChildViewById(rootView, id);
      if (tempLoader == null) {
        break missingId;
      }

      id = R.id.tvRewards;
      RoboticTextview tvRewards = ViewBindings.findChildViewById(rootView, id);
      if (tvRewards == null) {
        break missingId;
      }

      // The root is cast again for the rootView argument, so this argument and mainView refer to
      // the same view.
      return new GooglePayStripeBinding((LinearLayout) rootView, addPromoCodeLay, amountLay,
          amountValue, appliedPromoCodeDetailsArrow, appliedPromoCodeIcon, appliedPromoCodeLay,
          appliedPromoMsg, cardDetailsLine, closePayment, discountAmountValue, existPay, mainView,
          maskedCardInfoView, maskedCheckIcon, maskedIconView, packDes, promoCodeDetailsArrow,
          promoCodeIcon, purchasePackName, savedCard, tempLoader, tvRewards);
    }
    // Reached only through a break, so id is the resource that was not found. getResourceName
    // renders it as package:type/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
