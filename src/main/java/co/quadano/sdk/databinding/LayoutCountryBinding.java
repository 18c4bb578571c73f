/*
 * Wraps the inflated country row layout and keeps typed references to its flag image, row
 * container, root list-row layout and name text, so callers reach these views without their own
 * lookups. Both inflate overloads build the view tree and pass it to bind, which resolves every
 * child or throws before any binding object is created.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticTextview;

public final class LayoutCountryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCountryFlag;

  @NonNull
  public final RelativeLayout layoutRow;

  /**
   * This is the same object as rootView, because bind assigns it from the cast root rather than
   * from a child lookup.
   */
  @NonNull
  public final LinearLayout listRowLay;

  @NonNull
  public final RoboticTextview tvCountryName;

  private LayoutCountryBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivCountryFlag,
      @NonNull RelativeLayout layoutRow, @NonNull LinearLayout listRowLay,
      @NonNull RoboticTextview tvCountryName) {
    this.rootView = rootView;
    this.ivCountryFlag = ivCountryFlag;
    this.layoutRow = layoutRow;
    this.listRowLay = listRowLay;
    this.tvCountryName = tvCountryName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCountryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the new root gets no layout parameters from a container and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCountryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the parent supply layout parameters
    // without adding the view, and the view is then added at most once below. When attachToParent
    // is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.layout_country, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCountryBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups run in a fixed order and the first null breaks out, so with ivCountryFlag found and
    // layoutRow missing, id still holds R.id.layoutRow and the message names that view.
    missingId: {
      id = R.id.ivCountryFlag;
      ImageView ivCountryFlag = ViewBindings.findChildViewById(rootView, id);
      if (ivCountryFlag == null) {
        break missingId;
      }

      id = R.id.layoutRow;
      RelativeLayout layoutRow = ViewBindings.findChildViewById(rootView, id);
      if (layoutRow == null) {
        break missingId;
      }

      // The root is not searched for, so id is left unchanged here, and a root that is not a
      // LinearLayout throws ClassCastException instead of the missing-view error.
      LinearLayout listRowLay = (LinearLayout) rootView;

      id = R.id.tvCountryName;
      RoboticTextview tvCountryName = ViewBindings.findChildViewById(rootView, id);
      if (tvCountryName == null) {
        break missingId;
      }

      return new LayoutCountryBinding((LinearLayout) rootView, ivCountryFlag, layoutRow,
          listRowLay, tvCountryName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
