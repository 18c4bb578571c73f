/*
 * Gives typed access to the eighteen child views of the my_accounts layout, whose root is a
 * CoordinatorLayout. An instance is created only by bind, either directly on an existing view or
 * through the inflate overloads, which inflate the layout and then bind it. bind searches for each
 * required child by id in a fixed order and stops at the first one that is missing, throwing a
 * NullPointerException that names its resource. The public fields are final and are set once by
 * the private constructor, so a binding always refers to the same view objects for its whole
 * lifetime.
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
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticEditText;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public final class MyAccountsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final LinearLayout basicDetailsLay;

  @NonNull
  public final ImageView closeMail;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final ImageView doneMail;

  @NonNull
  public final ImageView editMail;

  @NonNull
  public final LinearLayout editOption;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivCenter;

  @NonNull
  public final LinearLayout mailUpdateLay;

  @NonNull
  public final RelativeLayout resetPwd;

  @NonNull
  public final RelativeLayout rlHeader;

  @NonNull
  public final ShimmerFrameLayout shimmerViewContainer;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The only child here bound as RoboticEditText; the view with id tv_email_text must be that
   * type, or be assignable to it, for the assignment to hold.
   */
  @NonNull
  public final RoboticEditText tvEmailText;

  @NonNull
  public final RoboticTextview tvJoined;

  @NonNull
  public final RoboticMediumTextview tvPhoneHeader;

  @NonNull
  public final RoboticTextview tvTotalCredits;

  /**
   * Private, so instances come only from bind, after all eighteen lookups have returned a view.
   */
  private MyAccountsBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull LinearLayout basicDetailsLay, @NonNull ImageView closeMail,
      @NonNull CollapsingToolbarLayout collapsingToolbar, @NonNull ImageView doneMail,
      @NonNull ImageView editMail, @NonNull LinearLayout editOption, @NonNull ImageView ivBack,
      @NonNull ImageView ivCenter, @NonNull LinearLayout mailUpdateLay,
      @NonNull RelativeLayout resetPwd, @NonNull RelativeLayout rlHeader,
      @NonNull ShimmerFrameLayout shimmerViewContainer, @NonNull Toolbar toolbar,
      @NonNull RoboticEditText tvEmailText, @NonNull RoboticTextview tvJoined,
      @NonNull RoboticMediumTextview tvPhoneHeader, @NonNull RoboticTextview tvTotalCredits) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.basicDetailsLay = basicDetailsLay;
    this.closeMail = closeMail;
    this.collapsingToolbar = collapsingToolbar;
    this.doneMail = doneMail;
    this.editMail = editMail;
    this.editOption = editOption;
    this.ivBack = ivBack;
    this.ivCenter = ivCenter;
    this.mailUpdateLay = mailUpdateLay;
    this.resetPwd = resetPwd;
    this.rlHeader = rlHeader;
    this.shimmerViewContainer = shimmerViewContainer;
    this.toolbar = toolbar;
    this.tvEmailText = tvEmailText;
    this.tvJoined = tvJoined;
    this.tvPhoneHeader = tvPhoneHeader;
    this.tvTotalCredits = tvTotalCredits;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyAccountsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no parent supplies layout params for the root, and the view is
    // not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyAccountsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is handed to the inflater only so it can produce matching layout params for the root.
    // attachToRoot is false so that the method gets the inflated root back instead of the parent.
    View root = inflater.inflate(R.layout.my_accounts, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it with no
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyAccountsBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its id before searching. A null result breaks out of this labeled block
    // with that id kept, so the code after the block knows exactly which view was missing.
    missingId: {
      // Lookups follow alphabetical order of id names, from appbar to tv_total_credits, and this
      // order picks the id that is reported. For example, with both edit_mail and tv_joined
      // absent, the message names edit_mail and tv_joined is never checked.
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.basic_details_lay;
      LinearLayout basicDetailsLay = ViewBindings.findChildViewById(rootView, id);
      if (basicDetailsLay == null) {
        break missingId;
      }

      id = R.id.close_mail;
      ImageView closeMail = ViewBindings.findChildViewById(rootView, id);
      if (closeMail == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.done_mail;
      ImageView doneMail = ViewBindings.findChildViewById(rootView, id);
      if (doneMail == null) {
        break missingId;
      }

      id = R.id.edit_mail;
      ImageView editMail = ViewBindings.findChildViewById(rootView, id);
      if (editMail == null) {
        break missingId;
      }

      id = R.id.edit_option;
      LinearLayout editOption = ViewBindings.findChildViewById(rootView, id);
      if (editOption == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_center;
      ImageView ivCenter = ViewBindings.findChildViewById(rootView, id);
      if (ivCenter == null) {
        break missingId;
      }

      id = R.id.mail_update_lay;
      LinearLayout mailUpdateLay = ViewBindings.findChildViewById(rootView, id);
      if (mailUpdateLay == null) {
        break missingId;
      }

      id = R.id.reset_pwd;
      RelativeLayout resetPwd = ViewBindings.findChildViewById(rootView, id);
      if (resetPwd == null) {
        break missingId;
      }

      id = R.id.rl_header;
      RelativeLayout rlHeader = ViewBindings.findChildViewById(rootView, id);
      if (rlHeader == null) {
        break missingId;
      }

      id = R.id.shimmer_view_container;
      ShimmerFrameLayout shimmerViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (shimmerViewContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_email_text;
      RoboticEditText tvEmailText = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailText == null) {
        break missingId;
      }

      id = R.id.tv_joined;
      RoboticTextview tvJoined = ViewBindings.findChildViewById(rootView, id);
      if (tvJoined == null) {
        break missingId;
      }

      id = R.id.tv_phone_header;
      RoboticMediumTextview tvPhoneHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneHeader == null) {
        break missingId;
      }

      id = R.id.tv_total_credits;
      RoboticTextview tvTotalCredits = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalCredits == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; each argument is passed in the same order the
      // constructor declares its parameters.
      return new MyAccountsBinding((CoordinatorLayout) rootView, appbar, basicDetailsLay, closeMail,
          collapsingToolbar, doneMail, editMail, editOption, ivBack, ivCenter, mailUpdateLay,
          resetPwd, rlHeader, shimmerViewContainer, toolbar, tvEmailText, tvJoined, tvPhoneHeader,
          tvTotalCredits);
    }
    // The numeric id is turned into its full resource name so that the exception message
    // identifies the missing view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
