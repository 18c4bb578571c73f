/*
 * Binds the forgot_password_otpenter layout, whose root is a LinearLayout, to ten children,
 * including a country code picker, an OTP input widget, a plain EditText, a countdown text and
 * phone labels. inflate creates the view tree and bind resolves every id in a fixed order. bind
 * returns a binding only when all ten views exist and otherwise throws with the resource name of
 * the first missing one. The binding holds only final references and no other state.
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

import com.hbb20.CountryCodePicker;
import com.mukesh.OtpView;

public final class ForgotPasswordOtpenterBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the view it receives to LinearLayout before storing it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView buttonSubmit;

  @NonNull
  public final CountryCodePicker ccpLoadFullNumber;

  @NonNull
  public final RoboticMediumTextview countDown;

  /**
   * A plain EditText resolved from R.id.et_otp, separate from the otpView widget bound from
   * R.id.otp_view.
   */
  @NonNull
  public final EditText etOtp;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final OtpView otpView;

  @NonNull
  public final RoboticTextview phLabel;

  @NonNull
  public final LinearLayout phLayout;

  @NonNull
  public final RoboticBoldTextview textViewPhone;

  @NonNull
  public final RoboticMediumTextview textViewTopBarTitle;

  /**
   * Only bind calls this, after null-checking all ten children.
   */
  private ForgotPasswordOtpenterBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView buttonSubmit, @NonNull CountryCodePicker ccpLoadFullNumber,
      @NonNull RoboticMediumTextview countDown, @NonNull EditText etOtp, @NonNull ImageView ivBack,
      @NonNull OtpView otpView, @NonNull RoboticTextview phLabel, @NonNull LinearLayout phLayout,
      @NonNull RoboticBoldTextview textViewPhone,
      @NonNull RoboticMediumTextview textViewTopBarTitle) {
    this.rootView = rootView;
    this.buttonSubmit = buttonSubmit;
    this.ccpLoadFullNumber = ccpLoadFullNumber;
    this.countDown = countDown;
    this.etOtp = etOtp;
    this.ivBack = ivBack;
    this.otpView = otpView;
    this.phLabel = phLabel;
    this.phLayout = phLayout;
    this.textViewPhone = textViewPhone;
    this.textViewTopBarTitle = textViewTopBarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForgotPasswordOtpenterBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attachment; the returned root has no parent until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForgotPasswordOtpenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation returns the layout's own root even when a parent is given; the parent
    // only shapes the root's layout params here.
    View root = inflater.inflate(R.layout.forgot_password_otpenter, parent, false);
    if (attachToParent) {
      // Assumes parent is non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForgotPasswordOtpenterBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing id is reported.
    int id;
    missingId: {
      id = R.id.button_submit;
      ImageView buttonSubmit = ViewBindings.findChildViewById(rootView, id);
      if (buttonSubmit == null) {
        break missingId;
      }

      // Library widget types such as CountryCodePicker go through the same generic lookup, whose
      // return type is inferred from the assignment, so a view of the wrong type fails with
      // ClassCastException rather than the missing-view error.
      id = R.id.ccp_loadFullNumber;
      CountryCodePicker ccpLoadFullNumber = ViewBindings.findChildViewById(rootView, id);
      if (ccpLoadFullNumber == null) {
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

      id = R.id.ph_layout;
      LinearLayout phLayout = ViewBindings.findChildViewById(rootView, id);
      if (phLayout == null) {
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

      // All ten lookups have succeeded; a root that is not a LinearLayout throws
      // ClassCastException at this cast.
      return new ForgotPasswordOtpenterBinding((LinearLayout) rootView, buttonSubmit,
          ccpLoadFullNumber, countDown, etOtp, ivBack, otpView, phLabel, phLayout, textViewPhone,
          textViewTopBarTitle);
    }
    // Example: if everything up to ph_layout resolves but textView_phone does not, id holds
    // R.id.textView_phone and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
