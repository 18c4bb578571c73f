/*
 * Parses an engine configuration XML one pull-parser event at a time and keeps what it reads as
 * settings that callers can query. processXml runs for each event. On a start tag it reads
 * attributes of known elements, and on an end tag it reads element text. It picks the branch by
 * matching the current element against the fixed path arrays. Directory child values build up in
 * scratch fields until the Directory element closes; they are then packed into an
 * IpassDirectoryRecord, appended to a shared list and cleared.
 */
package com.sollevel.data;

import com.sollevel.util.AmIOnEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
* The parser for engine.xml DynamicOMA file.
*
* Retrieves and sets the IpassDirectory attributes
*/
public class EngineXml extends XmlConfig {

	public static final OMFilename FILENAME = new OMFilename("Engine", "XML");
    private static final String TAG = null;
	
	/**
	 * Element and attribute names as they appear in the XML; some serve as attribute names on
	 * several elements, for example Enabled is read on USID, Network and CredentialsCheck.
	 */
	private final String ENGINE = "Engine";
    private final String IPASSSERVERINTERFACE = "iPassServerInterface";
    private final String CONNECTIVITY = "Connectivity";
    private final String AMION = "AmIOn";
    private final String URLLIST = "UrlList";
    private final String URLENTRY = "UrlEntry";
    private final String RESPONSESUBSTRING = "ResponseSubstring";
    private final String URL = "URL";
    /**
     * Attribute name on UrlEntry, spelled differently from the URL element name used under
     * DialerIdServer.
     */
    private final String lcURL = "Url";
    private final String USERAGENT = "UserAgent";
    // key elements
    private final String NETWORKDIRECTORY = "NetworkDirectory";
    private final String DIALERIDSERVER = "DialerIdServer";
    private final String DIRECTORY = "Directory";
    private final String DIRECTORYFILENAME = "DirectoryFileName";
    private final String PLATFORMS = "Platforms";
    private final String ANDROID = "Android";
    private final String HOTSPOTFINDERURL = "HotspotFinderURL";
    private final String DIRECTORYID = "DirectoryID";
    private final String MEDIA = "Media";
    private final String ACCOUNT = "Account";
    private final String AUTHFORMAT = "AuthFormat";
    private final String ICON = "Icon";
    private final String USID = "USID";
    private final String ENABLED = "Enabled";
    private final String FORCEDAUTOCONNECT = "ForcedAutoConnect";
    private final String NETWORK = "Network";
    private final String PROVISIONER_TYPE = "ProvisionerType";
    private final String AUTO_CONNECT = "AutoConnect";
    private final String AUTO_CONNECT_ELIGIBLE = "AutoConnectEligible";
    private final String SUPPORTED_MEDIA = "SupportedMedia";
    private final String MOBILE = "Mobile";
    private final String ENABLE_SQM = "EnableSQMConnectionData";
    private final String HOTSPOTFINDER = "HotspotFinder";
    private final String INAPP = "InApp";
    private final String HOSTNAME = "Hostname";
    private final String WEB_BASED = "WebBased";
    /**
     * Same string as HOTSPOTFINDERURL, used here for the element nested under WebBased.
     */
    private final String HOTSPOTFINDER_WEB_BASE_URL = "HotspotFinderURL";
    private final String POLICY_LIST = "PolicyList";
    private final String POLICY = "Policy";
    private final String ATTR_FILE = "File";
    private final String MISC = "Misc";
    private final String SENDLOGS = "SendLogs";
    private final String EMAILTO = "EmailTo";
    private final String EMAILTEXT = "EmailText";
    private final String RESOURCE_FILE = "ResourceFile";
    private final String RESOURCE_ID = "ResourceID";
    private final String AUTHENTICATION = "Authentication";
    private final String ISEEL = "ISEEL";
    private final String CREDENTIALS_CHECK = "CredentialsCheck";
    private final String PUBLIC_KEY = "PublicKey";
    private final String KEY_VERSION = "KeyVersion";
    private final String ALGORITHM = "Algorithm";
    private final String SUPPORTED = "Supported";

