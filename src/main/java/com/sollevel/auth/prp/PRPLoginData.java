/*
 * Carries the ssid, the PRP auth configs and an optional flight-info API, which
 * PRP1Authenticator.login turns into its lookup event.
 */
package com.sollevel.auth.prp;

import com.sollevel.auth.BaseLoginInfo;
import com.sollevel.data.IpassNwRecord;
import com.sollevel.data.inflightv2.AuthService;

import java.util.LinkedList;
import java.util.List;

public class PRPLoginData extends BaseLoginInfo {
	public final String ssid;
	public final List<IpassNwRecord.PRPAuthConfig> prpAuthConfigs = new LinkedList<IpassNwRecord.PRPAuthConfig>();
	public AuthService.Api flightInfoApi;

	public PRPLoginData(String ssid, List<IpassNwRecord.PRPAuthConfig> prpAuthConfigs) {
		this.ssid = ssid;
		// Copies the caller's entries into this list; a null list argument throws
		// NullPointerException.
		this.prpAuthConfigs.addAll(prpAuthConfigs);
	}

	public void setFlightInfoApi(AuthService.Api flightInfoApi) {
		this.flightInfoApi = flightInfoApi;
	}
}
