/*
 * Binds the pagination_load_more layout, which carries two LinearLayout panels, errorView and
 * loadMoreView, along with a retry button and two text views. All five children are required. bind
 * searches for each in a fixed order and throws before constructing anything if one is absent.
 * Both inflate overloads route through bind, so a returned binding always has every field set, and
 * the binding holds nothing beyond these view references.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticMediumTextview;

public final class PaginationLoadMoreBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnRepeat;

  @NonNull
  public final RoboticMediumTextview errorMsg;

  @NonNull
  public final LinearLayout errorView;

  @NonNull
  public final LinearLayout loadMoreView;

  @NonNull
  public final RoboticMediumTextview tvLoadMore;

  private PaginationLoadMoreBinding(@NonNull LinearLayout rootView, @NonNull Button btnRepeat,
      @NonNull RoboticMediumTextview errorMsg, @NonNull LinearLayout errorView,
      @NonNull LinearLayout loadMoreView, @NonNull RoboticMediumTextview tvLoadMore) {
    this.rootView = rootView;
    this.btnRepeat = btnRepeat;
    this.errorMsg = errorMsg;
    this.errorView = errorView;
    this.loadMoreView = loadMoreView;
    this.tvLoadMore = tvLoadMore;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaginationLoadMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PaginationLoadMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment happens only through addView and only when requested; parent may be null only
    // when attachToParent is false.
    View root = inflater.inflate(R.layout.pagination_load_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaginationLoadMoreBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    // Lookup order is btnRepeat, error_msg, errorView, loadMoreView, tvLoadMore. The id variable
    // therefore reports the earliest missing one. For example, with only tvLoadMore absent, the
    // message names tvLoadMore after the other four succeed.
    missingId: {
      id = R.id.btnRepeat;
      Button btnRepeat = ViewBindings.findChildViewById(rootView, id);
      if (btnRepeat == null) {
        break missingId;
      }

      id = R.id.error_msg;
      RoboticMediumTextview errorMsg = ViewBindings.findChildViewById(rootView, id);
      if (errorMsg == null) {
        break missingId;
      }

      id = R.id.errorView;
      LinearLayout errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.loadMoreView;
      LinearLayout loadMoreView = ViewBindings.findChildViewById(rootView, id);
      if (loadMoreView == null) {
        break missingId;
      }

      id = R.id.tvLoadMore;
      RoboticMediumTextview tvLoadMore = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadMore == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other type throws ClassCastException here,
      // after all five lookups.
      return new PaginationLoadMoreBinding((LinearLayout) rootView, btnRepeat, errorMsg,
          errorView, loadMoreView, tvLoadMore);
    }
    // getResourceName turns the numeric ID into its full resource name, so the error points at the
    // layout entry rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
