/*
 * Describes one VPN connection attempt, plus the inherited start and end times. It covers tunnel,
 * host, provider, connection source, success flag, failure reason, duration, and received and sent
 * byte counts. The Builder collects the values and build() copies them into the record.
 * getJSONObject writes them under short keys, and the fromJson overloads read the same keys back
 * from a JSON object, a JSON string or a JSON array. Failure reason, duration and byte counts are
 * written only when set, and the parser leaves them at the builder defaults when absent, so
 * optional keys stay absent after a write and read.
 */
package com.sollevel.demeter.record;

import com.sollevel.jsonlog.activation.Log;
import com.sollevel.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VpnRecord extends Record {
    private static final String TAG = "OM.VpnRecord";
    private String mTunnelName;
    private String mHostName;
    private String mProvider;
    private String mConnectionSource;
    private int mConnectionSuccess;
    private String mFailureReason;
    private double mDuration;
    private double mBytesRx;
    private double mBytesTx;

    private VpnRecord(VpnRecord.Builder builder) {
        super(builder);
        mTunnelName = builder.mTunnelName;
        mHostName = builder.mHostName;
        mProvider = builder.mProvider;
        mConnectionSource = builder.mConnectionSource;
        mConnectionSuccess = builder.mConnectionSuccess;
        mFailureReason = builder.mFailureReason;
        mDuration = builder.mDuration;
        mBytesRx = builder.mBytesRx;
        mBytesTx = builder.mBytesTx;
    }

    /**
     * Tunnel, host, source, provider, success and both times are always put; a null string among
     * them removes its key, as JSONObject.put does with null values. A JSONException is logged and
     * the partial object is returned.
     */
    @Override
    public JSONObject getJSONObject() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("n", mTunnelName);
            obj.put("h", mHostName);
            obj.put("cs", mConnectionSource);
            obj.put("pv", mProvider);
            obj.put("vs", mConnectionSuccess);
            if(!StringUtil.isNullOrEmpty(mFailureReason)) {
                obj.put("fr", mFailureReason);
            }
            // Zero means "not recorded" here, so a real zero duration or byte count is also left
            // out.
            if(mDuration != 0) {
                obj.put("dr", mDuration);
            }
            if(mBytesRx != 0) {
                obj.put("rxb", mBytesRx);
            }
            if(mBytesTx != 0) {
                obj.put("txb", mBytesTx);
            }
            obj.put("st", mStartTimeStamp);
            obj.put("et", mEndTimeStamp);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return obj;
    }

    /**
     * The object must not be null, since the first optString call on it would throw
     * NullPointerException.
     */
    public static VpnRecord fromJson(JSONObject object) {
        VpnRecord.Builder builder = (VpnRecord.Builder) RecordFactory
                .createBuilder(RecordType.VPN_RECORD);

        builder.setHostName(object.optString("h"))
                .setTunnelName(object.optString("n"))
                .setConnectionSource(object.optString("cs"))
                .setProvider(object.optString("pv"));

        String failureReason = object.optString("fr");
        if(!StringUtil.isNullOrEmpty(failureReason)) {
            builder.setFailureReason(failureReason);
        }

        // getDouble is used inside try so that a missing or unparseable value leaves 0. optDouble
        // would yield NaN instead, and NaN is not equal to 0, so it would pass the check below.
        double duration = 0;
        try {
            duration = object.getDouble("dr");
        } catch(JSONException e) {
            // ignore, duration is not mandatory
        }

        if(duration != 0) {
            builder.setDuration(duration);
        }

        double bytesRx = 0;
        try {
            bytesRx = object.getDouble("rxb");
        } catch(JSONException e) {
            // ignore, bytesRx is not mandatory
        }

        if(bytesRx != 0) {
            builder.setBytesRx(bytesRx);
        }

        double bytesTx = 0;
        try {
            bytesTx = object.getDouble("txb");
        } catch(JSONException e) {
            // ignore, bytesTx is not mandatory
        }

        if(bytesTx != 0) {
            builder.setBytesTx(bytesTx);
        }
        // Only an exact 1 counts as success; 0, any other number or a missing vs key gives 0 in
        // the record. For example, vs 2 reads back as false and is written again as 0.
        builder.setConnectionSuccess(object.optInt("vs") == 1);

        builder.addStartTimeStamp(object.optLong("st"))
                .addEndTimeStamp(object.optLong("et"));

        return builder.build();
    }

    /**
     * Returns null and logs the error when the text is not a valid JSON object.
     */
    public static VpnRecord fromJson(String str) {
        VpnRecord record = null;
        try {
            record = VpnRecord.fromJson(new JSONObject(str));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return record;
    }

    /**
     * Returns null for a null or empty array. Every element must be a JSON object, because a null
     * from optJSONObject goes straight into the object parser.
     */
    public static List<VpnRecord> fromJson(JSONArray array) {
        List<VpnRecord> vpnRecords = null;
        if (array != null && array.length() > 0) {
            vpnRecords = new ArrayList<VpnRecord>();
            for (int i = 0; i < array.length(); i++) {
                vpnRecords.add(VpnRecord.fromJson(array.optJSONObject(i)));
            }
        }
        return vpnRecords;
    }

    /**
     * Optional values start as an empty string or zero, which matches the checks in getJSONObject
     * that leave them out.
     */
    public static class Builder extends Record.Builder {
        private String mTunnelName;
        private String mHostName;
        private String mProvider;
        private String mConnectionSource;
        private int mConnectionSuccess;
        private String mFailureReason = "";
        public double mDuration = 0;
        private double mBytesRx = 0;
        private double mBytesTx = 0;

        public Builder setTunnelName(String tunnelName) {
            mTunnelName = tunnelName;
            return this;
        }

        public Builder setHostName(String hostName) {
            mHostName = hostName;
            return this;
        }

        public Builder setProvider(String provider) {
            mProvider = provider;
            return this;
        }

        public Builder setConnectionSource(String connectionSource) {
            mConnectionSource = connectionSource;
            return this;
        }

        /**
         * Stored as 1 or 0, the same form getJSONObject writes under vs.
         */
        public Builder setConnectionSuccess(boolean connectionSuccess) {
            mConnectionSuccess = connectionSuccess?1:0;
            return this;
        }

        public Builder setFailureReason(String failureReason) {
            mFailureReason = failureReason;
            return this;
        }

        public Builder setDuration(double duration) {
            mDuration = duration;
            return this;
        }

        public Builder setBytesRx(double bytesRx) {
            mBytesRx = bytesRx;
            return this;
        }

        public Builder setBytesTx(double bytesTx) {
            mBytesTx = bytesTx;
            return this;
        }
        @Override
        public VpnRecord build() {
            return new VpnRecord(this);
        }
    }
}
