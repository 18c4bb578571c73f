/*
 * Reads CaptchaReply or CaptchaPollReply replies into a message type, response code, retry count
 * and reply text, after first running the generic GIS parse of the base class. parse cuts the
 * captcha element out of the raw reply and streams it through an XML pull parser.
 * processXmlResponse keeps a stack of open element names and the latest text, and on each closing
 * tag the overridable processXml hook matches that stack against fixed paths and hands the text to
 * setCaptchaValue. If that strict pass yields nothing, a tolerant string search over the raw text
 * fills the same fields. The stack and text are instance state, so one parser must not run two
 * parses at once.
 */
package com.sollevel.auth.gis.util;

import com.sollevel.jsonlog.connection.Log;
import com.sollevel.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/*
 *Parse the Base Captcha Message
 *<CaptchaReply><MessageType>101</MessageType>
 *<ResponseCode>0</ResponseCode>
 *<ReplyMessage>Wccmgid=<GID_PLACEHOLDER> , Wccmsid=<SID_PLACEHOLDER></ReplyMessage></CaptchaReply>
 *
 *<CaptchaPollReply><MessageType>200</MessageType><ResponseCode>0</ResponseCode><Retry>0</Retry></CaptchaPollReply>
 *<CaptchaPollReply><MessageType>200</MessageType><ResponseCode>20</ResponseCode><Retry>10</Retry></CaptchaPollReply>
 *<CaptchaPollReply><MessageType>200</MessageType><ResponseCode>14</ResponseCode><Retry>15</Retry></CaptchaPollReply>
 */
public class CaptchaMessageParser extends GISMessageParser 
{
    private static final String TAG 			= "OM.CaptchaMessageParser";

	private static final String CaptchaReplyStart = "<CaptchaReply";
	private static final String CaptchaReplyEnd = "</CaptchaReply";
	private static final String GC_MESSAGE_CAPTCHA_REPLY_TAG = "<CaptchaReply>";
	private static final String GC_MESSAGE_CAPTCHA_REPLY_END_TAG = "</CaptchaReply>";
	private static final String GC_MESSAGE_CAPTCHA_POLL_REPLY_TAG = "<CaptchaPollReply>";
	private static final String GC_MESSAGE_CAPTCHA_POLL_REPLY_END_TAG = "</CaptchaPollReply>";
	/**
	 * Parsed values live on the parser, not in the message object; a subclass copies them out
	 * after parse, as GCMessageParser does.
	 */
	private int mMessageType;
	private int mResponseCode;
	private int mRetry;
	private String mReplyMessage;
    private final String CAPTCHAREPLY = "CaptchaReply";
    private final String CAPTCHAPOLLREPLY = "CaptchaPollReply";
	protected final String MESSAGETYPE = "MessageType";
	protected final String RESPONSECODE = "ResponseCode";
	protected final String REPLYMESSAGE = "ReplyMessage";
	protected final String RETRY = "Retry";
    /**
     * Each path lists element names from the outermost open element inward. isCurrentPath needs an
     * exact, case-sensitive match of the whole stack, so these paths hit only when the captcha
     * element is the document root, which extractCaptchaBody arranges.
     */
    private final String[] CAPTCHAREPLY_PATH = {CAPTCHAREPLY};
	private final String[] CAPTCHAPOLLREPLY_PATH = {CAPTCHAPOLLREPLY};
	private final String[] CR_MESSAGETYPE_PATH = {CAPTCHAREPLY, MESSAGETYPE};
	private final String[] CR_RESPONSECODE_PATH = {CAPTCHAREPLY, RESPONSECODE};
	private final String[] CP_RETRY_PATH = {CAPTCHAREPLY, RETRY};
	private final String[] CP_REPLYMESSAGE_PATH = {CAPTCHAREPLY, REPLYMESSAGE};

	private final String[] CPR_MESSAGETYPE_PATH = {CAPTCHAPOLLREPLY, MESSAGETYPE};
	private final String[] CPR_RESPONSECODE_PATH = {CAPTCHAPOLLREPLY, RESPONSECODE};
	private final String[] CPR_RETRY_PATH = {CAPTCHAPOLLREPLY, RETRY};
	private final String[] CPR_REPLYMESSAGE_PATH = {CAPTCHAPOLLREPLY, REPLYMESSAGE};
    /**
     * Stack of the currently open element names: pushed on each start tag and popped only after
     * processXml has seen the matching end tag.
     */
    private ArrayList<String> melementPath = new ArrayList<String>();
    /**
     * Holds the most recent TEXT event, so at a closing tag it holds that element's content, e.g.
     * "101" for <MessageType>101</MessageType>.
     */
    private String mtext;
    
    
	/*
	 * return the fields 
	 */
	public int getMessageType()
	{
		return mMessageType;
	}
	
