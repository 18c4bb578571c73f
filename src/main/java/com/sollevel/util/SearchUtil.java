/*
 * Searches external storage depth-first for the first file whose name starts with a prefix, or
 * with its space/underscore-swapped variant, and ends with a suffix. findFileOnSdCard sets a
 * static counter so that the recursive findFile builds the variant only on its first call.
 */
package com.sollevel.util;

import android.os.Environment;

import java.io.File;

public class SearchUtil {

    private final static String TAG = "OM.SearchUtil";
    static int iCount = 0;
    /**
     * The alternative name (spaces and underscores swapped), built by the top-level call and
     * kept for the recursive ones.
     */
    static String strFileName = "";

    public static String findFileOnSdCard(String startsWith, String endsWith) {
        String state = Environment.getExternalStorageState();
        // When storage is not mounted, this returns null without searching.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File root = Environment.getExternalStorageDirectory();
            iCount = 1;
            return findFile(root.getAbsolutePath(), startsWith, endsWith);
        } else {
            Log.e(TAG, String.format("unexpected sdcard state: %s", state));
            return null;
        }
    }

    private static String findFile(String dir, String startsWith, String endsWith) {
        File[] files = new File(dir).listFiles();
        // the alternative name (spaces and underscores swapped) is built only on the first call
        if (iCount == 1) {
            iCount--;
            // For example, "my file" becomes "my_file" and "my_file" becomes "my file". A prefix
            // with neither character, or with a space only at index 0, yields a copy of itself.
            if (startsWith.indexOf(" ") > 0) {
                strFileName = startsWith.replace(" ", "_");
            } else {
                strFileName = startsWith.replace("_", " ");
            }
        }
        // listFiles returns null for unreadable or non-directory paths, and those paths are
        // skipped.
        if (null != files) {
            for (File f : files) {
                if (f.isFile()) {
                    // Entries are tested in listFiles order, and each subdirectory is searched as
                    // soon as it is met, so the first hit in that order wins.
                    if ((f.getName().toLowerCase().startsWith(startsWith) || (!strFileName.isEmpty() && f.getName()
                            .toLowerCase().startsWith(strFileName)))
                            && (f.getName().toLowerCase().endsWith(endsWith))) {
                        return f.getAbsolutePath();
                    }
                } else if (f.isDirectory()) {
                    String result = findFile(f.getAbsolutePath(), startsWith, endsWith);
                    if (null != result) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

}
