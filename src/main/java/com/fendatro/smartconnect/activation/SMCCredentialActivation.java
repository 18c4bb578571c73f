/*
 * Runs email-credential activation by passing the stored SMCCredential and the caller's Handler to
 * the shared ActivationManager.
 */
package com.fendatro.smartconnect.activation;

import android.content.Context;
import android.os.Handler;

import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.SMCException;
import com.fendatro.smartconnect.credential.SMCCredential;
import com.sollevel.data.Config;
import com.sollevel.util.Log;

class SMCCredentialActivation implements ISMCActivation {
	
	private static final String TAG = "SMCCredentialActivation";
	
	private final SMCCredential 			mSMCCredential;
	private final Context					mAppContext;		
	private final ActivationManager 		mActivationManager;
	
	/* Constructor */
	SMCCredentialActivation(SMCCredential smcCredential) throws SMCException {
		mSMCCredential = smcCredential;
		// Needs SolleVel to have an application context already when this is constructed.
		mAppContext =  SolleVel.getApplicationContext();		
		mActivationManager = ActivationManager.getInstance(mAppContext);
	}

	@Override
	public boolean activate(Handler handler) {
		
		Log.v(TAG, "Starting credential activation");
		
		// The server URL is read from Config on every activate call rather than in the
		// constructor, so a URL changed after construction is still picked up.
		Config config = Config.getInstance(mAppContext);
		String activationServerURL = config.getSdkActivationServerURL(); 
		mActivationManager.activateCredential(activationServerURL, mSMCCredential, handler);
		// Returns true whatever activateCredential does. Success or failure reaches the caller as
		// messages on the handler.
		return true;
	}
}
