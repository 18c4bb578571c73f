/*
 * Keeps typed references to the views of the manage-subscription layout, so callers read fields
 * instead of searching the view tree. A binding is made either by inflate, which inflates
 * R.layout.layout_manage_subscription and passes the new root to bind, or by calling bind on a
 * view that is already inflated. bind looks up each required child in a fixed order and throws as
 * soon as one is absent. When all are found, it passes them to the private constructor, which sets
 * the final fields once.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticMediumstrikethroughTextView;
import co.quadano.sdk.utils.RoboticTextview;

import com.facebook.shimmer.ShimmerFrameLayout;

public final class LayoutManageSubscriptionBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind casts the view it receives to
   * RelativeLayout, so the layout's top element must be one.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RoboticMediumTextview availableBalance;

  @NonNull
  public final CardView balanceLay;

  @NonNull
  public final RoboticButton btnAction;

  @NonNull
  public final LinearLayout endLay;

  @NonNull
  public final FrameLayout frameSubscription;

  @NonNull
  public final RelativeLayout headerView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout llSubscriptionData;

  @NonNull
  public final RoboticTextview nextPaymentLabel;

  @NonNull
  public final ShimmerFrameLayout shimmerFrameLayout;

  @NonNull
  public final RoboticMediumTextview tvDuration;

  @NonNull
  public final RoboticMediumTextview tvMyWallet;

  @NonNull
  public final RoboticMediumTextview tvNextPayment;

  @NonNull
  public final RoboticMediumTextview tvPrice;

  @NonNull
  public final RoboticMediumstrikethroughTextView tvPriceStrike;

  @NonNull
  public final RoboticTextview tvSubscriptionType;

  @NonNull
  public final RoboticMediumTextview tvUSG;

  private LayoutManageSubscriptionBinding(@NonNull RelativeLayout rootView,
      @NonNull RoboticMediumTextview availableBalance, @NonNull CardView balanceLay,
      @NonNull RoboticButton btnAction, @NonNull LinearLayout endLay,
      @NonNull FrameLayout frameSubscription, @NonNull RelativeLayout headerView,
      @NonNull ImageView ivBack, @NonNull LinearLayout llSubscriptionData,
      @NonNull RoboticTextview nextPaymentLabel,
      @NonNull ShimmerFrameLayout shimmerFrameLayout,
      @NonNull RoboticMediumTextview tvDuration, @NonNull RoboticMediumTextview tvMyWallet,
      @NonNull RoboticMediumTextview tvNextPayment, @NonNull RoboticMediumTextview tvPrice,
      @NonNull RoboticMediumstrikethroughTextView tvPriceStrike,
      @NonNull RoboticTextview tvSubscriptionType, @NonNull RoboticMediumTextview tvUSG) {
    this.rootView = rootView;
    this.availableBalance = availableBalance;
    this.balanceLay = balanceLay;
    this.btnAction = btnAction;
    this.endLay = endLay;
    this.frameSubscription = frameSubscription;
    this.headerView = headerView;
    this.ivBack = ivBack;
    this.llSubscriptionData = llSubscriptionData;
    this.nextPaymentLabel = nextPaymentLabel;
    this.shimmerFrameLayout = shimmerFrameLayout;
    this.tvDuration = tvDuration;
    this.tvMyWallet = tvMyWallet;
    this.tvNextPayment = tvNextPayment;
    this.tvPrice = tvPrice;
    this.tvPriceStrike = tvPriceStrike;
    this.tvSubscriptionType = tvSubscriptionType;
    this.tvUSG = tvUSG;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a container, so the root's layout_ attributes get no parent to build layout
   * params from and the root is left unattached for the caller to add.
   */
  @NonNull
  public static LayoutManageSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutManageSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the inflater can build layout params for the root; attaching is
    // done separately below. When attachToParent is true, parent must be non-null because addView
    // is called on it directly.
    View root = inflater.inflate(R.layout.layout_manage_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the root of this layout, since every id is searched among its descendants
   * with ViewBindings.findChildViewById.
   */
  @NonNull
  public static LayoutManageSubscriptionBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    // For example, if balance_lay is absent, availableBalance is found, id is then set to
    // R.id.balance_lay, the null check breaks out, and the exception below names balance_lay.
    missingId: {
      id = R.id.availableBalance;
      // findChildViewById returns the found view cast to the variable's type, so a view with this
      // id but of another class fails with ClassCastException instead of yielding null.
      RoboticMediumTextview availableBalance = ViewBindings.findChildViewById(rootView, id);
      if (availableBalance == null) {
        break missingId;
      }

      id = R.id.balance_lay;
      CardView balanceLay = ViewBindings.findChildViewById(rootView, id);
      if (balanceLay == null) {
        break missingId;
      }

      id = R.id.btnAction;
      RoboticButton btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.end_lay;
      LinearLayout endLay = ViewBindings.findChildViewById(rootView, id);
      if (endLay == null) {
        break missingId;
      }

      id = R.id.frameSubscription;
      FrameLayout frameSubscription = ViewBindings.findChildViewById(rootView, id);
      if (frameSubscription == null) {
        break missingId;
      }

      id = R.id.headerView;
      RelativeLayout headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.llSubscriptionData;
      LinearLayout llSubscriptionData = ViewBindings.findChildViewById(rootView, id);
      if (llSubscriptionData == null) {
        break missingId;
      }

      id = R.id.nextPaymentLabel;
      RoboticTextview nextPaymentLabel = ViewBindings.findChildViewById(rootView, id);
      if (nextPaymentLabel == null) {
        break missingId;
      }

      id = R.id.shimmerFrameLayout;
      ShimmerFrameLayout shimmerFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (shimmerFrameLayout == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      RoboticMediumTextview tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tvMyWallet;
      RoboticMediumTextview tvMyWallet = ViewBindings.findChildViewById(rootView, id);
      if (tvMyWallet == null) {
        break missingId;
      }

      id = R.id.tvNextPayment;
      RoboticMediumTextview tvNextPayment = ViewBindings.findChildViewById(rootView, id);
      if (tvNextPayment == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      RoboticMediumTextview tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tvPriceStrike;
      RoboticMediumstrikethroughTextView tvPriceStrike = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceStrike == null) {
        break missingId;
      }

      id = R.id.tvSubscriptionType;
      RoboticTextview tvSubscriptionType = ViewBindings.findChildViewById(rootView, id);
      if (tvSubscriptionType == null) {
        break missingId;
      }

      id = R.id.tvUSG;
      RoboticMediumTextview tvUSG = ViewBindings.findChildViewById(rootView, id);
      if (tvUSG == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeeded; the cast throws ClassCastException if
      // rootView is not a RelativeLayout.
      return new LayoutManageSubscriptionBinding((RelativeLayout) rootView, availableBalance,
          balanceLay, btnAction, endLay, frameSubscription, headerView, ivBack, llSubscriptionData,
          nextPaymentLabel, shimmerFrameLayout, tvDuration, tvMyWallet, tvNextPayment, tvPrice,
          tvPriceStrike, tvSubscriptionType, tvUSG);
    }
    // getResourceName turns the numeric id back into its package:type/entry name, so the message
    // names the first missing view instead of printing a number; later views are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
