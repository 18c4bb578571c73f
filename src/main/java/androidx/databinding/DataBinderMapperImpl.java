package androidx.databinding;

import android.view.View;

import co.quadano.sdk.R;
import co.quadano.sdk.databinding.LayoutShowcaseBindingImpl;
import co.quadano.sdk.databinding.LayoutTooltipBindingImpl;
import co.quadano.sdk.databinding.RewardsAirdropMainBindingImpl;

/**
 * In an Android build the data binding compiler generates this mapper (DataBindingUtil creates it):
 * it turns an inflated data-binding layout, known by its root tag, into its binding class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Position n holds the name of the BR variable whose id is n, so this order must match the
   * constants in BR (0 "_all", 1 "showcaseViewState", 2 "tooltipViewState").
   */
  private static final String[] BR_NAMES = {"_all", "showcaseViewState", "tooltipViewState"};

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // The layout id and the root's tag must both match. A view from another layout, or one with no
    // tag, gets null instead of a binding of the wrong class.
    Object tag = view.getTag();
    if (layoutId == R.layout.layout_showcase && "layout/layout_showcase_0".equals(tag)) {
      return new LayoutShowcaseBindingImpl(component, view);
    }
    if (layoutId == R.layout.layout_tooltip && "layout/layout_tooltip_0".equals(tag)) {
      return new LayoutTooltipBindingImpl(component, view);
    }
    if (layoutId == R.layout.rewards_airdrop_main && "layout/rewards_airdrop_main_0".equals(tag)) {
      return new RewardsAirdropMainBindingImpl(component, view);
    }
    return null;
  }

  /**
   * None of these layouts has several roots, so a binding over several views never exists here.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // This is the reverse of the tag check above: a root tag maps to its layout id, and an unknown
    // or null tag gives 0, which is never a valid resource id.
    if ("layout/layout_showcase_0".equals(tag)) return R.layout.layout_showcase;
    if ("layout/layout_tooltip_0".equals(tag)) return R.layout.layout_tooltip;
    if ("layout/rewards_airdrop_main_0".equals(tag)) return R.layout.rewards_airdrop_main;
    return 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Negative or too-large ids give null instead of throwing. For example, 2 gives
    // "tooltipViewState" and 3 gives null.
    return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
  }
}
