package com.sollevel.conn.util.inflight;

/**
 * Base class to perform Inflight service check
 */
public abstract class InflightServiceCheck {

    /**
     * These codes are public constants; nothing in this class reads them.
     */
    public static final int HEALTH_CHECK_ERROR = 128;
    public static final int INTERNET_CHECK_ERROR = 129;
    /**
     * 60 seconds
     */
    static final int CONNECT_TIMEOUT = 60;
    /**
     * 60 seconds
     */
    static final int READ_TIMEOUT = 60;


    /**
     * The 3 values represent a 3-state status:
     * 0 - UNKNOWN status
     * 1 - AVAILABLE status
     * 2 - UNAVAILABLE status
     */
    public enum Status {UNKNOWN, AVAILABLE, UNAVAILABLE}

    /**
     * Stays null until setServiceStatusCallback is called; every report checks for null first, so
     * results before then are dropped.
     */
    IInflightServiceStatus mInflightStatusCallback;

    public interface IInflightServiceStatus {
        /**
         * Be given the status whether the inflight service is available or unavailable
         */
        void onServiceStatus(InflightCheckResult serviceStatus, int detail, int retryInterval);

        /**
         * Be given aircraft architecture from which to choose the authentication strategy
         */
        void onArchitectureStatus(InflightArchitecture architectureStatus);

        /**
         * A parse exception occurred while trying to parse a response
         */
        void onParseException();
    }

    /**
     * Checks the status of whether the inflight service is available or unavailable
     */
    public abstract void checkInflightStatus();

    /**
     * Retry delay in seconds, passed to onServiceStatus with each result.
     */
    abstract int getRetryInterval();

    public void setServiceStatusCallback(IInflightServiceStatus callback) {
        mInflightStatusCallback = callback;
    }

    /**
     * Delivers its result through an event, not through the status callback.
     */
    public abstract void getFlightInformation();
}
