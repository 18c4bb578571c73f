/*
 * Builds the home screen's slider pages from stored session preferences. Page order depends on
 * whether the first session type stored in shared preferences is "data": the data page is a plain
 * Fragment and the time page is a TimeBasedFragment. The page count comes from the constructor,
 * separately from the stored session count.
 */
package co.quadano.sdk.adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.vpn.SessionVpnDataBased;
import co.quadano.sdk.vpn.TimeBasedFragment;

public class HomeSliderAdapter extends FragmentPagerAdapter {
    private final int count;
    SessionVpnDataBased thisSession;

    public SharedPreferences prefs;

    public HomeSliderAdapter(final FragmentManager fm, final int count, Activity activity, SessionVpnDataBased session) {
        super(fm);
        this.count = count;
        this.thisSession = session;

        // Preferences are read on every getItem call, so a change to the stored session values
        // affects pages created afterwards.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);

    }

    @Override
    public Fragment getItem(final int position) {
        Fragment fragment = null;
        // A missing session count defaults to 2, which takes the two-page branch.
        if (prefs.getInt(Constants.SESSION_COUNT, 2)==1) {

            // With a stored count of 1, position 0 is the data page when the first session is
            // "data", and every other position gets the other page.
            if(prefs.getString(Constants.SESSION_FIRST, "").equals("data")) {
                if (position == 0) {
                    fragment = new Fragment();
                } else {
                    fragment = new TimeBasedFragment();
                }
            } else {
                if (position == 0) {
                    fragment = new TimeBasedFragment();
                } else {
                    fragment = new Fragment();
                }
            }
        } else {

            // Here only positions 0 and 1 get a fragment; any higher position returns null.
            if(prefs.getString(Constants.SESSION_FIRST, "").equals("data")) {
                if (position == 0) {
                    fragment = new Fragment();
                } else if (position == 1) {
                    fragment = new TimeBasedFragment();
                }
            } else {
                if (position == 0) {
                    fragment = new TimeBasedFragment();
                } else if (position == 1) {
                    fragment = new Fragment();
                }
            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return count;
    }
}
