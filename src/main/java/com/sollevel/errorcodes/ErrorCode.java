/*
 * Defines flat int constants used as result and error codes for connection, portal login, captcha,
 * activation and EAP flows. The class has no methods or state; callers compare codes against these
 * constants. Values are grouped by prefix into numeric bands: GIS codes are mostly in 17xxx, FHIS
 * mostly in 22xxx, FHIS2 in 27xxx, FLT1 and FLT2 in 26xxx, PRP1 mostly in 28xxx, DS in 18xxx and
 * EAP in 21xxx. Several names share one value, so a numeric code alone cannot always tell which
 * name produced it.
 */
package com.sollevel.errorcodes;

public class ErrorCode
{
	// GIS, Amion, Captcha, etc error codes
	
		public static final int NO_ERROR 			   			= 0;
		public static final int UNKNOWN_AUTHENTICATION_FAILURE  = 99999;
		public static final int POLICY_INITIATED_DISCONNECT     = 5;
		public static final int USER_INITIATED_DISCONNECT       = 1;
		/**
		 * Shares the value 0 with NO_ERROR, so a test for 0 matches both names.
		 */
		public static final int UNKNOWN_DISCONNECT_REASON       = 0;
		public static final int ASSOCIATION_FAILURE     = 19001;
		public static final int FAILED_TO_OBTAIN_IP     = 19002;

		public static final int GIS_PROTOCOL_ERROR   = 17001;
		public static final int GIS_ALREADY_LOGGED_IN = 14407;
		
		/**
		 * Same value as GIS_ALREADY_LOGGED_IN, 14407. A switch can use only one of the two as a
		 * case label, since duplicate case constants do not compile.
		 */
		public static final int INHERITED_CONNECTION   = 14407;
		public static final int PERSONAL_CONNECTION    = 23000;
	    public static final int AMION_FAILURE          = 19106;
        public static final int AMION_TIMEOUT = 19112;
	    
        public static final int WALLED_GARDEN_FAILED_NO_ACTION = 19113;
		public static final int GIS_SERVER_TIMEOUT = 17102;
		
		public static final int GIS_CONNECTION_SUCCESS       = 17050;
	    public static final int GIS_LOGIN_AUTH_REJECTED = 17100;
	    public static final int GIS_NO_LOGIN_URL = 17300;
	    public static final int GIS_NO_REDIRECT_URL = 17302;
	    public static final int GIS_SERVER_DISABLED = 17105;
	    public static final int GIS_LOCATION_NOT_GIS_CAPABLE = 17103;
	    public static final int GIS_REDIRECT_URL_ERROR = 17402;
	    public static final int GIS_INHERITED_HISTORY_CONNECTION = 17408;
	    /**
	     * Equals GIS_NO_REDIRECT_URL and FHIS_NO_REDIRECT_PAGE; all three are 17302.
	     */
	    public static final int GIS_NO_REDIRECT_PAGE = 17302;
        public static final int GIS_NO_AUTH_POLL_URL = 17301;
        public static final int GIS_CAPTCHA_ERROR_UNKNOWN = 20001;
        public static final int GIS_CAPTCHA_TIMEOUT = 20002;
        public static final int GIS_CAPTCHA_FAILED_MAX_RETRIES = 20003;
        public static final int EMPTY_CREDENTIALS_FAILURE = 23007;
        public static final int EMPTY_PASSWORD_FAILURE = 23008;
        public static final int NO_AUTHENTICATION_RECORDS = 23006;
        public static final int EXTERNAL_AUTHENTICATION_TIMEOUT = 23005;
        public static final int USER_CANCELLED_OPERATION = 23003;
        public static final int CAPTCHA_POLL_TIMEOUT = 20004;
        public static final int NO_CAPTCHA_POLL_URL = 17303;
        public static final int CAPTCHA_LAUNCH_URL_NOT_PRESENT = 17309;
      
    	public static final int GIS_NO_GIS_TAGS_FOUND = 17501;
    	public static final int GIS_MAX_REDIRECT_EXCEEDED = 17502;
    	public static final int GIS_INSECURE_LOGIN_URL = 17503;
        public static final int GIS_AUTH_POLL_TIMEOUT = 17504;
        public static final int GIS_ACA_CRED_AUTH_REJECTED = 17505;
        public static final int GIS_LOGIN_POST_TIMEOUT = 17506;
        public static final int GIS_LOGIN_POST_FAILURE = 17507;
        public static final int GIS_EMPTY_RESPONSE_BODY = 17508;
        public static final int GIS_HTTP_RESPONSE_ERROR = 17510;
        public static final int GIS_UNEXPECTED_RESPONSE_TO_LOGIN_POST = 17304;
        public static final int GIS_GATEWAY_ERROR = 17255;

