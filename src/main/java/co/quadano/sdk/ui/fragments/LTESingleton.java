/*
 * Builds a two-tab screen listing LTE-supported devices and countries, both read from one cached
 * JSON string stored under Constants.LTE_DEVICES_COUNTRIES. mInstance inflates the tab layout and
 * fills a ViewPager with a devices page and a countries page through its own FragmentPagerAdapter.
 * It also repaints the two tab views whenever the selection changes. The devices page writes the
 * JSON's title, subtitles and footer into mInstance's static TextViews, so mInstance's
 * onCreateView has to run first. Each page parses the cache when its view is created, and a JSON
 * or lookup failure is printed and leaves that page's list without rows.
 */
package co.quadano.sdk.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.quadano.sdk.R;
import co.quadano.sdk.adapters.LTEDevicesAndCountriesAdapter;
import co.quadano.sdk.chat.util.LTERecyclerHeaderSection;
import co.quadano.sdk.pojo.LteDataObj;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.CustomViewPager;
import co.quadano.sdk.utils.LinearLayoutManagerWithSmoothScroller;
import co.quadano.sdk.utils.UserInterface;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LTESingleton {

    /**
     * Each factory call creates a new fragment; nothing here keeps or reuses what it returns.
     */
    public static Fragment getInstance() { return new Singleton.mInstance(); }
    public static Fragment getLteDevices() { return new Singleton.LTESupportedDevices(); }
    public static Fragment getLteCountries() { return new Singleton.LTESupportedCountries(); }

    public static class Singleton {

        /**
         * Tabs for LTE Activity
         */

        public static final class mInstance extends Fragment {

            public CustomViewPager viewPager;
            ImageView inflight_guide, iv_back;
            public TabLayout tabLayout;
            public Button btn_lte_credits;

            /**
             * Static so LTESupportedDevices can set the header texts without a reference to this
             * fragment; they point at the views of the most recently created mInstance.
             */
            public static TextView title, subTitle1, subTitle2, footerText;

            @Override
            public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
                View v = inflater.inflate(R.layout.lte_tab_fragment, container, false);

                inflight_guide = (ImageView) v.findViewById(R.id.inflight_guide);
                title = (TextView) v.findViewById(R.id.title);
                subTitle1 = (TextView) v.findViewById(R.id.sub_title_1);
                subTitle2 = (TextView) v.findViewById(R.id.sub_title_2);
                footerText = (TextView) v.findViewById(R.id.footer_text);

                viewPager = (CustomViewPager) v.findViewById(R.id.viewPager);
                tabLayout = (TabLayout) v.findViewById(R.id.tabs);
                iv_back = (ImageView) v.findViewById(R.id.iv_back);
                btn_lte_credits = (Button) v.findViewById(R.id.btn_lte_credits);

                // The adapter must be attached before setupWithViewPager, which builds one tab per
                // page from the adapter's page titles; createTabIcons then needs those tab views
                // to exist.
                setupViewPager(viewPager);
                tabLayout = (TabLayout) v.findViewById(R.id.tabs);
                tabLayout.setupWithViewPager(viewPager);
                createTabIcons();
                viewPager.setPagingEnabled(false);

                // Opens a fixed help article address through an ACTION_VIEW intent, leaving the
                // system to choose the app that handles it.
                inflight_guide.setOnClickListener(view -> {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://support.example/hc/en-us/articles/360042762653-How-to-setup-e-sim-"));
                    startActivity(i);
                });

                // The back arrow and the credits button both hand control to the host activity's
                // back handling, so both close this screen the same way.
                iv_back.setOnClickListener(view -> {
                    getActivity().onBackPressed();
                });

                btn_lte_credits.setOnClickListener(view -> {
                    getActivity().onBackPressed();
                });

                return v;
            }

            /**
             * The first call paints tab 1 as selected to match setCurrentItem(1) in
             * setupViewPager; after that the listener repaints both tabs on each selection, giving
             * tab 0 the select drawable only when it is the chosen tab.
             */
            private void createTabIcons() {//For loading and highlighting tabs
                setTabBG(R.drawable.tab_right_unselect, R.drawable.tab_right_select);

                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        if (tabLayout.getSelectedTabPosition() == 0) {
                            setTabBG(R.drawable.tab_right_select, R.drawable.tab_right_unselect);
                        } else {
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
             * Paints tab 0 with drawable f and tab 1 with drawable s, reaching them as children of
             * the TabLayout's first child, the strip that holds the tab views. Each view's padding
             * is read before setBackground and restored after it, because a new background
             * drawable can replace the view's padding with its own. The API 17 check guards
             * getPaddingStart and getPaddingEnd; below it nothing is repainted. A missing tab view
             * is skipped.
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
             * Page 0 is the devices list and page 1 the countries list, and the pager opens on
             * page 1. The pages are managed by the child fragment manager, so they belong to this
             * fragment rather than to the activity.
             */
            private void setupViewPager(ViewPager viewPager) {
                ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
                adapter.addFragment(getLteDevices(), "Devices");
                adapter.addFragment(getLteCountries(), "Countries");
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(1);
            }

            /**
             * Keeps fragments and titles in two parallel lists, and addFragment writes both
             * together, so index i in getItem and getPageTitle refers to the same page.
             * setupViewPager adds every page before setAdapter, so the pager reads the full count
             * from getCount.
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

        /**
         * LTE Supported Devices
         */

        public static final class LTESupportedDevices extends Fragment {
            /**
             * Set to the most recently created instance in onCreateView, giving static access to
             * this page.
             */
            public static LTESupportedDevices lteSupportedDevicesData;

            RecyclerView lte_list;

            LTEDevicesAndCountriesAdapter adapter;

            ArrayList<LteDataObj> lteSupportedDevices = new ArrayList<>();

            @Override
            public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
                View v = inflater.inflate(R.layout.lte_supported_data, container, false);
                lteSupportedDevicesData = this;

                lte_list = (RecyclerView) v.findViewById(R.id.lte_supported_list);

                // init without items, will be loaded from onLoadSupportedDevices
                adapter = new LTEDevicesAndCountriesAdapter(new ArrayList<>(), getActivity(), false);
                // Replaces the default row divider with the horizontal_divider drawable.
                final DividerItemDecoration itemDecorator = new DividerItemDecoration(lte_list.getContext(), DividerItemDecoration.VERTICAL);

                itemDecorator.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.horizontal_divider));
                lte_list.addItemDecoration(itemDecorator);

                // init with linear layout manager
                lte_list.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getActivity()));

                // init with adapter with empty data
                lte_list.setAdapter(adapter);

                // load data
                onLoadSupportedDevices();
                return v;
            }

            /**
             * Expects a JSON object with the string fields title, subtitle1, subtitle2 and footer,
             * plus devices.value, an array of device name strings. Each name becomes an LteDataObj
             * with empty second and third fields; for example devices.value ["A","B"] yields two
             * rows. The header texts are set before the device array is read, so if the devices
             * entry is missing the headers are still filled while the list stays empty.
             */
            public void onLoadSupportedDevices() {
                try {

                    lteSupportedDevices = new ArrayList<>();

                    String str = UserInterface.getLocalDataValue(getActivity(), Constants.LTE_DEVICES_COUNTRIES);

                    // With an empty cache the method returns before any parsing, and the adapter
                    // keeps the empty list it was given in onCreateView.
                    if (str.equalsIgnoreCase("")) return;//No cached data available

                    final JSONObject object = new JSONObject(str);

                    String title = object.getString("title");
                    String subTitle1 = object.getString("subtitle1");
                    String subTitle2 = object.getString("subtitle2");
                    String footer = object.getString("footer");

                    // These calls write into mInstance's static TextViews, so mInstance's view
                    // must already exist; otherwise the exception ends the load in the catch below
                    // before any device is added.
                    mInstance.title.setText(title);
                    mInstance.subTitle1.setText(subTitle1);
                    mInstance.subTitle2.setText(subTitle2);
                    mInstance.footerText.setText(footer);

                    final JSONObject devicesObject = object.getJSONObject("devices");
                    final JSONArray devicesObjectArray = devicesObject.getJSONArray("value");

                    for (int i = 0; i < devicesObjectArray.length(); i++) {
                        lteSupportedDevices.add(new LteDataObj(devicesObjectArray.getString(i), "", ""));
                    }

                    // The rows reach the adapter in a single call only after the whole array has
                    // parsed, so one bad entry means no device rows at all.
                    adapter.addAllItems(lteSupportedDevices);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        }


        /**
         * LTE Supported Countries
         */

        public static final class LTESupportedCountries extends Fragment {
            /**
             * Set to the most recently created instance in onCreateView, giving static access to
             * this page.
             */
            public static LTESupportedCountries lteSupportedCountriesData;

            RecyclerView lte_list;

            LTEDevicesAndCountriesAdapter adapter;

            ArrayList<LteDataObj> lteSupportedDevices = new ArrayList<>();

            @Override
            public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
                View v = inflater.inflate(R.layout.lte_supported_data, container, false);
                lteSupportedCountriesData = this;

                lte_list = (RecyclerView) v.findViewById(R.id.lte_supported_list);


                // load data
                onLoadSupportedCountries();
                return v;
            }

            private LTERecyclerHeaderSection.SectionCallback getSectionCallback(final List<LteDataObj> plans) {
                return new LTERecyclerHeaderSection.SectionCallback() {
                    @Override
                    public boolean isSection(int position) {
                        return position == 0 || !plans.get(position).getHeader().equals(plans.get(position - 1).getHeader());
                    }

                    @Override
                    public CharSequence getSectionHeader(int position) {
                        return plans.get(position).getHeader();
                    }
                };
            }

            /**
             * Reads countries.domestic and countries.global from the same cached JSON; each holds
             * a header string and a countries array of objects with country and code fields.
             * Domestic entries are appended before global ones, each tagged with its group's
             * header, so rows that share a header stay together. For example, two domestic and
             * three global entries give five rows, the first two carrying the domestic header.
             */
            public void onLoadSupportedCountries() {
                try {

                    lteSupportedDevices = new ArrayList<>();

                    String str = UserInterface.getLocalDataValue(getActivity(), Constants.LTE_DEVICES_COUNTRIES);

                    if (str.equalsIgnoreCase("")) return;//No cached data available

                    final JSONObject object = new JSONObject(str);
                    final JSONObject locationObject = object.getJSONObject("countries");
                    final JSONObject domesticObject = locationObject.getJSONObject("domestic");
                    final JSONObject globalObject = locationObject.getJSONObject("global");

                    final JSONArray domesticObjectArray = domesticObject.getJSONArray("countries");
                    final JSONArray globalObjectArray = globalObject.getJSONArray("countries");

                    for (int i = 0; i < domesticObjectArray.length(); i++) {
                        final JSONObject lteCountry = domesticObjectArray.getJSONObject(i);
                        lteSupportedDevices.add(new LteDataObj(lteCountry.getString("country"), domesticObject.getString("header"), lteCountry.getString("code")));
                    }
                    for (int i = 0; i < globalObjectArray.length(); i++) {
                        final JSONObject lteCountry = globalObjectArray.getJSONObject(i);
                        lteSupportedDevices.add(new LteDataObj(lteCountry.getString("country"), globalObject.getString("header"), lteCountry.getString("code")));
                    }

                    // With no parsed rows the RecyclerView is left without an adapter or layout
                    // manager. Otherwise it gets full-size LinearLayout params, a plain
                    // LinearLayoutManager, the custom divider and a new adapter over the parsed
                    // list.
                    if (lteSupportedDevices.size() > 0){
                        adapter = new LTEDevicesAndCountriesAdapter(lteSupportedDevices, getActivity(), true);
                        lte_list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        lte_list.setLayoutManager(new LinearLayoutManager(getActivity()));

                        final DividerItemDecoration itemDecorator = new DividerItemDecoration(lte_list.getContext(), DividerItemDecoration.VERTICAL);
                        itemDecorator.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.horizontal_divider));
                        lte_list.addItemDecoration(itemDecorator);
                        lte_list.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
