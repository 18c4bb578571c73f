/*
 * Connects the views of the layout resource fragment_resell_main to typed final fields so callers
 * can reach them without their own lookups. Creation runs from inflate to bind to the private
 * constructor: inflate builds the view tree, bind finds each required child by id, and the
 * constructor stores the results. bind either returns a complete binding or throws, so no field is
 * ever left null. The root view is stored twice, in rootView and in mainLay, and getRoot hands
 * back that same RelativeLayout.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.DMSansBoldTextview;
import co.quadano.sdk.utils.DMSansMediumTextview;
import co.quadano.sdk.utils.DMSansRegularTextview;
import co.quadano.sdk.utils.RoboticBoldTextview;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * Holds one final reference for the root and one for each child that bind resolves. Because the
 * constructor is private, instances come only from bind, directly or through inflate, and bind
 * checks every child before building one.
 */
public final class FragmentResellMainBinding implements ViewBinding {
  /**
   * The root of the bound tree, returned by getRoot. It is the same object as mainLay, because
   * bind casts the view it was given and passes it for both parameters.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The three RoboticButton fields come from the ids btnStepDone, btnStepNext and btnStepSubmit.
   * They share one type, so the constructor's parameter order alone decides which view lands in
   * which field.
   */
  @NonNull
  public final RoboticButton btnStepDone;

  @NonNull
  public final RoboticButton btnStepNext;

  @NonNull
  public final RoboticButton btnStepSubmit;

  /**
   * Filled from the id country_flag. Snake-case ids become camel-case fields here, and the same
   * holds for iv_back and remaining_data_text.
   */
  @NonNull
  public final ImageView countryFlag;

  /**
   * errorView and providerView are both TableRow instances found by their matching ids.
   */
  @NonNull
  public final TableRow errorView;

  @NonNull
  public final DMSansMediumTextview headerResellPrice;

  @NonNull
  public final RelativeLayout headerView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivBannerIcon;

  @NonNull
  public final ImageView ivProvider;

  @NonNull
  public final ImageView ivProviderFirst;

  @NonNull
  public final ImageView ivStepThird;

  /**
   * Not looked up by id: bind casts the root view and stores it here, so it and rootView point at
   * one RelativeLayout.
   */
  @NonNull
  public final RelativeLayout mainLay;

  /**
   * Holds the child whose id is R.id.mainLay. The name mainLay is already taken by the root, so
   * this field is mainLay1.
   */
  @NonNull
  public final LinearLayout mainLay1;

  @NonNull
  public final RoboticBoldTextview partAPrice;

  @NonNull
  public final RoboticBoldTextview partBPrice;

  @NonNull
  public final RoboticBoldTextview partCPrice;

  /**
   * The ProgressBar found under the id pb.
   */
  @NonNull
  public final ProgressBar pb;

  @NonNull
  public final TableRow providerView;

  /**
   * A ShimmerFrameLayout from the com.facebook.shimmer library, found like any other child. bind
   * needs it to be present but does not start or stop its animation.
   */
  @NonNull
  public final ShimmerFrameLayout reSellShimmerViewContainer;

  @NonNull
  public final CardView reSellStepFirstMainView;

  @NonNull
  public final LinearLayout reSellStepFirstView;

  @NonNull
  public final CardView reSellStepSecondMainView;

  @NonNull
  public final LinearLayout reSellStepSecondView;

  @NonNull
  public final CardView reSellStepThirdMainView;

  @NonNull
  public final LinearLayout reSellStepThirdView;

  @NonNull
  public final RelativeLayout relativeLayoutProgress;

  /**
   * Filled from the id remaining_data_text.
   */
  @NonNull
  public final RoboticMediumTextview remainingDataText;

  @NonNull
  public final LinearLayout soldView;

  @NonNull
  public final DMSansRegularTextview stepFirstCount;

  @NonNull
  public final LinearLayout stepFirstHeaderExpand;

  @NonNull
  public final DMSansMediumTextview stepFirstTitle;

  @NonNull
  public final RoboticTextview stepHeadMsg;

  @NonNull
  public final RoboticBoldTextview stepHeadTitle;

  @NonNull
  public final DMSansRegularTextview stepSecondCount;

  @NonNull
  public final DMSansMediumTextview stepSecondMsg;

  @NonNull
  public final DMSansMediumTextview stepSecondTitle;

  @NonNull
  public final DMSansRegularTextview stepThirdCount;

  @NonNull
  public final DMSansMediumTextview stepThirdMsg;

  @NonNull
  public final DMSansMediumTextview stepThirdTitle;

