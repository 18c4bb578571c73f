/*
 * Wraps the instruction_paywithusdc layout, whose root is a LinearLayout, with typed fields for a
 * button and three text views. The root is also exposed a second time as popupView. inflate always
 * hands its root to bind, which checks the four real lookups in order. It throws on the first one
 * missing and otherwise builds the object.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticMediumTextview;

public final class InstructionPaywithusdcBinding implements ViewBinding {
  /**
   * This field and popupView refer to the same LinearLayout, because bind sets both from rootView.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoboticButton btnOk;

  @NonNull
  public final LinearLayout popupView;

  @NonNull
  public final RoboticMediumTextview tvInstruction;

  @NonNull
  public final RoboticMediumTextview tvInstructionSubTitle;

  @NonNull
  public final RoboticMediumTextview tvInstructionTitle;

  private InstructionPaywithusdcBinding(@NonNull LinearLayout rootView,
      @NonNull RoboticButton btnOk, @NonNull LinearLayout popupView,
      @NonNull RoboticMediumTextview tvInstruction,
      @NonNull RoboticMediumTextview tvInstructionSubTitle,
      @NonNull RoboticMediumTextview tvInstructionTitle) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.popupView = popupView;
    this.tvInstruction = tvInstruction;
    this.tvInstructionSubTitle = tvInstructionSubTitle;
    this.tvInstructionTitle = tvInstructionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InstructionPaywithusdcBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and never attaches.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InstructionPaywithusdcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout's root, not the parent, reaches bind. Attaching is done
    // by hand and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.instruction_paywithusdc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstructionPaywithusdcBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // Four ids are looked up: btnOk, tvInstruction, tvInstructionSubTitle, tvInstructionTitle. A
    // break leaves id on the first one that returned null.
    missingId: {
      id = R.id.btnOk;
      RoboticButton btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      // popupView takes no lookup and no id, so it can never be the missing view. A root that is
      // not a LinearLayout fails with a ClassCastException at this cast instead.
      LinearLayout popupView = (LinearLayout) rootView;

      id = R.id.tvInstruction;
      RoboticMediumTextview tvInstruction = ViewBindings.findChildViewById(rootView, id);
      if (tvInstruction == null) {
        break missingId;
      }

      id = R.id.tvInstructionSubTitle;
      RoboticMediumTextview tvInstructionSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvInstructionSubTitle == null) {
        break missingId;
      }

      id = R.id.tvInstructionTitle;
      RoboticMediumTextview tvInstructionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvInstructionTitle == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as popupView.
      return new InstructionPaywithusdcBinding((LinearLayout) rootView, btnOk, popupView,
          tvInstruction, tvInstructionSubTitle, tvInstructionTitle);
    }
    // The message carries the failed id's resource name, in the form package:type/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
