/*
 * Binds the lte_topup_success_popup layout, rooted in a LinearLayout, to its done button, greeting
 * text and message text. inflate loads the layout without attaching, optionally adds it to the
 * parent, and returns bind's result. bind looks up the three views below the root and either
 * returns a complete binding or throws naming the first missing id.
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

public final class LteTopupSuccessPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found under R.id.btnDone; the provider popup binds its done button under a different id,
   * btn_done, so the two layouts are not interchangeable.
   */
  @NonNull
  public final RoboticButton btnDone;

  @NonNull
  public final RoboticMediumTextview tvGreetingMsg;

  @NonNull
  public final RoboticTextview tvMsg;

  private LteTopupSuccessPopupBinding(@NonNull LinearLayout rootView,
      @NonNull RoboticButton btnDone, @NonNull RoboticMediumTextview tvGreetingMsg,
      @NonNull RoboticTextview tvMsg) {
    this.rootView = rootView;
    this.btnDone = btnDone;
    this.tvGreetingMsg = tvGreetingMsg;
    this.tvMsg = tvMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LteTopupSuccessPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing no parent and false, so the inflater has no parent from which to build
    // layout params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LteTopupSuccessPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.lte_topup_success_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LteTopupSuccessPopupBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnDone;
      RoboticButton btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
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

      // The root cast happens only here, once every child is found, so a missing child is reported
      // before a root of the wrong class.
      return new LteTopupSuccessPopupBinding((LinearLayout) rootView, btnDone, tvGreetingMsg,
          tvMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