  @NonNull
  public final DMSansRegularTextview submitErrorMsg;

  @NonNull
  public final RoboticMediumTextview tvDataPlan;

  @NonNull
  public final RoboticTextview tvDaysLeft;

  @NonNull
  public final DMSansMediumTextview tvProvider;

  @NonNull
  public final DMSansMediumTextview tvProviderFirst;

  @NonNull
  public final DMSansRegularTextview tvProviderLabel;

  @NonNull
  public final DMSansBoldTextview tvResellPrice;

  @NonNull
  public final DMSansMediumTextview tvStepSecondTitleMsg;

  @NonNull
  public final RoboticMediumTextview tvTitle;

  /**
   * Stores each argument unchanged. Many parameters share a type, such as the several
   * DMSansMediumTextview and DMSansRegularTextview views. If the order here and the argument list
   * in bind fall out of step, the code still compiles but puts views in the wrong fields.
   */
  private FragmentResellMainBinding(@NonNull RelativeLayout rootView,
      @NonNull RoboticButton btnStepDone, @NonNull RoboticButton btnStepNext,
      @NonNull RoboticButton btnStepSubmit, @NonNull ImageView countryFlag,
      @NonNull TableRow errorView, @NonNull DMSansMediumTextview headerResellPrice,
      @NonNull RelativeLayout headerView, @NonNull ImageView ivBack, @NonNull ImageView ivBannerIcon,
      @NonNull ImageView ivProvider, @NonNull ImageView ivProviderFirst,
      @NonNull ImageView ivStepThird, @NonNull RelativeLayout mainLay,
      @NonNull LinearLayout mainLay1, @NonNull RoboticBoldTextview partAPrice,
      @NonNull RoboticBoldTextview partBPrice, @NonNull RoboticBoldTextview partCPrice,
      @NonNull ProgressBar pb, @NonNull TableRow providerView,
      @NonNull ShimmerFrameLayout reSellShimmerViewContainer,
      @NonNull CardView reSellStepFirstMainView, @NonNull LinearLayout reSellStepFirstView,
      @NonNull CardView reSellStepSecondMainView, @NonNull LinearLayout reSellStepSecondView,
      @NonNull CardView reSellStepThirdMainView, @NonNull LinearLayout reSellStepThirdView,
      @NonNull RelativeLayout relativeLayoutProgress,
      @NonNull RoboticMediumTextview remainingDataText, @NonNull LinearLayout soldView,
      @NonNull DMSansRegularTextview stepFirstCount,
      @NonNull LinearLayout stepFirstHeaderExpand, @NonNull DMSansMediumTextview stepFirstTitle,
      @NonNull RoboticTextview stepHeadMsg, @NonNull RoboticBoldTextview stepHeadTitle,
      @NonNull DMSansRegularTextview stepSecondCount,
      @NonNull DMSansMediumTextview stepSecondMsg, @NonNull DMSansMediumTextview stepSecondTitle,
      @NonNull DMSansRegularTextview stepThirdCount, @NonNull DMSansMediumTextview stepThirdMsg,
      @NonNull DMSansMediumTextview stepThirdTitle,
      @NonNull DMSansRegularTextview submitErrorMsg, @NonNull RoboticMediumTextview tvDataPlan,
      @NonNull RoboticTextview tvDaysLeft, @NonNull DMSansMediumTextview tvProvider,
      @NonNull DMSansMediumTextview tvProviderFirst,
      @NonNull DMSansRegularTextview tvProviderLabel,
      @NonNull DMSansBoldTextview tvResellPrice,
      @NonNull DMSansMediumTextview tvStepSecondTitleMsg,
      @NonNull RoboticMediumTextview tvTitle) {
    this.rootView = rootView;
    this.btnStepDone = btnStepDone;
    this.btnStepNext = btnStepNext;
    this.btnStepSubmit = btnStepSubmit;
    this.countryFlag = countryFlag;
    this.errorView = errorView;
    this.headerResellPrice = headerResellPrice;
    this.headerView = headerView;
    this.ivBack = ivBack;
    this.ivBannerIcon = ivBannerIcon;
    this.ivProvider = ivProvider;
    this.ivProviderFirst = ivProviderFirst;
    this.ivStepThird = ivStepThird;
    this.mainLay = mainLay;
    this.mainLay1 = mainLay1;
    this.partAPrice = partAPrice;
    this.partBPrice = partBPrice;
    this.partCPrice = partCPrice;
    this.pb = pb;
    this.providerView = providerView;
    this.reSellShimmerViewContainer = reSellShimmerViewContainer;
    this.reSellStepFirstMainView = reSellStepFirstMainView;
    this.reSellStepFirstView = reSellStepFirstView;
    this.reSellStepSecondMainView = reSellStepSecondMainView;
    this.reSellStepSecondView = reSellStepSecondView;
    this.reSellStepThirdMainView = reSellStepThirdMainView;
    this.reSellStepThirdView = reSellStepThirdView;
    this.relativeLayoutProgress = relativeLayoutProgress;
    this.remainingDataText = remainingDataText;
    this.soldView = soldView;
    this.stepFirstCount = stepFirstCount;
    this.stepFirstHeaderExpand = stepFirstHeaderExpand;
    this.stepFirstTitle = stepFirstTitle;
    this.stepHeadMsg = stepHeadMsg;
    this.stepHeadTitle = stepHeadTitle;
    this.stepSecondCount = stepSecondCount;
    this.stepSecondMsg = stepSecondMsg;
    this.stepSecondTitle = stepSecondTitle;
    this.stepThirdCount = stepThirdCount;
    this.stepThirdMsg = stepThirdMsg;
    this.stepThirdTitle = stepThirdTitle;
    this.submitErrorMsg = submitErrorMsg;
    this.tvDataPlan = tvDataPlan;
    this.tvDaysLeft = tvDaysLeft;
    this.tvProvider = tvProvider;
    this.tvProviderFirst = tvProviderFirst;
    this.tvProviderLabel = tvProviderLabel;
    this.tvResellPrice = tvResellPrice;
    this.tvStepSecondTitleMsg = tvStepSecondTitleMsg;
    this.tvTitle = tvTitle;
  }

