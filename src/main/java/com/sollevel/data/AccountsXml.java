/*
 * Reads the accounts configuration document into flat fields that callers query through the
 * getters. processXml handles one parser event at a time and tests the current element path
 * against the fixed path arrays. Start tags supply attributes: resource ids and files, the account
 * name, the ACA switch, and whether a Domain element exists. End tags supply element text and
 * booleans. Each display-text label's use-default flag is taken at its start tag and consulted at
 * its end tag, so both events must reach the same instance in document order. Values that never
 * appear keep the constructor defaults, and setUpAutoAssignedAccounts can overwrite a subset
 * afterwards.
 */
package com.sollevel.data;

import com.sollevel.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * AccountsXml.java
 *          fetches all login parameters
 */

public class AccountsXml  extends XmlConfig {

    public static final OMFilename FILENAME = new OMFilename("Accounts", "XML");

    /* Private fields for xml parser */
    private final String ACCOUNT = "Account";
    private final String ACCOUNTS = "Accounts";
    private final String ALLOW_EDIT_CACHE = "AllowEditCache";
    private final String ALLOW_MODIFY = "AllowModify";
    private final String ATTRIBUTES = "Attributes";
    private final String AUTH_FORMAT = "AuthFormat";
    private final String CACHE = "Cache";
    private final String DEFAULT_VALUE = "DefaultValue";
    private final String DISPLAY = "Display";
    private final String DISPLAY_TEXT = "DisplayText";
    private final String DOMAIN = "Domain";
    private final String LIST = "List";
    private final String NAME = "Name";
    private final String PASSWORD = "Password";
    private final String PREFIX = "Prefix";
    private final String SHOW = "Show";
    private final String TYPE = "Type";
    private final String USERNAME = "Username";
    private final String VALUE = "Value";
    private final String USE_DEFAULT = "UseDefault";
    private final String RESOURCE_FILE = "ResourceFile";
    private final String RESOURCE_ID = "ResourceID";
    private final String DESCRIPTION = "Description";
    private final String PREAUTHVALIDATION = "PreAuthValidation";

    private final String ACA = "ACA";

    /**
     * Each path array lists element names from the root downward and is built from the name
     * constants above, so renaming an element in the document means changing one constant, which
     * updates every path that uses it.
     */
    private final String [] MASTER_ACCOUNT = new String [] {ACCOUNTS, ACCOUNT};
    private final String [] ACCOUNT_DISPLAY_TEXT_PATH = new String [] {ACCOUNTS, ACCOUNT, DISPLAY_TEXT};
    private final String [] ACCOUNT_DESCRIPTION_PATH = new String [] {ACCOUNTS, ACCOUNT, DESCRIPTION};
    private final String [] PREFIX_SHOW_PATH = new String [] {ACCOUNTS, ACCOUNT, ATTRIBUTES, PREFIX, DISPLAY, SHOW};

    private final String [] PREFIX_ALLOW_MODIFY_PATH = new String [] {ACCOUNTS, ACCOUNT, ATTRIBUTES, PREFIX, DISPLAY, ALLOW_MODIFY};
    private final String [] PREFIX_DISPLAY_TEXT_PATH = new String [] {ACCOUNTS, ACCOUNT, ATTRIBUTES, PREFIX, DISPLAY, DISPLAY_TEXT};
    private final String [] PREFIX_DEFAULT_VALUE_PATH = new String [] {ACCOUNTS, ACCOUNT, ATTRIBUTES, PREFIX, DEFAULT_VALUE};
    private final String [] USERNAME_DEFAULT_VALUE_PATH = new String [] {ACCOUNTS, ACCOUNT, ATTRIBUTES, USERNAME, DEFAULT_VALUE};
    private final String [] PASSWORD_DEFAULT_VALUE_PATH = new String [] {ACCOUNTS, ACCOUNT, ATTRIBUTES, PASSWORD, DEFAULT_VALUE};
    /**
     * Matches the Domain element itself, so its mere presence marks the domain as configured,
     * whereas DOMAIN_PATH reaches each listed Value inside it.
     */
    private final String [] DOMAIN_ELEMENT_PATH = new String [] {ACCOUNTS, ACCOUNT, ATTRIBUTES, DOMAIN};
    private final String [] DOMAIN_PATH = new String [] {ACCOUNTS, ACCOUNT, ATTRIBUTES, DOMAIN, LIST, VALUE};
    private final String [] SHOW_DOMAIN_PATH = new String [] {ACCOUNTS, ACCOUNT, ATTRIBUTES, DOMAIN, DISPLAY, SHOW};
    private final String [] AUTH_FORMAT_PATH = new String [] {ACCOUNTS, ACCOUNT, ATTRIBUTES, AUTH_FORMAT};
    private final String [] ALLOW_MODIFY_USERNAME_PATH = new String [] {ACCOUNTS, ACCOUNT, ATTRIBUTES, USERNAME, DISPLAY, ALLOW_MODIFY};
    private final String [] ALLOW_MODIFY_DOMAIN_PATH = new String [] {ACCOUNTS, ACCOUNT, ATTRIBUTES, DOMAIN, DISPLAY, ALLOW_MODIFY};
    private final String [] ALLOW_MODIFY_PASSWORD_PATH = new String [] {ACCOUNTS, ACCOUNT, ATTRIBUTES, PASSWORD, DISPLAY, ALLOW_MODIFY};
    private final String [] ALLOW_EDIT_CACHE_PATH = new String [] {ACCOUNTS, ACCOUNT, ATTRIBUTES, PASSWORD, CACHE, ALLOW_EDIT_CACHE};

