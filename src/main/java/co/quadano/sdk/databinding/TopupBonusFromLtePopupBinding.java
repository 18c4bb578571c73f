/*
 * Gives typed access to the topup_bonus_from_lte_popup layout: a LinearLayout root, a TableRow,
 * two RoboticButton views, a RoboticMediumTextview and a RoboticTextview. The inflate overloads
 * create the tree from that layout and hand it to bind. bind checks the five child IDs in turn and
 * only then builds the instance through the private constructor. A caller holding the binding can
 * therefore use every public field without a null check.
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

public final class TopupBonusFromLtePopupBinding implements ViewBinding {
  /**
   * The root is kept private; getRoot returns it typed as LinearLayout.
   */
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

  private TopupBonusFromLtePopupBinding(@NonNull LinearLayout rootView,
      @NonNull TableRow activateLay, @NonNull RoboticButton btnActivate,
      @NonNull RoboticButton btnLater, @NonNull RoboticMediumTextview tvGreetingMsg,
      @NonNull RoboticTextview tvMsg) {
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
  public static TopupBonusFromLtePopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TopupBonusFromLtePopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for that
    // container without adding the root; the explicit addView below does the adding, and it needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.topup_bonus_from_lte_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopupBonusFromLtePopupBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block to the exception below.
    int id;
    // The IDs mix naming styles (activateLay, btnActivate, tv_msg), and each lookup must use the
    // exact name in the layout. The first one not found is the one reported. For example, if
    // btnLater is missing, activateLay and btnActivate pass, id holds R.id.btnLater, and the
    // message names it.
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

      // The root is cast to LinearLayout only here, after all five lookups pass, so a wrong root
      // type shows up as ClassCastException rather than the missing-view message.
      return new TopupBonusFromLtePopupBinding((LinearLayout) rootView, activateLay, btnActivate,
          btnLater, tvGreetingMsg, tvMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
