/*
 * Turns the history_header layout into an object with typed view fields: the root, which also
 * serves as headerLay, plus one text view looked up by id. inflate builds the tree and delegates
 * to bind, which throws if iv_header is absent and otherwise returns an instance with all fields
 * non-null.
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
import co.quadano.sdk.utils.RoboticMediumTextview;

public final class HistoryHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout headerLay;

  @NonNull
  public final RoboticMediumTextview ivHeader;

  private HistoryHeaderBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout headerLay,
      @NonNull RoboticMediumTextview ivHeader) {
    this.rootView = rootView;
    this.headerLay = headerLay;
    this.ivHeader = ivHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.history_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // headerLay is the root itself, cast rather than searched for, so it and getRoot() return
      // the same object. A root that is not a LinearLayout throws ClassCastException here.
      LinearLayout headerLay = (LinearLayout) rootView;

      // This is the only lookup, so id is always assigned before the break below can send control
      // to the error path.
      id = R.id.iv_header;
      RoboticMediumTextview ivHeader = ViewBindings.findChildViewById(rootView, id);
      if (ivHeader == null) {
        break missingId;
      }

      return new HistoryHeaderBinding((LinearLayout) rootView, headerLay, ivHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
