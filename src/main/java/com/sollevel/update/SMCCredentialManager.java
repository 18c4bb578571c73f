/*
 * Implements the SmartConnect credential interface. It keeps the last credential handed to
 * setDefaultCredentials and copies its fields into the shared UserPref store. The email and
 * username getters read straight from that store rather than from the kept credential.
 */
package com.sollevel.update;

import android.content.Context;

import com.fendatro.smartconnect.credential.ISMCCredentialManager;
import com.fendatro.smartconnect.credential.SMCCredential;
import com.sollevel.data.UserPref;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

/**
* An SMCCredentialManager manages the credentials of the user
* and provides interfaces to update them.
*/
public class SMCCredentialManager implements ISMCCredentialManager {
	private static final String TAG = "SMCCredentialManager";
	private final Context mContext;
	private SMCCredential mSMCCredential;
	private static SMCCredentialManager sInstance;

	SMCCredentialManager(Context context) {
		mContext = context;
	}

	@Override
	public void setDefaultCredentials(SMCCredential cred) {
		// Serializes concurrent setDefaultCredentials calls on the same manager, so the kept
		// credential and the UserPref writes come from one call.
		synchronized (this) {
			Log.i(TAG, "set default credentials entry");
			mSMCCredential = cred;
			UserPref up = UserPref.getInstance(mContext);
			String prefix = cred.getPrefix();
			// A null or empty prefix in the credential falls back to the prefix already saved in
			// UserPref, so callers need not repeat it.
			if (StringUtil.isNullOrEmpty(prefix))
				prefix = up.getPrefix();
			
			up.setCredentials(prefix, cred.getUserName(), cred.getDomain(), true);
			up.setPassword(cred.getPassword());
			Log.i(TAG, "set default credentials exit");
		}
	}
	
	@Override
	public String getActivationEmail() {
		UserPref userPref = UserPref.getInstance(mContext);
		return userPref.getActivationEmail();
	}
	
	@Override
	public String getUserName() {
		UserPref userPref = UserPref.getInstance(mContext);
		return userPref.getUserName();
	}

	/**
	 * Returns null until setDefaultCredentials has run once.
	 */
	public SMCCredential getSMCCredential() {
		return mSMCCredential;
	}
}