    private final String [] USERNAME_DISPLAY_TEXT_PATH = new String [] {ACCOUNTS, ACCOUNT, ATTRIBUTES, USERNAME, DISPLAY, DISPLAY_TEXT};
    private final String [] DOMAIN_DISPLAY_TEXT_PATH = new String [] {ACCOUNTS, ACCOUNT, ATTRIBUTES, DOMAIN, DISPLAY, DISPLAY_TEXT};
    private final String [] PASSWORD_DISPLAY_TEXT_PATH = new String [] {ACCOUNTS, ACCOUNT, ATTRIBUTES, PASSWORD, DISPLAY, DISPLAY_TEXT};

    /**
     * Pre-auth validation and ACA sit directly under the root, outside any Account element.
     */
    private final String [] PREAUTHVALIDATION_PATH = new String [] {ACCOUNTS, PREAUTHVALIDATION};
    private final String [] ACA_PATH = new String [] {ACCOUNTS, ACA};

    private String mPrefix;
    private ArrayList<String> mDomainList ;
    private boolean mShowDomain;
    private boolean mShowPrefix;
    private boolean mAllowModifyUsername;
    private boolean mAllowModifyDomain;
    private boolean mAllowModifyPassword;
    private boolean mAllowModifyPrefix;
    private boolean mAllowEditCache;
    private boolean mUseDefaultUserLabel;
    private boolean mUseDefaultPaswordLabel;
    private boolean mUseDefaultDomainLabel;
    private boolean mUseDefaultPrefixLabel;
    private String mPrefixDisplayText;
    private String mUsernameDisplayText;
    private String mDomainDisplayText;
    private String mPasswordDisplayText;
    /**
     * Becomes true as soon as the prefix Show element closes, whatever its value, so it tells
     * whether that element was present while mShowPrefix holds the parsed value.
     */
    private boolean mUsingPrefix;
    private String mUsernameDefaultValue;
    private String mPasswordDefaultValue;
    private String mAauthFormat;
    private String mAccountDisplayText;
    private String mAccountName;
    private String mResourceFileName;
    private String mAccountDescription;
    /**
     * Set at the Domain start tag, so a Domain element with no listed values still counts as
     * configured.
     */
    private boolean mDomainConfigured;
    private boolean mIsPreAuthValidationEnabled;
    private boolean mIsAcaEnabled;

    /**
     * Resource id and file per label, keyed by the literal strings "Username", "Domain",
     * "Password", "Description" and "Prefix"; processXml writes these entries and the
     * get...ResourceId methods read them, so both sides must use identical keys, and a repeated
     * element replaces the earlier entry.
     */
    Map <String, ResourceData> mAccountData;

    /**
     * Scratch slot reused by every attribute read in processXml; it holds only the last value read
     * and means nothing between events.
     */
    String tmpValue;

