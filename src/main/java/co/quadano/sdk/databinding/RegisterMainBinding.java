/*
 * Exposes the views of a registration screen: an alert row, email and invite-code inputs with
 * their labels, a TextInputEditText and a ShowHidePasswordEditText, two TextInputLayout fields,
 * submit and back images, a help text and two further text labels. inflate creates the screen from
 * its layout and hands the root to bind. bind checks sixteen child ids in turn, and the private
 * constructor assigns them to final fields only when all are present. Callers read the public
 * fields directly, and each keeps the view found at bind time.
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
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;

public final class RegisterMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout alertLay;

  @NonNull
  public final RoboticTextview alertText;

  @NonNull
  public final ImageView buttonSubmit;

  /**
   * Typed as the show-hide password widget from its library, so callers get that class's own API
   * rather than a plain EditText.
   */
  @NonNull
  public final ShowHidePasswordEditText editTextConfirm;

  @NonNull
  public final TextInputEditText editTextPassword;

  @NonNull
  public final RoboticTextview emailLabel;

  @NonNull
  public final LinearLayout emailLayout;

  /**
   * Bound from id emailLayout, while emailLayout above is bound from email_layout. The two ids are
   * distinct resources and are looked up as different view types.
   */
  @NonNull
  public final TextInputLayout emailLayout1;

  @NonNull
  public final RoboticEditText emailText;

  @NonNull
  public final TextInputLayout etPasswordLayout;

  @NonNull
  public final RoboticEditText inviteCode;

  @NonNull
  public final RoboticTextview inviteLabel;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RoboticMediumTextview needHelp;

  @NonNull
  public final RoboticTextview textCreateAccount;

  @NonNull
  public final RoboticBoldTextview textViewPhone;

  private RegisterMainBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout alertLay,
      @NonNull RoboticTextview alertText, @NonNull ImageView buttonSubmit,
      @NonNull ShowHidePasswordEditText editTextConfirm,
      @NonNull TextInputEditText editTextPassword, @NonNull RoboticTextview emailLabel,
      @NonNull LinearLayout emailLayout, @NonNull TextInputLayout emailLayout1,
      @NonNull RoboticEditText emailText, @NonNull TextInputLayout etPasswordLayout,
      @NonNull RoboticEditText inviteCode, @NonNull RoboticTextview inviteLabel,
      @NonNull ImageView ivBack, @NonNull RoboticMediumTextview needHelp,
      @NonNull RoboticTextview textCreateAccount, @NonNull RoboticBoldTextview textViewPhone) {
    this.rootView = rootView;
    this.alertLay = alertLay;
    this.alertText = alertText;
    this.buttonSubmit = buttonSubmit;
    this.editTextConfirm = editTextConfirm;
    this.editTextPassword = editTextPassword;
    this.emailLabel = emailLabel;
    this.emailLayout = emailLayout;
    this.emailLayout1 = emailLayout1;
    this.emailText = emailText;
    this.etPasswordLayout = etPasswordLayout;
    this.inviteCode = inviteCode;
    this.inviteLabel = inviteLabel;
    this.ivBack = ivBack;
    this.needHelp = needHelp;
    this.textCreateAccount = textCreateAccount;
    this.textViewPhone = textViewPhone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout passed to the constructor, which is the inflated layout's root and
    // not any container the caller supplied.
    return rootView;
  }

  @NonNull
  public static RegisterMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attaching, so the caller must add the root to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegisterMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout parameters for the root from the container,
    // while attaching waits for the explicit addView below. With attachToParent true, parent must
    // not be null.
    View root = inflater.inflate(R.layout.register_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegisterMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // A labeled block replaces nested ifs. Each null result breaks out with id already set to the
    // failing lookup, and only full success reaches the return inside the block.
    missingId: {
      id = R.id.alert_lay;
      LinearLayout alertLay = ViewBindings.findChildViewById(rootView, id);
      if (alertLay == null) {
        break missingId;
      }

      id = R.id.alert_text;
      RoboticTextview alertText = ViewBindings.findChildViewById(rootView, id);
      if (alertText == null) {
        break missingId;
      }

      id = R.id.button_submit;
      ImageView buttonSubmit = ViewBindings.findChildViewById(rootView, id);
      if (buttonSubmit == null) {
        break missingId;
      }

      // A view found under this id but of another class fails at the assignment with
      // ClassCastException, not with the missing-view message.
      id = R.id.editText_confirm;
      ShowHidePasswordEditText editTextConfirm = ViewBindings.findChildViewById(rootView, id);
      if (editTextConfirm == null) {
        break missingId;
      }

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

      id = R.id.invite_code;
      RoboticEditText inviteCode = ViewBindings.findChildViewById(rootView, id);
      if (inviteCode == null) {
        break missingId;
      }

      id = R.id.invite_label;
      RoboticTextview inviteLabel = ViewBindings.findChildViewById(rootView, id);
      if (inviteLabel == null) {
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

      id = R.id.text_create_account;
      RoboticTextview textCreateAccount = ViewBindings.findChildViewById(rootView, id);
      if (textCreateAccount == null) {
        break missingId;
      }

      id = R.id.textView_phone;
      RoboticBoldTextview textViewPhone = ViewBindings.findChildViewById(rootView, id);
      if (textViewPhone == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeed. The root cast here throws
      // ClassCastException if the layout's root is not a LinearLayout.
      return new RegisterMainBinding((LinearLayout) rootView, alertLay, alertText, buttonSubmit,
          editTextConfirm, editTextPassword, emailLabel, emailLayout, emailLayout1, emailText,
          etPasswordLayout, inviteCode, inviteLabel, ivBack, needHelp, textCreateAccount,
          textViewPhone);
    }
    // For example, a layout lacking invite_code but holding every earlier id stops at that lookup,
    // and the message ends with id/invite_code even if later ids are missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
