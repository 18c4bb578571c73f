/*
 * Builds the identity (NAI) and password values a client sends when it authenticates to a network
 * described by a network record. One of several constructors fixes the NAI format, the provider
 * prefix and suffix, the password mode and optional EAP tunnel formats. getAuthCreds then picks
 * one of three password sources: a generated dynamic password, SPAP-encrypted credentials, or the
 * stored plain password. It fills a caller-supplied map under the NAI, PASSWORD and OUTER_NAI
 * keys. For X8021 the inner identity comes from the EAP inner tunnel format when an EAP account is
 * set, and OUTER_NAI falls back to the inner NAI when no outer value is produced.
 */
package com.sollevel.auth;

import android.content.Context;

import com.cytaren.aca.AcaDynamicPasswordJni;
import com.cytaren.aca.IPasswordGenerator;
import com.cytaren.iSEEL.ISEELHelper;
import com.sollevel.conn.Credentials;
import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.data.Config;
import com.sollevel.data.IpassNwRecord;
import com.sollevel.data.UserPref;
import com.sollevel.data.eap.CredentialType;
import com.sollevel.data.eap.InnerTunnelFormat;
import com.sollevel.data.eap.OuterTunnelFormat;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.util.NaiString;
import com.sollevel.util.StringUtil;

import java.util.ArrayList;
import java.util.Map;

/*
 * This class manages a hotspot record.
 * Its functions include creating NAI strings before authentication
 * and keeping track of the authentication method.
 */
public class AuthNetworkRecord {

    private static final String TAG = "OM.AuthRecord";

    /**
     * Map keys under which getAuthCreds stores its results; callers read the identity and password
     * back by these constants.
     */
    public static final String NAI = "NAI";
    public static final String PASSWORD = "PASSWORD";

    /**
     * getAuthCreds fills this key whenever it succeeds, either with the outer tunnel identity or,
     * when that is null, with the same value stored under NAI.
     */
    public static final String OUTER_NAI = "OUTER_NAI";

    private final IpassNwRecord mRecord;
    /**
     * Starts as the access type derived from the record; the X8021 value routes getAuthCreds to
     * the inner tunnel path, and requiresCreds switches on it.
     */
    private EnumAuthenticationMethod mAuthMethod;
    private boolean mEnabled = true;

    /**
     * Provider prefix and suffix handed to NaiString; null constructor arguments become "" so
     * later string building never sees null.
     */
    private final String mNwPrefix;
    private final String mNwSuffix;

    /**
     * NAI format template; when it is empty, createNAI falls back to the EAP inner tunnel format,
     * if one exists.
     */
    private String mAuthFormat;

    private boolean mNetworkUSIDEnabled;
    private final boolean mISEELEnabled;
    private final IpassNwRecord.EnumNwPasswordMode mNwPasswordMode;
    /**
     * Stays false for the first constructor and its delegate unless setRequiresNAI is called, and
     * in that case createNAI returns "".
     */
    private boolean mRequiresNAI = false;
    private boolean mIsThemisProbe; // whether this is a Themis probe record
    private boolean mIsThemisUserProbe; // whether this is a Themis user probe record

    /**
     * Set only by the EAP constructor; otherwise null, and every helper that reads it checks for
     * null first or is reached only after such a check.
     */
    private EAPCredentials mEapCredentials;

    /**
     * Minimal record: NAI building stays off, so every NAI it produces is "", while the password
     * mode is still read from the record.
     */
    public AuthNetworkRecord(IpassNwRecord nwRecord) {
        mRecord = nwRecord;
        mAuthMethod = NetworkUtil.getAccessType(nwRecord.getAuthMethod());
        mNwPrefix = "";
        mNwSuffix = "";
        mAuthFormat = "";
        mNetworkUSIDEnabled = false;
        mISEELEnabled = false;
        mNwPasswordMode = nwRecord.getPasswordMode();
        mIsThemisProbe = false;
        mIsThemisUserProbe = false;
    }

