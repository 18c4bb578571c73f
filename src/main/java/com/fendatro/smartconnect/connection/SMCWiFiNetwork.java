/*
 * Wraps one Wi-Fi network for the connection layer. The package-private constructor copies a
 * library WiFiNetwork once, converting its access type and connection status codes. After that the
 * object acts mostly as a value, with a few setters for credentials, keys, flags and a connection
 * timestamp. Identity rests only on SSID and BSSID. Security support is inferred from substrings
 * of the capabilities and security strings, usage type from access-type prefixes, and QoE numbers
 * from an optional QoE object, with -1 meaning none.
 */
package com.fendatro.smartconnect.connection;

import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.fendatro.smartconnect.credential.SMCCredential;
import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.themis.QoE;
import com.sollevel.util.StringUtil;

public class SMCWiFiNetwork extends SMCNetwork
{
    // Security and capability names used for network connections
    public static final String CAPABILITY_PSK =         "-PSK-";
    public static final String CAPABILITY_WEP =         "WEP";
    public static final String IEEE8021X =              "8021X";
    public static final String OPEN =                   "Open";
    public static final String EAP =                    "EAP";
    /**
     * Same string as CAPABILITY_WEP, so requiresPsk and supportsWep both look for the same "WEP"
     * substring.
     */
    public static final String WEP =                    CAPABILITY_WEP;
    public static final String WPA =                    "WPA";
    public static final String WPA2 =                   "WPA2";

	/**
	 * Empty-string defaults keep hashCode and the capability checks working on an instance built
	 * with the no-arg constructor before any setter runs.
	 */
	private String   		mAccessType                 = "";
    private String   		mBssid                      = "";
    private String   		mCapabilities               = "";
    private String   		mCaptchaUrl                 = "";
    private String			mDirId                      = "";
    private String   		mPreAuthActionCommand       = "";
    private String   		mSecurity                   = "";
    private String			mSsid                       = "";
    private String 			mTncMessage                 = "";
    private String 			mWifiKey                    = "";

    private boolean mDirectoryNetwork           = false;
    private boolean mIsBlackListedInPreAuth     = false;
    private boolean mIsExclusive                = false;
    private boolean mIsHidden                   = false;
    private boolean mIsIpassIdentifiedNetwork   = false;
    private boolean mIsManagedQoE               = false;
    private boolean mIsMovingNetwork            = false;
    private boolean mIsPreferredNetwork         = false;
    private boolean mIsThemisStatusKnown        = false;
    private boolean mIsThemisDefinedNetwork     = false;
    private boolean mIsThemisFalsePositiveNetwork   = false;
    private boolean mIsThemisTruePositiveNetwork    = false;
    private boolean mIsUserProbeEnabled         = false;
    private boolean mRemoveNetworkAllowed       = false;
    private boolean mRequiresAuthentication     = false;
    private boolean mRequiresCredentials        = false;
    private boolean mIsAutoConnectable          = false;

    //Measured value that estimates the probability that
    //this network connection has direct access to the cloud
    private int mConfidence                     = -1;
    /**
     * Holds the code already converted by SMCConnectionUtil.getConnectionStatusCode in the
     * converting constructor; stays 0 for instances built any other way.
     */
    private int mConnectionStatus               = 0;
    /**
     * The -1 defaults stand for "not known" until the converting constructor copies real values
     * from a WiFiNetwork.
     */
    private int mPredictedSuccess               = -1;
    private int mSignalLevel                    = -1;
    private int mThemisRankingStatus            = -1; //TODO: Seems to be set, but unused

    /**
     * The converting constructor never fills this; only setCredential and clone assign it.
     */
    private SMCCredential   mCredential         = null;
    /**
     * Stays null unless getThemisQoE supplied an object; the QoE getters then return -1 and
     * hasHistoricQoE returns false.
     */
    private QoE             mQoE                = null;

