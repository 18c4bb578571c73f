/*
 * Holds typed, final references to the views of the support_home layout so callers can reach them
 * without their own lookups. Either inflate overload builds the view tree and hands it to bind, or
 * a caller passes an already inflated tree straight to bind. bind looks up each of the thirteen
 * child views by ID and only then calls the private constructor, so every public field of a
 * returned instance is non-null. The CoordinatorLayout root is kept apart from the children and
 * exposed through getRoot. A tree that lacks any required ID makes bind throw instead of returning
 * a partly filled binding.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticEditText;
import co.quadano.sdk.utils.RoboticTextview;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public final class SupportHomeBinding implements ViewBinding {
  /**
   * The root stays private; callers reach it only through getRoot, which returns it already typed
   * as CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final View anchorView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final LinearLayout attachLay;

  @NonNull
  public final RecyclerView attachmentList;

  @NonNull
  public final RoboticButton bSendMail;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final RoboticEditText etLeaveComment;

  @NonNull
  public final LinearLayout extraDetails;

  @NonNull
  public final LinearLayout groupbutton;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RoboticTextview proTipMsg;

  @NonNull
  public final RoboticTextview textView15;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The constructor is private, so bind is the only way to create an instance, and bind has
   * checked every argument for null before it gets here.
   */
  private SupportHomeBinding(@NonNull CoordinatorLayout rootView, @NonNull View anchorView,
      @NonNull AppBarLayout appbar, @NonNull LinearLayout attachLay,
      @NonNull RecyclerView attachmentList, @NonNull RoboticButton bSendMail,
      @NonNull CollapsingToolbarLayout collapsingToolbar, @NonNull RoboticEditText etLeaveComment,
      @NonNull LinearLayout extraDetails, @NonNull LinearLayout groupbutton,
      @NonNull ImageView ivBack, @NonNull RoboticTextview proTipMsg,
      @NonNull RoboticTextview textView15, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.anchorView = anchorView;
    this.appbar = appbar;
    this.attachLay = attachLay;
    this.attachmentList = attachmentList;
    this.bSendMail = bSendMail;
    this.collapsingToolbar = collapsingToolbar;
    this.etLeaveComment = etLeaveComment;
    this.extraDetails = extraDetails;
    this.groupbutton = groupbutton;
    this.ivBack = ivBack;
    this.proTipMsg = proTipMsg;
    this.textView15 = textView15;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater builds no layout params from a container; the caller attaches
   * getRoot() wherever it needs.
   */
  @NonNull
  public static SupportHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The tree is always inflated with attachToRoot false and added by hand only when attachToParent
   * is true, so the view added and the view bound are the same root. Passing parent still lets the
   * inflater build layout params for it. When attachToParent is true, parent must be non-null or
   * addView throws.
   */
  @NonNull
  public static SupportHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.support_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findChildViewById searches the descendants of rootView, not rootView itself, and the IDs are
   * checked in a fixed order. rootView must be a CoordinatorLayout, or the cast in the final
   * return throws ClassCastException after all lookups have passed.
   */
  @NonNull
  public static SupportHomeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block to the exception below.
    int id;
    // id is set before each lookup, so at a break it holds the ID that failed. For example, if
    // anchor_view and appbar are found but attach_lay is not, the message names attach_lay and the
    // later ten IDs are never checked.
    missingId: {
      id = R.id.anchor_view;
      View anchorView = ViewBindings.findChildViewById(rootView, id);
      if (anchorView == null) {
        break missingId;
      }

      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.attach_lay;
      LinearLayout attachLay = ViewBindings.findChildViewById(rootView, id);
      if (attachLay == null) {
        break missingId;
      }

      id = R.id.attachment_list;
      RecyclerView attachmentList = ViewBindings.findChildViewById(rootView, id);
      if (attachmentList == null) {
        break missingId;
      }

      id = R.id.b_send_mail;
      RoboticButton bSendMail = ViewBindings.findChildViewById(rootView, id);
      if (bSendMail == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.et_leave_comment;
      RoboticEditText etLeaveComment = ViewBindings.findChildViewById(rootView, id);
      if (etLeaveComment == null) {
        break missingId;
      }

      id = R.id.extra_details;
      LinearLayout extraDetails = ViewBindings.findChildViewById(rootView, id);
      if (extraDetails == null) {
        break missingId;
      }

      id = R.id.groupbutton;
      LinearLayout groupbutton = ViewBindings.findChildViewById(rootView, id);
      if (groupbutton == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.pro_tip_msg;
      RoboticTextview proTipMsg = ViewBindings.findChildViewById(rootView, id);
      if (proTipMsg == null) {
        break missingId;
      }

      id = R.id.textView15;
      RoboticTextview textView15 = ViewBindings.findChildViewById(rootView, id);
      if (textView15 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new SupportHomeBinding((CoordinatorLayout) rootView, anchorView, appbar, attachLay,
          attachmentList, bSendMail, collapsingToolbar, etLeaveComment, extraDetails, groupbutton,
          ivBack, proTipMsg, textView15, toolbar);
    }
    // getResourceName turns the failing integer ID back into its resource name, so the error names
    // the layout ID rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
