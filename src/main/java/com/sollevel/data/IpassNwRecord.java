/*
 * Holds the settings of one network entry: SSID, user-name prefix and suffix, security mode and
 * key, auth method names, source, priority, and optional 802.1X, PRP and FHIS2 auth data kept in
 * three nested classes. Most members are plain getters and setters. The derived answers come from
 * a few methods that parse mSecurity as a number, test prefixes of mAuthMethod or compare the EAP
 * protocol name. setISEELEnabled must run before setPasswordMode for the iSeel mode to be chosen.
 * The class is Serializable, and clone builds a copy with new auth config objects but shares the
 * supported prefix and suffix arrays.
 */
package com.sollevel.data;

import android.content.Context;

import com.sollevel.data.eap.InnerTunnelFormat;
import com.sollevel.data.eap.OuterTunnelFormat;
import com.sollevel.util.Log;
import com.sollevel.util.NumberUtil;
import com.sollevel.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Maintains all the values of a network the user may connect to.
 */
public class IpassNwRecord implements Serializable
{

    /**
     * Log tag passed to Log.d in setGatewayReturnedURLFlag.
     */
    private static final String TAG = "SMC.IpassNwRecord";

    /* Where a record came from.
     * UNKNOWN: not known
     * DIRECTORY: from a directory
     * THEMIS: from themis
     * */
    public enum Source {UNKNOWN, DIRECTORY, THEMIS}

    /* Each record has a password mode
     * Static:  static password
     * iSeel:   iSeel password
     * DynPwd: dynamic password
     * */
    public enum EnumNwPasswordMode
    {
        Static,
        iSeel,
        DynPwd
    }

    /**
     * Fixed serial version, so serialized records stay readable after compatible edits; changing
     * it makes records already written fail to load.
     */
    private static final long serialVersionUID = -9133289049976131397L;

    private String mSsid;
    private String mPrefix;
    private String mSuffix;
    private String mSecurity;
    private String mSecurityKey;  // wep key, pre-shared key..
    private String mAuthMethod; // auth method, ex. "DS", "FH", "FHIS2"
    private String mOldAuthMethod;
    private String mAccessProcedure;
    private String mAltAuthMethod;
    /**
     * Starts false; only setISEELEnabled can turn it on, and setPasswordMode reads it.
     */
    private boolean mISEELEnabled;

    /**
     * Milliseconds since the epoch, stamped at construction and by updateAccessTime; clone copies
     * it instead of taking a new time.
     */
    private long mLastAccessTime;
    private int mPriority;
    private Source mSource;

    /**
     * Both constructors start this at Static and setPasswordMode always assigns it, so toString
     * and getAuthInfo can call toString on it.
     */
    private EnumNwPasswordMode mPasswordMode;

    private boolean mBroadcast;
    private String mDirectoryId; // indicates which directory an entry came from

    /**
     * toString appends this config only when mSecurity parses to exactly 2048.
     */
    private EapConfig mEapConfig;

    /**
     * Created at declaration so addPRPAuthConfig and clone can append without a null check; clone
     * relies on the no-argument constructor leaving it empty.
     */
    private List<PRPAuthConfig> mPRPAuthConfigs = new ArrayList<PRPAuthConfig>();
    /**
     * May stay null; clone copies it only when it is set.
     */
    private FHIS2AuthConfig mFHIS2AuthConfig;

    private boolean mGatewayReturnedFlag = false; //a flag that is set from gateway-returned-url
    /**
     * Defaults to the empty string rather than null.
     */
    private String mLocalContentURL = "";

    /**
     * Null when no list was given or the given text was blank; otherwise it holds the comma-split
     * pieces, untrimmed.
     */
    private String[] mSupportedPrefixes;
    private String[] mSupportedSuffixes;
    private String mCommonRateSelector;

    private boolean mIsEnabled;

    public IpassNwRecord()
    {
        // Starts enabled, broadcast and in Static mode, with the access time set to now; every
        // other field keeps its Java default until a setter runs.
        mPasswordMode = EnumNwPasswordMode.Static; // set the default
        mIsEnabled = true;
        mBroadcast = true;
        updateAccessTime();
    }

