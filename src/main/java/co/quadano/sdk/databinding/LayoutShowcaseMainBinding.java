/*
 * Holds the root FrameLayout of layout_showcase_main and its one required child,
 * fragmentShowCaseView. inflate always inflates detached, adds the root to the parent only on
 * request, then calls bind. bind throws a NullPointerException naming the id if the child is
 * missing.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;

public final class LayoutShowcaseMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout fragmentShowCaseView;

  private LayoutShowcaseMainBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout fragmentShowCaseView) {
    this.rootView = rootView;
    this.fragmentShowCaseView = fragmentShowCaseView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutShowcaseMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutShowcaseMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout root itself rather than the parent.
    View root = inflater.inflate(R.layout.layout_showcase_main, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutShowcaseMainBinding bind(@NonNull View rootView) {
    // The lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.fragmentShowCaseView;
      FrameLayout fragmentShowCaseView = ViewBindings.findChildViewById(rootView, id);
      if (fragmentShowCaseView == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails here with a ClassCastException.
      return new LayoutShowcaseMainBinding((FrameLayout) rootView, fragmentShowCaseView);
    }
    // id still holds the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
