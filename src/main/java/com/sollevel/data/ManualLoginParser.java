package com.sollevel.data;

import android.content.Context;

import com.sollevel.data.ManualLogin.ManualLoginNetworkHelper;
import com.sollevel.util.Log;
import com.sollevel.util.MacAddressUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *
 *  This class is responsible for parsing the CommunicationManager policy and
 *  save the networkfilter entries list that should be blacklisted from
 *  connecting to in the database..
 */

public class ManualLoginParser extends XmlConfig {

    private static final String TAG = "OM.BlacklistParser";
    
	/**
	 * OM filename of the global CM policy.
	 */
	private static final OMFilename FILENAME = new OMFilename("GlobalCMPolicy", "XML");
	/**
	 * OM filename of the CM policy.
	 */
	private static final OMFilename CM_FILENAME = CMPolicyXml.FILENAME;

    private final String CMPOLICY = "CMPolicy";
    private final String CANNED_POLICY = "CannedPolicy";
    private final String NETWORK_FILTER = "NetworkFilter";
    private final String NETWORK_S = "Networks";
    private final String NETWORK = "Network";

    private final String[] NETWORK_FILTER_PATH = new String[]{CMPOLICY, CANNED_POLICY, NETWORK_FILTER};
    private final String[] NETWORK_LIST_ITEM = new String[]{CMPOLICY, CANNED_POLICY, NETWORK_FILTER, NETWORK_S, NETWORK};

    private final String NETWORK_FILTER_TYPE = "Type";
    private final String NETWORK_FILTER_ACTION = "Action";
    private final String SSID = "ssid";
    private final String MAC = "mac";

    private String mFilterAction = "";
    private String mFilterType = "";
    private String mSsid = "";
    private String mMac = "";

    /**
     * All instances of ManualLoginParser must be within a transaction of the
     * DB.
     */
    protected ManualLoginNetworkHelper mBlacklistNwrkHelper;

    /**
     * Used to distinguish different types of network lists in the ssids table.
     * Blacklist stands for those SSIDs which will be used in the Network Filter
     * while scanning for Wifi networks. If the SSID is already present, it will 
     * be ignored and the next SSID will be inserted.
     */
    public static final String FILTER_ACTION_BLACK_LIST = "BlackList";

    /**
     * Used to distinguish different types of Manual Network Login.
     */
    public static final String FILTER_ACTION_MANUAL_NETWORK_LOGIN = "ManualNetworkLogin";

    /**
     * This constant is used to group the SSIDs which will not be showing the
     * specific protocol. To put it more clearly, suppose there is a SSID for 
     * which we don't need to show the Somethin' to connect in the SCP or the OM window. 
     * This identified is to be used.
     */
    public static final String FILTER_TYPE_DO_NOT_SHOW_IPASS = "DoNotShowAsiPass";
    /**
     * SSID which is common to many filtering activities e.g.,SSID on which on login to
     * captive portal will be no launched automatically.
     */
    public static final String ANY = "any";



    public ManualLoginParser(ManualLoginNetworkHelper blacklistNwrkHelper) {
        mBlacklistNwrkHelper = blacklistNwrkHelper;
    }

    /**
     * Open the given file, parse it, and store each entry in the database
     *
     * @param inStream InputStream to read.
     * @throws IOException
     */
    @Override
    public void readXML(InputStream inStream) throws IOException {
        // All inserts share one transaction, so a failure anywhere rolls back the whole file.
        try {
            // start a transaction so that all our inserts either go or don't go
            // en masse.
            mBlacklistNwrkHelper.beginTransaction();

            // The transaction is marked successful only if parsing completes. Any exception skips
            // that step, so endTransaction in the finally block rolls back.
            super.readXML(inStream);

            //Mark it as transaction successful
            mBlacklistNwrkHelper.setTransactionSuccessful();
        } catch (IOException ex) {
            Log.e(TAG, ex.getMessage());
            // IO errors are rethrown to the caller. All other exceptions are logged and swallowed,
            // and the changes are still rolled back.
            throw ex;
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        } finally {
            mBlacklistNwrkHelper.endTransaction();
        }
    }

    /**
     * Called for each parser event; collects the filter attributes on START_TAG
     * and stores each network entry on END_TAG.
     *
     * @param parser XmlPullParser
     * @return false if parsing was aborted due to some errors
     */
    @Override
    protected boolean processXml(XmlPullParser parser) throws IOException, XmlPullParserException {
        switch (parser.getEventType()) {
            case XmlPullParser.START_TAG:
                if (isCurrentPath(NETWORK_FILTER_PATH)) {
                    // These attributes apply to every Network nested under this filter until its
                    // end tag resets them.
                    mFilterAction = parser.getAttributeValue(null, NETWORK_FILTER_ACTION);
                    mFilterType = parser.getAttributeValue(null, NETWORK_FILTER_TYPE);
                } else if (isCurrentPath(NETWORK_LIST_ITEM)) {
                    mSsid = parser.getAttributeValue(null, SSID);
                    // The mac attribute may be absent. How null is handled depends on
                    // MacAddressUtil.
                    mMac = MacAddressUtil.convertToOMFormat(parser.getAttributeValue(null, MAC));
                }
                break;
            case XmlPullParser.END_TAG:
                if (isCurrentPath(NETWORK_FILTER_PATH)) {
                    // Clearing these at the filter end prevents a later filter's networks from
                    // inheriting a stale action or type.
                    mFilterAction= "";
                    mFilterType = "";
                } else if (isCurrentPath(NETWORK_LIST_ITEM)) {
                    // Each Network element is inserted when its end tag is reached, using the
                    // filter attributes collected at the start tag. The ssid and mac are then
                    // cleared before the next Network.
                    insertRecordInDb();
                    mSsid = "";
                    mMac = "";
                }

                break;
        }
        return true;
    }

