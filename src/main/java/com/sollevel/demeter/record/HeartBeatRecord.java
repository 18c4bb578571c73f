/*
 * Bundles a periodic device status snapshot into one JSON object: nested device, mobile and
 * location records, battery level, plug state and a list of cell usage records. The nested Builder
 * gathers the parts and build() passes it to the constructor. getJSONObject then calls
 * getJSONObject on each nested record to embed it under its own key. Nested records are omitted
 * when null, while the timestamp, battery level and plug flag are always written.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Heart beat record with device, location, mobile, battery and cell usage data.
 */

public class HeartBeatRecord extends Record {

    private static String TAG = "HeartBeatRecord";

    // Device Records
    private DeviceRecord mDeviceRecord;

    // Mobile Record
    private MobileRecord mMobileRecord;

    // GPS location
    private GeoRecord mGeoRecord;

    // device battery level
    private int mBatteryLevel;

    // 1 if the device is plugged in, otherwise 0
    private int mPlugIn;

    /**
     * The same list object the builder appended to, not a copy, so it stays shared with that
     * builder.
     */
    private List<CellUsageRecord> mCellUsageRecord;

    /**
     * HeartBeatRecord constructor class.
     */
    public HeartBeatRecord(Builder builder) {
        super(builder);
        this.mDeviceRecord = builder.deviceRecord;
        this.mMobileRecord = builder.mobileRecord;
        this.mGeoRecord = builder.geoRecord;
        this.mBatteryLevel = builder.batteryLevel;
        this.mPlugIn = builder.plugIn;
        this.mCellUsageRecord = builder.cellUsageRecord;
    }

    /**
     * Writes t from the inherited timestamp first. If any put throws JSONException, the error is
     * logged and the partly filled object is still returned rather than rethrown.
     */
    public JSONObject getJSONObject() {
        JSONObject object = new JSONObject();

        try {
            object.put(KeyConstants.TIMESTAMP, this.mTimeStamp);

            // Add device record
            if (mDeviceRecord != null) {
                object.put(KeyConstants.DEVICE_REC, mDeviceRecord.getJSONObject());
            }

            // add GPS location
            if (mGeoRecord != null) {
                object.put(KeyConstants.GEOPOINT_REC, mGeoRecord.getJSONObject());
            }

            if (mMobileRecord != null) {
                object.put(KeyConstants.MOBILE_REC, mMobileRecord.getJSONObject());
            }

            // Both numeric values default to 0 when the builder never set them, so 0 here can mean
            // either a real reading or an unset value.
            object.put(KeyConstants.HeartBeatRecordKey.BATTERY_LEVEL, mBatteryLevel);
            object.put(KeyConstants.HeartBeatRecordKey.PLUG_IN, mPlugIn);

            // The cell usage array appears only when it would hold at least one entry. Nested
            // records whose getJSONObject returns null are skipped, so three records that all
            // serialise to null add no cellusg key at all.
            if (mCellUsageRecord != null && mCellUsageRecord.size() > 0) {
                JSONArray cellusageRecordArray = new JSONArray();
                for (CellUsageRecord cellUsageRecord : mCellUsageRecord) {
                    JSONObject cellUsageRecordJson = cellUsageRecord.getJSONObject();
                    if (cellUsageRecordJson != null) {
                        cellusageRecordArray.put(cellUsageRecordJson);
                    }
                }
                if (cellusageRecordArray.length() > 0) {
                    object.put(KeyConstants.CELL_USAGE_RECORD, cellusageRecordArray);
                }
            }
        } catch (JSONException exp) {
            Log.e(TAG, "Exception:", exp.getMessage());
        }

        return object;
    }

    // Builder Pattern uses to create the object of HeartBeatRecord
    public static class Builder extends Record.Builder {
        // Device Records
        private DeviceRecord deviceRecord;

        // Mobile Record
        private MobileRecord mobileRecord;

        // GPS location
        private GeoRecord geoRecord;

        // device battery level
        private int batteryLevel;

        // 1 if the device is plugged in, otherwise 0
        private int plugIn;

        /**
         * Starts as an empty list so addCellUsageRecord can append at once. Repeated calls
         * accumulate: two calls with lists of 2 and 3 records leave 5.
         */
        private List<CellUsageRecord> cellUsageRecord = new ArrayList<CellUsageRecord>();


        public Builder addCellUsageRecord(List<CellUsageRecord> records) {
            this.cellUsageRecord.addAll(records);
            return this;
        }

        public Builder addDeviceRecord(DeviceRecord dRecord) {
            this.deviceRecord = dRecord;
            return this;
        }

        public Builder addMobileRecord(MobileRecord mobRecord) {
            this.mobileRecord = mobRecord;
            return this;
        }

        public Builder addGeoRecord(GeoRecord georecord) {
            this.geoRecord = georecord;
            return this;
        }

        public Builder addBatteryLevel(int level) {
            this.batteryLevel = level;
            return this;
        }

        /**
         * Stores the flag as an int, 1 for true and 0 for false, because it is serialised as a
         * number under pi.
         */
        public Builder addPlugIn(boolean isPlugIn) {
            if (isPlugIn)
                this.plugIn = 1;
            else
                this.plugIn = 0;
            return this;
        }

        public HeartBeatRecord build() {
            return new HeartBeatRecord(this);
        }


    }

}