   //  xml element hierarchy
    private final String[] DIALERIDURL_PATH = {ENGINE, IPASSSERVERINTERFACE, DIALERIDSERVER, URL};
    private final String[] DIRECTORYFILENAME_PATH = {ENGINE, NETWORKDIRECTORY, DIRECTORY, DIRECTORYFILENAME};
    private final String[] URLENTRY_PATH = {ENGINE, CONNECTIVITY, AMION, URLLIST, URLENTRY};
    private final String[] HOTSPOTFINDERURL_V1_PATH = {ENGINE, PLATFORMS, ANDROID, HOTSPOTFINDERURL};
    private final String[] HOTSPOTFINDERURL_PATH = {ENGINE, HOTSPOTFINDERURL};
    private final String[] DIRECTORYID_PATH = {ENGINE, NETWORKDIRECTORY, DIRECTORY, DIRECTORYID};
    private final String[] MEDIA_PATH = {ENGINE, NETWORKDIRECTORY, DIRECTORY, MEDIA};
    private final String[] ACCOUNT_PATH = {ENGINE, NETWORKDIRECTORY, DIRECTORY, ACCOUNT};
    private final String[] ICON_PATH = {ENGINE, NETWORKDIRECTORY, DIRECTORY, ICON};
    private final String[] USID_PATH = {ENGINE, NETWORKDIRECTORY, DIRECTORY, USID};
    private final String[] FORCED_AC_PATH = {ENGINE, NETWORKDIRECTORY, DIRECTORY, FORCEDAUTOCONNECT};
    private final String[] AUTOCONNECT_ELIGIBLE_PATH = {ENGINE, NETWORKDIRECTORY, DIRECTORY, AUTO_CONNECT_ELIGIBLE};
    /**
     * Matched on the Directory element itself; its end tag is where one directory record is
     * completed.
     */
    private final String[] DIRECTORY_PATH = {ENGINE, NETWORKDIRECTORY, DIRECTORY};
    private final String[] AUTOCONNECT_PATH = {ENGINE, CONNECTIVITY, AUTO_CONNECT, NETWORK};
    private final String[] ENABLE_SQM_PATH = {ENGINE, CONNECTIVITY, SUPPORTED_MEDIA, MOBILE};
    private final String[] HOTSPOTFINDER_INAPP_PATH = {ENGINE, HOTSPOTFINDER, INAPP, HOSTNAME};
    private final String[] HOTSPOTFINDER_WEB_BASED_PATH = {ENGINE, HOTSPOTFINDER, WEB_BASED, HOTSPOTFINDER_WEB_BASE_URL};
    private final String[] POLICYLIST_PATH = {ENGINE, POLICY_LIST};
    /**
     * Policy sits one level below PolicyList, so the list's start tag is always seen before any of
     * its entries.
     */
    private final String[] POLICY_PATH = {ENGINE, POLICY_LIST, POLICY};
    private final String[] EMAILTO_PATH = {ENGINE, MISC, SENDLOGS, EMAILTO};
    private final String[] EMAILTEXT_PATH = {ENGINE, MISC, SENDLOGS, EMAILTEXT};
    private final String[] ISEEL_PATH = {ENGINE, AUTHENTICATION, ISEEL};
    private final String[] CREDENTIALS_CHECK_PATH = {ENGINE, CREDENTIALS_CHECK};
    private final String[] ISEEL_PUBLIC_KEY_PATH = {ENGINE, AUTHENTICATION, ISEEL, PUBLIC_KEY};
    private final String[] ISEEL_KEY_VERSION_PATH = {ENGINE, AUTHENTICATION, ISEEL, KEY_VERSION};
    private final String[] ISEEL_ALGORITHM_PATH = {ENGINE, AUTHENTICATION, ISEEL, ALGORITHM};
    /**
     * Scratch holder reused first for ResourceID and then for ResourceFile while parsing
     * EmailText.
     */
    String resourceValue;

