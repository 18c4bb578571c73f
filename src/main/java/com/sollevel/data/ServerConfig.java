/*
 * Collects server host names, URLs and default IDs from a ServerConfig XML document, handling one
 * pull-parser event per processXml call. Only end tags are used. When the current path is a known
 * direct child of ServerConfig, that element's text from getText() is stored in the matching
 * field, and the getters return it. Fields for tags that never appear stay null, and a repeated
 * tag replaces the earlier value.
 */
package com.sollevel.data;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ServerConfig extends XmlConfig
{
	
	// Constants used in processing XML.
	private final String SERVER_CONFIG = "ServerConfig";
	/**
	 * Element names that sit directly under the ServerConfig root. PushRegistrationServer is
	 * stored in the field and getter named for GCM registration.
	 */
	private final String PROFILE_SERVER = "ProfileServer";
	private final String GCM_REGISTRATION_SERVER = "PushRegistrationServer";
	private final String DATA_COLLECTOR_SERVER = "DataCollectorServer";
	private final String ACTIVATION_SERVER = "ActivationServer";
	
	private final String DEFUALT_PROFILE_ID = "DefaultProfileID";
	private final String DEFAULT_COMPANY_ID = "DefaultCompanyID";
	private final String DEFAULT_HSF_HOSTNAME = "HotspotFinderDefaultHostName";
	
	private final String RTN_DNS_HOSTNAME = "RtnDnsHostName";
	private final String RTN_KEY_EXCHANGE_URL = "RtnKeyExchangeURL";
	private final String CDB_UPLOAD_URL = "RtnCdbUploadURL";
	
	private final String ISEEL_VERIFICATION_URL = "ISEELVerificationURL";
	private final String KRONOS_SERVER = "KronosServer";
	private final String KRONOS_DNS_SERVER = "KronosDnsServer";
	private final String AM_I_ON_URL = "AmIOnUrl";
	private final String LOG_SERVICE_SERVER = "LogServiceServer";
	private final String AM_IPASS_SERVER = "AmiPassServer";
	private final String AID_SERVER = "AidServer";
	private final String OAA_SERVER = "OAAServer";
	
	// Tag Paths - used with isCurrentPath()
	private final String[] PROFILE_SERVER_PATH = { SERVER_CONFIG, PROFILE_SERVER	};
	
	/**
	 * Each path is the root followed by one child, so only elements at depth two match; the same
	 * name nested deeper is ignored.
	 */
	private final String[] GCM_REG_SERVER_PATH = { SERVER_CONFIG, GCM_REGISTRATION_SERVER	};
	
	private final String[] DATACOLLECTOR_PATH = { SERVER_CONFIG, DATA_COLLECTOR_SERVER	};
	
	private final String[] ACTIVATION_SERVER_PATH = { SERVER_CONFIG, ACTIVATION_SERVER	};
	
	private final String[] DEFAULT_PROFILE_PATH = { SERVER_CONFIG, DEFUALT_PROFILE_ID	};
	private final String[] DEFAULT_COMPANY_PATH= { SERVER_CONFIG, DEFAULT_COMPANY_ID	};
	private final String[] DEFAULT_HSF_HOSTNAME_PATH= { SERVER_CONFIG, DEFAULT_HSF_HOSTNAME	};
	
	private final String[] ISEEL_VERIFICATION_URL_PATH= { SERVER_CONFIG, ISEEL_VERIFICATION_URL	};
	
	
	private final String[] KRONOS_REST_SERVER_PATH= { SERVER_CONFIG, KRONOS_SERVER	};
	private final String[] KRONOS_DNS_SERVER_PATH= { SERVER_CONFIG, KRONOS_DNS_SERVER	};
	private final String[] LOG_SERVICE_SERVER_PATH= { SERVER_CONFIG, LOG_SERVICE_SERVER	};
	private final String[] AM_IPASS_SERVER_PATH= { SERVER_CONFIG, AM_IPASS_SERVER	};
	private final String[] AID_SERVER_PATH= { SERVER_CONFIG, AID_SERVER	};
	private final String[] OAA_SERVER_PATH= { SERVER_CONFIG, OAA_SERVER	};
	
	
	/**
	 * Each field holds the last text read for its tag, or null if that tag never closed directly
	 * under ServerConfig.
	 */
	private String mProfileServer;
	private String mDataCollector;
	private String mActivationServer;
	
	
	private String mDefaultProfileID;
	private String mDefaultCompanyID;
	private String mDefaultHSFHostname;
	
	private String mGcmRegServer;
	
	private String mISEELVerificationURL;
	private String mKronosServer;
	private String mKronosDnsServer;
	
	private String mLogServiceServer;
	/**
	 * Filled from the AmiPassServer element.
	 */
	private String mAmiPassValidateServer;
	private String mAidServer;
	private String mOaaServer;
	
	

	public ServerConfig(){
		
	}

	/* (non-Javadoc)
	 * @see com.sollevel.data.XmlConfig#processXml(org.xmlpull.v1.XmlPullParser)
	 */
	@Override
	protected boolean processXml(XmlPullParser xpp) throws IOException
	{
		
		// XmlPullParserException from getEventType is caught and printed here rather than thrown.
		// That is why the signature declares only IOException, and the method returns true in that
		// case too.
		int eventType;

		try
		{
			eventType = xpp.getEventType();

			switch (eventType)
			{
				case XmlPullParser.START_DOCUMENT:
				{
					break;
				}

				case XmlPullParser.START_TAG:
				{
					// Nothing to do for the start tag
					break;
				}

				case XmlPullParser.TEXT:
				{
					break;
				}

				case XmlPullParser.END_TAG:
				{
					// The else-if chain sets at most one field per end tag. No two paths are
					// equal, so the order of the tests does not change which field is set.
					if (isCurrentPath(PROFILE_SERVER_PATH))
					{
						mProfileServer = getText();
					}
					else if (isCurrentPath(DATACOLLECTOR_PATH))
					{
						mDataCollector = getText();
					}
					else if (isCurrentPath(ACTIVATION_SERVER_PATH))
					{
						mActivationServer = getText();
					}
					else if(isCurrentPath(DEFAULT_PROFILE_PATH)){
						mDefaultProfileID = getText();
					}
					else if(isCurrentPath(DEFAULT_COMPANY_PATH)){
						mDefaultCompanyID = getText();
					}
					else if(isCurrentPath(DEFAULT_HSF_HOSTNAME_PATH)){
						mDefaultHSFHostname = getText();
					}
					else if(isCurrentPath(GCM_REG_SERVER_PATH)){
						mGcmRegServer = getText();
					}
					else if(isCurrentPath(ISEEL_VERIFICATION_URL_PATH)){
						mISEELVerificationURL = getText();
					}
					else if(isCurrentPath(KRONOS_REST_SERVER_PATH)){
						mKronosServer = getText();
					}
					else if(isCurrentPath(KRONOS_DNS_SERVER_PATH)){
						mKronosDnsServer = getText();
					}
					else if(isCurrentPath(LOG_SERVICE_SERVER_PATH)){
						mLogServiceServer = getText();
					}
					else if(isCurrentPath(AM_IPASS_SERVER_PATH)){
						mAmiPassValidateServer = getText();
					}
					else if(isCurrentPath(AID_SERVER_PATH)){
						mAidServer = getText();
					}
					else if(isCurrentPath(OAA_SERVER_PATH)){
						mOaaServer = getText();
					}
					break;
				}
			}
		}
		catch (XmlPullParserException e)
		{

			e.printStackTrace();
		}

		return true;
	}

	public String getProfileServer()
	{
		return mProfileServer;
	}
	
	public String getDataCollector()
	{	
		return mDataCollector;
	}
	
	public String getActivationServer()
	{
		return mActivationServer;
	}
	
	public String getDefaultProfileID(){
		return mDefaultProfileID;
	}
	
	public String getDefaultCompanyID(){
		return mDefaultCompanyID;
	}
	
	public String getDefaultHSFHostname(){
		return mDefaultHSFHostname;
	}
	
	/**
	 * Returns the text of the KronosServer element.
	 */
	public String getKronosRestServer(){
		return mKronosServer;
	}
	
	public String getGcmRegistrationServer(){
		return mGcmRegServer;
	}
	
	public String getISEELVerificationURL() {
		return mISEELVerificationURL;
	}

	
	public String getKronosDnsServer(){
		return mKronosDnsServer;
	}
	
	public String getLogServiceServer(){
		return mLogServiceServer;
	}
	
	public String getAmiPassValidateServer(){
		return mAmiPassValidateServer;
	}
	
	public String getAidServer() {
		return mAidServer;
	}
	
	public String getOaaServer(){
		return mOaaServer;
	}
}
