/*
 * Notification settings screen. Opening it posts a refresh that GETs me/settings, parses the reply
 * into the static settingsResponse, fills in default preferences when they are absent and builds
 * six list rows for NotificationAdapter. Save PUTs the current contents of settingsResponse back
 * to me/settings and, on success, stores the reply and pops this screen. Both calls stop the
 * refresh spinner when they finish and offer a retry snackbar on error; a 401 on load swaps in
 * Splash instead. The settings object and the save button live in static fields of Singleton
 * shared by every instance.
 */
package co.quadano.sdk.ui.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.NotificationAdapter;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.NotificationItems;
import co.quadano.sdk.pojo.NotificationResponse;
import co.quadano.sdk.pojo.PreferenceDefaultObject;
import co.quadano.sdk.pojo.SettingsResponseObject;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.GsonUtils;
import co.quadano.sdk.utils.UserInterface;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification {


    /**
     * Each call builds a new mInstance fragment; only the static fields in Singleton are shared.
     */
    public static Fragment getInstance() {
        return new Singleton.mInstance();
    }

    public static class Singleton {
        /**
         * These are static, so they are shared across all instances. tvSave refers to the most
         * recently inflated layout and is cleared when that layout's view is destroyed.
         */
        public static TextView tvSave;
        /**
         * Written by handleSettingsResponse and handleSettingsResponseUpdate. SetSettingsMe builds
         * the save body from it and needs it non-null.
         */
        public static SettingsResponseObject settingsResponse;


        public static final class mInstance extends Fragment {
            ListView listView;
            ImageView ivBack;
            NotificationAdapter adapter;
            NotificationResponse notificationResponse;
            /**
             * Row titles. getCriteria maps each index to a field, so this order must match its
             * branches: 0 carrier, 1 offers, 2 referrals, 3 session end, 4 card charge, 5 sound.
             */
            String items[] = {"Carrier Plan", "For new offers", "When referrals join", "When session ends", "When card charged", "Sound"};
            SwipeRefreshLayout mSwipeRefreshLayout;
            public TextView topBarTitle;


            public mInstance() {
                // Required empty public constructor
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                // Inflate the layout for this fragment
                View view = inflater.inflate(R.layout.notification, container, false);
                listView = view.findViewById(R.id.notification_list);
                ivBack = view.findViewById(R.id.iv_back);
                tvSave = view.findViewById(R.id.tv_save);
                topBarTitle = view.findViewById(R.id.textView_top_bar_title);
                if (ShareGApplication.isSDK){
                    // getDimension returns pixels.
                    topBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.top_bar_title_size_sdk));
                }

                // The save button starts disabled, and this class never enables it itself.
                tvSave.setEnabled(false);

                mSwipeRefreshLayout = view.findViewById(R.id.refreshView);
                mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.toolbar_bottom), getResources().getColor(R.color.bottom_icon_text), getResources().getColor(R.color.button_color));
                // Pull-to-refresh reloads from the server without saving, replacing whatever
                // settingsResponse held.
                mSwipeRefreshLayout.setOnRefreshListener(() -> {
                    getSettingsMe();
                });
                // Posting queues the spinner and the first load on the view's message queue, so
                // they run after onCreateView has returned the layout.
                mSwipeRefreshLayout.post(() -> {
                    mSwipeRefreshLayout.setRefreshing(true);
                    getSettingsMe();
                });

                ivBack.setOnClickListener(v -> {
                    // Back pops the manager's back stack at once.
                    getFragmentManager().popBackStackImmediate();
                });


                tvSave.setOnClickListener(v -> {
                    // The save runs from the view's queue with the spinner shown; the PUT callback
                    // hides it again.
                    mSwipeRefreshLayout.post(() -> {
                        mSwipeRefreshLayout.setRefreshing(true);
                        SetSettingsMe();
                    });
                });
                return view;
            }

            /**
             * Clears the shared tvSave only while it still points at this view's button. If
             * another instance inflated its layout later, tvSave belongs to that instance and is
             * left alone.
             */
            @Override
            public void onDestroyView() {
                View view = getView();
                if (view != null && tvSave != null && tvSave == view.findViewById(R.id.tv_save)) {
                    tvSave = null;
                }
                super.onDestroyView();
            }

            /**
             * GETs me/settings. Success goes to handleSettingsResponse and an error shows a retry
             * snackbar. The spinner is turned off after either branch, and also when result and
             * error are both null, in which case nothing is shown.
             */
            private void getSettingsMe() {
                NetworkTask getSettings = new NetworkTask(getActivity(), false,
                        NetworkTask.GET);
                getSettings.setCallbackListener((result, error) -> {
                    if (error == null && result != null) {
                        handleSettingsResponse(result);
                    } else if ((error != null)) {
                        UserInterface.showSnack(error.getResponseMessage(),
                                true, getView(),
                                Constants.isChines ? "重试" : "RETRY",
                                v -> {
                                    // On a 401, tapping retry does not reload; it replaces the
                                    // app's main container with Splash.getInstance(2).
                                    if (error.getResponseCode() == 401) {
                                        ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager()
                                                .beginTransaction()
                                                .replace(R.id.shareg_main_container, Splash.getInstance(2)).commit();
                                    } else {
                                        mSwipeRefreshLayout.post(() -> {
                                            mSwipeRefreshLayout.setRefreshing(true);
                                            getSettingsMe();
                                        });
                                    }
                                });

                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                });
                getSettings.execute("me/settings");
            }

            /**
             * Parses the reply. A response with no preferences gets defaults of data limit 0 and
             * time limit 1, so SetSettingsMe has values to read later. Any parse or null failure
             * is only logged, and the list is not rebuilt.
             */
            public void handleSettingsResponse(String response) {
                try {
                    settingsResponse = GsonUtils.getInstance().fromJson(response, SettingsResponseObject.class);
                    if (settingsResponse.getPreferences() == null) {
                        PreferenceDefaultObject defaultObject = new PreferenceDefaultObject();
                        defaultObject.setDataLimit(0);
                        defaultObject.setTimeLimit(1);
                        settingsResponse.setPreferences(defaultObject);
                    }
                    if (settingsResponse != null) {
                        notificationResponse = settingsResponse.getNotification();
                    }
                    getCriteria();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Builds one NotificationItems per title and replaces the adapter on each call. Row 0
             * has status false and a list of four carrier flags in the order anyKindOfActivity,
             * planLimitReached, plan90Reached, lotsOfDataLeft. Rows 1 to 5 carry one flag each and
             * a null carrier list.
             */
            public void getCriteria() {
                ArrayList<NotificationItems> notificationitems = new ArrayList<>();
                for (int i = 0; i < items.length; i++) {
                    NotificationItems items1 = new NotificationItems();
                    if (i == 0) {
                        items1.setTitle(items[i]);
                        items1.setStatus(false);
                        ArrayList<Boolean> carrierStatus = new ArrayList<>();
                        // j selects the flag for each of the four slots, so the list index equals
                        // j.
                        for (int j = 0; j < 4; j++) {
                            if (j == 0) {
                                carrierStatus.add(notificationResponse.getCarrier().getAnyKindOfActivity());
                            } else if (j == 1) {
                                carrierStatus.add(notificationResponse.getCarrier().getPlanLimitReached());
                            } else if (j == 2) {
                                carrierStatus.add(notificationResponse.getCarrier().getPlan90Reached());
                            } else if (j == 3) {
                                carrierStatus.add(notificationResponse.getCarrier().getLotsOfDataLeft());
                            }
                        }
                        items1.setCarrierItemsStatus(carrierStatus);
                    } else if (i == 1) {
                        items1.setTitle(items[i]);
                        items1.setStatus(notificationResponse.getForNewOffers());
                        items1.setCarrierItemsStatus(null);
                    } else if (i == 2) {
                        items1.setTitle(items[i]);
                        items1.setStatus(notificationResponse.getWhenRefrralJoins());
                        items1.setCarrierItemsStatus(null);
                    } else if (i == 3) {
                        items1.setTitle(items[i]);
                        items1.setStatus(notificationResponse.getWhenSessionEnds());
                        items1.setCarrierItemsStatus(null);
                    } else if (i == 4) {
                        items1.setTitle(items[i]);
                        items1.setStatus(notificationResponse.getWhenCardCharged());
                        items1.setCarrierItemsStatus(null);
                    } else if (i == 5) {
                        items1.setTitle(items[i]);
                        items1.setStatus(notificationResponse.getSound());
                        items1.setCarrierItemsStatus(null);
                    }
                    notificationitems.add(items1);
                }
                adapter = new NotificationAdapter(getActivity(), notificationitems);
                listView.setAdapter(adapter);
            }

            /**
             * Builds {settings: {notification, carrier, billing_cycle_day, stop_data, data_limit,
             * preferences}} from settingsResponse; notification nests both the shareG and the
             * carrier flag groups. A JSONException is only logged, and the partly filled body is
             * still sent with PUT.
             */
            final void SetSettingsMe() {

                JSONObject rootObject = new JSONObject();
                JSONObject settingbject = new JSONObject();
                JSONObject notificationObject = new JSONObject();
                JSONObject shareGObject = new JSONObject();
                JSONObject carrierObject = new JSONObject();
                JSONObject preferencesObject = new JSONObject();

                try {
                    carrierObject.put("lotsOfDataLeft", settingsResponse.getNotification().getCarrier().getLotsOfDataLeft());
                    carrierObject.put("plan90Reached", settingsResponse.getNotification().getCarrier().getPlan90Reached());
                    carrierObject.put("planLimitReached", settingsResponse.getNotification().getCarrier().getPlanLimitReached());
                    carrierObject.put("anyKindOfActivity", settingsResponse.getNotification().getCarrier().getAnyKindOfActivity());

                    shareGObject.put("lotsOfDataLeft", settingsResponse.getNotification().getShareG().getLotsOfDataLeft());
                    shareGObject.put("plan90Reached", settingsResponse.getNotification().getShareG().getPlan90Reached());
                    shareGObject.put("planLimitReached", settingsResponse.getNotification().getShareG().getPlanLimitReached());
                    shareGObject.put("anyKindOfActivity", settingsResponse.getNotification().getShareG().getAnyKindOfActivity());
                    notificationObject.put("sound", settingsResponse.getNotification().getSound());
                    notificationObject.put("whenCardCharged", settingsResponse.getNotification().getWhenCardCharged());
                    notificationObject.put("whenSessionEnds", settingsResponse.getNotification().getWhenSessionEnds());
                    notificationObject.put("whenRefrralJoins", settingsResponse.getNotification().getWhenRefrralJoins());
                    notificationObject.put("forNewOffers", settingsResponse.getNotification().getForNewOffers());
                    notificationObject.put("shareG", shareGObject);
                    notificationObject.put("carrier", carrierObject);

                    // preferences was given a default in handleSettingsResponse, so after a
                    // successful load these reads have an object.
                    preferencesObject.put("data_limit", settingsResponse.getPreferences().getDataLimit());
                    preferencesObject.put("time_limit", settingsResponse.getPreferences().getTimeLimit());

                    settingbject.put("notification", notificationObject);
                    // With org.json, putting a null value removes the key, so null fields are left
                    // out of the body rather than sent as null.
                    settingbject.put("carrier", settingsResponse.getCarrier());
                    settingbject.put("billing_cycle_day", settingsResponse.getBillingCycleDay());
                    settingbject.put("stop_data", settingsResponse.getStopData());
                    settingbject.put("data_limit", settingsResponse.getDataLimit());
                    settingbject.put("preferences", preferencesObject);
                    rootObject.put("settings", settingbject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), rootObject.toString());

                NetworkTask setSettings = new NetworkTask(getActivity(), body, false,
                        NetworkTask.PUT);
                // On success handleSettingsResponseUpdate closes the screen; on error, retry sends
                // the same save again.
                setSettings.setCallbackListener((result, error) -> {
                    if (error == null && result != null) {
                        handleSettingsResponseUpdate(result);
                    } else if ((error != null)) {
                        UserInterface.showSnack(error.getResponseMessage(),
                                true, getView(),
                                Constants.isChines ? "重试" : "RETRY",
                                v -> {
                                    mSwipeRefreshLayout.post(() -> {
                                        mSwipeRefreshLayout.setRefreshing(true);
                                        SetSettingsMe();
                                    });
                                });
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                });
                setSettings.execute("me/settings");
            }

            /**
             * Stores the server's copy of the settings and pops back. A parse failure is only
             * logged and the screen stays open.
             */
            public void handleSettingsResponseUpdate(String response) {
                try {
                    settingsResponse = GsonUtils.getInstance().fromJson(response, SettingsResponseObject.class);
                    // getFragmentManager is null once the fragment is detached, and no pop happens
                    // then.
                    if (getFragmentManager() != null) {
                        getFragmentManager().popBackStackImmediate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
