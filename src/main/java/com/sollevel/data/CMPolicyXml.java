/*
 * Builds per-network connection-manager policies and Wi-Fi session timeout settings from a policy
 * XML document, one parser event at a time through processXml. State carries across events in
 * fields: a Condition start tag records its Operator, and a Network.Name end tag under an InList
 * condition creates a CMPolicy stored in mPolicies by name. Later Method and Parameter tags in the
 * same Policy set that policy's flags, rename or annotation. Session-timeout methods and
 * parameters are written straight to the WifiSessionLimit instance obtained from the context.
 * After parsing, getCMPolicy looks results up, and reset clears them before another parse.
 */
package com.sollevel.data;

import android.content.Context;

import com.sollevel.cmpolicy.WifiSessionLimit;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CMPolicyXml extends XmlConfig {

    final private String CMPOLICY = "CMPolicy";
    final private String EVENT = "Event";
    final private String POLICY = "Policy";
    final private String CRITERIA = "Criteria";
    final private String CONDITION = "Condition";
    final private String OPERATOR = "Operator";
    final private String NETWORK_NAME = "Network.Name";
    final private String ACTION_LIST = "ActionList";
    final private String METHOD = "Method";
    final private String NAME = "Name";
    final private String PARAMETER = "Parameter";

    /**
     * This is the policy built for the current Policy element. It is cleared on each Policy start
     * tag and set only at an InList Network.Name end tag, so methods listed before the
     * Network.Name in the document find it null.
     */
    private CMPolicy mPolicy;
    /**
     * These are element paths handed to isCurrentPath, and each begins at the CMPolicy root.
     */
    final private String EVENT_PATH[] = {CMPOLICY, POLICY, EVENT};
    final private String CONDITION_PATH[] = {CMPOLICY, POLICY, CRITERIA, CONDITION};
    final private String NETWORK_NAME_PATH[] = {CMPOLICY, POLICY, CRITERIA, CONDITION, NETWORK_NAME};
    final private String METHOD_PATH[] = {CMPOLICY, POLICY, ACTION_LIST, METHOD};
    final private String PARAMETER_PATH[] = {CMPOLICY, POLICY, ACTION_LIST, METHOD, PARAMETER};

    final private String SORT_TO_TOP = "SortToTop";

    final private String DISABLE_OTHERS = "DisableAllOtherConnections";
    final private String RENAME = "Rename";
    final private String NETWORKNAME = "NetworkName";
    final private String DISABLE_AUTO_CONNECT = "DisableAutoConnect";
    final private String DO_NOT_SHOW = "DoNotShow";
    final private String SHOW_AS_DISABLED = "ShowAsDisabled";
    final private String IN_LIST = "InList";
    final private String NETWORK_SCAN = "NetworkScan";
    final private String ANNOTATE = "Annotate";
    final private String ANNOTATION = "Annotation";
    //WiFi session timeout
    final private String LIMIT_WIFI_SESSION = "WarnSessionTimeout";
    final private String DISCONNECT_WIFI_SESSION = "WarnDisconnectSessionTimeout";
    final private String TIMEOUT_TYPE = "UserMessage";
    final private String SESSION_TIMEOUT = "SessionTimeout";
    final private String WARNING_TIME = "WarnBefore";

    /**
     * Empty defaults let the equals checks below run before any Condition, Method or Parameter tag
     * has been seen.
     */
    private String mEvent = "";
    private String mOperator = "";
    private String mMethodName = "";
    private String mParameterName = "";
    private String mSessionTimeout;
    private String mWarnBefore;
    private String mWarningMessage;
    /**
     * Local copies of what was last written to mWiFiSession; the two session method names set the
     * same enabled flag and differ only in mWarnToExtend.
     */
    private boolean mWIFISessionLimited = false;
    private boolean mWarnToExtend;

    /**
     * Maps network name to policy; a second InList Network.Name with the same text replaces the
     * earlier entry.
     */
    private HashMap<String, CMPolicy> mPolicies = new HashMap<String, CMPolicy>();
    private Context mContext;
    //Used to set the session timeout, warn-before and user message values
    private WifiSessionLimit mWiFiSession;

    public static final OMFilename FILENAME = new OMFilename("CMPolicy", "XML");

    public CMPolicyXml(Context context) {
        this.mContext = context;
        mWiFiSession = WifiSessionLimit.getInstance(context);
    }

    @Override
    protected boolean processXml(XmlPullParser parser) throws IOException, XmlPullParserException {
        int event = parser.getEventType();
        switch (event) {
            case XmlPullParser.START_TAG:
                // Clearing here keeps one Policy's methods and parameters from landing on the
                // previous Policy's network.
                if (isCurrentPath(new String[] {CMPOLICY, POLICY})) {
                    mPolicy = null;
                }

                if (isCurrentPath(CONDITION_PATH)) {
                    // Read at the start tag so the operator is known when the nested Network.Name
                    // closes.
                    mOperator = parser.getAttributeValue(null, OPERATOR);
                }

                if (isCurrentPath(METHOD_PATH)) {
                    mMethodName = parser.getAttributeValue(null, NAME);
                    // Flags go to the policy built by an InList condition in the current Policy;
                    // without one, mPolicy is null and these methods are ignored.
                    if (mPolicy != null) {
                        if (mMethodName.equals(SORT_TO_TOP)) {
                            mPolicy.setSortToTop(true);
                        } else if (mMethodName.equals(DO_NOT_SHOW)) {
                            mPolicy.setDoNotShow(true);
                        } else if (mMethodName.equals(DISABLE_AUTO_CONNECT)) {
                            mPolicy.setDisableAutoConnect(true);
                        } else if (mMethodName.equals(SHOW_AS_DISABLED)) {
                            mPolicy.setShowAsDisabled(true);
                        } else if (mMethodName.equals(DISABLE_OTHERS)) {
                            mPolicy.setDisableOthers(true);
                        }
                    }
                    // These session methods apply whether or not a network policy exists:
                    // WarnSessionTimeout enables the timeout with warn-to-extend true, and
                    // WarnDisconnectSessionTimeout enables it with warn-to-extend false.
                    if (mMethodName.equals(LIMIT_WIFI_SESSION)) {
                        mWIFISessionLimited = true;
                        mWarnToExtend = true;
                        //set session timeout bit
                        mWiFiSession.setTimeoutEnabled(mWIFISessionLimited);
                        //set whether to warn user to extend session or disconnect
                        mWiFiSession.setWarntimeout(mWarnToExtend);
                    } else if (mMethodName.equals(DISCONNECT_WIFI_SESSION)) {
                        mWIFISessionLimited = true;
                        mWarnToExtend = false;
                        //set session timeout bit
                        mWiFiSession.setTimeoutEnabled(mWIFISessionLimited);
                        //set whether to warn user to extend session or disconnect
                        mWiFiSession.setWarntimeout(mWarnToExtend);
                    }
                }

                if (isCurrentPath(PARAMETER_PATH)) {
                    // The parameter's Name is taken at its start tag, while its text is read at
                    // the end tag, where the value is routed.
                    mParameterName = parser.getAttributeValue(null, NAME);
                }

                break;

            case XmlPullParser.END_TAG:
                if (isCurrentPath(EVENT_PATH)) {
                    mEvent = getText();
                }

                // Example: a Condition with Operator="InList" and Network.Name text "GuestNet"
                // creates policy "GuestNet"; with any other operator no policy is made and mPolicy
                // stays null.
                if (isCurrentPath(NETWORK_NAME_PATH) && mOperator.equals(IN_LIST)) {
                    mPolicy = new CMPolicy(getText());
                    mPolicies.put(mPolicy.getNetworkName(), mPolicy);
                }

                if (isCurrentPath(PARAMETER_PATH)) {
                    String param = getText();
                    // With a current policy, parameters go only to Rename and Annotate. Before any
                    // policy exists, they are read as session-timeout values, whatever the method
                    // name is. mPolicy is cleared at the start of each Policy.
                    if (mPolicy != null) {
                        // Example: Method Name="Rename" with Parameter Name="NetworkName" and text
                        // "Lobby" sets the renamed network to "Lobby"; any other method and
                        // parameter pair is dropped.
                        if (mMethodName.equals(RENAME) && mParameterName.equals(NETWORKNAME)) {
                            mPolicy.setRenamedNetwork(param);
                        } else if (mMethodName.equals(ANNOTATE) && mParameterName.equals(ANNOTATION)) {
                            mPolicy.setAnnotation(param);
                        }
                    } else { //WiFi session timeout objects

                        // Values are passed to mWiFiSession as the raw element text strings.
                        if (mParameterName.equals(SESSION_TIMEOUT)) {
                            mSessionTimeout = param;
                            mWiFiSession.setSessionTimeout(mSessionTimeout);
                        } else if (mParameterName.equals(WARNING_TIME)) {
                            mWarnBefore = param;
                            mWiFiSession.setWarnbefore(mWarnBefore);
                        } else if (mParameterName.equals(TIMEOUT_TYPE)) {
                            mWarningMessage = param;
                            mWiFiSession.setWarningMessageId(mWarningMessage);
                        }
                    }
                }
                break;

            default:

                break;
        }

        return true;
    }

    /**
     * Returns null when no InList policy with exactly this name, matched case-sensitively, was
     * parsed since the last reset.
     */
    CMPolicy getCMPolicy(String networkName) {
        return mPolicies.get(networkName);
    }

    /**
     * Drops all parsed network policies and turns off the session-timeout and warn-to-extend flags
     * on mWiFiSession. Session timeout, warn-before and message values already set stay as they
     * are, as do mPolicy and the other parse fields.
     */
    public void reset() {
        if (mPolicies != null) {
            mPolicies.clear();
        }
        //unset WIFISession limited bit
        mWiFiSession.setTimeoutEnabled(false);
        //unset whether to warn to extend connection or disconnect
        mWiFiSession.setWarntimeout(false);
    }

    /**
     * Our internal CMPolicy representation
     */
    public class CMPolicy {

        /**
         * The name comes from the Network.Name text and is used as the map key; the annotation and
         * renamed-network fields stay null unless an Annotate or Rename parameter is seen.
         */
        private String mNetworkName;
        private boolean mSortToTop;
        private boolean mDisableAutoConnect;
        private boolean mDoNotShow;
        private boolean mShowAsDisabled;
        private boolean mDisableOthers;
        private String mAnnotation;
        private String mRenamedNetwork;

        /**
         * All flags start false, and processXml only ever passes true, so only Method tags in the
         * same Policy turn them on.
         */
        public CMPolicy(String name) {
            mSortToTop = false;
            mDisableAutoConnect = false;
            mDoNotShow = false;
            mShowAsDisabled = false;
            mNetworkName = name;
        }

        public String getNetworkName() {
            return mNetworkName;
        }

        public void setSortToTop(boolean sortToTop) {
            this.mSortToTop = sortToTop;
        }

        public boolean getSortToTop() {
            return mSortToTop;
        }

        public void setDisableAutoConnect(boolean disableAutoConnect) {
            this.mDisableAutoConnect = disableAutoConnect;
        }

        public boolean getDisableAutoConnect() {
            return mDisableAutoConnect;
        }

        public void setDoNotShow(boolean show) {
            this.mDoNotShow = show;
        }

        public boolean getDoNoShow() {
            return mDoNotShow;
        }

        public void setShowAsDisabled(boolean showAsDisabled) {
            this.mShowAsDisabled = showAsDisabled;
        }

        public boolean getShowAsDisabled() {
            return mShowAsDisabled;
        }

        public void setDisableOthers(boolean disableOthers) {
            this.mDisableOthers = disableOthers;
        }

        public boolean getDisableOthers() {
            return mDisableOthers;
        }

        public void setAnnotation(String annotation) {
            this.mAnnotation = annotation;
        }

        public String getAnnotation() {
            return mAnnotation;
        }

        public void setRenamedNetwork(String network) {
            this.mRenamedNetwork = network;
        }

        public String getRenamedNetwork() {
            return mRenamedNetwork;
        }
    }
}