	public int getResponseCode()
	{
		return mResponseCode;
	}
	
	public int getRetryCount()
	{
		return mRetry;
	}
	
	public String getReplyMessage()
	{
		return mReplyMessage;
	}
	
	/**
	 * This is only a presence test for the exact, case-sensitive opening tag of either reply; the
	 * element is not checked to be complete or well formed.
	 */
	public boolean isCaptchaAvailable(String message)
	{
		if(StringUtil.isNullOrEmpty(message))
		{
			Log.e(TAG,"Not a valid captcha");
			return false;
		}
		
		if(message.indexOf(GC_MESSAGE_CAPTCHA_REPLY_TAG) >= 0)
		{
			return true;
		}
		else if(message.indexOf(GC_MESSAGE_CAPTCHA_POLL_REPLY_TAG) >= 0)
		{
			return true;
		}
		
        return false;
	}
	
	/**
	 * Returns the span from the first <CaptchaReply>, which is preferred, or else the first
	 * <CaptchaPollReply>, through the end of its closing tag, so the pull parser sees the captcha
	 * element as the root. Returns empty when neither opening tag is present, and null after
	 * logging an exception.
	 */
	private String extractCaptchaBody(String message)
    {
        try
        {
            if (StringUtil.isNullOrEmpty(message))
            {
                return "";
            }

            int startPos = message.indexOf(GC_MESSAGE_CAPTCHA_REPLY_TAG);
            boolean isCaptchaReply = true;
            if (startPos < 0)
            {
                isCaptchaReply = false;
                startPos = message.indexOf(GC_MESSAGE_CAPTCHA_POLL_REPLY_TAG);
                if (startPos < 0)
                {
                    return "";
                }
            }
            
            // Both searched tags begin with '<', so this search finds startPos itself.
            int s = message.indexOf('<', startPos);
            if (s < 0)
            {
                return "";
            }

            int e;
            if(isCaptchaReply)
            {
                // The end index points just past the closing tag. For example, if
                // "</CaptchaReply>" is found at 40, the end index is 40 + 15 = 55.
                e = message.indexOf(CaptchaMessageParser.GC_MESSAGE_CAPTCHA_REPLY_END_TAG, s + 1)
                        + CaptchaMessageParser.GC_MESSAGE_CAPTCHA_REPLY_END_TAG.length();
            }
            else
            {
                e = message.indexOf(CaptchaMessageParser.GC_MESSAGE_CAPTCHA_POLL_REPLY_END_TAG, s + 1)
                        + CaptchaMessageParser.GC_MESSAGE_CAPTCHA_POLL_REPLY_END_TAG.length();
            }

            return message.substring(s, e);
        }
        catch(Exception e)
        {
        	Log.e(TAG,e.getMessage());
        }
        return null;
    }

