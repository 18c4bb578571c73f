/*
 * Shared constant pool for the JSON log subsystem: upload modes, directory and file names, JSON
 * keys for log records and device metadata, upload reason strings, status codes and transaction
 * flow tags. Every static final field here has a constant initializer, so the String keys are
 * compile-time constants and can serve as switch case labels, as JsonLogManager does with
 * CONNECTION and ACTIVATION. Some keys share a value: ACTIVATION and JSON_ACTIVATION_LOGS are both
 * "activation", so code that compares only the string cannot tell them apart.
 */
package com.sollevel.jsonlog;

public class JsonLogConstants {

    /**
     * Upload modes returned by JsonLogManager.getUploadType(): NONE when the battery status is
     * missing or low and not charging, ALL while charging, LIMITED when above the battery
     * threshold.
     */
    public static final int UPLOAD_NONE = 0;
    public static final int UPLOAD_ALL = 1;
    public static final int UPLOAD_LIMITED = 2;

    /**
     * Includes the leading dot, so it can be appended straight to a base file name.
     */
    public static final String ZIP_EXTENSION = ".zip";

    /**
     * Metadata keys; the constant name and the stored key can differ, e.g. FILE_SIZE is written as
     * "maxFileSize" and LOG_COLLECTOR_URL as "url", so readers must match the value, not the name.
     */
    public static final String JSON_LOG_DIR = "JsonLogs";
    public static final String CREATED_DATE = "createdAt";
    public static final String TRANSACTION_ID = "transactionId";
    public static final String JSESSION_ID = "jsessionId";
    public static final String FLOW = "flow";
    public static final String FILE_UPLOAD = "fileUpload";
    public static final String FILE_SIZE = "maxFileSize";
    public static final String DIALER_ID = "dialerId";
    public static final String FAILURE_RECORDS_INFO_FILE = "failureRecordsInfo.txt";
    public static final String LOG_COLLECTOR_URL = "url";
    public static final String METHOD = "method";
    public static final String HEADERS = "headers";
    public static final String AUTH = "auth";
    public static final String SCHEME = "scheme";
    public static final String CONTENT_TYPE = "content-type";
    public static final String REASON = "reason";
    public static final String EXPIRES = "expires";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, declared long to match millisecond timestamps such as
     * System.currentTimeMillis().
     */
    public static final long TWENTY_FOUR_HOURS_IN_MS = 86400000;
    /**
     * Log category names; JSON_ACTIVATION_LOGS holds the same string as ACTIVATION further down.
     */
    public static final String JSON_OTHER_LOGS = "other";
    public static final String JSON_DEVICESNAPSHOT_LOGS = "devicesnapshot";
    public static final String JSON_ACTIVATION_LOGS = "activation";
    public static final String JSON_ACCUMULATOR_LOGS = "accumulator";
    public static final String JSON_SEND_LOGS = "send";
    public static final String JSON_TEMP_LOGS = "temp";

    /**
     * Record field keys are kept exactly as given; writers and readers of a record must use the
     * same values.
     */
    public static final String LOG_INFO = "l";
    public static final String LOG_TIMESTAMP = "d";
    public static final String LOG_THREAD_PROCESS_ID = "c";
    public static final String LOG_VERSION = "version";
    /**
     * CONNECTION is also the case label ForceLogUploadReceiver matches against an event's log
     * type.
     */
    public static final String CONNECTION = "connection";
    public static final String OS_VERSION = "osVersion";
    public static final String CLIENT_VERSION = "clientVersion";
    public static final String COMPANY_ID = "companyId";
    public static final String INSTALLED_ID = "installId";
    public static final String PRODUCT_NAME = "productName";
    public static final String PLATFORM = "platform";
    public static final String TYPE = "type";
    public static final String TIMEZONE = "timezone";
    public static final String EMAIL = "email";
    public static final String ISSUE = "issue";
    public static final String MESSAGE = "message";
    public static final String LOG_DUMP = "logDump";
    public static final String NETWORK_CHARACTERIZATION = "networkCharecterization";
    public static final String TICKET_ID = "ticketId";

    /**
     * ACTIVATION is the other case label in ForceLogUploadReceiver, and equals
     * JSON_ACTIVATION_LOGS.
     */
    public static final String ACTIVATION = "activation";
    public static final String NAI = "nai";
    public static final String SSID = "ssid";
    public static final String BSSID = "bssid";
    public static final String CONFIG = "config";
    public static final String APP_ID = "appId";
    public static final String PROFILE_ID = "profileId";

    public static final String STATUS = "status";
    public static final String ERROR_CODE = "errorCode";
    public static final String ACTIVATION_REQUEST_TYPE = "activationRequestType";
    public static final String TYPES = "types";
    /**
     * Differs from SESSION_ID in both prefix and case, so the two are distinct keys in any JSON
     * object.
     */
    public static final String BASE_SESSION_ID = "Sessionid";

    /**
     * Package-private, unlike the other keys, so they are only visible inside com.sollevel.jsonlog.
     */
    static final String SESSION_ID = "sessionId";
    static final String CONNECTION_STATUS_CODE = "connectionStatusCode";


    public static final int LIMITED_UPLOAD_FILE_COUNT = 5;

    /**
     * Same value as the HTTP 200 OK status code.
     */
    public static final int SUCCESS = 200;

    public static final String UNDERSCORE = "_";
    public static final String LOG_TRANSACTION_ID = "t";
    public static final String LOG_ENCRYPTION = "f";

    public static final String LOG_PREFIX = "log";
    public static final String SIZE = "size";
    public static final String TIMESTAMP = "timestamp";

    /**
     * Constant defining some common failure reasons for activation and device update
     */
    public static class LogUploadReason {
        public static final String USER_SUSPENDED = "USER_SUSPENDED";
        public static final String FAIL = "FAIL";
        /**
         * Within LogUploadReason the unqualified name SUCCESS means this String, shadowing the
         * outer int SUCCESS; qualify it elsewhere as LogUploadReason.SUCCESS.
         */
        public static final String SUCCESS = "SUCCESS";
        public static final String FORCED = "FORCED";
        public static final String REISSUE = "REISSUE";
        public static final String INVALID_PROFILE_ID = "INVALID_PROFILE_ID";
        public static final String DEVICE_UNREGISTERED = "DEVICE_UNREGISTERED";
        public static final String ACA_DEACTIVATE_USER_SUSPENDED = "ACA_DEACTIVATE_USER_SUSPENDED";
        public static final String DEVICE_NOT_FOUND = "DEVICE_NOT_FOUND";
        public static final String ACA_MIGRATION = "ACA_MIGRATION";
    }

    /**
     * 1 marks an authentication failure; 0 covers every other status.
     */
    public static class StatusCode {
        public static final int OTHER = 0;
        public static final int AUTH_FAILURE = 1;
    }

    /**
     * toString() returns the short tag, e.g. ACTIVATION prints as "A" and NETWORK_CHARACTERIZATION
     * as "NC", while name() still returns the full constant name.
     */
    public enum TransactionFlow {
        ACTIVATION("A"),
        CONNECTION("C"),
        NETWORK_CHARACTERIZATION("NC");

        private final String transactionFlow;

        TransactionFlow(String transationFlow) {
            this.transactionFlow = transationFlow;
        }

        public String toString() {
            return transactionFlow;
        }
    }
}
