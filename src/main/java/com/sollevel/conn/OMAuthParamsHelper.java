package com.sollevel.conn;

import android.content.Context;

import com.fendatro.smartconnect.credential.SMCCredential;
import com.sollevel.data.Config;
import com.sollevel.data.UserPref;
import com.sollevel.util.StringUtil;

/**
 * Values come from the given credential when one is supplied, otherwise from stored user
 * preferences; the credential constructor leaves mUserPref null, so every getter must check the
 * credential first.
 */
class OMAuthParamsHelper
{
    private Context mContext;
    private UserPref mUserPref;
    private SMCCredential mCredential;

    OMAuthParamsHelper(Context context, SMCCredential credential)
    {
        mContext = context;
        mUserPref = null;
        mCredential = credential;
    }

    OMAuthParamsHelper(Context context)
    {
        mContext = context;
        mUserPref = UserPref.getInstance(context);
        mCredential = null;
    }

    String getPrefix()
    {
        /*
         * If we have a SMCCredential object use information from that. Use
         * UserPref as backup only. This is to support the third party api
         * where we won't be saving the credentials but having the SMCCredential
         * object only.
         */

        if (null != mCredential)
        {
            return mCredential.getPrefix();
        }

        String prefix = mUserPref.getPrefix();
        if (StringUtil.isNullOrEmpty(prefix))
            prefix = Config.getInstance(mContext).getCustomerAuthPrefix();
        return prefix;
    }

    String getUsername()
    {
        /*
         * If we have a SMCCredential object use information from that. Use
         * UserPref as backup only. This is to support the third party api
         * where we won't be saving the credentials but having the SMCCredential
         * object only.
         */

        if (null != mCredential)
        {
            return mCredential.getUserName();
        }

        return mUserPref.getUserName();
    }

    /**
     * The clearPassword flag has no effect for a supplied credential.
     */
    String getPassword(boolean clearPassword)
    {

        /*
         * If we have a SMCCredential object use information from that. Use
         * UserPref as backup only. This is to support the third party api
         * where we won't be saving the credentials but having the SMCCredential
         * object only.
         */

        if (null != mCredential)
        {
            return mCredential.getPassword();
        }

        String password = mUserPref.getPassword();

        // If the Remember ID & Password value is cleared by the user
        // then we clear the password after retrieving it since we do not want
        // it sitting around.
        if (clearPassword && !mUserPref.getRememberpwd())
            mUserPref.clearPassword();

        return password;
    }

    String getDomain()
    {

        /*
         * If we have a SMCCredential object use information from that. Use
         * UserPref as backup only. This is to support the third party api
         * where we won't be saving the credentials but having the SMCCredential
         * object only.
         */

        if (null != mCredential)
        {
            return mCredential.getDomain();
        }

        return mUserPref.getDomain();
    }

    /**
     * Returns true if AutoConnect is set in the config.
     * 
     * @return true if AutoConnect is set in config.xml.
     */
    public boolean isAutoConnectEnabled()
    {
        return (Config.getInstance(mContext).isAutoConnect());
    }

    /**
     * The last argument marks whether the values came from a supplied credential rather than
     * stored preferences.
     */
    public Credentials getCredentials(boolean clearPassword)
    {
        if (null != mCredential)
        {
            return new Credentials(getPrefix(), getUsername(), getPassword(clearPassword), getDomain(), true);
        }
        else
        {
            return new Credentials(getPrefix(), getUsername(), getPassword(clearPassword), getDomain(), false);
        }
    }
}
