/*
 * Shows two plan pages in a pager whose swiping is turned off, so the pair of custom tab views
 * above it is the way to switch pages. Setting up the view fills the pager, titles the tabs and
 * logs the Inflight WiFi analytics event for the page shown first. Each tab click recolours both
 * tabs, moves the pager and logs the Segment event for that page through UserInterface. A
 * page-change listener repeats the recolouring for any page change the pager reports.
 */
package co.quadano.sdk.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.utils.CustomViewPager;
import co.quadano.sdk.utils.UserInterface;

import com.segment.analytics.Properties;

import java.util.ArrayList;
import java.util.List;

public class MobileLTEtabFragment  extends Fragment
{
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
    }
    
    LinearLayout first_tab, second_tab;
    View first_tab_indicator,second_tab_indicator;
    TextView first_tab_text,second_tab_text;
    /**
     * Static, so it holds the pager from whichever instance of this fragment last ran
     * onViewCreated.
     */
    public static CustomViewPager viewPager;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.viewPager);
        first_tab = view.findViewById(R.id.first_tab);
        second_tab = view.findViewById(R.id.second_tab);
        first_tab_text = view.findViewById(R.id.first_tab_text);
        second_tab_text  = view.findViewById(R.id.second_tab_text);
        first_tab_indicator = view.findViewById(R.id.first_tab_indicator);
        second_tab_indicator= view.findViewById(R.id.second_tab_indicator);
        // With paging off, the tab clicks below change pages.
        viewPager.setPagingEnabled(false);
        AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
        // The adapter is attached before the page-change listener is added further down.
        setupViewPager(viewPager);
        // Tab text comes from ShareGApplication here, while the adapter's page titles are read
        // separately in setupViewPager.
        first_tab_text.setText(ShareGApplication.getPostPaid_title());
        second_tab_text.setText(ShareGApplication.getPrepaidPlanTitle());
        // Page 0 is shown first, so its view event is logged once when the view is built.
        inFlightWifiSegment();

        // Colours are set here directly rather than left to onPageSelected, so the tabs are
        // recoloured even when the pager reports no page change, such as tapping the tab already
        // shown.
        first_tab.setOnClickListener(view1 ->
        {
            first_tab_indicator.setBackgroundColor(getResources().getColor(R.color.tab_select,null));
            first_tab_text.setTextColor(getResources().getColor(R.color.tab_select,null));
            second_tab_indicator.setBackgroundColor(getResources().getColor(R.color.tab_unselect_bg,null));
            second_tab_text.setTextColor(getResources().getColor(R.color.tab_unselect_bg,null));
            viewPager.setCurrentItem(0);
            inFlightWifiSegment();
        });

        // Mirrors the first tab's handler for page 1 and logs the Mobile LTE event instead.
        second_tab.setOnClickListener(view12 ->
        {
           
            first_tab_indicator.setBackgroundColor(getResources().getColor(R.color.tab_unselect_bg,null));
            first_tab_text.setTextColor(getResources().getColor(R.color.tab_unselect_bg,null));
            second_tab_indicator.setBackgroundColor(getResources().getColor(R.color.tab_select,null));
            second_tab_text.setTextColor(getResources().getColor(R.color.tab_select,null));
            viewPager.setCurrentItem(1);
            mobileLTESegment();

        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i1)
            {

            }

            @Override
            public void onPageSelected(int i)
            {
                // Only positions 0 and 1 exist because setupViewPager adds two fragments. Any
                // other index leaves the colours unchanged.
                if (i==0)
                {
                    first_tab_indicator.setBackgroundColor(getResources().getColor(R.color.tab_select,null));
                    first_tab_text.setTextColor(getResources().getColor(R.color.tab_select,null));
                    second_tab_indicator.setBackgroundColor(getResources().getColor(R.color.tab_unselect_bg,null));
                    second_tab_text.setTextColor(getResources().getColor(R.color.tab_unselect_bg,null));
                }
                else if (i==1)
                {

                    first_tab_indicator.setBackgroundColor(getResources().getColor(R.color.tab_unselect_bg,null));
                    first_tab_text.setTextColor(getResources().getColor(R.color.tab_unselect_bg,null));
                    second_tab_indicator.setBackgroundColor(getResources().getColor(R.color.tab_select,null));
                    second_tab_text.setTextColor(getResources().getColor(R.color.tab_select,null));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {

            }
        });

    }

    /**
     * Builds a nested Segment payload: build type, version and user key go into an inner
     * Properties stored under "Event Properties", beside the description and screen name. Any
     * exception is printed and swallowed, so a failed log never breaks tab switching.
     */
    private void inFlightWifiSegment()
    {
        try
        {
            Properties Eventproperties = new Properties();
            Properties Event_Properties = new Properties();
            Event_Properties.put("Build Type", "production");
            Event_Properties.put("Version", ShareGApplication.getVersion());
            Event_Properties.put("User_key", ShareGApplication.getUniqueID());
            Eventproperties.put("Event Properties", Event_Properties);
            Eventproperties.put("Event Description", "Viewed Inflight WiFi Plans");
            Eventproperties.put("Screen Name", "Purchase Screen");

            UserInterface.addSegmentSceenProperties("Viewed Inflight WiFi Plans", Eventproperties);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    /**
     * Same payload shape as inFlightWifiSegment, differing only in the event name and description.
     */
    private void mobileLTESegment()
    {

        try
        {
            Properties Eventproperties = new Properties();
            Properties Event_Properties = new Properties();
            Event_Properties.put("Build Type", "production");
            Event_Properties.put("Version", ShareGApplication.getVersion());
            Event_Properties.put("User_key", ShareGApplication.getUniqueID());
            Eventproperties.put("Event Properties", Event_Properties);
            Eventproperties.put("Event Description", "Viewed Mobile LTE Plans");
            Eventproperties.put("Screen Name", "Purchase Screen");
            UserInterface.addSegmentSceenProperties("Viewed Mobile LTE Plans", Eventproperties);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.mobile_lte_tab, container, false);
        return view;
    }

    private void setupViewPager(ViewPager viewPager)
    {


        // The child fragment manager scopes the page fragments to this fragment rather than to the
        // activity.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        // Insertion order sets the page index: PostPaidFragment is page 0 and
        // InAppPurchaseFragment is page 1, matching the tab handlers.
        adapter.addFragment(new PostPaidFragment(),ShareGApplication.getPostPaid_title());
        adapter.addFragment(new InAppPurchaseFragment(),ShareGApplication.getPrePaid_title());
       
        viewPager.setAdapter(adapter);

        
    }
    

    /**
     * Serves a fixed list of prebuilt fragments, with a title list kept index-aligned by
     * addFragment.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter
    {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        
        
        public ViewPagerAdapter(FragmentManager fm)
        {
            super(fm);
            
        } 
        @Override
        public Fragment getItem(int position)
        {
            // Returns the stored instance instead of creating a new one. A position at or beyond
            // getCount throws IndexOutOfBoundsException.
            return mFragmentList.get(position);
        }
        @Override
        public int getCount()
        {
            return mFragmentList.size();
        }
        /**
         * Appends to both lists together so that position n has both a fragment and a title.
         */
        public void addFragment(Fragment fragment, String title)
        {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
        @Override
        public CharSequence getPageTitle(int position)
        {
            return mFragmentTitleList.get(position);
        }
    }


    
    
}