    /**
     * Forced auto-connect flag of the directory being parsed; passed into each record when its
     * Directory element closes.
     */
    private boolean mForcedAutoConnect = false;
    /**
     * Starts at DIR_NO_AUTOCONNECT and only changes once an AutoConnectEligible element has been
     * parsed.
     */
    private DirectoryACValues mDirAutoConnectStatus = DirectoryACValues.DIR_NO_AUTOCONNECT;

    // default Hotspot Finder url to use if not given in the Engine xml
    private String mHotspotFinderUrl = "http://www.hotspot-vendor.example/mobilehotspot/";

    /**
     * Raw Yes/No value from AutoConnectEligible; it only has an effect when mAdminControlledDir is
     * true, see dirEnabledAC.
     */
    private boolean mDirAutoConnect;
    /**
     * The fields from mDirID to mAuthFormat hold the current directory's values between its child
     * elements and its closing tag.
     */
    private String mDirID;
    private String mDirFileName;
    private String mMedia;
    private String mAccount;
    private String mIcon;
    /**
     * Defaults to enabled; a USID element without an Enabled attribute leaves it true.
     */
    private boolean mUsidEnabled = true;
    private String mAuthFormat;
    /**
     * One entry per UrlEntry start tag, in document order; this class never clears it.
     */
    private ArrayList<AmIOnEntry> mAmIOnList = new ArrayList<AmIOnEntry>();

    private ArrayList<IpassDirectoryRecord> mDirList = new ArrayList<IpassDirectoryRecord>();

    private String mDialerIdUrl;
    private String mHotspotHostname = null;
    private String mHotspotWebBasedUrl = null;
    /**
     * Set only for a Network element whose Media is wifi in any letter case; null otherwise.
     */
    private AutoConnectEntry mWifiAutoConnect;
    private boolean mMobileSQMEnabled;
    /**
     * Replaced, not merged, whenever a PolicyList start tag is seen.
     */
    private List<String> mPolicyFilesList = new ArrayList<String>();
    private String mEmailSendTo;
    private String mEmailText;
    private boolean mUseDefaultEmailText = true;
    private boolean mISEELSupported;
    private String mISEELKeyVersion;
    private String mISEELPublicKey;
    private String mISEELAlgorithm;
    private boolean mIsCredentialsCheckEnabled = false;

    // Whether the Auto Connect default values for Wifi/Cellular is managed/controlled by Admin or not
    private boolean mAdminControlled = false;
    // Whether the Auto Connect default value for directory is managed/controlled by Admin or not
    private boolean mAdminControlledDir = false;

    /**
     * Keyed by element name; only the EmailText key is ever stored.
     */
    Map<String, ResourceData> mEmailTextMap = new HashMap<String, ResourceData>();

 
    /**
     * Three-state directory auto-connect setting: admin enabled, admin disabled, or no admin
     * setting at all.
     */
    public enum DirectoryACValues
    {
    	DIR_AC_ENABLED,
    	DIR_AC_DISABLED,
    	DIR_NO_AUTOCONNECT
    }


	/**
     * Return the Dialer Id Url
     *
     * @return the Dialer Id Url
     */
    public String getDialerIdUrl() {
        return mDialerIdUrl;
    }

    /**
     * Return the mDirList ArrayList of IpassDirectoryRecord
     *
     * @return the mDirList ArrayList of IpassDirectoryRecord
     */
    public synchronized ArrayList<IpassDirectoryRecord> getDirectoryList() {
        // Returns the list itself, not a copy, so records added by later parsing or removed by
        // clearDirectories show through the returned reference.
        return mDirList;
    }

    /**
     * Return whether default email text defined in resource file should be used
     * @return boolean useDefaultEmailText
     */
    public boolean isAllowDefaultEmailText(){
    	return mUseDefaultEmailText;
    }


