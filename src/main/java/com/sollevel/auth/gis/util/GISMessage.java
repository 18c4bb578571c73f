package com.sollevel.auth.gis.util;

import com.sollevel.jsonlog.connection.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * This class holds the GISMessage Object.
 *
 * It holds the values parsed from a GIS message: the URLs used to query,
 * abort, log off from and redirect the gateway, plus the message type,
 * response code, delay and retry count.
 */
public class GISMessage {

    /**
     * Maps each GISMessageType value to a readable label, used only by toString; codes not listed
     * here get no label line.
     */
    private static final Map<Integer, String> mapMessageType;

    /**
     * Maps each GISResponseCode value to a readable label; GISMessageType.PROXY_DETECTED (110) and
     * GISResponseCode.PROXY_DETECTED (200) are different numbers and live in separate maps.
     */
    private static final Map<Integer, String> mapResponseCode;

    static {
        mapMessageType = new HashMap<Integer, String>();
        mapMessageType.put(GISMessageType.INITIAL_REDIRECT, "Initial redirect message");
        mapMessageType.put(GISMessageType.PROXY_DETECTED, "Proxy notification");
        mapMessageType.put(GISMessageType.AUTH_NOTIFICATION, "Authentication notification");
        mapMessageType.put(GISMessageType.LOGOFF_NOTIFICATION, "Logoff notification");
        mapMessageType.put(GISMessageType.AUTH_POLL_NOTIFICATION, "Response to Authentication Poll");
        mapMessageType.put(GISMessageType.ABORT_LOGIN, "Response to Abort Login");
    }

    static {
        mapResponseCode = new HashMap<Integer, String>();
        mapResponseCode.put(GISResponseCode.NO_ERROR, "No Error");
        mapResponseCode.put(GISResponseCode.LOGIN_SUCCESS, "Login succeeded (Access ACCEPT)");
        mapResponseCode.put(GISResponseCode.LOGIN_FAILED, "Login failed (Access REJECT)");
        mapResponseCode.put(GISResponseCode.SERVER_TIMEOUT, "Authentication server error/timeout");
        mapResponseCode.put(GISResponseCode.SERVER_DISABLED, "Network Administrator Error: No authentication server enabled");
        mapResponseCode.put(GISResponseCode.LOGOFF_SUCCESS, "Logoff succeeded");
        mapResponseCode.put(GISResponseCode.LOGIN_ABORTED, "Login aborted");
        mapResponseCode.put(GISResponseCode.PROXY_DETECTED, "Proxy detection/repeat operation");
        mapResponseCode.put(GISResponseCode.AUTH_PENDING, "Authentication pending");
        mapResponseCode.put(GISResponseCode.GATEWAY_ERROR, "Access gateway internal error");
    }

    private String mAccessProcedure;
    private String mAcessLocation;
    private String mLocationName;

    private String mLoginURL;
    private String mAbortLoginURL;
    private String mLoginResultsURL;
    private String mNextURL;
    private String mRedirectionURL;
    private String mLogOffURL;

    /**
     * A value of -1 means no Delay tag was parsed, so callers can tell a missing delay from an
     * explicit zero.
     */
    private int mDelay = -1;               // delay before querying for updates, -1 when not set
    /**
     * Defaults to 0 when the message has no MessageType tag; 0 has no entry in mapMessageType, so
     * toString then prints no type label.
     */
    private int mMessageType;              // Message type from the gateway
    /**
     * Defaults to 0 when the message has no ResponseCode tag, which reads the same as
     * GISResponseCode.NO_ERROR; callers cannot tell a missing code from an explicit 0.
     */
    private int mResponseCode;             // Response code in the gateway message
    private String mReplyMessage;            // Reason for login failure or other details
    /**
     * Never set by GISMessageParser, so it stays 0 unless a caller sets it.
     */
    private int mRetry;


    /**
     * getAccessProcedure
     * Gets the access procedure from the GIS message
     * resides in &lt;AccessProcedure&gt;
     *
     * @return AccessProcedure
     */
    public String getAccessProcedure() {
        return mAccessProcedure;
    }

    /**
     * setAccessProcedure
     * Sets the access procedure from the GIS message
     * resides in &lt;AccessProcedure&gt;
     *
     * @param mAccessProcedure
     */
    public void setAccessProcedure(String mAccessProcedure) {
        this.mAccessProcedure = mAccessProcedure;
    }

