package com.sollevel.data;

import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Base class to parse XML configuration files
 */
public abstract class XmlConfig 
{
	private final String TAG = "OM.XmlConfig";
	/**
	 * Stack of element names from the root to the current element. It is pushed on START_TAG and
	 * popped after the END_TAG has been processed.
	 */
	private ArrayList<String> mElementPath = new ArrayList<String>();
	private String mText;
	private final String USE_DEFAULT = "UseDefault";
    private final String YES = "YES";
    protected static final String EMPTY_STRING = "";

	/**
	 * Read the XML file for the current configuration, keep track of the current element path and text,
	 * and pass every parser event to processXml().
     * Derived classes must override processXml() to handle the parsing.
	 * @param in
	 * @throws Exception
	 */
	public void readXML(InputStream in) throws Exception
	{
		try
		{
			/* create a new XML parser/reader */
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
			
            xpp.setInput(in, null /* charset */ );
       
			/* iterate over elements until we reach end of document */
            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
            {
        		// always get to the next tag even if the current tag is not processed
                if (xpp.getEventType() == XmlPullParser.START_TAG)
            	{
            		// Reset on every start tag, so an element with no text does not report the
            		// text of the previous element.
            		mText = "";		// used for tags that don't provide 'text', we want them to be empty instead of 
            						// keeping the text value from the previous tag
            		mElementPath.add(xpp.getName());
                }
                else if (xpp.getEventType() == XmlPullParser.TEXT)
            	{
                    // A lone "\n" counts as empty. Any other whitespace, such as "\r\n" or
                    // indentation, is kept as it is.
                    mText = xpp.getText(); // a lone newline is treated as empty text
            		
                    if( mText.equals( "\n" ) ) {
                            mText = "";
            		}
            	}
            	
        		// Subclasses see each event with the path already including the current start tag.
        		if( !processXml(xpp) ){
        			break;
        		}

                // The pop happens after processXml, so handlers for END_TAG still match the full
                // path of the element that is closing.
                if( xpp.getEventType() == XmlPullParser.END_TAG ){
            		mElementPath.remove(mElementPath.size() - 1);
        		}

            	xpp.next();
            }
        }
		catch (Exception e)
		{
			// The exception is logged and then rethrown, so callers must handle the failure. The
			// path stack is not cleared, so reusing this instance after a failure starts with
			// stale entries.
			Log.e(TAG, "Exception in reading XML data from file.");
			Log.e(TAG, e.getLocalizedMessage());
			throw e;
		}
	}

	/**
	 * Note that you have to call this member function to get the text because text of empty tag could be non-empty which is annoying. 
	 * @return The text of the current tag or empty string if the tag doesn't have any text.
	 */
	protected String getText() {
		return mText;
	}
	
	/**
	 * We have to X-check the actual path because we can have tags that have the same name in different branches in the XML. 
	 * Using just the tag name is not accurate because it may lead to parsing error since
	 * we wouldn't get the 'correct' tag when we expect it.
	 * @param path is an array of tag names. If a tag name is null, then its value is ignored.
	 * @return true if the array is the same as the paths of the current tag.
	 */
	public boolean isCurrentPath(String []path)
	{
		// The lengths must be equal, so a path matches only the exact element and never one of its
		// descendants.
		if (path.length != mElementPath.size())
		{
			return false;
		}
		
		// Compares from the deepest element upward, because the leaf name is the entry most likely
		// to differ, which exits early.
		for (int i=path.length-1; i>=0; --i)
		{
			if(path[i] != null)
			{
				if (!mElementPath.get(i).equals(path[i]))
				{
					return(false);
				}
			}
		}
		
		//all path matched
		return(true);
	}

	/**
	 * @return true if the text of the current tag is 'yes' (case-insensitive)
	 */
	public boolean getBoolean(){
		// Matches only "yes" in any case. Any other text, including empty, gives false.
		return getText().toUpperCase().equals(YES);
	}

	/**
	 * Some elements in the XML can have a "UseDefault" attribute to indicate if the in-app default should be used
	 * regardless what value is provided in the file.  Each element with this attribute so far is a resource-based
	 * value.  So this way we preserve the in-app values and files can be created with only the customizable tags. 
	 * @param xp The parser associated with the XmlConfig instance.
	 * @return true if the "UseDefault" attribute is 'yes'
	 */
	public boolean useDefaultResourceValue(XmlPullParser xp)
	{
		String useDefault = xp.getAttributeValue(null, USE_DEFAULT);
		if(!StringUtil.isNullOrEmpty(useDefault))
		{
			return useDefault.toUpperCase().equals("YES");
		}
		else
		{
			return false;
		}
	}

	/**
	 * Classes inherits this class with overload this function to return true when the class is valid 
	 * or false if not. Dynamic resolution will call the correct derived class' method.
	 * The default implementation is to return true.
	 * 
	 * @return true if the class is valid or false if not. 
	 */
	public boolean isValid(){
		return true;
	}
	
	/**
	 * This function will be called for each parser event after it is processed by the base class.
	 * 
	 * @param xp The parsing engine. The text for the tag can be retrieved by xp.getText().
	 * @return true to continue parsing or false to exit.
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	protected abstract boolean processXml(XmlPullParser xp)
			throws IOException, XmlPullParserException;

}
