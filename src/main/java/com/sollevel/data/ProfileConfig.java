/*
 * Collects service URLs from a ProfileConfig XML document and exposes each one through a plain
 * getter. The constructor pairs every tag name with the ProfileConfig root into a two-entry path.
 * processXml acts only on end tags: it checks the current path against each of these paths in turn
 * and stores the element text in the matching field. Getters return whatever the last matching end
 * tag left, or null for an element the document did not contain.
 */
package com.sollevel.data;

import com.sollevel.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Package-private; one instance holds the values from one parse, since its fields are set but
 * never reset.
 */
class ProfileConfig extends XmlConfig{
    /**
     * Log tag for the parse error reported in processXml.
     */
    private static final String TAG = "OM.ProfileConfig";
    /**
     * Root element name; it is the first entry of every path built in the constructor.
     */
    private String PROFILE_CONFIG = "ProfileConfig";
    private String PROFILE_FINDER_URL = "ProfileFinderURL";
    /**
     * The element read here is PushRegistrationURL, and getGcmRegistrationURL returns its text.
     */
    private String GCM_REGISTRATION_URL = "PushRegistrationURL";
    /**
     * Matches PushAcknowledgmentURL, which getGcmAcknowledgmentURL returns.
     */
    private String GCM_ACKNOWLEDGMENT_URL = "PushAcknowledgmentURL";
    private String BLACK_LIST_URL = "BlackListURL";
    private String WHITE_LIST_URL = "WhiteListURL";
    private String LOGIN_URL = "LoginURL";
    private String ACTIVATION_LOGIN_URL = "ActivationLoginURL";
    private String UPDATE_URL = "UpdateURL";
    /**
     * The ActivationConfirmationURL text is stored in mActivationConfirmURL and returned by
     * getActivationRecordURL.
     */
    private String ACTIVATION_CONFIRMATION = "ActivationConfirmationURL";
    private String AUTHORIZATION_URL = "UserAuthorizationURL";
    private String SQM_CLIENT = "SQMClientURL";
    private String SQM_CONNECTION_QUALITY_URL = "SQMConnectionQualityURL";
    /**
     * Matches the element SQMFalsePositiveURL, which getSQMFalsePositiveURL returns.
     */
    private String SQM_POSIBLE_FP = "SQMFalsePositiveURL";
    private String SQM_CONNECTION_URL = "SQMConnectionURL";
    /**
     * The element name is just SQM; its text goes into mSQMFhisURL.
     */
    private String SQM_FHIS_URL = "SQM";
    private String ACTIVATION_SERVER_URL = "ActivationServerURL";
    /**
     * The element CredentialsCheck has no URL suffix, unlike most tags here.
     */
    private String CREDENTIALS_CHECK_URL = "CredentialsCheck";
    private String DYNAMIC_CODE_VALIDATION_URL = "DynamicCodeValidationURL";
    private String CFC_REGISTRATION_CHECK_URL = "CfcRegistrationCheckURL";
    private String ACA_MIGRATION_URL = "ACAMigrationURL";
    private String ACA_CRED_REISSUE_URL="ACACredReissueURL";
    private String ISEEL_VERIFICATION_URL="ISEELVerificationURL";
    private String TOKEN_VALIDATION_URL="TokenValidationURL";
    private String DIALERID_URL="DialerIdURL";
    private String DSREGISTRATION_URL="DSRegistrationURL";
    private String KRONOS_REST_APQUERY_API="KronosRestAPQueryAPI";
    private String KRONOS_REST_KEYEXCHANGE_API="KronosKeyExchangeURL";
    private String SDK_ACTIVATION_SERVER_URL="SDKActivationServerURL";
    /**
     * SDKVoucherActivationURL is matched through SDK_VOUCHER_ACTIVATION_URL_PATH.
     */
    private String SDK_VOUCHER_ACTIVATION_SERVER_URL = "SDKVoucherActivationURL";

