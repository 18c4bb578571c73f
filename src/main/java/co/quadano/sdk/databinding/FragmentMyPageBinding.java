/*
 * Inflates or wraps the view tree of the fragment_my_page layout and holds a typed reference to
 * each of its required views, so callers reach them through fields instead of repeated id lookups.
 * Both inflate overloads end in bind, which looks up every required child under the root in a
 * fixed order and builds the object only when all are present. Otherwise bind throws, naming the
 * first missing id. The root must be a FrameLayout, and walletFrame is that same root object
 * rather than a child. Instances hold no state beyond these final references.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticBoldTextview;
import co.quadano.sdk.utils.RoboticMediumTextview;

import com.google.android.material.tabs.TabLayout;

/**
 * Every field is final and set once by the private constructor, which only bind calls, so a live
 * instance never holds a null view.
 */
public final class FragmentMyPageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout availableCreditLay;

  @NonNull
  public final RelativeLayout bellLinearlayout;

  @NonNull
  public final RoboticBoldTextview btnBuyCredits;

  @NonNull
  public final RoboticBoldTextview btnReferralsCredits;

  @NonNull
  public final ImageView ivAnnouncement;

  @NonNull
  public final ImageView ivCreditsInfo;

  @NonNull
  public final ImageView ivPageInfo;

  @NonNull
  public final ImageView ivRewardsInfo;

  @NonNull
  public final RelativeLayout rvPageInfo;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final RoboticBoldTextview tvCredits;

  @NonNull
  public final RoboticMediumTextview tvCreditsLabel;

  @NonNull
  public final RoboticBoldTextview tvGiant;

  @NonNull
  public final RoboticMediumTextview tvMyWallet;

  @NonNull
  public final RoboticMediumTextview tvReferralsLabel;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Holds the root view itself, because bind assigns it from the cast root instead of a child
   * lookup, so walletFrame and getRoot() are the same object in every instance.
   */
  @NonNull
  public final FrameLayout walletFrame;

  @NonNull
  public final RelativeLayout whatsNew;

  private FragmentMyPageBinding(@NonNull FrameLayout rootView,
      @NonNull RelativeLayout availableCreditLay, @NonNull RelativeLayout bellLinearlayout,
      @NonNull RoboticBoldTextview btnBuyCredits, @NonNull RoboticBoldTextview btnReferralsCredits,
      @NonNull ImageView ivAnnouncement, @NonNull ImageView ivCreditsInfo,
      @NonNull ImageView ivPageInfo, @NonNull ImageView ivRewardsInfo,
      @NonNull RelativeLayout rvPageInfo, @NonNull TabLayout tabs,
      @NonNull RoboticBoldTextview tvCredits, @NonNull RoboticMediumTextview tvCreditsLabel,
      @NonNull RoboticBoldTextview tvGiant, @NonNull RoboticMediumTextview tvMyWallet,
      @NonNull RoboticMediumTextview tvReferralsLabel, @NonNull ViewPager2 viewPager,
      @NonNull FrameLayout walletFrame, @NonNull RelativeLayout whatsNew) {
    this.rootView = rootView;
    this.availableCreditLay = availableCreditLay;
    this.bellLinearlayout = bellLinearlayout;
    this.btnBuyCredits = btnBuyCredits;
    this.btnReferralsCredits = btnReferralsCredits;
    this.ivAnnouncement = ivAnnouncement;
    this.ivCreditsInfo = ivCreditsInfo;
    this.ivPageInfo = ivPageInfo;
    this.ivRewardsInfo = ivRewardsInfo;
    this.rvPageInfo = rvPageInfo;
    this.tabs = tabs;
    this.tvCredits = tvCredits;
    this.tvCreditsLabel = tvCreditsLabel;
    this.tvGiant = tvGiant;
    this.tvMyWallet = tvMyWallet;
    this.tvReferralsLabel = tvReferralsLabel;
    this.viewPager = viewPager;
    this.walletFrame = walletFrame;
    this.whatsNew = whatsNew;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent and false means the root gets no layout params from any container and
    // stays detached until the caller adds getRoot() somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attach set to false lets the inflater build layout params from
    // the parent while leaving attachment to the lines below; when attachToParent is true, parent
    // must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_my_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The same lookups and the same exception apply here as when a caller binds an existing view
    // directly.
    return bind(root);
  }

  @NonNull
  public static FragmentMyPageBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // ViewBindings.findChildViewById searches the children of rootView and their subtrees, never
    // rootView itself, and returns null when rootView is not a ViewGroup, so a plain View root
    // fails at the first lookup. Lookups run in field order, so when several views are missing the
    // exception names available_credit_lay before any later id.
    missingId: {
      id = R.id.available_credit_lay;
      RelativeLayout availableCreditLay = ViewBindings.findChildViewById(rootView, id);
      if (availableCreditLay == null) {
        break missingId;
      }

      id = R.id.bell_linearlayout;
      RelativeLayout bellLinearlayout = ViewBindings.findChildViewById(rootView, id);
      if (bellLinearlayout == null) {
        break missingId;
      }

      id = R.id.btnBuyCredits;
      RoboticBoldTextview btnBuyCredits = ViewBindings.findChildViewById(rootView, id);
      if (btnBuyCredits == null) {
        break missingId;
      }

      id = R.id.btnReferralsCredits;
      RoboticBoldTextview btnReferralsCredits = ViewBindings.findChildViewById(rootView, id);
      if (btnReferralsCredits == null) {
        break missingId;
      }

      id = R.id.ivAnnouncement;
      ImageView ivAnnouncement = ViewBindings.findChildViewById(rootView, id);
      if (ivAnnouncement == null) {
        break missingId;
      }

      id = R.id.ivCreditsInfo;
      ImageView ivCreditsInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivCreditsInfo == null) {
        break missingId;
      }

      id = R.id.ivPageInfo;
      ImageView ivPageInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivPageInfo == null) {
        break missingId;
      }

      id = R.id.ivRewardsInfo;
      ImageView ivRewardsInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivRewardsInfo == null) {
        break missingId;
      }

      id = R.id.rvPageInfo;
      RelativeLayout rvPageInfo = ViewBindings.findChildViewById(rootView, id);
      if (rvPageInfo == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.tvCredits;
      RoboticBoldTextview tvCredits = ViewBindings.findChildViewById(rootView, id);
      if (tvCredits == null) {
        break missingId;
      }

      id = R.id.tvCreditsLabel;
      RoboticMediumTextview tvCreditsLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCreditsLabel == null) {
        break missingId;
      }

      id = R.id.tvGiant;
      RoboticBoldTextview tvGiant = ViewBindings.findChildViewById(rootView, id);
      if (tvGiant == null) {
        break missingId;
      }

      id = R.id.tvMyWallet;
      RoboticMediumTextview tvMyWallet = ViewBindings.findChildViewById(rootView, id);
      if (tvMyWallet == null) {
        break missingId;
      }

      id = R.id.tvReferralsLabel;
      RoboticMediumTextview tvReferralsLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvReferralsLabel == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The wallet frame is taken as the root itself rather than searched for, since the child
      // search would never match the root; the cast throws ClassCastException if the layout's root
      // is not a FrameLayout.
      FrameLayout walletFrame = (FrameLayout) rootView;

      id = R.id.whats_new;
      RelativeLayout whatsNew = ViewBindings.findChildViewById(rootView, id);
      if (whatsNew == null) {
        break missingId;
      }

      // Reaching this line means all seventeen child lookups succeeded; the root is cast again for
      // the rootView field, giving the same object as walletFrame.
      return new FragmentMyPageBinding((FrameLayout) rootView, availableCreditLay, bellLinearlayout,
          btnBuyCredits, btnReferralsCredits, ivAnnouncement, ivCreditsInfo, ivPageInfo,
          ivRewardsInfo, rvPageInfo, tabs, tvCredits, tvCreditsLabel, tvGiant, tvMyWallet,
          tvReferralsLabel, viewPager, walletFrame, whatsNew);
    }
    // Only reached through a break, so id still holds the resource just found missing;
    // getResourceName turns it into the full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null keeps the @NonNull contract of bind and of both
    // inflate overloads.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
