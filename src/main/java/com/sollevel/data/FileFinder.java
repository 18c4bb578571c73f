/*
 * Turns a profile file name into the path of an existing file. It looks in the Profile directory
 * when bPamUpdated is true and in Profile_update otherwise, checking the Custom subdirectory
 * before the directory itself.
 */
package com.sollevel.data;

import android.content.Context;

import com.sollevel.util.Log;

import java.io.File;

/**
 * Resolves a profile file path, preferring the Custom sub-directory.
 */
public class FileFinder
{
    private static final String TAG = "OM.FileFinder";

    /**
     * Static, so it holds the most recently requested name across all callers.
     */
    private static String mFileName;
	
	public static String getFilePath(Context ctx, boolean bPamUpdated, String strFile)
    {
		String path;
		String filePath1, filePath2;
        mFileName = strFile;
		
		if(bPamUpdated)
        {
            filePath1 = ctx.getDir("Profile", Context.MODE_PRIVATE) + "/Custom/" + mFileName;
            filePath2 = ctx.getDir("Profile", Context.MODE_PRIVATE) + "/" + mFileName;
		}
        else
        {
            filePath1 = ctx.getDir("Profile_update", Context.MODE_PRIVATE) + "/Custom/" + mFileName;
            filePath2 = ctx.getDir("Profile_update", Context.MODE_PRIVATE) + "/" + mFileName;
		}

		File Jfile1 = new File(filePath1);
		File Jfile2 = new File(filePath2);
		
		// For example, "a.xml" with bPamUpdated true gives the Profile directory's Custom/a.xml if
		// it exists, otherwise its a.xml; if neither exists the result is an empty string, not
		// null.
		if(Jfile1.exists())
			path = filePath1;
		else if(Jfile2.exists())
			path = filePath2;
		else
        {
			Log.i(TAG, "File does not exist");
			path = "";
		}
		return path;
	}
	
}