        /**
         * The FHIS protocol, redirect and HTTP codes here reuse the GIS values 17001, 17302,
         * 17402, 17502 and 17510, so these FHIS codes cannot be told apart from their GIS
         * counterparts by number alone.
         */
        public static final int FHIS_PROTOCOL_ERROR = 17001;
        public static final int FHIS_NO_REDIRECT_PAGE = 17302;
        public static final int FHIS_REDIRECT_URL_ERROR = 17402;
        public static final int FHIS_MAX_REDIRECT_EXCEEDED = 17502;
        public static final int FHIS_OTHER_HTTP_ERROR = 17510;
        public static final int FHIS_LOGIN_SUCCEEDED = 22000;
        public static final int FHIS_NO_CAPTIVE_PAGE_SOURCE_EXISTS = 22002;
        public static final int FHIS_AM_I_ON_FAILED_AFTER_AUTH = 22005;
        public static final int FHIS_UNKNOWN_ERROR = 22009;
        public static final int FHIS_LOOKUP_TIMEROUT = 22010;
        public static final int FHIS_WEBVIEW_LOAD_FAIL = 22011;
        /**
         * These two carry no prefix, yet they sit in the 22xxx band beside the FHIS codes, next to
         * FHIS_INVALID_SSL_ERROR at 22014.
         */
        public static final int SSL_UNTRUSTED = 22012;
        public static final int SSL_EXPIRED = 22013;
        public static final int FHIS_INVALID_SSL_ERROR = 22014;
        /**
         * The codes 22100/22101, 22200/22201 and 22300/22301 form pairs that differ only in the
         * last digit; the ...00 member carries LOGIN_SUCCEEDED in its name.
         */
        public static final int FHIS_SSID_DOES_NOT_EXISTS_LOGIN_SUCCEEDED = 22100;
        public static final int FHIS_SSID_DOES_NOT_EXISTS = 22101;
        public static final int FHIS_REGEX_DOES_NOT_EXISTS_LOGIN_SUCCEEDED = 22200;
        public static final int FHIS_REGEX_DOES_NOT_EXISTS = 22201;
        public static final int FHIS_ACTION_ID_DOES_NOT_EXISTS_LOGIN_SUCCEEDED = 22300;
        public static final int FHIS_ACTION_ID_DOES_NOT_EXISTS = 22301;
        public static final int FHIS_INCORRECT_RESPONSE_DATA = 22500;
        public static final int FHIS_HTTP_TYPE_NOT_SUPPORTED = 22501;

        public static final int NETWORK_ACCESS_BLOCKED_DOZE = 19109;
        public static final int NETWORK_ACCESS_BLOCKED_STANDBY = 19110;

        public static final int FALSE_POSITIVE_lOC_CLASS = 20100;
        public static final int FALSE_POSITIVE_CLASS_DYNAMIC = 20101;
        public static final int FALSE_POSITIVE_CLASS_BLACKLIST = 20103;
        public static final int FALSE_POSITIVE_CLASS_PREAUTH = 20104;


    	//FHIS2 applicable error codes
        public static final int FHIS2_LOGIN_FAILED = 27001;
        /**
         * The FHIS2 SSL codes 27012 to 27014 keep the same last digits as the FHIS SSL codes 22012
         * to 22014.
         */
        public static final int FHIS2_UNTRUSTED_SSL = 27012;
        public static final int FHIS2_EXPIRED_SSL = 27013;
        public static final int FHIS2_INVALID_SSL = 27014;
        public static final int FHIS2_ID_LOGIN_FAILED = 27100;
        public static final int FHIS2_SSID_LOGIN_FAILED = 27101;
        public static final int FHIS2_AUTHENTICATION_TIMEOUT = 27102;
        public static final int FHIS2_OPEN_ACCESS_NETWORK = 27052;
        public static final int FHIS2_PROBE_LOGIN_FAILED = 27515;
        public static final int FHIS2_ID_LOGIN_SUCCEEDED = 27050;
        public static final int FHIS2_SSID_LOGIN_SUCCEEDED = 27051;
        public static final int FHIS2_PROBE_LOGIN_SUCCEEDED = 27056;
        public static final int FHIS2_INHERITED_CONNECTION = 27408;

