/*
 * Binds the stripe_single_payment layout to typed references: its root LinearLayout plus
 * twenty-eight views found beneath it, including the Stripe Android SDK's CardMultilineWidget and
 * a Material TextInputLayout. Both inflate overloads end in bind, which can also be called on a
 * view inflated elsewhere. bind checks each required id in turn, leaves a labelled block at the
 * first one absent and throws a NullPointerException naming it. Only when all ids are present does
 * it call the private constructor, so every field of a returned instance is non-null. The root is
 * exposed twice, through getRoot() and the mainView field.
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
import co.quadano.sdk.utils.RoboticMediumEditText;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticMediumstrikethroughTextView;
import co.quadano.sdk.utils.RoboticTextview;

import com.google.android.material.textfield.TextInputLayout;
import com.stripe.android.view.CardMultilineWidget;

/**
 * Holds only references that are set once at construction; it keeps no other state and does not
 * change any view itself.
 */
public final class StripeSinglePaymentBinding implements ViewBinding {
  /**
   * Returned by getRoot() with its concrete LinearLayout type; the same object is also published
   * as mainView.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionView;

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
   * Typed as plain View, so the card_details_line element can be any view class without changing
   * this binding.
   */
  @NonNull
  public final View cardDetailsLine;

  /**
   * The Stripe SDK's multi-line card entry widget. bind fails if the layout lacks the
   * cardInputWidget id, so callers never need to null-check it.
   */
  @NonNull
  public final CardMultilineWidget cardInputWidget;

  @NonNull
  public final ImageView closePayment;

  @NonNull
  public final RoboticMediumstrikethroughTextView discountAmountValue;

  @NonNull
  public final RoboticButton existPay;

  @NonNull
  public final TextInputLayout inputLayoutName;

  @NonNull
  public final ProgressBar loader;