    /**
     * Set only through the package-private setConnectionTimeStamp; neither constructor nor clone
     * assigns it, so a clone starts at 0.
     */
    private long mConnectionTimeStamp           = 0;

    private boolean mMarkedForFHIS2UserProbe = false;
    private String mRedirectionUrl      = null;

    /**
     * Bucket count passed to WifiManager.calculateSignalLevel, which gives UI levels from 0 to 3.
     */
    private static final int UI_SIGNAL_LEVELS = 4;

    /**
     * Leaves every field at its declared default; clone relies on this and then copies the fields
     * across one by one.
     */
    public SMCWiFiNetwork()
    {
        super( "wifi" );
    }

    /**
     * Reads each value from the source once, so later changes to that WiFiNetwork are not seen
     * here; a null network throws NullPointerException at the first getter call.
     */
    SMCWiFiNetwork( WiFiNetwork network )
    {
        super( "wifi" );
        
        // The access type is converted by NetworkUtil.getAccessProcedure, and getUsageType later
        // matches the result by prefix.
        mAccessType                 = NetworkUtil.getAccessProcedure(network.getAccessType());
        mBssid                      = network.getBSSID();
        mCapabilities               = network.getCapabilities();
        mCaptchaUrl                 = network.getCaptchaURL();
        mConnectionStatus           = SMCConnectionUtil.getConnectionStatusCode( network.getConnectionStatus() );
        mDirId                      = network.getDirID();
        // Always reset to empty here; within this class only clone copies it afterwards.
        mPreAuthActionCommand       = "";
        mSecurity                   = network.getSecurity();
        mSsid                       = network.getSSID();
        mWifiKey                    = network.getWifiKey();

        mDirectoryNetwork           = network.isDirectoryNetwork();
        mIsIpassIdentifiedNetwork   = network.isIpassIdentifiedNetwork();
        mIsBlackListedInPreAuth     = network.isBlackListedInPreAuth();
        mIsExclusive                = network.isExclusive();
        mIsThemisStatusKnown        = network.isThemisStatusKnown();
        mIsThemisDefinedNetwork     = network.isThemisDefinedNetwork();
        mIsThemisFalsePositiveNetwork = network.isThemisFalsePositiveNetwork();
        mIsThemisTruePositiveNetwork = network.isThemisTruePositiveNetwork();
        // Worked out once from the source network, so a later setSsid call does not change this
        // flag.
        mRemoveNetworkAllowed       = isRemoveNetworkConfigAllowed(network);
        mRequiresAuthentication     = network.supportsAuthentication();
        mRequiresCredentials        = network.requiresUsernamePassword();

        mConfidence                 = network.getThemisDerivedConfidence();
        mSignalLevel                = network.getSignalLevel();
        mThemisRankingStatus        = network.getThemisRankingStatus();

        mTncMessage                 = network.getTCMsg();
        
        mPredictedSuccess           = network.getBestThemisPredictedSuccess();
        mIsMovingNetwork            = network.isMovingNetwork();
        mQoE                        = network.getThemisQoE();
        mIsManagedQoE               = network.getManagedQoEFlag();
        mIsHidden                   = network.isHidden();
        mIsPreferredNetwork         = network.isPreferred();
        mIsUserProbeEnabled         = network.isUserProbeEnabled();
        mIsAutoConnectable          = network.isAutoConnectable();
        mMarkedForFHIS2UserProbe    = network.isMarkedForFHIS2UserProbe();
        mRedirectionUrl             = network.getRedirectionUrl();
    }

    /**
     * Determines whether or not the app may remove the network configuration.
     * Only networks with a non-empty SSID that are directory networks, identified by Themis
     * as true positive, or have no security qualify.
     * 
     * @return true if the network configuration may be removed, false otherwise.
     */
    private boolean isRemoveNetworkConfigAllowed(WiFiNetwork network)
    {
        // Evaluation short-circuits: a null or empty SSID returns false before the other tests
        // run. For example, an open network with an empty SSID is not removable, while an open one
        // named "Cafe" is.
        return !StringUtil.isNullOrEmpty(network.mSsid) && 
                    (network.isDirectoryNetwork() || 
                    network.isThemisTruePositiveNetwork() || 
                    !network.hasSecurity());
    }