    public synchronized boolean hasForceAutoConnectDirectory()
    {
    	// True as soon as any stored record reports forced auto-connect; an empty list gives
    	// false.
    	for (IpassDirectoryRecord d : mDirList)
    	{
    		if (d.getForcedAutoConnect())
    			return true;
    	}
    	return false;
    }



    /**
     * Return the amIOnList
     *
     * @return the amIOnList
     */
    public ArrayList<AmIOnEntry> getAmIOnList() {
        return mAmIOnList;
    }

    public String getHotspotFinderUrl() {
        return mHotspotFinderUrl;
    }

    public boolean getCredentialsCheck(){
    	 return mIsCredentialsCheckEnabled;
    }
    
    public boolean getMobileSQMEnabled(){
    	return mMobileSQMEnabled;
    }

    public String getHotspotHostname(){
    	return mHotspotHostname;
    }

    public String getHotspotWebBasedUrl(){
    	return mHotspotWebBasedUrl;
    }

    public String getEmailSendTo(){
    	return mEmailSendTo;
    }

    public String getEmailText(){
    	return mEmailText;
    }

    private ResourceData getSendLogsEmailData(String elem){
    	return mEmailTextMap.get(elem);
    }

    public String getEmailTextResourceId(){

    	// Precondition: an EmailText element with a ResourceID attribute must have been parsed,
    	// otherwise the lookup yields null and the next line throws NullPointerException.
    	ResourceData mEmailTextData = getSendLogsEmailData("EmailText");

    	return mEmailTextData.getResourceId();
    }
    
    public boolean getProfileUSIDEnabled()
    {	 return mUsidEnabled;
    }
    
    
    public boolean getProfileISEELSupported(){
    	return mISEELSupported;
    }
    
    
    public String getISEELKeyVersion(){
    	return mISEELKeyVersion;
    }
    
    
    public String getISEELPublicKey(){
    	return mISEELPublicKey;
    }
    
    public String getISEELAlgorithm(){
    	return mISEELAlgorithm;
    }


