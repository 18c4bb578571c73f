/*
 * Gathers the application's shared constants as static fields of one class: keys for intents and
 * stored settings, folder and file names for private storage, authentication-method codes, message
 * and status codes, and limits and time-to-live values. No logic runs here; each value is a
 * literal or, for the time-to-live values, computed once from ONE_DAY when the class loads. Every
 * field except USER_AGENT is final.
 */
package com.sollevel.util;

public class Constants
{
	/**
	 * URL prefix for files in the app's assets; the three slashes are the file scheme plus an
	 * empty host, so a relative asset name appends directly, e.g. ASSET_PATH + "x.html".
	 */
	public final static String ASSET_PATH = "file:///android_asset/";
    
	/**
	 * Each placeholder is wrapped in double hashes on both sides; a substitution must match the
	 * whole token, so "##USERNAME##" is replaced but a bare "USERNAME" is not.
	 */
	public final static String USERNAME_PLACEHOLDER    = "##USERNAME##";
    public final static String CUSTOMER_PREFIX_PLACEHOLDER    = "##CUSTPREFIX##";
    public final static String SESSIONID_PLACEHOLDER   = "##USID##";
    public static final String DOMAIN_PLACEHOLDER      = "##DOMAIN##";
    public final static String ISEEL_USERNAME_PLACEHOLDER    = "##ISEELUNAME##";
	
    public static final int service = 1;
    public static final int captcha = 2;
    public static final String getFlightInformation	= "FlightInformation";
	public static final String getInflightEntertainment	= "InflightEntertainment";
    
	/**
	 * Not final, so it is read at run time instead of being copied into callers at compile time as
	 * the final String and int constants are; a reassignment is therefore seen by every reader.
	 */
	public static String USER_AGENT = "iPassConnect";

	public static final String CAPTCHA_URL    = "CaptchaURL";
	public static final String getCaptchaMath = "CaptchaMath";
	public static final String getCaptchaImage = "CaptchaImage";
	public static final String VALIDATE_CAPTCHA_URL = "ValidateCaptchaURL"; //captcha related
	public static final String postValidateCaptcha = "CaptchaValidate";
    public static final String PORTAL_STATUS = "PortalStatus";
    public static final String SERVICESTATUS = "ServiceStatus";
	public static final String iPassTnC_Action = "iPass.TermsAndConditions";

	/**
	 * Token delimited by a dollar sign at each end; String.replace matches it literally, but a
	 * regex-based replaceAll treats $ as special, so there the token must be quoted.
	 */
	public static final String MACRO_SHORT_PRODUCT_NAME = "$SHORT_PRODUCT_NAME$";
	
	public static final int FIRST_ALARM	 = 1;
	public static final int SECOND_ALARM = 2;
	public static final int THEMIS_CACHE_MAINTENANCE_ALARM = 3;   // THEMIS cache maintenance alarm index 
	public static final long RESTART_ALARM_INTERVAL = 100L;
	public static final int RESULT_TASK_COMPLETED = 100;

    public static final String TEMP_PARTNER_CONF_FOLDER = "temp_partnerconfig";
    public static final String PARTNER_CONF_FOLDER      = "partnerconfig";
    public static final String TEMP_OM_CONF_FOLDER      = "temp_omconfig";
    public static final String OM_CONF_FOLDER           = "omconfig";
    public static final String OM_CLIENT_CONF_FOLDER    = "omclientconfig"; 
    public static final String BUNDLE_FOLDER            = "bundle";
    public static final String PARTNERCONFIG_ZIP        = "partnerconfig.zip";
    public static final String GLOBALNOTIFICATIONSCONFIG_ZIP = "GlobalNotifications.zip";
    public static final String OMCONFIG_ZIP             = "omconfig.zip";
    /**
     * Bare directory names with no separator; Context.getDir, as DeviceEventLog uses with
     * MEM_LOG_DIR, takes such a name and rejects one containing a slash.
     */
    public static final String MEM_CUSTOM_DIR           = "Custom";
    public static final String MEM_PROFILE_DIR          = "Profile";
    public static final String MEM_PROFILE_UPDATE_DIR   = "Profile_update";
    public static final String MEM_SQM_DIR              = "SQM";
    public static final String MEM_DEMETERDIR           = "Demeter";
    public static final String MEM_DOWNLOAD_DIR         = "download";
    public static final String MEM_TEMP_DIR	            = "Temp";
    public static final String MEM_LOG_DIR              = "LOG";
    public static final String MEM_OM_PROFILE_ZIP       = "Open_Mobile_Profile.zip";
    /**
     * These two values contain an inner slash, so they name a path two levels deep and cannot be
     * used where a single bare directory name is required.
     */
    public static final String MEM_DEMETER_RECORDSDIR   = "Queued/Records";
    public static final String MEM_SQM_CONNECTION_DIR   = "Queued/SQMConnection";
    /**
     * Unlike the names above, these begin with a slash, and MEM_DATABASES_DIR also ends with one,
     * so they join onto a path that has no trailing slash: "/data/x" + MEM_STORAGE_DIR gives
     * "/data/x/storage".
     */
    public static final String MEM_DATABASES_DIR		= "/databases/";
    public static final String MEM_STORAGE_DIR			= "/storage";
    public static final String MEM_IXVIRIO_DIR		= "/ixvirio";
    public static final String MEM_SHARED_PREFS_DIR	    = "/shared_prefs";
    public static final String DIRECTORY_FILE           = "directory.bin";
    public static final String HISTORY_FILE             = "history.bin";