    public IpassNwRecord(String ssid,
            String prefix,
            String suffix,
            String authMethod,
            String altAuthMethod,
            String security,
            String securityKey,
            Source source,
            int priority,
            String directoryId,
            String rateSelector,
            String accessProcedure)
    {
    	// Sets the same defaults as the no-argument constructor, then copies each argument; the
    	// supported lists start null and iSeel starts off.
    	mPasswordMode = EnumNwPasswordMode.Static; // set the default
        mIsEnabled = true;
        mBroadcast = true;
        updateAccessTime();
        mSsid = ssid;
        mPrefix = prefix;
        mSuffix = suffix;
        mAuthMethod = authMethod;
        mAltAuthMethod = altAuthMethod;
        mSecurity = security;
        mSecurityKey = securityKey;
        mSource = source;
        mPriority = priority;
        mDirectoryId = directoryId;
        mCommonRateSelector = rateSelector;
        mSupportedPrefixes = null;
        mSupportedSuffixes = null;
        mISEELEnabled = false;
        mAccessProcedure = accessProcedure;
    }

    /**
     * set the LastAccess time to now
     *
     */
    public void updateAccessTime()
    {
        mLastAccessTime = System.currentTimeMillis();
    }
    
    /**
     * A record is personal when it has no auth method.
     *
     */    
    public boolean isPersonal()
    {
        // A null or zero-length auth method makes the record personal; "DS" or even a single space
        // gives false.
        if (mAuthMethod == null || mAuthMethod.length() == 0)
            return true;
        return false;
    }

    public String getSsid()
    {
        return mSsid;
    }

    public void setSsid(String ssid)
    {
        mSsid = ssid;
    }

    public String getPrefix()
    {
        return mPrefix;
    }

    public void setPrefix(String prefix)
    {
        mPrefix = prefix;
    }

    public String getSuffix()
    {
        return mSuffix;
    }

    public void setSuffix(String suffix)
    {
        mSuffix = suffix;
    }

    public String getAuthMethod()
    {
        return mAuthMethod;
    }

    public void setAuthMethod(String auth)
    {
        mAuthMethod = auth;
    }

    public void setOldAuthMethod(String oldAuth){
    	mOldAuthMethod = oldAuth;
    }

    public String getOldAuthMethod(){
    	return mOldAuthMethod;
	}

	/**
	 * Turns iSeel on only when the profile supports it and the trimmed value gives 1 through
	 * NumberUtil.getInteger. It never turns iSeel off, so an earlier true survives a later "0".
	 * When the profile supports iSeel, value must be non-null, because trim is called on it.
	 */
	public void setISEELEnabled(Config config, String value){
        String iSeelStr;
        int iSeelValue;

        if(config.getProfileISEELSupported()){
            iSeelStr = value.trim();

            if (!StringUtil.isNullOrEmpty(iSeelStr)){
                iSeelValue = NumberUtil.getInteger(iSeelStr);
                if(1 == iSeelValue)
                    mISEELEnabled = true;
            }
        }
    }

    public boolean isISEELEnabled(){
        return mISEELEnabled;
    }

	public void setPasswordMode(UserPref userPref){
		// Picks the mode from scratch on each call, and a dynamic password wins over iSeel. With
		// iSeel on and dynamic password auth allowed, the result is DynPwd; with neither, it stays
		// Static.
		mPasswordMode = EnumNwPasswordMode.Static;
		if (userPref.canDoDynamicPasswordAuth())
			mPasswordMode = EnumNwPasswordMode.DynPwd;
		else if (mISEELEnabled)
			mPasswordMode = EnumNwPasswordMode.iSeel;
	}

    public EnumNwPasswordMode getPasswordMode(){
        return mPasswordMode;
    }

    public String getAltAuthMethod()
    {
        return mAltAuthMethod;
    }

    public void setAltAuthMethod(String altauth)
    {
        mAltAuthMethod = altauth;
    }

