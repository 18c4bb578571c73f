/*
 * Reads the auth prefix, username, password and domain from the stored user preferences, and uses
 * the customer auth prefix from Config when no prefix is stored.
 */
package com.sollevel.conn;

import android.content.Context;

import com.sollevel.data.Config;
import com.sollevel.data.UserPref;
import com.sollevel.util.StringUtil;

public class OMAuthParams {

    private Context mContext;
    private UserPref mUserPref;


    public OMAuthParams(Context context) {
        mContext = context;
        mUserPref = UserPref.getInstance(context);
    }

    public String getPrefix(){
        String prefix = mUserPref.getPrefix();
        // A null prefix and an empty prefix both fall back to Config.
        if (StringUtil.isNullOrEmpty(prefix))
            prefix = Config.getInstance(mContext).getCustomerAuthPrefix();
        return prefix;
    }
    public String getUsername(){
        return mUserPref.getUserName();
    }
    public String getPassword(){
        return mUserPref.getPassword();
    }
    public String getDomain(){
        return mUserPref.getDomain();
    }
}
