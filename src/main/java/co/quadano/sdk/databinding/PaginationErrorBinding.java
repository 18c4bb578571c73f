/*
 * Binds the pagination_error layout: a LinearLayout root holding a retry button and an error
 * message view, both required. The inflate overloads delegate to bind, which resolves the two
 * children and fails with a NullPointerException naming the first absent ID.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticMediumTextview;

public final class PaginationErrorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnRepeat;

  @NonNull
  public final RoboticMediumTextview errorMsg;

  private PaginationErrorBinding(@NonNull LinearLayout rootView, @NonNull Button btnRepeat,
      @NonNull RoboticMediumTextview errorMsg) {
    this.rootView = rootView;
    this.btnRepeat = btnRepeat;
    this.errorMsg = errorMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaginationErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PaginationErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated with attachToParent false, and addView is called separately only when
    // attachment is requested. A true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.pagination_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaginationErrorBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    missingId: {
      // btnRepeat is checked before error_msg, so when both are absent only btnRepeat appears in
      // the message.
      id = R.id.btnRepeat;
      Button btnRepeat = ViewBindings.findChildViewById(rootView, id);
      if (btnRepeat == null) {
        break missingId;
      }

      id = R.id.error_msg;
      RoboticMediumTextview errorMsg = ViewBindings.findChildViewById(rootView, id);
      if (errorMsg == null) {
        break missingId;
      }

      // Casting the root to LinearLayout throws ClassCastException for any other root type.
      return new PaginationErrorBinding((LinearLayout) rootView, btnRepeat, errorMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
