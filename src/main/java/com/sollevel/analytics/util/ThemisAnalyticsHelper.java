/*
 * Reports the results of Themis lookups and probes to analytics through a ClientTracker.
 * handleEvent routes each event by runtime type to one of three sendEvent overloads and ignores
 * all other events. Probe completions and false-positive responses become plain events whose
 * labels are built from the network's SSID and stripped BSSID. A find-AP response is first checked
 * against the network collection held by NetworkService. Only when some response qualifies is it
 * sent, as an event together with an Extra_Params custom dimension built from an ordered parameter
 * map. One instance is shared through getInstance.
 */
package com.sollevel.analytics.util;

import android.content.Context;

import com.sollevel.analytics.ClientTracker;
import com.sollevel.analytics.ClientTrackerConstants;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.events.OMEvent;
import com.sollevel.events.OMThemisFalsePositiveResponseEvent;
import com.sollevel.events.OMThemisFindAPResponseEvent;
import com.sollevel.events.OMThemisProbeEvent;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.themis.ThemisAPRequest;
import com.sollevel.themis.ThemisAPResponse;
import com.sollevel.themis.ThemisNetworksResponse;
import com.sollevel.util.Log;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ThemisAnalyticsHelper implements IAnalyticsHelper {

    private Context mContext;
    private ClientTracker mClientTracker;
    private static ThemisAnalyticsHelper mInstance;
    private static final String TAG = "OM.ThemisAnalyticsHelper";

    /**
     * Lowercased THEMIS category name used by all three event kinds.
     */
    private String mCategory = ClientTrackerConstants.Category.THEMIS.toString().toLowerCase();

    // Event value sent with every analytics request
    private long mValue = 1;


    /**
     * @param ctx
     * @param cliTracker
     * @return reference to a singleton object
     */
    public static ThemisAnalyticsHelper getInstance(Context ctx, ClientTracker cliTracker) {
        // Only the first call's ctx and cliTracker are kept; later arguments are not used.
        if (mInstance == null)
            mInstance = new ThemisAnalyticsHelper(ctx, cliTracker);

        return mInstance;
    }

    /**
     * Constructor
     *
     * @param ctx
     * @param cliTracker
     */
    private ThemisAnalyticsHelper(Context ctx, ClientTracker cliTracker) {
        mContext = ctx;
        mClientTracker = cliTracker;

    }

    /*
           * (non-Javadoc)
           *
           * @see
           * com.sollevel.analytics.util.IAnalyticsHelper#handleEvent(com.sollevel
           * .events.OMEvent)
           */
    @Override
    public void handleEvent(OMEvent event) {
        if (event instanceof OMThemisFindAPResponseEvent) {
            sendEvent((OMThemisFindAPResponseEvent) event);
        } else if (event instanceof OMThemisFalsePositiveResponseEvent) {
            sendEvent((OMThemisFalsePositiveResponseEvent) event);
        }else if(event instanceof OMThemisProbeEvent){
            sendEvent((OMThemisProbeEvent)event);
        }
    }

    /**
     * Only ABORTED, FAILED and SUCCESSFUL completions are reported. Example: SSID "Cafe", stripped
     * BSSID "b1" and SUCCESSFUL give the label "Cafe-b1-successful".
     */
    private void sendEvent(OMThemisProbeEvent event) {
        OMThemisProbeEvent.ProbeCompletionType completionType = event.getCompletionType();

        switch(completionType){
            case ABORTED:
            case FAILED:
            case SUCCESSFUL:
                WiFiNetwork probingNetwork = event.getProbingNetwork();
                String completionTypeString = completionType.toString().toLowerCase();
                String label = String.format("%s-%s-%s", probingNetwork.getSSID(), probingNetwork.mStrippedBssid,completionTypeString);
                mClientTracker.sendEvent(mCategory, "probe_completion", label, mValue);
                break;
        }
    }

    /**
     * Send ThemisAPResponse as analytics for the responses not taken from the cache
     * whose networks have a known Themis false positive status
     *
     * @param event
     */
    private void sendEvent(OMThemisFindAPResponseEvent event) {
        // Nothing is sent unless the response code is 200 and at least one response both came from
        // outside the cache and passes isThemisStatusKnown.
        boolean hasEvent = false;
        String responseCode = "fail";
        Map<String, String> themisParamsList = new LinkedHashMap<String, String>();
        // "req" is inserted first, so it leads the encoded parameter string.
        themisParamsList.put("req", ThemisAPRequest.getLogString(event.getNetworkRequestList()));
        if (event.getResponseCode() == 200) {
            hasEvent = false;
            responseCode = "success";
            for (ThemisAPResponse res : event.getScanListResponse()) {
                if (res.getSource() != ThemisAPResponse.Source.CACHE)
                    if (isThemisStatusKnown(res.mBSSIDList)) {
                        String jsonResponse = ThemisNetworksResponse.getResponseJsonString(res.getThemisNetworksResponse());
                        // Each qualifying response adds one entry keyed by SSID and source, so two
                        // responses with the same SSID and source leave only the later one.
                        appendThemisEvalData(res.mSSID, jsonResponse, res.getSource(), themisParamsList);
                        hasEvent = true;
                    }
            }
        }

        if (!hasEvent) return;

        // The type and timing entries come after the per-network entries in the ordered map.
        themisParamsList.put("typ", "themis");
        themisParamsList.put("dnsquerytime", String.format("%d", event.DnsQueryTime));
        themisParamsList.put("httpquerytime", String.format("%d", event.HttpQueryTime));

        String params = AnalyticUtil.getCustomParam(themisParamsList);
        Log.v(TAG, "ThemisAnalyticsData : ", params);

        mClientTracker.sendCustomDimensionWithEvent(ClientTrackerConstants.Dimension.Extra_Params.index(), params, mCategory, "query_results", responseCode, mValue);
    }

    /**
     * Uses the first BSSID in the list that the network collection can find, and checks only that
     * network. It returns true only when that network's Themis status is known and it is flagged
     * as a false positive. An empty list, or no match at all, gives false.
     */
    private boolean isThemisStatusKnown(List<String> mBSSIDList) {
        WiFiNetwork nw = null;
        for (String sbssid : mBSSIDList) {
            nw = NetworkService.getInstance(mContext).getNetworkCollection().findNetwork(sbssid);
            if (nw != null)
                break;
        }
        return nw != null && nw.isThemisStatusKnown() && nw.isThemisFalsePositiveNetwork();
    }

    private void appendThemisEvalData(String ssid, String themisdata, ThemisAPResponse.Source source, Map<String, String> themisParamsList) {
        // Example: ssid "Cafe" and a source whose toString is "S" give the key "Cafe&src=S".
        String key = String.format("%s&src=%s", ssid, source.toString());
        themisParamsList.put(key, themisdata);
    }

    /**
     * Send false postives as analytics
     *
     * @param event
     */
    private void sendEvent(OMThemisFalsePositiveResponseEvent event) {
        WiFiNetwork network = event.getNetwork();
        // The label joins SSID and stripped BSSID with a hyphen, for example "Cafe-b1".
        String label = String.format("%s-%s", network.getSSID(), network.mStrippedBssid);

        mClientTracker.sendEvent(mCategory, "false_positives", label, mValue);
    }
}
