/*
 * Holds typed references to the views of the layout_referral_earnings layout, so callers can reach
 * each view without doing their own id lookups. Both inflate overloads inflate the layout and pass
 * its root to bind. bind looks up every required child by id and builds the holder only when all
 * of them are found. The first lookup that comes back null ends bind with a NullPointerException
 * that names that id. The root LinearLayout is private and reached through getRoot, while the
 * children are public final fields fixed at bind time.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public final class LayoutReferralEarningsBinding implements ViewBinding {
  /**
   * The layout's top-level view, kept private so callers reach it only through getRoot; bind casts
   * it to LinearLayout, so the layout must have that type at its root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout cardViewHeader;

  @NonNull
  public final CardView cardViewSub;

  @NonNull
  public final FrameLayout frameLayoutReferralsInfo;

  @NonNull
  public final ImageView ivCopy;

  @NonNull
  public final ImageView ivProviderLogo;

  @NonNull
  public final ImageView ivShare;

  /**
   * Despite its iv prefix, this field holds a DMSansMediumTextview, found under R.id.ivURL.
   */
  @NonNull
  public final DMSansMediumTextview ivURL;

  @NonNull
  public final DMSansMediumTextview tvData;

  @NonNull
  public final DMSansRegularTextview tvDate;

  @NonNull
  public final DMSansRegularTextview tvDescription;

  @NonNull
  public final RoboticBoldTextview tvGiant;

  @NonNull
  public final DMSansBoldTextview tvProviderName;

  @NonNull
  public final DMSansMediumTextview tvRegion;

  @NonNull
  public final DMSansBoldTextview tvRewards;

  @NonNull
  public final DMSansRegularTextview tvTitle;

  @NonNull
  public final DMSansRegularTextview tvValidity;

  @NonNull
  public final DMSansBoldTextview viewDivider;

  @NonNull
  public final DMSansBoldTextview viewDivider2;

  /**
   * Private so that bind is the only way to build a binding; bind calls it only after every lookup
   * returned non-null, so none of the public fields is ever null.
   */
  private LayoutReferralEarningsBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout cardViewHeader, @NonNull CardView cardViewSub,
      @NonNull FrameLayout frameLayoutReferralsInfo, @NonNull ImageView ivCopy,
      @NonNull ImageView ivProviderLogo, @NonNull ImageView ivShare,
      @NonNull DMSansMediumTextview ivURL, @NonNull DMSansMediumTextview tvData,
      @NonNull DMSansRegularTextview tvDate, @NonNull DMSansRegularTextview tvDescription,
      @NonNull RoboticBoldTextview tvGiant, @NonNull DMSansBoldTextview tvProviderName,
      @NonNull DMSansMediumTextview tvRegion, @NonNull DMSansBoldTextview tvRewards,
      @NonNull DMSansRegularTextview tvTitle, @NonNull DMSansRegularTextview tvValidity,
      @NonNull DMSansBoldTextview viewDivider, @NonNull DMSansBoldTextview viewDivider2) {
    this.rootView = rootView;
    this.cardViewHeader = cardViewHeader;
    this.cardViewSub = cardViewSub;
    this.frameLayoutReferralsInfo = frameLayoutReferralsInfo;
    this.ivCopy = ivCopy;
    this.ivProviderLogo = ivProviderLogo;
    this.ivShare = ivShare;
    this.ivURL = ivURL;
    this.tvData = tvData;
    this.tvDate = tvDate;
    this.tvDescription = tvDescription;
    this.tvGiant = tvGiant;
    this.tvProviderName = tvProviderName;
    this.tvRegion = tvRegion;
    this.tvRewards = tvRewards;
    this.tvTitle = tvTitle;
    this.tvValidity = tvValidity;
    this.viewDivider = viewDivider;
    this.viewDivider2 = viewDivider2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same view object that bind received, not a copy.
    return rootView;
  }

  @NonNull
  public static LayoutReferralEarningsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching; with a null parent the inflater has no ViewGroup
    // from which to build layout params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutReferralEarningsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build the root's layout params from it, while false makes
    // inflate return this layout's own root instead of parent, which bind needs; attaching is then
    // done by hand.
    View root = inflater.inflate(R.layout.layout_referral_earnings, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the children in a fixed order, from cardViewHeader to viewDivider2; the order only
   * decides which id is reported when more than one is missing.
   */
  @NonNull
  public static LayoutReferralEarningsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // A break from this labeled block skips the return and falls to the throw below with id still
    // set to the failed lookup; for example, if cardViewHeader is found but cardViewSub is not, id
    // is R.id.cardViewSub and the later lookups never run.
    missingId: {
      id = R.id.cardViewHeader;
      // A null result means no view with this id was found; a view of another type is not null but
      // fails the implicit cast with a ClassCastException.
      FrameLayout cardViewHeader = ViewBindings.findChildViewById(rootView, id);
      if (cardViewHeader == null) {
        break missingId;
      }

      id = R.id.cardViewSub;
      CardView cardViewSub = ViewBindings.findChildViewById(rootView, id);
      if (cardViewSub == null) {
        break missingId;
      }

      id = R.id.frameLayoutReferralsInfo;
      FrameLayout frameLayoutReferralsInfo = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutReferralsInfo == null) {
        break missingId;
      }

      id = R.id.ivCopy;
      ImageView ivCopy = ViewBindings.findChildViewById(rootView, id);
      if (ivCopy == null) {
        break missingId;
      }

      id = R.id.ivProviderLogo;
      ImageView ivProviderLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivProviderLogo == null) {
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

      id = R.id.tvData;
      DMSansMediumTextview tvData = ViewBindings.findChildViewById(rootView, id);
      if (tvData == null) {
        break missingId;
      }

      id = R.id.tvDate;
      DMSansRegularTextview tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      DMSansRegularTextview tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvGiant;
      RoboticBoldTextview tvGiant = ViewBindings.findChildViewById(rootView, id);
      if (tvGiant == null) {
        break missingId;
      }

      id = R.id.tvProviderName;
      DMSansBoldTextview tvProviderName = ViewBindings.findChildViewById(rootView, id);
      if (tvProviderName == null) {
        break missingId;
      }

      id = R.id.tvRegion;
      DMSansMediumTextview tvRegion = ViewBindings.findChildViewById(rootView, id);
      if (tvRegion == null) {
        break missingId;
      }

      id = R.id.tvRewards;
      DMSansBoldTextview tvRewards = ViewBindings.findChildViewById(rootView, id);
      if (tvRewards == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      DMSansRegularTextview tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvValidity;
      DMSansRegularTextview tvValidity = ViewBindings.findChildViewById(rootView, id);
      if (tvValidity == null) {
        break missingId;
      }

      id = R.id.viewDivider;
      DMSansBoldTextview viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      id = R.id.viewDivider2;
      DMSansBoldTextview viewDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider2 == null) {
        break missingId;
      }

      // Reached only when all eighteen children were found; the cast throws ClassCastException if
      // the root is not a LinearLayout.
      return new LayoutReferralEarningsBinding((LinearLayout) rootView, cardViewHeader, cardViewSub,
          frameLayoutReferralsInfo, ivCopy, ivProviderLogo, ivShare, ivURL, tvData, tvDate,
          tvDescription, tvGiant, tvProviderName, tvRegion, tvRewards, tvTitle, tvValidity,
          viewDivider, viewDivider2);
    }
    // getResourceName turns the numeric id into its package:type/entry name so the message is
    // readable; it throws Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here means callers never receive a half-filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
