/*
 * Models one Wi-Fi network for the connection manager. It holds scan data (SSID, BSSID,
 * capabilities, signal, frequency), the security mode and key, and an ordered list of
 * authentication records built from directory lookups, Themis responses and CM policy. Directory
 * loads and usable Themis responses rebuild mAuthRecordsList, and initNetworkFields then takes
 * record 0 as mNwRec and derives the access types from it. Callers walk the enabled records with
 * hasNextEnabledAuthRecord and getNextEnabledAuthRecord, which move mCurAuthRecPos and swap
 * mNwRec. updateWifiConfiguration and setupSecurity turn the mode, key and EAP settings into an
 * Android WifiConfiguration, and copy() shares the auth record, Themis response and hop-on lists
 * with its source.
 */
package com.sollevel.conn.wlan;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.GroupCipher;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.PairwiseCipher;
import android.net.wifi.WifiConfiguration.Protocol;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiEnterpriseConfig.Eap;
import android.net.wifi.WifiEnterpriseConfig.Phase2;
import android.os.Build;
import android.text.TextUtils;

import com.fendatro.smartconnect.credential.SMCCredential;
import com.sollevel.auth.AuthNetworkRecord;
import com.sollevel.auth.AuthNetworkRecordBuilder;
import com.sollevel.auth.AuthRecordList;
import com.sollevel.auth.fhis.data.FHIS2DBHelper;
import com.sollevel.auth.fhis.data.FHISDBHelper;
import com.sollevel.auth.prp.database.AuthDatabase;
import com.sollevel.auth.prp.database.AuthDatabaseCreator;
import com.sollevel.auth.prp.database.PRPData;
import com.sollevel.cert.CertKey;
import com.sollevel.cert.Certificate;
import com.sollevel.cert.CertificateManager;
import com.sollevel.cmpolicy.CMPolicyManager;
import com.sollevel.conn.BaseNetwork;
import com.sollevel.conn.Credentials;
import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.constants.EnumOMNetworkType;
import com.sollevel.data.CMPolicyXml;
import com.sollevel.data.Config;
import com.sollevel.data.IpassNwListStore;
import com.sollevel.data.IpassNwRecord;
import com.sollevel.data.IpassNwRecordList;
import com.sollevel.data.ManualLogin.ManualLoginNetworkStore;
import com.sollevel.data.PreferredNetworkStore;
import com.sollevel.data.UserPref;
import com.sollevel.data.inflightv2.AuthService;
import com.sollevel.demeter.NoConnectReasonConstant;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMThemisFalsePositiveResponseEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.themis.QoE;
import com.sollevel.themis.ThemisAPResponse;
import com.sollevel.themis.ThemisNetworksResponse;
import com.sollevel.util.Constants;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.StringUtil;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public final class WiFiNetwork extends BaseNetwork implements Comparable<WiFiNetwork>
{
    private static final String TAG = "OM.WiFiNetwork";
    /**
     * BSSID placeholder meaning no BSSID preference; setBssid leaves mBssid unchanged once it
     * holds this value, and matches turns an empty BSSID argument into it.
     */
    public static final String BSSID_ANY = "any";
    public static final int NETWORK_ID_NOT_SET = -1;
    /**
     * Wildcard network ID, visible only in the package; matches lets it pair with any ID, and
     * updateFromScanResult assigns it when no supplicant ID was set.
     */
    static final int NETWORK_ID_ANY = -2;
    /**
     * Key-type values read by setupSecurity for WEP keys: AUTO chooses by the key's shape, ASCII
     * quotes the key, HEX writes it unquoted. WPA keys ignore this type.
     */
    public static final int WIFI_PASSWORD_AUTO = 0;
    public static final int WIFI_PASSWORD_ASCII = 1;
    public static final int WIFI_PASSWORD_HEX = 2;

    /**
     * Match levels returned by matches, ordered so a higher value is a closer match: equal
     * concrete network IDs give EXACT, equal BSSIDs give STRONG, and equal SSIDs with at most one
     * BSSID given give WEAK.
     */
    public static final int MATCH_NONE = 0;
    public static final int MATCH_WEAK = 1;
    public static final int MATCH_STRONG = 2;
    public static final int MATCH_EXACT = 3;

    /**
     * Rank values kept in mRank through setRank; in this class they are only stored and returned.
     */
    public static final int RANK_DISABLED = 0;
    public static final int RANK_SUSPENDED = 1;
    public static final int RANK_LOW = 2;
    public static final int RANK_NEUTRAL = 3;

    public static final String FREQUENCY_UNITS = "MHz";
    public static final String LINK_SPEED_UNITS = "Mbps";

    // Interplay NAI format patterns
    private static String DOMAIN_FORMAT = "%d|Domain|domain";
    /**
     * Together with DOMAIN_FORMAT these are regular expressions that getInnerNai and getOuterNai
     * pass to replaceAll, each an alternation of spellings for one placeholder; getNai instead
     * replaces the literal tokens %u, %a, %p and %d.
     */
    private static String CUSTOMER_PREFIX_FORMAT = "%a|<Prefix>|<prefix>";
    private static String PROVIDER_PREFIX_FORMAT = "%p";
    private static String USERNAME_FORMAT = "%u|Username|username";

    private static final String CAPABILITY_WEP = "WEP";
    private static final String CAPABILITY_PSK = "-PSK-";
    private static final String LOCATION_PROVIDER = "location";

    /**
     * Security bit flags, one bit each; the SEC_BIT_* strings below hold the same values as
     * decimal text, for example 0x00000100 is "256", and android2ipassWifiEncryption combines them
     * with bitwise OR.
     */
    public static final int INT_SEC_BIT_OPEN = 0x00000001; // Open
    public static final int INT_SEC_BIT_OPEN_WEP = 0x00000002; // Open WEP
    public static final int INT_SEC_BIT_8021X_NONE = 0x00000004; // 8021X None
    public static final int INT_SEC_BIT_8021X_WEP = 0x00000008; // 8021X WEP
    public static final int INT_SEC_BIT_PSK_TKIP = 0x00000010; // TKIP
    public static final int INT_SEC_BIT_PSK_AES = 0x00000020; // AES
    public static final int INT_SEC_BIT_8021X_TKIP = 0x00000040; // TKIP + 8021x
    public static final int INT_SEC_BIT_8021X_AES = 0x00000080; // AES + 8021x
    public static final int INT_SEC_BIT_PSK_TKIP_11i = 0x00000100; // TKIP
    public static final int INT_SEC_BIT_PSK_AES_11i = 0x00000200; // AES
    public static final int INT_SEC_BIT_8021X_TKIP_11i = 0x00000400; // TKIP +  8021x
    public static final int INT_SEC_BIT_8021X_AES_11i = 0x00000800; // AES + 8021x
    public static final int INT_SEC_BIT_WPA = 0x00001000; // WPA+
    public static final int INT_SEC_BIT_SHARED_WEP = 0x00002000; // Shared WEP

    public static final String SEC_BIT_OPEN = "1"; // Open
    public static final String SEC_BIT_OPEN_WEP = "2"; // Open WEP
    public static final String SEC_BIT_8021X_NONE = "4"; // 8021X None
    public static final String SEC_BIT_8021X_WEP = "8"; // 8021X WEP
    public static final String SEC_BIT_PSK_TKIP = "16"; // TKIP
    public static final String SEC_BIT_PSK_AES = "32"; // AES
    public static final String SEC_BIT_8021X_TKIP = "64"; // TKIP + 8021x
    public static final String SEC_BIT_8021X_AES = "128"; // AES + 8021x
    public static final String SEC_BIT_PSK_TKIP_11i = "256"; // TKIP
    public static final String SEC_BIT_PSK_AES_11i = "512"; // AES
    public static final String SEC_BIT_8021X_TKIP_11i = "1024"; // TKIP +  8021x
    public static final String SEC_BIT_8021X_AES_11i = "2048"; // AES + 8021x
    public static final String SEC_BIT_WPA = "4096"; // WPA+
    public static final String SEC_BIT_SHARED_WEP = "8192"; // Shared WEP

    /**
     * Security mode names. getScanResultSecurity searches capability strings for them from EAP
     * back to WEP, while setupSecurity and android2ipassWifiEncryption compare mSecurity against
     * them with equals, so mSecurity must hold exactly one of these values to get anything but the
     * default.
     */
    public static final String IEEE8021X = "8021X"; // Corresponds to capability String
    public static final String EAP = "EAP"; // Corresponds to security string
    public static final String WEP = "WEP"; // Corresponds to security string
    public static final String WPA = "WPA"; // Corresponds to security string
    public static final String WPA2 = "WPA2"; // Corresponds to security string
    public static final String OPEN = "Open"; // Corresponds to security string

    /**
     * Values kept in mThemisRankingStatus; isThemisStatusKnown accepts only RESPONSE_AVAILABLE and
     * KNOWN_SUCCESS, so UNKNOWN, IN_PROGRESS and KNOWN_FAIL all keep the Themis reordering from
     * running.
     */
    public static final int THEMIS_RANK_UNKNOWN = -1;
    public static final int THEMIS_RANK_IN_PROGRESS = 1;
    public static final int THEMIS_RANK_RESPONSE_AVAILABLE = 2;
    public static final int THEMIS_RANK_KNOWN_SUCCESS = 50;
    public static final int THEMIS_RANK_KNOWN_FAIL = 100;

    /**
     * Priority of a configured network
     */
    public int mPriority = NETWORK_ID_NOT_SET;

    /**
     * ID used to reference the network on the supplicant
     */
    public int mNetworkID = NETWORK_ID_NOT_SET;
    /**
     * The network SSID. May be double quoted, or simply a list of hex digits
     * representing the raw octets in the network ID
     */
    public String mSsid = "";

    /**
     * The mac address associated with this network
     */
    public String mBssid = "";
    /**
     * Kept in step with mBssid through stripBssid by the constructors and setBssid; clear()
     * empties both.
     */
    public String mStrippedBssid = ""; // No ':' (colons) in bssid
    /**
     * The security capabilities of the network. Corresponds to SCAN_RESULT.capabilities is mSsid was set from scan
     * result
     */
    public String mCapabilities = "";
    /**
     * The security mode of the network
     */
    public String mSecurity = "";
    /**
     * The encryption key of the network. Empty string represents no key
     */
    private String mWifiKey;
    /**
     * The type of the network encryption key. Either Auto, ASCII or Hex
     */
    private int mWifiKeyType;
    
    /**
     * recieved signal strength in dB
     */
    public int mSignalLevel = -100;
    
    /**
     * Signal level for display, set only through setUISignalLevel and carried over by copy(); the
     * clamping in setSignal does not touch it.
     */
    public int mUisignalLevel = -100;
    /**
     * transmit frequency in Mhz
     */
    public double mFrequency = -1;
    /**
     * Flag indicating if the network is disabled (ie. 'enabled=0' in wpa_supplicant.conf)
     */
    public boolean mDisabled = false;
    /**
     * Flag indicating if the network is from the wpa_supplicant configuration (configNetworks)
     */
    public boolean mConfigured = false;
    /**
     * Flag indicating if the network is a "hidden SSID" network (ie. 'scan_ssid=1' in wpa_supplicant.conf)
     */
    public boolean mHiddenSsid = false;
    /**
     * Remote network record
     */
    public IpassNwRecord mNwRec;
    
    /**
     * Credential stored and returned unchanged; copy() assigns the same reference to the copy.
     */
    private SMCCredential mSMCCredential;
    /**
     * Access types derived from mNwRec by setAccessTypes; getAccessType and getAltAccessType
     * report Other instead while mNwRec is null.
     */
    private EnumAuthenticationMethod mAccessType = EnumAuthenticationMethod.Unknown;
    private EnumAuthenticationMethod mAltAccessType = EnumAuthenticationMethod.Unknown;
    /**
     * Public flag read by compareTo so active networks sort ahead of inactive ones.
     */
    public boolean mIsActive = false;
    /**
     * Set true by both directory loaders, loadDirectoryRecord and loadPersonalDirectoryRecord.
     */
    private boolean mIsDirectoryInfoLoaded = false;
    /**
     * EAP inner and outer identities, supplied through setEapInnerIdenity and setEapOuterIdenity
     * and written into the WifiConfiguration by both EAP setup paths, so they must be set before
     * updateWifiConfiguration runs for an EAP network.
     */
    private String mInnerIdentity;
    private String mOuterIdentity;
    
    /**
     * Ordered authentication records tried for this network; record 0 is the default used by
     * initNetworkFields, getBestAuthMethod and getBestNwRecord. Directory loads and the Themis
     * reordering replace the list object, and copy() shares it with the source.
     */
    AuthRecordList mAuthRecordsList = new AuthRecordList(null,false);
    /**
     * Network records from the last IpassNwListStore lookup; the Themis reordering reads the
     * source of its first entry, and addThemisAuthRecord rebuilds records from it for some auth
     * methods.
     */
    private IpassNwRecordList mNwRecList;

    /**
     * Cursor into mAuthRecordsList for getNextEnabledAuthRecord; -1 means iteration has not
     * started, and getCurrentAuthRecord then returns record 0.
     */
    private int mCurAuthRecPos = -1; // points to first auth record by default

    private CMPolicyXml.CMPolicy mCmPolicy = null;
    
    /**
     * Rank and the wall-clock time in milliseconds it was last set; setRank updates both together.
     */
    private int mRank = RANK_NEUTRAL;
    private long mRankTs;
    private int mThemisRankingStatus = THEMIS_RANK_UNKNOWN;
    /**
     * Minimum signal level from Themis, restored to the default by resetThemisFields.
     */
    private int mThemisMinSignalLevel = Constants.DEFAULT_THEMIS_MIN_SIGNAL_LEVEL;
    /**
     * Profile restriction from the Themis response; the value 1 makes
     * modifyAuthRecordsBasedOnThemisResponse take no records from the response.
     */
    private int mProfileRestricted = 0;
    /**
     * Location reported by Themis; set only when both coordinates differ from -181.0, and
     * otherwise left at its previous value.
     */
    private Location mThemisLocation;
    private boolean mIsMovingNetwork = false;
    private String mCaptchaURL;
    private String mTCMsg;
    /**
     * True after loadPersonalDirectoryRecord and false after loadDirectoryRecord.
     */
    private boolean mTempBlacklisted;
    /**
     * When true, the Themis reordering keeps the current auth records in their order and skips the
     * policy filter.
     */
    private boolean mPolicyAuthApplied = false;
    
    /*
     * Store themis network responses
     */
    ArrayList<ThemisNetworksResponse> mThemisNetworksResponse = new ArrayList<ThemisNetworksResponse> ();
    /**
     * Source of the last usable Themis response; resetThemisFields sets it back to null.
     */
    private ThemisAPResponse.Source mThemisDataSource;
    
    /**
     * Access points seen for this SSID, at most one entry per BSSID because AccessPoint equality
     * goes by the BSSID hash; copy() fills this set with cloned entries.
     */
    private HashSet<AccessPoint> mAccessPointList = new HashSet<AccessPoint> ();    
    /**
     * Ordered trail of access points; the String overload of addHopOnAccessPoint skips a BSSID
     * equal to the last entry, and copy() shares the list with the source.
     */
    private ArrayList<AccessPoint> mHopOnAccessPointList = new ArrayList<AccessPoint> ();
    private QoE mQoE;
    
    private String mRedirectionUrl = null;
    
    /**
     * Confidence read by getThemisDerivedConfidence: -1 until OnLoginSuccess sets it to 5.
     */
    private int mNetworkConfidence = -1;
    
    private boolean mIsRoamingAlertShown = false;
   
    /**
     * Set by the Themis reordering: true when no response met the ranking threshold, or when an
     * empty response came for a directory network.
     */
    private boolean mIsThemisFalsePositiveNetwork = false;
    private boolean mIsFalsePositiveNetwork = false;
    private boolean mIsBlackListedInPreAuth = false;
    private boolean mSendFalsePositiveRecord = false;
    
    /**
     * Preferred flag from PreferredNetworkStore or setPreferred; a preferred network is
     * auto-connectable regardless of the other checks. copy() does not assign it.
     */
    private boolean mIsPreferred = false;
  
    // indicates that this network already has Themis results for security and authentication.
    private boolean mCanUseThemisResponse = false;
    /**
     * True after a successful user probe; isIpassIdentifiedNetwork returns true whenever it is
     * set.
     */
    private boolean mUserProbSuccess = false;
    // the network is marked by user preferences to use Themis user probe
    private boolean mIsUserProbeEnabled = false;
    private boolean mIsManagedQoE = false;
    /**
     * Reason code for not connecting; the Themis false-positive path sets it to BLACKLIST_NETWORK.
     */
    private int mNoConnectReason = 0;
    
    /**
     * The default constructor for a WifiNetwork.
     */
    public WiFiNetwork()
    {
        // Starts from an empty SSID and no supplicant ID; mNwRec stays null, so getAccessType
        // reports Other until a record is set.
        super(EnumOMNetworkType.WIFI);
        mSsid = "";
        mNetworkID = NETWORK_ID_NOT_SET;
        mHiddenSsid = false;
        mConnectionStatus = EnumConnectionStatus.DISCONNECTED;
    }

    /**
     * Constructor
     * 
     * @param sr scan result used to construct this WifiNetwork object
     */
    public WiFiNetwork(ScanResult sr)
    {
        // Copies the scan fields, turning null strings into empty ones. mSecurity stays empty and
        // mNwRec null here; updateFromScanResult fills both.
        super(EnumOMNetworkType.WIFI);
        mSsid = StringUtil.null2Empty(sr.SSID);
        mBssid = StringUtil.null2Empty(sr.BSSID);
        mStrippedBssid = stripBssid(mBssid);
        mCapabilities = StringUtil.null2Empty(sr.capabilities);
        mSignalLevel = sr.level;
        mFrequency = sr.frequency;
        mConnectionStatus = EnumConnectionStatus.DISCONNECTED;
    }

    /**
     * Builds a network from separate scan values and also creates a personal network record from
     * the security mode, so unlike the ScanResult constructor mNwRec is non-null and getAccessType
     * returns mAccessType (Unknown) instead of Other.
     */
    public WiFiNetwork(String ssid, String bssid, String capabilities, int signalLevel, double frequency, String security)
    {
        super(EnumOMNetworkType.WIFI);
        // From API 17 on, one pair of surrounding double quotes is removed, so a quoted home
        // becomes home; older versions keep the SSID as given, with null turned into an empty
        // string.
        if (DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            mSsid = stripSsidQuotes(ssid);
        else
            mSsid = StringUtil.null2Empty(ssid);
        mBssid = StringUtil.null2Empty(bssid);
        mStrippedBssid = stripBssid(mBssid);
        mCapabilities = StringUtil.null2Empty(capabilities);
        mSignalLevel = signalLevel;
        mFrequency = frequency;
        mSecurity = security;
        // Must follow the mSecurity assignment, since the personal record's encryption bits come
        // from android2ipassWifiEncryption(mSecurity).
        mNwRec = createThemisPersonalNwRecord();
        mConnectionStatus = EnumConnectionStatus.DISCONNECTED;
    }

    /**
     * Returns the live list that setThemisNetworksResponse refills in place.
     */
    public ArrayList<ThemisNetworksResponse> getThemisNetworksResponse(){
        return mThemisNetworksResponse;
    }

    /**
     * Returns the live set itself; the lock covers only the return.
     */
    public synchronized HashSet<AccessPoint> getAccessPointList(){
        return mAccessPointList;
    }

    /**
     * Ignores empty BSSIDs. HashSet.add keeps an existing equal element, so the old entry for this
     * BSSID is removed first and the new signal and frequency replace it.
     */
    public synchronized void addAccessPoint(String bssid, int signalStrength, double frequency){
        if (StringUtil.isNullOrEmpty(bssid))
            return; //ignore

        //make sure that the same AP do not get into the set
        AccessPoint newAp = new AccessPoint(bssid, signalStrength, frequency);
        mAccessPointList.remove(newAp);
        mAccessPointList.add(newAp);
    }

    /**
     * addAll keeps any entry already present for a BSSID, so unlike addAccessPoint it does not
     * refresh signal or frequency.
     */
    public synchronized void addAccessPoints(HashSet<AccessPoint> aps){
        mAccessPointList.addAll(aps);
    }

    public synchronized void clearAccessPoints(){
        mAccessPointList.clear();
    }

    public synchronized ArrayList<AccessPoint> getHopOnAccessPointList(){
        return mHopOnAccessPointList;
    }

    /**
     * Appends to the trail unless the BSSID is empty or equals the last entry's; only back-to-back
     * repeats are dropped, so A, B, A is kept in full while A, A keeps a single A.
     */
    public synchronized void addHopOnAccessPoint(String bssid, int signalStrength, double frequency){
        if (StringUtil.isNullOrEmpty(bssid))
            return; //ignore
        AccessPoint newAp = new AccessPoint(bssid, signalStrength, frequency);
        if(!mHopOnAccessPointList.isEmpty() &&
                mHopOnAccessPointList.get(mHopOnAccessPointList.size() -1).getBssid().equals(bssid)){
            Log.d(TAG, "Last AP is same with the current one");
            return;
        }
        mHopOnAccessPointList.add(newAp);
    }
    /**
     * Appends without the empty-BSSID and repeat checks of the other overload.
     */
    public synchronized void addHopOnAccessPoint(AccessPoint accessPoint){
        mHopOnAccessPointList.add(accessPoint);
    }
    public synchronized void clearHopOnAccessPoints()
    {
        mHopOnAccessPointList.clear();
    }
    
    /**
     * Records whether the response may be used, then acts only if it may. The response list is
     * refilled in place and the profile restriction stored before
     * modifyAuthRecordsBasedOnThemisResponse runs, because that method reads both. An unusable
     * response leaves the previous list, source, QoE and location as they were.
     */
    public synchronized void setThemisNetworksResponse(Context context, ThemisAPResponse apResponse){
        mCanUseThemisResponse = apResponse.canUse();
        if(mCanUseThemisResponse){
            mThemisNetworksResponse.clear();
            mThemisNetworksResponse.addAll(apResponse.getThemisNetworksResponse());
            mProfileRestricted = apResponse.getProfileRestricted();
            modifyAuthRecordsBasedOnThemisResponse(context);
            mThemisDataSource = apResponse.getSource();
            mIsMovingNetwork = apResponse.isMobile();
            mQoE = apResponse.qoe;
            setThemisLocation(apResponse);
        }
    }
    
    /**
     * Both coordinates must differ from -181.0, a value outside any valid coordinate; otherwise an
     * earlier location is kept. The provider name is only a label on the Location object.
     */
    private void setThemisLocation(ThemisAPResponse apResponse) {
        if (apResponse.getLatitude() != -181.0 && apResponse.getLongitude() != -181.0) {
            mThemisLocation = new Location(LOCATION_PROVIDER);
            mThemisLocation.setLatitude(apResponse.getLatitude());
            mThemisLocation.setLongitude(apResponse.getLongitude());
        }
    }
    
    public ThemisAPResponse.Source getThemisDataSource() 
    {
        return mThemisDataSource;
    }
    
    /**
     * Removes every colon, so aa:bb:cc becomes aabbcc; null gives an empty string, and all other
     * characters, including their case, are kept.
     */
    public String stripBssid(String bssid)
    {
        String strippedBssid = "";

        if (bssid == null)
            return strippedBssid;

        for (int i = 0; i < bssid.length(); i++)
        {
            // Ignore colons ':'
            if (bssid.charAt(i) != ':')
                strippedBssid += bssid.charAt(i);
        }

        return strippedBssid;
    }

    /**
     * Gets the access type of a WifiNetwork by returning either AuthenticationMethod.Other if the network is non-IPass
     * or else it's true access type
     * 
     * @return -- if the network is non-IPass return AuthenticationMethod.Other; otherwise, return access type of the
     * network
     */
    public EnumAuthenticationMethod getAccessType()
    {
        // With no network record the network counts as non-managed, whatever mAccessType holds.
        if (mNwRec == null)
        {
            return EnumAuthenticationMethod.Other;
        }

        return mAccessType;
    }

    /**
     * Gets the access type of a WifiNetwork by returning either AuthenticationMethod.Other if the network is non-IPass
     * or else it's true access type
     * 
     * @param rec IpassNwRecord to determine access type for
     * @return The access type for the IpassNWrecord, or AuthenticationMethod.Other if the network is non-IPass
     */
    public EnumAuthenticationMethod getAltAccessType(IpassNwRecord rec)
    {
        // Returns Other while mNwRec is null, otherwise the stored alternate access type.
        if (mNwRec == null)
        {
            return EnumAuthenticationMethod.Other;
        }
        
        return mAltAccessType;
    }

    /**
     * Empties the scan-derived identity fields and sets signal and frequency to -1; security, key,
     * records and Themis data stay as they are.
     */
    public void clear()
    {
        mSsid = "";
        mBssid = "";
        mStrippedBssid = "";
        mCapabilities = "";
        mSignalLevel = -1;
        mFrequency = -1;
    }

    public boolean ssidDefined()
    {
        return (mSsid != null && mSsid.length() > 0);
    }

    /**
     * Returns the WifiNetwork rank
     * 
     * @return WifiNetwork rank (RANK_DISABLED, RANK_SUSPENDED, RANK_LOW, or RANK_NEUTRAL)
     */
    public int getRank()
    {
        return mRank;
    }

    /**
     * this function is called to get Themis returned ranking status
     * @return Themis ranking status
     */
    public int getThemisRankingStatus(){
        return mThemisRankingStatus;
    }
    
    public double getFrequency(){
    	return mFrequency;
    }
    
    /**
     * Stores the rank together with the current wall-clock time, so getRankTs tells how old the
     * rank is.
     */
    public void setRank(int rank)
    {
        mRank = rank;
        mRankTs = System.currentTimeMillis();
    }

    public void setThemisRankingStatus(int status){
        mThemisRankingStatus = status;
    }
    
    public boolean canUseThemisResponse() 
    {
        return mCanUseThemisResponse;
    }

    public void setThemisMinSignalLevel(int level)
    {
        mThemisMinSignalLevel = level;
    }
    public int getThemisMinSignalLevel()
    {
        return mThemisMinSignalLevel;
    }
    
    public long getRankTs()
    {
        return mRankTs;
    }

    public boolean isUserProbSuccess()
    {
        return mUserProbSuccess;
    }
    
    public boolean isUserProbeEnabled() {
    	return mIsUserProbeEnabled;
    }
    
    public void setUserProbeEnabled(boolean isUserProbeEnabled) {
    	mIsUserProbeEnabled = isUserProbeEnabled;
    }
    
    public void setUserProbSuccess(boolean userProbSuccess)
    {
        mUserProbSuccess = userProbSuccess;
    }
    
    /**
     * Reloads the records for FHIS. The store's record list for the SSID and mSecurity is cloned,
     * its first record gets a fixed auth method string and becomes mNwRec, and auth records are
     * rebuilt from the list. A non-empty security key on that record becomes the Wi-Fi key, a
     * manual-login match marks the list exclusive, and both access types are set to FHIS2 rather
     * than derived from the record.
     */
    public void initFhisNetworkFields(Context context)
    {
        mNwRecList = IpassNwListStore.getInstance(context).getNetworkRecord(mSsid, mSecurity).clone();
        mNwRec = mNwRecList.get(0);
        mNwRec.setAuthMethod("FH.2");
        mAuthRecordsList = AuthNetworkRecordBuilder.getInstance().buildAuthRecords(context, mNwRecList);
        if (mNwRec != null)
        {
            // initialize the wifi key, if editable
            if(mNwRec.getSecurityKey() != null && mNwRec.getSecurityKey().length() > 0)
            {
                mWifiKey = mNwRec.getSecurityKey();
                mNwRec.setAuthMethod("FH.2");
            }
            boolean isExclusive  = ManualLoginNetworkStore.getInstance(context).isManualLoginNetwork(mSsid, mBssid);
            if (isExclusive){
                Log.d(TAG, "N/W is set exclusive from profile ", mSsid);
                mAuthRecordsList.setExclusive(isExclusive);
            }
            setAccessType(EnumAuthenticationMethod.FHIS2);
            setAltAccessType(EnumAuthenticationMethod.FHIS2);
        }
    }
    
    /**
     * Same steps as initFhisNetworkFields, with its own auth method string and DS as both access
     * types. The lookup passes mSecurity as the Android mode name, while
     * loadPersonalDirectoryRecord and the in-range branch of loadDirectoryRecord convert it to
     * security bits first.
     */
    public void initDSNetworkFields(Context context)
    {
        mNwRecList = IpassNwListStore.getInstance(context).getNetworkRecord(mSsid, mSecurity).clone();
        mNwRec = mNwRecList.get(0);
        mNwRec.setAuthMethod("DS.1");
        mAuthRecordsList = AuthNetworkRecordBuilder.getInstance().buildAuthRecords(context, mNwRecList);
        if (mNwRec != null)
        {
            // initialize the wifi key, if editable
            if(mNwRec.getSecurityKey() != null && mNwRec.getSecurityKey().length() > 0)
            {
                mWifiKey = mNwRec.getSecurityKey();
                mNwRec.setAuthMethod("DS.1");
            }
            boolean isExclusive = ManualLoginNetworkStore.getInstance(context).isManualLoginNetwork(mSsid, mBssid);
            if (isExclusive){
                Log.d(TAG, "N/W is set exclusive from profile ", mSsid);
                mAuthRecordsList.setExclusive(isExclusive);
            }
            setAccessType(EnumAuthenticationMethod.DS);
            setAltAccessType(EnumAuthenticationMethod.DS);
        }
    }    

    public void loadPersonalDirectoryRecord(Context context)
    {
        // Loads records as an unknown network, keyed by SSID and the security bits of mSecurity.
        // The Themis response list is replaced by a new empty one rather than cleared, so a copy
        // that shared the old list keeps its entries. After record 0 is applied and the Themis
        // fields are reset, the network is marked temporarily blacklisted and loaded.
        Log.i(TAG, "Loading personal directory record for ", mSsid);
        mNwRecList = IpassNwListStore.getInstance(context).getUnknownNetworkRecord(
                mSsid, android2ipassWifiEncryption(mSecurity)).clone();
        mAuthRecordsList = AuthNetworkRecordBuilder.getInstance().buildAuthRecords(context, mNwRecList);
        mThemisNetworksResponse = new ArrayList<ThemisNetworksResponse> ();
        initNetworkFields();
        resetThemisFields();
        mTempBlacklisted = true;
        mIsDirectoryInfoLoaded = true;
    }

    // If no Themis data is present, set/reset existing themis response related fields to the defaults
    private void resetThemisFields()
    {
        // Leaves mThemisNetworksResponse and mCanUseThemisResponse alone;
        // loadPersonalDirectoryRecord replaces the list itself.
        mThemisMinSignalLevel = Constants.DEFAULT_THEMIS_MIN_SIGNAL_LEVEL;
        mThemisDataSource = null;
        mProfileRestricted = 0;
        mIsMovingNetwork = false;
        mQoE =  null;
    }
    /**
     * Loads directory info for this remote network and determines its home auth AuthenticationMethod network builder
     * 
     * @param context application context
     * @param deviceInRange this parameter must be true if the device is in range of the given ssid
     **/
    public void loadDirectoryRecord(Context context, boolean deviceInRange)
    {

        // Out of range, the lookup uses the Android mode name; in range, it uses the
        // unknown-network lookup with security bits, so WPA2 becomes "512". Exclusivity is set
        // before the Themis reordering so the rebuilt list keeps it. Policy filtering and
        // initNetworkFields run here only when the reordering declines, since the reordering path
        // does both itself.
        Log.i(TAG, "Loading directory record for ", mSsid);
        if (!deviceInRange)
            mNwRecList = IpassNwListStore.getInstance(context).getNetworkRecord(mSsid, mSecurity).clone();
        else{
            String encryptionType = android2ipassWifiEncryption(mSecurity);
            mNwRecList = IpassNwListStore.getInstance(context).getUnknownNetworkRecord(
                    mSsid, encryptionType).clone();
        }
        mIsPreferred = PreferredNetworkStore.getInstance(context).isNetworkPreferred(mSsid);
        mAuthRecordsList = AuthNetworkRecordBuilder.getInstance().buildAuthRecords(context, mNwRecList);
        boolean isExclusive  = ManualLoginNetworkStore.getInstance(context).isManualLoginNetwork(mSsid, mBssid);
        if (isExclusive){
            Log.d(TAG, "N/W is set exclusive from profile ", mSsid);
            mAuthRecordsList.setExclusive(isExclusive);
        }
        
        if (!modifyAuthRecordsBasedOnThemisResponse(context))
        {
            discardPolicyFilteredAuthMethods();
            initNetworkFields();
        }

        mTempBlacklisted = false;
        mIsDirectoryInfoLoaded = true;
    }
    
    // use PRP Data from DB and add to the Auth record list
    private void addPRPMethods(Context context)
    {
        // Returns without changes when the auth database is not available.
        AuthDatabase db = AuthDatabaseCreator.getInstance(context).getDb();
        if(db == null) return;

        List<String> prpDataSupplierId = db.getPRPDataDao().getAuthMethods(mSsid);
        boolean prp1IsSupported = mAuthRecordsList.hasAuthMethod(EnumAuthenticationMethod.PRP1);
        boolean premiumAuthIsSupported = mAuthRecordsList.hasAuthMethod(EnumAuthenticationMethod.getPremiumAuthMethods());
        // Proceeds only when PRP data exists for the SSID and the list already supports PRP1 or a
        // premium auth method.
        if (prpDataSupplierId != null && (prp1IsSupported || premiumAuthIsSupported))
        {
            for (String supplierId : prpDataSupplierId)
            {
                List<PRPData> prpDataList = db.getPRPDataDao().getPRPData(mSsid, supplierId);
                if (prpDataList == null || prpDataList.size() <= 0)
                {
                    continue;
                }
                // Maps the supplier ID to an access type; the condition below skips every supplier
                // whose type is not PRP1.
                EnumAuthenticationMethod authMethod = NetworkUtil.getAccessType(supplierId);
                // only PRP1 records are created here
                if (prp1IsSupported && !mAuthRecordsList.hasAuthMethod(authMethod)
                        || authMethod != EnumAuthenticationMethod.PRP1)
                {
                    continue;
                }

                String supplierAuthMethod = NetworkUtil.getAuthMethodStr(authMethod);
                // One DIRECTORY-source network record per supplier collects each PRPData row of
                // that supplier as a PRPAuthConfig built from the stored blob, the UID type, the
                // UID and the wildcard flag.
                IpassNwRecord nwRecord = new IpassNwRecord(mSsid, "", "", supplierAuthMethod, "",
                        android2ipassWifiEncryption(mSecurity), "",
                        IpassNwRecord.Source.DIRECTORY, 1, "-108", "0", supplierAuthMethod);

                for (PRPData prpData : prpDataList)
                {
                    String blobVal = db.getPRPBlobDao().getBlobVal(prpData.blob_id);
                    IpassNwRecord.PRPAuthConfig authConfig = new IpassNwRecord.PRPAuthConfig(blobVal,
                            prpData.uid_type, prpData.uid, Boolean.parseBoolean(prpData.wildcard));
                    nwRecord.addPRPAuthConfig(authConfig);
                }

                AuthNetworkRecord authRecord = new AuthNetworkRecord(nwRecord,
                        Config.getInstance(context).getAuthFormat(""), "IPASS/",
                        "", true, false, false);

                // Appended at the end, so PRP records are tried after the records already in the
                // list.
                mAuthRecordsList.add(authRecord);
            }
        }
    }

    /**
     * Rewrites every record whose method is premium to the policy method: the record's enum, its
     * network record's auth method string and its access procedure string. Records that share one
     * network record update the same object.
     */
    public void applyPolicyAuthMethod(String authMethod)
    {
        EnumAuthenticationMethod accessType = NetworkUtil.getAccessType(authMethod);
        for (AuthNetworkRecord authRecord : mAuthRecordsList.getAllRecords())
        {
            if (EnumAuthenticationMethod.getPremiumAuthMethods().contains(authRecord.getAuthMethod()))
            {
                authRecord.setAuthMethod(accessType);
                authRecord.getNwRecord().setAuthMethod(authMethod);
                authRecord.getNwRecord().setAccessProcedure(NetworkUtil.getAuthMethodStr(accessType));
            }
        }
    }
    /**
     * Makes record 0 current: mNwRec, the Wi-Fi key (only when the record has a non-empty key, so
     * an existing key survives otherwise), both access types and the hidden flag, which is the
     * inverse of the record's broadcast flag. With an empty list or a null record 0 these fields
     * are left unchanged.
     */
    public void initNetworkFields()
    {
        if (mAuthRecordsList.size() > 0 && mAuthRecordsList.get(0) != null)
        {
            mNwRec = mAuthRecordsList.get(0).getNwRecord();
            if (mNwRec != null)
            {
                // initialize the wifi key, if editable
                if (mNwRec.getSecurityKey() != null && mNwRec.getSecurityKey().length() > 0)
                {
                    mWifiKey = mNwRec.getSecurityKey();
                }
                setAccessTypes();
                mHiddenSsid = !mNwRec.getBroadcast();
            }
        } else
        {
            Log.i(TAG, "Not a OMC managed network");
        }
        if (supportsAuthentication())
        {
            Log.i(TAG, String.format("%s initialized with %s (%s)",
                    mSsid, mAccessType, mThemisNetworksResponse.toString()));
        }
    }
    
    /**
     * Derives both access types from the auth method strings of mNwRec; callers must make sure
     * mNwRec is non-null.
     */
    private void setAccessTypes() 
    {
        setAccessType(NetworkUtil.getAccessType(mNwRec.getAuthMethod()));
        setAltAccessType(NetworkUtil.getAccessType(mNwRec.getAltAuthMethod()));
    }

    public boolean isAutoConnectable()
    {
        boolean hasAutoConnectAuth;
        // Other and Unknown access count as auto-connectable only for records from the directory
        // or Themis; the methods listed from GC to FLT2 do not auto-connect on their own, and
        // every method not listed does.
        switch (mAccessType)
        {
        case Other:
        case Unknown:
            // non-full sponsor networks are not auto-connectable
            if (mNwRec == null
                    || (mNwRec.getSource() != IpassNwRecord.Source.DIRECTORY &&
                            mNwRec.getSource() != IpassNwRecord.Source.THEMIS))
                hasAutoConnectAuth = false;
            else
                hasAutoConnectAuth = true;
            break;
        case GC:
        case CG:
        case PRP1:
        case FLT1:
        case FLT2:
            hasAutoConnectAuth = false;
            break;
        default:
            hasAutoConnectAuth = true;
            break;
        }
        // A preferred network is always auto-connectable. Otherwise it needs an auto-connectable auth method,
        // a security key when one is required, and it must not be exclusive.
        return  mIsPreferred || (hasAutoConnectAuth && (!requiresPsk() || (requiresPsk() && pskDefined())) && !isExclusive());
    }

    /**
     * Method to determine whether a WifiNetwork supports open security
     * 
     * @return true -- if the WifiNetwork does support no security else false
     */
    public boolean supportsOpen()
    {
        // Open means the capabilities contain none of the EAP, PSK or WEP markers, so a WPA-EAP
        // network is not open.
        return (!supportsEap() && !supportsPsk() && !supportsWep());
    }
    
    /**
     * Method to determine whether a WifiNetwork supports eap security
     * 
     * @return true -- if the WifiNetwork does support eap security else false
     */
    public boolean supportsEap()
    {
        return mCapabilities.contains(EAP);
    }
    
    /**
     * Method to determine whether a WifiNetwork supports PSK security
     * 
     * @return true -- if the WifiNetwork does support PSK security else false
     */
    public boolean supportsPsk()
    {
        // A network shown as [WEP] also counts as PSK here, since it needs a shared key.
        return (mCapabilities.contains("PSK") || mCapabilities.contains("[WEP]"));
    }
   
    /**
     * Method to determine whether a WifiNetwork supports WEP security
     * 
     * @return true -- if the WifiNetwork does support WEP security else false
     */
    public boolean supportsWep()
    {
        return (mCapabilities.contains("WEP"));
    }
    
    /**
     * Method to determine whether a wifi key is defined for the given WifiNetwork
     * 
     * @return true -- if the WifiNetwork does have a wifi key defined else false
     */
    public boolean pskDefined()
    {
        return (mWifiKey != null && mWifiKey.length() > 0);
    }
    
    /**
     * sets the security mode
     */
    public void setSecurity(String security)
    {
        // Null becomes empty; setupSecurity later treats an empty mode as Open.
        mSecurity = StringUtil.null2Empty(security);
    }
    
    /**
     * Method to determine if a WifiNetwork had a security mode defined
     * 
     * @return true -- if the WifiNetwork does have a security mode defined else false
     */
    public boolean hasSecurity()
    {
        // Non-empty and not containing Open: WPA2 and EAP count as secured, Open and an empty
        // string do not.
        return (mSecurity != null && mSecurity.length() > 0 && !mSecurity.contains(OPEN));
    }
    
    /**
     * Method to determine if a WifiNetwork requires a wifi key (ie: WPA or WEP)
     * 
     * @return true -- if the WifiNetwork has a security of WEP, WPA or WPA2 else false
     */
    public boolean requiresPsk()
    {
        // Substring checks: WPA2 already contains WPA, and EAP or 8021X match none of the three,
        // so enterprise networks need no key by this test.
        return (mSecurity != null && (mSecurity.contains(WEP) || mSecurity.contains(WPA) || 
        		mSecurity.contains(WPA2)));
    }

    public boolean isSecured()
    {
        // Reads the scan capabilities instead of mSecurity; [WPA2-PSK-CCMP] matches through its
        // WPA substring.
        return mCapabilities.contains("WPA") || mCapabilities.contains("WEP");
    }

    public boolean supportsAuthentication()
    {
        // Other and Unknown mean no managed authentication; an exclusive record list also turns it
        // off.
        return (mAccessType != EnumAuthenticationMethod.Other && mAccessType != EnumAuthenticationMethod.Unknown && 
                !isExclusive());
    }

    public boolean requiresUsernamePassword()
    {
        // Only Other and Unknown are checked: for them a username and password are needed only
        // when the record supports an EAP protocol, and every other access type returns true.
        switch (mAccessType)
        {
        case Other:
        case Unknown:
            //non sponsor network should only return true
            return mNwRec != null && mNwRec.isSupportedEapProtocol(); 
        }
        return true;
    }

    private boolean isAuthMethodSupported()
    {
        // Passes when authentication is supported or the current record is personal.
        if (!supportsAuthentication() && !mNwRec.isPersonal())
        {
            Log.i(TAG, "not a supported auth network");
            return false;
        }
        return true;
    }

    public String getDirID()
    {
        if (mNwRec != null)
            return mNwRec.getDirectoryId();

        return "";
    }
    
    public int hashCode()
    {
        // Combines the SSID and BSSID hashes; equals also compares the strings, so colliding
        // hashes do not make two networks the same.
        return 31 * mSsid.hashCode() + mBssid.hashCode();
    }

    public boolean equals(Object that)
    {
    	// Compares hashCode values and then the SSID and BSSID strings; null or a non-WiFiNetwork
    	// is not equal.
    	return (that instanceof WiFiNetwork)
    			&& (this.hashCode() == ((WiFiNetwork)that).hashCode())
    			&& TextUtils.equals(mSsid, ((WiFiNetwork)that).mSsid)
    			&& TextUtils.equals(mBssid, ((WiFiNetwork)that).mBssid);
    }
    
    /**
     * Create a string representation of this WifiNetwork
     * 
     * @return a concise description of this WifiNetwork
     */
    public String toString()
    {
        // The derived confidence and access type are appended only when supportsAuthentication is
        // true.
        StringBuilder builder = new StringBuilder();
        // assume BSSID to have a valuw always
        builder.append(mSsid);
        builder.append("(").append(mBssid).append("):");
        builder.append(" lvl=").append(mSignalLevel);
        builder.append(" freq=").append(mFrequency);
        builder.append(" cap=").append(mCapabilities);
        if (supportsAuthentication())
        {
            builder.append(" ocn=").append(getThemisDerivedConfidence());
            builder.append(" acc=").append(mAccessType);
        }
        return builder.toString();
    }
    
    public synchronized WiFiNetwork clone()
    {
        // Starts from defaults and copies fields over, so members copy() does not assign keep
        // their defaults, and the lists copy() shares stay shared with this instance.
        WiFiNetwork instance = new WiFiNetwork();
        instance.copy(this);
        return instance;
    }

    /**
     * Sets the access type that om uses to connect for this DirectoryWifiNetwork
     * 
     * @param accessType The AuthenticationMethod to use in connecting to this DirectoryWifiNetwork
     */
    public void setAccessType(EnumAuthenticationMethod accessType)
    {
        mAccessType = accessType;
    }
    
    /**
     * Sets the 'other' AuthenticationMethod associated with this network
     * 
     * @param altAccessType
     */
    void setAltAccessType(EnumAuthenticationMethod altAccessType)
    {
        mAltAccessType = altAccessType;
    }

    public void setNetworkId(int networkId)
    {
        mNetworkID = networkId;
    }

    /**
     * Sets the WifiNetwork bssid
     * 
     * @param bssid
     */
    public void setBssid(String bssid)
    {
        // Once mBssid is any it stays fixed: later calls, even with a real BSSID, change neither
        // mBssid nor mStrippedBssid.
        if (!mBssid.equals(BSSID_ANY))
        {
            mBssid = StringUtil.null2Empty(bssid);
            mStrippedBssid = stripBssid(mBssid);
        }
    }

    public void setConfigured(boolean configured)
    {
        if(mConfigured != configured)
        {
            mConfigured = configured;
        }
    }

    /**
     * True when the PSK or any of the four WEP key slots is non-empty.
     */
    private static boolean hasPassword(WifiConfiguration config) {
        return !TextUtils.isEmpty(config.preSharedKey) ||
                !TextUtils.isEmpty(config.wepKeys[0]) ||
                !TextUtils.isEmpty(config.wepKeys[1]) ||
                !TextUtils.isEmpty(config.wepKeys[2]) ||
                !TextUtils.isEmpty(config.wepKeys[3]);
    }

    public void setPassword(String key) {
        setPassword(key, WIFI_PASSWORD_AUTO);
    }

    /**
     * Set password and its type
     * 
     * @param key new password
     * @param type type of the password. Should be WIFI_PASSWORD_AUTO, WIFI_PASSWORD_ASCII or WIFI_PASSWORD_HEX
     */
    public void setPassword(String key, int type) 
    {
        // The key is kept as given; quoting and hex detection happen only when setupSecurity
        // writes it into a WifiConfiguration.
        mWifiKey = key;
        mWifiKeyType = type;
    }

    /**
     * Match scan result to this wifi network configuration
     * 
     * @param networkId ID used to reference the network on the supplicant
     * @param bssid The network BSSID. Can be empty or "any" indicating BSSID is not important when matching.
     * @param ssid
     * @param security
     * @return Level of the match
     */
    public int matches(int networkId, String bssid, String ssid, String security) 
    {
        // A null SSID, or two non-null security strings that differ, give MATCH_NONE at once; with
        // mSecurity WPA2 and security WPA the result is MATCH_NONE before any ID is compared.
        int result = MATCH_NONE;

        if (ssid == null) {
            Log.w(TAG, "BSSID: " + bssid + ", SSID: " + ssid);
            return result;
        }

        // Compare security
        if (mSecurity != null && security != null && !mSecurity.equals(security)) {
            return result;
        }

        if (TextUtils.isEmpty(bssid)) {
            // Treat "null", "" and "any" all as "no preference"
            bssid = BSSID_ANY;
        }

        // A wildcard ID on either side lets the check go on, while two different concrete IDs, or
        // NOT_SET against a concrete ID, end it with MATCH_NONE. Equal concrete IDs such as 5 and
        // 5 give MATCH_EXACT; NOT_SET on both sides falls through to the BSSID and SSID checks.
        boolean isNetworkIdMatch = mNetworkID == networkId;
        boolean isNetworkIdSet = networkId != NETWORK_ID_NOT_SET && 
                                 networkId != NETWORK_ID_ANY;

        if (!isNetworkIdMatch && mNetworkID != NETWORK_ID_ANY && networkId != NETWORK_ID_ANY)
            return MATCH_NONE;

        if (isNetworkIdMatch && isNetworkIdSet)
            return MATCH_EXACT;

        // Configurations should contain at most one configuration of any
        // SSID, so this comparison should be adequate.

        // Check BSSID
        boolean isBssidMatch = mBssid.equals(bssid);
        boolean isBssidAny = bssid.equals(BSSID_ANY);

        // Already checked the "both bssid specified (can't match)" and "both
        // BSSIDs equal (an exact match)" cases. So there are now four
        // remaining cases: exactly one BSSID specified, or both BSSIDs
        // unspecified. In each case, check the SSIDs to determine whether
        // there is a match
        if (isBssidMatch && !isBssidAny) { // BSSIDs match exactly
            // An empty mBssid counts as specified: with mBssid empty and bssid aa:bb the result is
            // MATCH_NONE, while an empty bssid argument, turned into any, lets the SSIDs decide
            // and gives MATCH_WEAK when they are equal. Equal BSSIDs give MATCH_STRONG without
            // comparing SSIDs.
            result = MATCH_STRONG;
        } else if (!isBssidMatch && !mBssid.equals(BSSID_ANY) && !isBssidAny) { // both specified, can't match
            return MATCH_NONE;
        } else if (mSsid.equals(ssid)) { // Either one or neither BSSID given, but SSIDs match
            result = MATCH_WEAK;
        }

        return result;
    }

    /**
     * Sets the network signal level, frequency, and security from a scan result.
     * 
     * @param sr
     */
    public void updateFromScanResult(ScanResult sr)
    {
        // The SSID is stored as scanned, without removing quotes. A NOT_SET ID becomes the
        // wildcard so matches compares by BSSID and SSID, and a BSSID locked to any is kept by
        // setBssid. Security is derived from the capabilities before the personal record is
        // rebuilt, since that record's encryption bits come from mSecurity.
        setSsid(sr.SSID);
        if (mNetworkID == NETWORK_ID_NOT_SET) {
            setNetworkId(NETWORK_ID_ANY);
        }
        setBssid(sr.BSSID);
        setSignal(sr.level);
        setFrequency(sr.frequency);
        setSecurity(getScanResultSecurity(sr));
        setCapabilities(sr.capabilities);
        mNwRec = createThemisPersonalNwRecord();
    }
  /**
   * mutator for capabilities variable
   * @param capabilities
   */
    public void setCapabilities(String capabilities)
    {
        mCapabilities = capabilities;
    }
    
    
    /**
     * Get the security of a WifiNetwork given scan result parameters
     * 
     * @param sr ScanResult to determine the security of
     * @return A security string which is one of WEP, WPA2, WPA, EAP, 8021X, Open 
     */
    public static String getScanResultSecurity(ScanResult sr)
    {
        // Modes are checked from the end of the array, so EAP, 8021X, WPA2, WPA and then WEP:
        // [WPA2-PSK-CCMP] yields WPA2 rather than WPA, [WPA-EAP-TKIP] yields EAP, and capabilities
        // with none of these give Open.
        String cap = sr.capabilities;
        final String[] securityModes = { WEP, WPA, WPA2, IEEE8021X, EAP };

        for (int i = securityModes.length - 1; i >= 0; i--)
        {
            if (cap.contains(securityModes[i]))
            {
                return securityModes[i];
            }
        }

        return OPEN;
    }

    private String getWpaSupplicantBssid() 
    {
        // Null for the any placeholder, otherwise mBssid unchanged.
        String result = null;
        if (!mBssid.equals(WiFiNetwork.BSSID_ANY)) {
            result = mBssid;
        }

        return result;
    }

    public String getDisplayName()
    {
        return mSsid;
    }

    public void setSsid(String ssid)
    {
        mSsid = StringUtil.null2Empty(ssid);
    }

    public void setSignal(int signal)
    {
        // Levels below -100 are raised to -99, so -105 becomes -99 while -100 itself stays -100.
        mSignalLevel = (signal < -100) ? -99 : signal;
    }    

    /**
     * @param frequency
     */
    public void setFrequency(double frequency)
    {
        mFrequency = frequency;
    }
    
    public void setUISignalLevel(int signal)
    {
        mUisignalLevel = signal;
    }
    
    /**
     * Return a String formatted in such a way that is is acceptable to the supplicant as a network name.
     * 
     * @param string the network string to convert to a supplicant acceptable string
     */
    public static String convertToQuotedString(String string)
    {
        // Null or empty gives an empty string, and a value already starting and ending with a
        // double quote is returned as is, so home becomes "home" while "home" stays unchanged. A
        // lone double-quote character counts as already quoted.
        if (TextUtils.isEmpty(string))
            return "";

        final int lastPos = string.length() - 1;
        if (lastPos < 0
                || (string.charAt(0) == '"' && string.charAt(lastPos) == '"'))
        {
            return string;
        }

        return "\"" + string + "\"";
    }

    /**
     * This method is used by the TreeSet for natural ordering.
     */
    public int compareTo(WiFiNetwork n)
    {

        // Equality here compares the SSID and BSSID, so only the same network compares as 0.
        // Active networks sort first, then SSIDs compare case-insensitively.
        if (this.equals(n))
            return 0; // same
        else if (this.mIsActive && !n.mIsActive)
            return -1; // put the active network out in front
        else if (!this.mIsActive && n.mIsActive)
            return 1; // put the active network out in front
        else
            return this.mSsid.compareToIgnoreCase(n.mSsid);
    }

    /**
     * Rewrites only the security settings of an existing configuration; without credentials an EAP
     * network gets its key-management bits but no enterprise settings, because both EAP setup
     * paths need credentials.
     */
    public void updateWifiKey(Context context, WifiConfiguration config)
    {
        setupSecurity(context, config, null);
    }

    /**
     * Set a WifiConfiguration up with this network for the 'credential' given
     * 
     * @param context
     * @param config WifiConfiguration object to set up with this instance of WifiNetwork
     * @param creds credential to be used for EAP username/password if this network is an EAP network 
     */
    public void updateWifiConfiguration(Context context, WifiConfiguration config, Credentials creds)
    {
        // The SSID is quoted for the supplicant, and the network ID is copied as is, even when it
        // is NOT_SET (-1) or the wildcard (-2).
        config.priority = mPriority;
        config.hiddenSSID = mHiddenSsid;
        config.SSID = convertToQuotedString(mSsid);
        config.networkId = this.mNetworkID;

        setupSecurity(context, config, creds);        
    }

    private void setupSecurity(Context context, WifiConfiguration config, Credentials creds)
    {
        // All five bit sets are cleared first so a reused configuration keeps no bits from an
        // earlier security mode.
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();

        if (TextUtils.isEmpty(mSecurity)) {
            // The fallback is written back to mSecurity, so later calls to hasSecurity or
            // android2ipassWifiEncryption also see Open.
            mSecurity = OPEN;
            Log.w(TAG, "Empty security, assuming open");
        }

        if (mSecurity.equals(WEP))
        {
            // If password is empty, it should left untouched
            if (!TextUtils.isEmpty(mWifiKey)) {
                // An empty key leaves the configuration's key slot untouched. In AUTO mode a hex
                // key of 10, 26 or 58 characters goes unquoted, for example 1a2b3c4d5e, while
                // secret becomes "secret"; the ASCII and HEX types force quoting or its absence.
                if (mWifiKeyType == WIFI_PASSWORD_AUTO) {
                    if (isHexWepKey(mWifiKey)) {
                        config.wepKeys[0] = mWifiKey;
                    } else {
                        config.wepKeys[0] = convertToQuotedString(mWifiKey);
                    }
                } else {
                    config.wepKeys[0] = mWifiKeyType == WIFI_PASSWORD_ASCII
                            ? convertToQuotedString(mWifiKey)
                            : mWifiKey;
                }
            }

            config.wepTxKeyIndex = 0;
            // Both open and shared-key authentication are allowed; key management is NONE, with
            // 40- and 104-bit group ciphers.
            config.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);

            config.allowedKeyManagement.set(KeyMgmt.NONE);

            // WEP uses only GroupCiphers
            config.allowedGroupCiphers.set(GroupCipher.WEP40);
            config.allowedGroupCiphers.set(GroupCipher.WEP104);
        }
        else if (mSecurity.equals(WPA) || mSecurity.equals(WPA2))
        {
            config.allowedGroupCiphers.set(GroupCipher.TKIP);
            config.allowedGroupCiphers.set(GroupCipher.CCMP);

            config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);

            config.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
            config.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);

            // WPA2 selects the RSN protocol and WPA the WPA protocol; both allow TKIP and CCMP
            // ciphers.
            config.allowedProtocols.set(mSecurity.equals(WPA2) ? Protocol.RSN
                    : Protocol.WPA);

            // If password is empty, it should be left untouched
            if (!TextUtils.isEmpty(mWifiKey))
            {
                // A 64-character hex string is written unquoted as a raw key; anything else is
                // quoted as a passphrase, including hex strings of other lengths such as 63.
                if (mWifiKey.length() == 64 && isHex(mWifiKey))
                {
                    // Goes unquoted as hex
                    config.preSharedKey = mWifiKey;
                } else
                {
                    // Goes quoted as ASCII
                    config.preSharedKey = convertToQuotedString(mWifiKey);
                }
            }
        }
        else if (mSecurity.equals(EAP))
        {
            config.allowedGroupCiphers.set(GroupCipher.CCMP);
            config.allowedGroupCiphers.set(GroupCipher.TKIP);

            config.allowedKeyManagement.set(KeyMgmt.WPA_EAP);

            config.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
            config.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);

            config.allowedProtocols.set(Protocol.RSN);
            config.allowedProtocols.set(Protocol.WPA);
            // API 18 and later use WifiEnterpriseConfig; older versions set supplicant attributes
            // through EapApi.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                setEapConfigEx(context, config, creds);
            else
                setEapConfig(context, config, creds);
        }
        else if(mSecurity.equals(IEEE8021X))
        {
            config.allowedGroupCiphers.set(GroupCipher.CCMP);
            config.allowedGroupCiphers.set(GroupCipher.TKIP);

            config.allowedKeyManagement.set(KeyMgmt.IEEE8021X);

            config.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
            config.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
            // Unlike EAP, 802.1X also allows pairwise cipher NONE.
            config.allowedPairwiseCiphers.set(PairwiseCipher.NONE);

            config.allowedProtocols.set(Protocol.RSN);
            config.allowedProtocols.set(Protocol.WPA);  
        }
        else if (mSecurity.equals(OPEN))
        {
            // A mode matching none of the names above leaves every bit set empty.
            config.allowedKeyManagement.set(KeyMgmt.NONE);
        }
    }

    /**
     * sets credential for extensible authentication protocol mode
     */
    @TargetApi( Build.VERSION_CODES.JELLY_BEAN_MR2 )
    private void setEapConfigEx( Context context, WifiConfiguration wifiConfig, Credentials credentials )
    {
        // Without a record, or without both EAP config and credentials, the configuration gets no
        // enterprise settings.
        if(mNwRec == null)
        {
            Log.e(TAG,"no record exists");
            return;
        }
        IpassNwRecord.EapConfig eapConfig = mNwRec.getEapConfig();
        if( eapConfig != null && credentials != null )
        {
            String password = null;
            String phase1Protocol;
            String phase2Protocol;
            WifiEnterpriseConfig enterpriseConfig = new WifiEnterpriseConfig();

            //Inner Identity
            enterpriseConfig.setIdentity( mInnerIdentity );
            enterpriseConfig.setAnonymousIdentity( mOuterIdentity );
            password = credentials.getPassword();
            enterpriseConfig.setPassword( password );
            String authMethod = eapConfig.getProtocol();            
            phase1Protocol = getPhase1Protocol( authMethod );
            // The protocol string is split on a hyphen: PEAP-MSCHAPV2 gives PEAP and MSCHAPV2,
            // while TLS gives TLS and no phase 2. A phase 1 other than PEAP, TTLS or TLS leaves
            // the EAP method unset.
            phase2Protocol = getPhase2Protocol( authMethod );
            // Phase1
            if( phase1Protocol.equalsIgnoreCase( "PEAP" ) )
                enterpriseConfig.setEapMethod( Eap.PEAP );
            else if( phase1Protocol.equalsIgnoreCase( "TTLS" ) )
                enterpriseConfig.setEapMethod( Eap.TTLS );
            else if( phase1Protocol.equalsIgnoreCase( "TLS" ) )
                enterpriseConfig.setEapMethod( Eap.TLS );        

            //Phase2 (may be absent)
            if( "MSCHAPV2".equalsIgnoreCase( phase2Protocol ) )
                enterpriseConfig.setPhase2Method( Phase2.MSCHAPV2 );
            if( "MSCHAP".equalsIgnoreCase( phase2Protocol ) )
                enterpriseConfig.setPhase2Method( Phase2.MSCHAP );
            if( "PAP".equalsIgnoreCase( phase2Protocol ) )
                enterpriseConfig.setPhase2Method( Phase2.PAP );
            
            // Only the first server name becomes the subject match, and only when server
            // certificate validation is requested.
            if( eapConfig.getIsValidateServerCertificate() )
            {
                String[] serverNameList = eapConfig.getServerNameList();
                if( serverNameList != null && serverNameList.length > 0 ){
                    enterpriseConfig.setSubjectMatch( serverNameList[0] );
                }
            }

            // A failure while loading the CA certificate is logged, and the enterprise
            // configuration is still attached, without a CA certificate.
            try
            {
                String caFileName = eapConfig.getCaFileName();
                if( !StringUtil.isNullOrEmpty( caFileName ) ){
                    
                    CertKey certKey = new CertKey( caFileName );
                    Certificate myCert = new CertificateManager( context ).getValidCert( certKey );
                    if( myCert != null ){
                        X509Certificate cert = myCert.getX509Certificate();
                        if( cert != null ){
                            enterpriseConfig.setCaCertificate( cert );
                        }
                    }

                }
            }
            
            catch(Exception e)
            {
                Log.e(TAG,"Exception:", e.getMessage());
            }
            wifiConfig.enterpriseConfig = enterpriseConfig;
        }
    }

    private void setEapConfig(Context context, WifiConfiguration config, Credentials creds)
    {
        if(mNwRec == null)
        {
            Log.e(TAG,"no record exists");
            return;
        }
        // Pre-API-18 path: the same phase split and identities are written as named supplicant
        // attributes, with phase 2 written as auth= followed by its name.
        EapApi eapApi = EapApi.getInstance();
        IpassNwRecord.EapConfig eapConfig = mNwRec.getEapConfig();
        if (eapConfig != null && creds != null)
        {
            String username = creds.getUsername();
            String domain = creds.getDomain();
            String customerPrefix = creds.getCustomerPrefix();
            String partnerPrefix = mNwRec.getPrefix();

            String authMethod;
            String phase1Auth;
            String phase2Auth;

            authMethod = eapConfig.getProtocol();

            phase1Auth = getPhase1Protocol(authMethod);
            phase2Auth = getPhase2Protocol(authMethod);

            eapApi.setEapAttr("eap", phase1Auth, config);
            //**************************** PHASE2
            eapApi.setEapAttr("phase2", "auth=" + phase2Auth, config);

            //**************************** ANONYMOUS(OUTER) identity and INNER identity
            eapApi.setEapAttr("anonymous_identity", mOuterIdentity, config);
            eapApi.setEapAttr("identity", mInnerIdentity, config);

            // The CA attribute receives the name that CertificateManager gives for the
            // certificate, not the certificate itself.
            String caFileName = eapConfig.getCaFileName();
            if (!StringUtil.isNullOrEmpty(caFileName))
            {
                CertKey certKey = new CertKey(caFileName);
                eapApi.setEapAttr("ca_cert",
                        new CertificateManager(context).getValidCertUname(certKey),
                        config);
            }
            //**************************** PASSWORD
            eapApi.setEapAttr("password", creds.getPassword(), config);
        }
    }

    private String getInnerNai(String pattern, String username, String domain, String partnerPrefix, String customerPrefix)
    {
        if (pattern == null)
            return "";
        pattern = pattern.replaceAll(USERNAME_FORMAT, StringUtil.null2Empty(username));
        pattern = pattern.replaceAll(CUSTOMER_PREFIX_FORMAT, StringUtil.null2Empty(customerPrefix));
        pattern = pattern.replaceAll(PROVIDER_PREFIX_FORMAT, StringUtil.null2Empty(partnerPrefix));
        pattern = pattern.replaceAll(DOMAIN_FORMAT, StringUtil.null2Empty(domain));

        return pattern;
    }

    private String getOuterNai(String pattern, String identity, String domain, String outerPrefix, String installPrefix, String outerDomain)
    {

        if (pattern == null)
            return "";

        pattern = pattern.replaceAll(USERNAME_FORMAT, StringUtil.null2Empty(identity));
        pattern = pattern.replaceAll(CUSTOMER_PREFIX_FORMAT, StringUtil.null2Empty(installPrefix)); // using <prefix> value, NOT <Prefix>
        pattern = pattern.replaceAll(DOMAIN_FORMAT, StringUtil.null2Empty(domain));

        // Put the outer NAI together
        StringBuffer result = new StringBuffer(outerPrefix);
        result.append(pattern).append(outerDomain);

        return result.toString();
    }

    /**
     * Plain text replacement of %u, %a, %p and %d, with no regular expressions and no word
     * aliases.
     */
    private String getNai(String pattern, String username, String domain, String providerPrefix, String customerPrefix)
    {
        if (pattern == null)
            return "";

        pattern = pattern.replace("%u", StringUtil.null2Empty(username));
        pattern = pattern.replace("%a", StringUtil.null2Empty(customerPrefix));
        pattern = pattern.replace("%p", StringUtil.null2Empty(providerPrefix));
        pattern = pattern.replace("%d", StringUtil.null2Empty(domain));

        return pattern;
    }

    private String getPhase1Protocol(String identity) 
    {
        String[] modePhaseTokens = identity.split("-");
        return modePhaseTokens[0];
    }

    /**
     * Returns null unless the protocol splits into exactly two parts, so A-B-C also gives null.
     */
    private String getPhase2Protocol(String identity) 
    {
    	String phaseToken = null;
        String[] modePhaseTokens = identity.split("-");
        if(modePhaseTokens.length == 2)
        {
            phaseToken = modePhaseTokens[1];    	
        }
        return phaseToken;
    }

    private static boolean isHexWepKey(String key) 
    {
        final int len = key.length();

        // Only 10, 26 or 58 hex characters count as a hex WEP key; in AUTO mode any other length
        // is quoted as ASCII.
        if (len != 10 && len != 26 && len != 58) {
            return false;
        }

        return isHex(key);
    }

    private static boolean isHex(String key) 
    {
        // Accepts digits and the letters A to F in either case; an empty string counts as hex.
        for (int i = key.length() - 1; i >= 0; i--) {
            final char c = key.charAt(i);
            if (!(c >= '0' && c <= '9' || c >= 'A' && c <= 'F' || c >= 'a' && c <= 'f')) {
                return false;
            }
        }

        return true;
    }

    /**
     * Map from Android security mode to one of the IPASS types
     * 
     * @param security as returned in smc server calls
     * @return Translated security
     */
    public static String android2ipassWifiEncryption(String security)
    {
        /*
         * SEC_BIT_OPEN SEC_BIT_OPEN_WEP SEC_BIT_8021X_NONE SEC_BIT_8021X_WEP SEC_BIT_PSK_TKIP
         * SEC_BIT_PSK_AES SEC_BIT_8021X_TKIP SEC_BIT_8021X_AES SEC_BIT_PSK_TKIP_11i SEC_BIT_PSK_AES_11i
         * SEC_BIT_8021X_TKIP_11i SEC_BIT_8021X_AES_11i SEC_BIT_WPA SEC_BIT_SHARED_WEP
         */

        String ipassType = SEC_BIT_OPEN;
        // Each Android mode maps to one bit string, for example WPA2 to "512". 8021X ORs 4 and 8
        // into "12", and EAP ORs 64, 128, 1024 and 2048 into "3264"; unrecognised modes give
        // Open's "1".
        if (security.equals(OPEN))
            ipassType = SEC_BIT_OPEN;
        else if (security.equals(WEP))        
            ipassType = SEC_BIT_OPEN_WEP;         
        else if (security.equals(WPA))  
            ipassType = SEC_BIT_PSK_TKIP;
        else if (security.equals(WPA2))  
            ipassType = SEC_BIT_PSK_AES_11i; 
        else if (security.equals(IEEE8021X))  
            ipassType = Integer.toString( Integer.valueOf( SEC_BIT_8021X_NONE ) | Integer.valueOf( SEC_BIT_8021X_WEP ) );  
        else if (security.equals(EAP))  //i.e. WPA-ENTERPRISE
            ipassType = Integer.toString( Integer.valueOf( SEC_BIT_8021X_TKIP ) | 
                    Integer.valueOf( SEC_BIT_8021X_AES ) | 
                    Integer.valueOf( SEC_BIT_8021X_TKIP_11i ) | 
                    Integer.valueOf( SEC_BIT_8021X_AES_11i ) );
        return ipassType;
    }

    /**
     * Map from Ipass type to android security mode
     * 
     * @param ipassEncryption Ipass type
     * @return Translated security
     */

    public static String ipass2AndroidWifiEncryption(String ipassEncryption)
    {
        // Matches single-bit strings only, so combined values such as "12" or "3264" from
        // android2ipassWifiEncryption fall through to Open, as does any unknown string.
        String android = OPEN;
      if(ipassEncryption.equals(WiFiNetwork.SEC_BIT_OPEN))
          return OPEN;
      else if(ipassEncryption.equals(WiFiNetwork.SEC_BIT_OPEN_WEP))
          return WEP;
      else if(ipassEncryption.equals(WiFiNetwork.SEC_BIT_PSK_TKIP))
          return WPA;
      else if(ipassEncryption.equals(WiFiNetwork.SEC_BIT_PSK_AES_11i))
          return WPA2;
      else if(ipassEncryption.equals(WiFiNetwork.SEC_BIT_8021X_NONE) ||
              ipassEncryption.equals(WiFiNetwork.SEC_BIT_8021X_WEP))
          return IEEE8021X;
      else if(ipassEncryption.equals(WiFiNetwork.SEC_BIT_8021X_TKIP)
              || ipassEncryption.equals(WiFiNetwork.SEC_BIT_8021X_AES)
              || ipassEncryption.equals(WiFiNetwork.SEC_BIT_8021X_TKIP_11i)
              || ipassEncryption.equals(WiFiNetwork.SEC_BIT_8021X_AES_11i))
          return EAP;
      return android;
    }

    /*
     * WPA supplicant alters the SSID string (and does not update the network for later attempts) in order to escape
     * quotes and thus the SSID goes in with "\"'s and comes out with \\\" At some point, this code will need to un-escape 
     * the quotes as well.
     */
    public static String stripSsidQuotes(String str)
    {
        // Removes one pair of surrounding quotes only when the string is longer than two
        // characters: a quoted ab becomes ab, while a bare pair of quotes is returned unchanged.
        // Null or empty gives an empty string.
        if(StringUtil.isNullOrEmpty(str))
            return "";
        int len = str.length();
        if (len > 2 && str.charAt(0) == '"' && str.charAt(str.length() - 1) == '"')
            return str.substring(1, str.length() - 1);

        return str;
    }

    /**
     * Convenience method used to compare SSID's of remote network to a WifiConfig object Differences between the
     * remote network and WifiConfig object are taken into account
     */
    public boolean isSsidSame(WiFiNetwork network)
    {
        // A null network or SSID is logged and yields false.
        if (network == null || network.mSsid == null)
            Log.e(TAG, "config/ssid is null");
        else
            return network.mSsid.equals(mSsid);

        return false;
    }

    public boolean isSsidSame(String ssid)
    {
        // An empty argument is logged but still compared, so it equals an empty mSsid; null yields
        // false.
        if (StringUtil.isNullOrEmpty(ssid))
            Log.e(TAG, "ssid is null/empty");
        return (ssid != null && ssid.equals(mSsid));
    }

    /**
     * method to retrieve the auth method associated with the network
     * 
     * @return String object of authMethod
     */
    public String getAuthMethod()
    {
        if (mNwRec != null)
        {
            return mNwRec.getAuthMethod();
        }
        return "";
    }

    public boolean isRoamingAlertShown()
    {
        return mIsRoamingAlertShown;
    }

    public void setRoamingAlertShown(boolean isAlertShown)
    {
        mIsRoamingAlertShown = isAlertShown;
    }
    
    public boolean isFalsePostiveNetwork()
    {
        return mIsFalsePositiveNetwork;
    }
    
    public void setFalsePostiveNetwork(boolean isFalsePostiveNetwork)
    {
        mIsFalsePositiveNetwork = isFalsePostiveNetwork;
    }
    public void setBlackListedInPreAuth(boolean isBlackListedInPreAuth)
    {
        mIsBlackListedInPreAuth = isBlackListedInPreAuth;
    }
    
    public boolean isBlackListedInPreAuth()
    {
        return mIsBlackListedInPreAuth;        
    }
    
    public String getSSID()
    {
        return mSsid;
    }
    
    public String getBSSID()
    {
        return mBssid;
    }
    
    public String getCapabilities()
    {
        return mCapabilities;
    }
    
    public String getSecurity()
    {
        return mSecurity;
    }
    
    public String getWifiKey()
    {
        return mWifiKey;
    }
    
    public int getSignalLevel()
    {
        return mSignalLevel;
    }
    
    public void setCaptchaURL(String captchaURL)
    {
        mCaptchaURL = captchaURL;
    }
    
    public String getCaptchaURL()
    {
        return mCaptchaURL;
    }
    
    public void setTCMsg(String tcMsg)
    {
        mTCMsg = tcMsg;
    }
    
    public String getTCMsg()
    {
        return mTCMsg;
    }
    
    public boolean isAssessSupported()
    {
        // Assessable when the record came from the directory, a usable non-empty Themis response
        // exists, or Themis flagged a false positive.
        boolean supported = isDirectoryNetwork() || isThemisDefinedNetwork() || isThemisFalsePositiveNetwork();
        return supported;
    }
    
    public boolean isDirectoryInformationLoaded()
    {
        return mIsDirectoryInfoLoaded;
    }
    
    public boolean isTempBlacklisted()
    {
        return mTempBlacklisted;
    }
    
    public void setSendFalsePositiveRecord(boolean set)
    {
        mSendFalsePositiveRecord = set;
    }
    
    public boolean getSendFalsePositiveRecord()
    {
    	return mSendFalsePositiveRecord;
    }
    
    public void setNetworkRecord(IpassNwRecord nwRec)
    {
        // Null is ignored; otherwise the access types are derived again from the new record.
        if (nwRec != null){
            mNwRec = nwRec;
            setAccessTypes();
        }
    }
    
    public boolean isDirectoryNetwork()
    {
        // An exclusive list excludes the network from this check and from the Themis checks below.
        return (mNwRec != null && mNwRec.getSource() == IpassNwRecord.Source.DIRECTORY && !isExclusive());
    }
    
    public boolean isThemisDefinedNetwork()
    {
        // Needs a usable Themis response with at least one entry and a non-exclusive list.
        return canUseThemisResponse() && !hasEmptyThemisNetworksResponse() && !isExclusive();
    }
    
    public boolean isIpassIdentifiedNetwork()
    {
        // Order matters: a successful user probe wins, and otherwise a list holding only a
        // user-probe record means not identified, even for a directory network.
        if (mUserProbSuccess) {
            return true;
        }
        if (mAuthRecordsList.hasOnlyUserProbeAuthRecord()) {
            return false;
        }
        return isDirectoryNetwork() || isThemisTruePositiveNetwork();
    }
    
    public boolean removeConfig()
    {
    	// Same test as the last step of isIpassIdentifiedNetwork, without the user-probe checks.
    	return isDirectoryNetwork() || isThemisTruePositiveNetwork();
    }
    
    public AuthRecordList getAuthRecords()
    {
        return mAuthRecordsList;
    }
    
    public void resetAuthRecordIteration()
    {
        // Rewinds the cursor, applies record 0 again and re-enables records turned off by skips,
        // so iteration starts over.
        mCurAuthRecPos = -1;
        initNetworkFields();
        mAuthRecordsList.enableAllRecords();
        Log.i(TAG, mSsid + ": AuthRecords Iteration has been reset...");
    }
    
    private int getNextEnabledAuthRecordPos()
    {
        // Scans forward from the cursor past null and disabled entries, returning -1 when none
        // remain. With records A enabled, B disabled and C enabled, successive
        // getNextEnabledAuthRecord calls move the cursor to 0 and then 2, after which this returns
        // -1.
        int nextRecord = mCurAuthRecPos;
        do {
            nextRecord += 1;
            if (nextRecord >= mAuthRecordsList.size()) return -1;
        } while (mAuthRecordsList.get(nextRecord) == null || mAuthRecordsList.get(nextRecord).isEnabled() == false);
        
        return nextRecord;
    }

    public boolean hasNextEnabledAuthRecord()
    {
        Log.i(TAG, "Size of mAuthRecordsList ::", Integer.toString(mAuthRecordsList.size()));
        if (getNextEnabledAuthRecordPos() == -1) {
            return false;
        }
        return getNextEnabledAuthRecordPos() < mAuthRecordsList.size();
    }
    
    
    public AuthNetworkRecord getNextEnabledAuthRecord() 
    {
        // Moves the cursor to the next enabled record and makes its network record current,
        // deriving the access types again, so later key and EAP setup uses that record.
        int nextRecord = getNextEnabledAuthRecordPos();
        if (nextRecord < mAuthRecordsList.size()) {
            mCurAuthRecPos = nextRecord;
        }
        
        AuthNetworkRecord nextAuthRecord = mAuthRecordsList.get(mCurAuthRecPos);
        if (nextAuthRecord != null){
            mNwRec = nextAuthRecord.getNwRecord();
            setAccessTypes();
        }
        return nextAuthRecord;
    }
    
    public AuthNetworkRecord getCurrentAuthRecord()
    {
        // Before iteration starts, with the cursor at -1, record 0 is returned.
        if (mCurAuthRecPos >= 0 && mCurAuthRecPos < mAuthRecordsList.size()){
            return mAuthRecordsList.get(mCurAuthRecPos);
        }else{
            return mAuthRecordsList.get(0);
        }
    }

    public void setOffloadingState(Context context, boolean inOffloading)
    {
        // Only entering offload changes the list; leaving it does not re-enable skipped records.
        if (inOffloading)
            mAuthRecordsList.skipNonOffloadRecords(context);
    }
    
    public void skipCurrentNwRecord()
    {
        AuthNetworkRecord curAuthRecord = getCurrentAuthRecord();
        if (curAuthRecord != null) {
            IpassNwRecord curNwRecord = curAuthRecord.getNwRecord();
            // Disables later records that wrap the very same network record object, by reference
            // equality, so one network record is not retried under another auth record. Before
            // iteration starts the loop begins at record 0, so record 0 itself is disabled too.
            for(int i = mCurAuthRecPos + 1; i < mAuthRecordsList.size(); ++i) {
                AuthNetworkRecord rec = mAuthRecordsList.get(i);
                if (rec != null && rec.getNwRecord() == curNwRecord){
                    rec.setEnabled(false);
                }
            }   
        }
    }
    
    public void setExclusive(boolean isExclusive)
    {
        mAuthRecordsList.setExclusive(isExclusive);
    }
    
    public boolean isExclusive()
    {
        return mAuthRecordsList.isExclusive();
    }
    public void setPreferred(boolean isPreferred)
    {
        mIsPreferred = isPreferred;
    }
    public boolean isPreferred()
    {
        return mIsPreferred;
    }
    public synchronized int getBestThemisPredictedSuccess()
    {
        int bestPredictedSuccess = -1;
        // Negative predictions are ignored: predictions 40, -1 and 70 give 70, and a list with no
        // non-negative prediction gives -1.
        for (ThemisNetworksResponse not : mThemisNetworksResponse) {
            if (not.mPredictedSuccess < 0)
                continue;
            if (not.mPredictedSuccess > bestPredictedSuccess) {
                bestPredictedSuccess = not.mPredictedSuccess;
            }
        }
        return bestPredictedSuccess;
    }
    
    public synchronized void copy(WiFiNetwork from)
    {
        if(from == null)
            return;
        
        // Reference fields are assigned directly, so the auth record list, Themis response list,
        // network records and hop-on list become shared with the source, while the access point
        // set is refilled with clones. Fields not assigned here, such as the preferred flag, the
        // EAP identities and the no-connect reason, keep this instance's values.
        mAccessType = from.mAccessType;
        mAltAccessType = from.mAltAccessType;
        mAuthRecordsList = from.mAuthRecordsList;
        mBssid = from.mBssid;
        mStrippedBssid = from.mStrippedBssid;
        mCapabilities = from.mCapabilities;        
        mCaptchaURL = from.mCaptchaURL;
        mCmPolicy = from.mCmPolicy;
        mConfigured = from.mConfigured;
        mConnectionStatus = from.mConnectionStatus;
        mCreationTime = from.mCreationTime;
        mCurAuthRecPos = from.mCurAuthRecPos;
        mDisabled = from.mDisabled;
        mFrequency = from.mFrequency;
        mHiddenSsid = from.mHiddenSsid;
        mIsActive = from.mIsActive;
        mIsBlackListedInPreAuth = from.mIsBlackListedInPreAuth;
        mIsFalsePositiveNetwork = from.mIsFalsePositiveNetwork;
        mIsThemisFalsePositiveNetwork = from.mIsThemisFalsePositiveNetwork;
        mIsRoamingAlertShown = from.mIsRoamingAlertShown;
        mNetworkID = from.mNetworkID;
        mNwRec = from.mNwRec;
        mNwRecList = from.mNwRecList;        
        mPriority = from.mPriority;
        mRank = from.mRank;
        mRankTs = from.mRankTs;
        mSecurity = from.mSecurity;
        mSendFalsePositiveRecord = from.mSendFalsePositiveRecord;
        mSignalLevel = from.mSignalLevel;
        mSsid = from.mSsid;
        mUisignalLevel = from.mUisignalLevel;
        mWifiKey = from.mWifiKey;
        mWifiKeyType = from.mWifiKeyType;
        mThemisNetworksResponse = from.mThemisNetworksResponse;
        mThemisRankingStatus = from.mThemisRankingStatus;
        mThemisDataSource = from.mThemisDataSource;
        mProfileRestricted = from.mProfileRestricted;
        mSMCCredential = from.mSMCCredential;
        mIsMovingNetwork = from.mIsMovingNetwork;
        mCanUseThemisResponse = from.mCanUseThemisResponse;
        mThemisMinSignalLevel = from.mThemisMinSignalLevel;
        mTCMsg = from.mTCMsg;
        mUserProbSuccess = from.mUserProbSuccess;
        mIsUserProbeEnabled = from.mIsUserProbeEnabled;
        mIsDirectoryInfoLoaded = from.mIsDirectoryInfoLoaded;
        mTempBlacklisted = from.mTempBlacklisted;
        mPolicyAuthApplied = from.mPolicyAuthApplied;
        mQoE = from.mQoE;
        mIsManagedQoE = from.mIsManagedQoE;

        mAccessPointList.clear();
        for (AccessPoint ap : from.mAccessPointList ) {
            mAccessPointList.add(ap.clone());
        }
        mNetworkConfidence = from.mNetworkConfidence;
        mHopOnAccessPointList = from.mHopOnAccessPointList;
        // When the source has no location, this instance keeps its previous location.
        if (from.getThemisLocation() != null) {
            mThemisLocation = new Location(LOCATION_PROVIDER);
            mThemisLocation.setLatitude(from.getThemisLocation().getLatitude());
            mThemisLocation.setLongitude(from.getThemisLocation().getLongitude());
        }
        mRedirectionUrl = from.mRedirectionUrl;
        
    }
    
    /**
     * Takes the Themis response within this DirectoryWifiNetwork and the network records 
     * with this DirectoryWifiNetwork 'knows about' and purges the records Themis deems false 
     * (as indicated by a response non-existent response or a one with a negative prediction value) 
     * and moves the ones higher ranked than themis network to the top of the list
     * 
     * @return Status true if list was modified else false
     * 
     */
    private synchronized boolean modifyAuthRecordsBasedOnThemisResponse(Context context)
    {
        // Returns false and changes nothing when the status is neither RESPONSE_AVAILABLE nor
        // KNOWN_SUCCESS, or when the response cannot be used; loadDirectoryRecord then applies the
        // policy filter and record 0 itself.
        if(mThemisNetworksResponse == null || !isThemisStatusKnown() || !canUseThemisResponse())
            return false;

        Log.d(TAG, "Reorganizing auth records based on Themis response");
        
        List<AuthNetworkRecord> authRecords = new ArrayList<AuthNetworkRecord>();
        
        // True only when the first record from the last lookup has DIRECTORY source; it decides
        // whether an empty Themis response marks a false positive.
        boolean isDirectoryOrThemisNetwork = mNwRecList != null && mNwRecList.size() > 0 &&
                                             mNwRecList.get(0).getSource() == IpassNwRecord.Source.DIRECTORY? true:false;
        
        if (mProfileRestricted == 1) {
            // profile restricted: no records are taken from the Themis response
        } else if (mThemisNetworksResponse.size() == 0) { // false positive
            // An empty response for a directory network drops all records, substitutes a personal
            // record, stores the blacklist reason and broadcasts a false-positive event. For other
            // networks nothing is added here, and the personal fallback below is used.
            if (isDirectoryOrThemisNetwork) {
                Log.i(TAG, String.format("Marking %s as false positive based on Themis response", mSsid));
                mIsThemisFalsePositiveNetwork = true;
                mAuthRecordsList.dropAllRecords();
                IpassNwRecord nwRecord = createThemisPersonalNwRecord();
                authRecords.add(new AuthNetworkRecord(nwRecord));
                this.setNoConnectReason(NoConnectReasonConstant.BLACKLIST_NETWORK);
                EventCenter.getInstance().broadcast(new OMThemisFalsePositiveResponseEvent(this));
            } else
                mIsThemisFalsePositiveNetwork = false;
        } else {
            // With a policy method already applied, the current records are kept in their order.
            if (mPolicyAuthApplied) {
                authRecords = mAuthRecordsList.getAllRecords();
            } else {
                // sort the themisNetworksResponse in descending order of predicted success
                ThemisNetworksResponse[] sortedThemisResponse = mThemisNetworksResponse.toArray(new ThemisNetworksResponse[mThemisNetworksResponse.size()]);
                // Highest predicted success first; Arrays.sort on objects is stable, so equal
                // predictions keep their Themis order.
                Arrays.sort(sortedThemisResponse, new Comparator<ThemisNetworksResponse>(){
                    public int compare(ThemisNetworksResponse r1, ThemisNetworksResponse r2) {
                     if (r1.mPredictedSuccess == r2.mPredictedSuccess)
                         return 0;
                     return r1.mPredictedSuccess > r2.mPredictedSuccess ? -1 : 1;
                    }
                });
                boolean isTrueFalsePositive = false;
                for(ThemisNetworksResponse not : sortedThemisResponse)
                {
                    // Responses at or above the threshold add normal records; below it, only probe
                    // responses add user-probe records. With a threshold of 50 and predictions 80,
                    // 30 (probe) and 20 (no probe), records come from 80 and then 30, 20 is
                    // dropped, and the network is no false positive because 80 qualified.
                    if (not.mPredictedSuccess >= UserPref.getInstance(context).getMinimumRankingThreshold()) {
                        isTrueFalsePositive = true;
                        updateAuthListForThemisResponse(context, authRecords, not, false);
                    } else {
                        if (not.mProbe == 1) {
                            Log.i(TAG, "found network:", mSsid, " for userProbe", not.mPredictedSuccess);
                            updateAuthListForThemisResponse( context, authRecords, not, true );
                        }
                    }
                }
                
                mIsThemisFalsePositiveNetwork = !isTrueFalsePositive;
            }
        }
        
        // The exclusive flag is read from the old list before it is replaced, so exclusivity
        // survives the rebuild.
        boolean wasExclusive = mAuthRecordsList.isExclusive();
        boolean usePersonalNetwork = false;
        // Any path that produced no records falls back to a single personal record with UNKNOWN
        // source.
        if (authRecords.size() == 0) {
            IpassNwRecord nwRecord = createThemisPersonalNwRecord();
            authRecords.add(new AuthNetworkRecord(nwRecord));
            usePersonalNetwork = true;
        }
        mAuthRecordsList = new AuthRecordList(context, authRecords, true, wasExclusive);
        
        // Policy filtering is skipped when a policy method was already applied or only the
        // personal record exists.
        if (!(mPolicyAuthApplied || usePersonalNetwork))
            discardPolicyFilteredAuthMethods();
        
        initNetworkFields();

        Log.v(TAG + "-OM.Themis", mAuthRecordsList.getLogString());
        return true;
    }

    private synchronized void discardPolicyFilteredAuthMethods()
    {
        // Nothing changes when policy lists no auth services for the SSID; otherwise
        // premium-method records go through discardRecords, and only the first service's method is
        // applied.
        List<AuthService> authServices = CMPolicyManager.getInstance().getAuthServices(mSsid);
        if (authServices.size() == 0) {
            return;
        }
        mAuthRecordsList.discardRecords(EnumAuthenticationMethod.getPremiumAuthMethods());
        applyPolicyAuthMethod(authServices.get(0).authMethod);
    }
    
    private void updateAuthListForThemisResponse(Context context,
                                                    List<AuthNetworkRecord> authRecords,
                                                    ThemisNetworksResponse networksResponse,
                                                    boolean userProbe)
    {
        // The response type is upper-cased before it is mapped to an access type.
        EnumAuthenticationMethod authMethod = NetworkUtil.getAccessType(networksResponse.mType.toUpperCase());

        List<AuthNetworkRecord> nwRecords = mAuthRecordsList.getAuthRecordsForAuthMethod(authMethod);
        // Existing records for the method get the probe and user-probe flags and are appended in
        // response order. For FHIS2 each also gets the blob config, and a missing config makes it
        // a user-probe record, or, when other non-probe responses exist, returns without appending
        // any of the matched records.
        if ( nwRecords.size() > 0 ) {
            for(AuthNetworkRecord nwRec : nwRecords) {
                nwRec.setThemisProbe(networksResponse.mProbe == 1);
                nwRec.setThemisUserProbe(userProbe);
                if (authMethod == EnumAuthenticationMethod.FHIS2) {
                    IpassNwRecord.FHIS2AuthConfig fhisConfig = getFHIS2AuthConfig(networksResponse, context);
                    if (fhisConfig == null && hasNonProbeResponses()) {
                        Log.i(TAG, "Ignoring auth record due to non probe response");
                        return;
                    }
                    nwRec.getNwRecord().setFHIS2AuthConfig(fhisConfig);
                    boolean fhisUserProbe = userProbe || fhisConfig == null;
                    nwRec.setThemisUserProbe(fhisUserProbe);
                }
            }            
            authRecords.addAll(nwRecords);
        }else // Add default auth record for that AuthenticationMethod
           addThemisAuthRecord( context, authRecords, networksResponse, authMethod, userProbe );            
            
    } 

    private boolean hasNonProbeResponses() 
    {
        // True when a non-probe response maps to a method other than FHIS2.
        for (ThemisNetworksResponse resp : mThemisNetworksResponse) {
            if (resp.mProbe == 0) {
                EnumAuthenticationMethod authMethod = NetworkUtil.getAccessType(resp.mType);
                if (authMethod != EnumAuthenticationMethod.FHIS2)
                    return true;
            }
        }
        return false;
    }

    private IpassNwRecord createThemisPersonalNwRecord()
    {
        // Fallback record carrying only the SSID and security bits, with UNKNOWN source, so
        // isAutoConnectable treats Other or Unknown access on it as not auto-connectable.
        String encrypt = android2ipassWifiEncryption(mSecurity);
        IpassNwRecord nwRecord = new IpassNwRecord(mSsid,"","","","",encrypt,"",IpassNwRecord.Source.UNKNOWN,1000,"","","");
        return nwRecord;
    }

    public boolean isThemisStatusKnown() 
    {
        boolean known = mThemisRankingStatus == THEMIS_RANK_RESPONSE_AVAILABLE ||
            mThemisRankingStatus == THEMIS_RANK_KNOWN_SUCCESS;
        return known;
    }


    public boolean isThemisFalsePositiveNetwork()
    {
        return mIsThemisFalsePositiveNetwork;
    }

    public int getThemisDerivedConfidence()
    {
        // With a known Themis status the confidence is 0 or 5: 0 for a false positive, or when no
        // prediction is non-negative and no login has succeeded, otherwise 5. Predictions of only
        // -1 with confidence -1 give 0, and after OnLoginSuccess they give 5; without a known
        // status the stored value (-1 or 5) is returned.
        if (isThemisStatusKnown()) {
            if (mIsThemisFalsePositiveNetwork || (getBestThemisPredictedSuccess() < 0 && mNetworkConfidence != 5))
                return 0;
            else 
                return 5;
        }
        return mNetworkConfidence;
    }
    
    public void OnLoginSuccess()
    {
        mNetworkConfidence = 5;
    }
    
    public synchronized boolean hasEmptyThemisNetworksResponse()
    {
        return (mThemisNetworksResponse.size() == 0);
    }

    public boolean isThemisTruePositiveNetwork()
    {
        return (mNwRec != null && mNwRec.getSource() == IpassNwRecord.Source.THEMIS && !isExclusive());
    }

    public synchronized boolean hasAutoConnectableThemisResponse() 
    {
        // True when any response is not a probe, that is, has mProbe 0.
        for (ThemisNetworksResponse nr : mThemisNetworksResponse) {
            if (nr.mProbe == 0)
                return true;
        }
        return false;
    }

    public int getThemisProfileRestrictedValue()
    {
        return mProfileRestricted;
    }

    public void disableThemisProbeAuthRecords(boolean onlyUserProbe)
    {
        mAuthRecordsList.skipThemisProbeRecords(mSsid, onlyUserProbe);
    }

    // Creates a default auth record for the given auth method, keyed on the enum ordinal
    void addThemisAuthRecord(Context context, List<AuthNetworkRecord> authRecords,
        ThemisNetworksResponse networksResponse,
            EnumAuthenticationMethod authMethod, boolean userProbe)
    {
        // The switch follows the declaration order of EnumAuthenticationMethod, so reordering that
        // enum changes which branch runs. The branches differ in the prefix argument, the code
        // string passed to IpassNwRecord and extra checks: case 2 also needs FHIS data for the
        // SSID in the database, case 3 needs a blob config from getFHIS2AuthConfig, and cases 10
        // and 11 rebuild records from the directory list. All branches but 10 and 11 require
        // isAllowedToCreateAuthRecord, and ordinals not listed add nothing.
        AuthNetworkRecord authRecord;
        switch (authMethod.ordinal()) {
            case 4:
            case 6:
            case 7:
            case 8:
                if (isAllowedToCreateAuthRecord( networksResponse.mNetworkKey)) {
                    // Records created here have THEMIS source, the probe flag from the response
                    // and the caller's user-probe flag; the password mode comes from user
                    // preferences.
                    IpassNwRecord nwRecord = new IpassNwRecord(mSsid, 
                            "IPASS/", "",
                            NetworkUtil.getAuthMethodStr(authMethod), "", android2ipassWifiEncryption(mSecurity), "",
                            IpassNwRecord.Source.THEMIS, 1, "-108", "0",
                            NetworkUtil.getAuthMethodStr(authMethod));
                    nwRecord.setPasswordMode(UserPref.getInstance(context));
                    authRecord = new AuthNetworkRecord(nwRecord,
                            Config.getInstance(context).getAuthFormat(""), "IPASS/",
                            "", true, networksResponse.mProbe == 1, userProbe);
                    authRecords.add(authRecord);
                } else {
                    Log.i(TAG, "True Positive Network: Not creating Auth record for network with key provided by themis");
                }
            break;
            case 12:
                if (isAllowedToCreateAuthRecord( networksResponse.mNetworkKey)) {
                    IpassNwRecord nwRecord = new IpassNwRecord(mSsid, 
                            "IPASS/", "",
                            NetworkUtil.getAuthMethodStr(authMethod), "", android2ipassWifiEncryption(mSecurity), "",
                            IpassNwRecord.Source.THEMIS, 1, "-112", "0",
                            NetworkUtil.getAuthMethodStr(authMethod));
                    nwRecord.setPasswordMode(UserPref.getInstance(context));
                    authRecord = new AuthNetworkRecord(nwRecord,
                            Config.getInstance(context).getAuthFormat(""), "IPASS/",
                            "", true, networksResponse.mProbe == 1, userProbe);
                    authRecords.add(authRecord);
                } else {
                    Log.i(TAG, "True Positive Network: Not creating Auth record for network with key provided by themis");
                }
                break;
            case 5:
                if (isAllowedToCreateAuthRecord( networksResponse.mNetworkKey)) {
                    IpassNwRecord nwRecord = new IpassNwRecord(mSsid, 
                            "", "",
                            NetworkUtil.getAuthMethodStr(authMethod), "", android2ipassWifiEncryption(mSecurity), "",
                            IpassNwRecord.Source.THEMIS, 1, "-109", "0",
                            NetworkUtil.getAuthMethodStr(authMethod));
                    nwRecord.setPasswordMode(UserPref.getInstance(context));
                    authRecord = new AuthNetworkRecord(nwRecord,
                            Config.getInstance(context).getAuthFormat(""), "",
                            "", true, networksResponse.mProbe == 1, userProbe);
                    authRecords.add(authRecord);
                } else {
                    Log.i(TAG, "True Positive Network: Not creating Auth record for network with key provided by themis");
                }
                break;
            case 2:
                if (isAllowedToCreateAuthRecord( networksResponse.mNetworkKey)) {
                    // if we don't have definition for the SSID, it's ok not to create FHIS auth record
                    if (FHISDBHelper.getInstance(context).getFhisData(mSsid) != null) {
                        IpassNwRecord nwRecord = new IpassNwRecord(mSsid, 
                                "", "",
                                NetworkUtil.getAuthMethodStr(authMethod), "", android2ipassWifiEncryption(mSecurity), "",
                                IpassNwRecord.Source.THEMIS, 1, "-111", "0",
                                NetworkUtil.getAuthMethodStr(authMethod));
                        nwRecord.setPasswordMode(UserPref.getInstance(context));
                        authRecord = new AuthNetworkRecord(nwRecord,
                                Config.getInstance(context).getAuthFormat(""), "",
                                "", true, networksResponse.mProbe == 1, userProbe);
                        authRecords.add(authRecord);
                    } else {
                        Log.i(TAG, "Not creating FHIS auth method as definition is not present in the DB");
                    }
                } else {
                    Log.i(TAG, "True Positive Network: Not creating Auth record for network with key provided by themis");
                }
                break;
            case 3:
                if (isAllowedToCreateAuthRecord( networksResponse.mNetworkKey)) {
                    IpassNwRecord nwRecord = new IpassNwRecord(mSsid, 
                            "", "",
                            NetworkUtil.getAuthMethodStr(authMethod), "", android2ipassWifiEncryption(mSecurity), "",
                            IpassNwRecord.Source.THEMIS, 1, "-111", "0",
                            NetworkUtil.getAuthMethodStr(authMethod));
                    IpassNwRecord.FHIS2AuthConfig fhisConfig = getFHIS2AuthConfig(networksResponse, context);
                    // As in updateAuthListForThemisResponse, a missing blob config drops the
                    // record when other non-probe responses exist; otherwise the record becomes a
                    // user probe.
                    if (fhisConfig == null && hasNonProbeResponses()) {
                        return;
                    }
                    nwRecord.setFHIS2AuthConfig(fhisConfig);
                    nwRecord.setPasswordMode(UserPref.getInstance(context));
                    authRecord = new AuthNetworkRecord(nwRecord,
                            Config.getInstance(context).getAuthFormat(""), "",
                            "", true, networksResponse.mProbe == 1,
                            userProbe || fhisConfig == null);
                    authRecords.add(authRecord);
                } else {
                    Log.i(TAG, "True Positive Network: Not creating Auth record for network with key provided by themis");
                }
                break;
            case 10:
            case 11:
                {
                    // These ordinals take the records built from the directory list as they are,
                    // with no probe flags and no security check.
                    AuthRecordList authList = AuthNetworkRecordBuilder.getInstance().buildAuthRecords(context, mNwRecList);
                    if (authList.size() > 0) {
                        authRecords.addAll(authList.getAllRecords());
                    }
                }
                break;
        }
    }

    private IpassNwRecord.FHIS2AuthConfig getFHIS2AuthConfig(ThemisNetworksResponse networksResponse, Context context) {
        // Returns null, meaning a user probe, whenever neither blob ID is valid; the first check
        // only gives a different log line for a qualifying probe response. With at least one valid
        // ID, a config is built only if the FHIS2 database can create a configuration from the
        // IDs.
        if(networksResponse.mPredictedSuccess >= UserPref.getInstance(context)
                .getMinimumRankingThreshold() && networksResponse.mProbe == 1 &&
                !ThemisNetworksResponse.isBlobIDValid(networksResponse.mBlob1) &&
                !ThemisNetworksResponse.isBlobIDValid(networksResponse.mBlob2)) {

            Log.i(TAG, "Dynamic page response. Returning user probe");
            return null;
        }

        if (!ThemisNetworksResponse.isBlobIDValid(networksResponse.mBlob1) &&
            !ThemisNetworksResponse.isBlobIDValid(networksResponse.mBlob2)) {
            Log.i(TAG, "Returning user probe");
            return null;
        }

        if (FHIS2DBHelper.getInstance(context).createConfigByID(Arrays.asList(networksResponse.mBlob1, networksResponse.mBlob2)).size() > 0) {
            Log.i(TAG, "Valid config. Creating FHIS2");
            return createFHIS2AuthConfig(networksResponse);                          
        }
        Log.i(TAG, "BlobIDs not present in DB. Returning user probe");
        return null;
    }

    private IpassNwRecord.FHIS2AuthConfig createFHIS2AuthConfig(ThemisNetworksResponse networksResponse)
    {
        IpassNwRecord.FHIS2AuthConfig authConfig = new IpassNwRecord.FHIS2AuthConfig();
        // Both IDs are added in order, including an invalid one when only the other is valid.
        authConfig.addBlobId(networksResponse.mBlob1);
        authConfig.addBlobId(networksResponse.mBlob2);

        return authConfig;
    }

    private boolean isAllowedToCreateAuthRecord(String key)
    {
        // The expression reduces to !hasSecurity(), so records are created only for networks
        // without security, whatever the key holds.
        return (StringUtil.isNullOrEmpty(key) && !hasSecurity() || !hasSecurity());
    }

    public String getStrippedBssid()
    {
        return mStrippedBssid;
    }
    
    public void setSMCCredential(SMCCredential smcCredential)
    {
        mSMCCredential = smcCredential;
    }
    
    public SMCCredential getSMCCredential(){
        return mSMCCredential;
    }
    
    public boolean isMovingNetwork(){
        return mIsMovingNetwork;
    }
    
    public QoE getThemisQoE(){
        return mQoE;
    }
    
    public void setManagedQoEFlag(boolean isManagedQoE)
    {
        mIsManagedQoE = isManagedQoE;
    }

    public boolean getManagedQoEFlag()
    {
    	return mIsManagedQoE;
    }
    
    public boolean isHidden()
    {
    	return mHiddenSsid;
    }
    
    /**
     * @param noConnectReason the noConnectReason to set
     */
    public void setNoConnectReason(int noConnectReason)
    {
        mNoConnectReason = noConnectReason;
    }

    /**
     * @return the noConnectReason
     */
    public int getNoConnectReason()
    {
        return mNoConnectReason;
    }
    
    public CMPolicyXml.CMPolicy getCmPolicy()
    {
        return mCmPolicy;
    }
    
    public void setCmPolicy(CMPolicyXml.CMPolicy cmPolicy)
    {
        mCmPolicy = cmPolicy;
    }
        
    public EnumAuthenticationMethod getBestAuthMethod()
    {
        // Reads record 0 rather than the iteration cursor; an empty list or a null record 0 gives
        // Other.
        if (null == mAuthRecordsList || mAuthRecordsList.size() <= 0 || null == mAuthRecordsList.get(0))
        {
            return EnumAuthenticationMethod.Other;
        } else
        {
            return mAuthRecordsList.get(0).getAuthMethod();
        }
    }

    public IpassNwRecord getBestNwRecord()
    {
        // Null when the list is empty or record 0 is null; like getBestAuthMethod it ignores the
        // cursor.
        if (null == mAuthRecordsList || mAuthRecordsList.size() <= 0 || null == mAuthRecordsList.get(0))
        {
            return null;
        } else
        {
            return mAuthRecordsList.get(0).getNwRecord();
        }
    }
    
    public void setEapInnerIdenity( String innerIdentity )
    {
        mInnerIdentity = innerIdentity;
    }
    
    public void setEapOuterIdenity( String outerIdentity ){
        mOuterIdentity = outerIdentity;
    }
        
    public Location getThemisLocation() {
        return mThemisLocation;
    }
    
   public boolean isMarkedForFHIS2UserProbe() 
   {
       // True for an FHIS2 network whose records are only user-probe ones and whose probe has not
       // yet succeeded.
       return !mUserProbSuccess && 
               mAuthRecordsList.hasOnlyUserProbeAuthRecord() && 
               mAccessType == EnumAuthenticationMethod.FHIS2;
   }
   
   public void setPolicyAuthApplied(boolean isPolicyAuthApplied)
   {
       mPolicyAuthApplied =  isPolicyAuthApplied;
   }
   
   public void setRedirectionUrl(String url)
   {
       mRedirectionUrl = url;
   }
   
   public String getRedirectionUrl()
   {
       return mRedirectionUrl;
   }

    /**
     * Immutable snapshot of one BSSID's signal and frequency; the private constructor means
     * instances come only from this class, through the add methods and clone.
     */
    public static class AccessPoint {
        private final String mBssid;
        private final int mSignalLevel;
        private final double mFrequency;
       
        private AccessPoint(String bss, int sl, double freq) {
            mBssid = bss;
            mSignalLevel = sl;
            mFrequency = freq;
        }
        
        public String getBssid() {
            return mBssid;
        }
        
        public double getFrequency() {
            return mFrequency;
        }
        public int getSignalLevel() {
            return mSignalLevel;
        }

        public AccessPoint clone() {
            return new AccessPoint(mBssid, mSignalLevel, mFrequency);
        }

        public String toString() {
            return "bssid = " + mBssid + ", signalStr = " + mSignalLevel + ", frequency = " + mFrequency;
        }

        @Override
        public int hashCode() {
            // Hashing and equality use only the BSSID, through its hash code, so two entries for
            // one BSSID with different signals are equal; this is what lets addAccessPoint replace
            // an entry.
            return mBssid.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            return (obj != null && (obj instanceof AccessPoint) && hashCode() == obj.hashCode());
        }
    }
    
    /**
     * Uses getAccessType, so a network without a record shows Other.
     */
    public String getLogString() {
        return String.format("Network properties : %s - BSSID = %s, AccessType = %s, Instance = %s",
                getSSID(), getBSSID(), getAccessType(), getCreationTime());
    }
    
}
