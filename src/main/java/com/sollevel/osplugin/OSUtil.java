/*
 * Translates Android connectivity and Wi-Fi values into the app's own enums and strings, so the
 * receivers in this package can build events without passing platform types on. isNetworkConnected
 * reduces a NetworkInfo to one of three connection states. It uses getNetworkType to turn the
 * integer type into a string that NetworkUtil classifies. The three state converters are plain
 * switch mappings that start from a fallback value and overwrite it only when a constant matches.
 * All methods are static and hold no state beyond the log tag.
 */
package com.sollevel.osplugin;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;

import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.constants.EnumConnectionState;
import com.sollevel.constants.EnumSupplicantState;
import com.sollevel.constants.EnumWifiNetworkDetailedState;
import com.sollevel.constants.EnumWifiNetworkState;
import com.sollevel.util.Log;

/**
 * Utility class to convert Android network and supplicant states into the app's own enums.
 */
public class OSUtil {

    private static String TAG = "OM.OSUtil";

    /**
     * This method is used to determine if the network is currently connected
     *
     * @param networkInfo Network info object which is to be used to determine online info
     * @return ONLINE for connected mobile networks, CONNECTED for other connected networks, else DISCONNECTED
     */
    public static EnumConnectionState isNetworkConnected(NetworkInfo networkInfo) {
        // This default is what a null argument produces, and also any network that is neither in
        // the CONNECTED state nor reports isConnected().
        EnumConnectionState connectionState = EnumConnectionState.DISCONNECTED;

        // A null NetworkInfo is only logged, not rejected, so callers receive DISCONNECTED instead
        // of an exception.
        if(networkInfo == null) {
            Log.i(TAG, "network info cannot be null");
        } else {

            Log.i(TAG, "Network Info: ", networkInfo.toString());

            NetworkInfo.State state = networkInfo.getState();
            // The integer type becomes "wifi", "wimax" or "mobile" here, and that string is what
            // NetworkUtil.isMobileType inspects below.
            String networkType = getNetworkType(networkInfo.getType());

            // A CONNECTED state and isConnected() returning true lead to the same classification:
            // ONLINE when NetworkUtil.isMobileType accepts the type string, otherwise CONNECTED.
            // For example, a Wi-Fi network in state CONNECTED yields the type "wifi", and the
            // result is CONNECTED unless isMobileType accepts "wifi".
            if (state == NetworkInfo.State.CONNECTED) {
                connectionState = (NetworkUtil.isMobileType(networkType) ?
                        EnumConnectionState.ONLINE : EnumConnectionState.CONNECTED);
            } else if (networkInfo.isConnected()) {
                connectionState = (NetworkUtil.isMobileType(networkType) ?
                        EnumConnectionState.ONLINE : EnumConnectionState.CONNECTED);
            } else {
                connectionState = EnumConnectionState.DISCONNECTED;
            }
        }

        return connectionState;
    }

    /**
     * Converts state of type NetworkInfo.State into a type EnumWifiNetworkState
     * @param state NetworkInfo.State object
     * @return EnumWifiNetworkState object
     */
    static EnumWifiNetworkState getNetworkState(NetworkInfo.State state) {
        // UNKNOWN is returned for any state that no case below matches. The argument must be
        // non-null, since a switch on a null enum throws NullPointerException.
        EnumWifiNetworkState wifiState = EnumWifiNetworkState.UNKNOWN;

        switch (state) {
            case CONNECTED:
                wifiState = EnumWifiNetworkState.CONNECTED;
                break;
            case CONNECTING:
                wifiState = EnumWifiNetworkState.CONNECTING;
                break;
            case DISCONNECTED:
                wifiState = EnumWifiNetworkState.DISCONNECTED;
                break;
            case DISCONNECTING:
                wifiState = EnumWifiNetworkState.DISCONNECTING;
                break;
            case SUSPENDED:
                wifiState = EnumWifiNetworkState.SUSPENDED;
                break;
            // Unmatched constants leave wifiState at UNKNOWN, and the value logged is that
            // fallback.
            default:
                /* This should not happen */
                Log.d(TAG, "unknown state: ", wifiState.toString());
                break;
        }

        return wifiState;
    }