    /**
     * NAI-producing record with EAP tunnel formats; mISEELEnabled is forced false, so the
     * getAuthCreds overload that computes canDoISEELAuth never takes the encrypted path for it.
     */
    public AuthNetworkRecord(IpassNwRecord nwRecord, String naiFormat, String account,
            InnerTunnelFormat innerTunnelFormat, OuterTunnelFormat outerTunnelFormat,
            String nwPrefix, String nwSuffix, boolean networkUSIDEnabled) {
        mRequiresNAI = true;
        mRecord = nwRecord;
        mAuthMethod = NetworkUtil.getAccessType(nwRecord.getAuthMethod());

        mNwPrefix = (nwPrefix == null) ? "" : nwPrefix;
        mNwSuffix = (nwSuffix == null) ? "" : nwSuffix;
        mAuthFormat = naiFormat;

        mEapCredentials = new EAPCredentials(account, innerTunnelFormat, outerTunnelFormat);

        mNetworkUSIDEnabled = networkUSIDEnabled;

        mNwPasswordMode = mRecord.getPasswordMode();
        mISEELEnabled = false;
        mIsThemisProbe = false;
        mIsThemisUserProbe = false;
    }

    /**
     * NAI-producing record without EAP formats; iSEEL enablement is read from the record and both
     * probe flags are taken as given.
     */
    public AuthNetworkRecord(IpassNwRecord nwRecord, String naiFormat, String nwPrefix, String nwSuffix, boolean networkUSIDEnabled,
            boolean isThemisProbe, boolean isThemisUserProbe) {

        mRequiresNAI = true;
        mRecord = nwRecord;
        mAuthMethod = NetworkUtil.getAccessType(nwRecord.getAuthMethod());

        mNwPrefix = (nwPrefix == null) ? "" : nwPrefix;
        mNwSuffix = (nwSuffix == null) ? "" : nwSuffix;
        mAuthFormat = naiFormat;

        mNetworkUSIDEnabled = networkUSIDEnabled;
        mISEELEnabled = mRecord.isISEELEnabled();
        mNwPasswordMode = mRecord.getPasswordMode();
        mIsThemisProbe = isThemisProbe;
        mIsThemisUserProbe = isThemisUserProbe;
    }

    /**
     * Reuses the minimal constructor, so NAI building stays off, and only the user-probe flag is
     * changed afterwards.
     */
    public AuthNetworkRecord(IpassNwRecord nwRecord, boolean isThemisUserProbe) {
        this(nwRecord);
        mIsThemisUserProbe = isThemisUserProbe;
    }

    /**
     * Record-less instance that formats NAIs from explicit settings; the auth method is Unknown,
     * so requiresCreds returns false and getAuthCreds uses createNAI rather than the X8021 path.
     */
    public AuthNetworkRecord(boolean isiSEELEnabled, boolean networkUSIDEnabled, String naiFormat, IpassNwRecord.EnumNwPasswordMode nwPasswordMode) {

        mRequiresNAI = true;
        mRecord = null;
        mAuthMethod = EnumAuthenticationMethod.Unknown;

        mNwPrefix = "";
        mNwSuffix = "";
        mAuthFormat = naiFormat;

        mNetworkUSIDEnabled = networkUSIDEnabled;
        mISEELEnabled = isiSEELEnabled;
        mNwPasswordMode = nwPasswordMode;
        mIsThemisProbe = false;
    }

    public boolean getNetworkUSIDEnabled() {
        return mNetworkUSIDEnabled;
    }

    public IpassNwRecord getNwRecord() {
        return mRecord;
    }

    // Fills authCreds with the password and NAI values for the chosen auth method (dynamic pwd, iSEEL or plain pwd)
    public boolean getAuthCreds(IPasswordGenerator aca, Context ctx, Config cfg, UserPref userpref, String endPointUrl, String userInputUsername, String userInputPassword, Credentials creds, Map<String, String> authCreds, String simInfo, String simNonce,
            String simAutsValue) {

        // Evaluates canDoISEELAuth(ctx) once and passes it on, so the password step and the NAI
        // steps see the same value.
        return getAuthCreds(aca, ctx, cfg, userpref, endPointUrl, userInputUsername, userInputPassword, creds, canDoISEELAuth(ctx), authCreds, simInfo, simNonce, simAutsValue);
    }