    @Override
    public synchronized SMCWiFiNetwork clone()
    {
        // Makes a shallow copy: strings and primitives are copied, but mCredential and mQoE are
        // shared by reference, so changes inside those objects show in both copies.
        SMCWiFiNetwork n            = new SMCWiFiNetwork();

        n.mSsid                     = mSsid;
        n.mBssid                    = mBssid;
        n.mCapabilities             = mCapabilities;
        n.mSecurity                 = mSecurity;
        n.mWifiKey                  = mWifiKey;
        n.mAccessType               = mAccessType;
        n.mSignalLevel              = mSignalLevel;
        n.mConfidence               = mConfidence;
        n.mDirectoryNetwork         = mDirectoryNetwork;
        n.mIsIpassIdentifiedNetwork = mIsIpassIdentifiedNetwork;
        n.mRemoveNetworkAllowed     = mRemoveNetworkAllowed;
        n.mRequiresAuthentication   = mRequiresAuthentication;
        n.mCaptchaUrl               = mCaptchaUrl;
        n.mDirId                    = mDirId;
        n.mRequiresCredentials      = mRequiresCredentials;
        n.mThemisRankingStatus      = mThemisRankingStatus;
        n.mIsThemisTruePositiveNetwork = mIsThemisTruePositiveNetwork;

        n.mIsBlackListedInPreAuth = mIsBlackListedInPreAuth;
        n.mIsThemisFalsePositiveNetwork = mIsThemisFalsePositiveNetwork;
        n.mIsThemisDefinedNetwork = mIsThemisDefinedNetwork;
        n.mIsExclusive = mIsExclusive;
        n.mConnectionStatus = mConnectionStatus;
        n.mPreAuthActionCommand = mPreAuthActionCommand;
        n.mTncMessage = mTncMessage;
        n.mPredictedSuccess = mPredictedSuccess;
        n.mCredential = mCredential;
        n.mIsMovingNetwork = mIsMovingNetwork;
        n.mQoE = mQoE;
        n.mIsManagedQoE = mIsManagedQoE;
        n.mIsHidden = mIsHidden;
        n.mIsPreferredNetwork = mIsPreferredNetwork;
        n.mIsUserProbeEnabled = mIsUserProbeEnabled;
        n.mIsThemisStatusKnown = mIsThemisStatusKnown;
        n.mIsAutoConnectable = mIsAutoConnectable;
        n.mMarkedForFHIS2UserProbe = mMarkedForFHIS2UserProbe;
        n.mRedirectionUrl   = mRedirectionUrl;

        return n;
    }

    /**
     * ssid and bssid (through hashCode) are the only data used to determine equivalence of networks
     */
    @Override
    public boolean equals(Object o)
    {
        // Compares hash codes and then the SSID and BSSID strings themselves, so distinct
        // networks with colliding hashes do not compare equal. Any change here must keep hashCode
        // consistent with it.
        boolean isEqual = o != null &&
            o instanceof SMCWiFiNetwork &&
            this.hashCode() == o.hashCode() &&
            TextUtils.equals(mSsid, ((SMCWiFiNetwork) o).mSsid) &&
            TextUtils.equals(mBssid, ((SMCWiFiNetwork) o).mBssid);

        return isEqual;
    }

