/*
 * Binds the earning-history row layout, exposing its four images, an inner LinearLayout, a card,
 * sixteen text views and four plain divider-style views as typed public fields beside the
 * LinearLayout root. Both inflate overloads create the tree from the layout resource and hand it
 * to bind, which resolves each of the 24 children by id in declaration order. bind either returns
 * a binding whose fields are all non-null or throws naming the first id it could not find, so code
 * that holds the binding can use any field without null checks. The fields are final and set once
 * in the private constructor, so a binding always reflects one inflated tree.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.DMSansBoldTextview;
import co.quadano.sdk.utils.DMSansRegularTextview;

public final class LayoutEarningHistoryBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it as the layout's root for the
   * caller to attach or display.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivMainTotalEarned;

  @NonNull
  public final ImageView ivPurchase;

  @NonNull
  public final ImageView ivStaking;

  @NonNull
  public final ImageView ivTotalEarned;

  /**
   * Unlike the root fields of the other bindings, this is a looked-up descendant, so it is a
   * different object from rootView.
   */
  @NonNull
  public final LinearLayout lvMainView;

  @NonNull
  public final CardView rowCardView;

  /**
   * Text fields use two font-specific subclasses; the declared class of each must match the view
   * in the layout, or bind fails with ClassCastException at that lookup.
   */
  @NonNull
  public final DMSansBoldTextview tvCurrentPercentage;

  @NonNull
  public final DMSansRegularTextview tvDate;

  @NonNull
  public final DMSansBoldTextview tvMainTotalEarnedValue;

  @NonNull
  public final DMSansBoldTextview tvNext;

  @NonNull
  public final DMSansRegularTextview tvPurchaseLabel;

  @NonNull
  public final DMSansBoldTextview tvPurchaseValue;

  @NonNull
  public final DMSansBoldTextview tvSalesUntil;

  @NonNull
  public final DMSansBoldTextview tvShareSale;

  @NonNull
  public final DMSansRegularTextview tvStakingLabel;

  @NonNull
  public final DMSansBoldTextview tvStakingValue;

  @NonNull
  public final DMSansBoldTextview tvTitle;

  @NonNull
  public final DMSansRegularTextview tvTotalEarnedLabel;

  @NonNull
  public final DMSansBoldTextview tvTotalEarnedValue;

  @NonNull
  public final DMSansBoldTextview tvValidatorRewards;

  /**
   * These four are typed only as View, so any view class with the matching id satisfies bind.
   */
  @NonNull
  public final View viewHorizontalLineOne;

  @NonNull
  public final View viewHorizontalLineTwo;

  @NonNull
  public final View viewVerticalLineOne;

  @NonNull
  public final View viewVerticalLineTwo;

  /**
   * Private so that instances come only from bind, after every lookup has succeeded; argument
   * order must match the call in bind exactly, since many parameters share a type and a swap would
   * not be caught by the compiler.
   */
  private LayoutEarningHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivMainTotalEarned, @NonNull ImageView ivPurchase,
      @NonNull ImageView ivStaking, @NonNull ImageView ivTotalEarned,
      @NonNull LinearLayout lvMainView, @NonNull CardView rowCardView,
      @NonNull DMSansBoldTextview tvCurrentPercentage, @NonNull DMSansRegularTextview tvDate,
      @NonNull DMSansBoldTextview tvMainTotalEarnedValue, @NonNull DMSansBoldTextview tvNext,
      @NonNull DMSansRegularTextview tvPurchaseLabel, @NonNull DMSansBoldTextview tvPurchaseValue,
      @NonNull DMSansBoldTextview tvSalesUntil, @NonNull DMSansBoldTextview tvShareSale,
      @NonNull DMSansRegularTextview tvStakingLabel, @NonNull DMSansBoldTextview tvStakingValue,
      @NonNull DMSansBoldTextview tvTitle, @NonNull DMSansRegularTextview tvTotalEarnedLabel,
      @NonNull DMSansBoldTextview tvTotalEarnedValue, @NonNull DMSansBoldTextview tvValidatorRewards,
      @NonNull View viewHorizontalLineOne, @NonNull View viewHorizontalLineTwo,
      @NonNull View viewVerticalLineOne, @NonNull View viewVerticalLineTwo) {
    this.rootView = rootView;
    this.ivMainTotalEarned = ivMainTotalEarned;
    this.ivPurchase = ivPurchase;
    this.ivStaking = ivStaking;
    this.ivTotalEarned = ivTotalEarned;
    this.lvMainView = lvMainView;
    this.rowCardView = rowCardView;
    this.tvCurrentPercentage = tvCurrentPercentage;
    this.tvDate = tvDate;
    this.tvMainTotalEarnedValue = tvMainTotalEarnedValue;
    this.tvNext = tvNext;
    this.tvPurchaseLabel = tvPurchaseLabel;
    this.tvPurchaseValue = tvPurchaseValue;
    this.tvSalesUntil = tvSalesUntil;
    this.tvShareSale = tvShareSale;
    this.tvStakingLabel = tvStakingLabel;
    this.tvStakingValue = tvStakingValue;
    this.tvTitle = tvTitle;
    this.tvTotalEarnedLabel = tvTotalEarnedLabel;
    this.tvTotalEarnedValue = tvTotalEarnedValue;
    this.tvValidatorRewards = tvValidatorRewards;
    this.viewHorizontalLineOne = viewHorizontalLineOne;
    this.viewHorizontalLineTwo = viewHorizontalLineTwo;
    this.viewVerticalLineOne = viewVerticalLineOne;
    this.viewVerticalLineTwo = viewVerticalLineTwo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEarningHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the row has no container layout parameters
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEarningHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so the parent only provides layout parameters; attaching is done
    // by addView below, which keeps the view from being added twice. When attachToParent is true,
    // parent must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.layout_earning_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEarningHistoryBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Every check either continues or breaks to the throw, and only a full pass reaches the
    // return, so each field of a returned binding refers to a view found in this tree.
    missingId: {
      // Each step sets id before searching, so after a break id names the lookup that failed, not
      // the last one that succeeded.
      id = R.id.ivMainTotalEarned;
      ImageView ivMainTotalEarned = ViewBindings.findChildViewById(rootView, id);
      if (ivMainTotalEarned == null) {
        break missingId;
      }

      id = R.id.ivPurchase;
      ImageView ivPurchase = ViewBindings.findChildViewById(rootView, id);
      if (ivPurchase == null) {
        break missingId;
      }

      id = R.id.ivStaking;
      ImageView ivStaking = ViewBindings.findChildViewById(rootView, id);
      if (ivStaking == null) {
        break missingId;
      }

      id = R.id.ivTotalEarned;
      ImageView ivTotalEarned = ViewBindings.findChildViewById(rootView, id);
      if (ivTotalEarned == null) {
        break missingId;
      }

      id = R.id.lvMainView;
      // Searched for like any other child; because findChildViewById looks below the root, this
      // must be a descendant, not the root itself.
      LinearLayout lvMainView = ViewBindings.findChildViewById(rootView, id);
      if (lvMainView == null) {
        break missingId;
      }

      id = R.id.rowCardView;
      // The typed local decides the cast, so a view with this id that is not a CardView throws
      // ClassCastException here instead of taking the missing-view path.
      CardView rowCardView = ViewBindings.findChildViewById(rootView, id);
      if (rowCardView == null) {
        break missingId;
      }

      id = R.id.tvCurrentPercentage;
      DMSansBoldTextview tvCurrentPercentage = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentPercentage == null) {
        break missingId;
      }

      id = R.id.tvDate;
      DMSansRegularTextview tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvMainTotalEarnedValue;
      DMSansBoldTextview tvMainTotalEarnedValue = ViewBindings.findChildViewById(rootView, id);
      if (tvMainTotalEarnedValue == null) {
        break missingId;
      }

      id = R.id.tvNext;
      DMSansBoldTextview tvNext = ViewBindings.findChildViewById(rootView, id);
      if (tvNext == null) {
        break missingId;
      }

      id = R.id.tvPurchaseLabel;
      DMSansRegularTextview tvPurchaseLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPurchaseLabel == null) {
        break missingId;
      }

      id = R.id.tvPurchaseValue;
      DMSansBoldTextview tvPurchaseValue = ViewBindings.findChildViewById(rootView, id);
      if (tvPurchaseValue == null) {
        break missingId;
      }

      id = R.id.tvSalesUntil;
      DMSansBoldTextview tvSalesUntil = ViewBindings.findChildViewById(rootView, id);
      if (tvSalesUntil == null) {
        break missingId;
      }

      id = R.id.tvShareSale;
      DMSansBoldTextview tvShareSale = ViewBindings.findChildViewById(rootView, id);
      if (tvShareSale == null) {
        break missingId;
      }

      id = R.id.tvStakingLabel;
      DMSansRegularTextview tvStakingLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvStakingLabel == null) {
        break missingId;
      }

      id = R.id.tvStakingValue;
      DMSansBoldTextview tvStakingValue = ViewBindings.findChildViewById(rootView, id);
      if (tvStakingValue == null) {
        break missingId;
      }

      // Checks run strictly in this order; if both tvTitle and tvDate are absent, the break
      // happens at tvDate and only that name appears in the message.
      id = R.id.tvTitle;
      DMSansBoldTextview tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvTotalEarnedLabel;
      DMSansRegularTextview tvTotalEarnedLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalEarnedLabel == null) {
        break missingId;
      }

      id = R.id.tvTotalEarnedValue;
      DMSansBoldTextview tvTotalEarnedValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalEarnedValue == null) {
        break missingId;
      }

      id = R.id.tvValidatorRewards;
      DMSansBoldTextview tvValidatorRewards = ViewBindings.findChildViewById(rootView, id);
      if (tvValidatorRewards == null) {
        break missingId;
      }

      id = R.id.viewHorizontalLineOne;
      // These four lookups are the last in the chain, so a layout missing only one of them still
      // passes all twenty earlier checks before failing here.
      View viewHorizontalLineOne = ViewBindings.findChildViewById(rootView, id);
      if (viewHorizontalLineOne == null) {
        break missingId;
      }

      id = R.id.viewHorizontalLineTwo;
      View viewHorizontalLineTwo = ViewBindings.findChildViewById(rootView, id);
      if (viewHorizontalLineTwo == null) {
        break missingId;
      }

      id = R.id.viewVerticalLineOne;
      View viewVerticalLineOne = ViewBindings.findChildViewById(rootView, id);
      if (viewVerticalLineOne == null) {
        break missingId;
      }

      id = R.id.viewVerticalLineTwo;
      View viewVerticalLineTwo = ViewBindings.findChildViewById(rootView, id);
      if (viewVerticalLineTwo == null) {
        break missingId;
      }

      // The root is cast here, after all lookups, so a root that is not a LinearLayout is reported
      // with ClassCastException only once every child has been found.
      return new LayoutEarningHistoryBinding((LinearLayout) rootView, ivMainTotalEarned, ivPurchase,
          ivStaking, ivTotalEarned, lvMainView, rowCardView, tvCurrentPercentage, tvDate,
          tvMainTotalEarnedValue, tvNext, tvPurchaseLabel, tvPurchaseValue, tvSalesUntil,
          tvShareSale, tvStakingLabel, tvStakingValue, tvTitle, tvTotalEarnedLabel,
          tvTotalEarnedValue, tvValidatorRewards, viewHorizontalLineOne, viewHorizontalLineTwo,
          viewVerticalLineOne, viewVerticalLineTwo);
    }
    // Reached only through a break; for example, with every view present except
    // viewVerticalLineTwo, id holds R.id.viewVerticalLineTwo and getResourceName turns it into the
    // readable resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is raised as a NullPointerException with that name appended to the fixed prefix,
    // so callers of inflate or bind see it as an unchecked exception and no partial binding
    // escapes.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
