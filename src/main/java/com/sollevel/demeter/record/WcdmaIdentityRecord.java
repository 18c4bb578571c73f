/*
 * Holds the identity of a WCDMA cell and converts it to and from a JSON object. The identity is
 * cell id, area code, country and network codes, physical cell id, tracking area code and
 * scrambling code. The Builder's add methods fill the fields and build() copies them into the
 * record. fromJson reads each key with Integer.MAX_VALUE as the fallback, and getJSONObject writes
 * only the fields that differ from that value.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class WcdmaIdentityRecord extends Record {
    private static final String TAG = "OM.WcdmaIdentityRecord";

    private int mCellId;

    private int mAreaCode;

    private int mCountryCode;

    private int mNetworkCode;

    private int mPhysicalCellId;

    private int mTrackingAreaCode;
    private int mScramblingCode;

    /**
     * Copies the builder's values as given; no field is checked or defaulted here.
     */
    public WcdmaIdentityRecord(Builder builder) {
        super(builder);

        mCellId = builder.mCellId;
        mAreaCode = builder.mAreaCode;
        mCountryCode = builder.mCountryCode;
        mNetworkCode = builder.mNetworkCode;
        mPhysicalCellId = builder.mPhysicalCellId;
        mTrackingAreaCode = builder.mTrackingAreaCode;
        mScramblingCode = builder.mScramblingCode;
    }

    /**
     * Returns null, not an empty object, when every field equals Integer.MAX_VALUE, so callers
     * must check for null before nesting the result.
     */
    @Override
    public JSONObject getJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            // Integer.MAX_VALUE marks an unavailable value
            if (mCellId != Integer.MAX_VALUE) {
                obj.put("ci", mCellId);
            }

            if (mAreaCode != Integer.MAX_VALUE) {
                obj.put("lac", mAreaCode);
            }

            if (mCountryCode != Integer.MAX_VALUE) {
                obj.put("mc", mCountryCode);
            }

            if (mNetworkCode != Integer.MAX_VALUE) {
                obj.put("mn", mNetworkCode);
            }

            if (mPhysicalCellId != Integer.MAX_VALUE) {
                obj.put("pci", mPhysicalCellId);
            }

            if (mTrackingAreaCode != Integer.MAX_VALUE) {
                obj.put("tac", mTrackingAreaCode);
            }
            if (mScramblingCode != Integer.MAX_VALUE) {
                obj.put("psc", mScramblingCode);
            }
        } catch (JSONException e) {

            Log.e(TAG, "JSONException:", e.getMessage());
        }

        return obj.length() > 0 ? obj : null;
    }

    /**
     * Missing keys read as Integer.MAX_VALUE, so absent fields stay unavailable on a round
     * trip.
     */
    public static WcdmaIdentityRecord fromJson(JSONObject object) {
        WcdmaIdentityRecord record = null;
        if (object != null) {
            // The cast expects the factory to map WCDMAIDENTITY to this class's Builder; any other
            // builder type throws ClassCastException.
            Builder builder = (Builder) RecordFactory
                    .createBuilder(RecordType.WCDMAIDENTITY);

            // A key whose value is not a number also reads as Integer.MAX_VALUE. For example,
            // {"ci": 5} gives cellId 5 and MAX_VALUE for the rest, so writing it back yields only
            // ci.
            builder.addCellId(object.optInt("ci", Integer.MAX_VALUE));
            builder.addAreaCode(object.optInt("lac", Integer.MAX_VALUE));

            builder.addCountryCode(object.optInt("mc", Integer.MAX_VALUE));

            builder.addNetworkCode(object.optInt("mn", Integer.MAX_VALUE));

            builder.addPhysicalCellId(object.optInt("pci", Integer.MAX_VALUE));

            builder.addTrackingAreaCode(object.optInt("tac", Integer.MAX_VALUE));
            builder.addScramblingCode(object.optInt("psc", Integer.MAX_VALUE));

            record = builder.build();
        }

        return record;
    }

    public static class Builder extends Record.Builder {

        /**
         * Builder fields default to 0, not Integer.MAX_VALUE, so a value never set through an add
         * method is written as 0 instead of being left out.
         */
        private int mCellId;

        private int mAreaCode;

        private int mCountryCode;

        private int mNetworkCode;

        private int mPhysicalCellId;

        private int mTrackingAreaCode;
        private int mScramblingCode;

        public Builder addCellId(int cellId) {
            mCellId = cellId;
            return this;
        }

        public Builder addAreaCode(int areaCode) {
            mAreaCode = areaCode;
            return this;
        }

        public Builder addCountryCode(int countryCode) {
            mCountryCode = countryCode;
            return this;
        }

        public Builder addNetworkCode(int networkCode) {
            mNetworkCode = networkCode;
            return this;
        }

        public Builder addPhysicalCellId(int physicalCI) {
            mPhysicalCellId = physicalCI;
            return this;
        }

        public Builder addTrackingAreaCode(int trackingAC) {
            mTrackingAreaCode = trackingAC;
            return this;
        }

        public Builder addScramblingCode(int scramblingCode) {
            mScramblingCode = scramblingCode;
            return this;
        }

        /**
         * Each call returns a new record built from the builder's current values.
         */
        @Override
        public WcdmaIdentityRecord build() {
            return new WcdmaIdentityRecord(this);
        }
    }

}
