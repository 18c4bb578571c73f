/*
 * Summarises a series of attempts by holding a list of AmIOnAttemptsRecord objects, an integer
 * result and a connection type. These are serialized along with the inherited start and end
 * timestamps. getJSONObject asks each attempt for its own JSON and nests the results as an array
 * under "atms".
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmIOnRecord extends Record {
	
	private List<AmIOnAttemptsRecord> mAmIOnAttemptsList;
	private int mResult;
	private String mConnectionType;
	
	private static String TAG = "OM.AmIOnRecord";
    public static class Builder extends Record.Builder<AmIOnRecord> {
    	private List<AmIOnAttemptsRecord> mAmIOnAttemptsList;
        private int mResult;
        private String mConnectionType;
        public Builder() {
            super();
            // Starts empty, so a record built without attempts serializes without "atms".
            // addAmIOnAttempts replaces this list instead of adding to it and may set it to null,
            // which getJSONObject also tolerates.
            mAmIOnAttemptsList = new ArrayList<AmIOnAttemptsRecord>();
        }

        public Builder addAmIOnAttempts(List<AmIOnAttemptsRecord> amIOnAttemptsList) {
            mAmIOnAttemptsList = amIOnAttemptsList;
            return this;
        }

        public Builder addResult(int result) {
            mResult = result;
            return this;
        }
        
        public Builder addConnectionType(String connType) {
            mConnectionType = connType;
            return this;
        }

        // Construct amion record
        public AmIOnRecord build() {
            return new AmIOnRecord(this);
        }
    }
    
    public AmIOnRecord(Builder builder) {
        super(builder);
        mAmIOnAttemptsList = builder.mAmIOnAttemptsList;
        mResult = builder.mResult;
        mConnectionType = builder.mConnectionType;
    }

    public JSONObject getJSONObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("st", mStartTimeStamp);
            // A null list and an empty list both leave out "atms"; otherwise the attempts keep
            // their list order.
            if (mAmIOnAttemptsList != null && mAmIOnAttemptsList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < mAmIOnAttemptsList.size(); i++) {
                    jsonArray.put(mAmIOnAttemptsList.get(i).getJSONObject());
                }
                jsonObject.put("atms", jsonArray);
            }
            // "r" and "ct" are always present: an unset result is written as 0, and an unset
            // connection type goes through StringUtil.null2Empty.
            jsonObject.put("r", mResult);
            jsonObject.put("ct", StringUtil.null2Empty(mConnectionType));
            jsonObject.put("et", mEndTimeStamp);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException:", e.getMessage());
        }
        return jsonObject;
    }

}
