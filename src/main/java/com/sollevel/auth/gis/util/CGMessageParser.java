package com.sollevel.auth.gis.util;

import com.sollevel.jsonlog.connection.Log;
import com.sollevel.util.StringUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/* CG message :
 * <?xml version="1.0" encoding="UTF-8"?>
<WISPAccessGatewayParam	
	xmlns	=	"http://www.wballiance.net/wispr_2_0/"
	xmlns:xsi	=	"http://www.w3.org/2001/XMLSchema-instance"
	xsi:schemaLocation	=	"http://www.wballiance.net/wispr_2_0/
	wispr_2_0.xsd"	>
-<PreLogin>
<MessageType>	200				</MessageType>						
<ResponseCode>	0				</ResponseCode>
 <PreLoginURL>		http://www.google.com			</PreLoginURL>
	<PreLoginMethod>	GET					</PreLoginMethod>
<PreLoginResultsURL>	https://gateway.example/wccm/imgreply	</PreLoginResultsURL>
</PreLogin>
</WISPAccessGatewayParam>
 * 
 */

public class CGMessageParser extends CaptchaMessageParser 
{
	/**
	 * Every path array below is rooted at this element. A message with a different root will match
	 * none of them, and no fields will be set.
	 */
	private static final String GIS						= "WISPAccessGatewayParam";
	private static final String PRELOGIN				= "PreLogin";	
	private static final String PRELOGINMETHOD			= "PreLoginMethod";
	private static final String PRELOGINURL				= "PreLoginURL";
	private static final String PRELOGINRESULTSURL		= "PreLoginResultsURL";
	private static final String RETRYLIMIT				= "RetryLimit";
	private static final String RETRYCOUNT				= "RetryCount";
	private static final String TAG 					= "OM.CaptchaMessageParser";


	private static  final String PRELOGINSTATUSREPLY	= "PreLoginStatusReply";
	/**
	 * These paths list element names from the root downward. They must match the open-element
	 * stack exactly, both in length and in order.
	 */
	private final String[] PRELOGIN_MESSAGE_TYPE_PATH				= {GIS, PRELOGIN, MESSAGETYPE};
	private final String[] PRELOGIN_RESPONSE_CODE_PATH				= {GIS, PRELOGIN, RESPONSECODE};
	private final String[] PRELOGIN_METHOD_PATH		                = {GIS, PRELOGIN, PRELOGINMETHOD};
	private final String[] PRELOGIN_URL_PATH		                = {GIS, PRELOGIN, PRELOGINURL};
	private final String[] PRELOGIN_RETRY_LIMIT					= {GIS, PRELOGIN, RETRYLIMIT};
	private final String[] PRELOGIN_RESULTS_URL_PATH                = {GIS, PRELOGIN, PRELOGINRESULTSURL};

	/**
	 * A PreLoginStatusReply reuses MessageType and ResponseCode. RetryCount appears only under
	 * this element.
	 */
	private final String[] PRELOGINSTATUS_MESSAGE_TYPE_PATH  		= {GIS, PRELOGINSTATUSREPLY, MESSAGETYPE};
	private final String[] PRELOGINSTATUS_RESPONSE_CODE_PATH  		= {GIS, PRELOGINSTATUSREPLY, RESPONSECODE};
	private final String[] PRELOGINSTATUS_RETRY_COUNT  				= {GIS, PRELOGINSTATUSREPLY, RETRYCOUNT};

    public CGMessageParser()
    {
        super();
    }

	/**
	 * The cast holds because initialize() always stores a CGMessage in mMessage.
	 */
	public CGMessage GetCGMessage()
    {
    	return (CGMessage) mMessage;
    }

	@Override
    protected void initialize() 
	{
		mMessage = new CGMessage();
	}
	/*
	 * The fxn sets up the context
	 *  the message comes in the from of 
	 *  <xml> See above for example.
	 *  When complete, sets from the attributes to the 
	 *  object
	 *  
	 *  Currently handles only 
	 *  (1) PreLogin 
	 *  (2) PreLoginStatusReply
	 *  
	 *   returns false if the message is empty or has no start or end tag, true otherwise
	 */
	@Override
	public boolean parse(String message) 
	{
		Log.i(TAG,"start parse");
		
		// Both a null and an empty message are rejected here, before any substring work starts.
		if(StringUtil.isNullOrEmpty(message))
		{
			Log.e(TAG,"no gis response found");
			return false; 
		}
		
		// Get the start tag
		String startTag = "<" + GIS ;
		// need to add 1 to this tag for end
		String endTag = "</" + GIS ;
		// Check if the start tag is there ?
		if(!message.contains(startTag))
		{
			// The check for the start tag is case-sensitive.
			Log.e(TAG,"no start tag found");
			return false;
		}
		
		// endTag. The +1 increments to past the ">" 
		int endIndex = message.indexOf(endTag) + endTag.length() + 1;
		if(message.indexOf(endTag) < message.indexOf(startTag) || endIndex > message.length())
		{
			Log.e(TAG,"no end tag found");
			return false;
		}
		String captchaXML = message.substring(message.indexOf(startTag),
				endIndex);
		
		// The boolean result of the XML parse is discarded. Once both tags are found, parse()
		// returns true even when the XML fails to parse.
		processXmlResponse(captchaXML);
			
		return true;
	}

