/*
 * Inflates or wraps the fragment_my_purchases layout and holds typed references to its four
 * required child views: a RecyclerView, a shimmer container, a LinearLayout and a text view for
 * the no-history case. Both inflate overloads lead into bind, which looks up each child under the
 * root in order. It builds the object only if every child is found, and otherwise throws with the
 * first missing id. The root view must be a FrameLayout.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticMediumTextview;

import com.facebook.shimmer.ShimmerFrameLayout;

public final class FragmentMyPurchasesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView mySubscriptionList;

  @NonNull
  public final ShimmerFrameLayout mySubscriptionShimmerViewContainer;

  @NonNull
  public final LinearLayout mySubscriptionView;

  @NonNull
  public final RoboticMediumTextview tvNoTransactionHistory;

  private FragmentMyPurchasesBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView mySubscriptionList,
      @NonNull ShimmerFrameLayout mySubscriptionShimmerViewContainer,
      @NonNull LinearLayout mySubscriptionView,
      @NonNull RoboticMediumTextview tvNoTransactionHistory) {
    this.rootView = rootView;
    this.mySubscriptionList = mySubscriptionList;
    this.mySubscriptionShimmerViewContainer = mySubscriptionShimmerViewContainer;
    this.mySubscriptionView = mySubscriptionView;
    this.tvNoTransactionHistory = tvNoTransactionHistory;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyPurchasesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyPurchasesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false gives the inflated root layout params from the parent;
    // attaching happens only on the next lines, which need a non-null parent when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.fragment_my_purchases, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyPurchasesBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Each lookup searches only the root's descendants, and the order here decides which id is
    // named when more than one is missing, with mySubscriptionList checked first.
    missingId: {
      id = R.id.mySubscriptionList;
      RecyclerView mySubscriptionList = ViewBindings.findChildViewById(rootView, id);
      if (mySubscriptionList == null) {
        break missingId;
      }

      id = R.id.mySubscriptionShimmerViewContainer;
      ShimmerFrameLayout mySubscriptionShimmerViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (mySubscriptionShimmerViewContainer == null) {
        break missingId;
      }

      id = R.id.mySubscriptionView;
      LinearLayout mySubscriptionView = ViewBindings.findChildViewById(rootView, id);
      if (mySubscriptionView == null) {
        break missingId;
      }

      id = R.id.tvNoTransactionHistory;
      RoboticMediumTextview tvNoTransactionHistory = ViewBindings.findChildViewById(rootView, id);
      if (tvNoTransactionHistory == null) {
        break missingId;
      }

      // The lookups above can pass for any ViewGroup root, so a root that is a ViewGroup but not a
      // FrameLayout still fails here with ClassCastException even when all four children exist.
      return new FragmentMyPurchasesBinding((FrameLayout) rootView, mySubscriptionList,
          mySubscriptionShimmerViewContainer, mySubscriptionView, tvNoTransactionHistory);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
