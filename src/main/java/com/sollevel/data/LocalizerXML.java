/*
 * Collects localized strings from a Resources XML document into a map from resource id to text.
 * processXml handles one parse event per call: a Resource start tag records its ID attribute,
 * closing its Value records the text, and end tags store the current id and value pair. Lookups
 * read the map by exact id or by the first id that contains a given piece.
 */
package com.sollevel.data;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LocalizerXML extends XmlConfig
{
    private final String RESOURCES = "Resources";
    private final String RESOURCE = "Resource";
    private final String VALUE = "Value";
    private final String RESOURCE_ID = "ID";
    
    private final String[] RESOURCE_PATH = {RESOURCES,RESOURCE};
    private final String[] RESOURCE_VALUE = {RESOURCES,RESOURCE,VALUE};
    
    Map <String,String> mResources = new HashMap<String,String>();
        
    private String mResourceId  = "";
    private String mResourceValue = "";
    
    protected boolean processXml(XmlPullParser parser) throws IOException,XmlPullParserException
    {
        int eventType = parser.getEventType(); 

        switch(eventType)
        {
            case XmlPullParser.START_TAG:
                if(isCurrentPath(RESOURCE_PATH))
                {
                    mResourceId = getAttributeValue(parser);
                }
                break;
            case XmlPullParser.END_TAG:
                if(isCurrentPath(RESOURCE_VALUE))
                {
                    mResourceValue = getText();
                }
                // Runs on every end tag, not only Value, so the pair is put again with the same id
                // and text when Resource closes.
                mResources.put(mResourceId, mResourceValue);
                break;
        }
        return true;
    }
    
    public LocalizerXML()
    {
        
    }
    
    private String getAttributeValue(XmlPullParser parser)
    {
        return parser.getAttributeValue(null, RESOURCE_ID);
    }
    
    public String getResourceValue(String resourceId) 
    {
        // Gives null when the id is absent.
        return mResources.get(resourceId);
    }    
    
    public String getResourceValueEx(String resourceId)
    {
        // HashMap order is not fixed, so when several ids contain the text, the one returned can
        // vary. "Initialize" matches "IDS_Gen_Initialize". With no match the result is "", whereas
        // getResourceValue gives null.
        for (Map.Entry<String, String> entry : mResources.entrySet()) 
        {    
           if (entry.getKey().toString().contains(resourceId))         
               return entry.getValue().toString();    
        } 
        return "";
    }
}

/*
 *   <Resources>  
  <Resource ID="IDS_Gen_Initialize"> 
    <Value>Initializing</Value> 
  </Resource>  
*/
