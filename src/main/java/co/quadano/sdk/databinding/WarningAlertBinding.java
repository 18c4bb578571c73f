/*
 * Wraps the warning_alert layout, rooted at a RelativeLayout, exposing the brandLogo image, the
 * btnOk button and the ivMsg text view. inflate builds the tree from the layout resource and then
 * calls bind. bind fetches the three children by ID and either returns the populated holder or
 * throws, naming the first ID it failed to find.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticTextview;

public final class WarningAlertBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView brandLogo;

  @NonNull
  public final RoboticButton btnOk;

  @NonNull
  public final RoboticTextview ivMsg;

  /**
   * Private, so instances come only from bind after every required view has been found.
   */
  private WarningAlertBinding(@NonNull RelativeLayout rootView, @NonNull ImageView brandLogo,
      @NonNull RoboticButton btnOk, @NonNull RoboticTextview ivMsg) {
    this.rootView = rootView;
    this.brandLogo = brandLogo;
    this.btnOk = btnOk;
    this.ivMsg = ivMsg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WarningAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WarningAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is not attached by the inflater; an explicit addView follows when requested, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.warning_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WarningAlertBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Checks brand_logo, btn_ok and iv_msg in that order. If only iv_msg is absent, the first two
    // lookups succeed and the exception reports iv_msg.
    missingId: {
      id = R.id.brand_logo;
      ImageView brandLogo = ViewBindings.findChildViewById(rootView, id);
      if (brandLogo == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      RoboticButton btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.iv_msg;
      RoboticTextview ivMsg = ViewBindings.findChildViewById(rootView, id);
      if (ivMsg == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a RelativeLayout; any other root type throws
      // ClassCastException.
      return new WarningAlertBinding((RelativeLayout) rootView, brandLogo, btnOk, ivMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
