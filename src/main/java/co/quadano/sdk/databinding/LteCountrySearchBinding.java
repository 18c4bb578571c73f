/*
 * View binding for a country search popup on a LinearLayout root. bind resolves, in this order,
 * the done button, the country RecyclerView, the search field, three image views and the search
 * row by id. It builds the binding only when all are present, and popupView is the root itself.
 * Both inflate overloads inflate the layout detached and then bind it.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticEditText;

public final class LteCountrySearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoboticButton btnDone;

  @NonNull
  public final RecyclerView countryListView;

  @NonNull
  public final RoboticEditText countrySearch;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivSearch;

  /**
   * Same object as rootView; see bind.
   */
  @NonNull
  public final LinearLayout popupView;

  @NonNull
  public final TableRow searchLay;

  /**
   * Private, because only bind calls this, after every lookup has succeeded.
   */
  private LteCountrySearchBinding(@NonNull LinearLayout rootView, @NonNull RoboticButton btnDone,
      @NonNull RecyclerView countryListView, @NonNull RoboticEditText countrySearch,
      @NonNull ImageView ivClose, @NonNull ImageView ivDelete, @NonNull ImageView ivSearch,
      @NonNull LinearLayout popupView, @NonNull TableRow searchLay) {
    this.rootView = rootView;
    this.btnDone = btnDone;
    this.countryListView = countryListView;
    this.countrySearch = countrySearch;
    this.ivClose = ivClose;
    this.ivDelete = ivDelete;
    this.ivSearch = ivSearch;
    this.popupView = popupView;
    this.searchLay = searchLay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LteCountrySearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LteCountrySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation keeps the parent's layout params. With attachToParent true, the parent
    // must be non-null for the addView below.
    View root = inflater.inflate(R.layout.lte_country_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LteCountrySearchBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break carries the first missing view's id to the exception.
    // For example, a missing iv_delete is reported even when search_lay is also absent.
    missingId: {
      id = R.id.btn_done;
      RoboticButton btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.country_list_view;
      RecyclerView countryListView = ViewBindings.findChildViewById(rootView, id);
      if (countryListView == null) {
        break missingId;
      }

      id = R.id.country_search;
      RoboticEditText countrySearch = ViewBindings.findChildViewById(rootView, id);
      if (countrySearch == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.iv_search;
      ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      // The root is reused as popupView without a lookup. A root that is not a LinearLayout throws
      // ClassCastException here rather than the missing-view exception.
      LinearLayout popupView = (LinearLayout) rootView;

      id = R.id.search_lay;
      // TableRow is the declared type, so a view with this id of another class fails at the
      // assignment.
      TableRow searchLay = ViewBindings.findChildViewById(rootView, id);
      if (searchLay == null) {
        break missingId;
      }

      return new LteCountrySearchBinding((LinearLayout) rootView, btnDone, countryListView,
          countrySearch, ivClose, ivDelete, ivSearch, popupView, searchLay);
    }
    // Reached only through a break. getResourceName turns the numeric id into its name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
