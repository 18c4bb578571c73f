/*
 * Binds the mail_sent_popup layout, a RelativeLayout root holding one button, a message text and a
 * title, to typed fields. inflate loads the layout detached, adds it to the parent only when
 * asked, and returns bind's result. bind finds the three views below the root in order and throws
 * naming the first id it cannot find.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticBoldTextview;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticTextview;

public final class MailSentPopupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * alertYes and textViewTitle use the same ids, alert_yes and textView_title, as the roaming
   * dialog binding, but each binding searches only its own root, so the two do not clash.
   */
  @NonNull
  public final RoboticButton alertYes;

  @NonNull
  public final RoboticTextview msg;

  @NonNull
  public final RoboticBoldTextview textViewTitle;

  private MailSentPopupBinding(@NonNull RelativeLayout rootView, @NonNull RoboticButton alertYes,
      @NonNull RoboticTextview msg, @NonNull RoboticBoldTextview textViewTitle) {
    this.rootView = rootView;
    this.alertYes = alertYes;
    this.msg = msg;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailSentPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MailSentPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.mail_sent_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailSentPopupBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.alert_yes;
      RoboticButton alertYes = ViewBindings.findChildViewById(rootView, id);
      if (alertYes == null) {
        break missingId;
      }

      id = R.id.msg;
      RoboticTextview msg = ViewBindings.findChildViewById(rootView, id);
      if (msg == null) {
        break missingId;
      }

      id = R.id.textView_title;
      RoboticBoldTextview textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // With all three views found, the root is cast to RelativeLayout; if it is another class
      // this throws ClassCastException, not the missing-view error.
      return new MailSentPopupBinding((RelativeLayout) rootView, alertYes, msg, textViewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
