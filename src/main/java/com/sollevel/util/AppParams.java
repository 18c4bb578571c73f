/*
 * Static accessors for app settings read from Android resources and from Config, plus the
 * installed version name, all through one context stored by setcontext. setcontext must run before
 * any getter, since each getter dereferences the stored context.
 */
package com.sollevel.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sollevel.R;
import com.sollevel.data.Config;

public class AppParams {
	private static Context mContext;
	
	
	public static void setcontext(Context context) {
		mContext = context;
	}
	
	public static String getAmIOnUrl() {
		return mContext.getResources().getString(R.string.am_i_on_url);
	}
	
	public static String getAmIOnResponse() {
		return mContext.getResources().getString(R.string.response_sub_string);
	}
	public static int getRelocationInterval() {
		return mContext.getResources().getInteger(R.integer.relocation_interval);
	}
	
	public static int getSuspendInterval() {
		return mContext.getResources().getInteger(R.integer.autoconnect_user_suspend_interval);
	}
	
	public static int getMinAcSignalLevel(){
		return mContext.getResources().getInteger(R.integer.min_ac_signal_level);
	}
	
	public static int getMinAcDwellDuration(){
		return mContext.getResources().getInteger(R.integer.min_ac_dwell);
	}
	
	public static String getWebActivationUrl() {
		return Config.getInstance(mContext).getActivationServerURL();
	}
	
	public static int getMinSignalLevel() {
		return mContext.getResources().getInteger(R.integer.min_signal_level);
	}
	
	public static String getGcmRegistrationUrl() {
		return Config.getInstance(mContext).getGcmRegistrationURL();
	}
	
	public static String getGcmAckUrl() {
		return Config.getInstance(mContext).getGcmAcknowledgmentURL();
	}
	
	/**
	 * Reads a boolean resource, so the answer comes from whichever resource qualifier the system
	 * selected for this device.
	 */
	public static boolean isTablet() {
		return mContext.getResources().getBoolean(R.bool.is_tablet);
	}

    /**
     * Returns the versionName the package manager reports for this app's own package; if the
     * lookup throws NameNotFoundException, it logs and returns the empty string.
     */
    public static String getAppVersion() {

        String version = "";
        try {
            PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
            version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppVersion", "Name not found");
        }

        return version;
    }
}
