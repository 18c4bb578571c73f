package com.sollevel.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.sollevel.net.http.NetworkUtils;

import java.lang.reflect.Method;

/**
 * Class to determine if device is in Doze or power save mode
 */

public class DozeUtil
{
	private static final String TAG = "iPass.DozeUtil";

	@TargetApi(Build.VERSION_CODES.N)
	private static boolean isLightDeviceIdleMode(PowerManager pm)
    {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			try
			{
				// looked up by reflection since the method is hidden
				Method method = pm.getClass().getMethod("isLightDeviceIdleMode");
				return (Boolean) method.invoke(pm, (Object[]) null);
			}
			catch (Exception e)
			{
				Log.e(TAG, "Exception trying to get light idle mode: " + e.toString());
			}
		}
		return false;
	}

	/**
	 * Returns true if device is in deep or light idle mode.
	 *
	 * @param context the context to use
	 * @return true if device is in doze
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static boolean isDozing(Context context)
    {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// When the app is exempt from battery optimizations it is reported as not dozing, even
			// if the device is idle.
			if (pm.isIgnoringBatteryOptimizations(context.getPackageName()))
			{
				Log.i(TAG, "DOZE: Ignoring battery optimizations");
			}
			else
			{
				// Deep idle is checked first; light idle is only queried when deep idle is off.
				if (pm.isDeviceIdleMode())
				{
					Log.i(TAG, "DOZE: In deep idle mode");
					return true;
				}
				else
				{
					if (isLightDeviceIdleMode(pm))
					{
						Log.i(TAG, "DOZE: In light idle mode");
						return true;
					}
					else
					{
						Log.i(TAG, "DOZE: Not in idle mode");
					}
				}
			}
		}
		return false;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	public static boolean isInteractive(Context context)
	{
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (pm != null)
		{
			// From API 20 interactivity is used; older versions fall back to whether the screen is
			// on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
			{
				if (pm.isInteractive())
				{
					Log.i(TAG, "Device is interactive");
					return true;
				}
			}
			else if (pm.isScreenOn())
			{
				Log.i(TAG, "Screen is on");
				return true;
			}
		}

		return false;
	}

	@TargetApi(Build.VERSION_CODES.M)
	public static boolean isStandByMode(Context context)
	{
		boolean standByMode = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// Standby means network requests are blocked while the device is still interactive,
			// which sets it apart from doze.
			if (NetworkUtils.areNetworkRequestsBlocked(context) &&
				DozeUtil.isInteractive(context))
			{
				standByMode = true;
			}
		}
		return standByMode;
	}

	/**
	 * Returns true if the device is in power save mode.
	 *
	 * @param context the {@link Context} to use
	 * @return true if the device is in power save mode
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static boolean isPowerSavingModeEnabled(Context context)
	{
		boolean result = false;
		if (context != null)
		{
			PowerManager powerManager  = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// Power save mode is only queried on Lollipop and above; earlier versions always
			// report false, as does a null context.
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (powerManager != null) && powerManager.isPowerSaveMode())
			{
				result = true;
			}
		}
		return result;
	}
}
