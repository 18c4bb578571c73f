/*
 * Sends access-point and cellular-network lookup queries to the Kronos REST endpoint as JSON and
 * turns the replies into broadcast response events. processNewNetworks builds the request body and
 * either posts it at once, over the default route or a cellular network, or queues a payload copy
 * when a cellular network has only been requested, until the transport callback supplies one or a
 * ten-second timer gives up. OMHttpClientHelper parses a 200 reply into ThemisAPResponse and
 * ThemisCNResponse lists, merges answers the payload already held, and posts a
 * ThemisScanListResponseEvent that onEvent rebroadcasts through EventCenter. Failed replies fall
 * back to cached responses, broadcast what is still unanswered with code -1, and feed the backoff
 * state that isBackOffActive reports. The queued-payload list is shared by callers, the transport
 * callback and the timer under mPayloadLock, while the timer fields use mTimerLock.
 */
package com.sollevel.themis;

import android.content.Context;
import android.location.Location;
import android.net.Network;
import android.os.Build;

import com.sollevel.conn.NetworkTransportHelper;
import com.sollevel.constants.EnumTransportNetwork;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMThemisFindAPResponseEvent;
import com.sollevel.events.OMThemisFindCNResponseEvent;
import com.sollevel.net.http.AsyncHttpCallback;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.net.http.IpassHttpClient;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.networksvc.OMNetwork;
import com.sollevel.themis.cellular.ThemisCNRequest;
import com.sollevel.themis.cellular.ThemisCNResponse;
import com.sollevel.themis.consts.EnumKronosState;
import com.sollevel.util.Constants;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.iPassHandlerThread;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.SocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is a OM rest client for iPassKronos server.
 */
public class ThemisRestHelper extends iPassHandlerThread {

    public static final String TAG = "OM.ThemisRestHelper";
    /**
     * Value written to the "pl" field of every request body.
     */
    private static final String PLATFORM_ANDROID = "android";
    /**
     * Payload copies waiting for a requested cellular network; filled by processNewNetworks,
     * drained by the transport callback or the timeout task, and only touched while holding
     * mPayloadLock.
     */
    private List<ThemisNetworksPayload> mNetworkPayloadList;
    /**
     * Timer that fires the cellular-request timeout; created in startTimer and cancelled and
     * nulled in resetTimer, both under mTimerLock.
     */
    private Timer mNetworkRequestTimer;
    /**
     * Current timeout task; startTimer checks it to avoid scheduling a second timeout while one is
     * still pending.
     */
    private NetworkRequestTimerTask mNetworkRequestTimerTask;

    private static ThemisRestHelper mThemisRestHelper;
    /**
     * Static and overwritten by each constructor call; every Config, ApplicationPrefs,
     * NetworkService and transport-helper lookup here uses it.
     */
    private static Context sContext;
    /**
     * Delay in milliseconds passed to Timer.schedule, so queued payloads wait 10 seconds for a
     * cellular network before being failed.
     */
    private static final long NETWORK_REQUEST_TIMEOUT = 10000;
    /**
     * Supplies cached responses, cache clearing and the Kronos state setter; set to null by
     * uninitialize.
     */
    private ThemisHandler mThemisHandler;
    /**
     * Static, so the lock is shared by every instance, unlike mTimerLock, which is per instance.
     */
    private static final Object mPayloadLock = new Object();
    private final Object mTimerLock = new Object();

    /**
     * Tracks the last call time and backoff state; set on every query, reset after a successful
     * reply, and pushed into backoff by checkAndSetIfBackoffRequired.
     */
    private ThemisBackoff mThemisRestBackoff;

    /**
     * Starts the handler thread right away, so events posted with postEvent can be handled as soon
     * as construction ends.
     */
    public ThemisRestHelper(Context context, ThemisHandler handler) {
        super(TAG);
        this.start();
        mNetworkPayloadList = new ArrayList<ThemisNetworksPayload>();
        sContext = context;
        mThemisHandler = handler;
        mThemisRestBackoff = new ThemisBackoff();
    }

    /**
     * Uninitialize ThemisRestHelper.
     *
     */
    public void uninitialize() {
        // Stops the handler thread before dropping the handler and backoff references, so no
        // queued event is handled after teardown has started.
        super.shutdown();
        mThemisHandler = null;
        mThemisRestBackoff.uninitialize();
        mThemisRestBackoff = null;


    }

