/*
 * Holds typed references to one provider row from lte_provider_row. bind finds the provider image,
 * the tick image and the name text below the root, and the root LinearLayout itself serves both as
 * getRoot's value and as listRowLay. Each inflate call loads a new root and runs bind on it, so
 * each call yields the views of a new row.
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

public final class LteProviderRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivProvider;

  @NonNull
  public final ImageView ivTick;

  @NonNull
  public final LinearLayout listRowLay;

  @NonNull
  public final RoboticTextview tvProviderName;

  private LteProviderRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivProvider,
      @NonNull ImageView ivTick, @NonNull LinearLayout listRowLay,
      @NonNull RoboticTextview tvProviderName) {
    this.rootView = rootView;
    this.ivProvider = ivProvider;
    this.ivTick = ivTick;
    this.listRowLay = listRowLay;
    this.tvProviderName = tvProviderName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LteProviderRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LteProviderRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.lte_provider_row, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LteProviderRowBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.ivProvider;
      // The found view is cast to ImageView at this assignment; if the view under this id is of
      // another class, the assignment throws ClassCastException rather than breaking out.
      ImageView ivProvider = ViewBindings.findChildViewById(rootView, id);
      if (ivProvider == null) {
        break missingId;
      }

      id = R.id.iv_tick;
      ImageView ivTick = ViewBindings.findChildViewById(rootView, id);
      if (ivTick == null) {
        break missingId;
      }

      // This cast sits between the lookups, so a root that is not a LinearLayout throws
      // ClassCastException before tvProviderName is checked; for example, a FrameLayout root that
      // also lacks tvProviderName reports the cast, not the missing id.
      LinearLayout listRowLay = (LinearLayout) rootView;

      id = R.id.tvProviderName;
      RoboticTextview tvProviderName = ViewBindings.findChildViewById(rootView, id);
      if (tvProviderName == null) {
        break missingId;
      }

      return new LteProviderRowBinding((LinearLayout) rootView, ivProvider, ivTick, listRowLay,
          tvProviderName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
