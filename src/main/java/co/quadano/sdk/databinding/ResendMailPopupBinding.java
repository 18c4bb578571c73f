/*
 * Binds the resend mail popup, whose RelativeLayout root holds a close button and a description
 * text. The resend_mail_popup layout is inflated, or a given view is taken, and both inflate paths
 * end in bind. bind finds the two children in order and throws a NullPointerException naming the
 * first one absent. The two references and the root are set once by the private constructor.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticTextview;

@SuppressWarnings("unchecked")
public final class ResendMailPopupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @Nullable
  public final RoboticButton btnClose;

  @Nullable
  public final RoboticTextview tvDescription;

  /**
   * Private; the only caller is bind, after both lookups have succeeded.
   */
  private ResendMailPopupBinding(@NonNull RelativeLayout rootView,
      @Nullable RoboticButton btnClose, @Nullable RoboticTextview tvDescription) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.tvDescription = tvDescription;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ResendMailPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ResendMailPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the popup's own root comes back, then adds it to the
    // parent only when attachToParent is true.
    View root = inflater.inflate(R.layout.resend_mail_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResendMailPopupBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: a null from either lookup breaks out to the error path, leaving id set to
    // that child's ID.
    missingId: {
      id = R.id.btnClose;
      RoboticButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      RoboticTextview tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      // Both children are non-null here; the root is cast to RelativeLayout, and another root type
      // throws ClassCastException.
      return new ResendMailPopupBinding((RelativeLayout) rootView, btnClose, tvDescription);
    }
    // Turns the numeric ID left by the failed lookup into its resource name, which the exception
    // message then carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
