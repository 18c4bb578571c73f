/*
 * Static helpers that treat a TabLayout's first child as the strip ViewGroup holding one view per
 * tab. enableTabs sets the enabled state on every tab view, and getTabView returns one tab view by
 * index. A null layout, an empty layout or a first child that is not a ViewGroup gives no strip,
 * so the helpers do nothing or return null.
 */
package co.quadano.sdk.utils;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

public class TabLayoutUtils {

    /**
     * The Boolean is unboxed by setEnabled, so passing null throws.
     */
    public static void enableTabs(TabLayout mTabLayout, Boolean enable) {
        ViewGroup viewGroup = getTabViewGroup(mTabLayout);
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View tabView = viewGroup.getChildAt(i);
                if (tabView != null) {
                    tabView.setEnabled(enable);
                }
            }
        }
    }

    /**
     * An index at or past the tab count returns null. A negative index also yields null, since
     * ViewGroup.getChildAt returns null out of range.
     */
    public static View getTabView(TabLayout mTabLayout, int index) {
        View view = null;
        ViewGroup viewGroup = getTabViewGroup(mTabLayout);
        if (viewGroup != null && viewGroup.getChildCount() > index) {
            view = viewGroup.getChildAt(index);
        }
        return view;
    }

    private static ViewGroup getTabViewGroup(TabLayout mTabLayout) {
        ViewGroup viewGroup = null;
        if (mTabLayout != null && mTabLayout.getChildCount() > 0) {
            View view = mTabLayout.getChildAt(0);
            if (view != null && view instanceof ViewGroup) {
                viewGroup = (ViewGroup) view;
            }
        }
        return viewGroup;
    }
}
