package com.cytaren.aca;

import com.cytaren.proguard.NonObfuscateable;
import com.sollevel.util.Log;

/**
 *  This class is a JNI wrapper class to integrate ACA DynamicCredentials
 */
public class AcaDynamicPasswordJni implements NonObfuscateable, IPasswordGenerator {
    private final static String TAG = "OM.AcaDynamicPasswordJni";

    /** Load the dynamic password library
     *
     */
    static {
        // Runs once when the class is first used. A missing library is logged, like the other JNI
        // helpers do; the password calls then fail and return "".
        try {
            System.loadLibrary("dyncred-jni");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "dyncred-jni library not loaded");
        }
    }

    /** Generates Dynamic password and returns as string.
     *
     * @return Dynamic password as string, empty if generation failed
     */
    @Override
    public String getDynamicPassword(String seedKey, String identifier, int promptValue, String key31, String salt) {
        // Starts as an empty string so a native exception leaves the caller with "" instead of
        // null.
        String dyncred = "";
        try {
            dyncred = generateDynamicPassword(seedKey, identifier, promptValue, key31, salt);
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.e(TAG, e);
        }
        // Only the length is logged, never the password; a null from native code is logged as
        // length 0 and returned as null.
        Log.i(TAG, "dynamic password length:", dyncred != null? dyncred.length():0);
        return dyncred;
    }

    @Override
    public String getOTPPassword(String seedKey, String identifier, int promptValue, String key31, String salt) {
        String dyncred = "";
        try {
            // Failures are handled as in getDynamicPassword: the exception is logged and "" is
            // returned.
            dyncred = generateOTP(seedKey, identifier, promptValue, key31, salt);
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.e(TAG, e);
        }
        Log.i(TAG, "otp password length:", dyncred != null? dyncred.length():0);
        return dyncred;
    }

    /**
     * This enum is used to identify the platform which generates dynamic password
     */
    public enum PLATFORM_IDENTIFIER {
        /**
         * The byte values start at 0 and run in declaration order; they are fixed per constant, so
         * existing values must not be renumbered.
         */
        eANDROID((byte)0x00),
        eIOS((byte)0x01),
        eWINDOWS_PHONE((byte)0x02),
        eWINDOWS_DESKTOP((byte)0x03),
        eMAC((byte)0x04),
        eWINDOWS_TOUCH((byte)0x05);

        private byte value;

        PLATFORM_IDENTIFIER(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }

    /** Generates Dynamic password jni call.
     *
     * @return Dynamic password
     */
    private static native String generateDynamicPassword(String key, String identifier,
                                                         int nPromptValue, String nKey31, String nSalt);

    private static native String generateOTP(String seedKey, String identifier,
                                             int promptValue, String key31, String salt);
}
