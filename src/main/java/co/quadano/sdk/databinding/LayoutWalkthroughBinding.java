/*
 * View binding for a walkthrough screen on a ConstraintLayout root. bind resolves two image views,
 * a bottom LinearLayout and three text views by id, in a fixed order. It constructs the binding
 * only when all six exist, and otherwise throws a NullPointerException with the missing resource
 * name. Both inflate overloads inflate the layout detached and then bind it.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.PoppinsRegularTextView;
import co.quadano.sdk.utils.PoppinsSemiBoldTextView;

public final class LayoutWalkthroughBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageViewFullScreen;

  @NonNull
  public final ImageView imageViewTransparent;

  @NonNull
  public final LinearLayout linearBottom;

  @NonNull
  public final PoppinsRegularTextView textViewDescription;

  @NonNull
  public final PoppinsRegularTextView textViewSubTitle;

  @NonNull
  public final PoppinsSemiBoldTextView textViewTitle;

  /**
   * Private, because bind is the only way in, so every field is non-null once built.
   */
  private LayoutWalkthroughBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageViewFullScreen, @NonNull ImageView imageViewTransparent,
      @NonNull LinearLayout linearBottom, @NonNull PoppinsRegularTextView textViewDescription,
      @NonNull PoppinsRegularTextView textViewSubTitle,
      @NonNull PoppinsSemiBoldTextView textViewTitle) {
    this.rootView = rootView;
    this.imageViewFullScreen = imageViewFullScreen;
    this.imageViewTransparent = imageViewTransparent;
    this.linearBottom = linearBottom;
    this.textViewDescription = textViewDescription;
    this.textViewSubTitle = textViewSubTitle;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWalkthroughBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWalkthroughBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. When attachToParent is true the view is added next,
    // and parent must then be non-null.
    View root = inflater.inflate(R.layout.layout_walkthrough, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWalkthroughBinding bind(@NonNull View rootView) {
    int id;
    // In this labeled block, a null lookup breaks out with id set to that view's id. Only a full
    // pass reaches the return.
    missingId: {
      id = R.id.imageViewFullScreen;
      ImageView imageViewFullScreen = ViewBindings.findChildViewById(rootView, id);
      if (imageViewFullScreen == null) {
        break missingId;
      }

      id = R.id.imageViewTransparent;
      ImageView imageViewTransparent = ViewBindings.findChildViewById(rootView, id);
      if (imageViewTransparent == null) {
        break missingId;
      }

      // linearBottom is a child found by id, not the root, even though both are layouts.
      id = R.id.linearBottom;
      LinearLayout linearBottom = ViewBindings.findChildViewById(rootView, id);
      if (linearBottom == null) {
        break missingId;
      }

      id = R.id.textViewDescription;
      PoppinsRegularTextView textViewDescription = ViewBindings.findChildViewById(rootView, id);
      if (textViewDescription == null) {
        break missingId;
      }

      id = R.id.textViewSubTitle;
      PoppinsRegularTextView textViewSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewSubTitle == null) {
        break missingId;
      }

      // textViewTitle is declared with a different text view class from the other two. A view with
      // this id of an incompatible class fails at the assignment with ClassCastException.
      id = R.id.textViewTitle;
      PoppinsSemiBoldTextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so the layout's top element must be one.
      return new LayoutWalkthroughBinding((ConstraintLayout) rootView, imageViewFullScreen,
          imageViewTransparent, linearBottom, textViewDescription, textViewSubTitle, textViewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
