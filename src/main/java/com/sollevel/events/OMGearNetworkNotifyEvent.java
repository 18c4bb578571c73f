package com.sollevel.events;

/**
 * OMGearNetworkNotifyEvent notifies that an add-network completed
 * for a gear network
 *
 */
public class OMGearNetworkNotifyEvent extends OMGearEvent {
    /**
     * constructor with the SSID of the network having add-netwk completed
     * @param ssid: name of the network with wpa supplicant
     */
    public OMGearNetworkNotifyEvent(String ssid) {
        // The SSID is stored in OMGearEvent and read back via getSsid().
        super(ssid);
    }
}
