/*
 * Merges the finished DNS workers of one access-point query into a single ThemisNetworksPayload
 * and hands it to the listener. processResponses walks the workers in order. A worker that failed,
 * returned nothing or gave a response that did not parse has its AP and cellular requests appended
 * to the pending list. A decoded response goes through processResponseMsg, where success is parsed
 * by handleSuccessResponse into the succeeded list and a bad-crypto result renews the Themis key.
 * The ttml seen in successful responses is kept in a field across calls and reported with the
 * payload and the query timing.
 */
package com.sollevel.themis.dns;

import android.content.Context;

import com.cytaren.themis.dns.JniHelper;
import com.sollevel.themis.QoE;
import com.sollevel.themis.ThemisAPRequest;
import com.sollevel.themis.ThemisAPResponse;
import com.sollevel.themis.ThemisEcdhKeyExchanger;
import com.sollevel.themis.ThemisHandler;
import com.sollevel.themis.ThemisNetworksPayload;
import com.sollevel.themis.ThemisNetworksResponse;
import com.sollevel.themis.cellular.ThemisCNRequest;
import com.sollevel.themis.cellular.ThemisCNResponse;
import com.sollevel.themis.consts.EnumKronosState;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemisAPQueryResponseProcessor
{
    private Context mContext;
    final ResponseProcessingCompleted mOnResponseProcessingCompleted;

    /**
     * Last ttml parsed, in seconds; it is never reset, so a batch whose responses carry no ttml
     * reports the value from an earlier call, or 0 if none has been seen yet.
     */
    private int mTtmlSeconds;

    private final ThemisHandler mThemisHandler;

    private static String TAG = "OM.ThemisDns.APQueryResponseProcessor";

    /**
     * Callback interface through which the finished payload leaves this processor.
     */
    public interface ResponseProcessingCompleted
    {
        /**
         * Called once all DNS worker responses have been processed, with the payload holding
         * the succeeded and pending lists and the query timing.
         * 
         * @param payload the processed payload
         * @param ttmlSeconds the time to live in seconds
         */
        void onResponseProcessingCompleted(ThemisNetworksPayload payload, int ttmlSeconds);
    }

    /**
     * Created once in the constructor and reused to decode every worker response.
     */
    JniHelper mJniHelper;

    /**
     * The handler may be null; clearCache checks for that before using it.
     */
    ThemisAPQueryResponseProcessor(Context context, ThemisHandler themisHandler,
            ResponseProcessingCompleted onResponseProcessingCompleted)
    {
        mContext = context;
        mOnResponseProcessingCompleted = onResponseProcessingCompleted;
        mThemisHandler = themisHandler;
        mJniHelper = new JniHelper(mContext);
    }

    /**
     * Builds the payload from the DNS worker responses and reports it to the listener
     * 
     * @param workers the finished DNS workers
     * @param queryStartCounter query start time in milliseconds
     */
    public synchronized void processResponses(List<ThemisAPQueryRunner.ThemisDnsWorker> workers,
            long queryStartCounter)
    {
        // A new payload per call, so succeeded and pending lists never carry over between batches.
        ThemisNetworksPayload payload = new ThemisNetworksPayload();

        int successFulQueries = 0;
        int failedQueries = 0;

        for (ThemisAPQueryRunner.ThemisDnsWorker worker : workers)
        {
            if (worker.isSuccessful())
            {
                Log.i(TAG,
                        String.format("Dns request succeeded, raw response = %s",
                                worker.getResponse()));

                // The AP and cellular request counts of this worker go with its header so the
                // native decoder knows how many entries the query held.
                JniHelper.ThemisResponseMsgAction action = decodeResponse(worker.getHeader(), worker
                        .getAPRequestList().size(), worker.getCNRequestList().size(),
                        worker.getResponse());

                // decodeResponse returns null only when the raw response is null or empty.
                if (action == null)
                {
                    // We could not decode the response...
                    // we will handle this request via REST call.
                    Log.i(TAG, String.format("Could not decode the response... sending to rest..."));
                    onQueryFailed(worker, payload);
                }
                else
                {
                    // False covers bad crypto, any other non-success action, a request/response
                    // count mismatch and JSON errors; every such worker falls back to the pending
                    // list.
                    if (processResponseMsg(worker.getAPRequestList(), worker.getCNRequestList(),
                            action, payload))
                    {
                        ++successFulQueries;
                    }
                    else
                    {
                        // TODO - revisit error handling for failed decoded response.
                        onQueryFailed(worker, payload);
                        ++failedQueries;
                    }
                }
            }
            else
            {
                onQueryFailed(worker, payload);
                ++failedQueries;
            }
        }

        Log.i(TAG, String.format("Dns query results: Success = %d, Failed = %d", successFulQueries,
                failedQueries));
        long queryEndCounter = System.currentTimeMillis();

        // Assumes queryStartCounter came from System.currentTimeMillis; for example a start of
        // 1000 and an end of 1450 give a query time of 450 ms.
        long queryTotalCounter = queryEndCounter - queryStartCounter;
        payload.setDnsQueryTime(queryTotalCounter);
        payload.setQueryStartTime(queryStartCounter);
        payload.setQueryEndTime(queryEndCounter);
        // The listener runs on the calling thread while this instance's lock is still held.
        mOnResponseProcessingCompleted.onResponseProcessingCompleted(payload, mTtmlSeconds);
    }

    private void onQueryFailed(ThemisAPQueryRunner.ThemisDnsWorker worker, ThemisNetworksPayload payload)
    {
        // AP and cellular requests go to pending together, as one unit per worker.
        payload.appendToPendingList(worker.getAPRequestList(), worker.getCNRequestList());
    }

    private JniHelper.ThemisResponseMsgAction decodeResponse(JniHelper.ThemisMessageHeader header, int apCount,
            int cnCount, String encryptedBase32Data)
    {
        // Parse
        JniHelper.ThemisResponseMsgAction action = null;
        // Null or empty data leaves action null, which the caller treats as undecodable.
        if (!StringUtil.isNullOrEmpty(encryptedBase32Data))
        {
            action = new JniHelper.ThemisResponseMsgAction();
            // The native call fills action in place; its return value is not read, so the outcome
            // is taken only from the action's state.
            mJniHelper.JniProcessThemisMsgAPQueryResponse(header, apCount, cnCount,
                    encryptedBase32Data, action);
        }
        return action;
    }

    private boolean processResponseMsg(ArrayList<ThemisAPRequest> request,
            ArrayList<ThemisCNRequest> cnRequest, JniHelper.ThemisResponseMsgAction action,
            ThemisNetworksPayload payload)
    {
        boolean bRet = false;

        Log.i(TAG, String.format("Response: %s", action.toString()));
        switch (action.getAction())
        {
            case THEMIS_SUCCESS:
            {
                // handle success.
                bRet = handleSuccessResponse(request, cnRequest, action.mResponseData, payload);
            }
                break;
            case THEMIS_BAD_CRYPTO:
            {
                // renew key
                Log.i(TAG, new Object[] {
                    "Received bad crypto error, renewing themis key."
                });

                // Renewing the key does not retry this response; the method still returns false,
                // so the worker's requests end up pending.
                ThemisEcdhKeyExchanger.getInstance(mContext).renewThemisKey();
            }
                break;
            default:
                break;
        }
        return bRet;
    }

    private synchronized boolean handleSuccessResponse(ArrayList<ThemisAPRequest> request,
            ArrayList<ThemisCNRequest> cnRequest, String responseData,
            ThemisNetworksPayload payload)
    {
        try
        {
            ArrayList<ThemisAPResponse> responses = new ArrayList<ThemisAPResponse>();

            JSONObject jsonObj = new JSONObject(responseData);
            JSONArray networksArray = jsonObj.getJSONArray("networks");

            // Networks are matched to requests by index, so the counts must be equal; 3 requests
            // against 2 networks fail the whole worker.
            if (request.size() != networksArray.length())
            {
                // advise failure and return.
                Log.i(TAG, "Request and response size are not equal, failing this request...");
                return false;
            }
            Log.i(TAG, "Request and response size are equal, processing responses...");

            // A missing act, or any value other than accept or ignore, leaves the state at use.
            EnumKronosState state = EnumKronosState.use;
            if (!jsonObj.isNull("act"))
            {
                String actString = jsonObj.getString("act");
                Log.i(TAG, String.format("handleSuccessResponse : act value = %s", actString));
                if (actString.equalsIgnoreCase("accept"))
                    state = EnumKronosState.use;
                else if (actString.equalsIgnoreCase("ignore"))
                {
                    // With ignore the responses are still built and added to the succeeded list,
                    // only marked doNotUse, and the requests are dropped from the handler's cache.
                    state = EnumKronosState.doNotUse;
                    clearCache(request);
                }
            }
            else
            {
                Log.e(TAG, "handleSuccessResponse : act value is null!");
            }

            if (!jsonObj.isNull("ttml"))
            {
                // Both -5 and 5 give 300 seconds.
                int ttmlMins = jsonObj.getInt("ttml");
                Log.i(TAG, String.format("handleSuccessResponse : ttml value = %d", ttmlMins));
                // The value may be negative; its absolute value is converted to seconds.
                mTtmlSeconds = Math.abs(ttmlMins) * 60;
            }
            else
            {
                Log.i(TAG, "handleSuccessResponse: ttml value is null");
            }

            // The payload holds one state, so when several workers succeed the last one processed
            // sets it.
            payload.setKronosState(state);

            // Processing response one by one
            for (int i = 0; i < networksArray.length(); i++)
            {
                JSONObject networkObj = networksArray.getJSONObject(i);

                // Marks the response as coming from the DNS path.
                ThemisAPResponse apResponse = new ThemisAPResponse(ThemisAPResponse.Source.DNS);
                apResponse.setKronosState(state);
                // Index i of the networks array belongs to request i, which the size check above
                // guarantees exists.
                ThemisAPRequest apRequest = request.get(i);
                // The SSID is taken from the request, not from the server's JSON.
                apResponse.mSSID = apRequest.mSsid;

                if (!networkObj.isNull("pr"))
                {
                    int pr = networkObj.getInt("pr");
                    apResponse.setProfileRestricted(pr);
                }
                else
                {
                    Log.i(TAG, "handleSuccessResponse: pr value is null");
                }

                if (!networkObj.isNull("mss"))
                {
                    apResponse.mMinSignalStrength = networkObj.getInt("mss");
                }
                else
                {
                    Log.i(TAG, "handleSuccessResponse: min Signal Strength value is null");
                }

                if (!networkObj.isNull("mob"))
                {
                    boolean isMobile = networkObj.getBoolean("mob");
                    apResponse.setIsMobile(isMobile);
                }
                else
                {
                    Log.i(TAG, "handleSuccessResponse: mobile/moving network flag is null");
                }

                // BSSIDs are likewise copied from the request; the response carries none.
                int bssidListSize = apRequest.mBSSIDList.size();
                apResponse.mBSSIDList.addAll(apRequest.mBSSIDList);

                // Initialize it in case "as" is null within the JSONObject
                int size = 0;

                // Without an as array the response keeps no network entries and the count logged
                // below stays 0.
                if (!networkObj.isNull("as"))
                {
                    JSONArray allNetworksArray = networkObj.getJSONArray("as");
                    size = allNetworksArray.length();

                    for (int j = 0; j < size; j++)
                    {
                        ThemisNetworksResponse apNetworksList = new ThemisNetworksResponse();

                        JSONObject jNetworksItem = allNetworksArray.getJSONObject(j);

                        String type = null;
                        if (!jNetworksItem.isNull("t"))
                        {
                            type = jNetworksItem.getString("t");
                            apNetworksList.mType = type;
                        }
                        else
                        {
                            Log.i(TAG, "handleSuccessResponse: type value is null");
                        }

                        // The -1 default is only for the log line; setPredictedSuccess is not
                        // called when ps is absent.
                        int ps = -1;
                        if (!jNetworksItem.isNull("ps"))
                        {
                            ps = jNetworksItem.getInt("ps");
                            apNetworksList.setPredictedSuccess(ps);
                        }
                        else
                        {
                            Log.i(TAG, "handleSuccessResponse: predictedSuccess value is null");
                        }

                        // Same as ps: -1 is logged but mProbe is left unset when pb is absent.
                        int pb = -1;
                        if (!jNetworksItem.isNull("pb"))
                        {
                            pb = jNetworksItem.getInt("pb");
                            apNetworksList.mProbe = pb;

                        }
                        else
                        {
                            Log.i(TAG, "handleSuccessResponse: probe value is null");
                        }

                        // The 0 default is only logged; mIsRecoveryProbe keeps its own default
                        // when rc is absent.
                        int rc = 0;
                        if (!jNetworksItem.isNull("rc"))
                        {
                            rc = jNetworksItem.getInt("rc");
                            apNetworksList.mIsRecoveryProbe = rc;
                            Log.i(TAG, "handleSuccessResponse: rc value is ", rc);
                        }

                        if (!jNetworksItem.isNull("net"))
                        {
                            apNetworksList.mNetworkKey = jNetworksItem.getString("net");
                            Log.i(TAG, "handleSuccessResponse: net value is",
                                    apNetworksList.mNetworkKey);
                        }

                        if (!jNetworksItem.isNull("b1"))
                        {
                            apNetworksList.mBlob1 = jNetworksItem.getLong("b1");
                            Log.i(TAG, "handleSuccessResponse: b1 value is", apNetworksList.mBlob1);
                        }

                        // Entries are added in the order of the as array.
                        apResponse.getThemisNetworksResponse().add(apNetworksList);
                        Log.i(TAG, String
                                .format(
                                        "SSID=%s(%s), BSSID count=%s, network=%s, "
                                                + "type=%s, predictedSuccess=%s, probe=%s, isRecovery=%s",
                                        apResponse.mSSID, StringUtil.asciiToHex(apResponse.mSSID),
                                        bssidListSize, j + 1, type, ps, pb, rc));
                    }
                }

                // setQoE catches its own JSON errors, so a malformed qoe block leaves qoe unset
                // without failing the whole response.
                setQoE(networkObj, apResponse);

                Log.i(TAG, "SSID=", apResponse.mSSID, ",BSSID Count=", bssidListSize,
                        " networks count=", size);
                Log.i(TAG, String
                        .format(
                                "SSID=%s(%s), BSSID Count=%s, "
                                        + "networks count=%s, mss=%s, canUse=%s, pr=%s, isMobile=%s",
                                apResponse.mSSID, StringUtil.asciiToHex(apResponse.mSSID),
                                bssidListSize, size, apResponse.mMinSignalStrength, apResponse
                                        .canUse(), apResponse.getProfileRestricted(), apResponse
                                        .isMobile()));

                if (apResponse.qoe != null)
                {
                    Log.i(TAG, String.format("qoe uploadSpeed=%s, "
                            + "downloadSpeed=%s, latency=%s, packetLoss=%s", apResponse.qoe
                            .getUploadSpeed(), apResponse.qoe.getDownloadSpeed(), apResponse.qoe
                            .getLatency(), apResponse.qoe.getPacketLoss()));
                }
                else
                {
                    Log.i(TAG, "QoE is null");
                }

                responses.add(apResponse);
            }

            // Filled by readCellularNetworksResponse and left empty when the response has no
            // cellular part.
            ArrayList<ThemisCNResponse> cnResponseList = new ArrayList<ThemisCNResponse>();

            // Parse cellular network response
            readCellularNetworksResponse(jsonObj, cnRequest, cnResponseList);
            // Appending happens only after every network parsed, so a JSON error part way through
            // adds nothing to the succeeded list.
            payload.appendToSucceededList(request, responses, cnRequest, cnResponseList);
            return true;
        }
        catch (Exception e)
        {
            // Any JSONException, such as a missing networks array, or a runtime error raised while
            // parsing ends here and the worker is treated as failed.
            Log.e(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Removes AP Requests from cache when Kronos requests to ignore the response
     * 
     * @param request the requests to remove
     */
    private void clearCache(ArrayList<ThemisAPRequest> request)
    {
        // With no handler, an ignore verdict changes the state but clears nothing.
        if (mThemisHandler != null)
        {
            mThemisHandler.clearFromCache(request);
        }

    }

    private void setQoE(JSONObject networkObj, ThemisAPResponse apResponse)
    {
        // QoE is optional; parse it only when present.
        if (!networkObj.isNull("qoe"))
        {
            try
            {
                // qoe is only assigned when loadJsonObject succeeds; on an exception it keeps its
                // previous value.
                apResponse.qoe = QoE.loadJsonObject(networkObj.getJSONObject("qoe"));
            }
            catch (JSONException e)
            {
                Log.e(TAG, e.getMessage());
            }
        }
        else
        {
            Log.i(TAG, "handleSuccessResponse: qoe value is null");
        }
    }

    private void readCellularNetworksResponse(JSONObject jsonObj,
            ArrayList<ThemisCNRequest> request, ArrayList<ThemisCNResponse> responses)
            throws JSONException
    {
        // The only caller passes a new list, so this guard does not trigger from processResponses.
        if (responses == null)
        {
            return;
        }

        // A missing "cns" entry is not an error.
        if (jsonObj.isNull("cns"))
        {
            return;
        }

        // Unlike the missing case above, a cns value that is not an array throws, and
        // handleSuccessResponse fails the worker.
        JSONArray cellularArray = jsonObj.getJSONArray("cns");
        Log.i(TAG, "Cellular networks DNS responses = ", cellularArray.toString());

        if (cellularArray.length() == 0)
        {
            return;
        }

        // Entry i pairs with cellular request i; a cns array longer than the request list makes
        // request.get throw, which fails the whole worker in handleSuccessResponse.
        for (int i = 0, length = cellularArray.length(); i < length; i++)
        {
            // request
            ThemisCNRequest cellularRequest = request.get(i);

            // response
            JSONObject cnModel = cellularArray.getJSONObject(i);

            // Skip empty entries.
            if (cnModel != null)
            {
                // Each response keeps the cellular network of its request together with the raw
                // JSON entry.
                ThemisCNResponse cellularResponse = new ThemisCNResponse(cellularRequest
                        .getCellularNetwork(), cnModel);

                responses.add(cellularResponse);
                Log.i(TAG, "Received response for cellular network with id = ",
                        cellularResponse.CellularNetwork.getUniqueId());
            }
        }
    }
}
