/*
 * Hosts the purchase screen: a tab bar over a pager of purchase fragments, plus buttons for
 * viewing active subscriptions, opening the web portal and getting free credits. onCreateView
 * inflates the layout, then onViewCreated binds the views and picks which buttons and panels to
 * show from the stored desktop auth token and the application's subscription state. It also
 * registers a PostPaidViewListener with ShareGApplication, and the pager's adapter is built only
 * when that listener fires, either from the application or right away if SolleVel reports
 * activation. Several views sit in static fields so the static animateButton can run the slide-in
 * and looping shine on the get-credits button. Selecting a tab swaps the tab backgrounds and sends
 * a Segment analytics event.
 */
package co.quadano.sdk.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import co.quadano.sdk.utils.PostPaidViewListener;
import co.quadano.sdk.utils.UserInterface;

import com.google.android.material.tabs.TabLayout;
import com.fendatro.smartconnect.SolleVel;
import com.segment.analytics.Properties;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class BuyCreditsTabFragment extends Fragment {
    /**
     * Static fields are shared by every instance and hold the views bound by the most recently
     * created view, which lets the static animateButton reach get_credits and shine; nothing in
     * this class clears them.
     */
    public static CustomViewPager viewPager;
    public TabLayout tabLayout;
    public static TextView newBtnSubscribed;
    public static TextView newBtnMore;
    public TextView free_credits_label;
    Activity activity;
    public static TextView available_credits_ui;
    public TextView not_available;
    public static RelativeLayout get_credits;
    public LinearLayout payment_options;
    public static ImageView shine;
    /**
     * The Boolean argument is ignored. Each call builds a fresh adapter with new child fragments
     * and replaces the pager's current one.
     */
    private PostPaidViewListener postPaidViewListener = new PostPaidViewListener() {
        @Override
        public void onUIUpdate(Boolean isLTBOData) {
            setupViewPager(viewPager);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (CustomViewPager) view.findViewById(R.id.viewPager);
        newBtnSubscribed = (TextView) view.findViewById(R.id.btn_subscribed);
        newBtnMore = (TextView) view.findViewById(R.id.btn_more);
        free_credits_label = (TextView) view.findViewById(R.id.free_credits_label);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        available_credits_ui = (TextView) view.findViewById(R.id.available_credits);
        not_available = (TextView) view.findViewById(R.id.not_available);
        payment_options = (LinearLayout) view.findViewById(R.id.payment_options);
        get_credits = (RelativeLayout) view.findViewById(R.id.get_credits);
        shine = (ImageView) view.findViewById(R.id.shine);


        // The pager has no adapter yet at this point. TabLayout rebuilds its tabs when
        // setupViewPager later sets one, so the tab titles come from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
        UserInterface.setAvailableCredits(getActivity());
        // Runs before any tabs exist, so setTabBG finds no tab views here and its null checks skip
        // every tab.
        createTabIcons();
        viewPager.setPagingEnabled(false);
        free_credits_label.setText(ShareGApplication.getGetFreeCredits());
        // A null token means no desktop session. If reading the preference throws, the token stays
        // null and the screen behaves as if no token were stored.
        String deskTopAuthToken = null;
        try {
            deskTopAuthToken = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(Constants.DESKTOP_AUTH_TOKEN, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, two used subscriptions and no token show only the subscribed button. One
        // subscription with a token falls to the else branch, which hides both buttons and then
        // shows the more button only if the portal is enabled.
        if (ShareGApplication.getUsedSubscription().size() > 0 && deskTopAuthToken == null) {
            newBtnSubscribed.setVisibility(View.VISIBLE);
            newBtnMore.setVisibility(View.GONE);
        } else {
            newBtnSubscribed.setVisibility(View.GONE);
            newBtnMore.setVisibility(View.GONE);
            if (ShareGApplication.getPortalEnable()) {
                newBtnMore.setVisibility(View.VISIBLE);
            }
        }
        newBtnSubscribed.setOnClickListener(v ->
                onDisplayPlan()
        );
        newBtnMore.setOnClickListener(v ->
                onLoadWebPortalSubscription()
        );
        // The payment options and the "not available" notice are mutually exclusive, driven by the
        // same token check.
        if (deskTopAuthToken==null) {
            payment_options.setVisibility(View.VISIBLE);
            not_available.setVisibility(View.GONE);
        }
        else {
            payment_options.setVisibility(View.GONE);
            not_available.setVisibility(View.VISIBLE);
        }
        get_credits.setOnClickListener(v->
            onGetCredits()
        );
        // Registering before the activation check lets later application-driven updates rebuild
        // this fragment's pager. The direct call below covers the case where activation already
        // happened.
        ShareGApplication.setPostPaidViewListener(postPaidViewListener);
        try {
            if (SolleVel.isActivated()) {
                postPaidViewListener.onUIUpdate(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
   }

    /**
     * Chains two animations so the bottom sheet opens only after the zoom-in and then the zoom-out
     * have both finished. Only the setup is inside the try, so an exception thrown later from the
     * callbacks is not caught here.
     */
    private void onGetCredits() {
        try {
            final Animation zoomInAnimation = AnimationUtils.loadAnimation(ShareGApplication.getContext(), R.anim.zoom_in);
            zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    final Animation zoomOutAnimation = AnimationUtils.loadAnimation(ShareGApplication.getContext(), R.anim.zoom_out);
                    zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            try {
                                // The event nests an inner Properties (build type, version, user
                                // key) under "Event Properties", in the same shape as the tab
                                // analytics methods. A failure is printed and does not stop the
                                // sheet from opening.
                                Properties eventProperties = new Properties();
                                Properties props = new Properties();
                                props.put("Build Type", "production");
                                props.put("Version", ShareGApplication.getVersion());
                                props.put("User_key", ShareGApplication.getUniqueID());
                                eventProperties.put("Event Properties", props);
                                eventProperties.put("Event Description",  "Clicked Get Free Credits");
                                eventProperties.put("Screen Name", "Purchase");
                                UserInterface.addSegmentSceenProperties("Clicked Get Free Credits", eventProperties);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            RewardsBottomSheet bottomSheetDialogFragment = new RewardsBottomSheet();
                            // Not cancelable, so the sheet cannot be dismissed by back or an
                            // outside tap; closing it is left to the sheet itself.
                            bottomSheetDialogFragment.setCancelable(false);
                            bottomSheetDialogFragment.show(getChildFragmentManager(), null);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    get_credits.startAnimation(zoomOutAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            get_credits.startAnimation(zoomInAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides get_credits in, then loops a shine sweep across it for as long as the animation keeps
     * running. It does nothing when no view has been bound yet, but shine is not null-checked.
     */
    public static void animateButton() {
        try {
            if (get_credits != null) {
                Animation animation = AnimationUtils.loadAnimation(ShareGApplication.getContext(), R.anim.anim_slide_in_right);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The sweep travels the button's width plus the shine's own width, so the
                        // shine fully clears the right edge. For example, a 300 px button and a 40
                        // px shine give a 340 px move.
                        final TranslateAnimation shineAnimation = new TranslateAnimation(
                                0,                 // fromXDelta
                                get_credits.getWidth()+shine.getWidth(),                 // toXDelta
                                0,                 // fromYDelta
                                0);

                        // A 1000 ms sweep plus the 1000 ms pause below restarts the shine every 2
                        // s. setFillAfter(false) puts the shine back at its start between sweeps.
                        shineAnimation.setDuration(1000);
                        shineAnimation.setFillAfter(false);
                        shineAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                        shineAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // replay the shine sweep after a short pause
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reuses the same animation object, so each replay has the
                                        // same distance, which was measured when the slide-in
                                        // ended.
                                        shine.startAnimation(shineAnimation);
                                    }
                                }, 1000);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        shine.startAnimation(shineAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                get_credits.startAnimation(animation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.buy_tab_layout, container, false);
        activity = (Activity) getActivity();
        return view;

    }

    private void onLoadWebPortalSubscription() {
        // Does nothing if no portal URL is set. A missing activity for the intent is only printed.
        if (ShareGApplication.getPortalUrl() != null) {
            try {
                Intent intent = new Intent(getActivity(), WebPortalWebView.class);
                String url = "/#/login?subscription=true&dashboard=false&phonenumber=" + UserInterface.enCryptBase64(ShareGApplication.getUserName()) + "&password=" + UserInterface.enCryptBase64(ShareGApplication.getUserPwd());
                intent.putExtra("portal_url", ShareGApplication.getPortalUrl() + url);
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
            }
        }

    }

    /**
     * Shows a modal pager over ShareGApplication's used subscriptions, with the plan name label
     * kept in step with the current page. It assumes at least one subscription; its only caller is
     * the subscribed button, which onViewCreated shows only when that list is non-empty.
     */
    private void onDisplayPlan() {
        final Dialog dialog = new Dialog(getActivity(),R.style.CustomDialog);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.subscription_plan_dialog, null, false);
        ImageView iv_close = (ImageView) dialogView.findViewById(R.id.iv_close);
        TextView plan_name = (TextView) dialogView.findViewById(R.id.plan_name);
        CirclePageIndicator mIndicator = (CirclePageIndicator) dialogView.findViewById(R.id.indicator);
        final ViewPager subscription_viewpager = (ViewPager) dialogView.findViewById(R.id.subscription_pager);
        dialog.setContentView(dialogView);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        // The transparent window background lets the dialog layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(cd);
        // Not cancelable, so the iv_close listener above is the only way out.
        dialog.setCancelable(false);
        iv_close.setOnClickListener(v ->
                dialog.dismiss()
        );
        final ArrayList<UsedSubscription> usedSubscriptions = ShareGApplication.getUsedSubscription();
        subscription_viewpager.setAdapter(new SubscribedPlanAdapter(getActivity(), usedSubscriptions));
        mIndicator.setViewPager(subscription_viewpager);
        buyCreditsSegment();
        // The dialog opens on page 0, so the first plan's name is shown until a page change.
        plan_name.setText(usedSubscriptions.get(0).getName());
        // The dot indicator is hidden for a single plan because there is nothing to page through.
        if (usedSubscriptions.size() > 1)
            mIndicator.setVisibility(View.VISIBLE);
        else
            mIndicator.setVisibility(View.GONE);
        subscription_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position indexes the same list the adapter was built from, so names and
                // pages stay aligned.
                plan_name.setText(usedSubscriptions.get(position).getName());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        dialog.show();
    }


    /**
     * Sets the initial tab backgrounds, then on each selection logs the matching analytics event
     * and reapplies backgrounds for all three tab slots. Reselecting the current tab does neither.
     */
    private void createTabIcons() {
        setTabBG(R.drawable.tab_left_select, R.drawable.tab_left_select, R.drawable.tab_right_unselect);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The selected position, not the tab argument, picks the branch. Position 0 logs
                // prepaid, position 1 logs subscriptions, and any other position logs my plans.
                if (tabLayout.getSelectedTabPosition() == 0) {
                    prePaidSegment();
                    setTabBG(R.drawable.tab_right_select, R.drawable.tab_left_select, R.drawable.tab_right_unselect);
                } else if (tabLayout.getSelectedTabPosition() == 1) {
                    subscribeCreditsSegment();
                    setTabBG(R.drawable.tab_right_unselect, R.drawable.tab_right_select, R.drawable.tab_right_unselect);
                } else {
                    myPlansSegment();
                    setTabBG(R.drawable.tab_right_unselect, R.drawable.tab_left_unselect, R.drawable.tab_right_select);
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
     * Logs the Segment event for opening the subscribed-plan dialog. Analytics errors are printed
     * so they never block the UI.
     */
    private void buyCreditsSegment() {
        try {
            Properties eventProperties = new Properties();
            Properties props = new Properties();
            props.put("Build Type", "production");
            props.put("Version", ShareGApplication.getVersion());
            props.put("User_key", ShareGApplication.getUniqueID());
            eventProperties.put("Event Properties", props);
            eventProperties.put("Event Description", "Clicked on Purchase Tab");
            eventProperties.put("Screen Name", "Purchase Screen");
            UserInterface.addSegmentSceenProperties("Purchase Screen", eventProperties);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Same event shape as buyCreditsSegment, sent when tab 0 is selected.
     */
    private void prePaidSegment() {
        try {
            Properties eventProperties = new Properties();
            Properties props = new Properties();
            props.put("Build Type", "production");
            props.put("Version", ShareGApplication.getVersion());
            props.put("User_key", ShareGApplication.getUniqueID());
            eventProperties.put("Event Properties", props);
            eventProperties.put("Event Description", "Selected Prepaid Plans");
            eventProperties.put("Screen Name", "Purchase Screen");
            UserInterface.addSegmentSceenProperties("Selected Prepaid Plans", eventProperties);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Same event shape, sent when tab 1 is selected.
     */
    private void subscribeCreditsSegment() {
        try {
            Properties eventProperties = new Properties();
            Properties props = new Properties();
            props.put("Build Type", "production");
            props.put("Version", ShareGApplication.getVersion());
            props.put("User_key", ShareGApplication.getUniqueID());
            eventProperties.put("Event Properties", props);
            eventProperties.put("Event Description", "Selected Subscription Plans");
            eventProperties.put("Screen Name", "Purchase Screen");
            UserInterface.addSegmentSceenProperties("Selected Subscription Plans", eventProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same event shape, sent when any tab past position 1 is selected.
     */
    private void myPlansSegment() {
        try {
            Properties eventProperties = new Properties();
            Properties props = new Properties();
            props.put("Build Type", "production");
            props.put("Version", ShareGApplication.getVersion());
            props.put("User_key", ShareGApplication.getUniqueID());
            eventProperties.put("Event Properties", props);
            eventProperties.put("Event Description", "Selected My Plans");
            eventProperties.put("Screen Name", "Purchase Screen");
            UserInterface.addSegmentSceenProperties("Selected My Plans", eventProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Applies the three drawables to the first three tab views in order. A missing tab, for
     * example when the pager has only two pages or none yet, is skipped.
     */
    private void setTabBG(int pos_1, int pos_2, int pos_3) {
        // getPaddingStart and getPaddingEnd need API 17, so older devices keep their default tab
        // backgrounds.
        if (Build.VERSION.SDK_INT >= 17) {
            // TabLayout's first child is the strip holding the tab views. getChildAt returns null
            // for an index past the end, which the null checks below rely on.
            ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);
            View mBuyBtn = slidingTabStrip.getChildAt(0);
            View mConsumedBtn = slidingTabStrip.getChildAt(1);
            View mMyPlanBtn = slidingTabStrip.getChildAt(2);
            //buy_credits bg
            if (mBuyBtn != null) {
                // The padding is saved before setBackground and restored after, because setting a
                // drawable can replace the view's padding with the drawable's own.
                int paddingStart = mBuyBtn.getPaddingStart();
                int paddingTop = mBuyBtn.getPaddingTop();
                int paddingEnd = mBuyBtn.getPaddingEnd();
                int paddingBottom = mBuyBtn.getPaddingBottom();

                ViewCompat.setBackground(mBuyBtn, AppCompatResources.getDrawable(mBuyBtn.getContext(), pos_1));

                ViewCompat.setPaddingRelative(mBuyBtn, paddingStart, paddingTop, paddingEnd, paddingBottom);

            }
            //subscribe_credits bg
            if (mConsumedBtn != null) {
                int paddingStart1 = mConsumedBtn.getPaddingStart();
                int paddingTop1 = mConsumedBtn.getPaddingTop();
                int paddingEnd1 = mConsumedBtn.getPaddingEnd();
                int paddingBottom1 = mConsumedBtn.getPaddingBottom();

                ViewCompat.setBackground(mConsumedBtn, AppCompatResources.getDrawable(mConsumedBtn.getContext(), pos_2));

                ViewCompat.setPaddingRelative(mConsumedBtn, paddingStart1, paddingTop1, paddingEnd1, paddingBottom1);

            }
            //my_plan bg
            if (mMyPlanBtn != null) {
                int paddingStart2 = mMyPlanBtn.getPaddingStart();
                int paddingTop2 = mMyPlanBtn.getPaddingTop();
                int paddingEnd2 = mMyPlanBtn.getPaddingEnd();
                int paddingBottom2 = mMyPlanBtn.getPaddingBottom();

                ViewCompat.setBackground(mMyPlanBtn, AppCompatResources.getDrawable(mMyPlanBtn.getContext(), pos_3));

                ViewCompat.setPaddingRelative(mMyPlanBtn, paddingStart2, paddingTop2, paddingEnd2, paddingBottom2);
            }
        }
    }

    /**
     * Rebuilds the tab pages from application flags. A lifetime purchase gives three pages:
     * subscription then prepaid if subscriptionFirstScreen is set, prepaid then subscription if
     * not. Otherwise there are two pages, subscription and my plans. The prepaid page is the
     * mobile LTE fragment for postpaid users and the in-app purchase fragment for everyone else.
     */
    public void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

        if (ShareGApplication.getIsLifeTimePurchase()) {
            if (ShareGApplication.subscriptionFirstScreen) {
                adapter.addFragment(new SubscriptionInAppFragment(), ShareGApplication.getSubscription_title());
                if (ShareGApplication.getIsPostpaid()) {
                    adapter.addFragment(new MobileLTEtabFragment(), ShareGApplication.getPrePaid_title());
                } else {
                    adapter.addFragment(new InAppPurchaseFragment(), ShareGApplication.getPrePaid_title());
                }
            } else {
                if (ShareGApplication.getIsPostpaid()) {
                    adapter.addFragment(new MobileLTEtabFragment(), ShareGApplication.getPrePaid_title());
                } else {
                    adapter.addFragment(new InAppPurchaseFragment(), ShareGApplication.getPrePaid_title());
                }
                adapter.addFragment(new SubscriptionInAppFragment(), ShareGApplication.getSubscription_title());
            }
        } else {
            adapter.addFragment(new SubscriptionInAppFragment(), ShareGApplication.getSubscription_title());
        }
        // My plans is always the last page, whichever branch ran.
        adapter.addFragment(new MyPlansFragment(), ShareGApplication.getPlan_title());
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists; entry i of each describes page i, so
     * addFragment must add to both together.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // The fragment instances are created up front in setupViewPager and handed out by
            // index; an out-of-range position throws.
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
