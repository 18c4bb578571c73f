package co.quadano.sdk.utils;

/**
 * Keys of the stored preferences and request parameters, and fixed texts and values the screens share.
 */
public class Constants {
    /** Set when the app shows its Chinese texts. */
    public static boolean isChines = false;

    // preference keys
    public static final String PARSE_AUTH_PHONE = "parse_auth_phone";
    /**
     * These key strings are stored data: renaming one loses the value saved under the old name.
     */
    public static final String PARSE_AUTH_TOKEN = "parse_auth_token";
    public static final String DESKTOP_AUTH_TOKEN = "desktop_auth_token";
    public static final String MOBILE_AUTH_TOKEN = "mobile_auth_token";
    public static final String LAST_AUTH_PHONE = "last_auth_phone";
    public static final String APP_RATED = "app_rated";
    public static final String EXIT_RATTING = "exit_ratting";
    public static final String FIRST_OPEN_APP = "first_open_app";
    public static final String FIRST_LAUNCH_APP = "first_launch_app";
    public static final String APP_OPENING_COUNT = "app_opening_count";
    public static final String BUY_CREDITS_COUNT = "buy_credits_count";
    public static final String CURRENT_APP_VERSION = "current_app_version";
    public static final String ANNOUNCEMENTS_IDS = "announcements_ids";
    public static final String PROMO_CODE_FROM_LINK = "promo_code_from_link";
    public static final String LTE_DEVICES_COUNTRIES = "lte_devices_countries";
    public static final String NEW_DEVICE_QR_CODE = "new_device_qr_code";
    public static final String QR_CODE_CREATED_TIME = "qr_code_created_time";
    public static final String NEW_FEATURE_DISPLAY = "new_feature_display";
    public static final String SESSION_TYPE = "session_type";
    public static final String SESSION_COUNT = "session_count";
    public static final String SESSION_FIRST = "session_first";
    public static final String SESSION_TOTALDATA_USAGE_LONG = "session_totaldata_usage_long";
    public static final String TOTAL_SESSIONS = "total_sessions";
    public static final String TOTAL_SESSIONS_COUNT = "total_sessions_count";

    // request parameters and endpoints
    public static final String PHONE_REGISTERED_IN_SHAREG = "phoneNumber";
    /**
     * No leading slash, like the speedtest paths below, which follow a base URL ending in /.
     */
    public static final String API_FORGOT_PASSWORD = "devices/forgotPassword";
    public static final int HTTP_REQUEST_POST = 2;

    // pack types
    public static final String GIFT = "gift";
    public static final String SELF = "self";

    // texts
    public static final String LOADING = "Loading...";
    public static final String NO_INTERNET = "No internet connection";
    /**
     * Plural and singular forms; pick by the count shown.
     */
    public static final String WIFI_TOKEN_NAME = "GIANT Tokens";
    public static final String WIFI_TOKEN_NAME_SINGLE = "GIANT Token";

    /** Purchases closer together than this (milliseconds) count as frequent. */
    public static final long FREQUENT_PURCHASE = 24L * 60 * 60 * 1000;

    // older versions' screens
    /** Appended to the phone number to make the hotspot network's user name. */
    public static final String IPASS_USERNAME = "@melreren";
    /** The chat partner whose last message is shown as read; none set. */
    public static String CHAT_TO_NUMBER = null;
    /**
     * The base URL comes from the system property melreren.backend.url, else the default, and is
     * read once when the class loads; setting the property later has no effect. The default expiry
     * for FREQUENT_PURCHASE works out as 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    public static final String FILE_DOWNLOAD = System.getProperty("melreren.backend.url", "https://api.backend.example/") + "speedtest/download";
    /**
     * Same base as FILE_DOWNLOAD.
     */
    public static final String FILE_UPLOAD = System.getProperty("melreren.backend.url", "https://api.backend.example/") + "speedtest/upload";
    /** WalletConstants.ENVIRONMENT_TEST. */
    public static final int GOOGLE_PAY_ENVIRONMENT = 3;
    /** Metres the device must move before the hotspot list is fetched again. */
    public static final float HOTSPOT_REFRESH_DISTANCE = 500;
    /** OTP through Twilio (MainOTPVerification) rather than Kaleyra. */
    public static final boolean IS_TWILIO = true;
    /**
     * Notification id; it must differ from 225, the suspension prompt ActionReceiver cancels.
     */
    public static final int NOTIFICATION_TYPE_AUTO_CONNECT = 226;
    /** The Play licence key purchases are verified with: none here, so no purchase verifies. */
    public static final String base64EncodedGooglePlayKey = "";
}
