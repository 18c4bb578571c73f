package com.sollevel.auth.fhis2.html;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollevel.util.StringUtil;

import java.security.SecureRandom;

/**
 * Provides random values, kept in shared preferences.
 */
public class RandomizedValuesPref {

    private static final String RANDOM_EMAIL = "randomEmail";
    private static final String RANDOM_PASSWORD = "randomPassword";
    private static final String RANDOM_USERNAME = "randomUsername";
    private static final String RANDOM_POSTAL_CODE = "randomPostalCode";
    private static final String RANDOM_TEL = "randomTel";
    /**
     * Set only by init; getRandom dereferences it, so init must run before any value is requested.
     */
    private static SharedPreferences preferences;


    /**
     * Initializes randomized values.
     * @param context the application context.
     */
    public static void init(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app; values persist across restarts so
        // the same identity is reused.
        preferences = context.getSharedPreferences("randomizedValues", Context.MODE_PRIVATE);

    }

    /**
     * Retrieves a randomized value of a specified type.
     * @param type the type of random value.
     * @return a randomized value of a specified type.
     */
    static String getRandom(String type) {
        // Each case returns the stored value when present and generates one only when the stored
        // value is null or empty.
        String randomValue;
        switch (type) {
            case RANDOM_EMAIL:
                randomValue = preferences.getString(RANDOM_EMAIL, "");
                if (StringUtil.isNullOrEmpty(randomValue)) {
                    randomValue = getRandomizedEmail();
                    // commit writes synchronously, so the value is on disk before it is returned.
                    preferences.edit().putString(RANDOM_EMAIL, randomValue).commit();
                }
                break;
            case RANDOM_USERNAME:
                randomValue = preferences.getString(RANDOM_USERNAME, "");
                if (StringUtil.isNullOrEmpty(randomValue)) {
                    randomValue = getRandomizedUsername();
                    preferences.edit().putString(RANDOM_USERNAME, randomValue).commit();
                }
                break;
            case RANDOM_PASSWORD:
                randomValue = preferences.getString(RANDOM_PASSWORD, "");
                if (StringUtil.isNullOrEmpty(randomValue)) {
                    randomValue = getRandomizedPassword();
                    preferences.edit().putString(RANDOM_PASSWORD, randomValue).commit();
                }
                break;
            case RANDOM_POSTAL_CODE:
                randomValue = preferences.getString(RANDOM_POSTAL_CODE, "");
                if (StringUtil.isNullOrEmpty(randomValue)) {
                    // Gives a five-digit number from 10000 to 99999 inclusive, since
                    // getRandomNumber includes both bounds; this value is not written back.
                    randomValue = Integer.toString(getRandomNumber(10000, 100000));
                }
                break;
            case RANDOM_TEL:
                // Always the same fixed number; getRandomizedTelephoneNumber is not called here.
                randomValue = "5555550100";
                break;
            default:
                // Any unrecognised type is answered with the stored username, the same as
                // RANDOM_USERNAME.
                randomValue = preferences.getString(RANDOM_USERNAME, "");
                if (StringUtil.isNullOrEmpty(randomValue)) {
                    randomValue = getRandomizedUsername();
                    preferences.edit().putString(RANDOM_USERNAME, randomValue).commit();
                }
                break;
        }

        return randomValue;
    }

    /**
     * @return a randomized email.
     */
    private static String getRandomizedEmail() {
        // Length of the local part, 8 to 14 characters inclusive.
        int length = getRandomNumber(8, 14);
        String alphabets = StringUtil.randomString(length);
        String randomEmail = alphabets + "@" + "mail.com";
        return randomEmail;
    }

    /**
     * Retrieve a random number between min and max.
     * @param min the minimum acceptable value.
     * @param max the maximum acceptable value.
     * @return a random number between between min and max.
     */
    private static int getRandomNumber(int min,int max) {
        // nextInt is exclusive of its bound, so adding one makes max reachable; for min 8, max 14
        // the bound is 7, giving 8 to 14.
        return new SecureRandom().nextInt((max - min) + 1) + min;
    }

    /**
     * @return a randomized password.
     */
    private static String getRandomizedPassword() {
        // Password length is 10 to 15 characters inclusive.
        return StringUtil.randomPassword(getRandomNumber(10, 15));
    }

    /**
     * @return a randomized telephone number.
     */
    private static String getRandomizedTelephoneNumber() {
        StringBuilder telephone = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            // Each call yields one digit 0 to 9, so the result is exactly ten digits and may start
            // with zero.
            telephone.append(getRandomNumber(0, 9));
        }
        return telephone.toString();
    }

    /**
     * @return a randomized username.
     */
    private static String getRandomizedUsername() {
        // Username length is 11 to 15 characters inclusive.
        return StringUtil.randomString(getRandomNumber(11, 15));
    }
}
