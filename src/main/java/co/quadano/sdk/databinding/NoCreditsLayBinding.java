/*
 * Gives typed access to the no_credits_lay layout: a RelativeLayout root holding alertYes,
 * ivClose, msg and textViewTitle. Both inflate overloads end in bind, which looks up every child
 * once and throws a NullPointerException naming the first absent one. A returned binding therefore
 * never holds a null field.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticBoldTextview;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticTextview;

public final class NoCreditsLayBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RoboticButton alertYes;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final RoboticTextview msg;

  @NonNull
  public final RoboticBoldTextview textViewTitle;

  private NoCreditsLayBinding(@NonNull RelativeLayout rootView, @NonNull RoboticButton alertYes,
      @NonNull ImageView ivClose, @NonNull RoboticTextview msg,
      @NonNull RoboticBoldTextview textViewTitle) {
    this.rootView = rootView;
    this.alertYes = alertYes;
    this.ivClose = ivClose;
    this.msg = msg;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoCreditsLayBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without container layout parameters and stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoCreditsLayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the root by itself; addView below attaches it only on request, so
    // attachToParent true with a null parent fails there.
    View root = inflater.inflate(R.layout.no_credits_lay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoCreditsLayBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    missingId: {
      // The id is set before each lookup, so a break leaves it naming the failing view. With
      // alert_yes present and iv_close absent, the message names iv_close, and msg and
      // textView_title are never checked.
      id = R.id.alert_yes;
      RoboticButton alertYes = ViewBindings.findChildViewById(rootView, id);
      if (alertYes == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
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

      // The cast throws ClassCastException if the root is not a RelativeLayout, even after all
      // four lookups succeed.
      return new NoCreditsLayBinding((RelativeLayout) rootView, alertYes, ivClose, msg,
          textViewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