    public String getSecurityKey()
    {
        return mSecurityKey;
    }

    public void setSecurityKey(String securityKey)
    {
        mSecurityKey = securityKey;
    }

    /**
     * The security mode of the network, as a numeric string.
     */
    public String getSecurityMode()
    {
        return mSecurity;
    }

    public void setSecurityMode(String security)
    {
        mSecurity = security;
    }

    public Source getSource()
    {
        return mSource;
    }

    public void setSource(Source src)
    {
        mSource = src;
    }

    public void setPriority(int priority)
    {
        mPriority = priority;
    }

    public int getPriority()
    {
        return mPriority;
    }

    public long getLastAccessTime()
    {
        return mLastAccessTime;
    }

    public void setDirectoryId(String directoryId)
    {
        mDirectoryId = directoryId;
    }

    public String getDirectoryId() {
        return mDirectoryId;
    }

    /**
     * this method checks if the flag passed in gateway-returned-url is True
     *
     * @param gwReturnedURLBool a String holding the value for gateway-returned-url
     */
    public void setGatewayReturnedURLFlag(String gwReturnedURLBool) {
        // The argument must be non-null. Any casing of "true" sets the flag, while "yes" or "1"
        // clears it.
        Log.d(TAG, "gateway returned url bool is set to " + gwReturnedURLBool);
        mGatewayReturnedFlag = gwReturnedURLBool.equalsIgnoreCase("TRUE");
    }

    public boolean getGatewayReturnedURLFlag() {
        return mGatewayReturnedFlag;
    }

    public void setLocalContentURL(String url) {
        mLocalContentURL = url;
    }

    public String getLocalContentURL() {
        return mLocalContentURL;
    }

    public String toString()
    {
        // Builds a multi-line dump of most fields; the SSID, source, priority and directory id are
        // not included.
        StringBuffer sb = new StringBuffer();
        sb.append("\nWifiNetworkRecord [");
        sb.append("\n   Prefix               = "); sb.append(mPrefix);
        sb.append("\n   Suffix               = "); sb.append(mSuffix);
        sb.append("\n   Security             = "); sb.append(mSecurity);
        sb.append("\n   AuthMethod           = "); sb.append(mAuthMethod);
        sb.append("\n   OldAuthMethod        = "); sb.append(mOldAuthMethod);
        sb.append("\n   AccessProcedure      = "); sb.append(mAccessProcedure);
        sb.append("\n   AltAuthMethod        = "); sb.append(mAltAuthMethod);
        sb.append("\n   SecurityKey          = "); sb.append(mSecurityKey);
        sb.append("\n   IsEnabled            = "); sb.append(mIsEnabled);
        sb.append("\n   SupportedPrefixList  = "); sb.append(getSortedPrefixListStrRepresentation());
        sb.append("\n   SupportedSuffixList  = "); sb.append(getSortedSuffixListStrRepresentation());
        sb.append("\n   ISEELEnabled         = "); sb.append(mISEELEnabled);
        sb.append("\n   PasswordMode         = "); sb.append(mPasswordMode.toString()); 
        // Because of the short-circuit, mSecurity is parsed only when an EAP config exists, and
        // the block is added only for the exact value 2048.
        if(mEapConfig != null && Integer.valueOf(mSecurity).intValue() == 2048){
            sb.append(mEapConfig.toString());
        }

        sb.append("\n]");
        return sb.toString();
    }
    
    public String getSortedPrefixListStrRepresentation(){
        return createSortedStringRepresntation(mSupportedPrefixes);
    }
    
    public String getSortedSuffixListStrRepresentation(){
        return createSortedStringRepresntation(mSupportedSuffixes);
    }
    
    /**
     * Sorts a copy so the stored array keeps its order. Null or empty gives "[]", and {"b","a"}
     * gives "[a, b]".
     */
    private String createSortedStringRepresntation(String [] list){
        String strRep = "[]";

        if(list != null && list.length > 0){
            String [] tempCopy = Arrays.copyOf(list, list.length);
            Arrays.sort(tempCopy); //natural order
            strRep = Arrays.toString(tempCopy);
        }
        
        return strRep;
    }

