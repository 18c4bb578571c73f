/*
 * Holds direct references to the views of one prepaid pack row: texts for credits, cost, actual
 * price and offer name, a tick image, and the layouts around them. Both inflate methods inflate
 * the row layout and pass its root to bind, and bind can also be called on a root inflated
 * elsewhere. bind resolves eleven child views in a fixed order and builds the instance only when
 * all are found, so each public field is non-null once construction returns.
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
import co.quadano.sdk.utils.RoboticBoldTextview;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticMediumstrikethroughTextView;

public final class PrePaidPackItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoboticBoldTextview creditsLabel;

  @NonNull
  public final RelativeLayout layoutFg;

  @NonNull
  public final LinearLayout leftChild;

  @NonNull
  public final LinearLayout middleChild;

  @NonNull
  public final LinearLayout parentFramelayout;

  @NonNull
  public final LinearLayout rightChild;

  @NonNull
  public final RoboticMediumTextview textviewPlanCost;

  @NonNull
  public final RoboticBoldTextview textviewPlanCredits;

  @NonNull
  public final ImageView tick;

  @NonNull
  public final RoboticMediumstrikethroughTextView tvActualPrice;

  @NonNull
  public final RoboticMediumTextview tvOfferName;

  private PrePaidPackItemBinding(@NonNull LinearLayout rootView,
      @NonNull RoboticBoldTextview creditsLabel, @NonNull RelativeLayout layoutFg,
      @NonNull LinearLayout leftChild, @NonNull LinearLayout middleChild,
      @NonNull LinearLayout parentFramelayout, @NonNull LinearLayout rightChild,
      @NonNull RoboticMediumTextview textviewPlanCost,
      @NonNull RoboticBoldTextview textviewPlanCredits, @NonNull ImageView tick,
      @NonNull RoboticMediumstrikethroughTextView tvActualPrice,
      @NonNull RoboticMediumTextview tvOfferName) {
    this.rootView = rootView;
    this.creditsLabel = creditsLabel;
    this.layoutFg = layoutFg;
    this.leftChild = leftChild;
    this.middleChild = middleChild;
    this.parentFramelayout = parentFramelayout;
    this.rightChild = rightChild;
    this.textviewPlanCost = textviewPlanCost;
    this.textviewPlanCredits = textviewPlanCredits;
    this.tick = tick;
    this.tvActualPrice = tvActualPrice;
    this.tvOfferName = tvOfferName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrePaidPackItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated row gets no layout parameters from a container and is not
    // attached anywhere. The caller must add getRoot to a parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrePaidPackItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced off here and done by the addView below, which keeps inflation and
    // attachment separate. A true attachToParent with a null parent reaches addView on null.
    View root = inflater.inflate(R.layout.pre_paid_pack_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrePaidPackItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Lookups run in the listed order and the block breaks at the first null, so only the first
    // absent id is reported. For example, if both tick and tv_offer_name are missing, id still
    // holds R.id.tick when the block exits, and the message names tick.
    missingId: {
      id = R.id.credits_label;
      RoboticBoldTextview creditsLabel = ViewBindings.findChildViewById(rootView, id);
      if (creditsLabel == null) {
        break missingId;
      }

      id = R.id.layout_fg;
      RelativeLayout layoutFg = ViewBindings.findChildViewById(rootView, id);
      if (layoutFg == null) {
        break missingId;
      }

      id = R.id.left_child;
      LinearLayout leftChild = ViewBindings.findChildViewById(rootView, id);
      if (leftChild == null) {
        break missingId;
      }

      id = R.id.middle_child;
      LinearLayout middleChild = ViewBindings.findChildViewById(rootView, id);
      if (middleChild == null) {
        break missingId;
      }

      id = R.id.parent_framelayout;
      LinearLayout parentFramelayout = ViewBindings.findChildViewById(rootView, id);
      if (parentFramelayout == null) {
        break missingId;
      }

      id = R.id.right_child;
      LinearLayout rightChild = ViewBindings.findChildViewById(rootView, id);
      if (rightChild == null) {
        break missingId;
      }

      id = R.id.textview_plan_cost;
      RoboticMediumTextview textviewPlanCost = ViewBindings.findChildViewById(rootView, id);
      if (textviewPlanCost == null) {
        break missingId;
      }

      id = R.id.textview_plan_credits;
      RoboticBoldTextview textviewPlanCredits = ViewBindings.findChildViewById(rootView, id);
      if (textviewPlanCredits == null) {
        break missingId;
      }

      id = R.id.tick;
      ImageView tick = ViewBindings.findChildViewById(rootView, id);
      if (tick == null) {
        break missingId;
      }

      id = R.id.tv_actual_price;
      RoboticMediumstrikethroughTextView tvActualPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvActualPrice == null) {
        break missingId;
      }

      id = R.id.tv_offer_name;
      RoboticMediumTextview tvOfferName = ViewBindings.findChildViewById(rootView, id);
      if (tvOfferName == null) {
        break missingId;
      }

      // The root cast happens only here, after all lookups succeed, so a root of another type
      // passes every lookup and then fails with ClassCastException.
      return new PrePaidPackItemBinding((LinearLayout) rootView, creditsLabel, layoutFg, leftChild,
          middleChild, parentFramelayout, rightChild, textviewPlanCost, textviewPlanCredits, tick,
          tvActualPrice, tvOfferName);
    }
    // getResourceName turns the stored int into a full name of the form package:id/entry, so the
    // message shows a readable resource name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
