/*
 * Binds the subscription_main layout to its buy button, footer, tip image, list and shimmer
 * container. inflate builds the view tree and passes the root to bind. bind looks the five views
 * up in a fixed order and either returns a fully filled binding or throws, naming the first id it
 * could not find. The recycler_view and shimmer_view_container ids are the same ints the in-app
 * binding uses, since resource ids are shared across layouts. Each bind searches only inside its
 * own root, so the two bindings never pick up each other's views.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticButton;

import com.facebook.shimmer.ShimmerFrameLayout;

public final class SubscriptionMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoboticButton btnBuyCredits;

  @NonNull
  public final LinearLayout footerLay;

  @NonNull
  public final ImageView proTip;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ShimmerFrameLayout shimmerViewContainer;

  private SubscriptionMainBinding(@NonNull LinearLayout rootView,
      @NonNull RoboticButton btnBuyCredits, @NonNull LinearLayout footerLay,
      @NonNull ImageView proTip, @NonNull RecyclerView recyclerView,
      @NonNull ShimmerFrameLayout shimmerViewContainer) {
    this.rootView = rootView;
    this.btnBuyCredits = btnBuyCredits;
    this.footerLay = footerLay;
    this.proTip = proTip;
    this.recyclerView = recyclerView;
    this.shimmerViewContainer = shimmerViewContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubscriptionMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is given to the inflater only for layout params, with attach false. The explicit
   * addView then attaches the view, so bind still receives the inflated root and not the parent.
   */
  @NonNull
  public static SubscriptionMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.subscription_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubscriptionMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups run in the order btn_buy_credits, footer_lay, pro_tip, recycler_view,
    // shimmer_view_container. For example, if both pro_tip and recycler_view are absent, the break
    // fires at pro_tip and only that id is reported.
    missingId: {
      id = R.id.btn_buy_credits;
      RoboticButton btnBuyCredits = ViewBindings.findChildViewById(rootView, id);
      if (btnBuyCredits == null) {
        break missingId;
      }

      id = R.id.footer_lay;
      LinearLayout footerLay = ViewBindings.findChildViewById(rootView, id);
      if (footerLay == null) {
        break missingId;
      }

      id = R.id.pro_tip;
      ImageView proTip = ViewBindings.findChildViewById(rootView, id);
      if (proTip == null) {
        break missingId;
      }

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

      // This point is reached only with all five views found. btnBuyCredits and the other
      // arguments must stay in constructor order; the types differ here, so a swap would fail to
      // compile.
      return new SubscriptionMainBinding((LinearLayout) rootView, btnBuyCredits, footerLay, proTip,
          recyclerView, shimmerViewContainer);
    }
    // getResourceName converts the failing int id into package:type/name text for the message. It
    // throws Resources.NotFoundException if the id has no resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