    private static final String PROFILE_FINDER_REQUEST_URL = "https://om-updater.example/moupdates/rest/api/ipass/102/mo/updateservice/findprofile?";
    private static final String UPDATE_REQUEST_URL         = "https://om-updater.example/moupdates/rest/api/ipass/102/mo/updateservice/update/?";
    private static final String ACTIVATION_RECORD_POST_URL = "http://om-updater.example/moupdates/rest/api/ipass/102/mo/activationservice/findprofile?action=activationConfirmation";
    private static final String AUTHORIZATION_URL		= "http://om-updater.example/moupdates/rest/api/ipass/102/mo/authorizationservice/check?";
    private static final String LOGIN_URL                  = "https://om-updater.example/moupdates/login?";

    /**
     * Intent extra keys must match exactly between the putExtra call and the reading side, so
     * changing a value stops that extra from being found.
     */
    public static final String EXTRA_DIRECTORY_ID       = "com.iPass.OpenMobile.EXTRA_DIRECTORY_ID";
    public static final String EXTRA_STATUS  = "com.iPass.OpenMobile.EXTRA_STATUS";
    public static final String EXTRA_PROFILE_ID = "com.iPass.OpenMobile.EXTRA_PROFILE_ID";
    // extra for notification launch; value is the profile ID of the profile to be activated
    public static final String EXTRA_NOTIFICATION_LAUNCH = "com.iPass.OpenMobile.NOTIFICATION_LAUNCH";
    public static final String EXTRA_HOTPSOT_FINDER_URL = "com.iPass.OpenMobile.EXTRA_HOTPSOT_FINDER_URL";
    public static final String EXTRA_SHOW_ACCOUNT_DIALOG    = "com.iPass.OpenMobile.ACCOUNT_DIALOG";
    public static final String EXTRA_CAPTCHA_URL = "com.iPass.OpenMobile.CAPTCHAURL";
	
    public static final String EXTRA_SSID         = "com.iPass.OpenMobile.SSID";
    public static final String EXTRA_AUTHORIZATION = "com.iPass.OpenMobile.AUTHORIZATION";
    public static final String EXTRA_SECURITY     = "com.iPass.OpenMobile.Security";

    public static final String EXTRA_ATT_1 = "extAttr1";
    public static final String EXTRA_ATT_2 = "extAttr2";
    public static final String EXTRA_ATT_3 = "extAttr3";
    public static final String EXTRA_ATT_4 = "extAttr4";
    public static final String EXTRA_ATT_5 = "extAttr5";

    /**
     * The four prefixes "0U", "0P" (THEMIS_PROBE_PREFIX), "0Q" (Q_PREFIX) and "0D" (DYNPWD_PREFIX)
     * share the leading "0", so the second character alone tells them apart;
     * SESSION_IDENTIFIER_PREFIX is "1M".
     */
    public final static String USID_PREFIX = "0U";
    
    public static final String THEMIS_UNKNOWN_ICON = "themis_unknown_icon";
    public static final String PUSH_API_KEY = "YOUR_PUSH_API_KEY";
    public static final String RICH_NOTIFICATION_ID = "rich_notification";
    
