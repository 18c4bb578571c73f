/*
 * Binds the placeholder_listrow layout, a CardView root containing a FrameLayout and a reward icon
 * view. The root is exposed twice, as rootView through getRoot and as the public cardView field.
 * bind finds the two children in order and throws a NullPointerException naming the first missing
 * one. Both inflate overloads pass through bind.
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

public final class PlaceholderListrowBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final FrameLayout parentFramelayout;

  /**
   * Typed as a plain View, so any view class with the reward_icon ID satisfies the lookup.
   */
  @NonNull
  public final View rewardIcon;

  private PlaceholderListrowBinding(@NonNull CardView rootView, @NonNull CardView cardView,
      @NonNull FrameLayout parentFramelayout, @NonNull View rewardIcon) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.parentFramelayout = parentFramelayout;
    this.rewardIcon = rewardIcon;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaceholderListrowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlaceholderListrowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // addView runs only when attachment is requested, and then parent must be non-null.
    View root = inflater.inflate(R.layout.placeholder_listrow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlaceholderListrowBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    // cardView is taken by casting rather than searching, because findChildViewById looks only
    // below the root. The parent_framelayout check runs before reward_icon, so if both are missing
    // the message names parent_framelayout.
    missingId: {
      // The root card itself is the card view.
      CardView cardView = (CardView) rootView;

      id = R.id.parent_framelayout;
      FrameLayout parentFramelayout = ViewBindings.findChildViewById(rootView, id);
      if (parentFramelayout == null) {
        break missingId;
      }

      id = R.id.reward_icon;
      View rewardIcon = ViewBindings.findChildViewById(rootView, id);
      if (rewardIcon == null) {
        break missingId;
      }

      // A root that is not a CardView would already have failed at the earlier cast, so this
      // second cast cannot throw once the lookups succeed.
      return new PlaceholderListrowBinding((CardView) rootView, cardView, parentFramelayout,
          rewardIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