    public String getAuthInfo(){
        // Joins six fields with colons, and null fields print as "null". For example, prefix "p",
        // suffix "s", method "DS", security "16" and key "k" in Static mode give
        // "p:s:DS:16:k:Static".
        return String.format("%s:%s:%s:%s:%s:%s",
        mPrefix,
        mSuffix,
        mAuthMethod,
        mSecurity,
        mSecurityKey,
        mPasswordMode.toString());
    }

    /**
     * Set the 802.1x configuration to object.
     * @param eapConfig
     *
     */
    public void setEapConfig(EapConfig eapConfig)
    {
        mEapConfig = eapConfig;
    }

    /**
     * Get the 802.1x configuration of the object.
     *
     */
    public EapConfig getEapConfig()
    {
        return mEapConfig;
    }

    /**
     * @return true if this is a EAP network
     */
    public boolean is8021X()
    {
        boolean isEap = false;

        // Parses mSecurity as a decimal integer and masks it with 0xccc; a null or non-numeric
        // value raises NumberFormatException, which yields false. For "2048", 2048 & 0xccc is
        // 2048, so the result is true; for "16", the mask gives 0, so it is false.
        try {
            // any of the 802.1X security bits set
            if( (Integer.valueOf(mSecurity).intValue() & 0xccc) > 0)
                isEap = true;
        }
        catch( NumberFormatException e){
            isEap = false;
        }

        return isEap;
    }

    public boolean getIsRecordEnabled(){
        return mIsEnabled;
    }
    
    public void setIsRecordEnabled(boolean enabled){
        mIsEnabled = enabled;
    }
    
    public void setCommonRateSelector(String rateSelector){
        mCommonRateSelector = rateSelector;
    }
    
    public String getCommonRateSelector(){
        return mCommonRateSelector;
    }
    
    /**
     * Set a list of supported prefixes for the NW SSID. 
     * 
     * @param prefixList
     */
    public void setSupportedPrefixList(String prefixList){
        // Splits on commas without trimming the pieces, so "a, b" gives "a" and " b", and split
        // drops trailing empty pieces. Blank text stores null, and a null argument throws
        // NullPointerException at trim.
        if(prefixList.trim().length() > 0)
            mSupportedPrefixes = prefixList.split(",");
        else
            mSupportedPrefixes = null;
    }
    
    public String[] getSupportedPrefixList(){
        return mSupportedPrefixes;
    }
    
    /**
     * Set a list of supported suffixes for the NW SSID. 
     * 
     * @param suffixList
     */
    public void setSupportedSuffixList(String suffixList){
        // Same rules as the prefix list: blank text stores null, otherwise the raw comma-split
        // pieces are stored.
        if(suffixList.trim().length() > 0)
            mSupportedSuffixes = suffixList.split(",");
        else
            mSupportedSuffixes = null;
    }
    
    public String[] getSupportedSuffixList(){
        return mSupportedSuffixes;
    }

    /**
     * Checks whether this network requires credentials.
     * 
     * @return true if this network requires credentials.
     */
    boolean requiresCredentials()
    {
        boolean creds;
        // no auth method, DS, FH, FH.2 and FHIS2 need no credentials
        creds = 
           !StringUtil.isNullOrEmpty(mAuthMethod) &&
           !mAuthMethod.regionMatches(true, 0, "DS" , 0, 2) && 
           !mAuthMethod.regionMatches(true, 0, "FH" , 0, 2) && 
           !mAuthMethod.regionMatches(true, 0, "FH.2", 0, 4) && 
           !mAuthMethod.regionMatches(true, 0, "FHIS2" , 0, 5);

        return creds;
    }
    
