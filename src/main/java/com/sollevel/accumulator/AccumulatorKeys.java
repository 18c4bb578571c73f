/*
 * Holds the string constants that accumulators use as accumulator names and entry keys, so that
 * code writing an entry and code reading it agree on one spelling. The values are compared as
 * plain case-sensitive strings, so changing a value here changes which entry every user of the
 * constant reads or writes. Several constants share one value ("source", "URL", "UserAgent"), so
 * they are interchangeable as keys, and two of them used in one accumulator address the same
 * entry. DataAccumulator depends on a few of these values when it writes diagnostics to disk, as
 * noted at each.
 */
package com.sollevel.accumulator;

/**
 * A central location to keep key values which are commonly used in the different accumulators.
 * 
 */
public class AccumulatorKeys {

    // E.g.: Accumulator name for the UI scenarios (currently Wifi connect).
    public static final String LOGIN_ACCUMULATOR = "login";
    /**
     * The value must stay equal to the literal that DataAccumulator.serializeAccumulator compares
     * against the accumulator name. Only an accumulator with this name is cloned and written on a
     * SerializerThread to its own JSON file, inside a folder named after the accumulator under the
     * app's private LOG directory.
     */
    public static final String CONNECTION_ACCUMULATOR = "ConnectionInfo";
    /**
     * Accumulators with any other name, such as this one or LOGIN_ACCUMULATOR, take the other path
     * in serializeAccumulator: their clone is filtered and appended as one line to
     * OMDiagnostic.xml, which is deleted and recreated first once it grows past 2 MB.
     */
    public static final String CONNECTION_FLOW_ACCUMULATOR = "connectionFlow";

    // connection status code
    public static final String CONNECTION_STATUS_CODE_OVERRIDE = "ConnectionStatusCodeOverride";

    // Rest API specific
    public static final String CAPTCHA_MATH_REQUEST_TAG = "mathRequest";
    public static final String CAPTCHA_VALIDATE_REQUEST_TAG = "captchaValidate";
    public static final String LOOKUP_RESPONSE_TAG = "lookup";
    public static final String AUTH_RESPONSE_TAG = "auth";
    public static final String AUTH_POLL_RESPONSE_TAG = "authpoll";
    public static final String AMION_RESPONSE_TAG = "amion";

    // Network Information
    public static final String NETWORK_INFO = "NetworkInfo";
    /**
     * NETWORK_INFO above names the nested accumulator that SerializerThread looks up inside the
     * connection accumulator; when that lookup returns null, the record is appended to the shared
     * diagnostics file instead of getting its own per-connection JSON file.
     */
    public static final String HTTP_RESPONSE = "response";
    public static final String HTTP_RESPONSE_CODE = "httpResponseCode";
    public static final String REGEX = "regex";
    public static final String REGEX_MATCH = "regexMatch";
    public static final String CONN_DIAGNOSTICS = "connectionDiagnostics";
    public static final String CONN_FP_REASONCODE = "conn_fp_reasoncode";

    // own sessionId associated with this accumulator
    public static final String SESSION_ID = "sessionId";
    // baseSessionId to correlate multiple accumulators with one (not present in all accumulators)
    public static final String BASE_SESSION_ID = "baseSessionId";

    // Logout specific
    public static final String CONNECTION_MODE = "Mode";

    // DHCP info for Android only
    public static final String DHCP_INFO = "DHCPInfo";
    public static final String DHCP_INFO_NIC = "NIC";
    public static final String DHCP_INFO_DHCP = "DHCP";
    public static final String DHCP_INFO_GATEWAY = "Gateway";
    public static final String DHCP_INFO_DNS1 = "DNS1";
    public static final String DHCP_INFO_DNS2 = "DNS2";
    public static final String DHCP_ACQUIRED_TIME_MILLIS = "dhcpAcquiredMillis";

    // Captive portal page specific
    public static final String CAPTIVE_PAGE_SOURCE = "captivePageSource";
    public static final String CAPTIVE_PAGE_URL = "probeURL";

    // connect request
    public static final String CONNECT_SOURCE = "source"; // auto, work-in-a-box, gui ...
    public static final String CONNECT_REASON_CODE = "connectReason";
    public static final String CONN_LOC_CLASS = "locClass";

    // Time
    public static final String DEVICE_TIME = "DeviceTime";
    /**
     * SerializerThread parses the DEVICE_TIME value with the pattern MM/dd/yyyy HH:mm:ss and
     * rewrites it as yyyyMMdd'T'HHmmss'Z' for the start of the file name, so a time of 9:42:03
     * becomes 094203 after the date part. A missing value or one in any other shape leaves that
     * prefix empty, and the name then starts with "-".
     */
    public static final String CLIENT_ID_TIME_STAMP = "timestamp";

