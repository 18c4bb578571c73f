/*
 * Gives typed access to the seventeen views of the manage_cards screen layout, whose root is a
 * CoordinatorLayout. Callers either inflate the layout with an inflate overload or hand an
 * existing view to bind, and both paths finish in bind. bind resolves each required child by id,
 * stopping at the first one that is missing and throwing with its resource name. Only when every
 * child is found does it build the instance through the private constructor. Several child ids
 * (action_lay, card_name, expires_details, saved_card and the masked_* ones) are the same ids that
 * ManageCardRowBinding looks up in its row layout.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public final class ManageCardsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout actionLay;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final RoboticTextview cardName;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final LinearLayout defaultCard;

  @NonNull
  public final RoboticTextview expiresDetails;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RoboticTextview maskedCardInfoView;

  @NonNull
  public final AppCompatImageView maskedCheckDelete;

  @NonNull
  public final AppCompatImageView maskedCheckIcon;

  @NonNull
  public final AppCompatImageView maskedIconView;

  @NonNull
  public final RoboticMediumTextview noCard;

  @NonNull
  public final LinearLayout savedCard;

  @NonNull
  public final ShimmerFrameLayout shimmerViewContainer;

  @NonNull
  public final RecyclerView stripeSavedList;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so the only way to get an instance is through bind, after all sixteen child lookups
   * have succeeded.
   */
  private ManageCardsBinding(@NonNull CoordinatorLayout rootView, @NonNull LinearLayout actionLay,
      @NonNull AppBarLayout appbar, @NonNull RoboticTextview cardName,
      @NonNull CollapsingToolbarLayout collapsingToolbar, @NonNull LinearLayout defaultCard,
      @NonNull RoboticTextview expiresDetails, @NonNull ImageView ivBack,
      @NonNull RoboticTextview maskedCardInfoView, @NonNull AppCompatImageView maskedCheckDelete,
      @NonNull AppCompatImageView maskedCheckIcon, @NonNull AppCompatImageView maskedIconView,
      @NonNull RoboticMediumTextview noCard, @NonNull LinearLayout savedCard,
      @NonNull ShimmerFrameLayout shimmerViewContainer, @NonNull RecyclerView stripeSavedList,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.actionLay = actionLay;
    this.appbar = appbar;
    this.cardName = cardName;
    this.collapsingToolbar = collapsingToolbar;
    this.defaultCard = defaultCard;
    this.expiresDetails = expiresDetails;
    this.ivBack = ivBack;
    this.maskedCardInfoView = maskedCardInfoView;
    this.maskedCheckDelete = maskedCheckDelete;
    this.maskedCheckIcon = maskedCheckIcon;
    this.maskedIconView = maskedIconView;
    this.noCard = noCard;
    this.savedCard = savedCard;
    this.shimmerViewContainer = shimmerViewContainer;
    this.stripeSavedList = stripeSavedList;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManageCardsBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached screen: there is no parent to supply layout params for the root, and
    // nothing is added to a view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManageCardsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root that fit that parent type.
    // attachToRoot stays false so the returned view is the CoordinatorLayout itself and not the
    // parent.
    View root = inflater.inflate(R.layout.manage_cards, parent, false);
    // Attaching needs a non-null parent, since addView is then called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManageCardsBinding bind(@NonNull View rootView) {
    int id;
    // The lookups share one pattern: id is set first, and on a null result control leaves this
    // labeled block with id still naming the view that was not found. Any later code placed inside
    // the block can therefore assume that every earlier lookup succeeded.
    missingId: {
      id = R.id.action_lay;
      LinearLayout actionLay = ViewBindings.findChildViewById(rootView, id);
      if (actionLay == null) {
        break missingId;
      }

      // Lookups run in alphabetical order of id names, and that order decides which id is
      // reported. For example, if both appbar and toolbar are missing, only appbar appears in the
      // exception message, because the search stops there.
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.card_name;
      RoboticTextview cardName = ViewBindings.findChildViewById(rootView, id);
      if (cardName == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.default_card;
      LinearLayout defaultCard = ViewBindings.findChildViewById(rootView, id);
      if (defaultCard == null) {
        break missingId;
      }

      id = R.id.expires_details;
      RoboticTextview expiresDetails = ViewBindings.findChildViewById(rootView, id);
      if (expiresDetails == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.masked_card_info_view;
      RoboticTextview maskedCardInfoView = ViewBindings.findChildViewById(rootView, id);
      if (maskedCardInfoView == null) {
        break missingId;
      }

      id = R.id.masked_check_delete;
      AppCompatImageView maskedCheckDelete = ViewBindings.findChildViewById(rootView, id);
      if (maskedCheckDelete == null) {
        break missingId;
      }

      id = R.id.masked_check_icon;
      AppCompatImageView maskedCheckIcon = ViewBindings.findChildViewById(rootView, id);
      if (maskedCheckIcon == null) {
        break missingId;
      }

      id = R.id.masked_icon_view;
      AppCompatImageView maskedIconView = ViewBindings.findChildViewById(rootView, id);
      if (maskedIconView == null) {
        break missingId;
      }

      id = R.id.no_card;
      // no_card is the one child bound as RoboticMediumTextview rather than RoboticTextview, so
      // its lookup must match that type.
      RoboticMediumTextview noCard = ViewBindings.findChildViewById(rootView, id);
      if (noCard == null) {
        break missingId;
      }

      id = R.id.saved_card;
      LinearLayout savedCard = ViewBindings.findChildViewById(rootView, id);
      if (savedCard == null) {
        break missingId;
      }

      id = R.id.shimmer_view_container;
      ShimmerFrameLayout shimmerViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (shimmerViewContainer == null) {
        break missingId;
      }

      id = R.id.stripe_saved_list;
      RecyclerView stripeSavedList = ViewBindings.findChildViewById(rootView, id);
      if (stripeSavedList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view; the cast of rootView happens only
      // here, after all ids are confirmed.
      return new ManageCardsBinding((CoordinatorLayout) rootView, actionLay, appbar, cardName,
          collapsingToolbar, defaultCard, expiresDetails, ivBack, maskedCardInfoView,
          maskedCheckDelete, maskedCheckIcon, maskedIconView, noCard, savedCard, shimmerViewContainer,
          stripeSavedList, toolbar);
    }
    // getResourceName turns the numeric id into its full resource name, so the message can show
    // the id name rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