    /**
     * Defaults apply when the document omits an element: the domain is shown, username, domain and
     * password are editable, cache editing is allowed, the prefix is neither shown nor editable,
     * and all texts start empty.
     */
    public AccountsXml() {
        mPrefix = EMPTY_STRING;
        mDomainList = new ArrayList<String>();
        mShowDomain = true;
        mShowPrefix = false;
        mAllowModifyUsername = true;
        mAllowModifyDomain = true;
        mAllowModifyPassword = true;

        mAllowModifyPrefix = false;
        mAllowEditCache = true;
        mUseDefaultUserLabel = false;
        mUseDefaultPaswordLabel = false;
        mUseDefaultDomainLabel = false;
        mUseDefaultPrefixLabel = false;
        mPrefixDisplayText = EMPTY_STRING;
        mUsernameDisplayText = EMPTY_STRING;
        mDomainDisplayText = EMPTY_STRING;
        mPasswordDisplayText = EMPTY_STRING;
        mUsingPrefix = false;
        mUsernameDefaultValue = EMPTY_STRING;
        mPasswordDefaultValue = EMPTY_STRING;
        // Kept unless an AuthFormat element supplies text, which replaces the whole string.
        mAauthFormat = "%a%u@%d";
        mAccountDisplayText = EMPTY_STRING;
        mAccountName = EMPTY_STRING;
        mResourceFileName = EMPTY_STRING;
        mAccountDescription = EMPTY_STRING;
        mDomainConfigured = false;
        mIsPreAuthValidationEnabled = false;
        mIsAcaEnabled = false;

        mAccountData = new HashMap<String, ResourceData>();
    }

    /*
     * Exposing accounts.xml data
     * */
    public String getPrefix() { return mPrefix; }

    public String getAuthFormat() { return mAauthFormat; }

    /**
     * Returns the internal list itself, so a caller that adds or removes entries changes what
     * every later caller sees.
     */
    public ArrayList<String> getDomainList() { return mDomainList; }

    public boolean showDomain() {
       return mShowDomain;
    }

    public boolean showPrefix() {
       return mShowPrefix;
    }

    public boolean allowModifyUsername() {
       return mAllowModifyUsername;
    }

    public boolean allowModifyPassword() {
       return mAllowModifyPassword;
    }

    public boolean allowModifyDomain() {
       return mAllowModifyDomain;
    }

    public boolean allowModifyPrefix() {
       return mAllowModifyPrefix;
    }

    public boolean allowEditCache() { return mAllowEditCache; }

    public boolean allowDefaultUserlabel() { return mUseDefaultUserLabel; }

    public boolean allowDefaultPasswordlabel() { return mUseDefaultPaswordLabel; }

    public boolean allowDefaultDomainlabel() { return mUseDefaultDomainLabel; }

    public boolean allowDefaultPrefixlabel() { return mUseDefaultPrefixLabel; }

    public boolean isDomainConfigured() { return mDomainConfigured; }
    
    public String prefixDisplayText() { return mPrefixDisplayText; }

    public boolean usingPrefix() { return mUsingPrefix; }
    
    public String usernameDefaultValue() { return mUsernameDefaultValue; }

    public String passwordDefaultValue() { return mPasswordDefaultValue; }

    public String usernameDisplayText() { return mUsernameDisplayText; }
    
    public String domainDisplayText() { return mDomainDisplayText; }

    public String passwordDispalyText() { return mPasswordDisplayText; }

    public String accountDisplayText() { return mAccountDisplayText; }

    private ResourceData getAccountData( String key ) {
       return mAccountData.get(key);
    }

    /**
     * Holds the ResourceFile attribute of the username display-text element only; the other labels
     * keep their file in their own ResourceData entry, and setUpAutoAssignedAccounts can overwrite
     * this value.
     */
    public String getResourceFilename() { return mResourceFileName; }

    public boolean getIsAcaEnabled() { return mIsAcaEnabled; }
    /*
     * get resource information
     */
    public String getUsernameResourceId() {
       // Stays null when no username display-text element opened; the password, domain and prefix
       // lookups below follow the same pattern with their own keys.
       String val = null;
       ResourceData rdata = getAccountData("Username");
       if (rdata != null)
          val = rdata.getResourceId();
       return val;
    }
    
    public String getPasswordResourceId() {
       String val = null;
       ResourceData rdata = getAccountData("Password");
       if (rdata != null)
          val = rdata.getResourceId();
       return val;
    }
    
    public String getDomainResourceId() {
       String val = null;
       ResourceData rdata = getAccountData("Domain");
       if (rdata != null)
          val = rdata.getResourceId();
       return val;
    }
    
    public String getAccDescriptionResourceId() {
        // Unlike the other resource-id lookups, this one falls back to EMPTY_STRING rather than
        // null when no Description element was seen, so callers must test for emptiness, not null.
        String val = EMPTY_STRING;
        ResourceData rdata = getAccountData("Description");
        if (rdata != null)
          val = rdata.getResourceId();
        return val;
    }

