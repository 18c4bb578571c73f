package com.sollevel.data;

import android.content.Context;

import com.sollevel.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * This is a properties class to read the Curation policy from XML
 */
public class NonPortalCurationPolicy {
	private static final String TAG = "SMC.NonPortalCurationPolicy";
	private static final OMFilename FILENAME = new OMFilename("GlobalCMPolicy", "XML");

	private Context mContext;
	private NonPortalCurationPolicyXML mNonPortalCurationPolicyXML;

	public NonPortalCurationPolicy(Context context) {
		mContext = context;
	}

	/**
	 * initialize must be called before getVicinityDistance. Otherwise the XML helper is null and
	 * that call throws NullPointerException.
	 */
	public void initialize() {
		mNonPortalCurationPolicyXML = new NonPortalCurationPolicyXML();
		load(mContext);
	}

	/**
	 * Looks for the policy file in the AppProfile folder and loads the
	 * non-portal curation settings
	 * @param context context of the caller
	 */
	private void load(Context context) {
		File file;
		// Only the AppProfile location is searched for the policy file.
		Config.EnumFileLocation []fileLocations={Config.EnumFileLocation.AppProfile};

		file = Config.getInstance(context).findConfigFile(fileLocations, FILENAME);

		// If the file is missing, the parser keeps its default distance of -1.
		if (file == null || !file.exists())
			return;

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			mNonPortalCurationPolicyXML.readXML(fis);
		} catch(Exception e) {
			// Parse errors are only logged. Values read before the failure stay in effect.
			Log.e(TAG, "Exception:", e.getMessage());
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch(IOException ex) {
				Log.e(TAG, "IOException:", ex.getMessage());
			}
		}
	}

	public double getVicinityDistance() {
		return mNonPortalCurationPolicyXML.getVicinityDistance();
	}
}
