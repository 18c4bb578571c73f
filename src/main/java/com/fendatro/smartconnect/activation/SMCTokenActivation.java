/*
 * Runs token activation. The nested SMCTokenData converts the given object to a string once, and
 * activate sends that string with the SDK activation server URL to the shared ActivationManager.
 */
package com.fendatro.smartconnect.activation;

import android.content.Context;
import android.os.Handler;

import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.SMCException;
import com.sollevel.data.Config;
import com.sollevel.util.Log;

class SMCTokenActivation implements ISMCActivation {
	private static final String TAG = "SMCTokenActivation";
	
	private final SMCTokenData 		mTokenData;
	private final Context			mAppContext;		
	private final ActivationManager mActivationManager;
	
	
	/* Constructor */
	SMCTokenActivation(SMCTokenData smcTokenData) throws SMCException {
	
		mTokenData = smcTokenData;
		mAppContext =  SolleVel.getApplicationContext();		
		mActivationManager = ActivationManager.getInstance(mAppContext);
	}
	
	@Override
	public boolean activate(Handler handler) {
		
		Log.v(TAG, "Starting activation");
		
		Config config = Config.getInstance(mAppContext);
		String activationServerURL = config.getSdkActivationServerURL();
		
		mActivationManager.activateToken(activationServerURL, mTokenData.getTokenData(), handler);
		return true;
	}

	static class SMCTokenData {
		
		private final String		mToken;
		
		SMCTokenData(Object smcTokenData) {
			// toString runs at construction, so a null argument throws NullPointerException here.
			// A mutable object such as a StringBuilder is captured with the text it holds at that
			// moment.
			mToken = smcTokenData.toString();
		}
		
		String getTokenData() {
			return mToken;
		}
	}
}