    /**
     * Text and millisecond forms of each time are separate keys, so code that fills one does not
     * fill the other.
     */
    public static final String CONNECTION_START_TIME = "ConnectionStartTime";
    public static final String CONNECTION_START_TIME_IN_MILLIS = "ConnectionStartMillis";
    public static final String CONNECTION_END_TIME = "ConnectionEndTime";
    public static final String CONNECTION_END_TIME_IN_MILLIS = "ConnectionEndTimeMillis";

    public static final String LOGIN_START_TIME_IN_MILLIS = "loginStartTimeMillis";

    public static final String DISCONNECTION_START_TIME = "DisconnectStartTime";
    public static final String DISCONNECTION_END_TIME = "DisconnectEndTime";
    public static final String DISCONNECTION_END_TIME_IN_MILLIS = "DisconnectEndTimeMillis";

    public static final String PROBE_END_TIME = "ProbeEndTime";

    public static final String LOCATION_GROUP_ID = "locationGroupId";
    public static final String LOCATION_ID = "locationId";
    public static final String LOCATION_DESC = "locationDescription";
    public static final String LOCATION_INFO = "locationInfo";
    public static final String LOCATION_SOURCE = "locationSource";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String LATLONG = "latlong";
    public static final String CLIENT_ID = "clientId";
    public static final String DEVICE_ID = "deviceId";
    /**
     * Same value as CONNECT_SOURCE, so both constants reach one entry.
     */
    public static final String SOURCE = "source";
    public static final String SIGNAL_STRENGTH = "signalStrength";
    public static final String SIGNAL_PERCENTAGE = "signalPercentage";
    public static final String FREQUENCY = "frequency";
    public static final String IMEI = "imei";
    public static final String IMSI = "imsi";
    public static final String NETWORK_ID = "networkId";
    public static final String CELL_ID = "cellId";
    public static final String BYTES_RX = "downloadedBytes";
    public static final String BYTES_TX = "uploadedBytes";

    // FHIS
    public static final String FHIS_CONFIG = "fhisconfig";
    public static final String FHIS_PAGES = "pages";
    public static final String FHIS_FORMS = "forms";
    public static final String FHIS_BLOB = "blob";
    public static final String FHIS_BLOB_ID = "blobID";
    public static final String FHIS_LOGIN_INFO = "FhisLoginInfo";
    public static final String GIS_MESSAGE_KEY = "GISMessage";
    public static final String GIS_REDIRECT_COUNT_KEY = "GISRedirectCount";
    public static final String FHIS_ACTIONS_QUEUE = "fhisActionsQueue";
    public static final String FHIS2_ATTEMPT = "fhis2Attempt";
    public static final String FHIS2_LOGIN_INFO = "fhis2LoginInfo";
    public static final String ROAMING_INDICATOR = "roamingIndicator";
    public static final String GIS_REPLY_MESSAGE = "gisReplyMessage";
    public static final String FHIS_ERROR_CODE = "errorCode";
    public static final String NETWORK_TYPE = "networkType";
    public static final String NETWORK_NAME = "networkName";
    public static final String COUNTRY = "country";
    public static final String LINK_SPEED = "linkSpeed";
    public static final String SDK_VERSION = "sdkVersion";
    public static final String FHIS_SQM_ERRORCODE = "sqmFhisErrorCode";
    public static final String USER_RTN_IDENTITY = "rtnId";

    // Common
    public static final String SECURITY_MODE = "securityMode";
    public static final String CONNECTION_STATUS = "connectionStatus";
    public static final String CONNECTION_STATUS_CODE = "connectionStatusCode";

    public static final String USER_ID = "userId";
    public static final String DIRECTORY_ID = "directoryId";
    public static final String AUTHENTICATION = "Authentication";
    public static final String AUTHENTICATION_METHOD = "authMethod"; // any type (auto sign in, GC, FHIS..)

    // Authentication method values
    public static final String AUTH_CG = "CG";
    public static final String AUTH_IXVIRIO = "DS";
    public static final String AUTH_FHIS = "FHIS";
    public static final String AUTH_GC = "GC";
    public static final String AUTH_GIS = "GIS";

    // for captive portal diagnostics type 2
    public static final String LOGIN_URL = "loginUrl";

    // Error message return to Diagnostic
    public static final String DIAG_MESSAGE_KEY = "DiagMessage";

    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";
    public static final String INDEX = "index";
    public static final String ACCESS_POINT_MAC_ADDR = "accessPointMacAddress";
    public static final String COMPANY_ID = "companyid";
    public static final String PROFILE_ID = "profileId";

    // Stage
    public static final String STAGE = "stage";
    // Start Stage and Stop stage. Returned when performing lookup
    public static final String STAGE_START = "start";
    public static final String STAGE_STOP = "stop";

