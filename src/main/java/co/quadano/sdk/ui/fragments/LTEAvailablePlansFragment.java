/*
 * Lists purchasable LTE data plans for a country picked in a spinner and buys the one the user
 * selects. Picking a country fetches its plans from "lte/dataplans/v1", fills the list and footer,
 * and preselects the first plan. The buy button posts the selected plan to "lte/buy/dataplan". On
 * success, the response refreshes other screens through their static references and opens a
 * success dialog. A false status opens a dialog that leads to the credits tabs, and a 401 or 402
 * response from either call replaces the main container with Splash. The static fields activity,
 * selectedCredits and selectedPos are shared by the view setup, the adapter listener and both
 * network callbacks. Segment events are sent for pack selection, buy clicks and each purchase
 * outcome.
 */
package co.quadano.sdk.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.LTEAvailablePlanAdapter;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.BuyCreditModel;
import co.quadano.sdk.pojo.LTEDropDown;
import co.quadano.sdk.utils.BuyCreditsInAppListener;
import co.quadano.sdk.utils.GsonUtils;
import co.quadano.sdk.utils.UserInterface;
import co.quadano.sdk.vpn.HomeVpn;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.segment.analytics.Properties;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen fragment whose selection state is kept in static fields, so the most recently created
 * instance and the last fetch or tap decide what the buy button sends.
 */
public class LTEAvailablePlansFragment extends Fragment {