    /**
     * This function handles the processing of the request for Ap/CN.
     * The function builds the JSON request for the pending networks.
     * Creates a new network request sends it to the server.
     * If sending the request fails the cached responses are returned to the requester.
     * @param payload The payload containing the request
     */
    synchronized int processNewNetworks(ThemisNetworksPayload payload, boolean use_transport_rest_ap_query, boolean isTransportAllowed) {
        // A null payload returns before the backoff call time is touched.
        if(payload == null)
            return -1;
        // Stays true unless the cellular path sends the request itself or queues it; any other
        // outcome falls back to the default route below.
        boolean performNonTransportQuery = true;
        // The call time is recorded before any network work, so it reflects the start of the
        // attempt whichever route is taken.
        mThemisRestBackoff.setLastCallTime(System.currentTimeMillis());
        Log.d(TAG, "processNewNetworks via Rest called for networks= ",payload.getPendingAPRequestListString());
        try {
            // The JSON body is built once from the pending lists and reused by whichever route
            // sends it.
            ArrayList<ThemisAPRequest> networkRequestList = payload.getPendingAPRequestList();
            ArrayList<ThemisCNRequest> cnRequestList = payload.getPendingCNRequestList();
            String requestMessage = getJSONObjectforFindNetworks(networkRequestList, cnRequestList, payload).toString();

            String kronosRestAPQueryApi = Config.getInstance(sContext).getKronosRestAPQueryApi();

            // Network.getSocketFactory exists from API 21, so the cellular route needs the
            // caller's flag, the permission flag and that SDK level.
            if (use_transport_rest_ap_query && Build.VERSION.SDK_INT >= 21 && isTransportAllowed) {
                NetworkTransportHelper.NetworkTransportStatusCode status = ThemisNetworkTransportHelper.getInstance(sContext).requestNetwork(
                        EnumTransportNetwork.TRANSPORT_NETWORK_CELLULAR,
                        new ThemisNetworkTransportCallback());

                // AVAILABLE with a non-null network sends synchronously over that network's socket
                // factory; AVAILABLE with a null network leaves the flag true and the default
                // route is used.
                if(status == NetworkTransportHelper.NetworkTransportStatusCode.AVAILABLE){
                    Network transportNetwork = ThemisNetworkTransportHelper.getInstance(sContext).getTransportNetwork();
                    if(transportNetwork!=null){
                        performNonTransportQuery = false;
                        Log.i(TAG, "Transport Available. Sending request through mobile data");
                        OMHttpClientHelper httpClient = new OMHttpClientHelper("iPassKronos", transportNetwork.getSocketFactory(), payload.clone());
                        httpClient.sendHttpRequestSync(networkRequestList, kronosRestAPQueryApi, requestMessage);
                    }
                } else if(status == NetworkTransportHelper.NetworkTransportStatusCode.REQUESTED) {
                    performNonTransportQuery = false;
                    Log.i(TAG, "Requesting transport through mobile data");
                    synchronized (mPayloadLock) {
                        mNetworkPayloadList.add(payload.clone());
                    }
                    startTimer();
                }
            }

            // A null socket factory is handed to the client builder for this route, unlike the
            // cellular path, which passes the network's factory.
            if (performNonTransportQuery) {
                // Non Mobile data request
                OMHttpClientHelper httpClient = new OMHttpClientHelper("iPassKronos", null, payload.clone());
                httpClient.sendHttpRequestSync(networkRequestList, kronosRestAPQueryApi, requestMessage);
            }
        }catch(Exception e){
            Log.e(TAG, "processNewNetworks Exception: " + e.getMessage());
        }
        // Returns -1 on every path; results reach listeners only through the broadcast events.
        return -1;
    }


    /**
     * Example: profile ID "abc" with profile version 3 gives "abc.V3".
     */
    private String getProfileIDString(){
        // Get this from config file
        String profileID = Config.getInstance(sContext).getProfileID();
        return profileID + ".V" + Config.getInstance(sContext).getProfileVersion();
    }

    /**
     * Retrieve the Dialer ID
     *
     * @return the Dialer ID
     */
    private String getDialerIdString() {
        // The client ID from ApplicationPrefs is what goes out as the "did" field.
        String result =  ApplicationPrefs.getInstance(sContext).getClientID();
        return result;
    }



    /**
     * Method to determine connect by http was in backoff
     *
     * @return true or false
     */
    public boolean isBackOffActive() {
        // Delegates to the backoff object; callers can use it to decide whether to query now.
        return mThemisRestBackoff.isBackOffActive();
    }

    /**
     * Used to get payload information in JSON format
     *
     * @param jsonAPRequestList - list of APs that was sent
     * @param jsonCNRequestList - list of CNs that was sent
     * @param networksPayload - payload data
     * @return JSONObject - a JSONObject of the list
     */
    public JSONObject getJSONObjectforFindNetworks(ArrayList<ThemisAPRequest> jsonAPRequestList,ArrayList<ThemisCNRequest> jsonCNRequestList,
                                                   ThemisNetworksPayload networksPayload){
        // Produces, for example,
        // {"pl":"android","pv":"abc.V3","did":...,"lat":..,"lng":..,"aps":[...],"cns":[...]}; a
        // JSONException is logged and the fields put so far are still returned.
        JSONObject jResponse = new JSONObject();
        try {
            jResponse.put("pl", PLATFORM_ANDROID);
            jResponse.put("pv", getProfileIDString());
            jResponse.put("did", getDialerIdString());
            Log.d(TAG, "Dialer ID for REST = ",getDialerIdString());
            Location location = networksPayload.getLocation();
            // Coordinates are only sent when the payload carries a location; otherwise "lat" and
            // "lng" are absent.
            if (location != null) {
                jResponse.put("lat", location.getLatitude());
                jResponse.put("lng", location.getLongitude());
            }

            // A null list leaves its key out entirely, while an empty list gives an empty array.
            if (jsonAPRequestList != null)
                jResponse.put("aps", getJSONArrayForNetworkList(jsonAPRequestList));
            if (jsonCNRequestList != null)
                jResponse.put("cns", getJSONArrayForCellularNetworkList(jsonCNRequestList));
            // org.json removes a key when put with null, so "ks" never appears in the body.
            jResponse.put("ks",null);
        }
        catch (JSONException e) {
                Log.e(TAG, "Exception:", e.getMessage());
        }
        return jResponse;
    }
    /**
     * Used to obtain JSONArray from the network list
     *
     * @param networkRequestList - list of APs
     * @return JSONArray - a list of element in JSONArray
     */
    public JSONArray getJSONArrayForNetworkList(ArrayList<ThemisAPRequest> networkRequestList){
        // One object per AP request, in list order, so the server's "aps" entries line up with the
        // request list.
        JSONArray jsonArray = new JSONArray();
        for(int index =0; index < networkRequestList.size() ; index++){
            JSONObject jNetwork = getJSONObjectforNetwork(networkRequestList.get(index));
            jsonArray.put(jNetwork);
        }
        return jsonArray;
    }

