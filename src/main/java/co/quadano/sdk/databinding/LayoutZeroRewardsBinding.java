/*
 * View binding for a zero-rewards block: bind finds one CardView by id and exposes the
 * LinearLayout root both as getRoot and as llZeroRewards.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;

public final class LayoutZeroRewardsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView card1;

  @NonNull
  public final LinearLayout llZeroRewards;

  private LayoutZeroRewardsBinding(@NonNull LinearLayout rootView, @NonNull CardView card1,
      @NonNull LinearLayout llZeroRewards) {
    this.rootView = rootView;
    this.card1 = card1;
    this.llZeroRewards = llZeroRewards;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutZeroRewardsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutZeroRewardsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and then added by hand, so a true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.layout_zero_rewards, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutZeroRewardsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // card1 is the only lookup, so it is the only view whose absence reaches the exception
      // below.
      id = R.id.card1;
      CardView card1 = ViewBindings.findChildViewById(rootView, id);
      if (card1 == null) {
        break missingId;
      }

      // This is the root itself, not a child, so llZeroRewards and getRoot() return the same view
      // and no lookup can fail here.
      LinearLayout llZeroRewards = (LinearLayout) rootView;

      // Both casts fail with ClassCastException unless the root is a LinearLayout.
      return new LayoutZeroRewardsBinding((LinearLayout) rootView, card1, llZeroRewards);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
