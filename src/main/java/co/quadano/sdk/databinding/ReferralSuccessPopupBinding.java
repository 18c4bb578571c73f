/*
 * Binds the views of a referral success popup: a thank-you button, a greeting text and a message
 * text inside a LinearLayout root. Inflation goes through inflate, which delegates to bind. bind
 * resolves the three children before the private constructor stores them as final fields, so none
 * can be null afterwards.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

public final class ReferralSuccessPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoboticButton btnThankYou;

  @NonNull
  public final RoboticMediumTextview tvGreetingMsg;

  @NonNull
  public final RoboticTextview tvMsg;

  private ReferralSuccessPopupBinding(@NonNull LinearLayout rootView,
      @NonNull RoboticButton btnThankYou, @NonNull RoboticMediumTextview tvGreetingMsg,
      @NonNull RoboticTextview tvMsg) {
    this.rootView = rootView;
    this.btnThankYou = btnThankYou;
    this.tvGreetingMsg = tvGreetingMsg;
    this.tvMsg = tvMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReferralSuccessPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the popup root is left unattached and without container layout
    // parameters. Whatever shows the popup must attach getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReferralSuccessPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.referral_success_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReferralSuccessPopupBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // On a normal exit from this block the method has already returned. Only a break reaches the
    // code after it, and at that point id holds the lookup that returned null.
    missingId: {
      id = R.id.btnThankYou;
      RoboticButton btnThankYou = ViewBindings.findChildViewById(rootView, id);
      if (btnThankYou == null) {
        break missingId;
      }

      id = R.id.tvGreetingMsg;
      RoboticMediumTextview tvGreetingMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvGreetingMsg == null) {
        break missingId;
      }

      id = R.id.tv_msg;
      RoboticTextview tvMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvMsg == null) {
        break missingId;
      }

      return new ReferralSuccessPopupBinding((LinearLayout) rootView, btnThankYou, tvGreetingMsg,
          tvMsg);
    }
    // A missing child surfaces as a NullPointerException naming the resource. For example, the
    // message ends in id/tv_msg when only the message text is absent from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
