/*
 * Binds the resell offers list screen. The resell_offers_list layout is inflated, or an existing
 * tree is taken, and its list, refresh container, shimmer placeholder and empty-state views are
 * exposed as final fields under a RelativeLayout root. Both inflate overloads route through bind.
 * bind checks the eight required children one at a time and throws a NullPointerException naming
 * the first one it cannot find. The instance holds only these view references and the root, all
 * fixed at construction.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.DMSansBoldTextview;
import co.quadano.sdk.utils.DMSansRegularTextview;
import co.quadano.sdk.utils.RoboticTextview;

import com.facebook.shimmer.ShimmerFrameLayout;

@SuppressWarnings("unchecked")
public final class ResellOffersListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @Nullable
  public final RelativeLayout mainView;

  @NonNull
  public final DMSansBoldTextview noDataMsg;

  @NonNull
  public final DMSansRegularTextview noDataMsg1;

  @NonNull
  public final LinearLayout noDataView;

  @Nullable
  public final RecyclerView recyclerView;

  @NonNull
  public final ShimmerFrameLayout shimmerViewContainer;

  @Nullable
  public final SwipeRefreshLayout swipeContainer;

  @Nullable
  public final RoboticTextview tvNoData;

  /**
   * Private so that a binding exists only after bind has located every child.
   */
  private ResellOffersListBinding(@NonNull RelativeLayout rootView,
      @Nullable RelativeLayout mainView, @NonNull DMSansBoldTextview noDataMsg,
      @NonNull DMSansRegularTextview noDataMsg1, @NonNull LinearLayout noDataView,
      @Nullable RecyclerView recyclerView, @NonNull ShimmerFrameLayout shimmerViewContainer,
      @Nullable SwipeRefreshLayout swipeContainer, @Nullable RoboticTextview tvNoData) {
    this.rootView = rootView;
    this.mainView = mainView;
    this.noDataMsg = noDataMsg;
    this.noDataMsg1 = noDataMsg1;
    this.noDataView = noDataView;
    this.recyclerView = recyclerView;
    this.shimmerViewContainer = shimmerViewContainer;
    this.swipeContainer = swipeContainer;
    this.tvNoData = tvNoData;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ResellOffersListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller is responsible for placing getRoot into the hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ResellOffersListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns this layout's own root; the
    // parent still shapes its layout params, and it is attached afterward only when attachToParent
    // asks for it.
    View root = inflater.inflate(R.layout.resell_offers_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResellOffersListBinding bind(@NonNull View rootView) {
    // Tracks the ID under lookup so that, after a break, the error path can report exactly which
    // child was missing.
    int id;
    // Each failed lookup breaks out of this labeled block; falling through to the return inside
    // means all children were found.
    missingId: {
      id = R.id.mainView;
      RelativeLayout mainView = ViewBindings.findChildViewById(rootView, id);
      if (mainView == null) {
        break missingId;
      }

      id = R.id.noDataMsg;
      DMSansBoldTextview noDataMsg = ViewBindings.findChildViewById(rootView, id);
      if (noDataMsg == null) {
        break missingId;
      }

      id = R.id.noDataMsg1;
      DMSansRegularTextview noDataMsg1 = ViewBindings.findChildViewById(rootView, id);
      if (noDataMsg1 == null) {
        break missingId;
      }

      id = R.id.noDataView;
      LinearLayout noDataView = ViewBindings.findChildViewById(rootView, id);
      if (noDataView == null) {
        break missingId;
      }

      // The layout uses underscore IDs for this view and the two below, while the fields carry
      // camel-case names.
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.shimmer_view_container;
      ShimmerFrameLayout shimmerViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (shimmerViewContainer == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.tvNoData;
      RoboticTextview tvNoData = ViewBindings.findChildViewById(rootView, id);
      if (tvNoData == null) {
        break missingId;
      }

      // The root view is cast to RelativeLayout here; a different root type fails with
      // ClassCastException before any binding is returned.
      return new ResellOffersListBinding((RelativeLayout) rootView, mainView, noDataMsg,
          noDataMsg1, noDataView, recyclerView, shimmerViewContainer, swipeContainer, tvNoData);
    }
    // Reached only by a break; getResourceName converts the stored numeric ID into a readable
    // resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
