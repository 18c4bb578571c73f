/*
 * Builds lookup tables of pre-authentication conditions keyed by id and networks keyed by name
 * from a PreAuth XML document, and takes version info from the root element. XmlConfig calls
 * processXml for each parser event, and the current condition, network and action are kept in
 * fields between calls. Because later elements attach to the most recent earlier one, an Action
 * needs a preceding Network and an Execute needs a preceding Action. getVersion parses a file into
 * a throwaway instance only to turn its version into a query-string fragment.
 */
package com.sollevel.data;

import android.content.Context;

import com.sollevel.preauth.data.PreAuthAction;
import com.sollevel.preauth.data.PreAuthCondition;
import com.sollevel.preauth.data.PreAuthNetwork;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.XmlVersionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PreAuthXml extends XmlConfig
{
	private static final String TAG = "OM.PreAuthXml";
	private static final String HTTP_PARAM_PREAUTH = "&preauth=";
      
    // Preauth filename
    public final static OMFilename PREAUTH_CONFIG_FILENAME = new OMFilename("PreAuthV2", "XML");
      
    // PreAuth related paths
    String PREAUTH_CONDITION_PATH[] = {"PreAuth", "Conditions", "Condition"};
    /**
     * PassCriteria text is taken at the end tag, through getText, and stored on the current
     * action.
     */
    String PREAUTH_PASS_CRITERIA_PATH[] = {"PreAuth", "Network", "Actions", "Action", "PassCriteria" };
      
	/**
	 * Stays null unless the root element carries non-empty id, delimiter and version attributes.
	 */
	XmlVersionInfo mVersionInfo = null; 
	PreAuthCondition mCondition = null;
	HashMap <String, PreAuthCondition> mPreAuthConditions = new HashMap<String, PreAuthCondition>();
	HashMap <String, PreAuthNetwork> mPreAuthNetworks = new HashMap<String, PreAuthNetwork>();
	PreAuthAction mAction = null; 
	PreAuthNetwork mPreAuthNetwork = null;

	@Override
	protected boolean processXml(XmlPullParser xml) throws IOException,
			XmlPullParserException
	{
        String tagName = xml.getName();
        boolean retVal = true;
          
        int nType = xml.getEventType();          
        switch(nType)
        {
        case XmlPullParser.START_TAG:
          {
            if( tagName.equals("PreAuth") )
            {
                parseVersionInfo(xml);
            }
            // Condition DB
            else if( tagName.equals("Condition") )
            {
                mCondition = new PreAuthCondition();
                // A later Condition with the same id replaces the earlier one in the map.
                mCondition.id = StringUtil.null2Empty(xml.getAttributeValue("","id"));
                mCondition.state = StringUtil.null2Empty(xml.getAttributeValue("","state"));
                mCondition.type = StringUtil.null2Empty(xml.getAttributeValue("","type"));
                mCondition.value = StringUtil.null2Empty(xml.getAttributeValue("", "value"));
                mCondition.path = StringUtil.null2Empty(xml.getAttributeValue("", "path"));
                mPreAuthConditions.put(mCondition.id, mCondition);  
            } 
            // network DB
            else if( tagName.equals("Network") )
            {
                // The network is not stored yet; it enters mPreAuthNetworks only when its first
                // Action starts, so a Network with no Action is never returned by
                // getPreAuthNetwork.
                mPreAuthNetwork = new PreAuthNetwork();
                mPreAuthNetwork.networkName = StringUtil.null2Empty(xml.getAttributeValue("", "name"));                    
                mPreAuthNetwork.matchType = StringUtil.null2Empty(xml.getAttributeValue("", "matchType"));
                // Only "yes", in any case, gives true; "true", "1" or a missing attribute give
                // false.
                mPreAuthNetwork.followHTMLRedirect = getBoolean(StringUtil.null2Empty(xml.getAttributeValue("", "followHTMLRedirect")));
                mPreAuthNetwork.userAgent = StringUtil.null2Empty(xml.getAttributeValue("", "userAgent"));
            }
            else if (tagName.equals("Action") )
            {
                mAction = new PreAuthAction();
                mPreAuthNetwork.actions.add(mAction);
                // The put is repeated for every Action with the same key and object; a later
                // Network with the same name replaces the earlier entry.
                mPreAuthNetworks.put(mPreAuthNetwork.networkName, mPreAuthNetwork);
            }  
            // Execute
            else if( tagName.compareTo("Execute")==0 )
            {
                // Fills the execute part of the latest Action, so a second Execute in the same
                // Action overwrites the first.
                mAction.execute.command = StringUtil.null2Empty(xml.getAttributeValue("", "command"));
                mAction.execute.value = StringUtil.null2Empty(xml.getAttributeValue("", "value"));
                mAction.execute.nextCommand = StringUtil.null2Empty(xml.getAttributeValue("", "nextCommand"));
            }  
            break;
           }
			case XmlPullParser.END_TAG:
			{
				if (isCurrentPath(PREAUTH_PASS_CRITERIA_PATH))
				{
					mAction.passCriteria = StringUtil.null2Empty(getText());
				}
					
				break;
			}
			default:
			break;
        }
        return retVal;
	}

	public void parseVersionInfo(XmlPullParser xml)
    {
        String id = xml.getAttributeValue(null, "id");
        String delimiter = xml.getAttributeValue(null, "delimiter");
        String version = xml.getAttributeValue(null, "version");

        if (!StringUtil.isNullOrEmpty(id) && 
            !StringUtil.isNullOrEmpty(delimiter) &&
            !StringUtil.isNullOrEmpty(version))
        {
            mVersionInfo = new XmlVersionInfo(id, delimiter, version);
        }
    }
    
    public PreAuthNetwork getPreAuthNetwork(String netName) {
    	PreAuthNetwork retVal = null; 
    	// An empty map or an unknown name both give null.
    	if (mPreAuthNetworks.size() > 0)
    		retVal = mPreAuthNetworks.get(netName);
    	return retVal;
    }
    
    public PreAuthCondition getPreAuthCondition(String id) {
		PreAuthCondition retCondition = null;
		if (mPreAuthConditions.size() > 0)
			retCondition = mPreAuthConditions.get(id);
		return retCondition;
    }
    

	private boolean getBoolean(String value) {
		if (StringUtil.isNullOrEmpty(value))
			return false;
		else {
			if (value.equalsIgnoreCase("Yes"))
				return true;
		}
		return false;
	}


	/**
	 * Looks only in the given location. For a version string v it returns "&preauth=" followed by
	 * v, and it returns "" when the file is absent, unreadable or lacks complete version
	 * attributes.
	 */
	public static String getVersion(Context context, Config.EnumFileLocation location) {
		String	strVersion = "";

		PreAuthXml preAuthDb = new PreAuthXml();
		File file;
		FileInputStream is = null;
		Config.EnumFileLocation[] locOrder = {location};
  
		file = Config.getInstance(context).findConfigFile(locOrder, PreAuthXml.PREAUTH_CONFIG_FILENAME);

		if (file != null) {
			try {
				try {
					is = new FileInputStream(file);
					preAuthDb.readXML(is);
				} catch (Exception e) {
					Log.e(TAG, "Could not find file... to load version");
				}
			} finally {
				// is is still null here if opening the stream threw.
				Config.close(is);
			}
		}

		XmlVersionInfo versionInfo = preAuthDb.mVersionInfo;
		if (versionInfo != null)
			strVersion = versionInfo.getString();
		if (StringUtil.isNullOrEmpty(strVersion))
			return "";
		else
			return HTTP_PARAM_PREAUTH + strVersion;
	}

}
