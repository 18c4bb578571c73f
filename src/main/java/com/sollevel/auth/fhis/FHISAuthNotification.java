package com.sollevel.auth.fhis;

import com.sollevel.auth.AuthNotification;

public class FHISAuthNotification extends AuthNotification {

    /**
     * The 22000-range codes are passed to the parent class and must not clash with other
     * authenticator codes.
     */
    public static final int FHIS_AM_I_ON_FAILED_AFTER_AUTH      = 22005;

    public static final int FHIS_LOGIN_SUCCEEDED                = 22000;
    public static final int FHIS_NO_CAPTIVE_PAGE_SOURCE_EXISTS  = 22002;

    // Login success or failure error codes for SSID based sniffing
    public static final int FHIS_SSID_DOES_NOT_EXISTS_LOGIN_SUCCEEDED = 22100;
    public static final int FHIS_SSID_DOES_NOT_EXISTS                 = 22101;

    // Login success or failure error codes for Regex based sniffing
    public static final int FHIS_REGEX_DOES_NOT_EXISTS_LOGIN_SUCCEEDED = 22200;
    public static final int FHIS_REGEX_DOES_NOT_EXISTS                 = 22201;

    // Login success or failure error codes for Action ID based sniffing
    public static final int FHIS_ACTION_ID_DOES_NOT_EXISTS_LOGIN_SUCCEEDED   = 22300;
    public static final int FHIS_ACTION_ID_DOES_NOT_EXISTS                   = 22301;



    public FHISAuthNotification(int errorCode) {
        super(errorCode);
    }

    /***
     * Helper function for the shared success test of plain, SSID, REGEX and Action id based authentication
     * @param errorCode the notification code
     * @return true if the code denotes a successful login
     */
    public static boolean isLoginSucceeded(int errorCode) {
        // Only the four success codes count; every other value, including unknown codes, is
        // treated as a failure.
        if ((FHISAuthNotification.FHIS_LOGIN_SUCCEEDED == errorCode) ||
                (FHISAuthNotification.FHIS_SSID_DOES_NOT_EXISTS_LOGIN_SUCCEEDED == errorCode) ||
                (FHISAuthNotification.FHIS_REGEX_DOES_NOT_EXISTS_LOGIN_SUCCEEDED == errorCode) ||
                (FHISAuthNotification.FHIS_ACTION_ID_DOES_NOT_EXISTS_LOGIN_SUCCEEDED == errorCode)
                ) {
            return true;
        }
        return false;
    }
}
