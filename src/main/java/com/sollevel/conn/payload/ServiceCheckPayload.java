/*
 * Carries the state for a service check on a network: whether this is a retry, how long to wait
 * before retrying, the AuthService used last and an untyped extras object. AmIOn entries,
 * AuthServices and a captive-portal flag are set afterwards.
 */
package com.sollevel.conn.payload;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.data.inflightv2.AuthService;
import com.sollevel.util.AmIOnEntry;

import java.util.LinkedList;
import java.util.List;

public class ServiceCheckPayload extends ConnectivityPayload {
	
	private List<AmIOnEntry> mAmIOnEntries;
	/**
	 * Starts empty and is never null, so getAuthServices never returns null.
	 */
	private List<AuthService> mAuthServices = new LinkedList<AuthService>();
	/**
	 * A value of -1 means no retry interval was given; only the six-argument constructor replaces
	 * it.
	 */
	private int mRetryAfterSeconds = -1;
	private boolean mIsRetry;
	private boolean mIsBehindCaptivePortal;
	private AuthService mLastUsedAuthService = null;
	/**
	 * Returned unchanged by getExtras, so callers must know its type in order to cast it.
	 */
	private Object mExtras;
	
	public ServiceCheckPayload(EnumConnectionMode connectionMode, 
			BaseNetwork network, boolean isRetry) {
		super(connectionMode, network);
		mIsRetry = isRetry;
	}
	
	public ServiceCheckPayload(EnumConnectionMode connectionMode, 
			BaseNetwork network, boolean isRetry, int retry, AuthService lastUsedAhmProvider, Object extras) {
		super(connectionMode, network);
		mIsRetry = isRetry;
		mRetryAfterSeconds = retry;
		mLastUsedAuthService = lastUsedAhmProvider;
		mExtras = extras;
	}

	public List<AmIOnEntry> getAmIOnEntries() {
		return mAmIOnEntries;
	}
	
	public boolean isRetry() {
		return mIsRetry;
	}

	public void setAmIOnEntries(List<AmIOnEntry> amionEntries) {
		mAmIOnEntries = amionEntries; 
	}
	
	public boolean isBehindCaptivePortal() {
		return mIsBehindCaptivePortal;
	}

	public void setBehindCaptivePortal(boolean isBehindCaptivePortal) {
		this.mIsBehindCaptivePortal = isBehindCaptivePortal;
	}

	public Object getExtras() {
		return mExtras;
	}

	public int getRetryInterval() {
		return mRetryAfterSeconds;
	}

	public List<AuthService> getAuthServices() {
		return mAuthServices;
	}

	/**
	 * Appends to the existing list instead of replacing it, so two calls keep both lists. A null
	 * argument makes addAll throw NullPointerException.
	 */
	public void setAuthServices(List<AuthService> authServices) {
		this.mAuthServices.addAll(authServices);
	}

	public AuthService getLastUsedAuthService() {
		return mLastUsedAuthService;
	}
}
