/*
 * Reads auto-redirect entries from a parsed policy XML stream and hands each one to a callback.
 * processXml is fed one parser event at a time. On the start tag of the CMPolicy,
 * AutoRedirectPolicy, AutoRedirect path it keeps the ssid, type and enabled attributes in fields.
 * On the matching end tag it converts them and reports one network through IAutoRedirectPolicy.
 */
package com.sollevel.data;

import com.sollevel.cmpolicy.AutoRedirectPolicy;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AutoRedirectPolicyXml extends XmlConfig
{
    private final String TAG = "OM.AutoRedirectPolicyXml";

    /**
     * Receives one addAutoRedirectNetwork call for each AutoRedirect end tag that matches the
     * path.
     */
    private IAutoRedirectPolicy mCallback;

    final private String SSID = "ssid";
    final private String TYPE = "type";
    final private String ENABLE = "enabled";

    final private static String CMPOLICY = "CMPolicy";
    final private static String AUTOREDICT_POLICY = "AutoRedirectPolicy";
    final private static String AUTO_REDIRECT = "AutoRedirect";
    final private String[] AUTOREDIRECT_POLICY = new String[] {CMPOLICY, AUTOREDICT_POLICY, AUTO_REDIRECT};

    /**
     * These hold the attribute values from the latest AutoRedirect start tag, which are read back
     * at its end tag; an absent attribute leaves null.
     */
    private String mSsid;
    private String mType;
    private String mEnabled;


    public AutoRedirectPolicyXml(IAutoRedirectPolicy callback) {
        if (callback != null) {
            //Use the callback to delegate the results back to the caller of this class.
            mCallback = callback;
        }
    }

    @Override
    protected boolean processXml(XmlPullParser parser) throws IOException, XmlPullParserException {
        int event = parser.getEventType();
        switch (event) {
            case XmlPullParser.START_TAG:
                if (isCurrentPath(AUTOREDIRECT_POLICY)) {

                    mSsid = parser.getAttributeValue(null, SSID);
                    mType = parser.getAttributeValue(null, TYPE);
                    mEnabled = parser.getAttributeValue(null, ENABLE);

                }
                break;
            case XmlPullParser.END_TAG:
                if (isCurrentPath(AUTOREDIRECT_POLICY)) {
                    Log.d(TAG, "Found AutoRedirectPolicy for network ", String.format("%s : %s : %s", mSsid, mType, mEnabled));
                    // Only the text "no", in any case, disables the network: enabled="NO" gives
                    // false, while a missing value or "false" gives true.
                    boolean enabled = true;  // unless explicitly set to no
                    if (!StringUtil.isNullOrEmpty(mEnabled) && mEnabled.equalsIgnoreCase("no")) {
                        enabled = false;
                    }

                    mCallback.addAutoRedirectNetwork(mSsid, getType(mType), enabled);
                }

            default:
                break;
        }

        return true;
    }

    /**
     * Maps "am-i-on", ignoring case, to AM_I_ON; null or any other text, such as "none", gives
     * NONE.
     */
    private AutoRedirectPolicy.Type getType(String type) {
        if (type != null && type.equalsIgnoreCase("am-i-on")) {
            return AutoRedirectPolicy.Type.AM_I_ON;
        } else {
            return AutoRedirectPolicy.Type.NONE;
        }
    }

    public interface IAutoRedirectPolicy {
        void addAutoRedirectNetwork(String ssid, AutoRedirectPolicy.Type type, boolean enable);
    }
}
