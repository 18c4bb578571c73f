/*
 * Binds the enter_password layout, whose root is a LinearLayout, to eleven typed child references.
 * inflate builds the tree, detached unless attachToParent asks for attachment, and delegates to
 * bind. bind resolves ids in a fixed order, stops at the first one it cannot find, and turns that
 * id into a resource name for the exception message. Once constructed, every field holds a
 * non-null view, so callers need no null checks.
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
import co.quadano.sdk.utils.RoboticBoldTextview;
import co.quadano.sdk.utils.RoboticEditText;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class EnterPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView buttonNext;

  @NonNull
  public final TextInputEditText editTextPassword;

  @NonNull
  public final RoboticTextview emailLabel;

  /**
   * Bound to R.id.email_layout, which is a different id from the one behind emailLayout1.
   */
  @NonNull
  public final LinearLayout emailLayout;

  /**
   * Bound to R.id.emailLayout, not R.id.email_layout, and typed as TextInputLayout rather than
   * LinearLayout.
   */
  @NonNull
  public final TextInputLayout emailLayout1;

  @NonNull
  public final RoboticEditText emailText;

  @NonNull
  public final TextInputLayout etPasswordLayout;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RoboticMediumTextview needHelp;

  @NonNull
  public final RoboticTextview textView12;

  @NonNull
  public final RoboticBoldTextview textViewPhone;

  /**
   * Private, so instances arise only through bind, which has already checked every argument for
   * null.
   */
  private EnterPasswordBinding(@NonNull LinearLayout rootView, @NonNull ImageView buttonNext,
      @NonNull TextInputEditText editTextPassword, @NonNull RoboticTextview emailLabel,
      @NonNull LinearLayout emailLayout, @NonNull TextInputLayout emailLayout1,
      @NonNull RoboticEditText emailText, @NonNull TextInputLayout etPasswordLayout,
      @NonNull ImageView ivBack, @NonNull RoboticMediumTextview needHelp,
      @NonNull RoboticTextview textView12, @NonNull RoboticBoldTextview textViewPhone) {
    this.rootView = rootView;
    this.buttonNext = buttonNext;
    this.editTextPassword = editTextPassword;
    this.emailLabel = emailLabel;
    this.emailLayout = emailLayout;
    this.emailLayout1 = emailLayout1;
    this.emailText = emailText;
    this.etPasswordLayout = etPasswordLayout;
    this.ivBack = ivBack;
    this.needHelp = needHelp;
    this.textView12 = textView12;
    this.textViewPhone = textViewPhone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnterPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the result is left unattached, and the caller must place getRoot into a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnterPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, so the returned view is the layout root
    // itself, which bind needs to search and cast; parent here only supplies layout params.
    View root = inflater.inflate(R.layout.enter_password, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnterPasswordBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing id is reported.
    int id;
    missingId: {
      id = R.id.button_next;
      ImageView buttonNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonNext == null) {
        break missingId;
      }

      // Example: if button_next resolves but this view does not, id holds R.id.editText_password
      // when the break runs, and that is the name reported below.
      id = R.id.editText_password;
      TextInputEditText editTextPassword = ViewBindings.findChildViewById(rootView, id);
      if (editTextPassword == null) {
        break missingId;
      }

      id = R.id.email_label;
      RoboticTextview emailLabel = ViewBindings.findChildViewById(rootView, id);
      if (emailLabel == null) {
        break missingId;
      }

      id = R.id.email_layout;
      LinearLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.emailLayout;
      TextInputLayout emailLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout1 == null) {
        break missingId;
      }

      id = R.id.email_text;
      RoboticEditText emailText = ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      id = R.id.etPasswordLayout;
      TextInputLayout etPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (etPasswordLayout == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.need_help;
      RoboticMediumTextview needHelp = ViewBindings.findChildViewById(rootView, id);
      if (needHelp == null) {
        break missingId;
      }

      id = R.id.textView12;
      RoboticTextview textView12 = ViewBindings.findChildViewById(rootView, id);
      if (textView12 == null) {
        break missingId;
      }

      id = R.id.textView_phone;
      RoboticBoldTextview textViewPhone = ViewBindings.findChildViewById(rootView, id);
      if (textViewPhone == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type throws
      // ClassCastException here rather than the missing-view error.
      return new EnterPasswordBinding((LinearLayout) rootView, buttonNext, editTextPassword,
          emailLabel, emailLayout, emailLayout1, emailText, etPasswordLayout, ivBack, needHelp,
          textView12, textViewPhone);
    }
    // Reached only through a break, so id is the lookup that returned null; getResourceName turns
    // it into the package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning a partial binding keeps the non-null promise on every field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
