/*
 * Holds typed references to the views of layout_resell_step_third, whose root is a CardView. Both
 * inflate overloads inflate the layout detached, add the root to the parent only on request, and
 * hand it to bind. bind looks up each required child by id and builds the binding only when every
 * lookup succeeds. If any child is absent, bind throws a NullPointerException naming that id. The
 * fields are final and set once in the private constructor, so one binding always refers to one
 * inflated tree.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.DMSansMediumTextview;
import co.quadano.sdk.utils.DMSansRegularTextview;
import co.quadano.sdk.utils.RoboticButton;

public final class LayoutResellStepThirdBinding implements ViewBinding {
  /**
   * The CardView the layout was inflated into; getRoot returns it.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final RoboticButton btnStepDone;

  @NonNull
  public final ImageView ivStepThird;

  /**
   * Holds the same object as rootView, because bind casts the root itself into this field instead
   * of looking up a child.
   */
  @NonNull
  public final CardView reSellStepThirdMainView;

  @NonNull
  public final LinearLayout reSellStepThirdView;

  @NonNull
  public final DMSansRegularTextview stepThirdCount;

  @NonNull
  public final DMSansMediumTextview stepThirdMsg;

  @NonNull
  public final DMSansMediumTextview stepThirdTitle;

  private LayoutResellStepThirdBinding(@NonNull CardView rootView,
      @NonNull RoboticButton btnStepDone, @NonNull ImageView ivStepThird,
      @NonNull CardView reSellStepThirdMainView, @NonNull LinearLayout reSellStepThirdView,
      @NonNull DMSansRegularTextview stepThirdCount, @NonNull DMSansMediumTextview stepThirdMsg,
      @NonNull DMSansMediumTextview stepThirdTitle) {
    this.rootView = rootView;
    this.btnStepDone = btnStepDone;
    this.ivStepThird = ivStepThird;
    this.reSellStepThirdMainView = reSellStepThirdMainView;
    this.reSellStepThirdView = reSellStepThirdView;
    this.stepThirdCount = stepThirdCount;
    this.stepThirdMsg = stepThirdMsg;
    this.stepThirdTitle = stepThirdTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutResellStepThirdBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attach false returns a detached root that takes no layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutResellStepThirdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout's own root rather than the parent, so bind
    // always receives the CardView.
    View root = inflater.inflate(R.layout.layout_resell_step_third, parent, false);
    // Precondition: parent must be non-null when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutResellStepThirdBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // Any break leaves this block past the return, so control falls to the exception below with id
    // holding the failed lookup.
    missingId: {
      id = R.id.btnStepDone;
      RoboticButton btnStepDone = ViewBindings.findChildViewById(rootView, id);
      if (btnStepDone == null) {
        break missingId;
      }

      id = R.id.ivStepThird;
      ImageView ivStepThird = ViewBindings.findChildViewById(rootView, id);
      if (ivStepThird == null) {
        break missingId;
      }

      // No lookup happens here, so a root that is not a CardView fails with a ClassCastException
      // rather than the missing-view exception.
      CardView reSellStepThirdMainView = (CardView) rootView;

      id = R.id.reSellStepThirdView;
      LinearLayout reSellStepThirdView = ViewBindings.findChildViewById(rootView, id);
      if (reSellStepThirdView == null) {
        break missingId;
      }

      id = R.id.stepThirdCount;
      DMSansRegularTextview stepThirdCount = ViewBindings.findChildViewById(rootView, id);
      if (stepThirdCount == null) {
        break missingId;
      }

      id = R.id.stepThirdMsg;
      DMSansMediumTextview stepThirdMsg = ViewBindings.findChildViewById(rootView, id);
      if (stepThirdMsg == null) {
        break missingId;
      }

      id = R.id.stepThirdTitle;
      DMSansMediumTextview stepThirdTitle = ViewBindings.findChildViewById(rootView, id);
      if (stepThirdTitle == null) {
        break missingId;
      }

      // Reached only when all five child lookups returned views.
      return new LayoutResellStepThirdBinding((CardView) rootView, btnStepDone, ivStepThird,
          reSellStepThirdMainView, reSellStepThirdView, stepThirdCount, stepThirdMsg,
          stepThirdTitle);
    }
    // getResourceName turns the failed id into its "package:type/entry" name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
