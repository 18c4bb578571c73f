/*
 * Binds the rewards pro-tip notes popup, whose LinearLayout root holds a close button and a
 * message text. The rewards_protip_notes_popup layout is inflated, or an existing view is taken,
 * and both inflate overloads go through bind. bind finds the two children in order and throws a
 * NullPointerException naming the first missing one. The references are set once in the private
 * constructor.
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
import co.quadano.sdk.utils.RoboticTextview;

@SuppressWarnings("unchecked")
public final class RewardsProtipNotesPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @Nullable
  public final RoboticButton btnClose;

  @Nullable
  public final RoboticTextview tvMsg;

  /**
   * Private, so a binding is created only by bind after both children are found.
   */
  private RewardsProtipNotesPopupBinding(@NonNull LinearLayout rootView,
      @Nullable RoboticButton btnClose, @Nullable RoboticTextview tvMsg) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.tvMsg = tvMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RewardsProtipNotesPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RewardsProtipNotesPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is not attached during inflation, so the popup's own root is returned; it is added
    // to the parent only when attachToParent is true.
    View root = inflater.inflate(R.layout.rewards_protip_notes_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RewardsProtipNotesPopupBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: either null lookup breaks out with id still holding that child's ID.
    missingId: {
      id = R.id.btnClose;
      RoboticButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.tvMsg;
      RoboticTextview tvMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvMsg == null) {
        break missingId;
      }

      // Reached only with both children present; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new RewardsProtipNotesPopupBinding((LinearLayout) rootView, btnClose, tvMsg);
    }
    // Resolves the numeric ID left by the failed lookup to its resource name, which the exception
    // message then carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
