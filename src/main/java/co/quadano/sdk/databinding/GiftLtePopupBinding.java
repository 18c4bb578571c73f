/*
 * Turns the gift_lte_popup layout into an object with one typed field per required view, so
 * callers never look views up themselves. Both inflate overloads build the view tree and pass it
 * to bind. bind finds each child by id and calls the private constructor only after every lookup
 * has succeeded, so a finished instance never holds a null view. The only state is these final
 * references, fixed at construction.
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
import co.quadano.sdk.utils.DMSansMediumTextview;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

public final class GiftLtePopupBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind fills it by casting the view it received, so it is the same object
   * that inflate created or that the caller passed to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoboticButton btnCopy;

  @NonNull
  public final RoboticButton btnShare;

  @NonNull
  public final TableRow giftLay;

  @NonNull
  public final LinearLayout giftShareLay;

  @NonNull
  public final DMSansMediumTextview tvGiftUrl;

  @NonNull
  public final RoboticMediumTextview tvGreetingMsg;

  @NonNull
  public final RoboticTextview tvMsg;

  @NonNull
  public final RoboticTextview tvShareMsg;

  private GiftLtePopupBinding(@NonNull LinearLayout rootView, @NonNull RoboticButton btnCopy,
      @NonNull RoboticButton btnShare, @NonNull TableRow giftLay,
      @NonNull LinearLayout giftShareLay, @NonNull DMSansMediumTextview tvGiftUrl,
      @NonNull RoboticMediumTextview tvGreetingMsg, @NonNull RoboticTextview tvMsg,
      @NonNull RoboticTextview tvShareMsg) {
    this.rootView = rootView;
    this.btnCopy = btnCopy;
    this.btnShare = btnShare;
    this.giftLay = giftLay;
    this.giftShareLay = giftShareLay;
    this.tvGiftUrl = tvGiftUrl;
    this.tvGreetingMsg = tvGreetingMsg;
    this.tvMsg = tvMsg;
    this.tvShareMsg = tvShareMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GiftLtePopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent. The inflated root therefore gets no layout params from a container and
    // is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GiftLtePopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the layout's own root rather than the
    // parent. The parent only supplies layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.gift_lte_popup, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GiftLtePopupBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id in id before searching, so a break leaves id naming the first
    // missing view in lookup order. For example, if btnCopy is found but btnShare is not, the
    // exception names btnShare and the later lookups never run.
    missingId: {
      id = R.id.btnCopy;
      RoboticButton btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btnShare;
      RoboticButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.giftLay;
      TableRow giftLay = ViewBindings.findChildViewById(rootView, id);
      if (giftLay == null) {
        break missingId;
      }

      id = R.id.giftShareLay;
      LinearLayout giftShareLay = ViewBindings.findChildViewById(rootView, id);
      if (giftShareLay == null) {
        break missingId;
      }

      id = R.id.tvGiftUrl;
      DMSansMediumTextview tvGiftUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvGiftUrl == null) {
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

      id = R.id.tvShareMsg;
      RoboticTextview tvShareMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvShareMsg == null) {
        break missingId;
      }

      // The cast assumes the layout's top-level view is a LinearLayout. Any other root type throws
      // ClassCastException here instead of the missing-view error.
      return new GiftLtePopupBinding((LinearLayout) rootView, btnCopy, btnShare, giftLay,
          giftShareLay, tvGiftUrl, tvGreetingMsg, tvMsg, tvShareMsg);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full
    // package:type/entry name, so the message shows a readable view name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
