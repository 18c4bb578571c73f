/*
 * Gives typed access to the five named child views of the in_app_buy_subscription_pack_item
 * layout, whose root is a CardView. The two inflate overloads inflate the layout, attach it if
 * asked and then hand the root to bind. bind finds each child by id in a fixed order and builds
 * the object only when all five are present. Otherwise it throws, naming the first id it could not
 * find.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticMediumTextview;

public final class InAppBuySubscriptionPackItemBinding implements ViewBinding {
  /**
   * getRoot returns this root. It must be a CardView, or the cast in bind throws.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final RoboticMediumTextview creditsLabel;

  @NonNull
  public final ImageView ivSelect;

  @NonNull
  public final FrameLayout popularTag;

  @NonNull
  public final RoboticMediumTextview tagName;

  @NonNull
  public final RoboticMediumTextview textviewPlanCost;

  private InAppBuySubscriptionPackItemBinding(@NonNull CardView rootView,
      @NonNull RoboticMediumTextview creditsLabel, @NonNull ImageView ivSelect,
      @NonNull FrameLayout popularTag, @NonNull RoboticMediumTextview tagName,
      @NonNull RoboticMediumTextview textviewPlanCost) {
    this.rootView = rootView;
    this.creditsLabel = creditsLabel;
    this.ivSelect = ivSelect;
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
  public static InAppBuySubscriptionPackItemBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload never attaches, because it passes a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InAppBuySubscriptionPackItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent, even with attachToRoot false, lets the inflater give the root layout
    // params from that parent. The root is added by hand below only when attachToParent is true,
    // and that case requires a non-null parent.
    View root = inflater.inflate(R.layout.in_app_buy_subscription_pack_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InAppBuySubscriptionPackItemBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // The lookups run in declaration order: credits_label, ivSelect, popular_tag, tag_name,
    // textview_plan_cost. The first null result jumps to the throw, so later ids are never
    // checked.
    missingId: {
      id = R.id.credits_label;
      RoboticMediumTextview creditsLabel = ViewBindings.findChildViewById(rootView, id);
      if (creditsLabel == null) {
        break missingId;
      }

      id = R.id.ivSelect;
      ImageView ivSelect = ViewBindings.findChildViewById(rootView, id);
      if (ivSelect == null) {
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

      // The instance is built only once every lookup has returned a non-null view.
      return new InAppBuySubscriptionPackItemBinding((CardView) rootView, creditsLabel, ivSelect,
          popularTag, tagName, textviewPlanCost);
    }
    // id holds the id whose lookup failed. For example, if popular_tag is absent, the message ends
    // with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
