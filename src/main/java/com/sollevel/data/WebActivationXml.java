/*
 * Pulls activation results out of an XML response by matching element paths as parse events reach
 * processXml. Each value sits four levels deep under ActivationData/Result, grouped as Profile,
 * ClientInfo, Principal or dsRegisterResponse, and is captured when its end tag is reached. The
 * captured strings are held in fields and read afterwards through plain getters, so they are only
 * meaningful once parsing has finished; any element absent from the response leaves its getter
 * returning null.
 */
package com.sollevel.data;

import com.sollevel.util.StringUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WebActivationXml extends XmlConfig
{

    // Start values used for XML PATH
    private static final String ACTIVATIONDATA = "ActivationData";
    /**
     * Element names used only to build the path arrays below.
     */
    private static final String RESULT = "Result";
    private static final String PROFILE = "Profile";
    private static final String PROFILE_ID = "ProfileID";
    private static final String CUSTOMER_ID = "CustomerID";
    private static final String PIN = "Pin";
    private static final String CLIENTINFO = "ClientInfo";
    private static final String DIALERID = "DialerID";
    private static final String JOBDATA = "JobData";
    private static final String PRINCIPAL = "Principal";
    private static final String USERNAME = "Username";
    private static final String PASSWORD = "Password";
    private static final String DOMAIN = "Domain";
    private static final String PREFIX = "Prefix";
    private static final String CRED_TYPE = "CredType";
    private static final String ACTIVATION_EMAIL = "ActivationEmail";
    private static final String SECRET = "Secret";
    private static final String ACA_AUTH_TOKEN = "AuthToken";
    private static final String SESSION_IDENTIFIER_PREFIX = "SessionIdentifierPrefix";
    private static final String DSREG_RESPONSE = "dsRegisterResponse";
    private static final String DSREG_RESPONSE_STATUS = "status";
    private static final String DSREG_RESPONSE_ERR_CODE = "errCode";
    private static final String DSREG_RESPONSE_ERR_MESSAGE = "errMsg";
    
    // End values to use for XML parsing
    
    private String mProfileId,mCustomerId,mPin,mDialerId,mJobData,mUserName,mPassword,mDomain,mPrefix,mCredType,mActivationEmail;
    /**
     * Each field stays null until the end tag of its path is seen; if an element repeats, the last
     * occurrence wins because each match overwrites the field.
     */
    private String mSecret,mAcaAuthToken,mDSResponseStatus,mDSResponseCode,mDSResponseMsg;
    private String mSessionIndentifierPrefix;

    /**
     * Every path lists element names from the root down, four deep; Profile and Principal each
     * group several values, ClientInfo holds only the dialer id, and dsRegisterResponse the
     * registration status, error code and message.
     */
    private final String[] PROFILE_ID_TEXT_PATH = new String[] {
            ACTIVATIONDATA, RESULT, PROFILE, PROFILE_ID };
    
    private final String[] CUSTOMER_ID_TEXT_PATH = new String[] {
            ACTIVATIONDATA, RESULT, PROFILE, CUSTOMER_ID };
    
    private final String[] PIN_TEXT_PATH = new String[] {
            ACTIVATIONDATA, RESULT, PROFILE, PIN };

    private final String[] DIALERID_TEXT_PATH = new String[] {
            ACTIVATIONDATA, RESULT, CLIENTINFO, DIALERID };

    private final String[] JOBDATA_TEXT_PATH = new String[] {
            ACTIVATIONDATA, RESULT, PROFILE, JOBDATA };

    private final String[] USERNAME_TEXT_PATH = new String[] {
            ACTIVATIONDATA, RESULT, PRINCIPAL, USERNAME };

    private final String[] PASSWORD_TEXT_PATH = new String[] {
            ACTIVATIONDATA, RESULT, PRINCIPAL, PASSWORD };

    private final String[] DOMAIN_TEXT_PATH = new String[] {
            ACTIVATIONDATA, RESULT, PRINCIPAL, DOMAIN };

    private final String[] PREFIX_TEXT_PATH = new String[] {
            ACTIVATIONDATA, RESULT, PRINCIPAL, PREFIX };
    
    private final String[] CRED_TYPE_TEXT_PATH = new String[] {
            ACTIVATIONDATA, RESULT, PRINCIPAL, CRED_TYPE };
    
    private final String[] ACTIVATION_EMAIL_PATH = new String[] {
            ACTIVATIONDATA, RESULT, PRINCIPAL, ACTIVATION_EMAIL };
    
    private final String[] SECRET_TEXT_PATH = new String[] {
            ACTIVATIONDATA, RESULT, PRINCIPAL, SECRET };
    
    private final String[] ACA_AUTH_TOKEN_TEXT_PATH = new String[] {
            ACTIVATIONDATA, RESULT, PRINCIPAL, ACA_AUTH_TOKEN };
    
    private final String[] SESSION_IDENTIFIER_PREFIX_PATH = new String[] {
            ACTIVATIONDATA, RESULT, PRINCIPAL, SESSION_IDENTIFIER_PREFIX };
    
    private final String[] DSREG_RESPONSE_STATUS_PATH = new String[] {
            ACTIVATIONDATA, RESULT, DSREG_RESPONSE, DSREG_RESPONSE_STATUS };
    
    private final String[] DSREG_RESPONSE_CODE_PATH = new String[] {
            ACTIVATIONDATA, RESULT, DSREG_RESPONSE, DSREG_RESPONSE_ERR_CODE };
    
    private final String[] DSREG_RESPONSE_MESSAGE_PATH = new String[] {
            ACTIVATIONDATA, RESULT, DSREG_RESPONSE, DSREG_RESPONSE_ERR_MESSAGE };


    @Override
    protected boolean processXml(XmlPullParser parser) throws IOException, XmlPullParserException
    {        
        // Only END_TAG events are acted on, so getText is read as the element closes; start tags,
        // text and other events fall to the default branch.
        int type = parser.getEventType();
        String value = null;
        switch (type) {
            case XmlPullParser.END_TAG:
                // The paths are all distinct, so at most one branch runs per end tag and the order
                // of the checks does not change the result.
                if(isCurrentPath(PROFILE_ID_TEXT_PATH)){
                    mProfileId = getText();
                }
                else if(isCurrentPath(CUSTOMER_ID_TEXT_PATH)){
                    mCustomerId = getText();
                }
                else if(isCurrentPath(PIN_TEXT_PATH)){
                    mPin = getText();
                }
                else if(isCurrentPath(DIALERID_TEXT_PATH)){
                    mDialerId = getText();
                }
                else if(isCurrentPath(JOBDATA_TEXT_PATH)){
                    mJobData = getText();
                }
                else if(isCurrentPath(USERNAME_TEXT_PATH)){
                    mUserName = getText();
                }
                else if(isCurrentPath(PASSWORD_TEXT_PATH)){
                    value = getText();
                    // a single space indicates an empty password
                    if (value != null && value.length() == 1 && value.contains(" "))
                    {
                        value = "";
                    }
                    else 
                    {
                        value = StringUtil.null2Empty(value);
                    }
                    // Unlike the other fields, the password is normalized here rather than stored
                    // straight from getText.
                    mPassword = value;
                }
                else if(isCurrentPath(DOMAIN_TEXT_PATH)){
                    mDomain = getText();
                }
                else if(isCurrentPath(PREFIX_TEXT_PATH)){
                    mPrefix = getText();
                }
                else if(isCurrentPath(CRED_TYPE_TEXT_PATH)){
                    mCredType = getText();
                }
                else if(isCurrentPath(ACTIVATION_EMAIL_PATH)){
                    mActivationEmail = getText();
                }
                else if(isCurrentPath(SECRET_TEXT_PATH)){
                    mSecret = getText();
                }
                else if(isCurrentPath(ACA_AUTH_TOKEN_TEXT_PATH)){
                	mAcaAuthToken = getText();
                }
                else if(isCurrentPath(SESSION_IDENTIFIER_PREFIX_PATH)){
                	mSessionIndentifierPrefix = getText();
                }
                else if(isCurrentPath(DSREG_RESPONSE_CODE_PATH)){
                	mDSResponseCode = getText();
                }
                else if(isCurrentPath(DSREG_RESPONSE_MESSAGE_PATH)){
                	mDSResponseMsg = getText();
                }
                else if(isCurrentPath(DSREG_RESPONSE_STATUS_PATH)){
                	mDSResponseStatus = getText();
                }
                break;
            default:
                break;    
        }
        // Returns true for every event type, whether or not a path matched.
        return true;
    }
    
    /**
     * Getters return the text captured for each path, or null when that element never closed
     * during the parse.
     */
    public String getProfileId()
    {
        return mProfileId;
    }
    public String getCustomerId()
    {
        return mCustomerId;
    }
    public String getPin()
    {
        return mPin;
    }
    public String getDialerId()
    {
        return mDialerId;
    }
    
    /**
     * The dsRegisterResponse values are independent of the activation fields, so a response may
     * fill these three and leave the profile getters null.
     */
    public String getDSResponseCode()
    {
    	return mDSResponseCode;
    }
    
    public String getDSResponseMsg()
    {
    	return mDSResponseMsg;
    }
    
    public String getDSResponseStatus()
    {
    	return mDSResponseStatus;
    }
    
    public String getJobData()
    {
        return mJobData;
    }
    public String getUsername()
    {
        return mUserName;
    }
    /**
     * Holds the normalized value from processXml, or null when no Password element was matched.
     */
    public String getPassword()
    {
        return mPassword;
    }
    
    public String getDomain()
    {
        return mDomain;
    }
    
    public String getPrefix()
    {
        return mPrefix;
    }
    
    public String getCredType()
    {
        return mCredType;
    }
    
    public String getActivationEmail()
    {
        return mActivationEmail;
    }
    
    public String getSecret()
    {
        return mSecret;
    }
    
    /**
     * Returns the text of the AuthToken element under Principal.
     */
    public String getAuthToken()
    {
        return mAcaAuthToken;
    }
    
    /**
     * Comes from Principal/SessionIdentifierPrefix, like the credential fields above.
     */
    public String getSessionIdentifierPrefix()
    {
        return mSessionIndentifierPrefix;
    }
}
