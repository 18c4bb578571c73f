/*
 * Gives callers typed references to the rating popup layout: a LinearLayout root with a title, a
 * RatingBar, close and submit controls, and a plain view2. inflate builds the tree and passes it
 * to bind, which resolves each child id in order. It builds the binding only when all of them are
 * found; otherwise it throws, naming the first missing id.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticBoldTextview;
import co.quadano.sdk.utils.RoboticMediumTextview;

public final class LayoutRatingPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoboticMediumTextview btnClose;

  @NonNull
  public final RoboticMediumTextview btnSubmit;

  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final RoboticBoldTextview textViewTitle;

  /**
   * Declared as plain View, so a view of any class with this id satisfies the lookup.
   */
  @NonNull
  public final View view2;

  private LayoutRatingPopupBinding(@NonNull LinearLayout rootView,
      @NonNull RoboticMediumTextview btnClose, @NonNull RoboticMediumTextview btnSubmit,
      @NonNull RatingBar ratingBar, @NonNull RoboticBoldTextview textViewTitle,
      @NonNull View view2) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnSubmit = btnSubmit;
    this.ratingBar = ratingBar;
    this.textViewTitle = textViewTitle;
    this.view2 = view2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRatingPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRatingPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and then added by hand, so the returned root is the LinearLayout itself; a
    // true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_rating_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRatingPopupBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnClose;
      RoboticMediumTextview btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnSubmit;
      RoboticMediumTextview btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.ratingBar;
      RatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      // The XML id is textView_title while the field is textViewTitle.
      id = R.id.textView_title;
      RoboticBoldTextview textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      // The cast makes bind throw ClassCastException when the root is not a LinearLayout.
      return new LayoutRatingPopupBinding((LinearLayout) rootView, btnClose, btnSubmit, ratingBar,
          textViewTitle, view2);
    }
    // Reached only after a break; id then holds the first view not found, for example
    // R.id.ratingBar when btnClose and btnSubmit exist but the rating bar does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
