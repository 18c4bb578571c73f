package com.sollevel.auth.flt2.events;

import com.sollevel.auth.flt2.payload.CaptchaLaunchPayload;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * Moves the authenticator from lookup to CAPTCHA display.
 * Populated params:
 *     OriginServer, ConfigResponse: constructor
 *     Network name: setNetworkName()
 */
public class CaptchaLaunchEvent extends StateMachineEvent
{
    /**
     * The network name is not known to the event's creator, so the authenticator adds it through
     * setNetworkName before the display state acts.
     */
    public CaptchaLaunchEvent(final String originServer, final String configResponse) {
        super("CaptchaLaunchEvent");
        mPayload = new CaptchaLaunchPayload(originServer, configResponse);
    }

    public void setNetworkName(final String networkName) {
        ((CaptchaLaunchPayload) mPayload).setNetworkName(networkName);
    }
}
