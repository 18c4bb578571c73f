/*
 * Binds the country popup layout: a list, a close image, a flag image, a count text and a title,
 * all held as typed public fields next to the LinearLayout root. Inflation always goes through
 * bind, which looks up each child by id in a fixed order and either builds the binding with every
 * field non-null or throws naming the first id it could not find. Callers keep the binding and
 * read its fields; getRoot returns the view to place on screen.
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
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

public final class LayoutCountryPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView countryListViewSecond;

  @NonNull
  public final ImageView ivClose;

  /**
   * This is the same object as rootView, since bind fills it from the cast root and not from a
   * search, so changing one changes the other.
   */
  @NonNull
  public final LinearLayout popupView;

  @NonNull
  public final RoboticTextview tvCountriesIncluded;

  @NonNull
  public final ImageView tvCountryFlag;

  @NonNull
  public final RoboticMediumTextview tvCountryTitle;

  private LayoutCountryPopupBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView countryListViewSecond, @NonNull ImageView ivClose,
      @NonNull LinearLayout popupView, @NonNull RoboticTextview tvCountriesIncluded,
      @NonNull ImageView tvCountryFlag, @NonNull RoboticMediumTextview tvCountryTitle) {
    this.rootView = rootView;
    this.countryListViewSecond = countryListViewSecond;
    this.ivClose = ivClose;
    this.popupView = popupView;
    this.tvCountriesIncluded = tvCountriesIncluded;
    this.tvCountryFlag = tvCountryFlag;
    this.tvCountryTitle = tvCountryTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCountryPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the popup root gets no container layout
    // parameters and must be added by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCountryPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout parameters only, because attach is forced to false;
    // attaching happens in the next step so the view is never added twice. A true attachToParent
    // with a null parent throws from addView.
    View root = inflater.inflate(R.layout.layout_country_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCountryPopupBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Breaking out of this block is the only way to reach the throw below, and a full pass returns
    // from inside it, so no binding is ever built with a missing view.
    missingId: {
      id = R.id.country_list_view_second;
      RecyclerView countryListViewSecond = ViewBindings.findChildViewById(rootView, id);
      if (countryListViewSecond == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      // No lookup happens here and id keeps R.id.ivClose; a root that is not a LinearLayout fails
      // with ClassCastException rather than the missing-view message.
      LinearLayout popupView = (LinearLayout) rootView;

      id = R.id.tvCountriesIncluded;
      RoboticTextview tvCountriesIncluded = ViewBindings.findChildViewById(rootView, id);
      if (tvCountriesIncluded == null) {
        break missingId;
      }

      id = R.id.tvCountryFlag;
      // findChildViewById is generic, so the type is set by this declaration: a view with this id
      // but a different class throws ClassCastException at this assignment instead of reaching the
      // missing-id path.
      ImageView tvCountryFlag = ViewBindings.findChildViewById(rootView, id);
      if (tvCountryFlag == null) {
        break missingId;
      }

      id = R.id.tvCountryTitle;
      RoboticMediumTextview tvCountryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCountryTitle == null) {
        break missingId;
      }

      return new LayoutCountryPopupBinding((LinearLayout) rootView, countryListViewSecond, ivClose,
          popupView, tvCountriesIncluded, tvCountryFlag, tvCountryTitle);
    }
    // id holds the lookup that failed; for example, if only tvCountryTitle is missing, every
    // earlier check passes and the message names tvCountryTitle's resource.
    // Resources.getResourceName turns the int into its readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
