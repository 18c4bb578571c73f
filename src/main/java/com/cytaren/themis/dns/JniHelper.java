package com.cytaren.themis.dns;

import android.content.Context;
import android.os.Environment;

import com.cytaren.proguard.NonObfuscateable;
import com.sollevel.themis.Crypto;
import com.sollevel.util.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * 
 * This is THEMIS JNI RPC interface class
 *
 */

public class JniHelper implements NonObfuscateable 
{
    /**
     * THEMIS function return values
     */
	public static final int THEMIS_API_RET_SUCCESS				= 0;
	public static final int THEMIS_API_RET_ERROR_INVALID_INPUT 	= 1;
	public static final int THEMIS_API_RET_TOO_LARGE_INPUT		= 2;
	public static final int THEMIS_API_RET_UNKNOWN				= 3;
	

	/**
	 * THEMIS Server Message Action list
	 * 
	 */
	public enum THEMIS_SERVER_RESPONSE_ACTION 
	{
		/**
		 * The int codes are not contiguous, so lookups go through getOrdinal rather than
		 * Enum.ordinal().
		 */
		THEMIS_INVALID_RESPONSE_MSG(-3),
		THEMIS_UNKNOWN(-2),
	    THEMIS_FAILURE(-1),
	    THEMIS_SUCCESS(0),
	    THEMIS_MISC_FAILURE(1),
	    THEMIS_BAD_PACKET(10),
	    THEMIS_BAD_CRYPTO(11);
		
		private int ordinal;
		THEMIS_SERVER_RESPONSE_ACTION(int action)
		{
			ordinal = action;
		}
		
		public int getOrdinal()
		{
			return ordinal;
		}
	};

	
	/**
	 * THEMIS API type
	 * 
	 */
	enum THEMIS_API 
	{
		/**
		 * Values start at 2 and are exposed through getOrdinal, not the enum position.
		 */
		THEMIS_API_CONNECT_KEY_EXCHANGE(2),
		THEMIS_API_AP_QUERY(3);
		 
		THEMIS_API(int api)
		{
			ordinal = api;
		}
		
		private int ordinal;
		
		public int getOrdinal()
		{
			return ordinal;
		}
	} ;
	
	enum PLATFORMTYPE 
	{
		P_ANDROID(1);   
		
		private int ordinal;
		
		public int getOrdinal()
		{
			return ordinal;
		}
		
		PLATFORMTYPE(int pf)
		{
			ordinal = pf;
		}
	}
	
	/**
	 * Message Header which is needed for all THEMIS function
	 * 
	 */
	public static class ThemisMessageHeader implements NonObfuscateable
	{
		/**
		 * Fields default to "" rather than null, so native code reading them always gets a string
		 * object.
		 */
		public String UUID			= "";
		public String encryptionKey = "";
		public String iv			= "";
	}
	
	/**
	 * THEMIS function return info
	 * 
	 */
	public static class PreparedQuery implements NonObfuscateable
	{
		public String query;
	}
	
	/**
	 * THEMIS location info 
	 */
	public static class LocationInfo implements NonObfuscateable
	{
		public double Latitude;
		public double Longitude;
	}
	
	/*
	 * Cellular network information
	 * @param mcc		mobile country code,
	 * @param mnc		mobile network code
	 * @param lac		location area code
	 * @param cid		cell id
	 * @param bid		base station id
	 * @param sid		system id
	 * @param nid		network id
	 */
	public static class CellularNetwork implements NonObfuscateable
	{
		public final int mobileCountryCode;
		public final String mobileNetworkCode;
		public final int locationAreaCode;
		public final int cellularId;
		public final int baseStationId;
		public final int networkId;
		public final int systemId;

		public CellularNetwork(int mcc, int mnc, int lac, int cid, int bid, int nid, int sid)
		{
			mobileCountryCode = mcc;
			// A zero network code becomes an empty string. Any other value is zero-padded to two
			// digits, so 5 becomes "05" and 410 stays "410".
			mobileNetworkCode = (mnc == 0) ? "" : String.format("%02d", mnc);
			locationAreaCode = lac;
			cellularId = cid;
			baseStationId = bid;
			networkId = nid;
			systemId = sid;
		}
		
