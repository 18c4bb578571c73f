/*
 * Gives typed, non-null handles to the views of the bonus_from_lte_popup layout. Both inflate
 * methods build the view tree and pass it to bind. bind looks up each required child by id and
 * throws if one is absent, so a returned binding never holds a null field.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

public final class BonusFromLtePopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TableRow activateLay;

  @NonNull
  public final RoboticButton btnActivate;

  @NonNull
  public final RoboticButton btnLater;

  @NonNull
  public final RoboticMediumTextview tvGreetingMsg;

  @NonNull
  public final RoboticTextview tvMsg;

  private BonusFromLtePopupBinding(@NonNull LinearLayout rootView, @NonNull TableRow activateLay,
      @NonNull RoboticButton btnActivate, @NonNull RoboticButton btnLater,
      @NonNull RoboticMediumTextview tvGreetingMsg, @NonNull RoboticTextview tvMsg) {
    this.rootView = rootView;
    this.activateLay = activateLay;
    this.btnActivate = btnActivate;
    this.btnLater = btnLater;
    this.tvGreetingMsg = tvGreetingMsg;
    this.tvMsg = tvMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BonusFromLtePopupBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent layout params and stays detached until the caller
    // adds getRoot() somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BonusFromLtePopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is refused so that the inflater
    // returns the new root, and addView attaches it instead. If attachToParent is true and parent
    // is null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.bonus_from_lte_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BonusFromLtePopupBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its search, so after a break id still names the missing view. Only
    // the first missing view, in this order, is reported.
    missingId: {
      id = R.id.activateLay;
      TableRow activateLay = ViewBindings.findChildViewById(rootView, id);
      if (activateLay == null) {
        break missingId;
      }

      id = R.id.btnActivate;
      RoboticButton btnActivate = ViewBindings.findChildViewById(rootView, id);
      if (btnActivate == null) {
        break missingId;
      }

      id = R.id.btnLater;
      RoboticButton btnLater = ViewBindings.findChildViewById(rootView, id);
      if (btnLater == null) {
        break missingId;
      }

      id = R.id.tvGreetingMsg;
      RoboticMediumTextview tvGreetingMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvGreetingMsg == null) {
        break missingId;
      }

      id = R.id.tv_msg;
      RoboticTextview tvMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvMsg == null) {
        break missingId;
      }

      // Requires the layout's root to be a LinearLayout; otherwise a ClassCastException is thrown.
      return new BonusFromLtePopupBinding((LinearLayout) rootView, activateLay, btnActivate,
          btnLater, tvGreetingMsg, tvMsg);
    }
    // getResourceName turns the numeric id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