    /**
     * Matches the element LogServiceURL, which getLogServiceUrl returns.
     */
    private String LOG_ANALYSIS_URL = "LogServiceURL";
    private String AM_IPASS_VALIDATE_URL = "AmiPassValidateURL";
    /**
     * The element AIDFeed also has no URL suffix.
     */
    private String AID_FEED_URL = "AIDFeed";
    /**
     * OAAuthServiceStartURL and the stop tag below feed the two OAA getters.
     */
    private String OAA_AUTH_REQUEST_URL = "OAAuthServiceStartURL";
    private String OAA_SESSION_STOP_URL = "OAAuthServiceStopURL";

    /**
     * Each value field stays null until its element's end tag is handled; a repeated element
     * overwrites the earlier value, so the last one wins.
     */
    private String mProfileFinderURL;
    private String mGcmRegistrationURL;
    private String mDSRegistrationURL;
    private String mKronosRestAPQueryAPI;
    private String mKronosRestKeyExchangeAPI;
    private String mSdkActivationServerUrl;
    private String mGcmAcknowledgmentURL;
    private String mBlackListURL;
    private String mWhiteListURL;
    private String mLoginURL;
    private String mActivationLoginURL;
    private String mUpdateURL;
    private String mActivationConfirmURL;
    private String mAuthorizationURL;
    private String mSQMClientURL;
    private String mSQMConnectionQualityURL;
    private String mSQMFalsePositiveURL;
    private String mSQMFhisURL;
    private String mActivationServerURL;
    private String mSQMConnectionURL;
    private String mCredentialsCheckURL;
    private String mDynamicCodeValidationURL;
	private String mCfcRegistrationCheckUrl;

    private String mAcaMigrationUrl;
    private String mAcaCredReissueUrl;
    private String mISEELVerificationURL;
    private String mTokenValidationURL;
    private String mDialerIdURL;
    private String mSdkVoucherActivationUrl;
    private String mLogServiceUrl;
    private String mAmiPassValidateURL;
    private String mAidFeedUrl;
    private String mOaaAuthRequestURL;
    private String mOaaSessionStopURL;

    /**
     * Each path is the root followed by one child, e.g. {ProfileConfig, LoginURL}. They are filled
     * in the constructor rather than where the tag strings are declared.
     */
    private String[] PROFILE_FINDER_PATH;
    private String[] GCM_REGISTRATION_PATH;
    private String[] GCM_ACKNOWLEDGMENT_PATH;
    private String[] BLACK_LIST_URL_PATH;
    private String[] WHITE_LIST_URL_PATH;
    private String[] LOGIN_URL_PATH;
    private String[] ACTIVATION_LOGIN_URL_PATH;
    private String[] UPDATE_URL_PATH;
    private String[] ACTIVATION_CONFIRMATION_PATH;
    private String[] AUTHORIZATION_URL_PATH;
    private String[] SQM_CLIENT_PATH;
    private String[] ACTIVATION_SERVER_PATH;
    private String[] CREDENTIALS_CHECK_PATH;
    private String[] DYNAMIC_CODE_VALIDATION_URL_PATH;
    private String[] CFC_REGISTRATION_CHECK_URL_PATH;

    private String[] SQM_CONNECTION_QUALITY_PATH;
    private String[] SQM_POSIBLE_FP_PATH;
    private String[] SQM_CONNECTION_URL_PATH;
    private String[] SQM_FHIS_URL_PATH;
    private String[] ACA_MIGRATION_URL_PATH;
    private String[] ACA_CRED_REISSUE_URL_PATH;
    private String[] ISEEL_VERIFICATION_URL_PATH;
    private String[] TOKEN_VALIDATION_URL_PATH;
    private String[] DIALERID_URL_PATH;
    private String[] DSREGISTRATION_URL_PATH;
    private String[] KRONOS_REST_APQUERY_API_PATH;
    private String[] KRONOS_REST_KEYEXCHANGE_API_PATH;
    private String[] SDK_ACTIVATION_SERVER_URL_PATH;
    private String[] SDK_VOUCHER_ACTIVATION_URL_PATH;
    private String[] LOG_ANALYSIS_URL_PATH;
    private String[] AM_IPASS_VALIDATE_PATH;
    private String[] AID_FEED_URL_PATH;
    private String[] OAA_AUTH_REQUEST_URL_PATH;
    private String[] OAA_SESSION_STOP_URL_PATH;

