/*
 * Gives typed access to the views of the fragment_my_lte_data_usage layout. The inflate overloads
 * build the tree and pass its root to bind. bind looks up twenty-two child views by ID in
 * declaration order and reuses the root itself as mainLay1. Only when every lookup succeeds does
 * bind call the private constructor, so every public field of an instance refers to a view. If a
 * lookup fails, the first missing ID is reported by its resource name in a NullPointerException.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticBoldTextview;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.tabs.TabLayout;

public final class FragmentMyLteDataUsageBinding implements ViewBinding {
  /**
   * The outer layout view passed to bind. mainLay1 holds this same object, so getRoot() and
   * mainLay1 return the identical view.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RoboticButton btnPreviewTopUp;

  @NonNull
  public final RoboticButton btnSell;

  @NonNull
  public final CardView cardDataPlanError;

  @NonNull
  public final LinearLayout footerLay;

  @NonNull
  public final RelativeLayout headerView;

  @NonNull
  public final ImageView imageView6;

  @NonNull
  public final TabLayout indicatorTabLayout;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivNotePad;

  @NonNull
  public final ImageView ivStar;

  @NonNull
  public final LinearLayout mainLay;

  /**
   * Not found by ID: bind fills it by casting the root view, so it is the same object as rootView
   * rather than a separate child.
   */
  @NonNull
  public final RelativeLayout mainLay1;

  @NonNull
  public final LinearLayout myTopUpView;

  @NonNull
  public final ShimmerFrameLayout shimmerFrameLayout;

  @NonNull
  public final LinearLayout topUpView;

  @NonNull
  public final ViewPager2 topupPager;

  @NonNull
  public final RoboticMediumTextview tvAddAnotherPlan;

  @NonNull
  public final RoboticTextview tvMessageError;

  @NonNull
  public final RoboticMediumTextview tvMyTopUpPlan;

  @NonNull
  public final RoboticMediumTextview tvTitle;

  @NonNull
  public final RoboticMediumTextview tvTitleError;

  @NonNull
  public final RoboticBoldTextview tvWarning;

  /**
   * Reached only from bind after all lookups have succeeded. It stores rootView and mainLay1 as
   * two fields even though bind supplies the same view for both.
   */
  private FragmentMyLteDataUsageBinding(@NonNull RelativeLayout rootView,
      @NonNull RoboticButton btnPreviewTopUp, @NonNull RoboticButton btnSell,
      @NonNull CardView cardDataPlanError, @NonNull LinearLayout footerLay,
      @NonNull RelativeLayout headerView, @NonNull ImageView imageView6,
      @NonNull TabLayout indicatorTabLayout, @NonNull ImageView ivArrow, @NonNull ImageView ivBack,
      @NonNull ImageView ivNotePad, @NonNull ImageView ivStar, @NonNull LinearLayout mainLay,
      @NonNull RelativeLayout mainLay1, @NonNull LinearLayout myTopUpView,
      @NonNull ShimmerFrameLayout shimmerFrameLayout, @NonNull LinearLayout topUpView,
      @NonNull ViewPager2 topupPager, @NonNull RoboticMediumTextview tvAddAnotherPlan,
      @NonNull RoboticTextview tvMessageError, @NonNull RoboticMediumTextview tvMyTopUpPlan,
      @NonNull RoboticMediumTextview tvTitle, @NonNull RoboticMediumTextview tvTitleError,
      @NonNull RoboticBoldTextview tvWarning) {
    this.rootView = rootView;
    this.btnPreviewTopUp = btnPreviewTopUp;
    this.btnSell = btnSell;
    this.cardDataPlanError = cardDataPlanError;
    this.footerLay = footerLay;
    this.headerView = headerView;
    this.imageView6 = imageView6;
    this.indicatorTabLayout = indicatorTabLayout;
    this.ivArrow = ivArrow;
    this.ivBack = ivBack;
    this.ivNotePad = ivNotePad;
    this.ivStar = ivStar;
    this.mainLay = mainLay;
    this.mainLay1 = mainLay1;
    this.myTopUpView = myTopUpView;
    this.shimmerFrameLayout = shimmerFrameLayout;
    this.topUpView = topUpView;
    this.topupPager = topupPager;
    this.tvAddAnotherPlan = tvAddAnotherPlan;
    this.tvMessageError = tvMessageError;
    this.tvMyTopUpPlan = tvMyTopUpPlan;
    this.tvTitle = tvTitle;
    this.tvTitleError = tvTitleError;
    this.tvWarning = tvWarning;
  }

  /**
   * Returns RelativeLayout rather than plain View through a covariant return type, so callers need
   * no cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout parameters have no container to resolve against, and the
   * view stays unattached until the caller adds it somewhere.
   */
  @NonNull
  public static FragmentMyLteDataUsageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyLteDataUsageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the parent while passing false lets the inflater create layout parameters suited to
    // that parent. The inflater still returns the inflated root rather than the parent, which is
    // the view bind must receive.
    View root = inflater.inflate(R.layout.fragment_my_lte_data_usage, parent, false);
    // Attaching is done by hand only when asked. A true attachToParent with a null parent fails at
    // addView with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also accepts a tree inflated elsewhere, as long as its root is a RelativeLayout holding every
   * required ID.
   */
  @NonNull
  public static FragmentMyLteDataUsageBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out so its ID can be reported.
    int id;
    // The reported ID is always the earliest missing one in this order. For example, if
    // btnPreviewTopUp and btnSell exist but cardDataPlanError does not, the block exits with id
    // equal to R.id.cardDataPlanError, and nothing after it is searched.
    missingId: {
      id = R.id.btnPreviewTopUp;
      // The view type is inferred from the variable, so a view with this ID but another class
      // throws ClassCastException here instead of being reported as missing.
      RoboticButton btnPreviewTopUp = ViewBindings.findChildViewById(rootView, id);
      if (btnPreviewTopUp == null) {
        break missingId;
      }

      id = R.id.btnSell;
      RoboticButton btnSell = ViewBindings.findChildViewById(rootView, id);
      if (btnSell == null) {
        break missingId;
      }

      id = R.id.cardDataPlanError;
      CardView cardDataPlanError = ViewBindings.findChildViewById(rootView, id);
      if (cardDataPlanError == null) {
        break missingId;
      }

      id = R.id.footer_lay;
      LinearLayout footerLay = ViewBindings.findChildViewById(rootView, id);
      if (footerLay == null) {
        break missingId;
      }

      id = R.id.headerView;
      RelativeLayout headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.imageView6;
      ImageView imageView6 = ViewBindings.findChildViewById(rootView, id);
      if (imageView6 == null) {
        break missingId;
      }

      id = R.id.indicator_tab_layout;
      // The same inferred-type rule applies to library widgets such as this tab layout, so the
      // layout must declare this exact class or a subclass of it.
      TabLayout indicatorTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (indicatorTabLayout == null) {
        break missingId;
      }

      id = R.id.ivArrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivNotePad;
      ImageView ivNotePad = ViewBindings.findChildViewById(rootView, id);
      if (ivNotePad == null) {
        break missingId;
      }

      id = R.id.ivStar;
      ImageView ivStar = ViewBindings.findChildViewById(rootView, id);
      if (ivStar == null) {
        break missingId;
      }

      id = R.id.mainLay;
      LinearLayout mainLay = ViewBindings.findChildViewById(rootView, id);
      if (mainLay == null) {
        break missingId;
      }

      // The root is cast directly instead of being searched for, because the lookups search the
      // children of rootView rather than rootView itself. A root that is not a RelativeLayout
      // throws ClassCastException at this point, after the first twelve lookups have already
      // succeeded.
      RelativeLayout mainLay1 = (RelativeLayout) rootView;

      id = R.id.myTopUpView;
      LinearLayout myTopUpView = ViewBindings.findChildViewById(rootView, id);
      if (myTopUpView == null) {
        break missingId;
      }

      id = R.id.shimmerFrameLayout;
      ShimmerFrameLayout shimmerFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (shimmerFrameLayout == null) {
        break missingId;
      }

      id = R.id.topUpView;
      LinearLayout topUpView = ViewBindings.findChildViewById(rootView, id);
      if (topUpView == null) {
        break missingId;
      }

      id = R.id.topup_pager;
      // The pager is only located here, and nothing in this method sets its adapter, so the caller
      // must supply one before it shows pages.
      ViewPager2 topupPager = ViewBindings.findChildViewById(rootView, id);
      if (topupPager == null) {
        break missingId;
      }

      id = R.id.tvAddAnotherPlan;
      RoboticMediumTextview tvAddAnotherPlan = ViewBindings.findChildViewById(rootView, id);
      if (tvAddAnotherPlan == null) {
        break missingId;
      }

      id = R.id.tvMessageError;
      RoboticTextview tvMessageError = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageError == null) {
        break missingId;
      }

      id = R.id.tvMyTopUpPlan;
      RoboticMediumTextview tvMyTopUpPlan = ViewBindings.findChildViewById(rootView, id);
      if (tvMyTopUpPlan == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      RoboticMediumTextview tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvTitleError;
      RoboticMediumTextview tvTitleError = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleError == null) {
        break missingId;
      }

      id = R.id.tvWarning;
      RoboticBoldTextview tvWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvWarning == null) {
        break missingId;
      }

      // The root is cast again here and passed twice, once as rootView and once as mainLay1, which
      // gives the two fields the same object.
      return new FragmentMyLteDataUsageBinding((RelativeLayout) rootView, btnPreviewTopUp, btnSell,
          cardDataPlanError, footerLay, headerView, imageView6, indicatorTabLayout, ivArrow, ivBack,
          ivNotePad, ivStar, mainLay, mainLay1, myTopUpView, shimmerFrameLayout, topUpView,
          topupPager, tvAddAnotherPlan, tvMessageError, tvMyTopUpPlan, tvTitle, tvTitleError,
          tvWarning);
    }
    // getResourceName converts the numeric ID into its package:type/name form, so in the example
    // above the message would name the cardDataPlanError ID instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
