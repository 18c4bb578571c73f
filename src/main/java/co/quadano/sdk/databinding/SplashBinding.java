/*
 * Binds the splash layout, exposing a LinearLayout named loading, a RoboticTextview message and a
 * logo image under a LinearLayout root. bind must find all three ids or it throws, so a binding
 * never holds a null field.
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
import co.quadano.sdk.utils.RoboticTextview;

public final class SplashBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout loading;

  /**
   * The view under the msg id has to be a RoboticTextview, because bind assigns the looked-up view
   * straight into this type.
   */
  @NonNull
  public final RoboticTextview msg;

  @NonNull
  public final ImageView sessionStartLogo;

  private SplashBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout loading,
      @NonNull RoboticTextview msg, @NonNull ImageView sessionStartLogo) {
    this.rootView = rootView;
    this.loading = loading;
    this.msg = msg;
    this.sessionStartLogo = sessionStartLogo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only for layout params; attaching happens below, so the returned root
    // is the splash root and not the parent.
    View root = inflater.inflate(R.layout.splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    missingId: {
      id = R.id.loading;
      LinearLayout loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.msg;
      RoboticTextview msg = ViewBindings.findChildViewById(rootView, id);
      if (msg == null) {
        break missingId;
      }

      id = R.id.session_start_logo;
      ImageView sessionStartLogo = ViewBindings.findChildViewById(rootView, id);
      if (sessionStartLogo == null) {
        break missingId;
      }

      // The root doubles as the binding's root, so the cast needs it to be a LinearLayout.
      return new SplashBinding((LinearLayout) rootView, loading, msg, sessionStartLogo);
    }
    // On a miss, id is the one whose lookup failed: with loading present but msg absent, the
    // exception names msg and session_start_logo is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
