/*
 * Reacts to any received broadcast, without inspecting the intent, by ending a running data
 * session. It reads the session ID from the static DataMonitorServiceVpnDataBased instance and
 * stops that session when the ID is not "0". It then asks the static IPassWiFiAccessNotification
 * instance to disconnect WiFi under the same condition.
 */
package co.quadano.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.quadano.sdk.vpn.DataMonitorServiceVpnDataBased;

/**
 * Stops a running data session and disconnects the WiFi when the app is uninstalled.
 */
public class InstallAndUnInstallReceiver extends BroadcastReceiver {

    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        try {
            // "0" marks no running session; it stays "0" when the service or its session is null,
            // which also blocks the WiFi disconnect below.
            String strSessionID = "0";
            if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased != null) {
                if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.thisSession != null) {
                    strSessionID = DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.thisSession.getSessionId();
                }
                if (!strSessionID.equals("0")) {
                    DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.stopSession();
                }
            }
            if (IPassWiFiAccessNotification.iPassWiFiAccessNotification != null && !strSessionID.equals("0")) {
                IPassWiFiAccessNotification.iPassWiFiAccessNotification.disconnectWifi("User suddenly uninstall the device at the time session is running",
                        "onReceive", getClass().getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
