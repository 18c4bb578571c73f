/*
 * Binds the whats_new_main screen layout, a LinearLayout root holding a toolbar, its title text, a
 * back image, a RecyclerView and a layout with the no_data_lay ID. inflate builds the tree and
 * delegates to bind. bind requires all five children and throws on the first one it cannot find.
 * The screen code can then use recyclerView and noDataLay together, since both are guaranteed
 * present once the binding exists.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticMediumTextview;

public final class WhatsNewMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout noDataLay;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RoboticMediumTextview textViewTopBarTitle;

  /**
   * The androidx appcompat Toolbar, bound as a plain view; installing it as an action bar is left
   * to the caller.
   */
  @NonNull
  public final Toolbar toolbarTop;

  private WhatsNewMainBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull LinearLayout noDataLay, @NonNull RecyclerView recyclerView,
      @NonNull RoboticMediumTextview textViewTopBarTitle, @NonNull Toolbar toolbarTop) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.noDataLay = noDataLay;
    this.recyclerView = recyclerView;
    this.textViewTopBarTitle = textViewTopBarTitle;
    this.toolbarTop = toolbarTop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WhatsNewMainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no inherited layout params; the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WhatsNewMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against the parent but added only by addView below, which throws
    // NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.whats_new_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WhatsNewMainBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Order is iv_back, no_data_lay, recycler_view, textView_top_bar_title, toolbar_top. If
    // toolbar_top alone is missing, four lookups succeed and id ends at R.id.toolbar_top before
    // the throw.
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.no_data_lay;
      LinearLayout noDataLay = ViewBindings.findChildViewById(rootView, id);
      if (noDataLay == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.textView_top_bar_title;
      RoboticMediumTextview textViewTopBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTopBarTitle == null) {
        break missingId;
      }

      id = R.id.toolbar_top;
      Toolbar toolbarTop = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTop == null) {
        break missingId;
      }

      // All five children were found; a root that is not a LinearLayout still fails the cast with
      // ClassCastException.
      return new WhatsNewMainBinding((LinearLayout) rootView, ivBack, noDataLay, recyclerView,
          textViewTopBarTitle, toolbarTop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