  /**
   * Meets the ViewBinding contract by returning the root stored at construction. It is the same
   * instance as mainLay.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching. Layout parameters on the root element are therefore
   * not resolved against any container, and the caller must add the root to a parent itself.
   */
  @NonNull
  public static FragmentResellMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and may add it to parent. Either way it returns a checked binding, or
   * throws from bind if a required child is missing.
   */
  @NonNull
  public static FragmentResellMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent with attachToRoot set to false. LayoutInflater can then build the root's
    // layout parameters from parent while still returning the inflated root, not the parent.
    // Attaching is left to the explicit addView call below.
    View root = inflater.inflate(R.layout.fragment_resell_main, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException. The addView call runs before bind, so a tree that later fails bind
    // stays attached to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Every lookup and check happens in bind, so both inflate overloads give the same guarantees
    // as binding an existing view.
    return bind(root);
  }

  /**
   * Resolves each required child of rootView by id, in a fixed order, and builds the binding.
   * rootView must be a RelativeLayout, and every listed id must exist under it.
   * ViewBindings.findChildViewById returns null when an id is absent, and the first null ends the
   * search.
   */
  @NonNull
  public static FragmentResellMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // The labeled block acts as a single exit for failure. A break leaves the block, skips the
    // return at its end, and falls through to the code that builds the exception. On success the
    // method returns from inside the block, so the code after it runs only when a view is missing.
    missingId: {
      // Example: if btnStepDone is found but btnStepNext is not, id holds R.id.btnStepNext when
      // the break runs, and the exception names that id. Because the order is fixed, only the
      // first missing view is ever reported, even when several are missing.
      id = R.id.btnStepDone;
      RoboticButton btnStepDone = ViewBindings.findChildViewById(rootView, id);
      if (btnStepDone == null) {
        break missingId;
      }

      id = R.id.btnStepNext;
      RoboticButton btnStepNext = ViewBindings.findChildViewById(rootView, id);
      if (btnStepNext == null) {
        break missingId;
      }

      id = R.id.btnStepSubmit;
      RoboticButton btnStepSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnStepSubmit == null) {
        break missingId;
      }

      id = R.id.country_flag;
      ImageView countryFlag = ViewBindings.findChildViewById(rootView, id);
      if (countryFlag == null) {
        break missingId;
      }

      id = R.id.errorView;
      TableRow errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.headerResellPrice;
      DMSansMediumTextview headerResellPrice = ViewBindings.findChildViewById(rootView, id);
      if (headerResellPrice == null) {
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

      id = R.id.ivBannerIcon;
      ImageView ivBannerIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivBannerIcon == null) {
        break missingId;
      }

      id = R.id.ivProvider;
      ImageView ivProvider = ViewBindings.findChildViewById(rootView, id);
      if (ivProvider == null) {
        break missingId;
      }

      id = R.id.ivProviderFirst;
      ImageView ivProviderFirst = ViewBindings.findChildViewById(rootView, id);
      if (ivProviderFirst == null) {
        break missingId;
      }