    /**
     * Converts state of type NetworkInfo.DetailedState to EnumWifiNetworkDetailedState.
     * @param detailedState NetworkInfo.DetailedState object
     * @return EnumWifiNetworkDetailedState object
     */
    static EnumWifiNetworkDetailedState getDetailedNetworkState(NetworkInfo.DetailedState detailedState) {

        // Follows the same pattern as getNetworkState. Twelve of the thirteen listed detailed
        // states map to a LINK_-prefixed constant, VERIFYING_POOR_LINK keeps its own name, and
        // anything unmatched returns UNKNOWN. A null detailedState throws NullPointerException at
        // the switch.
        EnumWifiNetworkDetailedState connectionState = EnumWifiNetworkDetailedState.UNKNOWN;

        switch (detailedState) {
            case IDLE:
                connectionState = EnumWifiNetworkDetailedState.LINK_IDLE;
                break;

            case OBTAINING_IPADDR:
                connectionState = EnumWifiNetworkDetailedState.LINK_OBTAINING_IPADDR;
                break;

            case SUSPENDED:
                connectionState = EnumWifiNetworkDetailedState.LINK_SUSPENDED;
                break;

            case VERIFYING_POOR_LINK:
                connectionState = EnumWifiNetworkDetailedState.VERIFYING_POOR_LINK;
                break;

            case AUTHENTICATING:
                connectionState = EnumWifiNetworkDetailedState.LINK_AUTHENTICATING;
                break;

            case BLOCKED:
                connectionState = EnumWifiNetworkDetailedState.LINK_BLOCKED;
                break;

            case CAPTIVE_PORTAL_CHECK:
                connectionState = EnumWifiNetworkDetailedState.LINK_CAPTIVE_PORTAL_CHECK;
                break;

            case CONNECTED:
                connectionState = EnumWifiNetworkDetailedState.LINK_CONNECTED;
                break;

            case CONNECTING:
                connectionState = EnumWifiNetworkDetailedState.LINK_CONNECTING;
                break;

            case DISCONNECTED:
                connectionState = EnumWifiNetworkDetailedState.LINK_DISCONNECTED;
                break;

            case DISCONNECTING:
                connectionState = EnumWifiNetworkDetailedState.LINK_DISCONNECTING;
                break;

            case SCANNING:
                connectionState = EnumWifiNetworkDetailedState.LINK_SCANNING;
                break;

            case FAILED:
                connectionState = EnumWifiNetworkDetailedState.LINK_FAILED;
                break;
            // Detailed states not listed above land here: the incoming value is logged by name and
            // UNKNOWN is returned.
            default:
                /*This should not happen*/
                Log.d(TAG, "unknown state: ", detailedState.toString());
                break;
        }

        return connectionState;

    }

    /**
     * Converts state of type SupplicantState into another type EnumSupplicantState
     * @param state SupplicantState object
     * @return enum value of type EnumSupplicantState
     */
    static EnumSupplicantState getSupplicantState(SupplicantState state) {
        // UNINITIALIZED doubles as the fallback, so the result alone cannot tell an unmatched
        // supplicant state from a real UNINITIALIZED one. The state must be non-null;
        // OSWifiSupplicantStateReceiver checks for null before calling.
        EnumSupplicantState supplicantState = EnumSupplicantState.UNINITIALIZED;

        switch(state)  {
            case ASSOCIATING:
                supplicantState = EnumSupplicantState.ASSOCIATING;
                break;
            case ASSOCIATED:
                supplicantState = EnumSupplicantState.ASSOCIATED;
                break;
            case AUTHENTICATING:
                supplicantState = EnumSupplicantState.AUTHENTICATING;
                break;
            case COMPLETED:
                supplicantState = EnumSupplicantState.COMPLETED;
                break;
            case DISCONNECTED:
                supplicantState = EnumSupplicantState.DISCONNECTED;
                break;
            case DORMANT:
                supplicantState = EnumSupplicantState.DORMANT;
                break;
            case FOUR_WAY_HANDSHAKE:
                supplicantState = EnumSupplicantState.FOUR_WAY_HANDSHAKE;
                break;
            case GROUP_HANDSHAKE:
                supplicantState = EnumSupplicantState.GROUP_HANDSHAKE;
                break;
            case INACTIVE:
                supplicantState = EnumSupplicantState.INACTIVE;
                break;
            case INTERFACE_DISABLED:
                supplicantState = EnumSupplicantState.INTERFACE_DISABLED;
                break;
            case INVALID:
                supplicantState = EnumSupplicantState.INVALID;
                break;
            case SCANNING:
                supplicantState = EnumSupplicantState.SCANNING;
                break;
            case UNINITIALIZED:
                supplicantState = EnumSupplicantState.UNINITIALIZED;
                break;
            // Unmatched states are logged with the fallback value and return UNINITIALIZED.
            default:
                /* This should not happen */
                Log.d(TAG, "unknown state: ", supplicantState.toString());
                break;
        }
        return supplicantState;
    }

    /**
     * Converts network type to a string
     * @param networkType network type in integer format
     * @return network type in string format
     */
    public static String getNetworkType(int networkType) {
        String type;

        // Only TYPE_WIFI and TYPE_WIMAX get their own names. Every other integer, including values
        // outside ConnectivityManager's constants, yields "mobile". For example, TYPE_WIFI gives
        // "wifi", while TYPE_MOBILE or an arbitrary -1 both give "mobile".
        switch (networkType) {
            case ConnectivityManager.TYPE_WIFI:
                type = "wifi";
                break;

            case ConnectivityManager.TYPE_WIMAX:
                type = "wimax";
                break;

            default:
                type = "mobile";
        }

        return type;
    }
}
