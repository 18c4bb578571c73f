/*
 * Reads a CMPolicy XML document and reports the id, delimiter and version attributes of its
 * CMPolicy element to an ICMPolicyStore callback, together with the file name given at
 * construction. XmlConfig drives the parse and calls processXml for each parser event, so the
 * callback fires once for each start tag that matches the path.
 */
package com.sollevel.data;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PolicyStoreParser extends XmlConfig 
{
    private String mFileName = null;  
	private final String CMPOLICY = "CMPolicy";
	private final String ATTR_ID = "id";
	private final String ATTR_DELIMITER = "delimiter";
	private final String ATTR_VERSION = "version";

	/**
	 * A single-element path, so isCurrentPath matches CMPolicy only as the top-level element.
	 */
	private final String[] CMPOLICY_PATH = {CMPOLICY};
      
    public interface ICMPolicyStore
    {
        void addStoreInfo(String fileName, String id, String delimiter, String version);
    }  
      
    private ICMPolicyStore mPoliciesMgr = null;  
      
    public PolicyStoreParser(ICMPolicyStore policiesMgr, String fileName)
    {
        mFileName = fileName;   
        mPoliciesMgr = policiesMgr;     
    }

    @Override
	protected boolean processXml(XmlPullParser parser) throws IOException,
			XmlPullParserException {
    	
        if (parser.getEventType() == XmlPullParser.START_TAG)
        {
            if (isCurrentPath(CMPOLICY_PATH))
            {
                // The namespace is null, and any absent attribute comes back as null and is
                // forwarded to addStoreInfo unchanged.
                String id = parser.getAttributeValue(null, ATTR_ID);
                String delimiter = parser.getAttributeValue(null, ATTR_DELIMITER);
                String attrVersion = parser.getAttributeValue(null, ATTR_VERSION);
                
                mPoliciesMgr.addStoreInfo(mFileName, id, delimiter, attrVersion); 
            }  
        }
        return true;
	}
}
