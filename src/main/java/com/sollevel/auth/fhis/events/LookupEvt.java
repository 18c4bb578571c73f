/*
 * Event named "LookupEvt" that carries an SSID and BSSID in a LookupPayload, the payload type
 * FHISLookupState reads on entry.
 */
package com.sollevel.auth.fhis.events;

import com.sollevel.auth.fhis.payload.LookupPayload;
import com.sollevel.statemachine.StateMachineEvent;

public class LookupEvt extends StateMachineEvent
{

    public LookupEvt(String ssid, String bssid)
    {
        super("LookupEvt");
        this.mPayload = new LookupPayload(ssid, bssid);
    }
}
