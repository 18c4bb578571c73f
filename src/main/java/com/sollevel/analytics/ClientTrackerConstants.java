/*
 * Defines the fixed text keys and values that the analytics code attaches to tracked events, along
 * with two enums that group those reports. Most string constants are either a parameter key, often
 * a three- or four-letter code, or one of the allowed values for such a key, and the comments
 * above them mark which group follows. Several constants with different names hold the same text,
 * so a receiver sees those keys or values as one. The Dimension enum pairs each name with a fixed
 * integer slot read through index(). Category supplies event category names by constant order. The
 * class holds no state, so its values can be read from anywhere at any time.
 */
package com.sollevel.analytics;

public class ClientTrackerConstants
{
    // Analytics Connection extra parameters constants

    public static final String Network_Record_Source = "src";

    //Network_Record_Source Values
    public static final String IPASS_NETWORKS = "iPass_networks";
    public static final String NON_IPASS = "non-iPass";
    public static final String Signal_Strength = "sig";
    public static final String Domain = "dmn";
    public static final String Rank = "rnk";
    public static final String Visibility = "vis";
    /**
     * Shares the text "latency" with SPEED_TEST_LATENCY and LATENCY further down, so all three
     * produce the same key.
     */
    public static final String Latency = "latency";  //Speed test latency value
    /**
     * Unlike NETWORK_TYPE, which is "networkType", this sends just "type", so the two constants
     * are different keys despite their similar names.
     */
    public static final String Network_Type = "type";
    public static final String Source = "src";
    public static final String Searched_Network = "sch";  //name of the searched network
    public static final String TIME_CURRENT_LAUNCH = "currentTime";
    public static final String TIME_LAST_LAUNCH = "lastLaunch";
    public static final String TIME_DIFF_BETWEEN_DOWNLOAD_ACTIVATION = "timeDiff";  //Time difference between download and activation
    public static final String Session_Id = "sid";
    public static final String DEMETER_PERCEPTRON_EVENT = "event";
    /**
     * The value contains a plus sign; in form-encoded data an unescaped '+' decodes to a space, so
     * it must be percent-encoded when sent that way.
     */
    public static final String FALSE_POSITIVE = "false+ve";  //Themis autoconnect flag for a false positive
    public static final String FALSE_POSITIVE_REMOVED = "false+veRemoved";

    /**
     * This value and the next two are Themis report names, each built from lowercase words joined
     * by underscores.
     */
    public static final String THEMIS_EVALUATION_RES = "query_results";
    public static final String THEMIS_PROBE_COMPLETION = "probe_completion";
    public static final String THEMIS_FALSE_POSITIVES = "false_positives";

    /**
     * The two "first5" values differ only in their success or failure suffix, so the outcome is
     * carried by the choice of constant.
     */
    public static final String ONNET_FAILURE = "first5OnNetFailure";
    public static final String ONNET_SUCCESS = "first5OnNetSuccess";
    public static final String MONTHLY_ONNET = "monthlyOnNet";

    //HotspotDB analytics
    public static final String HOTSPOT_DB_ACTION = "HotSpotDB_Action";
    public static final String FHIS = "FHIS";
    /**
     * Holds the same text as SPEED_TEST_DOWNLOAD, and UPLOAD below matches SPEED_TEST_UPLOAD, so
     * HotspotDB and speed test reports share these words.
     */
    public static final String DOWNLOAD = "download";
    public static final String SUCCESS = "success";
    /**
     * FAIL ("fail") and FAILED ("failed") are different strings; FAILED holds the same text as
     * ACTIVATION_FAILED.
     */
    public static final String FAIL = "fail";
    public static final String FAILED = "failed";
    // To be used for transferring stats from OM to server
    public static final String STATISTICS = "stats";
    public static final String UPLOAD = "upload";

    //Event constants
    public static final String CREDENTIALS_CHANGED = "credendtialsChanged";
    /**
     * The settings events come in on/off pairs that differ only in their suffix.
     */
    public static final String AUTO_CONNECT_ENABLED = "autoconnect_on";
    public static final String AUTO_CONNECT_DISABLED = "autoconnect_off";
    public static final String NOTIFICATION_DISABLED = "notification_off";
    public static final String NOTIFICATION_ENABLED = "notification_on";
    public static final String HOTSPOT_ONLINE_ENABLED = "online_maps_hotspots_on";
    public static final String HOTSPOT_ONLINE_DISABLED = "online_maps_hotspots_off";

