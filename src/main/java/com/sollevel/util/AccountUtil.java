package com.sollevel.util;

import android.content.Context;

import com.sollevel.conn.Credentials;
import com.sollevel.data.AccountsXml;
import com.sollevel.data.Config;
import com.sollevel.data.UserPref;

/*
 * AccountUtil provides methods to help validate whether account nai is fully provided or not
 */
public class AccountUtil {
    private final static String DOMAIN_SEPARATOR = "@";
    private static boolean mHasCredentialsChanged = false;

    /**
     * Credentials count as set only with a non-empty username and password plus one of: a domain
     * inside the username, a stored domain, or a stored prefix.
     */
    public static boolean areCredentialsSet(Context context) {
        UserPref up = UserPref.getInstance(context);
        return validateCredentials(context, up.getUserName(), up.getPassword(), up.getDomain(),
                up.getPrefix());
    }

    private static boolean validateCredentials(Context context, String userName,
            String password, String domain, String prefix) {
        AccountsXml ac = Config.getInstance(context).getAccounts();
        boolean isUsernameSet = !StringUtil.isNullOrEmpty(userName);
        boolean isPasswordSet = !StringUtil.isNullOrEmpty(password);
        boolean isDomainSet = !StringUtil.isNullOrEmpty(domain);
        boolean isPrefixSet = !StringUtil.isNullOrEmpty(prefix);

        // if the accounts.xml has a domain configured (or no username is given),
        // domainPresentInUserName is false
        boolean domainPresentInUserName = (ac.isDomainConfigured() || !isUsernameSet) ? false : isDomainPresent(userName);

        // This check repeats isUsernameSet; either alone gives the same result.
        return !StringUtil.isNullOrEmpty(userName)
                && isUsernameSet
                && isPasswordSet
                // either domain or prefix should have values
                && (domainPresentInUserName || isDomainSet || isPrefixSet);
    }

    /**
     * A null Credentials object is treated as "not set" rather than raising an exception.
     */
    public static boolean areCredentialsSet(Context context, Credentials credentials) {
        if (credentials == null) {
            return false;
        }

        return validateCredentials(context, credentials.getUsername(), credentials.getPassword(),
                credentials.getDomain(), credentials.getCustomerPrefix());
    }

    /**
     * True only when text follows the first "@": "bob@corp" gives true, while "bob@" and "bob"
     * give false. A null username throws NullPointerException.
     */
    public static boolean isDomainPresent(String username) {
        boolean domainPresent = false;
        // split() takes a regex and drops trailing empty strings, so "bob@" yields one part and is
        // reported as having no domain.
        String parts[] = username.split(DOMAIN_SEPARATOR);
        if (parts != null && parts.length > 1) {
            if (parts[1].length() > 0) {
                domainPresent = true;
            }
        }
        return domainPresent;
    }

    /**
     * Builds the NAI from stored prefix, username and domain in the auth_format of accounts.xml.
     * Without a username the result is "" whatever the domain and prefix hold.
     */
    public static String getFormattedNai(Context context) {

        UserPref up = UserPref.getInstance(context);
        AccountsXml ac = Config.getInstance(context).getAccounts();
        NaiString naiString = new NaiString();
        naiString.setAuthFormat(ac.getAuthFormat());

        String nai;

        if (!StringUtil.isNullOrEmpty(up.getPrefix())) {
            naiString.setCustomerPrefix(up.getPrefix());
        }

        String userName = up.getUserName();
        if (!StringUtil.isNullOrEmpty(userName)) {
            naiString.setUserName(up.getUserName());
        }

        if (!StringUtil.isNullOrEmpty(up.getDomain())) {
            naiString.setDomain(up.getDomain());
        }

        nai = StringUtil.isNullOrEmpty(userName) ? "" : naiString.naiString(Config
                .getInstance(context));

        // Return the nai without the domain separator
        // (if no domain is included in the full nai string)
        if (nai.endsWith(DOMAIN_SEPARATOR)) {
            StringBuffer naiBuff = new StringBuffer(nai);
            naiBuff.deleteCharAt(naiBuff.length() - 1);
            nai = naiBuff.toString();
        }
        return nai;
    }

    /**
     * Retrieve the unverified nai string containing username, domain and/or prefix, formatted as specified in the
     * auth_format tag in the accounts.xml config file.
     * <p>
     * <p>
     * If no domain is included in the returned string, the domain separator '@' is omitted, even if it is specified in the auth_format
     * </p>
     */
    public static String getUnverifiedNai(Context context) {
        UserPref up = UserPref.getInstance(context);
        AccountsXml ac = Config.getInstance(context).getAccounts();
        NaiString naiString = new NaiString();
        naiString.setAuthFormat(ac.getAuthFormat());

        String nai;

        if (!StringUtil.isNullOrEmpty(up.getUnverifiedPrefix())) {
            naiString.setCustomerPrefix(up.getUnverifiedPrefix());
        }

        String userName = up.getUnverifiedUserName();
        if (!StringUtil.isNullOrEmpty(userName)) {
            naiString.setUserName(up.getUnverifiedUserName());
        }

        if (!StringUtil.isNullOrEmpty(up.getUnverifieddomain())) {
            naiString.setDomain(up.getUnverifieddomain());
        }

        // As in getFormattedNai, the unverified domain and prefix are ignored when the unverified
        // username is empty.
        nai = StringUtil.isNullOrEmpty(userName) ? "" : naiString.naiString(Config
                .getInstance(context));

        // Return the nai without the domain separator
        // (if no domain is included in the full nai string)
        if (nai.endsWith(DOMAIN_SEPARATOR)) {
            StringBuffer naiBuff = new StringBuffer(nai);
            naiBuff.deleteCharAt(naiBuff.length() - 1);
            nai = naiBuff.toString();
        }
        return nai;
    }

    public static boolean isDomainConfigured(Config config) {
        return config.getAccounts().isDomainConfigured();
    }

    /**
     * The user's own prefix takes precedence, and the customer auth prefix from Config is used
     * only when it is null or empty.
     */
    public static String getPrefix(Context context) {
        String prefix = UserPref.getInstance(context).getPrefix();
        if (StringUtil.isNullOrEmpty(prefix)) {
            prefix = Config.getInstance(context).getCustomerAuthPrefix();
        }
        return prefix;
    }

    public static String getAuthFormat(Context context) {
        AccountsXml ac = Config.getInstance(context).getAccounts();
        return ac.getAuthFormat();
    }

    /**
     * getPrefix is called twice and may read preferences twice. isDomainPresent throws if
     * getPrefix returns null.
     */
    public static boolean isDomainOrPrefixSet(Context context) {

        return (!StringUtil.isNullOrEmpty(UserPref.getInstance(context).getDomain())
                || (isDomainPresent(getPrefix(context))) || !StringUtil.isNullOrEmpty(getPrefix(context)));
    }

    /**
     * This is a single process-wide flag shared by all callers, with no synchronisation.
     */
    public static void setCredChangedForBanner(boolean credentialsChanged) {
        mHasCredentialsChanged = credentialsChanged;
    }

    public static boolean hasCredentialsChanged() {
        return mHasCredentialsChanged;
    }
}
