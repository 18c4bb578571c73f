package com.sollevel.conn.util.inflight;

/**
 * Built only through UnitedFlightInfoBuilder, so unset fields stay null and mSynthetic stays
 * false.
 */
public class UnitedFlightInfo extends FlightInfo {

    private String mFlightGUID;
    private String mFlightNumber;
    private String mNoseNumber;
    private String mOriginIATA;
    private String mArrivalIATA;
    private String mDepartureTime;
    private boolean mSynthetic;

    /**
     * Use {@link UnitedFlightInfoBuilder} to create instances
     *
     * @param authenticationMethod Authentication method
     * @param flightGUID           Flight GUID
     * @param flightNumber         Flight number
     * @param noseNumber           Nose number
     * @param originIATA           Origin IATA code
     * @param arrivalIATA          Arrival IATA code
     * @param departureTime        Departure time
     * @param synthetic            Flag indicating whether the next flight details are synthetic or real
     */
    private UnitedFlightInfo(String authenticationMethod, String flightGUID, String flightNumber,
                             String noseNumber,
                             String originIATA, String arrivalIATA, String departureTime, boolean synthetic) {
        super(authenticationMethod);
        mFlightGUID = flightGUID;
        mFlightNumber = flightNumber;
        mNoseNumber = noseNumber;
        mOriginIATA = originIATA;
        mArrivalIATA = arrivalIATA;
        mDepartureTime = departureTime;
        mSynthetic = synthetic;
    }

    /**
     * Lists the fields in alphabetical order, with every string value quoted, including null
     * values.
     */
    @Override
    public String toString() {
        return "UnitedFlightInfo{" +
                "ArrivalIATA=\"" + mArrivalIATA + '\"' +
                ", DepartureTime=\"" + mDepartureTime + '\"' +
                ", FlightGUID=\"" + mFlightGUID + '\"' +
                ", FlightNumber=\"" + mFlightNumber + '\"' +
                ", NoseNumber=\"" + mNoseNumber + '\"' +
                ", OriginIATA=\"" + mOriginIATA + '\"' +
                ", Synthetic=" + mSynthetic + '}';
    }

    public String getArrivalIATA() {
        return mArrivalIATA;
    }

    public String getDepartureTime() {
        return mDepartureTime;
    }

    public String getFlightGUID() {
        return mFlightGUID;
    }

    public String getFlightNumber() {
        return mFlightNumber;
    }

    public String getNoseNumber() {
        return mNoseNumber;
    }

    public String getOriginIATA() {
        return mOriginIATA;
    }

    public boolean isSynthetic() {
        return mSynthetic;
    }

    /**
     * Builder to avoid a telescoping constructor
     */
    static class UnitedFlightInfoBuilder {

        private final String mAuthenticationMethod;
        private String mFlightGUID;
        private String mFlightNumber;
        private String mNoseNumber;
        private String mOriginIATA;
        private String mArrivalIATA;
        private String mDepartureTime;
        private boolean mSynthetic;

        /**
         * The Authentication Method is a required field, so the rest of the fields have a default value
         *
         * @param authenticationMethod Authentication method
         */
        UnitedFlightInfoBuilder(String authenticationMethod) {
            mAuthenticationMethod = authenticationMethod;
        }

        /**
         * Set the UnitedFlightInfo flight GUID
         *
         * @param flightGUID The flight GUID
         * @return An instance of UnitedFlightInfoBuilder with the flight GUID field set
         */
        UnitedFlightInfoBuilder setFlightGUID(String flightGUID) {
            mFlightGUID = flightGUID;
            return this;
        }

        /**
         * Set the UnitedFlightInfo flight number
         *
         * @param flightNumber The flight number
         * @return An instance of UnitedFlightInfoBuilder with the flight number field set
         */
        UnitedFlightInfoBuilder setFlightNumber(String flightNumber) {
            mFlightNumber = flightNumber;
            return this;
        }

        /**
         * Set the UnitedFlightInfo nose number
         *
         * @param noseNumber The nose number
         * @return An instance of UnitedFlightInfoBuilder with the nose number field set
         */
        UnitedFlightInfoBuilder setNoseNumber(String noseNumber) {
            mNoseNumber = noseNumber;
            return this;
        }

        /**
         * Set the UnitedFlightInfo origin IATA code
         *
         * @param originIATA The origin IATA code
         * @return An instance of UnitedFlightInfoBuilder with the origin IATA code field set
         */
        UnitedFlightInfoBuilder setOriginIATA(String originIATA) {
            mOriginIATA = originIATA;
            return this;
        }

        /**
         * Set the UnitedFlightInfo arrival IATA code
         *
         * @param arrivalIATA The arrival IATA code
         * @return An instance of UnitedFlightInfoBuilder with the arrival IATA code field set
         */
        UnitedFlightInfoBuilder setArrivalIATA(String arrivalIATA) {
            mArrivalIATA = arrivalIATA;
            return this;
        }

        /**
         * Set the UnitedFlightInfo departure time
         *
         * @param departureTime The departure time
         * @return An instance of UnitedFlightInfoBuilder with the departure time field set
         */
        UnitedFlightInfoBuilder setDepartureTime(String departureTime) {
            mDepartureTime = departureTime;
            return this;
        }

        /**
         * Set the UnitedFlightInfo flag indicating whether the next flight details are synthetic or real
         *
         * @param synthetic Flag indicating whether the next flight details are synthetic or real
         * @return An instance of UnitedFlightInfoBuilder with the flag indicating whether the next flight
         * details are synthetic or real field set
         */
        UnitedFlightInfoBuilder setSynthetic(boolean synthetic) {
            mSynthetic = synthetic;
            return this;
        }

        /**
         * Creates an instance of UnitedFlightInfo from the builder's fields via the private constructor
         *
         * @return An instance of UnitedFlightInfo
         */
        UnitedFlightInfo createUnitedFlightInfo() {
            // Copies the current builder values, so the builder can be reused and later setter
            // calls do not change instances already built.
            return new UnitedFlightInfo(mAuthenticationMethod, mFlightGUID, mFlightNumber, mNoseNumber, mOriginIATA, mArrivalIATA,
                    mDepartureTime, mSynthetic);
        }
    }
}