		@Override
		public String toString()
		{
			String mccstr = "mcc=" + mobileCountryCode;
			String mncstr = ":mnc=" + mobileNetworkCode;
			String lacstr = ":lac=" + locationAreaCode;
			String cidstr = ":cid=" + cellularId;
			String sidstr = ":sid=" + systemId;
			String nidstr = ":nid=" + networkId;
			String bidstr = ":bid=" + baseStationId;
			return "{" + mccstr + mncstr + lacstr + cidstr + sidstr + nidstr + bidstr + "}";
		}
	}
	
	/** 
     * AccessPoint Information of Themis
     *
     */
    public static class AccessPoint implements NonObfuscateable
    {
    	public String SSID;
    	public String SSIDHex;
    	public boolean isOpen;
    	public int bssidCount;
    	public ArrayList<BSSID> bssidList;

    	public AccessPoint(){}
    	
    	public void setSSID(String ssid)
    	{
    		SSID = ssid;
    		// Hex of the UTF-8 bytes, so non-ASCII SSIDs keep a byte-exact form. A null ssid
    		// throws here.
    		SSIDHex = Crypto.toHex(ssid.getBytes(Charset.forName("UTF-8")));
    	}
    	
    	public void setBssidList(ArrayList<BSSID> bssid)
    	{
    		bssidList 	= bssid;
    		// Keeps the count in step with the list. A null list throws.
    		bssidCount	= bssid.size();
    	}

		@Override
		public String toString() 
		{
			StringBuilder sb = new StringBuilder();
			sb.append('{');
			sb.append(" SSID = " + SSID);
			sb.append(", se = " + (isOpen?1:0));
			sb.append(", BSSIDs = " + SSID);
			sb.append('[');
			// Throws if bssidList was never set.
			for (BSSID b : bssidList)
			{
				sb.append(b.value);
				sb.append(',');
			}
			sb.append(']');
			sb.append('}');
			return sb.toString();
		}
    }
    
    public static class BSSID implements NonObfuscateable
    {
    	public String value;

    	public BSSID(String bssid)
    	{
    		value = stripBssid(bssid);
    	}
    	
    	/**
    	 * Remove the colons from bssid
    	 * e.g. bb:aa:bb:aa:aa:bb => bbaabbaaaabb
    	 * @param bssid the bssid to strip
    	 * @return the bssid without colons, or an empty string for null
    	 */
    	public String stripBssid(String bssid)
    	{
    		String strippedBssid = "";
    		// Null gives an empty value so later string use cannot hit a null.
    		if (bssid == null) return "";
    		
    		for (int i=0; i<bssid.length(); i++)
    		{
    			if (bssid.charAt(i) != ':')
    			{
    				// Only ':' is removed. Other separators such as '-' stay.
    				strippedBssid += bssid.charAt(i);
    			}
    		}
    		
    		return strippedBssid;
    	}
    }
   
	
	/**
	 * Evaluated during class initialization, before the native library load below.
	 */
	public static final String SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	public static final String OM_DIR = SDCARD_DIR + "OM/";
	
	private String themisLog = "//sdcard//OM";
	private static boolean IsLogConfigSet = false;
	
	private static final String TAG = "OM.JniHelper";
	private static boolean mLibraryLoaded = false;
	
	static
	{
		try
		{
			System.loadLibrary("Themis");
			mLibraryLoaded = true;
			Log.i(TAG, new Object [] {"Themis library loaded successfully"});
		}
		catch (UnsatisfiedLinkError usle)
		{
			Log.e(TAG, "Unable to load Themis library. - Themis will not be supported");
			mLibraryLoaded = false;
		}
	}
	
		
	/**
     * Constructor - set up log config params
     * 
     * @param context the context used to locate the log directory
     */
	public JniHelper(Context context)
	{
		// Log configuration runs once per process across all instances. The inner check under the
		// class lock stops two constructors from both calling into native code. The flag is set
		// even when the native call fails or the library is missing.
		if(false == IsLogConfigSet)
		{
			synchronized (JniHelper.class)
			{
				if(false == IsLogConfigSet)
				{
					setLogConfgParams(context);
					
					IsLogConfigSet = true;
					Log.i(TAG, new Object[]{"setLogConfig called IsLogConfigSet = true"});
				}else
				{
					Log.v(TAG, "setLogConfig is already called");
				}
			}
		}
	}
	
