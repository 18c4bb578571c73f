/*
 * Reports whether the stored ACA credentials are incomplete. It returns true when the user name or
 * domain is null or empty, and otherwise when the ACA auth token or secret is. It returns false
 * only when all four are present.
 */
package com.sollevel.aca;

import android.content.Context;

import com.sollevel.data.UserPref;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

public class AcaUtil {

    public static final String TAG = "OM.AcaUtil";

    public static boolean areACACredEmpty(Context context) {
        boolean isEmpty = true;
        UserPref userPref = UserPref.getInstance(context);
        String username = userPref.getUserName();
        String domain = userPref.getDomain();

        if (StringUtil.isNullOrEmpty(username) || StringUtil.isNullOrEmpty(domain)) {
            return isEmpty;
        }

        String acaUserAuthToken = userPref.getAcaUserAuthToken();
        String acaSecretToken = userPref.getAcaSecret();

        if (StringUtil.isNullOrEmpty(acaUserAuthToken) || StringUtil.isNullOrEmpty(acaSecretToken)) {
            Log.i(TAG, "areACACredEmpty: dynamic password param/s missing");
            return isEmpty;
        }
        return false;
    }
}
