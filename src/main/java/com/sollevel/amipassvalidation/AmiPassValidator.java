/*
 * Runs a session-validation step after a successful login and supplies the HMAC-SHA256 helpers it
 * relies on. The process-wide instance comes from getInstance. A login event with one of two
 * success codes starts a single named worker thread, which calls doAmiPassValidation with the
 * event's session ID. A session blob is a 32-byte HMAC-SHA256, keyed with the SHA-256 of a session
 * key, followed by that key. generateSessionHash builds such a blob and verifySessionSignature
 * checks one.
 */
package com.sollevel.amipassvalidation;

import android.content.Context;
import android.util.Base64;

import com.fendatro.smartconnect.ISMCAMiPassService;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.http.HttpCallBack;
import com.sollevel.http.UserRequest;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.util.Log;
import com.sollevel.util.iPassThread;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class AmiPassValidator implements HttpCallBack
{
    final private static String TAG = "AmIiPassValidator";
    /**
     * Length in bytes of the session key that follows the 32-byte HMAC in a session blob, so a
     * full blob is 32 + 32 = 64 bytes.
     */
    private static final Integer KEY_LEN = 32;
    private static final String VERSION = "1";
    private final Context mContext;
    /**
     * Only one callback is held: registering replaces the previous one and unregistering clears
     * it.
     */
    private ISMCAMiPassService mCallback = null;
    /**
     * Last worker started by onConnectionEvent, kept so a repeated login success does not start a
     * second run while one is still alive.
     */
    private iPassThread mThread;
    private SecureRandom mSecureRandom;
    // Singleton object
    private static AmiPassValidator mSingleton = null;

    private AmiPassValidator(Context context)
    {
        mContext = context;
        mSecureRandom = new SecureRandom();
        Log.i(TAG, "Initialized AmIiPassValidator");
    }

    /**
     * Synchronized so concurrent first calls create only one instance. The context from the first
     * call is kept, and contexts passed later are ignored.
     */
    static synchronized public AmiPassValidator getInstance(Context context)
    {
        if (mSingleton == null)
        {
            mSingleton = new AmiPassValidator(context);

        }
        return mSingleton;
    }

    /*
     *  Register for CallBacks
     */
    public void registerAMiPassValidationCallback(ISMCAMiPassService cb)
    {    
        mCallback = cb;
    }
    /*
     *  UnRegister for CallBacks
     */
    public void unRegisterAMiPassValidationCallback()
    {
        mCallback = null;
    }

    
    private class ConnectivityEventListener extends OMEventReceiver<OMConnectionProgressEvent>
    {

        @Override
        public void onEvent(OMConnectionProgressEvent event)
        {
            if (event != null)
            {
                onConnectionEvent(event);
            }
        }

    }

    private void onConnectionEvent(final OMConnectionProgressEvent event)
    {
        int statusCode;

        // Only LOGIN_SUCCESS is handled; every other status falls through the switch and does
        // nothing.
        switch (event.getStatus())
        {

        case LOGIN_SUCCESS:
            statusCode = event.getStatusCode();
            // login success codes for IPv4 and IPv6
            if ((statusCode == ErrorCode.GIS_CONNECTION_SUCCESS) || 
                    (statusCode == ErrorCode.FLT1_LOGIN_SUCCESS))
            {
                // kick off the AmIiPass Validation code here
                // Start the thread. If it is running already, don't start a new thread
                if ((mThread != null) && (mThread.isAlive()))
                { 
                    // do nothing
                }
                else
                {
                    // The event is captured as final so the worker reads its session ID when it
                    // runs; the thread is named with TAG.
                    mThread = new iPassThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                        	String currentSessionId = event.getCurrentSessionId();
                            doAmiPassValidation(currentSessionId);
                        }
                    }, TAG);
                    mThread.start();
                }
            }
        }
    }

	private void doAmiPassValidation(String sessionID) {
	}

	/**
	 * Maps the action text case-insensitively; null or any other text gives no action.
	 */
	private int getAction(String string) {
		if (string != null) {
			if (string.equalsIgnoreCase("warnAndContinue")) {
				return ISMCAMiPassService.WARN_AND_CONTINUE;
			} else if (string.equalsIgnoreCase("warnAndDisconnect")) {
				return ISMCAMiPassService.WARN_AND_DISCONNECT;
			}
		}
		return ISMCAMiPassService.NO_ACTION;
	}

	private void processServerResponse(String serverResponse, String sessionID) {
	}

	/**
	 * Returns HMAC-SHA256 of the ID's default-charset bytes, keyed with SHA-256(key), in bytes
	 * 0-31, followed by the key from byte 32. A key longer than 32 bytes makes the second copy
	 * throw IndexOutOfBoundsException, and a shorter one leaves trailing zero bytes. Returns null
	 * if a caught exception occurs during HMAC setup.
	 */
	byte[] generateSessionHash(String id, byte[] key)
	{
		byte[] hash = null;
		// digest = sha256(key)
        byte[] digest = getSHA256Hash(key);
        try {            
            // create the hash using the above digest using SHA256
            Mac hmac = Mac.getInstance("HmacSHA256");
            hmac.init(new SecretKeySpec(digest, "HmacSHA256"));
            // hash = hmac(id) followed by the key
            String idAndVersion = id;
            byte[] bytes = hmac.doFinal(idAndVersion.getBytes());
            hash = new byte[32 + KEY_LEN];
            System.arraycopy(bytes, 0, hash, 0, bytes.length);
            System.arraycopy(key,0,hash,32,key.length);
        } catch (NoSuchAlgorithmException e2) {
            
        	Log.e(TAG, e2.getMessage());
        } catch (InvalidKeyException e3) {
            
        	Log.e(TAG, e3.getMessage());
        }
        return hash;
	}

	/**
	 * Expects b in the layout generateSessionHash builds: the expected HMAC in bytes 0-31 and the
	 * session key in bytes 32-63, so b needs at least 64 bytes or the copies throw. The data
	 * hashed is message followed by id; for example, message "abc" and id "42" hash the text
	 * "abc42".
	 */
	boolean verifySessionSignature(final byte[] b, String id, String message)
	{
		boolean success = true;
		byte[] sessionHash = new byte[32];
		
		System.arraycopy(b,0,sessionHash,0,sessionHash.length);
		
		// Get the sessionKey
		byte[] sessionKey = new byte[KEY_LEN];
		System.arraycopy(b, 32, sessionKey, 0, sessionKey.length);
		
		// create the hash using the above digest using SHA256
        byte[] digest = getSHA256Hash(sessionKey);

        try {
			
			Mac hmac = Mac.getInstance("HmacSHA256");

            hmac.init(new SecretKeySpec(digest, "HmacSHA256"));

            byte[] bytes = hmac.doFinal((message + id).getBytes());
            int i = 0;
            // Every byte is compared without stopping at the first difference, and success stays
            // true only if all 32 match; setup failures below count as a mismatch.
            for ( i = 0; i < bytes.length; i++)
            {
            	success &= (bytes[i] == sessionHash[i]);
            }
		} catch (NoSuchAlgorithmException e) {
			success = false;
			Log.e(TAG,e.getMessage());
			
		} catch (InvalidKeyException e) {
			success = false;
			Log.e(TAG,e.getMessage());
		} 
        return success;
	}
	
	/**
	 * Produces an object with version, sessionId and sessionHash keys. If a put throws
	 * JSONException, it is logged and the object built so far is still returned.
	 */
	private String getPostData(String id,String b64SessionHash)
	{
		// build a json object
		JSONObject jsonObject = new JSONObject();
		try
		{
            jsonObject.put("version", VERSION);
            jsonObject.put("sessionId",id);
            jsonObject.put("sessionHash", b64SessionHash);
		}
        catch (JSONException e2)
        {
            Log.e(TAG,e2.getMessage());
        }
	
		 return jsonObject.toString();

       }

	private String getBase64String(byte[] theData)
	{
		// NO_WRAP keeps the output on one line, and URL_SAFE uses '-' and '_' instead of '+' and
		// '/'; padding is kept.
		return Base64.encodeToString(theData, Base64.NO_WRAP | Base64.URL_SAFE);
	}

	/**
	 * Returns the 32-byte SHA-256 digest of the input, or null if the algorithm is unavailable.
	 */
	private byte[] getSHA256Hash(byte[] bytes) {

		byte[] digest = null;
		try
		{
		   MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
		   messageDigest.reset();
		   digest = messageDigest.digest(bytes);
		}
		catch (NoSuchAlgorithmException e)
		{
		   Log.e(TAG, "getSHA256Digest: ", e.getMessage());
		   digest = null;
		}
		return digest;
	}

	@Override
	public void httpInterfaceCallback(UserRequest request) {
	}


}