    /**
     * Returns false only when creds is null or SPAP encryption fails; in both cases nothing is
     * added to authCreds. On success PASSWORD, NAI and OUTER_NAI are all set.
     */
    public boolean getAuthCreds(IPasswordGenerator aca, Context ctx, Config cfg, UserPref userpref, String endPointUrl, String userInputUsername, String userInputPassword, Credentials creds, boolean canDoISEELAuth, Map<String, String> authCreds,
            String simInfo, String simNonce, String simAutsValue) {

        boolean rc = false;
        if (creds != null) {
            boolean dynPwdRequired = false;
            String eccuname = null;
            Log.i(TAG, "getAuthCreds for Network=", (mRecord == null ? "" : mRecord.getSsid()), ", iSEELEnabled=",
                    mISEELEnabled, ", canDoISEELAuth=", canDoISEELAuth, ", PasswordMode=", mNwPasswordMode);
            // Precedence: DynPwd mode wins over the encrypted path, which wins over the stored
            // plain password; eccuname stays null except on the encrypted path.
            if (mNwPasswordMode == IpassNwRecord.EnumNwPasswordMode.DynPwd) {
                dynPwdRequired = true;
                String pwd = getDynamicPassword(aca, cfg, userpref, ctx, userInputPassword, userInputUsername);
                authCreds.put(PASSWORD, pwd);
                Log.i(TAG, "Dynamic password generated, client will do dynamic password authentication");
                rc = true;
            } else if (canDoISEELAuth) {
                ArrayList<StringBuilder> encryptedData = new ArrayList<StringBuilder>();
                // rc is assigned inside the condition; on success encryptedData holds two
                // builders, index 0 the encrypted username and index 1 the encrypted password.
                if (rc = getISEELAuthCreds(userInputUsername, userInputPassword, creds, encryptedData, simInfo, simNonce,
                        simAutsValue)) {

                    // The encrypted username is not stored directly; it reaches the NAI as
                    // eccuname through createNAI or the tunnel formats.
                    eccuname = encryptedData.get(0).toString();
                    String encryptedPwd = encryptedData.get(1).toString();
                    authCreds.put(PASSWORD, encryptedPwd);
                }
            } else {
                rc = true;
                authCreds.put(PASSWORD, creds.getPassword());
            }
            // Only the encryption branch can reach here with rc false.
            if (!rc) {
                Log.i(TAG, "Failed to form NAI");
            } else {
                String nai = "";
                // For 802.1X the inner tunnel identity is used; other methods get a plain NAI.
                if (mAuthMethod == EnumAuthenticationMethod.X8021) {
                    nai = getInnerNaiValue(ctx, cfg, endPointUrl, creds, canDoISEELAuth, eccuname, dynPwdRequired);
                } else {
                    nai = createNAI(cfg, canDoISEELAuth, dynPwdRequired, endPointUrl, creds.getCustomerPrefix(),
                            creds.getUsername(), creds.getDomain(), eccuname, mNwPrefix, mNwSuffix);
                }
                authCreds.put(NAI, nai);

                // Computed even for non-X8021 methods; without EAP credentials it yields null, so
                // OUTER_NAI then equals NAI.
                String outerNaiString = getOuterTunnelIdentity(ctx, cfg, canDoISEELAuth, dynPwdRequired, endPointUrl, creds,
                        eccuname);
                // Null means no outer format is configured or its credential type is neither
                // USER_SPECIFIED nor DEFINED_SOURCE.
                if (outerNaiString != null) {
                    authCreds.put(OUTER_NAI, outerNaiString);
                } else {
                    authCreds.put(OUTER_NAI, nai);
                }
            }
        } else {
            Log.i(TAG, "No credentials to form NAI");
        }
        return rc;
    }

    // In case an EAP account is set, the inner tunnel format is used.
    private String getInnerNaiValue(Context ctx, Config cfg, String endPointUrl, Credentials creds, boolean canDoISEELAuth,
            String eccuname, boolean dynPwdAuth) {

        String retString = null;
        // A null or empty account selects a plain NAI with empty prefix and suffix; so neither
        // branch applies the provider prefix or suffix to the inner identity.
        if (mEapCredentials != null && !StringUtil.isNullOrEmpty(mEapCredentials.mAccount)) {

            retString = getInnerTunnelIdentity(cfg, canDoISEELAuth, dynPwdAuth, endPointUrl, creds, eccuname);
        } else {

            retString = createNAI(cfg, canDoISEELAuth, dynPwdAuth, endPointUrl, creds.getCustomerPrefix(),
                    creds.getUsername(), creds.getDomain(), eccuname, "", "");
        }
        return retString;
    }