    // return true if caller should continue processing for other tags
    @Override
    protected boolean processXml(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Start tags supply attribute values and end tags supply element text through getText; any
        // other event type falls through with no effect. The result is always true, so the caller
        // is never told to stop.
        int event = parser.getEventType();

        switch (event) {
            case XmlPullParser.START_TAG:
                // Each UrlEntry adds one entry; a missing attribute is passed on as null.
                if (isCurrentPath(URLENTRY_PATH)) {
                    String url   = parser.getAttributeValue(null, lcURL);
                    String substring   = parser.getAttributeValue(null, RESPONSESUBSTRING);
                    String useragent   = parser.getAttributeValue(null, USERAGENT);
                    mAmIOnList.add(new AmIOnEntry(url, substring, useragent));
                } else if (isCurrentPath(USID_PATH)) {
                    String e = parser.getAttributeValue(null, ENABLED);
                    // No attribute means enabled; otherwise only yes in any case enables it, so
                    // Enabled="YES" gives true and Enabled="1" gives false.
                    mUsidEnabled = (e == null) ? true : e.toLowerCase().equals("yes");
                } else if (isCurrentPath(ACCOUNT_PATH)) {
                    mAuthFormat = parser.getAttributeValue(null, AUTHFORMAT);
                } else if (isCurrentPath(AUTOCONNECT_PATH)) {
                    String media = parser.getAttributeValue(null, MEDIA);
                    String provisionerType = parser.getAttributeValue(null, PROVISIONER_TYPE);
                    // ProvisionerType must equal Provisioned exactly; the result becomes the
                    // display flag of the wifi entry.
                    boolean isProvisioned = provisionerType != null && provisionerType.equals("Provisioned");

                    String enabledValue = parser.getAttributeValue(null, ENABLED);
                    // Unlike the other flags here, Enabled is compared case-sensitively: Yes
                    // enables, yes does not.
                    boolean isEnabled = enabledValue != null && enabledValue.equals("Yes");

                    // Set for every Network element whatever its media, so a lone non-wifi Network
                    // makes auto-connect admin-controlled while mWifiAutoConnect stays null; the
                    // wifi getters handle that null.
                    mAdminControlled = true;
                    /*
                        Currently this app is interested in wifi auto connect settings only.
                        Add parsing for other media types if required in the future.
                     */
                    if("wifi".equalsIgnoreCase(media))
                        mWifiAutoConnect = new AutoConnectEntry(media, isProvisioned, isEnabled);
                } else if(isCurrentPath(ENABLE_SQM_PATH)){
                	String value = parser.getAttributeValue(null, ENABLE_SQM);
                	// Attribute EnableSQMConnectionData on the Mobile element; absent means false,
                	// otherwise yes in any case means true.
                	mMobileSQMEnabled  = (value != null) ? value.toLowerCase().equals("yes"): false;
                } else if(isCurrentPath(POLICYLIST_PATH)) {
                	// Clearing at the list's start tag means a second PolicyList replaces the
                	// files gathered from the first.
                	mPolicyFilesList.clear();
                } else if (isCurrentPath(POLICY_PATH)) {
                	String filename = parser.getAttributeValue(null, ATTR_FILE);
                	// A Policy element without a File attribute is skipped.
                	if(filename != null) {
                		mPolicyFilesList.add(filename);
                	}
                } else if(isCurrentPath(EMAILTEXT_PATH)){

                	mUseDefaultEmailText = useDefaultResourceValue(parser);

                	ResourceData mEmailTextData = new ResourceData();

                	// ResourceFile is read, and the data object stored, only when ResourceID is
                	// present, so an earlier map entry survives an EmailText without ResourceID.
                	resourceValue = getAttributeValue(parser, RESOURCE_ID);

                	if(null != resourceValue){

                		mEmailTextData.setResourceId(resourceValue);

                		resourceValue = getAttributeValue(parser, RESOURCE_FILE);

                		mEmailTextData.setResourceFileName(resourceValue);

                		mEmailTextMap.put("EmailText", mEmailTextData);

                	}
                	mEmailText = getText();
                } else if(isCurrentPath(ISEEL_PATH)){
                	String value = parser.getAttributeValue(null, SUPPORTED);
                	// Supported=yes in any case marks ISEEL as supported; a missing attribute
                	// gives false, replacing any value set through setProfileISEELSupported.
                	mISEELSupported = (value != null) ? value.toLowerCase().equals("yes"): false;
                } else if(isCurrentPath(CREDENTIALS_CHECK_PATH)){
                	String value = parser.getAttributeValue(null, ENABLED);
                	// Same rule as USID's attribute except that a missing Enabled attribute means
                	// disabled here.
                	mIsCredentialsCheckEnabled = (value != null) ? value.toLowerCase().equals("yes"): false;
                }
                break;
            case XmlPullParser.END_TAG:
                // Text-valued elements are handled at their end tag through getText.
                if (isCurrentPath(DIALERIDURL_PATH)) {
                    mDialerIdUrl = getText();
                }
                else if(isCurrentPath(FORCED_AC_PATH)) {
                		String forced = getText();
                		// Any text other than yes in any case, for example No or true, gives
                		// false.
                		mForcedAutoConnect = ((forced.toLowerCase()).equals("yes"));
                }
                else if(isCurrentPath(AUTOCONNECT_ELIGIBLE_PATH))
                {
                	// Marking admin control first matters: dirEnabledAC below only returns ENABLED
                	// or DISABLED when this flag is set.
                	mAdminControlledDir = true;
                	String forced = getText();
                	
                	// Only Yes or No, in any case, change mDirAutoConnect; other text keeps its
                	// previous value. For example, No followed by dirEnabledAC gives
                	// DIR_AC_DISABLED.
                	if (forced.equalsIgnoreCase("Yes"))
                	{
                		mDirAutoConnect = true;
                	}
                	else if (forced.equalsIgnoreCase("No"))
                	{
                		mDirAutoConnect = false;
                	}
                	mDirAutoConnectStatus = dirEnabledAC();
                	
                }
                else if (isCurrentPath(DIRECTORYID_PATH)) {
                    mDirID = getText();
                } else if (isCurrentPath(DIRECTORYFILENAME_PATH)) {
                    mDirFileName = getText();
                } else if (isCurrentPath(MEDIA_PATH)) {
                    mMedia = getText();
                } else if (isCurrentPath(ACCOUNT_PATH)) {
                    mAccount = getText();
                } else if (isCurrentPath(ICON_PATH)) {
                    mIcon = getText();
                } else if (isCurrentPath(HOTSPOTFINDERURL_PATH)) {
                    // Both the short path and the Platforms/Android path write the same field, so
                    // whichever element closes later in the document wins.
                    mHotspotFinderUrl = getText();
                } else if (isCurrentPath(HOTSPOTFINDERURL_V1_PATH)) {
                    mHotspotFinderUrl = getText();
                } else if (isCurrentPath(DIRECTORY_PATH)) {
                    // Fires when Directory closes, after its children's end tags have filled the
                    // scratch fields; each Directory element adds exactly one record.
                    setDirInfo(mDirID, mDirFileName, mMedia, mAccount, mIcon, mUsidEnabled, mAuthFormat, mForcedAutoConnect, mDirAutoConnectStatus);
                    // Clears the per-directory values so the next Directory starts from the
                    // defaults.
                    resetDirectoryFields();
                } else if(isCurrentPath(HOTSPOTFINDER_INAPP_PATH)) {
                	mHotspotHostname = getText();
                } else if(isCurrentPath(HOTSPOTFINDER_WEB_BASED_PATH)) {
                	mHotspotWebBasedUrl = getText();
                } else if(isCurrentPath(EMAILTO_PATH)){
                	mEmailSendTo = getText();
                } else if (isCurrentPath(ISEEL_PUBLIC_KEY_PATH)){
                    mISEELPublicKey = getText();
                } else if (isCurrentPath(ISEEL_KEY_VERSION_PATH)){
                    mISEELKeyVersion = getText();
                } else if (isCurrentPath(ISEEL_ALGORITHM_PATH)){
                    mISEELAlgorithm = getText();
                }
                break;
        }

        return true;
    }