    // Client type management
    public static final String CRED_TYPE = "credtype";
    public static final String NOTVERIFIED_CRED = "NotVerified";
    public static final String NOTWORKING_CRED = "NotWorking";
    public static final String WORKING_CRED = "Working";
    /**
     * The text "CREDS_NOT_SET" differs from this constant's name, so it is what receivers will
     * see.
     */
    public static final String USER_CREDS_NOT_SAVED = "CREDS_NOT_SET";
    public static final String CONNECTION_TYPE = "connection_type";
    public static final String FEEDBACK_PROBLEMS_CHECKED = "problems_checked";
    public static final String HOTSPOT_FILTER_CHECKED = "hotspot_filter_checked";
    public static final String HOTSPOT_FILTER_INDIVIDUAL = "individual";
    public static final String HOTSPOT_FILTER_COLLECTIVE = "collective";
    /**
     * Holds "nearby", the same word as the constant name spells in its own way.
     */
    public static final String NERABY_SEARCH = "nearby";
    public static final String SEARCH_TYPE = "search_type";
    public static final String CONNECTION_RESULT = "connection_result";
    public static final String CONNECTION_MODE = "connection_mode";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String PASSWORDSET = "passwordSet";
    public static final String USERSET = "userNameSet";
    public static final String DIALER_ID = "dialerid";
    public static final String NETWORK_TYPE = "networkType";

    /**
     * Five steps of twenty, each given as display text with a percent sign, not as a number.
     */
    public static final String HUNDRED_PERCENT = "100%";
    public static final String EIGHTY_PERCENT = "80%";
    public static final String SIXTY_PERCENT = "60%";
    public static final String FOURTY_PERCENT = "40%";
    public static final String TWENTY_PERCENT = "20%";

    /**
     * SET, PASSWORDEMPTY, USEREMPTY and NONE are the values that describe whether a username or
     * password is filled in.
     */
    public static final String SET = "set";
    public static final String PASSWORDEMPTY = "passwordEmpty";
    public static final String USEREMPTY = "userNameEmpty";
    public static final String NONE = "none";
    /**
     * These are short codes, unlike SEARCH_TYPE ("search_type"), so Search_Type and SEARCH_TYPE
     * are separate keys that differ by more than case.
     */
    public static final String Hotspot_Listing = "hsl";
    public static final String Search_Type = "stp";

    // used for Feedback - Email form
    public static final String EMAIL_ID = "emailid";

    public static final String TIME_SPENT = "time_spent";  // used for user account page and get connectivity help page
    public static final String TIME_START_TIME = "startTime";
    public static final String TIME_STOP_TIME = "stopTime";

    // Common values used in activation, pre-connect, connection and post
    // activate events
    // Credential_Type
    public static final String ACT_MODE_DEFAULT = "default";
    public static final String ACT_MODE_PIN = "pin";
    public static final String ACT_MODE_EMAIL = "email";
    public static final String ACT_MODE_ACA = "aca";
    public static final String ACT_MODE_CFC = "cfc";
    public static final String ACT_MODE_URL = "url";
    public static final String ACT_MODE_BUNDLE = "bundle";
    public static final String ACT_MODE_WEB_WIZARD = "web";

    // promptModes
    public static final String PROMPT_MODE = "promptMode";
    /**
     * Holds the same text as NOTIFICATION further down.
     */
    public static final String PROMPT_MODE_NOTIFICATION = "notification";
    public static final String PROMPT_MODE_DIALOG = "dialog";
    public static final String PROMPT_MODE_SETTINGS = "settings";
    public static final String DONT_NOTIFY = "dont_notify";
    /**
     * Plain "yes"/"no" words; CONDITION_TRUE and CONDITION_FALSE give "1"/"0" instead, so the two
     * forms must not be mixed under one key.
     */
    public static final String NO = "no";
    public static final String YES = "yes";
    public static final String PAIRED = "paired";

