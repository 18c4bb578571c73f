/*
 * Binds the in_app_purchase_item layout, whose root is a CardView, to typed fields for five child
 * views. It looks up the same five ids, in the same order, as InAppBuySubscriptionPackItemBinding,
 * but inflates a different layout. Callers go through inflate, which always ends in bind, or call
 * bind on a root they already hold. Construction succeeds only when every required view is
 * present.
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

public final class InAppPurchaseItemBinding implements ViewBinding {
  /**
   * This is the inflated root, returned by getRoot. A root that is not a CardView makes bind throw
   * a ClassCastException.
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

  private InAppPurchaseItemBinding(@NonNull CardView rootView,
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
  public static InAppPurchaseItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InAppPurchaseItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for the root's layout params. The view is added to it below when
    // attachToParent is true, so that flag needs a non-null parent.
    View root = inflater.inflate(R.layout.in_app_purchase_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InAppPurchaseItemBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // Each step stores its id before the lookup, so a break leaves id naming the view that was
    // missing. Later ids are not checked after the first failure.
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

      // The cast repeats the root type check. The children were already checked for null above.
      return new InAppPurchaseItemBinding((CardView) rootView, creditsLabel, ivSelect, popularTag,
          tagName, textviewPlanCost);
    }
    // The exception message ends with the missing id's resource name, in the form
    // package:type/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
