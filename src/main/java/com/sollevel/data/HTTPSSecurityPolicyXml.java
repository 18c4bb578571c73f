/*
 * Parses per-network TLS protocol lists from a configuration document, one pull-parser event per
 * processXml call, and uses the base class's isCurrentPath to tell which element is current. A
 * Network start tag records its ssid. A Protocols start tag empties the shared protocol list, and
 * each Protocol start tag appends its non-empty value attribute. When the Network end tag arrives
 * with at least one protocol gathered, the ssid and the protocols, converted to a new array, go to
 * the callback. Because state carries across events, the events must be fed in document order.
 */
package com.sollevel.data;

import android.text.TextUtils;

import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class used to parse the HTTPSSecurityPolicy portion of opcfg 
 * 
 * Example:
 *    <HTTPSSecurityPolicy>
 *      <Network ssid="ExampleNetwork">
 *          <Protocols>
 *            <Protocol value="protocol1"/>
 *            <Protocol value="protocol2"/>
 *          </Protocols>
 *      </Network>
 *    </HTTPSSecurityPolicy>
 *
 */
public class HTTPSSecurityPolicyXml extends XmlConfig {
    private final String TAG = "OM.HTTPSSecurityPolicyXml";

    // XML tags and attributes
    private final String VALUE = "value";
	private final String SSID = "ssid";
    private static final String SECURITY_POLICY = "HTTPSSecurityPolicy";
    private static final String NETWORK = "Network";
    private static final String PROTOCOLS = "Protocols";
    private static final String PROTOCOL = "Protocol";
    private static final String CMPOLICY = "CMPolicy";
    
    private String mSsid;
    private String value;
    private List<String> protocols = new ArrayList<String>();
    
    private IProtocols mCallback;

    /**
     * Each path lists the element names from CMPolicy down to the element it selects. The three
     * paths share a prefix and differ only in depth.
     */
    private final String[] TLS_NETWORK_PATH = {CMPOLICY, SECURITY_POLICY, NETWORK};
    private final String[] TLS_NETWORK_PROTOCOLS_PATH = {CMPOLICY, SECURITY_POLICY, NETWORK, PROTOCOLS};
    private final String[] TLS_NETWORK_PROTOCOL_PATH = {CMPOLICY, SECURITY_POLICY, NETWORK, PROTOCOLS, PROTOCOL};

    /**
     * Interface used to communicate back to the caller
     */
    public interface IProtocols {
        public void addNetworkProtocols(String ssid, String[] protocols);
    }

    public HTTPSSecurityPolicyXml(IProtocols callback) {
        if (callback != null) {
            mCallback = callback;
        }
    }

    @Override
    protected boolean processXml(XmlPullParser xpp) throws IOException, XmlPullParserException {
        int eventType = xpp.getEventType();
        switch (eventType) {
        case XmlPullParser.START_TAG:
            if (isCurrentPath(TLS_NETWORK_PATH)) {
                mSsid = xpp.getAttributeValue(null, SSID);
            } else if (isCurrentPath(TLS_NETWORK_PROTOCOLS_PATH)) {
                // Emptying the list here keeps protocols gathered under an earlier Network out of
                // this network's callback.
                protocols.clear();
            } else if (isCurrentPath(TLS_NETWORK_PROTOCOL_PATH)) {
                value = xpp.getAttributeValue(null, VALUE);
                // A missing or empty value attribute is skipped, so a bare Protocol element adds
                // nothing.
                if (!StringUtil.isNullOrEmpty(value)) {
                    protocols.add(value);
                }
            }
            break;
        case XmlPullParser.END_TAG:
            // Reporting waits for the Network end tag so that every nested Protocol has been
            // collected. For example, the two Protocol entries under ssid "ExampleNetwork" yield
            // addNetworkProtocols("ExampleNetwork", {"protocol1", "protocol2"}), while a network
            // with an empty list yields no call.
            if (isCurrentPath(TLS_NETWORK_PATH) && protocols.size() > 0) {
                Log.i(TAG, "Found TLS protocols for network", mSsid, TextUtils.join(";", protocols));
                mCallback.addNetworkProtocols(mSsid, protocols.toArray(new String[0]));
            }
            break;
        }
        
        // True is returned for every event, whatever the tag.
        return true;
    }
}
