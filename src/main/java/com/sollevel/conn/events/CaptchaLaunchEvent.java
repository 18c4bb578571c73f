/*
 * Connectivity event named "CaptchaLaunchEvent" whose LoginPayload bundles the mode, Wi-Fi network
 * and AmIOnResult. The constructor takes the network first, but the payload takes the mode first.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.payload.AmIOnResult;
import com.sollevel.conn.payload.LoginPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;

public class CaptchaLaunchEvent extends ConnectivityEvent {

    public CaptchaLaunchEvent(WiFiNetwork wiFiNetwork, EnumConnectionMode enumConnectionMode, AmIOnResult result) {
        super("CaptchaLaunchEvent");
        mPayload = new LoginPayload(enumConnectionMode, wiFiNetwork, result);
    }
}
