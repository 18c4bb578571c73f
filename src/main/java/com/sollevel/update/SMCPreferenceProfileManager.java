/*
 * Holds preference profiles keyed by ID and tracks which one is active. The constructor restores
 * the saved active ID from ApplicationPrefs and then parses the PreferenceProfiles XML file
 * located through Config. This object is the parser's callback, and addPreferenceProfile fills the
 * table. setActive and setDefaultPreferenceProfile change the active ID only to an ID already in
 * the table, store it back to ApplicationPrefs, and may broadcast a change event.
 */
package com.sollevel.update;

import android.content.Context;

import com.fendatro.smartconnect.ISMCPreferenceProfile;
import com.fendatro.smartconnect.ISMCPreferenceProfileManager;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.data.OMFilename;
import com.sollevel.data.PreferenceProfile;
import com.sollevel.data.PreferenceProfilesXml;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMPreferenceProfileChangeEvent;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

public class SMCPreferenceProfileManager implements ISMCPreferenceProfileManager,PreferenceProfilesXml.PreferenceProfilesCallBack {
	private boolean mIsAllowModify;
	private final Context mContext;
	/**
	 * Keyed by profile ID, so a later profile with the same ID replaces the earlier one. Hashtable
	 * rejects null keys and values with a NullPointerException.
	 */
	private Hashtable<String, PreferenceProfile> mSMCPreferenceProfilesTable;
	private ApplicationPrefs mApplicationPrefs;
	private Config mConfig;
	/**
	 * Restored at construction, so it may name a profile that was never loaded; getActive then
	 * returns null.
	 */
	private String mActiveID;
	private static final String TAG = "SMCPreferenceProfileManager";
	private PreferenceProfilesXml mPreferenceProfilesXml;
	private static final String PREFERENCE_PROFILES_FILE_NAME = "PreferenceProfiles";

	SMCPreferenceProfileManager(Context context) {
		mContext = context;
		mConfig = Config.getInstance(mContext);
		mSMCPreferenceProfilesTable = new Hashtable<String, PreferenceProfile>();
		mApplicationPrefs = ApplicationPrefs.getInstance(mContext);
		mActiveID = mApplicationPrefs.getActivePreferenceProfileIdID();
		mPreferenceProfilesXml = new PreferenceProfilesXml(this);
		// Loading runs inside the constructor, so the table is filled before any other method can
		// run.
		load(new Config.EnumFileLocation[] { Config.EnumFileLocation.AppProfile_Custom,Config.EnumFileLocation.AppProfile },PREFERENCE_PROFILES_FILE_NAME);
	}
	
	private void load(Config.EnumFileLocation[] priorities, String filename){
		File file = mConfig.findConfigFile(priorities,new OMFilename(filename,"XML"));
		// If no file is found or parsing throws, the table simply stays empty. The error is
		// logged, not rethrown, and the stream is closed in finally either way.
		if (file != null && file.exists()) {
			FileInputStream fd = null;
			try {
				fd = new FileInputStream(file);
				mPreferenceProfilesXml.readXML(fd);
			} catch (Exception ex) {
				Log.e(TAG,"Exception:", ex.getMessage());
			}finally {
				if (fd != null) {
					try {
						fd.close();
					} catch (IOException ex) {
						Log.e(TAG,"IOException:",ex.getMessage());
					}
				}
			}
		}
	}

	@Override
	public ArrayList<ISMCPreferenceProfile> getPreferenceProfiles() {
		ArrayList<ISMCPreferenceProfile> mSMCPreferenceProfiles;
		// A new list copy, so changes to it do not touch the table. Its order follows Hashtable
		// iteration, not the order in the file.
		mSMCPreferenceProfiles = new ArrayList<ISMCPreferenceProfile>(mSMCPreferenceProfilesTable.values());
		Log.i(TAG, "PreferenceProfile size  ",mSMCPreferenceProfiles.size());
		return mSMCPreferenceProfiles;
	}

	@Override
	public boolean setDefaultPreferenceProfile(String defaultId) {
		// A saved active ID that still matches a loaded profile wins, and defaultId is ignored.
		// Example: saved "a" is loaded and defaultId is "b", so this returns true and "a" stays
		// active.
		if (mActiveID != null	&& mSMCPreferenceProfilesTable.get(mActiveID) != null) {
			Log.w(TAG, "Default active profile already exist");
			postPreferenceProfileChangeEvent();
			return true;
		} else if (mSMCPreferenceProfilesTable.get(defaultId) != null) {
			mActiveID = defaultId;
			mApplicationPrefs.setActivePreferenceProfileIdID(mActiveID);
			postPreferenceProfileChangeEvent();
			return true;
		} else {
			Log.e(TAG,
					"Default preference profile doesn't match with any exist profile");
		}
		return false;
	}

	@Override
	public void setAllowModifyFlag(boolean allowModify) {
		mIsAllowModify = allowModify;
	}

	@Override
	public boolean setActive(ISMCPreferenceProfile activeProfile) {
		if (activeProfile != null) {
			if (mSMCPreferenceProfilesTable.get(activeProfile.getID()) != null) {
				mActiveID = activeProfile.getID();
				mApplicationPrefs.setActivePreferenceProfileIdID(mActiveID);
				postPreferenceProfileChangeEvent();
				return true;
			} else {
				Log.e(TAG,"Preference profile doesn't match with any exist profile");
			}
		} else {
			Log.e(TAG, "Provided preference profile is null");
		}
		return false;
	}

	@Override
	public ISMCPreferenceProfile getActive() {
		// An empty table or a null or empty active ID gives null.
		if (!mSMCPreferenceProfilesTable.isEmpty()&& !StringUtil.isNullOrEmpty(mActiveID)) {
			return mSMCPreferenceProfilesTable.get(mActiveID);
		} else
			return null;
	}

	@Override
	public boolean getAllowModifyFlag() {
		return mIsAllowModify;
	}
	
	// broadcast the change only when the app activated state is 2 or 3
	private void postPreferenceProfileChangeEvent() {
		int activatedState = ApplicationPrefs.getInstance(mContext).getAppActivatedState();
		// Only activated states 2 and 3 broadcast. In other states the active ID still changes and
		// is saved, but no event is sent.
		if (activatedState == 2 || 
			activatedState == 3) {
			EventCenter.getInstance().broadcast(new OMPreferenceProfileChangeEvent());
		}
	}

	@Override
	public void addPreferenceProfile(PreferenceProfile profile) {
		// Called for each profile the XML parser reads.
		mSMCPreferenceProfilesTable.put(profile.getID(), profile);
	}
}
