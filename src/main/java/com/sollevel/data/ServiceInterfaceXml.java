/*
 * Reads service endpoint URLs from a ServiceInterface XML document by pairing each Service
 * element's Name attribute with the text of its URL child. A Service start tag stores the name,
 * and the URL end tag then picks the field by comparing that name with the known service names. A
 * URL therefore goes to the right field only if its Service start tag came first, and URLs under
 * names that match no known service are dropped.
 */
package com.sollevel.data;

import com.sollevel.util.StringUtil;

import java.io.IOException;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ServiceInterfaceXml extends XmlConfig
{

	public static final OMFilename FILENAME = new OMFilename("ServiceInterface", "XML");
	
	// Constants used in processing XML.
	private final String SERVICE_INTERFACE = "ServiceInterface";
	private final String SERVICE = "Service";
	
	private final String NAME = "Name";
	private final String URL = "URL";
	
	private final String UPDATE_SERVICE = "UpdateService";
	private final String UPDATE_STATUS = "UpdateStatus";
	private final String SQM_CLIENT = "SQMClient";
	private final String SQM_CONNECTION = "SQMConnection";
	private final String SQM_FHIS = "SQM";
	private final String SQM_CONNECTION_QUALITY = "SQMConnectionQuality";
	private final String SQM_URL = "SQM";
	private final String ISEEL_VERIFICATION = "ISEELVerification";

	// Tag Paths - used with isCurrentPath()
	private final String[] URL_PATH = { SERVICE_INTERFACE, SERVICE, URL };
	private final String[] SERVICE_PATH = { SERVICE_INTERFACE, SERVICE };
	
	private String mUpdateServiceUrl;
	private String mUpdateStatusUrl;
	private String mSqmClientUrl;
	private String mSqmConnectionUrl;
	private String mSqmFhisUrl;
	private String mSqmConnectionQualityUrl;
	private String mSqmUrl;
	/**
	 * Name attribute of the Service element opened most recently. It is not cleared when that
	 * element closes, and the URL end-tag handling reads it.
	 */
	private String mServiceName;
	private String mISEELVerificationURL;

	
	//used when the mSqmFhisUrl is empty from SI
	private String mSqmFhisUrlString = "http://qa-om-datacollector2.example/datacollector/rest/sqmservice/sqm-list";

	public ServiceInterfaceXml(){
		
	}
	
	public String getUpdateServicedUrl()
	{
		return mUpdateServiceUrl;
	}

	public String getUpdateStatusUrl()
	{
		return mUpdateStatusUrl;
	}
	
	public String getSqmClientUrl()
	{
		return mSqmClientUrl;
	}

	public String getSqmConnectionUrl()
	{
		return mSqmConnectionUrl;
	}
	
	public String getSqmFhisUrl()
	{
		return mSqmFhisUrl;
	}
	
	public String getSqmConnectionQualityUrl()
	{
		return mSqmConnectionQualityUrl;
	}
	
	public String getSqmUrl()
	{
		return mSqmUrl;
	}
	
	public String getISEELVerificationURL() {
		return mISEELVerificationURL;
	}

	/**
	 * Used to construct update profile URL and associate parameters
	 * 
	 * @param servername
	 *            value sent as the id parameter
	 * @param profileID
	 *            profile ID
	 * @param profileVersion
	 *            profile version
	 * @param autoProvision
	 *            value sent as the test parameter
	 * @return the update URL
	 */
	public String getUpdateUrl(String servername, String profileID, String profileVersion, boolean autoProvision)
	{
		// Example: servername "a b", profileID "P1", profileVersion "3" and autoProvision true
		// give the UpdateService URL followed by "?id=a+b&profileid=P1.V3&test=true". The server
		// name and profile ID are form-encoded with the platform default charset through the
		// one-argument URLEncoder.encode. profileVersion is appended without encoding.
		return mUpdateServiceUrl + "?id=" + URLEncoder.encode(servername) + "&profileid=" + URLEncoder.encode(profileID) + ".V"
			+ profileVersion + "&test=" + (autoProvision ? "true" : "false");
	}

	/* (non-Javadoc)
	 * @see com.sollevel.data.XmlConfig#processXml(org.xmlpull.v1.XmlPullParser)
	 */
	@Override
	protected boolean processXml(XmlPullParser xpp) throws IOException, XmlPullParserException
	{
		int eventType = xpp.getEventType();
		switch (eventType)
		{
			case XmlPullParser.START_DOCUMENT:
			{
				break;
			}

			case XmlPullParser.START_TAG:
			{
				// Only a Service element directly under the root sets the name. A deeper Service
				// element leaves the previous name in place.
				if (isCurrentPath(SERVICE_PATH))
				{
					mServiceName = xpp.getAttributeValue(null, NAME);
				}

				break;
			}

			case XmlPullParser.TEXT:
			{

				break;
			}

			case XmlPullParser.END_TAG:
			{
				if (isCurrentPath(URL_PATH))
				{
					// equals is called on mServiceName, so an enclosing Service start tag with a
					// Name attribute must have set it before its URL closes.
					if (mServiceName.equals(UPDATE_SERVICE))
					{
						mUpdateServiceUrl = getText();
					}
					else if (mServiceName.equals(UPDATE_STATUS))
					{
						mUpdateStatusUrl = getText();
					}
					else if(mServiceName.equals(SQM_CLIENT))
					{
						mSqmClientUrl = getText();
					}
					else if(mServiceName.equals(SQM_CONNECTION))
					{
						mSqmConnectionUrl = getText();
					}
					else if(mServiceName.equals(SQM_FHIS))
					{
						// SQM_FHIS and SQM_URL hold the same text and this test comes first in the
						// chain, so a Service named SQM has its URL stored in mSqmFhisUrl.
						mSqmFhisUrl =  getText();
						// When the URL text is null or empty, the fixed default in
						// mSqmFhisUrlString is used instead, so getSqmFhisUrl returns a non-empty
						// value once an SQM service URL has closed.
						if( StringUtil.isNullOrEmpty(mSqmFhisUrl) ){
							mSqmFhisUrl = mSqmFhisUrlString;
						}						
					}
					else if(mServiceName.equals(SQM_CONNECTION_QUALITY))
					{
						mSqmConnectionQualityUrl = getText();
					}
					else if(mServiceName.equals(SQM_URL))
					{
						mSqmUrl = getText();
					}
					else if(mServiceName.equals(ISEEL_VERIFICATION))
					{
						mISEELVerificationURL = getText();
					}
					
					
				}
				break;
			}
		}
		return true;
	}

}
