/*
 * Binds one country_item_row: a flag image, an ivTick image and a name text inside a LinearLayout
 * root that is also exposed as listRowLay. bind finds the three children in that order and throws
 * NullPointerException naming the first absent one. The inflate methods build the row and feed it
 * to bind.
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

public final class CountryItemRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView flag;

  @NonNull
  public final ImageView ivTick;

  /**
   * Same object as rootView, since bind assigns the root to both.
   */
  @NonNull
  public final LinearLayout listRowLay;

  @NonNull
  public final RoboticTextview name;

  private CountryItemRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView flag,
      @NonNull ImageView ivTick, @NonNull LinearLayout listRowLay, @NonNull RoboticTextview name) {
    this.rootView = rootView;
    this.flag = flag;
    this.ivTick = ivTick;
    this.listRowLay = listRowLay;
    this.name = name;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CountryItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CountryItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the layout params. When asked, the row is attached by addView, which
    // needs a non-null parent, and inflate returns the row itself for bind.
    View root = inflater.inflate(R.layout.country_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CountryItemRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.flag;
      ImageView flag = ViewBindings.findChildViewById(rootView, id);
      if (flag == null) {
        break missingId;
      }

      id = R.id.iv_tick;
      ImageView ivTick = ViewBindings.findChildViewById(rootView, id);
      if (ivTick == null) {
        break missingId;
      }

      // Taken from the root rather than looked up, so it cannot be missing. The root must be a
      // LinearLayout, or this cast throws ClassCastException.
      LinearLayout listRowLay = (LinearLayout) rootView;

      id = R.id.name;
      RoboticTextview name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      return new CountryItemRowBinding((LinearLayout) rootView, flag, ivTick, listRowLay, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
