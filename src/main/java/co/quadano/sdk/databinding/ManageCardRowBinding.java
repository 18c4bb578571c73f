/*
 * Gives typed access to the views of the manage_card_row layout, so callers can reach them without
 * repeated id lookups. A caller either inflates the layout through an inflate overload or passes a
 * view that is already inflated to bind. Both routes end in bind, which looks up each required
 * child by id and only then builds the instance through the private constructor. If any child is
 * missing, bind throws a NullPointerException naming that id, so an instance exists only when all
 * eight children were found.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticTextview;

public final class ManageCardRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionLay;

  @NonNull
  public final RoboticTextview cardName;

  @NonNull
  public final RoboticTextview expiresDetails;

  @NonNull
  public final RoboticTextview maskedCardInfoView;

  @NonNull
  public final AppCompatImageView maskedCheckDelete;

  @NonNull
  public final AppCompatImageView maskedCheckIcon;

  @NonNull
  public final AppCompatImageView maskedIconView;

  @NonNull
  public final LinearLayout savedCard;

  /**
   * Private, so instances come only from bind, after every lookup has returned a view.
   */
  private ManageCardRowBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout actionLay,
      @NonNull RoboticTextview cardName, @NonNull RoboticTextview expiresDetails,
      @NonNull RoboticTextview maskedCardInfoView, @NonNull AppCompatImageView maskedCheckDelete,
      @NonNull AppCompatImageView maskedCheckIcon, @NonNull AppCompatImageView maskedIconView,
      @NonNull LinearLayout savedCard) {
    this.rootView = rootView;
    this.actionLay = actionLay;
    this.cardName = cardName;
    this.expiresDetails = expiresDetails;
    this.maskedCardInfoView = maskedCardInfoView;
    this.maskedCheckDelete = maskedCheckDelete;
    this.maskedCheckIcon = maskedCheckIcon;
    this.maskedIconView = maskedIconView;
    this.savedCard = savedCard;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManageCardRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no parent supplies layout params for the root, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManageCardRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so that its layout params apply to the root. Attaching is always
    // false here and is done by hand below, so the inflater returns the row itself rather than the
    // parent.
    View root = inflater.inflate(R.layout.manage_card_row, parent, false);
    // If attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManageCardRowBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id before searching, then breaks out of this labeled block when
    // the result is null. After the block, id holds the first id that was not found.
    missingId: {
      id = R.id.action_lay;
      LinearLayout actionLay = ViewBindings.findChildViewById(rootView, id);
      if (actionLay == null) {
        break missingId;
      }

      id = R.id.card_name;
      RoboticTextview cardName = ViewBindings.findChildViewById(rootView, id);
      if (cardName == null) {
        break missingId;
      }

      id = R.id.expires_details;
      RoboticTextview expiresDetails = ViewBindings.findChildViewById(rootView, id);
      if (expiresDetails == null) {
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

      id = R.id.saved_card;
      LinearLayout savedCard = ViewBindings.findChildViewById(rootView, id);
      if (savedCard == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned a view.
      return new ManageCardRowBinding((LinearLayout) rootView, actionLay, cardName, expiresDetails,
          maskedCardInfoView, maskedCheckDelete, maskedCheckIcon, maskedIconView, savedCard);
    }
    // For example, if action_lay is present but card_name is absent, id holds R.id.card_name and
    // the message names that resource; the later ids are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
