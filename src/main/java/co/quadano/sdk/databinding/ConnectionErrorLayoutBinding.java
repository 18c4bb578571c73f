/*
 * Binds the connection_error_layout, whose root LinearLayout is also exposed as connectionError
 * and which must contain a retryTab child. bind checks only retryTab and throws
 * NullPointerException naming it if it is absent.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;

public final class ConnectionErrorLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout connectionError;

  @NonNull
  public final LinearLayout retryTab;

  /**
   * connectionError and rootView receive the same object from bind.
   */
  private ConnectionErrorLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout connectionError, @NonNull LinearLayout retryTab) {
    this.rootView = rootView;
    this.connectionError = connectionError;
    this.retryTab = retryTab;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConnectionErrorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConnectionErrorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. Attachment, if asked for, happens through addView, which
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.connection_error_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConnectionErrorLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root itself fills the connectionError role, so it needs no lookup and cannot be
      // missing. The cast throws ClassCastException if the root is not a LinearLayout.
      LinearLayout connectionError = (LinearLayout) rootView;

      id = R.id.retry_tab;
      LinearLayout retryTab = ViewBindings.findChildViewById(rootView, id);
      if (retryTab == null) {
        break missingId;
      }

      return new ConnectionErrorLayoutBinding((LinearLayout) rootView, connectionError, retryTab);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
