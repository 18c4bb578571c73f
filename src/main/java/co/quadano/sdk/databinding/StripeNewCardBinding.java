/*
 * Binds the stripe_new_card layout: a Stripe CardMultilineWidget for card entry, a Material
 * TextInputLayout with a holder-name field, a close icon, a pay button and a container row, all
 * under a LinearLayout root. inflate creates the tree and hands it to bind. bind looks up six ids
 * and reuses the root for mainView, and it returns a binding only when every view was found.
 * Otherwise it throws for the first missing id, so no field is ever null.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticMediumEditText;

import com.google.android.material.textfield.TextInputLayout;
import com.stripe.android.view.CardMultilineWidget;

public final class StripeNewCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardMultilineWidget cardInputWidget;

  @NonNull
  public final ImageView closePayment;

  @NonNull
  public final TextInputLayout inputLayoutName;

  /**
   * Same object as rootView: bind fills it by casting the root, so it needs no id and can't be
   * missing.
   */
  @NonNull
  public final LinearLayout mainView;

  @NonNull
  public final LinearLayout newCardLay;

  @NonNull
  public final RoboticButton newPay;

  /**
   * The view under purchase_holder_name must be a RoboticMediumEditText, because bind assigns the
   * looked-up view straight into this type.
   */
  @NonNull
  public final RoboticMediumEditText purchaseHolderName;

  private StripeNewCardBinding(@NonNull LinearLayout rootView,
      @NonNull CardMultilineWidget cardInputWidget, @NonNull ImageView closePayment,
      @NonNull TextInputLayout inputLayoutName, @NonNull LinearLayout mainView,
      @NonNull LinearLayout newCardLay, @NonNull RoboticButton newPay,
      @NonNull RoboticMediumEditText purchaseHolderName) {
    this.rootView = rootView;
    this.cardInputWidget = cardInputWidget;
    this.closePayment = closePayment;
    this.inputLayoutName = inputLayoutName;
    this.mainView = mainView;
    this.newCardLay = newCardLay;
    this.newPay = newPay;
    this.purchaseHolderName = purchaseHolderName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StripeNewCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attaching; the root's own layout params are not applied until
    // the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StripeNewCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but attaching is left false so inflate returns this
    // layout's root; addView below attaches it, which needs a non-null parent when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.stripe_new_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StripeNewCardBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    missingId: {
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

      id = R.id.input_layout_name;
      TextInputLayout inputLayoutName = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutName == null) {
        break missingId;
      }

      // Cannot break out of the block, so where it sits in the order changes nothing; the lookups
      // before and after it still run in the written order.
      LinearLayout mainView = (LinearLayout) rootView;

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

      id = R.id.purchase_holder_name;
      RoboticMediumEditText purchaseHolderName = ViewBindings.findChildViewById(rootView, id);
      if (purchaseHolderName == null) {
        break missingId;
      }

      // rootView appears twice, as the binding's root and as mainView, and both casts need it to
      // be a LinearLayout.
      return new StripeNewCardBinding((LinearLayout) rootView, cardInputWidget, closePayment,
          inputLayoutName, mainView, newCardLay, newPay, purchaseHolderName);
    }
    // id names the failed lookup: if input_layout_name is absent, the message names it and
    // new_card_lay, new_pay and purchase_holder_name are not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
