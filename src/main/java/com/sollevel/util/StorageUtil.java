/*
 * Returns the absolute path of the first app-specific external files directory, or logs an error
 * and returns null when none is reported or the lookup throws.
 */
package com.sollevel.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.io.File;

public class StorageUtil {
    private static final String TAG = "SMC.StorageUtil";

    public static String getDefaultExternalFilesDir(Context context) {
        String strDefaultPath = null;
        try {
            File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
            if (dirs != null && dirs.length > 0) {
                // Entry 0 is the primary storage; it can itself be null when unavailable, and the
                // resulting exception falls through to the null return.
                strDefaultPath = dirs[0].getAbsolutePath();
                return strDefaultPath;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        Log.e(TAG, "Default storage path is null. SDCARD possibly mounted");
        return null;
    }
}
