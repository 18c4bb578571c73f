/*
 * Groups one Wi-Fi usage record and a list of cell usage records and serializes them into one JSON
 * object. The Wi-Fi part goes under wifiusg and the cell parts go into an array under cellusg. The
 * Builder collects both, and build() hands them to the record.
 */
package com.sollevel.demeter.record;

import com.sollevel.jsonlog.activation.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsageRecord extends Record {
    private static final String TAG="OM.UsageRecord";

    private List<CellUsageRecord> mCellUsageRecord;
    private WiFiUsageRecord mWiFiUsageRecord;

    /**
     * Takes the builder's list itself, not a copy, so cell records added through the same builder
     * after build() also show up in this record.
     */
    private UsageRecord(UsageRecord.Builder builder) {
        super(builder);

        mWiFiUsageRecord = builder.mWiFiUsageRecord;
        mCellUsageRecord = builder.mCellUsageRecord;
    }

    @Override
    public JSONObject getJSONObject() {
        JSONObject obj = new JSONObject();

        try{
            if (mWiFiUsageRecord != null) {
                obj.put("wifiusg", mWiFiUsageRecord.getJSONObject());
            }

            // Cell records whose getJSONObject returns null are dropped, and cellusg is written
            // only if at least one entry remains; an empty list leaves the key out.
            if (mCellUsageRecord != null) {
                JSONArray jArray = new JSONArray();

                for (CellUsageRecord record : mCellUsageRecord) {
                    JSONObject recordObj = record.getJSONObject();
                    if (recordObj != null) {
                        jArray.put(recordObj);
                    }
                }

                if (jArray.length() > 0) {
                    obj.put("cellusg", jArray);
                }
            }
        }catch(JSONException e){
            Log.e(TAG,e.getMessage());
        }
        return obj;
    }

    public static class Builder extends Record.Builder {

        private List<CellUsageRecord> mCellUsageRecord = new ArrayList<>();
        private WiFiUsageRecord mWiFiUsageRecord;

        public UsageRecord.Builder setWifiUsageRecord(WiFiUsageRecord record) {
            mWiFiUsageRecord = record;
            return this;
        }

        /**
         * Appends rather than replaces, so repeated calls accumulate; a null list makes addAll
         * throw NullPointerException.
         */
        public UsageRecord.Builder setCellUsageRecord(List<CellUsageRecord> record) {
            mCellUsageRecord.addAll(record);
            return this;
        }

        @Override
        public UsageRecord build() {
            return new UsageRecord(this);
        }
    }
}
