/*
 * Binds the layout_resell_step_second layout, rooted in a CardView, to typed fields. inflate
 * inflates the layout and passes its root to bind. bind looks up the button, the container and the
 * text views by id, and throws a NullPointerException naming the first id it cannot find. The
 * reSellStepSecondMainView field and getRoot both return the root view itself.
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
import co.quadano.sdk.utils.DMSansMediumTextview;
import co.quadano.sdk.utils.DMSansRegularTextview;
import co.quadano.sdk.utils.RoboticButton;

public final class LayoutResellStepSecondBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final RoboticButton btnStepSubmit;

  /**
   * Never looked up: bind stores the cast root here, so it is the same object that getRoot
   * returns.
   */
  @NonNull
  public final CardView reSellStepSecondMainView;

  @NonNull
  public final LinearLayout reSellStepSecondView;

  @NonNull
  public final DMSansRegularTextview stepSecondCount;

  @NonNull
  public final DMSansMediumTextview stepSecondMsg;

  @NonNull
  public final DMSansMediumTextview stepSecondTitle;

  @NonNull
  public final DMSansMediumTextview tvStepSecondTitleMsg;

  /**
   * Private; every argument comes from bind after its null checks, so the public fields are always
   * set.
   */
  private LayoutResellStepSecondBinding(@NonNull CardView rootView,
      @NonNull RoboticButton btnStepSubmit, @NonNull CardView reSellStepSecondMainView,
      @NonNull LinearLayout reSellStepSecondView, @NonNull DMSansRegularTextview stepSecondCount,
      @NonNull DMSansMediumTextview stepSecondMsg, @NonNull DMSansMediumTextview stepSecondTitle,
      @NonNull DMSansMediumTextview tvStepSecondTitleMsg) {
    this.rootView = rootView;
    this.btnStepSubmit = btnStepSubmit;
    this.reSellStepSecondMainView = reSellStepSecondMainView;
    this.reSellStepSecondView = reSellStepSecondView;
    this.stepSecondCount = stepSecondCount;
    this.stepSecondMsg = stepSecondMsg;
    this.stepSecondTitle = stepSecondTitle;
    this.tvStepSecondTitleMsg = tvStepSecondTitleMsg;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutResellStepSecondBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutResellStepSecondBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent only to get layout params; false keeps the returned view at this
    // layout's root, which bind expects.
    View root = inflater.inflate(R.layout.layout_resell_step_second, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutResellStepSecondBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // A null lookup breaks out of this block to the throw, with id naming the view that was
    // missing; only the first missing id is reported.
    missingId: {
      id = R.id.btnStepSubmit;
      RoboticButton btnStepSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnStepSubmit == null) {
        break missingId;
      }

      // Uses the root directly, so no id is set and this step cannot cause the missing-view error;
      // a root that is not a CardView throws ClassCastException here.
      CardView reSellStepSecondMainView = (CardView) rootView;

      id = R.id.reSellStepSecondView;
      LinearLayout reSellStepSecondView = ViewBindings.findChildViewById(rootView, id);
      if (reSellStepSecondView == null) {
        break missingId;
      }

      id = R.id.stepSecondCount;
      DMSansRegularTextview stepSecondCount = ViewBindings.findChildViewById(rootView, id);
      if (stepSecondCount == null) {
        break missingId;
      }

      id = R.id.stepSecondMsg;
      DMSansMediumTextview stepSecondMsg = ViewBindings.findChildViewById(rootView, id);
      if (stepSecondMsg == null) {
        break missingId;
      }

      id = R.id.stepSecondTitle;
      DMSansMediumTextview stepSecondTitle = ViewBindings.findChildViewById(rootView, id);
      if (stepSecondTitle == null) {
        break missingId;
      }

      id = R.id.tvStepSecondTitleMsg;
      DMSansMediumTextview tvStepSecondTitleMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvStepSecondTitleMsg == null) {
        break missingId;
      }

      // Reached only when all five looked-up views exist; the root appears twice, as rootView and
      // as reSellStepSecondMainView.
      return new LayoutResellStepSecondBinding((CardView) rootView, btnStepSubmit,
          reSellStepSecondMainView, reSellStepSecondView, stepSecondCount, stepSecondMsg,
          stepSecondTitle, tvStepSecondTitleMsg);
    }
    // getResourceName gives the package:type/entry name of the failing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
