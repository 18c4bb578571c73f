/*
 * Binds the custom_progress_dialog layout, a LinearLayout root with two text views, msg and
 * tvActivateMsg. Either inflate method builds the tree and passes it to bind. bind looks up msg,
 * then tv_activate_msg, and throws NullPointerException naming the first absent id.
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

public final class CustomProgressDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoboticTextview msg;

  @NonNull
  public final RoboticTextview tvActivateMsg;

  private CustomProgressDialogBinding(@NonNull LinearLayout rootView, @NonNull RoboticTextview msg,
      @NonNull RoboticTextview tvActivateMsg) {
    this.rootView = rootView;
    this.msg = msg;
    this.tvActivateMsg = tvActivateMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomProgressDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is returned detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomProgressDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only sets up layout params. Attaching happens at addView, which throws
    // NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.custom_progress_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomProgressDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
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

      return new CustomProgressDialogBinding((LinearLayout) rootView, msg, tvActivateMsg);
    }
    // id still holds whichever of the two lookups failed, because each step sets it before
    // searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