    /**
     * Check whether the EAP config's protocol is one of PEAP-MSCHAPV2, TTLS-MSCHAPV2 and TTLS-PAP
     * 
     * @return true if supported, else return false
     */
    public boolean isSupportedEapProtocol()
    {
        EapConfig eapConfig = getEapConfig();
        String eapProtocol; 
        
        if(eapConfig != null)
        {
            eapProtocol = eapConfig.getProtocol();
            
            // The name must equal one of the three apart from case: "peap-mschapv2" passes, "PEAP"
            // does not, and a null config or a null protocol gives false.
            if(eapProtocol != null &&  
               (eapProtocol.compareToIgnoreCase("PEAP-MSCHAPV2") == 0 || 
                eapProtocol.compareToIgnoreCase("TTLS-MSCHAPV2") == 0 || 
                eapProtocol.compareToIgnoreCase("TTLS-PAP") == 0)){
                return true;
            }    
        }        
        return false;
    }

    /**
     * returns true if forced auto connect is enabled for the directory this network came from
     * @param context
     * @return true if forced auto connect is enabled
     */
    public boolean isForcedAutoConnectEnabled(Context context){
        // Looks up the directory record in the Config singleton by this record's directory id and
        // returns that directory's forced auto-connect setting.
        return Config.getInstance(context).getDirectoryRecord(getDirectoryId()).getForcedAutoConnect();
    }

    public void setBroadcast(String value) {
        // Text that StringUtil.isNullOrEmpty accepts, or any casing of "true", means broadcast;
        // other text, such as "false" or "0", means hidden.
        mBroadcast = StringUtil.isNullOrEmpty(value) || value.equalsIgnoreCase("true") ? true : false;
    }

    public boolean getBroadcast() {
        return mBroadcast;
    }

    @Override
    protected IpassNwRecord clone()
    {
        // Starts from the no-argument constructor and then overwrites each field, including the
        // access time, so the copy keeps the source's timestamp rather than the time of cloning.
        IpassNwRecord destinationRecord = new IpassNwRecord();

        destinationRecord.mSsid = mSsid;
        destinationRecord.mPrefix = mPrefix;
        destinationRecord.mSuffix = mSuffix;
        destinationRecord.mSecurity = mSecurity;
        destinationRecord.mSecurityKey = mSecurityKey;
        destinationRecord.mAuthMethod = mAuthMethod;
        destinationRecord.mOldAuthMethod = mOldAuthMethod;
        destinationRecord.mAccessProcedure = mAccessProcedure;
        destinationRecord.mISEELEnabled = mISEELEnabled;
        destinationRecord.mAltAuthMethod = mAltAuthMethod;

        destinationRecord.mLastAccessTime = mLastAccessTime;
        destinationRecord.mPriority = mPriority;
        destinationRecord.mSource = mSource;
        destinationRecord.mPasswordMode = mPasswordMode;

        destinationRecord.mBroadcast = mBroadcast;
        destinationRecord.mDirectoryId = mDirectoryId;

        // The auth configs get fresh copies through their own clone methods, so adding blob ids or
        // PRP entries to the copy leaves the source untouched.
        if(mFHIS2AuthConfig != null){
            destinationRecord.mFHIS2AuthConfig = mFHIS2AuthConfig.clone();
        }
        
        for(PRPAuthConfig prpAuthConfig : mPRPAuthConfigs){
            destinationRecord.mPRPAuthConfigs.add(prpAuthConfig.clone());
        } 
        
        // The EAP config is rebuilt through its constructor, which splits the server and CA
        // strings again, so the copy gets its own list arrays.
        if(mEapConfig != null){
            // The copied EapConfig keeps the EAP config's own auth method.
            destinationRecord.mEapConfig = new EapConfig(mEapConfig.mAccount, 
              mEapConfig.mProtocol, 
              mEapConfig.mAuthMethod, 
              mEapConfig.mInnerTunnelFormat, 
              mEapConfig.mOuterTunnelFormat,
              mEapConfig.mServerNames,
              mEapConfig.mTrustedCAs,
              mEapConfig.mCaFilename,
              mEapConfig.mIsValidateCertificate);
        }
        else{
            mEapConfig = null;    
        }

        destinationRecord.mGatewayReturnedFlag = mGatewayReturnedFlag;
        destinationRecord.mLocalContentURL = mLocalContentURL;

        // The supported prefix and suffix arrays are shared by reference, so a change to an
        // element is seen by both records.
        destinationRecord.mSupportedPrefixes = mSupportedPrefixes;
        destinationRecord.mSupportedSuffixes = mSupportedSuffixes;
        destinationRecord.mCommonRateSelector = mCommonRateSelector;

        destinationRecord.mIsEnabled = mIsEnabled;

        return destinationRecord;
    }

