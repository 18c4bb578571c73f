/*
 * Groups the integer codes for connection status, errors, Wi-Fi state, scan updates, connection
 * modes and QoE actions into nested classes. Each value is a compile-time constant, so Java
 * inlines it into the calling code, and changing a number needs every user to be recompiled.
 * Within each group the values are distinct. The groups do reuse the same numbers, though; for
 * example, 100 is WIFI_DISABLED in one group and LOGIN_FAILED in another. A code therefore has a
 * meaning only together with its group.
 */
package com.fendatro.smartconnect.connection;

public class SMCStatusCode {

    /**
     * The values are not declared in numeric order; they span 100 to 131, plus -1 for
     * UNKNOWN_ERROR, so range checks must use the numbers themselves, not the order in the file.
     */
    public class ConnectionStatusCode {
        public static final int WIFI_DISABLED = 100;
        public static final int ASSOCIATING = 101;
        public static final int ASSOCIATED = 102;
        public static final int ACQUIRING_IP = 103;
        public static final int ACQUIRED_IP = 104;
        public static final int CHECKING_INTERNET = 105;
        public static final int INTERNET_NOT_AVAILABLE = 106;
        public static final int WALLED_GARDEN = 107;
        public static final int LOGGING_IN = 108;
        public static final int LOGGED_IN = 109;

        public static final int LOGOFF = 110;
        public static final int CONNECTED = 111;
        public static final int DISCONNECTED = 112;
        public static final int WIFI_KEY_REQUIRED = 113;
        public static final int WIFI_KEY_INVALID = 114;
        public static final int AUTO_DISCONNECT = 127;
        public static final int CHECKING_QOE = 128;
        public static final int LOGIN_FAILED = 129;
        public static final int LOGGING_OUT = 130;


        public static final int DISCONNECTING = 123;
        public static final int PRE_AMION = 124;
        public static final int PERIODIC_SERVICE_CHECK = 125;
        public static final int TC_ACCEPTANCE_REQUIRED = 126;

        // For Captcha login.
        public static final int CAPTCHA_PENDING = 115;
        public static final int CAPTCHA_TIMEOUT = 116;
        public static final int CAPTCHA_FAILED = 117;
        public static final int CAPTCHA_SUCCESS = 118;
        public static final int CAPTCHA_CLOSE_LOGIN_FAILED = 119;
        public static final int CAPTCHA_GATEWAY_REJECTED = 120;
        public static final int CONNECTION_FAILED = 121;

        public static final int LOGIN_SUCCESS = 122;
        public static final int NETWORK_REQUEST_BLOCKED = 131;
        public static final int UNKNOWN_ERROR = -1;
    }

    /**
     * NO_ERROR is 0, and the error values start at 100; 110 and 112 are not assigned.
     */
    public class ConnectionErrorCodes {
        public static final int NO_ERROR = 0;
        public static final int LOGIN_FAILED = 100;
        public static final int INTERNAL_GATEWAY_ERROR = 101;
        public static final int SERVER_TIMEOUT = 102;
        public static final int SERVER_DISABLED = 103;
        public static final int UNEXPECTED_RESPONSE = 104;
        public static final int UNKNOWN_ERROR = 105;
        public static final int ASSOCIATION_FAILURE = 106;
        public static final int FAILED_TO_OBTAIN_IP = 107;
        public static final int NETWORK_ERROR = 108;

        public static final int AUTHORIZATION_REJECTED = 109;
        public static final int LOGIN_AUTH_REJECTED = 111;

        public static final int ALREADY_LOGGED_IN = 113;
        public static final int FLT1_NOT_AVAILABLE = 129;
        public static final int INSECURE_LOGIN_URL = 114;
        public static final int AUTHENICATION_TIMEOUT = 115;
        public static final int LOCATION_NOT_LOGIN_CAPABLE = 116;
        public static final int OPEN_ACCESS_LOGIN_OK = 117;
        public static final int FREE_HOTSPOT_LOGIN_ERROR = 118;

        public static final int EAP_AUTHENTICATION_FAILURE = 119;
        public static final int NO_CAPTCHA_POLL_URL = 120;

        public static final int UNKNOWN_CAPTCHA_ERROR = 121;
        public static final int CAPTCHA_USER_TIMEOUT = 122;
        public static final int CAPTCHA_FAILED_MAX_RETRIES = 123;
        public static final int CAPTCHA_POLL_TIMEOUT = 124;


        public static final int NETWORK_ACCESS_BLOCKED_DOZE = 125;
        public static final int NETWORK_ACCESS_BLOCKED_STANDBY = 126;
        public static final int NETWORK_ACCESS_BLOCKED_POWER_SAVE = 127;

        public static final int FLT1_HEALTH_CHECK = 128;

        public static final int INFLIGHT_SERVICE_CHECK = 130;
    }

    /**
     * Numbered 0 to 4 in the order disabling, disabled, enabling, enabled, unknown.
     */
    public class WifiStatusCode {
        public static final int WIFI_STATE_DISABLING = 0;
        public static final int WIFI_STATE_DISABLED = 1;
        public static final int WIFI_STATE_ENABLING = 2;
        public static final int WIFI_STATE_ENABLED = 3;
        public static final int WIFI_STATE_UNKNOWN = 4;
    }

    public class ScanUpdateStatusCode {
        public static final int UPDATE_TYPE_UNKNOWN = 0;
        public static final int UPDATE_TYPE_SCAN = 1;
        public static final int UPDATE_TYPE_PROVISION = 2;
        public static final int UPDATE_TYPE_ASSESS = 3;
        public static final int UPDATE_TYPE_CONNECTION = 4;
    }

    public class ScanResultErrorCode {
        public static final int LOCATION_PERMISSION_NOT_AVAILABLE = 1;
        public static final int LOCATION_DISABLED = 2;
    }

    /**
     * These are plain ints, kept apart from the EnumConnectionMode values that SMCPOIHandler
     * compares against.
     */
    public class ConnectionMode {
        public static final int UNINITIALIZED = 0;
        public static final int OS_CONN = 1;
        public static final int USER = 2;
        public static final int AUTO = 3;
        public static final int FORCED = 4;
    }

    public class NetworkConfidenceCode {

        public static final int UNKNOWN = -1;
        public static final int NOT_AN_IPASS = 0;
        public static final int YES_IPASS = 5;
    }


    /**
     * SMCPOIHandler passes WIFI_POI_IN_RANGE, boxed as an Integer, as the reason when it drops an
     * automatic connect after a POI geofence entry.
     */
    public class QoEActionCode {

        public static final int NO_FALLBACK_NW= 3 ;
        public static final int QOE_LESS_THAN_CELLULAR = 22;



        public static final int QOE_LESS_THAN_THRESHOLD = 21;
        public static final int QOE_ABOVE_CELLULAR = 2;
        public static final int WIFI_FIRST_QOE_ABOVE_THRESHOLD = 1;
        public static final int WIFI_POI_IN_RANGE = 20;

        public static final int RSSI_LESS_THAN_THRESHOLD_AFTER_LAG = 23;
        public static final int RSSI_LESS_THAN_THRESHOLD_IMMIDIATE = 24;


    }

    public class DeviceStatusCode {
        public static final int UNKNOWN = 0;
        public static final int REGISTERED = 1;
        public static final int UNREGISTERED = 2;
        public static final int SUSPENDED = 3;
    }

    /**
     * OTHERS is 0, so it is the value any uninitialized int field of this kind would hold.
     */
    public class NetworkUsageType {
        public static final int OTHERS = 0;
        public static final int PAID = 1;
        public static final int FREE = 2;
    }

}
