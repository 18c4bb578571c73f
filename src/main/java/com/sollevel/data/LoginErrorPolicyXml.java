package com.sollevel.data;

import com.sollevel.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the login error policy. It reports global retry rules through onErrorsFound and
 * per-network rules through onNetworkFound, keyed by the ssid attribute.
 */
public class LoginErrorPolicyXml extends XmlConfig {
    private final String TAG = "OM.LoginErrorPolicyXml";

    private static final String CMPOLICY = "CMPolicy";
    private static final String LOGIN_ERROR_POLICY = "LoginErrorPolicy";
    private static final String NETWORK = "Network";
    private static final String NETWORKS = "Networks";
    private static final String RETRY = "Retry";
    private static final String ERROR = "Error";

    private static final String TYPE = "type";
    private final static String SSID = "ssid";

    private static final String AM_I_ON = "am-i-on";

    private final String[] LEP_RETRY_PATH = new String[]{CMPOLICY, LOGIN_ERROR_POLICY, RETRY};
    private final String[] LEP_RETRY_ERROR_PATH = new String[]{CMPOLICY, LOGIN_ERROR_POLICY, RETRY, ERROR};
    private final String[] LEP_NETWORKS_PATH = new String[]{CMPOLICY, LOGIN_ERROR_POLICY, NETWORKS};
    private final String[] LEP_NETWORK_PATH = new String[]{CMPOLICY, LOGIN_ERROR_POLICY, NETWORKS, NETWORK};
    private final String[] LEP_NETWORK_RETRY_PATH = new String[]{CMPOLICY, LOGIN_ERROR_POLICY, NETWORKS, NETWORK, RETRY};
    private final String[] LEP_NETWORK_RETRY_ERROR_PATH = new String[]{CMPOLICY, LOGIN_ERROR_POLICY, NETWORKS, NETWORK, RETRY, ERROR};

    /**
     * This interface is to communicate the parsed
     * result to LoginErrorPolicy class.
     *
     */
    public interface ILoginErrorPolicyReceiver {
        public void onErrorsFound(List<LoginError> errors);
        public void onNetworkFound(String ssid, List<LoginError> errors);
    }


    /**
     * A list to hold the errors returned by the parser.
     * When network node is encountered, corresponding errors will
     * be added to this and send to the interested party.
     */
    List<LoginError> tempErrorsList = null;
    /**
     * The temporary error container used by the parser to send the
     * data to the receiver.
     */
    LoginError tempLoginErr = null;
    /**
     * Callback receiver register through the object initialization.
     */
    private ILoginErrorPolicyReceiver mCallback;
    /**
     * SSID string
     */
    private String mSsid;
    /**
     * Stores the type of the retry.
     */
    private String mRetryType;

    /**
     * Constructor.
     * Anyone who wants to use this parser needs to implement 'ILoginErrorPolicyReceiver'.
     *
     * @param callback callback object that requires data from this parser.
     */
    public LoginErrorPolicyXml(ILoginErrorPolicyReceiver callback) {
        mCallback = callback;
    }

    /**
     * Parse the Xml document.
     *
     * @param parser XML Parser object
     * @return false if parsing was aborted due to some errors.
     * @throws IOException
     * @throws XmlPullParserException
     */
    @Override
    protected boolean processXml(XmlPullParser parser) throws IOException, XmlPullParserException {

        // A Retry start tag opens a fresh error container; a global Retry also opens a fresh list,
        // while a Network start tag opens the list its Retries are added to. Error end tags fill
        // the container, and the closing Retry or Network tag hands the list to the callback.
        switch (parser.getEventType()) {
            case XmlPullParser.START_TAG:
                if (isCurrentPath(LEP_RETRY_PATH)) {
                    tempErrorsList = new ArrayList<LoginError>();
                    tempLoginErr = new LoginError();
                    // If the type attribute is missing, getAttributeValue returns null and getType
                    // throws NullPointerException.
                    mRetryType = parser.getAttributeValue(null, TYPE);
                    tempLoginErr.type = getType(mRetryType);
                } else if (isCurrentPath(LEP_NETWORK_PATH)) {
                    mSsid = parser.getAttributeValue(null, SSID);
                    tempErrorsList = new ArrayList<LoginError>();
                } else if (isCurrentPath(LEP_NETWORK_RETRY_PATH)) {
                    // Every Retry of the network adds its own LoginError to the network's list.
                    tempLoginErr = new LoginError();
                    mRetryType = parser.getAttributeValue(null, TYPE);
                    tempLoginErr.type = getType(mRetryType);
                    tempErrorsList.add(tempLoginErr);
                }
                break;
            case XmlPullParser.END_TAG:
                if (isCurrentPath(LEP_RETRY_ERROR_PATH)) {
                    String strErrVal = getText();
                    if (!StringUtil.isNullOrEmpty(strErrVal))
                        tempLoginErr.errors.add(Integer.parseInt(strErrVal));
                } else if (isCurrentPath(LEP_RETRY_PATH)) {
                    // Callbacks keep references to these objects. The next Retry replaces the
                    // fields rather than clearing them, so the objects already passed on are not
                    // mutated.
                    tempErrorsList.add(tempLoginErr);
                    mCallback.onErrorsFound(tempErrorsList);
                } else if (isCurrentPath(LEP_NETWORK_PATH)) {
                    // The callback fires on the Network close, not the Retry close, with all of
                    // the network's Retries; a Network without Retry reports an empty list.
                    mCallback.onNetworkFound(mSsid, tempErrorsList);
                } else if (isCurrentPath(LEP_NETWORK_RETRY_ERROR_PATH)) {
                    String strErrVal = getText();
                    if (!StringUtil.isNullOrEmpty(strErrVal))
                        tempLoginErr.errors.add(Integer.parseInt(strErrVal));
                }
                break;
        }
        return true;
    }


    /**
     * Returns the integer corresponding to the type of the retry.
     *
     * @param type string representation of the type. Currently am-i-on is only supported.
     * @return 1 for am-i-on, 0 otherwise
     */
    private int getType(String type) {
        // The comparison is case-insensitive, so "AM-I-ON" also maps to 1.
        if (type.equalsIgnoreCase(AM_I_ON)) {
            return 1;
        }
        return 0;
    }

}