    /**
     * Restores mDirID through mAuthFormat to their starting values, with USID back to enabled.
     */
    private void resetDirectoryFields() {
        mDirID = null;
        mDirFileName = null;
        mMedia = null;
        mAccount = null;
        mIcon = null;
        mUsidEnabled = true;
        mAuthFormat = null;
    }

	// set Directory info in IpassDirectoryRecord (from parsed xml values of "Engine.xml")
    private synchronized void setDirInfo(String directoryID, String filename, String media, String account, String icon, 
			boolean usidEnabled, String authFormat, boolean forcedAutoConnect, DirectoryACValues dirAutoConnectStatus) {
		// Appends rather than replaces, so parsing the same file twice without clearDirectories
		// gives duplicate records.
		IpassDirectoryRecord directoryInfo = new IpassDirectoryRecord(directoryID, filename, media, account,
				icon, usidEnabled, authFormat, forcedAutoConnect, dirAutoConnectStatus);
        mDirList.add(directoryInfo);
    }

    /**
     * Linear search that returns the first record whose ID equals directoryId, or null when none
     * matches; the dirFound flag stops the last record checked from being returned on a miss.
     */
    public synchronized IpassDirectoryRecord getDirInfo(String directoryId) {
        IpassDirectoryRecord dir = null;
        boolean dirFound = false;
        int size = mDirList.size();
        for (int i = 0; i < size; i++) {
            dir = mDirList.get(i);
            if (dir.getDirectoryId().equals(directoryId)) {
                dirFound = true;
                break;
            }
        }
        if(dirFound) {
            return dir;
        } else {
            return null;
        }
    }


