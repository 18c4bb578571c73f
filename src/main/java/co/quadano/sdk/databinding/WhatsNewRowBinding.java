/*
 * Binds one row of the whats_new_row layout, whose root is a CardView, to its image, four text
 * views and a FrameLayout. As in the other bindings, inflate creates the row and bind resolves its
 * children or throws, naming the first missing ID. A difference is that the cardView field is the
 * root itself, taken by cast instead of a lookup, so it cannot be reported as missing. The
 * four-argument inflate form with a parent and no attach suits list rows, where the container adds
 * the view itself.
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

public final class WhatsNewRowBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * The same object as rootView, so cardView and getRoot() always refer to one view.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView ivCircle;

  @NonNull
  public final RoboticMediumTextview ivDate;

  @NonNull
  public final RoboticMediumTextview ivSubTitle;

  @NonNull
  public final RoboticMediumTextview ivTitle;

  @NonNull
  public final RoboticMediumTextview ivVersion;

  @NonNull
  public final FrameLayout parentFramelayout;

  private WhatsNewRowBinding(@NonNull CardView rootView, @NonNull CardView cardView,
      @NonNull ImageView ivCircle, @NonNull RoboticMediumTextview ivDate,
      @NonNull RoboticMediumTextview ivSubTitle, @NonNull RoboticMediumTextview ivTitle,
      @NonNull RoboticMediumTextview ivVersion, @NonNull FrameLayout parentFramelayout) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.ivCircle = ivCircle;
    this.ivDate = ivDate;
    this.ivSubTitle = ivSubTitle;
    this.ivTitle = ivTitle;
    this.ivVersion = ivVersion;
    this.parentFramelayout = parentFramelayout;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static WhatsNewRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a row with no parent layout params; a row view for a list usually comes from the
    // three-argument overload instead.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WhatsNewRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the row take its layout params. Attachment stays false here and
    // happens only through addView, so a null parent with attachToParent true throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.whats_new_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WhatsNewRowBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      // Cast before any lookup. A root that is not a CardView throws ClassCastException here,
      // before any missing-ID check runs.
      CardView cardView = (CardView) rootView;

      // The child lookups start here. The root is never searched by ID, so only these six
      // descendants can trigger the missing-view exception.
      id = R.id.iv_circle;
      ImageView ivCircle = ViewBindings.findChildViewById(rootView, id);
      if (ivCircle == null) {
        break missingId;
      }

      id = R.id.iv_date;
      RoboticMediumTextview ivDate = ViewBindings.findChildViewById(rootView, id);
      if (ivDate == null) {
        break missingId;
      }

      id = R.id.iv_sub_title;
      RoboticMediumTextview ivSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (ivSubTitle == null) {
        break missingId;
      }

      id = R.id.iv_title;
      RoboticMediumTextview ivTitle = ViewBindings.findChildViewById(rootView, id);
      if (ivTitle == null) {
        break missingId;
      }

      id = R.id.iv_version;
      RoboticMediumTextview ivVersion = ViewBindings.findChildViewById(rootView, id);
      if (ivVersion == null) {
        break missingId;
      }

      id = R.id.parent_framelayout;
      // Last lookup. If only parent_framelayout is absent, the five earlier views resolve and the
      // exception names parent_framelayout.
      FrameLayout parentFramelayout = ViewBindings.findChildViewById(rootView, id);
      if (parentFramelayout == null) {
        break missingId;
      }

      // The root is cast a second time and passed alongside cardView, which holds the same
      // reference, filling both the private root and the public field.
      return new WhatsNewRowBinding((CardView) rootView, cardView, ivCircle, ivDate, ivSubTitle,
          ivTitle, ivVersion, parentFramelayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
