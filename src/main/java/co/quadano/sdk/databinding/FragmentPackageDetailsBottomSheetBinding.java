/*
 * Binds the views of the fragment_package_details_bottom_sheet layout to typed, final fields so
 * callers can reach each view without looking it up themselves. Both inflate overloads inflate the
 * layout and pass the result to bind. bind finds each required child by id, in a fixed order, and
 * then calls the private constructor, which stores every reference once. If any child is missing,
 * bind stops at the first gap in that order and throws a NullPointerException naming that view's
 * resource. The returned instance only holds views; it keeps no other state.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticBoldTextview;
import co.quadano.sdk.utils.RoboticBoldUnderLineTextView;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

/**
 * Holds one field per bound view plus the root; all are assigned in the constructor and never
 * reassigned, so a binding always points at the views of the single tree it was built from.
 */
public final class FragmentPackageDetailsBottomSheetBinding implements ViewBinding {
  /**
   * The inflated layout's top view, returned by getRoot; bind casts the given view to
   * LinearLayout, so the layout's root must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoboticButton btnDone;

  @NonNull
  public final ImageView countryFlag;

  @NonNull
  public final RoboticMediumTextview countryName;

  @NonNull
  public final ProgressBar countryProgress;

  @NonNull
  public final ProgressBar coverageProgress;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivCopyIccid;

  @NonNull
  public final ImageView ivCopyInvoice;

  @NonNull
  public final ImageView ivProvider;

  @NonNull
  public final LinearLayout linearLayoutBracket;

  @NonNull
  public final LinearLayout linearLayoutNetworkType;

  @NonNull
  public final LinearLayout llPackageDetails;

  /**
   * Not looked up by id: bind fills it with the root view itself, so this field and getRoot return
   * the same object.
   */
  @NonNull
  public final LinearLayout llPermissionLayout;

  @NonNull
  public final LinearLayout periodLay;

  @NonNull
  public final LinearLayout rewardsLay;

  @NonNull
  public final RelativeLayout rlIccid;

  @NonNull
  public final LinearLayout serviceLay;

  @NonNull
  public final RoboticMediumTextview tvData;

  @NonNull
  public final RoboticMediumTextview tvDataMsg;

  @NonNull
  public final RoboticTextview tvEarnRewardsLabel;

  @NonNull
  public final RoboticBoldTextview tvIccid;

  @NonNull
  public final RoboticBoldTextview tvInVoice;

  @NonNull
  public final RoboticBoldUnderLineTextView tvMultipleCountry;

  @NonNull
  public final RoboticBoldTextview tvNetworkType;

  @NonNull
  public final RoboticBoldTextview tvProviderName;

  @NonNull
  public final RoboticBoldTextview tvRewards;

  @NonNull
  public final RoboticBoldTextview tvService;

  @NonNull
  public final RoboticBoldTextview tvSingleCountry;

  @NonNull
  public final RoboticMediumTextview tvUSG;

  @NonNull
  public final RoboticBoldTextview tvValidity;

  @NonNull
  public final LinearLayout usgLay;

