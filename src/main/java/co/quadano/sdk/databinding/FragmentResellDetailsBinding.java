/*
 * Gives typed access to the views of the resell-details layout, so callers reach each child
 * through a field instead of looking it up by id. A caller either inflates the layout through one
 * of the inflate methods or hands an already inflated tree to bind. Both paths end in bind, which
 * resolves every required child by id and passes them all to the private constructor. If any child
 * is absent, bind stops at the first missing one and throws a NullPointerException naming that id,
 * so it never returns a partly filled binding. All fields are final and assigned once, and getRoot
 * exposes the outer RelativeLayout.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.DMSansMediumTextview;
import co.quadano.sdk.utils.DMSansRegularTextview;
import co.quadano.sdk.utils.RoboticBoldTextview;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

/**
 * Holds one reference per required view. Instances come only from bind, since the constructor is
 * private, and each holder stays tied to the single view tree it was built from.
 */
public final class FragmentResellDetailsBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; it is the same object stored in mainLay.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Like every public field below, this is set once in the constructor from a lookup in bind that
   * must not have returned null.
   */
  @NonNull
  public final RoboticButton btnDeList;

  @NonNull
  public final RoboticButton btnSold;

  @NonNull
  public final ConstraintLayout constraintGradiant;

  @NonNull
  public final ConstraintLayout constraintWarningMessage;

  @NonNull
  public final ImageView countryFlag;

  @NonNull
  public final LinearLayout footerLay;

  @NonNull
  public final RelativeLayout headerView;

  @NonNull
  public final ImageView imageView6;

  @NonNull
  public final ImageView ivActiveStatus;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivGiantPrice;

  @NonNull
  public final ImageView ivNotePad;

  @NonNull
  public final ImageView ivProvider;

  @NonNull
  public final CardView llSubscriptionDataDetailsCard;

  /**
   * Not found by id: bind fills it with the root view itself, so it always refers to the same
   * object as rootView.
   */
  @NonNull
  public final RelativeLayout mainLay;

  /**
   * The child whose id is mainLay, which is distinct from the root held in the mainLay field.
   */
  @NonNull
  public final LinearLayout mainLay1;

  @NonNull
  public final RoboticBoldTextview partAPrice;

  @NonNull
  public final RoboticBoldTextview partBPrice;

  @NonNull
  public final RoboticBoldTextview partCPrice;

  @NonNull
  public final ProgressBar progressPlan;

  @NonNull
  public final RoboticTextview soldResellPrice;

  @NonNull
  public final LinearLayout soldView;

  @NonNull
  public final DMSansRegularTextview tvActiveStatus;

  @NonNull
  public final DMSansMediumTextview tvCountry;

  @NonNull
  public final RoboticMediumTextview tvDataAvailable;

  @NonNull
  public final RoboticTextview tvDataAvailableLabel;

  @NonNull
  public final RoboticMediumTextview tvDataPlan;

  @NonNull
  public final RoboticMediumTextview tvDataPlanHRF;

  @NonNull
  public final RoboticMediumTextview tvDuration;

  @NonNull
  public final RoboticMediumTextview tvEstRewards;

  @NonNull
  public final DMSansRegularTextview tvEstRewardsLabel;

  @NonNull
  public final DMSansRegularTextview tvExpires;

  @NonNull
  public final RoboticTextview tvMessage;

  @NonNull
  public final DMSansMediumTextview tvProvider;

  @NonNull
  public final DMSansMediumTextview tvProviderLabel;

  @NonNull
  public final RoboticMediumTextview tvSoldMsg;

  @NonNull
  public final RoboticMediumTextview tvTitle;

  @NonNull
  public final RoboticBoldTextview tvWarning;

  /**
   * Only bind calls this, after each lookup has returned a view, which is what lets every
   * parameter carry the non-null annotation; the arguments are stored without further checks.
   */
  private FragmentResellDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull RoboticButton btnDeList, @NonNull RoboticButton btnSold,
      @NonNull ConstraintLayout constraintGradiant,
      @NonNull ConstraintLayout constraintWarningMessage, @NonNull ImageView countryFlag,
      @NonNull LinearLayout footerLay, @NonNull RelativeLayout headerView,
      @NonNull ImageView imageView6, @NonNull ImageView ivActiveStatus, @NonNull ImageView ivBack,
      @NonNull ImageView ivGiantPrice, @NonNull ImageView ivNotePad, @NonNull ImageView ivProvider,
      @NonNull CardView llSubscriptionDataDetailsCard, @NonNull RelativeLayout mainLay,
      @NonNull LinearLayout mainLay1, @NonNull RoboticBoldTextview partAPrice,
      @NonNull RoboticBoldTextview partBPrice, @NonNull RoboticBoldTextview partCPrice,
      @NonNull ProgressBar progressPlan, @NonNull RoboticTextview soldResellPrice,
      @NonNull LinearLayout soldView, @NonNull DMSansRegularTextview tvActiveStatus,
      @NonNull DMSansMediumTextview tvCountry, @NonNull RoboticMediumTextview tvDataAvailable,
      @NonNull RoboticTextview tvDataAvailableLabel, @NonNull RoboticMediumTextview tvDataPlan,
      @NonNull RoboticMediumTextview tvDataPlanHRF, @NonNull RoboticMediumTextview tvDuration,
      @NonNull RoboticMediumTextview tvEstRewards,
      @NonNull DMSansRegularTextview tvEstRewardsLabel, @NonNull DMSansRegularTextview tvExpires,
      @NonNull RoboticTextview tvMessage, @NonNull DMSansMediumTextview tvProvider,
      @NonNull DMSansMediumTextview tvProviderLabel, @NonNull RoboticMediumTextview tvSoldMsg,
      @NonNull RoboticMediumTextview tvTitle, @NonNull RoboticBoldTextview tvWarning) {
    this.rootView = rootView;
    this.btnDeList = btnDeList;
    this.btnSold = btnSold;
    this.constraintGradiant = constraintGradiant;
    this.constraintWarningMessage = constraintWarningMessage;
    this.countryFlag = countryFlag;
    this.footerLay = footerLay;
    this.headerView = headerView;
    this.imageView6 = imageView6;
    this.ivActiveStatus = ivActiveStatus;
    this.ivBack = ivBack;
    this.ivGiantPrice = ivGiantPrice;
    this.ivNotePad = ivNotePad;
    this.ivProvider = ivProvider;
    this.llSubscriptionDataDetailsCard = llSubscriptionDataDetailsCard;
    this.mainLay = mainLay;
    this.mainLay1 = mainLay1;
    this.partAPrice = partAPrice;
    this.partBPrice = partBPrice;
    this.partCPrice = partCPrice;
    this.progressPlan = progressPlan;
    this.soldResellPrice = soldResellPrice;
    this.soldView = soldView;
    this.tvActiveStatus = tvActiveStatus;
    this.tvCountry = tvCountry;
    this.tvDataAvailable = tvDataAvailable;
    this.tvDataAvailableLabel = tvDataAvailableLabel;
    this.tvDataPlan = tvDataPlan;
    this.tvDataPlanHRF = tvDataPlanHRF;
    this.tvDuration = tvDuration;
    this.tvEstRewards = tvEstRewards;
    this.tvEstRewardsLabel = tvEstRewardsLabel;
    this.tvExpires = tvExpires;
    this.tvMessage = tvMessage;
    this.tvProvider = tvProvider;
    this.tvProviderLabel = tvProviderLabel;
    this.tvSoldMsg = tvSoldMsg;
    this.tvTitle = tvTitle;
    this.tvWarning = tvWarning;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the stored root unchanged, typed as RelativeLayout rather than View; no lookup or
    // inflation happens here.
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so LayoutInflater builds no layout parameters
   * for the layout root against any container.
   */
  @NonNull
  public static FragmentResellDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and a false flag, so the attach branch in the overload is never
    // taken on this path.
    return inflate(inflater, null, false);
  }

  /**
   * When parent is given, LayoutInflater uses it to build layout parameters for the root, even
   * though the root is not attached during inflation.
   */
  @NonNull
  public static FragmentResellDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here and attaches separately below, so inflation and attachment are two
    // steps whatever the flag says.
    View root = inflater.inflate(R.layout.fragment_resell_details, parent, false);
    // A true flag needs a non-null parent, since addView is called on it directly; with a false
    // flag parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    // The binding is built from the freshly inflated root, whether or not it was attached.
    return bind(root);
  }

  /**
   * rootView must be a RelativeLayout that holds all listed ids among its descendants. Otherwise
   * the cast throws a ClassCastException, or a missing id ends in the NullPointerException below.
   */
  @NonNull
  public static FragmentResellDetailsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id left in "id".
    int id;
    // Each break leaves this block and skips the return, landing on the error path after it;
    // reaching the return means every lookup succeeded.
    missingId: {
      // Lookups run in this fixed order, so when several views are missing, the error names the
      // first one here. With btnSold and tvWarning both absent, the message reports btnSold.
      id = R.id.btnDeList;
      // findChildViewById searches the root's children and their subtrees but not the root view
      // itself, and returns null instead of throwing when nothing matches.
      RoboticButton btnDeList = ViewBindings.findChildViewById(rootView, id);
      if (btnDeList == null) {
        break missingId;
      }

      id = R.id.btnSold;
      RoboticButton btnSold = ViewBindings.findChildViewById(rootView, id);
      if (btnSold == null) {
        break missingId;
      }

      id = R.id.constraintGradiant;
      ConstraintLayout constraintGradiant = ViewBindings.findChildViewById(rootView, id);
      if (constraintGradiant == null) {
        break missingId;
      }

      id = R.id.constraintWarningMessage;
      ConstraintLayout constraintWarningMessage = ViewBindings.findChildViewById(rootView, id);
      if (constraintWarningMessage == null) {
        break missingId;
      }

      id = R.id.country_flag;
      ImageView countryFlag = ViewBindings.findChildViewById(rootView, id);
      if (countryFlag == null) {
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

      id = R.id.ivActiveStatus;
      ImageView ivActiveStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivActiveStatus == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivGiantPrice;
      ImageView ivGiantPrice = ViewBindings.findChildViewById(rootView, id);
      if (ivGiantPrice == null) {
        break missingId;
      }

      id = R.id.ivNotePad;
      ImageView ivNotePad = ViewBindings.findChildViewById(rootView, id);
      if (ivNotePad == null) {
        break missingId;
      }

      id = R.id.ivProvider;
      ImageView ivProvider = ViewBindings.findChildViewById(rootView, id);
      if (ivProvider == null) {
        break missingId;
      }

      id = R.id.llSubscriptionDataDetailsCard;
      CardView llSubscriptionDataDetailsCard = ViewBindings.findChildViewById(rootView, id);
      if (llSubscriptionDataDetailsCard == null) {
        break missingId;
      }

      // The root is used as mainLay directly because the lookups skip the root itself. This cast
      // runs after the first fourteen lookups, so a root that is not a RelativeLayout but holds
      // those views fails here.
      RelativeLayout mainLay = (RelativeLayout) rootView;

      // Resolved as a child, so an inner LinearLayout with id mainLay ends up in mainLay1, while
      // the mainLay field stays the root.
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

      id = R.id.progressPlan;
      ProgressBar progressPlan = ViewBindings.findChildViewById(rootView, id);
      if (progressPlan == null) {
        break missingId;
      }

      id = R.id.soldResellPrice;
      RoboticTextview soldResellPrice = ViewBindings.findChildViewById(rootView, id);
      if (soldResellPrice == null) {
        break missingId;
      }

      id = R.id.soldView;
      LinearLayout soldView = ViewBindings.findChildViewById(rootView, id);
      if (soldView == null) {
        break missingId;
      }

      id = R.id.tvActiveStatus;
      DMSansRegularTextview tvActiveStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvActiveStatus == null) {
        break missingId;
      }

      id = R.id.tvCountry;
      DMSansMediumTextview tvCountry = ViewBindings.findChildViewById(rootView, id);
      if (tvCountry == null) {
        break missingId;
      }

      id = R.id.tvDataAvailable;
      RoboticMediumTextview tvDataAvailable = ViewBindings.findChildViewById(rootView, id);
      if (tvDataAvailable == null) {
        break missingId;
      }

      id = R.id.tvDataAvailableLabel;
      RoboticTextview tvDataAvailableLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDataAvailableLabel == null) {
        break missingId;
      }

      id = R.id.tvDataPlan;
      RoboticMediumTextview tvDataPlan = ViewBindings.findChildViewById(rootView, id);
      if (tvDataPlan == null) {
        break missingId;
      }

      id = R.id.tvDataPlanHRF;
      RoboticMediumTextview tvDataPlanHRF = ViewBindings.findChildViewById(rootView, id);
      if (tvDataPlanHRF == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      RoboticMediumTextview tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tvEstRewards;
      RoboticMediumTextview tvEstRewards = ViewBindings.findChildViewById(rootView, id);
      if (tvEstRewards == null) {
        break missingId;
      }

      id = R.id.tvEstRewardsLabel;
      DMSansRegularTextview tvEstRewardsLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvEstRewardsLabel == null) {
        break missingId;
      }

      id = R.id.tvExpires;
      DMSansRegularTextview tvExpires = ViewBindings.findChildViewById(rootView, id);
      if (tvExpires == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      RoboticTextview tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvProvider;
      DMSansMediumTextview tvProvider = ViewBindings.findChildViewById(rootView, id);
      if (tvProvider == null) {
        break missingId;
      }

      id = R.id.tvProviderLabel;
      DMSansMediumTextview tvProviderLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvProviderLabel == null) {
        break missingId;
      }

      id = R.id.tvSoldMsg;
      RoboticMediumTextview tvSoldMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvSoldMsg == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      RoboticMediumTextview tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Last lookup; once it succeeds, every local passed below is non-null.
      id = R.id.tvWarning;
      RoboticBoldTextview tvWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvWarning == null) {
        break missingId;
      }

      // The root is cast again for the rootView argument and is also passed as mainLay, so both
      // constructor slots receive one object.
      return new FragmentResellDetailsBinding((RelativeLayout) rootView, btnDeList, btnSold,
          constraintGradiant, constraintWarningMessage, countryFlag, footerLay, headerView,
          imageView6, ivActiveStatus, ivBack, ivGiantPrice, ivNotePad, ivProvider,
          llSubscriptionDataDetailsCard, mainLay, mainLay1, partAPrice, partBPrice, partCPrice,
          progressPlan, soldResellPrice, soldView, tvActiveStatus, tvCountry, tvDataAvailable,
          tvDataAvailableLabel, tvDataPlan, tvDataPlanHRF, tvDuration, tvEstRewards,
          tvEstRewardsLabel, tvExpires, tvMessage, tvProvider, tvProviderLabel, tvSoldMsg, tvTitle,
          tvWarning);
    }
    // Only reached through a break, with id still holding the value set just before the failed
    // lookup. getResourceName turns that id into a readable name of the form package:id/entry, and
    // itself throws Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here rather than returning null keeps callers from ever holding a binding with a
    // null field. For a missing tvWarning, the message reads "Missing required view with ID: "
    // followed by a name ending in id/tvWarning.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