    @Override
    public int hashCode()
    {
        // Combines the SSID and BSSID hashes; equals also compares the strings, so colliding
        // hashes do not make two networks the same. A null mSsid or mBssid, possible after the
        // constructor, setSsid or setBssid, throws NullPointerException here.
        return 31 * mSsid.hashCode() + mBssid.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Gives output such as "Cafe(bssid): sec=WPA2 lvl=-60 cap=[ESS] acc=FH". " ocn=" and the
        // confidence are added only for iPass-identified networks, and null fields print as
        // "null".
        sb.append(mSsid).append("(").append(mBssid).append("):");
        sb.append(" sec=").append(mSecurity);
        sb.append(" lvl=").append(mSignalLevel);
        sb.append(" cap=").append(mCapabilities);
        sb.append(" acc=").append(mAccessType);
        if (mIsIpassIdentifiedNetwork)
        {
            sb.append(" ocn=").append(mConfidence);
        }
        return sb.toString();
    }


//***** Getters & Setters *********************************************************************
	public String getAccessType()			 	{ return mAccessType; }
    public String getBssid()            		{ return mBssid; }
    public String getCapabilities()     		{ return mCapabilities; }
    public String getCaptchaUrl()       		{ return mCaptchaUrl; }

    @Deprecated
    public int getConfidence()           		{ return mConfidence; }
    public int getConnectionStatus()     		{ return mConnectionStatus; }

    public SMCCredential getCredential()    	{ return mCredential; }
    /**
     * Stored by reference; callers attach the credential here because the converting constructor
     * never sets one.
     */
    public void setCredential( SMCCredential credential )
    {
        mCredential = credential;
    }

    public String getDirId()      		{ return mDirId; }
    public boolean getManagedQoEFlag()  		{ return mIsManagedQoE; }
    public int getPredictedSuccess()		    { return mPredictedSuccess; }
    public boolean getPreferredFlag()   		{ return mIsPreferredNetwork; }
    /**
     * Each QoE getter returns -1 when mQoE is null; use hasHistoricQoE to tell a missing history
     * apart from measured values.
     */
    public long getQoEDownloadSpeed()
    {
        return mQoE != null ? mQoE.getDownloadSpeed() : -1;
    }
    
    public int getQoELatency()
    {
        return mQoE != null ? mQoE.getLatency() : -1;
    }
    
    public long getQoEUploadSpeed()
    {
        return mQoE != null ? mQoE.getUploadSpeed() : -1;
    }
    
    public int getQoePacketLoss()
    {
        return mQoE != null ? mQoE.getPacketLoss() : -1;
    }
    
    public String getSecurity()                 { return mSecurity; }
    public int getSignalLevel()                 { return mSignalLevel; }
    public String getSsid()                     { return mSsid; }
    public String getTncMessage()               { return mTncMessage; }
    /**
     * Treats mSignalLevel as an RSSI and maps it through calculateSignalLevel onto levels 0 to 3.
     */
    public int getUiSignalLevel()               { return WifiManager.calculateSignalLevel(mSignalLevel, UI_SIGNAL_LEVELS); }
    public String getWifiKey()                  { return mWifiKey; }

    public void setWifiKey( String wifiKey )    { mWifiKey = wifiKey; }

    public boolean hasHistoricQoE()             { return mQoE != null; }

    public boolean isAssessSupported()
    {
        // A Themis true-positive flag alone does not turn assessment on; only directory,
        // Themis-defined or false-positive networks do.
        return mDirectoryNetwork || mIsThemisDefinedNetwork || mIsThemisFalsePositiveNetwork;
    }

    public boolean isBlackListedInPreAuth()     { return mIsBlackListedInPreAuth; }
    public boolean isFalsePositiveNetwork()     { return mIsThemisFalsePositiveNetwork; }
    public boolean isHidden()                   { return mIsHidden; }
    public boolean isIpassNetwork()             { return mIsIpassIdentifiedNetwork; }