	/**
	 * Runs the pull-parser loop over the extracted XML. Returns true once the document end is
	 * reached or the hook asks to stop. Returns false after logging any exception, including a
	 * NumberFormatException raised in setCaptchaValue.
	 */
	public boolean processXmlResponse(String captchaXML) 
	{
		try 
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			// getBytes uses the platform default charset, and the null encoding lets the parser
			// detect the encoding itself.
			xpp.setInput(new ByteArrayInputStream(captchaXML.getBytes()),null);
			
			while(xpp.getEventType() != XmlPullParser.END_DOCUMENT)
			{
                // The stack and the text are updated before the hook runs, so processXml sees the
                // element it is in.
                if( xpp.getEventType() == XmlPullParser.START_TAG) 
                {
                	melementPath.add(xpp.getName());	
                } 
                else if( xpp.getEventType() == XmlPullParser.TEXT) 
                {
                	mtext = xpp.getText();
                	if(mtext.equals("\n"))
                	{
                		// a bare newline between tags counts as empty text
                		mtext = "";
                	}
                } 
                
                // A false return from processXml ends the loop early, yet the method still returns
                // true; the base hook always returns true.
                if(!processXml(xpp))
                {
                	break;
                }
                
                // The pop comes after the hook, so an end-tag handler still sees its own element
                // on top. For example, at </Retry> in a poll reply the stack is [CaptchaPollReply,
                // Retry].
                if(xpp.getEventType() == XmlPullParser.END_TAG)
                {
                	melementPath.remove(melementPath.size()-1);
                }
                // nextToken also reports comments, processing instructions and ignorable
                // whitespace as their own event types. These are neither START_TAG nor TEXT, so
                // they leave the stack and the text alone.
                xpp.nextToken();	
			}
			return true;
		}
		catch(Exception e)
		{
			// there was a problem with the xml
			Log.e(TAG,e.getMessage());
		}
		return false;
	}
	
	/**
	 * In this base hook, start tags only log which reply kind is open. Each closing tag of a field
	 * two levels under either reply passes the current text to setCaptchaValue. Overrides match
	 * their own paths, and a false return stops processXmlResponse.
	 */
	protected boolean processXml(XmlPullParser xpp) throws IOException, XmlPullParserException 
	{
		switch (xpp.getEventType()) 
		{
		case XmlPullParser.START_DOCUMENT:
			break;
		case XmlPullParser.START_TAG:

			if(isCurrentPath(CAPTCHAREPLY_PATH))
			{
				Log.i(TAG,"Processing CaptchaReply");
			}
			else if(isCurrentPath(CAPTCHAPOLLREPLY_PATH))
			{
				Log.i(TAG,"Processing CaptchaPollReply");
			}
			break;
		case XmlPullParser.TEXT:
			break;

		case XmlPullParser.END_TAG:
			if(isCurrentPath(CR_MESSAGETYPE_PATH) || isCurrentPath(CPR_MESSAGETYPE_PATH))
			{
				setCaptchaValue(MESSAGETYPE, getText());
			}		
			else if(isCurrentPath(CR_RESPONSECODE_PATH) || isCurrentPath(CPR_RESPONSECODE_PATH))
			{
				setCaptchaValue(RESPONSECODE, getText());
			}
			else if(isCurrentPath(CP_RETRY_PATH) || isCurrentPath(CPR_RETRY_PATH))
			{
				setCaptchaValue(RETRY, getText());
			}
			else if(isCurrentPath(CP_REPLYMESSAGE_PATH) || isCurrentPath(CPR_REPLYMESSAGE_PATH))
			{
				setCaptchaValue(REPLYMESSAGE, getText());
			}
			
			break;
		case XmlPullParser.END_DOCUMENT:
			break;
		}
		return true;
	}
	
	/**
	 * Sets tag value into the correct struct depending on the tag
	 * extract and set the values
	 */
	protected void setCaptchaValue(String tagName, String tagValue)
	{
		// Tag names compare without regard to case. Numeric fields are trimmed and parsed, so " 20
		// " becomes 20. Non-numeric text throws NumberFormatException to the caller and leaves the
		// fields set so far in place.
		Log.i(TAG,"Captcha Tag Name: " + tagName +	
					" Captcha Tag value:" + tagValue);
		
		 if(tagName.equalsIgnoreCase(MESSAGETYPE))
		{
		    mMessageType = Integer.parseInt(tagValue.trim());
		}
		else if(tagName.equalsIgnoreCase(RESPONSECODE))
		{
			mResponseCode = Integer.parseInt(tagValue.trim());
		}
		else if(tagName.equalsIgnoreCase(RETRY))
		{
			mRetry = Integer.parseInt(tagValue.trim());
		}
		else if(tagName.equalsIgnoreCase(REPLYMESSAGE))
		{
			mReplyMessage = tagValue.trim();
		}
	}
	

	/**
	 * Returns true only when the stack has exactly the given length and each name matches in
	 * order. For example, [CaptchaReply] does not match while the stack is [CaptchaReply,
	 * MessageType].
	 */
	public boolean isCurrentPath(String[] path) 
	{
		if (path.length != melementPath.size())
		{
			return false;
		}
		for (int i = 0; i < path.length; i++) 
		{
            if (!melementPath.get(i).equals(path[i]))
            {
                return false;
            }
		}
		return true;
	}
	
	protected String getText()
	{
		return mtext;
	}
	
	/*
	 * The fxn sets up the context
	 *  the message comes in the from of 
	 *  captcha xml tags
	 *  When complete, sets from the attributes to the 
	 *  object
	 *  
	 *  Currently handles only 
	 *  (1) CaptchaReply 
	 *  (2) CaptchaPollReply message
	 *   returns true if either the base parse or the captcha parse succeeded
	 */
	@Override
	public boolean parse(String message)
	{
		Log.i(TAG, "Start CaptchaMessageParser.Parse");
		// The base GIS parse runs first, whatever the captcha outcome; its result is only combined
		// into the return value at the end.
		boolean parseBase = super.parse(message);
	    // A null or empty message returns false even if the base parse reported success.
	    if(StringUtil.isNullOrEmpty(message))
		{
			return false;
		}
		
		//<CaptchaReply><MessageType>101</MessageType><ResponseCode>0</ResponseCode><ReplyMessage>Wccmgid=<GID_PLACEHOLDER> , Wccmsid=<SID_PLACEHOLDER></ReplyMessage></CaptchaReply>	
		String captchaXML = extractCaptchaBody(message);
		boolean parsedXml = false;
		
		if(!StringUtil.isNullOrEmpty(captchaXML))
		{
		    parsedXml = processXmlResponse(captchaXML);
		}
		
		// The fallback runs both when no captcha body was found and when the XML pass failed, for
		// example on malformed markup or a non-numeric code.
		if(!parsedXml)
		{
			Log.e(TAG,"Captcha tags, trying alternate parsing");
			String altCaptcha = altExtractCaptchaBody(message);
			parsedXml = altParseCaptcha(altCaptcha);
		}
		// Returns true if either pass succeeded. A message without captcha tags can still return
		// true through the base parse, with the captcha fields left unchanged.
		return parseBase || parsedXml; 
	}
	
	/**
	 * Finds either opening tag without regard to case and returns everything from that tag to the
	 * end of the message, so no closing tag is needed. Returns empty when neither tag is found.
	 */
	private String altExtractCaptchaBody(String message)
    {
        if (StringUtil.isNullOrEmpty(message))
        {
            return "";
        }

        String lowerMessage = message.toLowerCase();
        try
        {
            String foundIt = GC_MESSAGE_CAPTCHA_REPLY_TAG.toLowerCase();
            int s = lowerMessage.indexOf(foundIt);
            if (s >= 0)
            {
                return message.substring(s);
            }
            if (s < 0)
            {
                foundIt = GC_MESSAGE_CAPTCHA_POLL_REPLY_TAG.toLowerCase();
                s = lowerMessage.indexOf(foundIt);

                if (s >= 0)
                {
                    return message.substring(s);
                }
                if (s < 0)
                {

                    return "";
                }
                
            }

        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }
	
	/**
	 * Returns the trimmed text between the '>' after the first mention of the element name and the
	 * last '<' before its next mention. For <MessageType>101</MessageType>, the first mention is
	 * inside the opening tag, the '>' after it starts "101", and the '<' of the closing tag ends
	 * the value. The search for '<' goes backwards from the closing name, so inner '<' characters
	 * stay in ReplyMessage text. Returns null when any step finds nothing.
	 */
	private String parseElementValue(String message, String element)
    {
        try
        {
            String lowerMessage = message.toLowerCase();
            String lowerElement = element.toLowerCase();

            int s = lowerMessage.indexOf(lowerElement);
            if (s >= 0)
            {
                s = lowerMessage.indexOf(">", s);
                if (s >= 0)
                {
                    s = s + 1;
                    int e = lowerMessage.indexOf(lowerElement, s);
                    if (e >= 0)
                    {
                        e = lowerMessage.lastIndexOf("<", e);
                        if (s <= e)
                        {
                            return message.substring(s, e).trim();
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }
	
	/**
	 * Sets each field that is found and skips missing ones, so it can return true with nothing
	 * set. A failure on a numeric value returns false but keeps the fields already set earlier in
	 * the loop.
	 */
	private boolean altParseCaptcha(String message)
    {
        if(StringUtil.isNullOrEmpty(message))
        {
          return false;
        }
        
        try
        {

            String[] elements = new String[] { MESSAGETYPE, RESPONSECODE, REPLYMESSAGE, RETRY };

            String value;
            for (String element : elements)
            {
                value = parseElementValue(message, element);
                if (!StringUtil.isNullOrEmpty(value))
                {
                    setCaptchaValue(element, value);
                }
            }

            return true;
        }
        catch (Exception ex)
        {
            com.sollevel.util.Log.e(TAG, "Exception: " + ex.getMessage());
        }
        return false;
    }
}
