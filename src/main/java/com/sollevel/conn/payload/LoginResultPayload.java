/*
 * Reports the outcome of a login on a WiFi network: an integer result, the authentication method,
 * a list of failover error codes and whether the credentials came from an API. The AuthService is
 * the only field set after construction, and it stays null until setInflightService is called.
 */
package com.sollevel.conn.payload;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.data.inflightv2.AuthService;

import java.util.List;

/**
 * A message to transmit the result of login.
 */
public class LoginResultPayload extends ConnectivityPayload {

	protected final int mResult;
	protected final EnumAuthenticationMethod mAuthMethod;
	/**
	 * Holds the caller's list reference rather than a copy, so later changes to that list show
	 * through the getter.
	 */
	private final List<Integer> mFailoverErrorList;
	private AuthService mInflightService;
	private final boolean mIsCredFromApi;
	
	public LoginResultPayload(int result, EnumAuthenticationMethod authMethod, EnumConnectionMode connectionMode, WiFiNetwork network, List<Integer> failoverErrorList, boolean isCredFromApi) {
		super(connectionMode, network);
		mResult = result;
		mAuthMethod = authMethod;
		mFailoverErrorList = failoverErrorList;
		mIsCredFromApi = isCredFromApi;
	}
	
	public int getLoginResult() {
		return mResult;
	}
	
	public EnumAuthenticationMethod getAuthMethod() {
		return mAuthMethod;
	}
	
	public List<Integer> getFailoverErrorList() {
		return mFailoverErrorList;
	}
	
	public boolean IsCredFromApi() {
		return mIsCredFromApi;
	}
	

	public AuthService getInflightService() {
		return mInflightService;
	}

	public void setInflightService(AuthService inflightService) {
		this.mInflightService = inflightService;
	}
}
