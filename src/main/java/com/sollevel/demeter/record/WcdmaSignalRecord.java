/*
 * Carries three integer signal readings for a WCDMA cell (strength, level and ASU level) and maps
 * them to and from JSON under the keys "ss", "ll" and "asu". The Builder collects the values, and
 * build passes the builder to the constructor, which copies them. fromJson gets its builder from
 * RecordFactory, so it returns null only when given null.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WCDMA signal information record.
 */
public class WcdmaSignalRecord extends Record
{
    private static final String TAG = "OM.ScanRecord";

    private int mSignalStrength;
    private int mSignalLevel;
    private int mAsuSignalLevel;

    public WcdmaSignalRecord(Builder builder)
    {
        super(builder);
        mSignalStrength = builder.mSignalStrength;
        mSignalLevel = builder.mSignalLevel;
        mAsuSignalLevel = builder.mAsuSignalLevel;
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject json = new JSONObject();
        try
        {
            // Unlike the optional sub-records of a cell record, all three keys are written, so an
            // unset reading is emitted as 0 rather than omitted.
            json.put("ss", mSignalStrength);
            json.put("ll", mSignalLevel);
            json.put("asu", mAsuSignalLevel);
        }
        catch (JSONException e)
        {
            Log.e(TAG, "Exception:", e.getMessage());
        }
        return json;
    }

    public static WcdmaSignalRecord fromJson(JSONObject json)
    {
        WcdmaSignalRecord cdmaSignalRecord = null;

        if(json != null)
        {
            // The cast depends on RecordFactory returning a WcdmaSignalRecord.Builder for
            // RecordType.WCDMASIGNAL.
            Builder builder = (Builder)RecordFactory.
                    createBuilder(RecordType.WCDMASIGNAL);
            // optInt returns 0 for a missing or non-numeric key, so a partial object such as
            // {"ss": -85} builds with level 0 and ASU 0.
            builder.addSignalLevel(json.optInt("ll"));
            builder.addAsuSignalLevel(json.optInt("asu"));
            builder.addSignalStrength(json.optInt("ss"));
            cdmaSignalRecord = builder.build();
        }

        return cdmaSignalRecord;
    }

    /**
     * Builder for wcdma signal record
     */
    public static class Builder extends Record.Builder
    {
        /**
         * Unset fields stay at the Java default 0 until the matching add method runs; each add
         * overwrites the earlier value and returns the builder for chaining.
         */
        private int mSignalStrength;
        private int mSignalLevel;
        private int mAsuSignalLevel;

        public Builder addSignalStrength(int signalStrength)
        {
            mSignalStrength = signalStrength;
            return this;
        }

        public Builder addSignalLevel(int signalLevel)
        {
            mSignalLevel = signalLevel;
            return this;
        }

        public Builder addAsuSignalLevel(int asuSignalLevel)
        {
            mAsuSignalLevel = asuSignalLevel;
            return this;
        }

        @Override
        public WcdmaSignalRecord build()
        {
            return new WcdmaSignalRecord(this);
        }
    }
}
