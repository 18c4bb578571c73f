/*
 * Represents one entry of a server response and converts lists of entries to and from a JSON array
 * with short keys: t, ps, pb, rc, net, b1 and b2. getResponseJsonObject writes every field of each
 * entry. parseJson requires t, pb and ps and fills rc, net, b1 and b2 with defaults when they are
 * missing. JSON errors in either direction are logged, and the entries handled before the error
 * are returned.
 */
package com.sollevel.themis;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response sent by Themis server
 */
public class ThemisNetworksResponse {
	private static final String TAG = "OM.ThemisNetworksResp";

	public String mType;
	/**
	 * -1 until parsed or set through setPredictedSuccess.
	 */
	public int mPredictedSuccess = -1;
	public int mProbe = -1;
    public int mIsRecoveryProbe;
    public String mNetworkKey = "";
    /**
     * -1 marks a missing id; isBlobIDValid also rejects 0.
     */
    public long mBlob1 = -1;
    public long mBlob2 = -1;

	@Override
	public String toString() {
		 // Only type, predicted success and probe are included.
		 return String.format("t=%s,ps=%s,pb=%s",
				 mType, mPredictedSuccess, mProbe);
	}

    /**
     * Returns response in string format.
     */
    public static String getResponseJsonString(ArrayList<ThemisNetworksResponse> responses) {
        return getResponseJsonObject(responses).toString();
    }
    /**
     * Returns response in JSON Object format.
     */
    public static JSONArray getResponseJsonObject(ArrayList<ThemisNetworksResponse> responses) {
        // A JSONException ends the loop, so the array holds only the entries put before it.
        JSONArray arr = new JSONArray();
        try {
            for (ThemisNetworksResponse next : responses) {
                JSONObject obj = new JSONObject();
                obj.put("t", next.mType);
                obj.put("ps", next.mPredictedSuccess);
                obj.put("pb", next.mProbe);
                obj.put("rc", next.mIsRecoveryProbe);
                obj.put("net", next.mNetworkKey);
                obj.put("b1", next.mBlob1);
                obj.put("b2", next.mBlob2);
                arr.put(obj);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Exception occurred : ", e);
        }
        return arr;
    }

    public static List<ThemisNetworksResponse> parseJson(String strJson) {
        List<ThemisNetworksResponse> result = new ArrayList<ThemisNetworksResponse>();
        try {

            JSONArray arr = new JSONArray(strJson);
            for (int nArr = 0; nArr < arr.length(); nArr++) {
                JSONObject element = (JSONObject) arr.get(nArr);

                ThemisNetworksResponse response = new ThemisNetworksResponse();
                // A missing required key or invalid JSON stops parsing; for example, if the second
                // of three elements lacks ps, only the first entry is returned.
                response.mType = element.getString("t");
                response.mProbe = element.getInt("pb");
                response.mIsRecoveryProbe = element.optInt("rc", 0);
                response.mPredictedSuccess = element.getInt("ps");
                response.mNetworkKey = element.optString("net", "");
                response.mBlob1 = element.optLong("b1", -1);
                response.mBlob2 = element.optLong("b2", -1);

                result.add(response);
            }
        } catch (JSONException ex) {
            Log.e(TAG, "Exception occurred : ", ex);
        }
        return result;
    }

    public void setPredictedSuccess(int predictedSuccess) {
    	mPredictedSuccess = predictedSuccess;
    }

    public static boolean isBlobIDValid(long id) {
        // For example, 5 is valid, while 0 and -1 are not.
        return id != -1 && id != 0;
    }
}
