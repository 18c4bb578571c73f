/*
 * Binds the choose_payment_gateway layout: its root LinearLayout plus ten child views. Among them
 * are the googlePlay and stripePay rows with their icon and selected images, the ivClose image and
 * the continuePurchase button. A caller inflates through inflate or passes an existing tree to
 * bind. bind resolves every child by id in a fixed order and throws NullPointerException naming
 * the first absent one, so all fields are set once and are never null afterwards.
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
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticMediumTextview;

public final class ChoosePaymentGatewayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoboticMediumTextview bounsCredits;

  @NonNull
  public final RoboticButton continuePurchase;

  @NonNull
  public final LinearLayout googlePlay;

  @NonNull
  public final ImageView googlePlayIcon;

  @NonNull
  public final ImageView googlePlaySelected;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final RelativeLayout layoutFg;

  @NonNull
  public final ImageView stripeIcon;

  @NonNull
  public final LinearLayout stripePay;

  @NonNull
  public final ImageView stripeSelected;

  /**
   * Only bind calls this, and only after every lookup has returned a view.
   */
  private ChoosePaymentGatewayBinding(@NonNull LinearLayout rootView,
      @NonNull RoboticMediumTextview bounsCredits, @NonNull RoboticButton continuePurchase,
      @NonNull LinearLayout googlePlay, @NonNull ImageView googlePlayIcon,
      @NonNull ImageView googlePlaySelected, @NonNull ImageView ivClose,
      @NonNull RelativeLayout layoutFg, @NonNull ImageView stripeIcon,
      @NonNull LinearLayout stripePay, @NonNull ImageView stripeSelected) {
    this.rootView = rootView;
    this.bounsCredits = bounsCredits;
    this.continuePurchase = continuePurchase;
    this.googlePlay = googlePlay;
    this.googlePlayIcon = googlePlayIcon;
    this.googlePlaySelected = googlePlaySelected;
    this.ivClose = ivClose;
    this.layoutFg = layoutFg;
    this.stripeIcon = stripeIcon;
    this.stripePay = stripePay;
    this.stripeSelected = stripeSelected;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChoosePaymentGatewayBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is detached and lacks parent layout params until the
    // caller places getRoot() in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChoosePaymentGatewayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout params that match parent, while
    // making inflate return the root itself. addView then attaches it when asked, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.choose_payment_gateway, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChoosePaymentGatewayBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and each one sets id first, so a break leaves id on the view that
    // was not found. For example, if google_play is absent, the block exits after two successful
    // lookups and id holds R.id.google_play.
    missingId: {
      id = R.id.bouns_credits;
      RoboticMediumTextview bounsCredits = ViewBindings.findChildViewById(rootView, id);
      if (bounsCredits == null) {
        break missingId;
      }

      id = R.id.continue_purchase;
      RoboticButton continuePurchase = ViewBindings.findChildViewById(rootView, id);
      if (continuePurchase == null) {
        break missingId;
      }

      id = R.id.google_play;
      LinearLayout googlePlay = ViewBindings.findChildViewById(rootView, id);
      if (googlePlay == null) {
        break missingId;
      }

      id = R.id.google_play_icon;
      ImageView googlePlayIcon = ViewBindings.findChildViewById(rootView, id);
      if (googlePlayIcon == null) {
        break missingId;
      }

      id = R.id.google_play_selected;
      ImageView googlePlaySelected = ViewBindings.findChildViewById(rootView, id);
      if (googlePlaySelected == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.layout_fg;
      RelativeLayout layoutFg = ViewBindings.findChildViewById(rootView, id);
      if (layoutFg == null) {
        break missingId;
      }

      id = R.id.stripe_icon;
      ImageView stripeIcon = ViewBindings.findChildViewById(rootView, id);
      if (stripeIcon == null) {
        break missingId;
      }

      id = R.id.stripe_pay;
      LinearLayout stripePay = ViewBindings.findChildViewById(rootView, id);
      if (stripePay == null) {
        break missingId;
      }

      id = R.id.stripe_selected;
      ImageView stripeSelected = ViewBindings.findChildViewById(rootView, id);
      if (stripeSelected == null) {
        break missingId;
      }

      // Casting assumes the layout root is a LinearLayout; any other root type throws
      // ClassCastException.
      return new ChoosePaymentGatewayBinding((LinearLayout) rootView, bounsCredits, continuePurchase,
          googlePlay, googlePlayIcon, googlePlaySelected, ivClose, layoutFg, stripeIcon, stripePay,
          stripeSelected);
    }
    // The message carries the full resource name of the missing id rather than the bare number, so
    // a mismatch between layout and code is easy to trace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
