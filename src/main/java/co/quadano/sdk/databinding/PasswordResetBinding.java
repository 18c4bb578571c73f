/*
 * Binds the password_reset screen: a CoordinatorLayout holding an app bar, a collapsing toolbar
 * and a toolbar. It also holds three TextInputLayout fields and three TextInputEditText fields for
 * the old, new and repeated password, plus a back image and a submit button. bind resolves all
 * eleven children in a fixed order and constructs the binding only when every one exists.
 * Otherwise it throws a NullPointerException naming the first missing resource. Both inflate
 * overloads funnel into bind, so code holding a binding can use every field without null checks;
 * reading or checking the password text is left to callers through these fields.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticButton;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class PasswordResetBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final RoboticButton bSubmit;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final TextInputEditText etNewPassword;

  @NonNull
  public final TextInputEditText etOldPassword;

  @NonNull
  public final TextInputEditText etRepeatNewPassword;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextInputLayout newPasswordLayout;

  @NonNull
  public final TextInputLayout oldPasswordLayout;

  @NonNull
  public final TextInputLayout repeatPasswordLayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The constructor is private, so instances come only from bind, which has already confirmed that
   * each argument is non-null.
   */
  private PasswordResetBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull RoboticButton bSubmit, @NonNull CollapsingToolbarLayout collapsingToolbar,
      @NonNull TextInputEditText etNewPassword, @NonNull TextInputEditText etOldPassword,
      @NonNull TextInputEditText etRepeatNewPassword, @NonNull ImageView ivBack,
      @NonNull TextInputLayout newPasswordLayout, @NonNull TextInputLayout oldPasswordLayout,
      @NonNull TextInputLayout repeatPasswordLayout, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.bSubmit = bSubmit;
    this.collapsingToolbar = collapsingToolbar;
    this.etNewPassword = etNewPassword;
    this.etOldPassword = etOldPassword;
    this.etRepeatNewPassword = etRepeatNewPassword;
    this.ivBack = ivBack;
    this.newPasswordLayout = newPasswordLayout;
    this.oldPasswordLayout = oldPasswordLayout;
    this.repeatPasswordLayout = repeatPasswordLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PasswordResetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PasswordResetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters during inflation, but attachment happens only through the
    // addView call below. Passing attachToParent true with a null parent throws there.
    View root = inflater.inflate(R.layout.password_reset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasswordResetBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    missingId: {
      // Checks run top to bottom: appbar, b_submit, collapsing_toolbar, the three edit texts,
      // iv_back, the three layouts, then toolbar. If the layout lacks both iv_back and toolbar,
      // only iv_back is reported, because the block exits at the first failure.
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.b_submit;
      RoboticButton bSubmit = ViewBindings.findChildViewById(rootView, id);
      if (bSubmit == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.et_new_password;
      TextInputEditText etNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (etNewPassword == null) {
        break missingId;
      }

      id = R.id.et_old_password;
      TextInputEditText etOldPassword = ViewBindings.findChildViewById(rootView, id);
      if (etOldPassword == null) {
        break missingId;
      }

      id = R.id.et_repeat_new_password;
      TextInputEditText etRepeatNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (etRepeatNewPassword == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.newPasswordLayout;
      TextInputLayout newPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordLayout == null) {
        break missingId;
      }

      id = R.id.oldPasswordLayout;
      TextInputLayout oldPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (oldPasswordLayout == null) {
        break missingId;
      }

      id = R.id.repeatPasswordLayout;
      TextInputLayout repeatPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (repeatPasswordLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // A root that is not a CoordinatorLayout fails here with ClassCastException, after all
      // eleven lookups have already succeeded.
      return new PasswordResetBinding((CoordinatorLayout) rootView, appbar, bSubmit,
          collapsingToolbar, etNewPassword, etOldPassword, etRepeatNewPassword, ivBack,
          newPasswordLayout, oldPasswordLayout, repeatPasswordLayout, toolbar);
    }
    // Reached only through a break, when id still holds the identifier of the view whose lookup
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
