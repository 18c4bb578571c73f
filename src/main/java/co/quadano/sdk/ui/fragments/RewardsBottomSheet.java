/*
 * Shows a full-height bottom sheet that lists the user's rewards and lets them claim credits by
 * reviewing the app, following or liking social pages, sharing on Facebook, inviting friends,
 * answering a survey or posting where they are travelling to. getRewardsData loads the list and
 * credit total from the server and fills the adapter, whose taps arrive in rewardsListener and are
 * routed by reward type. Claims go through updateRewards or onFBFeed, which on success reload the
 * list with credit sync on. The tapped reward is kept in selectedRewardsData so that later
 * callbacks (activity results, Facebook share results, user-details updates) know which reward to
 * claim. Every action first sends an analytics event, and a failure there never blocks the action.
 */
package co.quadano.sdk.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.RewardsAdapter;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.RewardsData;
import co.quadano.sdk.utils.FBFeedDisplayListener;
import co.quadano.sdk.utils.GPSTracker;
import co.quadano.sdk.utils.GsonUtils;
import co.quadano.sdk.utils.LinearLayoutManagerWithSmoothScroller;
import co.quadano.sdk.utils.RewardUserDetailsListener;
import co.quadano.sdk.utils.RewardsListener;
import co.quadano.sdk.utils.ServerError;
import co.quadano.sdk.utils.UserInterface;
import co.quadano.sdk.vpn.HomeVpn;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.segment.analytics.Properties;
import com.shamanland.facebook.likebutton.FacebookLikeActivity;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom sheet that owns the rewards list, the Facebook share flows and the claim requests; its
 * network callbacks check getActivity() because they can return after the sheet is gone.
 */
public class RewardsBottomSheet extends BottomSheetDialogFragment {

