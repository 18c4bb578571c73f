/*
 * Decides whether data-usage tracking can run by checking the usage-stats app-op and the
 * phone-state permission. getUsageTrackingState applies the two checks in a fixed order and
 * reports the first missing grant. Below Android M it reports tracking as enabled without checking
 * either.
 */
package com.fendatro.smartconnect;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.PermissionChecker;

import com.sollevel.util.DeviceInfo;
import com.sollevel.util.Util;

public class SMCUsageTracker {

	public EnumUsageTrackingState getUsageTrackingState(Context context)
	{
		if (DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.M)
		{
			// Usage-stats access is checked first, so when both grants are missing the caller
			// hears only USAGE_PERMISSION_REQUIRED.
			if (!hasNetworkStatsPermission(context))
			{
				return EnumUsageTrackingState.USAGE_PERMISSION_REQUIRED;
			}
			else if (!hasPhoneStatePermission(context))
			{
				return EnumUsageTrackingState.PHONE_STATE_PERMISSION_REQUIRED;
			}

			return EnumUsageTrackingState.ENABLED;
		}
		else
		{
			return EnumUsageTrackingState.ENABLED;
		}
	}
	
	public boolean hasNetworkStatsPermission(Context ctx)
	{
		if (DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.M)
		{
			AppOpsManager appOps = (AppOpsManager) ctx
					.getSystemService(Context.APP_OPS_SERVICE);
			int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
					android.os.Process.myUid(), ctx.getPackageName());
			boolean granted = mode == AppOpsManager.MODE_ALLOWED;

			// default mode falls back to the permission itself
			if (mode == AppOpsManager.MODE_DEFAULT)
			{
				granted = ctx.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED;
			}

			return granted;
		}

		// Reached only below Android M, where getUsageTrackingState never calls this method.
		return false;
	}
	
	public boolean hasPhoneStatePermission(Context ctx)
	{
		boolean approved = false;
		// The branch follows the app's target SDK, not the device's, and targets below 23 use the
		// androidx PermissionChecker.
		if (Util.getTargetVersion(ctx) >= 23)
		{
			approved = ctx.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
					== PackageManager.PERMISSION_GRANTED;
		}
		else
		{
			approved = PermissionChecker.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE)
					== PermissionChecker.PERMISSION_GRANTED;
		}

		return approved;
	}
}
