/*
 * Loads the ixvirio-jni native library when the class is first loaded. It then exposes that
 * library's hotspot functions as native methods: account and registration, login and logout,
 * credentials, feature enable and disable toggles, identifiers, and location updates. The integer
 * DS_CONNECT constants hold connect, login and registration status codes. Apart from the constants
 * and the static load block, every member is implemented in native code. nativeHotspotLog is the
 * only static native method, so only it can be called without an instance.
 */
package com.sollevel.auth.ixvirio;

import android.util.Log;

public class DSWrapper {
    private static final String TAG = "OM.DSWrapper";

    static {
        // A load failure is caught and logged rather than rethrown, so the class still
        // initializes. Any native method called afterwards then throws UnsatisfiedLinkError at the
        // call site instead.
        try {
            System.loadLibrary("ixvirio-jni");
        } catch (Exception | UnsatisfiedLinkError exception ) {
            Log.e(TAG, "loadLibrary failed for ixvirio-jni");
            Log.e(TAG, exception.getMessage());
        }
    }
    public native String stringFromJNI();

    /**
     * The codes fall into ranges: 50 to 54 for the connect OK and notice variants, 100 to 105 for
     * login and credential problems, 150 to 154 for registration states, and 255 for a connect
     * error.
     */
    public static final int DS_CONNECT_NOTICE                    = 54;
    public static final int DS_CONNECT_ERROR                     = 255;
    public static final int DS_CONNECT_OK                        = 50;
    public static final int DS_CONNECT_OK_NOTICE                 = 51;
    public static final int DS_CONNECT_OK_NO_LOGIN               = 52;
    public static final int DS_CONNECT_OK_NO_LOGIN_NOTICE        = 53;
    public static final int DS_CONNECT_LOGIN_FAILED              = 100;
    public static final int DS_CONNECT_NO_CREDENTIALS            = 102;
    public static final int DS_CONNECT_NEED_USERNAME             = 103;
    public static final int DS_CONNECT_NEED_PASSWORD             = 104;
    public static final int DS_CONNECT_NEED_BOTH                 = 105;
    public static final int DS_CONNECT_REG_PENDING               = 151;
    public static final int DS_CONNECT_REG_COMPLETE              = 150;
    public static final int DS_CONNECT_REG_ERROR                 = 152;
    public static final int DS_CONNECT_REG_UNKNOWN               = 153;
    public static final int DS_CONNECT_REG_PENDING_ALREADY_REG   = 154;

    /**
     * Unlike most of the calls below, this returns an int rather than a boolean, so callers must
     * compare the result against codes rather than test it for true.
     */
    public native int nativeHotspotAccountExists(String login, String password);
    public native boolean nativeHotspotAccountCreate(String email, String phone, boolean contactOkFlag,
            boolean acceptedTcFlag, boolean location, boolean viaEmail, boolean viaSms, boolean viaBothEmailSms);
    public native boolean nativeHotspotAccountEdit(int viaEmail, int viaSms, int viaBothEmailSms,
            int contactOk, int agreedTc, int location);
    public native String nativeHotspotRegUrl();
    /**
     * Being static, this can log through the library without creating a DSWrapper.
     */
    public static native void nativeHotspotLog(String message);
    public native boolean nativeHotspotRegistrationIsComplete();
    public native int nativeHotspotLogin(String login, String password);
    public native boolean nativeHotspotCredentialAdd(int type, String login, String password);
    public native boolean nativeHotspotCredentialDelete(int credentialKey);
    public native boolean nativeHotspotCredentialEdit(int credentialKey, String login, String password);
    public native boolean nativeHotspotTestNetwork();
    public native boolean nativeHotspotAccountAddDevice();
    public native String nativeHotspotGetUserAgent();
    public native String nativeHotspotGetSig();
    public native String nativeHotspotUuid();
    public native boolean nativeHotspotMapIsBroken();
    public native boolean nativeHotspotCanLogout();
    public native boolean nativeHotspotCommunityMessageIsEnabled();
    public native boolean nativeHotspotEasywifiNetworkIsEnabled();
    public native String nativeHotspotToHex(String hotspotStr);
    public native String nativeHotspotGetDot11uAp();
    public native int nativeHotspotGetGpsMinAccuracy();
    public native boolean nativeHotspotReportLocationIsEnabled();
    public native boolean nativeHotspotAutoConnectIsEnabled();
    public native String nativeHotspotVersion();
    public native boolean nativeHotspotCommunityMessageEnable();
    public native boolean nativeHotspotCommunityMessageDisable();
    public native boolean nativeHotspotEasywifiNetworkEnable();
    public native boolean nativeHotspotEasywifiNetworkDisable();
    public native boolean nativeHotspotExtendedNetworkIsEnabled();
    public native boolean nativeHotspotExtendedNetworkEnable();
    public native boolean nativeHotspotExtendedNetworkDisable();
    public native boolean nativeHotspotReportLocationEnable();
    public native boolean nativeHotspotReportLocationDisable();
    public native boolean nativeHotspotAutoConnectEnable();
    public native boolean nativeHotspotAutoConnectDisable();
    public native void nativeHotspotInit();
    public native boolean nativeHotspotUpdateDot11uAps();
    public native String nativeHotspotHotspotMessage();
    public native int nativeHotspotLogout();
    public native void nativeHotspotLocationUpdate(double currentLatitude, double currentLongitude, double currentHorizontalAccuracyMeters,
            float currentSpeed, String currentSsid, String currentBssid, String currentVenue);

    public native void nativeHotspotSetDeviceId(String deviceId);
}