        // Themis error codes
        public static final int THEMIS_PROBE_AMION_FAILED_AFTER_AUTH_SUCCESS = 25001;

        // FLT1 applicable error codes
        public static final int FLT1_DEVICE_ALREADY_ACTIVATED = 26000;
        public static final int FLT1_INTERNAL_ERROR = 26001;
        public static final int FLT1_ACTIVATE_DEVICE_URL_UNAVAILABLE = 26003;
        public static final int FLT1_ACTIVATION_STATE_URL_UNAVAILABLE = 26004;
        public static final int FLT1_DEVICE_ACTIVATION_STATE_ERROR = 26005;
        public static final int FLT1_CAPTCHA_FAILED = 26006;
        public static final int FLT1_CAPTCHA_TIMEOUT = 26007;
        public static final int FLT1_DEVICE_NOT_SUPPORTED = 26009;
        public static final int FLT1_PROTOCOL_ERROR = 26010;
        /**
         * The FLT2 codes share the 26xxx band with FLT1; a third one, FLT2_INVALID_SESSION_ID at
         * 26011, appears further down among the FLT1 codes.
         */
        public static final int FLT2_CAPTCHA_FAILED = 26012;
        public static final int FLT2_ARCHITECTURE_FAILED = 26013;

        public static final int FLT1_AUTHENTICATION_TIMEOUT = 26102;
        public static final int FLT1_LOGIN_SUCCESS = 26050;
        public static final int FLT2_INVALID_SESSION_ID = 26011;
        /**
         * The endings xx050 and xx408 recur across groups: login successes such as 17050, 26050,
         * 27050 and 28050, and inherited connections such as 17408, 18408, 26408 and 27408.
         */
        public static final int FLT1_LOGIN_INHERITED = 26408;



        // PRP1 error codes
        public static final int PRP1_LOGIN_FAILED = 28001;
        /**
         * The three PRP1 SSL codes reuse the FHIS2 values 27012 to 27014 rather than a 28xxx
         * value, so an SSL code alone does not show which of the two flows raised it.
         */
        public static final int PRP1_UNTRUSTED_SSL = 27012;
        public static final int PRP1_EXPIRED_SSL = 27013;
        public static final int PRP1_INVALID_SSL = 27014;

        public static final int SSL_ERROR = 23420;
        public static final int INVALID_CLIENT_ID_ON_DYN_PWD_ATTEMPT = 23011;

        public static final int PRP1_ID_LOGIN_SUCCESS = 28050;
        public static final int PRP1_SSID_LOGIN_SUCCESS = 28051;
        public static final int PRP1_LOGIN_TIMEOUT = 28012;
        public static final int PRP1_INHERITED_CONNECTION = 28052;

		/**
		 * This is the only negative constant here, so a sign test separates it from every other
		 * code.
		 */
		public static final int INTERNET_CONNECTIVITY_LOST = -1500;
    	
    	// DS related error codes
		public static final int DS_LOGIN_SUCCEEDED = 18050;
    	public static final int DS_LOGIN_FAILED = 18100;
    	public static final int DS_AUTHENICATION_TIMEOUT = 18101;
    	public static final int DS_NOT_REGISTERED_WITH_DS = 18254;
    	public static final int DS_UNEXPECTED_ERROR = 18001;
    	public static final int DS_LOGIN_NOT_REQUIRED = 18052;
    	public static final int DS_INHERITED_HISTORY_CONNECTION = 18408;

        public static final int GOGO_BELOW_10000_FEET_ERROR = 23009;
		

    	// EAP related error codes
		public static final int EAP_ACA_AUTHENTICATION_FAILURE = 21505;
    	/**
    	 * The EAP band follows the same ...001 failure and ...050 success endings as other groups,
    	 * and 21505 parallels GIS_ACA_CRED_AUTH_REJECTED at 17505.
    	 */
    	public static final int EAP_AUTHENTICATION_FAILURE = 21001;
    	public static final int EAP_EXPIRED_CERTIFICATE_FAILURE = 21002;
    	public static final int EAP_AUTHENTICATION_SUCCESS = 21050;
   	
    	//Generic error codes
    	public static final int AUTHENICATION_TIMEOUT = 17102;
    		
}
