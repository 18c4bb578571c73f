/*
 * Value holder for one Demeter event: its type, the WiFi networks involved, a frequency, current
 * and base session ids and a no-connect reason code. All are set by the constructor and only read
 * afterwards through getters; the fields are not final, but no setter exists.
 */
package com.sollevel.events;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.demeter.EnumDemeterEventType;

import java.util.List;

public class OMDemeterPerceptronEvent extends OMEvent{

    private EnumDemeterEventType mEventType;
    private List<WiFiNetwork> mWifiNetworkList;
    private double mFrequency;
    private String mCurrentSessionId;
    private String mBaseSessionId;
    private int mNoConnectReason;

    public OMDemeterPerceptronEvent(EnumDemeterEventType eventType, List<WiFiNetwork> wifiNetworkList,
                                    double frequency, String currentSessionId, String baseSessionId,
                                    int noConnectReason)
    {
        mEventType = eventType;
        mFrequency = frequency;
        // The caller's list is kept by reference, not copied, so changes made to it after the
        // event is built show through getWifiNetworkList.
        mWifiNetworkList = wifiNetworkList;
        mCurrentSessionId = currentSessionId;
        mBaseSessionId = baseSessionId;
        mNoConnectReason = noConnectReason;
    }

    public EnumDemeterEventType getEventType() {
        return mEventType;
    }

    public double getFrequency() {
        return mFrequency;
    }

    public List<WiFiNetwork> getWifiNetworkList() {
        return mWifiNetworkList;
    }

    public String getCurrentSessionId() {
        return mCurrentSessionId;
    }

    public String getBaseSessionId() {
        return mBaseSessionId;
    }

    public int getNoConnectReason() {
        return mNoConnectReason;
    }
}
