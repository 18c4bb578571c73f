/*
 * Supplies the welcome pager's pages, mapping each position to a WelcomeFragment factory method.
 * The page count is fixed at construction.
 */
package co.quadano.sdk.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import co.quadano.sdk.ui.fragments.WelcomeFragment;

public class FragmentAdapter extends FragmentPagerAdapter {
    private final int count;

    public FragmentAdapter(final FragmentManager fm, final int count) {
        super(fm);
        this.count = count;
    }

    @Override
    public Fragment getItem(final int position) {
        Fragment fragment = null;
        // Only a count of 5 is mapped. Pages run first, fifth, second, third, fourth by factory
        // name, and any other count or position gives null.
        if (count == 5) {
            if (position == 0) {
                fragment = WelcomeFragment.getFirst();
            } else if (position == 1) {
                fragment = WelcomeFragment.getFifth();
            } else if (position == 2) {
                fragment = WelcomeFragment.getSecond();
            } else if (position == 3) {
                fragment = WelcomeFragment.getThird();
            } else if (position == 4) {
                fragment = WelcomeFragment.getFourth();
            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The pager asks for this many pages regardless of whether getItem maps them.
        return count;
    }
}
