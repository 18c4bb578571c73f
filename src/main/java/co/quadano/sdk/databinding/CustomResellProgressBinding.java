/*
 * Binds the custom_resell_progress layout: a LinearLayout root with three text views, headerMsg,
 * msg and tvActivateMsg. The inflate methods build the tree and hand it to bind. bind finds the
 * three in that order and throws NullPointerException naming the first missing one, so a returned
 * instance has no null fields.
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
import co.quadano.sdk.utils.RoboticTextview;

public final class CustomResellProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoboticTextview headerMsg;

  @NonNull
  public final RoboticTextview msg;

  @NonNull
  public final RoboticTextview tvActivateMsg;

  private CustomResellProgressBinding(@NonNull LinearLayout rootView,
      @NonNull RoboticTextview headerMsg, @NonNull RoboticTextview msg,
      @NonNull RoboticTextview tvActivateMsg) {
    this.rootView = rootView;
    this.headerMsg = headerMsg;
    this.msg = msg;
    this.tvActivateMsg = tvActivateMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomResellProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomResellProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false yields the new root with layout params fitted to
    // parent. addView then attaches it if asked, and needs parent to be non-null.
    View root = inflater.inflate(R.layout.custom_resell_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomResellProgressBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching. A null result breaks out here with id naming the
    // missing view, and the views after it are not searched.
    missingId: {
      id = R.id.headerMsg;
      RoboticTextview headerMsg = ViewBindings.findChildViewById(rootView, id);
      if (headerMsg == null) {
        break missingId;
      }

      id = R.id.msg;
      RoboticTextview msg = ViewBindings.findChildViewById(rootView, id);
      if (msg == null) {
        break missingId;
      }

      id = R.id.tv_activate_msg;
      RoboticTextview tvActivateMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvActivateMsg == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new CustomResellProgressBinding((LinearLayout) rootView, headerMsg, msg, tvActivateMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
