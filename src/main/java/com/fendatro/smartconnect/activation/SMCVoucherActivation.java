/*
 * Runs voucher activation by passing the SMCVoucherData and the caller's Handler to the shared
 * ActivationManager.
 */
package com.fendatro.smartconnect.activation;

import android.content.Context;
import android.os.Handler;

import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.SMCException;
import com.sollevel.data.Config;
import com.sollevel.util.Log;

public class SMCVoucherActivation implements ISMCActivation {
	
	private static final String 		TAG = "SMCVoucherActivation";
	
	private final SMCVoucherData 		mVoucherData;	
	private final Context				mAppContext;		
	private final ActivationManager 	mActivationManager;	
	
	/* Constructor */
	SMCVoucherActivation(SMCVoucherData smcVoucherData) throws SMCException {
		// The constructor is package-private even though the class is public, so code outside this
		// package reaches it through SMCActivation(SMCVoucherData).
		mVoucherData = smcVoucherData;
		mAppContext =  SolleVel.getApplicationContext();		
		mActivationManager = ActivationManager.getInstance(mAppContext);
	}

	/**
	 * @param handler Handler for callback
	 * @return boolean for activation started
	 */
	@Override
	public boolean activate(Handler handler) {
		
		Log.i(TAG, "Starting Activation");
		Config config = Config.getInstance(mAppContext);
		// Vouchers use getSdkVoucherActivationURL, a different Config entry from the SDK
		// activation URL that the token, credential and OpenID paths read.
		String activationServerURL = config.getSdkVoucherActivationURL(); 	
		
		mActivationManager.activateVoucher(activationServerURL, mVoucherData, handler);
		return true;
	}

}