    /**
     * @return 1 for Secured networks, 2 for Online networks, 0 otherwise
     */
    public int getUsageType()
    {
        // Prefix checks are case-sensitive and run in order: an access type of "GIS" gives 1, "FH"
        // gives 2, and "gi", an unmatched prefix, or any network that is not iPass-identified
        // gives 0.
        int usageType = 0;
        String accessProtocol;
        
        // The assignment inside the condition runs only after the iPass flag is true; a null
        // access type skips both branches and leaves 0.
        if (mIsIpassIdentifiedNetwork && (accessProtocol = mAccessType) != null)
        {
            // GI, GC, CG, FLT1, FLT.2 and 8021x are all Secured Networks
            if (accessProtocol.startsWith("GI") ||
                accessProtocol.startsWith("GC") ||
                accessProtocol.startsWith("CG") ||
                accessProtocol.startsWith("FLT1") ||  
                accessProtocol.startsWith("FLT.2") ||  
                accessProtocol.startsWith("8021x"))  
            {
                usageType = 1;
            }
            // FH and DS are Online Networks
            else if (accessProtocol.startsWith("FH") ||
                     accessProtocol.startsWith("DS"))
            {
                usageType = 2;
            }
        }
        
        return usageType;
    }

    public boolean isMovingNetwork()            { return mIsMovingNetwork; }
    public boolean isRemoveNetworkAllowed()     { return mRemoveNetworkAllowed; }
    public boolean isUserProbeEnabled()         { return mIsUserProbeEnabled; }

    public boolean requiresAuthentication()     { return mRequiresAuthentication; }
    public boolean requiresCredentials()        { return mRequiresCredentials; }
    public boolean requiresPsk()
    {
        // These are substring matches, and "WPA2" already contains "WPA", so any WPA-family or WEP
        // security string returns true; a null security returns false.
        return mSecurity != null && (mSecurity.contains(SMCWiFiNetwork.WPA) || mSecurity.contains(SMCWiFiNetwork.WPA2) ||
                                            mSecurity.contains(SMCWiFiNetwork.WEP));
    }
    public void setManagedQoEFlag( boolean bool )           { mIsManagedQoE = bool; }

    public void setPreferredFlag( boolean isPreferred )     { mIsPreferredNetwork = isPreferred; }

    public boolean supportsOpen()
    {
        // Open means none of the three markers appears. For example, "[ESS]" or an empty string
        // counts as open, while "[WPA2-PSK-CCMP][ESS]" does not.
        return !supportsEap() &&
            !supportsPsk() &&
       	    !supportsWep();
    }

    public boolean supportsEap()    { return mCapabilities.contains(EAP); }
    /**
     * A "[WEP]" marker also counts as PSK, so a WEP-only network reports both supportsPsk and
     * supportsWep. A null mCapabilities throws NullPointerException in these three checks.
     */
    public boolean supportsPsk()    { return mCapabilities.contains("PSK") || mCapabilities.contains("[WEP]"); }
    public boolean supportsWep()    { return mCapabilities.contains(CAPABILITY_WEP); }

    /**
     * Short "ssid(bssid):" form of this network
     */
    public String toCompactString()
    {
        return mSsid + "(" + mBssid + "):";
    }

    public long getConnectionTimeStamp()
    {
        return mConnectionTimeStamp;
    }

    /**
     * Package-private, so only code in this package can stamp the connection time.
     */
    void setConnectionTimeStamp(long mConnectionTimeStamp)
    {
        this.mConnectionTimeStamp = mConnectionTimeStamp;
    }
    
    public boolean isThemisStatusKnown()
    {
        return mIsThemisStatusKnown;
    }

    public boolean isThemisTruePositiveNetwork()
    {
        return mIsThemisTruePositiveNetwork;
    }

    public boolean isAutoConnectable()
    {
        return mIsAutoConnectable;
    }

    /**
     * Changing the BSSID or SSID changes both hashCode and equals, so change a network only while
     * it is not a key in a hash-based set or map, or it can no longer be found there.
     */
    public void setBssid(String mBssid) {
        this.mBssid = mBssid;
    }

    public void setSsid(String mSsid) {
        this.mSsid = mSsid;
    }

    public String getRedirectionUrl() { return mRedirectionUrl; }

    /**
     * Copied from the source network by the constructor and by clone; no setter exists for this
     * flag.
     */
    boolean isMarkedForFHIS2UserProbe() {
        return mMarkedForFHIS2UserProbe;
    }
}
