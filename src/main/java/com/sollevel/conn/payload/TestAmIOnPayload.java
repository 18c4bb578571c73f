/*
 * Configures an AmIOn test on a WiFi network. The list of AmIOn entries to probe and a retry flag
 * are fixed at construction. Auto-redirect, a timeout, a non-portal vicinity value and an
 * AuthService are set afterwards. Values that are never set keep the Java defaults of false, null
 * and 0.0.
 */
package com.sollevel.conn.payload;

import com.sollevel.cmpolicy.TimeoutPolicy;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.data.inflightv2.AuthService;
import com.sollevel.util.AmIOnEntry;

import java.util.List;

public class TestAmIOnPayload extends ConnectivityPayload {
	/**
	 * Holds the caller's list reference rather than a copy.
	 */
	private List<AmIOnEntry> mAmIOnUrlList;
	private boolean mIsRetry;
    private boolean mIsAutoRedirectEnabled;
    /**
     * Null until setTimeout is called; getTimeout returns it unchanged.
     */
    private TimeoutPolicy.Timeout mTimeout;
    private double mNonPortalVicinity;
    /**
     * Holds the AuthService passed to setAuthService, and is null until then.
     */
    private AuthService mInflightUrlMap;

	/**
	 * The ags list becomes the list that getAmIOnUrlList returns.
	 */
	public TestAmIOnPayload(List<AmIOnEntry> ags, EnumConnectionMode connectionMode, WiFiNetwork network, boolean isRetry) {
		super(connectionMode, network);
		mAmIOnUrlList = ags;
		mIsRetry = isRetry;
	}

	public List<AmIOnEntry> getAmIOnUrlList() {
		return mAmIOnUrlList;
	}

	public boolean isRetry() {
		return mIsRetry;
	}

    /**
     * @return the mIsAutoRedirectEnabled
     */
    public boolean isAutoRedirectEnabled()
    {
        return mIsAutoRedirectEnabled;
    }

    /**
     * @param isAutoRedirectEnabled the mIsAutoRedirectEnabled to set
     */
    public void setAutoRedirectEnabled(boolean isAutoRedirectEnabled)
    {
        mIsAutoRedirectEnabled = isAutoRedirectEnabled;
    }

    /**
     * @param timeout the mTimeout to set
     */
    public void setTimeout(TimeoutPolicy.Timeout timeout)
    {
        mTimeout = timeout;
    }

    /**
     * @return the mTimeout
     */
    public TimeoutPolicy.Timeout getTimeout()
    {
        return mTimeout;
    }

    /**
     * @return the mNonPortalVicinity
     */
	public double getNonPortalVicinity() {
		return mNonPortalVicinity;
	}

    /**
     * @param nonPortalVicinity the mNonPortalVicinity to set
     */
	public void setNonPortalVicinity(double nonPortalVicinity) {
		this.mNonPortalVicinity = nonPortalVicinity;
	}

	public AuthService getAuthService() {
		return mInflightUrlMap;
	}

	public void setAuthService(AuthService inFlightUrlMap) {
		this.mInflightUrlMap = inFlightUrlMap;
	}
}
