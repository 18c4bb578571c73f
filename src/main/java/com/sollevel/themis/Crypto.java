/*
 * Generates elliptic-curve key pairs, performs ECDH, encrypts with AES-CBC and converts between
 * bytes and hex through one lazily created instance. generateKeyPair stores the curve parameters
 * in ecP and ecSpec, and getServerPublicKey reuses them to build the peer key. So generateKeyPair
 * must be called first, and a later call with another curve changes both fields. padTo66Bytes
 * widens a raw secret, such as doECDH's output, to a fixed 66 bytes.
 */
package com.sollevel.themis;

import com.sollevel.util.Log;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.Security;

import org.spongycastle.asn1.nist.NISTNamedCurves;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.CipherParameters;
import org.spongycastle.crypto.DataLengthException;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.agreement.ECDHBasicAgreement;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.generators.ECKeyPairGenerator;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.PKCS7Padding;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECKeyGenerationParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.math.ec.ECCurve;
import org.spongycastle.math.ec.ECFieldElement;
import org.spongycastle.math.ec.ECPoint;

/**
 * EC asymmetric cryptography helper. Used to do local ECDH, as well as
 * AES encryption using the key derived from client and server generated keys.
 */
public class Crypto {

    private static Crypto instance;
    private static final String HEX = "0123456789ABCDEF";
    private static final String TAG = Crypto.class.getSimpleName();
    public static final String CURVE_P_521 = "P-521";

    /**
     * Curve parameters from the last generateKeyPair call. They stay null until it runs; before
     * that, getServerPublicKey catches the resulting exception and returns null.
     */
    private X9ECParameters ecP;
    private ECDomainParameters ecSpec;

    static {
        // Register the SpongyCastle provider
        Security.addProvider(new BouncyCastleProvider());
    }

    public static synchronized Crypto getInstance() {
        if (instance == null) {
            instance = new Crypto();
        }
        return instance;
    }

    private Crypto() {
        super();
    }

    private Crypto(Crypto crypto) {
    }

    /**
     * Looks up a NIST curve by name, such as CURVE_P_521, and builds domain parameters from its
     * generator, order, cofactor and seed. It then draws a fresh key pair using a new
     * SecureRandom. Each call overwrites the shared curve fields.
     */
    public AsymmetricCipherKeyPair generateKeyPair(String curveName) {
        ecP = NISTNamedCurves.getByName(curveName);
        ecSpec = new ECDomainParameters(ecP.getCurve(), ecP.getG(), ecP.getN(), ecP.getH(),
                ecP.getSeed());

        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        ECKeyGenerationParameters keyGenParams = new ECKeyGenerationParameters(ecSpec,
                new SecureRandom());
        generator.init(keyGenParams);

        return generator.generateKeyPair();
    }

