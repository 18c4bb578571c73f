/*
 * Central table of the short JSON key strings that records use when they serialise themselves.
 * Top-level constants name record sections and shared fields such as timestamps. Each nested
 * interface groups the keys for one record type, referenced as for example
 * KeyConstants.GogoProviderRecordKey.AIRLINE_NAME. All members are implicitly public static final
 * strings, and each nested interface extends KeyConstants, so the top-level keys are reachable
 * through it too. A key only has to be unique within the JSON object it is written to, so the same
 * string appears in several groups with different meanings.
 */
package com.sollevel.demeter.record;

public interface KeyConstants {
    /**
     * HeartBeatRecord writes t from the base timestamp, while KronosResponseRecord writes st and
     * et for its start and end times.
     */
    String TIMESTAMP = "t";
    String START_TIMESTAMP = "st";
    String END_TIMESTAMP = "et";
    /**
     * The same string as VpnRecord.DURATION, so the two must never be written into the same
     * object.
     */
    String DISCONNECT_REASON = "dr";

    // Records to generate JSON
    String ACTIVE_REC = "active";
    String NETWORK_REC = "net";
    /**
     * SCAN_REC, SCANS_REC and SCANLIST_REC differ only slightly; InActiveRecord writes its scan
     * array under SCANS_REC (scans).
     */
    String SCAN_REC = "scan";
    String INACTIVE_REC = "inactive";
    String AUTH_REC = "auth";
    String DEVICE_REC = "dv";
    String GEOPOINT_REC = "gp";
    String MOBILE_REC = "mb";
    String IPSTACK_REC = "ips";
    String SCANLIST_REC = "sl";
    String ACCESS_POINTS = "aps";
    /**
     * Likewise spd is SPEED_REC, while the speed list written by InActiveRecord uses SPEED_RECORDS
     * (spds).
     */
    String SPEED_REC = "spd";
    String KRONOS_RESPONS_REC = "kr";
    String VPN_RECORD = "vpns";
    String USERRATING = "ra";
    String ACTIVITY_RECOGNITION_RECORD = "actr";

    /**
     * Usage keys combine differently per record: HeartBeatRecord puts cellusg directly in its
     * object, while InActiveRecord wraps cellusg inside a usg object.
     */
    String USAGE_RECORD = "usg";
    String CELL_USAGE_RECORD = "cellusg";
    String WIFI_USAGE_RECORD = "wifiusg";

    // SCAN REc Constant
    String SCANS_REC = "scans";
    /**
     * The same ss value is declared again in GSMSignalRecordKey and CDMASignalRecordKey.
     */
    String SIGNAL_STRENGTH = "ss";

    String SPEED_RECORDS = "spds";


    /**
     * DeviceRecordKeys hold the key constant values for Device Record.
     */
    interface DeviceRecordKeys extends KeyConstants {
        String MAC = "mac";
        String NETWORK_NAME = "n";
        String PRODUCT_NAME = "pn";
        String PRODUCT_VERSION = "pv";
        String OS = "os";
        String OSVER = "osv";
        String APPLICATION_ID = "apid";
        String IME = "ime";
        String LANGUAGE = "lang";
        String INSTALLID = "iid";
        /**
         * mcn here has the same value as MobileRecordKey.MOBILE_CARRIER_NUMBER; keys may repeat
         * across groups as long as each object gives a key only one meaning.
         */
        String MOB_NETWORK_NUM = "mcn";
        String MANUFACTURE_NAME = "mfg";
        String MODEL_NAME = "ml";
        String PROFILEID = "plid";
        String PROFILE_VERSION = "plv";
        String CMAC = "cmac";
        String HOTSPOT_DEVICE_UUID = "dsuid";

        String ACTIVE_PREFERENCE_PROFILE_NAME = "ppn";
        String ACTIVE_PREFERENCE_PROFILE_VER = "ppv";
        String ACTIVE_PREFERENCE_PROFILEID = "ppid";
        String ACTIVE_PREFERENCE_PROFILE_TYPE = "ppt";
        String SDK_VERSION = "sdkv";
        //Location permission
        String LOCATION_PERMISSION = "lp";
        String WHITE_LIST_BATTERY_OPTIMIZATION = "wbo";

    }

    interface GeoRecordKeys extends KeyConstants {
        // age
        String AGE = "ag";
        // altitude
        String ALTITUDE = "alt";
        // bearing
        String BEARING = "br";
        // latitude
        String LATITUDE = "lt";
        // longitude
        String LONGITUDE = "lg";
        // location source
        String SOURCE = "s";
        // speed
        String SPEED = "sp";
        // location accuracy
        String ACCURACY = "a";

    }

