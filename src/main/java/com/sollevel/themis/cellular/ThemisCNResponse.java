/*
 * Pairs a cellular network with QoE values keyed by a "tt" string and converts that pair to and
 * from JSON. The network fields sit at the top level of the object, next to a "qoes" array of
 * {"tt", "qoe"} objects. parseJson and the constructors read this form, and toJsonString writes it
 * back, which is the text the cache stores.
 */
package com.sollevel.themis.cellular;

import com.sollevel.themis.QoE;
import com.sollevel.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemisCNResponse {
    public final CellularNetworkInfo CellularNetwork;
    /**
     * Keyed by "tt", and the first QoE seen for a key wins. A clone shares this same map instance.
     */
    HashMap<String, QoE> mQoEs;

    private static String TAG = "OM.Themis.cellular.ThemisCNResponse";

    /**
     * Passing a null jObj makes readJsonObject fail on its first call; the exception is caught and
     * logged and the map stays empty. clone relies on this.
     */
    public ThemisCNResponse(CellularNetworkInfo cellularNetworkInfo, JSONObject jObj) {
        mQoEs = new HashMap<>();
        this.CellularNetwork = cellularNetworkInfo;
        readJsonObject(jObj);
    }

    public ThemisCNResponse(JSONObject jObj) {
        mQoEs = new HashMap<>();
        this.CellularNetwork = CellularNetworkInfo.loadJsonObject(jObj);
        readJsonObject(jObj);
    }

    /**
     * Returns quietly when "qoes" is absent, null or empty. Items whose "qoe" is null, or whose
     * QoE fails to load, are skipped. An item without "tt" throws, which stops the loop, but the
     * entries already added are kept.
     */
    private void readJsonObject(JSONObject json) {
        try {
            if (json.isNull("qoes"))
                return;
            JSONArray qoes = json.getJSONArray("qoes");
            int length = qoes.length();
            if (length == 0)
                return;

            for (int i = 0; i < length; i++) {
                JSONObject item = qoes.getJSONObject(i);
                if (item != null) {
                    String tt = item.getString("tt");
                    if (!item.isNull("qoe")) {
                        QoE qoe = QoE.loadJsonObject(item.getJSONObject("qoe"));
                        if (qoe != null)
                            add(tt, qoe);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception occurred while reading response ", ex.getMessage());
        }
    }

    /**
     * A duplicate "tt" is ignored rather than overwriting the earlier entry.
     */
    private void add(String tt, QoE qoe) {
        if (!mQoEs.containsKey(tt)) {
            mQoEs.put(tt, qoe);
        }
    }

    /**
     * The order of the array follows HashMap iteration and is unspecified. An entry with a null
     * QoE is written with only "tt". If toJsonObject returned null, the resulting exception is
     * caught and "" is returned.
     */
    public String toJsonString() {
        try {
            JSONObject resObj = CellularNetwork.toJsonObject();
            JSONArray qoes = new JSONArray();
            for (Map.Entry<String, QoE> qoeEntry : mQoEs.entrySet()) {
                String tt = qoeEntry.getKey();
                QoE qoe = qoeEntry.getValue();
                JSONObject jsonQoE = new JSONObject();
                jsonQoE.put("tt", tt);
                if (qoe != null)
                    jsonQoE.put("qoe", QoE.getResponseJsonObject(qoe));
                qoes.put(jsonQoE);
            }
            resObj.put("qoes", qoes);
            return resObj.toString();
        } catch (Exception ex) {
            Log.e(TAG, "Exception occurred while converting to string ", ex.getMessage());
        }
        return "";

    }

    /**
     * Returns null when the text is not a valid JSON object.
     */
    public static ThemisCNResponse parseJson(String json) {
        try {
            JSONObject cellNetworkJsonObj = new JSONObject(json);
            return new ThemisCNResponse(cellNetworkJsonObj);
        } catch (Exception ex) {
            Log.e(TAG, "Exception occurred while converting to string ", ex.getMessage());
        }
        return null;
    }
    /**
     * The copy shares mQoEs with this response, so a later add on either one shows up in both.
     */
    public ThemisCNResponse clone(CellularNetworkInfo network) {
        ThemisCNResponse cnResponse = new ThemisCNResponse(network, null);
        cnResponse.mQoEs = mQoEs;
        return cnResponse;
    }
}