    public String getAccessProcedure() {
        return mAccessProcedure;
    }

    public void setAccessProcedure(String accessProcedure) {
        mAccessProcedure = accessProcedure;
    }

    public FHIS2AuthConfig getFHIS2AuthConfig() {
        return mFHIS2AuthConfig;
    }

    public void setFHIS2AuthConfig(FHIS2AuthConfig config)
    {
        mFHIS2AuthConfig = config;
    }

    /**
     * Changes to the returned list do not reach the record; addPRPAuthConfig is the way to add
     * entries.
     */
    public List<PRPAuthConfig> getPRPAuthConfigs()
    {
        // Return a copy
        return new ArrayList<PRPAuthConfig>(mPRPAuthConfigs);
    }

    public void addPRPAuthConfig(PRPAuthConfig config)
    {
        // Duplicates are kept, since the store is a list.
        mPRPAuthConfigs.add(config);
    }

    /**
     * Configuration data related to 802.1x network authentication.
     */
    public static class EapConfig implements Serializable
    {
        /**
         * The protocol name as given; isSupportedEapProtocol compares it by name.
         */
        private String mProtocol;
        private String mCaFilename;
        private String mServerNames;
        private String mTrustedCAs;
        private String mAuthMethod;
        /**
         * Null when the source string was null or blank; otherwise it holds the pieces between '|'
         * characters.
         */
        private String[] mTrustedCAList;
        private String[] mServerNameList;
        private OuterTunnelFormat mOuterTunnelFormat;
        private InnerTunnelFormat mInnerTunnelFormat;
        private boolean mIsValidateCertificate;
        private String mAccount;

        /**
         * Populate the object with configuration data
         * @param: protocol real protocol, ex PEAP or TTLS.
         * @param: caFilename
         * @param: trustedCAs "|" separated trusted CAs
         * @param: serverNames "|" separated server names
         * @param: account
         */
        public EapConfig(String account,
                         String protocol,
                         String authMethod,
                         InnerTunnelFormat innerTunnelFormat,
                         OuterTunnelFormat outerTunnelFormat,
                         String serverNames,
                         String trustedCAs,
                         String caFilename,
                         boolean isValidateCertificate)
        {
            // init the private vars
            mAccount = account;
            mProtocol = protocol;
            mCaFilename = caFilename;
            mAuthMethod = authMethod;
            // The raw strings are kept too, for the concatenated getters and for rebuilding the
            // config in IpassNwRecord.clone.
            mServerNames = serverNames;
            mTrustedCAs = trustedCAs;

            mInnerTunnelFormat = innerTunnelFormat;
            mOuterTunnelFormat = outerTunnelFormat;
            mIsValidateCertificate = isValidateCertificate;

            // parse and split the list
            if (serverNames != null && serverNames.trim().length() > 0)
                mServerNameList = serverNames.split("\\|");

            // split takes a regex, so the pipe is escaped. "caA|caB" gives {"caA","caB"}, and a
            // blank string leaves the list null; server names follow the same rule above.
            if (trustedCAs != null && trustedCAs.trim().length() > 0)
                mTrustedCAList = trustedCAs.split("\\|");
        }

        /**
         * Description of the authentication method. This is the auth method the EAP protocol uses.
         *
         * @return authentication method - what method does real protocol use.
         */
        public String getAuthenticationMethod()
        {
            return mAuthMethod;
        }

        public String getProtocol()
        {
            return mProtocol;
        }

        public InnerTunnelFormat getInnerTunnelFormat()
        {
            return mInnerTunnelFormat;
        }
        
