/*
 * Derives an AES key by hashing two byte arrays and uses it to encrypt or decrypt strings in CBC
 * mode, carried as Base64 text. en64 and de64 are the inverse pair over the private AES helpers.
 */
package com.ixtaren.internal.util;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Routines to generate a key and perform encryption and decryption operations using AES.
 */
public final class EncryptionRoutines {

    /** Key generation routine. */
    public static byte[] generateKey(byte[] lowerKey, byte[] upperKey)
            throws GeneralSecurityException, IOException {
        // The SHA-256 digest is 32 bytes, which makes an AES-256 key. Swapping lowerKey and
        // upperKey gives a different key, so callers must keep the order.
        MessageDigest instance = MessageDigest.getInstance("SHA-256");
        instance.update(lowerKey);
        instance.update(upperKey);
        return instance.digest();
    }

    public static String en64(byte[] key, String contents) throws Exception {
        // getBytes and new String in de64 both use the platform default charset. Text survives a
        // round trip only when both calls run under the same charset.
        return new String(Base64Utils.encode(encryptAes(key, contents.getBytes())));
    }

    public static String de64(byte[] key, String base64) throws Exception {
        return new String(decryptAes(key, Base64Utils.decode(base64)));
    }

    /**
     * PKCS5 padding rounds output up to the next 16-byte block, adding a full block when already
     * aligned. A 5-byte input becomes 16 bytes, and a 16-byte input becomes 32. A key that is not
     * 16, 24 or 32 bytes fails at init with InvalidKeyException.
     */
    private static byte[] encryptAes(byte[] key, byte[] input) throws GeneralSecurityException {
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] ivInput = new byte[cipher.getBlockSize()];
        IvParameterSpec iv = new IvParameterSpec(ivInput);
        SecretKeySpec spec = new SecretKeySpec(key, "AES");
        cipher.init(Cipher.ENCRYPT_MODE, spec, iv);
        return cipher.doFinal(input);
    }

    private static byte[] decryptAes(byte[] key, byte[] input) throws GeneralSecurityException {
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // This builds the IV exactly as encryptAes does, which decryption needs in order to
        // recover the plaintext.
        byte[] ivInput = new byte[cipher.getBlockSize()];
        IvParameterSpec iv = new IvParameterSpec(ivInput);
        SecretKeySpec spec = new SecretKeySpec(key, "AES");
        cipher.init(Cipher.DECRYPT_MODE, spec, iv);
        // A wrong key or corrupted input usually fails padding removal with BadPaddingException, a
        // GeneralSecurityException.
        return cipher.doFinal(input);
    }
}
