package com.sollevel.analytics.util;

import android.content.Context;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.analytics.ClientTracker;
import com.sollevel.analytics.ClientTrackerConstants;
import com.sollevel.events.OMConnectionAnalyticsEvent;
import com.sollevel.events.OMConnectionCaptchaEvent;
import com.sollevel.events.OMEvent;
import com.sollevel.events.OMFalsePositiveActionEvent;
import com.sollevel.events.OMManualNetworkChangeEvent;
import com.sollevel.events.OMOnNetEvent;
import com.sollevel.events.OMPreferredNetworksEvent;
import com.sollevel.util.Log;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the connection events to analytics under the "connection" category: connection results
 * (from their accumulator), on-net checks, captchas, false-positive reports and the user's
 * manual and preferred network lists.
 */
public class ConnectionAnalyticsHelper implements IAnalyticsHelper
{
    private static final String TAG = "OM.ConnectionAnalyticsHelper";
    private static ConnectionAnalyticsHelper mInstance;
    private static final String category = ClientTrackerConstants.Category.CONNECTION.toString().toLowerCase();
    private static final long value = 1;

    private final Context mContext;
    private final ClientTracker mClientTracker;

    /** The first caller's context and tracker are kept; later arguments are ignored. */
    public static synchronized ConnectionAnalyticsHelper getInstance(Context ctx, ClientTracker tracker)
    {
        // The first call must pass a non-null tracker, since every send uses it.
        if (mInstance == null)
            mInstance = new ConnectionAnalyticsHelper(ctx, tracker);
        return mInstance;
    }

    private ConnectionAnalyticsHelper(Context ctx, ClientTracker tracker)
    {
        mContext = ctx;
        mClientTracker = tracker;
    }

    @Override
    public void handleEvent(OMEvent event)
    {
        // Exactly one branch handles an event, the first whose type matches. Events of other types
        // send nothing.
        if (event instanceof OMConnectionAnalyticsEvent)
        {
            OMConnectionAnalyticsEvent evt = (OMConnectionAnalyticsEvent) event;
            OMAccumulator acc = evt.getAccumulator();
            // Without an accumulator or network type there is no action name, so nothing is sent.
            if (acc == null || evt.getType() == null)
                return;
            // LinkedHashMap keeps insertion order, which fixes the order of pairs in the custom
            // dimension.
            Map<String, String> params = new LinkedHashMap<String, String>();
            // A session id missing from the accumulator is sent as an empty value.
            params.put(ClientTrackerConstants.Session_Id, acc.getValue("sessionId"));
            params.put(ClientTrackerConstants.Network_Type, evt.getType().toString().toLowerCase());
            // Action is the type in lowercase plus "_connection", e.g. WIFI gives
            // "wifi_connection". The label is the accumulator's connection status.
            send(evt.getType().toString().toLowerCase() + "_connection", acc.getValue("connectionStatus"), params);
        }
        else if (event instanceof OMOnNetEvent)
        {
            OMOnNetEvent evt = (OMOnNetEvent) event;
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put(ClientTrackerConstants.SSID, evt.getSsid());
            params.put("lat", evt.getLatitude());
            params.put("lon", evt.getLongitude());
            params.put("plid", evt.getProfileId());
            send("on_net", evt.isSuccess() ? "success" : "failed", params);
        }
        else if (event instanceof OMConnectionCaptchaEvent)
        {
            OMConnectionCaptchaEvent evt = (OMConnectionCaptchaEvent) event;
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put(ClientTrackerConstants.SSID, evt.getSsid());
            // Elapsed time as a decimal string, in the event's own unit.
            params.put("time", Long.toString(evt.getTimeElapsed()));
            send("captcha", evt.getCaptchaType(), params);
        }
        else if (event instanceof OMFalsePositiveActionEvent)
        {
            OMFalsePositiveActionEvent evt = (OMFalsePositiveActionEvent) event;
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put(ClientTrackerConstants.SSID, evt.getSsid());
            params.put(ClientTrackerConstants.MAC, evt.getMacAddress());
            params.put("lat", evt.getmLat());
            params.put("lon", evt.getmLon());
            params.put("plid", evt.getProfileId());
            // Only REMOVE maps to the removed action. Every other action is reported as a plain
            // false positive.
            String action = evt.getAction() == OMFalsePositiveActionEvent.FalsePositiveAction.REMOVE
                    ? ClientTrackerConstants.FALSE_POSITIVE_REMOVED : ClientTrackerConstants.FALSE_POSITIVE;
            // The SSID goes both as the label and in the custom params.
            send(action, evt.getSsid(), params);
        }
        else if (event instanceof OMManualNetworkChangeEvent)
        {
            sendList("manual_networks", ((OMManualNetworkChangeEvent) event).getManualNetworks());
        }
        else if (event instanceof OMPreferredNetworksEvent)
        {
            sendList("preferred_networks", ((OMPreferredNetworksEvent) event).getPreferredList());
        }
    }

    private void sendList(String action, List<String> networks)
    {
        // A null list sends nothing. An empty one still sends count 0 and empty networks.
        if (networks == null)
            return;
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("count", Integer.toString(networks.size()));
        // Names are joined with ',' unescaped. A null element appears as "null".
        params.put("networks", String.join(",", networks));
        // The label is the list size as well, so counts can be read without parsing the dimension.
        send(action, Integer.toString(networks.size()), params);
    }

    /**
     * Every connection event goes to the same custom dimension, under the connection category,
     * with value 1.
     */
    private void send(String action, String label, Map<String, String> params)
    {
        String encoded = AnalyticUtil.getCustomParam(params);
        Log.d(TAG, "sending connection analytics: ", action, " ", label, " CD:", encoded);
        mClientTracker.sendCustomDimensionWithEvent(ClientTrackerConstants.Dimension.Connection_Params.index(),
                encoded, category, action, label, value);
    }
}