    RecyclerView recyclerView;
    RewardsAdapter adapter;
    Context context;
    ImageView closeIcon;
    /**
     * The reward last tapped in the list; like results, share success and user-details updates all
     * claim this one, so it must be set before any of those flows start.
     */
    RewardsData selectedRewardsData;
    TextView rewards_credits;
    /**
     * Callback manager for the plain Facebook share; facebookShare and postToFacebook each null
     * the other manager, so at most one of the two gets activity results.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    /**
     * Callback manager for the travelling-to post, set by postToFacebook and cleared by
     * facebookShare.
     */
    CallbackManager travelCallbackManager;
    ShareDialog travelShareDialog;
    /**
     * Travelling-to popup, kept as a field so its button listeners can dismiss it.
     */
    Dialog fbPostDialog;
    private ShimmerFrameLayout mShimmerViewContainer;
    /**
     * Last totalRewardCredits read by getRewardsData; updateRewards adds the claimed amount to it
     * for the analytics total, and it stays 0 until the first successful load.
     */
    double totalRedeemed = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is set here, before onCreateDialog builds the dialog, so the dialog is created
        // with it.
        setStyle(STYLE_NORMAL,R.style.CoffeeDialog);
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Sizing is done on show because the sheet's design_bottom_sheet frame only exists once
        // the dialog content is laid out.
        dialog.setOnShowListener(dialogInterface -> {
            setupFullHeight((BottomSheetDialog) dialogInterface);
            BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout) ((BottomSheetDialog)dialog).findViewById(R.id.design_bottom_sheet)) ;
            // Peek height is the full screen height from system metrics, so the sheet cannot rest
            // half open; with the expanded state it opens at full size at once.
            behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        });
        return dialog;

    }

    /**
     * Sets the sheet frame to the window height minus 30 px, leaving a thin strip of the screen
     * above it, then expands it; the state is set here and again by the show listener.
     */
    private void setupFullHeight(BottomSheetDialog bottomSheetDialog) {
        FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

        int windowHeight = getWindowHeight();
        if (layoutParams != null) {
            // With a 1920 px window the sheet gets 1890 px; when layout params are missing the
            // height is left as it is.
            layoutParams.height = windowHeight - 30;
        }
        bottomSheet.setLayoutParams(layoutParams);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Returns the activity display height in pixels, or 600 when there is no activity or window
     * manager, so sizing still gets a usable number before the sheet is attached.
     */
    private int getWindowHeight() {

        int heightInPx = 600;

        // Calculate window height for fullscreen use
        if (getActivity() != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if (getActivity().getWindowManager() != null) {
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                heightInPx = displayMetrics.heightPixels;
            }
        }
        return heightInPx;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's own root parameters are not applied here; the
        // bottom sheet frame gets its height from setupFullHeight.
        View view = View.inflate(getContext(), R.layout.rewards,null);
        // Context is the hosting activity and is null if the fragment is not attached.
        context = getActivity();
        closeIcon = view.findViewById(R.id.iv_close);
        recyclerView = view.findViewById(R.id.reward_list);
        rewards_credits = view.findViewById(R.id.rewards_credits);
        mShimmerViewContainer = view.findViewById(R.id.shimmer_view_container);


        closeIcon.setOnClickListener(v -> {
            dismiss();
        });
        // Registers with the application so code outside this sheet can ask it to reload the list
        // through onDisplay.
        ShareGApplication.setFbFeedDisplayListener(fbFeedDisplayListener);
        // First load starts at attempt 1 with no credit sync, since nothing has been claimed yet.
        getRewardsData(1,false);
        return view;
    }


    /**
     * Opens the details form for the selected reward type and registers rewardUserDetailsListener
     * first, so the form's result reaches this sheet; a null selected reward throws and the error
     * is only printed.
     */
    public void getUserDetails() {
        try {
            ShareGApplication.setRewardUserDetailsListener(rewardUserDetailsListener);
            Intent userDetails = new Intent(getActivity(), RewardUserDetails.class);
            userDetails.putExtra("rewardType", selectedRewardsData.getRewardType());
            startActivity(userDetails);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Routes a tapped reward by its type string: app_review and twitter claim credits at once and
     * then open the external page; facebook_like and facebook_share claim only after a confirmed
     * result; referral and personal_survey open other screens; FB_TravelingTo shows the
     * destination popup. Unknown types do nothing, and a null type throws and is only printed.
     */
    private RewardsListener rewardsListener=new RewardsListener() {
        @Override
        public void onSelectReward(RewardsData rewardsData) {
        try {
                // Stored before branching because the like, share and survey flows finish later
                // and read it back.
                selectedRewardsData = rewardsData;
                if (rewardsData.getRewardType().equals("app_review")) {
                    try{
                        // Every branch builds the same event shape: shared build, version and user
                        // key in a nested Event Properties, plus a description and screen name;
                        // only the event text changes.
                        Properties segmentMsg = new Properties();
                        Properties segMsgValue1 = new Properties();
                        segMsgValue1.put("Build Type", "production");
                        segMsgValue1.put("Version", ShareGApplication.getVersion());
                        segMsgValue1.put("User_key", ShareGApplication.getUniqueID());
                        segmentMsg.put("Event Properties", segMsgValue1);

                        segmentMsg.put("Event Description", "Clicked Write Review");
                        segmentMsg.put("Screen Name", "Rewards");
                        UserInterface.addSegmentSceenProperties("Clicked Write Review", segmentMsg);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // The claim request goes out before the store opens, so the credit does not
                    // depend on the user actually writing a review.
                    updateRewards(rewardsData, 1);
                    redirectPlayStore();

                } else if (rewardsData.getRewardType().equals("facebook_like")) {
                    try{
                        Properties segmentMsg = new Properties();
                        Properties segMsgValue1 = new Properties();
                        segMsgValue1.put("Build Type", "production");
                        segMsgValue1.put("Version", ShareGApplication.getVersion());
                        segMsgValue1.put("User_key", ShareGApplication.getUniqueID());
                        segmentMsg.put("Event Properties", segMsgValue1);

                        segmentMsg.put("Event Description", "Clicked Like Us");
                        segmentMsg.put("Screen Name", "Rewards");
                        UserInterface.addSegmentSceenProperties("Clicked Like Us", segmentMsg);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // No claim here; onActivityResult claims it when the like screen reports
                    // isLiked.
                    performLike();

                } else if (rewardsData.getRewardType().equals("facebook_share")) {
                    try{
                        Properties segmentMsg = new Properties();
                        Properties segMsgValue1 = new Properties();
                        segMsgValue1.put("Build Type", "production");
                        segMsgValue1.put("Version", ShareGApplication.getVersion());
                        segMsgValue1.put("User_key", ShareGApplication.getUniqueID());
                        segmentMsg.put("Event Properties", segMsgValue1);

                        segmentMsg.put("Event Description", "Clicked Facebook Share");
                        segmentMsg.put("Screen Name", "Rewards");
                        UserInterface.addSegmentSceenProperties("Clicked Facebook Share", segmentMsg);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Claimed in the share callback's onSuccess, not here.
                    facebookShare();

                } else if (rewardsData.getRewardType().equals("referral")) {
                    try{
                        Properties segmentMsg = new Properties();
                        Properties segMsgValue1 = new Properties();
                        segMsgValue1.put("Build Type", "production");
                        segMsgValue1.put("Version", ShareGApplication.getVersion());
                        segMsgValue1.put("User_key", ShareGApplication.getUniqueID());
                        segmentMsg.put("Event Properties", segMsgValue1);

                        segmentMsg.put("Event Description", "Clicked Invite Friends");
                        segmentMsg.put("Screen Name", "Rewards");
                        UserInterface.addSegmentSceenProperties("Clicked Invite Friends", segmentMsg);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    inviteFrients();

                } else if (rewardsData.getRewardType().equals("twitter")) {
                    try{
                       Properties segmentMsg = new Properties();
                       Properties segMsgValue1 = new Properties();
                        segMsgValue1.put("Build Type", "production");
                        segMsgValue1.put("Version", ShareGApplication.getVersion());
                        segMsgValue1.put("User_key", ShareGApplication.getUniqueID());
                        segmentMsg.put("Event Properties", segMsgValue1);

                        segmentMsg.put("Event Description", "Clicked Follow Us");
                        segmentMsg.put("Screen Name", "Rewards");
                        UserInterface.addSegmentSceenProperties("Clicked Follow Us", segmentMsg);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Like app_review, the claim is sent before the redirect, whether or not the
                    // user follows.
                    updateRewards(rewardsData,1);
                    redirectTwitter();

                } else if (rewardsData.getRewardType().equals("personal_survey")) {
                    try{
                        Properties segmentMsg = new Properties();
                        Properties segMsgValue1 = new Properties();
                        segMsgValue1.put("Build Type", "production");
                        segMsgValue1.put("Version", ShareGApplication.getVersion());
                        segMsgValue1.put("User_key", ShareGApplication.getUniqueID());
                        segmentMsg.put("Event Properties", segMsgValue1);
                        segmentMsg.put("Event Description", "Clicked Help us improve");
                        segmentMsg.put("Screen Name", "Rewards");
                        UserInterface.addSegmentSceenProperties("Clicked Help us improve", segmentMsg);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    getUserDetails();
                } else if (rewardsData.getRewardType().equals("FB_TravelingTo")) {
                    try{

                      Properties segmentMsg = new Properties();
                      Properties segMsgValue1 = new Properties();
                        segMsgValue1.put("Build Type", "production");
                        segMsgValue1.put("Version", ShareGApplication.getVersion());
                        segMsgValue1.put("User_key", ShareGApplication.getUniqueID());
                        segmentMsg.put("Event Properties", segMsgValue1);
                        segmentMsg.put("Event Description", "Clicked 'travelling-to'");
                        segmentMsg.put("Screen Name", "Rewards");
                        UserInterface.addSegmentSceenProperties("Clicked 'travelling-to'", segmentMsg);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // The popup reads selectedRewardsData for its texts, so it must already hold
                    // this reward.
                    onShowFeedPopup();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        }
    };


    /**
     * Called by the details screen; on success the list is reloaded with credit sync so the new
     * total also reaches HomeVpn.
     */
    private RewardUserDetailsListener rewardUserDetailsListener=new RewardUserDetailsListener() {
        @Override
        public void onUpdateUserDetails(Boolean status) {
            if(status){
                getRewardsData(1,true);
            }
        }
    };

    /**
     * Reload hook given to the application; it posts to the UI thread because getRewardsData
     * changes views, and it does nothing when the sheet is not attached.
     */
    public FBFeedDisplayListener fbFeedDisplayListener=new FBFeedDisplayListener() {
        @Override
        public void onDisplay() {
            if(getActivity()!=null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getRewardsData(1,false);
                    }
                });

            }

        }
    };

    /**
     * Opens the like screen for the page with request code 1978; onActivityResult matches that
     * code to claim the like reward.
     */
    public void performLike() {
        Intent intent = new Intent(getActivity(), FacebookLikeActivity.class);
        intent.putExtra("page.url",
                "https://www.facebook.com/1000000000000001");
        intent.putExtra("page.title", "Melreren");
        intent.putExtra("page.text", "Android Like testing");
        intent.putExtra("page.picture.id", R.drawable.logo_new_test);
        intent.putExtra("app.id", R.string.production_facebook_app_id);
        startActivityForResult(intent, 1978);
    }

    /**
     * Opens the invite screen with no claim request from this sheet; a failure to start is only
     * printed.
     */
    private void inviteFrients() {
        try{
            Intent intent = new Intent(getActivity(), InviteFriendsActivity.class);
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Opens the app's store page through an http link to the store, built from this app's package
     * name; getActivity() must be non-null here.
     */
    private void redirectPlayStore() {
        Intent intent = null;
        try {
            intent  = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="+getActivity().getPackageName()));
        } catch (ActivityNotFoundException e2) {
            intent=new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id="+getActivity().getPackageName()));
        }
        startActivity(intent);
    }

    /**
     * Opens the Facebook page with request code 143, which onActivityResult hands to whichever
     * share callback manager is set.
     */
    private void redirectFacbook(){
        try {
            Intent intent=null;
            try {
                intent= new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1000000000000001"));
            } catch(Exception e2) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/1000000000000001"));
            }
            startActivityForResult(intent, 143);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    private void facebookShare(){
        // The travel manager is cleared so only this share's callback gets the next activity
        // result.
        travelCallbackManager=null;
        callbackManager = CallbackManager.Factory.create();
        // The dialog is built on this fragment, so its result comes back through onActivityResult
        // here and is passed to callbackManager.
        shareDialog=new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, callback);
        String facebookPostQuote="\"Hey Friends!\" Any suggestions on the best way to get Inflight Wifi? I’m using #melreren which gives me pay-as-you-go inflight wifi so I can stay connected through my whole flight. You can sign up here and get $5 of free inflight wifi when you start your first inflight wifi session.";
        ShareHashtag shareHashtag = new ShareHashtag.Builder()
                .setHashtag("#Melreren")
                .build();
        ShareLinkContent content=new ShareLinkContent.Builder()
                .setQuote(facebookPostQuote)
                .setContentUrl(Uri.parse(ShareGApplication.getBranchLink()))
                .setShareHashtag(shareHashtag).build();
        shareDialog.show(this,content);
    }
    /**
     * Result of the plain share: success claims the selected reward with attempt 1, cancel is only
     * logged, and an error is logged and shown as a toast.
     */
    private FacebookCallback<Sharer.Result> callback=new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            updateRewards(selectedRewardsData, 1);
        }

        @Override
        public void onCancel() {
            Log.v("ContentValues", "Sharing cancelled");
        }

        @Override
        public void onError(FacebookException error) {
            Log.v("ContentValues", error.getMessage());
            UserInterface.showFailedToast(getActivity(), error.getMessage());
        }
    };

    /**
     * Tries the Twitter app scheme first; if no app handles it, startActivity throws and the same
     * profile opens in the browser.
     */
    private void redirectTwitter() {
        try {
            // get the Twitter app if possible
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=example_handle"));
            startActivity(intent);
        } catch (Exception e) {
            // no Twitter app, revert to browser
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/@example_handle"));
            startActivity(intent);
        }
    }

    /**
     * Decides whether the travelling-to reward may be offered: the activity must exist, the
     * application flag must be on, and both the current GPS fix and the stored last airport point
     * must exist and be under 2000 m apart. Any missing piece or exception gives false.
     */
    public Boolean facebookPostUpdate(){
        try {
            if(getActivity()==null){
                return false;
            }
            if(!ShareGApplication.getIsShowFBSplit()){
                return false;
            }
            GPSTracker gpsTracker=new GPSTracker(getActivity());
            Location mLocation=gpsTracker.getLocation();
            // The saved airport point is read from the two stored coordinate keys; a null result
            // means none has been stored.
            Location selectedLocation= UserInterface.distanceInMeter(getActivity(),"last_update_airport_latitude","last_update_airport_longitude");
            if(selectedLocation ==null){
                return false;
            }
            if(mLocation==null){
                return false;
            }
            // For example, a fix 1500 m from the stored airport gives true, while 2500 m falls
            // through to false.
            float distanceMeter =  mLocation.distanceTo(selectedLocation);
            float minListAppearterDis =  2000;
            if(distanceMeter < minListAppearterDis){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shows the travelling-to popup with texts from the selected reward's social rewards; it
     * cannot be cancelled by back or outside taps, so only the cancel text or the post button
     * closes it.
     */
    public void onShowFeedPopup() {
        fbPostDialog=new Dialog(getActivity(), R.style.CustomDialog);
        fbPostDialog.setContentView(R.layout.fb_post_dialog);
        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        // A transparent window background lets the layout draw its own shape.
        fbPostDialog.getWindow().setBackgroundDrawable(back);
        fbPostDialog.setCancelable(false);
        TextView cancelView = fbPostDialog.findViewById(R.id.alert_cancel);
        TextView titleView = fbPostDialog.findViewById(R.id.title);
        TextView noteView = fbPostDialog.findViewById(R.id.note);
        TextView msgView = fbPostDialog.findViewById(R.id.msg);
        EditText destination = fbPostDialog.findViewById(R.id.destination);
        Button alert_yes = fbPostDialog.findViewById(R.id.alert_yes);
        // Post stays disabled until the destination is valid, so an empty destination is never
        // posted.
        alert_yes.setEnabled(false);
        titleView.setText(selectedRewardsData.getSocialRewards().getTitle());
        msgView.setText(selectedRewardsData.getSocialRewards().getBody());
        noteView.setText(selectedRewardsData.getSocialRewards().getNote());
        destination.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Needs at least two characters after trimming: a single letter with spaces keeps
                // the button off, a two-letter code turns it on.
                if (s.toString().trim().length() > 1) {
                    alert_yes.setEnabled(true);
                } else {
                    alert_yes.setEnabled(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

        });
        alert_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the share dialog opens, and the trimmed text becomes the
                // destination in the post.
                fbPostDialog.dismiss();
                postToFacebook(destination.getText().toString().trim());
            }
        });
        // Cancel only logs the event and closes; nothing is claimed.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    Properties segmentMsg = new Properties();
                    Properties segMsgValue1 = new Properties();
                    segMsgValue1.put("Build Type", "production");
                    segMsgValue1.put("Version", ShareGApplication.getVersion());
                    segMsgValue1.put("User_key", ShareGApplication.getUniqueID());
                    segmentMsg.put("Event Properties", segMsgValue1);
                    segmentMsg.put("Event Description", "Cancelled to share 'travelling-to' in popup");
                    segmentMsg.put("Screen Name", "Rewards");
                    UserInterface.addSegmentSceenProperties("Cancelled to share 'travelling-to' in popup", segmentMsg);

                }catch (Exception e){
                    e.printStackTrace();
                }
                fbPostDialog.dismiss();
            }
        });
        fbPostDialog.show();
    }







    /**
     * Posts the travelling-to share with the destination inside the quote; the general share
     * manager is cleared first so only travelCallback receives the result, and a failure to start
     * is only printed.
     */
    private void postToFacebook(String destination) {
        try {
            callbackManager=null;
            travelCallbackManager=CallbackManager.Factory.create();
            travelShareDialog=new ShareDialog(this);
            travelShareDialog.registerCallback(travelCallbackManager, travelCallback);
            // The share link appears both inside the quote and as the content URL.
            String facebookPostQuote="Check it out people! I'm staying connected on my flight to "+destination+" with #melreren. It's a new pay-as-you-go inflight wifi app. \n\nUse this link to get $5 worth of free inflight wifi when you start your first session "+ShareGApplication.getBranchLink();
            ShareHashtag shareHashtag = new ShareHashtag.Builder()
                    .setHashtag("#Melreren")
                    .build();
            ShareLinkContent content=new ShareLinkContent.Builder()
                    .setQuote(facebookPostQuote)
                    .setContentUrl(Uri.parse(ShareGApplication.getBranchLink()))
                    .setShareHashtag(shareHashtag).build();
            travelShareDialog.show(this,content);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Result of the travelling-to share: success records the post time and then claims the reward
     * via onFBFeed; cancel and error only log, and error also shows a toast.
     */
    private FacebookCallback<Sharer.Result> travelCallback=new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            try{
                Properties segmentMsg = new Properties();
                Properties segMsgValue1 = new Properties();
                segMsgValue1.put("Build Type", "production");
                segMsgValue1.put("Version", ShareGApplication.getVersion());
                segMsgValue1.put("User_key", ShareGApplication.getUniqueID());
                segmentMsg.put("Event Properties", segMsgValue1);
                segmentMsg.put("Event Description", "Shared 'travelling-to' Successfully");
                segmentMsg.put("Screen Name", "Rewards");
                UserInterface.addSegmentSceenProperties("Shared 'travelling-to' Successfully", segmentMsg);

            }catch (Exception e){
                e.printStackTrace();
            }
            // The post time is saved as epoch milliseconds under last_airport_fb_post before the
            // claim is sent, so it is stored even if the claim later fails.
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            Calendar newCal = Calendar.getInstance();
            final SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
            prefsEditor.putLong("last_airport_fb_post", newCal.getTimeInMillis());
            prefsEditor.apply();
            onFBFeed(1);
        }

        @Override
        public void onCancel() {
            Log.v("ContentValues", "Sharing cancelled");
            try{
                Properties segmentMsg = new Properties();
                Properties segMsgValue1 = new Properties();
                segMsgValue1.put("Build Type", "production");
                segMsgValue1.put("Version", ShareGApplication.getVersion());
                segMsgValue1.put("User_key", ShareGApplication.getUniqueID());
                segmentMsg.put("Event Properties", segMsgValue1);
                segmentMsg.put("Event Description", "Cancelled to share 'travelling-to'");
                segmentMsg.put("Screen Name", "Rewards");
                UserInterface.addSegmentSceenProperties("Cancelled to share 'travelling-to'", segmentMsg);

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onError(FacebookException error) {
            Log.v("ContentValues", error.getMessage());
            UserInterface.showFailedToast(getActivity(), error.getMessage());
            try{
                Properties segmentMsg = new Properties();
                Properties segMsgValue1 = new Properties();
                segMsgValue1.put("Build Type", "production");
                segMsgValue1.put("Version", ShareGApplication.getVersion());
                segMsgValue1.put("User_key", ShareGApplication.getUniqueID());
                // The error text is added to this event's properties; the other fields match the
                // rest of the events.
                segMsgValue1.put("reson", error.getMessage());
                segmentMsg.put("Event Properties", segMsgValue1);
                segmentMsg.put("Event Description", "Failed to share 'travelling-to'");
                segmentMsg.put("Screen Name", "Rewards");
                UserInterface.addSegmentSceenProperties("Failed to share 'travelling-to'", segmentMsg);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };








    /**
     * Claims the given reward by posting its type; count1 is the attempt number, starting at 1.
     */
    private void updateRewards(RewardsData rewardsData,int count1) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("rewardType", rewardsData.getRewardType());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body holds only rewardType; if building it failed, an empty JSON object is sent.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        NetworkTask networkTask = new NetworkTask(getActivity(), body,false,NetworkTask.POST);
        networkTask.setCallbackListener((String output, ServerError serverError) -> {
            if (output != null && serverError == null) {
                try {
                    JSONObject temp = new JSONObject(output);
                    // Only a true status counts as claimed; a false status does nothing more, with
                    // no toast and no retry.
                    if (temp.getBoolean("status")) {
                        try {
                            Properties segmentMsg = new Properties();
                            Properties segMsgValue1 = new Properties();
                            segMsgValue1.put("Build Type", "production");
                            segMsgValue1.put("Version", ShareGApplication.getVersion());
                            segMsgValue1.put("User_key", ShareGApplication.getUniqueID());
                            segMsgValue1.put("Claimed Credits",rewardsData.getDisplayRewardCredits());
                            segMsgValue1.put("Reward Type",rewardsData.getRewardType());
                            try {
                                // Total for analytics is the last loaded total plus this claim,
                                // e.g. 40 already loaded and a 5-credit reward gives 45.
                                double totalClaimedCredits = totalRedeemed + rewardsData.getDisplayRewardCredits();
                                segMsgValue1.put("Total Claimed Credits", totalClaimedCredits);
                            }catch (Exception e1){
                                e1.printStackTrace();
                            }
                            segmentMsg.put("Event Properties", segMsgValue1);
                            segmentMsg.put("Event Description", "Redeemed Successfully");
                            segmentMsg.put("Screen Name", "Rewards");
                            UserInterface.addSegmentSceenProperties("Redeemed Successfully", segmentMsg);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reloads with sync on so the new balance shows here and in HomeVpn.
                        getRewardsData(1,true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (serverError != null) {
                // 401 and 402 close the sheet and are never retried.
                if (serverError.getResponseCode() == 401 || serverError.getResponseCode() == 402) {
                    if(getActivity()!=null){
                        dismiss();
                    }
                } else if (count1 <= 2) {
                    updateRewards(rewardsData, count1 + 1);
                }
            }
        });
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "/userRewards/create");

    }
    /**
     * Fetches the rewards and credit total, rebuilds the list and, when syncCredits is set, asks
     * HomeVpn to refresh its credit summary; count is the attempt number, starting at 1.
     */
    public void getRewardsData(int count,Boolean syncCredits) {
        if(getActivity()==null){
            return;
        }
        // The list is hidden and the shimmer started until a response is parsed.
        recyclerView.setVisibility(View.GONE);
        mShimmerViewContainer.startShimmer();
        NetworkTask getRewardsData = new NetworkTask(getActivity(), false,NetworkTask.GET);
        getRewardsData.setCallbackListener((String output, ServerError serverError) -> {
            // The response can arrive after the sheet is detached; views are left alone then.
            if(getActivity() == null){
                return;
            }
            if (output != null && serverError == null) {
                try {
                    JSONObject temp = new JSONObject(output);
                    // The total is rounded to zero decimals and formatted with separators for
                    // display.
                    rewards_credits.setText(UserInterface.roundWithComma(UserInterface.round(temp.getDouble("totalRewardCredits"), 0)));
                    JSONArray jsonArray = temp.getJSONArray("rewards");
                    RewardsData[] rewardsObjs = GsonUtils.getInstance().fromJson(jsonArray.toString(), RewardsData[].class);
                    ArrayList<RewardsData> rewardsDatas = new ArrayList<>();
                    // Every reward is kept except FB_TravelingTo, which is kept only when the user
                    // is near the stored airport or has already redeemed it.
                    for (RewardsData reward:rewardsObjs) {
                        if(reward.getRewardType().equals("FB_TravelingTo")){
                            if(facebookPostUpdate()){
                                rewardsDatas.add(reward);
                            }else if(reward.getRedeemed()){
                                rewardsDatas.add(reward);
                            }
                        }else {
                            rewardsDatas.add(reward);
                        }

                    }
                    recyclerView.setVisibility(View.VISIBLE);
                    // A new adapter and layout manager are built on every load, replacing the old
                    // list completely.
                    adapter = new RewardsAdapter(rewardsListener, rewardsDatas, getActivity());
                    recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getActivity()));
                    recyclerView.setAdapter(adapter);
                    mShimmerViewContainer.stopShimmer();
                    mShimmerViewContainer.setVisibility(View.GONE);
                    // Kept for the running total that updateRewards reports.
                    totalRedeemed=temp.getDouble("totalRewardCredits");
                    // Only runs when the shared HomeVpn instance exists; otherwise the sync
                    // request is skipped.
                    if(syncCredits && HomeVpn.homeVpn !=null){
                        HomeVpn.homeVpn.getCreditsSummary(1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (serverError != null) {
                // Same error rules as updateRewards: 401 or 402 close the sheet, other errors
                // retry up to attempt 3 with the same sync flag.
                if (serverError.getResponseCode() == 401 || serverError.getResponseCode() == 402) {
                    if(getActivity()!=null){
                        dismiss();
                    }
                } else if (count <= 2) {
                    getRewardsData(count + 1, syncCredits);
                }
            }
        });
        getRewardsData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "getUserRewards");
    }
    /**
     * Request code 1978 is the like screen; every other result goes to the Facebook callback
     * managers, of which only the one set by the last share flow is non-null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1978) {
            if (data != null) {
                boolean isLiked = false;
                // Only an explicit isLiked true claims the reward; a missing extra counts as not
                // liked.
                isLiked = data.getBooleanExtra("isLiked", false);
                if (isLiked) {
                    updateRewards(selectedRewardsData, 1);
                }
            }

        }else{
            if(callbackManager!=null){
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
            if(travelCallbackManager!=null){
                travelCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Claims the travelling-to reward with the credit amount from the application; count is the
     * attempt number, starting at 1, and nothing is sent without an activity.
     */
    public void onFBFeed(int count) {
        JSONObject jsonObject = new JSONObject();
        if(getActivity()==null){
            return;
        }
        try {
            jsonObject.put("rewardType", "FB_TravelingTo");
            jsonObject.put("rewardCredits", ShareGApplication.getSocialRewardsCrtedits());
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns instead of sending a partial body.
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        NetworkTask networkTask = new NetworkTask(getActivity(),body,true,NetworkTask.POST);
        networkTask.setCallbackListener((String output, ServerError serverError) -> {
            try{
              if(getActivity()==null){
                  return;
              }
                if (output != null && serverError == null) {
                    try {
                        JSONObject temp = new JSONObject(output);
                        // A true status logs and reloads with sync; a false status shows the
                        // server message as a toast and logs it, with no retry.
                        if (temp.getBoolean("status")) {
                            try {
                                Properties segmentMsg = new Properties();
                                Properties segMsgValue1 = new Properties();
                                segMsgValue1.put("Build Type", "production");
                                segMsgValue1.put("Version", ShareGApplication.getVersion());
                                segMsgValue1.put("User_key", ShareGApplication.getUniqueID());
                                segMsgValue1.put("message",temp.getString("message"));
                                segmentMsg.put("Event Properties", segMsgValue1);
                                segmentMsg.put("Event Description", "Redeemed 'travelling-to' Successfully");
                                segmentMsg.put("Screen Name", "Rewards");
                                UserInterface.addSegmentSceenProperties("Redeemed 'travelling-to' Successfully", segmentMsg);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            getRewardsData(1,true);
                        }else {
                            UserInterface.showFailedToast(getActivity(),temp.getString("message"));
                            try {
                                Properties segmentMsg = new Properties();
                                Properties segMsgValue1 = new Properties();
                                segMsgValue1.put("Build Type", "production");
                                segMsgValue1.put("Version", ShareGApplication.getVersion());
                                segMsgValue1.put("User_key", ShareGApplication.getUniqueID());
                                segMsgValue1.put("message",temp.getString("message"));
                                segmentMsg.put("Event Properties", segMsgValue1);
                                segmentMsg.put("Event Description", "Failed to redeem 'travelling-to'");
                                segmentMsg.put("Screen Name", "Rewards");
                                UserInterface.addSegmentSceenProperties("Failed to redeem 'travelling-to'", segmentMsg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (serverError != null) {
                    // 401 and 402 close the sheet and return before retrying; other errors retry
                    // up to attempt 3.
                    if (serverError.getResponseCode() == 401 || serverError.getResponseCode() == 402) {
                        if(getActivity()!=null){
                            dismiss();
                        }
                        return;
                    }
                    if (count <= 2) {
                        onFBFeed(count + 1);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        });
        // Unlike the other requests this one uses execute rather than the thread pool executor.
        networkTask.execute("/socialRewards/apply");
    }
}
