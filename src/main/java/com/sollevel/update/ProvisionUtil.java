package com.sollevel.update;

import android.content.Context;
import android.content.res.Resources;

import com.sollevel.R;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ProvisionUtil {
	private static String TAG = "OM.ProvisionUtil";

	/**
	 * Function to extract the profile zip file from the download directory
	 * @param applicationContext application context to extract the zip.
	 * @return true if extraction successful otherwise false.
	 */
	public static boolean extractProfileZip(Context applicationContext) {
		boolean isfileExtracted = false;
		String filename = "";

		// find the zip file to start with
		File dir = applicationContext.getDir("download", Context.MODE_PRIVATE);
		// The zip is looked for only under this fixed name in the private "download" directory.
		File file = new File(dir, "Open_Mobile_Profile.zip");
		if (file.exists()) {
			filename = "Open_Mobile_Profile.zip";
		}

		// filename stays empty unless the file exists, so this works as the "not found" exit.
		if (StringUtil.isNullOrEmpty(filename)) {
			Log.i(TAG, "profile zip not found");
			return isfileExtracted;
		}

		Log.i(TAG, String.format("extracting file %s", filename));

		// start extracting the zip file
		isfileExtracted = ZipUtil.extractZipFile(applicationContext, "download",
						"Open_Mobile_Profile.zip",
						"Profile_update");
		if (!isfileExtracted) {
			Log.i(TAG, String.format("failed to extract %s", filename));
		}

		return isfileExtracted;
	}

	/**
	 * check to see if a non empty profile is present as part of application install
	 * on the phone. it will verify the presence of the file but not validate any content
	 * @param applicationContext application context
	 * @return true if profile expected in a certain name is present
	 */
	public static boolean isNonEmptyProfilePresent(Context applicationContext) {
		boolean isProfilePresent = false;
		Resources resources;

		if (applicationContext == null) {
			Log.e(TAG, "Application context is null");
			return isProfilePresent;
		}
		resources = applicationContext.getResources();
		try {
			// if the zip file is not present then just return
			InputStream in = resources.openRawResource(R.raw.open_mobile_profile);
			if (in == null) return isProfilePresent;

			byte [] buff = new byte[4096];

			// the profile counts as present if any data can be read
			if (in.read(buff) > 0) {
				isProfilePresent = true;
			}
			if (isProfilePresent) {
				Log.i(TAG, "profile found");
			} else {
				Log.i(TAG, "profile NOT found");
			}
		} catch(Exception e) {
			Log.e(TAG, "isNonEmptyProfilePresent "+e.getMessage());
		}
		return isProfilePresent;
	}
	
	/**
	 * Copy the bundled profile into the download directory as a zip file.
	 * @param applicationContext application context
	 * @return true if file created successfully.
	 */
	public static boolean createProfileZip(Context applicationContext) {
		boolean isProfilePresent = false;
		Resources resources;

		FileOutputStream fos = null;
		resources = applicationContext.getResources();
		try {
			File dir = applicationContext.getDir("download", Context.MODE_PRIVATE);
			// getDir normally creates the directory. This guards against the case where it still
			// does not exist.
			if (!dir.exists()) {
				Log.e(TAG, "FAILED to create directory "+dir.getAbsolutePath());
				return false;
			}
			// if the zip file is not present then just return
			InputStream in = resources.openRawResource(R.raw.open_mobile_profile);
			if (in == null) return isProfilePresent;


			byte [] buff = new byte[4096];

			int length = 0;
			int totalLength = 0;
			while ((length = in.read(buff)) > 0) {
				// The output file is created lazily, so an empty resource produces no file at all.
				if (fos == null) 
					fos = new FileOutputStream(dir + "/" + "Open_Mobile_Profile.zip");
				totalLength += length;
				fos.write(buff, 0, length);
			}
			// If an exception happens partway, fos is not closed and a partial zip may be left
			// behind.
			if (fos != null) fos.close();

			// Success means at least one byte was copied. It does not check that the archive is a
			// valid zip.
			if (totalLength > 0) {
				Log.i(TAG, "extracted bundled profile");
				isProfilePresent = true;
			} else {
				Log.i(TAG, "bundle profile not found");
			}
		} catch(Exception e) {
			Log.e(TAG, "createProfileZip "+e.getMessage());
		}

		return isProfilePresent;
	}
}
