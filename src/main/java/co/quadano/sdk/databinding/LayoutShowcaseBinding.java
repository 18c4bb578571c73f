/*
 * Declares the binding for layout_showcase: four child views plus two bindable state variables,
 * ShowcaseViewState and TooltipViewState. The setters are abstract, so a subclass must store each
 * state and schedule the view update. The getters return the last stored value, which is null
 * until a setter runs. Every static inflate and bind overload ends in ViewDataBinding's
 * inflateInternal or bind with R.layout.layout_showcase, using DataBindingUtil's default component
 * when none is given.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import co.quadano.sdk.R;
import co.quadano.sdk.showcase.ui.showcase.ShowcaseViewState;
import co.quadano.sdk.showcase.ui.tooltip.TooltipViewState;
import co.quadano.sdk.showcase.util.RoboticMediumTextview;

public abstract class LayoutShowcaseBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout tvEmpty;

  @NonNull
  public final LinearLayout tvNext;

  @NonNull
  public final LinearLayout tvPreview;

  @NonNull
  public final RoboticMediumTextview tvSkip;

  @Bindable
  protected ShowcaseViewState mShowcaseViewState;

  @Bindable
  protected TooltipViewState mTooltipViewState;

  /**
   * _localFieldCount tells ViewDataBinding how many observable fields to track.
   */
  protected LayoutShowcaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout tvEmpty, LinearLayout tvNext, LinearLayout tvPreview,
      RoboticMediumTextview tvSkip) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvEmpty = tvEmpty;
    this.tvNext = tvNext;
    this.tvPreview = tvPreview;
    this.tvSkip = tvSkip;
  }

  public abstract void setShowcaseViewState(@Nullable ShowcaseViewState showcaseViewState);

  @Nullable
  public ShowcaseViewState getShowcaseViewState() {
    return mShowcaseViewState;
  }

  public abstract void setTooltipViewState(@Nullable TooltipViewState tooltipViewState);

  @Nullable
  public TooltipViewState getTooltipViewState() {
    return mTooltipViewState;
  }

  @NonNull
  public static LayoutShowcaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component, so both three-argument and four-argument calls share
    // one path.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the binding component as an Object.
   */
  @NonNull
  @Deprecated
  public static LayoutShowcaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates layout_showcase and returns the binding for its root, attached to root only when
    // attachToRoot is true.
    return ViewDataBinding.<LayoutShowcaseBinding>inflateInternal(inflater, R.layout.layout_showcase, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutShowcaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the binding component as an Object.
   */
  @NonNull
  @Deprecated
  public static LayoutShowcaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null root and false attach give a detached tree.
    return ViewDataBinding.<LayoutShowcaseBinding>inflateInternal(inflater, R.layout.layout_showcase, null, false, component);
  }

  @NonNull
  public static LayoutShowcaseBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the binding component as an Object.
   */
  @Deprecated
  public static LayoutShowcaseBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from layout_showcase, since bind resolves the binding
    // through that layout id.
    return (LayoutShowcaseBinding)bind(component, view, R.layout.layout_showcase);
  }
}
