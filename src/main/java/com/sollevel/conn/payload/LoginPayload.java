/*
 * Gathers what a login to a WiFi network needs. The AmIOn result is fixed at construction.
 * Credentials, AmIOn entries, ISEEL key data, FHIS login data and several AuthService API
 * endpoints are added afterwards through setters. Every field except the result stays null until
 * its setter runs, so callers must set whatever the login path reads before passing the payload
 * on. The getters return the stored references unchanged.
 */
package com.sollevel.conn.payload;

import com.sollevel.auth.fhis.data.FhisLoginData;
import com.sollevel.conn.Credentials;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.data.inflightv2.AuthService;
import com.sollevel.util.AmIOnEntry;

import java.util.ArrayList;

/**
 * Payload containing details for when we are about to login to the network.
 */
public class LoginPayload extends ConnectivityPayload {

	private final AmIOnResult mAmIOnResult;
	
	private ArrayList<AmIOnEntry> mAmIonList;
	private Credentials mCredentials;
	private String mISEELPublicKey;
	private String mISEELKeyVersion;
	private String mISEELAlgorithm;
	private FhisLoginData mFhisLoginInfo;
	/**
	 * Written by setAuthDeviceApi and read by getInflightAuthApi; the two method names do not
	 * match.
	 */
	private AuthService.Api mAuthDeviceApi;
	/**
	 * Written by setInflightAuthCheckApi and read by getInflightAuthCheckApi.
	 */
	private AuthService.Api mAuthCheckApi;
	private AuthService.Api mCaptchaRequestApi;
	private AuthService.Api mCaptchaValidateApi;
	private AuthService.Api mFlightInfoApi;
	
	public LoginPayload(EnumConnectionMode connectionMode, WiFiNetwork network, AmIOnResult result) {
		super(connectionMode, network);
		mAmIOnResult = result;
	}
	
	public AmIOnResult getAmIOnResult() {
		return mAmIOnResult;
	}
	
	/**
	 * Returns the list reference given to setAmIonList, or null if it was never set.
	 */
	public ArrayList<AmIOnEntry> getAmIonList() {
		return mAmIonList;
	}
	
	public void setAmIonList(ArrayList<AmIOnEntry> amIonList) {
		mAmIonList = amIonList;
	}
	
	public Credentials getCredentials() {
		return mCredentials;
	}
	
	public FhisLoginData getFhisLoginData() {
		return mFhisLoginInfo;
	}
	
	/**
	 * Stores the value that getFhisLoginData returns; the setter and getter names differ.
	 */
	public void setFhisLoginInfo(FhisLoginData fhisInfo) {
		mFhisLoginInfo = fhisInfo;
	}
	
	public String getISEELPublicKey() {
		return mISEELPublicKey;
	}
	
	public void setISEELPublicKey(String publicKey) {
		mISEELPublicKey = publicKey;
	}

	public String getISEELKeyVersion() {
		return mISEELKeyVersion;
	}
	
	public void setISEELKeyVersion(String keyVersion) {
		mISEELKeyVersion = keyVersion;
	}
	
	public String getISEELAlgorithm() {
		return mISEELAlgorithm;
	}
	
	public void setISEELAlgorithm(String algorithm) {
		mISEELAlgorithm = algorithm;
	}
	
	public void setAuthDeviceApi(AuthService.Api api) {
		this.mAuthDeviceApi = api;
	}
	
	public void setInflightAuthCheckApi(AuthService.Api api) {
		this.mAuthCheckApi = api;
	}
	
	/**
	 * Returns the API stored by setAuthDeviceApi, not one stored by any setter named after this
	 * getter.
	 */
	public AuthService.Api getInflightAuthApi() {
		return mAuthDeviceApi;
	}
	
	public AuthService.Api getInflightAuthCheckApi() {
		return mAuthCheckApi;
	}
	
	public AuthService.Api  getCaptchaRequestApi() { 
    	return mCaptchaRequestApi;
    	}
    
    public void setCaptchaRequestApi(AuthService.Api api) {
    	mCaptchaRequestApi = api;
    }
        
    public AuthService.Api  getCaptchaValidateApi() { 
		return mCaptchaValidateApi;
	}
    
    public void setCaptchaValidateApi(AuthService.Api api) {
    	mCaptchaValidateApi = api;
    }

	/**
	 * Credentials have no constructor argument, so this setter is the only way to supply them.
	 */
	public void setCredentials(Credentials cred) {
		mCredentials = cred;
	}

	public AuthService.Api getFlightInfoApi() {
		return mFlightInfoApi;
	}

	public void setFlightInfoApi(AuthService.Api flightInfoApi) {
		mFlightInfoApi = flightInfoApi;
	}
}
