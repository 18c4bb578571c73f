package com.sollevel.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollevel.util.Base16;
import com.sollevel.util.Log;
import com.sollevel.util.SharedKeyCrypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.SecretKey;

/**
 * This class stores the User options in secured SharedPreferences.
 *
 */

/*
 *  The class creates a shared preference in respect of the User Options created by 
 *  them. The class has a method to save user's option in shared preference's storage 
 */

public class UserOptionPref
{
    /**
     * This tag labels every log line from this class, including a SHA-256 lookup failure in
     * getSHA256Digest.
     */
    private static final String TAG = "PasswordPref";
    private static UserOptionPref mInstance;
    public static final String USER_OPTION_PREF = "user_option_pref";
    private static Context mContext;
    private SharedPreferences mPrefs;
    private static final String LAST_USER_OPTION = "last_user_option";
    private static final String ACA_USER_OPTION1 = "aca_user_option1";
    private static final String ACA_USER_OPTION2 = "aca_user_option2";
    /**
     * These strings are the stored preference names. Renaming one leaves values saved under the
     * old name unread. Renaming LAST_USER_OPTION makes a fresh key, so earlier encrypted values no
     * longer decrypt.
     */
    private static final String ENC_USER_PWD = "counterValue";
    private static final String ENC_UNVERIFIED_USER_PWD = "unverifiedcounterValue";
    
   
    /**
     * Contructor
     */
    private UserOptionPref()
    {
        // Runs only from getInstance after mContext is set, so the preferences file is opened with
        // the first non-null context passed in.
        mPrefs = mContext.getSharedPreferences(USER_OPTION_PREF,Context.MODE_PRIVATE);
    }
    
    /**
     * Returns the instance of the class. If not created yet, create one and return
     * @param context
     * @return UserOptionPref instance
     */
    public static synchronized UserOptionPref getInstance(Context context)
    { 
    	// The context is replaced on every call, but the instance is built only once. A null
    	// context before the first build makes this return null.
    	mContext = context;
        if (mContext != null && mInstance == null)
            mInstance = new UserOptionPref();

        return mInstance;
    }
      
    /**
     * Gets the password from the shared preference
     * @return user password
     */
    
    public String getPassword()
    {
        // A missing entry is returned as null. An entry that exists but does not decrypt comes
        // back as an empty string, so callers can tell "never stored" from "unreadable".
        String passwd = mPrefs.getString(ENC_USER_PWD, null);
        byte[] key = getPwdEncKeyBytes();
        if(passwd!=null && key!=null){
      	 SharedKeyCrypto crypto = new SharedKeyCrypto(key); 
      	 byte[] sharedKey = crypto.getSecretKey();
           
      	   if (sharedKey != null)
           {
           
           passwd = crypto.decrypt(passwd); 
           if (passwd == null)
               passwd = ""; // set to empty string if decryption failed
           }
      }
        return passwd; 
    }
    
    /**
     * Sets a encrypted password in the shared preference
     * @param password
     */
    public void setPassword(String password)
    {
    	   // Nothing is written when encryption yields null, so a failed encryption leaves any
    	   // earlier stored password in place.
    	   String encPass = null;
       	byte[] key = getPwdEncKeyBytes();
       	   SharedKeyCrypto crypto = new SharedKeyCrypto(key); 
       	   byte[] sharedKey = crypto.getSecretKey();
           
       	   if (sharedKey != null)
           {
            encPass = crypto.encrypt(password);
           }
 
       	// commit writes synchronously, so the value is on disk before this method returns.
       	SharedPreferences.Editor prefsEditor = mPrefs.edit();
 
       	if(encPass != null){
       		 prefsEditor.putString(ENC_USER_PWD, encPass);
       		 prefsEditor.commit();
       	}
    }
    /**
     * stores unverified user's password 
     * @param password unverified user's password
     */
    public void setUnverifiedPassword(String password)
    {
    	   // Same rules as setPassword, but under its own key, so verified and unverified
    	   // passwords never overwrite each other.
    	   String encPass = null;
          	byte[] key = getPwdEncKeyBytes();
          	   SharedKeyCrypto crypto = new SharedKeyCrypto(key); 
          	   byte[] sharedKey = crypto.getSecretKey();
              
          	   if (sharedKey != null)
              {
               encPass = crypto.encrypt(password);
              }
    
    	SharedPreferences.Editor prefsEditor = mPrefs.edit();
    
    	if(encPass != null){
    		 prefsEditor.putString(ENC_UNVERIFIED_USER_PWD, encPass);
    		 prefsEditor.commit();
    	}
    }
    
