/*
 * Lists the hotspots created from this device, lets the user delete one after a confirmation
 * dialog, and reloads the list from the server after each successful delete. onCreate hands the
 * adapter a listener whose deleteWifi opens deleteCfm's dialog; "Yes" calls hotspotDelete, which
 * POSTs the hotspot id and SSID and, on success, calls hotspotsItems again. hotspotsItems GETs the
 * list, replaces dataDetails, pushes it into the adapter, sums the credits and updates static
 * views on HomeVpn. Both network paths close the screen on a 401 or 402 response, and otherwise
 * show a snackbar whose retry repeats the same call.
 */
package co.quadano.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.CreatedHotspotEditAdapter;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.HotspotDataDetails;
import co.quadano.sdk.ui.fragments.HotspotsList;
import co.quadano.sdk.utils.GsonUtils;
import co.quadano.sdk.utils.LinearLayoutManagerWithSmoothScroller;
import co.quadano.sdk.utils.UserInterface;
import co.quadano.sdk.utils.deleteListener;
import co.quadano.sdk.vpn.HomeVpn;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.segment.analytics.Properties;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class HotspotEditActivity extends Activity {
    RecyclerView recyclerView;
    CreatedHotspotEditAdapter createdHotspot;
    /**
     * Starts empty and is given to the adapter in onCreate; each load assigns a new list here and
     * passes it through addAllItems, so the adapter is refreshed by that call and not by this
     * reference.
     */
    ArrayList<HotspotDataDetails> dataDetails = new ArrayList<>();
    TextView total_earned_credits, iv_close;
    private ShimmerFrameLayout mShimmerViewContainer;
    TextView no_data;
    RelativeLayout root_layout;
    /**
     * Passed to the adapter so that a row's delete action goes through the confirmation dialog
     * instead of deleting at once.
     */
    deleteListener deleteListener = new deleteListener() {
        @Override
        public void deleteWifi(HotspotDataDetails hotspotDataDetails) {
            deleteCfm(hotspotDataDetails);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.created_hotspot_edit_list);
		iv_close= findViewById(R.id.iv_close);
        recyclerView = findViewById(R.id.recycler_view);
		root_layout= findViewById(R.id.root_layout);
		total_earned_credits=  findViewById(R.id.total_earned_credits);
        mShimmerViewContainer = findViewById(R.id.shimmer_view_container);
        no_data = findViewById(R.id.no_data);
        recyclerView.setHasFixedSize(true);
        // The adapter starts with the empty list; rows arrive only when hotspotsItems gets a
        // successful response.
        createdHotspot = new CreatedHotspotEditAdapter(dataDetails, HotspotEditActivity.this, deleteListener);
        recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(HotspotEditActivity.this));
        recyclerView.setAdapter(createdHotspot);
        // The first load starts straight away, so the shimmer is on screen while the request runs.
        hotspotsItems();
		iv_close.setOnClickListener(v-> finish());
	}
	
	//check delete confirmation
    private void deleteCfm(final HotspotDataDetails hotspotDataDetails) {
        // The tap is logged before the dialog is shown, so it is recorded whether or not the user
        // confirms.
        UserInterface.addMixPanelProperty(getApplicationContext(), "Edit Networks", "Clicked on", "Delete Network");

        final Dialog dialogs = new Dialog(this, R.style.CustomDialog);
        dialogs.setContentView(R.layout.alert_dialog);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        dialogs.getWindow().setBackgroundDrawable(colorDrawable);
        // Not cancelable: back presses and outside taps do nothing, so only the two buttons close
        // the dialog.
        dialogs.setCancelable(false);
        final String action = getResources().getString(R.string.confirmation);
        TextView title = (TextView) dialogs.findViewById(R.id.textView_title);
        TextView line_1 = (TextView) dialogs.findViewById(R.id.line_1);
        final TextView no_button = (TextView) dialogs.findViewById(R.id.alert_cancel);

        final Button alert_yes = (Button) dialogs.findViewById(R.id.alert_yes);
        title.setText(action);
        line_1.setText("Are you sure you want to delete?");
        alert_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed and the POST started before the analytics event is
                // built, so a failure while building the event cannot stop the delete.
                dialogs.dismiss();
                UserInterface.addMixPanelProperty(getApplicationContext(), "Edit Networks", "Delete Confirmation Clicked on", "Yes");
                hotspotDelete(hotspotDataDetails);
                // Segment properties nest build type, version and user key under "Event
                // Properties"; any exception is only printed.
                try {
                    Properties eventProperties = new Properties();
                    Properties properties = new Properties();
                    properties.put("Build Type", "production");
                    properties.put("Version", ShareGApplication.getVersion());
                    properties.put("User_key", ShareGApplication.getUniqueID());
                    properties.put("delete", "yes");
                    eventProperties.put("Event Properties", properties);
                    eventProperties.put("Event Description", "Delete Network Tapped");
                    eventProperties.put("Screen Name", "My Network");
                    UserInterface.addSegmentSceenProperties("My Network", eventProperties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // "No" deletes nothing; it records the choice and then closes the dialog.
        no_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInterface.addMixPanelProperty(getApplicationContext(), "Edit Networks", "Delete Confirmation Clicked on", "No, Cancel");
                try {
                    Properties eventProperties = new Properties();
                    Properties properties = new Properties();
                    properties.put("Build Type", "production");
                    properties.put("Version", ShareGApplication.getVersion());
                    properties.put("User_key", ShareGApplication.getUniqueID());
                    properties.put("delete", "no");
                    eventProperties.put("Event Properties", properties);
                    eventProperties.put("Event Description", "Delete Network Tapped");
                    eventProperties.put("Screen Name", "My Network");
                    UserInterface.addSegmentSceenProperties("My Network", eventProperties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialogs.dismiss();
            }
        });
        dialogs.show();
    }

    //hotspot delete
    public void hotspotDelete(final HotspotDataDetails item) {
        if (getApplicationContext() == null) {
            return;
        }
        // The body carries the hotspot id and SSID; if a put throws, that field is left out but
        // the request is still sent.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("hotSpotId", item.getId());
            jsonObject.put("ssid", item.getSSID());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Log.d("wifi", "params--> " + jsonObject.toString());

        NetworkTask networkTask = new NetworkTask(this, body, true, NetworkTask.POST);
        networkTask.setCallbackListener((s, serverError) -> {
            try {
                if (getApplicationContext() == null) {
                    return;
                }
                if (s != null && serverError == null) {
                    try {
                        // Deleting a personal hotspot stores false under
                        // first_update_personal_hotspot in the default preferences; errors here
                        // are caught so that the reload below still runs.
                        if (item.getPersonalHotSpot()) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                            editor.putBoolean("first_update_personal_hotspot", false);
                            editor.apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The list is reloaded from the server instead of removing the row locally, so
                    // the rows and the credit total match the server's state.
                    hotspotsItems();

					// Static flag on HotspotsList that marks its data as changed after this
					// delete.
					HotspotsList.isReload = true;
                } else {
                    // A 401 or 402 closes the screen; any other error shows a snackbar whose retry
                    // sends the same delete again for the same item.
                    if (serverError.getResponseCode() == 401 || serverError.getResponseCode() == 402) {
                        finish();
                    } else {
                        UserInterface.showSnack(serverError.getResponseMessage(), true, root_layout, getResources().getString(R.string.retry), v-> {
                            if (getApplicationContext() == null) {
                                return;
                            }
                            hotspotDelete(item);
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        networkTask.execute("melreRenHotSpot/removeMelreRenHotSpot");

    }


    //get hotspot items
    private void hotspotsItems() {
        if (getApplicationContext() == null) {
            return;
        }
        // The list and the empty message are hidden and the shimmer runs until the GET returns.
        no_data.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmer();
        NetworkTask networkTask = new NetworkTask(this, false, NetworkTask.GET);
        networkTask.setCallbackListener((s, serverError) -> {

            try {
                if (getApplicationContext() == null) {
                    return;
                }
                if (s != null && serverError == null) {
                    mShimmerViewContainer.stopShimmer();
                    mShimmerViewContainer.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // A fresh list on each load, so rows from an earlier load are not kept next to
                    // the new ones.
                    dataDetails = new ArrayList<>();
                    HotspotDataDetails[] hotspotDataDetails = GsonUtils.getInstance().fromJson(s, HotspotDataDetails[].class);
                    Collections.addAll(dataDetails, hotspotDataDetails);
                    createdHotspot.addAllItems(dataDetails);
					// Sums getTotalCreditsUsage over every returned hotspot; for example, 1.234
					// and 2.5 give 3.734, which is rounded to two places by UserInterface.round
					// and then formatted by roundWithComma.
					Double total=0.0;
					for(HotspotDataDetails hotspotDataDetail:hotspotDataDetails){
						total+=hotspotDataDetail.getTotalCreditsUsage();
					}
					total_earned_credits.setText(UserInterface.roundWithComma(UserInterface.round(total,2))+" Credits Earned");
                    // An empty result means nothing is left to edit: the home screen shows its add
                    // button and hides the badge, and this activity finishes.
                    if (dataDetails.size() == 0) {
                        total_earned_credits.setVisibility(View.GONE);
                        HomeVpn.hotspot_badge.setVisibility(View.GONE);
                        HomeVpn.hotspot_add.setVisibility(View.VISIBLE);
                        no_data.setVisibility(View.VISIBLE);
						finish();

                    } else {
                        // The badge is hidden first and turned back on if any hotspot has
                        // getIsCreatorVerify false; for example, one unverified hotspot out of
                        // three is enough to show it.
                        total_earned_credits.setVisibility(View.VISIBLE);
                        HomeVpn.hotspot_badge.setVisibility(View.GONE);
                        no_data.setVisibility(View.GONE);
                        for (HotspotDataDetails hotspotDataDetails1 : dataDetails) {
                            if (!hotspotDataDetails1.getIsCreatorVerify()) {
                                HomeVpn.hotspot_badge.setVisibility(View.VISIBLE);

                            }
                        }
                    }

                } else {
                    if (serverError.getResponseCode() == 401 || serverError.getResponseCode() == 402) {
                        finish();
                    } else {
                        UserInterface.showSnack(serverError.getResponseMessage(), true, root_layout, getResources().getString(R.string.retry), v-> {
                            if (getApplicationContext() == null) {
                                return;
                            }
                            hotspotsItems();
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        networkTask.execute("melreRenHotSpot/getMelreRenHotSpotByDevice");

    }
	
	
}