    // activation_state
    public static final String ACTIVATION_RESULT = "activation_result";
    /**
     * ACTIVATION_RESULT is the key, and these three are its values; "failed" matches FAILED.
     */
    public static final String ACTIVATED_STATE = "activated";
    public static final String NOT_ACTIVATED = "not_activated";
    public static final String ACTIVATION_FAILED = "failed";

    // Connection Mode is the method used for connecting to a Hotspot
    public static final String CONN_MODE_USER = "man";
    public static final String CONN_MODE_AUTO = "auto";
    public static final String CONN_MODE_OS = "os";

    // PrefChecked values
    public static final String PREF_CHECKED = "pref_checked";
    
    //Favorite Networks
    public static final String FAVORITE_NETWORKS = "favorite_networks";
    public static final String REPLACE_PROFILE = "replace_profile";
    public static final String VISIBLE_IPASS_NETWORKS = "visibleiPassNetworks";
    public static final String FAVORITE_NETWORKS_CHANGED = "favorite_networks_change";
    public static final String MANUAL_NETWORK_CHNAGED = "Manual_Network_Change";
    public static final String SEARCHED_LOCATION = "searched_locations";

    //User activation
    public static final String NOT_AVAILABLE = "not_available";

    //  at_in_Domain
    public static final String At_in_Domain = "atd";
    public static final String AT_USERNAME = "@inUserName";
    public static final String AT_IN_DOMAIN = "@inDomain";
    public static final String AT_USERNAME_WARNING = "warning";

    public static final String GEAR = "gear";
    public static final String WEB = "web";

    public static final String POP_ID = "popId";
    public static final String PROFILE_ID = "profileId";
    /**
     * Keys are compared as exact text, so the capitalised "Lat" and "Lon" must be matched with
     * that case.
     */
    public static final String LATITUDE = "Lat";
    public static final String LONGITUDE = "Lon";
    public static final String UNRESOLVED = "unresolved";

    //analytics values for manual network change
    public static final String MANUAL = "manual";
    // Community Feedback constants
    public static final String SNOOZE = "snooze";
    public static final String DELETE = "delete";

    // Community Feedback variable names
    public static final String First_Problem_Checked = "fst";
    public static final String Second_Problem_Checked = "sec";
    public static final String Third_Problem_Checked = "thr";
    public static final String Fourth_Problem_Checked = "for";
    /**
     * Download_Rate and Upload_Rate carry the rates; Download_Unit and Upload_Unit further down
     * carry their units.
     */
    public static final String Download_Rate = "dwl";
    public static final String Upload_Rate = "upd";
    public static final String PacketLoss = "pkl";
    public static final String Upload_URL = "uurl";
    public static final String Download_URL = "durl";
    public static final String Overall_Confidence = "ocn";
    public static final String Directory_Confidence = "dcn";
    public static final String Other_Feedback = "otf";
    public static final String Username_Set = "usr";
    public static final String Password_Set = "pwd";
    public static final String Auth_Method = "auth";
    public static final String ACTION_CAPTCHA = "captchaNetwork";

    /**
     * Holds "cmode", a separate key from CONNECTION_MODE ("connection_mode").
     */
    public static final String Connection_Mode = "cmode";
    /**
     * These flags are sent as the text "0" and "1", not as numbers or booleans.
     */
    public static final String CONDITION_FALSE = "0";
    public static final String CONDITION_TRUE = "1";

    /**
     * String UPDATE
     */
    public static final String UPDATE = "update";

    /*
     * The following strings are used to correspond to CURRENTLY available and
     * UNAVAILABLE networks in the received pref network list
     */
    public static final String AVAILABLE = "available";

    // Extra param constants
    public static final String Application_Type = "apt";

    // used by toggle options in preference screen
    public static final String Notification_State_Pref = "ntf";
    /**
     * Each preference toggle has its own three-letter key; the key carries no value of its own.
     */
    public static final String Auto_Connect_Pref = "aut";

    public static final String Hotspot_Availability = "hsa";

    public static final String History_Availability = "hil";

    public static final String Offline_Hotspot_mode_Pref = "hsf";

    // connection_result
    public static final String Connection_Status_Code = "csc";

    // client transition
    public static final String Activation_State = "act";

