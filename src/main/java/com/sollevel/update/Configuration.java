package com.sollevel.update;

import com.sollevel.data.AccountsXml;
import com.sollevel.data.Config;
import com.sollevel.data.UserPref;
import com.sollevel.util.Log;

/**
 * Holds provisioning parameters passed in by the app and applies them over the stored config and
 * user prefs. A null field means the parameter was not given, and the stored value is kept for it.
 */
public class Configuration {
    private static final String TAG = "OM.Configuration";
    String mParamPrefix = null;
    String mParamUsername = null;
    String mParamDomain = null;
    String mParamPassword = null;
    
    // max length of username
    private final int MAX_USERNAME_LENGTH = 100;
    // max length of password
    private final int MAX_PASSWORD_LENGTH = 64;
    
    // autoconnect parameter boolean specify if autoconnect was set by the app
    // or not.
    // Any value of mAutoConnect is applied only if this boolean is true
    boolean mAutoConnectSpecified;
    boolean mAutoConnect;
    
    public Configuration (String prefix, String username, String domain, String password, boolean autoConnectSpecified, boolean autoConnect) {
        mParamPrefix = prefix;
        mParamUsername = username;
        mParamDomain = domain;
        mParamPassword = password;
        mAutoConnectSpecified = autoConnectSpecified;
        mAutoConnect = autoConnect;
    }

    // check if parameters are present
    boolean isConfigured() {
        // Any one given parameter is enough. An autoconnect value counts only when
        // mAutoConnectSpecified is set, because a boolean has no null state.
        return (mParamPrefix != null ||
                mParamUsername != null ||
                mParamDomain != null ||
                mParamPassword != null ||
                mAutoConnectSpecified);
    }
    
    private boolean isParamUsernamePresent() {
        return mParamUsername != null;
    }
    
    private boolean isParamPasswordPresent() {
        return mParamPassword != null;
    }

    private boolean isParamDomainPresent() {
        return mParamDomain != null;
    }
    
    private boolean isParamPrefixPresent() {
        return mParamPrefix != null;
    }
    
    // check if username length supported
    private boolean isUsernameCompatible () {
        // The check is strictly greater than, so exactly 100 characters passes even though the log
        // text says ">=". A null username always passes.
        if (isParamUsernamePresent() && mParamUsername.length() > MAX_USERNAME_LENGTH) {
            Log.e(TAG, String.format("INCOMPATIBLE_USERNAME - username is >= %d characters", MAX_USERNAME_LENGTH));
            return false;
        }
        return true;
    }
    
    // check if password length supported and allowed to save
    private boolean isPasswordCompatible (Config config) {
        // An empty or null password skips both checks. Only a non-empty password must fit the
        // limit and be allowed into the cache.
        if (isParamPasswordPresent() && 
            mParamPassword.length() > 0 ) {
            if (mParamPassword.length() > MAX_PASSWORD_LENGTH) {
                Log.e(TAG, String.format("INCOMPATIBLE_PASSWORD - specified password is >= %d characters", MAX_PASSWORD_LENGTH));
                return false;
            }
            if (!config.getAccounts().allowEditCache()) {
                Log.e(TAG, String.format("INCOMPATIBLE_PASSWORD - not allowed to save"));
                return false;
            }
        }
        return true;
    }
    
    // check if prefix is allowed
    private boolean isPrefixCompatible (Config config, String prefix) {
        AccountsXml filterText = config.getAccounts();
        // This applies only when the accounts config forbids changing the prefix and the prefix is
        // non-empty. The prefix must then match the configured one, ignoring case; "abc" matches
        // "ABC".
        if (filterText.allowModifyPrefix() == false && 
            prefix.length() > 0 &&
            isParamPrefixPresent()) {
            if (filterText.getPrefix().compareToIgnoreCase(prefix)!= 0) {
                Log.e(TAG, "INCOMPATIBLE_PREFIX - prefix specified is not allowed");
                return false;
            }
        }
        return true;
    }
    
