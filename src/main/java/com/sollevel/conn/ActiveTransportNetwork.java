package com.sollevel.conn;

import android.net.Network;

import com.sollevel.http.IPassURLEncoder;
import com.sollevel.jsonlog.connection.Log;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

/**
 * {@link ActiveTransportNetwork} wraps a {@link Network} objects, and all APIs
 * to interact with the Transport Network. It is assumed the the Active Transport
 * Network is a non VPN connected network, either Cellular network or Wireless network
 */

public class ActiveTransportNetwork
{
    private static String TAG = "OM.ActiveTransportNetwork";

    private Network mNetwork;

    /**
     * Constructs the object
     *
     * @param network The Network object representing current active network connection

     */

    ActiveTransportNetwork(Network network)
    {
        mNetwork = network;
    }

    /**
     * Gets the URLConnection object for input url
     *
     * @param requestUrl The URL to be requested
     * @return URLConnection

     */

    public URLConnection getURLConnection(String requestUrl)
    {
        URLConnection URLConnection = null;

        // With no network, the method logs and returns null, as it also does when the URL is
        // malformed or opening fails.
        if (mNetwork == null) {
            Log.e(TAG, "No active network available");
        } else {

            URL url = null;

            // The trimmed copy is what gets encoded and opened, so surrounding whitespace never
            // reaches the URL.
            String trimmedUrl = requestUrl.trim();
            Log.i(TAG, "requestUrl:" , requestUrl);
            try {
                // encode the URL if it can not be parsed as a URI
                new URI(requestUrl);
            } catch (URISyntaxException e) {
                Log.i(TAG, "requestUrl:" + e.getMessage() );
                IPassURLEncoder encoder = new IPassURLEncoder();
                trimmedUrl = encoder.encodeUrl(trimmedUrl);
                Log.i(TAG, "encoded requestUrl:", trimmedUrl);
            }
            try {
                url = new URL(trimmedUrl);
                // The connection is routed through this specific network, not the process default.
                URLConnection = mNetwork.openConnection(url);
            } catch (IOException e) {
                Log.e(TAG, "IOException:",e.getMessage());
            }
        }
        return URLConnection;
    }

    /**
     * Gets active Network token
     *
     * @return Network
     */
    public Network getNetwork()
    {
        return mNetwork;
    }
}
