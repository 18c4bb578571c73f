/*
 * Binds the forgot_newreg_bottom layout to its three text views under a LinearLayout root. inflate
 * creates the view detached, optionally adds it to a parent, then binds. bind checks the ids in
 * order and throws with the first one missing, so a returned binding always has all three views.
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
import co.quadano.sdk.utils.RoboticMediumTextview;

public final class ForgotNewregBottomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoboticMediumTextview btnCancel;

  @NonNull
  public final RoboticMediumTextview forgotPwd;

  @NonNull
  public final RoboticMediumTextview regNewNo;

  /**
   * Private; bind is the only caller and passes values it has already null-checked.
   */
  private ForgotNewregBottomBinding(@NonNull LinearLayout rootView,
      @NonNull RoboticMediumTextview btnCancel, @NonNull RoboticMediumTextview forgotPwd,
      @NonNull RoboticMediumTextview regNewNo) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.forgotPwd = forgotPwd;
    this.regNewNo = regNewNo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForgotNewregBottomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForgotNewregBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that root is this layout's top view, which bind then casts and
    // searches.
    View root = inflater.inflate(R.layout.forgot_newreg_bottom, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForgotNewregBottomBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing id is reported.
    int id;
    missingId: {
      id = R.id.btnCancel;
      RoboticMediumTextview btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.forgot_pwd;
      RoboticMediumTextview forgotPwd = ViewBindings.findChildViewById(rootView, id);
      if (forgotPwd == null) {
        break missingId;
      }

      id = R.id.reg_new_no;
      RoboticMediumTextview regNewNo = ViewBindings.findChildViewById(rootView, id);
      if (regNewNo == null) {
        break missingId;
      }

      // Constructed only after btnCancel, forgotPwd and regNewNo have all resolved; a root that is
      // not a LinearLayout throws ClassCastException.
      return new ForgotNewregBottomBinding((LinearLayout) rootView, btnCancel, forgotPwd, regNewNo);
    }
    // Example: if only reg_new_no is absent, the first two lookups pass and id holds
    // R.id.reg_new_no at the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
