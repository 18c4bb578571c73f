/*
 * Binds a raw socket descriptor to the Android network whose numeric ID matches, logging every
 * network's capabilities on the way. The ID comes from parsing each Network's string form as an
 * integer, and hotspotNetworkBind reports the outcome as 0 or -1 rather than throwing.
 */
package com.ixvirio.hotspot.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

import java.io.FileDescriptor;
import java.lang.reflect.Method;

public class HotspotNetworkBind {

    private final static String TAG = "HotspotNetworkBind";

    public static void logAllNetworkCapabilities(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            Network[] allNets = cm.getAllNetworks();
            for(Network net : allNets)
            {
                try {
                    String n = net.toString();
                    // Relies on Network.toString giving the bare network ID; a non-numeric string
                    // throws and that network is skipped silently.
                    Integer netId = Integer.valueOf(n);
                    // A null capabilities object also lands in the silent catch, so that network
                    // is not logged.
                    NetworkCapabilities caps = cm.getNetworkCapabilities(net);
                    Hotspot.hotspotLog(TAG, Log.INFO,
                            "Network capabilities of " + netId + ":" + (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL) ?  " Captive portal" : "") + (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?  " Internet" : "") + (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?  " WIFI" : "") + (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ?  " Cellular" : "") + (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ?  " Validated" : ""));
                } catch (Exception e) {
                    //do nothing
                }
            }
        } catch (Exception e) {
            Hotspot.hotspotLogStackTrace(TAG, e);

        }
    }


    private static Network getNetworkById(Context context, int intId) {
        try {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Every lookup logs all networks' capabilities before searching.
            logAllNetworkCapabilities(context);
            Network[] allNets = cm.getAllNetworks();
            for(Network net : allNets)
            {
                try {
                    String n = net.toString();
                    Integer netId = Integer.valueOf(n);
                    Hotspot.hotspotLog(TAG, Log.INFO,
                            "Network " + netId);
                    // Unboxing compares by value, so netId 100 matches intId 100.
                    if (netId == intId) {
                      return net;
                    }
                } catch (Exception e) {
                    Hotspot.hotspotLog(TAG, "Exception getting network by ID: " + e.toString());
                }
            }
        } catch (Exception e) {
            Hotspot.hotspotLog(TAG, "Exception getting network by ID (2): " + e.toString());
            Hotspot.hotspotLogStackTrace(TAG, e);
        }
            // Returned when no ID matches or the network list could not be read.
            return null;
    }

    public static int hotspotNetworkBind(Context context, int socketFd, int networkId){
        try {
            Network targetNetwork = getNetworkById(context, networkId);
            FileDescriptor fd = new FileDescriptor();
            Class<?> c = FileDescriptor.class;
            // setInt$ is a hidden FileDescriptor method, reached by reflection, that wraps the
            // native descriptor number in a FileDescriptor object.
            Method method = c.getMethod("setInt$", int.class);
            method.invoke(fd, socketFd);
            // If getNetworkById returned null this throws, and the catch turns it into -1 like any
            // reflection failure.
            targetNetwork.bindSocket(fd);
            return 0;
        } catch (Throwable t) {
            Hotspot.hotspotLog(TAG, "Throwable in hotspotNetworkBind: " +  t.toString());
            return -1;
        }
    }
}