    //Hotspot finder delivers these types.
    public static final String Airport = "air";
    public static final String Hotel = "htl";
    public static final String Restaurant = "res";
    public static final String Other = "oth";

    public static final String OTHER = "other";

    public static final String HOTSPOT_FEEDBACK = "feedback";

    // near me
    public static final String ONLINE = "online";
    public static final String OFFLINE = "offline";
    /**
     * The value sent is "empty", not text built from the constant's name.
     */
    public static final String NOT_SET = "empty";

    public static final String APPLICATION_TYPE = "application_type";
    public static final String HOTSPOT_INTERACTION = "interaction";
    public static final String HOTSPOT_VENUE_DETAILS = "venue_details";
    public static final String HOTSPOT_VENUE_DIRECTIONS = "venue_directions";
    public static final String HOTSPOT_VENUE_REPORT = "venue_report";
    public static final String HOTSPOT_VENUE_CONTACT = "venue_contact";
    /**
     * Interaction types for search and offline download, sent alongside the venue interaction
     * values above.
     */
    public static final String HOTSPOT_SEARCH = "search";                           // interaction type for tracking search action
    public static final String HOTSPOT_OFFLINE_DOWNLOAD = "offline_download";       // interaction type for tracking offline dowload

    public static final String NETWORK_UPDATE = "network_update";
    /**
     * Holds "dwr", while SPEED_TEST_DOWNLOAD_UNIT holds "download_rate", so the two unit constants
     * are separate keys.
     */
    public static final String Download_Unit = "dwr";
    public static final String Upload_Unit = "upr";

    //Themis supported search type
    public static final String MAC = "mac";
    /**
     * MAC and SSID are the two search types listed for Themis.
     */
    public static final String SSID = "ssid";

    /**
     * The number given to each constant differs from its position; for example,
     * IGNORE_BATTERY_OPTIMIZATIONS has ordinal 0 but index 1, and Client_ID has ordinal 1 but
     * index 7. Slot numbers must therefore be read from index(), not from ordinal(). No constant
     * uses 2 through 6.
     */
    public static enum Dimension
    {
        IGNORE_BATTERY_OPTIMIZATIONS(1),
        Client_ID(7),
        Install_ID(8),
        Profile_ID(9),
        Credential_State(10),
        Activation_Params(11),
        Account_Params(12),
        User_Preferences(13),
        Usage_Limit(14),
        Speed_Test_Params(15),
        Connection_Params(16),
        LocationInfo_Params(17),
        Hotspot_Param(18),
        Extra_Params(19);

        /**
         * Final and set only by the constructor, so each constant's slot number is fixed.
         */
        private final int index;

        private Dimension(int index)
        {
            this.index = index;
        }

        /**
         * Returns the slot number given in the declaration, such as 19 for Extra_Params.
         */
        public int index()
        {
            return index;
        }
    }

    /**
     * The constants carry no explicit text, so name() yields the exact identifier, such as
     * "APP_LAUNCH". Any ordinal depends on declaration order, so adding a constant in the middle
     * shifts the ordinals of those after it.
     */
    public static enum Category
    {
        APP_LAUNCH, 
        CONNECTION, 
        UI_ACTION,
        PROFILE,
        ACCOUNT,
        HOTSPOT_FINDER, 
        ACTIVATION,
        SPEED_TEST, 
        USER_CREDENTIALS,
        USAGE_LIMIT,
        MANUAL_NETWORK,
        TRAVEL_PREFERENCE,
        WEARABLE,
        FAVORITE_NETWORKS,
        ACA,
        DEMETER,
        DEMETER_PERCEPTRON,
        THEMIS
    }

    //Preference network extra param constant
    public static final String COMPANY_ID = "compid";

    //ACA page view event
    public static final String ACA_REQ_TYPE = "acareq";
    public static final String ACA_RES_TYPE = "acaresp";

    public static final String ABORT = "abort";
    /**
     * HTTP_ERROR names the error case, while HTTP_RESPONSE is the key that carries the status
     * code.
     */
    public static final String HTTP_ERROR = "httperror";
    //http response code
    public static final String HTTP_RESPONSE = "httprespcode";