    /**
     * AuthenticationRecord key constants.
     */
    interface AuthRecordKeys extends KeyConstants {
        String UNIQUESESSIONID = "usid";
        String BLOB_ID = "blbId";
        /**
         * a is also GeoRecordKeys.ACCURACY, and r is also AmIOnRecordKeys.RESULT_CODE, so these
         * values are only unique inside one record's object.
         */
        String AUTH = "a";
        String FORM = "frm";
        String NUM_REDIRECT = "nr";
        String RESULT_CODE = "r";
        String CURATION_RECORD = "curr";
        String AUTH_ATTEMPTS = "atms";
        String INHERIT_SOURCE_FLAG = "fl";
        String PAGE_SOURCE = "pgsrc";
        String REDIRECT_CERT_FAILURE = "rf";
        /**
         * sc recurs with other meanings in CurationRecordKeys, SpeedTestRecordKey and
         * AmIOnRecordKeys, so a consumer must know which record it is reading before interpreting
         * it.
         */
        String SQM_STATUS_CODE = "sc";
        String DS_LOGIN_SEQUENCE = "dsid";
    }

    interface IPStackRecordKeys extends KeyConstants {
        String IP = "ip";
        String DNS = "dns";
        String GATEWAY = "gw";
    }

    interface GSMIdentityRecordKeys extends KeyConstants {
        String COUNTRY_CODE = "mc";
        String NETWORK_CODE = "mn";
        String AREA_CODE = "lac";
        String TRACKING_CODE = "tac";
        String CELL_IDENTITY = "ci";
        String PHYSICAL_CODE = "pci";
        String EARFCN = "fcn";
        String SCRAMBLING_CODE = "psc";
    }

    interface CurationRecordKeys extends KeyConstants {
        String STATUS = "sc";
        String BLOB_ID = "blbId";
        String BLOB = "blb";
    }

    /**
     * This interface, like CellUsageRecord, ActiveRecord and StartRecord below, shares its simple
     * name with a record class in this package. Outside KeyConstants the simple name means the
     * class, so these keys need the KeyConstants. prefix.
     */
    interface VpnRecord extends KeyConstants {
        String TUNNEL_NAME = "n";
        String PROVIDER = "pv";
        String TRANSFERRED_BYTES = "txb";
        String RECEIVED_BYTES = "rxb";
        String CONNECTION_SUCCESS = "vs";
        String CONNECTION_SOURCE = "cs";
        String FAILURE_REASON = "fr";
        String DURATION = "dr";
        String HOST_NAME = "h";
    }

    interface CellUsageRecord extends KeyConstants {
        /**
         * txb and rxb are the same strings used for byte totals in VpnRecord and WiFiUsageRecord.
         */
        String TRANSFERRED_BYTES = "txb";
        String RECEIVED_BYTES = "rxb";
        String TX_COUNTER = "txc";
        String RX_COUNTER = "rxc";
        String RADIO_TECHNOLOGY = "rt";
        String CARRIER = "car";
    }

    interface WiFiUsageRecord extends KeyConstants {
        String TRANSFERRED_BYTES = "txb";
        String RECEIVED_BYTES = "rxb";
    }

    interface SpeedTestRecordKey extends KeyConstants {
        String STATUS_CODE = "sc";
        String TYPE = "tp";
        String URL = "ur";
        String DOWNLOAD_SPEED = "ds";
        String UPLOAD_SPEED = "up";
        String LATENCY = "l";
        String PACKET_LOSS = "pl";
        String MEDIA = "md";
        String DOWNLOAD_TIME = "dst";
        String UPLOAD_TIME = "upt";
        String MODE = "m";
        String DOWNLOAD_BYTES = "dss";
        String UPLOAD_BYTES = "ups";
        String MOBILE = "mb";
    }

    /**
     * SessionRecordKey key constants.
     */
    interface SessionRecordKey extends KeyConstants {
        String BASESESSIONID = "bsid";
        /**
         * Redeclares the inherited SPEED_RECORDS with the same value spds, so either name yields
         * the same key.
         */
        String SPEED_RECORDS = "spds";

    }

    /**
     * ActivityRecordKey key constants.
     */
    interface ActivityRecordKey extends KeyConstants {
        String DETECTED_ACTIVITY = "da";
        String CONFIDENCE = "cf";
    }

    /**
     * ActivityRecognitionRecordKey key constants.
     */
    interface ActivityRecognitionRecordKey extends KeyConstants {
        String MOVING = "mv";
        String ACTIVITYS = "act";
    }


    /*
     * part of NetscanRecord
     */
    public interface AssociationRecordKeys extends KeyConstants {
        String RESULT_CODE = "rc";
    }

    interface CDMAIdentityRecordKeys extends KeyConstants {
        String SYSTEM_ID = "sid";
        String NETWORK_ID = "nid";
        String BASE_STATION_ID = "bid";
    }

    interface GSMSignalRecordKey extends KeyConstants {
        String SIGNAL_STRENGTH = "ss";
        String SIGNAL_STRENGTH_ASU = "asu";
        String SIGNAL_LEVEL = "ll";
        String RSSNR = "rssnr";
        String RSRP = "rsrp";
        String RSRQ = "rsrq";
    }

    /**
     * Flight information Keys.
     */
    interface FlightInfoRecordKey extends KeyConstants {

        String PROVIDER_ID = "pid";
        String FLIGHT_INFO_FLT1 = "flt1";
        String FLIGHT_INFO_FLT2 = "flt2";
        String FLIGHT_INFO_GC = "gc1";
    }

