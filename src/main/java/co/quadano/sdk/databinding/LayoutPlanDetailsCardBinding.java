/*
 * Gives callers typed references to the views of the plan-details card layout, so they do not look
 * each one up by id. The inflate overloads build the tree from R.layout.layout_plan_details_card
 * and pass it to bind. bind can also be called directly on a tree inflated elsewhere. It resolves
 * each child id in a fixed order and hands the results to the private constructor. A binding
 * therefore exists only once every looked-up child has been found, and its root is the CardView
 * that getRoot returns.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.DMSansBoldTextview;
import co.quadano.sdk.utils.DMSansMediumTextview;
import co.quadano.sdk.utils.DMSansRegularTextview;
import co.quadano.sdk.utils.RoboticBoldTextview;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

import com.google.android.material.button.MaterialButton;

/**
 * All fields are final and set once in the constructor, so a binding stays tied to the one view
 * tree it was built from and never points at views of another inflation.
 */
public final class LayoutPlanDetailsCardBinding implements ViewBinding {
  /**
   * Same object as llSubscriptionDataDetailsCard, because bind passes the root, cast to CardView,
   * for both arguments.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final MaterialButton btnActivate;

  @NonNull
  public final ConstraintLayout constraintGradiant;

  @NonNull
  public final ConstraintLayout constraintMessage;

  @NonNull
  public final ConstraintLayout constraintWarningMessage;

  @NonNull
  public final ImageView countryFlag;

  @NonNull
  public final CardView dctCard;

  @NonNull
  public final CardView giftCard;

  @NonNull
  public final ImageView imageView6;

  @NonNull
  public final ImageView imageViewinfo;

  @NonNull
  public final ImageView ivActiveStatus;

  @NonNull
  public final ImageView ivCopy;

  @NonNull
  public final ImageView ivGiantPrice;

  @NonNull
  public final ImageView ivProvider;

  @NonNull
  public final ImageView ivShare;

  @NonNull
  public final DMSansMediumTextview ivURL;

  @NonNull
  public final ImageView ivdctCopy;

  @NonNull
  public final ImageView ivdctShare;

  @NonNull
  public final DMSansMediumTextview ivdctURL;

  /**
   * This is not a child view but the root itself, so it is the same CardView that getRoot returns
   * and is never looked up by id.
   */
  @NonNull
  public final CardView llSubscriptionDataDetailsCard;

  @NonNull
  public final ProgressBar progressPlan;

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
  public final DMSansBoldTextview tvEstRewards;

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
  public final TextView tvShowMessage;

  @NonNull
  public final RoboticBoldTextview tvWarning;