    ImageView lte_guide;
    TextView header_label, buyable_value, buyable_mb;
    /**
     * Set in onCreateView and read by the 401/402 branches, which need an Activity to reach the
     * application's fragment manager.
     */
    public static Activity activity;
    public static View snack_view;
    private RecyclerView recyclerView;
    LTEAvailablePlanAdapter lteAvailablePlanAdapter;
    LinearLayout footer_lay;
    Spinner data_country;
    Button btn_buy_credits;
    /**
     * The plan the next purchase uses. It is set to the first item after each non-empty fetch and
     * replaced whenever a row is tapped. The buy click and both purchase callbacks read it for the
     * request body and the event fields.
     */
    public static BuyCreditModel selectedCredits;
    /**
     * One-based position of the selected plan: the fetch sets 1 for the first row, and the
     * listener stores the adapter position plus one.
     */
    public static int selectedPos;
    private ShimmerFrameLayout mShimmerViewContainer;
    /**
     * Handed to LTEAvailablePlanAdapter so that a row tap updates the shared selection and the
     * footer texts, then logs "Pack selected".
     */
    BuyCreditsInAppListener buyCreditsInAppListener = new BuyCreditsInAppListener() {
        @Override
        public void onSelectedItem(int position, BuyCreditModel buyCreditModel) {
            // Adapter positions start at 0, so tapping the first row (position 0) stores 1, the
            // same value the fetch assigns to its preselected first plan.
            selectedPos = position + 1;
            selectedCredits = buyCreditModel;
            setBuyableValues(buyCreditModel);
            // The selection and footer are already updated before this block, so a failure while
            // building the event only loses the analytics call.
            try {
                Properties ep = new Properties();
                ep.put("Build Type", "production");
                ep.put("Version", ShareGApplication.getVersion());
                ep.put("User_key", ShareGApplication.getUniqueID());
                ep.put("type", selectedCredits.getPackType());
                ep.put("credits", selectedCredits.getCredits());
                ep.put("packageId", selectedCredits.getPackageId());
                ep.put("data", selectedCredits.getData() + " " + selectedCredits.getDataMessage());
                ep.put("tab", "Available plans");

                // Segment properties are nested: the pack details go under "Event Properties",
                // next to the description and the screen name.
                Properties props = new Properties();
                props.put("Event Properties", ep);
                props.put("Event Description", "Pack selected");
                props.put("Screen Name", "eSim LTE");
                UserInterface.addSegmentSceenProperties("Pack selected", props);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public LTEAvailablePlansFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.lte_available_plans, container, false);
        activity = getActivity();
        snack_view = view;
        lte_guide = (ImageView) view.findViewById(R.id.lte_guide);
        header_label = (TextView) view.findViewById(R.id.header_label);
        data_country = (Spinner) view.findViewById(R.id.data_country);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        buyable_value = (TextView) view.findViewById(R.id.buyable_value);
        buyable_mb = (TextView) view.findViewById(R.id.buyable_mb);
        btn_buy_credits = (Button) view.findViewById(R.id.btn_buy_credits);
        footer_lay = (LinearLayout) view.findViewById(R.id.footer_lay);
        mShimmerViewContainer = (ShimmerFrameLayout) view.findViewById(R.id.shimmer_view_container);
        recyclerView.setHasFixedSize(true);
        // The footer stays hidden until a fetch returns at least one plan.
        footer_lay.setVisibility(View.GONE);
        btn_buy_credits.setOnClickListener(v -> {
            // Before the first successful fetch there is no selection, so a click does nothing.
            if (selectedCredits != null) {
                // The purchase request is started before the click event is logged, so an
                // analytics failure cannot stop it.
                lteBuyItems(1);
                try {
                    Properties ep = new Properties();
                    ep.put("Build Type", "production");
                    ep.put("Version", ShareGApplication.getVersion());
                    ep.put("User_key", ShareGApplication.getUniqueID());
                    ep.put("type", selectedCredits.getPackType());
                    ep.put("credits", selectedCredits.getCredits());
                    ep.put("packageId", selectedCredits.getPackageId());
                    ep.put("data", selectedCredits.getData() + " " + selectedCredits.getDataMessage());
                    ep.put("tab", "Available plans");

                    Properties props = new Properties();
                    props.put("Event Properties", ep);
                    props.put("Event Description", "Get LTE Data clicked");
                    props.put("Screen Name", "eSim LTE");
                    UserInterface.addSegmentSceenProperties("Get LTE Data clicked", props);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Sets up the country spinner. A Spinner normally reports its first item as selected once
        // its adapter is set and laid out, which starts the first plan fetch.
        onDropDownInit();
        // The guide opens LTESingleton on top of the main container with back-stack name "LTE".
        // commitAllowingStateLoss avoids the exception a plain commit throws after state is saved.
        lte_guide.setOnClickListener(v -> ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction()
                .add(R.id.shareg_main_container, LTESingleton.getInstance()).addToBackStack("LTE").commitAllowingStateLoss());

        return view;
    }

    /**
     * Spinner entries are the titles of ShareGApplication.getLtedropdown() in list order, so a
     * spinner position is also an index into that list.
     */
    private void onDropDownInit() {
        try {
            ArrayList<String> countries = new ArrayList<>();
            for (LTEDropDown dropDown : ShareGApplication.getLtedropdown()) {
                countries.add(dropDown.getTitle());
            }
            ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, countries);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            data_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Header text and request title both come from the same dropdown entry at
                        // the selected position. The list must not change between building the
                        // spinner and a selection, or the position would point at a different
                        // entry.
                        header_label.setText(ShareGApplication.getLtedropdown().get(position).getHeader());
                        lteAvailableItems(1, ShareGApplication.getLtedropdown().get(position).getTitle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // The listener is attached before the adapter, so the automatic first selection is not
            // missed.
            data_country.setAdapter(arrayAdapter);
        } catch (Exception e) {
            // Any exception above, such as a null dropdown list, leaves the spinner without an
            // adapter and no fetch is started.
            e.printStackTrace();
        }
    }

    /*
     * To get available packs based LTE
     * @params pageCount
     * @params title
     */
    public void lteAvailableItems(final int pageCount, String title) {
        // Shows the shimmer placeholder and hides the list, footer and both value texts while the
        // request is in flight. Retries run this again, which restarts the placeholder.
        JSONObject paramJson = new JSONObject();
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        footer_lay.setVisibility(View.GONE);
        buyable_mb.setVisibility(View.GONE);
        buyable_value.setVisibility(View.GONE);
        mShimmerViewContainer.startShimmer();
        try {
            paramJson.put("type", "PackLTEDATA2020");
            paramJson.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request body is the JSON object with a fixed pack type and the country title.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramJson.toString());
        NetworkTask networkTask = new NetworkTask(getActivity(), body, false, 2);
        networkTask.setCallbackListener((jsonResponse, exception) -> {
            if (jsonResponse != null && exception == null) {
                try {
                    ArrayList<BuyCreditModel> creditsModels = new ArrayList<BuyCreditModel>();
                    // The response is expected to be a JSON array of plans, parsed by Gson and
                    // copied into a list for the adapter.
                    BuyCreditModel[] creditModels = GsonUtils.getInstance().fromJson(jsonResponse, BuyCreditModel[].class);
                    for (BuyCreditModel buyCreditModel : creditModels) {
                        creditsModels.add(buyCreditModel);
                    }
                    // The response can arrive after the fragment has left its activity. Returning
                    // here keeps the views and the selection untouched.
                    if (getActivity() == null) {
                        return;
                    }
                    // With at least one plan, the placeholder is swapped for the list. The first
                    // plan becomes the selection, and its texts fill the footer before the adapter
                    // is attached.
                    if (creditsModels.size() > 0) {
                        mShimmerViewContainer.stopShimmer();
                        mShimmerViewContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        footer_lay.setVisibility(View.VISIBLE);
                        buyable_mb.setVisibility(View.VISIBLE);
                        buyable_value.setVisibility(View.VISIBLE);
                        selectedCredits = creditsModels.get(0);
                        selectedPos = 1;
                        setBuyableValues(selectedCredits);
                        footer_lay.setVisibility(View.VISIBLE);
                        // A new adapter is built for every successful fetch, so the list always
                        // shows only the latest country's plans.
                        lteAvailablePlanAdapter = new LTEAvailablePlanAdapter(getActivity(), creditsModels, 0, buyCreditsInAppListener);
                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(mLayoutManager);
                        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), LinearLayoutManager.VERTICAL);
                        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.horizontal_divider));
                        recyclerView.addItemDecoration(dividerItemDecoration);
                        recyclerView.setAdapter(lteAvailablePlanAdapter);
                    } else {
                        mShimmerViewContainer.stopShimmer();
                        recyclerView.setVisibility(View.GONE);
                        footer_lay.setVisibility(View.GONE);
                        buyable_mb.setVisibility(View.GONE);
                        buyable_value.setVisibility(View.GONE);
                        mShimmerViewContainer.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (exception.getResponseCode() == 401 || exception.getResponseCode() == 402) {
                // Uses the static activity rather than getActivity(). Splash.getInstance(1)
                // replaces whatever is in the main container.
                if (activity != null) {
                    ((ShareGApplication) activity.getApplication()).getChildFragmentManager().beginTransaction()
                            .replace(R.id.shareg_main_container, Splash.getInstance(1)).commit();
                }
            } else {
                // pageCount counts attempts. A first call with 1 that fails retries with 2, and
                // that retries with 3. A failure at 3 stops, because 3 <= 2 is false, so at most
                // three requests are made.
                if (pageCount <= 2)
                    lteAvailableItems(pageCount + 1, title);
            }
        });
        networkTask.execute("lte/dataplans/v1");
    }

    /*
     * To make LTE buy call
     * @params pageCount
     */
    public void lteBuyItems(final int pageCount) {
        // Needs selectedCredits to be non-null; the only caller shown is the buy click, which
        // checks this first.
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("planId", selectedCredits.getId());
            paramJson.put("packageId", selectedCredits.getPackageId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramJson.toString());
        NetworkTask networkTask = new NetworkTask(getActivity(), body, true, 2);
        networkTask.setCallbackListener((jsonResponse, exception) -> {
            if (jsonResponse != null && exception == null) {
                try {
                    JSONObject obj = new JSONObject(jsonResponse);
                    // "status" decides success. A missing key makes getBoolean throw, which the
                    // outer catch absorbs without showing any dialog.
                    if (obj.getBoolean("status")) {
                        try {
                            // On success, the credit summary is reloaded and the LTE tab pager
                            // moves to its second page. The usage list is reloaded too, each only
                            // if its static reference exists.
                            if (HomeVpn.homeVpn != null) {
                                HomeVpn.homeVpn.getCreditsSummary(1);
                            }
                            if (LTETabFragment.viewPager != null) {
                                LTETabFragment.viewPager.setCurrentItem(1);
                            }
                            try {
                                if (LTEUsageDetailsFragment.lteUsageDetailsFragment != null) {
                                    LTEUsageDetailsFragment.lteUsageDetailsFragment.lteUsageData(1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The success dialog is shown before the event is built, so a missing
                            // "iccid" cannot suppress it. A missing "message", however, throws
                            // here and skips both the dialog and the event.
                            showPaymentDialog(obj.getString("message"));
                            try {
                                Properties ep = new Properties();
                                ep.put("Build Type", "production");
                                ep.put("Version", ShareGApplication.getVersion());
                                ep.put("User_key", ShareGApplication.getUniqueID());
                                ep.put("type", selectedCredits.getPackType());
                                ep.put("credits", selectedCredits.getCredits());
                                ep.put("packageId", selectedCredits.getPackageId());
                                // The success event also records the returned iccid and message.
                                // If either key is absent, the event is dropped by the inner
                                // catch.
                                ep.put("iccid", obj.getString("iccid"));
                                ep.put("message", obj.getString("message"));
                                ep.put("data", selectedCredits.getData() + " " + selectedCredits.getDataMessage());
                                ep.put("tab", "Available plans");

                                Properties props = new Properties();
                                props.put("Event Properties", ep);
                                props.put("Event Description", "LTE Data purchase success");
                                props.put("Screen Name", "eSim LTE");
                                UserInterface.addSegmentSceenProperties("LTE Data purchase success", props);
                                return;

                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            return;
                        }
                    } else {
                        // Failure path: the server's "message" is logged as the reason. This is
                        // done in its own try so the dialog below still opens if logging fails.
                        try {
                            Properties ep = new Properties();
                            ep.put("Build Type", "production");
                            ep.put("Version", ShareGApplication.getVersion());
                            ep.put("User_key", ShareGApplication.getUniqueID());
                            ep.put("type", selectedCredits.getPackType());
                            ep.put("credits", selectedCredits.getCredits());
                            ep.put("packageId", selectedCredits.getPackageId());
                            ep.put("data", selectedCredits.getData() + " " + selectedCredits.getDataMessage());
                            ep.put("reason", obj.getString("message"));
                            ep.put("tab", "Available plans");

                            Properties props = new Properties();
                            props.put("Event Properties", ep);
                            props.put("Event Description", "LTE Data purchase failed");
                            props.put("Screen Name", "eSim LTE");
                            UserInterface.addSegmentSceenProperties("LTE Data purchase failed", props);
                        } catch (Exception err1) {
                            err1.printStackTrace();
                        }
                        try {
                            // Shows the server's failure message in the dialog that offers a route
                            // to buying credits.
                            purchaseDialog(obj.getString("message"));
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
            } else if (exception.getResponseCode() == 401 || exception.getResponseCode() == 402) {
                // Same session handling as the plan fetch: 401 or 402 sends the user back to
                // Splash.
                if (activity != null) {
                    ((ShareGApplication) activity.getApplication()).getChildFragmentManager().beginTransaction()
                            .replace(R.id.shareg_main_container, Splash.getInstance(1)).commit();
                }
            } else {
                // Any other network error shows a toast with the response message, and the
                // selection is kept for another try.
                UserInterface.showFailedToast(getActivity(), exception.getResponseMessage());
            }
        });
        networkTask.execute("lte/buy/dataplan");
    }

    /*
     * To show status after buying LTE pack
     * @params message
     */
    public void showPaymentDialog(String message) {
        try {
            // Success dialog: not cancelable, so only Done closes it. The transparent window
            // background lets the layout's own shape show.
            final Dialog mDialog = new Dialog(getActivity(), R.style.CustomDialog);
            LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View content = factory.inflate(R.layout.lte_success_popup, null, false);
            TextView title = (TextView) content.findViewById(R.id.payment_title);
            ImageView statusIcon = (ImageView) content.findViewById(R.id.status_icon);
            LinearLayout statusBg = (LinearLayout) content.findViewById(R.id.status_bg);
            Button doneBtn = (Button) content.findViewById(R.id.done);
            mDialog.setContentView(content);
            mDialog.setCancelable(false);
            ColorDrawable transparent = new ColorDrawable(Color.TRANSPARENT);
            mDialog.getWindow().setBackgroundDrawable(transparent);
            // The animated check is loaded with a null theme and started right away so it plays as
            // the dialog opens.
            AnimatedVectorDrawable avd = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.animated_check, null);
            statusIcon.setImageDrawable(avd);
            avd.start();
            title.setText(message);
            statusBg.setBackground(getResources().getDrawable(R.drawable.circle_green_bg, null));
            doneBtn.setOnClickListener(v -> {
                mDialog.dismiss();
            });
            mDialog.show();
        } catch (Exception e) {
            // Any failure, for example the fragment being detached so getActivity() returns null,
            // means no dialog is shown.
            e.printStackTrace();
        }
    }

    /*
     * Handle alert popup based on failed purchase message
     * @params message
     */
    private void purchaseDialog(String message) {
        // Has no try of its own, so an exception here goes to the caller's catch.
        final Dialog mDialog = new Dialog(getActivity(), R.style.CustomDialog);
        mDialog.setContentView(R.layout.no_credits_lay);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        mDialog.getWindow().setBackgroundDrawable(colorDrawable);
        // Not cancelable: it closes only through the close icon or the action button.
        mDialog.setCancelable(false);
        TextView msg = (TextView) mDialog.findViewById(R.id.msg);
        msg.setText(message);
        ImageView close_img = (ImageView) mDialog.findViewById(R.id.iv_close);
        Button button = (Button) mDialog.findViewById(R.id.alert_yes);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before navigating, so it does not stay over the credits
                // screen.
                mDialog.dismiss();
                try {
                    // If the fragment is no longer attached, navigation is skipped, but the event
                    // below is still logged.
                    if (getActivity() == null) {
                        return;
                    } else {
                        // Sets the shared mViewPager to page 0. Then, only if the credits tab
                        // pager exists and has children, it moves to the index from
                        // ShareGApplication.getPrepaidScreen().
                        UI.Singleton.mInstance.mViewPager.setCurrentItem(0);
                        if (BuyCreditsTabFragment.viewPager != null && BuyCreditsTabFragment.viewPager.getChildCount() > 0) {
                            BuyCreditsTabFragment.viewPager.setCurrentItem(ShareGApplication.getPrepaidScreen());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Properties ep = new Properties();
                    ep.put("Build Type", "production");
                    ep.put("Version", ShareGApplication.getVersion());
                    ep.put("User_key", ShareGApplication.getUniqueID());
                    ep.put("tab", "Available plans");

                    Properties props = new Properties();
                    props.put("Event Properties", ep);
                    props.put("Event Description", "Get credits clicked on Hold up popup");
                    props.put("Screen Name", "eSim LTE");
                    UserInterface.addSegmentSceenProperties("Get credits clicked on Hold up popup", props);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        close_img.setOnClickListener(v -> {
            mDialog.dismiss();
        });
        mDialog.show();
    }

    /**
     * Fills the footer from a plan: two HTML texts and the button label. A null HTML field leaves
     * that view's previous text unchanged.
     */
    private void setBuyableValues(BuyCreditModel selectedCredits) {
        setTextViewHTML(buyable_mb, selectedCredits.getUsageOne());
        setTextViewHTML(buyable_value, selectedCredits.getUsageTwo());
        btn_buy_credits.setText(selectedCredits.getButtonText());
    }

    /**
     * Html.fromHtml creates URLSpans for links. The text is copied into a SpannableStringBuilder
     * so those spans can be swapped. LinkMovementMethod is needed for the spans to receive taps.
     */
    protected void setTextViewHTML(TextView text, String html) {
        if (html == null)
            return;
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // Collects every URLSpan across the whole text. Text without links gives an empty array
        // and is shown as is.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Replaces one URLSpan with a ClickableSpan over the same range and flags. The range and flags
     * are read first because after removeSpan the span's start and end would be -1.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Opens the span's URL with a plain ACTION_VIEW intent, letting the system choose
                // the handling app.
                Intent browserIntent = new Intent();
                browserIntent.setAction(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(span.getURL()));
                startActivity(browserIntent);
            }
        };
        // The new span is added before the old one is removed, so the range always carries a link
        // span.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }
}
