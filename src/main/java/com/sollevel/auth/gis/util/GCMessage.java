/*
 * Holds a captcha reply's message type, response code, retry count and optional reply text
 * alongside the generic GISMessage fields. GCMessageParser copies these in after a successful
 * parse. toString prints the captcha block, then readable names for known codes, then the base
 * class's own text.
 */
package com.sollevel.auth.gis.util;

/*
 * GCMessage holds the captcha fields on top of 
 * the generic GISMessage fields
 */
public class GCMessage extends GISMessage 
{
	private String mCaptchaReplyMessage;	// replymessage Optional!
	private int mCaptchaResponseCode;		//ResponseCode
	private int mCaptchaMessageType;			//MessageType
	private int mCaptchaRetry;				// Retry
		
	@Override
	public String toString()
	{
		// The readable-name lookups come from the base class but are given the captcha values, not
		// the base message type and response code. A null lookup adds no line.
		StringBuffer buf = new StringBuffer();

		buf.append("\nGCMessage ["); 
		
		buf.append("\n   MessageType       = ");
		buf.append(mCaptchaMessageType);
		
		buf.append("\n   ResponseCode      = ");
		buf.append(mCaptchaResponseCode);
		
		buf.append("\n   ReplyMessage      = ");
		buf.append(mCaptchaReplyMessage);
		
		buf.append("\n   Retry\t\t       = ");
		buf.append(mCaptchaRetry);
		
		buf.append("\n]");
		
		String messageType = getVerboseMessageType(mCaptchaMessageType);
		if(null != messageType)
		{
			buf.append(String.format("\n Captcha Message Type %d=%s", mCaptchaMessageType,messageType));
		}
		
		String responseCode = getVerboseResponseCode(mCaptchaResponseCode);
		if(null != responseCode)
		{
			buf.append(String.format("\n Captcha  Response code %d=%s", mCaptchaResponseCode,responseCode));
		}
				
		buf.append("\n");
		buf.append(super.toString());
		
		return buf.toString();
	}

	public String getCaptchaReplyMessage() {
		return mCaptchaReplyMessage;
	}

	public void setCaptchaReplyMessage(String mCaptchaReplyMessage) {
		this.mCaptchaReplyMessage = mCaptchaReplyMessage;
	}

	public int getCaptchaResponseCode() {
		return mCaptchaResponseCode;
	}

	public void setCaptchaResponseCode(int mCaptchaResponseCode) {
		this.mCaptchaResponseCode = mCaptchaResponseCode;
	}

	public int getCaptchaMessageType() {
		return mCaptchaMessageType;
	}

	public void setCaptchaMessageType(int mCaptchaMessageType) {
		this.mCaptchaMessageType = mCaptchaMessageType;
	}

	public int getCaptchaRetryCount() {
		return mCaptchaRetry;
	}
	
	public void setCaptchaRetryCount(int count) {
		mCaptchaRetry = count;
	}
}
