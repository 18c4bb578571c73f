/*
 * Parses captcha replies into a GCMessage. initialize creates the message. Only after the captcha
 * parse succeeds does parse copy the four collected values into it; on failure the message keeps
 * its previous values.
 */
package com.sollevel.auth.gis.util;

/*
 * Parse GC Message  
 * 
 */
public class GCMessageParser extends CaptchaMessageParser 
{
	@Override
    protected void initialize() 
	{
		mMessage = new GCMessage();
	}	
	
	public GCMessage getGCMessage()
	{
		return (GCMessage) mMessage;
	}

	@Override
	public boolean parse(String message)
	{
		if(super.parse(message))
		{
			((GCMessage) mMessage).setCaptchaResponseCode(super.getResponseCode());
			((GCMessage) mMessage).setCaptchaMessageType(super.getMessageType());
			((GCMessage) mMessage).setCaptchaRetryCount(super.getRetryCount());
			((GCMessage) mMessage).setCaptchaReplyMessage(super.getReplyMessage());
			return true;
		}
		else
		{
			return false;
		}
	}
}