    /**
     * Computes the ECDH shared x coordinate as a BigInteger and returns its two's-complement
     * bytes, or null when init or agreement throws. For P-521 the value is below 2^521, so the
     * array has at most 66 bytes (bit length 521 / 8 + 1). It can be shorter when the leading
     * bytes are zero.
     */
    public byte[] doECDH(CipherParameters privateParams, ECPublicKeyParameters publicKey) {

        byte[] secret = null;
        try {
            ECDHBasicAgreement agreement = new ECDHBasicAgreement();
            agreement.init(privateParams);
            BigInteger shared = agreement.calculateAgreement(publicKey);
            secret = shared.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return secret;
    }

    String aesEncrypt(byte[] msg, byte[] key) {
        byte[] iv = new SecureRandom().generateSeed(16);
        AESEngine engine = new AESEngine();
        PKCS7Padding p7Padding = new PKCS7Padding();
        CBCBlockCipher cbcBlockCipher = new CBCBlockCipher(engine);
        PaddedBufferedBlockCipher aesCipher = new PaddedBufferedBlockCipher(cbcBlockCipher,
                p7Padding);
        // The key must be 16, 24 or 32 bytes for AES; a 32-byte getSha256Digest output, for
        // example, selects AES-256.
        CipherParameters params = new KeyParameter(key);
        ParametersWithIV ivAndKey = new ParametersWithIV(params, iv);
        aesCipher.init(true, ivAndKey);

        // PKCS7 rounds up to the next whole block and always adds at least one byte. A 20-byte
        // message gives 32 bytes of ciphertext, and a 32-byte message gives 48.
        byte[] cipherText = new byte[aesCipher.getOutputSize(msg.length)];
        int outputlen = 0;

        outputlen += aesCipher.processBytes(msg, 0, msg.length, cipherText, outputlen);

        try {
            aesCipher.doFinal(cipherText, outputlen);

            // result is the IV followed by the cipher text
            byte[] result = new byte[cipherText.length + iv.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(cipherText, 0, result, iv.length, cipherText.length);
            return toHex(result);
        } catch (DataLengthException dle) {
            Log.e(TAG, dle.getMessage());
        } catch (IllegalStateException ise) {
            Log.e(TAG, ise.getMessage());
        } catch (InvalidCipherTextException icte) {
            Log.e(TAG, icte.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        // Reached only when a step inside the try throws, so callers get an empty string rather
        // than null.
        return "";
    }

    public byte[] getSha256Digest(byte[] content) {

        SHA256Digest sha256Digest = new SHA256Digest();
        byte[] hash = new byte[sha256Digest.getDigestSize()];
        sha256Digest.update(content, 0, content.length);
        sha256Digest.doFinal(hash, 0);
        return hash;
    }

    /**
     * Reads two hex digits per byte, in either case, and ignores an odd trailing digit: "0A1"
     * gives the single byte 0x0A, and "FF" becomes -1 through byteValue. Non-hex characters throw
     * NumberFormatException.
     */
    public static byte[] toByte(String hex) {
        int len = hex.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return result;
    }

    // hex encoding

    public static String toHex(byte[] raw) {
        if (raw == null) {
            return "";
        }
        final StringBuffer hex = new StringBuffer(2 * raw.length);
        for (int i = 0; i < raw.length; i++) {
            appendHex(hex, raw[i]);
        }
        return hex.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // Masking after the shift removes the sign extension. For b = -1 (0xFF), b >> 4 is -1 and
        // & 0x0f gives 15, so both digits are 'F'.
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    /**
     * Takes the peer point as hex x and y, each placed in the prime field of the curve that
     * generateKeyPair chose. Returns null when anything throws, such as non-hex input or no curve
     * chosen yet.
     */
    public ECPublicKeyParameters getServerPublicKey(String serverXHex, String serverYHex) {
        ECPublicKeyParameters serverPublicKeyParams = null;

        try {
            ECCurve.Fp tmp = (ECCurve.Fp) ecSpec.getCurve();
            ECFieldElement.Fp x = new ECFieldElement.Fp(tmp.getQ(), new BigInteger(serverXHex, 16));
            ECFieldElement.Fp y = new ECFieldElement.Fp(tmp.getQ(), new BigInteger(serverYHex, 16));
            ECPoint.Fp serverEP = new ECPoint.Fp(ecP.getCurve(), x, y);

            // only prime curves are handled here
            serverPublicKeyParams = new ECPublicKeyParameters(serverEP, ecSpec);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return serverPublicKeyParams;
    }

    /**
     * Left-pads raw with zero bytes to 66, the byte length of a P-521 field element; a 65-byte
     * secret gains one leading zero. raw must be at most 66 bytes.
     */
    public static byte[] padTo66Bytes(byte[] raw) {
        byte[] MIN_NUM = new byte[66];
        int path = MIN_NUM.length - raw.length;

        int i = 0;
        while (i != path) {
            MIN_NUM[i] = (byte) 0;
            i++;
        }

        System.arraycopy(raw, 0, MIN_NUM, i, raw.length);
        return MIN_NUM;
    }
}