  /**
   * Private, so bind is the only way to build an instance, and every argument has already been
   * checked for null there.
   */
  private FragmentPackageDetailsBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull RoboticButton btnDone, @NonNull ImageView countryFlag,
      @NonNull RoboticMediumTextview countryName, @NonNull ProgressBar countryProgress,
      @NonNull ProgressBar coverageProgress, @NonNull ImageView ivClose,
      @NonNull ImageView ivCopyIccid, @NonNull ImageView ivCopyInvoice,
      @NonNull ImageView ivProvider, @NonNull LinearLayout linearLayoutBracket,
      @NonNull LinearLayout linearLayoutNetworkType, @NonNull LinearLayout llPackageDetails,
      @NonNull LinearLayout llPermissionLayout, @NonNull LinearLayout periodLay,
      @NonNull LinearLayout rewardsLay, @NonNull RelativeLayout rlIccid,
      @NonNull LinearLayout serviceLay, @NonNull RoboticMediumTextview tvData,
      @NonNull RoboticMediumTextview tvDataMsg, @NonNull RoboticTextview tvEarnRewardsLabel,
      @NonNull RoboticBoldTextview tvIccid, @NonNull RoboticBoldTextview tvInVoice,
      @NonNull RoboticBoldUnderLineTextView tvMultipleCountry,
      @NonNull RoboticBoldTextview tvNetworkType, @NonNull RoboticBoldTextview tvProviderName,
      @NonNull RoboticBoldTextview tvRewards, @NonNull RoboticBoldTextview tvService,
      @NonNull RoboticBoldTextview tvSingleCountry, @NonNull RoboticMediumTextview tvUSG,
      @NonNull RoboticBoldTextview tvValidity, @NonNull LinearLayout usgLay) {
    this.rootView = rootView;
    this.btnDone = btnDone;
    this.countryFlag = countryFlag;
    this.countryName = countryName;
    this.countryProgress = countryProgress;
    this.coverageProgress = coverageProgress;
    this.ivClose = ivClose;
    this.ivCopyIccid = ivCopyIccid;
    this.ivCopyInvoice = ivCopyInvoice;
    this.ivProvider = ivProvider;
    this.linearLayoutBracket = linearLayoutBracket;
    this.linearLayoutNetworkType = linearLayoutNetworkType;
    this.llPackageDetails = llPackageDetails;
    this.llPermissionLayout = llPermissionLayout;
    this.periodLay = periodLay;
    this.rewardsLay = rewardsLay;
    this.rlIccid = rlIccid;
    this.serviceLay = serviceLay;
    this.tvData = tvData;
    this.tvDataMsg = tvDataMsg;
    this.tvEarnRewardsLabel = tvEarnRewardsLabel;
    this.tvIccid = tvIccid;
    this.tvInVoice = tvInVoice;
    this.tvMultipleCountry = tvMultipleCountry;
    this.tvNetworkType = tvNetworkType;
    this.tvProviderName = tvProviderName;
    this.tvRewards = tvRewards;
    this.tvService = tvService;
    this.tvSingleCountry = tvSingleCountry;
    this.tvUSG = tvUSG;
    this.tvValidity = tvValidity;
    this.usgLay = usgLay;
  }

  /**
   * Returns the same object that was passed to bind or produced by inflate, which is what a
   * fragment or dialog should use as its content view.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so layout parameters from a parent are not applied
   * until the caller adds the root somewhere.
   */
  @NonNull
  public static FragmentPackageDetailsBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPackageDetailsBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching, even when attachToParent is true, so root is the layout's
    // own top view and not the parent; bind needs that top view to do its lookups and its
    // LinearLayout cast.
    View root = inflater.inflate(R.layout.fragment_package_details_bottom_sheet, parent, false);
    // Attaching is done by hand after inflation. If attachToParent is true, parent must not be
    // null, or addView fails with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any error from the view lookups surfaces from here, after the view may already have been
    // added to parent.
    return bind(root);
  }

  /**
   * Works on an already inflated view, for example one created from the layout by other code.
   * rootView must be a LinearLayout, or the casts below throw a ClassCastException after all
   * lookups pass.
   */
  @NonNull
  public static FragmentPackageDetailsBottomSheetBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block; id then names the view that was not found.
    int id;
    missingId: {
      // id is set before each lookup, not after, so when a check fails and breaks out, it still
      // holds the id that was just searched for.
      id = R.id.btnDone;
      // findChildViewById searches below rootView, so a view is found however deeply it is nested,
      // as long as it sits somewhere under the root.
      RoboticButton btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.countryFlag;
      ImageView countryFlag = ViewBindings.findChildViewById(rootView, id);
      if (countryFlag == null) {
        break missingId;
      }

      id = R.id.countryName;
      RoboticMediumTextview countryName = ViewBindings.findChildViewById(rootView, id);
      if (countryName == null) {
        break missingId;
      }

      id = R.id.countryProgress;
      ProgressBar countryProgress = ViewBindings.findChildViewById(rootView, id);
      if (countryProgress == null) {
        break missingId;
      }

      id = R.id.coverageProgress;
      ProgressBar coverageProgress = ViewBindings.findChildViewById(rootView, id);
      if (coverageProgress == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivCopyIccid;
      ImageView ivCopyIccid = ViewBindings.findChildViewById(rootView, id);
      if (ivCopyIccid == null) {
        break missingId;
      }

      id = R.id.ivCopyInvoice;
      ImageView ivCopyInvoice = ViewBindings.findChildViewById(rootView, id);
      if (ivCopyInvoice == null) {
        break missingId;
      }

      id = R.id.ivProvider;
      ImageView ivProvider = ViewBindings.findChildViewById(rootView, id);
      if (ivProvider == null) {
        break missingId;
      }

      id = R.id.linearLayoutBracket;
      LinearLayout linearLayoutBracket = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutBracket == null) {
        break missingId;
      }

      id = R.id.linearLayoutNetworkType;
      LinearLayout linearLayoutNetworkType = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutNetworkType == null) {
        break missingId;
      }

      id = R.id.llPackageDetails;
      LinearLayout llPackageDetails = ViewBindings.findChildViewById(rootView, id);
      if (llPackageDetails == null) {
        break missingId;
      }

      // Takes rootView itself instead of looking a view up, so no check is needed here and no id
      // is recorded for this field.
      LinearLayout llPermissionLayout = (LinearLayout) rootView;

      // Layout ids written with underscores, such as period_lay, map to camelCase fields, such as
      // periodLay; the field name and the id can differ.
      id = R.id.period_lay;
      LinearLayout periodLay = ViewBindings.findChildViewById(rootView, id);
      if (periodLay == null) {
        break missingId;
      }

      id = R.id.rewards_lay;
      LinearLayout rewardsLay = ViewBindings.findChildViewById(rootView, id);
      if (rewardsLay == null) {
        break missingId;
      }

      id = R.id.rlIccid;
      RelativeLayout rlIccid = ViewBindings.findChildViewById(rootView, id);
      if (rlIccid == null) {
        break missingId;
      }

      id = R.id.service_lay;
      LinearLayout serviceLay = ViewBindings.findChildViewById(rootView, id);
      if (serviceLay == null) {
        break missingId;
      }

      id = R.id.tvData;
      RoboticMediumTextview tvData = ViewBindings.findChildViewById(rootView, id);
      if (tvData == null) {
        break missingId;
      }

      id = R.id.tv_data_msg;
      RoboticMediumTextview tvDataMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvDataMsg == null) {
        break missingId;
      }

      id = R.id.tvEarnRewardsLabel;
      RoboticTextview tvEarnRewardsLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvEarnRewardsLabel == null) {
        break missingId;
      }

      id = R.id.tvIccid;
      RoboticBoldTextview tvIccid = ViewBindings.findChildViewById(rootView, id);
      if (tvIccid == null) {
        break missingId;
      }

      id = R.id.tvInVoice;
      RoboticBoldTextview tvInVoice = ViewBindings.findChildViewById(rootView, id);
      if (tvInVoice == null) {
        break missingId;
      }

      id = R.id.tvMultipleCountry;
      RoboticBoldUnderLineTextView tvMultipleCountry = ViewBindings.findChildViewById(rootView, id);
      if (tvMultipleCountry == null) {
        break missingId;
      }

      id = R.id.tvNetworkType;
      RoboticBoldTextview tvNetworkType = ViewBindings.findChildViewById(rootView, id);
      if (tvNetworkType == null) {
        break missingId;
      }

      id = R.id.tvProviderName;
      RoboticBoldTextview tvProviderName = ViewBindings.findChildViewById(rootView, id);
      if (tvProviderName == null) {
        break missingId;
      }

      id = R.id.tvRewards;
      RoboticBoldTextview tvRewards = ViewBindings.findChildViewById(rootView, id);
      if (tvRewards == null) {
        break missingId;
      }

      id = R.id.tvService;
      RoboticBoldTextview tvService = ViewBindings.findChildViewById(rootView, id);
      if (tvService == null) {
        break missingId;
      }

      id = R.id.tvSingleCountry;
      RoboticBoldTextview tvSingleCountry = ViewBindings.findChildViewById(rootView, id);
      if (tvSingleCountry == null) {
        break missingId;
      }

      id = R.id.tvUSG;
      RoboticMediumTextview tvUSG = ViewBindings.findChildViewById(rootView, id);
      if (tvUSG == null) {
        break missingId;
      }

      id = R.id.tvValidity;
      RoboticBoldTextview tvValidity = ViewBindings.findChildViewById(rootView, id);
      if (tvValidity == null) {
        break missingId;
      }

      // This is the last check. Lookups run in source order and only the first missing view is
      // reported: if tvRewards and usg_lay were both absent, the error would name tvRewards only.
      id = R.id.usg_lay;
      LinearLayout usgLay = ViewBindings.findChildViewById(rootView, id);
      if (usgLay == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view; the argument order must match the
      // constructor's parameter order exactly, since several neighbours share a type and a swap
      // would compile.
      return new FragmentPackageDetailsBottomSheetBinding((LinearLayout) rootView, btnDone,
          countryFlag, countryName, countryProgress, coverageProgress, ivClose, ivCopyIccid,
          ivCopyInvoice, ivProvider, linearLayoutBracket, linearLayoutNetworkType,
          llPackageDetails, llPermissionLayout, periodLay, rewardsLay, rlIccid, serviceLay, tvData,
          tvDataMsg, tvEarnRewardsLabel, tvIccid, tvInVoice, tvMultipleCountry, tvNetworkType,
          tvProviderName, tvRewards, tvService, tvSingleCountry, tvUSG, tvValidity, usgLay);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full resource
    // name so the message says which view is missing, and it throws if the id is not a known
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks a required id fails here at bind time, not later when the field is first
    // used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
