/*
 * Shows the pay-as-you-go purchase screen and walks the user from the plan description to
 * activation. getPostPaidData loads the plan from "inapppurchaseoptions/newplan" and fills the
 * title, subtitle and checklist, then shows either the continue button or a checked status.
 * Continue fetches saved cards and opens a card picker or a new-card form. Their outcome comes
 * back through listeners registered on ShareGApplication and leads to a confirmation dialog.
 * Confirming posts the customer and card ids to the enable endpoint, shows a result dialog and
 * reloads the plan. Each user step also sends a Segment analytics event built the same way.
 */
package co.quadano.sdk.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.PostPaidCheckListAdapter;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.PostPaidCheckData;
import co.quadano.sdk.stripe.Interface.StripeCardAddedListener;
import co.quadano.sdk.stripe.UI.StripeNewCardSaveFragment;
import co.quadano.sdk.stripe.UI.PostPaidPaymentOptionFragment;
import co.quadano.sdk.stripe.pojo.CardDetails;
import co.quadano.sdk.stripe.utils.StripeCardAddResponse;
import co.quadano.sdk.ui.PostPaidTermAndService;
import co.quadano.sdk.utils.PostPaidContinueClickListener;
import co.quadano.sdk.utils.UserInterface;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.segment.analytics.Properties;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostPaidFragment extends Fragment {

    /**
     * These views are bound in onCreateView before any request starts, because the network
     * callbacks below write to them directly.
     */
    public RecyclerView recyclerView;
    LinearLayout retry_tab;
    Button btn_continue;
    LinearLayout connection_error;
    TextView post_paid_title, post_paid_sub_title;
    /**
     * Placeholder animation shown while the plan request is running; each outcome of that request
     * except 401/402 stops and hides it.
     */
    private ShimmerFrameLayout mShimmerViewContainer;
    /**
     * Replaced with a fresh adapter on every successful plan load, so a reload after activation
     * discards the old rows.
     */
    PostPaidCheckListAdapter postPaidCheckListAdapter;
    /**
     * status_lay and status_checked mark a plan that is already enabled; getPostPaidData switches
     * status_checked against btn_continue.
     */
    FrameLayout status_lay;
    ImageView status_checked;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View topView = inflater.inflate(R.layout.post_paid, container, false);
        recyclerView = topView.findViewById(R.id.recycler_view);
        mShimmerViewContainer = topView.findViewById(R.id.shimmer_view_container);
        btn_continue = topView.findViewById(R.id.btn_continue);
        connection_error = topView.findViewById(R.id.connection_error);
        retry_tab = topView.findViewById(R.id.retry_tab);
        post_paid_title = topView.findViewById(R.id.iv_header);
        post_paid_sub_title = topView.findViewById(R.id.iv_sub_header);
        status_checked = topView.findViewById(R.id.status_checked);
        status_lay = topView.findViewById(R.id.status_lay);
        // The retry tab reloads with isProgressReq true, so NetworkTask is asked for its progress
        // indicator. The first load below passes false and relies on the shimmer instead.
        retry_tab.setOnClickListener(v -> {
            getPostPaidData(1, true);
        });
        getPostPaidData(1, false);

        // Logs the "Selected Pay as you go" event once each time the view is created.
        postPaidSegment();
        btn_continue.setOnClickListener(v -> {
            try {
                Properties properties = new Properties();
                Properties property = new Properties();
                property.put("Build Type", "production");
                property.put("Version", ShareGApplication.getVersion());
                property.put("User_key", ShareGApplication.getUniqueID());
                properties.put("Event Properties", property);
                properties.put("Event Description", "Clicked Start Pay As You Go Button");
                properties.put("Screen Name", "Purchase Screen");
                UserInterface.addSegmentSceenProperties("Clicked Start Pay As You Go Button", properties);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Starts the card lookup at attempt 1 of the retry chain in GetCustomerDetails(int).
            GetCustomerDetails(1);
        });
        return topView;
    }

    /**
     * Registered on ShareGApplication in selectPaymentCard and also called by
     * stripeCardAddedListener after a card is saved. Either path opens the confirmation dialog,
     * whatever isAdded holds.
     */
    private PostPaidContinueClickListener postPaidContinueClickListener = new PostPaidContinueClickListener() {
        @Override
        public void onClickedContinue(Boolean isAdded) {
            showActivateDialog();
        }
    };

    /**
     * Builds the nested property map every event here uses: build type, version and user key under
     * "Event Properties", plus description and screen name. Failures are only printed, so
     * analytics never blocks the UI flow.
     */
    private void postPaidSegment() {
        try {
            Properties properties = new Properties();
            Properties property = new Properties();
            property.put("Build Type", "production");
            property.put("Version", ShareGApplication.getVersion());
            property.put("User_key", ShareGApplication.getUniqueID());
            properties.put("Event Properties", property);
            properties.put("Event Description", "Selected Pay as you go");
            properties.put("Screen Name", "Purchase Screen");
            UserInterface.addSegmentSceenProperties("Selected Pay as you go", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getPostPaidData(int i, boolean isProgressReq) {
        if (getActivity() == null) {
            return;
        }
        // The shimmer runs until the callback ends it on success or on a non-auth failure.
        mShimmerViewContainer.startShimmer();
        NetworkTask networkTask = new NetworkTask(getActivity(), isProgressReq, 1);
        networkTask.setCallbackListener((result, error) -> {
            if (result == null || error != null) {
                // A 401 or 402 response replaces the SDK's main container with
                // Splash.getInstance(1). Any other failure hides the shimmer and shows the
                // connection-error block, whose retry tab calls this method again.
                if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
                    if (getActivity() != null) {
                        ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Splash.getInstance(1)).commit();
                    }
                } else {
                    mShimmerViewContainer.stopShimmer();
                    mShimmerViewContainer.setVisibility(View.GONE);
                    connection_error.setVisibility(View.VISIBLE);
                }
                return;
            }
            try {
                mShimmerViewContainer.stopShimmer();
                mShimmerViewContainer.setVisibility(View.GONE);
                connection_error.setVisibility(View.GONE);
                post_paid_title.setVisibility(View.VISIBLE);
                status_lay.setVisibility(View.VISIBLE);
                JSONObject jsonObject = new JSONObject(result);
                post_paid_title.setText(jsonObject.getString("title"));
                // For example, isPayAsYouGoEnable false shows the button labelled with the
                // server's "buttonText" and hides the tick. True hides the button and shows the
                // tick, so an enabled plan cannot be started twice from here.
                if (!jsonObject.getBoolean("isPayAsYouGoEnable")) {
                    btn_continue.setText(jsonObject.getString("buttonText"));
                    btn_continue.setVisibility(View.VISIBLE);
                    status_checked.setVisibility(View.GONE);
                } else {
                    btn_continue.setVisibility(View.GONE);
                    status_checked.setVisibility(View.VISIBLE);
                }
                // This method only ever hides the subtitle. A non-empty value sets the text and
                // keeps whatever visibility the view already has.
                if (jsonObject.getString("subTitle").isEmpty()) {
                    post_paid_sub_title.setVisibility(View.GONE);
                } else {
                    post_paid_sub_title.setText(jsonObject.getString("subTitle"));
                }
                // Each array element becomes one checklist row through its toString form. For
                // example, three description strings give three rows.
                ArrayList<PostPaidCheckData> postPaidArrayList = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray("postPaidDescription");
                for (int j = 0; j < jsonArray.length(); j++) {
                    PostPaidCheckData postPaidCheckData = new PostPaidCheckData(jsonArray.get(j).toString());
                    postPaidArrayList.add(postPaidCheckData);
                }
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(layoutManager);
                postPaidCheckListAdapter = new PostPaidCheckListAdapter(getActivity(), postPaidArrayList);
                recyclerView.setAdapter(postPaidCheckListAdapter);

            } catch (Exception e) {
                e.printStackTrace();
            }

        });
        // execute uses AsyncTask's serial executor, unlike the card and activation requests, which
        // run on THREAD_POOL_EXECUTOR.
        networkTask.execute("inapppurchaseoptions/newplan?type=POSTPAID2020");
    }

    // Retries automatically up to the third attempt, then offers a manual retry.
    private void GetCustomerDetails(int count) {
        // Trace: count 1 fails and calls count 2, which fails and calls count 3. That attempt
        // fails too, so the snackbar's Retry starts again at 1. A 401 or 402 ends the chain
        // without any message or navigation.
        if (getActivity() == null) {
            return;
        }
        NetworkTask networkTask = new NetworkTask(getActivity(), true, 1);
        networkTask.setCallbackListener((result, error) -> {
            // Hiding the progress comes first, so the indicator requested with true is cleared on
            // every outcome, including the early returns.
            UserInterface.hideProgress(getActivity());
            try {
                // The fragment may have been detached while the request ran, so the result is
                // dropped.
                if (getActivity() == null) {
                    return;
                }
                if (result == null || error != null) {
                    if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
                        return;
                    } else {
                        if (count <= 2) {
                            GetCustomerDetails(count + 1);
                        } else {
                            UserInterface.showSnack(getResources().getString(R.string.somthing_error_msg), true, getView(), "Retry", v -> {
                                GetCustomerDetails(1);
                            });
                        }
                    }
                    return;
                }
                Gson gson = new Gson();
                // Gson reads the response as a JSON array of cards.
                CardDetails[] cardDetails = gson.fromJson(result, CardDetails[].class);
                if (cardDetails.length > 0) {
                    // The full list is stored together with the id of each card flagged default.
                    // If several are flagged, the last one's call runs last. If none is flagged,
                    // nothing is stored, yet the picker still opens.
                    for (CardDetails detail : cardDetails) {
                        if (detail.getDefaultCard()) {
                            ShareGApplication.setPaymentMethodCollection(new ArrayList<CardDetails>(Arrays.asList(cardDetails)), detail.getCardStripeID());
                        }
                    }
                    // With at least one card the user picks one; with an empty array they go
                    // straight to the new-card form.
                    selectPaymentCard();
                } else {
                    addNewCard();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Runs on the thread pool, so it is not queued behind other tasks on the serial executor.
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "payment/getCards");
    }

    /**
     * Receives the outcome of the new-card form. A null response reopens the form. A non-null one
     * clears the registration, and only an added card moves on to the confirmation dialog.
     */
    private StripeCardAddedListener stripeCardAddedListener = new StripeCardAddedListener() {
        @Override
        public void onCardSaved(StripeCardAddResponse stripeCardAddResponse) {
            try {
                if (stripeCardAddResponse != null) {
                    // Clears the listener set in addNewCard or selectPaymentCard once a definite
                    // response arrives.
                    ShareGApplication.setStripeCardAddedListener(null);
                    if (stripeCardAddResponse.getAdded()) {
                        postPaidContinueClickListener.onClickedContinue(true);
                    }
                } else {
                    addNewCard();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void addNewCard() {
        // The listener is registered before the dialog is shown, so it is already in place when
        // the form reports back.
        ShareGApplication.setStripeCardAddedListener(stripeCardAddedListener);
        StripeNewCardSaveFragment postPaidNewCardsAddFragment = new StripeNewCardSaveFragment();
        // Non-cancelable, so the form can only be left through its own controls and the listener
        // result.
        postPaidNewCardsAddFragment.setCancelable(false);
        postPaidNewCardsAddFragment.show(getChildFragmentManager(), null);
    }

    private void selectPaymentCard() {
        // Both listeners are needed here: the card-saved one for a card added from the picker, and
        // the continue one for choosing an existing card.
        ShareGApplication.setStripeCardAddedListener(stripeCardAddedListener);
        ShareGApplication.setPostPaidContinueClickListener(postPaidContinueClickListener);
        PostPaidPaymentOptionFragment postPaidPaymentOptionFragment = new PostPaidPaymentOptionFragment();
        postPaidPaymentOptionFragment.setCancelable(false);
        postPaidPaymentOptionFragment.show(getChildFragmentManager(), null);
    }


    /**
     * Shows the confirmation dialog, whose activate button is enabled and clickable only while the
     * terms checkbox is checked. Activating uses the stored default card, or fetches cards to find
     * one first.
     */
    public void showActivateDialog() {

        try {
            Properties properties = new Properties();
            Properties property = new Properties();
            property.put("Build Type", "production");
            property.put("Version", ShareGApplication.getVersion());
            property.put("User_key", ShareGApplication.getUniqueID());
            properties.put("Event Properties", property);
            properties.put("Event Description", "Pay As You Go Confirmation Shown");
            properties.put("Screen Name", "Purchase Screen");
            UserInterface.addSegmentSceenProperties("Pay As You Go Confirmation Shown", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            Dialog dialog;
            dialog = new Dialog(getActivity(), R.style.CustomDialog);
            LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = vi.inflate(R.layout.post_paid_activate_popup, null, false);
            TextView activate_msg = dialogView.findViewById(R.id.activate_msg);
            CheckBox iv_checkbox = dialogView.findViewById(R.id.iv_checkbox);
            TextView alert_cancel = dialogView.findViewById(R.id.alert_cancel);
            TextView checkbox_msg = dialogView.findViewById(R.id.checkbox_msg);
            Button alert_yes = dialogView.findViewById(R.id.alert_yes);
            dialog.setContentView(dialogView);
            dialog.setCancelable(false);
            // Colour 0 is fully transparent, so only the inflated layout's own background is
            // drawn.
            ColorDrawable d = new ColorDrawable(0);
            dialog.getWindow().setBackgroundDrawable(d);
            activate_msg.setText(Html.fromHtml("<b>Just a tip:</b> emails and messaging tend to consume less data. Happy flying!"));
            alert_cancel.setOnClickListener(v -> {
                try {
                    Properties properties = new Properties();
                    Properties property = new Properties();
                    property.put("Build Type", "production");
                    property.put("Version", ShareGApplication.getVersion());
                    property.put("User_key", ShareGApplication.getUniqueID());
                    properties.put("Event Properties", property);
                    properties.put("Event Description", "Cancelled Pay As You Go Confirmation");
                    properties.put("Screen Name", "Purchase Screen");
                    UserInterface.addSegmentSceenProperties("Cancelled Pay As You Go Confirmation", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Cancel only closes the dialog. No request is made and the plan screen stays as
                // it was.
                dialog.dismiss();
            });
            // "terms_service" is a marker that makeLinkClickable matches to open the in-app terms
            // screen, not a web address.
            setTextViewHTML(checkbox_msg, "By checking this box you agree to our <a href=\"terms_service\">terms of service</a>");
            iv_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    alert_yes.setClickable(isChecked);
                    alert_yes.setEnabled(isChecked);
                }
            });
            alert_yes.setOnClickListener(v -> {
                // The dialog closes before the request, so a second tap cannot start another
                // activation from the same dialog.
                dialog.dismiss();
                try {
                    Properties properties = new Properties();
                    Properties property = new Properties();
                    property.put("Build Type", "production");
                    property.put("Version", ShareGApplication.getVersion());
                    property.put("User_key", ShareGApplication.getUniqueID());
                    properties.put("Event Properties", property);
                    properties.put("Event Description", "Clicked Activate button in Pay As You Go Confirmation");
                    properties.put("Screen Name", "Purchase Screen");
                    UserInterface.addSegmentSceenProperties("Clicked Activate button in Pay As You Go Confirmation", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Without a stored default card id, the no-argument GetCustomerDetails looks one
                // up and then activates. Otherwise activation starts at once with the stored id.
                if (ShareGApplication.getDefaultCardId() == null) {
                    GetCustomerDetails();
                } else {
                    onPostPaidActivate(ShareGApplication.getDefaultCardId());
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Html.fromHtml turns each anchor into a URLSpan, and each one is swapped for a custom
     * ClickableSpan. LinkMovementMethod is what routes taps on the TextView to those spans.
     */
    protected void setTextViewHTML(TextView text, String html) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {

        // The original span's range and flags are copied, so the replacement covers exactly the
        // same characters.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The "terms_service" marker logs an event and opens PostPaidTermAndService. Any
                // other href is handed to the system as an ACTION_VIEW intent for that URI.
                if (span.getURL().equals("terms_service")) {
                    try {
                        Properties properties = new Properties();
                        Properties property = new Properties();
                        property.put("Build Type", "production");
                        property.put("Version", ShareGApplication.getVersion());
                        property.put("User_key", ShareGApplication.getUniqueID());
                        properties.put("Event Properties", property);
                        properties.put("Event Description", "Clicked Terms of Service");
                        properties.put("Screen Name", "Purchase Screen");
                        UserInterface.addSegmentSceenProperties("Clicked Terms of Service", properties);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getActivity(), PostPaidTermAndService.class);
                    startActivity(intent);
                } else {
                    Intent browserIntent = new Intent();
                    browserIntent.setAction(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(span.getURL()));
                    startActivity(browserIntent);
                }
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        // The URLSpan is removed after the replacement is set, so only the custom click handling
        // is left on that range.
        strBuilder.removeSpan(span);
    }


    /**
     * A single-attempt card lookup used from the confirmation dialog. 401/402 returns to Splash,
     * and other failures show a snackbar with no action.
     */
    private void GetCustomerDetails() {
        if (getActivity() == null) {
            return;
        }
        NetworkTask networkTask = new NetworkTask(getActivity(), true, 1);
        networkTask.setCallbackListener((result, error) -> {
            UserInterface.hideProgress(getActivity());
            try {
                if (getActivity() == null) {
                    return;
                }
                if (result == null || error != null) {
                    if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
                        if (getActivity() != null) {
                            ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Splash.getInstance(1)).commit();
                        }
                    } else {
                        UserInterface.showSnack(getResources().getString(R.string.somthing_error_msg), false, getView(), "", null);
                    }

                    return;
                }
                Gson gson = new Gson();
                CardDetails[] cardDetails = gson.fromJson(result, CardDetails[].class);
                // The loop stops at the first default card: it stores that card's id for later
                // confirmations and activates with it. If cards exist but none is flagged default,
                // nothing further happens.
                if (cardDetails.length > 0) {
                    for (CardDetails detail : cardDetails) {
                        if (detail.getDefaultCard()) {
                            ShareGApplication.setDefaultCardId(detail.getCardStripeID());
                            onPostPaidActivate(detail.getCardStripeID());
                            break;
                        }
                    }
                } else {
                    // With no cards, the new-card form opens. Its saved callback goes through
                    // stripeCardAddedListener and shows the confirmation dialog again.
                    addNewCard();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "payment/getCards");
    }

    /**
     * Posts JSON such as {"customerId": <stored customer id>, "cardId": s} to the enable endpoint
     * as a request body.
     */
    private void onPostPaidActivate(String s) {
        if (getActivity() == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customerId", ShareGApplication.getStripeCustomerId());
            jsonObject.put("cardId", s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        NetworkTask networkTask = new NetworkTask(getActivity(), body, true, 2);
        networkTask.setCallbackListener((result, error) -> {
            if (getActivity() == null) {
                return;
            }
            // A failed request only logs "Activation Failed Pay As You Go", with the error's
            // response message as the reason. No dialog is shown to the user.
            if (result == null || error != null) {

                try {
                    Properties properties = new Properties();
                    Properties property = new Properties();
                    property.put("Build Type", "production");
                    property.put("Version", ShareGApplication.getVersion());
                    property.put("User_key", ShareGApplication.getUniqueID());
                    property.put("Reason", error.getResponseMessage());
                    properties.put("Event Properties", property);
                    properties.put("Event Description", "Activation Failed Pay As You Go");
                    properties.put("Screen Name", "Purchase Screen");
                    UserInterface.addSegmentSceenProperties("Activation Failed Pay As You Go", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                return;
            }

            try {
                JSONObject jsonObject1 = new JSONObject(result);
                // A "status" of true shows the success dialog with the server message. It then
                // reloads the plan, which now reports pay-as-you-go enabled, so the continue
                // button is replaced by the tick.
                if (jsonObject1.getBoolean("status")) {
                    showActiveDialog(jsonObject1.getString("message"), true);
                    getPostPaidData(1, false);
                    try {
                        Properties properties = new Properties();
                        Properties property = new Properties();
                        property.put("Build Type", "production");
                        property.put("Version", ShareGApplication.getVersion());
                        property.put("User_key", ShareGApplication.getUniqueID());
                        properties.put("Event Properties", property);
                        properties.put("Event Description", "Activated Pay As You Go");
                        properties.put("Screen Name", "Purchase Screen");
                        UserInterface.addSegmentSceenProperties("Activated Pay As You Go", properties);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // A "status" of false shows the failure dialog, and the same server message is
                    // logged as the failure reason.
                    showActiveDialog(jsonObject1.getString("message"), false);
                    try {
                        Properties properties = new Properties();
                        Properties property = new Properties();
                        property.put("Build Type", "production");
                        property.put("Version", ShareGApplication.getVersion());
                        property.put("User_key", ShareGApplication.getUniqueID());
                        property.put("Reason", jsonObject1.getString("message"));
                        properties.put("Event Properties", property);
                        properties.put("Event Description", "Activation Failed Pay As You Go");
                        properties.put("Screen Name", "Purchase Screen");
                        UserInterface.addSegmentSceenProperties("Activation Failed Pay As You Go", properties);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "/device/payAsYouGo/enable");
    }

    /**
     * isActivate chooses the result look: true gives the animated tick on a green circle, and
     * false gives the animated cross on a red circle. Both show msg as the title.
     */
    public void showActiveDialog(String msg, Boolean isActivate) {
        try {
            Dialog dialog;
            dialog = new Dialog(getActivity(), R.style.CustomDialog);
            LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = vi.inflate(R.layout.stripe_payment_response, null, false);
            TextView payment_title = dialogView.findViewById(R.id.payment_title);
            Button done = dialogView.findViewById(R.id.done);
            ImageView status_icon = dialogView.findViewById(R.id.status_icon);
            LinearLayout status_bg = dialogView.findViewById(R.id.status_bg);
            dialog.setContentView(dialogView);
            dialog.setCancelable(false);
            ColorDrawable d = new ColorDrawable(0);
            dialog.getWindow().setBackgroundDrawable(d);
            if (isActivate) {
                // The cast needs the drawable resource to be an animated vector. The animation is
                // started after the drawable is attached to the image view.
                AnimatedVectorDrawable tick = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.animated_check, null);
                status_icon.setImageDrawable(tick);
                tick.start();

                status_bg.setBackground(getResources().getDrawable(R.drawable.circle_green_bg, null));

                payment_title.setText(msg);
            } else {
                AnimatedVectorDrawable cross = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.animated_cross, null);
                status_icon.setImageDrawable(cross);
                cross.start();
                payment_title.setText(msg);
                status_bg.setBackground(getResources().getDrawable(R.drawable.circle_red_bg, null));
            }
            // Done only closes the dialog; the plan reload was already started by the caller.
            done.setOnClickListener(v -> {
                dialog.dismiss();
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
