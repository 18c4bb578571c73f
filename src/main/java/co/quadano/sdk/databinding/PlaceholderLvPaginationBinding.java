/*
 * Wraps an inflated pagination placeholder layout whose root LinearLayout holds a reward icon view
 * and a ShimmerFrameLayout. Callers either use one of the inflate methods, which both end in bind,
 * or hand an existing root to bind directly. bind resolves the two children once and throws if
 * either is absent, so every field is set and non-null for the life of the instance.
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

import com.facebook.shimmer.ShimmerFrameLayout;

public final class PlaceholderLvPaginationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as the root. bind casts the root itself into this field rather than
   * looking up a child with this name.
   */
  @NonNull
  public final LinearLayout parentFramelayout;

  @NonNull
  public final View rewardIcon;

  @NonNull
  public final ShimmerFrameLayout shimmerViewContainer;

  private PlaceholderLvPaginationBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout parentFramelayout, @NonNull View rewardIcon,
      @NonNull ShimmerFrameLayout shimmerViewContainer) {
    this.rootView = rootView;
    this.parentFramelayout = parentFramelayout;
    this.rewardIcon = rewardIcon;
    this.shimmerViewContainer = shimmerViewContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaceholderLvPaginationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlaceholderLvPaginationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root can take layout parameters from it. Attaching is left
    // off here and done by the addView below, so attachToParent true with a null parent fails at
    // that call.
    View root = inflater.inflate(R.layout.placeholder_lv_pagination, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlaceholderLvPaginationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException before any missing child can be reported.
      LinearLayout parentFramelayout = (LinearLayout) rootView;

      id = R.id.reward_icon;
      View rewardIcon = ViewBindings.findChildViewById(rootView, id);
      if (rewardIcon == null) {
        break missingId;
      }

      id = R.id.shimmer_view_container;
      ShimmerFrameLayout shimmerViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (shimmerViewContainer == null) {
        break missingId;
      }

      return new PlaceholderLvPaginationBinding((LinearLayout) rootView, parentFramelayout,
          rewardIcon, shimmerViewContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
