/*
 * Binds a bottom-sheet layout with two parallel groups of three text views, one for the current
 * subscription and one for the new one, plus a button, an image view, a progress bar and row
 * layouts. Construction always runs inflate, then bind, then the private constructor. bind checks
 * eleven child ids in a fixed order and throws a NullPointerException naming the first absent one,
 * so no public field is ever null. llPermissionLayout comes from the root itself rather than from
 * a lookup, making it the same object getRoot() returns.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticMediumstrikethroughTextView;

public final class FragmentChangeSubscriptionBottomSheetBinding implements ViewBinding {
  /**
   * Holds the same object as llPermissionLayout, since bind casts the one root view for both.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoboticButton btnChange;

  @NonNull
  public final LinearLayout currentSubscriptionpriceLay;

  @NonNull
  public final ImageView ivCancel;

  @NonNull
  public final LinearLayout llPermissionLayout;

  @NonNull
  public final LinearLayout priceLay;

  @NonNull
  public final ProgressBar tempLoader;

  @NonNull
  public final RoboticMediumTextview tvCurrentSubscriptionPrice;

  @NonNull
  public final RoboticMediumstrikethroughTextView tvCurrentSubscriptionStrike;

  @NonNull
  public final RoboticMediumTextview tvCurrentSubscriptionUSG;

  @NonNull
  public final RoboticMediumTextview tvNewSubscriptionPrice;

  @NonNull
  public final RoboticMediumstrikethroughTextView tvNewSubscriptionStrike;

  @NonNull
  public final RoboticMediumTextview tvNewSubscriptionUSG;

  /**
   * Private, so every instance comes from bind, and each argument has already passed its null
   * check there.
   */
  private FragmentChangeSubscriptionBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull RoboticButton btnChange, @NonNull LinearLayout currentSubscriptionpriceLay,
      @NonNull ImageView ivCancel, @NonNull LinearLayout llPermissionLayout,
      @NonNull LinearLayout priceLay, @NonNull ProgressBar tempLoader,
      @NonNull RoboticMediumTextview tvCurrentSubscriptionPrice,
      @NonNull RoboticMediumstrikethroughTextView tvCurrentSubscriptionStrike,
      @NonNull RoboticMediumTextview tvCurrentSubscriptionUSG,
      @NonNull RoboticMediumTextview tvNewSubscriptionPrice,
      @NonNull RoboticMediumstrikethroughTextView tvNewSubscriptionStrike,
      @NonNull RoboticMediumTextview tvNewSubscriptionUSG) {
    this.rootView = rootView;
    this.btnChange = btnChange;
    this.currentSubscriptionpriceLay = currentSubscriptionpriceLay;
    this.ivCancel = ivCancel;
    this.llPermissionLayout = llPermissionLayout;
    this.priceLay = priceLay;
    this.tempLoader = tempLoader;
    this.tvCurrentSubscriptionPrice = tvCurrentSubscriptionPrice;
    this.tvCurrentSubscriptionStrike = tvCurrentSubscriptionStrike;
    this.tvCurrentSubscriptionUSG = tvCurrentSubscriptionUSG;
    this.tvNewSubscriptionPrice = tvNewSubscriptionPrice;
    this.tvNewSubscriptionStrike = tvNewSubscriptionStrike;
    this.tvNewSubscriptionUSG = tvNewSubscriptionUSG;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and attaches nothing; the caller adds getRoot() to a container later.
   */
  @NonNull
  public static FragmentChangeSubscriptionBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChangeSubscriptionBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root params suited to that parent. It still
    // returns the layout root rather than the parent, which is the tree bind expects.
    View root = inflater.inflate(R.layout.fragment_change_subscription_bottom_sheet, parent, false);
    // attachToParent true with a null parent is not allowed, because addView is called on parent
    // without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout. Otherwise the cast at the llPermissionLayout step throws
   * ClassCastException, after btnChange, currentSubscriptionpriceLay and ivCancel have been
   * checked.
   */
  @NonNull
  public static FragmentChangeSubscriptionBottomSheetBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id still held in "id".
    int id;
    missingId: {
      // Checking stops at the first break, so if both btnChange and tempLoader are absent, only
      // btnChange appears in the exception message.
      id = R.id.btnChange;
      RoboticButton btnChange = ViewBindings.findChildViewById(rootView, id);
      if (btnChange == null) {
        break missingId;
      }

      id = R.id.currentSubscriptionpriceLay;
      LinearLayout currentSubscriptionpriceLay = ViewBindings.findChildViewById(rootView, id);
      if (currentSubscriptionpriceLay == null) {
        break missingId;
      }

      id = R.id.ivCancel;
      ImageView ivCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivCancel == null) {
        break missingId;
      }

      // Not found by id and not null-checked, so this step can never cause the missing-view
      // exception.
      LinearLayout llPermissionLayout = (LinearLayout) rootView;

      id = R.id.priceLay;
      LinearLayout priceLay = ViewBindings.findChildViewById(rootView, id);
      if (priceLay == null) {
        break missingId;
      }

      id = R.id.tempLoader;
      ProgressBar tempLoader = ViewBindings.findChildViewById(rootView, id);
      if (tempLoader == null) {
        break missingId;
      }

      id = R.id.tvCurrentSubscriptionPrice;
      // The target type is inferred from the variable, so a view with this id but a different
      // class throws ClassCastException here instead of being reported as missing.
      RoboticMediumTextview tvCurrentSubscriptionPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentSubscriptionPrice == null) {
        break missingId;
      }

      id = R.id.tvCurrentSubscriptionStrike;
      // The current and new groups are checked separately, so a layout carrying only one group
      // still fails on the first id of the absent group.
      RoboticMediumstrikethroughTextView tvCurrentSubscriptionStrike = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentSubscriptionStrike == null) {
        break missingId;
      }

      id = R.id.tvCurrentSubscriptionUSG;
      RoboticMediumTextview tvCurrentSubscriptionUSG = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentSubscriptionUSG == null) {
        break missingId;
      }

      id = R.id.tvNewSubscriptionPrice;
      RoboticMediumTextview tvNewSubscriptionPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvNewSubscriptionPrice == null) {
        break missingId;
      }

      id = R.id.tvNewSubscriptionStrike;
      RoboticMediumstrikethroughTextView tvNewSubscriptionStrike = ViewBindings.findChildViewById(rootView, id);
      if (tvNewSubscriptionStrike == null) {
        break missingId;
      }

      id = R.id.tvNewSubscriptionUSG;
      RoboticMediumTextview tvNewSubscriptionUSG = ViewBindings.findChildViewById(rootView, id);
      if (tvNewSubscriptionUSG == null) {
        break missingId;
      }

      // The root is cast again and passed twice, once as rootView and once as llPermissionLayout.
      return new FragmentChangeSubscriptionBottomSheetBinding((LinearLayout) rootView, btnChange,
          currentSubscriptionpriceLay, ivCancel, llPermissionLayout, priceLay, tempLoader,
          tvCurrentSubscriptionPrice, tvCurrentSubscriptionStrike, tvCurrentSubscriptionUSG,
          tvNewSubscriptionPrice, tvNewSubscriptionStrike, tvNewSubscriptionUSG);
    }
    // Only reached by a break; getResourceName converts the held id to its package:type/entry
    // name, so the message shows which view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
