/*
 * Binds the fragment_shareg layout to typed view fields. inflate builds the tree from the layout
 * resource, can add it to a parent, and then hands the root to bind. bind finds each required
 * child by id and passes all of them to the private constructor. An instance therefore exists only
 * when every child was found; otherwise bind throws a NullPointerException naming the first absent
 * id.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.ui.components.NoSwipeViewPager;

public final class FragmentSharegBinding implements ViewBinding {
  /**
   * The layout root as a RelativeLayout; getRoot returns it, and it is the very view that was
   * inflated or passed to bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout endFooter;

  @NonNull
  public final ImageView ivSettings;

  @NonNull
  public final ImageView ivSupport;

  @NonNull
  public final NoSwipeViewPager pager;

  @NonNull
  public final LinearLayout relativeLayout;

  @NonNull
  public final TextView textViewTopBarTitle;

  @NonNull
  public final View titleSeperator;

  @NonNull
  public final LinearLayout toolbarIcons;

  @NonNull
  public final Toolbar toolbarTop;

  /**
   * Private, so every instance comes from bind with all nine children already checked non-null.
   */
  private FragmentSharegBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout endFooter, @NonNull ImageView ivSettings,
      @NonNull ImageView ivSupport, @NonNull NoSwipeViewPager pager,
      @NonNull LinearLayout relativeLayout, @NonNull TextView textViewTopBarTitle,
      @NonNull View titleSeperator, @NonNull LinearLayout toolbarIcons,
      @NonNull Toolbar toolbarTop) {
    this.rootView = rootView;
    this.endFooter = endFooter;
    this.ivSettings = ivSettings;
    this.ivSupport = ivSupport;
    this.pager = pager;
    this.relativeLayout = relativeLayout;
    this.textViewTopBarTitle = textViewTopBarTitle;
    this.titleSeperator = titleSeperator;
    this.toolbarIcons = toolbarIcons;
    this.toolbarTop = toolbarTop;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Parentless form: the root is inflated detached, so LayoutInflater ignores its layout_
   * attributes until the caller adds it to a parent.
   */
  @NonNull
  public static FragmentSharegBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSharegBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attaching, so the view handed to bind is the layout
    // root and not the parent; parent only supplies layout params. With attachToParent true,
    // parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_shareg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSharegBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // For example, if end_footer is found but iv_settings is not, the block is left with id equal
    // to R.id.iv_settings and the seven later lookups never run.
    missingId: {
      id = R.id.end_footer;
      LinearLayout endFooter = ViewBindings.findChildViewById(rootView, id);
      if (endFooter == null) {
        break missingId;
      }

      id = R.id.iv_settings;
      ImageView ivSettings = ViewBindings.findChildViewById(rootView, id);
      if (ivSettings == null) {
        break missingId;
      }

      id = R.id.iv_support;
      ImageView ivSupport = ViewBindings.findChildViewById(rootView, id);
      if (ivSupport == null) {
        break missingId;
      }

      id = R.id.pager;
      NoSwipeViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      LinearLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.textView_top_bar_title;
      TextView textViewTopBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTopBarTitle == null) {
        break missingId;
      }

      id = R.id.title_seperator;
      View titleSeperator = ViewBindings.findChildViewById(rootView, id);
      if (titleSeperator == null) {
        break missingId;
      }

      id = R.id.toolbar_icons;
      LinearLayout toolbarIcons = ViewBindings.findChildViewById(rootView, id);
      if (toolbarIcons == null) {
        break missingId;
      }

      id = R.id.toolbar_top;
      Toolbar toolbarTop = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTop == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed; the cast throws ClassCastException if the
      // layout root is not a RelativeLayout.
      return new FragmentSharegBinding((RelativeLayout) rootView, endFooter, ivSettings, ivSupport,
          pager, relativeLayout, textViewTopBarTitle, titleSeperator, toolbarIcons, toolbarTop);
    }
    // Converts the numeric id to its full resource name in package:id/entry form, so the message
    // ends in something like id/iv_settings.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
