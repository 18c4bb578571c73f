/*
 * Keeps typed references to the views of a network-type popup: two lists, close and drop-down
 * icons, a country row with its title, a description and a divider. inflate creates
 * R.layout.layout_networks_type_popup and passes its root to bind, which resolves each child by id
 * and throws on the first one missing. One field, popupView, is the root itself rather than a
 * child.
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
import co.quadano.sdk.utils.DMSansMediumTextview;
import co.quadano.sdk.utils.DMSansRegularTextview;

public final class LayoutNetworksTypePopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivDropDown;

  @NonNull
  public final LinearLayout linearLayoutCountry;

  /**
   * Refers to the same LinearLayout as rootView, so it is the same object getRoot returns.
   */
  @NonNull
  public final LinearLayout popupView;

  @NonNull
  public final RecyclerView recyclerViewCountry;

  @NonNull
  public final RecyclerView recyclerViewType;

  @NonNull
  public final ImageView tvCountryFlag;

  @NonNull
  public final DMSansMediumTextview tvCountryTitle;

  @NonNull
  public final DMSansRegularTextview tvDesc;

  @NonNull
  public final View viewLine;

  /**
   * Only bind calls this, passing the root twice, once as rootView and once as popupView.
   */
  private LayoutNetworksTypePopupBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivClose, @NonNull ImageView ivDropDown,
      @NonNull LinearLayout linearLayoutCountry, @NonNull LinearLayout popupView,
      @NonNull RecyclerView recyclerViewCountry, @NonNull RecyclerView recyclerViewType,
      @NonNull ImageView tvCountryFlag, @NonNull DMSansMediumTextview tvCountryTitle,
      @NonNull DMSansRegularTextview tvDesc, @NonNull View viewLine) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.ivDropDown = ivDropDown;
    this.linearLayoutCountry = linearLayoutCountry;
    this.popupView = popupView;
    this.recyclerViewCountry = recyclerViewCountry;
    this.recyclerViewType = recyclerViewType;
    this.tvCountryFlag = tvCountryFlag;
    this.tvCountryTitle = tvCountryTitle;
    this.tvDesc = tvDesc;
    this.viewLine = viewLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNetworksTypePopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNetworksTypePopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params for the root here; attaching happens through addView
    // when requested, and in that case parent must be non-null.
    View root = inflater.inflate(R.layout.layout_networks_type_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNetworksTypePopupBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    // For example, if recyclerViewType is absent, the earlier lookups succeed, id is set to
    // R.id.recyclerViewType, and the block is left before tvCountryFlag is searched.
    missingId: {
      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivDropDown;
      ImageView ivDropDown = ViewBindings.findChildViewById(rootView, id);
      if (ivDropDown == null) {
        break missingId;
      }

      id = R.id.linearLayoutCountry;
      LinearLayout linearLayoutCountry = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutCountry == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, never the root itself, so the popup view
      // is taken by casting the root; this throws ClassCastException if the root is not a
      // LinearLayout.
      LinearLayout popupView = (LinearLayout) rootView;

      id = R.id.recyclerViewCountry;
      RecyclerView recyclerViewCountry = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewCountry == null) {
        break missingId;
      }

      id = R.id.recyclerViewType;
      RecyclerView recyclerViewType = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewType == null) {
        break missingId;
      }

      id = R.id.tvCountryFlag;
      ImageView tvCountryFlag = ViewBindings.findChildViewById(rootView, id);
      if (tvCountryFlag == null) {
        break missingId;
      }

      id = R.id.tvCountryTitle;
      DMSansMediumTextview tvCountryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCountryTitle == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      DMSansRegularTextview tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.viewLine;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      // Reached only when all nine child lookups succeeded; both rootView and popupView get the
      // same cast root.
      return new LayoutNetworksTypePopupBinding((LinearLayout) rootView, ivClose, ivDropDown,
          linearLayoutCountry, popupView, recyclerViewCountry, recyclerViewType, tvCountryFlag,
          tvCountryTitle, tvDesc, viewLine);
    }
    // getResourceName gives the package:type/entry name of the id left in id, which is the first
    // missing child in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
