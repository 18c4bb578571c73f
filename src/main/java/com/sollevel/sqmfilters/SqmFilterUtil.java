/*
 * Shared constants for the filter code, with helpers that use them. Record type names map to the
 * root node name expected at the start of an element path, and together with a media type they map
 * to a sub type node. getElementNameFromXPath combines both mappings to check a
 * backslash-separated path against a record and return its last segment. hashData turns a value
 * into a Base64 MD5 digest. String matching here ignores case, and the two mapping helpers return
 * null when no mapping applies.
 */
package com.sollevel.sqmfilters;

import android.util.Base64;

import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utility Class
 * Responsible for defining constants and other utility methods
 */
public class SqmFilterUtil {
	
	private static final String TAG = "SqmFilterUtil";
	
	//Filters
	public static final String FILTER_TYPE_REPLACE = "replace";
	public static final String FILTER_TYPE_DISCARD = "discard";
	
	//Criterias
	public static final String PROVISONER_CRITERIA_PERSONAL = "personal";
	public static final String PROVISONER_CRITERIA_PROVISIONED = "provisioned";
	public static final String PROVISONER_CRITERIA_UNKNOWN = "unknown";
	
	public static final String CONNECTION_CRITERIA_INHERITED = "inherited";
	public static final String CONNECTION_CRITERIA_CLIENT_INITIATED = "clientinitiated";
	
	//Data Source types
	public static final String DATA_SOURCE_TYPE_STATIC = "static";
	public static final String DATA_SOURCE_TYPE_OM = "om";
	public static final String DATA_SOURCE_TYPE_SQMELEMENT = "sqmelement";
	
	// Visibility types(<Visibility>OMhashed</Visibility>)
	public static final String VISIBILITY_TYPE_ENCRYPTED = "encrypted";
	public static final String VISIBILITY_TYPE_PLAIN = "plain";
	public static final String VISIBILITY_TYPE_HASHED = "hashed";	
	
	//Xpath related.
	public static final String APPLICATION_RECORD_ROOT = "sqmlist";
	public static final String APP_TYPE_VPN = "vpn";
	public static final String APP_TYPE_ROP ="rop";
	
	//Record Types
	public static final String RECORD_TYPE_CLIENT = "client";
	public static final String RECORD_TYPE_CONNECTION = "connection";
	public static final String RECORD_TYPE_DEVICE = "device";
	public static final String RECORD_TYPE_APPLICATION = "application";
	public static final String RECORD_TYPE_USERACCEPTANCE = "useracceptance";
	public static final String RECORD_TYPE_USAGE = "usage";
	public static final String RECORD_TYPE_CONNECTIONQUALITY = "connectionQuality";
	public static final String RECORD_TYPE_DIAG = "diag";
		
	// Record Types ROOT Node
	public static final String CLIENT_RECORD_ROOT = "client";
	/**
	 * Device paths start with devicelist, while most other types use their own type name as the
	 * root.
	 */
	public static final String DEVICE_RECORD_ROOT = "devicelist";
	public static final String CONNECTION_RECORD_ROOT = "connection";
	public static final String USERACCPTANCE_RECORD_ROOT = "useracceptance";
	public static final String USAGE_RECORD_ROOT = "usage";
	public static final String CONNECTIONQUALITY_RECORD_ROOT = "connectionQuality";
	public static final String DIAG_RECORD_ROOT = "diag";
	

	//Media Types
	public static final String MEDIA_TYPE_WIFI = "wifi";
	public static final String MEDIA_TYPE_MOBILEDATA = "mobile";
	public static final String MEDIA_TYPE_DIAL = "dial";
	public static final String MEDIA_TYPE_ETHERNET = "ethernet";
	public static final String MEDIA_TYPE_DSL = "dsl";

	/**
	 * Connection sub types reuse the media type strings, while the device sub types below add a
	 * device suffix.
	 */
	public static final String CONNECTIONRECORD_WIFI = "wifi";
	public static final String CONNECTIONRECORD_MOBILEDATA = "mobile";
	public static final String CONNECTIONRECORD_DIAL = "dial";
	public static final String CONNECTIONRECORD_ETHERNET = "ethernet";
	public static final String CONNECTIONRECORD_DSL = "dsl";

	// Device related
	public static final String DEVICE_WIFI = "wifidevice";
	public static final String DEVICE_MOBILEDATA = "mobiledevice";
	public static final String DEVICE_DIAL = "dialdevice";
	public static final String DEVICE_DSL = "dsldevice";
	public static final String DEVICE_ETHERNET = "ethernetdevice";
	
	//Directory Related
	public static final String DIRECTORY_ID = "directoryId";
	
	public static final String NODE_GEOLOCATION = "geoLocation";
	
	
	/**
	 * Enum for Visibility
	 *
	 */
	public enum VisibilityType {
		encrypted,
		plain,
		OMhashed,
	}


	/**
	 * Enum for Rule type
	 *
	 */
	public enum RuleType {
		/**
		 * Record.isRecordingDisabled checks only for discard; a rule typed replace never drops a
		 * record.
		 */
		replace,
		discard
	}

	/**
	 * Enum for Record Types
	 * 
	 */
	public enum RecordType {
		application,
		client,
		connection,
		device,
		usage,
		userAcceptance;
	}

