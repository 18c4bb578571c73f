/*
 * Reads the contact information XML: a display attribute from ContactDisplayInfo and the text of
 * its Name, Company, Email, Phone, URL and Other children. processXml reads the attribute on the
 * start tag and each text value on the end tag of its element. The values are kept in static
 * fields, so every instance sees the last file parsed and each new parse overwrites them. The
 * availability flag is not set by parsing and changes only through setContactInfoAvailable.
 */
package com.sollevel.data;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *
 * Contact Information xml
 *
 */
public class ContactInfoConfig extends XmlConfig {

    /**
     * Static and therefore shared by all instances; a field whose element is absent keeps null or
     * a value from an earlier parse.
     */
    private static String mDisplay, mName, mCompany, mEmail, mPhone, mUrl, mDescription;

    private final String CONTACT_INFORMATION = "ContactInformation";
    private final String CONTACT_DISPLAY_INFO = "ContactDisplayInfo";
    private final String DISPLAY = "display";
    private final String NAME = "Name";
    private final String COMPANY = "Company";
    private final String EMAIL = "Email";
    private final String PHONE = "Phone";
    private final String URL = "URL";
    /**
     * The description value comes from the element named Other.
     */
    private final String DESCRIPTION = "Other";

    public static final String FILENAME = "ContactInformation";

    private boolean misContactInfoAvailable;


    private final String[] CONTACT_INFO_DISPLAY_PATH = { CONTACT_INFORMATION, CONTACT_DISPLAY_INFO };
    private final String[] CONTACT_INFO_NAME_PATH = { CONTACT_INFORMATION, CONTACT_DISPLAY_INFO, NAME };
    private final String[] CONTACT_INFO_COMPANY_PATH = { CONTACT_INFORMATION, CONTACT_DISPLAY_INFO, COMPANY };
    private final String[] CONTACT_INFO_EMAIL_PATH = { CONTACT_INFORMATION, CONTACT_DISPLAY_INFO, EMAIL };
    private final String[] CONTACT_INFO_PHONE_PATH = { CONTACT_INFORMATION, CONTACT_DISPLAY_INFO, PHONE };
    private final String[] CONTACT_INFO_URL_PATH = { CONTACT_INFORMATION, CONTACT_DISPLAY_INFO, URL };
    private final String[] CONTACT_INFO_OTHER_PATH = { CONTACT_INFORMATION, CONTACT_DISPLAY_INFO, DESCRIPTION };

    public ContactInfoConfig() {

    }


    /**
     * Always returns true. Text values are read on end tags, where getText gives the content of
     * the element just closed.
     */
    protected boolean processXml(XmlPullParser parser) throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();
        switch (eventType) {
            case XmlPullParser.START_TAG:
                if (isCurrentPath(CONTACT_INFO_DISPLAY_PATH)) {
                    mDisplay = getAttributeValue(parser, DISPLAY);
                }
                break;
            case XmlPullParser.END_TAG:
                // Name is tested in its own if ahead of the chain; the paths differ, so at most
                // one assignment runs per end tag.
                if (isCurrentPath(CONTACT_INFO_NAME_PATH)) {
                    mName = getText();

                }
                if (isCurrentPath(CONTACT_INFO_COMPANY_PATH)) {
                     mCompany = getText();
                }  else if (isCurrentPath(CONTACT_INFO_EMAIL_PATH)) {
                     mEmail = getText();
                } else if (isCurrentPath(CONTACT_INFO_PHONE_PATH)) {
                     mPhone = getText();
                } else if (isCurrentPath(CONTACT_INFO_URL_PATH)) {
                     mUrl = getText();
                } else if (isCurrentPath(CONTACT_INFO_OTHER_PATH)) {
                     mDescription = getText();
                }
                break;
        }
        return true;
    }

    private String getAttributeValue(XmlPullParser parser, String tag) {
        return parser.getAttributeValue(null, tag);
    }

    public String getName() {
        return mName;
    }

    public String getCompany() {
        return mCompany;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getURL() {
        return mUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Reflects only what setContactInfoAvailable stored and defaults to false.
     */
    public boolean isContactInfoAvailable() {
        return misContactInfoAvailable;
    }

    public void setContactInfoAvailable(boolean contactInfo) {
       misContactInfoAvailable = contactInfo;
    }

}
