package com.fendatro.smartconnect.activation;

import android.os.Handler;
import android.os.Message;

import com.fendatro.smartconnect.SMCException;
import com.fendatro.smartconnect.credential.SMCCredential;
import com.sollevel.util.Log;

/**
 * Wraps one activation method picked by the constructor and maps its handler messages onto
 * ISCActivationListener callbacks.
 */
public final class SMCActivation {
	
	private static final String TAG = "SMCActivation";
	
	
	/**
	 * State codes 0–6 and error codes 201–211 share the msg.what space, so new values must not
	 * collide.
	 */
	public static final int					NOT_ACTIVATED = 0;
	public static final int					ACTIVATION_STARTED = 1;
	
	public static final int					ACTIVATION_COMPLETED = 4;	
	
	public static final int					AUTHENTICATION_FAILED = -2;
	public static final int					ACTIVATION_ERROR = -1;
	
	
	/*Activation error codes*/
    public static final int 	USER_SUSPENDED = 201;//Sdk user suspended
    public static final int 	SDK_KEY_INVALID = 202;//Sdk key is invalid
    public static final int 	SDK_KEY_NULL = 203;//Sdk key is null
    public static final int 	VOUCHER_SETUP_UNAVAILABLE = 204;//Voucher setup unavailable
    public static final int 	VOUCHER_INVALID = 205;//Voucher invalid
    public static final int 	VOUCHER_EXPIRED = 206;//Voucher Expired
    public static final int 	VOUCHER_SUSPENDED = 207;//Voucher suspended
    public static final int 	USER_EMAIL_IN_USE = 208;//User email already in use
    public static final int 	USER_REGISTRATION_FAILURE = 209;//User Registration failure
    public static final int 	VOUCHER_EMPTY = 210;//Voucher empty 
    public static final int 	VOUCHER_REDEEM_FAILED = 211;//Voucher Redeem failed
    
    public static final int                 RESOURCE_DOWNLOADING = 2;	
    public static final int					RESOURCE_DOWNLOADED = 3;    
    
    public static final int                 ACTIVATION_SUSPENDED = 5;    
	
    @Deprecated
	public static final int					PROFILE_LOADED = 6;
	
	private final ISMCActivation 			mSMCActivation;
	private ISCActivationListener 			mSCActivationListener;
	/**
	 * Static, so the most recently constructed instance decides what getActivationType returns for
	 * all of them.
	 */
	private static String					mActivationtype = "";

    /**
     * Interface for getting SDK activation call back listener.
     */      
	public interface ISCActivationListener
	{        
		/**
		 * This method is notified when activation process is going on.
		 */
		public void onPostProgress();
		
		/**
		 * This method is notified when activation process is successful.
		 */
		public void onSuccess();
		
		/**
		 * This method is notified when activation process is failed.
		 * 
		 * @param errorCode Error code which is reported while the activation failed.
		 * @param errorMessage Error message which is reported while the activation failed.
		 */
		public void onFail(int errorCode, String errorMessage);
    }

	public SMCActivation(String token) throws SMCException
	{
		mSMCActivation = new SMCTokenActivation(new SMCTokenActivation.
				SMCTokenData(token));
		mActivationtype = "token";
	}
	
	public SMCActivation(SMCVoucherData activationData) throws SMCException
	{
		mSMCActivation = new SMCVoucherActivation(activationData);
		mActivationtype = "voucher";
	}
	
	public SMCActivation(SMCCredential credential) throws SMCException {
		mSMCActivation = new SMCCredentialActivation(credential);
		mActivationtype = "email";
	}
	
	public SMCActivation(SMCOpenId openIdActivationData) throws SMCException
	{
		mSMCActivation = new SMCOpenIdActivation(openIdActivationData);
		mActivationtype = "openId";
	}
		
	/**
	 * @return String type of activation
	 */
	public static String getActivationType()
	{
		return mActivationtype;
	}
	
	public void activate(ISCActivationListener activationListener) throws SMCException {
		
		Log.i(TAG, "starting activation");
		
		// mSMCActivation is final and set in every constructor; the listener is the check that can
		// actually fail here.
		if(null == activationListener || null == mSMCActivation) {
			throw new SMCException("Invaild Activation listener/constructor");
		}
        
		mSCActivationListener = activationListener;			
		
		// Handler() with no Looper binds to the calling thread's looper, so activate has to be
		// called from a thread that has one, and callbacks come back on that thread.
		ActivationHandler activationHandler = new ActivationHandler();
		mSMCActivation.activate(activationHandler);
	}
	
	private class ActivationHandler extends Handler { 
		 @Override
    	public void handleMessage(Message msg) {

            switch(msg.what) {

            //success code            
            case ACTIVATION_COMPLETED: //4
                    Log.i(TAG, "Activation is completed");
                    mSCActivationListener.onSuccess();
                    break;
            // Profile loading only logs SUCCESS and does not notify the listener; success is
            // signalled by ACTIVATION_COMPLETED.
            case PROFILE_LOADED: //6 Profile loaded
            	com.sollevel.jsonlog.activation.Log.collectLog("SUCCESS");
                break;
            //error codes
            case USER_SUSPENDED: //201
            	com.sollevel.jsonlog.activation.Log.collectLog("USER_SUSPENDED");
            	mSCActivationListener.onFail(msg.what, (String)msg.obj);
            	break;
            case SDK_KEY_INVALID: //202
            case SDK_KEY_NULL: //203
            case VOUCHER_SETUP_UNAVAILABLE: //204
            case VOUCHER_INVALID: //205
            case VOUCHER_EXPIRED: //206
            case VOUCHER_SUSPENDED: //207
            case USER_EMAIL_IN_USE: //208
            case USER_REGISTRATION_FAILURE: //209
            case VOUCHER_EMPTY: //210
            case VOUCHER_REDEEM_FAILED: //211
            // For failures, msg.obj is cast to String and passed as the error message.
            case AUTHENTICATION_FAILED: //-2
            case ACTIVATION_ERROR: //-1
            	com.sollevel.jsonlog.activation.Log.collectLog("FAIL");
            	mSCActivationListener.onFail(msg.what, (String)msg.obj);
            	break;            	            	
            //progress codes
            case ACTIVATION_STARTED: //1            
            case RESOURCE_DOWNLOADING: //2
            case RESOURCE_DOWNLOADED: //3
            	mSCActivationListener.onPostProgress();
            	break;
            // Unknown codes, and codes 0 and 5, are ignored.
            default:
            	break;
             }   
		
		}
	}

}
