/*
 * Login input for FHIS2Authenticator: the SSID, configs tried in list order, and whether to probe
 * when configs run out.
 */
package com.sollevel.auth.fhis2;

import com.sollevel.auth.BaseLoginInfo;

import java.util.LinkedList;
import java.util.List;

public final class FHIS2LoginData extends BaseLoginInfo
{
    public final List<FHISConfig> configs = new LinkedList<FHISConfig>();
    public boolean curationFallback = false;
    public final String ssid;

    public FHIS2LoginData(String ssid)
    {
        this.ssid = ssid;
    }
}
