/*
 * Gives typed access to the four named child views of the transaction_failed layout, whose root is
 * a RelativeLayout. Both inflate overloads end in bind. bind looks up each child once, in a fixed
 * order, and either builds the holder or throws an exception that names the first missing ID.
 * Callers then read the public final fields and getRoot instead of searching the view tree
 * themselves.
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
import co.quadano.sdk.utils.RoboticTextview;

public final class TransactionFailedBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RoboticButton done;

  @NonNull
  public final RoboticTextview errorMessage;

  @NonNull
  public final LinearLayout statusBg;

  @NonNull
  public final ImageView statusIcon;

  private TransactionFailedBinding(@NonNull RelativeLayout rootView, @NonNull RoboticButton done,
      @NonNull RoboticTextview errorMessage, @NonNull LinearLayout statusBg,
      @NonNull ImageView statusIcon) {
    this.rootView = rootView;
    this.done = done;
    this.errorMessage = errorMessage;
    this.statusBg = statusBg;
    this.statusIcon = statusIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TransactionFailedBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TransactionFailedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent's layout params apply to the root, but attachment is left to the next step. A
    // non-null parent is required when attachToParent is true; otherwise addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.transaction_failed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransactionFailedBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // A null lookup breaks out of this labeled block to the throw below, so the return is reached
    // only when all four are found. If done is found but error_message is not, id still holds
    // R.id.error_message when the exception is built.
    missingId: {
      id = R.id.done;
      RoboticButton done = ViewBindings.findChildViewById(rootView, id);
      if (done == null) {
        break missingId;
      }

      id = R.id.error_message;
      RoboticTextview errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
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

      // Throws ClassCastException if the root is not a RelativeLayout, even when every child was
      // found.
      return new TransactionFailedBinding((RelativeLayout) rootView, done, errorMessage, statusBg,
          statusIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
