/*
 * Loads rate-map entries from GlobalCMPolicy.xml in a given directory and passes each one to a
 * caller-supplied IRateMapXmlMgr. While parsing, a Rate start tag sets the access type from its
 * selector attribute, and Prefix and Suffix end tags store their text. The Rate end tag then hands
 * the stored selector, prefix and suffix to addRateMap. These three fields are shared across Rate
 * elements and never reset, so a Rate without its own Prefix or Suffix passes on the previous
 * entry's value.
 */
package com.sollevel.data;

import com.sollevel.util.Constants;
import com.sollevel.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RateMapXml extends XmlConfig 
{
	private static final String TAG = "OM.RateMapXml";
	private static final String FILENAME = "GlobalCMPolicy.xml";
							
	/**
	 * Receives the parsed entries, one call for each closing Rate element.
	 */
	public interface IRateMapXmlMgr 
	{		
		public void addRateMap(Constants.EnumAccessRateType eAccessType, String prefix, String suffix);
	}
	
	private final String RATEMAP = "RateMap";
	private final String RATE = "Rate";
	private final String PREFIX = "Prefix";
	private final String SUFFIX = "Suffix";
	private final String ATTR_SELECTOR = "selector";
	private final String CMPOLICY = "CMPolicy";

	private final String[] RATE_SELECTOR_RATE_PATH = new String[]{CMPOLICY, RATEMAP, RATE};
	private final String[] RATE_SELECTOR_PREFIX_PATH = new String[]{CMPOLICY, RATEMAP, RATE, PREFIX};
	private final String[] RATE_SELECTOR_SUFFIX_PATH = new String[]{CMPOLICY, RATEMAP, RATE, SUFFIX};	
	
	/**
	 * Stays null until a Rate with selector T or V is seen. Any other selector keeps the previous
	 * value.
	 */
	private Constants.EnumAccessRateType mSelector = null;
	private String mPrefix = "";
	private String mSuffix = "";
	
	/**
	 * FILENAME is appended directly, so this must end with a separator: "/cfg/" gives
	 * "/cfg/GlobalCMPolicy.xml".
	 */
	private String mPath = "";
	private IRateMapXmlMgr mRateMapMgr = null;
	
	public RateMapXml(String path, IRateMapXmlMgr rateMapMgr)
	{
		mRateMapMgr = rateMapMgr;
		mPath = path;
	}
	
	@Override
	protected boolean processXml(XmlPullParser xpp) throws IOException,
			XmlPullParserException 
	{
		switch (xpp.getEventType()) 
		{
			case XmlPullParser.START_TAG:
				if (isCurrentPath(RATE_SELECTOR_RATE_PATH))
				{
					String selector = xpp.getAttributeValue(null, ATTR_SELECTOR);
					// "T" selects Time and "V" selects Volume. The comparison is case-sensitive.
					if ( selector.compareTo("T") == 0 )
						mSelector = Constants.EnumAccessRateType.Time;
					else if ( selector.compareTo("V") == 0 )
						mSelector = Constants.EnumAccessRateType.Volume;
				}
				break;

			case XmlPullParser.END_TAG:

				if (isCurrentPath(RATE_SELECTOR_PREFIX_PATH))
                {
                    mPrefix = getText();
                }
				else if (isCurrentPath(RATE_SELECTOR_SUFFIX_PATH))
                {
                    mSuffix = getText();
                }
                else if (isCurrentPath(RATE_SELECTOR_RATE_PATH))
                {
				    // Sent at the Rate end tag because its Prefix and Suffix children have already
				    // closed and been stored by then.
				    mRateMapMgr.addRateMap(mSelector, mPrefix, mSuffix);
                }
				break;
		}

		return true;
	}
	
	/**
	 * Parses the file only if it exists, so a missing file is skipped without a log entry. Any
	 * exception while opening or reading is logged as the file not existing. The stream is passed
	 * to Config.close in finally, whether or not parsing succeeded.
	 */
	public void load() 
	{
        FileInputStream fis = null;
        
        try 
        {
            File file = new File(mPath + FILENAME);

            if (file.exists()) 
            {
                fis = new FileInputStream(file);
                readXML(fis);
            } 
        } 
        catch (Exception e)
        {
            Log.w(TAG, String.format("%s does not exist", FILENAME));
        }
        finally 
        {
            Config.close(fis);
        }
	}	
}