	/**
	 * Sets the log configuration of the Themis library
	 * 
	 * @return status of the log config being set
	 */
	private int setLogConfgParams(Context context)
	{
		int returnValue = THEMIS_API_RET_UNKNOWN;

		if (mLibraryLoaded)
		{
			// The trailing "/" is added here, unlike the SPAP helper, which passes the bare
			// directory path.
			returnValue = SetThemisLogConfig(context.getDir("LOG", Context.MODE_PRIVATE).getAbsolutePath() + "/", Log.getLogLevel());
		}else
		{
			Log.e(TAG, "ThemisLib library not loaded.setLogConfig Failed.");
		}

		return returnValue;
	}	
    
	/**
	 * ThemisMsgKeyExchangeRequest is used to send to THEMIS server with the follow
	 * 
	 * @param header [in]the data which consists of UUID, encryptionKey, and iv
	 * @param msgVersion [in]the message version
	 * @param apStr [in]the message
	 * @param sn [in]the service name
	 * @param imei [in]imei (or UDID for non-Android device)
	 * @param retBuf [out]the return query
	 * @return returnCode is as below,
	 * 		 THEMIS_API_RET_SUCCESS = 0,
	 *       THEMIS_API_RET_ERROR_INVALID_INPUT = 1,
	 *       THEMIS_API_RET_TOO_LARGE_INPUT = 2, 
	 */
	public int JniCreateThemisMsgKeyExchange(
									  ThemisMessageHeader header, 
									  String msgVersion, 
									  String apStr, 
									  String sn,  
									  String imei, 
									  PreparedQuery retBuf)
	{
		// THEMIS_API_RET_UNKNOWN (3) is returned when the library is absent, so callers can tell
		// that case apart from the native codes 0–2.
		int returnCode = THEMIS_API_RET_UNKNOWN;
		if(mLibraryLoaded)
		{
			returnCode = CreateThemisMsgKeyExchange(header, 
					 						 	    msgVersion, 
					 						 	    apStr, 
					 						 	    sn,
					 						 	    imei, 
					 						 	    retBuf);
			
		}else
		{
			Log.e(TAG, "ThemisLib library not loaded.CreateThemisMsgKeyExchange Failed.");
		}
		return returnCode;
		
	}
	
	
	/**
	 * JniCreateThemisMsgAPQuery is used to send to THEMIS server
	 * 
	 * @return the native return code, or THEMIS_API_RET_UNKNOWN if the library is not loaded
	 */
	public int JniCreateThemisMsgAPQuery(
			ThemisMessageHeader header,
			int 				apVersion,
			String 				userName,
			String 				userPassword,
			int 				locationDataSize,
			AccessPoint[] 		plocationData,
		    int 				neighborWIFIDataSize,
		    CellularNetwork[] 	neighborWIFIData,
		    LocationInfo 		location,
		    String 				changeDetectors,
		    PreparedQuery    	retQuery)
	{
		// locationDataSize and neighborWIFIDataSize are passed on unchanged. Nothing here checks
		// them against the array lengths.
		int returnCode = THEMIS_API_RET_UNKNOWN;
		if(mLibraryLoaded)
		{
			returnCode = CreateThemisMsgAPQuery(
						header, 
						apVersion, 
						userName, 
						userPassword, 
						locationDataSize, 
						plocationData, 
						neighborWIFIDataSize, 
						neighborWIFIData, 
						location, 
						changeDetectors, 
						retQuery);
		}else
		{
			Log.e(TAG, "ThemisLib library not loaded.CreateThemisMsgAPQuery Failed.");
		}
		
		return returnCode;
	}
	
	
	/**
	 * JniProcessThemisMsgKeyExchangeResponse
	 * 
	 * @param header [in]the header data
	 * @param response [in] the server response to be processed
	 * @param actionData [out]the action data
	 */
	public void JniProcessThemisMsgKeyExchangeResponse(
			ThemisMessageHeader header,
			String 				response, 
			ThemisResponseMsgAction actionData)
	{
		// When the library is missing, actionData is left untouched, so callers see whatever
		// values it held before.
		if(mLibraryLoaded)
		{
			ProcessThemisMsgKeyExchangeResponse(header, response, actionData);		
		}
		else
		{
			Log.e(TAG, "ThemisLib library not loaded.ProcessThemisMsgKeyExchangeResponse Failed.");
		}
	}

	
	/**
	 * JniProcessThemisMsgAPQueryResponse
	 * 
	 * @param header [in]the header data
	 * @param apVersion [in]the AP version number
	 * @param dataEntries [in]the number of AP entries in the AP data. 
	 * @param code [in]the server response message code to be processed
	 * @param actionData [out]the actionData
	 */
	public void  JniProcessThemisMsgAPQueryResponse(
				ThemisMessageHeader header,
				int apVersion,
				int dataEntries,
				String code, 
				ThemisResponseMsgAction actionData)
	{
		if(mLibraryLoaded)
		{
			ProcessThemisMsgAPQueryResponse(header, 
					apVersion, 
					dataEntries, 
					code, 
					actionData);
		}
		else
		{
			Log.e(TAG, "ThemisLib library not loaded.ProcessThemisMsgAPQueryResponse Failed.");
		}
		
	}
	

