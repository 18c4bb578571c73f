package com.sollevel.data;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class represents the XML file that makes up the Network Directory Configuration.
 * It extends the XmlConfig class in order to make use of the XML parsing logic implemented
 * there.
 * 
 */
public class DirectoryXml extends XmlConfig
{	
    private final String NETWORKDIRECTORY = "NetworkDirectory";
    private final String ID = "id";
    private final String VERSION = "version";
    private final String GEOREGION = "geoRegion";
    private final String DELIMITER = "delimiter";
    private final String[] NETWORKDIRECTORY_PATH = {NETWORKDIRECTORY};
    
    
    // These attributes store values for the tags that make up this XML file
    private String mFilename;
	private String mId;
    private String mVersion;
    private String mDelimiter;
    private String mGeoRegion;
	
	/**
	 * Only the filename is set here; the other fields are filled by parsing.
	 */
	public DirectoryXml(String filename)
	{
        mFilename = filename;	
	}
	
	public DirectoryXml(String id, String filename, String version, String delimiter, String georegion)
	{
		mFilename = filename;
		mId = id;
        mVersion = version;
        mDelimiter = delimiter;
        mGeoRegion = georegion;
	}
	
	public String getFileName()
	{
		return mFilename;		
	}
	
	public String getId()
	{
		return mId;		
	}

    public String getVersion() {
        return mVersion;
    }

    public String getDelimiter() {
        return mDelimiter;
    }

    public String getGeoRegion() {
        return mGeoRegion;
    }

    // Processes the XML data and assigns the value of each attribute appropriately
    // @see XmlConfig::processXml(XmlPullParser parser)
    protected boolean processXml(XmlPullParser parser) throws IOException,
            XmlPullParserException {

        // Only the NetworkDirectory start tag is read; its values come from attributes, not child
        // elements.
        if (parser.getEventType() == XmlPullParser.START_TAG) {
            if (isCurrentPath(NETWORKDIRECTORY_PATH)) {
                // Attributes absent from the tag leave the matching field null.
                mId = parser.getAttributeValue(null, ID);
                mVersion = parser.getAttributeValue(null, VERSION);
                mDelimiter = parser.getAttributeValue(null, DELIMITER);
                mGeoRegion = parser.getAttributeValue(null, GEOREGION);
                // Returning false ends parsing early, so content after the root tag is never read.
                return false; // Stop after we find the NetworkDirectory tag
            }
        }

        return true;
    }

    /**
     * Delimiter and geoRegion may be null; only id, version and filename are required.
     */
    @Override
    public boolean isValid() {
        if (mId != null && mVersion != null && mFilename != null)
            return true;
        else
            return false;
    }
}
