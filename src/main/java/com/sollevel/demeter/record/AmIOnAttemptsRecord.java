/*
 * Captures one attempt: the URL requested, the HTTP status code, an optional page source record,
 * and start and end timestamps from the base record. The Builder collects the values and
 * getJSONObject writes them under short keys. AmIOnRecord nests a list of these records in its own
 * output.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AmIOnAttemptsRecord extends Record{
	
	private String  mUrl;
	private PageSourceRecord mPageSourceRecord;
	private int mResult;
	private int mHttpStatusCode;
	private final static String TAG = "OM.AmIOnAttemptsRecord";

    public static class Builder extends Record.Builder<AmIOnAttemptsRecord> {
        private String mUrl;
        private PageSourceRecord mPageSourceRecord;
        /**
         * Stays 0 when addHttpStatusCode is never called, and that 0 is then written as "sc".
         */
        private int mHttpStatusCode;

        public Builder addUrl(String url) {
            mUrl = url;
            return this;
        }

        public Builder addResult(int result) {
			return this;
        }

        public Builder addPageSourceRecord(PageSourceRecord pageSourceRecord) {
            mPageSourceRecord = pageSourceRecord;
            return this;
        }
        
        public Builder addHttpStatusCode(int statusCode) {
            mHttpStatusCode = statusCode;
            return this;
        }

        // Construct amionattempts record
        public AmIOnAttemptsRecord build() {
            return new AmIOnAttemptsRecord(this);
        }
    }
    
    public AmIOnAttemptsRecord(Builder builder) {
        super(builder);
        mUrl = builder.mUrl;
        mPageSourceRecord = builder.mPageSourceRecord;
        mHttpStatusCode = builder.mHttpStatusCode;
    }

    public JSONObject getJSONObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("st", mStartTimeStamp);
			jsonObject.put("et", mEndTimeStamp);
            jsonObject.put("ur", StringUtil.null2Empty(mUrl));
            // "pgsrc" holds an object when a page source exists and an empty string otherwise, so
            // readers must accept both types.
            if(mPageSourceRecord != null) {
            	jsonObject.put("pgsrc", mPageSourceRecord.getJSONObject());
            }
            else {
            	jsonObject.put("pgsrc", "");
            }
            jsonObject.put("sc", mHttpStatusCode);
        } catch (JSONException e) {
            // Puts after a failed one are skipped, and the partial object is returned.
            Log.e(TAG, "JSONException:", e.getMessage());
        }
        return jsonObject;
    }

}
