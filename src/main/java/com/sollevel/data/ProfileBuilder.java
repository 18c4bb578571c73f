/*
 * Builds server endpoint URLs by taking URL templates from a bundled profile config resource and
 * replacing a placeholder token, such as "@PROFILE_SERVER/", with a server base value. The
 * constructor parses both bundled raw XML resources once. For most URL getters, a non-empty value
 * in the optional custom server config wins over the bundled server config. Data-collector URLs
 * and the AID feed URL are instead computed by setter methods and cached in fields, so their
 * getters return null until the matching setter has run. Profile and company IDs fall back to
 * bundled defaults while unset.
 */
package com.sollevel.data;

import android.content.Context;

import com.sollevel.R;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * A helper class that build url strings for various servers.
 *
 */

class ProfileBuilder {

    /**
     * Log tag passed to every Log call in this class.
     */
    private String   TAG              	        = "OM.ProfileBuilder";
    /**
     * Null until setProfileId is called; while null, getProfileID returns the bundled default ID.
     */
    private String   mProfileID;					
    /**
     * Null until setCompanyId is called; while null, getCompanyID returns the bundled default ID.
     */
    private String   mCompanyID;						
    private String   PARAM_PROFILESTRING        = "@PROFILE_SERVER/";
    private String   PARAM_DATACOLLECTORSTRING  = "@DATA_COLLECTOR_SERVER/";
    private String   PARAM_ACTIVATIONSERVERSTRING = "@ACTIVATION_SERVER/";
    private String   PARAM_ACTIVATIONLOGSTRING = "@ACTIVATION_LOG_SERVER/";
    private String   PARAM_GCMREGSTRING = "@GCM_REG_SERVER/";
    private String   PARAM_KRONOSSERVER = "@KRONOS_SERVER/";
    private String   PARAM_AIDSERVER = "@AID_SERVER/";
    private String   PARAM_LOG_ANALYSIS_SERVER = "@LOG_ANALYSIS_SERVER/";
    private String   AM_IPASS_SEVER = "@AM_IPASS_SEVER/";
    private String OAA_SERVER = "@OAA_SERVER/";

    /**
     * Cached URLs written only by the set... methods below; each stays null until its setter runs,
     * and a later change to the custom config does not refresh them.
     */
    private String   mISEELVerificationURL;		
    private String   mAidFeedUrl;		
    private String   mSQMClientURL;	
    private String   mSQMFalsePositiveURL;	
    private String   mSQMConnectionQualityURL;	
    private String   mSQMConnectionURL;	
    private String   mSQMFhisUrl;
    /**
     * Filled from R.raw.profileconfig; holds the URL templates that contain the placeholder
     * tokens.
     */
    private ProfileConfig mProfileConfig = new ProfileConfig();
    /**
     * Filled from R.raw.serverconfig; holds the bundled server base values and the default profile
     * and company IDs.
     */
    private ServerConfig mServerConfig = new ServerConfig();
    /**
     * Optional per-field override of mServerConfig; a field is used only when it is non-null and
     * non-empty.
     */
    private ServerConfig mCustomServerConfig = null;

    /**
     * Loads both resources immediately; read and parse failures are logged rather than thrown, so
     * the configs may be only partly filled afterwards.
     */
    public ProfileBuilder(Context context) {
        loadProfile(context);
    }

