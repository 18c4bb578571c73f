/*
 * Binds the lte_usage_details screen. inflate loads the layout, and bind resolves twenty-one
 * required child views by id, from the arrow and balance card through the reward, list, shimmer
 * and swipe-refresh containers to the wallet label, then casts the root to RelativeLayout. The
 * lookups run in a fixed order and stop at the first absent id, which bind reports in a
 * NullPointerException; no binding is returned unless all are present. The private constructor
 * only stores its arguments, so the public final fields expose the view objects found in the
 * layout.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;
import co.quadano.sdk.utils.ticker.DigitTextView;

import com.facebook.shimmer.ShimmerFrameLayout;

public final class LteUsageDetailsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView arrowView;

  @NonNull
  public final RoboticMediumTextview availableBalance;

  @NonNull
  public final CardView balanceLay;

  @NonNull
  public final RoboticTextview bottomMsg;

  @NonNull
  public final ImageView centerView;

  @NonNull
  public final CardView earnGovernanceLay;

  @NonNull
  public final DigitTextView earnGovernanceToken;

  @NonNull
  public final LinearLayout endLay;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final RoboticButton getLte;

  /**
   * headerView and headerView1 are two different views: the first is the RelativeLayout under
   * R.id.headerView, the second the ImageView under R.id.header_view; the suffix keeps the field
   * names apart.
   */
  @NonNull
  public final RelativeLayout headerView;

  @NonNull
  public final ImageView headerView1;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RoboticTextview lastRefresh;

  @NonNull
  public final LinearLayout llRewards;

  /**
   * mainView is found by id below the root, so it is a descendant and a different object from the
   * RelativeLayout that getRoot returns.
   */
  @NonNull
  public final RelativeLayout mainView;

  @NonNull
  public final RelativeLayout noList;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Typed as the Shimmer library's ShimmerFrameLayout, so the view under shimmer_view_container
   * must be of that class or bind throws ClassCastException.
   */
  @NonNull
  public final ShimmerFrameLayout shimmerViewContainer;

  /**
   * Only the reference is held here; refresh listeners and refresh state are left to the caller.
   */
  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final RoboticMediumTextview tvMyWallet;

  /**
   * Argument order matches the field order and the call in bind. Several parameters share a type
   * (four ImageViews, three LinearLayouts, three RelativeLayouts besides the root), so a swapped
   * argument would still compile and wire the wrong view into a field.
   */
  private LteUsageDetailsBinding(@NonNull RelativeLayout rootView, @NonNull ImageView arrowView,
      @NonNull RoboticMediumTextview availableBalance, @NonNull CardView balanceLay,
      @NonNull RoboticTextview bottomMsg, @NonNull ImageView centerView,
      @NonNull CardView earnGovernanceLay, @NonNull DigitTextView earnGovernanceToken,
      @NonNull LinearLayout endLay, @NonNull LinearLayout footer, @NonNull RoboticButton getLte,
      @NonNull RelativeLayout headerView, @NonNull ImageView headerView1, @NonNull ImageView ivBack,
      @NonNull RoboticTextview lastRefresh, @NonNull LinearLayout llRewards,
      @NonNull RelativeLayout mainView, @NonNull RelativeLayout noList,
      @NonNull RecyclerView recyclerView, @NonNull ShimmerFrameLayout shimmerViewContainer,
      @NonNull SwipeRefreshLayout swipeContainer, @NonNull RoboticMediumTextview tvMyWallet) {
    this.rootView = rootView;
    this.arrowView = arrowView;
    this.availableBalance = availableBalance;
    this.balanceLay = balanceLay;
    this.bottomMsg = bottomMsg;
    this.centerView = centerView;
    this.earnGovernanceLay = earnGovernanceLay;
    this.earnGovernanceToken = earnGovernanceToken;
    this.endLay = endLay;
    this.footer = footer;
    this.getLte = getLte;
    this.headerView = headerView;
    this.headerView1 = headerView1;
    this.ivBack = ivBack;
    this.lastRefresh = lastRefresh;
    this.llRewards = llRewards;
    this.mainView = mainView;
    this.noList = noList;
    this.recyclerView = recyclerView;
    this.shimmerViewContainer = shimmerViewContainer;
    this.swipeContainer = swipeContainer;
    this.tvMyWallet = tvMyWallet;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LteUsageDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LteUsageDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attach false, so the returned view is the layout's
    // RelativeLayout root; passing a parent here still lets the inflater build layout params for
    // it.
    View root = inflater.inflate(R.layout.lte_usage_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LteUsageDetailsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.arrow_view;
      // The value is cast to ImageView at this assignment; a view of another class under
      // arrow_view throws ClassCastException instead of breaking out, so bind reports by id only
      // views that are absent.
      ImageView arrowView = ViewBindings.findChildViewById(rootView, id);
      if (arrowView == null) {
        break missingId;
      }

      id = R.id.availableBalance;
      RoboticMediumTextview availableBalance = ViewBindings.findChildViewById(rootView, id);
      if (availableBalance == null) {
        break missingId;
      }

      id = R.id.balance_lay;
      CardView balanceLay = ViewBindings.findChildViewById(rootView, id);
      if (balanceLay == null) {
        break missingId;
      }

      id = R.id.bottom_msg;
      RoboticTextview bottomMsg = ViewBindings.findChildViewById(rootView, id);
      if (bottomMsg == null) {
        break missingId;
      }

      id = R.id.center_view;
      ImageView centerView = ViewBindings.findChildViewById(rootView, id);
      if (centerView == null) {
        break missingId;
      }

      id = R.id.earn_governance_lay;
      CardView earnGovernanceLay = ViewBindings.findChildViewById(rootView, id);
      if (earnGovernanceLay == null) {
        break missingId;
      }

      id = R.id.earn_governance_token;
      DigitTextView earnGovernanceToken = ViewBindings.findChildViewById(rootView, id);
      if (earnGovernanceToken == null) {
        break missingId;
      }

      id = R.id.end_lay;
      LinearLayout endLay = ViewBindings.findChildViewById(rootView, id);
      if (endLay == null) {
        break missingId;
      }

      id = R.id.footer;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.get_lte;
      RoboticButton getLte = ViewBindings.findChildViewById(rootView, id);
      if (getLte == null) {
        break missingId;
      }

      // headerView and header_view are distinct ids; if both are missing from the layout, bind
      // fails at headerView, because it is looked up first.
      id = R.id.headerView;
      RelativeLayout headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.header_view;
      ImageView headerView1 = ViewBindings.findChildViewById(rootView, id);
      if (headerView1 == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.last_refresh;
      RoboticTextview lastRefresh = ViewBindings.findChildViewById(rootView, id);
      if (lastRefresh == null) {
        break missingId;
      }

      id = R.id.llRewards;
      LinearLayout llRewards = ViewBindings.findChildViewById(rootView, id);
      if (llRewards == null) {
        break missingId;
      }

      id = R.id.mainView;
      RelativeLayout mainView = ViewBindings.findChildViewById(rootView, id);
      if (mainView == null) {
        break missingId;
      }

      id = R.id.noList;
      RelativeLayout noList = ViewBindings.findChildViewById(rootView, id);
      if (noList == null) {
        break missingId;
      }

      // recyclerView, shimmerViewContainer and swipeContainer are found independently, so each
      // only needs to be somewhere below the root, even if one is nested in another;
      // findChildViewById searches the whole subtree of each child.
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

      id = R.id.tvMyWallet;
      RoboticMediumTextview tvMyWallet = ViewBindings.findChildViewById(rootView, id);
      if (tvMyWallet == null) {
        break missingId;
      }

      // The RelativeLayout cast of the root is done last, so if, for example, tvMyWallet is
      // missing, the error names tvMyWallet even when the root is of another class.
      return new LteUsageDetailsBinding((RelativeLayout) rootView, arrowView, availableBalance,
          balanceLay, bottomMsg, centerView, earnGovernanceLay, earnGovernanceToken, endLay, footer,
          getLte, headerView, headerView1, ivBack, lastRefresh, llRewards, mainView, noList,
          recyclerView, shimmerViewContainer, swipeContainer, tvMyWallet);
    }
    // The label missingId and this local share a name but live in separate namespaces; id still
    // holds the value set just before the failed lookup, for example R.id.footer when footer is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