	@Override
	protected boolean processXml(XmlPullParser xpp) throws IOException, XmlPullParserException 
	{
		switch (xpp.getEventType()) 
		{
		case XmlPullParser.START_DOCUMENT:
			break;
		case XmlPullParser.START_TAG:
			break;
		case XmlPullParser.TEXT:
			break;
		case XmlPullParser.END_TAG:
			// Values are taken on END_TAG, because only then is the text from the most recent TEXT
			// event complete. Matching happens before the stack is popped, so the closing element
			// is still on the path.
			if(isCurrentPath(PRELOGIN_MESSAGE_TYPE_PATH) || isCurrentPath(PRELOGINSTATUS_MESSAGE_TYPE_PATH))
			{
				setGISTagValue(MESSAGETYPE, getText());
			}		
			else if(isCurrentPath(PRELOGIN_RESPONSE_CODE_PATH) || isCurrentPath(PRELOGINSTATUS_RESPONSE_CODE_PATH))
			{
				setGISTagValue(RESPONSECODE, getText());
			}
			else if(isCurrentPath(PRELOGIN_METHOD_PATH))
			{
				setGISTagValue(PRELOGINMETHOD, getText());
			}
			else if(isCurrentPath(PRELOGIN_URL_PATH))
			{
				setGISTagValue(PRELOGINURL, getText());
			}
			else if(isCurrentPath(PRELOGIN_RETRY_LIMIT))
			{
				// Only a RetryLimit nested under PreLogin is picked up. Any other RetryLimit is
				// ignored.
				setGISTagValue(RETRYLIMIT, getText());
			}
			else if(isCurrentPath(PRELOGIN_RESULTS_URL_PATH))
			{
				setGISTagValue(PRELOGINRESULTSURL, getText());
			}
			else if(isCurrentPath(PRELOGINSTATUS_RETRY_COUNT))
			{
				setGISTagValue(RETRYCOUNT, getText());
			}

			break;
		case XmlPullParser.END_DOCUMENT:
			break;
		}
		return true;
	}
	
	@Override
	/**
	 * Sets tag value into the correct struct depending on the tag
	 */
	protected void setGISTagValue(String tagName, String tagValue)
	{
		Log.i(TAG,"GIS Tag Name: " + tagName +	
					" GIS Tag value:" + tagValue);
		
		CGMessage cgm = (CGMessage) mMessage;
		 if(tagName.equalsIgnoreCase(PRELOGINMETHOD))
		 {	
			 cgm.setPreLoginMethod(tagValue);
		 }
		 else if(tagName.equalsIgnoreCase(PRELOGINURL))
		 {
			 cgm.setPreLoginUrl(tagValue);
		 }
		 else if(tagName.equalsIgnoreCase(PRELOGINRESULTSURL))
		 {
			 cgm.setPreLoginResultsUrl(tagValue);
		 }
		 else if(tagName.equalsIgnoreCase(RETRYLIMIT))
		 {
			 // This goes through Integer.parseInt, so non-numeric text throws a
			 // NumberFormatException. That exception is caught in processXmlResponse, which ends
			 // the parse at this point.
			 cgm.setPreLoginRetryLimit(Integer.parseInt(tagValue.trim()));
		 }
		else if(tagName.equals(RETRYCOUNT))
		 {
			 cgm.setPreLoginRetryCount(Integer.parseInt(tagValue.trim()));
		 }
		// Need the following lines to pick up the values
		// from PreLoginStatusReply
		else if(tagName.equalsIgnoreCase(MESSAGETYPE))
		{
			cgm.setMessageType(Integer.parseInt(tagValue.trim()));
		}
		else if(tagName.equalsIgnoreCase(RESPONSECODE))
		{
			cgm.setResponseCode(Integer.parseInt(tagValue.trim()));
		}
		else if(tagName.equalsIgnoreCase(REPLYMESSAGE))
		{
			cgm.setReplyMessage(tagValue);
		}
	}
}
