/*
 * Reports fields from android.os.Build and derives a per-install device identifier that stays
 * stable across calls. getSecuredDeviceId first checks an in-memory cache and then the copy saved
 * in ApplicationPrefs. Only when both are empty does it build a new value from getAndroidID, a
 * fixed literal and the package name, hash it with getSHA256Encoded, and save it. getAndroidID can
 * fall back to a random UUID, and that fallback stays stable only because the hashed result is
 * saved.
 */
package com.sollevel.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.webkit.WebSettings;

import com.sollevel.data.ApplicationPrefs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

//the utility class provide the android platform info

public class DeviceInfo
{
    public static final String FAULTY_MARSHMALLOW_RELEASE = "6.0";
    private static final String BAD_ANDROID_ID = "9774d56d682e549c";
    public static final int GINGERBREAD_SDK_10 = 10;
    public static final int FROYO_SDK_8 = 8;
    public static final int HONEYCOMB_SDK_11 = 11;
    public static final int HONEYCOMB_SDK_12 = 12;
    public static final int HONEYCOMB_SDK_13 = 13;
    public static final int ICE_CREAM_SANDWICH_SDK_14 = 14;
    public static final int ICE_CREAM_SANDWICH_SDK_15 = 15;
    public static final int JELLY_BEAN_SDK_16 = 16;
    public static final int JELLY_BEAN_SDK_17 = 17;
    public static final int JELLY_BEAN_SDK_18 = 18;
    public static final int GINGERBREAD_SDK_9 = 9;
    public static final int KITKAT_SDK_19 = 19;
    public static final int KITKAT_WATCH_SDK_20 = 20;
    public static final int LOLIPOP_SDK_21 = 21;
    public static final int MARSHMALLOW_SDK_23 = 23;
    public static final int NOUGAT_SDK_24 = 24;
    public static final int OREO_SDK_26 = 26;
    public static final int PIE_SDK_28 = 28;
    private static String TAG = DeviceInfo.class.getSimpleName();
    /**
     * An empty string means the ID has not been loaded in this process yet; reads and writes
     * happen only inside the synchronized getSecuredDeviceId.
     */
    private static String cachedSecureDeviceId = "";


    public static String getDescription()
    {
        // Eleven Build fields are joined with colons in a fixed order, and String.format prints a
        // null field as the text "null".
        return String.format("%s:%s:%s:%s:%s:%s:%s:%s:%s:%s:%s",
                Build.BOARD, Build.BRAND, Build.DEVICE, Build.DISPLAY,
                Build.HOST, Build.ID, Build.MODEL, Build.PRODUCT, Build.TAGS, Build.TYPE, Build.USER);
    }

    /**
     * It is synchronized on the class, so concurrent first calls cannot each generate and save a
     * different ID.
     */
    public synchronized static String getSecuredDeviceId(Context context)
    {
        String androidPseudoID = "";
        StringBuilder builder = new StringBuilder();

        if (StringUtil.isNullOrEmpty(cachedSecureDeviceId))
        {
            // The ID is reloaded from preferences after a process restart, so the value computed
            // on the first run keeps being returned.
            cachedSecureDeviceId = ApplicationPrefs.getInstance(context).getDeviceId();

            if(StringUtil.isNullOrEmpty(cachedSecureDeviceId))
            {
                // getAndroidID may return a random value, so this branch must run at most once per
                // install, which the saved preference guarantees.
                androidPseudoID = getAndroidID(context);
                builder.append(androidPseudoID);
                builder.append("#");
                builder.append("SCA20170315r");
                builder.append(context.getPackageName());
                // A SHA-256 digest is 32 bytes, and URL-safe Base64 without padding turns it into
                // 43 characters.
                cachedSecureDeviceId = getSHA256Encoded(builder.toString());
                ApplicationPrefs.getInstance(context).setDeviceId(cachedSecureDeviceId);

            }
        }
        return cachedSecureDeviceId;
    }


    public static int getAndroidSdkVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns true when running the faulty 6.0 release of Marshmallow.
     */
    public static boolean isFaultyMarshmallowReleaseVersion()
    {
        boolean result = false;
        // SDK level M covers more than one 6.x release, so the release string is also compared,
        // and it must equal "6.0" exactly; "6.0.1" yields false.
        if (getAndroidSdkVersion() == Build.VERSION_CODES.M && getAndroidRelease().equalsIgnoreCase(FAULTY_MARSHMALLOW_RELEASE))
            result = true;
        return result;

    }

    public static String getAndroidRelease()
    {
        return Build.VERSION.RELEASE;
    }

    static String getAndroidID(Context context)
    {
        String androidId;
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null, empty, or BAD_ANDROID_ID value is treated as unusable and replaced with a random
        // UUID with its hyphens removed, which is 32 hex characters.
        if (StringUtil.isNullOrEmpty(androidId) || androidId.equalsIgnoreCase(BAD_ANDROID_ID))
        {
            androidId = UUID.randomUUID().toString().replace("-", "");
        }
        return androidId;
    }

    private static String getSHA256Encoded(String str)
    {
        String encodedStr = new String();

        byte[] sha256Byts = null;
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // getBytes() uses the platform default charset to turn the input into the bytes that
            // are hashed.
            sha256Byts = digest.digest(str.getBytes());
        }
        catch (NoSuchAlgorithmException e)
        {
            Log.e(TAG, "getSHA256Digest: ", e.getMessage());
        }
        // 11 = URL_SAFE | NO_WRAP | NO_PADDING
        encodedStr = Base64.encodeToString(sha256Byts, 11);
        return encodedStr;
    }

    public static String getUserAgent(Context context)
    {
        // WebSettings.getDefaultUserAgent exists only from API 17, so older devices get an empty
        // string.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            return WebSettings.getDefaultUserAgent(context);
        }
        return "";
    }
}
