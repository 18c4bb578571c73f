/*
 * Pager adapter that supplies four intro pages in order, each taken from a `RouterIntroFragments`
 * WPA getter.
 */
package co.quadano.sdk.ui.fragments;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class WPAEnterpriseRouterIntroAdapter extends FragmentPagerAdapter {
    private final int count = 4;

    public WPAEnterpriseRouterIntroAdapter(@NonNull FragmentManager fm) {
        super(fm);


    }

    @NonNull
    @Override
    public Fragment getItem(int position) {


        // Positions 0 to 3 map to the first through fourth pages; any other position returns null,
        // but `getCount` keeps the pager within 0 to 3.
        if (position == 0) {
            return RouterIntroFragments.getWPAFirst();
        } else if (position == 1) {
            return RouterIntroFragments.getWPASecond();
        } else if (position == 2) {
            return RouterIntroFragments.getWPAThird();
        } else if (position == 3) {
            return RouterIntroFragments.getWPAFourth();
        }

        return null;
    }

    @Override
    public int getCount() {
        return count;
    }
}
