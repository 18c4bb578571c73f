package com.sollevel.util;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * This utility encrypt and decrypt data using AES 128 routines.
 * SharedKeyCrypto could generate the 128 bits key 
 * and encrypt/decrypt data using the shared key.
 */
public class SharedKeyCrypto {
    /**
     * "AES" without mode or padding leaves both to the provider's default. Ciphertext is only
     * readable by a Cipher created the same way.
     */
    private static final String ALGORITHM = "AES";
    private static final String TAG = "OM.SharedKeyCrypto";
    private byte[] mSecretKey;
    private SecretKeySpec mKeySpec;
    private Cipher mCipher;
    /**
     * Creates a new SharedKeyCrypto object. Generates a secret
     * key for subsequent encrypt/decrypt operation.
     */
    public SharedKeyCrypto()
    {
        try {
            // Generated secret key
            KeyGenerator kgen = KeyGenerator.getInstance(ALGORITHM);
            // 128-bit key: getEncoded returns 16 bytes.
            kgen.init(128);
            mSecretKey = kgen.generateKey().getEncoded();
            mKeySpec = new SecretKeySpec(mSecretKey, ALGORITHM);
            mCipher = Cipher.getInstance(ALGORITHM);
        }
        catch (Exception e) {
            Log.e(TAG, "SharedKeyCryto() failed " + e.getMessage());
            // A null key is the failure marker. encrypt and decrypt check it and return null
            // instead of using a half-built object.
            mSecretKey = null;
        }
        
    }
    /**
     * Creates a new SharedKeyCrypto object. init mSecretKey with a given key.
     * @param secretKey the byte array of the mSecretKey for subsequent
     * encrypt/decrypt operation.
     */
    public SharedKeyCrypto(byte[] secretKey)
    {
        // The caller's array is kept as given and returned by getSecretKey. A null or empty array
        // makes SecretKeySpec throw here, outside the try. A bad key length only shows up later as
        // a null result from encrypt or decrypt.
        mSecretKey = secretKey;
        mKeySpec = new SecretKeySpec(mSecretKey, ALGORITHM);

        try {
            mCipher = Cipher.getInstance(ALGORITHM);
        }
        catch (Exception e) {
            Log.e(TAG, "SharedKeyCryto(byte []) failed " + e.getMessage());
            mSecretKey = null;
        }
    }
    
    /**
     * Get secret key used to encrypt and decrypt data.
     * @return secret key byte array.
     */
    public byte[] getSecretKey() {
        return mSecretKey;
    }
    /**
     * Encrypt binary data using gnerated mSecretKey
     * @param data clear text data to encrypt.
     * @return encrypted clear text.
     */
    public byte[] encrypt(byte[] data) {
        
        if (mSecretKey == null) {
            return null;
        }
        
        byte[] encrypted = null;
        try {
            // The one Cipher is re-initialised on every call, so a single object must not encrypt
            // or decrypt from several threads at once.
            mCipher.init(Cipher.ENCRYPT_MODE, mKeySpec);
            encrypted = mCipher.doFinal(data);
        } catch (Exception e) {
            // Failures are logged and reported as a null return, never thrown.
            Log.e(TAG, e.getMessage());
        }
        return encrypted;
    }

    /**
     * Decrypt binary data using the gnerated secret key.
     * @param data the encrypted binary data.
     * @return origin binary data.
     */
    public byte[] decrypt(byte[] data) {
        if (mSecretKey == null) {
            return null;
        }
        byte[] decripted = null;
        try {
            mCipher.init(Cipher.DECRYPT_MODE, mKeySpec);
            decripted = mCipher.doFinal(data);
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return decripted;
    }
    /**
     * Encrypt clear text data as a HEX-formatted string
     * @param text the clear text to encrypt.
     * @return a string the HEX data.
     */
    public String encrypt(String text) {
        String hex = null;
        // getBytes and new String in decrypt both use the default charset, so both sides must
        // share it. Null text throws NullPointerException.
        byte[] encripted = encrypt(text.getBytes());
        if (encripted != null) {
            hex = Base16.encode(encripted);
        }
        return hex;
    }
    
    /**
     * Decrypt HEX-formatted string back to the clear text.
     * @param hex HEX formatted string.
     * @return clear text.
     */
    public String decrypt(String hex) {
        
        String text = null;
        byte[] encripted = Base16.decode(hex);
        byte[] decripted = decrypt(encripted);
        // A failed decryption yields a null text rather than an exception.
        if (decripted != null) {
            text = new String(decripted);
        }
        
        return text;
    }
    
    
}