  private LayoutPlanDetailsCardBinding(@NonNull CardView rootView,
      @NonNull MaterialButton btnActivate, @NonNull ConstraintLayout constraintGradiant,
      @NonNull ConstraintLayout constraintMessage,
      @NonNull ConstraintLayout constraintWarningMessage, @NonNull ImageView countryFlag,
      @NonNull CardView dctCard, @NonNull CardView giftCard, @NonNull ImageView imageView6,
      @NonNull ImageView imageViewinfo, @NonNull ImageView ivActiveStatus, @NonNull ImageView ivCopy,
      @NonNull ImageView ivGiantPrice, @NonNull ImageView ivProvider, @NonNull ImageView ivShare,
      @NonNull DMSansMediumTextview ivURL, @NonNull ImageView ivdctCopy,
      @NonNull ImageView ivdctShare, @NonNull DMSansMediumTextview ivdctURL,
      @NonNull CardView llSubscriptionDataDetailsCard, @NonNull ProgressBar progressPlan,
      @NonNull DMSansRegularTextview tvActiveStatus, @NonNull DMSansMediumTextview tvCountry,
      @NonNull RoboticMediumTextview tvDataAvailable,
      @NonNull RoboticTextview tvDataAvailableLabel, @NonNull RoboticMediumTextview tvDataPlan,
      @NonNull RoboticMediumTextview tvDataPlanHRF, @NonNull RoboticMediumTextview tvDuration,
      @NonNull DMSansBoldTextview tvEstRewards, @NonNull DMSansRegularTextview tvEstRewardsLabel,
      @NonNull DMSansRegularTextview tvExpires, @NonNull RoboticTextview tvMessage,
      @NonNull DMSansMediumTextview tvProvider, @NonNull DMSansMediumTextview tvProviderLabel,
      @NonNull TextView tvShowMessage, @NonNull RoboticBoldTextview tvWarning) {
    this.rootView = rootView;
    this.btnActivate = btnActivate;
    this.constraintGradiant = constraintGradiant;
    this.constraintMessage = constraintMessage;
    this.constraintWarningMessage = constraintWarningMessage;
    this.countryFlag = countryFlag;
    this.dctCard = dctCard;
    this.giftCard = giftCard;
    this.imageView6 = imageView6;
    this.imageViewinfo = imageViewinfo;
    this.ivActiveStatus = ivActiveStatus;
    this.ivCopy = ivCopy;
    this.ivGiantPrice = ivGiantPrice;
    this.ivProvider = ivProvider;
    this.ivShare = ivShare;
    this.ivURL = ivURL;
    this.ivdctCopy = ivdctCopy;
    this.ivdctShare = ivdctShare;
    this.ivdctURL = ivdctURL;
    this.llSubscriptionDataDetailsCard = llSubscriptionDataDetailsCard;
    this.progressPlan = progressPlan;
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
    this.tvShowMessage = tvShowMessage;
    this.tvWarning = tvWarning;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    // Returns the CardView root; for a binding made with attachToParent false, the caller must add
    // this view to a parent to show it.
    return rootView;
  }

  @NonNull
  public static LayoutPlanDetailsCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the layout_* attributes on the XML root have no container to resolve
    // against and the returned view is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPlanDetailsCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false and attaches afterwards, so the root here is the
    // card itself rather than the parent that LayoutInflater returns when it attaches; the parent
    // is still used to build layout params.
    View root = inflater.inflate(R.layout.layout_plan_details_card, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs on the card root whether or not it was just attached, so the lookups search only
    // beneath this card and never the parent's other children.
    return bind(root);
  }

  @NonNull
  public static LayoutPlanDetailsCardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step stores the id before the lookup, so a break leaves id holding the view that was
    // not found. For example, if every view up to tvDataPlanHRF exists but tvDuration is absent,
    // the break leaves id = R.id.tvDuration and the message names that entry.
    missingId: {
      id = R.id.btnActivate;
      // findChildViewById searches the root's descendants and the result is cast to the declared
      // type; a view with the right id but an unrelated class fails with ClassCastException
      // instead of taking the null path.
      MaterialButton btnActivate = ViewBindings.findChildViewById(rootView, id);
      // Breaking instead of throwing here keeps the error message built in one place after the
      // block, shared by all the checks.
      if (btnActivate == null) {
        break missingId;
      }

      id = R.id.constraintGradiant;
      ConstraintLayout constraintGradiant = ViewBindings.findChildViewById(rootView, id);
      if (constraintGradiant == null) {
        break missingId;
      }

      id = R.id.constraintMessage;
      ConstraintLayout constraintMessage = ViewBindings.findChildViewById(rootView, id);
      if (constraintMessage == null) {
        break missingId;
      }

      id = R.id.constraintWarningMessage;
      ConstraintLayout constraintWarningMessage = ViewBindings.findChildViewById(rootView, id);
      if (constraintWarningMessage == null) {
        break missingId;
      }

      // The XML id is country_flag while the field is countryFlag; renaming the id in the layout
      // means changing this reference too.
      id = R.id.country_flag;
      ImageView countryFlag = ViewBindings.findChildViewById(rootView, id);
      if (countryFlag == null) {
        break missingId;
      }

      id = R.id.dctCard;
      CardView dctCard = ViewBindings.findChildViewById(rootView, id);
      if (dctCard == null) {
        break missingId;
      }

      id = R.id.giftCard;
      CardView giftCard = ViewBindings.findChildViewById(rootView, id);
      if (giftCard == null) {
        break missingId;
      }

      id = R.id.imageView6;
      ImageView imageView6 = ViewBindings.findChildViewById(rootView, id);
      if (imageView6 == null) {
        break missingId;
      }

      id = R.id.imageViewinfo;
      ImageView imageViewinfo = ViewBindings.findChildViewById(rootView, id);
      if (imageViewinfo == null) {
        break missingId;
      }

      id = R.id.ivActiveStatus;
      ImageView ivActiveStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivActiveStatus == null) {
        break missingId;
      }