	/**
	 * Method to get the RecordRootType 
	 * @param recType 
	 * @return
	 */
	public static String getRecordTypeRootElement(String recType){
		// Returns null for a null, empty or unknown type. Matching ignores case, so "CONNECTION"
		// gives "connection" and "device" gives "devicelist".
		String type = null;
		if(!StringUtil.isNullOrEmpty(recType)){
			if(recType.equalsIgnoreCase(RECORD_TYPE_CLIENT)){
				return CLIENT_RECORD_ROOT;
			}else if(recType.equalsIgnoreCase(RECORD_TYPE_CONNECTION)){
				return CONNECTION_RECORD_ROOT;
			}else if(recType.equalsIgnoreCase(RECORD_TYPE_APPLICATION)){
				return APPLICATION_RECORD_ROOT;
			}else if(recType.equalsIgnoreCase(RECORD_TYPE_USERACCEPTANCE)){
				return USERACCPTANCE_RECORD_ROOT;
			}else if(recType.equalsIgnoreCase(RECORD_TYPE_CONNECTIONQUALITY)){
				return CONNECTIONQUALITY_RECORD_ROOT;
			}else if(recType.equalsIgnoreCase(RECORD_TYPE_DIAG)){
				return DIAG_RECORD_ROOT;
			}else if(recType.equalsIgnoreCase(RECORD_TYPE_DEVICE)){
				return DEVICE_RECORD_ROOT;
			}else if(recType.equalsIgnoreCase(RECORD_TYPE_USAGE)){
				return USAGE_RECORD_ROOT;
			}
		}
		return type;
	}
	
	/**
	 * Returns Sub record system beased on the parent record
	 * @param recType
	 * @param mediaType
	 * @return
	 */
	public static String getRecordSubType(String recType, String mediaType) {
		// Only connection and device records with wifi or mobile media get a sub type: ("device",
		// "wifi") gives "wifidevice", ("connection", "dsl") gives null, and application or
		// useracceptance always give null.
		String recSubType = null;

		if(!StringUtil.isNullOrEmpty(recType) && !StringUtil.isNullOrEmpty(mediaType)){
			if(recType.equalsIgnoreCase(RECORD_TYPE_CONNECTION)){
				if(mediaType.equalsIgnoreCase(MEDIA_TYPE_WIFI)){
					recSubType = CONNECTIONRECORD_WIFI;
				}else if(mediaType.equalsIgnoreCase(MEDIA_TYPE_MOBILEDATA)){
					recSubType = CONNECTIONRECORD_MOBILEDATA;
				}
			}else if(recType.equalsIgnoreCase(RECORD_TYPE_DEVICE)){
				if(mediaType.equalsIgnoreCase(MEDIA_TYPE_WIFI)){
					recSubType = DEVICE_WIFI;
				}else if(mediaType.equalsIgnoreCase(MEDIA_TYPE_MOBILEDATA)){
					recSubType = DEVICE_MOBILEDATA;
				}
			} else if(recType.equalsIgnoreCase(RECORD_TYPE_APPLICATION)){
				//Application and vpn
			}else if(recType.equalsIgnoreCase(RECORD_TYPE_USERACCEPTANCE)){
				// Not yet defined for user acceptance.
			}
		}
		return recSubType;
	}
	
	
	/**
	 * Returns Element Name from the XPATH
	 * @param xpath
	 * @param rootElementName
	 * @param nativeMediaType
	 * @return
	 */
	public static String getElementNameFromXPath(String xpath, String rootElementName, String nativeMediaType) {
		String elementName = null;
		try {
			// The regex is one literal backslash, so "connection\wifi\ssid" splits into
			// connection, wifi and ssid.
			String[] xpathValues = xpath.split("\\\\");
			String recordRootType = getRecordTypeRootElement(rootElementName);
			String recordSubType = getRecordSubType(rootElementName, nativeMediaType);
			boolean checkSubType = false;
			
			if (!StringUtil.isNullOrEmpty(xpathValues[0])) {
				//check type matches.
				if(!recordRootType.equalsIgnoreCase(xpathValues[0])){
					return elementName;
				}
				// Only these record types carry a sub type node below the root
				checkSubType = RECORD_TYPE_CONNECTION.contains(rootElementName)
						|| RECORD_TYPE_DEVICE.contains(rootElementName)
						|| (RECORD_TYPE_APPLICATION.contains(rootElementName) && recordSubType != null);
			}
			
			// Validate the Record Type
			if(checkSubType){
				// The second segment must equal the sub type or be geoLocation. With root
				// connection and media wifi, connection\wifi\ssid passes, while
				// connection\mobile\ssid returns null. A null sub type, as with dsl media, fails
				// here through the caught NullPointerException even for geoLocation.
				if((!StringUtil.isNullOrEmpty(xpathValues[1]))){
					if(!recordSubType.equalsIgnoreCase(xpathValues[1]) && !xpathValues[1].equalsIgnoreCase(SqmFilterUtil.NODE_GEOLOCATION)){
						return elementName;
					}
				}
			}
			if (!StringUtil.isNullOrEmpty(xpath)) {
				// The name is everything after the last backslash, or the whole path when it has
				// none. A path starting with a backslash skips both checks because its first
				// segment is empty.
				elementName = xpath.substring(xpath.lastIndexOf('\\') + 1);
			}
		} catch (NullPointerException ex) {
			// A null xpath, root or sub type all end here; the error is logged and null is
			// returned.
			Log.e(TAG, ex.getMessage());
		}
		return elementName;
	}
	
	/**
	 * Utility method for Hashing the given data
	 * @param data
	 * @return
	 */
	public static String hashData(String data){
		// Digest of data's bytes in the platform default charset, so data must not be null. The
		// 16-byte MD5 result becomes a 24-character Base64 string with no line breaks. Returns
		// null only if MD5 is unavailable.
		String hashData = null;
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			byte[] srcBytes= data.getBytes();
            md.update(srcBytes, 0, srcBytes.length);
            byte[] digest = md.digest();
            hashData = Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
        	Log.e(TAG, e.getMessage());
        }
		return hashData;
	}
}
