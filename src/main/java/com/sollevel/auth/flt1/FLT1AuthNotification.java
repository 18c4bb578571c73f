/*
 * Wraps an authentication result code for broadcast; FLT1Authenticator builds one from a success
 * event's connect code or a failure event's error code, and the constants below name the codes in
 * this family.
 */
package com.sollevel.auth.flt1;

import com.sollevel.auth.AuthNotification;

/**
 *  AuthNotification used by the Authenticator to notify the result of an
 *  authentication operation to the ConnectionManager.
 */
public class FLT1AuthNotification extends AuthNotification {

    /**
     * No range check is made here; any int is passed to the superclass.
     */
    public FLT1AuthNotification(int connectCode) {
        super(connectCode);
    }

    
    public static final int FLT1_DEVICE_ALREADY_ACTIVATED   = 26000;
    public static final int FLT1_INTERNAL_ERROR             = 26001;
    public static final int FLT1_ACTIVATE_DEVICE_URL_UNAVAILABLE = 26003;
    public static final int FLT1_ACTIVATION_STATE_URL_UNAVAILABLE = 26004;
    public static final int FLT1_LOGIN_FAILED             = 26005;
    public static final int FLT1_PROTOCOL_ERROR             = 26010;
    public static final int FLT1_CONNECTION_SUCCESS         = 26050;
    public static final int FLT1_AUTHENICATION_TIMEOUT = 26102;


}
