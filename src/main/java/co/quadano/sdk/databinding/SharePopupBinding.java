/*
 * Holds typed references to the views of the share_popup layout, so callers can reach the close
 * and share icons, the URL text, the four social rows and the two message texts without looking
 * each one up. A caller either uses inflate, which builds the tree and hands it to bind, or calls
 * bind on a tree that already exists. bind resolves every required id once, then either builds the
 * instance or throws naming the first id it could not find, so every public field is set once
 * construction succeeds.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.DMSansMediumTextview;

public final class SharePopupBinding implements ViewBinding {
  /**
   * The top-level view that getRoot returns; popupView holds this same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivShare;

  @NonNull
  public final DMSansMediumTextview ivURL;

  @NonNull
  public final LinearLayout llFacebook;

  @NonNull
  public final LinearLayout llLinkedin;

  @NonNull
  public final LinearLayout llTwitter;

  @NonNull
  public final LinearLayout llWhatsapp;

  /**
   * Not found by id: bind casts the root itself into this field, so it is the same LinearLayout as
   * rootView.
   */
  @NonNull
  public final LinearLayout popupView;

  @NonNull
  public final TextView tvSellMsg;

  @NonNull
  public final TextView txtMessage;

  private SharePopupBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivClose,
      @NonNull ImageView ivShare, @NonNull DMSansMediumTextview ivURL,
      @NonNull LinearLayout llFacebook, @NonNull LinearLayout llLinkedin,
      @NonNull LinearLayout llTwitter, @NonNull LinearLayout llWhatsapp,
      @NonNull LinearLayout popupView, @NonNull TextView tvSellMsg, @NonNull TextView txtMessage) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.ivShare = ivShare;
    this.ivURL = ivURL;
    this.llFacebook = llFacebook;
    this.llLinkedin = llLinkedin;
    this.llTwitter = llTwitter;
    this.llWhatsapp = llWhatsapp;
    this.popupView = popupView;
    this.tvSellMsg = tvSellMsg;
    this.txtMessage = txtMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SharePopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, so the caller must add the returned root to a hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SharePopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the layout can take layout params from it, but attaching is left
    // false so inflate returns this layout's root rather than the parent. The addView below does
    // the attaching, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.share_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SharePopupBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    missingId: {
      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivShare;
      ImageView ivShare = ViewBindings.findChildViewById(rootView, id);
      if (ivShare == null) {
        break missingId;
      }

      id = R.id.ivURL;
      DMSansMediumTextview ivURL = ViewBindings.findChildViewById(rootView, id);
      if (ivURL == null) {
        break missingId;
      }

      id = R.id.ll_facebook;
      LinearLayout llFacebook = ViewBindings.findChildViewById(rootView, id);
      if (llFacebook == null) {
        break missingId;
      }

      id = R.id.ll_linkedin;
      LinearLayout llLinkedin = ViewBindings.findChildViewById(rootView, id);
      if (llLinkedin == null) {
        break missingId;
      }

      id = R.id.ll_twitter;
      LinearLayout llTwitter = ViewBindings.findChildViewById(rootView, id);
      if (llTwitter == null) {
        break missingId;
      }

      id = R.id.ll_whatsapp;
      LinearLayout llWhatsapp = ViewBindings.findChildViewById(rootView, id);
      if (llWhatsapp == null) {
        break missingId;
      }

      // Reuses the root, so this step can't fail and needs no id. This cast, and the one in the
      // constructor call, throw ClassCastException if the root is not a LinearLayout.
      LinearLayout popupView = (LinearLayout) rootView;

      id = R.id.tvSellMsg;
      TextView tvSellMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvSellMsg == null) {
        break missingId;
      }

      id = R.id.txtMessage;
      TextView txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      return new SharePopupBinding((LinearLayout) rootView, ivClose, ivShare, ivURL, llFacebook,
          llLinkedin, llTwitter, llWhatsapp, popupView, tvSellMsg, txtMessage);
    }
    // Reached only through a break, so id holds the id whose lookup returned null. If ivShare is
    // absent, for example, the message names ivShare and the ids after it are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
