/*
 * Holds one WCDMA cell observation, a timestamp plus optional identity and signal sub-records, and
 * converts it to and from a compact JSON object. Instances are built only through the nested
 * Builder, whose fields the constructor copies. fromJson gets that builder from RecordFactory,
 * fills it from the keys "t", "sig" and "it", and builds it. getJSONObject writes the same keys
 * back, so the two methods round-trip.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class WcdmaRecord extends BaseCellInfoRecord
{
    private static final String TAG = "OM.WcdmaRecord";

    /**
     * Either sub-record may be null; getJSONObject then leaves out its key rather than writing a
     * null.
     */
    private WcdmaSignalRecord mSignalRecord;
    private WcdmaIdentityRecord mIdentityRecord;

    public WcdmaRecord(Builder builder)
    {
        super(builder);
        mSignalRecord = builder.mSignalRecord;
        mIdentityRecord = builder.mIdentityRecord;
    }

    public JSONObject getJSONObject()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("t", mTimeStamp);

            if(mIdentityRecord != null)
                json.put("it", mIdentityRecord.getJSONObject());

            if(mSignalRecord != null)
                json.put("sig", mSignalRecord.getJSONObject());
        }
        catch(JSONException e)
        {
            Log.e(TAG, "Exception:", e.getMessage());
        }
        return json;
    }

    public static WcdmaRecord fromJson(JSONObject json)
    {
        WcdmaRecord cdmaRecord = null;

        if(json != null)
        {
            // The cast assumes type RecordType.WCDMA maps to WcdmaRecord.Builder in RecordFactory;
            // any other mapping throws ClassCastException here.
            Builder builder = (Builder)RecordFactory.createBuilder(RecordType.WCDMA);
            // optLong yields 0 when "t" is absent or not numeric, so a record without a timestamp
            // still builds, with time 0.
            builder.addTimeStamp(json.optLong("t"));
            // optJSONObject gives null for a missing or non-object "sig";
            // WcdmaSignalRecord.fromJson then returns null, leaving the signal field null, and
            // serialising again omits "sig".
            builder.addSignalRecord(WcdmaSignalRecord.fromJson(
                    json.optJSONObject("sig")));
            builder.addIdentityRecord(WcdmaIdentityRecord.fromJson(
                    json.optJSONObject("it")));
            cdmaRecord = builder.build();
        }

        return cdmaRecord;
    }

    /**
     * WcdmaRecord Builder class.
     */
    public static class Builder extends BaseCellInfoRecord.Builder
    {
        private WcdmaSignalRecord mSignalRecord;
        private WcdmaIdentityRecord mIdentityRecord;

        public WcdmaRecord.Builder addSignalRecord(
                WcdmaSignalRecord cdmaSignalRecord)
        {
            mSignalRecord = cdmaSignalRecord;
            return this;
        }

        public WcdmaRecord.Builder addIdentityRecord(
                WcdmaIdentityRecord cdmaIdentityRecord)
        {
            mIdentityRecord = cdmaIdentityRecord;
            return this;
        }

        @Override
        public WcdmaRecord build()
        {
            return new WcdmaRecord(this);
        }
    }
}