    /**
     * Used by createNAI only when mAuthFormat is empty; a missing or empty inner format value
     * leaves the NaiString format unset.
     */
    private void setInnerTunnelFormat(NaiString naiString) {
        if (mEapCredentials != null && mEapCredentials.mInnerTunnelFormat != null) {
            String innerTunnelFormat = mEapCredentials.mInnerTunnelFormat.getValue();
            if (!StringUtil.isNullOrEmpty(innerTunnelFormat)) {
                naiString.setAuthFormat(innerTunnelFormat);
            }
        }
    }

    private String getInnerTunnelIdentity(Config cfg, boolean canDoISEELAuth, boolean dynPwdAuth, String endPointUrl, Credentials creds,
            String eccuname) {
        // Creating string for Inner tunnel format for new credential source
        String retUserID = "";
        // Reached only after getInnerNaiValue has confirmed mEapCredentials and a non-empty
        // account; prefix and suffix are passed as empty strings.
        retUserID = mEapCredentials.mInnerTunnelFormat.getNaiString(cfg, canDoISEELAuth, dynPwdAuth,
                endPointUrl,
                creds.getCustomerPrefix(),
                creds.getUsername(),
                creds.getDomain(),
                eccuname,
                "", "",
                mNetworkUSIDEnabled);
        return retUserID;
    }

    // Returns the outer tunnel identity, or null if no outer tunnel format applies.
    private String getOuterTunnelIdentity(Context ctx, Config cfg, boolean canDoISEELAuth, boolean dynPwdAuth, String endPointUrl, Credentials creds,
            String eccuname) {
        String retString = null;
        if (mEapCredentials != null && mEapCredentials.mOuterTunnelFormat != null) {

            // Creating string for Outer tunnel format for new credential source
            OuterTunnelFormat outerFormat = mEapCredentials.mOuterTunnelFormat;
            CredentialType type = outerFormat.getCredentialType();
            // USER_SPECIFIED uses the configured value verbatim as the outer identity, whatever
            // the credentials are.
            if (type == CredentialType.USER_SPECIFIED) {

                retString = outerFormat.getValue();
            } else if (type == CredentialType.DEFINED_SOURCE) {

                // With an account, the outer format builds the string itself and, unlike the inner
                // identity, includes the provider prefix and suffix.
                if (!StringUtil.isNullOrEmpty(mEapCredentials.mAccount)) {

                    Log.i(TAG, "account defined, must be campus network");
                    retString = outerFormat.getNaiString(cfg, canDoISEELAuth, dynPwdAuth,
                            endPointUrl,
                            creds.getCustomerPrefix(),
                            creds.getUsername(),
                            creds.getDomain(),
                            eccuname,
                            mNwPrefix, mNwSuffix,
                            mNetworkUSIDEnabled);
                } else {

                    // No EAP account: fall back to a plain NAI string.
                    retString = createNAI(cfg, canDoISEELAuth, dynPwdAuth, endPointUrl,
                            creds.getCustomerPrefix(),
                            creds.getUsername(),
                            creds.getDomain(),
                            eccuname,
                            mNwPrefix, mNwSuffix);
                }
            } else {

                // Any other credential type yields null, which makes getAuthCreds reuse the inner
                // NAI.
                retString = null;
            }
        }
        return retString;
    }

