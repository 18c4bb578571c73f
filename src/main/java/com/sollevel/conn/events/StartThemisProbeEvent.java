/*
 * Hands an ordered set of probe objects to the state machine in a ThemisProbePayload;
 * LinkedHashSet keeps insertion order and holds no duplicates.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.payload.ThemisProbePayload;
import com.sollevel.themis.probe.ThemisProbeObject;

import java.util.LinkedHashSet;

public class StartThemisProbeEvent extends ConnectivityEvent {
    
    public StartThemisProbeEvent(LinkedHashSet<ThemisProbeObject> probes) {
        super("StartThemisProbeEvent");
        mPayload = new ThemisProbePayload(probes);   
    }
}
