/*
 * Reads the VPN settings under HotspotProtection and reports them through the IVpnConfig callback
 * as pull-parser events arrive. Start tags carry the attribute-only settings: VPN enabled, gateway
 * list override, each gateway's host, country code and default flag, a gateway's display-text
 * resource, and the allowModify flag for the default connect level. End tags deliver the values
 * that need element text: a gateway's display text and the connect level number. The finished
 * gateway is also handed over at its end tag. A Gateway is built at its start tag, filled by its
 * DisplayText child, and passed to addGateway only at its end tag.
 */
package com.sollevel.data;

import com.sollevel.util.NumberUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * HotspotProtectionXml.java class is an XmlConfig class for <HotspotProtection> portion of XML
 * file.
 * 
 */
public class HotspotProtectionXml extends XmlConfig {
  // XML tags
  private static final String HOTSPOTPROTECTION = "HotspotProtection";

  private static final String VPN = "VPN";

  private static final String GATEWAY = "Gateway";

  private static final String RESOURCEFILE = "ResourceFile";

  private static final String RESOURCEID = "ResourceID";

  private static final String DISPLAYTEXT = "DisplayText";

  private static final String DEFAULTCONNECTLEVEL = "DefaultConnectLevel";

  private static final String GATEWAYLIST = "GatewayList";

  // Attributes
  private static final String ENABLED = "enabled";

  private static final String OVERRIDE = "override";

  private static final String HOSTNAME = "hostName";

  private static final String DEFAULT = "default";

  private static final String ISOCOUNTRYCODE = "isoCountryCode";

  private static final String ALLOWMODIFY = "allowModify";

  private static final String USEDEFAULT = "UseDefault";

  /**
   * Each path lists the element names from HotspotProtection down to the element it selects, for
   * checking with isCurrentPath.
   */
  private static final String[] VPN_PATH = { HOTSPOTPROTECTION, VPN };

  private static final String[] GATEWAYLIST_PATH = { HOTSPOTPROTECTION, VPN, GATEWAYLIST };

  private static final String[] GATEWAY_PATH = { HOTSPOTPROTECTION, VPN, GATEWAYLIST, GATEWAY };

  private static final String[] DISPLAYTEXT_PATH = { HOTSPOTPROTECTION, VPN, GATEWAYLIST, GATEWAY, DISPLAYTEXT };

  private static final String[] DEFAULTCONNECTLEVEL_PATH = { HOTSPOTPROTECTION, VPN, DEFAULTCONNECTLEVEL };

  /**
   * Holds the gateway under construction. It is replaced at each Gateway start tag and passed to
   * addGateway at that Gateway's end tag.
   */
  private Gateway mGateway;

  private IVpnConfig mCallback; // used to communicate back to the caller

  /**
   * Kept from the DefaultConnectLevel start tag because the level itself is only read at the end
   * tag.
   */
  private boolean mAllowModify = false;

  /**
   * callback interface used to report the parsed VPN settings
   */
  public interface IVpnConfig {
    void onHotspotProtection(boolean isProtected);

    void addGateway(Gateway gateway);

    void onOverrideGatewayList(boolean override);

    void onDefaultConnectLevel(int connectLevel, boolean allowModify);
  }

  public HotspotProtectionXml(IVpnConfig callback) {
    mCallback = callback;
  }

  /**
   * Method used to parse XML files.
   * 
   * @param xpp the XmlPullParser object which parses the XML.
   */
  @Override
  protected boolean processXml(XmlPullParser xpp) throws IOException, XmlPullParserException {
    int eventType = xpp.getEventType();
    String attributeValue;
    switch (eventType) {
    case XmlPullParser.START_TAG:
      if (isCurrentPath(VPN_PATH)) {
        attributeValue = xpp.getAttributeValue(null, ENABLED);
        // The comparison ignores case, so "yes" or "YES" turns protection on. A missing attribute,
        // or any other value such as "true" or "1", reports false.
        boolean enabled = (attributeValue != null && attributeValue.compareToIgnoreCase("yes") == 0);
        mCallback.onHotspotProtection(enabled);
      } else if (isCurrentPath(GATEWAYLIST_PATH)) {
        // <GatewayList override="yes">
        // <Gateway hostName="gateway1.example" isoCountryCode="US" default="yes">
        attributeValue = xpp.getAttributeValue(null, OVERRIDE);
        boolean overrideGW = (attributeValue != null && attributeValue.compareToIgnoreCase("yes") == 0);
        // Reported at the GatewayList start tag, before any Gateway inside it is added.
        mCallback.onOverrideGatewayList(overrideGW);
      } else if (isCurrentPath(GATEWAY_PATH)) {
        String mHostName = xpp.getAttributeValue(null, HOSTNAME);
        String mIsoCode = xpp.getAttributeValue(null, ISOCOUNTRYCODE);
        String isDefaultStr = xpp.getAttributeValue(null, DEFAULT);
        boolean isDefault = (isDefaultStr != null && isDefaultStr.compareToIgnoreCase("yes") == 0);
        // When hostName or isoCountryCode is absent, null is passed for it.
        mGateway = new Gateway(mHostName, mIsoCode, isDefault);
      } else if (isCurrentPath(DISPLAYTEXT_PATH)) {
        // <DisplayText ResourceID="" ResourceFile="" UseDefault="yes">default text</DisplayText>
        String resourceID = xpp.getAttributeValue(null, RESOURCEID);
        String resourceFile = xpp.getAttributeValue(null, RESOURCEFILE);
        String useDefaultStr = xpp.getAttributeValue(null, USEDEFAULT);
        boolean useDefault = (useDefaultStr != null && useDefaultStr.compareToIgnoreCase("yes") == 0);
        // Uses the mGateway created at the enclosing Gateway start tag.
        mGateway.setResource(resourceID, resourceFile, useDefault);
      } else if (isCurrentPath(DEFAULTCONNECTLEVEL_PATH)) {
        // <DefaultConnectLevel allowModify="yes">0</DefaultConnectLevel>
        attributeValue = xpp.getAttributeValue(null, ALLOWMODIFY);
        if (attributeValue != null) {
          // Only an explicit attribute changes the flag. When it is absent, the value from an
          // earlier DefaultConnectLevel, or the initial false, is kept.
          mAllowModify = (attributeValue.compareToIgnoreCase("yes") == 0);
        }
      }
      break;
    case XmlPullParser.END_TAG:
      if (isCurrentPath(GATEWAY_PATH)) {
        // Because reporting happens here, after the children, the gateway's resource and display
        // text are already set.
        mCallback.addGateway(mGateway);
      } else if (isCurrentPath(DISPLAYTEXT_PATH)) {
        String text = getText();
        // The element's text is read at its end tag rather than at its start tag.
        mGateway.setDefaultDisplayText(text);
      } else if (isCurrentPath(DEFAULTCONNECTLEVEL_PATH)) {
        // The text is converted with NumberUtil.getInteger and sent together with the flag
        // captured at the start tag. For example, allowModify="yes" makes the second argument
        // true.
        int iConnectLevel = NumberUtil.getInteger(getText());
        mCallback.onDefaultConnectLevel(iConnectLevel, mAllowModify);
      }
      break;
    }
    // True is returned for every event, matched or not.
    return true;
  }
}
