/*
 * Shows the list of announcements fetched from the server and remembers which ones the user has
 * opened. `load` posts the OS name and passes the returned array to `checkViewedAnnounceMents`.
 * That method marks each event as viewed when its id is in a string set in default
 * SharedPreferences, then builds the adapter. Tapping an item adds its id to that set, refreshes
 * the row, and opens a dialog whose HTML description has its links rewritten. Link keys beginning
 * with "navigate_" jump to screens inside the app, and any other URL is opened with an ACTION_VIEW
 * intent. Auth errors (401 or 402) replace the main container with the splash screen, and other
 * errors retry the request.
 */
package co.quadano.sdk.ui.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.WhatsNewAdapter;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.WhatsNewEvent;
import co.quadano.sdk.ui.InFlightGuideActivity;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.GsonUtils;
import co.quadano.sdk.utils.UserInterface;
import co.quadano.sdk.utils.WhatsNewOnViewListener;

import com.segment.analytics.Properties;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WhatsNewFragment extends Fragment {
    WhatsNewAdapter whatsNewAdapter;
    RecyclerView wnListView;
    LinearLayout no_data_lay;
    ImageView iv_back;
    /**
     * Kept as a field so a link click inside it can dismiss it before navigating.
     */
    Dialog discriptionDialog;


    /**
     * Order matters: the id is saved, the adapter row is updated, then the dialog opens. The
     * stored set is copied before `add` because the set returned by `getStringSet` must not be
     * modified in place; writing a fresh set also makes the change persist. An id that is already
     * in the set is simply kept once.
     */
    private WhatsNewOnViewListener whatsNewOnViewListener = new WhatsNewOnViewListener() {
        @Override
        public void onClickToViewDiscription(int pos, WhatsNewEvent eventData) {
            try {
                eventData.setViewed(true);
                SharedPreferences sharedPref = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                Set<String> announcements = sharedPref.getStringSet(Constants.ANNOUNCEMENTS_IDS, new HashSet<String>());
                if (announcements != null) {
                    announcements = new HashSet<>(announcements);
                }
                announcements.add(eventData.getId());
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putStringSet(Constants.ANNOUNCEMENTS_IDS, announcements);
                editor.apply();
                whatsNewAdapter.setEventDatas(pos, eventData);
                onViewWhatsnewDialog(eventData);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.whats_new_main, container, false);

        wnListView = view.findViewById(R.id.recycler_view);
        no_data_lay = view.findViewById(R.id.no_data_lay);
        iv_back = view.findViewById(R.id.iv_back);
        // Starts the first of at most three fetch attempts.
        load(1);
        iv_back.setOnClickListener(v -> getActivity().onBackPressed());
        return view;
    }

    /**
     * The dialog is not cancelable, so only the close icon or a link click dismisses it. The
     * header joins the parsed update date and the version with a single space.
     */
    private void onViewWhatsnewDialog(WhatsNewEvent eventData) {
        try {
            discriptionDialog = new Dialog(getActivity(), R.style.CustomDialog);
            discriptionDialog.setContentView(R.layout.whats_new_description);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            discriptionDialog.getWindow().setBackgroundDrawable(colorDrawable);
            discriptionDialog.setCancelable(false);

            TextView textViewTitle = discriptionDialog.findViewById(R.id.textView_title);
            TextView textViewSubTitle = discriptionDialog.findViewById(R.id.iv_sub_title);
            TextView textViewDcp = discriptionDialog.findViewById(R.id.iv_des);
            TextView dateVersion = discriptionDialog.findViewById(R.id.iv_date_version);
            ImageView close = discriptionDialog.findViewById(R.id.iv_close);

            textViewTitle.setText(eventData.getTitle());
            textViewSubTitle.setText(eventData.getSubTitle());
            String dateHeader = UserInterface.parseDateWithYear(eventData.getUpdatedDate()) + " " + eventData.getVersion();
            dateVersion.setText(dateHeader);
            setTextViewHTML(textViewDcp, eventData.getDescription());
            close.setOnClickListener(view -> {
                discriptionDialog.dismiss();
            });
            discriptionDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * `Html.fromHtml` turns anchors into `URLSpan`s; each one is swapped for a custom span, and
     * `LinkMovementMethod` is what lets the text view deliver taps to those spans.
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

    // Swaps a URL span for a clickable span that routes "navigate_*" keys inside the app
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        // The start, end and flags are copied so the replacement span covers exactly the same text
        // and behaves the same at its edges.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Dismissing first keeps the non-cancelable dialog from staying over the screen
                // that is being opened.
                if (discriptionDialog != null) {
                    if (discriptionDialog.isShowing()) {
                        discriptionDialog.dismiss();
                    }
                }
                if (span.getURL().equals("navigate_prepaid")) {
                    onPrePaidPage();

                } else if (span.getURL().equals("navigate_subscription")) {
                    onSubscriptionPage();
                } else if (span.getURL().equals("navigate_my_plans")) {
                    onMyPlansPage();
                } else if (span.getURL().equals("navigate_multi_device_guide")) {
                    onMultiDeviceGuide();
                } else if (span.getURL().equals("navigate_get_free_credits")) {
                    onGetFreeCreditsPage();
                } else if (span.getURL().equals("navigate_inflight")) {
                    onInFlightPage();
                } else if (span.getURL().equals("navigate_inflight_guide")) {
                    onInFlightGuide();
                } else if (span.getURL().equals("navigate_invite_friends")) {
                    onInviteFriends();
                } else if (span.getURL().equals("navigate_home")) {
                    onHomePage();
                } else {
                    // Any URL that is not a known key is handed to the system; if no app can open
                    // it, the exception is caught and the tap does nothing.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(span.getURL()));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // The original span is removed after the new one is set, so its default URL handling no
        // longer fires and only this click handler runs.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * `pag` is the attempt number. A non-auth error retries while `pag <= 2`, so attempt 1 fails
     * and calls 2, attempt 2 fails and calls 3, and attempt 3 stops. The null-activity check in
     * the callback skips the work if the fragment is detached when the response arrives.
     */
    private void load(int pag) {
        if (getActivity() == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("os", "android");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        NetworkTask task = new NetworkTask(getContext(), body, true, NetworkTask.POST);
        task.setCallbackListener((result, error) -> {
            if (getActivity() == null) {
                return;
            }
            if (result != null && error == null) {

                WhatsNewEvent[] whatsNewEventArray = GsonUtils.getInstance().fromJson(result, WhatsNewEvent[].class);
                // A non-empty array builds the list; an empty one hides the list and shows the
                // no-data layout instead.
                if (whatsNewEventArray.length > 0) {
                    checkViewedAnnounceMents(whatsNewEventArray);
                    wnListView.setVisibility(View.VISIBLE);
                    no_data_lay.setVisibility(View.GONE);
                } else {
                    wnListView.setVisibility(View.GONE);
                    no_data_lay.setVisibility(View.VISIBLE);
                }
            } else {
                // 401 and 402 both reset the flow by replacing the main container with
                // `Splash.getInstance(2)`; no retry is made for these codes.
                if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
                    ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Splash.getInstance(2)).commit();
                } else {
                    if (pag <= 2) {
                        load(pag + 1);
                    }
                }
            }
        });
        // The thread-pool executor lets this request run at the same time as other AsyncTasks
        // instead of waiting in the default serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"me/fectchAnnouncement"});
    }

    private void onSubscriptionPage() {
        try {
            UserInterface.onSubscriptionPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onPrePaidPage() {
        try {
            UserInterface.onBuyCreditsPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onMyPlansPage() {
        try {
            UserInterface.onMyPlansPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onGetFreeCreditsPage() {
        try {
            // Switches the shared view pager to page 0 first; the stored button is clicked only if
            // it still exists, so a missing button leaves the user on that page.
            UI.Singleton.mInstance.mViewPager.setCurrentItem(0);
            if (BuyCreditsTabFragment.get_credits != null) {
                BuyCreditsTabFragment.get_credits.performClick();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onInFlightPage() {
        try {
            UI.Singleton.mInstance.mViewPager.setCurrentItem(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void onInFlightGuide() {
        try {

            // The analytics call has its own try block, so a failure while building or sending the
            // event still lets the guide activity open.
            try {
                // Nested properties: build type, version and user key go under "Event Properties",
                // next to the description and screen name.
                Properties properties = new Properties();
                Properties props = new Properties();
                props.put("Build Type", "production");
                props.put("Version", ShareGApplication.getVersion());
                props.put("User_key", ShareGApplication.getUniqueID());
                properties.put("Event Properties", props);
                properties.put("Event Description", "Clicked on In-Flight Guide");
                properties.put("Screen Name", "Announcements");
                UserInterface.addSegmentSceenProperties("In-Flight Guide Screen", properties);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(getActivity(), InFlightGuideActivity.class);
            startActivity(intent);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onHomePage() {
        try {
            UI.Singleton.mInstance.mViewPager.setCurrentItem(3);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onMultiDeviceGuide() {
        try {
            // Same pattern as the in-flight guide: the analytics event is sent in its own try
            // block, then the tip activity is started.
            try {
                Properties properties = new Properties();
                Properties props = new Properties();
                props.put("Build Type", "production");
                props.put("Version", ShareGApplication.getVersion());
                props.put("User_key", ShareGApplication.getUniqueID());
                properties.put("Event Properties", props);
                properties.put("Event Description", "Tapped Multi Device Guide");
                properties.put("Screen Name", "Announcements");
                UserInterface.addSegmentSceenProperties("Tapped Multi Device Guide", properties);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(getActivity(), MultiDeviceProTip.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onInviteFriends() {
        try {
            // Clicks the invite button held by the `SettingsMe` singleton only when it exists, so
            // the tap does nothing if that screen has not set it.
            if (SettingsMe.Singleton.mInstance.invite_friends != null) {
                SettingsMe.Singleton.mInstance.invite_friends.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no stored set, every event starts as not viewed. Otherwise each event is viewed exactly
     * when its id is in the set; for example, stored {"a"} and events a, b give a viewed and b
     * not. A new adapter is built on every successful load.
     */
    private void checkViewedAnnounceMents(WhatsNewEvent[] eventData) {
        try {
            ArrayList<WhatsNewEvent> data = new ArrayList<>();
            SharedPreferences sharedPref = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            Set<String> ids = sharedPref.getStringSet(Constants.ANNOUNCEMENTS_IDS, null);
            if (ids != null) {
                for (WhatsNewEvent e : eventData) {
                    if (ids.contains(e.getId())) {
                        e.setViewed(true);
                    } else {
                        e.setViewed(false);
                    }
                    data.add(e);
                }
            } else {
                for (WhatsNewEvent e : eventData) {
                    e.setViewed(false);
                    data.add(e);
                }
            }
            whatsNewAdapter = new WhatsNewAdapter(getActivity(), data, whatsNewOnViewListener);
            // A fixed size is declared because the list's size does not depend on its contents,
            // which lets the RecyclerView skip some layout passes.
            wnListView.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            wnListView.setLayoutManager(mLayoutManager);
            wnListView.setAdapter(whatsNewAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
