package com.sollevel.conn.mds;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.sollevel.jsonlog.connection.Log;

/**
 * Static helpers that classify the active connection and mobile network type.
 */
public class MdsUtil {
    private static String TAG = "OM.MdsUtil";

    /**
     * Determine if MDS is the current active connection.
     * 
     * @return true if current active network is MDS, false otherwise
     */
    public static boolean isMdsConnected(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo active = cm.getActiveNetworkInfo();
            if (active != null) {
                Log.i(TAG, new Object[] { "active network:", active  });
                // Any connected non-Wi-Fi active network counts as MDS, including Ethernet or
                // other non-mobile types.
                if (active.getType() != ConnectivityManager.TYPE_WIFI && active.isConnected()) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Get the active network information
     * 
     * @return the active network
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No null check on cm here, unlike isMdsConnected; a missing service would throw a
        // NullPointerException.
        return cm.getActiveNetworkInfo();
    }
    
    /**
     * Check if the connection is fast output will be true if connected at fast speeds, for example when
     * on HSUPA, UMTS, wifi, etc when the user is on edge or slower the output will be false
     * 
     * @return true if connection speed is greater than 2G network
     */
    public static boolean isConnectedFast(Context context) {
        boolean connected = false;
        NetworkInfo ni = getNetworkInfo(context);
        // A disconnected or absent network is reported as not fast.
        if (ni != null && ni.isConnected()) {
            connected = isConnectionFast(ni.getType(), ni.getSubtype());
        }
        return connected;
    }
    
    /**
     * @return "2G", "3G", "4G" or "Unknown"
     */
    public static String getNetworkClass(Context context) {
        String networkClass;
        // tm is used without a null check, so this needs a telephony service to be present.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int nw;
        try {
            nw = tm.getNetworkType();
        } catch (SecurityException e) {
            nw = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
        Log.i(TAG, new Object[] { "Network Type: ", nw  });
        // For example, HSPAP is grouped with LTE as "4G", while EHRPD counts as "3G".
        switch(nw){
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkClass = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                networkClass = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkClass = "4G";
                break;
            // Types not listed, including newer radio types and NETWORK_TYPE_UNKNOWN, give
            // "Unknown".
            default:
                networkClass = "Unknown";
                break;
        }
        return networkClass;    
    }
    
    /**
     * @return "LTE", "EHRPD", "EVDO_B", ..., "Unknown", or "unknown" when no telephony service is available
     */
    public static String getDetailedNetworkClass(Context context) {
        // Lowercase "unknown" means there is no telephony service; capitalised "Unknown" means an
        // unrecognised type.
        String ret = "unknown";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int nw;
            try {
                nw = tm.getNetworkType();
            } catch (SecurityException e) {
                nw = TelephonyManager.NETWORK_TYPE_UNKNOWN;
            }
            switch(nw){
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    ret = "GPRS";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    ret = "EDGE";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    ret = "CDMA";
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    ret = "1xRTT";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    ret = "IDEN";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    ret = "UMTS";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    ret = "EVDO_0";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    ret = "EVDO_A";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    ret = "HSDPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    ret = "HSPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    ret = "HSUPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    ret = "EVDO_B";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    ret = "EHRPD";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    ret = "LTE";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    ret = "HSPAP";
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    ret = "Unknown";
                    break;
            }
        }
        return ret;
    }
    
    /**
     * Check if the MDS network is in roaming status
     * 
     * @return true if the MDS network is in roaming status.
     */
    public static boolean isMdsRoaming(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo active = cm.getActiveNetworkInfo();
            if (active != null) {
                // Only the active network's roaming flag is checked; when Wi-Fi is active this
                // reports the Wi-Fi network's roaming status.
                result = active.isRoaming();
            }
        }
        return result;
    }
    
    /**
     * Check if the network is fast enough based on type and subtype.
     * 
     * @return true if the type and subtype does not indicate a slow network (edge)
     */
    public static boolean isConnectionFast(int type, int subType){
        // Wi-Fi is always treated as fast, whatever the subtype.
        if (type == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        
        else if (type == ConnectivityManager.TYPE_MOBILE){
            // For mobile, 2G-class subtypes are slow and 3G or better are fast, matching the
            // groups in getNetworkClass.
            switch ( subType ) {
                // Slow networks
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return false;

                // Fast networks
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return true;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                // Unrecognised subtypes are treated as slow.
                default:
                    return false;
            }
        }
        else {
            // Any other connection type is reported as not fast.
            return false;
        }
    }
}