    public static final String PUSH_SENDER_ID  = "YOUR_PUSH_SENDER_ID";
    
    /**
     * The REST and DNS variants each have a key-exchange and an AP-query pair of TTML and LCT
     * keys, eight keys with distinct values, so no two share a stored entry.
     */
    public static final String THEMIS_REST_KEY_EXCHANGE_TTML = "ThemisRestKeyExchangeTtml";
    
    public static final String THEMIS_REST_KEY_EXCHANGE_LCT = "ThemisRestKeyExchangeLastCallTime";

    public static final String THEMIS_REST_APQUERY_TTML = "ThemisRestAPQueryTtml";
    
    // Themis DNS related string constants
    public static final String THEMIS_DNS_KEY_EXCHANGE_TTML = "ThemisDnsKeyExchangeTtml";
    public static final String THEMIS_DNS_KEY_EXCHANGE_LCT  = "ThemisDnsKeyExchangeLastCallTime";
    public static final String THEMIS_DNS_APQUERY_TTML = "ThemisDnsAPQueryTtml";
    
    //ACA related
    public static final String ACA_KEY = "X-OM-ACA-Key";
    public static final int ACA_REISSUE_RETRY_COUNT = 3;
    public static final int DEFAULT_CONNECTION_TIMEOUT = 20;
    public static final int DEFAULT_READ_TIMEOUT = 20;
     
    // Threshold for consecutive ACA-signature validation failure leading to 
    // invalidation of forwarder key
    public static final int ACA_CREDENTIAL_REJECT_THRESHOLD = 4;

    public final static String THEMIS_DNS_APQUERY_LCT  = "ThemisDnsAPQueryLastCallTime"; 
    
    public final static String THEMIS_REST_APQUERY_LCT  = "ThemisRestAPQueryLastCallTime";
    
    public static final int THEMIS_PROBE_USID_COUNTER_LENGTH = 5;
    
    public static final String ACCOUNT_LAUNCHED = "ACCOUNT_LAUNCHED"; // Used for internal launch key 
    public static final int ACCOUNT_SETTINGS = 1; // Used to show Account Settings screen
    public static final int ACCOUNT_DIALOG_PROMPT = 2; // Used to show Profile Details dialog
    public static final int ACCOUNT_DIALOG_NOTI   = 3; // Used to show Profile Notification dialog

    public final static String CUSTOMER_MESSAGING_FILENAME_PREFIX = ""; // prefix for customized branding

	// notify
    public static final String DONT_NOTIFY = "dontNotify";
    public static final String SNOOZE_NOTIFY = "snooze";
    public static final String IPASS_LOGS_ZIP = "Logs.zip";

    public static final String ACTION_WAKEUP_SCAN_NOTIFICATION = "com.sollevel.util.Util.wakeupScanNotification";
    public static final String ACTION_SCAN_NOTIFY_SNOOZE_RESULT = "com.iPass.OpenMobile.intent.NotifySnoozeResult";
    public static final String ACTION_SCAN_NOTIFY_DONT_RESULT = "com.iPass.OpenMobile.intent.NotifyDontResult";

    public static final String HELPFILE = "Help";
    public static final String GLOBAL_HELPFILE = "GlobalHelp";
    public static final String PARTNER_HELPFILE = "PartnerHelp";
    
