/*
 * Holds the pre-login fields of a WISPAccessGatewayParam reply on top of the generic GISMessage
 * fields: method, URL and results URL strings, plus a retry limit and a retry count.
 * CGMessageParser fills it through the setters as each matching closing tag is reached. toString
 * renders the whole state for logging, including the message type and response code kept by the
 * base class.
 */
package com.sollevel.auth.gis.util;

public class CGMessage extends GISMessage
{
    private String mPreLoginMethod;
    private String mPreLoginUrl;
    private String mPreLoginResultsUrl;
    private int mPreLoginRetryLimit;
    private int mPreLoginRetryCount;

    /**
     * The three strings start empty so toString prints blanks instead of "null" before a parse has
     * set them. The two int counters keep Java's default of 0.
     */
    public CGMessage()
    {
        mPreLoginMethod = "";
        mPreLoginUrl = "";
        mPreLoginResultsUrl = "";
    }

    public void setPreLoginMethod(String preLoginMethod)
    {
        this.mPreLoginMethod = preLoginMethod;
    }

    public String getPreLoginMethod()
    {
        return this.mPreLoginMethod;
    }

    public void setPreLoginUrl(String preLoginUrl)
    {
        this.mPreLoginUrl = preLoginUrl;
    }

    public String getPreLoginUrl()
    {
        return this.mPreLoginUrl;
    }
    
    public void setPreLoginResultsUrl(String preLoginResultsUrl)
    {
        this.mPreLoginResultsUrl = preLoginResultsUrl;
    }
    
    public String getPreLoginResultsURL()
    {
        return this.mPreLoginResultsUrl;
    }

    public void setPreLoginRetryLimit(int retryLimit)
    {
        this.mPreLoginRetryLimit = retryLimit;
    }

    public int getPreLoginRetryLimit()
    {
        return this.mPreLoginRetryLimit;
    }
    
    public void setPreLoginRetryCount(int retryCount)
    {
            this.mPreLoginRetryCount = retryCount;
    }

    public int getPreLoginRetryCount()
    {
            return this.mPreLoginRetryCount;
    }

    @Override
    public String toString()
    {
        // A fixed block of every field is written first. A readable line for the message type and
        // one for the response code are added only when the base-class lookup returns a text for
        // that number, so an unknown code leaves just the raw number in the block.
        StringBuffer buf = new StringBuffer();

        buf.append("\nCGMessage [");
        buf.append("\n PreLoginURL     \t\t =");
        buf.append(mPreLoginUrl);
        buf.append("\n PreLoginMethod  \t\t =");
        buf.append(mPreLoginMethod);
        buf.append("\n PreLoginResultsURL  \t =");
        buf.append(mPreLoginResultsUrl);
        buf.append("\n RetryLimit\t\t\t =");
        buf.append(mPreLoginRetryLimit);
        buf.append("\n MessageType\t\t\t =");
        buf.append(getMessageType());
        buf.append("\n ResponseCode          =");
        buf.append(getResponseCode());
        buf.append("\n RetryCount\t\t\t =");
        buf.append(mPreLoginRetryCount);
        buf.append("\n]");

        String messageType = getVerboseMessageType(getMessageType());
        if(null != messageType)
        {
            buf.append(String.format("\n Captcha Message Type %d=%s", getMessageType(),messageType));
        }

        String responseCode = getVerboseResponseCode(getResponseCode());
        if(null != responseCode)
        {
            buf.append(String.format("\n Captcha Response code %d=%s", getResponseCode(),responseCode));
        }

        return buf.toString();
    }
}
