/*
 * Connectivity event named "LoginSuccessEvent" whose LoginResultPayload holds the error, auth
 * method, mode, Wi-Fi network, error code list and pay-go disabled flag. LoginFailedEvent takes
 * identical arguments, so only the name distinguishes them.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.payload.LoginResultPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectionMode;

import java.util.List;

public class LoginSuccessEvent extends ConnectivityEvent{
    public LoginSuccessEvent(int error, EnumAuthenticationMethod enumAuthenticationMethod, EnumConnectionMode enumConnectionMode, WiFiNetwork wiFiNetwork, List<Integer> errorCodes, boolean isPayGoDisabled) {
        super("LoginSuccessEvent");
        mPayload = new LoginResultPayload(error, enumAuthenticationMethod, enumConnectionMode, wiFiNetwork, errorCodes, isPayGoDisabled);
    }
}
