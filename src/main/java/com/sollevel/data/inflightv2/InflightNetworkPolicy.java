/*
 * Reads the Networks section of InflightPolicyV2 XML. Each supported service name and each
 * failover auth method is reported against the SSID of its enclosing Network. The ssid attribute
 * is held from the Network start tag until its end tag. Service and AuthMethod end tags take the
 * element text through getText and call the receiver at once, so callbacks arrive in document
 * order, possibly several for one network.
 */
package com.sollevel.data.inflightv2;

import com.sollevel.data.XmlConfig;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class InflightNetworkPolicy extends XmlConfig {

    public interface IInflightNetworkReceiver {
        void updateNetworkInfo(String ssid, String serviceName);
        void updateFailOver(String ssid, PolicyFailover failover);
    }

    // xml tags and attributes
    private static final String CMPOLICY = "CMPolicy";
    private static final String INFLIGHT_POLICY= "InflightPolicyV2";
    private static final String NETWORKS = "Networks";
    private static final String NETWORK = "Network";
    private static final String SUPPORTED_SERVICES = "SupportedServices";
    private static final String SERVICE = "Service";
    private static final String FAILOVER = "Failover";
    private static final String AUTH_METHOD = "AuthMethod";
    private static final String SSID = "ssid";
    private static final String REF_ID = "refid";

    private static final String[] NETWORK_PATH = {CMPOLICY, INFLIGHT_POLICY, NETWORKS, NETWORK};
    private static final String[] AUTH_METHOD_PATH = {CMPOLICY, INFLIGHT_POLICY, NETWORKS, NETWORK, FAILOVER, AUTH_METHOD};
    private static final String[] NETWORK_SERVICE_PATH = {CMPOLICY, INFLIGHT_POLICY, NETWORKS, NETWORK, SUPPORTED_SERVICES, SERVICE};

    private IInflightNetworkReceiver mCallback;
    private String mSsid;
    private String mRefID;


    InflightNetworkPolicy(IInflightNetworkReceiver callback) {
        this.mCallback = callback;
    }

    @Override
    protected boolean processXml(XmlPullParser xpp) throws IOException, XmlPullParserException {
        switch (xpp.getEventType()) {
            case XmlPullParser.END_TAG:
                if (isCurrentPath(NETWORK_PATH)) {
                    // End of a network
                    mSsid = null;
                } else if (isCurrentPath(NETWORK_SERVICE_PATH)) {
                    // The element text is the service name. If the Network had no ssid attribute,
                    // mSsid is null here.
                    mCallback.updateNetworkInfo(mSsid, getText());
                } else if (isCurrentPath(AUTH_METHOD_PATH)) {
                    // The refid read at the AuthMethod start tag is paired with the method text.
                    // It is then cleared, so a following AuthMethod without refid gets null rather
                    // than the previous value.
                    PolicyFailover policyFailover = new PolicyFailover(getText(), mRefID);
                    mCallback.updateFailOver(mSsid, policyFailover);
                    mRefID = null;
                }
                break;
            case XmlPullParser.START_TAG:
                if (isCurrentPath(NETWORK_PATH)) {
                    // A missing ssid attribute leaves mSsid null for every callback inside this
                    // Network.
                    mSsid = xpp.getAttributeValue(null, SSID);
                } else if (isCurrentPath(AUTH_METHOD_PATH)) {
                    mRefID = xpp.getAttributeValue(null, REF_ID);
                }
                break;
        }
        return true;
    }
}
