package com.sollevel.demeter.record;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WiFi usage record capturing the bytes received and transferred in a WiFi
 * session.
 */
public class WiFiUsageRecord extends Record
{
    private static final String TAG = "OM.WiFiUsageRecord";
    private long mReceivedBytes;
    private long mTransferredBytes;

    public WiFiUsageRecord(Builder builder)
    {
        super(builder);

        mReceivedBytes = builder.mReceivedBytes;
        mTransferredBytes = builder.mTransferredBytes;
    }

    /**
     * Writes "rxb" and "txb" every time; a JSONException is only logged, so the result may be
     * partial.
     */
    @Override
    public JSONObject getJSONObject()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("rxb", mReceivedBytes);
            json.put("txb", mTransferredBytes);
        }
        catch(JSONException e)
        {
            // This uses android.util.Log directly, not the com.sollevel.util.Log used by the cell
            // records.
            Log.e(TAG, e.getMessage());
        }
        return json;
    }

    /**
     * Returns null for null input; missing "rxb" or "txb" read as 0 through optLong.
     */
    public static WiFiUsageRecord fromJson(JSONObject json)
    {
        WiFiUsageRecord wiFiUsageRecord = null;

        if(json != null)
        {
            // The cast depends on RecordFactory returning a WiFiUsageRecord.Builder for type
            // RecordType.WIFI_USAGE_RECORD.
            Builder builder = (Builder)RecordFactory.
                    createBuilder(RecordType.WIFI_USAGE_RECORD);
            builder.setReceivedBytes(json.optLong("rxb")).
                    setTransferredBytes(json.optLong("txb"));

            wiFiUsageRecord = builder.build();
        }
        return wiFiUsageRecord;
    }

    /**
     * Builder class for WiFi usage record
     */
    public static class Builder extends Record.Builder
    {
        private long mReceivedBytes;
        private long mTransferredBytes;

        public Builder setReceivedBytes(long receivedBytes)
        {
            mReceivedBytes = receivedBytes;
            return this;
        }

        public Builder setTransferredBytes(long transferredBytes)
        {
            mTransferredBytes = transferredBytes;
            return this;
        }

        @Override
        public WiFiUsageRecord build()
        {
            return new WiFiUsageRecord(this);
        }
    }
}