    public static final int TYPE_IPASS = 0;
    public static final int TYPE_PERSONAL = 1;
    public static final String COOKIE_HEADER = "Set-Cookie";
    public static final String CLASS_NAME = "class-name";
    public static final String IPASS_MESSAGING_FILENAME_PREFIX = "Global";
    //notifications
    public static final String PARTNER_MESSAGING_FILENAME_PREFIX = "Partner";
    public static final int NO_ACTION_DEMETER_FLAG = 0;		// demeterFlag value for no action to be sent to demeter
    public static final int SSID_ONLY_DEMETER_FLAG = 1;		// demeterFlag value for SSID only to be sent to demeter
    public static final int KRONOS_GEOHASH_DEMETER_FLAG = 2;	// demeterFlag value for Kronos Geohash attribute to be sent to demeter
	/**
	 * Continues the demeterFlag sequence after 2, making four distinct flags, 0 to 3.
	 */
	public static final int DEVICE_GEOHASH_DEMETER_FLAG = 3;	
    /**
     * 24 * 60 * 60 is evaluated as int (86400), and the multiplication by 1000L makes the result a
     * long: 86,400,000 ms. That matters below: 30 days is 2,592,000,000 ms and 90 days is
     * 7,776,000,000 ms, both past Integer.MAX_VALUE (2,147,483,647), so int arithmetic would
     * overflow.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L; 
    public static final long PREMIUM_LOGIN_HISTORY_TTL            = 3 * ONE_DAY;       // Minimum TTL for paid sessions on a Login History
    public static final long FREE_NETWORK_NO_LOGIN_HISTORY_TTL    = 90 * ONE_DAY;      // Minimum TTL for free sessions with no previous successes for a Login History
    public static final long FREE_NETWORK_SUCCESSFUL_LOGIN_HISTORY_TTL= 30 * ONE_DAY; // Minimum TTL for free sessions with previous successes for a Login History 

    /**
     * The FH family uses three spellings here ("FH", "FHIS2", "FH.2"), and only the dotted one
     * equals a DIR_*_AUTH_METHOD value below, so equality checks must use the exact variant in
     * play.
     */
    public static final String AUTH_METHOD_DS    = "DS";
    public static final String AUTH_METHOD_GC    = "GC";
    public static final String AUTH_METHOD_CUSTOM = "CUSTOM";
    public static final String AUTH_METHOD_CG    = "CG";
    public static final String AUTH_METHOD_GIS   = "GI";
    public static final String AUTH_METHOD_FHIS  = "FH"; 
    public static final String AUTH_METHOD_FHIS2 = "FHIS2"; 
    public static final String AUTH_METHOD_FH_2  = "FH.2"; 
    public static final String AUTH_METHOD_FLT1  = "FLT1";
    public static final String AUTH_METHOD_PRP1  = "PRP1";
    public static final String AUTH_METHOD_8021X = "8021x";

    /**
     * EAP method and inner authentication joined by a hyphen; matching is on the whole string, so
     * the upper case shown must be kept.
     */
    public static final String PEAP_MSCHAPV2 = "PEAP-MSCHAPV2";
    public static final String TTLS_MSCHAPV2 = "TTLS-MSCHAPV2";
    public static final String TTLS_PAP      = "TTLS-PAP";
    
    /**
     * Negative directory IDs held as strings: "-111" never equals an Integer -111, so numeric IDs
     * must be converted before comparing. GIS, CG and GC all share "-108".
     */
    public static final String FHIS_THEMIS_DIR_ID     = "-111"; 
    public static final String DS_THEMIS_DIR_ID       = "-109"; 
    public static final String FLT1_THEMIS_DIR_ID     = "-112";
    public static final String GIS_CG_GC_THEMIS_DIR_ID = "-108";

    public static final String THEMIS_PROBE_PREFIX = "0P";    

    //location
    public static final int HEALTH_CHECK = 0;
    public static final int INTERNET_CHECK = 1;
    public static final int AM_I_ON = 1;
    public static final int THRESHOLD_LOW_RSSI = -99;

    // SQM
    public final static String SQM_FAILURE_CODE = "0";
    public final static String SQM_SUCCESS_CODE = "1";

    // sqm code
    public final static String Q_PREFIX = "0Q";
    public final static int SESSIOND_COUNTER_LENGTH = 3;
    public final static int PFP_SQM_RECORD_VERSION = 2;
    
    public static final String ARCHITECTURE_CHECK = "ArchCheckURL";
    
    public static final String NO_STREETVIEW_IMAGE_FILE = "noStreetviewImage.png";
    
    public static final String INVALID_MAC_ADDRESS     = "00:00:00:00:00:00";
    /**
     * The fixed address the platform reports in place of the real Wi-Fi hardware address when that
     * address is withheld from apps.
     */
    public static final String INVALID_MAC_ADDRESS_EX = "02:00:00:00:00:00";
    
    public static final String PREFIX_STATUS_CODE = "9";
    public static final int ERRORCODE_9XXXXXX = 900000;
    public static final int RESP_ERROR = -10;
    /**
     * The request codes 11, 12 and REQUEST_CODE_SPLASH_SHOWN (15) are distinct, so each identifies
     * one request.
     */
    public static final int REQUEST_CODE_ACTIVATE_DEFAULT = 12;
    public static final int REQUEST_CODE_CLIENT_STATUS = 11;
    
