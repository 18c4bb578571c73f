package com.sollevel.util;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SecureProvisionUtil {
    private static final String RSA_ECB_PKCS1PADDING = "RSA/ECB/PKCS1Padding";
    private static final String TAG = "OM.SecureProvisionUtil";

    public static String unObfuscateData(String encryptedData) {
        
        // Sixteen key bytes give an AES-128 key.
        byte[] encKey = new byte[] { 'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O',
                'L', 'D', 'E', 'R', '!' };
        SecretKeySpec skeyspec = new SecretKeySpec(encKey, "AES");

        // The IV must be 16 bytes, the AES block size, or init throws
        // InvalidAlgorithmParameterException.
        byte[] encIv = new byte[] { 't', 'h', 'e', ' ', 'f', 'u', 'z', 'z', 'y', ' ', 'b',
                'u', 'n', 'n', 'y', '!' };
        IvParameterSpec ivspec = new IvParameterSpec(encIv);

        byte[] decryptedBytes; //byte array for storing decrypted data
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeyspec, ivspec);
            //AES decrypt of the hex-decoded input
            decryptedBytes = cipher.doFinal(toByte(encryptedData));
            // Bytes are turned into text with the platform default charset, not an explicit one.
            return new String(decryptedBytes);
            
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // This also catches runtime failures, such as NumberFormatException from toByte on
            // non-hex input or NullPointerException on a null argument.
            e.printStackTrace();
        }
        
        // Reached only after one of the catches above, so callers must treat null as a failed
        // decryption.
        return null;
    }

    public static String unObfuscateDatav2(String encryptedData) {

        try {

            String pk = "PRIVATE_KEY_PLACEHOLDER";

            return decryptUsingRSA(pk, encryptedData);

        } catch (InvalidKeyException e) {
            Log.e(TAG, e.getMessage());
        } catch (InvalidKeySpecException e) {
            Log.e(TAG, e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.getMessage());
        } catch (NoSuchPaddingException e) {
            Log.e(TAG, e.getMessage());
        } catch (IllegalBlockSizeException e) {
            Log.e(TAG, e.getMessage());
        } catch (BadPaddingException e) {
            Log.e(TAG, e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return null;
    }

    private static String decryptUsingRSA(String pk, String encryptedData)
            throws InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException,
            NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {

        byte[] decryptedBytes; //byte array for storing decrypted data

        // Any key-parsing failure propagates as InvalidKeySpecException or
        // NoSuchAlgorithmException and is logged by the caller.
        PrivateKey pvtKey = EncryptionUtil.getPrivateKey(pk);

        // With ECB and PKCS1 padding, the decoded ciphertext must be exactly one RSA block (the
        // key modulus length); otherwise doFinal throws.
        Cipher cipher = Cipher.getInstance(RSA_ECB_PKCS1PADDING);
        cipher.init(Cipher.DECRYPT_MODE, pvtKey);

        decryptedBytes = cipher.doFinal(Base64.decode(encryptedData, Base64.DEFAULT));
        return new String(decryptedBytes);
    }

    /**
     * Reads two hex digits per byte, e.g. "0aff" gives {0x0A, (byte)0xFF}, since 255 narrows to
     * -1; an odd trailing digit is dropped, and a non-hex pair throws NumberFormatException.
     */
    public static byte[] toByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

}
