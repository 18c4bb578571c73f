/*
 * Shows the user's subscription plans in a sectioned list and lets them renew, cancel or manage
 * each one. onCreateView starts a shimmer placeholder and calls myPlansData, which fetches every
 * plan, tags each with a type code and builds a new RecyclerView. The adapter reports taps back
 * through subscriptionListener and planProTipClickListener. Taps open the Play Store, a renewal
 * confirmation or a cancel dialog; the last two post to the server in
 * UpdateSubscriptionFromStripe, which on success shows a confirmation and reloads the list one
 * second later. The shared isPlanLoading flag drops any fetch requested while another is still
 * running.
 */
package co.quadano.sdk.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.MySubscriptionAdapter;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.MyPlan;
import co.quadano.sdk.pojo.MyPlansActiveAndOther;
import co.quadano.sdk.utils.GsonUtils;
import co.quadano.sdk.utils.Log;
import co.quadano.sdk.utils.PlanProTipClickListener;
import co.quadano.sdk.utils.RecyclerSectionItemDecoration;
import co.quadano.sdk.utils.ServerError;
import co.quadano.sdk.utils.SubscriptionListener;
import co.quadano.sdk.utils.UserInterface;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.segment.analytics.Properties;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPlansFragment extends Fragment {

    private RecyclerView mRecyclerView;
    boolean isAdded = false;
    /**
     * Replaced with a new list on each successful load; the adapter and section callback of that
     * load keep their own reference to it.
     */
    ArrayList<MyPlan> arrayList = new ArrayList<>();
    RelativeLayout plan_details;
    /**
     * Set before a fetch starts and cleared when its response arrives, so myPlansData ignores
     * calls that overlap a running request.
     */
    Boolean isPlanLoading = false;
    /**
     * Held as fields so the confirm button's click listener, created before the dialog is
     * assigned, can dismiss the same instance.
     */
    DialogFragment subsCancelfmDialog, subsRenewCfmDialog;
    TextView no_data;

    private ShimmerFrameLayout mShimmerViewContainer;

    /**
     * Static handle to the most recently created view's fragment, assigned in onCreateView.
     */
    public static MyPlansFragment myPlansFragment;

    private MySubscriptionAdapter adapter;

    /**
     * Records a "Clicked Share Button" analytics event and then opens the multi-device screen; any
     * analytics failure is caught, so navigation still happens.
     */
    PlanProTipClickListener planProTipClickListener = new PlanProTipClickListener() {
        @Override
        public void onClickedProTip() {
            try {
                Properties properties = new Properties();
                Properties eventProperties = new Properties();
                eventProperties.put("Build Type", "production");
                eventProperties.put("Version", ShareGApplication.getVersion());
                eventProperties.put("User_key", ShareGApplication.getUniqueID());
                properties.put("Event Properties", eventProperties);
                properties.put("Event Description","Clicked Share Button");
                properties.put("Screen Name","My Plans");
                UserInterface.addSegmentSceenProperties("Clicked Share Button", properties);
            }catch (Exception e){
                e.printStackTrace();
            }
            // Runs outside the try, so the screen change does not depend on the analytics call
            // succeeding.
            onLoadMultiDeviceQR();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_plan_main, container, false);
        // Set on every view creation, so after re-creation the static field points at the newest
        // instance.
        myPlansFragment = this;
        plan_details = rootView.findViewById(R.id.plan_details);
        mShimmerViewContainer = rootView.findViewById(R.id.shimmer_view_container);
        no_data = rootView.findViewById(R.id.no_data);
        // The shimmer runs until myPlansData gets a successful response; on an error response it
        // keeps running.
        mShimmerViewContainer.startShimmer();
        myPlansData(1);
        return rootView;
    }

    public void showSubscriptionDialog(){

        try {
            // Not cancelable, so only the close icon or the action button can dismiss it; the
            // button label comes from the application.
            Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
            dialog.setContentView(R.layout.subscribed_protip_popup);
            ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
            // A transparent window background leaves only the layout's own drawing visible around
            // the popup.
            dialog.getWindow().setBackgroundDrawable(back);
            dialog.setCancelable(false);
            ImageView cross = (ImageView) dialog.findViewById(R.id.iv_close);
            Button alert_yes = (Button) dialog.findViewById(R.id.alert_yes);
            alert_yes.setText(ShareGApplication.getMyPlanProTipPopupButtonName());
            alert_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Dismisses first so the popup does not stay over the screen that
                    // onLoadMultiDeviceQR opens.
                    onLoadMultiDeviceQR();
                }
            });

            cross.setOnClickListener(view -> dialog.dismiss());
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onLoadMultiDeviceQR(){
        // Moves the pager to page index 4, then replaces settings_frame with
        // MultiDeviceLoginHistory on the back stack so Back returns to the previous content. The
        // commit allows state loss, so it does not throw if the activity has already saved its
        // state.
        UI.Singleton.mInstance.mViewPager.setCurrentItem(4);
        ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.settings_frame, new MultiDeviceLoginHistory())
                .addToBackStack("")
                .commitAllowingStateLoss();
    }

    /**
     * Returns false on the first permission that is not granted. It returns true when the SDK is
     * below 23, when context or permissions is null, or when permissions is empty.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void onRenewSubscribe(final MyPlan myPlan) {

        // Confirming dismisses the dialog and starts a renewal (isCancel false) at attempt 1.
        subsRenewCfmDialog = AlertDialog.getInstance(getActivity().getResources().getString(R.string.confirmation), "Would you like to restore your expired subscription plan?", "", "", false,
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    subsRenewCfmDialog.dismiss();
                    UpdateSubscriptionFromStripe(1, myPlan, false);
                }
            });
        // Shown through the fragment's own manager with no tag.
        subsRenewCfmDialog.show(getFragmentManager(), null);
    }

    private void onCancelSubscribe(final MyPlan plan) {
        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.setContentView(R.layout.subscription_cancel_dialog);
        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(back);
        dialog.setCancelable(false);
        // The view ids are crossed relative to the variable names: the view with id alert_cancel
        // only closes the dialog, and the button with id alert_yes triggers the cancellation.
        TextView alert_yes = (TextView) dialog.findViewById(R.id.alert_cancel);
        Button alert_cancel = (Button) dialog.findViewById(R.id.alert_yes);
        alert_cancel.setOnClickListener(view -> {
            dialog.dismiss();
            // Starts a cancellation request (isCancel true) at attempt 1.
            UpdateSubscriptionFromStripe(1, plan, true);
        });
        alert_yes.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    /**
     * i counts attempts starting at 1. A non-auth failure retries while i is at most 2, so there
     * are at most three requests: 1 fails → 2, 2 fails → 3, and 3 fails → an error snackbar.
     */
    public void UpdateSubscriptionFromStripe(int i, final MyPlan plan, Boolean isCancel){
        // Without an attached activity there is no context for the network task or the resources,
        // so nothing is sent.
        if(getActivity() == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The body carries the plan's transaction identifier and the isCancel flag, so one
            // endpoint serves both renew and cancel.
            jsonObject.put("subscriptionID", plan.getTransactionIdentifier());
            jsonObject.put("isCancel", isCancel);

        } catch (JSONException e) {
            e.printStackTrace();
            // If the body cannot be built, the request is abandoned silently and no retry is made.
            return;
        }
        RequestBody requestBodyDetails = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        NetworkTask networkTask = new NetworkTask(getActivity(), requestBodyDetails, false, NetworkTask.POST);
        networkTask.setCallbackListener(new NetworkTask.OnNetworkTaskResponseListener() {
            @Override
            public void onNetworkTaskResponse(String response, ServerError errorCode) {
                try {


                    // The response can arrive after the fragment is detached; getResources and
                    // getView would then fail, so the callback returns early.
                    if(getActivity() == null) {
                        return;
                    }
                    // Success picks the confirmation text from isCancel and hands it to
                    // onLoadPlanDetails, which also refreshes the list.
                    if(errorCode == null && response!=null) {

                        try {
                            if(isCancel){
                                onLoadPlanDetails(getResources().getString(R.string.subscription_cancelled));
                            }
                            else{
                                onLoadPlanDetails(getResources().getString(R.string.subscription_renewed));
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if(errorCode != null){

                        // For response codes 401 and 402, the main container is replaced with the
                        // Splash screen and no retry is made.
                        if (errorCode.getResponseCode() == 401 || errorCode.getResponseCode() == 402) {
                            if(getActivity()!=null) {
                                ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.shareg_main_container, Splash.getInstance(1))
                                        .commit();
                            }
                        }
                        else{
                            if (i<=2)
                                UpdateSubscriptionFromStripe(i + 1, plan, isCancel);
                            else
                                UserInterface.showSnack(getResources().getString(R.string.somthing_error_msg), false, getView(), "", null);
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Runs on the thread-pool executor, so several NetworkTasks can run in parallel instead of
        // queuing on the serial default.
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"/inapppurchase/ios/stripe/upgrade_subscription"});
    }

    public void showSubsDialog(String message){

        try {

            // A non-cancelable popup that closes only through its Done button.
            Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.stripe_payment_response,null,false);
            TextView payment_response = view.findViewById(R.id.payment_title);
            ImageView status_image = view.findViewById(R.id.status_icon);
            LinearLayout status_bg = view.findViewById(R.id.status_bg);
            Button done = view.findViewById(R.id.done);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(back);

            // It always shows the green background and the animated check, so it fits only success
            // messages; both renew and cancel success use it.
            status_bg.setBackground(getResources().getDrawable(R.drawable.circle_green_bg, null));
            AnimatedVectorDrawable successAnim = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.animated_check, null);
            status_image.setImageDrawable(successAnim);
            // The drawable must be attached to the ImageView before start() for the animation to
            // appear.
            successAnim.start();

            payment_response.setText(message);
            done.setOnClickListener(view1 -> dialog.dismiss());
            dialog.show();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the success popup right away and schedules the reload for one second later.
     */
    private void onLoadPlanDetails(String message){
        showSubsDialog(message);
        try {
            // A Handler made with no arguments posts to the looper of the thread that creates it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Starts again at attempt 1; if a fetch is still running, the
                        // isPlanLoading guard drops this call.
                        myPlansData(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1098 is the request code used when opening the Play Store subscription page, so
        // returning from it reloads the plans.
        if(requestCode == 1098){
            myPlansData(1);
        }
    }

    SubscriptionListener subscriptionListener = new SubscriptionListener() {
        @Override
        public void onLoadSubscriptionPage(final MyPlan plan) {

            try {
                // Expired plans (type -1) go to the general subscription page, whatever their
                // store or cancel state.
                if(plan.getPlanType() == -1) {
                    UserInterface.onSubscriptionPage();
                } else {
                    // A Play subscription that is not cancelled opens the Play Store's
                    // subscription management page. Stripe plans use the renew and cancel branches
                    // below. Any other combination, such as a cancelled non-Stripe plan, does
                    // nothing.
                    if (!plan.isCanceled() && plan.getOs().equals("Android") && !plan.getFromStripe()) {
                        if(plan.getProductId() != null) {
                            // With a product id the link targets that subscription and this
                            // package, and it is opened for result so the list reloads on return.
                            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/account/subscriptions?sku=" + plan.getProductId() + "&package=" + getActivity().getPackageName())), 1098);
                        }
                        else{
                            // Without a product id it opens the general subscriptions page with
                            // plain startActivity, so no reload follows.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/account/subscriptions")));
                        }
                    } else if (plan.isCanceled() && plan.getFromStripe()) {
                        onRenewSubscribe(plan);
                    } else if (!plan.isCanceled() && plan.getFromStripe()) {
                        onCancelSubscribe(plan);
                    }
                }

            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    public void myPlansData(int retry) {

        // A second call while a request is in flight is dropped, not queued.
        if (isPlanLoading) {
            return;
        }
        isPlanLoading = true;
        Log.d("My_Plan-->", "init");
        // This GET carries no body; its callback below decides between rendering, redirecting and
        // retrying.
        NetworkTask networkTask = new NetworkTask(getActivity(), false, NetworkTask.GET);

        networkTask.setCallbackListener(new NetworkTask.OnNetworkTaskResponseListener() {
            @Override
            public void onNetworkTaskResponse(String response, ServerError errorCode) {

                // A response after detach is ignored; isPlanLoading then stays true for this
                // instance.
                if(getActivity() == null) {
                    return;
                }
                if (response != null && errorCode == null) {
                    // The flag is cleared before any retry below, so the recursive call is not
                    // blocked by the guard.
                    isPlanLoading = false;
                    mShimmerViewContainer.stopShimmer();
                    mShimmerViewContainer.setVisibility(View.GONE);
                    try {
                        // Clears the previous RecyclerView, since each successful load adds a new
                        // one.
                        plan_details.removeAllViews();
                        MyPlansActiveAndOther plans = GsonUtils.getInstance().fromJson(response, MyPlansActiveAndOther.class);
                        arrayList = new ArrayList<>();
                        // The append order (active 1, expired -1, upcoming 0, LTE roaming 2) is
                        // what getSectionCallback relies on: each type forms one contiguous run,
                        // so each gets a single header.
                        for(MyPlan activatePlan:plans.getActivePlans()){
                            activatePlan.setPlanType(1);
                            arrayList.add(activatePlan);
                        }
                        for(MyPlan expiredPlan:plans.getExpiredPlans()){
                            expiredPlan.setPlanType(-1);
                            arrayList.add(expiredPlan);
                        }
                        for (MyPlan upcomingPlan:plans.getUpcomingPlans()){
                            upcomingPlan.setPlanType(0);
                            arrayList.add(upcomingPlan);
                        }
                        for(MyPlan roamingPlans:plans.getLteRoamingPlans()){
                            roamingPlans.setPlanType(2);
                            arrayList.add(roamingPlans);
                        }

                        // An empty result hides the list container and shows the no-data text
                        // instead.
                        if (arrayList.size()>0){

                            no_data.setVisibility(View.GONE);
                            plan_details.setVisibility(View.VISIBLE);
                            // A new RecyclerView is built per load and fills plan_details through
                            // MATCH_PARENT layout params.
                            mRecyclerView = new RecyclerView(getActivity());
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.MATCH_PARENT);
                            mRecyclerView.setLayoutParams(lp);
                            plan_details.addView(mRecyclerView);

                            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                            adapter = new MySubscriptionAdapter(getActivity(), arrayList, subscriptionListener, planProTipClickListener);
                            // Section headers are btn_height_50 pixels tall and use the same
                            // arrayList as the adapter, so positions in both match.
                            RecyclerSectionItemDecoration sectionItemDecoration =
                                    new RecyclerSectionItemDecoration(getResources().getDimensionPixelSize(R.dimen.btn_height_50),
                                            true,
                                            getSectionCallback(arrayList));
                            mRecyclerView.addItemDecoration(sectionItemDecoration);
                            mRecyclerView.setAdapter(adapter);
                        }else {
                            no_data.setVisibility(View.VISIBLE);
                            plan_details.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    isPlanLoading = false;
                    // For response codes 401 and 402 the Splash screen replaces the main container
                    // and no retry is made.
                    if (errorCode.getResponseCode() == 401 || errorCode.getResponseCode() == 402) {
                        if(getActivity()!=null) {
                            ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.shareg_main_container, Splash.getInstance(1))
                                    .commit();
                        }
                    } else {
                        // retry starts at 1, so failures lead to calls with 2 and 3; after the
                        // third failure the loop stops with no message shown.
                        if (retry <= 2) {
                            myPlansData(retry + 1);
                        }
                    }
                }
            }
        });
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"/getAllUserCreditsPlans"});
    }

    /**
     * Builds the header rules that RecyclerSectionItemDecoration uses to draw one header at the
     * start of each run of equal plan types.
     */
    private RecyclerSectionItemDecoration.SectionCallback getSectionCallback(List<MyPlan> plans) {
        return new RecyclerSectionItemDecoration.SectionCallback() {

            @Override
            public boolean isSection(int position) {
                // A header starts at position 0 and wherever the type differs from the previous
                // item; for types [1, 1, -1, 0] that gives headers at positions 0, 2 and 3.
                return position == 0
                        || plans.get(position).getPlanType()
                        != plans.get(position - 1).getPlanType();
            }

            @Override
            public CharSequence getSectionHeader(int position) {
                // Types 1, -1 and 2 have their own titles; type 0 and any other value show
                // "Upcoming Plans".
                return plans.get(position).getPlanType() == 1 ? "Current Plans" : plans.get(position).getPlanType() == -1 ? "Expired Plans" : plans.get(position).getPlanType() == 2 ? "LTE ROAMING PLANS":"Upcoming Plans";
            }
        };
    }
}