  /**
   * Not looked up by id: bind assigns the root itself here, so mainView and getRoot() are the same
   * object, and changing the root's type in the layout breaks both.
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
  public final LinearLayout newCardLay;

  @NonNull
  public final RoboticButton newPay;

  @NonNull
  public final RoboticTextview packDes;

  @NonNull
  public final ImageView promoCodeDetailsArrow;

  @NonNull
  public final ImageView promoCodeIcon;

  @NonNull
  public final RoboticMediumEditText purchaseHolderName;

  @NonNull
  public final RoboticMediumTextview purchasePackName;

  @NonNull
  public final LinearLayout savedCard;

  @NonNull
  public final ProgressBar tempLoader;

  @NonNull
  public final RoboticTextview tvRewards;

  /**
   * Private, so bind is the only path to an instance. The argument order must match the call in
   * bind; many adjacent parameters share a type, such as the ImageView pairs, so a swap would
   * still compile.
   */
  private StripeSinglePaymentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionView, @NonNull RelativeLayout addPromoCodeLay,
      @NonNull LinearLayout amountLay, @NonNull RoboticBoldTextview amountValue,
      @NonNull ImageView appliedPromoCodeDetailsArrow, @NonNull ImageView appliedPromoCodeIcon,
      @NonNull RelativeLayout appliedPromoCodeLay, @NonNull RoboticTextview appliedPromoMsg,
      @NonNull View cardDetailsLine, @NonNull CardMultilineWidget cardInputWidget,
      @NonNull ImageView closePayment,
      @NonNull RoboticMediumstrikethroughTextView discountAmountValue,
      @NonNull RoboticButton existPay, @NonNull TextInputLayout inputLayoutName,
      @NonNull ProgressBar loader, @NonNull LinearLayout mainView,
      @NonNull RoboticMediumTextview maskedCardInfoView,
      @NonNull AppCompatImageView maskedCheckIcon, @NonNull AppCompatImageView maskedIconView,
      @NonNull LinearLayout newCardLay, @NonNull RoboticButton newPay,
      @NonNull RoboticTextview packDes, @NonNull ImageView promoCodeDetailsArrow,
      @NonNull ImageView promoCodeIcon, @NonNull RoboticMediumEditText purchaseHolderName,
      @NonNull RoboticMediumTextview purchasePackName, @NonNull LinearLayout savedCard,
      @NonNull ProgressBar tempLoader, @NonNull RoboticTextview tvRewards) {
    this.rootView = rootView;
    this.actionView = actionView;
    this.addPromoCodeLay = addPromoCodeLay;
    this.amountLay = amountLay;
    this.amountValue = amountValue;
    this.appliedPromoCodeDetailsArrow = appliedPromoCodeDetailsArrow;
    this.appliedPromoCodeIcon = appliedPromoCodeIcon;
    this.appliedPromoCodeLay = appliedPromoCodeLay;
    this.appliedPromoMsg = appliedPromoMsg;
    this.cardDetailsLine = cardDetailsLine;
    this.cardInputWidget = cardInputWidget;
    this.closePayment = closePayment;
    this.discountAmountValue = discountAmountValue;
    this.existPay = existPay;
    this.inputLayoutName = inputLayoutName;
    this.loader = loader;
    this.mainView = mainView;
    this.maskedCardInfoView = maskedCardInfoView;
    this.maskedCheckIcon = maskedCheckIcon;
    this.maskedIconView = maskedIconView;
    this.newCardLay = newCardLay;
    this.newPay = newPay;
    this.packDes = packDes;
    this.promoCodeDetailsArrow = promoCodeDetailsArrow;
    this.promoCodeIcon = promoCodeIcon;
    this.purchaseHolderName = purchaseHolderName;
    this.purchasePackName = purchasePackName;
    this.savedCard = savedCard;
    this.tempLoader = tempLoader;
    this.tvRewards = tvRewards;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Covariant override of ViewBinding.getRoot() that returns LinearLayout, so callers need no
    // cast; it is the same object as mainView.
    return rootView;
  }

  @NonNull
  public static StripeSinglePaymentBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root stays detached and its XML layout params
    // are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StripeSinglePaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView below keeps the inflated root, not the parent, as the
    // view handed to bind, while the parent is still used for layout params.
    View root = inflater.inflate(R.layout.stripe_single_payment, parent, false);
    // A true attachToParent requires a non-null parent; with null, parent.addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StripeSinglePaymentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error names the first missing view.
    int id;
    // A break from any check below jumps to the statements after this block and skips the
    // constructor call.
    missingId: {
      // Lookups follow the alphabetical order of the field names rather than the layout order.
      // When several ids are absent, the error reports the alphabetically first one, for example
      // action_view before loader.
      id = R.id.action_view;
      LinearLayout actionView = ViewBindings.findChildViewById(rootView, id);
      if (actionView == null) {
        break missingId;
      }

      id = R.id.add_promo_code_lay;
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
      // Only non-null is checked; because the type is View, no particular widget class is required
      // for this id.
      View cardDetailsLine = ViewBindings.findChildViewById(rootView, id);
      if (cardDetailsLine == null) {
        break missingId;
      }

      id = R.id.cardInputWidget;
      CardMultilineWidget cardInputWidget = ViewBindings.findChildViewById(rootView, id);
      if (cardInputWidget == null) {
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

      id = R.id.input_layout_name;
      TextInputLayout inputLayoutName = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutName == null) {
        break missingId;
      }

      // Once loader is found, the next step casts the root to LinearLayout. A root of any other
      // type throws ClassCastException there, before the masked_card_info_view lookup and all
      // later lookups run.
      id = R.id.loader;
      ProgressBar loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      // The root layout itself is the main view.
      LinearLayout mainView = (LinearLayout) rootView;

      // The remaining lookups still search under rootView, which is the same LinearLayout now held
      // as mainView.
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

      id = R.id.new_card_lay;
      LinearLayout newCardLay = ViewBindings.findChildViewById(rootView, id);
      if (newCardLay == null) {
        break missingId;
      }

      id = R.id.new_pay;
      RoboticButton newPay = ViewBindings.findChildViewById(rootView, id);
      if (newPay == null) {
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

      id = R.id.purchase_holder_name;
      RoboticMediumEditText purchaseHolderName = ViewBindings.findChildViewById(rootView, id);
      if (purchaseHolderName == null) {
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

      // Reached only when all twenty-eight lookups succeed. This root cast cannot fail here,
      // because the same cast already ran for mainView.
      return new StripeSinglePaymentBinding((LinearLayout) rootView, actionView, addPromoCodeLay,
          amountLay, amountValue, appliedPromoCodeDetailsArrow, appliedPromoCodeIcon,
          appliedPromoCodeLay, appliedPromoMsg, cardDetailsLine, cardInputWidget, closePayment,
          discountAmountValue, existPay, inputLayoutName, loader, mainView, maskedCardInfoView,
          maskedCheckIcon, maskedIconView, newCardLay, newPay, packDes, promoCodeDetailsArrow,
          promoCodeIcon, purchaseHolderName, purchasePackName, savedCard, tempLoader, tvRewards);
    }
    // id still holds the failed lookup's id; getResourceName gives the package:id/entry form, so a
    // missing tvRewards yields a message ending in ":id/tvRewards".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
