// Stand-in for ViewPagerIndicator (com.viewpagerindicator, served only as an apklib for the old support ViewPager,
// so not usable): an indicator that follows an androidx ViewPager.
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);
}