    /**
     * Gogo provider flight information Keys.
     */
    interface GogoProviderRecordKey extends KeyConstants {
        /**
         * These values are written by GogoFlightInfoRecord.getJSONObject; fn is also
         * UnitedFlightInfoKeys.FLIGHT_NUMBER.
         */
        String AIRLINE_NAME = "an";
        String AIRLINE_CODE = "ac";
        String AIRLINE_CODE_IATA = "al";
        String TAIL_NUMBER = "tn";
        String ABP_VERSION = "av";
        String FLIGHT_NUMBER_INFO = "fn";
        String SERVICE_INFO = "si";
    }

    /**
     * United airlines specific Flight information Keys.
     */
    interface UnitedFlightInfoKeys extends KeyConstants {
        String FLIGHT_GUID = "fid";
        String FLIGHT_NUMBER = "fn";
        String ORIGIN_IATA = "oiata";
        String ARRIVAL_IATA = "aiata";
        String DEPARTURE_TIME = "dep";
        String NOSE_NUMBER = "nn";
        String SYNTHETIC = "syn";
    }

    interface ActionRecordKeys extends KeyConstants {
        /**
         * Unlike the other groups, these keys are spelled out in full rather than abbreviated.
         */
        String ACTION = "actions";
        String ACTION_TYPE = "actionType";
    }


    interface KronosResponseRecordKey extends KeyConstants {
        /**
         * rd is also PageSourceRecordKeys.REDIRECT_TYPE.
         */
        String RESPONSE_DATA = "rd";
    }

    interface HeartBeatRecordKey extends KeyConstants {
        /**
         * Written by HeartBeatRecord, where pi holds 1 or 0 as set by its Builder.addPlugIn.
         */
        String BATTERY_LEVEL = "bl";
        String PLUG_IN = "pi";
    }

    /**
     * part of MobileRecord.
     */
    public interface MobileRecordKey extends KeyConstants {
        String MOBILE_CARRIER_NUMBER = "mcn";
        String RADIO_TECHNOLOGY = "rt";
        String ROAMING_STATUS_RECORD = "rm";
        String GSM_RECORD = "gsm";
        String WCDMA_RECORD = "wcdma";
        String LTE_RECORD = "lte";
        String CDMA_RECORD = "cdma";
    }


    /**
     * CellRecordKey keys.
     */
    public interface CellRecordKey extends KeyConstants {
        String IDENTITY_RECORD = "it";
        String SIGNAL_RECORD = "sig";
        String REGISTRATION_STATUS = "reg";
    }

    /**
     * ActiveRecord keys.
     */
    public interface ActiveRecord extends KeyConstants {
        String AMION_REC = "amion";
        String ASSOCIATION_REC = "assoc";
        /**
         * Same net value as the top-level NETWORK_REC.
         */
        String NETWORK_REC = "net";
        String START_REC = "start";
        String FLIGHTINFO_REC = "fi";
    }

    /**
     * StartRecord key constants.
     */
    public interface StartRecord extends KeyConstants {
        String ACTIVENETWORK = "anet";
        String CONNECTREASON = "cr";
        String CONNECTIONSOURCE = "cs";
        String BASESESSIONID = "bsid";
        String AUTH = "auth";
        String DECISIONSOURCE = "ds";
    }

    /**
     * AmIOnRecord key constants.
     */
    public interface AmIOnRecordKeys extends KeyConstants {
        String AMION_ATTEMPTS = "atms";
        String URL = "ur";
        String PAGESOURCE = "pgsrc";
        String HTTP_STATUS_CODE = "sc";
        /**
         * ct is reused for PageSourceRecordKeys.CONTENT.
         */
        String CONNECTION_TYPE = "ct";
        String RESULT_CODE = "r";
    }

    /**
     * PageSourceRecord key constants.
     */
    public interface PageSourceRecordKeys extends KeyConstants {
        String REDIRECT_TYPE = "rd";
        String CONTENT = "ct";
        String USER_AGENT = "ua";
    }

    /**
     * CDMASignalRecordKey keys.
     */
    public interface CDMASignalRecordKey extends KeyConstants {
        String SIGNAL_STRENGTH = "ss";
        String SIGNAL_LEVEL = "ll";
        String SIGNAL_NOICE_RATIO = "snr";
        String EV_DB_SIGNAL_LEVEL = "eveci";
        String EV_SIGNAL_LEVEL = "evll";
        String EV_SIGNAL_STRENGTH = "evss";
    }

    /**
     * NetworkRecord keys.
     */
    public interface NetworkRecordKeys extends KeyConstants {
        /**
         * Single-letter keys such as s and h overlap with other groups (GeoRecordKeys.SOURCE is
         * also s), so they must stay in separate objects.
         */
        String SSID = "s";
        String HIDDEN_SSID = "h";
        String BEST_AUTH_TYPE = "at";
        String SECURITY_TYPE = "st";
        String LINK_SPEED = "ls";
        String FREQUENCY = "fc";
        String BSSID = "b";
        String NO_CONNECT_REASON = "ncr";
    }
}
