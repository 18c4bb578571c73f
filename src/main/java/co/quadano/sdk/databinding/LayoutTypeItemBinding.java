/*
 * View binding for an item row: bind finds the name and type text views under a LinearLayout root
 * and wraps them. Both inflate overloads inflate the layout and then bind it, so a missing view
 * fails at once with a NullPointerException naming its resource id.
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
import co.quadano.sdk.utils.DMSansBoldTextview;
import co.quadano.sdk.utils.DMSansRegularTextview;

public final class LayoutTypeItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DMSansBoldTextview tvName;

  @NonNull
  public final DMSansRegularTextview tvType;

  private LayoutTypeItemBinding(@NonNull LinearLayout rootView, @NonNull DMSansBoldTextview tvName,
      @NonNull DMSansRegularTextview tvType) {
    this.rootView = rootView;
    this.tvName = tvName;
    this.tvType = tvType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTypeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTypeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached so the parent still supplies layout params. Attaching is done
    // by hand next, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_type_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTypeItemBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id still holding that view's id, so the exception names
    // the first missing view.
    missingId: {
      id = R.id.tvName;
      DMSansBoldTextview tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvType;
      DMSansRegularTextview tvType = ViewBindings.findChildViewById(rootView, id);
      if (tvType == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout; any other root type fails this cast.
      return new LayoutTypeItemBinding((LinearLayout) rootView, tvName, tvType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