        public OuterTunnelFormat getOuterTunnelFormat()
        {
            return mOuterTunnelFormat;
        }
        
        @Deprecated
        public String getCaFileName()
        {
            return mCaFilename;
        }
        
        /**
         * Returns the internal array itself, so callers share it with this config.
         */
        public String[] getTrustedCAList()
        {
            return mTrustedCAList;
        }
        
        public String[] getServerNameList()
        {
            return mServerNameList;
        }

        /**
         * Get the original concatenated string of trusted CA list
         * @return trusted CA String
         */
        public String getConcatenatedTrustedCAs()
        {
            return mTrustedCAs;
        }

        /**
         * Get the original concatenated string of server names
         * @return server names String
         */
        public String getConcatenatedServerNames()
        {
            return mServerNames;
        }

        public void setValidateServerCertificate(boolean isValidate)
        {
            mIsValidateCertificate = isValidate;
        }
        public String getAccount(){
            return mAccount;
        }
        
        /**
         * @return true if the server certificate should be validated
         */
        public boolean getIsValidateServerCertificate()
        {
            return mIsValidateCertificate;
        }
        
        public String toString()
        {
            StringBuffer sb2 = new StringBuffer();
            sb2.append("\n   Protocol             = "); sb2.append(mProtocol);
            if(!StringUtil.isNullOrEmpty(mCaFilename)) {sb2.append("\n   CA certificate       = "); sb2.append(mCaFilename);}
            if(!StringUtil.isNullOrEmpty(mAccount)) {sb2.append("\n   Account       ="); sb2.append(mAccount);}
            // Server names and trusted CAs are printed only while certificate validation is on.
            if (mIsValidateCertificate)
            {
                if(mServerNames != null) {sb2.append("\n   Server Names     = "); sb2.append(mServerNames);}
                if(mTrustedCAs != null) {sb2.append("\n   Trusted CA       = "); sb2.append(mTrustedCAs);}
            }
            return sb2.toString();
        }
    }

    static public class PRPAuthConfig implements Serializable
    {
        /**
         * Every field is final, so an instance cannot change after construction.
         */
        private final String mBlob;
        private final String mUidType;
        private final String mUid;
        private final boolean mWildcard;

        public PRPAuthConfig(String blob, String uidType, String uid, boolean wildcard)
        {
            mBlob = blob;
            mUidType = uidType;
            mUid = uid;
            mWildcard = wildcard;
        }

        public String getBlob() { return mBlob; }
        public String getUidType() { return mUidType; }
        public String getUid() { return mUid; }
        public boolean isWildcard() { return mWildcard; }
        
        public PRPAuthConfig clone()
        {
            // Makes a new instance with the same four values.
            PRPAuthConfig dest = new PRPAuthConfig(mBlob, mUidType, mUid, mWildcard);
            return dest;
        }
    }

    static public class FHIS2AuthConfig implements Serializable
    {
        /**
         * A set, so adding the same id twice keeps one entry.
         */
        private final Set<Long> mBlobs = new HashSet<Long>();
        private boolean mUseWildcard = false;

    	public FHIS2AuthConfig()
    	{
    	}

        /**
         * Get a List of blob IDs
         *
         * @return a list of blob IDs
         */
        public List<Long> getBlobIds()
        {
            // Returns a new list on each call, in the HashSet's iteration order, which need not
            // match insertion order.
            return new ArrayList<Long>(mBlobs);
        }

        /**
         * Add a blob ID to this configuration
         *
         * @param blobId a blob ID
         */
        public void addBlobId(long blobId)
        {
            mBlobs.add(blobId);
        }

        public FHIS2AuthConfig clone()
        {
            FHIS2AuthConfig dest = new FHIS2AuthConfig();
            // Copies the ids into the new set, so the two configs change independently.
            dest.mBlobs.addAll(this.mBlobs);
            dest.mUseWildcard = this.mUseWildcard;
            return dest;
        }

        public boolean useWildcard() {
            return mUseWildcard;
        }

        public void setUseWildcard(boolean bSet) {
            mUseWildcard = bSet;
        }
    }
}
