/*
 * Runs OpenID activation by passing the SMCOpenId token, the SDK activation server URL and the
 * caller's Handler to the shared ActivationManager.
 */
package com.fendatro.smartconnect.activation;

import android.content.Context;
import android.os.Handler;

import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.SMCException;
import com.sollevel.data.Config;
import com.sollevel.util.Log;

class SMCOpenIdActivation implements ISMCActivation {
	
	private static final String TAG = "SMCOpenIdActivation";
	
	private final SMCOpenId 		mSMCOpenId;	
	private final Context			mAppContext;		
	private final ActivationManager mActivationManager;

	SMCOpenIdActivation(SMCOpenId openIdActivationData) throws SMCException
	{
    	mSMCOpenId = openIdActivationData;
        mAppContext = SolleVel.getApplicationContext();        
        mActivationManager = ActivationManager.getInstance(mAppContext);
	}
	
	@Override
	public boolean activate(Handler handler)
	{
		
    	Config config = Config.getInstance(mAppContext);
    	String activationServerURL = config.getSdkActivationServerURL();  
    	
    	Log.v(TAG, "Starting OpenID activation");
    	
    	// Only the token string is passed on, so a null SMCOpenId fails here with a
    	// NullPointerException rather than at construction.
    	mActivationManager.activateOpenId(activationServerURL, mSMCOpenId.getOpenIdToken(), handler);
		// The return value is fixed and says nothing about the outcome, which arrives through the
		// handler.
		return false;
	}
}
