/*
 * Holds typed references to the views of the fragment_my_data_plans layout so callers can reach
 * them without repeated ID lookups. Either inflate overload builds the view tree and passes its
 * root to bind. bind looks up fifteen child views by ID in a fixed order and constructs the object
 * only once all of them are found. The first absent ID stops the search and is reported by its
 * resource name in a NullPointerException, so a binding is never built with a null field.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticBoldTextview;
import co.quadano.sdk.utils.RoboticEditText;
import co.quadano.sdk.utils.RoboticTextview;

import com.facebook.shimmer.ShimmerFrameLayout;

public final class FragmentMyDataPlansBinding implements ViewBinding {
  /**
   * The outer layout view passed to bind, kept so getRoot can return it with its concrete type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RoboticBoldTextview btnActive;

  @NonNull
  public final RoboticBoldTextview btnExpired;

  @NonNull
  public final RoboticEditText countrySearch;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivFilter;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final RoboticTextview lastRefresh;

  @NonNull
  public final FrameLayout layoutFilterMode;

  @NonNull
  public final RelativeLayout mainView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TableRow searchLay;

  @NonNull
  public final ShimmerFrameLayout shimmerViewContainer;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final RoboticTextview tvNoData;

  @NonNull
  public final RoboticTextview tvNoPlan;

  /**
   * Private, so bind is the only way to get an instance, and bind calls this only after every
   * lookup has returned a non-null view.
   */
  private FragmentMyDataPlansBinding(@NonNull RelativeLayout rootView,
      @NonNull RoboticBoldTextview btnActive, @NonNull RoboticBoldTextview btnExpired,
      @NonNull RoboticEditText countrySearch, @NonNull ImageView ivDelete,
      @NonNull ImageView ivFilter, @NonNull ImageView ivSearch, @NonNull RoboticTextview lastRefresh,
      @NonNull FrameLayout layoutFilterMode, @NonNull RelativeLayout mainView,
      @NonNull RecyclerView recyclerView, @NonNull TableRow searchLay,
      @NonNull ShimmerFrameLayout shimmerViewContainer, @NonNull SwipeRefreshLayout swipeContainer,
      @NonNull RoboticTextview tvNoData, @NonNull RoboticTextview tvNoPlan) {
    this.rootView = rootView;
    this.btnActive = btnActive;
    this.btnExpired = btnExpired;
    this.countrySearch = countrySearch;
    this.ivDelete = ivDelete;
    this.ivFilter = ivFilter;
    this.ivSearch = ivSearch;
    this.lastRefresh = lastRefresh;
    this.layoutFilterMode = layoutFilterMode;
    this.mainView = mainView;
    this.recyclerView = recyclerView;
    this.searchLay = searchLay;
    this.shimmerViewContainer = shimmerViewContainer;
    this.swipeContainer = swipeContainer;
    this.tvNoData = tvNoData;
    this.tvNoPlan = tvNoPlan;
  }

  /**
   * Returns RelativeLayout rather than plain View, which the interface allows through a covariant
   * return type, so callers need no cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container to resolve the root's layout parameters against,
   * and the view is left unattached for the caller to place.
   */
  @NonNull
  public static FragmentMyDataPlansBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyDataPlansBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout parameters for the root from the
    // parent without attaching it. Attaching separately below keeps root as the inflated view
    // itself, since attaching during inflation would return the parent instead.
    View root = inflater.inflate(R.layout.fragment_my_data_plans, parent, false);
    // A true attachToParent requires a non-null parent, otherwise addView fails with a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already inflated tree, provided its root is a RelativeLayout and it contains
   * every required ID.
   */
  @NonNull
  public static FragmentMyDataPlansBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out so its ID can be reported.
    int id;
    // Lookups run in declaration order, and the first null exits with id still holding that view's
    // ID, so later views are not checked. For example, if btnActive is found but btnExpired is
    // not, control leaves the block with id equal to R.id.btnExpired.
    missingId: {
      id = R.id.btnActive;
      // The generic return type is inferred from the variable, so a view that has this ID but a
      // different class fails here with ClassCastException instead of the missing-view exception.
      RoboticBoldTextview btnActive = ViewBindings.findChildViewById(rootView, id);
      if (btnActive == null) {
        break missingId;
      }

      id = R.id.btnExpired;
      RoboticBoldTextview btnExpired = ViewBindings.findChildViewById(rootView, id);
      if (btnExpired == null) {
        break missingId;
      }

      id = R.id.country_search;
      RoboticEditText countrySearch = ViewBindings.findChildViewById(rootView, id);
      if (countrySearch == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.iv_filter;
      ImageView ivFilter = ViewBindings.findChildViewById(rootView, id);
      if (ivFilter == null) {
        break missingId;
      }

      id = R.id.iv_search;
      ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.last_refresh;
      RoboticTextview lastRefresh = ViewBindings.findChildViewById(rootView, id);
      if (lastRefresh == null) {
        break missingId;
      }

      id = R.id.layoutFilterMode;
      FrameLayout layoutFilterMode = ViewBindings.findChildViewById(rootView, id);
      if (layoutFilterMode == null) {
        break missingId;
      }

      id = R.id.mainView;
      RelativeLayout mainView = ViewBindings.findChildViewById(rootView, id);
      if (mainView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.search_lay;
      TableRow searchLay = ViewBindings.findChildViewById(rootView, id);
      if (searchLay == null) {
        break missingId;
      }

      id = R.id.shimmer_view_container;
      ShimmerFrameLayout shimmerViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (shimmerViewContainer == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.tvNoData;
      RoboticTextview tvNoData = ViewBindings.findChildViewById(rootView, id);
      if (tvNoData == null) {
        break missingId;
      }

      id = R.id.tvNoPlan;
      RoboticTextview tvNoPlan = ViewBindings.findChildViewById(rootView, id);
      if (tvNoPlan == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; any other root type throws
      // ClassCastException here, after all fifteen children have been found.
      return new FragmentMyDataPlansBinding((RelativeLayout) rootView, btnActive, btnExpired,
          countrySearch, ivDelete, ivFilter, ivSearch, lastRefresh, layoutFilterMode, mainView,
          recyclerView, searchLay, shimmerViewContainer, swipeContainer, tvNoData, tvNoPlan);
    }
    // getResourceName turns the numeric ID into a package:type/name string, which makes the
    // message readable. In the example above it would end in id/btnExpired.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