    /**
     * Both branches pass the stored ACA secret and user auth token from userpref and the Android
     * platform identifier to the generator. The session prefix is read from the UserPref
     * singleton, not from the userpref argument.
     */
    public String getDynamicPassword(IPasswordGenerator aca, Config config, UserPref userpref, Context ctx, String userInputUsername, String userInputPassword) {
        String aca_secret = userpref.getAcaSecret();
        String userAuthToken = userpref.getAcaUserAuthToken();
        AcaDynamicPasswordJni.PLATFORM_IDENTIFIER platform = AcaDynamicPasswordJni.PLATFORM_IDENTIFIER.eANDROID;
        String sessionIDPrefix = UserPref.getInstance(ctx).getSessionIdentifierPrefix();
        // Only a session prefix exactly equal to "1M" selects getOTPPassword; null, empty or any
        // other prefix selects getDynamicPassword.
        if (!StringUtil.isNullOrEmpty(sessionIDPrefix) && sessionIDPrefix.equals("1M")) {
            String pwd = aca.getOTPPassword(userAuthToken, aca_secret, platform.getValue(), userInputUsername,
                    userInputPassword);

            // NOTE: in beta mode, note that an OTP was generated
            if (Config.getInstance(ctx).isBetaCustomer()) {
                Log.i(TAG, "otp generated");
            }

            return pwd;
        } else {
            String dynamicPwd = aca.getDynamicPassword(userAuthToken, aca_secret, platform.getValue(), userInputUsername,
                    userInputPassword);

            // NOTE: in beta mode, note that a dynamic password was generated
            if (config.isBetaCustomer()) {
                Log.i(TAG, "dynpwd generated");
            }

            return dynamicPwd;
        }
    }

    /**
     * obj is built in a fixed order: stored username, stored password, user-input username,
     * user-input password, then simInfo, simNonce and simAutsValue, at indexes 0 to 6.
     */
    private boolean getISEELAuthCreds(String userInputUsername, String userInputPassword, Credentials creds, ArrayList<StringBuilder> encryptedData,
            String simInfo, String simNonce,
            String simAutsValue) {
        boolean isSuccess = true;

        ArrayList<String> obj = new ArrayList<String>();

        // Store Original creds into object array
        obj.add(creds.getUsername());
        obj.add(creds.getPassword());

        // Store passed creds into object array
        obj.add(userInputUsername);
        obj.add(userInputPassword);

        obj.add(simInfo);
        obj.add(simNonce);
        obj.add(simAutsValue);

        // Create and Store Encrypted username and password buffers into object array
        StringBuilder encryptedUname = new StringBuilder();
        StringBuilder encryptedPwd = new StringBuilder();

        // The empty builders are added before the call so SPAPEncrypt can fill them in place;
        // getAuthCreds reads index 0 as the username and index 1 as the password.
        encryptedData.add(encryptedUname);
        encryptedData.add(encryptedPwd);

        // Call SPAPEncrypt function to get the encrypted username and password
        isSuccess = ISEELHelper.SPAPEncrypt(obj, encryptedData);

        if (isSuccess) {
            Log.i("", "SPAP encryption Success");
        } else {
            Log.e("", "SPAP encryption Failure");
        }

        return isSuccess;
    }

    // NAI template with placeholder values
    private String getNaiStringRepresentation(Context ctx) {
        // Fills every field with a literal ##...## token instead of real values, so
        // toString(Context) shows the shape of the NAI without exposing credentials. The record's
        // prefix and suffix are still applied.
        return createNAI(ctx, canDoISEELAuth(ctx), mNwPasswordMode == IpassNwRecord.EnumNwPasswordMode.DynPwd, "##USID##", "##CUSTPREFIX##", "##USERNAME##", "##DOMAIN##",
                "##ISEELUNAME##");
    }

    /**
     * Resolves the Config singleton from the context and applies this record's provider prefix and
     * suffix.
     */
    private String createNAI(Context context, boolean canDoISEELAuth, boolean dynPwdRequired, String uniqueSID, String customerPrefix, String username, String domain, String iseelUname) {
        Config cfg = Config.getInstance(context);
        return createNAI(cfg, canDoISEELAuth, dynPwdRequired, uniqueSID, customerPrefix, username, domain, iseelUname, mNwPrefix, mNwSuffix);
    }

