/*
 * Wraps the platform WifiManager in one lazily created shared instance that reports Wi-Fi state,
 * saved configurations, scan results and the device MAC address. isConnected treats a link as up
 * when Wi-Fi is on, an SSID is present and matches, an IP is assigned and the supplicant is
 * associated or completed. Each positive answer may start an internet reachability test through
 * TestAmIOn, limited to one every 15 seconds. TestAmIOnCallback receives the result and broadcasts
 * an online or disconnected OMConnectivityEvent on the main thread. Scans are limited to one start
 * per minute, and scan results require location permission.
 */
package com.sollevel.conn.wlan;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.sollevel.conn.amion.TestAmIOn;
import com.sollevel.constants.EnumConnectionState;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.permissions.RuntimePermissionHelper;
import com.sollevel.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for getting and testing information from the Wifi manager.
 */
public class WifiUtil
{
    private static String TAG = "OM.WifiUtil";

    private TestAmIOn mTestAmIOn;
    private TestAmIOnCallback mCallback;

    private WifiManager mWifiManager;
    private Context mContext;

    private static WifiUtil sInstance;
    /**
     * Static and starting at 0, so the first reachability test always runs.
     */
    private static long mLastAmIOnTime;

    private static long mLastScanTime;
    /**
     * 60,000 ms, the minimum gap between started scans.
     */
    private static long ONE_MINUTE_IN_MILLS = 1 * 60 * 1000;

    /**
     * Calls isConnected once during construction, which can already start a reachability test.
     */
    private WifiUtil(Context context) {
        this.mContext = context;
        this.mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mTestAmIOn = new TestAmIOn();
        mCallback = new TestAmIOnCallback();

        //preload connection
        isConnected();
    }

