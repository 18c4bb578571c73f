/*
 * Reports the internet connectivity state of a network: whether connectivity was lost, whether
 * login failed, whether the network is behind a captive portal, and its AmIOn entries. Each of the
 * three constructors sets at most one of the first two flags. The other fields start false or
 * null, and only the captive-portal flag and the entries can be set later.
 */
package com.sollevel.conn.payload;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.util.AmIOnEntry;

import java.util.List;

/**
 * A payload for containing the state of internet connectivity.
 * Also contain the information about the AmIOn
 */
public class WalledGardenPayload extends ConnectivityPayload {
	
	private boolean mConnectivityLost = false;
	private boolean mIsLoginFailed = false;
	private List<AmIOnEntry> mAmIOnEntries;
	private boolean mIsBehindCaptivePortal = false;
	
	public WalledGardenPayload(EnumConnectionMode connectionMode, BaseNetwork network) {
		super(connectionMode, network);
	}
	
	public WalledGardenPayload(EnumConnectionMode connectionMode, BaseNetwork network, boolean isLoginFailed) {
		super(connectionMode, network);
		mIsLoginFailed = isLoginFailed;
	}
	
	/**
	 * This constructor differs from the one above only in where the boolean sits: first means
	 * connectivity lost, last means login failed.
	 */
	public WalledGardenPayload(boolean connectivityLost, EnumConnectionMode connectionMode, BaseNetwork network) {
		super(connectionMode, network);
		mConnectivityLost = connectivityLost;
	}
	
	public boolean internetConnectivityLost() {
		return mConnectivityLost;
	}
	
	public boolean isLoginFailed() {
		return mIsLoginFailed;
	}
	
	/**
	 * Null until setAmIOnEntries is called, and otherwise the caller's list reference.
	 */
	public List<AmIOnEntry> getAmIOnEntries() {
		return mAmIOnEntries;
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

}