    // check if domain is allowed
    private boolean isDomainCompatible (Config config, String domain) {
        boolean isValidDomain = false;
        AccountsXml filterText = config.getAccounts();
        // The list is searched only when it has more than one entry. With one entry, get(0) is
        // compared directly, so an empty list would throw here.
        if (filterText.allowModifyDomain() == false && 
            domain.length() > 0) {
            if (filterText.getDomainList().size() > 1) {
                for (String domainItem : filterText.getDomainList()) {
                    if (domainItem.compareToIgnoreCase(domain) == 0) {
                        isValidDomain = true;
                    }
                }
                // A domain that came from the stored prefs is never rejected. Only a domain passed
                // in as a parameter can fail this check.
                if (isParamDomainPresent() && isValidDomain == false) {
                    Log.e(TAG, "INCOMPATIBLE_DOMAIN - domain specified is not allowed");
                    return false;
                }
            } else {
                if (isParamDomainPresent() && filterText.getDomainList().get(0).compareToIgnoreCase(domain) != 0) {
                    Log.e(TAG, "INCOMPATIBLE_PREFIX - domain specified is not allowed");
                    return false;
                }
            }
        }
        return true;
    }
    
    // apply the param prefs on top of the config and userpref retrieved from the file
    // need to check for compatibility and return error if params are incompatible
    // with the current mode this is running in
    ProvisionManager.ProvisionResult apply (Config config, UserPref userprefs) {
        // Username and password are checked before any merge. A failure returns without touching
        // userprefs.
        if (isUsernameCompatible() == false) 
            return ProvisionManager.ProvisionResult.INCOMPATIBLE_USERNAME;
        if (isPasswordCompatible(config) == false)
            return ProvisionManager.ProvisionResult.INCOMPATIBLE_PASSWORD;
                
        String newUsername;
        String newDomain;
        String newPassword;
        String newPrefix;

        AccountsXml filterText = config.getAccounts();

        newUsername = isParamUsernamePresent() ? mParamUsername : userprefs.getUserName();
        // if password given then take it.
        // note that if password is not given and allowedit = true then we want to keep existing pass
        newPassword = isParamPasswordPresent() ? mParamPassword :
                                                 filterText.allowEditCache() ? userprefs.getPassword() : "";
        newPrefix = isParamPrefixPresent() ? mParamPrefix : userprefs.getPrefix();
        newDomain = isParamDomainPresent() ? mParamDomain : userprefs.getDomain();
            
        // check if domain and prefix is allowed
        if (isDomainCompatible(config, newDomain) == false)
            return ProvisionManager.ProvisionResult.INCOMPATIBLE_DOMAIN;
        if (isPrefixCompatible(config, newPrefix) == false)
            return ProvisionManager.ProvisionResult.INCOMPATIBLE_PREFIX;
        
        // save password and some credentials
        // always save password regardless of setcache
        userprefs.setPassword(newPassword);
        // The password is written first and then the credentials. Both writes happen only after
        // every compatibility check has passed.
        userprefs.setCredentials(newPrefix, newUsername, newDomain, filterText.allowEditCache());

        // only change autoconnect when allowed and if given in param
        if (mAutoConnectSpecified &&
            config.showAutoConnect()) {
            // The value is applied only when the app specified it and the config shows the
            // autoconnect option.
            userprefs.setAutoconnect(mAutoConnect);
        }
        return ProvisionManager.ProvisionResult.SUCCESS;
    }
    
    public String toString () {
        // The password is masked as "*". An unspecified autoconnect prints as empty.
        return (String.format("username=%s domain=%s password=%s autoconnect=%s", 
                              mParamUsername, mParamDomain, 
                              mParamPassword == null ? "null" : "*",
                              mAutoConnectSpecified ? mAutoConnect : ""));
    }
}
