/*
 * Binds the vpn_notification_activate_alert layout, whose root is a LinearLayout, to eight typed
 * child views: two images, a nested layout, a button and four text views. inflate creates the
 * hierarchy and hands its root to bind. bind resolves the children one by one and stops at the
 * first absent ID. The finished object holds only final references, so it reflects the views
 * exactly as they were when it was bound. Code that shows this alert reads the fields, such as
 * startSession and ivClose, and attaches getRoot to its window or container.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

public final class VpnNotificationActivateAlertBinding implements ViewBinding {
  /**
   * Returned by getRoot, typed as LinearLayout so callers need no cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final RoboticMediumTextview notificationHeader;

  @NonNull
  public final ImageView notificationImg;

  @NonNull
  public final LinearLayout notificationLay;

  @NonNull
  public final RoboticMediumTextview notificationMsg;

  @NonNull
  public final RoboticButton startSession;

  @NonNull
  public final RoboticMediumTextview textViewTitle;

  @NonNull
  public final RoboticTextview tvNotificationText;

  private VpnNotificationActivateAlertBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivClose, @NonNull RoboticMediumTextview notificationHeader,
      @NonNull ImageView notificationImg, @NonNull LinearLayout notificationLay,
      @NonNull RoboticMediumTextview notificationMsg, @NonNull RoboticButton startSession,
      @NonNull RoboticMediumTextview textViewTitle, @NonNull RoboticTextview tvNotificationText) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.notificationHeader = notificationHeader;
    this.notificationImg = notificationImg;
    this.notificationLay = notificationLay;
    this.notificationMsg = notificationMsg;
    this.startSession = startSession;
    this.textViewTitle = textViewTitle;
    this.tvNotificationText = tvNotificationText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VpnNotificationActivateAlertBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating a detached root with no parent to take layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VpnNotificationActivateAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false even when attachToParent is true. The parent is passed only for
    // layout params, and adding the root is done separately, so the root is added exactly once. A
    // true attachToParent with a null parent fails at addView with NullPointerException.
    View root = inflater.inflate(R.layout.vpn_notification_activate_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VpnNotificationActivateAlertBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Lookups run in the order of the constructor arguments, and id is reassigned before each one.
    // With eight required views, the first one missing decides the message. If iv_close and
    // notification_header exist but notification_img does not, the later five are never searched
    // and the exception names notification_img.
    missingId: {
      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.notification_header;
      RoboticMediumTextview notificationHeader = ViewBindings.findChildViewById(rootView, id);
      if (notificationHeader == null) {
        break missingId;
      }

      id = R.id.notification_img;
      ImageView notificationImg = ViewBindings.findChildViewById(rootView, id);
      if (notificationImg == null) {
        break missingId;
      }

      id = R.id.notification_lay;
      LinearLayout notificationLay = ViewBindings.findChildViewById(rootView, id);
      if (notificationLay == null) {
        break missingId;
      }

      id = R.id.notification_msg;
      RoboticMediumTextview notificationMsg = ViewBindings.findChildViewById(rootView, id);
      if (notificationMsg == null) {
        break missingId;
      }

      id = R.id.start_session;
      RoboticButton startSession = ViewBindings.findChildViewById(rootView, id);
      if (startSession == null) {
        break missingId;
      }

      id = R.id.textView_title;
      RoboticMediumTextview textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.tv_notification_text;
      RoboticTextview tvNotificationText = ViewBindings.findChildViewById(rootView, id);
      if (tvNotificationText == null) {
        break missingId;
      }

      // Every local is non-null here, which is what the @NonNull fields promise. The cast requires
      // the root passed to bind to be a LinearLayout.
      return new VpnNotificationActivateAlertBinding((LinearLayout) rootView, ivClose,
          notificationHeader, notificationImg, notificationLay, notificationMsg, startSession,
          textViewTitle, tvNotificationText);
    }
    // getResourceName turns the integer ID into its full resource name, so the message identifies
    // the view rather than showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
