/*
 * Exposes five views of the in_app_purchase_main layout, whose root is a LinearLayout: a buy
 * button, a footer, an image, a RecyclerView and a ShimmerFrameLayout from the Facebook Shimmer
 * library. inflate produces the root and passes it to bind. bind resolves each child by id in
 * order and throws if any is missing. The resulting object only holds references and keeps no
 * other state.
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

public final class InAppPurchaseMainBinding implements ViewBinding {
  /**
   * getRoot returns this view. bind casts it to LinearLayout, so any other root type throws.
   */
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

  /**
   * ShimmerFrameLayout comes from the com.facebook.shimmer library rather than the platform.
   */
  @NonNull
  public final ShimmerFrameLayout shimmerViewContainer;

  private InAppPurchaseMainBinding(@NonNull LinearLayout rootView,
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
  public static InAppPurchaseMainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root carries no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InAppPurchaseMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the returned view is the layout's root, which is what bind
    // expects. Manual attaching follows, and it needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.in_app_purchase_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InAppPurchaseMainBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // The order is btn_buy_credits, footer_lay, pro_tip, recycler_view, then
    // shimmer_view_container. If, say, pro_tip is missing, the last two are never looked up.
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

      // The object is reached only when all five lookups returned non-null views.
      return new InAppPurchaseMainBinding((LinearLayout) rootView, btnBuyCredits, footerLay,
          proTip, recyclerView, shimmerViewContainer);
    }
    // This is reached only by a break, with id set to the failed lookup's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