    /**
     * Used to obtain JSONArray from the list of cellular network
     *
     * @param cnRequestList - list of cellular networks
     * @return JSONArray - a list of element in JSONArray
     */
    public JSONArray getJSONArrayForCellularNetworkList(ArrayList<ThemisCNRequest> cnRequestList) {
        // Cellular networks whose toJsonObject returns null are skipped, so the array can be
        // shorter than the request list.
        JSONArray cellularNetworksArray = new JSONArray();
        for(int i = 0; i < cnRequestList.size(); i++) {
            ThemisCNRequest request = cnRequestList.get(i);
            JSONObject jCellularNetwork = request.getCellularNetwork().toJsonObject();
            if(jCellularNetwork != null) {
                cellularNetworksArray.put(jCellularNetwork);
            }
        }
        return cellularNetworksArray;
    }

    /**
     * Used to obtain JSONObject from the network
     *
     * @param networkRequest - network request to be processed
     * @return JSONObject - a list of element in JSONObject
     */
    public JSONObject getJSONObjectforNetwork(ThemisAPRequest networkRequest){
        // Each AP becomes {"s": SSID in hex, "b": BSSID array, "se": 0 or 1}; a JSONException is
        // logged and the partial object returned.
        JSONObject jNetWork = new JSONObject();
        try {
            // The SSID goes through StringUtil.asciiToHex here and replies are read back with
            // hexToAscii in handleSuccessResponse.
            jNetWork.put("s", StringUtil.asciiToHex(networkRequest.mSsid));
            jNetWork.put("b",getJSONArrayForBSSIDList(networkRequest));
            // "se" is 1 when the request's mIsOpen flag is set and 0 otherwise.
            jNetWork.put("se", (networkRequest.mIsOpen)? 1 : 0);
        }
        catch (JSONException e) {
            Log.e(TAG, "JSONException: " + e.getMessage());
        }
        return jNetWork;
    }

    /**
     * Used to obtain JSONArray from the network
     *
     * @param networkRequest - network request to be processed
     * @return JSONArray - a list of element in JSONObject
     */
    public JSONArray getJSONArrayForBSSIDList(ThemisAPRequest networkRequest){
        JSONArray bSSIDList = new JSONArray();
        // BSSIDs are copied as plain strings in the request's own order.
        for(String bSSID : networkRequest.mBSSIDList)
            bSSIDList.put(bSSID);
        return bSSIDList;
    }

    /**
     * Runs on this handler thread; the exact-class check means only ThemisScanListResponseEvent
     * itself is handled, not subclasses, and any exception is logged and swallowed.
     */
    @Override
    protected void onEvent(AbstractEvent event) {
        try {
            if (event != null) {
                if(event.getClass().equals(ThemisScanListResponseEvent.class)) {
                    ThemisScanListResponseEvent responseEvent = (ThemisScanListResponseEvent) event;
                    onHandleThemisResponseEvent(responseEvent);
                }
            }
        }
        catch(Exception exception) {
            Log.e(TAG,"ThemisRestHelper raised exception while processing ThemisScanListResponseEvent event:",exception.getMessage());
        }
    }

    private void onHandleThemisResponseEvent(ThemisScanListResponseEvent responseEvent) {

        // Turns the internal event into a broadcast OMThemisFindAPResponseEvent carrying HTTP_OK
        // and the request, response and timing values unchanged.
        if (responseEvent != null) {
            ArrayList<ThemisAPResponse> responseList = responseEvent.getAPResponseList();
            OMThemisFindAPResponseEvent themisFindAPResponseEvent = new OMThemisFindAPResponseEvent(responseEvent.getNetworkRequestList(),responseList,
                                                    HttpURLConnection.HTTP_OK, responseEvent.DnsQueryTime, responseEvent.HttpQueryTime, responseEvent.StartTime, responseEvent.EndTime);
            EventCenter.getInstance().broadcast(themisFindAPResponseEvent);
        }
    }

    /**
     * This function handles failure from sending a new request
     * It falls back to cached responses and applies backoff based on the response code */
    private void handleFailureResponse(long httpRequestsStartTime, int responseCode, ThemisNetworksPayload payload) {
        // The end time is taken before the cache lookup, so the reported HTTP duration leaves out
        // cache work.
        long endTime = System.currentTimeMillis();
        Log.i(TAG,"Failed to get response from Themis server..., rechecking cache ");
        // Runs first because it moves every pending request that has a cached response into the
        // payload's succeeded lists.
        getResponsesFromCache(payload);
        // Cached answers are posted to this thread as a success event, so listeners still get
        // partial results for a failed query.
        if(payload.hasSuccessfulResponses()) {
            postEvent(new ThemisScanListResponseEvent(
                    payload.getSucceededAPRequestList(),
                    payload.getSucceededAPResponseList(),
                    payload.getDnsQueryTime(),
                    endTime - httpRequestsStartTime,
                    httpRequestsStartTime,
                    endTime));
        }
        // Whatever is still pending after the cache lookup is broadcast with code -1 and a null
        // response list.
        if(!payload.getPendingAPRequestList().isEmpty()) {
            OMThemisFindAPResponseEvent themisFindAPResponseEvent = new OMThemisFindAPResponseEvent(payload.getPendingAPRequestList(), null, -1,
                    payload.getDnsQueryTime(), endTime - httpRequestsStartTime, httpRequestsStartTime, endTime);
            EventCenter.getInstance().broadcast(themisFindAPResponseEvent);
        }

        // Backoff is updated last, after both events are sent.
        checkAndSetIfBackoffRequired(responseCode);
    }

    /**
     * Guards against a handler already nulled by uninitialize.
     */
    private void clearCache(ArrayList<ThemisAPRequest> networkRequestList) {
        if (mThemisHandler != null) {
            mThemisHandler.clearFromCache(networkRequestList);
        }
    }

