/*
 * Parses the roaming alert section of a CM policy and reports it to an IRoamingAlertMgr while the
 * XmlConfig base walks the document. Reaching CMPolicy/CannedPolicy/RoamingAlert enables alerts.
 * Each AuthMethod under it adds an alert with its Name and NotificationID and remembers the name,
 * and each Network in that method's ExcludeNetworkList is reported as excluded under the
 * remembered name. The name is cleared when the AuthMethod closes, and processXml returns true for
 * every event, so parsing never stops early.
 */
package com.sollevel.data;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Xml Parser for the roaming alert section of the CM policy
 */
public class WiFiRoamingAlertXml extends XmlConfig
{

	private final String CMPOLICY = "CMPolicy";
	private final String CANNED_POLICY = "CannedPolicy";
    private final String ROAMING_ALERT = "RoamingAlert";
    private final String AUTH_METHOD = "AuthMethod";
    private final String EXCLUDE_NETWORK_LIST = "ExcludeNetworkList";
    private final String NETWORK = "Network";
    private final String ATTR_NAME = "Name";
    private final String ATTR_NOTIFICATIONID = "NotificationID";
    private final String ATTR_SSID = "ssid";
    private final String ATTR_MAC = "mac";
    
	/**
	 * A path matches only the full element stack from the root, so same-named tags in other
	 * branches are ignored.
	 */
	private final String [] ROAMING_ALERT_PATH =
	{   CMPOLICY,
	    CANNED_POLICY,
	    ROAMING_ALERT
	};
	
	private final String [] AUTH_METHOD_PATH =
	{   CMPOLICY,
	    CANNED_POLICY,
	    ROAMING_ALERT,
	    AUTH_METHOD
	};
	
	private final String [] EXCLUDE_NETWORK_PATH =
	{   CMPOLICY,
	    CANNED_POLICY,
	    ROAMING_ALERT,
	    AUTH_METHOD,
	    EXCLUDE_NETWORK_LIST,
	    NETWORK
	};
	
	/**
	 * Null outside an AuthMethod element; set on its start tag and cleared on its end tag.
	 */
	String mAuthMethod = null;
    
    public interface IRoamingAlertMgr
    {
        void enableAlerts(boolean isEnabled);
        void addAlert(String authmethod, String notificationID);
        void exludeNetwork(String AuthMethodName,String ssid, String mac);
    }
    
    final IRoamingAlertMgr mMgr;
	
	public WiFiRoamingAlertXml(IRoamingAlertMgr mgr)
    {
        super();
        mMgr = mgr;
    }

    @Override
    protected boolean processXml(XmlPullParser xpp)
            throws IOException, XmlPullParserException
	{
		switch(xpp.getEventType())
		{
        case XmlPullParser.START_TAG:
            if (isCurrentPath(ROAMING_ALERT_PATH))
            {
                mMgr.enableAlerts(true);
            }
            else if(isCurrentPath(AUTH_METHOD_PATH))
            {
                parseAuthMethodAttributes(xpp);
            }
            else if(isCurrentPath(EXCLUDE_NETWORK_PATH))
            {
                parseExcludeNetworkAttributes(xpp);
            }
            break;
            
        case XmlPullParser.END_TAG:
            // The base class pops the path only after processXml returns, so at the end tag the
            // path still ends with AuthMethod.
            if (isCurrentPath(AUTH_METHOD_PATH))
            {
                resetFields();
            }
            break;
		}
		
		/*always return true*/ 
		return true;
	}
	
	private void resetFields()
	{
	    mAuthMethod = null;
    }
    
    private void parseAuthMethodAttributes(XmlPullParser xpp)
    {
        // XmlPullParser returns null for a missing attribute, so the manager can receive a null
        // name or ID.
        String AuthMethodName = xpp.getAttributeValue(null, ATTR_NAME);
        String ID = xpp.getAttributeValue(null, ATTR_NOTIFICATIONID);
        mAuthMethod = AuthMethodName;
        mMgr.addAlert(mAuthMethod,ID);
    }
    
    private void parseExcludeNetworkAttributes(XmlPullParser xpp)
    {
        
        String ssid = xpp.getAttributeValue(null, ATTR_SSID);
        String mac = xpp.getAttributeValue(null, ATTR_MAC);
        mMgr.exludeNetwork(mAuthMethod,ssid,mac);
    }

	
}
