/*
 * Hosts an LTE screen with two pages, available plans and usage details, whose pager and tabs are
 * built later, not in onCreateView. onViewCreated binds the views, refreshes the credits display
 * through UserInterface.setAvailableCredits, and builds the tabs at once only when mViewPager's
 * current item is 2; otherwise onTabSelected has to be called from outside. onTabSelected posts
 * the setup with an 80 ms delay and checks the static isViewGenerated flag, which onCreateView
 * resets, so the adapter and the tab listener are installed once per created view.
 */
package co.quadano.sdk.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.CustomViewPager;
import co.quadano.sdk.utils.UserInterface;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class LTETabFragment extends Fragment {

    /**
     * Static so that onTabSelected's delayed task and outside callers reach the views of the
     * latest instance; each onViewCreated replaces them.
     */
    public static CustomViewPager viewPager;
    public static TabLayout tabLayout;
    public LinearLayout payment_options;
    public TextView free_credits_label;
    public  TextView not_available;
    public static TextView available_credits_ui;
    public static LTETabFragment lTETabFragment;

    /**
     * Static, so one flag is shared by every instance of this fragment.
     */
    public static Boolean isViewGenerated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager= view.findViewById(R.id.viewPager);
        free_credits_label = view.findViewById(R.id.free_credits_label);
        tabLayout= view.findViewById(R.id.tabs);
        available_credits_ui = view.findViewById(R.id.available_credits);
        not_available = view.findViewById(R.id.not_available);
        payment_options = view.findViewById(R.id.payment_options);

        UserInterface.setAvailableCredits(getActivity());

        // Any exception from this lookup is printed and ignored, and the tabs stay unbuilt until
        // onTabSelected is called.
        try{
            if (UI.Singleton.mInstance.mViewPager.getCurrentItem() == 2)
            {
                onTabSelected();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lte_tab, container, false);
        isViewGenerated = false;
        lTETabFragment = this;
        return v;
    }

    /**
     * Handler() binds to the calling thread's looper, so this must run on a thread that has one,
     * normally the main thread. The task reads only static fields, so it acts on whichever
     * instance last ran onCreateView.
     */
    public void onTabSelected() {
        try{
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The flag is set before the setup steps run, so an exception partway
                        // through still leaves it true and later calls skip the setup.
                        if (!isViewGenerated) { // If view already generated then we will not generate
                            isViewGenerated = true;
                            lTETabFragment.setupViewPager(viewPager);
                            tabLayout.setupWithViewPager(viewPager);
                            lTETabFragment.createTabIcons();
                            viewPager.setPagingEnabled(false);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, 80);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Starts with tab 0 painted as selected, matching the pager's default first page; the listener
     * then repaints both tabs on every selection.
     */
    private void createTabIcons() {//For loading and highlighting tabs
        setTabBG(R.drawable.tab_right_select, R.drawable.tab_right_unselect);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tabLayout.getSelectedTabPosition() == 0){
                    setTabBG(R.drawable.tab_right_select, R.drawable.tab_right_unselect);
                }else{
                    setTabBG(R.drawable.tab_right_unselect, R.drawable.tab_right_select);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Tab 0 gets drawable f and tab 1 gets drawable s. Each view's relative padding is saved and
     * restored around setBackground, because a background drawable can replace it. The API 17
     * check guards the start and end padding getters.
     */
    private void setTabBG(int f, int s) {
        if (Build.VERSION.SDK_INT >= 17) {
            ViewGroup vg = (ViewGroup) (tabLayout.getChildAt(0));
            View tab = vg.getChildAt(0);
            View tab1 = vg.getChildAt(1);
            if (tab != null) {
                int paddingStart = tab.getPaddingStart();
                int paddingTop = tab.getPaddingTop();
                int paddingEnd = tab.getPaddingEnd();
                int paddingBottom = tab.getPaddingBottom();
                ViewCompat.setBackground(tab, AppCompatResources.getDrawable(tab.getContext(),
                        f));
                ViewCompat.setPaddingRelative(tab, paddingStart, paddingTop,
                        paddingEnd, paddingBottom);
            }
            if (tab1 != null) {
                int paddingStart1 = tab1.getPaddingStart();
                int paddingTop1 = tab1.getPaddingTop();
                int paddingEnd1 = tab1.getPaddingEnd();
                int paddingBottom1 = tab1.getPaddingBottom();
                ViewCompat.setBackground(tab1, AppCompatResources.getDrawable(tab1.getContext(),
                        s));
                ViewCompat.setPaddingRelative(tab1, paddingStart1, paddingTop1,
                        paddingEnd1, paddingBottom1);
            }
        }
    }

    /**
     * Each call creates new page fragments in the child fragment manager. There is no
     * setCurrentItem call, so the pager opens on the available plans page.
     */
    public void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new LTEAvailablePlansFragment(), "Available plans");
        adapter.addFragment(new LTEUsageDetailsFragment(), "Usages details");
        viewPager.setAdapter(adapter);
    }

    /**
     * Parallel fragment and title lists, filled together by addFragment, so position i in getItem
     * and getPageTitle refers to the same page.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

}