    /**
     * Themis Server Message Action Data 
     * 
     */
	public static class ThemisResponseMsgAction implements NonObfuscateable
	{
		public int mResponseAction; ///< Action code
		public String mResponseData; ///< JSON formatted hotspot data or error message as applicable
		
		/**
		 * Scans every value and keeps the last match. Codes with no match map to THEMIS_UNKNOWN,
		 * including the default 0 of an unfilled object, which actually maps to THEMIS_SUCCESS.
		 */
		public THEMIS_SERVER_RESPONSE_ACTION getAction()
		{
			THEMIS_SERVER_RESPONSE_ACTION returnValue = THEMIS_SERVER_RESPONSE_ACTION.THEMIS_UNKNOWN;
			
			for (THEMIS_SERVER_RESPONSE_ACTION res : THEMIS_SERVER_RESPONSE_ACTION.values()) 
			{
			    if (mResponseAction == res.getOrdinal()) 
			    {
			    	returnValue =res;	     
				}
			}			
			return returnValue;
		}

		@Override
		public String toString()
		{
			return String.format("Action = %s, JsonData = %s", getAction().toString(), mResponseData);
		}
	};
	
	
	
	private native int CreateThemisMsgKeyExchange(
			ThemisMessageHeader header,
			String msgStr,
			String apStr,
			String sn,
			String imei,
			PreparedQuery retBuf);

	
	private native int CreateThemisMsgAPQuery(
			ThemisMessageHeader header,
			int 				apVersion,
			String 				userName,
			String 				userPassword,
			int 				locationDataSize,
			AccessPoint[] 		plocationData,
		    int 				neighborWIFIDataSize,
		    CellularNetwork[] 	neighborWIFIData,
		    LocationInfo 		location,
		    String 				changeDetectors,
		    PreparedQuery    	retQuery);
	
	private native void ProcessThemisMsgKeyExchangeResponse(
			ThemisMessageHeader header,
			String 				response, 
			JniHelper.ThemisResponseMsgAction actionData);

	private native void ProcessThemisMsgAPQueryResponse(
			ThemisMessageHeader header,
			int 				apVersion, 
			int                 dataEntries,
			String              response, 
			JniHelper.ThemisResponseMsgAction     actionData);

	private native int SetThemisLogConfig(String szLOGPath, int log_level);
	
}
