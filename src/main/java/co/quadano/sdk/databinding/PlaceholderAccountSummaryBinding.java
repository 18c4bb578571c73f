/*
 * Wraps the placeholder_account_summary layout, whose root must be a LinearLayout and which
 * exposes no child views. bind performs no lookups, so the binding only gives typed access to the
 * root through getRoot.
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

public final class PlaceholderAccountSummaryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private PlaceholderAccountSummaryBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaceholderAccountSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlaceholderAccountSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, the root is added via addView, which requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.placeholder_account_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlaceholderAccountSummaryBinding bind(@NonNull View rootView) {
    // A null view fails here with a NullPointerException whose message is "rootView", before the
    // cast is attempted.
    Objects.requireNonNull(rootView, "rootView");

    return new PlaceholderAccountSummaryBinding((LinearLayout) rootView);
  }
}