    /**
     * Maps a non-200 code to a backoff mode: for example 503 starts exponential backoff, 404
     * starts general backoff, and 302 only clears the 5xx flag.
     */
    private void checkAndSetIfBackoffRequired(int responseCode) {
      //normal backoff, exponential backoff,general backoff
        if (responseCode != HttpURLConnection.HTTP_OK) {

            switch (responseCode) {

                case 510:  //Not extended
                case 511:  //Network authentication required
                case 500: // Internal server error
                case 501: //Not Implemented
                case 502: //Bad Gateway
                case 503: //Service Unavailable
                case 504: // Gateway Timeout
                case 505: //HTTP version not supported
                case 506: //Variant also negotiates
                case 507: //Insufficient storage
                case 508: //Loop detected
                    Log.i("OM.ThemisBackoff", "Exponential back off started for rest AP querry");
                    // The 5xx flag is set before backOffThemisCall(true), so the backoff object
                    // sees the 5xx condition when it starts the exponential mode.
                    mThemisRestBackoff.set5XXError(true);
                    mThemisRestBackoff.backOffThemisCall(true);
                    break;
                default:
                    // Every non-5xx failure clears the 5xx flag first, even when no new backoff
                    // starts.
                    mThemisRestBackoff.set5XXError(false);// this one is needed to unset the exponential backoff condition
                    // Code -3 starts general backoff only once the backoff object reports that
                    // HTTP_EXCEPTION_THRESHOLD is reached; below that it only clears the 5xx flag.
                    if (responseCode == -3 && mThemisRestBackoff.isThresholdReached(ThemisBackoff.HTTP_EXCEPTION_THRESHOLD)) {
                        Log.i("OM.ThemisBackoff", "General back off started for rest AP querry");
                        mThemisRestBackoff.backOffThemisCall(false);
                    }
                    else if(responseCode >= 400 && responseCode <=451){//client errors
                        Log.i("OM.ThemisBackoff", "General back off started for rest AP querry");
                        mThemisRestBackoff.backOffThemisCall(false);
                    }
            }
        }
    }

    private void handleExceptionFailure(ThemisNetworksPayload payload) {
        // Used when a 200 reply cannot be parsed: every pending AP is failed with code -1, and the
        // timings are zero because no end time is measured.
        OMThemisFindAPResponseEvent themisFindAPResponseEvent = new OMThemisFindAPResponseEvent(payload.getPendingAPRequestList(), null, -1, payload.getDnsQueryTime(), 0, 0, 0);
        EventCenter.getInstance().broadcast(themisFindAPResponseEvent);
    }

    /**
     * Builds one CN event from the payload's earlier successes plus the new server answers; the
     * pending request list is only added when new answers exist.
     */
    private void sendCNResponseEvent(ArrayList<ThemisCNResponse> cnResponseList, ThemisNetworksPayload payload) {

        ArrayList<ThemisCNRequest> cnRequestList = new ArrayList<ThemisCNRequest>();
        ArrayList<ThemisCNResponse> CellNetworkResponseList = new ArrayList<ThemisCNResponse>();
        if(payload.hasSuccessfulCNResponses()) {
            cnRequestList.addAll(payload.getSucceededCNRequestList());
            CellNetworkResponseList.addAll(payload.getSucceededCNResponseList());
        }
        if(cnResponseList.size() > 0) {
            cnRequestList.addAll(payload.getPendingCNRequestList());
            CellNetworkResponseList.addAll(cnResponseList);
        }
        // Nothing is broadcast when neither source supplied any cellular response.
        if(CellNetworkResponseList.size() > 0) {
            OMThemisFindCNResponseEvent event = new OMThemisFindCNResponseEvent(cnRequestList, CellNetworkResponseList, HttpURLConnection.HTTP_OK);
            EventCenter.getInstance().broadcast(event);
        }
    }