    /**
     * Add a record to the database. The input parameters are almost always
     * taken from the class static fields, because we've already parsed those
     *
     * @return true if insert was successful
     */
    private boolean insertRecordInDb() {
		boolean success = false;
        // A record is written only when ssid, action and type are all non-empty. mac may be empty.
        if (!isNullOrEmpty(mSsid) && !isNullOrEmpty(mFilterAction) && !isNullOrEmpty(mFilterType)) {
            try {
                // Insert failures are logged and treated as not inserted, so one bad row does not
                // abort the file.
                success = mBlacklistNwrkHelper.insert(mSsid,mMac, mFilterAction, mFilterType);
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
            }
		}
		return success;
	}

    /**
     * Helper to check if a given string object is null or empty.
     *
     * @param str string to be checked for nullity
     * @return false if object is not null or has some characters
     */
    private boolean isNullOrEmpty(String str) {
        return (str == null || str.length() == 0);
    }

    /**
     * This function is used to get potential file names for communication
     * manager policy. Since the actual file name comes within policy files,
     * we don't know which file contains the Filter information. So we look
     * for this specific file and return the canonical names.
     * 
     * @param context context of the caller
     * @param getProfileDir true to use the Profile directory, false to use Profile_update
     * @return list of well-known file names.
     */
    public static ArrayList<String> getBlacklistNetworkFile(Context context, boolean getProfileDir) {
    	String path_globalPolicy = null;
        String path_globalPolicy_custom = null;
        String path_cmPolicy = null;
        String path_cmPolicy_custom = null;
    	ArrayList<String> filename_list = new ArrayList<String>();
    	try {
    		if (getProfileDir){
    			path_globalPolicy_custom = context.getDir("Profile",Context.MODE_PRIVATE) + "/Custom/" + FILENAME;
                path_cmPolicy_custom = context.getDir("Profile",Context.MODE_PRIVATE) + "/Custom/" + CM_FILENAME;
                path_globalPolicy= context.getDir("Profile",Context.MODE_PRIVATE) + "/" + FILENAME;
                path_cmPolicy= context.getDir("Profile",Context.MODE_PRIVATE) + "/" + CM_FILENAME;
    		} else{
    			path_globalPolicy_custom = context.getDir("Profile_update",Context.MODE_PRIVATE) + "/Custom/" + FILENAME;
                path_cmPolicy_custom = context.getDir("Profile_update",Context.MODE_PRIVATE) + "/Custom/" + CM_FILENAME;
                path_globalPolicy= context.getDir("Profile_update",Context.MODE_PRIVATE) + "/" + FILENAME;
                path_cmPolicy= context.getDir("Profile_update",Context.MODE_PRIVATE) + "/" + CM_FILENAME;
    		}

		    File filename_globalPolicy = new File(path_globalPolicy);
            File filename_globalPolicy_custom = new File(path_globalPolicy_custom);
            File filename_cmPolicy= new File(path_cmPolicy);
            File filename_cmPolicy_custom = new File(path_cmPolicy_custom);
		    // Custom copies take precedence. If either custom file exists, neither default file is
		    // returned. The result holds 0 to 2 paths, global policy first.
		    if (filename_globalPolicy_custom.exists() || filename_cmPolicy_custom.exists()) {
                if(filename_globalPolicy_custom.exists()) {
                     filename_list.add(path_globalPolicy_custom);
                }
                if(filename_cmPolicy_custom.exists()) {
                    filename_list.add(path_cmPolicy_custom);
                }
            }
		    else {
                 if(filename_globalPolicy.exists() || filename_cmPolicy.exists()) {
                     if(filename_globalPolicy.exists()) {
                        filename_list.add(path_globalPolicy);
                     }
                    if(filename_cmPolicy.exists()) {
                       filename_list.add(path_cmPolicy);
                    }
                }else {
                    Log.i (TAG, new Object[]{"File for blacklist networks does not exist"});
                }
		    }
    	} catch (Exception ex) {
    		// Any failure, such as a null context, yields whatever list had been built so far,
    		// possibly empty.
    		Log.i(TAG, new Object[]{ex.getMessage()});
    	}
    	return filename_list;
    }

    /**
     * Check if the CM file is available. The Communication Manager file has the
     * list of networks which has to be filtered out.
     *
     * @param context context of the caller
     * @return true if communication manager policy file exists.
     */
    public static boolean isAvailableGlobalCMPolicy(Context context) {
        /*
		 * Check for update directory. Also check for Profile directory. If the
		 * file is not there in the update directory, but exists in the Profile
		 * directory, then the file is available
		 */
        boolean isAvail = false;
        try {
            // The two lists can differ in length. Indexing fileName_Update by the Profile list's
            // index throws IndexOutOfBoundsException when Update is shorter, and that exception is
            // caught below, leaving isAvail false.
            ArrayList<String> fileName_Profile = getBlacklistNetworkFile(context,true);
            ArrayList<String> fileName_Update = getBlacklistNetworkFile(context, false);  
            for (int indx = 0; indx <  fileName_Profile.size(); indx++) {
            	// The returned paths are never empty strings, so a non-empty Profile list makes
            	// this true.
            	if ((fileName_Profile.get(indx).length() > 0 ) || (fileName_Update.get(indx).length() > 0)) {
            		isAvail= true;
            		break;
            	}
            }	
        } catch (Exception ex) {
            Log.i(TAG, new Object[]{ex.getMessage()});
        }
        return isAvail;
    }
}
