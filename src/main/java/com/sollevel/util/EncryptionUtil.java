/*
 * Generates a 2048-bit RSA key pair and stores both halves as Base64 strings in static fields that
 * every caller shares. It also creates random 128-bit AES keys, encrypts and decrypts strings with
 * AES, and computes SHA-256 digests. An RSA-wrapped AES key is unwrapped with a Base64 PKCS#8
 * private key, and the raw bytes that come back can be passed straight to decryptDataUsingAES.
 * init must run before getPublicKey() or getPrivateKey() return anything but null, and each later
 * call to init replaces the stored pair.
 */
package com.sollevel.util;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtil {

	/**
	 * Base64 of the X.509-encoded public key, written with DEFAULT flags, so the text is
	 * line-wrapped and ends in a newline.
	 */
	private static String mPublicKey;
	/**
	 * Base64 of the PKCS#8-encoded private key, which is the format that getPrivateKey(String)
	 * parses back.
	 */
	private static String mPrivateKey;
	private static final String AES_CBC_PKCS5PADDING = "AES/CBC/PKCS5Padding";
	private static final String AES_ALGORITHM = "AES";
	private static final String RSA_ALGORITHM = "RSA";
	private static final String RSA_ECB_PKCS1PADDING = "RSA/ECB/PKCS1Padding";
	private static final String TAG = "EncryptionUtil";

	/**
	 * For RSA keys, getEncoded yields X.509 bytes for the public half and PKCS#8 bytes for the
	 * private half, matching the key specs used by the two parsing methods below.
	 */
	private static void generate() throws NoSuchAlgorithmException{
		KeyPairGenerator kpg = KeyPairGenerator.getInstance(RSA_ALGORITHM);
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();
		PrivateKey privateKey = kp.getPrivate();
		PublicKey publicKey = kp.getPublic();
		byte[] privateKeyByteArray = privateKey.getEncoded();
		byte[] publicKeyByteArray = publicKey.getEncoded();
		mPrivateKey = Base64.encodeToString(privateKeyByteArray, Base64.DEFAULT);
		mPublicKey = Base64.encodeToString(publicKeyByteArray, Base64.DEFAULT);


	}

	/**
	 * A missing RSA algorithm is only logged, so the stored keys keep their earlier values, which
	 * are null on a first call.
	 */
	public static void init() {
		try {
			generate();
		} 
		catch (NoSuchAlgorithmException e) {
			Log.e("","NoSuchAlgorithmException: " + e.getMessage() );
		}
	}

	public static String getPublicKey() {
		return mPublicKey;
	}

	public static String getPrivateKey() {
		return mPrivateKey;
	} 
	
	/**
	 * 128 bits is 16 bytes, which Base64 turns into 24 characters with "==" padding, followed by
	 * the newline that DEFAULT adds.
	 */
	public static String getAESKey() throws NoSuchAlgorithmException { 
		KeyGenerator kg = KeyGenerator.getInstance(AES_ALGORITHM); 
		kg.init(128); 
		SecretKey skey = kg.generateKey(); 
		String aesKey =  Base64.encodeToString(skey.getEncoded(), Base64.DEFAULT);
		return aesKey; 
	}

	/**
	 * Any failure, such as a key that does not decode to 16, 24 or 32 bytes, is printed and makes
	 * the method return null.
	 */
	public static String encryptDataUsingAES(String key, String data) {
		String base64EncryptedData = null;
		byte[] decodedkey = Base64.decode(key, Base64.DEFAULT);
		SecretKey secretKey = new SecretKeySpec(decodedkey, AES_ALGORITHM);
		try {
			Cipher cipher = Cipher.getInstance(AES_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			// getBytes uses the platform charset, as does new String in decryptDataUsingAES, so a
			// round trip on one device keeps the text.
			byte[] encryptedData = cipher.doFinal(data.getBytes());
			base64EncryptedData = Base64.encodeToString(encryptedData, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return base64EncryptedData;
	}

	/**
	 * Takes raw key bytes, such as the result of decryptAESKey, rather than a Base64 string, and
	 * returns null on any failure.
	 */
	public static String decryptDataUsingAES(byte[] decodedkey, String base64Data) {
		String enChryptedData = null;
		SecretKey secretKey = new SecretKeySpec(decodedkey, AES_ALGORITHM);
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey); 
			byte[] encrptedData = Base64.decode(base64Data, Base64.DEFAULT);
			byte[]  decryptedData = cipher.doFinal(encrptedData);
			enChryptedData = new String(decryptedData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return enChryptedData; 
	}

	/**
	 * Any failure returns null, including a private key string that cannot be parsed or an
	 * encrypted key that fails PKCS#1 unpadding.
	 */
	public static byte[] decryptAESKey(String base64AESKey, String privateKeyString) {

		byte[] aesKeyByteArray = null;
		try {
			PrivateKey privateKey = getPrivateKey(privateKeyString);
			byte[] encryptedAESKey = Base64.decode(base64AESKey, Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance(RSA_ECB_PKCS1PADDING);
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			aesKeyByteArray = cipher.doFinal(encryptedAESKey);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return aesKeyByteArray;
	}
	
	private static PublicKey getPublicKey(String publicKeyString) throws InvalidKeySpecException, NoSuchAlgorithmException 
	{
		KeyFactory kf = KeyFactory.getInstance(RSA_ALGORITHM);
		// Android's Base64.decode skips the line breaks that DEFAULT encoding inserts, so keys
		// produced by generate parse back.
		byte[] publicKeyByteArray = Base64.decode(publicKeyString.getBytes(),Base64.DEFAULT);
		X509EncodedKeySpec ks = new X509EncodedKeySpec(publicKeyByteArray);
		return (RSAPublicKey)kf.generatePublic(ks);
	}   	

	public static PrivateKey getPrivateKey(String privateKeyString) throws InvalidKeySpecException, NoSuchAlgorithmException 
	{
		KeyFactory kf = KeyFactory.getInstance(RSA_ALGORITHM);
		byte[] privateKeyByteArray = Base64.decode(privateKeyString.getBytes(),Base64.DEFAULT);
		PKCS8EncodedKeySpec ks = new PKCS8EncodedKeySpec(privateKeyByteArray);
		return (RSAPrivateKey)kf.generatePrivate(ks);
	}
	
	public static String encryptDataUsingAESWithPasswordIV(String dataToEncrypt) throws NoSuchAlgorithmException {
		byte[] passwordByteArray = {};   
		byte[] ivByteArray = {};
		return aesEncryptionWithPasswordIV( passwordByteArray, ivByteArray ,dataToEncrypt);
		
	}
	
	public static String encryptLogUsingAESWithPasswordIV(String dataToEncrypt) throws NoSuchAlgorithmException {
		byte[] passwordByteArray = {};   
		byte[] ivByteArray = {};
		return aesEncryptionWithPasswordIV( passwordByteArray, ivByteArray, dataToEncrypt );
	}
	
	/**
	 * Uses CBC mode with PKCS#5 padding and encodes the result with NO_WRAP, so, unlike the other
	 * encrypt methods, the output has no line breaks. Each exception inside the try is logged at
	 * info level, and the method then returns null.
	 */
	private static String aesEncryptionWithPasswordIV( byte[] passwordByteArray, byte[] ivByteArray,   String dataToEncrypt) {

	    SecretKey key = new SecretKeySpec(passwordByteArray, AES_ALGORITHM);

	    IvParameterSpec iv = new IvParameterSpec(ivByteArray);
	    try {
			 Cipher cipher = Cipher.getInstance(AES_CBC_PKCS5PADDING);
			 
		   
			    cipher.init(Cipher.ENCRYPT_MODE, key, iv);

			    byte[] encryptedbytes = cipher.doFinal(dataToEncrypt.getBytes());
			    return Base64.encodeToString(encryptedbytes, Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			Log.i(TAG,e.getMessage());
		
		} catch (NoSuchPaddingException e) {
			Log.i(TAG,e.getMessage());
	
		} catch (InvalidKeyException e) {
			Log.i(TAG,e.getMessage());
	
		} catch (IllegalBlockSizeException e) {
			Log.i(TAG,e.getMessage());
		
		} catch (BadPaddingException e) {
			Log.i(TAG,e.getMessage());
	
		} catch (InvalidAlgorithmParameterException e) {
			Log.i(TAG,e.getMessage());
	
		} catch (Exception e) {
			Log.i(TAG,e.getMessage());
		}
	      return null;
	}
	
	/**
	 * Returns null for null input without hashing. Otherwise it returns a 32-byte SHA-256 digest
	 * of the platform-charset bytes.
	 */
	public static byte[] getSHA256Digest(String data) {
		byte[] byteArray = null;
		if(data != null) {
			try {
				MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
				messageDigest.reset();
				byteArray = messageDigest.digest(data.getBytes());
			} catch (NoSuchAlgorithmException e) {
				Log.e(TAG,"",e.getMessage());
			}
		}
		return  byteArray;
	}

}
