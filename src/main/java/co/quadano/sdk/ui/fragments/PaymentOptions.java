/*
 * Shows the user's credit balance and three payment pages (In-App Purchase, Crypto Pay, Redeem) as
 * tabs over a custom pager. onCreateView inflates the layout, and onViewCreated wires the pager
 * and tabs and sets what is visible from two inputs: a desktop auth token read from default
 * SharedPreferences, and the application's list of used subscriptions. If a token is present, the
 * payment options are hidden and a not-available view is shown instead. Tab selection swaps the
 * background drawables of all three tabs and sends Segment screen events for the first and third
 * tabs. The subscribed button opens a dialog that pages through the subscriptions, and the more
 * button opens the web portal screen.
 */
package co.quadano.sdk.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.SubscribedPlanAdapter;
import co.quadano.sdk.pojo.UsedSubscription;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.CustomViewPager;
import co.quadano.sdk.utils.UserInterface;

import com.google.android.material.tabs.TabLayout;
import com.segment.analytics.Properties;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class PaymentOptions extends Fragment {
    public CustomViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * The balance view and both buttons are public static, so other classes can reach them without
     * a fragment reference; each new view creation overwrites them.
     */
    public static TextView available_credits;
    public TextView not_available;
    public LinearLayout payment_options;
    public static TextView btnSubscribed, btnMore;
    Activity activity;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.viewPager);
        btnSubscribed = view.findViewById(R.id.btn_subscribed);
        btnMore = view.findViewById(R.id.btn_more);
        // Must run before setupWithViewPager, which builds one tab per adapter page from
        // getPageTitle, giving three tabs.
        setupViewPager(viewPager);
        tabLayout = view.findViewById(R.id.tabs);
        available_credits = view.findViewById(R.id.available_credits);
        not_available = view.findViewById(R.id.not_available);
        payment_options = view.findViewById(R.id.payment_options);

        tabLayout.setupWithViewPager(viewPager);

        // Runs after the tabs exist, because setTabBG finds the tab views by index inside the
        // TabLayout.
        createTabIcons();

        double avail_credits = ShareGApplication.getAvailableCredits();
        // The balance passes through UserInterface.round with 2 places and then roundWithComma
        // before it is shown.
        double view_credits = UserInterface.round(avail_credits, 2);
        String updated_credit = UserInterface.roundWithComma(view_credits);
        available_credits.setText(updated_credit);
        // Paging is turned off on the custom pager, so the tabs drive page changes.
        viewPager.setPagingEnabled(false);
        // Stays null if no token is stored or if reading preferences throws; both cases count as
        // having no desktop session.
        String auth_token = null;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            auth_token = prefs.getString(Constants.DESKTOP_AUTH_TOKEN, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Decision table: with subscriptions and no token, only the subscribed button shows; with
        // a token or no subscriptions, subscribed is hidden and more shows only when the portal is
        // enabled. For example, 0 subscriptions with the portal enabled shows the more button.
        if (ShareGApplication.getUsedSubscription().size() > 0 && auth_token == null) {
            btnSubscribed.setVisibility(View.VISIBLE);
            btnMore.setVisibility(View.GONE);
        } else {
            btnSubscribed.setVisibility(View.GONE);
            btnMore.setVisibility(View.GONE);
            if (ShareGApplication.getPortalEnable()) {
                btnMore.setVisibility(View.VISIBLE);
            }
        }
        btnSubscribed.setOnClickListener(v -> {
            onDisplayPlan();
        });

        btnMore.setOnClickListener(v -> onLoadWebPortalSubscription());
        // The token alone decides which of the two containers is visible, independent of the
        // button logic above.
        if (auth_token == null) {
            payment_options.setVisibility(View.VISIBLE);
            not_available.setVisibility(View.GONE);
        } else {
            payment_options.setVisibility(View.GONE);
            not_available.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.payment_options, container, false);
        activity = getActivity();

        return view;
    }

    private void onLoadWebPortalSubscription() {
        // Does nothing when no portal URL is set. Otherwise the URL is the portal base, then a
        // hash login route carrying the user name and password, each passed through enCryptBase64.
        if (ShareGApplication.getPortalUrl() != null) {
            try {
                Intent intent = new Intent(getActivity(), WebPortalWebView.class);
                String portalParams = "/#/login?subscription=true&dashboard=false&phonenumber=" + UserInterface.enCryptBase64(ShareGApplication.getUserName()) + "&password=" + UserInterface.enCryptBase64(ShareGApplication.getUserPwd());
                String redirectURL = ShareGApplication.getPortalUrl() + portalParams;
                intent.putExtra("portal_url", redirectURL);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void onDisplayPlan() {
        // Uses the activity as context, so this must run while the fragment is attached.
        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        LayoutInflater minflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the dialog becomes its container in setContentView.
        View view = minflater.inflate(R.layout.subscription_plan_dialog, null, false);

        ImageView iv_close = view.findViewById(R.id.iv_close);

        TextView plan_name = view.findViewById(R.id.plan_name);

        CirclePageIndicator indicator = view.findViewById(R.id.indicator);
        ViewPager viewPager = view.findViewById(R.id.subscription_pager);

        dialog.setContentView(view);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.setCancelable(false);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // btnSubscribed, the only caller, is made visible only when this list was non-empty in
        // onViewCreated, and get(0) below relies on that.
        ArrayList<UsedSubscription> usedSubscriptions = ShareGApplication.getUsedSubscription();

        SubscribedPlanAdapter subscribedPlanAdapter = new SubscribedPlanAdapter(getActivity(), usedSubscriptions);
        viewPager.setAdapter(subscribedPlanAdapter);
        indicator.setViewPager(viewPager);

        plan_name.setText(usedSubscriptions.get(0).getName());

        // The dot indicator shows only when there is more than one plan to page through.
        if (usedSubscriptions.size() > 1) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the title in step with the plan page currently showing.
                plan_name.setText(usedSubscriptions.get(position).getName());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        dialog.show();
    }


    private void createTabIcons() {
        // Sets the initial backgrounds to match page 0, since the listener below fires only on
        // later selection changes.
        setTabBG(R.drawable.tab_left_select, R.drawable.tab_center_unselect, R.drawable.tab_right_unselect);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Reads the selected index from the layout rather than the tab argument. 0 sends
                // the purchase event, 1 (Crypto Pay) only restyles, and any other index is treated
                // as the Redeem page and sends the redeem event.
                if (tabLayout.getSelectedTabPosition() == 0) {
                    buyCreditsSegment();
                    setTabBG(R.drawable.tab_left_select, R.drawable.tab_center_unselect, R.drawable.tab_right_unselect);
                } else if (tabLayout.getSelectedTabPosition() == 1) {
                    setTabBG(R.drawable.tab_left_unselect, R.drawable.tab_center_select, R.drawable.tab_right_unselect);
                } else {
                    buyRedeemSegment();
                    setTabBG(R.drawable.tab_left_unselect, R.drawable.tab_center_unselect, R.drawable.tab_right_select);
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
     * Nests build type, app version and unique user key under "Event Properties" inside the screen
     * properties. Any exception is caught, so a tracking failure never reaches the tab listener.
     */
    private void buyCreditsSegment() {
        Properties screenProperties = new Properties();
        try {
            Properties properties_1 = new Properties();
            properties_1.put("Build Type", "production");
            properties_1.put("Version", ShareGApplication.getVersion());
            properties_1.put("User_key", ShareGApplication.getUniqueID());
            screenProperties.put("Event Properties", properties_1);
            screenProperties.put("Event Description", "Open In-App Purchase");
            screenProperties.put("Screen Name", "In-App Purchase");
            UserInterface.addSegmentSceenProperties("Buy Credits Screen", screenProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload shape as buyCreditsSegment, with redeem-specific description, screen name and
     * event name.
     */
    private void buyRedeemSegment() {
        Properties screenProperties = new Properties();
        try {
            Properties properties_1 = new Properties();
            properties_1.put("Build Type", "production");
            properties_1.put("Version", ShareGApplication.getVersion());
            properties_1.put("User_key", ShareGApplication.getUniqueID());
            screenProperties.put("Event Properties", properties_1);
            screenProperties.put("Event Description", "Redeem Credits");
            screenProperties.put("Screen Name", "Redeem Screen");
            UserInterface.addSegmentSceenProperties("Redeem Credits", screenProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTabBG(int leftTab, int centerTab, int rightTab) {
        // On API levels below 17 nothing is restyled, because getPaddingStart and getPaddingEnd
        // need that level.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Child 0 of the TabLayout is the strip that holds the tab views; indices 0 to 2 are
            // the left, center and right tabs.
            ViewGroup viewGroup = (ViewGroup) tabLayout.getChildAt(0);
            View leftView = viewGroup.getChildAt(0);
            View centerView = viewGroup.getChildAt(1);
            View rightView = viewGroup.getChildAt(2);
            // Each tab view is null-checked, so fewer than three tabs skips the missing ones
            // rather than failing.
            if (leftView != null) {
                int paddingStart = leftView.getPaddingStart();
                int paddingTop = leftView.getPaddingTop();
                int paddingEnd = leftView.getPaddingEnd();
                int paddingBottom = leftView.getPaddingBottom();
                Context context = leftView.getContext();
                // Padding is read before and restored after setting the background, because a
                // drawable with its own padding can replace the view's padding.
                ViewCompat.setBackground(leftView, AppCompatResources.getDrawable(context, leftTab));
                ViewCompat.setPaddingRelative(leftView, paddingStart, paddingTop,
                        paddingEnd, paddingBottom);
            }
            if (centerView != null) {
                int paddingStart = centerView.getPaddingStart();
                int paddingTop = centerView.getPaddingTop();
                int paddingEnd = centerView.getPaddingEnd();
                int paddingBottom = centerView.getPaddingBottom();
                Context context = centerView.getContext();
                ViewCompat.setBackground(centerView, AppCompatResources.getDrawable(context, centerTab));
                ViewCompat.setPaddingRelative(centerView, paddingStart, paddingTop,
                        paddingEnd, paddingBottom);
            }
            if (rightView != null) {
                int paddingStart = rightView.getPaddingStart();
                int paddingTop = rightView.getPaddingTop();
                int paddingEnd = rightView.getPaddingEnd();
                int paddingBottom = rightView.getPaddingBottom();
                Context context = rightView.getContext();
                ViewCompat.setBackground(rightView, AppCompatResources.getDrawable(context, rightTab));
                ViewCompat.setPaddingRelative(rightView, paddingStart, paddingTop,
                        paddingEnd, paddingBottom);
            }
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // Uses the child fragment manager because the pages are nested inside this fragment.
        PaymentOptions.ViewPagerAdapter adapter = new PaymentOptions.ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new BuyCredit(), "In-App Purchase");
        adapter.addFragment(new BuyCreditBasedCrypto(), "Crypto Pay");
        adapter.addFragment(new Redeem(), "Redeem");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment appends to together, so
     * position i in one matches position i in the other. getItem returns the pre-built instance at
     * that position.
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