    /**
     * Returns the unverified password from the shared perference
     * @return User's unverified password
     */
    public String getUnverifiedPassword()
    {
       // Same rules as getPassword: null when nothing is stored, an empty string when decryption
       // fails.
       String passwd = mPrefs.getString(ENC_UNVERIFIED_USER_PWD, null);
       byte[] key = getPwdEncKeyBytes();
       if(passwd!=null && key!=null){
      	 SharedKeyCrypto crypto = new SharedKeyCrypto(key); 
      	 byte[] sharedKey = crypto.getSecretKey();
           
      	   if (sharedKey != null)
           {
           
           passwd = crypto.decrypt(passwd); 
           if (passwd == null)
               passwd = ""; // set to empty string if decryption failed
           }
      }
        return passwd; 
    }
    /**
     * Stores Secret for proxy auth
     * @param secret Secret for proxy auth
     */
    public void setACASecret(String secret){
       // Stored under ACA_USER_OPTION1 with the same key and write rules as setPassword.
       String encSecret = null;
       byte[] key = getPwdEncKeyBytes();
       SharedKeyCrypto crypto = new SharedKeyCrypto(key); 
       byte[] sharedKey = crypto.getSecretKey();

       if (sharedKey != null)
       {
    	   encSecret = crypto.encrypt(secret);
       }

       SharedPreferences.Editor prefsEditor = mPrefs.edit();

       if(encSecret != null){
    	   prefsEditor.putString(ACA_USER_OPTION1, encSecret);
    	   prefsEditor.commit();
       }
    }
    /**
     * Get  Secret for proxy auth
     * @return Secret for proxy auth
     */
    public String getAcaSecret(){
    	// null when never stored, an empty string when the stored value does not decrypt.
    	String secret = mPrefs.getString(ACA_USER_OPTION1, null);
        byte[] key = getPwdEncKeyBytes();
        if(secret!=null && key!=null){
       	 SharedKeyCrypto crypto = new SharedKeyCrypto(key); 
       	 byte[] sharedKey = crypto.getSecretKey();
            
       	   if (sharedKey != null)
            {
            
            secret = crypto.decrypt(secret); 
            if (secret == null)
            	secret = ""; // set to empty string if decryption failed
            }
       }
         return secret; 
    }
    
    /**
     * Stores ACA's User AuthToken
     * @param authToken User AuthToken
     */
    public void setACAUserAuthToken(String authToken)
    {
       // Stored under ACA_USER_OPTION2, so the token and the secret are kept apart.
       String encACAAuthToken = null;
       byte[] key = getPwdEncKeyBytes();
       SharedKeyCrypto crypto = new SharedKeyCrypto(key);
       byte[] sharedKey = crypto.getSecretKey();
       if (sharedKey != null)
       {encACAAuthToken = crypto.encrypt(authToken);}
       SharedPreferences.Editor prefsEditor = mPrefs.edit();

       if(encACAAuthToken != null){
    	   prefsEditor.putString(ACA_USER_OPTION2, encACAAuthToken);
    	   prefsEditor.commit();
       }
    }
    
    /**
     * Returns ACA's User AuthToken
     * @return User AuthToken
     */
    public String getACAUserAuthToken()
    {
        // null when never stored, an empty string when the stored value does not decrypt.
        String acaAuthToken = mPrefs.getString(ACA_USER_OPTION2, null);
        byte[] key = getPwdEncKeyBytes();
        if(acaAuthToken!=null && key!=null){
       	 SharedKeyCrypto crypto = new SharedKeyCrypto(key); 
       	 byte[] sharedKey = crypto.getSecretKey();
            
       	   if (sharedKey != null)
            {
            
            	acaAuthToken = crypto.decrypt(acaAuthToken);
            if (acaAuthToken == null)
            	acaAuthToken = ""; // set to empty string if decryption failed
            }
       }
         return acaAuthToken;
    }
  
    /**
     * Computes the SHA256 digest of passed "value".
     * @param value
     * @return SHA256 digest, or null if unavailable
     */
    private byte[] getSHA256Digest(String value)
    {
        byte[] sha256Digest = null;
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            // The UUID string is plain ASCII, so the default charset gives the same bytes
            // everywhere. The digest is always 32 bytes.
            sha256Digest = digest.digest(value.getBytes());
        }
        catch (NoSuchAlgorithmException nse)
        {
            Log.e(TAG, "getSHA256Digest: ", nse.getMessage());
        }

        return sha256Digest;
    }
    

    /* 
     * Gets a 256-bit encryption key to be used to store passwords using SharedKeyCrypto class.
     * If an encryption key doesn't yet exist on disk, generate a new one, save it to disk, and
     * return it to caller. Key is generated by computing a SHA256 hash of a random string.
     * 
     * @return byte[]
     */
    private byte[] getPwdEncKeyBytes()
    {
        // Example: a 32-byte digest is saved as 64 hex characters and decodes back to 32 bytes, a
        // 256-bit key. Every stored value shares this one key.
        byte[] keyBytes = null;
        SharedPreferences mPrefs = this.mPrefs;
        String hexKey = mPrefs.getString(LAST_USER_OPTION, null);
        // if an encryption key doesn't exist on disk yet, create one and save it
        if (hexKey == null)
        {
            // The key is made lazily on the first read or write and reused afterwards. clearPrefs
            // removes it along with the values, so the next call starts with a new key.
            String uuid = UUID.randomUUID().toString().toLowerCase(Locale.ENGLISH);
            byte[] keyData = getSHA256Digest(uuid);
            // If SHA-256 is unavailable, nothing is saved and null is returned, so a later call
            // tries again.
            if (keyData != null)
            {
                hexKey = Base16.encode(keyData);
                SharedPreferences.Editor prefsEditor = mPrefs.edit();
                prefsEditor.putString(LAST_USER_OPTION, hexKey);
                prefsEditor.commit();
            }
        }
        if (hexKey != null)
            keyBytes = Base16.decode(hexKey);

        return keyBytes;
    }
    /*
     *  Clears all stored user options
     */
    
    public void clearPrefs(){
 	
    	// Clears every entry in this file, including the encryption key under LAST_USER_OPTION.
    	if(mPrefs != null){
    		SharedPreferences.Editor prefsEditor = mPrefs.edit();
 		   	prefsEditor.clear();
 		   	prefsEditor.commit();
    	  	
    	}
    	

	    }
    
    /**
     * Hide constructor for singleton
     */
    private UserOptionPref(UserOptionPref pref){}
}
