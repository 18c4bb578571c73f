/*
 * Gives typed access to the views of a one-time-code verification screen: an OtpView and a plain
 * EditText, a countdown text, an attempt text, a phone label and number, a title, a help text, and
 * submit and back images. inflate creates the layout and passes its root to bind. bind looks up
 * ten child ids in order and throws on the first absent one; only after all are found does the
 * private constructor store them in final fields.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticBoldTextview;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

import com.mukesh.OtpView;

public final class RegisterOtpVerifyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView buttonSubmit;

  @NonNull
  public final RoboticMediumTextview countDown;

  @NonNull
  public final EditText etOtp;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RoboticMediumTextview needHelp;

  /**
   * This is a different view from etOtp, since each is found under its own id.
   */
  @NonNull
  public final OtpView otpView;

  @NonNull
  public final RoboticTextview phLabel;

  @NonNull
  public final RoboticBoldTextview textViewPhone;

  @NonNull
  public final RoboticMediumTextview textViewTopBarTitle;

  @NonNull
  public final RoboticMediumTextview tvAttempt;

  private RegisterOtpVerifyBinding(@NonNull LinearLayout rootView, @NonNull ImageView buttonSubmit,
      @NonNull RoboticMediumTextview countDown, @NonNull EditText etOtp, @NonNull ImageView ivBack,
      @NonNull RoboticMediumTextview needHelp, @NonNull OtpView otpView,
      @NonNull RoboticTextview phLabel, @NonNull RoboticBoldTextview textViewPhone,
      @NonNull RoboticMediumTextview textViewTopBarTitle, @NonNull RoboticMediumTextview tvAttempt) {
    this.rootView = rootView;
    this.buttonSubmit = buttonSubmit;
    this.countDown = countDown;
    this.etOtp = etOtp;
    this.ivBack = ivBack;
    this.needHelp = needHelp;
    this.otpView = otpView;
    this.phLabel = phLabel;
    this.textViewPhone = textViewPhone;
    this.textViewTopBarTitle = textViewTopBarTitle;
    this.tvAttempt = tvAttempt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegisterOtpVerifyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root unattached, so the caller must add getRoot to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegisterOtpVerifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is honoured by the addView below rather than by the inflater. A true flag
    // with a null parent ends in a NullPointerException at that call.
    View root = inflater.inflate(R.layout.register_otp_verify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegisterOtpVerifyBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Checks run in this fixed order, so the reported id is the first absent one. With count_down
    // and tv_attempt both missing, id stops at R.id.count_down and the later lookups never run.
    missingId: {
      // The ids button_submit, iv_back, need_help and textView_phone also appear in the
      // registration binding. Ids come from one shared R class, so the same constant finds the
      // matching view in whichever layout is bound.
      id = R.id.button_submit;
      ImageView buttonSubmit = ViewBindings.findChildViewById(rootView, id);
      if (buttonSubmit == null) {
        break missingId;
      }

      id = R.id.count_down;
      RoboticMediumTextview countDown = ViewBindings.findChildViewById(rootView, id);
      if (countDown == null) {
        break missingId;
      }

      id = R.id.et_otp;
      EditText etOtp = ViewBindings.findChildViewById(rootView, id);
      if (etOtp == null) {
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

      id = R.id.otp_view;
      OtpView otpView = ViewBindings.findChildViewById(rootView, id);
      if (otpView == null) {
        break missingId;
      }

      id = R.id.ph_label;
      RoboticTextview phLabel = ViewBindings.findChildViewById(rootView, id);
      if (phLabel == null) {
        break missingId;
      }

      id = R.id.textView_phone;
      RoboticBoldTextview textViewPhone = ViewBindings.findChildViewById(rootView, id);
      if (textViewPhone == null) {
        break missingId;
      }

      id = R.id.textView_top_bar_title;
      RoboticMediumTextview textViewTopBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTopBarTitle == null) {
        break missingId;
      }

      id = R.id.tv_attempt;
      RoboticMediumTextview tvAttempt = ViewBindings.findChildViewById(rootView, id);
      if (tvAttempt == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after every child is found, so a wrong root type
      // surfaces as ClassCastException rather than as the missing-view message.
      return new RegisterOtpVerifyBinding((LinearLayout) rootView, buttonSubmit, countDown, etOtp,
          ivBack, needHelp, otpView, phLabel, textViewPhone, textViewTopBarTitle, tvAttempt);
    }
    // The int id is turned into its resource name so the message names the absent view, for
    // example ending in id/otp_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
