/*
 * Binds the stripe_payment_option layout: a LinearLayout root holding a close icon, five arrow
 * icons and seven RelativeLayout rows for crypto, Google Pay, IAP and card. Google Pay and card
 * each also have separate rows ending in Disable. inflate creates the tree and passes it to bind.
 * bind resolves thirteen ids in a fixed order and either builds a binding with every field set or
 * throws for the first id it cannot find. The fields are final, so a binding always refers to the
 * tree it was bound to.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;

public final class StripePaymentOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView cArrow;

  @NonNull
  public final RelativeLayout cryptoPay;

  @NonNull
  public final ImageView gArrow;

  @NonNull
  public final RelativeLayout googlePay;

  /**
   * A view separate from googlePay with its own id, google_pay_disable; bind requires both to be
   * present.
   */
  @NonNull
  public final RelativeLayout googlePayDisable;

  @NonNull
  public final ImageView iapArrow;

  @NonNull
  public final RelativeLayout iapPay;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView pArrow;

  @NonNull
  public final RelativeLayout payWithCard;

  /**
   * Bound apart from payWithCard under pay_with_card_disable; a layout lacking either one makes
   * bind throw.
   */
  @NonNull
  public final RelativeLayout payWithCardDisable;

  /**
   * Not the same view as cryptoPay: the ids pay_with_crypto and crypto_pay are looked up
   * separately and both are required.
   */
  @NonNull
  public final RelativeLayout payWithCrypto;

  @NonNull
  public final ImageView pcArrow;

  private StripePaymentOptionBinding(@NonNull LinearLayout rootView, @NonNull ImageView cArrow,
      @NonNull RelativeLayout cryptoPay, @NonNull ImageView gArrow,
      @NonNull RelativeLayout googlePay, @NonNull RelativeLayout googlePayDisable,
      @NonNull ImageView iapArrow, @NonNull RelativeLayout iapPay, @NonNull ImageView ivClose,
      @NonNull ImageView pArrow, @NonNull RelativeLayout payWithCard,
      @NonNull RelativeLayout payWithCardDisable, @NonNull RelativeLayout payWithCrypto,
      @NonNull ImageView pcArrow) {
    this.rootView = rootView;
    this.cArrow = cArrow;
    this.cryptoPay = cryptoPay;
    this.gArrow = gArrow;
    this.googlePay = googlePay;
    this.googlePayDisable = googlePayDisable;
    this.iapArrow = iapArrow;
    this.iapPay = iapPay;
    this.ivClose = ivClose;
    this.pArrow = pArrow;
    this.payWithCard = payWithCard;
    this.payWithCardDisable = payWithCardDisable;
    this.payWithCrypto = payWithCrypto;
    this.pcArrow = pcArrow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StripePaymentOptionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the caller must add the returned root to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StripePaymentOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params only; attaching stays false so inflate returns this
    // layout's root, and addView below attaches it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.stripe_payment_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StripePaymentOptionBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    missingId: {
      id = R.id.c_arrow;
      ImageView cArrow = ViewBindings.findChildViewById(rootView, id);
      if (cArrow == null) {
        break missingId;
      }

      id = R.id.crypto_pay;
      RelativeLayout cryptoPay = ViewBindings.findChildViewById(rootView, id);
      if (cryptoPay == null) {
        break missingId;
      }

      id = R.id.g_arrow;
      ImageView gArrow = ViewBindings.findChildViewById(rootView, id);
      if (gArrow == null) {
        break missingId;
      }

      id = R.id.google_pay;
      RelativeLayout googlePay = ViewBindings.findChildViewById(rootView, id);
      if (googlePay == null) {
        break missingId;
      }

      id = R.id.google_pay_disable;
      RelativeLayout googlePayDisable = ViewBindings.findChildViewById(rootView, id);
      if (googlePayDisable == null) {
        break missingId;
      }

      id = R.id.iap_arrow;
      ImageView iapArrow = ViewBindings.findChildViewById(rootView, id);
      if (iapArrow == null) {
        break missingId;
      }

      id = R.id.iap_pay;
      RelativeLayout iapPay = ViewBindings.findChildViewById(rootView, id);
      if (iapPay == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.p_arrow;
      ImageView pArrow = ViewBindings.findChildViewById(rootView, id);
      if (pArrow == null) {
        break missingId;
      }

      id = R.id.pay_with_card;
      RelativeLayout payWithCard = ViewBindings.findChildViewById(rootView, id);
      if (payWithCard == null) {
        break missingId;
      }

      id = R.id.pay_with_card_disable;
      RelativeLayout payWithCardDisable = ViewBindings.findChildViewById(rootView, id);
      if (payWithCardDisable == null) {
        break missingId;
      }

      id = R.id.pay_with_crypto;
      RelativeLayout payWithCrypto = ViewBindings.findChildViewById(rootView, id);
      if (payWithCrypto == null) {
        break missingId;
      }

      id = R.id.pc_arrow;
      ImageView pcArrow = ViewBindings.findChildViewById(rootView, id);
      if (pcArrow == null) {
        break missingId;
      }

      // All thirteen locals are non-null here because each null broke out earlier; the root must
      // be a LinearLayout for the cast.
      return new StripePaymentOptionBinding((LinearLayout) rootView, cArrow, cryptoPay, gArrow,
          googlePay, googlePayDisable, iapArrow, iapPay, ivClose, pArrow, payWithCard,
          payWithCardDisable, payWithCrypto, pcArrow);
    }
    // id holds the id whose lookup failed: if google_pay_disable is absent, the message names it
    // and the eight ids after it, from iap_arrow to pc_arrow, are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
