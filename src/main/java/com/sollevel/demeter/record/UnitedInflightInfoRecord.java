/*
 * Carries the identifying details of one flight and a synthetic flag, and writes them out as a
 * JSON object. The details are GUID, flight number, nose number, origin and arrival codes, and
 * departure time as text. Values are set through the nested Builder's chained setters and copied
 * into the record by build(). getJSONObject hands each field to JsonUtils.setValue under a short
 * key.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.JsonUtils;

import org.json.JSONObject;

public class UnitedInflightInfoRecord extends Record {
    private String mFlightGUID;
    private String mFlightNumber;
    private String mNoseNumber;
    private String mOriginIATA;
    private String mArrivalIATA;
    private String mDepartureTime;
    private boolean mSynthetic;

    private UnitedInflightInfoRecord(Builder builder) {
        super(builder);

        mFlightGUID = builder.mFlightGUID;
        mFlightNumber = builder.mFlightNumber;
        mNoseNumber = builder.mNoseNumber;
        mOriginIATA = builder.mOriginIATA;
        mArrivalIATA = builder.mArrivalIATA;
        mDepartureTime = builder.mDepartureTime;
        mSynthetic = builder.mSynthetic;
    }

    /**
     * Every field, including the boolean syn flag, is passed to JsonUtils.setValue with its short
     * key; how null strings are handled rests with that helper.
     */
    @Override
    public JSONObject getJSONObject() {
        JSONObject obj = new JSONObject();

        JsonUtils.setValue(obj, "fid", mFlightGUID);
        JsonUtils.setValue(obj, "fn", mFlightNumber);
        JsonUtils.setValue(obj, "nn", mNoseNumber);
        JsonUtils.setValue(obj, "oiata", mOriginIATA);
        JsonUtils.setValue(obj, "aiata", mArrivalIATA);
        JsonUtils.setValue(obj, "dep", mDepartureTime);
        JsonUtils.setValue(obj, "syn", mSynthetic);

        return obj;
    }

    public static class Builder extends Record.Builder {
        private String mFlightGUID;
        private String mFlightNumber;
        private String mNoseNumber;
        private String mOriginIATA;
        private String mArrivalIATA;
        private String mDepartureTime;
        /**
         * Defaults to false, so a builder that never calls setSynthetic produces a record whose
         * syn value is passed as false.
         */
        private boolean mSynthetic;

        public Builder setFlightGUID(String guid) {
            mFlightGUID = guid;
            return this;
        }

        public Builder setFlightNumber(String flightNumber) {
            mFlightNumber = flightNumber;
            return this;
        }

        public Builder setNoseNumber(String noseNumber) {
            mNoseNumber = noseNumber;
            return this;
        }

        public Builder setOriginIATA(String originIata) {
            mOriginIATA = originIata;
            return this;
        }

        public Builder setArrivalIATA(String arrivalIata) {
            mArrivalIATA = arrivalIata;
            return this;
        }

        public Builder setDepartureTime(String time) {
            mDepartureTime = time;
            return this;
        }

        public Builder setSynthetic(boolean flag) {
            mSynthetic = flag;
            return this;
        }

        /**
         * Each call creates a fresh record from the builder's current values.
         */
        @Override
        public UnitedInflightInfoRecord build() {
            return new UnitedInflightInfoRecord(this);
        }
    }
}
