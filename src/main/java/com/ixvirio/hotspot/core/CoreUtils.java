package com.ixvirio.hotspot.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Constructor;
import java.security.MessageDigest;

/**
 * Static class holding utilities frequently used by Android apps to do common tasks.
 */
public class CoreUtils {
    private static final String TAG = "CoreUtils";

	/**
	 * Keeps the API 17 call in its own class so it is only reached when SDK_INT >= 17.
	 */
	private static class NewApiWrapper {
		public static String getDefaultUserAgent(Context context) {
			return WebSettings.getDefaultUserAgent(context);
		}
	}

    /**
     * Returns a string version of the given MAC address using colons as byte separators.
     * @param mac 12-character string without any byte separator
     * @return a copy of the given string with a colon inserted every two bytes; or null if the given paramter is null; or mac if it is not a 12-character length MAC address
     */
    public static String unStripBssid(String mac) {
        String result = null;
        
        if (mac == null) {
            // do nothing
        }
        else if (mac.length() != 12) {
            // Anything not exactly 12 characters, including already colon-separated input, is
            // returned unchanged.
            result = mac;
        }
        else {
            // Example: "a1b2c3d4e5f6" becomes "a1:b2:c3:d4:e5:f6".
            result = mac.substring(0, 2) + ":" +
                     mac.substring(2, 4) + ":" +
                     mac.substring(4, 6) + ":" +
                     mac.substring(6, 8) + ":" +
                     mac.substring(8, 10) + ":" +
                     mac.substring(10, 12);
        }
        
        return result;
    }
    
    /**
     * Returns a version of the given MAC address that omits any byte separator character.
     * @param mac a format-able string
     * @return the equivalent MAC address with no separator
     */
    public static String stripBssid(String mac) {
        if (mac == null) return null;
        return mac.replace(":", "");
    }

    private static final char[] HEX = "0123456789abcdef".toCharArray();
    
