/*
 * Binds one row of the resell offer list. The resell_offer_list_row layout is inflated, its child
 * views are found by ID, and they are exposed as final fields, with the root LinearLayout returned
 * by getRoot. Both inflate overloads end in bind. bind looks up each required child in a fixed
 * order and builds the holder only when every lookup succeeds. At the first absent ID it throws a
 * NullPointerException naming that resource. The object keeps no state beyond these view
 * references, which are set once in the private constructor.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.DMSansBoldTextview;
import co.quadano.sdk.utils.DMSansRegularTextview;
import co.quadano.sdk.utils.RoboticBoldTextview;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

@SuppressWarnings("unchecked")
public final class ResellOfferListRowBinding implements ViewBinding {
  /**
   * Root of the inflated row; parentFramelayout refers to this same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @Nullable
  public final RelativeLayout activeResellView;

  @Nullable
  public final RoboticMediumTextview dataText;

  @Nullable
  public final RoboticTextview divideView;

  @Nullable
  public final ImageView ivFlag;

  @Nullable
  public final LinearLayout llAction;

  /**
   * Not found by ID: bind casts the root view itself into this field, so it is always the same
   * LinearLayout that getRoot returns.
   */
  @NonNull
  public final LinearLayout parentFramelayout;

  @Nullable
  public final RoboticMediumTextview remainingDataText;

  @Nullable
  public final DMSansRegularTextview soldMsg;

  @Nullable
  public final RelativeLayout soldResellView;

  @Nullable
  public final RoboticBoldTextview tvAction;

  @Nullable
  public final RoboticTextview tvDaysLeft;

  @Nullable
  public final RoboticBoldTextview tvDeList;

  @Nullable
  public final DMSansBoldTextview tvListedPrice;

  @Nullable
  public final RoboticBoldTextview tvShare;

  @Nullable
  public final RoboticTextview tvSoldDaysLeft;

  @Nullable
  public final RoboticBoldTextview tvSoldPrice;

  /**
   * Private, so instances come only from bind, once every child lookup has returned a view.
   */
  private ResellOfferListRowBinding(@NonNull LinearLayout rootView,
      @Nullable RelativeLayout activeResellView, @Nullable RoboticMediumTextview dataText,
      @Nullable RoboticTextview divideView, @Nullable ImageView ivFlag,
      @Nullable LinearLayout llAction, @NonNull LinearLayout parentFramelayout,
      @Nullable RoboticMediumTextview remainingDataText, @Nullable DMSansRegularTextview soldMsg,
      @Nullable RelativeLayout soldResellView, @Nullable RoboticBoldTextview tvAction,
      @Nullable RoboticTextview tvDaysLeft, @Nullable RoboticBoldTextview tvDeList,
      @Nullable DMSansBoldTextview tvListedPrice, @Nullable RoboticBoldTextview tvShare,
      @Nullable RoboticTextview tvSoldDaysLeft, @Nullable RoboticBoldTextview tvSoldPrice) {
    this.rootView = rootView;
    this.activeResellView = activeResellView;
    this.dataText = dataText;
    this.divideView = divideView;
    this.ivFlag = ivFlag;
    this.llAction = llAction;
    this.parentFramelayout = parentFramelayout;
    this.remainingDataText = remainingDataText;
    this.soldMsg = soldMsg;
    this.soldResellView = soldResellView;
    this.tvAction = tvAction;
    this.tvDaysLeft = tvDaysLeft;
    this.tvDeList = tvDeList;
    this.tvListedPrice = tvListedPrice;
    this.tvShare = tvShare;
    this.tvSoldDaysLeft = tvSoldDaysLeft;
    this.tvSoldPrice = tvSoldPrice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and attachToParent false, so the caller must add getRoot to a container
   * itself.
   */
  @NonNull
  public static ResellOfferListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ResellOfferListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when a parent is given, so the returned view is the
    // row's own root and not the parent. The parent still lets the inflater build layout params
    // suited to it. The row is then added by hand only when attachToParent is true.
    View root = inflater.inflate(R.layout.resell_offer_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The freshly inflated tree goes through the same checks as an externally supplied view.
    return bind(root);
  }

  @NonNull
  public static ResellOfferListRowBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up at each step, so after a break it names the first child that
    // was missing.
    int id;
    // Labeled block: any failed lookup breaks out to the error path after it, and reaching the
    // return inside means all sixteen children were found.
    missingId: {
      id = R.id.activeResellView;
      // findChildViewById searches the descendants of rootView for the ID and returns null when
      // none matches; the result is cast to the declared type on assignment.
      RelativeLayout activeResellView = ViewBindings.findChildViewById(rootView, id);
      if (activeResellView == null) {
        break missingId;
      }

      id = R.id.data_text;
      RoboticMediumTextview dataText = ViewBindings.findChildViewById(rootView, id);
      if (dataText == null) {
        break missingId;
      }

      id = R.id.divideView;
      RoboticTextview divideView = ViewBindings.findChildViewById(rootView, id);
      if (divideView == null) {
        break missingId;
      }

      id = R.id.ivFlag;
      ImageView ivFlag = ViewBindings.findChildViewById(rootView, id);
      if (ivFlag == null) {
        break missingId;
      }

      id = R.id.llAction;
      LinearLayout llAction = ViewBindings.findChildViewById(rootView, id);
      if (llAction == null) {
        break missingId;
      }

      // The root is reused here instead of searched for, so no null check is needed; a root that
      // is not a LinearLayout fails this cast with ClassCastException.
      LinearLayout parentFramelayout = (LinearLayout) rootView;

      id = R.id.remaining_data_text;
      RoboticMediumTextview remainingDataText = ViewBindings.findChildViewById(rootView, id);
      if (remainingDataText == null) {
        break missingId;
      }

      id = R.id.soldMsg;
      DMSansRegularTextview soldMsg = ViewBindings.findChildViewById(rootView, id);
      if (soldMsg == null) {
        break missingId;
      }

      id = R.id.soldResellView;
      RelativeLayout soldResellView = ViewBindings.findChildViewById(rootView, id);
      if (soldResellView == null) {
        break missingId;
      }

      id = R.id.tvAction;
      RoboticBoldTextview tvAction = ViewBindings.findChildViewById(rootView, id);
      if (tvAction == null) {
        break missingId;
      }

      id = R.id.tvDaysLeft;
      RoboticTextview tvDaysLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvDaysLeft == null) {
        break missingId;
      }

      id = R.id.tvDeList;
      RoboticBoldTextview tvDeList = ViewBindings.findChildViewById(rootView, id);
      if (tvDeList == null) {
        break missingId;
      }

      id = R.id.tvListedPrice;
      DMSansBoldTextview tvListedPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvListedPrice == null) {
        break missingId;
      }

      id = R.id.tvShare;
      RoboticBoldTextview tvShare = ViewBindings.findChildViewById(rootView, id);
      if (tvShare == null) {
        break missingId;
      }

      id = R.id.tvSoldDaysLeft;
      RoboticTextview tvSoldDaysLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvSoldDaysLeft == null) {
        break missingId;
      }

      id = R.id.tvSoldPrice;
      RoboticBoldTextview tvSoldPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvSoldPrice == null) {
        break missingId;
      }

      // Every argument is non-null at this point; the root is cast again for the private rootView
      // field.
      return new ResellOfferListRowBinding((LinearLayout) rootView, activeResellView, dataText,
          divideView, ivFlag, llAction, parentFramelayout, remainingDataText, soldMsg,
          soldResellView, tvAction, tvDaysLeft, tvDeList, tvListedPrice, tvShare, tvSoldDaysLeft,
          tvSoldPrice);
    }
    // getResourceName turns the numeric ID into its full resource name for the message. For
    // example, if only soldMsg is absent, the first six lookups pass, id holds R.id.soldMsg at the
    // break, and the message ends with that ID's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
