/*
 * Wraps the shareg_alert layout and exposes only its root, with no child lookups, so bind can't
 * fail on a missing id.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import co.quadano.sdk.R;

import java.util.Objects;

public final class SharegAlertBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private SharegAlertBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SharegAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SharegAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left false so inflate returns this layout's root; addView below attaches it on
    // request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.shareg_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SharegAlertBinding bind(@NonNull View rootView) {
    // Fails at once with "rootView" as the message; the cast below also requires the view to be a
    // LinearLayout.
    Objects.requireNonNull(rootView, "rootView");

    return new SharegAlertBinding((LinearLayout) rootView);
  }
}