    /**
     * Converts the given String into standard hexadecimal.
     * @param s the string to convert
     * @return a string representing the HEX characters corresponding to the given string
     */
    public static String hexString(String s) {
        if (s == null) return null;
        // Strips one pair of surrounding quotes as wrapped around an SSID, e.g. "\"home\"" hashes
        // "home". Only the first character is checked; the last is dropped regardless.
        if (s.length() >= 2 && s.substring(0, 1).equals("\"")) s = s.substring(1, s.length() - 1);
        // Uses the platform default charset; each byte becomes two lowercase hex digits, e.g. "A"
        // becomes "41".
        byte[] bytes = s.getBytes();
        char[] c = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            c[j * 2 + 0] = HEX[v >>> 4];
            c[j * 2 + 1] = HEX[v & 0x0F];
        }
        return new String(c);
    }

    public static String unhexString(String s) {
        if (s == null) return null;
        // Expects an even length; an odd length throws StringIndexOutOfBoundsException on the
        // final pair, and non-hex pairs throw NumberFormatException.
        byte[] data = new byte[s.length() / 2];
        for (int i = 0, j = 0, n = s.length(); i < n; i += 2, ++j) {
            data[j] = (byte) (Integer.parseInt(s.substring(i, i + 2), 16) & 0xFF);
        }
        return new String(data);
    }

    /**
     * Returns a MD5 hash of the given string.
     * @return the resulting MD5 as a regular string
     */
    public static String md5(String in) {
        if (in == null) return null;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(in.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; ++i) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2) h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (Exception e) {
        }
        // Returns null if hashing throws.
        return null;
    }

    /**
     * Indicates whether or not the given capabilities string contains any know security level.
     * @param capabilities a SSID capabilities (security type) string as returned from the Android API
     * @return true if WEP or WPA or WPA2; false if OPEN
     */
    public static boolean hasSecureCapabilities(String capabilities) {
    	// "RSN" is what scans report for WPA2. Throws NullPointerException on null input.
    	return capabilities.contains("WEP") || capabilities.contains("WPA") || capabilities.contains("RSN");  
    }
    
    public static boolean hasEnterpriseSecureCapabilities(String capabilities) {
        return capabilities.contains("EAP");
    }
    
    private static void quietLog(boolean quiet, String msg) {
        if (!quiet) {
            Hotspot.hotspotLog(TAG, msg);
        }
    }
    
    /**
     * Will run a series of tests on the passed WifiInfo object and return true if the object
     * seems to correspond to a connected Wi-Fi access point. This method is known to only be
     * able to assert false-positive, as the Android API will happily return stale Wi-Fi
     * information after disconnect, and WifiInfo has no listener when it's updated to reflect
     * a disconnected state. Also see {@link isAnyConnected}.
     * @param wi a WifiInfo instance
     * @param quiet a boolean that if false will produce hotspot log pings as it runs
     * @return false if the instance is null or fails any of the test; true otherwise
     */
    public static boolean isWifiConnected(Context context, WifiInfo wi, boolean quiet) {
        if (wi == null) {
            // With no WifiInfo given, the current connection info is fetched from WifiManager.
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                wi = wifi.getConnectionInfo();
            }
        }

        try {
            if (wi == null) {
                quietLog(quiet, "isWifiConnected: wi == null");
                return false;
            }
            if (wi.getSupplicantState() != SupplicantState.COMPLETED) {
                quietLog(quiet, "isWifiConnected: getSupplicantState == " + wi.getSupplicantState());
                return false;
            }
            if (wi.getBSSID() == null) {
                quietLog(quiet, "isWifiConnected: bssid == null");
                return false;
            }
            if (wi.getSSID() == null) {
                quietLog(quiet, "isWifiConnected: ssid == null");
                return false;
            }
            // A zero address means no DHCP lease yet although association may be complete.
            if (wi.getIpAddress() == 0) {
                quietLog(quiet, "isWifiConnected: ipaddr == 0");
                return false;
            }
            // An all-zero BSSID is rejected as a not-real access point.
            if (stripBssid(wi.getBSSID()).equals("000000000000")) {
                quietLog(quiet, "isWifiConnected: bssid == 000000000000");
                return false;
            }
        } catch(Exception e) {
            Hotspot.hotspotLog(TAG, "isWifiConnected: exception " + e);
            return false;
        }
        
        // pre-L, we could get fooled if we on mobile but have Wifi info, so check
        // that the active network is also Wifi for pre-L
        if (Build.VERSION.SDK_INT < 21) {
            // The active-network check runs only below API 21, after the WifiInfo checks pass.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network == null || network.getType() != ConnectivityManager.TYPE_WIFI) {
                quietLog(quiet, "isWifiConnected: active network not wifi " + network);
                return false;
            }
        }
            
        return true;
    }

    /**
     * Same as {@link isWifiConnected} with logging enabled.
     */
    public static boolean isWifiConnected(Context context, WifiInfo wi) {
        return isWifiConnected(context, wi, false);
    }

    /**
     * Checks if any network interface is connected. Useful to check if Wi-Fi or mobile is connected
     * at all before having to check for the specific type. For more information on our handling of
     * Android APIs and network connectivity  checks, see {@link isWifiConnected}.
     * @param context the Android application context
     * @return true if the system believes it is connected, false otherwise
     */
    public static boolean isAnyConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the default user agent as seen by the current version of the Web View.
     * @param context the Android application context
     * @return the default user agent as seen by the current version of Web View; or null if it couldn't be found
     */
    public static String getDefaultUserAgentString(Context context) {
        try {
            String result = null;
            if (Build.VERSION.SDK_INT >= 17) {
                // use new API
                result = NewApiWrapper.getDefaultUserAgent(context);
            } else {
                // create web settings through the hidden constructor
                Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
                // The hidden constructor is private, so accessibility must be forced before
                // newInstance.
                constructor.setAccessible(true);
                try {
                    // Passes a null WebView; any failure here falls through to return null.
                    WebSettings w = constructor.newInstance(context, null);
                    result = w.getUserAgentString();
                } finally {
                    // Restores accessibility even if construction throws.
                    constructor.setAccessible(false);
                }
            }
            return result;
        } catch (Exception e) {
        }
        return null;
    }

}
