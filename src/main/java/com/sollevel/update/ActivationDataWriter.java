/*
 * Copies selected fields from a parsed web activation response into the app's preference and
 * configuration stores. save reads the credentials, session prefix, optional password,
 * auto-assigned credential data, client ID and DS registration outcome, and writes each one to
 * UserPref, ApplicationPrefs, Config or DSRegistrar. The class keeps no state beyond its Context.
 */
package com.sollevel.update;

import android.content.Context;

import com.sollevel.auth.ixvirio.DSRegistrar;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.data.UserPref;
import com.sollevel.data.WebActivationXml;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

public class ActivationDataWriter
{
    private final String TAG = "ActivationDataWriter";
    private Context mContext;

    public ActivationDataWriter(Context ctx)
    {
        mContext = ctx;
    }

    /*
     * Save the interesting content of the web activation response.
     */
    public void save(WebActivationXml response)
    {
        // A null response writes nothing at all.
        if (response != null)
        {
            UserPref userPref = UserPref.getInstance(mContext);

            String password = response.getPassword();
            String username = response.getUsername();
            String prefix = response.getPrefix();
            String domain = response.getDomain();
            String credType = response.getCredType();
            String activationEmail = response.getActivationEmail();
            String secret = response.getSecret();
            String authToken = response.getAuthToken();

            // Prefix, username and domain are written on every save, even when they are null in
            // the response.
            userPref.setCredentials(prefix, username, domain, true);

            String sessionidPrefix = response.getSessionIdentifierPrefix();
            userPref.setSessionIdentifierPrefix(sessionidPrefix);

            // A null password keeps whatever password is already stored.
            if (password != null)
            {
                userPref.setPassword(password);
            }
            // The match ignores case, so "autoassigned" also counts. It stores the dynamic
            // credential data, disables account settings and has Config create the accounts.
            if (!StringUtil.isNullOrEmpty(credType) && credType.equalsIgnoreCase("AutoAssigned"))
            {
                userPref.setDynamicCredData(credType,activationEmail,secret,authToken);
                ApplicationPrefs.getInstance(mContext).enableAccountSettings(false);
                Config.getInstance(mContext).createAccounts();
                Log.i(TAG, "Received AutoAssigned credentials, (CFC enabled client)");
            }
           
            String appID = response.getDialerId();
            // An absent or empty dialer ID leaves the stored client ID unchanged.
            if (!StringUtil.isNullOrEmpty(appID))
            {
                ApplicationPrefs.setClientID(mContext, appID);
            }
            String dsResponseCode = response.getDSResponseCode();
            String dsResponseMsg = response.getDSResponseMsg();
            String dsResponseStatus = response.getDSResponseStatus();

            Log.i(TAG, "dsRegisterResponse: Status=", dsResponseStatus, " Msg=", dsResponseMsg, " ,Code=", dsResponseCode);

            // A missing code or status clears the registration, and only status OK with code 0
            // sets it. Any other pair, for example status FAIL with code 5, leaves the stored flag
            // as it was.
            if (StringUtil.isNullOrEmpty(dsResponseCode) || StringUtil.isNullOrEmpty(dsResponseStatus))
            {
                new DSRegistrar(mContext).setDSRegistered(false);
            }
            else if (dsResponseStatus.compareToIgnoreCase("OK") == 0 && dsResponseCode.compareToIgnoreCase("0") == 0)
            {
                new DSRegistrar(mContext).setDSRegistered(true);
            }
        }
    }
}
