/*
 * Connectivity event named "LoginFailedEvent" whose LoginResultPayload holds the error, auth
 * method, mode, Wi-Fi network, error code list and pay-go disabled flag. LoginSuccessEvent takes
 * identical arguments, so only the event name tells the two apart.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.payload.LoginResultPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectionMode;

import java.util.List;

public class LoginFailedEvent extends ConnectivityEvent{
    
    public LoginFailedEvent(int error, EnumAuthenticationMethod enumAuthenticationMethod, EnumConnectionMode enumConnectionMode, WiFiNetwork wiFiNetwork, List<Integer> errorCodes, boolean isPayGoDisabled) {
        super("LoginFailedEvent");
        mPayload = new LoginResultPayload(error, enumAuthenticationMethod, enumConnectionMode, wiFiNetwork, errorCodes, isPayGoDisabled);
    }
}
