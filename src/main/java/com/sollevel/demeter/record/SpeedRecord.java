/*
 * Holds the results of one speed test, plus optional mobile, network and geo sub-records, and
 * converts it to and from a compact JSON object with short keys. The results are latency, packet
 * loss, data transferred, transfer times, speeds, media, mode, test type, status code and server
 * URL. Values are collected in the nested Builder, and build() copies them into the record's
 * fields. getJSONObject writes them, and the static fromJson methods read the same keys back
 * through a builder obtained from RecordFactory. Sizes, times and speeds use -1 in the builder for
 * "not measured", and the writer emits them only when positive. Sub-records are written and parsed
 * by their own getJSONObject and fromJson methods.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedRecord extends Record {
    private static final String TAG = "SpeedRecord";
    /**
     * Equals 1/1048576, so megabytes here are binary (2^20 bytes); for example 2,097,152 bytes
     * times this factor gives about 2.0.
     */
    private static final double BYTES_TO_MEGABYTES = 9.53674316e-7;
    private final int mMode;
    private final double mLatency;
    private final int mPacketLoss;
    final double mDownloadMegaBytes; // should record data in megabytes
    private final long mDownloadTime;
    private final double mUploadMegaBytes; // should record data in megabytes
    private final long mUploadTimes;
    private final double mUploadSpeed;
    private final double mDownloadSpeed;
    private final String mMedia;
    private final String mURL;
    private final int mTestType;
    private int mStatusCode;
    // Additional info for parsing the speed test
    private MobileRecord mMobileRecord;
    private NetworkRecord mNetworkRecord;
    private GeoRecord mGeoRecord;

    /**
     * Copies the builder's values as they are; when the caller never set a size, time or speed,
     * the builder's -1 default carries over unchanged.
     */
    private SpeedRecord(Builder builder) {
        super(builder);
        mMode = builder.mMode;
        mLatency = builder.mLatency;
        mPacketLoss = builder.mPacketLoss;
        mDownloadMegaBytes = builder.mDownloadMegaBytes;
        mDownloadTime = builder.mDownloadTimeTaken;
        mUploadMegaBytes = builder.mUploadMegaBytes;
        mUploadTimes = builder.mUploadTimeTaken;
        mUploadSpeed = builder.mUploadSpeed;
        mDownloadSpeed = builder.mDownloadSpeed;
        mMedia = builder.mMedia;
        mURL = builder.mURL;
        mTestType = builder.mTestType;
        mStatusCode = builder.mStatusCode;

        mMobileRecord = builder.mMobileRecord;
        mNetworkRecord = builder.mNetworkRecord;
        mGeoRecord = builder.mGeoRecord;
    }

    /**
     * Writes the start time first and the end time last, with the other fields in between;
     * sub-records appear only when present. A JSONException is logged and the object built so far
     * is returned, so the result is never null.
     */
    @Override
    public JSONObject getJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("st", mStartTimeStamp);
            obj.put("md", mMedia);
            obj.put("m", mMode);
            obj.put("tp", mTestType);
            obj.put("sc", mStatusCode);
            obj.put("ur", mURL);
            if (mMobileRecord != null) {
                obj.put("mb", mMobileRecord.getJSONObject());
            }
            if (mNetworkRecord != null) {
                obj.put("net", mNetworkRecord.getJSONObject());
            }
            if (mGeoRecord != null) {
                obj.put("gp", mGeoRecord.getJSONObject());
            }

            obj.put("l", mLatency);
            obj.put("pl", mPacketLoss);
            // Each measured quantity is written only when strictly positive, so the builder's -1
            // default, a zero and a NaN read back by fromJson all leave the key out.
            if (mUploadMegaBytes > 0) {
                obj.put("ups", mUploadMegaBytes);
            }
            if (mDownloadMegaBytes > 0) {
                obj.put("dss", mDownloadMegaBytes);
            }
            if (mUploadTimes > 0) {
                obj.put("upt", mUploadTimes);
            }
            if (mDownloadTime > 0) {
                obj.put("dst", mDownloadTime);
            }
            if (mDownloadSpeed > 0) {
                obj.put("ds", mDownloadSpeed);
            }
            if (mUploadSpeed > 0) {
                obj.put("up", mUploadSpeed);
            }
            obj.put("et", mEndTimeStamp);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException:", e.getMessage());
        }
        return obj;
    }

    /**
     * Returns null for a null object. Missing keys fall back to org.json defaults: optInt and
     * optLong give 0, optDouble gives NaN and optString gives an empty string. For the size, time
     * and speed keys these defaults all fail getJSONObject's > 0 checks, so a key missing here
     * stays missing when the record is written again.
     */
    public static SpeedRecord fromJson(JSONObject obj) {
        SpeedRecord speedRecord = null;
        if (obj != null) {
            // The cast expects the factory to return this class's Builder for SPEED_TEST; any
            // other builder type throws ClassCastException here.
            Builder builder = (Builder) RecordFactory.createBuilder(RecordType.SPEED_TEST);
            builder.addStartTimeStamp(obj.optLong("st"))
                    .addEndTimeStamp(obj.optLong("et"));
            builder.addMedia(obj.optString("md"))
                    .addMode(obj.optInt("m"))
                    .addTestType(obj.optInt("tp"))
                    .addStatusCode(obj.optInt("sc"))
                    .addServerURL(obj.optString("ur"))
                    .addLatency(obj.optDouble("l"))
                    .addPacketLoss(obj.optInt("pl"))
                    .addUploadDataMegaBytes(obj.optDouble("ups"))
                    .addDownloadDataMegaBytes(obj.optDouble("dss"))
                    .addUploadTimeTaken(obj.optLong("upt"))
                    .addDownloadTimeTaken(obj.optLong("dst"))
                    .addDownloadSpeed(obj.optDouble("ds"))
                    .addUploadSpeed(obj.optDouble("up"));
            // Additional info for the parsing of speedtest
            builder.addMobileRecord(
                    MobileRecord.fromJson(obj.optJSONObject("mb")));
            builder.addNetworkRecord(
                    NetworkRecord.fromJson(obj.optJSONObject("net")));
            // Each sub-record parser receives null when its key is absent; the builder stores
            // whatever the parser returns, and getJSONObject skips null sub-records.
            builder.addGeoRecord(GeoRecord.fromJson(obj.optJSONObject(("gp"))));

            speedRecord = builder.build();
        }
        return speedRecord;

    }

    /**
     * Returns null, not an empty list, when the array is null or empty. An element that is not a
     * JSON object reaches fromJson as null and adds a null entry, which keeps list positions
     * aligned with the array.
     */
    public static List<SpeedRecord> fromJson(JSONArray array) {
        List<SpeedRecord> speedRecords = null;
        if (array != null && array.length() > 0) {
            speedRecords = new ArrayList<SpeedRecord>();
            for (int i = 0; i < array.length(); i++) {
                speedRecords.add(SpeedRecord.fromJson(array.optJSONObject(i)));
            }
        }
        return speedRecords;
    }

    /**
     * Every add method overwrites its field and returns the builder for chaining; each build()
     * call makes a new record from the current values.
     */
    public static class Builder extends Record.Builder {

        private static final int DOWNLOAD_TEST_COMPLETED = 1;
        private static final int UPLOAD_TEST_COMPLETED = 1<<1;
        private int mMode;
        private int mTestType;
        private double mLatency;
        private int mPacketLoss;
        /**
         * The -1 defaults mark a quantity as not measured; getJSONObject leaves it out unless a
         * positive value replaces it.
         */
        private double mDownloadMegaBytes = -1L;
        private long mDownloadTimeTaken = -1L;
        private double mUploadMegaBytes = -1L;
        private long mUploadTimeTaken = -1L;
        private double mUploadSpeed = -1L;
        private double mDownloadSpeed = -1L;
        private String mMedia;
        private String mURL;
        private int mStatusCode;
        // Additional info for parsing speed test
        private MobileRecord mMobileRecord;
        private NetworkRecord mNetworkRecord;
        private GeoRecord mGeoRecord;

        public Builder addMode(int mode) {
            mMode = mode;
            return this;
        }

        public Builder addTestType(int testType) {
            mTestType = testType;
            return this;
        }

        public Builder addLatency(double latency) {
            mLatency = latency;
            return this;
        }

        public Builder addServerURL(String serverUrl) {
            mURL = serverUrl;
            return this;
        }

        public Builder addPacketLoss(int packetLoss) {
            mPacketLoss = packetLoss;
            return this;
        }

        /**
         * Converts a raw byte count with BYTES_TO_MEGABYTES, while addDownloadDataMegaBytes stores
         * its argument as is; whichever of the two is called last wins.
         */
        public Builder addDownloadDataBytes(double dataBytes) {
            mDownloadMegaBytes = dataBytes * BYTES_TO_MEGABYTES;
            return this;
        }
        public Builder addDownloadDataMegaBytes(double dataMegaBytes) {
            mDownloadMegaBytes = dataMegaBytes;
            return this;
        }
        public Builder addDownloadTimeTaken(long time) {
            mDownloadTimeTaken = time;
            return this;
        }

        /**
         * Same conversion as addDownloadDataBytes, for the upload side; addUploadDataMegaBytes
         * overwrites the same field.
         */
        public Builder addUploadDataBytes(double dataBytes) {
            mUploadMegaBytes = dataBytes * BYTES_TO_MEGABYTES;
            return this;
        }
        public Builder addUploadDataMegaBytes(double dataMegaBytes) {
            mUploadMegaBytes = dataMegaBytes;
            return this;
        }
        public Builder addDownloadSpeed(double speed) {
            mDownloadSpeed = speed;
            return this;
        }
        public Builder addUploadSpeed(double speed) {
            mUploadSpeed = speed;
            return this;
        }
        public Builder addUploadTimeTaken(long time) {
            mUploadTimeTaken = time;
            return this;
        }

        public Builder addMedia(String media) {
            mMedia = media;
            return this;
        }

        public Builder addStatusCode(int statusCode) {
            mStatusCode = statusCode;
            return this;
        }

        public Builder addMobileRecord(MobileRecord mobileRecord) {
            mMobileRecord = mobileRecord;
            return this;
        }

        public Builder addNetworkRecord(NetworkRecord networkRecord) {
            mNetworkRecord = networkRecord;
            return this;
        }

        public Builder addGeoRecord(GeoRecord geoRecord) {
            mGeoRecord = geoRecord;
            return this;
        }

        @Override
        public SpeedRecord build() {
            return new SpeedRecord(this);
        }
    }

}