      id = R.id.ivCopy;
      ImageView ivCopy = ViewBindings.findChildViewById(rootView, id);
      if (ivCopy == null) {
        break missingId;
      }

      id = R.id.ivGiantPrice;
      ImageView ivGiantPrice = ViewBindings.findChildViewById(rootView, id);
      if (ivGiantPrice == null) {
        break missingId;
      }

      id = R.id.ivProvider;
      ImageView ivProvider = ViewBindings.findChildViewById(rootView, id);
      if (ivProvider == null) {
        break missingId;
      }

      id = R.id.ivShare;
      ImageView ivShare = ViewBindings.findChildViewById(rootView, id);
      if (ivShare == null) {
        break missingId;
      }

      id = R.id.ivURL;
      DMSansMediumTextview ivURL = ViewBindings.findChildViewById(rootView, id);
      if (ivURL == null) {
        break missingId;
      }

      id = R.id.ivdctCopy;
      ImageView ivdctCopy = ViewBindings.findChildViewById(rootView, id);
      if (ivdctCopy == null) {
        break missingId;
      }

      id = R.id.ivdctShare;
      ImageView ivdctShare = ViewBindings.findChildViewById(rootView, id);
      if (ivdctShare == null) {
        break missingId;
      }

      id = R.id.ivdctURL;
      DMSansMediumTextview ivdctURL = ViewBindings.findChildViewById(rootView, id);
      if (ivdctURL == null) {
        break missingId;
      }

      // Taken from the root by a cast instead of a lookup, so it can never be missing, but bind
      // throws ClassCastException when given a root that is not a CardView.
      CardView llSubscriptionDataDetailsCard = (CardView) rootView;

      id = R.id.progressPlan;
      ProgressBar progressPlan = ViewBindings.findChildViewById(rootView, id);
      if (progressPlan == null) {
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
      DMSansBoldTextview tvEstRewards = ViewBindings.findChildViewById(rootView, id);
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

      // Declared as the platform TextView, so any TextView subclass carrying this id satisfies the
      // lookup, unlike the custom font text views checked around it.
      id = R.id.tvShowMessage;
      TextView tvShowMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvShowMessage == null) {
        break missingId;
      }

      id = R.id.tvWarning;
      RoboticBoldTextview tvWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvWarning == null) {
        break missingId;
      }

      // Reached only when no break fired, so every argument is non-null; this root cast repeats
      // the one used for llSubscriptionDataDetailsCard.
      return new LayoutPlanDetailsCardBinding((CardView) rootView, btnActivate, constraintGradiant,
          constraintMessage, constraintWarningMessage, countryFlag, dctCard, giftCard, imageView6,
          imageViewinfo, ivActiveStatus, ivCopy, ivGiantPrice, ivProvider, ivShare, ivURL,
          ivdctCopy, ivdctShare, ivdctURL, llSubscriptionDataDetailsCard, progressPlan,
          tvActiveStatus, tvCountry, tvDataAvailable, tvDataAvailableLabel, tvDataPlan,
          tvDataPlanHRF, tvDuration, tvEstRewards, tvEstRewardsLabel, tvExpires, tvMessage,
          tvProvider, tvProviderLabel, tvShowMessage, tvWarning);
    }
    // getResourceName turns the id into its full package:type/entry name, so the message
    // identifies the exact view; it throws Resources.NotFoundException if the id has no name in
    // these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as NullPointerException, so callers that want to recover must catch
    // that type; only the first missing view is reported, even if later ones are also absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
