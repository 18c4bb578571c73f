/*
 * Holds typed references to the views of the in_app_buy_manage_subscription_pack_item layout,
 * whose root is a CardView. Both inflate methods end in bind, and a caller with an already
 * inflated root can call bind directly. bind looks up five child views by id in a fixed order and
 * constructs the object only when every lookup succeeds. The view fields are final, so they point
 * at the same views for the object's whole life.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticMediumTextview;

public final class InAppBuyManageSubscriptionPackItemBinding implements ViewBinding {
  /**
   * Root given to bind. bind casts it to CardView, so a root of any other type fails with a
   * ClassCastException.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final FrameLayout cardViewInapp;

  @NonNull
  public final RoboticMediumTextview creditsLabel;

  @NonNull
  public final FrameLayout popularTag;

  @NonNull
  public final RoboticMediumTextview tagName;

  @NonNull
  public final RoboticMediumTextview textviewPlanCost;

  /**
   * The constructor is private, so bind is the only caller, and each argument has already passed
   * bind's null check.
   */
  private InAppBuyManageSubscriptionPackItemBinding(@NonNull CardView rootView,
      @NonNull FrameLayout cardViewInapp, @NonNull RoboticMediumTextview creditsLabel,
      @NonNull FrameLayout popularTag, @NonNull RoboticMediumTextview tagName,
      @NonNull RoboticMediumTextview textviewPlanCost) {
    this.rootView = rootView;
    this.cardViewInapp = cardViewInapp;
    this.creditsLabel = creditsLabel;
    this.popularTag = popularTag;
    this.tagName = tagName;
    this.textviewPlanCost = textviewPlanCost;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static InAppBuyManageSubscriptionPackItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    // There is no parent, so the inflated root gets no layout params from one and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InAppBuyManageSubscriptionPackItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout's own root rather than the
    // parent, and bind needs that root. Attaching is done on the next line instead, which needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.in_app_buy_manage_subscription_pack_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InAppBuyManageSubscriptionPackItemBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // A break means a lookup returned null, and id still holds that lookup's id. Only the first
    // missing view is reported: if cardViewInapp is found but credits_label is not, the message
    // names credits_label.
    missingId: {
      id = R.id.cardViewInapp;
      FrameLayout cardViewInapp = ViewBindings.findChildViewById(rootView, id);
      if (cardViewInapp == null) {
        break missingId;
      }

      id = R.id.credits_label;
      RoboticMediumTextview creditsLabel = ViewBindings.findChildViewById(rootView, id);
      if (creditsLabel == null) {
        break missingId;
      }

      id = R.id.popular_tag;
      FrameLayout popularTag = ViewBindings.findChildViewById(rootView, id);
      if (popularTag == null) {
        break missingId;
      }

      id = R.id.tag_name;
      RoboticMediumTextview tagName = ViewBindings.findChildViewById(rootView, id);
      if (tagName == null) {
        break missingId;
      }

      id = R.id.textview_plan_cost;
      RoboticMediumTextview textviewPlanCost = ViewBindings.findChildViewById(rootView, id);
      if (textviewPlanCost == null) {
        break missingId;
      }

      return new InAppBuyManageSubscriptionPackItemBinding((CardView) rootView, cardViewInapp,
          creditsLabel, popularTag, tagName, textviewPlanCost);
    }
    // getResourceName gives a name of the form package:type/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
