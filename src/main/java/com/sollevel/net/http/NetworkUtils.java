package com.sollevel.net.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils
{
    /**
     * True when the OS blocks this app's network requests (e.g. app standby): the active network
     * is reported BLOCKED.
     */
    public static boolean areNetworkRequestsBlocked(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager, requests are reported as not blocked.
        if (cm == null)
        {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network also gives false: having no network is not the same as being blocked.
        return info != null && info.getDetailedState() == NetworkInfo.DetailedState.BLOCKED;
    }
}