    /**
     * For ["a","b"] this gives "[a,b,]", an empty list gives "[]", and null gives "".
     */
    private String getBssidsLogString(List<String> bssidList)
    {
        if (bssidList == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append('[');
        for (String bssid: bssidList) {
            builder.append(bssid);
            builder.append(',');
        }
        builder.append(']');
        return builder.toString();
    }

    /**
     * Internal success event posted to this thread; onEvent converts it into a broadcast
     * OMThemisFindAPResponseEvent.
     */
    class ThemisScanListResponseEvent extends iPassHandlerThread.AbstractEvent {
        protected ArrayList<ThemisAPResponse> mAPResponseList;
        ArrayList<ThemisAPRequest> mNetworkRequestList = new ArrayList<ThemisAPRequest>();

        /**
         * Timings in milliseconds from System.currentTimeMillis: HttpQueryTime is a duration,
         * StartTime and EndTime are timestamps, and DnsQueryTime comes from the payload.
         */
        public final long DnsQueryTime;
        public final long HttpQueryTime;
        public final long StartTime;
        public final long EndTime;

        public ThemisScanListResponseEvent(ArrayList<ThemisAPRequest> networkRequestList, ArrayList<ThemisAPResponse> responseList, long DnsQueryTime, long HttpQueryTime, long StartTime, long EndTime) {
            super("ThemisScanListResponseEvent");
            mAPResponseList = responseList;
            mNetworkRequestList = networkRequestList;
            this.DnsQueryTime = DnsQueryTime;
            this.HttpQueryTime = HttpQueryTime;
            this.StartTime = StartTime;
            this.EndTime = EndTime;
        }

        public ArrayList<ThemisAPResponse> getAPResponseList() {
            return mAPResponseList;
        }
        public ArrayList<ThemisAPRequest> getNetworkRequestList(){
            return mNetworkRequestList;
        }
    }

    /**
     * Helper class used for creating and sending out HTTP requests.
     */
    private class OMHttpClientHelper implements AsyncHttpCallback {

        /**
         * Built once per helper in the constructor; each request in this class uses a new helper,
         * so a client is never reused across queries.
         */
        IpassHttpClient mHttpClient = null;
        /**
         * Passed to setConnectionTimeout on the builder.
         */
        static final int HTTP_TIMEOUT = 60;
        /**
         * Remembered by sendHttpRequestAsync so onResponse can hand it to processResponse.
         */
        private ArrayList<ThemisAPRequest> mNetworkRequestList = new ArrayList<ThemisAPRequest>();
        private String mUserAgent;
        /**
         * The payload copy this helper reports on; it is the object mutated by cache lookup and
         * merged into results.
         */
        private final ThemisNetworksPayload mThemisNetworkspayload;
        private IpassHttpClient.IpassHttpClientBuilder mBuilder = null;
        /**
         * Set when a request is sent and passed on as the HTTP start time for duration reporting.
         */
        private long mStartTime;

        public OMHttpClientHelper(String userAgent, SocketFactory socketFactory, ThemisNetworksPayload networksPayload) {
            mUserAgent = userAgent;
            mThemisNetworkspayload = networksPayload;
            mBuilder = new IpassHttpClient.IpassHttpClientBuilder();
            mHttpClient = mBuilder.setConnectionTimeout(HTTP_TIMEOUT)
                    .setLogRequest(false)
                    .setLogResponse(false)
                    .setSocketFactory(socketFactory)
                    .createUnsafeIpassHttpClient();
        }

        public IpassHttpClient getHttpClient() {
            return mHttpClient;
        }

        /**
         * Blocks the calling thread until postSync returns, then processes the reply on the same
         * thread.
         */
        public void sendHttpRequestSync(ArrayList<ThemisAPRequest> networkRequestList, String path, String requestMessage) {
            mStartTime = System.currentTimeMillis();
            HttpResponse httpResponse = mHttpClient.postSync(-1, path, requestMessage, "application/json", mUserAgent, null);
            processResponse(networkRequestList, mStartTime, httpResponse, mThemisNetworkspayload);
        }

        /**
         * Returns at once; the reply comes back through onResponse, which reuses the list and
         * start time stored here.
         */
        public void sendHttpRequestAsync(ArrayList<ThemisAPRequest> networkRequestList, String path, String requestMessage) {
            mStartTime = System.currentTimeMillis();
            mNetworkRequestList = networkRequestList;
            mHttpClient.postAsync(-1, path, requestMessage, "application/json", mUserAgent, null, this);
        }

       /**
        * Synchronized on this helper only, so it serializes calls on one helper, not across
        * helpers.
        */
       synchronized void processResponse(ArrayList<ThemisAPRequest> networkRequestList, long httpRequestsStartTime, HttpResponse httpResponse, ThemisNetworksPayload payload) {
            // Only HTTP 200 counts as success; every other code, including other 2xx codes, goes
            // to the failure path with cache fallback.
            if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try {
                    processHttpResponse(networkRequestList, httpResponse.getResponseBody(), httpRequestsStartTime, payload);

                } catch (SecurityException e) {
                    Log.e(TAG, String.format("SecurityException %s", e.getMessage()));
                }
                Log.d(TAG,"Successfully processed response from Themis server");
                // Any 200 reply resets an active backoff, even if parsing the body failed, since
                // parse errors are caught below this call.
                if (mThemisRestBackoff.isBackoffStarted()) {
                    mThemisRestBackoff.resetBackOff();
                }

            }
            else{
                handleFailureResponse(httpRequestsStartTime, httpResponse.getResponseCode(), payload);
            }
        }

        /**
         * Wraps the success handler so an exception it did not catch is logged instead of reaching
         * processResponse.
         */
        private void processHttpResponse(final ArrayList<ThemisAPRequest> networkRequestList, String themisResponseStr, long httpRequestsStartTime, ThemisNetworksPayload payload) {
            try {
                handleSuccessResponse(networkRequestList, themisResponseStr, httpRequestsStartTime, payload);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

        /**
         * Parses the body fields "act", "ttml", "lat", "lng", "aps" and "cns", builds the response
         * lists, merges the payload's earlier successes, broadcasts the CN event and posts the AP
         * event; any exception fails every pending AP via handleExceptionFailure.
         */
        private void handleSuccessResponse(ArrayList<ThemisAPRequest> requestList, String themisResponseStr, long httpRequestsStartTime, ThemisNetworksPayload payload) {
            try {
                JSONObject themisResponse = new JSONObject( themisResponseStr);
                // parse the act, ttml, location and access points
                ArrayList<ThemisAPResponse> responseList = new ArrayList<ThemisAPResponse>();
                // Defaults to use, so a missing or unrecognised "act" value behaves like "accept".
                EnumKronosState stKronosState = EnumKronosState.use;
                if (!themisResponse.isNull("act")) {
                    String act = themisResponse.getString("act");
                    Log.i(TAG, String.format("handleSuccessResponse : act value = %s", act));
                    if (act.equalsIgnoreCase("accept")) {
                        stKronosState = EnumKronosState.use;
                    } else if (act.equalsIgnoreCase("ignore")) {
                        // "ignore" marks every parsed response as doNotUse and also clears these
                        // requests from the handler's cache.
                        stKronosState = EnumKronosState.doNotUse;
                        clearCache(requestList);
                    }
                } else {
                    Log.e(TAG, "handleSuccessResponse : act value is null!");
                }

                int ttmlSeconds = 0;
                if (!themisResponse.isNull("ttml")) {
                    int ttml = themisResponse.getInt("ttml");
                    Log.i(TAG, String.format("handleSuccessResponse : ttml value = %d", ttml));
                    // Minutes to seconds, ignoring sign: a ttml of 5 or -5 both give 300 seconds.
                    ttmlSeconds = Math.abs(ttml) * 60;
                } else {
                    Log.i(TAG, "handleSuccessResponse: ttml value is null");
                }

                // Missing coordinates stay at INVALID_LAT_LNG, and the same pair is copied into
                // every AP response.
                double latitude = Constants.INVALID_LAT_LNG;
                if (!themisResponse.isNull("lat")) {
                    latitude = themisResponse.getDouble("lat");
                }

                double longitude = Constants.INVALID_LAT_LNG;
                if (!themisResponse.isNull("lng")) {
                    longitude = themisResponse.getDouble("lng");
                }

                if ((latitude != Constants.INVALID_LAT_LNG) && (longitude != Constants.INVALID_LAT_LNG)) {
                    Log.i(TAG, "Valid latlng values available");
                }

                ApplicationPrefs applicationPrefs = ApplicationPrefs.getInstance(sContext);
                // A zero ttml stores 0; a positive one stores last call time plus ttml, for
                // example last call 1,000,000 ms and 300 seconds gives 1,300,000 ms.
                if (ttmlSeconds == 0) {
                    applicationPrefs.setThemisTtml("ThemisRestAPQueryTtml", 0);
                } else if (ttmlSeconds > 0) {
                    long lastThemisHTTPRequestTime = applicationPrefs.getThemisLastCallTime("ThemisRestAPQueryLastCallTime");
                    long currentTtmlTime = lastThemisHTTPRequestTime + (ttmlSeconds * 1000);
                    applicationPrefs.setThemisTtml("ThemisRestAPQueryTtml", currentTtmlTime);
                }

                Log.i(TAG, "handleSuccessResponse: ttmlSeconds value is ", ttmlSeconds);
                // The Kronos state is applied before "aps" is parsed, so it stays updated even if
                // the AP list turns out to be malformed.
                mThemisHandler.setKronosState(stKronosState);

                // "aps" is required: getJSONArray throws when it is missing, and the catch below
                // fails all pending APs.
                JSONArray jsonArray = themisResponse.getJSONArray("aps");

                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject accessPoint = jsonArray.getJSONObject(index);
                    // Each response is tagged with the REST source and given the shared Kronos
                    // state and coordinates before the per-AP fields are read.
                    ThemisAPResponse response = new ThemisAPResponse(ThemisAPResponse.Source.REST);
                    response.setKronosState(stKronosState);
                    response.setLatitude(latitude);
                    response.setLongitude(longitude);

                    if (!accessPoint.isNull("pr")) {
                        response.setProfileRestricted(accessPoint.getInt("pr"));
                    } else {
                        Log.i(TAG, "handleSuccessResponse: pr value is null");
                    }

                    if (!accessPoint.isNull("s")) {
                        String ssid = accessPoint.getString("s");
                        // The SSID is decoded from hex; an empty result is logged but the response
                        // is still kept.
                        response.mSSID =  StringUtil.hexToAscii(ssid);
                        if (StringUtil.isNullOrEmpty(response.mSSID)) {
                            Log.e(TAG, String.format("handleSuccessResponse: Invalid ssid value in response : %s", ssid));
                        }
                    } else {
                        Log.i(TAG, "handleSuccessResponse: ssid value is null");
                    }

                    if (!accessPoint.isNull("mss")) {
                        response.mMinSignalStrength = accessPoint.getInt("mss");
                    } else {
                        Log.i(TAG, "handleSuccessResponse: min Signal Strength value is null");
                    }

                    if (!accessPoint.isNull("mob")) {
                        response.setIsMobile(accessPoint.getBoolean("mob"));
                    } else {
                        Log.i(TAG, "handleSuccessResponse: isMobile/Moving flag is null");
                    }

                    //parse bssids, net, probe
                    JSONArray bssIDArray = accessPoint.getJSONArray("b");

                    // Unlike the optional fields, "b" is required, so an AP without a BSSID array
                    // aborts the whole reply.
                    int bssidSize = bssIDArray.length();
                    for (int j = 0; j < bssIDArray.length(); j++) {
                        String bssid = bssIDArray.getString(j);
                        response.mBSSIDList.add(bssid);
                    }

                    int networkSize = 0;
                    // "as" is optional; an AP without it keeps an empty network list and a logged
                    // count of 0.
                    if (!accessPoint.isNull("as")) {
                        JSONArray networksArray = accessPoint.getJSONArray("as");
                        String network;

                        networkSize = networksArray.length();
                        for (int i = 0; i < networkSize; i++) {
                            ThemisNetworksResponse themisNetworksResponse = new ThemisNetworksResponse();

                            JSONObject networkObject = networksArray.getJSONObject(i);

                            if (!networkObject.isNull("t")) {
                                network = themisNetworksResponse.mType = networkObject.getString("t");
                            } else {
                                network = null;
                                Log.i(TAG, "handleSuccessResponse: type value is null");
                            }

                            // -1 and 0 here are only defaults for the log line; the response
                            // object is only set when the field is present.
                            int predictedSuccess = -1;
                            if (!networkObject.isNull("ps")) {
                                predictedSuccess = networkObject.getInt("ps");
                                themisNetworksResponse.setPredictedSuccess(predictedSuccess);
                            } else {
                                Log.i(TAG, "handleSuccessResponse: predictedSuccess value is null");
                            }

                            int probe = -1;
                            if (!networkObject.isNull("pb")) {
                                probe = themisNetworksResponse.mProbe = networkObject.getInt("pb");
                            } else {
                                Log.i(TAG, "handleSuccessResponse: probe value is null");
                            }

                            int isRecoveryProbe = 0;
                            if (!networkObject.isNull("rc")) {
                                isRecoveryProbe = networkObject.getInt("rc");
                                themisNetworksResponse.mIsRecoveryProbe = isRecoveryProbe;
                                Log.i(TAG, "handleSuccessResponse: rc value is ", isRecoveryProbe);
                            }

                            if (!networkObject.isNull("net")) {
                                themisNetworksResponse.mNetworkKey =  networkObject.getString("net");
                                Log.i(TAG, "handleSuccessResponse: net value is", themisNetworksResponse.mNetworkKey);
                            }

                            if (!networkObject.isNull("b1")) {
                                themisNetworksResponse.mBlob1 = networkObject.getLong("b1");
                            }

                            if (!networkObject.isNull("b2")) {
                                themisNetworksResponse.mBlob2 = networkObject.getLong("b2");
                            }

                            // Each parsed network entry is appended to the AP response in server
                            // order.
                            response.getThemisNetworksResponse().add(themisNetworksResponse);
                            Log.i(TAG, String.format("SSID=%s(%s), BSSID count=%s, network=%s, type=%s, predictedSuccess=%s, probe=%s, isRecovery=%s",
                                    response.mSSID, StringUtil.asciiToHex(response.mSSID), bssidSize, i + 1, network, predictedSuccess, probe, isRecoveryProbe));
                        }
                       }

                        // Reads the optional "qoe" object after the network entries, so the
                        // summary log below can print it.
                        setQoE(accessPoint,response);

                        Log.i(TAG, String.format("SSID=%s(%s), BSSID Count=%s, Bssids = %s, networks count=%s, mss=%s, canUse=%s, pr=%s, isMobile=%s",
                                response.mSSID, StringUtil.asciiToHex(response.mSSID), bssidSize, getBssidsLogString(response.mBSSIDList),
                                networkSize,  response.mMinSignalStrength, response.canUse(), response.getProfileRestricted(), response.isMobile()));

                        if (response.qoe == null) {
                            Log.i(TAG, "QoE is null");
                        } else {
                            Log.i(TAG, String.format("qoe uploadSpeed=%s, downloadSpeed=%s, latency=%s, packetLoss=%s", response.qoe.getUploadSpeed(), response.qoe.getDownloadSpeed(), response.qoe.getLatency(), response.qoe.getPacketLoss()));
                        }
                        // Every AP in the reply is kept, including ones with missing optional
                        // fields.
                        responseList.add(response);

                    }

                    // Cellular answers go into a separate list and are broadcast on their own,
                    // apart from the AP event.
                    ArrayList<ThemisCNResponse> cnResponseList = new ArrayList<ThemisCNResponse>();
                    readCellularNetworksResponse(themisResponse, cnResponseList);

                    // Appends the payload's earlier successes so the posted event covers both
                    // cached and new answers.
                    if (payload.hasSuccessfulResponses()) {
                        requestList.addAll(payload.getSucceededAPRequestList());
                        responseList.addAll(payload.getSucceededAPResponseList());
                    }

                    if(payload.hasSuccessfulCNResponses()) {
                        cnResponseList.addAll(payload.getSucceededCNResponseList());
                    }
                    sendCNResponseEvent(cnResponseList, payload);
                    long startTime;
                    // With a positive DNS time the reported start is the payload's query start, so
                    // the window includes DNS; otherwise it starts at the HTTP request.
                    if(payload.getDnsQueryTime() > 0) {
                        startTime = payload.getQueryStartTime();
                    } else {
                        startTime = httpRequestsStartTime;
                    }
                    long endTime = System.currentTimeMillis();
                    // HttpQueryTime is always measured from the HTTP start, whichever start time
                    // is reported.
                    postEvent(new ThemisScanListResponseEvent(requestList, responseList, payload.getDnsQueryTime(), (endTime - httpRequestsStartTime), startTime, endTime));

                }
            catch (Exception ex) {
                Log.e(TAG, ex.getMessage() );
                // A parse failure after state was set still reports every pending AP as failed
                // with code -1.
                handleExceptionFailure(payload);
            }
        }

        /**
         * A malformed "qoe" object is logged and leaves response.qoe unset, and the AP is still
         * kept.
         */
        private void setQoE(JSONObject jsonObject, ThemisAPResponse response) {
            if (!jsonObject.isNull("qoe")) {
                try {
                    JSONObject qoe = jsonObject.getJSONObject("qoe");
                    response.qoe = QoE.loadJsonObject(qoe);
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            } else {
                Log.i(TAG, "handleSuccessResponse: qoe value is null");
            }
        }

       /**
        * Callback for sendHttpRequestAsync; it uses the fields stored when the request was sent.
        */
       @Override
        public void onResponse(HttpResponse httpResponse) {
            processResponse(mNetworkRequestList, mStartTime, httpResponse, mThemisNetworkspayload);
        }

        /**
         * Returns with nothing added when the list is null, "cns" is absent or null, or the array
         * is empty.
         */
        private void readCellularNetworksResponse(JSONObject themisResponse, ArrayList<ThemisCNResponse> cnResponseList) throws JSONException {
            if(cnResponseList == null) {
                return;
            }
            if (themisResponse.isNull("cns")) {
                return;
            }

            JSONArray cnResponseListObject = themisResponse.getJSONArray("cns");
            Log.i(TAG,"Cellular networks REST response = ", cnResponseListObject.toString());
            if (cnResponseListObject.length() == 0) {
                return;
            }
            int size = cnResponseListObject.length();
            for (int i = 0; i < size; i++) {
                JSONObject cnResponseObject = cnResponseListObject.getJSONObject(i);
                // Null entries are skipped rather than ending the loop.
                if(cnResponseObject == null) {
                    continue;
                }
                ThemisCNResponse response = new ThemisCNResponse(cnResponseObject);
                cnResponseList.add(response);
                Log.i(TAG,"Received response for cellular network with id = ",response.CellularNetwork.getUniqueId());
            }
        }
    }


    /**
     * Moves every pending AP request that has a cached response into the succeeded lists, changing
     * the payload in place.
     */
    private void getResponsesFromCache(ThemisNetworksPayload networksPayload) {
        ArrayList<ThemisAPRequest> pendingList = networksPayload.getPendingAPRequestList();
        ArrayList<ThemisAPRequest> successfulList = networksPayload.getSucceededAPRequestList();
        ArrayList<ThemisAPResponse> responseList = networksPayload.getSucceededAPResponseList();

        // Walks backwards so that remove(i) only shifts entries already visited.
        for(int i = pendingList.size() - 1 ; i >= 0 ; i--) {
            ThemisAPRequest request = pendingList.get(i);
            String ssid = request.mSsid;
            // Requests whose SSID has no matching OMNetwork stay pending.
            OMNetwork matchingNetwork = NetworkService.getInstance(sContext).getOMNetwork(ssid);
            if(matchingNetwork != null) {
                // The cached response is looked up through the handler with true as the second
                // argument.
                ThemisAPResponse response = mThemisHandler.getCachedResponse(matchingNetwork,true);
                if(response != null) {
                    successfulList.add(request);
                    responseList.add(response);
                    pendingList.remove(i);
                }
            }
        }
    }

    /**
     * Receives the cellular network requested in processNewNetworks and sends every queued payload
     * over it.
     */
    private class ThemisNetworkTransportCallback implements IThemisNetworkTransportCallback{

        @Override
        public void OnNetworkAvailable(Network network) {
            // Holding mPayloadLock keeps the timeout task from failing these payloads while they
            // are being sent.
            synchronized (mPayloadLock){
                // Cancels the pending timeout first, so a payload sent here is not also reported
                // as failed.
                resetTimer();
                for(ThemisNetworksPayload payload : mNetworkPayloadList) {
                    if(network != null && payload != null) {
                        Log.i(TAG,"Received mobile network. Sending request");
                        // The queued payload is already a clone, so it is passed on without
                        // another copy.
                        OMHttpClientHelper httpClientHelper = new OMHttpClientHelper("iPassKronos", network.getSocketFactory(), payload);

                        ArrayList<ThemisAPRequest> networkRequestList = payload.getPendingAPRequestList();
                        ArrayList<ThemisCNRequest> cnRequestList = payload.getPendingCNRequestList();
                        String requestMessage = getJSONObjectforFindNetworks(networkRequestList, cnRequestList, payload).toString();
                        String kronosRestAPQueryApi = Config.getInstance(sContext).getKronosRestAPQueryApi();
                        httpClientHelper.sendHttpRequestAsync(networkRequestList, kronosRestAPQueryApi, requestMessage);
                    }
                }

                // Clears the queue even when the network was null and nothing was sent, so those
                // payloads get no failure event.
                mNetworkPayloadList.clear();

            }
        }

    }

    /**
     * Fires when no cellular network arrived in time: it releases the requested network and fails
     * every queued payload.
     */
    private class NetworkRequestTimerTask extends TimerTask {
        /**
         * True from creation until run finishes; startTimer uses it to avoid scheduling a second
         * timeout.
         */
        private boolean mIsTimerQueued = true;
        @Override
        public void run() {
            // After time out send failure messages and release network
            Log.i(TAG,"Network Request Timed Out");
            synchronized (mPayloadLock){
                // The network request is released before the failure events go out.
                ThemisNetworkTransportHelper.getInstance(sContext).releaseNetwork();
                for(ThemisNetworksPayload payload : mNetworkPayloadList) {
                    // Only payloads with pending APs are reported; their CN requests get no event
                    // here.
                    if(!payload.getPendingAPRequestList().isEmpty()) {
                        OMThemisFindAPResponseEvent themisFindAPResponseEvent = new OMThemisFindAPResponseEvent(payload.getPendingAPRequestList(), null, -1, payload.getDnsQueryTime(), 0, 0, 0);
                        EventCenter.getInstance().broadcast(themisFindAPResponseEvent);
                    }
                }
                mNetworkPayloadList.clear();
                // Once false, the next startTimer call replaces this timer instead of returning
                // early.
                mIsTimerQueued = false;
            }
        }

        public boolean isTimerQueued() {
            return mIsTimerQueued;
        }
    }

    /**
     * Payloads queued while a timeout is pending share it, so the 10 seconds count from the first
     * queued payload.
     */
    private void startTimer() {
        if(mNetworkRequestTimerTask!=null && mNetworkRequestTimerTask.isTimerQueued()) {
            return;
        }
        // Cancels any leftover timer before a new one is created, so at most one Timer is held.
        resetTimer();
        synchronized (mTimerLock) {
            Log.i(TAG,"Timer Started");
            mNetworkRequestTimer = new Timer();
            mNetworkRequestTimerTask = new NetworkRequestTimerTask();
            mNetworkRequestTimer.schedule(mNetworkRequestTimerTask, NETWORK_REQUEST_TIMEOUT);
        }
    }

    /**
     * Cancelling and purging drops the scheduled task and nulling the fields lets startTimer
     * schedule again; with no timer it does nothing.
     */
    void resetTimer() {
        synchronized (mTimerLock) {
            if (mNetworkRequestTimer != null) {
                Log.i(TAG, "Resetting timer");
                mNetworkRequestTimerTask = null;
                mNetworkRequestTimer.cancel();
                mNetworkRequestTimer.purge();
                mNetworkRequestTimer = null;
            }
        }
    }



}
