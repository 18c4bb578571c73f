/*
 * Binds the trans_history_row layout and exposes fourteen public fields. Thirteen are children
 * found by ID, and parentFramelayout is the LinearLayout root itself. inflate builds the tree and
 * passes it to bind, which resolves the children in a fixed order and builds the instance only
 * when all are found. If a child is missing, bind throws with the first missing ID; if the root is
 * not a LinearLayout, it throws ClassCastException. getRoot and parentFramelayout return the same
 * object.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

public final class TransHistoryRowBinding implements ViewBinding {
  /**
   * The root is private here, but the same object is also public as parentFramelayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TableRow actionLay;

  @NonNull
  public final ImageView googlePaymentIcon;

  /**
   * ivDivider and statusBullet are held as plain View, so only View methods are available on them
   * without a cast.
   */
  @NonNull
  public final View ivDivider;

  @NonNull
  public final RelativeLayout layoutFg;

  @NonNull
  public final RoboticTextview packCredits;

  @NonNull
  public final RoboticTextview packName;

  @NonNull
  public final LinearLayout parentFramelayout;

  @NonNull
  public final ImageView paymentIcon;

  @NonNull
  public final RoboticTextview paymentName;

  @NonNull
  public final ImageView reviewArrow;

  @NonNull
  public final RoboticMediumTextview status;

  @NonNull
  public final View statusBullet;

  @NonNull
  public final TableRow statusRow;

  @NonNull
  public final RoboticMediumTextview textViewPrice;

  private TransHistoryRowBinding(@NonNull LinearLayout rootView, @NonNull TableRow actionLay,
      @NonNull ImageView googlePaymentIcon, @NonNull View ivDivider,
      @NonNull RelativeLayout layoutFg, @NonNull RoboticTextview packCredits,
      @NonNull RoboticTextview packName, @NonNull LinearLayout parentFramelayout,
      @NonNull ImageView paymentIcon, @NonNull RoboticTextview paymentName,
      @NonNull ImageView reviewArrow, @NonNull RoboticMediumTextview status,
      @NonNull View statusBullet, @NonNull TableRow statusRow,
      @NonNull RoboticMediumTextview textViewPrice) {
    this.rootView = rootView;
    this.actionLay = actionLay;
    this.googlePaymentIcon = googlePaymentIcon;
    this.ivDivider = ivDivider;
    this.layoutFg = layoutFg;
    this.packCredits = packCredits;
    this.packName = packName;
    this.parentFramelayout = parentFramelayout;
    this.paymentIcon = paymentIcon;
    this.paymentName = paymentName;
    this.reviewArrow = reviewArrow;
    this.status = status;
    this.statusBullet = statusBullet;
    this.statusRow = statusRow;
    this.textViewPrice = textViewPrice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TransHistoryRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TransHistoryRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params; the root is added to parent by hand when
    // attachToParent is true, and that path needs a non-null parent.
    View root = inflater.inflate(R.layout.trans_history_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransHistoryRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block to the exception below.
    int id;
    // Lookups run in the same order as the constructor parameters. For example, if only status is
    // missing, nine lookups succeed first, id holds R.id.status at the break, and status_bullet,
    // status_row and textView_price are never checked.
    missingId: {
      id = R.id.action_lay;
      TableRow actionLay = ViewBindings.findChildViewById(rootView, id);
      if (actionLay == null) {
        break missingId;
      }

      id = R.id.google_payment_icon;
      ImageView googlePaymentIcon = ViewBindings.findChildViewById(rootView, id);
      if (googlePaymentIcon == null) {
        break missingId;
      }

      id = R.id.iv_divider;
      View ivDivider = ViewBindings.findChildViewById(rootView, id);
      if (ivDivider == null) {
        break missingId;
      }

      id = R.id.layout_fg;
      RelativeLayout layoutFg = ViewBindings.findChildViewById(rootView, id);
      if (layoutFg == null) {
        break missingId;
      }

      id = R.id.pack_credits;
      RoboticTextview packCredits = ViewBindings.findChildViewById(rootView, id);
      if (packCredits == null) {
        break missingId;
      }

      id = R.id.pack_name;
      RoboticTextview packName = ViewBindings.findChildViewById(rootView, id);
      if (packName == null) {
        break missingId;
      }

      // parentFramelayout is the root, taken by cast because findChildViewById never matches
      // rootView itself. The cast sits between lookups, so a non-LinearLayout root passes the
      // first six checks and then throws ClassCastException here, before payment_icon is looked
      // up.
      LinearLayout parentFramelayout = (LinearLayout) rootView;

      id = R.id.payment_icon;
      ImageView paymentIcon = ViewBindings.findChildViewById(rootView, id);
      if (paymentIcon == null) {
        break missingId;
      }

      id = R.id.payment_name;
      RoboticTextview paymentName = ViewBindings.findChildViewById(rootView, id);
      if (paymentName == null) {
        break missingId;
      }

      id = R.id.review_arrow;
      ImageView reviewArrow = ViewBindings.findChildViewById(rootView, id);
      if (reviewArrow == null) {
        break missingId;
      }

      id = R.id.status;
      RoboticMediumTextview status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.status_bullet;
      View statusBullet = ViewBindings.findChildViewById(rootView, id);
      if (statusBullet == null) {
        break missingId;
      }

      id = R.id.status_row;
      TableRow statusRow = ViewBindings.findChildViewById(rootView, id);
      if (statusRow == null) {
        break missingId;
      }

      // textView_price keeps its mixed-case ID and is the last check, so it is reported only when
      // all earlier views exist.
      id = R.id.textView_price;
      RoboticMediumTextview textViewPrice = ViewBindings.findChildViewById(rootView, id);
      if (textViewPrice == null) {
        break missingId;
      }

      // rootView is cast again here and passed as the root, while the earlier cast result goes in
      // as parentFramelayout; both name the same view.
      return new TransHistoryRowBinding((LinearLayout) rootView, actionLay, googlePaymentIcon,
          ivDivider, layoutFg, packCredits, packName, parentFramelayout, paymentIcon, paymentName,
          reviewArrow, status, statusBullet, statusRow, textViewPrice);
    }
    // getResourceName converts the ID left in id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
