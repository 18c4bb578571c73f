/*
 * Parses an authorization response into a result flag, an action, a profile id, a PIN and a
 * reason. Only closing tags matter: processXml matches the current path under
 * authorizationResponse and copies that element's text into the matching field, and the getters
 * expose the outcome. Fields whose elements never appear keep their defaults, null for reason and
 * action and empty for profile id and PIN.
 */
package com.sollevel.data;

import com.sollevel.util.StringUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * AuthorizationXml.java
 *
 */
public class AuthorizationXml extends XmlConfig {

    public static final String DEACTIVATE = "deactivate";
    public static final String DISABLE = "disable";
    public static final String DISCONNECT = "disconnect";
    public static final String SWITCH = "switch";

    private final String AUTHORIZATIONRESPONSE = "authorizationResponse";
    private final String RESULT = "result";
    private final String ACTION = "action";
    private final String PROFILE = "profile";
    private final String PROFILEID = "profileId";
    private final String PIN = "pin";
    private final String REASON = "reason";


    private final String [] RESULT_PATH = new String [] {AUTHORIZATIONRESPONSE, RESULT};
    private final String [] ACTION_PATH = new String [] {AUTHORIZATIONRESPONSE, ACTION};
    private final String [] PROFILEID_PATH = new String [] {AUTHORIZATIONRESPONSE, PROFILE, PROFILEID};
    private final String [] PIN_PATH = new String [] {AUTHORIZATIONRESPONSE, PROFILE, PIN};
    private final String [] REASON_PATH = new String [] {AUTHORIZATIONRESPONSE, REASON};


    private final String AUTHORIZED = "Authorized";

    private boolean mAuthorized ;
    private String mProfileId;
    private String mPin;
    private String mReason;
    private String mAction;

    public AuthorizationXml() {
        mAuthorized = false;
        mProfileId = EMPTY_STRING;
        mPin = EMPTY_STRING;
        mReason = null;
        mAction = null;
    }

    @Override
    protected boolean processXml(XmlPullParser parser) throws IOException, XmlPullParserException {
        boolean retVal = true;

        switch (parser.getEventType()) {

        case XmlPullParser.START_TAG:

            //start tags are not used
            break;

        case XmlPullParser.END_TAG:

            if (isCurrentPath(RESULT_PATH)) {
                String result = getText();
                // Because the comparison ignores case, "AUTHORIZED" and "authorized" both count;
                // any other result, or none, leaves mAuthorized false, and a later non-matching
                // result does not clear an earlier match.
                if (result.equalsIgnoreCase(AUTHORIZED)) {
                    mAuthorized = true;
                }
           } else if (isCurrentPath(ACTION_PATH)) {
              mAction = getText();
           } else if (isCurrentPath(PROFILEID_PATH)) {
              mProfileId = getText();
           } else if (isCurrentPath(PIN_PATH)) {
              mPin = getText();
           } else if (isCurrentPath(REASON_PATH)) {
              mReason = getText();
           }

        default:
        }
        return retVal;

    }

    public boolean isAuthorized() { return mAuthorized; }

    public String getProfileId() { return mProfileId; }

    public String getPin() { return mPin; }

    public String getReason() { return mReason; }

    public String getAction() { return mAction; }

    /**
     * Builds a multi-line diagnostic string in which the PIN is reduced to "empty" or "not empty"
     * so its value never appears, while an unset reason or action prints as "null".
     */
    @Override
    public String toString() {

        StringBuffer sbAuthorizationResp = new StringBuffer();
        sbAuthorizationResp.append("AuthorizationResponse [");
        sbAuthorizationResp.append("\n action\t= ");
        sbAuthorizationResp.append(mAction);
        sbAuthorizationResp.append("\n reason\t= ");
        sbAuthorizationResp.append(mReason);
        sbAuthorizationResp.append("\n result\t= ");
        sbAuthorizationResp.append(mAuthorized ? AUTHORIZED : "Rejected");
        sbAuthorizationResp.append("\n profileid\t= ");
        sbAuthorizationResp.append(mProfileId);
        sbAuthorizationResp.append("\n pin\t\t= ");
        sbAuthorizationResp.append(StringUtil.isNullOrEmpty(mPin) ? "empty" : "not empty");
        sbAuthorizationResp.append("\n]");

        return sbAuthorizationResp.toString();

    }


}
