/*
 * Wraps the lte_provider_popup layout in a typed holder: inflate loads the layout and hands its
 * root to bind. bind looks up the done button, the country list and the close icon by id, and
 * throws if any of them is absent. The root must be a LinearLayout and is stored twice, as the
 * value getRoot returns and as popupView, so callers can reach the outer container by either name.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticButton;

public final class LteProviderPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoboticButton btnDone;

  @NonNull
  public final RecyclerView countryListView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final LinearLayout popupView;

  private LteProviderPopupBinding(@NonNull LinearLayout rootView, @NonNull RoboticButton btnDone,
      @NonNull RecyclerView countryListView, @NonNull ImageView ivClose,
      @NonNull LinearLayout popupView) {
    this.rootView = rootView;
    this.btnDone = btnDone;
    this.countryListView = countryListView;
    this.ivClose = ivClose;
    this.popupView = popupView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LteProviderPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LteProviderPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build layout params for the root from
    // parent, while the attach itself is done by addView; with attachToParent true a null parent
    // makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.lte_provider_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LteProviderPopupBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_done;
      // The found view is cast to RoboticButton at this assignment, so a view of another class
      // under btn_done throws ClassCastException instead of breaking out.
      RoboticButton btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.country_list_view;
      RecyclerView countryListView = ViewBindings.findChildViewById(rootView, id);
      if (countryListView == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, so the root cannot be found by id and is
      // cast instead; a root that is not a LinearLayout fails here with ClassCastException, but
      // only after all three lookups have passed.
      LinearLayout popupView = (LinearLayout) rootView;

      return new LteProviderPopupBinding((LinearLayout) rootView, btnDone, countryListView, ivClose,
          popupView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
