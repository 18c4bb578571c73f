/*
 * Binds the stripe_payment_response layout to typed references for its root RelativeLayout and
 * five views beneath it. Both inflate overloads end in bind, which can also take a view inflated
 * elsewhere. bind looks up each required id and throws a NullPointerException naming the first one
 * missing; otherwise it builds an instance whose fields are all non-null.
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
import co.quadano.sdk.utils.RoboticTextview;

public final class StripePaymentResponseBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RoboticButton done;

  @NonNull
  public final RoboticTextview lteRoamingMsg;

  @NonNull
  public final RoboticMediumTextview paymentTitle;

  @NonNull
  public final LinearLayout statusBg;

  @NonNull
  public final ImageView statusIcon;

  private StripePaymentResponseBinding(@NonNull RelativeLayout rootView, @NonNull RoboticButton done,
      @NonNull RoboticTextview lteRoamingMsg, @NonNull RoboticMediumTextview paymentTitle,
      @NonNull LinearLayout statusBg, @NonNull ImageView statusIcon) {
    this.rootView = rootView;
    this.done = done;
    this.lteRoamingMsg = lteRoamingMsg;
    this.paymentTitle = paymentTitle;
    this.statusBg = statusBg;
    this.statusIcon = statusIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StripePaymentResponseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StripePaymentResponseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false and attaches afterwards, so the parent still supplies layout
    // params while bind receives the inflated root rather than the parent that inflate(..., true)
    // would return.
    View root = inflater.inflate(R.layout.stripe_payment_response, parent, false);
    // A true attachToParent needs a non-null parent, or parent.addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StripePaymentResponseBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error names the first missing view.
    int id;
    // Any failed check breaks out of this block and skips the constructor call, so control reaches
    // the error path with id holding the failed lookup's id.
    missingId: {
      id = R.id.done;
      RoboticButton done = ViewBindings.findChildViewById(rootView, id);
      if (done == null) {
        break missingId;
      }

      id = R.id.lte_roaming_msg;
      RoboticTextview lteRoamingMsg = ViewBindings.findChildViewById(rootView, id);
      if (lteRoamingMsg == null) {
        break missingId;
      }

      id = R.id.payment_title;
      RoboticMediumTextview paymentTitle = ViewBindings.findChildViewById(rootView, id);
      if (paymentTitle == null) {
        break missingId;
      }

      id = R.id.status_bg;
      LinearLayout statusBg = ViewBindings.findChildViewById(rootView, id);
      if (statusBg == null) {
        break missingId;
      }

      id = R.id.status_icon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; any other root type throws
      // ClassCastException here, after all five lookups have succeeded.
      return new StripePaymentResponseBinding((RelativeLayout) rootView, done, lteRoamingMsg,
          paymentTitle, statusBg, statusIcon);
    }
    // getResourceName returns the package:type/entry form, so a missing lte_roaming_msg yields a
    // message ending in ":id/lte_roaming_msg".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
