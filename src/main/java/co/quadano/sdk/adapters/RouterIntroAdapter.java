/*
 * Supplies a fixed three-page intro pager whose pages come from RouterIntroFragments factory
 * methods, one for each position from 0 to 2.
 */
package co.quadano.sdk.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import co.quadano.sdk.ui.fragments.RouterIntroFragments;

public class RouterIntroAdapter extends FragmentPagerAdapter {

    /**
     * getCount returns this value, so the pager only asks getItem for positions 0, 1 and 2.
     */
    private final int count = 3;

    public RouterIntroAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        if (position == 0) {
            return RouterIntroFragments.getFirst();
        }else if (position == 1){
            return RouterIntroFragments.getSecond();
        }else if (position == 2){
            return RouterIntroFragments.getThird();
        }

        return null;
    }

    @Override
    public int getCount() {
        return count;
    }
}
