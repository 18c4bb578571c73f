/*
 * Forwards Wi-Fi scan results as OMWiFiScanResultEvent objects, but only while the app holds
 * location permission. When DeviceInfo.isFaultyMarshmallowReleaseVersion() is true, it also
 * manages the Wi-Fi intent registration held by Initializer. An empty scan with no location
 * provider unregisters the intents and announces a synthetic disconnect, and a later non-empty
 * scan registers them again.
 */
package com.sollevel.osplugin;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.sollevel.constants.EnumWifiNetworkDetailedState;
import com.sollevel.constants.EnumWifiNetworkState;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.wifi.OMWiFiNetworkChangedEvent;
import com.sollevel.events.wifi.OMWiFiScanResultEvent;
import com.sollevel.osplugin.location.LocationUtil;
import com.sollevel.permissions.RuntimePermissionHelper;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.Log;

import java.util.List;

/**
 * Listens to wifi SCAN_RESULTS intent
 */
class OSWifiScanResultReceiver extends OSEventReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

        if (intent != null) {
            String action = intent.getAction();

            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                Log.d("OM.OSEventReceiver", "sending scan result");

                // Without location permission the broadcast is dropped, and no scan event is sent.
                if (RuntimePermissionHelper.getInstance(context).hasLocationPermission()) {
                    onScanResultsAvailable(context);
                }

            }
        }

	}

    private void onScanResultsAvailable(Context context) {
        WifiManager wifiManager =
                Initializer.getInstance(context).getWifiManagerInstance();

        // The WifiManager comes from the Initializer singleton, and a null list is only logged.
        List<ScanResult> scanList = wifiManager.getScanResults();

        if (scanList != null) {

            if (DeviceInfo.isFaultyMarshmallowReleaseVersion()) {

                /*
                 * If the scan results list is empty, no location provider is enabled
                 * and the wifi intents are still registered, then trigger a disconnect
                 */

                boolean intentsRegistered = Initializer.getInstance(context).areWifiIntentsRegistered();
                // All three conditions must hold; an empty list while some location provider is
                // enabled changes nothing. Example: zero results, no provider and intents
                // registered lead to unregistering plus a disconnect event, while ten results with
                // intents unregistered lead to re-registration.
                if ((scanList.size() == 0) && !LocationUtil.isAnyProviderEnabled(context) && intentsRegistered) {

                    /*
                     * Now unregister the intent.
                     * This is to prevent call into onReceive
                     * */
                    Initializer.getInstance(context).unregisterWifiIntents();

                    /* Broadcast a wifi disconnected event */
                    OMWiFiNetworkChangedEvent networkEvent =
                            new OMWiFiNetworkChangedEvent(
                                    "00:00:00:00:00:00",
                                    EnumWifiNetworkState.DISCONNECTED,
                                    EnumWifiNetworkDetailedState.LINK_DISCONNECTED,
                                    (NetworkInfo) null    // No NetworkInfo available
                            );

                    // Sent through EventCenter on the main thread directly, not through
                    // broadcastEvent. The event carries an all-zero BSSID and no NetworkInfo.
                    EventCenter.getInstance().broadcastOnMainThread(networkEvent);
                } else {
                    /*
                     * Scan results are available again, so re-register the wifi intents
                     */
                    if (scanList.size() != 0 && !intentsRegistered) {
                        Initializer.getInstance(context).registerWifiIntents();
                    }
                }

            }

            // Reached for every non-null list, including an empty one and one that has just caused
            // the intents to be unregistered.
            broadcastEvent(new OMWiFiScanResultEvent(scanList));
        } else {
            Log.e("OM.OSEventReceiver", "received null scan list");
        }
    }
}
