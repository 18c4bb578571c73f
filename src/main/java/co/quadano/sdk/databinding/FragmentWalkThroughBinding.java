/*
 * Binds the fragment_walk_through layout to typed fields. The layout has a ConstraintLayout root
 * holding a RoboticButton, a DotsIndicator, two FrameLayouts and a WrapContentHeightViewPager.
 * inflate builds the tree and can attach it. bind finds the five children by id and returns the
 * binding only if every one is present; otherwise it throws a NullPointerException with the
 * missing child's resource name.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.WrapContentHeightViewPager;

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

public final class FragmentWalkThroughBinding implements ViewBinding {
  /**
   * The ConstraintLayout root; bind obtains it by casting the view it is given, so getRoot returns
   * that exact view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoboticButton buttonNext;

  @NonNull
  public final DotsIndicator dotsIndicator;

  @NonNull
  public final FrameLayout frameLayoutSkip;

  @NonNull
  public final FrameLayout frameNext;

  @NonNull
  public final WrapContentHeightViewPager wrapContentHeightViewPager;

  /**
   * Reachable only through bind, which passes five views already checked non-null.
   */
  private FragmentWalkThroughBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoboticButton buttonNext, @NonNull DotsIndicator dotsIndicator,
      @NonNull FrameLayout frameLayoutSkip, @NonNull FrameLayout frameNext,
      @NonNull WrapContentHeightViewPager wrapContentHeightViewPager) {
    this.rootView = rootView;
    this.buttonNext = buttonNext;
    this.dotsIndicator = dotsIndicator;
    this.frameLayoutSkip = frameLayoutSkip;
    this.frameNext = frameNext;
    this.wrapContentHeightViewPager = wrapContentHeightViewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWalkThroughBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so nothing is attached and the root's layout_ attributes go unresolved
    // until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWalkThroughBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the View handed to bind is the layout root; attaching then uses
    // addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_walk_through, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWalkThroughBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookups run in the order buttonNext, dotsIndicator, frameLayoutSkip, frameNext,
    // wrapContentHeightViewPager. If, say, frameNext is absent, id is left at R.id.frameNext and
    // the pager is never searched.
    missingId: {
      id = R.id.buttonNext;
      RoboticButton buttonNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonNext == null) {
        break missingId;
      }

      id = R.id.dotsIndicator;
      DotsIndicator dotsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (dotsIndicator == null) {
        break missingId;
      }

      id = R.id.frameLayoutSkip;
      FrameLayout frameLayoutSkip = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutSkip == null) {
        break missingId;
      }

      id = R.id.frameNext;
      FrameLayout frameNext = ViewBindings.findChildViewById(rootView, id);
      if (frameNext == null) {
        break missingId;
      }

      id = R.id.wrapContentHeightViewPager;
      WrapContentHeightViewPager wrapContentHeightViewPager = ViewBindings.findChildViewById(rootView, id);
      if (wrapContentHeightViewPager == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the layout root is not a ConstraintLayout.
      return new FragmentWalkThroughBinding((ConstraintLayout) rootView, buttonNext, dotsIndicator,
          frameLayoutSkip, frameNext, wrapContentHeightViewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
