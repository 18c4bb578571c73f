/*
 * Declares the binding for layout_tooltip: eight child views (card, two arrows, close icon, count,
 * title, description and title row) plus one bindable TooltipViewState. setTooltipViewState is
 * abstract, so a subclass stores the state and schedules the view update. getTooltipViewState
 * returns the last stored value, null until set. Each static inflate and bind overload ends in
 * ViewDataBinding's inflateInternal or bind with R.layout.layout_tooltip, using DataBindingUtil's
 * default component when none is given.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import co.quadano.sdk.R;
import co.quadano.sdk.showcase.ui.tooltip.TooltipViewState;
import co.quadano.sdk.showcase.util.RoboticMediumTextview;
import co.quadano.sdk.showcase.util.RoboticTextview;

public abstract class LayoutTooltipBinding extends ViewDataBinding {
  @NonNull
  public final CardView cardContent;

  @NonNull
  public final AppCompatImageView imageViewBottomArrow;

  @NonNull
  public final AppCompatImageView imageViewTooltipClose;

  @NonNull
  public final AppCompatImageView imageViewTopArrow;

  @NonNull
  public final RoboticMediumTextview textViewTooltipCount;

  @NonNull
  public final RoboticTextview textViewTooltipDescription;

  @NonNull
  public final RoboticMediumTextview textViewTooltipTitle;

  @NonNull
  public final RelativeLayout titleView;

  @Bindable
  protected TooltipViewState mTooltipViewState;

  /**
   * _localFieldCount tells ViewDataBinding how many observable fields to track; the views are
   * stored as given.
   */
  protected LayoutTooltipBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView cardContent, AppCompatImageView imageViewBottomArrow,
      AppCompatImageView imageViewTooltipClose, AppCompatImageView imageViewTopArrow,
      RoboticMediumTextview textViewTooltipCount, RoboticTextview textViewTooltipDescription,
      RoboticMediumTextview textViewTooltipTitle, RelativeLayout titleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardContent = cardContent;
    this.imageViewBottomArrow = imageViewBottomArrow;
    this.imageViewTooltipClose = imageViewTooltipClose;
    this.imageViewTopArrow = imageViewTopArrow;
    this.textViewTooltipCount = textViewTooltipCount;
    this.textViewTooltipDescription = textViewTooltipDescription;
    this.textViewTooltipTitle = textViewTooltipTitle;
    this.titleView = titleView;
  }

  public abstract void setTooltipViewState(@Nullable TooltipViewState tooltipViewState);

  @Nullable
  public TooltipViewState getTooltipViewState() {
    return mTooltipViewState;
  }

  @NonNull
  public static LayoutTooltipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component so both overloads share one inflation path.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the binding component as an Object.
   */
  @NonNull
  @Deprecated
  public static LayoutTooltipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates layout_tooltip and returns the binding for its root, attached only when
    // attachToRoot is true.
    return ViewDataBinding.<LayoutTooltipBinding>inflateInternal(inflater, R.layout.layout_tooltip, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutTooltipBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached through the two-argument overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the binding component as an Object.
   */
  @NonNull
  @Deprecated
  public static LayoutTooltipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null root and false attach give a tree with no parent.
    return ViewDataBinding.<LayoutTooltipBinding>inflateInternal(inflater, R.layout.layout_tooltip, null, false, component);
  }

  @NonNull
  public static LayoutTooltipBinding bind(@NonNull View view) {
    // Uses the default component, like the inflate overloads.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the binding component as an Object.
   */
  @Deprecated
  public static LayoutTooltipBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from layout_tooltip, since the lookup uses that layout id.
    return (LayoutTooltipBinding)bind(component, view, R.layout.layout_tooltip);
  }
}