    /**
     * Instance field initializers, including the tag strings, run before this body, so each array
     * gets the actual names. For example, PROFILE_FINDER_PATH becomes {ProfileConfig,
     * ProfileFinderURL}.
     */
    ProfileConfig() {
        PROFILE_FINDER_PATH = new String[]{PROFILE_CONFIG, PROFILE_FINDER_URL};
        GCM_REGISTRATION_PATH = new String[]{PROFILE_CONFIG, GCM_REGISTRATION_URL};
        GCM_ACKNOWLEDGMENT_PATH = new String[]{PROFILE_CONFIG, GCM_ACKNOWLEDGMENT_URL};
        BLACK_LIST_URL_PATH = new String[]{PROFILE_CONFIG, BLACK_LIST_URL};
        WHITE_LIST_URL_PATH = new String[]{PROFILE_CONFIG, WHITE_LIST_URL};
        LOGIN_URL_PATH = new String[]{PROFILE_CONFIG, LOGIN_URL};
        ACTIVATION_LOGIN_URL_PATH = new String[]{PROFILE_CONFIG, ACTIVATION_LOGIN_URL};
        UPDATE_URL_PATH = new String[]{PROFILE_CONFIG, UPDATE_URL};
        ACTIVATION_CONFIRMATION_PATH = new String[]{PROFILE_CONFIG, ACTIVATION_CONFIRMATION};
        AUTHORIZATION_URL_PATH = new String[]{PROFILE_CONFIG, AUTHORIZATION_URL};
        SQM_CLIENT_PATH = new String[]{PROFILE_CONFIG, SQM_CLIENT};
        ACTIVATION_SERVER_PATH = new String[]{PROFILE_CONFIG, ACTIVATION_SERVER_URL};
        CREDENTIALS_CHECK_PATH = new String[]{PROFILE_CONFIG, CREDENTIALS_CHECK_URL};
        DYNAMIC_CODE_VALIDATION_URL_PATH = new String[]{PROFILE_CONFIG, DYNAMIC_CODE_VALIDATION_URL};
        CFC_REGISTRATION_CHECK_URL_PATH = new String[]{PROFILE_CONFIG, CFC_REGISTRATION_CHECK_URL};

        SQM_CONNECTION_QUALITY_PATH = new String[]{PROFILE_CONFIG, SQM_CONNECTION_QUALITY_URL};
        SQM_POSIBLE_FP_PATH = new String[]{PROFILE_CONFIG, SQM_POSIBLE_FP};
        SQM_CONNECTION_URL_PATH = new String[]{PROFILE_CONFIG, SQM_CONNECTION_URL};
        SQM_FHIS_URL_PATH = new String[]{PROFILE_CONFIG, SQM_FHIS_URL};
        ACA_MIGRATION_URL_PATH = new String[]{PROFILE_CONFIG, ACA_MIGRATION_URL};
        ACA_CRED_REISSUE_URL_PATH = new String[]{PROFILE_CONFIG, ACA_CRED_REISSUE_URL};
        ISEEL_VERIFICATION_URL_PATH = new String[]{PROFILE_CONFIG, ISEEL_VERIFICATION_URL};
        TOKEN_VALIDATION_URL_PATH = new String[]{PROFILE_CONFIG, TOKEN_VALIDATION_URL};
        DIALERID_URL_PATH = new String[]{PROFILE_CONFIG, DIALERID_URL};
        DSREGISTRATION_URL_PATH = new String[]{PROFILE_CONFIG, DSREGISTRATION_URL};
        KRONOS_REST_APQUERY_API_PATH = new String[]{PROFILE_CONFIG, KRONOS_REST_APQUERY_API};
        KRONOS_REST_KEYEXCHANGE_API_PATH = new String[]{PROFILE_CONFIG, KRONOS_REST_KEYEXCHANGE_API};
        SDK_ACTIVATION_SERVER_URL_PATH = new String[]{PROFILE_CONFIG, SDK_ACTIVATION_SERVER_URL};
        // The voucher path uses the SDK_VOUCHER_ACTIVATION_SERVER_URL tag string,
        // SDKVoucherActivationURL.
        SDK_VOUCHER_ACTIVATION_URL_PATH = new String[]{PROFILE_CONFIG, SDK_VOUCHER_ACTIVATION_SERVER_URL};
        LOG_ANALYSIS_URL_PATH = new String[]{PROFILE_CONFIG, LOG_ANALYSIS_URL};
        AM_IPASS_VALIDATE_PATH = new String[]{PROFILE_CONFIG, AM_IPASS_VALIDATE_URL};
        AID_FEED_URL_PATH = new String[]{PROFILE_CONFIG, AID_FEED_URL};
        OAA_AUTH_REQUEST_URL_PATH = new String[]{PROFILE_CONFIG, OAA_AUTH_REQUEST_URL};
        OAA_SESSION_STOP_URL_PATH = new String[]{PROFILE_CONFIG, OAA_SESSION_STOP_URL};
    }
    /**
     * Reads only the event the parser is currently on and never advances the parser.
     */
    @Override
    protected boolean processXml(XmlPullParser parser) throws IOException {
        int parserEvent;
        try {
            // A failure in getEventType lands in the catch below instead of propagating, so the
            // signature lists only IOException.
            parserEvent = parser.getEventType();
            switch (parserEvent) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                // Start tags carry nothing needed, since every value is read from element text at
                // the matching end tag.
                case XmlPullParser.START_TAG:
                    break;
                // Tests the current path against each known path in turn and stops at the first
                // match. Every path differs in its second entry, so at most one branch can match,
                // and an unknown tag matches none and is skipped.
                case XmlPullParser.END_TAG:
                    if (isCurrentPath(PROFILE_FINDER_PATH)) {
                        // For example, closing ProfileFinderURL under ProfileConfig stores that
                        // element's text here.
                        mProfileFinderURL = getText();
                    } else if (isCurrentPath(LOGIN_URL_PATH)) {
                        mLoginURL = getText();
                    } else if (isCurrentPath(ACTIVATION_LOGIN_URL_PATH)) {
                        mActivationLoginURL = getText();
                    } else if (isCurrentPath(UPDATE_URL_PATH)) {
                        mUpdateURL = getText();
                    } else if (isCurrentPath(ACTIVATION_CONFIRMATION_PATH)) {
                        mActivationConfirmURL = getText();
                    } else if (isCurrentPath(AUTHORIZATION_URL_PATH)) {
                        mAuthorizationURL = getText();
                    } else if (isCurrentPath(SQM_CLIENT_PATH)) {
                        mSQMClientURL = getText();
                    } else if (isCurrentPath(SQM_CONNECTION_QUALITY_PATH)) {
                        mSQMConnectionQualityURL = getText();
                    } else if (isCurrentPath(SQM_POSIBLE_FP_PATH)) {
                        mSQMFalsePositiveURL = getText();
                    } else if (isCurrentPath(SQM_CONNECTION_URL_PATH)) {
                        mSQMConnectionURL = getText();
                    } else if (isCurrentPath(SQM_FHIS_URL_PATH)) {
                        mSQMFhisURL = getText();
                    } else if (isCurrentPath(ACTIVATION_SERVER_PATH)) {
                        mActivationServerURL = getText();
                    } else if (isCurrentPath(CREDENTIALS_CHECK_PATH)){
                        mCredentialsCheckURL = getText();
                    } else if (isCurrentPath(DYNAMIC_CODE_VALIDATION_URL_PATH)){
                        mDynamicCodeValidationURL = getText();
                    } else if (isCurrentPath(CFC_REGISTRATION_CHECK_URL_PATH)){
                    	mCfcRegistrationCheckUrl = getText();
                    } else if (isCurrentPath(ACA_MIGRATION_URL_PATH)){
                        mAcaMigrationUrl= getText();
                    } else if (isCurrentPath(ACA_CRED_REISSUE_URL_PATH)){
                        mAcaCredReissueUrl= getText();
                    } else if (isCurrentPath(GCM_REGISTRATION_PATH)) {
                        // The Push tags come after the ACA checks in the chain; the order does not
                        // change results, because the paths never overlap.
                        mGcmRegistrationURL = getText();
                    } else if (isCurrentPath(GCM_ACKNOWLEDGMENT_PATH)) {
                        mGcmAcknowledgmentURL = getText();
                    } else if (isCurrentPath(BLACK_LIST_URL_PATH)) {
                        mBlackListURL = getText();
                    }  else if (isCurrentPath(WHITE_LIST_URL_PATH)) {
                        mWhiteListURL = getText();
                    }else if (isCurrentPath(ISEEL_VERIFICATION_URL_PATH)) {
                        mISEELVerificationURL = getText();
                    } else if (isCurrentPath(TOKEN_VALIDATION_URL_PATH)) {
                        mTokenValidationURL = getText();
                    } else if (isCurrentPath(DIALERID_URL_PATH)) {
                        mDialerIdURL = getText();
                    }else if (isCurrentPath(DSREGISTRATION_URL_PATH)) {
                        mDSRegistrationURL = getText();
                    }else if (isCurrentPath(KRONOS_REST_APQUERY_API_PATH)) {
                        mKronosRestAPQueryAPI = getText();
                    } else if (isCurrentPath(KRONOS_REST_KEYEXCHANGE_API_PATH)) {
                        mKronosRestKeyExchangeAPI = getText();
                    }else if (isCurrentPath(SDK_ACTIVATION_SERVER_URL_PATH)){
                        mSdkActivationServerUrl = getText();
                    }else if (isCurrentPath(SDK_VOUCHER_ACTIVATION_URL_PATH)){
                        mSdkVoucherActivationUrl = getText();
                    } else if (isCurrentPath(LOG_ANALYSIS_URL_PATH)){
                        mLogServiceUrl = getText();
                    } else if (isCurrentPath(AM_IPASS_VALIDATE_PATH)){
                        mAmiPassValidateURL = getText();
                    } else if (isCurrentPath(AID_FEED_URL_PATH)){
                        mAidFeedUrl = getText();
                    } else if (isCurrentPath(OAA_AUTH_REQUEST_URL_PATH)) {
                        mOaaAuthRequestURL = getText();
                    } else if (isCurrentPath(OAA_SESSION_STOP_URL_PATH)) {
                        mOaaSessionStopURL = getText();
                    }
                    break;
                case XmlPullParser.END_DOCUMENT:
                    break;
                default:
                    break;
            }
        } catch (XmlPullParserException e) {
            // Only the exception message is logged; values stored by earlier events remain, and
            // this event is dropped.
            Log.e(TAG, "XmlPullParserException: ", e.getMessage());
        }
        // True is returned in every case, including after a logged parse error.
        return true;
    }

    /**
     * The getters below return null for any element the parsed document lacked, and for every
     * element before any parse.
     */
    public String getProfileFinderURL() {
        return mProfileFinderURL;
    }

    /**
     * Value from LoginURL; the next getter reads ActivationLoginURL.
     */
    public String getLoginURL() {
        return mLoginURL;
    }

    public String getActivationLoginURL() {
        return mActivationLoginURL;
    }

    /**
     * Value from UpdateURL.
     */
    public String getUpdateURL() {
        return mUpdateURL;
    }

    /**
     * Returns the text of ActivationConfirmationURL, although the method name says Record.
     */
    public String getActivationRecordURL() {
        return mActivationConfirmURL;
    }

    /**
     * Value from UserAuthorizationURL.
     */
    public String getUserAuthorizationURL() {
        return mAuthorizationURL;
    }

    /**
     * Value from SQMClientURL.
     */
    public String getSQMClientURL() {
        return mSQMClientURL;
    }

    /**
     * Value from ActivationServerURL.
     */
    public String getmActivationServerURL() {
        return mActivationServerURL;
    }

    /**
     * Value from CredentialsCheck.
     */
    public String getCredentialsCheckURL() {
        return mCredentialsCheckURL;
    }
    /**
     * Value from DynamicCodeValidationURL.
     */
    public String getDynamicCodeValidationURL() {
        return mDynamicCodeValidationURL;
    }
    /**
     * Value from CfcRegistrationCheckURL.
     */
    public String getCFCRegistrationChekURL() {
        return mCfcRegistrationCheckUrl;
    }
    /**
     * Value from ACAMigrationURL; the reissue getter below reads ACACredReissueURL.
     */
    public String getACAMigrationURL(){
        return mAcaMigrationUrl;
    }
    public String getACACredReissueURL(){
        return mAcaCredReissueUrl;
    }
    /**
     * The two Gcm getters return the PushRegistrationURL and PushAcknowledgmentURL texts
     * respectively.
     */
    public String getGcmRegistrationURL(){return mGcmRegistrationURL; }
    public String getGcmAcknowledgmentURL(){return mGcmAcknowledgmentURL; }
    /**
     * The SQM getters map to SQMConnectionQualityURL and SQMFalsePositiveURL here, and further
     * down to SQMConnectionURL and, for getSQMFhisURL, the bare SQM element.
     */
    public String getSQMConnectionQualityURL(){ return mSQMConnectionQualityURL;}
    public String getSQMFalsePositiveURL(){ return mSQMFalsePositiveURL;}
    /**
     * The black and white list URLs come from BlackListURL and WhiteListURL.
     */
    public String getBlackListURL(){ return mBlackListURL;}
    public String getWhiteListURL(){ return mWhiteListURL;}
    /**
     * Value from ISEELVerificationURL.
     */
    public String getISEELVerificationURL(){return mISEELVerificationURL;}
    /**
     * Value from TokenValidationURL.
     */
    public String getTokenValidationURL(){return mTokenValidationURL;}
    /**
     * Value from DialerIdURL.
     */
    public String getDialerIdURL(){return mDialerIdURL;}
    /**
     * Value from DSRegistrationURL.
     */
    public String getDSRegistrationURL() { return mDSRegistrationURL; }
    /**
     * The two Kronos getters read KronosRestAPQueryAPI and KronosKeyExchangeURL; the second tag
     * has no Rest in its name.
     */
    public String getKronosRestAPQueryAPI(){ return mKronosRestAPQueryAPI; }
    public String getKronosRestKeyExchangeAPI(){ return mKronosRestKeyExchangeAPI; }
    /**
     * The SDK getters read SDKActivationServerURL and SDKVoucherActivationURL.
     */
    public String getSdkActivationServerUrl(){ return mSdkActivationServerUrl; }
    public String getSdkVoucherActivationUrl(){return mSdkVoucherActivationUrl;}
    /**
     * Value from LogServiceURL.
     */
    public String getLogServiceUrl(){ return mLogServiceUrl; }
    public String getSQMConnectionURL(){ return mSQMConnectionURL; }
    /**
     * Returns the text of the element named SQM.
     */
    public String getSQMFhisURL(){ return mSQMFhisURL; }
    /**
     * Value from AmiPassValidateURL.
     */
    public String getAmiPassValidateURL() { return mAmiPassValidateURL; }
    /**
     * Value from AIDFeed.
     */
    public String getAidFeedUrl() { return mAidFeedUrl; }
    /**
     * The OAA getters read OAAuthServiceStartURL and OAAuthServiceStopURL.
     */
    public String getOaaAuthRequestURL()    { return mOaaAuthRequestURL; }
    public String getOaaSessionStopURL()    { return mOaaSessionStopURL; }
}
