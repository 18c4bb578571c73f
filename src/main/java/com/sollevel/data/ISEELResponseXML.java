package com.sollevel.data;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * ISEELResponseXML.java class is an XmlConfig class for the ISEEL response XML.
 * 
 */
public class ISEELResponseXML extends XmlConfig {

  /**
   * Starts empty, so a response without a responseCode element yields "" instead of null.
   */
  private String mResponseCode;

  // XML tags
  private final String ISEEL_RESPONSE = "iSeelResponse";
  private final String RESPONSE_CODE = "responseCode";

  // Paths created from tags combination
  private final String[] RESPONSE_CODE_PATH = { ISEEL_RESPONSE, RESPONSE_CODE };

  /**
   * Constructor for ISEELResponseXML class.
   */
  public ISEELResponseXML() {
    // initialize the mResponseCode with empty values.
    mResponseCode = "";
  }

  @Override
  protected boolean processXml(XmlPullParser xpp) throws IOException, XmlPullParserException {
    int eventType = xpp.getEventType();

    switch (eventType) {
    case XmlPullParser.END_TAG:
      if (isCurrentPath(RESPONSE_CODE_PATH)) {
        // A repeated responseCode element overwrites the earlier one, so the last one wins.
        mResponseCode = getText();
      }
      break;
    }

    return (true);
  }

  /**
   * Returns the response code read from the ISEEL response.
   * 
   * @return String - response code.
   */
  public String getResponseCode() {
    return mResponseCode;
  }
}
