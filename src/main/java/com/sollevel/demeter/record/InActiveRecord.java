/*
 * Collects what happened while the device was in an inactive period and converts it into one JSON
 * object. It holds a device record, lists of scan, speed, cell usage and VPN records, and an
 * optional user rating. The constructor is private, so the nested Builder's build() is the only
 * way to create one. Add methods store the given lists by reference rather than copying them.
 * getJSONObject asks each nested record for its own JSON and places lists in arrays, each part
 * following its own rule for when it is left out.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Record of the inactive period: device, scans, rating, speed, cell usage and VPN records.
 * Built using the Builder pattern.
 */

public class InActiveRecord extends Record {

    private static final String TAG = "OM.InActiveRecord";

    // Device Records
    private DeviceRecord mDeviceRecord;
    // ScanRecords during Inactive Period.
    private List<ScanRecord> mScanRecords;
    // Vpn Records during Inactive Period.
    private List<VpnRecord> mVpnRecordList;
    // Usage Records during Inactive Period.
    private List<CellUsageRecord> mCellUsageRecords;
    //speed  Records during Inactive Period.
    private List<SpeedRecord> mListSpeedRecords;
    //user rating record.
    private int mRating = -1; // -1, the user did not give out the rating.
    /**
     * InActiveRecord constructor class.
     */
    private InActiveRecord(Builder aBuilder) {
        // mRating starts at -1 but is overwritten here by the builder's rating, which itself stays
        // -1 when addRating is never called.
        super(aBuilder);
        this.mScanRecords = aBuilder.mScanRecords;
        this.mDeviceRecord = aBuilder.mDeviceRecord;
        this.mCellUsageRecords = aBuilder.mCellUsageRecords;
        this.mVpnRecordList = aBuilder.mVpnRecordList;
        this.mListSpeedRecords = aBuilder.mSpeedRecords;
        this.mRating = aBuilder.rating;
    }

    @Override
    public JSONObject getJSONObject() {
        JSONObject object = new JSONObject();
        try {

            // The device record is read without a null check, so addDeviceRecord must have been
            // given a non-null record. A NullPointerException here is not caught by the
            // JSONException handler.
            object.put(KeyConstants.DEVICE_REC, this.mDeviceRecord.getJSONObject());

            // Scan records differ from the other lists: an empty list still produces an empty
            // scans array. Only a null list is logged and left out.
            if (mScanRecords != null) {
                JSONArray arr = new JSONArray();
                for (int i = 0; i < mScanRecords.size(); i++) {
                    arr.put(mScanRecords.get(i).getJSONObject());
                }
                object.put(KeyConstants.SCANS_REC, arr);
            } else {
                Log.e(TAG, "scan records null");
            }

            // -1 is the sentinel for no rating. A rating of 4 is written under ra, while the
            // default -1 is not written at all.
            if (mRating != -1) {
                object.put(KeyConstants.USERRATING, mRating);
            }

            // Speed records are written under spds only for a non-empty list.
            if ((mListSpeedRecords != null && mListSpeedRecords.size() > 0)) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < mListSpeedRecords.size(); i++) {
                    jsonArray.put(mListSpeedRecords.get(i).getJSONObject());
                }
                if (jsonArray.length() > 0) {
                    object.put(KeyConstants.SPEED_RECORDS, jsonArray);
                }
            }

            // Cell usage sits one level deeper than in HeartBeatRecord, as usg holding an object
            // with cellusg. Entries serialising to null are skipped, and the usg wrapper is
            // omitted when none remain.
            if (mCellUsageRecords != null) {
                JSONArray jsonArray = new JSONArray();
                for (CellUsageRecord cellUsageRecord : mCellUsageRecords) {
                    JSONObject cellUsageRecordJson = cellUsageRecord.getJSONObject();
                    if (cellUsageRecordJson != null) {
                        jsonArray.put(cellUsageRecordJson);
                    }
                }
                if (jsonArray.length() > 0) {
                    JSONObject usageRecord = new JSONObject();
                    usageRecord.put(KeyConstants.CELL_USAGE_RECORD, jsonArray);
                    object.put(KeyConstants.USAGE_RECORD, usageRecord);
                }
            }
            // VPN records are added to the vpns array as returned, with no null filtering, and
            // only when the list is non-empty.
            if(mVpnRecordList != null && mVpnRecordList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for(VpnRecord vpnRecord : mVpnRecordList) {
                    jsonArray.put(vpnRecord.getJSONObject());
                }
                object.put(KeyConstants.VPN_RECORD,jsonArray);
            }


        } catch (JSONException e) {
            // On failure the error is logged and the partly built object is returned.
            Log.e(TAG, "JSONException:", e.getMessage());
        }
        return object;
    }


    // Builder Pattern uses to create the object of InActiveRecord
    public static class Builder extends Record.Builder {


        // Device Records
        private DeviceRecord mDeviceRecord;

        // ScanRecords during Inactive Period.
        private List<ScanRecord> mScanRecords;

        private List<CellUsageRecord> mCellUsageRecords;

        private List<VpnRecord> mVpnRecordList;

        // speed Records during Inactive Period.
        private List<SpeedRecord> mSpeedRecords;

        //user rating record.
        private int rating = -1; // -1, the user did not give out the rating.

        public Builder() {

        }


        public Builder addDeviceRecord(DeviceRecord dRecord) {
            this.mDeviceRecord = dRecord;
            return this;
        }

        public Builder addScanRecords(List<ScanRecord> nRecord) {
            this.mScanRecords = nRecord;
            return this;
        }

        public Builder addUsageRecords(List<CellUsageRecord> cellUsageRecords) {
            this.mCellUsageRecords = cellUsageRecords;
            return this;
        }

        public Builder addVpnRecords(List<VpnRecord> vpnRecords) {
            this.mVpnRecordList = vpnRecords;
            return this;
        }
        public Builder addSpeedRecords(List<SpeedRecord> speedRecords) {
            this.mSpeedRecords = speedRecords;
            return this;
        }
        /**
         * Any int is accepted; passing -1 is the same as not rating, since -1 suppresses the ra
         * key.
         */
        public Builder addRating(int rating) {
            this.rating = rating;
            return this;
        }
        public InActiveRecord build() {
            return new InActiveRecord(this);
        }
    }
}
