package com.ixvirio.hotspot.core;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Scanner;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Crypto provides utility functions for RSA encryption, key pair generation and reading
 * PEM encoded public keys.
 */
public class Crypto {

	private final static String TAG = Crypto.class.getSimpleName();
	/**
     * Encrypts an array of bytes using the RSA algorithm.
     * @param plain the bytes to encrypt
     * @param publicKey a public key which can be retrieved using {@link readPublicKey}
     * @return a new array containing the encrypted version of the given bytes
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
	public static byte[] RSAEncrypt(byte[]plain, PublicKey publicKey) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException{
	
		byte[] result = null;
		
		if(plain != null && publicKey != null){
			
			// OAEP with SHA-1 limits plaintext length; for a 1024-bit key at most 128 - 42 = 86
			// bytes, longer input fails in doFinal.
			Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWITHSHA1ANDMGF1PADDING");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			result = cipher.doFinal(plain);
			
			return result; 
		} 

		Hotspot.hotspotLog(TAG, "Neither plain nor publicKey should be null");
		return null;
	}
    
	/**
	 * 
	 * @return KeyPair is a simple holder for a key pair (a private key and its corresponding public key)
	 * @throws NoSuchAlgorithmException 
	 */
	public static KeyPair generateKeyPair() throws NoSuchAlgorithmException{
		
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        
        // 2048-bit RSA keys, i.e. 256-byte ciphertext blocks.
        kpg.initialize(2048);
        
        KeyPair keyPair = kpg.genKeyPair();
        
        return keyPair;
	}
	
	private static String convertStreamToString(InputStream is) {
	    @SuppressWarnings("resource")
        Scanner s = new Scanner(is).useDelimiter("\\A");
	    return s.hasNext() ? s.next() : "";
	}
	
	/**
	 * 
	 * @param file	unused
	 * @param in	the stream holding the PEM encoded public key
	 * @return	Generates a PublicKey instance from the stream's content.
	 * @throws IOException
	 * @throws Exception
	 */
	public static PublicKey readPublicKey(String file, InputStream in) throws IOException, Exception{
		
		String key = convertStreamToString(in);
		PublicKey pubKey = getPublicKeyFromString(key);
		return pubKey;
	}
	
	/**
	 * 
	 * @param key A RSA encoded public key
	 * @return Generates a PublicKey instance from the key String.
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	public static RSAPublicKey getPublicKeyFromString(String key) throws IOException, GeneralSecurityException {
		// Only the header with "\n" is stripped; Base64.DEFAULT skips remaining line breaks. A
		// header with "\r\n" endings stays in the input and decoding fails.
		byte[] encoded = Base64.decode(key.replace("-----BEGIN PUBLIC KEY-----\n","").replace("-----END PUBLIC KEY-----",""), Base64.DEFAULT);
	    KeyFactory kf = KeyFactory.getInstance("RSA");
	    RSAPublicKey pubKey = (RSAPublicKey) kf.generatePublic(new X509EncodedKeySpec(encoded));
	    return pubKey;
	}

}
