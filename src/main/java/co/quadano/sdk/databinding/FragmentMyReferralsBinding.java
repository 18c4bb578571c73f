/*
 * Inflates or wraps the fragment_my_referrals layout and keeps typed references to its five
 * required children: a CardView, a text view, a RecyclerView, a shimmer container and a
 * SwipeRefreshLayout. Both inflate overloads funnel into bind, which resolves the children in a
 * fixed order and constructs the object only when each one is found. The first missing id is
 * reported in a NullPointerException. The root is cast to FrameLayout and returned by getRoot.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticTextview;

import com.facebook.shimmer.ShimmerFrameLayout;

public final class FragmentMyReferralsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardView cardViewListContainer;

  @NonNull
  public final RoboticTextview noDataFound;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ShimmerFrameLayout shimmerViewContainer;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  private FragmentMyReferralsBinding(@NonNull FrameLayout rootView,
      @NonNull CardView cardViewListContainer, @NonNull RoboticTextview noDataFound,
      @NonNull RecyclerView recyclerView, @NonNull ShimmerFrameLayout shimmerViewContainer,
      @NonNull SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.cardViewListContainer = cardViewListContainer;
    this.noDataFound = noDataFound;
    this.recyclerView = recyclerView;
    this.shimmerViewContainer = shimmerViewContainer;
    this.swipeContainer = swipeContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyReferralsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attach, the root is built without parent layout params, and the caller
    // must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyReferralsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_my_referrals, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyReferralsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // findChildViewById walks only the root's children and their subtrees, so a root that is not a
    // ViewGroup, or has no children, makes the cardViewListContainer lookup fail first.
    missingId: {
      id = R.id.cardViewListContainer;
      CardView cardViewListContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardViewListContainer == null) {
        break missingId;
      }

      id = R.id.noDataFound;
      RoboticTextview noDataFound = ViewBindings.findChildViewById(rootView, id);
      if (noDataFound == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.shimmerViewContainer;
      ShimmerFrameLayout shimmerViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (shimmerViewContainer == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded, which requires the root to be a ViewGroup; a
      // ViewGroup root that is not a FrameLayout still fails here with ClassCastException.
      return new FragmentMyReferralsBinding((FrameLayout) rootView, cardViewListContainer,
          noDataFound, recyclerView, shimmerViewContainer, swipeContainer);
    }
    // id still holds the value set just before the failed null check, so the message names exactly
    // the missing view's resource, as package:type/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