    /**
     * Any exception from opening or parsing is logged by message only. The finally block closes
     * the stream even on failure; if openRawResource threw, inputStream is still null, which
     * close() tolerates.
     */
    private void readProfileConfig(Context context) {
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(R.raw.profileconfig);
            mProfileConfig.readXML(inputStream);
        } catch (Exception e) {
            Log.e(TAG, "Exception: ", e.getMessage());
        } finally {
            close(inputStream);
        }
    }
    /**
     * Same pattern as readProfileConfig, but for the server config resource.
     */
    private void readServerConfig(Context context) {
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(R.raw.serverconfig);
            mServerConfig.readXML(inputStream);
        } catch (Exception e) {
            Log.e(TAG, "Exception: ", e.getMessage());
        } finally {
            close(inputStream);
        }
    }

    /**
     * Both read methods already catch their own errors, so this catch mainly covers building the
     * profileInfo string, whose replace calls throw if a template or server value is null. It
     * keeps the constructor from failing in that case.
     */
    private void loadProfile(Context context) {
        try {
            readProfileConfig(context);
            readServerConfig(context);

            // Runs before any SQM setter, so the SQMClientURL part of this log line shows "null".
            Log.v(TAG, profileInfo());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    /**
     * Passing null restores the bundled values for getters that read the config on each call.
     * Cached URLs keep their old values until their setters are called again.
     */
    void setCustomServerConfig( ServerConfig customServerConfig ) {
        mCustomServerConfig = customServerConfig;
    }

    /**
     * Passing null restores the bundled default; an empty string is kept as given.
     */
    public void setProfileId(String profileId) {
        mProfileID = profileId;
    }

    public void setCompanyId(String companyId) {
        mCompanyID = companyId;
    }

    /**
     * Returns the custom hostname when it is non-empty; otherwise returns the bundled value
     * unchecked, which may itself be null or empty.
     */
    public String getDefaultHSFHostname() {
        String defaultHSFHostname = mServerConfig.getDefaultHSFHostname();
        if ( mCustomServerConfig != null && !StringUtil.isNullOrEmpty(mCustomServerConfig.getDefaultHSFHostname()) ) {
            defaultHSFHostname = mCustomServerConfig.getDefaultHSFHostname();
        }
        return defaultHSFHostname;
    }

    /**
     * Caches the result of the private getSQMClientURL(String) precedence.
     */
    public void setSQMClientURL(String url) {
        mSQMClientURL = getSQMClientURL(url);
    }

    public void setSQMConnectionQualityURL(String url) {
        mSQMConnectionQualityURL = getSQMConnectionQualityURL(url);
    }

    /**
     * One-argument overload that follows the custom, caller, bundled precedence. The no-argument
     * overload further down uses only the bundled data collector.
     */
    public void setSQMFalsePositiveURL(String url) {
        mSQMFalsePositiveURL = getSQMFalsePositiveURL(url);
    }

    public void setISEELVerificationURL(String url) {
        mISEELVerificationURL = getISEELVerificationURL(url);
    }

    public String getSQMConnectionQualityURL() {
        return mSQMConnectionQualityURL;
    }

    public String getSQMFalsePositiveURL() {
        return mSQMFalsePositiveURL;
    }

    /**
     * Precedence: a custom data collector substituted into the template comes first; next, the
     * caller's url is returned as given, without the template; last, the bundled data collector is
     * substituted. For example, with no custom config and url "x", the result is "x".
     */
    private String getSQMClientURL(String url) {
        String sqmClient = mProfileConfig.getSQMClientURL();
        String dataCollector = getCustomServerConfigDataCollectorUrl();
        if ( !StringUtil.isNullOrEmpty(dataCollector) ) {
            return sqmClient.replace(PARAM_DATACOLLECTORSTRING, dataCollector);
        } else if ( !StringUtil.isNullOrEmpty(url) ) {
            return url;
        } else {
            return getBundledDataCollectorUrl(sqmClient);
        }
    }

    /**
     * Returns "" rather than null when there is no usable override, so callers test the result
     * with isNullOrEmpty.
     */
    private String getCustomServerConfigDataCollectorUrl() {
        String dataCollector = "";
        if ( null != mCustomServerConfig && !StringUtil.isNullOrEmpty(mCustomServerConfig.getDataCollector()) ) {
            dataCollector = mCustomServerConfig.getDataCollector();
        }
        return dataCollector;
    }

    /**
     * Same contract as getCustomServerConfigDataCollectorUrl, for the AID server.
     */
    private String getCustomServerConfigAidServerUrl() {
        String aidServerUrl = "";
        if ( null != mCustomServerConfig && !StringUtil.isNullOrEmpty(mCustomServerConfig.getAidServer()) ) {
            aidServerUrl = mCustomServerConfig.getAidServer();
        }
        return aidServerUrl;

    }

    /**
     * Returns "" when either the template or the bundled AID server is null; otherwise it
     * substitutes the AID placeholder.
     */
    private String getBundledAidServerUrl(String url) {
        String aidServerURL = mServerConfig.getAidServer();
        if (url == null || aidServerURL == null) {
            return "";
        }
        return url.replace(PARAM_AIDSERVER, aidServerURL);
    }

    /**
     * Returns "" when either the template or the bundled data collector is null; otherwise it
     * substitutes the data-collector placeholder.
     */
    private String getBundledDataCollectorUrl(String url) {
        String dataCollectorURL = mServerConfig.getDataCollector();
        if (url == null || dataCollectorURL == null) {
            return "";
        }

        return url.replace(PARAM_DATACOLLECTORSTRING, dataCollectorURL);
    }

    /**
     * Same three-step precedence as getSQMClientURL(String), applied to the connection-quality
     * template.
     */
    private String getSQMConnectionQualityURL(String url) {
        String sqmConnectionQuality = mProfileConfig.getSQMConnectionQualityURL();
        String dataCollector = getCustomServerConfigDataCollectorUrl();
        if (!StringUtil.isNullOrEmpty(dataCollector)) {
            return sqmConnectionQuality.replace(PARAM_DATACOLLECTORSTRING, dataCollector);
        } else if (!StringUtil.isNullOrEmpty(url)) {
            return url;
        } else {
            return getBundledDataCollectorUrl(sqmConnectionQuality);
        }
    }

    /**
     * Same three-step precedence, applied to the false-positive template.
     */
    private String getSQMFalsePositiveURL(String url) {
        String sqmfpURL = mProfileConfig.getSQMFalsePositiveURL();
        String dataCollector = getCustomServerConfigDataCollectorUrl();
        if (!StringUtil.isNullOrEmpty(dataCollector)) {
            return sqmfpURL.replace(PARAM_DATACOLLECTORSTRING, dataCollector);
        } else if (!StringUtil.isNullOrEmpty(url)) {
            return url;
        } else {
            return getBundledDataCollectorUrl(sqmfpURL);
        }
    }

    /**
     * Same three-step precedence, applied to the ISEEL verification template.
     */
    private String getISEELVerificationURL(String url) {
        String iseelVerificationURL = mProfileConfig.getISEELVerificationURL();
        String dataCollector = getCustomServerConfigDataCollectorUrl();
        if (!StringUtil.isNullOrEmpty(dataCollector)) {
            return iseelVerificationURL.replace(PARAM_DATACOLLECTORSTRING, dataCollector);
        } else if (!StringUtil.isNullOrEmpty(url)) {
            return url;
        } else {
            return getBundledDataCollectorUrl(iseelVerificationURL);
        }
    }

    /**
     * Not cached, so each call reflects the current custom config. The activation server replaces
     * the activation placeholder in the profile-finder template.
     */
    public String getProfileFinderURL() {
        String profileFinderURL = mProfileConfig.getProfileFinderURL();
        String activationServerURL = mServerConfig.getActivationServer();
        if (null != mCustomServerConfig && !StringUtil.isNullOrEmpty(mCustomServerConfig.getActivationServer())) {
            activationServerURL = mCustomServerConfig.getActivationServer();
        }
        return profileFinderURL.replace(PARAM_ACTIVATIONSERVERSTRING, activationServerURL);
    }

    /**
     * Fills the profile-server placeholder in the login template, preferring a non-empty custom
     * profile server.
     */
    public String getLoginURL() {
        String loginURL = mProfileConfig.getLoginURL();
        String profileServerURL = mServerConfig.getProfileServer();
        if (null != mCustomServerConfig && !StringUtil.isNullOrEmpty(mCustomServerConfig.getProfileServer())) {
            profileServerURL = mCustomServerConfig.getProfileServer();
        }
        return loginURL.replace(PARAM_PROFILESTRING, profileServerURL);
    }

    /**
     * Activation-server substitution into the activation login template.
     */
    public String getActivationLoginURL() {
        String loginURL = mProfileConfig.getActivationLoginURL();
        String activationServerURL = mServerConfig.getActivationServer();
        if (null != mCustomServerConfig && !StringUtil.isNullOrEmpty(mCustomServerConfig.getActivationServer())) {
            activationServerURL = mCustomServerConfig.getActivationServer();
        }
        return loginURL.replace(PARAM_ACTIVATIONSERVERSTRING, activationServerURL);
    }

    /**
     * Fills the activation placeholder in the profile config's update template, not a dedicated
     * PIN template.
     */
    public String getProfilePinURL() {
        String pinURL = mProfileConfig.getUpdateURL();
        String activationServerURL = mServerConfig.getActivationServer();
        if (null != mCustomServerConfig && !StringUtil.isNullOrEmpty(mCustomServerConfig.getActivationServer())) {
            activationServerURL = mCustomServerConfig.getActivationServer();
        }
        return pinURL.replace(PARAM_ACTIVATIONSERVERSTRING, activationServerURL);
    }

    /**
     * Activation-server substitution into the activation server URL template.
     */
    public String getActivationServerURL() {
        String activationURL = mProfileConfig.getmActivationServerURL();
        String activationServerURL = mServerConfig.getActivationServer();
        if (null != mCustomServerConfig && !StringUtil.isNullOrEmpty(mCustomServerConfig.getActivationServer())) {
            activationServerURL = mCustomServerConfig.getActivationServer();
        }
        return activationURL.replace(PARAM_ACTIVATIONSERVERSTRING, activationServerURL);
    }

    /**
     * Activation-server substitution into the credentials-check template.
     */
    public String getCredentialsCheckURL() {
        String credentialsCheckURL = mProfileConfig.getCredentialsCheckURL();
        String activationServerURL = mServerConfig.getActivationServer();
        if (null != mCustomServerConfig && !StringUtil.isNullOrEmpty(mCustomServerConfig.getActivationServer())) {
            activationServerURL = mCustomServerConfig.getActivationServer();
        }
        return credentialsCheckURL.replace(PARAM_ACTIVATIONSERVERSTRING, activationServerURL);
    }

    /**
     * Uses the dynamic-code validation template with the activation server.
     */
    public String getDynamicCodeActivationURL() {
        String dynamicCodeActivationURL = mProfileConfig.getDynamicCodeValidationURL();
        String activationServerURL = mServerConfig.getActivationServer();
        if (null != mCustomServerConfig && !StringUtil.isNullOrEmpty(mCustomServerConfig.getActivationServer())) {
            activationServerURL = mCustomServerConfig.getActivationServer();
        }
        return dynamicCodeActivationURL.replace(PARAM_ACTIVATIONSERVERSTRING, activationServerURL);
    }

    /**
     * Reads the server value before the template, unlike its siblings; the result is the same,
     * because both reads happen before the override check.
     */
    public String getCfcRegistrationCheckURL() {
        String activationServerURL = mServerConfig.getActivationServer();
        String cfcRegistrationCheckURL = mProfileConfig.getCFCRegistrationChekURL();
        if (null != mCustomServerConfig && !StringUtil.isNullOrEmpty(mCustomServerConfig.getActivationServer())) {
            activationServerURL = mCustomServerConfig.getActivationServer();
        }

        return cfcRegistrationCheckURL.replace(PARAM_ACTIVATIONSERVERSTRING, activationServerURL);
    }

    /**
     * Activation-server substitution into the ACA migration template.
     */
    public String getACAMigrationURL() {
        String activationServerURL = mServerConfig.getActivationServer();
        String acaMigrationURL = mProfileConfig.getACAMigrationURL();
        if (null != mCustomServerConfig && !StringUtil.isNullOrEmpty(mCustomServerConfig.getActivationServer())) {
            activationServerURL = mCustomServerConfig.getActivationServer();
        }

        return acaMigrationURL.replace(PARAM_ACTIVATIONSERVERSTRING, activationServerURL);
    }

    /**
     * Activation-server substitution into the ACA credential reissue template.
     */
    public String getACACredReissueURL() {
        String activationServerURL = mServerConfig.getActivationServer();
        String acaCredReissueURL = mProfileConfig.getACACredReissueURL();
        if (null != mCustomServerConfig && !StringUtil.isNullOrEmpty(mCustomServerConfig.getActivationServer())) {
            activationServerURL = mCustomServerConfig.getActivationServer();
        }

        return acaCredReissueURL.replace(PARAM_ACTIVATIONSERVERSTRING, activationServerURL);
    }

    /**
     * Uses the profile server, not the activation server, for the activation record template.
     */
    public String getActivationRecordPostURL() {
        String activationRecordPostURL = mProfileConfig.getActivationRecordURL();
        String profileServerURL = mServerConfig.getProfileServer();
        if (null != mCustomServerConfig && !StringUtil.isNullOrEmpty(mCustomServerConfig.getProfileServer())) {
            profileServerURL = mCustomServerConfig.getProfileServer();
        }

        return activationRecordPostURL.replace(PARAM_PROFILESTRING, profileServerURL);
    }

    /**
     * Fills the GCM registration placeholder, preferring a non-empty custom GCM registration
     * server.
     */
    public String getGcmRegistrationPostURL() {
        String gcmRegURL = mProfileConfig.getGcmRegistrationURL();
        String gcmRegServerURL = mServerConfig.getGcmRegistrationServer();
        if (null != mCustomServerConfig && !StringUtil.isNullOrEmpty(mCustomServerConfig.getGcmRegistrationServer())) {
            gcmRegServerURL = mCustomServerConfig.getGcmRegistrationServer();
        }
        return gcmRegURL.replace(PARAM_GCMREGSTRING, gcmRegServerURL);
    }

    /**
     * Uses the same GCM registration server as getGcmRegistrationPostURL, but with the
     * acknowledgment template.
     */
    public String getGcmAcknowledgmentPostURL() {
        String gcmAckURL = mProfileConfig.getGcmAcknowledgmentURL();
        String gcmRegServerURL = mServerConfig.getGcmRegistrationServer();
        if (null != mCustomServerConfig && !StringUtil.isNullOrEmpty(mCustomServerConfig.getGcmRegistrationServer())) {
            gcmRegServerURL = mCustomServerConfig.getGcmRegistrationServer();
        }
        return gcmAckURL.replace(PARAM_GCMREGSTRING, gcmRegServerURL);
    }

    /**
     * Profile-server substitution into the blacklist template.
     */
    public String getBlackListURL() {
        String blackListURL = mProfileConfig.getBlackListURL();
        String profileServerURL = mServerConfig.getProfileServer();
        if (null != mCustomServerConfig && !StringUtil.isNullOrEmpty(mCustomServerConfig.getProfileServer())) {
            profileServerURL = mCustomServerConfig.getProfileServer();
        }
        return blackListURL.replace(PARAM_PROFILESTRING, profileServerURL);
    }

    /**
     * Profile-server substitution into the whitelist template.
     */
    public String getwhiteListURL() {
        String whiteListURL = mProfileConfig.getWhiteListURL();
        String profileServerURL = mServerConfig.getProfileServer();
        if (null != mCustomServerConfig && !StringUtil.isNullOrEmpty(mCustomServerConfig.getProfileServer())) {
            profileServerURL = mCustomServerConfig.getProfileServer();
        }
        return whiteListURL.replace(PARAM_PROFILESTRING, profileServerURL);
    }

    /**
     * Profile-server substitution into the user authorization template.
     */
    public String getAuthorizationURL() {
        String authURL = mProfileConfig.getUserAuthorizationURL();
        String profileServerURL = mServerConfig.getProfileServer();
        if (null != mCustomServerConfig && !StringUtil.isNullOrEmpty(mCustomServerConfig.getProfileServer())) {
            profileServerURL = mCustomServerConfig.getProfileServer();
        }
        return authURL.replace(PARAM_PROFILESTRING, profileServerURL);
    }


    /**
     * Returns the cached value, which is null until one of the setSQMClientURL overloads runs.
     */
    public String getSQMClientURL() {
        return mSQMClientURL;
    }

    /**
     * Only null triggers the fallback; an empty ID set by the caller is returned as is.
     */
    public String getProfileID() {
        if (mProfileID == null) {
            return mServerConfig.getDefaultProfileID();
        }
        return mProfileID;
    }

    /**
     * Same null-only fallback as getProfileID, using the bundled default company ID.
     */
    public String getCompanyID() {
        if (mCompanyID == null) {
            return mServerConfig.getDefaultCompanyID();
        }
        return mCompanyID;
    }

    /**
     * Cached value, null until setISEELVerificationURL has run.
     */
    public String getISEELVerificationURL() {
        return mISEELVerificationURL;
    }

    /**
     * Activation-server substitution into the token validation template.
     */
    public String getTokenValidationURL() {
        String tokenValidationURL = mProfileConfig.getTokenValidationURL();
        String activationServerURL = mServerConfig.getActivationServer();
        if (null != mCustomServerConfig && !StringUtil.isNullOrEmpty(mCustomServerConfig.getActivationServer())) {
            activationServerURL = mCustomServerConfig.getActivationServer();
        }
        return tokenValidationURL.replace(PARAM_ACTIVATIONSERVERSTRING, activationServerURL);
    }

    /**
     * Activation-server substitution into the dialer ID template.
     */
    public String getDialerIdURL() {
        String dialerIdURL = mProfileConfig.getDialerIdURL();
        String activationServerURL = mServerConfig.getActivationServer();
        if (null != mCustomServerConfig && !StringUtil.isNullOrEmpty(mCustomServerConfig.getActivationServer())) {
            activationServerURL = mCustomServerConfig.getActivationServer();
        }

        return dialerIdURL.replace(PARAM_ACTIVATIONSERVERSTRING, activationServerURL);
    }

    /**
     * Fills the Kronos placeholder in the query API template, preferring a non-empty custom Kronos
     * REST server.
     */
    public String getKronosRestAPQueryApi() {
        String kronosRestAPQueryURL = mProfileConfig.getKronosRestAPQueryAPI();
        String kronosRestAPIServerURL = mServerConfig.getKronosRestServer();
        if (null != mCustomServerConfig && !StringUtil.isNullOrEmpty(mCustomServerConfig.getKronosRestServer())) {
            kronosRestAPIServerURL = mCustomServerConfig.getKronosRestServer();
        }

        return kronosRestAPQueryURL.replace(PARAM_KRONOSSERVER, kronosRestAPIServerURL);
    }

    /**
     * Same Kronos server selection as getKronosRestAPQueryApi, with the key-exchange template.
     */
    public String getKronosKeyExchangeUrl() {
        String kronosKeyExchangeUrl = mProfileConfig.getKronosRestKeyExchangeAPI();
        String kronosRestAPIServerURL = mServerConfig.getKronosRestServer();
        if (null != mCustomServerConfig && !StringUtil.isNullOrEmpty(mCustomServerConfig.getKronosRestServer())) {
            kronosRestAPIServerURL = mCustomServerConfig.getKronosRestServer();
        }

        return kronosKeyExchangeUrl.replace(PARAM_KRONOSSERVER, kronosRestAPIServerURL);
    }


    /**
     * Considers the custom activation server only when the template itself is non-empty. With an
     * empty template the result is "" whichever server is chosen.
     */
    public String getDSRegistrationURL() {
        String dsRegistrationURL = mProfileConfig.getDSRegistrationURL();
        String activationServer = mServerConfig.getActivationServer();
        if (!StringUtil.isNullOrEmpty(dsRegistrationURL) && mCustomServerConfig != null &&
                !StringUtil.isNullOrEmpty(mCustomServerConfig.getActivationServer())) {
            activationServer = mCustomServerConfig.getActivationServer();
        }
        return dsRegistrationURL.replace(PARAM_ACTIVATIONSERVERSTRING, activationServer);
    }
    /**
     * Activation-server substitution into the SDK activation template.
     */
    public String getSdkActivationServerUrl() {
        String sdkActivationURL = mProfileConfig.getSdkActivationServerUrl();
        String activationServerURL = mServerConfig.getActivationServer();
        if (null != mCustomServerConfig && !StringUtil.isNullOrEmpty(mCustomServerConfig.getActivationServer())) {
            activationServerURL = mCustomServerConfig.getActivationServer();
        }
        return sdkActivationURL.replace(PARAM_ACTIVATIONSERVERSTRING, activationServerURL);

    }
    /**
     * Activation-server substitution into the SDK voucher activation template.
     */
    public String getSdkVoucherActivationUrl() {
        String sdkVoucherActivationURL = mProfileConfig.getSdkVoucherActivationUrl();
        String activationServerURL = mServerConfig.getActivationServer();
        if (null != mCustomServerConfig && !StringUtil.isNullOrEmpty(mCustomServerConfig.getActivationServer())) {
            activationServerURL = mCustomServerConfig.getActivationServer();
        }
        return sdkVoucherActivationURL.replace(PARAM_ACTIVATIONSERVERSTRING, activationServerURL);
    }
    /**
     * Logs the bundled default IDs, not the values set through setProfileId or setCompanyId.
     */
    private String profileInfo() {
        StringBuilder sb = new StringBuilder();

        sb.append("ProfileFinderURL = " + getProfileFinderURL());
        sb.append(" LoginURL = " + getLoginURL());
        sb.append(" UpdateURL = " + getProfilePinURL());
        sb.append(" ActivationConfirmationURL = " + getActivationRecordPostURL());
        sb.append(" SQMClientURL = " + getSQMClientURL());
        sb.append(" ActivationServerURL = " + getActivationServerURL());
        sb.append(" ProfileID = " + mServerConfig.getDefaultProfileID());
        sb.append(" CompanyID = " + mServerConfig.getDefaultCompanyID());

        return sb.toString();
    }

    /**
     * Null-safe; a failure while closing is logged and not rethrown.
     */
    private void close(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "IOException: ", e.getMessage());
            }
        }
    }

    /**
     * Returns a raw server value with no template substitution. The custom value wins when it is
     * non-empty.
     */
    public String getKronosDnsHostNameSuffix() {
        String dnsHostNameSuffix = mServerConfig.getKronosDnsServer();
        if (mCustomServerConfig != null && !StringUtil.isNullOrEmpty(mCustomServerConfig.getKronosDnsServer())) {
            dnsHostNameSuffix = mCustomServerConfig.getKronosDnsServer();
        }
        return dnsHostNameSuffix;
    }
    /**
     * Fills the log analysis placeholder, preferring a non-empty custom log service server.
     */
    public String getLogServiceUrl() {
        String logServiceURL = mProfileConfig.getLogServiceUrl();
        String logService = mServerConfig.getLogServiceServer();
        if (null != mCustomServerConfig && !StringUtil.isNullOrEmpty(mCustomServerConfig.getLogServiceServer())) {
            logService = mCustomServerConfig.getLogServiceServer();
        }
        return logServiceURL.replace(PARAM_LOG_ANALYSIS_SERVER, logService);
    }

    /**
     * Substitutes the amiPass validate server for its own token, preferring a non-empty custom
     * value.
     */
    public String getAmiPassValidateURL() {
        String amiPassValidateURL = mProfileConfig.getAmiPassValidateURL();
        String amiPassValidateServerURL = mServerConfig.getAmiPassValidateServer();
        if( null != mCustomServerConfig && !StringUtil.isNullOrEmpty(mCustomServerConfig.getAmiPassValidateServer()) ) {
            amiPassValidateServerURL = mCustomServerConfig.getAmiPassValidateServer();
        }
        return amiPassValidateURL.replace(AM_IPASS_SEVER, amiPassValidateServerURL);
    }

    /**
     * Takes no URL argument, so the precedence has only two steps: the custom AID server, then the
     * bundled one.
     */
    public void setAidFeedUrl() {
        mAidFeedUrl = getAidFeedURL();
    }

    public String getAidFeedUrl() {
        return mAidFeedUrl;
    }

    /**
     * A non-empty custom AID server is substituted directly. Otherwise getBundledAidServerUrl is
     * used, which yields "" when the template or bundled server is missing.
     */
    private String getAidFeedURL() {
        String aidFeedURL = mProfileConfig.getAidFeedUrl();
        String aidServerURL = getCustomServerConfigAidServerUrl();
        if ( !StringUtil.isNullOrEmpty(aidServerURL) ) {
            return aidFeedURL.replace(PARAM_AIDSERVER, aidServerURL);
        }
        return getBundledAidServerUrl(aidFeedURL);
    }

    /**
     * Same three-step precedence as getSQMClientURL(String), but computed inline and stored
     * straight into mSQMConnectionURL.
     */
    public void setSQMConnectionUrl(String url) {
        String sqmConnection = mProfileConfig.getSQMConnectionURL();
        String dataCollector = getCustomServerConfigDataCollectorUrl();
        if (!StringUtil.isNullOrEmpty(dataCollector)) {
            mSQMConnectionURL =  sqmConnection.replace(PARAM_DATACOLLECTORSTRING, dataCollector);
        } else if (!StringUtil.isNullOrEmpty(url)) {
            mSQMConnectionURL =  url;
        } else {
            mSQMConnectionURL = getBundledDataCollectorUrl(sqmConnection);
        }
    }

    /**
     * Same three-step precedence, stored into mSQMFhisUrl.
     */
    public void setSQMFhisUrl(String url) {
        String sqmFhisURL = mProfileConfig.getSQMFhisURL();
        String dataCollector = getCustomServerConfigDataCollectorUrl();
        if (!StringUtil.isNullOrEmpty(dataCollector)) {
            mSQMFhisUrl = sqmFhisURL.replace(PARAM_DATACOLLECTORSTRING, dataCollector);
        } else if (!StringUtil.isNullOrEmpty(url)) {
            mSQMFhisUrl = url;
        } else {
            mSQMFhisUrl = getBundledDataCollectorUrl(sqmFhisURL);
        }

    }

    /**
     * Fills the OAA placeholder in the auth request template, preferring a non-empty custom OAA
     * server.
     */
    public String getOaaAuthRequestUrl() {
        String oaaAPIServerURL = mProfileConfig.getOaaAuthRequestURL();
        String oaaServerURL = mServerConfig.getOaaServer();
        if (mCustomServerConfig != null && !StringUtil.isNullOrEmpty(mCustomServerConfig.getOaaServer())) {
            oaaServerURL = mCustomServerConfig.getOaaServer();
        }

        return oaaAPIServerURL.replace(OAA_SERVER, oaaServerURL);
    }

    /**
     * Same OAA server selection, with the session-stop template.
     */
    public String getOaaSessionStopUrl() {
        String oaaSessionStopURL = mProfileConfig.getOaaSessionStopURL();
        String oaaServerURL = mServerConfig.getOaaServer();
        if (mCustomServerConfig != null && !StringUtil.isNullOrEmpty(mCustomServerConfig.getOaaServer())) {
            oaaServerURL = mCustomServerConfig.getOaaServer();
        }

        return oaaSessionStopURL.replace(OAA_SERVER, oaaServerURL);
    }

    /**
     * Null until one of the setSQMConnectionUrl overloads has assigned it.
     */
    public String getSQMConnectionUrl() {
        return mSQMConnectionURL;
    }

    /**
     * Null until one of the setSQMFhisUrl overloads has assigned it.
     */
    public String getSQMFhisUrl() {
        return mSQMFhisUrl;
    }
    
    /**
     * No-argument overload that ignores the custom config and any caller URL, using only the
     * bundled data collector.
     */
    public void setSQMFalsePositiveURL() {
        mSQMFalsePositiveURL = getDefaultSQMFalsePositiveURL();
    }

    /**
     * Returns null when the template is missing, so the cached field becomes null rather than
     * keeping its previous value.
     */
    private String getDefaultSQMFalsePositiveURL() {
       String sqmfpURL = mProfileConfig.getSQMFalsePositiveURL();
 
       if (sqmfpURL != null)
           return sqmfpURL.replace(PARAM_DATACOLLECTORSTRING, mServerConfig.getDataCollector());
       else
           return null;
    }   

    /**
     * Bundled-only counterpart of setSQMClientURL(String); the custom data collector is not
     * consulted.
     */
    public void setSQMClientURL() {
        mSQMClientURL = getDefaultSQMClientURL();
    }

    /**
     * Unlike getDefaultSQMFalsePositiveURL, there is no null check on the template here.
     */
    private String getDefaultSQMClientURL() {
        String sqmClientURL = mProfileConfig.getSQMClientURL();

        return sqmClientURL.replace(PARAM_DATACOLLECTORSTRING, mServerConfig.getDataCollector());
    }



    /**
     * Bundled-only counterpart of setSQMConnectionQualityURL(String).
     */
    public void setSQMConnectionQualityURL() {
        mSQMConnectionQualityURL = getDefaultSQMConnectionQualityURL();
    }

    private String getDefaultSQMConnectionQualityURL() {
        String sqmConnectionQuality = mProfileConfig.getSQMConnectionQualityURL();

        return sqmConnectionQuality.replace(PARAM_DATACOLLECTORSTRING, mServerConfig.getDataCollector());
    }

    /**
     * When the template is null, mSQMConnectionURL is left unchanged rather than cleared. It
     * substitutes only the bundled data collector.
     */
    public void setSQMConnectionUrl() {
        String sqmConnectionURL = mProfileConfig.getSQMConnectionURL();

        if (sqmConnectionURL != null)
            mSQMConnectionURL = sqmConnectionURL.replace(PARAM_DATACOLLECTORSTRING, mServerConfig.getDataCollector());
    }

    /**
     * Bundled-only variant; like setSQMConnectionUrl(), it leaves mSQMFhisUrl unchanged when the
     * template is null.
     */
    public void setSQMFhisUrl() {
        String sqmFhisURL = mProfileConfig.getSQMFhisURL();

        if (sqmFhisURL != null)
            mSQMFhisUrl = sqmFhisURL.replace(PARAM_DATACOLLECTORSTRING, mServerConfig.getDataCollector());
    }
}