    /**
     * Only the context from the first call is kept; contexts passed once the instance exists are
     * ignored.
     */
    public static WifiUtil getsInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WifiUtil(context);
        }

        return sInstance;
    }

    private void testConnection() {
        // More than 15,000 ms must pass. With a last test at 100,000 ms, a call at 115,000 is
        // skipped and one at 115,001 runs. The time is stored before the test starts, so a second
        // call inside the window is skipped even while the first test is still running.
        if ((System.currentTimeMillis() - mLastAmIOnTime) > 15 * 1000) {
            mLastAmIOnTime = System.currentTimeMillis();
            mTestAmIOn.registerCallback(mCallback);
            Log.i(TAG, new Object[]{"testing internet"});
            // request id 2 identifies this passive check in the callback
            mTestAmIOn.testConnection(mContext, 2);
        }
    }

    public String getMacAddress() {
        WifiInfo wifi = mWifiManager.getConnectionInfo();
        String macaddress;
        // Returns null when the manager gives no connection info.
        if (wifi != null) {
            macaddress = wifi.getMacAddress();
        } else {
            Log.e(TAG, new Object[]{"No active network"});
            macaddress = null;
        }
        return macaddress;
    }

    public boolean isConfigurationExists(WiFiNetwork network) {
        // A null network or an empty SSID never matches.
        if (network == null || StringUtil.isNullOrEmpty(network.mSsid)) {
            return false;
        }

        List<WifiConfiguration> wcl = mWifiManager.getConfiguredNetworks();
        // A null configured list is treated as no match.
        if (wcl == null) {
            return false;
        }
        for (WifiConfiguration configuredNetwork : wcl) {
            // Configured SSIDs have their quotes stripped before being compared with network.mSsid
            // as given, and the first match returns true.
            String ssid = WiFiNetwork.stripSsidQuotes(configuredNetwork.SSID);
            if (ssid.equals(network.mSsid)) {
                Log.i(TAG, new Object[]{"configuration found: ", ssid});
                return true;
            }
        }
        return false;
    }

    public List<WifiConfiguration> getWifiConfigurationList() {
        return mWifiManager.getConfiguredNetworks();
    }

    public boolean isWifiEnabled() {
        return mWifiManager.isWifiEnabled();
    }

    public int getWifiState() {
        return mWifiManager.getWifiState();
    }

    public boolean enableWiFi(boolean enable) {
        boolean wifiEnableSuccess = mWifiManager.setWifiEnabled(enable);
        // The result is only logged and returned; as the log text notes, false can mean the radio
        // was already in the requested state.
        Log.i(TAG,
                new Object[]{String
                        .format("%s Wi-Fi returned: %s",
                                enable ? "Enable" : "Disable",
                                wifiEnableSuccess ? "success" : "failed - maybe in same state")});
        return wifiEnableSuccess;
    }

    /**
     * Wrapper to catch security exceptions on systems with location/wifi disabled
     *
     * @return - list of scan results
     */
    public List<ScanResult> getScanResult() {
        // Without location permission, or when the call throws SecurityException, an empty list is
        // returned rather than null.
        if (RuntimePermissionHelper.getInstance(mContext).hasLocationPermission()) {
            try {
                return mWifiManager.getScanResults();
            } catch (SecurityException e) {
                com.sollevel.jsonlog.connection.Log.e(TAG, new Object[]{e.getMessage()});
            }
        }
        return new ArrayList<>();
    }

    public boolean isConnected() {
        return isConnected(null);
    }

    public boolean startScan() {
        // The timestamp is set before scanning, so a failed or throwing scan still blocks new
        // scans for a minute. A throttled call returns false, the same as a failed one.
        if ((System.currentTimeMillis() - mLastScanTime) > ONE_MINUTE_IN_MILLS) {
            mLastScanTime = System.currentTimeMillis();
            try {
                return mWifiManager.startScan();
            } catch (Exception ex) {
                Log.e(TAG, new Object[]{ex.getMessage()});
            }
        }

        return false;
    }

    public boolean isConnected(String ssid) {

        if (!mWifiManager.isWifiEnabled())
            return false;

        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        // lets assume it's satisfied if we don't have a value - if/when
        // we have an internal consumer or some informative event asking
        // the question with some value that's different than what we currently
        // have connected then we could return false.
        if (ssid == null && wifiInfo != null) {
            // With no SSID given, the current SSID is compared with itself, so the check reduces
            // to a non-empty SSID, a nonzero IP and an associated or completed supplicant.
            ssid = wifiInfo.getSSID();
        }

        // A caller's SSID is compared exactly with the getSSID output, with no quote stripping as
        // in isConfigurationExists.
        boolean isWiFiConnected = (wifiInfo != null
                && wifiInfo.getSSID() != null
                && wifiInfo.getSSID().length() > 0
                && wifiInfo.getSSID().equals(ssid)
                && wifiInfo.getIpAddress() != 0
                && (wifiInfo.getSupplicantState() == SupplicantState.ASSOCIATED
                || wifiInfo.getSupplicantState() == SupplicantState.COMPLETED));

        // Only a connected result triggers the throttled internet test.
        if (isWiFiConnected)
            testConnection();

        return isWiFiConnected;
    }

    private static class TestAmIOnCallback implements TestAmIOn.IAmIOnCallback {
        @Override
        public void onTestAmIOnCallback(TestAmIOn.INTERNET_STATUS internetStatus, int i) {
            // Results for any request id other than 2 are ignored.
            if (i != 2) {
                return;
            }

            OMConnectivityEvent event;
            // Every status other than CONNECTED is reported as DISCONNECTED.
            if (internetStatus == TestAmIOn.INTERNET_STATUS.CONNECTED)
                event = new OMConnectivityEvent(EnumConnectionState.ONLINE, "wifi");
            else {
                event = new OMConnectivityEvent(EnumConnectionState.DISCONNECTED, "wifi");
            }

            EventCenter.getInstance().broadcastOnMainThread(event);
        }
    }
}
