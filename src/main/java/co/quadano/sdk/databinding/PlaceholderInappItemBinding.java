/*
 * Gives typed access to the root of placeholder_inapp_item, a LinearLayout with no bound children.
 * Both inflate overloads end in bind, which only null-checks and casts the root.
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

public final class PlaceholderInappItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private PlaceholderInappItemBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaceholderInappItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlaceholderInappItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters here. Attachment happens through addView when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.placeholder_inapp_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlaceholderInappItemBinding bind(@NonNull View rootView) {
    Objects.requireNonNull(rootView, "rootView");

    // A root of any type other than LinearLayout makes this cast throw ClassCastException.
    return new PlaceholderInappItemBinding((LinearLayout) rootView);
  }
}