    // Key names
    public static final String CLIENT_MAC_ADDR = "clientMacAddress";
    public static final String CLIENT_IP_ADDRESS = "clientIPAddress";
    /**
     * SSID is read from the NETWORK_INFO accumulator and, after Util.invalidCharacterCheck,
     * becomes the middle part of the per-connection file name; a missing SSID gives an empty
     * middle part. In the finished name the characters : \ / * " ? | < > are then replaced by "_",
     * and a name of 255 characters or more is cut to its first 250 plus ".json", so a
     * 260-character name ends up 255 long.
     */
    public static final String SSID = "ssid";
    public static final String DISCONNECT_REASON_CODE = "disconnectReasonCode";
    public static final String AMION_MANUAL_REDIRECT = "manualRedirect";
    public static final String BSSID = "bssid";

    public static final String ACCESS_PROCEDURE = "accessProcedure";

    // Used for all scenarios here; for Amion test its the lookup url
    public static final String LOOKUP_URL_KEY = "LookupURL";
    public static final String LOGIN_URL_KEY = "LoginURL";
    public static final String LOGOUT_URL_KEY = "LogoutURL";
    public static final String REQUEST_URL = "requestURL";
    public static final String LOGIN_STRING = "loginString";
    public static final String NAI_STRING = "NAIString";

    // Error trace
    public static final String ERROR_TRACE = "ErrorTrace";
    public static final String ERROR_TRACE_CODE = "Code";
    public static final String ERROR_TRACE_DETAIL = "Detail";

    // Auto connect feature
    public static final String AUTO_CONNECT_CODE = "auto";
    public static final String USER_CONNECT_CODE = "user";
    public static final String OTHER_CONNECT_CODE = "other";
    public static final String FORCED_CONNECT_CODE = "forced";

    // Auth trace
    public static final String AUTH_TRACE = "AuthTrace";
    /**
     * Same value as AMION_TRACE_USER_AGENT, so both constants name the same entry.
     */
    public static final String AUTH_TRACE_AUTH_METHOD = "AuthMethod";
    public static final String AUTH_TRACE_DIR_ID = "DirID";
    public static final String AUTH_TRACE_USER_AGENT = "UserAgent";
    public static final String AUTH_POSTDATA_KEY = "PostData";
    public static final String CAPTCHA_POLL_URL_KEY = "CapthcaPollURL";
    public static final String CAPTCHA_URL_KEY = "CaptchaURL";
    public static final String AUTH_POLL_URL_KEY = "AuthPollURL";

    public static final String AUTH_DISCOVERY = "AuthDiscovery";

    // Diagnostics
    public static final String AUTH_LOGIN_URL_TRACE = "AuthLoginURLTrace";
    /**
     * AUTH_LOGIN_TRACE_URL, AUTH_DISCOVERY_TRACE_URL, AUTH_LOGIN_POLL_TRACE_URL and
     * AMION_TRACE_URL all have the value "URL", so if two of them are written to one accumulator,
     * the later write replaces the earlier.
     */
    public static final String AUTH_LOGIN_TRACE_URL = "URL";

    // Auth discovery
    public static final String AUTH_DISCOVERY_TRACE_URL = "URL";
    public static final String AUTH_DISCOVERY_TRACE_RESP = "Response";

    // AUTH_LOGIN_POLL_TRACE
    public static final String AUTH_LOGIN_POLL_TRACE = "AuthLoginPollTrace";
    public static final String AUTH_LOGIN_POLL_TRACE_RESP = "Resp";
    public static final String AUTH_LOGIN_POLL_TRACE_URL = "URL";

    // AM I ON Trace
    public static final String AM_I_ON_TRACE = "AmIOnTrace";
    public static final String AMION_TRACE_URL = "URL";
    public static final String AMION_TRACE_STATUS_CODE = "StatusCode";
    public static final String AMION_TRACE_PROXY_USED = "ProxyUsed";
    public static final String AMION_TRACE_RESPONSE_DATA = "ResponseData";
    public static final String AMION_TRACE_USER_AGENT = "UserAgent";

    // This gives the time when the sdk received the amion request to when it receives the response
    // diff between this and amion trace start tells the time taken for any other "pre" amion work
    public static final String AMION_START_TIMESTAMP_MILLIS = "AmIOnStartMillis";
    public static final String AMION_END_TIMESTAMP_MILLIS = "AmIOnEndMillis";

    /**
     * Worked example of the four AmIOn times: with AmIOnStartMillis 1000, traceStartMillis 1250
     * and traceEndMillis 1900, the work before the HTTP connection took 250 ms and the HTTP
     * exchange itself took 650 ms.
     */
    public static final String AMION_TRACE_START_MILLIS = "traceStartMillis"; // when we started http connection
    public static final String AMION_TRACE_END_MILLIS = "traceEndMillis"; // when we receive a response back

    // Directories where we keep all automatic uploads
    public static final String SQMDIR = "SQM";

    // for direct login and GIS
    public static final String DS_LOGIN_SEQEUNCE = "dsLoginSequence";
}
