/*
 * Binds the forgot_password layout, rooted in a LinearLayout, to seven children: an alert layout
 * and an alert text, a password field and its text-input layout, next and back images, and a text
 * view. Inflation and binding are split, so a view inflated elsewhere can also be wrapped with
 * bind. bind resolves each id in a fixed order and constructs the binding only when every view
 * exists; otherwise it throws with the name of the first unresolved id.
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
import co.quadano.sdk.utils.RoboticTextview;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ForgotPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout alertLay;

  @NonNull
  public final TextView alertText;

  @NonNull
  public final ImageView buttonNext;

  @NonNull
  public final TextInputEditText editTextConfirmPassword;

  /**
   * Uses the same id name, etPasswordLayout, as the enter_password binding, but is resolved only
   * within this layout's tree.
   */
  @NonNull
  public final TextInputLayout etPasswordLayout;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RoboticTextview textCreateAccount;

  /**
   * Private constructor; every argument has already passed a null check in bind.
   */
  private ForgotPasswordBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout alertLay,
      @NonNull TextView alertText, @NonNull ImageView buttonNext,
      @NonNull TextInputEditText editTextConfirmPassword,
      @NonNull TextInputLayout etPasswordLayout, @NonNull ImageView ivBack,
      @NonNull RoboticTextview textCreateAccount) {
    this.rootView = rootView;
    this.alertLay = alertLay;
    this.alertText = alertText;
    this.buttonNext = buttonNext;
    this.editTextConfirmPassword = editTextConfirmPassword;
    this.etPasswordLayout = etPasswordLayout;
    this.ivBack = ivBack;
    this.textCreateAccount = textCreateAccount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment; the caller is responsible for placing getRoot in the view
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here lets root be the layout's own top view even when attaching, since attachment is
    // done by hand on the next lines.
    View root = inflater.inflate(R.layout.forgot_password, parent, false);
    if (attachToParent) {
      // NullPointerException if called with attachToParent true and a null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForgotPasswordBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing id is reported.
    int id;
    missingId: {
      id = R.id.alert_lay;
      LinearLayout alertLay = ViewBindings.findChildViewById(rootView, id);
      if (alertLay == null) {
        break missingId;
      }

      id = R.id.alert_text;
      TextView alertText = ViewBindings.findChildViewById(rootView, id);
      if (alertText == null) {
        break missingId;
      }

      id = R.id.button_next;
      ImageView buttonNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonNext == null) {
        break missingId;
      }

      // Example: with alert_lay, alert_text and button_next present but this view absent, the
      // break leaves id as R.id.editText_confirm_password.
      id = R.id.editText_confirm_password;
      TextInputEditText editTextConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (editTextConfirmPassword == null) {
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

      id = R.id.text_create_account;
      RoboticTextview textCreateAccount = ViewBindings.findChildViewById(rootView, id);
      if (textCreateAccount == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root; otherwise ClassCastException is thrown instead of
      // the missing-view exception.
      return new ForgotPasswordBinding((LinearLayout) rootView, alertLay, alertText, buttonNext,
          editTextConfirmPassword, etPasswordLayout, ivBack, textCreateAccount);
    }
    // id is always the lookup that failed, because every break follows its own assignment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
