/*
 * Binds one permission_row item: a LinearLayout root with an icon, a title, a description and a
 * status text. The root doubles as layoutPermission, so that field and getRoot return the same
 * view object. bind checks the four child views in order and throws a NullPointerException naming
 * the first absent one. Both inflate overloads end in bind.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

public final class PermissionRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivIcon;

  /**
   * This is the same object as rootView, so setting a listener or visibility on it affects the
   * whole row.
   */
  @NonNull
  public final LinearLayout layoutPermission;

  @NonNull
  public final RoboticTextview tvDescription;

  @NonNull
  public final RoboticMediumTextview tvStatus;

  @NonNull
  public final RoboticTextview tvTitle;

  private PermissionRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivIcon,
      @NonNull LinearLayout layoutPermission, @NonNull RoboticTextview tvDescription,
      @NonNull RoboticMediumTextview tvStatus, @NonNull RoboticTextview tvTitle) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.layoutPermission = layoutPermission;
    this.tvDescription = tvDescription;
    this.tvStatus = tvStatus;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters, while attachment is left to addView below. That call runs
    // only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.permission_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionRowBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    // The lookups for iv_icon, tv_description, tv_status and tv_title run in that order, with the
    // root cast between the first two. findChildViewById searches below the root and never matches
    // the root itself, which is why layoutPermission comes from a cast rather than a lookup. A row
    // missing both tv_status and tv_title reports tv_status.
    missingId: {
      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      // The root layout itself is the permission layout.
      LinearLayout layoutPermission = (LinearLayout) rootView;

      id = R.id.tv_description;
      RoboticTextview tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_status;
      RoboticMediumTextview tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_title;
      RoboticTextview tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root view is passed twice: once as rootView and once, already cast, as
      // layoutPermission.
      return new PermissionRowBinding((LinearLayout) rootView, ivIcon, layoutPermission,
          tvDescription, tvStatus, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
