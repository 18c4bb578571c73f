/*
 * Wraps one response string together with the start and end timestamps held in the Record base
 * class, and serialises them as st, et and rd. The Builder sets only the response. getJSONObject
 * reads the base fields mStartTimeStamp and mEndTimeStamp directly.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The KronosResponse class packs {start timestamp, end timestamp, response data} in a JSON object.
 */

public class KronosResponseRecord extends Record {

    private static final String TAG = "OM.KronosResponseRecord";
    private String mResponse;

    public KronosResponseRecord(Builder aBuilder) {
        super(aBuilder);
        this.mResponse = aBuilder.mResponse;
    }

    @Override
    public JSONObject getJSONObject() {

        JSONObject object = new JSONObject();

        try {
            object.put(KeyConstants.START_TIMESTAMP, mStartTimeStamp);
            object.put(KeyConstants.END_TIMESTAMP, mEndTimeStamp);
            // A null response leaves rd out, since org.json removes a key when put is given null;
            // on JSONException the partial object is logged and returned.
            object.put(KeyConstants.KronosResponseRecordKey.RESPONSE_DATA, mResponse);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException:", e.getMessage());
        }
        return object;
    }

    public static class Builder extends Record.Builder {

        private String mResponse;


        public Builder() {

        }

        /**
         * Sets the response data
         */
        public Builder addResponse(String aResponse) {
            this.mResponse = aResponse;
            return this;
        }


        public KronosResponseRecord build() {
            return new KronosResponseRecord(this);
        }
    }
}