    public String getPrefixResourceId() {
       String val = null;
       ResourceData rdata = getAccountData("Prefix");
       if (rdata != null)
          val = rdata.getResourceId();
       return val;
    }

    public String getAccountDescription() {
       return mAccountDescription;
    }

    /**
     * Can be null after parsing, because an Account element without a Name attribute overwrites
     * the empty default with the null attribute value.
     */
    public String getAccountName() {
        return mAccountName;
    }

    // getter for pre-auth validation field
    public boolean getIsPreAuthValidationEnabled() {
        return mIsPreAuthValidationEnabled;
    }

    /*
     * @see com.sollevel.data.XmlConfig#processXml(org.xmlpull.v1.XmlPullParser)
     */
    @Override
    protected boolean processXml(XmlPullParser parser) throws IOException, XmlPullParserException {
         // Never changes, so this method reports no failure through its return value; problems can
         // only leave as the declared exceptions.
         boolean retVal = true;

         switch (parser.getEventType()) {
         case XmlPullParser.START_TAG:
             // The label branches record the use-default flag here, before the element's text is
             // known, and the username, domain and password END_TAG branches read that flag to
             // decide whether to keep the text.
             if (isCurrentPath(USERNAME_DISPLAY_TEXT_PATH)) {
                mUseDefaultUserLabel = useDefaultResourceValue(parser);

                ResourceData data = new ResourceData();

                tmpValue = getAttributeValue(parser, RESOURCE_ID);
                data.setResourceId(tmpValue);

                tmpValue = getAttributeValue(parser, RESOURCE_FILE);
                data.setResourceFileName(tmpValue);
                // Only the username label updates the shared resource file name; the domain,
                // password, prefix and description branches store their file solely in their
                // ResourceData entry.
                mResourceFileName = tmpValue;

                mAccountData.put("Username", data);
  
             } else if (isCurrentPath(DOMAIN_DISPLAY_TEXT_PATH)) {
                mUseDefaultDomainLabel = useDefaultResourceValue(parser);

                ResourceData data = new ResourceData();

                tmpValue = getAttributeValue(parser, RESOURCE_ID);
                data.setResourceId(tmpValue);

                tmpValue = getAttributeValue(parser, RESOURCE_FILE);
                data.setResourceFileName(tmpValue);

                mAccountData.put("Domain", data);

             } else if (isCurrentPath(PASSWORD_DISPLAY_TEXT_PATH)) {
                mUseDefaultPaswordLabel = useDefaultResourceValue(parser);

                ResourceData data = new ResourceData();

                tmpValue = getAttributeValue(parser, RESOURCE_ID);
                data.setResourceId(tmpValue);

                tmpValue = getAttributeValue(parser, RESOURCE_FILE);
                data.setResourceFileName(tmpValue);

                mAccountData.put("Password", data);

             } else if (isCurrentPath(MASTER_ACCOUNT)) {
                //get account name
                mAccountName = getAttributeValue(parser, NAME);

             } else if (isCurrentPath(ACCOUNT_DESCRIPTION_PATH)) {
                ResourceData data = new ResourceData();

                tmpValue = getAttributeValue(parser, RESOURCE_ID);
                data.setResourceId(tmpValue);

                tmpValue = getAttributeValue(parser, RESOURCE_FILE);
                data.setResourceFileName(tmpValue);

                mAccountData.put("Description", data);

             } else if (isCurrentPath(DOMAIN_ELEMENT_PATH)) {

                 mDomainConfigured = true;

             } else if (isCurrentPath(PREFIX_DISPLAY_TEXT_PATH)) {
                  mUseDefaultPrefixLabel= useDefaultResourceValue(parser);

                  ResourceData data = new ResourceData();

                  tmpValue = getAttributeValue(parser, RESOURCE_ID);
                  data.setResourceId(tmpValue);

                  tmpValue = getAttributeValue(parser, RESOURCE_FILE);
                  data.setResourceFileName(tmpValue);

                  mAccountData.put("Prefix", data);

             } else if (isCurrentPath(ACA_PATH)){
                 // Only an Enabled value equal to yes ignoring case, such as "Yes" or "YES", turns
                 // ACA on; any other value leaves the flag as it was rather than clearing it.
                 if (StringUtil.null2Empty(getAttributeValue(parser, "Enabled")).equalsIgnoreCase("yes")) {
                     mIsAcaEnabled = true;
                 }
             }
             break;

         // Element text and boolean values are taken at the closing tag through getText and
         // getBoolean.
         case XmlPullParser.END_TAG:
            if (isCurrentPath(PREFIX_DEFAULT_VALUE_PATH)) {
               mPrefix = getText();
            } else if(isCurrentPath(DOMAIN_PATH)) {
               // Each closing Value appends, so the list keeps document order and duplicates, and
               // parsing a second document into the same instance adds to the existing entries.
               mDomainList.add(getText());
            } else if(isCurrentPath(SHOW_DOMAIN_PATH)) {
               mShowDomain = getBoolean();
            } else if(isCurrentPath(ALLOW_MODIFY_USERNAME_PATH)) {
               mAllowModifyUsername = getBoolean();
            } else if (isCurrentPath(ALLOW_MODIFY_DOMAIN_PATH)) {
               mAllowModifyDomain = getBoolean();
            } else if(isCurrentPath(ALLOW_MODIFY_PASSWORD_PATH)) {
               mAllowModifyPassword = getBoolean();
            } else if(isCurrentPath(PREFIX_SHOW_PATH)) {
               mUsingPrefix = true;
               mShowPrefix = getBoolean();
            } else if(isCurrentPath(PREFIX_ALLOW_MODIFY_PATH)) {
               mAllowModifyPrefix = getBoolean();
            } else if (isCurrentPath(PREFIX_DISPLAY_TEXT_PATH)) {
               // Prefix text is assigned unconditionally, unlike username, domain and password
               // below, which keep their previous text when their use-default flag was set at the
               // start tag.
               mPrefixDisplayText = getText();
            } else if (isCurrentPath(USERNAME_DEFAULT_VALUE_PATH)) {
               mUsernameDefaultValue = getText();
            } else if (isCurrentPath(PASSWORD_DEFAULT_VALUE_PATH)) {
               mPasswordDefaultValue = getText();
            } else if (isCurrentPath(USERNAME_DISPLAY_TEXT_PATH)) {
               // For example, with the flag true the element's text is ignored and
               // mUsernameDisplayText stays at its previous value, empty by default.
               if (!mUseDefaultUserLabel) {
                  mUsernameDisplayText = getText();
               }
            } else if (isCurrentPath(DOMAIN_DISPLAY_TEXT_PATH)) {
               if (!mUseDefaultDomainLabel) {
                  mDomainDisplayText = getText();
               }
            } else if (isCurrentPath(PASSWORD_DISPLAY_TEXT_PATH)) {
               if (!mUseDefaultPaswordLabel) {
                  mPasswordDisplayText = getText();
               }
            } else if (isCurrentPath(ALLOW_EDIT_CACHE_PATH)) {
               mAllowEditCache = getBoolean();
            } else if (isCurrentPath(AUTH_FORMAT_PATH)) {
               mAauthFormat = getText();
            } else if (isCurrentPath(ACCOUNT_DISPLAY_TEXT_PATH)) {
               mAccountDisplayText = getText();
            } else if (isCurrentPath(ACCOUNT_DESCRIPTION_PATH)) {
               mAccountDescription = getText();
            } else if (isCurrentPath(PREAUTHVALIDATION_PATH)){
                mIsPreAuthValidationEnabled = false;
                mIsPreAuthValidationEnabled = getBoolean();
            }
         // END_TAG falls through into this empty default, and every other event type, such as text
         // or document start and end, also lands here and is ignored.
         default:
         }
         return retVal;
    }

   /*
    * @ret will return the attribute value for the specified
    * attribute name in parser
    */
    private String getAttributeValue(XmlPullParser parser, String name)  {
      // Looks the attribute up by name with a null namespace, which XmlPullParser treats as not
      // checking the namespace, and yields null when the attribute is absent.
      return parser.getAttributeValue(null, name);
    }

    /**
     * Overwrites seven settings with caller values regardless of what was parsed and leaves the
     * domain list, display texts, default values and other show or modify flags untouched. Called
     * after parsing, it wins; a later parse would replace any of these settings whose element
     * appears. A null prefix or authFormat is stored as given.
     */
    public void setUpAutoAssignedAccounts(boolean allowModifyPrefix, String accountPrefix,
            boolean isDomainConfigured, boolean isAcaEnabled, 
            boolean isPreAuthValidationEnabled, String authFormat, String resourceFileName) {
        mDomainConfigured = isDomainConfigured;
        mPrefix = accountPrefix;
        mAllowModifyPrefix = allowModifyPrefix;
        mIsAcaEnabled = isAcaEnabled;
        mIsPreAuthValidationEnabled = isPreAuthValidationEnabled;
        mAauthFormat = authFormat;
        mResourceFileName = resourceFileName;
    }
}
