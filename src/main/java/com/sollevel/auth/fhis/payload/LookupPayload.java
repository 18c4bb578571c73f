/*
 * Holds the SSID and BSSID of the network to look up; FHISLookupState reads both on entry and
 * records them in its accumulator.
 */
package com.sollevel.auth.fhis.payload;

import com.sollevel.statemachine.OMPayload;

public class LookupPayload extends OMPayload
{
    private String mBssid;
    private String mSsid;

    public LookupPayload(String ssid, String bssid)
    {
        this.mSsid = ssid;
        this.mBssid = bssid;
    }

    public String getSsid()
    {
        return mSsid;
    }

    public String getBssid()
    {
        return mBssid;
    }
}