      id = R.id.ivStepThird;
      ImageView ivStepThird = ViewBindings.findChildViewById(rootView, id);
      if (ivStepThird == null) {
        break missingId;
      }

      // The root is cast with no type check. If rootView is not a RelativeLayout, a
      // ClassCastException is thrown here instead of the missing-view exception, and the lookups
      // after this point never run.
      RelativeLayout mainLay = (RelativeLayout) rootView;

      // The id mainLay refers to a descendant LinearLayout, which goes into mainLay1 because the
      // root already fills mainLay.
      id = R.id.mainLay;
      LinearLayout mainLay1 = ViewBindings.findChildViewById(rootView, id);
      if (mainLay1 == null) {
        break missingId;
      }

      id = R.id.partAPrice;
      RoboticBoldTextview partAPrice = ViewBindings.findChildViewById(rootView, id);
      if (partAPrice == null) {
        break missingId;
      }

      id = R.id.partBPrice;
      RoboticBoldTextview partBPrice = ViewBindings.findChildViewById(rootView, id);
      if (partBPrice == null) {
        break missingId;
      }

      id = R.id.partCPrice;
      RoboticBoldTextview partCPrice = ViewBindings.findChildViewById(rootView, id);
      if (partCPrice == null) {
        break missingId;
      }

      id = R.id.pb;
      ProgressBar pb = ViewBindings.findChildViewById(rootView, id);
      if (pb == null) {
        break missingId;
      }

      id = R.id.providerView;
      TableRow providerView = ViewBindings.findChildViewById(rootView, id);
      if (providerView == null) {
        break missingId;
      }

      // A missing shimmer container fails binding like any other child. No view in this list is
      // treated as optional.
      id = R.id.reSellShimmerViewContainer;
      ShimmerFrameLayout reSellShimmerViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (reSellShimmerViewContainer == null) {
        break missingId;
      }

      id = R.id.reSellStepFirstMainView;
      CardView reSellStepFirstMainView = ViewBindings.findChildViewById(rootView, id);
      if (reSellStepFirstMainView == null) {
        break missingId;
      }

      id = R.id.reSellStepFirstView;
      LinearLayout reSellStepFirstView = ViewBindings.findChildViewById(rootView, id);
      if (reSellStepFirstView == null) {
        break missingId;
      }

      id = R.id.reSellStepSecondMainView;
      CardView reSellStepSecondMainView = ViewBindings.findChildViewById(rootView, id);
      if (reSellStepSecondMainView == null) {
        break missingId;
      }

      id = R.id.reSellStepSecondView;
      LinearLayout reSellStepSecondView = ViewBindings.findChildViewById(rootView, id);
      if (reSellStepSecondView == null) {
        break missingId;
      }

      id = R.id.reSellStepThirdMainView;
      CardView reSellStepThirdMainView = ViewBindings.findChildViewById(rootView, id);
      if (reSellStepThirdMainView == null) {
        break missingId;
      }

      id = R.id.reSellStepThirdView;
      LinearLayout reSellStepThirdView = ViewBindings.findChildViewById(rootView, id);
      if (reSellStepThirdView == null) {
        break missingId;
      }