    private String createNAI(Config cfg, boolean canDoISEELAuth, boolean dynPwdRequired, String uniqueSID, String customerPrefix, String username, String domain, String iseelUname,
            String nwPrefix, String nwSuffix) {

        String nai = "";
        // With mRequiresNAI false no NaiString is built and "" is returned, whatever the
        // arguments.
        if (mRequiresNAI) {

            NaiString naiString = new NaiString();
            // An explicit NAI format takes precedence over the EAP inner tunnel format.
            if (!mAuthFormat.isEmpty()) {
                naiString.setAuthFormat(mAuthFormat);
            } else {
                setInnerTunnelFormat(naiString);
            }
            naiString.setNetworkUSIDEnabled(mNetworkUSIDEnabled);
            naiString.setUniqueSID(uniqueSID);
            naiString.setCustomerPrefix(customerPrefix);
            naiString.setUserName(username);
            naiString.setEccUserName(iseelUname);
            naiString.setDomain(domain);
            naiString.setProviderPrefix(nwPrefix);
            naiString.setProviderSuffix(nwSuffix);
            naiString.setiSEELEnabled(canDoISEELAuth);
            naiString.setDynPasswordAuthEnabled(dynPwdRequired);

            nai = naiString.naiString(cfg);
        }

        return nai;
    }

    public boolean canDoISEELAuth(Context ctx) {
        // Both the record-level flag and the global helper must report enabled; either one off
        // disables the encrypted path.
        return mISEELEnabled && ISEELAccessHelper.getInstance(ctx).isISEELEnabled();
    }

    public IpassNwRecord.EnumNwPasswordMode getNwPasswordMode() {
        return mNwPasswordMode;
    }

    public void setAuthMethod(EnumAuthenticationMethod authMethod) {
        mAuthMethod = authMethod;
    }

    public EnumAuthenticationMethod getAuthMethod() {
        return mAuthMethod;
    }

    public String getDirId() {
        return mRecord.getDirectoryId();
    }

    public String toString(Context context) {
        // Prefixes the template with the auth method name, e.g. an X8021 record with NAI building
        // off gives X8021-"".
        return mAuthMethod.name() + "-\"" + getNaiStringRepresentation(context) + "\"";
    }

    public void setEnabled(boolean value) {
        mEnabled = value;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean requiresCreds() {
        boolean res = false;

        // Only these seven methods need credentials; any other value, Unknown included, gives
        // false.
        switch (mAuthMethod) {
        case FLT1:
        case FLT2:
        case PRP1:
        case CG:
        case GC:
        case GIS:
        case X8021:
            res = true;
            break;
        default:
            res = false;
            break;
        }

        return res;
    }

    public boolean isThemisProbe() {
        return mIsThemisProbe;
    }

    public void setThemisProbe(boolean isThemisProbe) {
        mIsThemisProbe = isThemisProbe;
    }

    public boolean isThemisUserProbe() {
        return mIsThemisUserProbe;
    }

    public void setThemisUserProbe(boolean isThemisUserProbe) {
        mIsThemisUserProbe = isThemisUserProbe;
    }

    public EAPCredentials getEapCredentials() {
        return mEapCredentials;
    }

    public void setNetworkUSIDEnabled(boolean networkUSIDEnabled) {
        this.mNetworkUSIDEnabled = networkUSIDEnabled;
    }

    /**
     * Turning this off makes createNAI return "" for every later NAI, including those built from
     * tunnel fallbacks.
     */
    public void setRequiresNAI(boolean requiresNAI) {
        this.mRequiresNAI = requiresNAI;
    }

    /**
     * Despite the name, this overload replaces mAuthFormat, the NAI template createNAI uses, and
     * leaves mAuthMethod unchanged.
     */
    public void setAuthMethod(String authFormat)  {
        mAuthFormat = authFormat;
    }

    /**
     * Groups the EAP account with its inner and outer tunnel formats; any of the three may be
     * null, and a null or empty account switches identities to the plain NAI fallbacks.
     */
    private static class EAPCredentials {
        private String mAccount;
        private InnerTunnelFormat mInnerTunnelFormat;
        private OuterTunnelFormat mOuterTunnelFormat;
        EAPCredentials(String account, InnerTunnelFormat innerTunnelFormat, OuterTunnelFormat outerTunnelFormat) {
            mAccount = account;
            mInnerTunnelFormat = innerTunnelFormat;
            mOuterTunnelFormat = outerTunnelFormat;
        }
    }
}