    /**
     * Returns whether Auto connect value for wifi media type is enabled or disabled. Defaults to Enabled if the value
     * is not provisioned by ESR.
     */
    public boolean showAutoConnectForWiFi(){
        // Shows the setting by default when auto-connect is not admin-controlled or no wifi
        // Network was parsed; otherwise the flag comes from ProvisionerType being Provisioned.
        if(!isAutoConnectAdminCotrolled() || mWifiAutoConnect == null)
            return true;
        return mWifiAutoConnect.isDisplayEnabled();
    }

    /**
     * Returns whether Auto connect for Wifi media is True or False.
     * Returns false if Wifi auto connect default value is not provisioned by Xml.
     */
    public boolean isWifiAutoConnectEnabled(){
        // Returns false in the same cases where showAutoConnectForWiFi falls back to true.
        if(!isAutoConnectAdminCotrolled() || mWifiAutoConnect == null)
            return false;
        return mWifiAutoConnect.isEnabled();
    }

    /**
     * Returns true if the Auto connect settings for Wifi networks is provisioned by ESR
     */
    public boolean isAutoConnectAdminCotrolled(){
        return mAdminControlled;
    }

    /**
     * media type of the AutoConnect. Returns an empty string if it is not provisioned.
     */
    public String mediaType(){
        // Returns the Media attribute as written, for example WiFi, because the wifi match was
        // case-insensitive.
        if(!isAutoConnectAdminCotrolled() || mWifiAutoConnect == null)
            return "";
        return mWifiAutoConnect.getMediaType();
    }

    public boolean isAdminControlledACDirectory()
    {
    	return mAdminControlledDir;
    }

    public DirectoryACValues dirEnabledAC()
    {
    	// Example: after an AutoConnectEligible element with No this gives DIR_AC_DISABLED; with
    	// no such element it gives DIR_NO_AUTOCONNECT whatever mDirAutoConnect holds.
    	DirectoryACValues dirEnabledAC = DirectoryACValues.DIR_NO_AUTOCONNECT;
    	if (mAdminControlledDir)
    	{
    		dirEnabledAC = mDirAutoConnect ? DirectoryACValues.DIR_AC_ENABLED : DirectoryACValues.DIR_AC_DISABLED;
    	}
    	return dirEnabledAC;
    }
    
    /**
     * Holds one wifi Network element's auto-connect values; the display flag is the provisioned
     * result, not an attribute of its own.
     */
    private class AutoConnectEntry{

        private String mMediaType;
        private boolean mIsDisplayEnabled;
        private boolean mIsEnabled;

        public AutoConnectEntry(String mediaType, boolean displayEnabled, boolean enabled) {
            this.mMediaType = mediaType;
            this.mIsDisplayEnabled = displayEnabled;
            this.mIsEnabled = enabled;
        }

        public String getMediaType() {
            return mMediaType;
        }

        public boolean isDisplayEnabled() {
            return mIsDisplayEnabled;
        }

        public boolean isEnabled() {
            return mIsEnabled;
        }
    }

    /**
     * Package-private; returns the live list, which a later PolicyList start tag clears in place.
     */
    List<String> getPolicyFilesList(){
        return mPolicyFilesList;
    }

	private String getAttributeValue(XmlPullParser parser, String attribute){
		return parser.getAttributeValue(null, attribute);
	}
	
	/**
	 * Overrides the parsed ISEEL flag until the next ISEEL element is parsed.
	 */
	public void setProfileISEELSupported(boolean value) {
		mISEELSupported = value;	
	}

    /**
     * Needed before parsing again, since processXml only ever appends directory records.
     */
    public synchronized void clearDirectories()
    {
        mDirList.clear();
    }
}