      id = R.id.relativeLayoutProgress;
      RelativeLayout relativeLayoutProgress = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayoutProgress == null) {
        break missingId;
      }

      // The lookup uses the snake-case id remaining_data_text, while the field and local variable
      // use camel case.
      id = R.id.remaining_data_text;
      RoboticMediumTextview remainingDataText = ViewBindings.findChildViewById(rootView, id);
      if (remainingDataText == null) {
        break missingId;
      }

      id = R.id.soldView;
      LinearLayout soldView = ViewBindings.findChildViewById(rootView, id);
      if (soldView == null) {
        break missingId;
      }

      id = R.id.stepFirstCount;
      DMSansRegularTextview stepFirstCount = ViewBindings.findChildViewById(rootView, id);
      if (stepFirstCount == null) {
        break missingId;
      }

      id = R.id.stepFirstHeaderExpand;
      LinearLayout stepFirstHeaderExpand = ViewBindings.findChildViewById(rootView, id);
      if (stepFirstHeaderExpand == null) {
        break missingId;
      }

      id = R.id.stepFirstTitle;
      DMSansMediumTextview stepFirstTitle = ViewBindings.findChildViewById(rootView, id);
      if (stepFirstTitle == null) {
        break missingId;
      }

      id = R.id.stepHeadMsg;
      RoboticTextview stepHeadMsg = ViewBindings.findChildViewById(rootView, id);
      if (stepHeadMsg == null) {
        break missingId;
      }

      id = R.id.stepHeadTitle;
      RoboticBoldTextview stepHeadTitle = ViewBindings.findChildViewById(rootView, id);
      if (stepHeadTitle == null) {
        break missingId;
      }

      id = R.id.stepSecondCount;
      DMSansRegularTextview stepSecondCount = ViewBindings.findChildViewById(rootView, id);
      if (stepSecondCount == null) {
        break missingId;
      }

      id = R.id.stepSecondMsg;
      DMSansMediumTextview stepSecondMsg = ViewBindings.findChildViewById(rootView, id);
      if (stepSecondMsg == null) {
        break missingId;
      }

      id = R.id.stepSecondTitle;
      DMSansMediumTextview stepSecondTitle = ViewBindings.findChildViewById(rootView, id);
      if (stepSecondTitle == null) {
        break missingId;
      }

      id = R.id.stepThirdCount;
      DMSansRegularTextview stepThirdCount = ViewBindings.findChildViewById(rootView, id);
      if (stepThirdCount == null) {
        break missingId;
      }

      id = R.id.stepThirdMsg;
      DMSansMediumTextview stepThirdMsg = ViewBindings.findChildViewById(rootView, id);
      if (stepThirdMsg == null) {
        break missingId;
      }

      id = R.id.stepThirdTitle;
      DMSansMediumTextview stepThirdTitle = ViewBindings.findChildViewById(rootView, id);
      if (stepThirdTitle == null) {
        break missingId;
      }

      id = R.id.submitErrorMsg;
      DMSansRegularTextview submitErrorMsg = ViewBindings.findChildViewById(rootView, id);
      if (submitErrorMsg == null) {
        break missingId;
      }

      id = R.id.tvDataPlan;
      RoboticMediumTextview tvDataPlan = ViewBindings.findChildViewById(rootView, id);
      if (tvDataPlan == null) {
        break missingId;
      }

      id = R.id.tvDaysLeft;
      RoboticTextview tvDaysLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvDaysLeft == null) {
        break missingId;
      }

      id = R.id.tvProvider;
      DMSansMediumTextview tvProvider = ViewBindings.findChildViewById(rootView, id);
      if (tvProvider == null) {
        break missingId;
      }

      id = R.id.tvProviderFirst;
      DMSansMediumTextview tvProviderFirst = ViewBindings.findChildViewById(rootView, id);
      if (tvProviderFirst == null) {
        break missingId;
      }

      id = R.id.tvProviderLabel;
      DMSansRegularTextview tvProviderLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvProviderLabel == null) {
        break missingId;
      }

      id = R.id.tvResellPrice;
      DMSansBoldTextview tvResellPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvResellPrice == null) {
        break missingId;
      }

      id = R.id.tvStepSecondTitleMsg;
      DMSansMediumTextview tvStepSecondTitleMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvStepSecondTitleMsg == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      RoboticMediumTextview tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all the lookups return non-null. The root is cast again for the
      // rootView parameter, and mainLay is that same object. Each argument's position must match
      // the constructor's parameter list, since a swap between views of the same type would
      // compile without error.
      return new FragmentResellMainBinding((RelativeLayout) rootView, btnStepDone, btnStepNext,
          btnStepSubmit, countryFlag, errorView, headerResellPrice, headerView, ivBack,
          ivBannerIcon, ivProvider, ivProviderFirst, ivStepThird, mainLay, mainLay1, partAPrice,
          partBPrice, partCPrice, pb, providerView, reSellShimmerViewContainer,
          reSellStepFirstMainView, reSellStepFirstView, reSellStepSecondMainView,
          reSellStepSecondView, reSellStepThirdMainView, reSellStepThirdView,
          relativeLayoutProgress, remainingDataText, soldView, stepFirstCount, stepFirstHeaderExpand,
          stepFirstTitle, stepHeadMsg, stepHeadTitle, stepSecondCount, stepSecondMsg,
          stepSecondTitle, stepThirdCount, stepThirdMsg, stepThirdTitle, submitErrorMsg,
          tvDataPlan, tvDaysLeft, tvProvider, tvProviderFirst, tvProviderLabel, tvResellPrice,
          tvStepSecondTitleMsg, tvTitle);
    }
    // Runs only after a break, with id holding the first missing id. getResourceName gives the
    // full name in package:type/entry form. It throws Resources.NotFoundException if the id
    // matches no resource.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports a missing view as a NullPointerException whose message ends with the resource name,
    // for example the full name of btnStepNext in the case above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
