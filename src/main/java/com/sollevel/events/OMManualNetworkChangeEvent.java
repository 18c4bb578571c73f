/*
 * Analytics event carrying a list of manual network names.
 */
package com.sollevel.events;

import java.util.ArrayList;
import java.util.List;

public class OMManualNetworkChangeEvent extends OMConnectionAnalyticsBaseEvent {

    List<String> mManualNetworks = new ArrayList<String>();

    public OMManualNetworkChangeEvent(List<String> manualNetworks) {
        // A null list leaves the event with an empty list; otherwise entries are copied, though
        // getManualNetworks hands out the internal list itself.
        if (manualNetworks != null) {
            mManualNetworks.addAll(manualNetworks);
        }
    }

    public List<String> getManualNetworks() {
        return mManualNetworks;
    }
}