    /**
     * getAccessLocation
     * Gets the access location from the GIS message
     * resides in &lt;AccessLocation&gt;
     *
     * @return AccessLocation
     */
    public String getAccessLocation() {
        return mAcessLocation;
    }

    /**
     * setAccessLocation
     * Sets the access location from the GIS message
     * resides in &lt;AccessLocation&gt;
     *
     * @param mAcessLocation
     */
    public void setAccessLocation(String mAcessLocation) {
        this.mAcessLocation = mAcessLocation;
    }

    /**
     * getLocationName
     * Gets the location name from the GIS message
     * resides in &lt;LocationName&gt;
     *
     * @return LocationName
     */
    public String getLocationName() {
        return mLocationName;
    }

    /**
     * setLocationName
     * Sets the location name from the GIS message
     * resides in &lt;LocationName&gt;
     *
     * @param mLocationName
     */
    public void setLocationName(String mLocationName) {
        this.mLocationName = mLocationName;
    }

    /**
     * getLoginURL
     * Gets the login URL
     * resides in &lt;LoginURL&gt;
     *
     * @return mLoginURL
     */
    public String getLoginURL() {
        return mLoginURL;
    }

    /**
     * setLoginURL
     * Sets the login URL
     * resides in &lt;LoginURL&gt;
     *
     * @param mLoginURL
     */
    public void setLoginURL(String mLoginURL) {
        this.mLoginURL = mLoginURL;
    }

    /**
     * getAbortLoginURL
     * Gets the URL used to abort the login
     * resides in &lt;AbortLoginURL&gt;
     *
     * @return mAbortLoginURL
     */
    public String getAbortLoginURL() {
        return mAbortLoginURL;
    }

    /**
     * setAbortLoginURL
     * Sets the URL used to abort the login
     * resides in &lt;AbortLoginURL&gt;
     *
     * @param mAbortLoginURL
     */
    public void setAbortLoginURL(String mAbortLoginURL) {
        this.mAbortLoginURL = mAbortLoginURL;
    }

    /**
     * getMessageType
     * Number associated to the type of message sent from the gateway
     *
     * @return mMessageType
     */
    public int getMessageType() {
        return mMessageType;
    }

    /**
     * setMessageType
     * Number associated to the type of message sent from the gateway
     *
     * <MessageType>100</MessageType>
     *
     * @param mMessageType
     */
    public void setMessageType(int mMessageType) {
        this.mMessageType = mMessageType;
    }

    /**
     * getResponseCode
     * Response code sent by the gateway
     *
     * @return mResponseCode
     */
    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * setResponseCode
     * Response code sent by the gateway
     * <ResponseCode>50</ResponseCode>
     *
     * @param mResponseCode
     */
    public void setResponseCode(int mResponseCode) {
        this.mResponseCode = mResponseCode;
    }

    /**
     * getLoginResultsURL
     * <LoginResultsURL>http://localhost</LoginResultsURL>
     *
     * @return mLoginResultsURL
     */
    public String getLoginResultsURL() {
        return mLoginResultsURL;
    }

    /**
     * setLoginResultsURL
     * <LoginResultsURL>http://localhost</LoginResultsURL>
     *
     * @param mLoginResultsURL
     */
    public void setLoginResultsURL(String mLoginResultsURL) {
        this.mLoginResultsURL = mLoginResultsURL;
    }

    /**
     * getNextURL
     *
     * @return mNextURL
     */
    public String getNextURL() {
        return mNextURL;
    }

    /**
     * setNextURL
     *
     * @param mNextURL
     */
    public void setNextURL(String mNextURL) {
        this.mNextURL = mNextURL;
    }

    /**
     * getDelay
     * Delay to wait before querying the Login URL for
     * additional login notifications
     *
     * @return mDelay
     */
    public int getDelay() {
        return mDelay;
    }

    /**
     * setDelay
     * Delay to wait before querying the Login URL for
     * additional login notifications
     *
     * @param mDelay
     */
    public void setDelay(int mDelay) {
        this.mDelay = mDelay;
    }

    /**
     * getLogoffURL
     * URL used to logoff, and properly terminate the session
     *
     * @return mLogOffURL
     */
    public String getLogoffURL() {
        return mLogOffURL;
    }