	public static final String NOT_CONNECTED = "not_connected";
	public static final String ANDROID = "Android"; 
	public static final String NET_TYPE_MOBILE = "mobile";
	public static final String NET_TYPE_WIFI   = "wifi";
	public static final String NET_TYPE_WIMAX  = "wimax";
	public static final String NET_TYPE_UNKNOWN = "unknown";
    public static final String BROWSER_ACTIVATION_REFERRER = "browser_activation_referrer";
    
    public static final String ANDROID_BUILD_PROPERTY_DEFAULT = "unknown";    
    public static final String ERROR_503 ="Error 503";
	public static final String PLATFORM_ANDROID = "Android";  
	
	public static final int REQUEST_CODE_SPLASH_SHOWN = 15;
	public static final String EXTRA_SUPPRESS_SPLASH = "com.iPass.OpenMobile.EXTRA_SUPPRESS_SPLASH";
	public static final String ACTIVATION_STATE = "ActivationState";
	public static final String ACTIVATE_DEVICE = "ActivateDevice";
	/**
	 * Activation states run from 0 to 3: NOT_ACTIVATED (0, declared further down), then DEFAULT 1,
	 * COMPLETE 2 and SUSPENDED 3.
	 */
	public static final int ACTIVATED_DEFAULT = 1;
    public static final int ACTIVATED_COMPLETE = 2;
    public static final int ACTIVATED_SUSPENDED = 3;
    
    //Toggle Profiles
    public static final int NOT_ACTIVATED = 0;
    /**
     * Locale in underscore form, as Java's Locale.toString writes it, not the hyphenated language
     * tag "en-US"; a comparison must use the matching form.
     */
    public static final String DEF_LANGUAGE = "en_US";
    public static final String TOGGLE_TYPE_HOTEL = "HOTEL";
    public static final String TOGGLE_TYPE_AIRPORT = "AIRPORT";
    public static final String TOGGLE_TYPE_CONVENTION = "CONVENTION";
    public static final String TOGGLE_TYPE_RESTAURANT = "RESTAURANT";
    public static final String TOGGLE_TYPE_MISC = "MISC";
    public static final String TOGGLE_TYPE_OTHER = "OTHER"; 
    
    /**
     * Only Time and Volume exist as enum values; the selector strings below also include "X" for
     * mixed and "*" for all, which have no enum counterpart.
     */
    public enum EnumAccessRateType
	{
        Time, 
        Volume
    }
    
    //String constants for access rate selector
    public final static String RATE_SELECTOR_ALL = "*";
    public final static String RATE_SELECTOR_VOLUME = "V";
    public final static String RATE_SELECTOR_TIME = "T";
    public final static String RATE_SELECTOR_MIXED = "X";
    
    /**
     * values for iSEEL auth status code
     */
	public static final String STATE_SUSPENDED = "suspended";
    
    public static final String ACTION_UPDATE_WRONG_CREDENTIALS = "com.iPass.OpenMobile.ui.uiadapter.updatewrongcredentials";
    public static final String EXTRA_WRONG_CREDENTIALS = "com.iPass.OpenMobile.ui.uiadapter.extrawrongcredentials";
  	public static final String INTENT_CLIENTID_RECEIVED = "com.iPass.OpenMobile.ClientIDReceived";
    
    public static final int CHECK_CREDENTIALS_VERSION = 2;
    public static final String PAYLOAD = "payload";
   
    // message codes
    public static final int HMSG_BOOTSTRAP_STATUS    = 1;
    public static final int HMSG_BOOTSTRAP_COMPLETED = 2;
    public static final int HMSG_BROWSER_LOGON       = 3;
    public static final int HSMG_CONNECTION_STATUS   = 4;

    public static final int HMSG_UPDATE       = 0;     // update pending choice

    // the following arg1 is used with HMSG_BOOTSTRAP_STATUS
    public static final int HMSG_ARG1_START   = 0;     // started
    public static final int HMSG_ARG1_ERROR   = 2;     // failed
    public static final int HMSG_ARG1_OK      = 1;     // succeeded
    public static final int HMSG_ARG1_TIMEOUT = 3;     // timed out
    
