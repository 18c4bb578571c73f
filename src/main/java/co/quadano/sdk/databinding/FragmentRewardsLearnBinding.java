/*
 * Wraps the fragment_rewards_learn layout, whose binding exposes only the root FrameLayout, so
 * bind does no child lookups and the missing-id path of the other bindings does not exist here.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import co.quadano.sdk.R;

import java.util.Objects;

public final class FragmentRewardsLearnBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FragmentRewardsLearnBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRewardsLearnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRewardsLearnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_rewards_learn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRewardsLearnBinding bind(@NonNull View rootView) {
    // Fails at once with a NullPointerException carrying the message rootView when given null,
    // instead of failing later at the cast.
    Objects.requireNonNull(rootView, "rootView");

    // A root that is not a FrameLayout throws ClassCastException here.
    return new FragmentRewardsLearnBinding((FrameLayout) rootView);
  }
}