    // USAGE LIMIT TRACKER
    public static final String INR = "inr";
    public static final String USAGE_LIMIT_REACHED = "Usage_Limit_Reached";
    public static final String USAGE_LIMIT_SET = "Usage_Limit_Set";

    public static final String DEMETER_RECORD_GENERATED = "demeter_record_generated";
    // DEMETER RECORD KEY CONSTANTS
    public static final String GUID = "guid";

    // DEMETER UPLOAD CONSTANTS
    public static final String DEMETER_INACTIVE_RECORD = "inactive";
    /**
     * The two Demeter record states, with TEST as the value used for test records.
     */
    public static final String DEMETER_ACTIVE_RECORD = "active";
    public static final String TEST = "test";

    public static final String GEAR_NETWORK_NOTIFY = "gear_network_notification";
    public static final String GEAR_NETWORK_CONNECT_ACTION = "gear_network_connect";

    //Tap and Bind event
    public static final String BTN_TAPPED = "btn_tapped";

    /**
     * Holds "vid".
     */
    public static final String VIDEO = "vid";

    public static final String SPEED_TEST_SERVERS = "servers";
    public static final String SPEED_TEST_RESULT = "speed_test_result";
    public static final String SPEED_TEST_RANK = "speed_test_rank";
    /**
     * This constant and LATENCY below both hold "latency", the same text as Latency above.
     */
    public static final String SPEED_TEST_LATENCY = "latency";
    public static final String SPEED_TEST_DOWNLOAD = "download";
    public static final String SPEED_TEST_UPLOAD = "upload";
    public static final String SPEED_TEST_UPLOAD_UNIT = "upload_rate";
    public static final String SPEED_TEST_DOWNLOAD_UNIT = "download_rate";
    public static final String SPEED_TEST_PACKET_LOSS = "packet_loss";
    public static final String SPEED_TEST_METRICS = "speed_test_metrics";
    public static final String SPEED_TEST_STATISTICS = "speed_test_statistics";
    public static final String RANK = "rank";
    public static final String LATENCY = "latency";

    public static final String EMAIL = "email";

    public static final String IPASS = "iPass";

    public static final String VOIP = "voip"; // Indicates a VoIP call
    public static final String NOTIFICATION = "notification"; // Indicates that a notification was selected
    public static final String MANUAL_LOGIN = "manual_login"; //Indicates that the user manually enters manual login data

    /**
     * Although the class is not static, its fields are compile-time constant strings, so they are
     * read through the class name without an enclosing instance.
     */
    public class InrAnalyticsConstants
    {
        public static final String APP_VISIBILITY_FOREGROUND = "fg";
        public static final String APP_VISIBILITY_BACKGROUND = "bg";
    }

    public static final String Command_ID = "cid";

    /**
     * The field names are lowercase and differ from the text sent; for example, type sends "typ"
     * and request sends "req".
     */
    public static class ThemisAnalyticsConstants
    {
        public static final String dnsquerytime = "dnsquerytime";
        public static final String httpquerytime = "httpquerytime";
        public static final String type = "typ";
        public static final String request = "req";
    }

    public static class ExtraParamTypes
    {
        /**
         * The text "themis" names an extra-parameter type.
         */
        public static final String themis = "themis";
    }

    //TAKE A TOUR tracker constants
    public static final String TAKE_A_TOUR_PAGE_VIEW = "page_viewed";
    /**
     * Page titles are human-readable text with spaces and capitals, sent as values of
     * TAKE_A_TOUR_PAGE_VIEW.
     */
    public static final String TAKE_A_TOUR_PAGE_1 = "What is iPass";
    public static final String TAKE_A_TOUR_PAGE_2 = "Why iPass";
    public static final String TAKE_A_TOUR_PAGE_3 = "Get Started";
    public static final String TAKE_A_TOUR_PAGE_4 = "How To Connect";
    public static final String TAKE_A_TOUR_PAGE_5 = "Need More Help";

    public static final String TAKE_A_TOUR = "take_a_tour";

    //TetherPal Tracker
    public static final String TP_HOME_COUNTRY_REGIONS_ACTION = "region_download_selection";
    /**
     * Together with the line above, these are the two region download actions, one for picking a
     * home region and one for a finished download.
     */
    public static final String TP_REGION_DOWNLOADED_ACTION = "region_download";
}
