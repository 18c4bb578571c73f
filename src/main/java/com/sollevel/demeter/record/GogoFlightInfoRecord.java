/*
 * Holds seven optional strings describing a flight as reported by the Gogo provider and turns them
 * into a flat JSON object keyed by KeyConstants.GogoProviderRecordKey. Values are collected on the
 * nested Builder through chained add methods. build() then hands the builder to the constructor,
 * which calls the Record constructor with the same builder and copies each field across. The
 * record has no setters, so its content cannot change after it is built. getJSONObject writes only
 * these seven values and no timestamp fields from the base class.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.JsonUtils;

import org.json.JSONObject;

/**
 * Flight information reported by the Gogo provider.
 * JSON keys: an=airline name, ac=airline code, al=airline code iata, tn=tail number,
 * av=abp version, fn=flight number info, si=service info.
 */

public class GogoFlightInfoRecord extends Record {

    private static final String TAG = "SMC." + GogoFlightInfoRecord.class.getSimpleName();

    private String mAirlineName;
    private String mAirlineCode;
    private String mAirlineCodeIata;
    private String mTailNumber;
    private String mAbpVersion;
    private String mFlightNumberInfo;
    private String mServiceInfo;

    /**
     * Reads the builder's private fields directly, which works because Builder is nested in this
     * class. Strings are copied by reference when the record is built, so later add calls on the
     * builder do not reach an existing record.
     */
    public GogoFlightInfoRecord(Builder builder) {
        super(builder);
        this.mAirlineName = builder.mAirlineName;
        this.mAirlineCode = builder.mAirlineCode;
        this.mAirlineCodeIata = builder.mAirlineCodeIata;
        this.mTailNumber = builder.mTailNumber;
        this.mAbpVersion = builder.mAbpVersion;
        this.mFlightNumberInfo = builder.mFlightNumberInfo;
        this.mServiceInfo = builder.mServiceInfo;
    }

    /**
     * Threads one object through JsonUtils.setValue once per field, continuing each time with the
     * object that call returned, and returns the last one. How unset (null) fields are treated is
     * left to setValue.
     */
    @Override
    public JSONObject getJSONObject() {
        JSONObject jsonObject = new JSONObject();
        jsonObject = JsonUtils.setValue(jsonObject, KeyConstants.GogoProviderRecordKey.AIRLINE_NAME, mAirlineName);
        jsonObject = JsonUtils.setValue(jsonObject, KeyConstants.GogoProviderRecordKey.AIRLINE_CODE, mAirlineCode);
        jsonObject = JsonUtils.setValue(jsonObject, KeyConstants.GogoProviderRecordKey.AIRLINE_CODE_IATA, mAirlineCodeIata);
        jsonObject = JsonUtils.setValue(jsonObject, KeyConstants.GogoProviderRecordKey.TAIL_NUMBER, mTailNumber);
        jsonObject = JsonUtils.setValue(jsonObject, KeyConstants.GogoProviderRecordKey.ABP_VERSION, mAbpVersion);
        jsonObject = JsonUtils.setValue(jsonObject, KeyConstants.GogoProviderRecordKey.FLIGHT_NUMBER_INFO, mFlightNumberInfo);
        jsonObject = JsonUtils.setValue(jsonObject, KeyConstants.GogoProviderRecordKey.SERVICE_INFO, mServiceInfo);

        return jsonObject;
    }

    /**
     * Mutable collector for the record. Every add method overwrites its one field and returns
     * this, so calls can be chained in any order; fields never set stay null.
     */
    public static class Builder extends Record.Builder {
        private String mAirlineName;
        private String mAirlineCode;
        private String mAirlineCodeIata;
        private String mTailNumber;
        private String mAbpVersion;
        private String mFlightNumberInfo;
        private String mServiceInfo;

        public Builder() {
        }

        /**
         * Add Airline Name
         */
        public Builder addAirlineName(String airlineName) {
            this.mAirlineName = airlineName;
            return this;
        }


        /**
         * Add Airline Code
         */
        public Builder addAirlineCode(String airCode) {
            this.mAirlineCode = airCode;
            return this;
        }

        /**
         * Add Airline Code iata
         */
        public Builder addAirlineCodeIata(String codeIata) {
            this.mAirlineCodeIata = codeIata;
            return this;
        }

        /**
         * Add Tail number
         */
        public Builder addTailNumber(String tailNumber) {
            this.mTailNumber = tailNumber;
            return this;
        }

        /**
         * Add Abp version
         */
        public Builder addAbpVersion(String avrsion) {
            this.mAbpVersion = avrsion;
            return this;
        }

        /**
         * Add flight number info as string
         */
        public Builder addFlightNumberInfo(String fln) {
            this.mFlightNumberInfo = fln;
            return this;
        }

        /**
         * Add service status info as string
         */
        public Builder addServiceStatus(String serviceInfo) {
            // Despite the method name, the value is stored as the service info and later written
            // under the si key.
            this.mServiceInfo = serviceInfo;
            return this;
        }

        @Override
        public GogoFlightInfoRecord build() {
            // Each call creates a new record from the builder's current values, so one builder can
            // produce several records.
            return new GogoFlightInfoRecord(this);
        }
    }
}