    /**
     * setLogoffURL
     * URL used to logoff, and properly terminate the session
     *
     * @param mLogOffURL
     */
    public void setLogoffURL(String mLogOffURL) {
        this.mLogOffURL = mLogOffURL;
    }

    /**
     * setRedirectionURL
     *
     * @param mRedirectionURL
     */
    public void setRedirectionURL(String mRedirectionURL) {
        this.mRedirectionURL = mRedirectionURL;
    }

    /**
     * getRedirectionURL
     *
     * @return mRedirectionURL
     */
    public String getRedirectionURL() {
        return mRedirectionURL;
    }

    /**
     * getReplyMessage
     * Returns the reply message in the form of a string
     * <ReplyMessage>Come in again</ReplyMessage>
     */
    public String getReplyMessage() {
        return mReplyMessage;
    }

    /**
     * setReplyMessage
     * Set the reply message in the form of a string
     * <ReplyMessage>Come in again</ReplyMessage>
     */
    public void setReplyMessage(String mMessage) {
        this.mReplyMessage = mMessage;
    }

    /**
     * getRetryCount()
     * Number of authentication retries
     *
     * @return mRetry
     */
    public int getRetryCount() {
        return mRetry;
    }

    /**
     * setRetryCount()
     * Number of authentication retries
     *
     * @param mRetry
     */
    public void setRetryCount(int mRetry) {
        this.mRetry = mRetry;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\nGISMessage [");
        sb.append("\n   AccessLocation    = ");
        sb.append(mAcessLocation);
        sb.append("\n   LocationName      = ");
        sb.append(mLocationName);
        sb.append("\n   LoginURL          = ");
        sb.append(mLoginURL);
        sb.append("\n   AbortLoginURL     = ");
        sb.append(mAbortLoginURL);
        sb.append("\n   LoginResultsURL   = ");
        sb.append(mLoginResultsURL);
        sb.append("\n   NextURL           = ");
        sb.append(mNextURL);
        sb.append("\n   Delay             = ");
        sb.append(mDelay);
        sb.append("\n   MessageType       = ");
        sb.append(mMessageType);
        sb.append("\n   ReponseCode       = ");
        sb.append(mResponseCode);
        sb.append("\n   LogOffURL         = ");
        sb.append(mLogOffURL);
        sb.append("\n   Retry\t\t       = ");
        sb.append(mRetry);
        sb.append("\n   RedirectionURL\t   = ");
        sb.append(mRedirectionURL);
        sb.append("\n]");
        // Label lines are appended only for known codes; for example, a type of 120 with code 50
        // adds "Message Type 120=Authentication notification" and "Response code 50=Login
        // succeeded (Access ACCEPT)".
        String msgTypeString = getVerboseMessageType(mMessageType);
        if (msgTypeString != null)
            sb.append(String.format("\n Message Type %d=%s", mMessageType, msgTypeString));
        String respCodeString = getVerboseResponseCode(mResponseCode);
        if (respCodeString != null)
            sb.append(String.format("\n Response code %d=%s", mResponseCode, respCodeString));

        return sb.toString();
    }


    /**
     * Get the verbose equivalent of a Response Code
     *
     * @param responseCode
     * @return description, or null if the code is unknown
     */
    protected String getVerboseResponseCode( int responseCode ) {
        // The map lookup overwrites this initial value, so an unknown code returns null rather
        // than an empty string.
        String verbose = "";

        try {
            // Map.get returns null for a missing key, and toString relies on that null to skip the
            // label line.
            verbose  = mapResponseCode.get(responseCode);
        } catch (NumberFormatException ne){
            Log.e("GISInfo", ne.getMessage());
        }

        return verbose;
    }

    /**
     * Get the verbose equivalent of a Message Type
     *
     * @param msgType
     * @return description, or null if the type is unknown
     */
    protected String getVerboseMessageType( int msgType ) {
        // The map lookup overwrites this initial value, so an unknown type returns null rather
        // than an empty string.
        String verbose = "";

        try {
            // Map.get returns null for a missing key, and toString relies on that null to skip the
            // label line.
            verbose  = mapMessageType.get(msgType);
        } catch (NumberFormatException ne){
            Log.e("GISInfo", ne.getMessage());
        }

        return verbose;
    }
}