    // the following arg1 is used with HSMG_CONNECTION_STATUS
    public static final int HMSG_ARG1_SHOW    = 0;     // show this network/base station
    public static final int HSMG_ARG1_DISMISS = 2;     // don't show anymore for now
    
    public static final String SESSION_IDENTIFIER_PREFIX = "1M";
   
    /**
     * Has the same value 1 as HMSG_ARG1_OK, so the two are told apart only by the message code
     * sent with them.
     */
    public static final int HMSG_ARG1_STOP = 1;
    public static final String DIR_NO_AC_CONTROL = "notSet";
    public static final String DIR_AC_DISABLED = "disabled";
    public static final String DIR_AC_ENABLED = "enabled";
    public static final String DIR_CUSTOM_AUTH_METHOD = "Custom";
    /**
     * Most directory-side codes carry a version suffix. "FLT.1", "FLT.2" and "PRP.1" each appear
     * under two constant names, and "GI" and "8021x" equal AUTH_METHOD_GIS and AUTH_METHOD_8021X.
     */
    public static final String DIR_DS_AUTH_METHOD = "DS.1";
    public static final String DIR_FHIS_AUTH_METHOD = "FH.1";
    public static final String DIR_FHIS2_AUTH_METHOD = "FH.2";
    public static final String DIR_FLT1_AUTH_METHOD = "FLT.1";
    public static final String DIR_FLT2_AUTH_METHOD = "FLT.2";
    public static final String AUTH_METHOD_FLT_1 = "FLT.1";
    public static final String AUTH_METHOD_FLT_2 = "FLT.2";
    public static final String DIR_PRP1_AUTH_METHOD = "PRP.1";
    public static final String AUTH_METHOD_PRP_1 = "PRP.1";
    public static final String DIR_8021X_AUTH_METHOD = "8021x";
    public static final String DIR_CG_AUTH_METHOD = "CG.1";
    public static final String DIR_GC_AUTH_METHOD = "GC.1";
    public static final String DIR_GIS_AUTH_METHOD = "GI";
    public static final String DIR_OTHER_AUTH_METHOD = "Other";

    /**
     * Attribute text for an XML root element: it declares the xsi namespace and points
     * noNamespaceSchemaLocation at diag.xsd, with the inner quotes escaped so the string can go
     * straight into a start tag.
     */
    public static final String DIAG_SCHEMA_LOC = "xsi:noNamespaceSchemaLocation=\"diag.xsd\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
    public static final String FILE_EXTN_XML = "XML";
    public static final String FILE_EXTN_JSON = "json";

    // Diagnostics types
    public static final String DIAG_TYPE_ACAMIGRATION = "acamigration";
    public static final String DIAG_TYPE_ISEEL = "iseelcheck";
    public static final String DIAG_TYPE_HOME_COUNTRY = "homecountry";
        
    public static final int PRIORITY_WAKE_TEST = 1;
    public static final int PRIORITY_INTERNET_TEST = 2;
    
    /**
     * -181 is outside both the latitude range (-90 to 90) and the longitude range (-180 to 180),
     * so it can never be a real coordinate.
     */
    public final static double INVALID_LAT_LNG = -181;

    public static final String HOTSPOT_FINDER_URL_ONE = "http://mobile-hotspot-finder.example/";
    public static final String HOTSPOT_FINDER_URL_TWO = "http://hotspot-finder.example/";
    public static final String HOTSPOT_FINDER_URL_THREE = "http://www.vendor.example";
  
    public static final String INITIAL_BROWSER_LOGIN_URL = "http://sniff.gslb.example/";

    public final static String DYNPWD_PREFIX = "0D";
    public static final int MAX_AMION_TIMEOUT = 20;
    public static final int MAX_POST_AUTH_AMION_TIMEOUT = 10;
    public static final int MAX_AUTHENTICATION_TIMEOUT = 50;
    public static final int MAX_CAPTCHA_TIMEOUT = 300;
    public static final int MAX_FHIS_REDIRECT_COUNT = 6;
    public static final int MAX_GIS_REDIRECT_COUNT = 6;
    
    public static final int DEFAULT_THEMIS_MIN_SIGNAL_LEVEL = -128;

}
