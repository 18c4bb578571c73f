/*
 * Turns caller-filled context holders, accumulator key/value data, scanned Wi-Fi networks and
 * telephony state into record objects, each one made through a record builder. Some build methods
 * take their builder from the caller (device, cell, mobile, identity and signal), while the rest
 * fetch one from RecordFactory by RecordType. Where a method checks for a null builder, it returns
 * null instead of a record. Small records such as identity, signal, network, association and
 * attempts are built first and handed into larger ones like cell, mobile, scan, auth and active
 * records. Accumulator readers fetch string values by key and parse them with NumberUtil. The
 * class keeps no state beyond its log tag, but buildAmIOnRecord and buildAuthRecord write their
 * results back into the context they are given.
 */
package com.sollevel.demeter;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.sollevel.accumulator.AbstractAccumulator;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.conn.mds.MdsUtil;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.data.IpassNwRecord;
import com.sollevel.demeter.record.ActionRecord;
import com.sollevel.demeter.record.ActiveRecord;
import com.sollevel.demeter.record.ActiveStartRecord;
import com.sollevel.demeter.record.ActivityRecognitionRecord;
import com.sollevel.demeter.record.AmIOnAttemptsRecord;
import com.sollevel.demeter.record.AmIOnRecord;
import com.sollevel.demeter.record.AssociationRecord;
import com.sollevel.demeter.record.AuthAttemptRecord;
import com.sollevel.demeter.record.AuthRecord;
import com.sollevel.demeter.record.CDMARecord;
import com.sollevel.demeter.record.CDMASignalRecord;
import com.sollevel.demeter.record.CdmaIdentityRecord;
import com.sollevel.demeter.record.CellUsageRecord;
import com.sollevel.demeter.record.CurationRecord;
import com.sollevel.demeter.record.DeviceRecord;
import com.sollevel.demeter.record.FlightInfoRecord;
import com.sollevel.demeter.record.GSMIdentityRecord;
import com.sollevel.demeter.record.GSMRecord;
import com.sollevel.demeter.record.GSMSignalRecord;
import com.sollevel.demeter.record.GeoRecord;
import com.sollevel.demeter.record.IPStackRecord;
import com.sollevel.demeter.record.KronosResponseRecord;
import com.sollevel.demeter.record.LteIdentityRecord;
import com.sollevel.demeter.record.LteRecord;
import com.sollevel.demeter.record.LteSignalRecord;
import com.sollevel.demeter.record.MobileRecord;
import com.sollevel.demeter.record.NetworkRecord;
import com.sollevel.demeter.record.PageSourceRecord;
import com.sollevel.demeter.record.RecordFactory;
import com.sollevel.demeter.record.RecordType;
import com.sollevel.demeter.record.ScanListRecord;
import com.sollevel.demeter.record.ScanRecord;
import com.sollevel.demeter.record.SpeedRecord;
import com.sollevel.demeter.record.VpnRecord;
import com.sollevel.demeter.record.WcdmaIdentityRecord;
import com.sollevel.demeter.record.WcdmaRecord;
import com.sollevel.demeter.record.WcdmaSignalRecord;
import com.sollevel.demeter.record.WiFiUsageRecord;
import com.sollevel.networksvc.NetworkCollection;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.themis.ThemisAPResponse;
import com.sollevel.util.Log;
import com.sollevel.util.NumberUtil;
import com.sollevel.util.StringUtil;
import com.sollevel.util.ZipUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RecordContextBuilder build different types of records
 * it builds different Types of records like Device,
 * Active, Auth, etc.
 */

class RecordContextBuilder {
    /**
     * Log tag passed to every Log.e call in this class.
     */
    private static String TAG = "OM.RecordContextBuilder";

    /**
     * Field holder copied one-to-one into a DeviceRecord by buildDeviceRecord. Fields the caller
     * never sets arrive with these values: "-1" for network name, carrier number, application id,
     * preference profile id and hotspot UUID; 0 for the two int flags; "Android" for the OS; null
     * for the remaining strings.
     */
    public static class DeviceRecordContext {
        public String deviceId;
        public String mManufacturerName;
        public String mModelName;
        public String productName;
        public String productVersion;
        public String os = "Android";
        public String osVer;
        public String locale;
        public String profileId;
        public String profileVersion;
        public String networkName = "-1";
        public String mobCarrierNum = "-1";
        public String sdkVersion;
        public String applicationId = "-1";
        public String preferenceProfileId = "-1";
        public String preferenceProfileVersion;
        public String preferenceProfileName;
        public String preferenceProfileType;
        public int locationPermission = 0;
        public String hotspotUUID = "-1";
        public int whiteBatteryOptimization = 0;
    }

    /**
     * Creates a DeviceRecord object and populates it with Device Info
     * @param builder records builder
     * @return DeviceRecord object
     */
    public static DeviceRecord buildDeviceRecord(DeviceRecord.Builder builder, DeviceRecordContext recordContext) {
        DeviceRecord deviceRec = null;

        // A null builder only logs and yields null. recordContext is read without a check, so it
        // must be non-null whenever a builder is given.
        if (builder != null) {
            // The timestamp is the clock at build time, not a value carried in the context, so
            // building the same context twice gives two different timestamps.
            builder.addTimeStamp(System.currentTimeMillis());
            builder.addInstallId(recordContext.deviceId)
                    .addManufacturerName(recordContext.mManufacturerName)
                    .addModelName(recordContext.mModelName)
                    .addProductName(recordContext.productName)
                    .addProductVersion(recordContext.productVersion)
                    .addLanguage(recordContext.locale)
                    .addOS(recordContext.os)
                    .addOSVersion(recordContext.osVer)
                    .addProfileId(recordContext.profileId)
                    .addProfileVersion(recordContext.profileVersion)
                    .addNetworkName(recordContext.networkName)
                    .addMobileCarrierNumber(recordContext.mobCarrierNum)
                    .addSdkVersion(recordContext.sdkVersion)
                    .addApplicationId(recordContext.applicationId)
                    .addPreferenceProfileId(recordContext.preferenceProfileId)
                    .addPreferenceProfileVersion(recordContext.preferenceProfileVersion)
                    .addPreferenceProfileName(recordContext.preferenceProfileName)
                    .addPreferenceProfileType(recordContext.preferenceProfileType)
                    .addHotspotUUID(recordContext.hotspotUUID)
                    .addLocationPermissionInfo(recordContext.locationPermission)
                    .addWhiteBatteryInfo(recordContext.whiteBatteryOptimization);
            deviceRec = builder.build();
        } else {
            Log.e(TAG, "builder cannot be null");
        }

        return deviceRec;
    }

    /**
     * Plain value holder with no initializers, so every numeric field is zero and mSource is null
     * until the caller sets them.
     */
    public static class GeoRecordContext {
        public String mSource;
        public float mAccuracy;
        public float mSpeed;
        public double mLongitude;
        public double mLatitude;
        public double mAltitude;
        public long mElapsedRealTime;
        public float mBearing;
    }

    /**
     * Shared base that supplies the timestamp each cell build method passes to addTimeStamp before
     * the identity and signal records. It is private, so outside code can only name and create the
     * public subclasses below.
     */
    private static class CellRecordContext {
        public long mTimeStamp;
    }

    public static class GsmRecordContext extends CellRecordContext {
        public GSMIdentityRecord mIdentityRecord;
        public GSMSignalRecord mSignalRecord;
    }

    public static class LteRecordContext extends CellRecordContext {
        public LteIdentityRecord mIdentityRecord;
        public LteSignalRecord mSignalRecord;
    }

    public static class WcdmaRecordcontext extends CellRecordContext {
        public WcdmaIdentityRecord mIdentityRecord;
        public WcdmaSignalRecord mSignalRecord;
    }

    public static class CdmaRecordContext extends CellRecordContext {
        public CdmaIdentityRecord mIdentityRecord;
        public CDMASignalRecord mSignalRecord;
    }

    /**
     * Input to buildMobileRecord. The four lists go to the builder as they are, so each should
     * hold records already made by buildGSMRecord, buildLteRecord, buildWcdmaRecord or
     * buildCdmaRecord, and a list left unset is passed as null.
     */
    public static class MobileRecordContext {
        public String mRadioTechnology;
        public int mRoamingValue;
        public String mMobileCarrierNumber;
        public List<GSMRecord> mGSMRecordList;
        public List<LteRecord> mLteRecordList;
        public List<WcdmaRecord> mWcdmaRecordList;
        public List<CDMARecord> mCdmaRecordList;
    }

    /**
     * Plain int holder, so every field is 0 until set. The same holds for the other identity and
     * signal contexts below.
     */
    public static class GsmIdentityContext {
        public int mCellId;
        public int mAreaCode;
        public int mCountryCode;
        public int mNetworkCode;
    }

    public static class LteIdentityContext {
        public int mCellId;
        public int mAreaCode;
        public int mCountryCode;
        public int mNetworkCode;
        public int mPhysicalCellId;
        public int mTrackingAreaCode;
        public int mEarfcn;      // LTE ONLY
    }

    public static class WcdmaIdentityContext {
        public int mCellId;
        public int mAreaCode;
        public int mCountryCode;
        public int mNetworkCode;
        public int mPhysicalCellId;
        public int mScramblingCode;
    }

    public static class CdmaIdentityContext {
        public int mBaseStationId;
        public int mNetworkId;
        public int mSystemId;
        public int mLatitude;
        public int mLongitude;
    }

    public static class GsmSignalContext {
        public int mSignalStrength;
        public int mAsuSignalLevel;
        public int mSignalLevel;
    }

    public static class LteSignalContext {
        public int mSignalStrength;
        public int mAsuSignalLevel;
        public int mSignalLevel;
        public int mRsrp;
        public int mRsrq;
        public int mRssnr;
    }

    public static class WcdmaSignalContext {
        public int mSignalStrength;
        public int mAsuSignalLevel;
        public int mSignalLevel;
    }

    public static class CdmaSignalContext {
        public int mSignalStrength;
        public int mEVSignalStrength;
        public int mSignalLevel;
        public int mEVSignalLevel;
        public int mEVDbSignalLevel;
        public int mSignalNoiceRatio;
    }

    /**
     * Collects the finished parts that buildActiveRecord joins into one ActiveRecord. The scan and
     * speed lists start empty rather than null, and disconnectReason starts at -1 until a reason
     * is set. The nested contexts are inner, non-static classes, so outside code needs an instance
     * to create them, as in ctx.new AuthContext().
     */
    public static class ActiveRecordContext {
        public ActiveStartRecord startRecord;
        public NetworkRecord networkRecord;
        public List<ScanRecord> scanRecordList = new ArrayList<ScanRecord>();
        public List<SpeedRecord> speedRecordList = new ArrayList<SpeedRecord>();
        public AuthRecord authRecord;
        public GeoRecord geoRecord;
        public int disconnectReason = -1;
        public long endTimeStamp;

        /**
         * Input to buildActiveStartRecord. The Kronos list starts empty, its entries can come from
         * buildKronsRecord, and decisionSource defaults to -1.
         */
        public class StartContext {
            public List<KronosResponseRecord> kronosResponseRecordList = new ArrayList<KronosResponseRecord>();
            public long timeStamp;
            public String baseSesionId;
            public int connectReason;
            public int signalStrength;
            public ScanRecord scanRecord;
            public NetworkRecord activeNetworkRecord;
            public DeviceRecord deviceRecord;
            public String connectionSource;
            public int decisionSource = -1;
            public String authType;
        }

        /**
         * Input to buildAssociationRecord; ipStackRecord can come from buildIPStackRecord.
         */
        public class AssociateContext {
            public long startTimeStamp;
            public long endTimeStamp;
            public IPStackRecord ipStackRecord;
            public String result;
            public int signalStrength;
        }

        /**
         * Input to buildAmIOnRecord, which replaces attemptsRecordList with the attempts it reads
         * from the accumulator whenever at least one trace is present.
         */
        public class AmIOnContext {
            public String type;
            public int result;
            public List<AmIOnAttemptsRecord> attemptsRecordList;
            public long startTimeStamp;
            public long endTimeStamp;
        }

        /**
         * Input to buildAuthRecord. startTimeStamp is taken when the context is created and is
         * kept unless the accumulator supplies loginStartTimeMillis. authAttemptsRecordList is
         * always replaced by that method, and result and sqmStatusCode are replaced whenever an
         * accumulator is given, so values set here beforehand are lost.
         */
        public class AuthContext {
            public long startTimeStamp = System.currentTimeMillis();
            public String authMethod;
            public int result;
            public int inheritSource;
            public String type;
            public AssociationRecord associationRecord;
            public AmIOnRecord amionRecord;
            public FlightInfoRecord flightInfoRecord;
            public List<AuthAttemptRecord> authAttemptsRecordList;
            public int sqmStatusCode;
        }
    }

    /**
     * Builds one GSM cell entry from a context whose identity and signal records were made with
     * buildGSMIdentityRecord and buildGSMSignalRecord. A null builder logs and returns null;
     * otherwise the context must be non-null. The LTE, WCDMA and CDMA methods below follow the
     * same steps.
     */
    public static GSMRecord buildGSMRecord(GSMRecord.Builder builder, GsmRecordContext context) {
        GSMRecord gsmRecord = null;
        if (builder != null) {
            builder.addTimeStamp(context.mTimeStamp);
            gsmRecord = builder.addIdentityRecord(context.mIdentityRecord)
                    .addSignalRecord(context.mSignalRecord)
                    .build();
        } else {
            Log.e(TAG, "builder cannot be null");
        }
        return gsmRecord;
    }

    /**
     * Same steps as buildGSMRecord, using the LTE identity and signal records.
     */
    public static LteRecord buildLteRecord(LteRecord.Builder builder, LteRecordContext context) {
        LteRecord lteRecord = null;
        if (builder != null) {
            builder.addTimeStamp(context.mTimeStamp);
            lteRecord = builder.addIdentityRecord(context.mIdentityRecord)
                    .addSignalRecord(context.mSignalRecord).build();
        } else {
            Log.e(TAG, "builder cannot be null");
        }
        return lteRecord;
    }

    /**
     * Same steps as buildGSMRecord, using the WCDMA identity and signal records.
     */
    public static WcdmaRecord buildWcdmaRecord(WcdmaRecord.Builder builder, WcdmaRecordcontext context) {
        WcdmaRecord wcdmaRecord = null;
        if (builder != null) {
            builder.addTimeStamp(context.mTimeStamp);
            wcdmaRecord = builder.addIdentityRecord(context.mIdentityRecord)
                    .addSignalRecord(context.mSignalRecord)
                    .build();
        } else {
            Log.e(TAG, "builder cannot be null");
        }
        return wcdmaRecord;
    }

    /**
     * Unlike the cell methods, no timestamp is added here. Roaming value, radio technology and
     * carrier number are copied from the context, and the four cell lists pass through unchanged.
     */
    public static MobileRecord buildMobileRecord(MobileRecord.Builder builder, MobileRecordContext context) {
        MobileRecord mobRec = null;
        if (builder != null) {
            mobRec = builder.addRoamingValue(context.mRoamingValue)
                    .addRadioTechnology(context.mRadioTechnology)
                    .addMobileCarrierNumber(context.mMobileCarrierNumber)
                    .addGsmRecords(context.mGSMRecordList)
                    .addLteRecords(context.mLteRecordList)
                    .addWcdmaRecords(context.mWcdmaRecordList)
                    .addCdmaRecords(context.mCdmaRecordList)
                    .build();
        } else {
            Log.e(TAG, "builder cannot be null");
        }
        return mobRec;
    }

    /**
     * Same steps as buildGSMRecord, using the CDMA identity and signal records.
     */
    public static CDMARecord buildCdmaRecord(CDMARecord.Builder builder, CdmaRecordContext context) {
        CDMARecord cdmaRecord = null;
        if (builder != null) {
            builder.addTimeStamp(context.mTimeStamp);
            cdmaRecord = builder.addIdentityRecord(context.mIdentityRecord)
                    .addSignalRecord(context.mSignalRecord)
                    .build();
        } else {
            Log.e(TAG, "builder cannot be null");
        }
        return cdmaRecord;
    }

    /**
     * Copies the four GSM identity integers. As with the other identity and signal methods, a null
     * builder logs and yields null, and unset context fields go in as 0.
     */
    public static GSMIdentityRecord buildGSMIdentityRecord(GSMIdentityRecord.Builder builder, GsmIdentityContext context) {
        GSMIdentityRecord identityRecord = null;
        if (builder != null) {
            identityRecord = builder.addCellId(context.mCellId)
                    .addAreaCode(context.mAreaCode)
                    .addCountryCode(context.mCountryCode)
                    .addNetworkCode(context.mNetworkCode)
                    .build();
        } else {
            Log.e(TAG, "builder cannot be null");
        }
        return identityRecord;
    }

    /**
     * LTE identity adds physical cell id, tracking area code and earfcn to the four fields it
     * shares with GSM.
     */
    public static LteIdentityRecord buildLteIdentityRecord(LteIdentityRecord.Builder builder, LteIdentityContext context) {
        LteIdentityRecord identityRecord = null;
        if (builder != null) {
            identityRecord = builder.addCellId(context.mCellId)
                    .addAreaCode(context.mAreaCode)
                    .addCountryCode(context.mCountryCode)
                    .addNetworkCode(context.mNetworkCode)
                    .addPhysicalCellId(context.mPhysicalCellId)
                    .addTrackingAreaCode(context.mTrackingAreaCode)
                    .addEarfcn(context.mEarfcn)
                    .build();
        } else {
            Log.e(TAG, "builder cannot be null");
        }
        return identityRecord;
    }

    /**
     * WCDMA identity adds physical cell id and scrambling code to the four shared fields.
     */
    public static WcdmaIdentityRecord buildWcdmaIdentityRecord(WcdmaIdentityRecord.Builder builder, WcdmaIdentityContext context) {
        WcdmaIdentityRecord identityRecord = null;
        if (builder != null) {
            identityRecord = builder.addCellId(context.mCellId)
                    .addAreaCode(context.mAreaCode)
                    .addCountryCode(context.mCountryCode)
                    .addNetworkCode(context.mNetworkCode)
                    .addPhysicalCellId(context.mPhysicalCellId)
                    .addScramblingCode(context.mScramblingCode)
                    .build();
        } else {
            Log.e(TAG, "builder cannot be null");
        }
        return identityRecord;
    }

    /**
     * CDMA identity uses a different set of fields: base station, network and system ids, plus
     * integer latitude and longitude copied without conversion.
     */
    public static CdmaIdentityRecord buildCdmaIdentityRecord(CdmaIdentityRecord.Builder builder, CdmaIdentityContext context) {
        CdmaIdentityRecord identityRecord = null;
        if (builder != null) {
            identityRecord = builder.addBaseStationId(context.mBaseStationId)
                    .addNetworkId(context.mNetworkId)
                    .addSystemId(context.mSystemId)
                    .addLatitude(context.mLatitude)
                    .addLongitude(context.mLongitude)
                    .build();
        } else {
            Log.e(TAG, "builder cannot be null");
        }
        return identityRecord;
    }

    /**
     * Copies the three GSM signal values straight from the context; nothing is scaled or derived.
     */
    public static GSMSignalRecord buildGSMSignalRecord(GSMSignalRecord.Builder builder, GsmSignalContext context) {
        GSMSignalRecord signalRecord = null;
        if (builder != null) {
            signalRecord = builder.addSignalLevel(context.mSignalLevel)
                    .addAsuSignalLevel(context.mAsuSignalLevel)
                    .addSignalStrength(context.mSignalStrength)
                    .build();
        } else {
            Log.e(TAG, "builder cannot be null");
        }
        return signalRecord;
    }

    /**
     * LTE signal adds the RSRP, RSRQ and RSSNR values to the three fields it shares with GSM.
     */
    public static LteSignalRecord buildLteSignalRecord(LteSignalRecord.Builder builder, LteSignalContext context) {
        LteSignalRecord signalRecord = null;
        if (builder != null) {
            signalRecord = builder.addSignalLevel(context.mSignalLevel)
                    .addAsuSignalLevel(context.mAsuSignalLevel)
                    .addSignalStrength(context.mSignalStrength)
                    .addRsrpLevel(context.mRsrp)
                    .addRsrqLevel(context.mRsrq)
                    .addRssnrLevel(context.mRssnr)
                    .build();
        } else {
            Log.e(TAG, "builder cannot be null");
        }
        return signalRecord;
    }

    public static WcdmaSignalRecord buildWcdmaSignalRecord(WcdmaSignalRecord.Builder builder, WcdmaSignalContext context) {
        WcdmaSignalRecord signalRecord = null;
        if (builder != null) {
            signalRecord = builder.addSignalLevel(context.mSignalLevel)
                    .addAsuSignalLevel(context.mAsuSignalLevel)
                    .addSignalStrength(context.mSignalStrength)
                    .build();
        } else {
            Log.e(TAG, "builder cannot be null");
        }
        return signalRecord;
    }

    /**
     * Copies strength, EV strength, level, EV level and EV dB level from the context.
     */
    public static CDMASignalRecord buildCdmaSignalRecord(CDMASignalRecord.Builder builder, CdmaSignalContext context) {
        CDMASignalRecord signalRecord = null;
        if (builder != null) {
            signalRecord = builder.addSignalStrength(context.mSignalStrength)
                    .addEVSignalStrength(context.mEVSignalStrength)
                    .addSignalLevel(context.mSignalLevel)
                    .addEvSignalLevel(context.mEVSignalLevel)
                    .addEvDBSignalLevel(context.mEVDbSignalLevel)
                    .build();
        } else {
            Log.e(TAG, "builder cannot be null");
        }
        return signalRecord;
    }

    /**
     * Builds the record for a single network from its own fields, in contrast to the
     * per-access-point overload below. Link speed and frequency come from the test accumulator
     * when it has them. The network's own frequency is used only when the accumulator is null or
     * has no "frequency" value.
     */
    public static NetworkRecord buildNetworkRecord(WiFiNetwork wiFiNetwork, OMAccumulator testAccumulator) {
        NetworkRecord.Builder builder = (NetworkRecord.Builder) RecordFactory.createBuilder(RecordType.NETWORK);
        if (builder != null) {
            String actualLinkSpeed = getLinkSpeed(testAccumulator);
            String actualFrequency = getFrequency(testAccumulator);

            // Fallback for a null accumulator or a missing "frequency" value: DemeterUtil formats
            // the network's own frequency instead.
            if (actualFrequency == null) {
                actualFrequency = DemeterUtil.getFrequency(Double.valueOf(wiFiNetwork.getFrequency()));
            }

            // Without a best network record the auth type is the literal "Other"; otherwise
            // getAuthMethodFromNwRecord decides it.
            IpassNwRecord bestRecord = wiFiNetwork.getBestNwRecord();
            String authType;
            if (bestRecord != null) {
                authType = getAuthMethodFromNwRecord(bestRecord);
            } else {
                authType = "Other";
            }

            // SSID, BSSID, security, signal level, hidden flag and no-connect reason all come from
            // the network object. The accumulator only contributes link speed and, when present,
            // frequency.
            return builder.addSSID(wiFiNetwork.mSsid)
                    .addBSSID(wiFiNetwork.mBssid)
                    .addSecurity(wiFiNetwork.mCapabilities)
                    .addFrequency(actualFrequency)
                    .addSignalStrength(wiFiNetwork.mSignalLevel)
                    .addHidden(wiFiNetwork.mHiddenSsid)
                    .addLinkSpeed(actualLinkSpeed)
                    .addNoConnectReason(wiFiNetwork.getNoConnectReason())
                    .addAuthType(authType)
                    .build();
        } else {
            Log.e(TAG, "builder cannot be null");
        }
        // Reached only when the factory gave no builder, after the error is logged.
        return null;
    }
    /*
    This gets the authMethod in the format that Demeter wants. It differs from what is there by default.
    It first looks for oldAuthMethod, and if that is there, uses that.
     */
    public static String getAuthMethodFromNwRecord (IpassNwRecord ipassNwRecord) {
        // Example: with oldAuthMethod "X" and authMethod "Y", "X" is mapped. An old method that is
        // null or "" makes "Y" the one mapped. Both paths go through DemeterUtil.getAuthType.
        String authType;
        String oldAuthMethod = ipassNwRecord.getOldAuthMethod();
        String authMethod = ipassNwRecord.getAuthMethod();
        if (!StringUtil.isNullOrEmpty(oldAuthMethod)) {
            authType = DemeterUtil.getAuthType(oldAuthMethod);
        } else {
            authType = DemeterUtil.getAuthType(authMethod);
        }
        return authType;
    }

    /**
     * Per-access-point variant. BSSID, signal level and frequency are given by the caller for one
     * access point, while SSID, security, hidden flag, no-connect reason and auth type still come
     * from the shared network. The accumulator is read only for link speed.
     */
    public static NetworkRecord buildNetworkRecord(WiFiNetwork wiFiNetwork, String bssid, int signalLevel, double frequencyValue, OMAccumulator testAccumulator) {
        NetworkRecord.Builder builder = (NetworkRecord.Builder) RecordFactory.createBuilder(RecordType.NETWORK);
        if (builder != null) {
            String actualLinkSpeed = getLinkSpeed(testAccumulator);
            // The given frequency always wins here; unlike the other overload, there is no
            // accumulator lookup for frequency.
            String actualFrequency = DemeterUtil.getFrequency(frequencyValue);

            IpassNwRecord bestRecord = wiFiNetwork.getBestNwRecord();
            String authType;
            if (bestRecord != null) {
                authType = getAuthMethodFromNwRecord(bestRecord);
            } else {
                authType = "Other";
            }
            return builder.addSSID(wiFiNetwork.mSsid)
                    .addBSSID(bssid)
                    .addSecurity(wiFiNetwork.mCapabilities)
                    .addFrequency(actualFrequency)
                    .addSignalStrength(signalLevel)
                    .addHidden(wiFiNetwork.mHiddenSsid)
                    .addLinkSpeed(actualLinkSpeed)
                    .addNoConnectReason(wiFiNetwork.getNoConnectReason())
                    .addAuthType(authType)
                    .build();
        } else {
            Log.e(TAG, "builder cannot be null");
        }
        return null;
    }


    /**
     * Reads "linkSpeed" and rewrites its unit marker. Example: "72Mbps" has "Mbps" at index 2, so
     * the result is "72" + ":Mbps" = "72:Mbps". Any text after the unit is dropped, and a value
     * without "Mbps" is returned unchanged. A null accumulator or a null value gives null.
     */
    private static String getLinkSpeed (OMAccumulator testAccumulator) {
        String actualLinkSpeed = null;
        if (testAccumulator != null) {
            actualLinkSpeed = testAccumulator.getValue("linkSpeed");
            if (actualLinkSpeed != null) {
                int mbpsIndex = actualLinkSpeed.indexOf("Mbps");
                if (mbpsIndex != -1) {
                    actualLinkSpeed = actualLinkSpeed.substring(0, mbpsIndex) + ":Mbps";
                }
            }
        }
        return actualLinkSpeed;
    }

    /**
     * Same rewrite as getLinkSpeed, for "MHz". "2437MHz" becomes "2437:MHz", while "2437 MHz"
     * keeps its space and gives "2437 :MHz". A null result makes the first buildNetworkRecord fall
     * back to the network's own frequency.
     */
    private static String getFrequency (OMAccumulator testAccumulator) {
        String actualFrequency = null;
        if (testAccumulator != null) {
            actualFrequency = testAccumulator.getValue("frequency");
            if (actualFrequency != null) {
                int mHzIndex = actualFrequency.indexOf("MHz");
                if (mHzIndex != -1) {
                    actualFrequency = actualFrequency.substring(0, mHzIndex) + ":MHz";
                }
            }
        }
        return actualFrequency;
    }

    /**
     * Emits one record per access point, not per network, so a network seen through three access
     * points yields three records sharing its SSID. wiFiNetworks must be non-null; the private
     * getNetworkRecordList is the null-tolerant entry point.
     */
    public static List<NetworkRecord> buildNetworkRecordList(List<WiFiNetwork> wiFiNetworks) {
        List<NetworkRecord> networkRecords = new ArrayList<NetworkRecord>();
        for (WiFiNetwork wiFiNetwork : wiFiNetworks) {
            Iterable<WiFiNetwork.AccessPoint> accessPointList = wiFiNetwork.getAccessPointList();
            for (WiFiNetwork.AccessPoint ap : accessPointList) {
                // No accumulator is passed, so link speed is null in every record built here. A
                // null record from a missing builder is still added to the list.
                NetworkRecord networkRecord = buildNetworkRecord (wiFiNetwork, ap.getBssid(), ap.getSignalLevel(), ap.getFrequency(), null);
                networkRecords.add(networkRecord);
            }
        }
        return networkRecords;
    }
    /**
     * Wraps the given network list unchanged; a null builder logs and returns null.
     */
    public static ScanListRecord buildScanListRecord(List<NetworkRecord> networkRecords) {
        ScanListRecord scanListRecord = null;
        ScanListRecord.Builder builder = (ScanListRecord.Builder) RecordFactory.createBuilder(RecordType.SCAN_LIST);
        if (builder != null) {
            scanListRecord = builder
                    .addNetworkList(networkRecords)
                    .build();
        } else {
            Log.e(TAG, "builder cannot be null");
        }
        return scanListRecord;
    }

    /**
     * Joins the scan list with the geo, mobile and activity recognition records, each passed on
     * exactly as given.
     */
    public static ScanRecord buildScanRecord(ScanListRecord scanListRecord,
                                             GeoRecord geoRecord, MobileRecord mobileRecord, ActivityRecognitionRecord activityRecog) {
        ScanRecord scanRecord = null;
        ScanRecord.Builder builder = (ScanRecord.Builder) RecordFactory.createBuilder(RecordType.SCAN);
        if (builder != null) {
            // Stamped with the current time, not the time the networks were scanned.
            builder.addTimeStamp(System.currentTimeMillis());
            scanRecord = builder.addScanListRecord(scanListRecord)
                    .addGeoRecord(geoRecord)
                    .addMobileRecord(mobileRecord)
                    .addActivityRecognitionRecord(activityRecog)
                    .build();
        } else {
            Log.e(TAG, "builder cannot be null");
        }
        return scanRecord;
    }

    /**
     * Copies the association context fields. The context must be non-null, and a missing builder
     * logs and returns null.
     */
    public static AssociationRecord buildAssociationRecord(ActiveRecordContext.AssociateContext associateContext) {
        AssociationRecord.Builder builder = (AssociationRecord.Builder) RecordFactory.createBuilder(RecordType.ASSOCIATION);
        AssociationRecord associationRecord = null;
        if (builder != null) {
            builder.addStartTimeStamp(associateContext.startTimeStamp)
                    .addEndTimeStamp(associateContext.endTimeStamp);
            associationRecord = builder
                    .addIPStack(associateContext.ipStackRecord)
                    .addResultCode(associateContext.result)
                    .addSignalStrength(associateContext.signalStrength)
                    .build();
        } else {
            Log.e(TAG, "assoc builder cannot be null");
        }
        return associationRecord;
    }

    /**
     * Reads every "DHCPInfo" child of the application accumulator into one shared builder and
     * builds after each non-null child, so the record returned is the one built after the last
     * such child. Returns null when there is no builder, no DHCPInfo list, or only null entries.
     * appAccumulator itself must be non-null.
     */
    static IPStackRecord buildIPStackRecord(OMAccumulator appAccumulator, boolean addDeviceIp) {
        IPStackRecord.Builder builder = (IPStackRecord.Builder) RecordFactory.createBuilder(RecordType.IPSTACK);
        IPStackRecord ipStackRecord = null;
        if (builder != null) {
            List<OMAccumulator> dhcpAccumulators = appAccumulator.getAllAccumulators("DHCPInfo");
            if (dhcpAccumulators != null) {
                for (OMAccumulator dhcpAcc : dhcpAccumulators) {
                    if (dhcpAcc != null) {
                        builder.addDNS1(dhcpAcc.getValue("DNS1"));
                        builder.addDNS2(dhcpAcc.getValue("DNS2"));
                        // With addDeviceIp false the "NIC" value is never read, so the record
                        // carries only DNS and gateway values.
                        if (addDeviceIp) {
                            builder.addIPAddress(dhcpAcc.getValue("NIC"));
                        }
                        builder.addGateway(dhcpAcc.getValue("Gateway"));
                        ipStackRecord = builder.build();
                    }
                }
            }
        }
        return ipStackRecord;
    }

    /**
     * Joins the parts already gathered in the active context into one record. The lists are passed
     * as they are, so an empty scan or speed list stays empty rather than null, and
     * disconnectReason is -1 unless the caller set it.
     */
    public static ActiveRecord buildActiveRecord(ActiveRecordContext recContext) {
        ActiveRecord.Builder builder = (ActiveRecord.Builder) RecordFactory.createBuilder(RecordType.ACTIVE);
        ActiveRecord actRecord = null;
        if (builder != null) {
            builder.addActiveStartRecord(recContext.startRecord)
                    .addNetworkRecord(recContext.networkRecord)
                    .addSpeedTestRecord(recContext.speedRecordList)
                    .addAuthRecord(recContext.authRecord)
                    .addGeoPointRecord(recContext.geoRecord)
                    .addScanRecords(recContext.scanRecordList)
                    .addWiFiDisconnectReason(recContext.disconnectReason)
                    .addEndTimeStamp(recContext.endTimeStamp);
            actRecord = builder.build();
        } else {
            Log.e(TAG, "active rec builder cannot be null");
        }
        return actRecord;
    }

    /**
     * Copies the start context into the record, timestamp first; no values are derived here.
     */
    public static ActiveStartRecord buildActiveStartRecord(ActiveRecordContext.StartContext recContext) {
        ActiveStartRecord.Builder builder = (ActiveStartRecord.Builder) RecordFactory.createBuilder(RecordType.ACTIVE_START);
        ActiveStartRecord acStartRecord = null;
        if (builder != null) {
            builder.addTimeStamp(recContext.timeStamp);
            acStartRecord = builder.addActiveNetworkRecord(recContext.activeNetworkRecord)
                    .addBaseSessionId(recContext.baseSesionId)
                    .addScanRecord(recContext.scanRecord)
                    .addDeviceRecord(recContext.deviceRecord)
                    .addConnectionSource(recContext.connectionSource)
                    .addAuthType(recContext.authType)
                    .addDecisionSource(recContext.decisionSource)
                    .addKronosResponseList(recContext.kronosResponseRecordList)
                    .addWiFiConnectReason(recContext.connectReason)
                    .addSignalStrength(recContext.signalStrength)
                    .build();
        } else {
            Log.e(TAG, "builder cannot be null");
        }
        return acStartRecord;
    }

    /**
     * Turns each non-null "AmIOnTrace" child of the accumulator into an attempts record holding
     * its URL, HTTP status, timing and a page source record, then builds the AmIOn record around
     * them. The new attempts list is written back into context.attemptsRecordList only when at
     * least one trace exists; otherwise whatever the caller left there is used. amionAccumulator
     * must be non-null, and a missing builder returns null without logging.
     */
    public static AmIOnRecord buildAmIOnRecord(ActiveRecordContext.AmIOnContext context, boolean isDebugCollectionOn, OMAccumulator amionAccumulator) {
        AmIOnRecord.Builder builder = (AmIOnRecord.Builder) RecordFactory.createBuilder(RecordType.AMION);
        AmIOnRecord amIOnRecord = null;
        List<AmIOnAttemptsRecord> amIOnAttemptsRecordList = new ArrayList<AmIOnAttemptsRecord>();
        if (builder != null) {
            List<OMAccumulator> amionTraceList = amionAccumulator.getAllAccumulators("AmIOnTrace");
            if (amionTraceList != null) {
                for (OMAccumulator amionTraceAcc : amionTraceList) {
                    if (amionTraceAcc != null) {
                        AmIOnAttemptsRecord.Builder amIOnAttemptsRecordBuilder = (AmIOnAttemptsRecord.Builder) RecordFactory.createBuilder(RecordType.AMION_ATTEMPTS);
                        // Both builders are fetched from the factory once per trace, so each trace
                        // gets its own attempts and page source records.
                        PageSourceRecord.Builder pageSourceRecordBuilder = (PageSourceRecord.Builder) RecordFactory.createBuilder(RecordType.PAGESOURCE);

                        String url, userAgent, pageContent;
                        int statusCode, redirectType;
                        boolean redirectMode;
                        long startTimeStamp, endTimeStamp;

                        url = amionTraceAcc.getValue("URL");
                        userAgent = amionTraceAcc.getValue("UserAgent");
                        pageContent = amionTraceAcc.getValue("ResponseData");

                        String statusCodeStr = amionTraceAcc.getValue("StatusCode");
                        // A trace with no "StatusCode" value or a non-numeric one gets the
                        // NumberUtil default, so one such trace does not abort the AmIOn record.
                        statusCode = NumberUtil.getInteger(statusCodeStr);

                        String redirectModeStr = amionTraceAcc.getValue("manualRedirect");
                        redirectMode = Boolean.parseBoolean(redirectModeStr);

                        String startTimeStamp_String = amionTraceAcc.getValue("traceStartMillis");
                        String endTimeStamp_String = amionTraceAcc.getValue("traceEndMillis");
                        // "true" in any letter case counts as a manual redirect, and anything else
                        // (including null) as automatic.
                        redirectType = redirectMode ? DemeterConstants.RedirectType.MANUAL : DemeterConstants.RedirectType.AUTOMATIC;

                        // With debug collection on, page content is compressed and Base64-encoded
                        // with NO_WRAP, giving one line with no line breaks. Otherwise the raw
                        // "ResponseData" text is stored.
                        if (isDebugCollectionOn) {
                            byte[] compressedData = ZipUtil.compress(pageContent);
                            pageContent = Base64.encodeToString(compressedData, Base64.NO_WRAP);
                        }

                        PageSourceRecord pageSourceRecord = pageSourceRecordBuilder.addUserAgent(userAgent)
                                .addRedirectType(redirectType)
                                .addPageContent(pageContent)
                                .build();

                        // Trace times come from "traceStartMillis" and "traceEndMillis" as
                        // millisecond strings parsed with NumberUtil.
                        startTimeStamp = NumberUtil.getLong(startTimeStamp_String);
                        endTimeStamp = NumberUtil.getLong(endTimeStamp_String);

                        amIOnAttemptsRecordBuilder.addStartTimeStamp(startTimeStamp);
                        amIOnAttemptsRecordBuilder.addEndTimeStamp(endTimeStamp);
                        AmIOnAttemptsRecord attemptsRec = amIOnAttemptsRecordBuilder
                                .addUrl(url)
                                .addPageSourceRecord(pageSourceRecord)
                                .addHttpStatusCode(statusCode)
                                .build();
                        amIOnAttemptsRecordList.add(attemptsRec);
                        // Reassigned on every trace, but always to the same list, so after the
                        // loop the context holds every attempt in trace order.
                        context.attemptsRecordList = amIOnAttemptsRecordList;
                    }
                }
            }

            // Record-level times, result and connection type come from the caller's context, not
            // from the traces.
            builder.addStartTimeStamp(context.startTimeStamp)
                    .addEndTimeStamp(context.endTimeStamp);
            amIOnRecord = builder.addAmIOnAttempts(context.attemptsRecordList)
                    .addResult(context.result)
                    .addConnectionType(context.type)
                    .build();
        }
        return amIOnRecord;
    }

    /**
     * Maps each "fhis2Attempt" child to one CurationRecord. Its status is parsed from "errorCode",
     * and a non-empty "blob" JSON array is wrapped in an ActionRecord of type "js". Returns an
     * empty list, not null, when there are no such children.
     */
    private static List<CurationRecord> buildCurationRecord(OMAccumulator authAttAccumulator) {
        List<CurationRecord> curationRecords = new LinkedList<CurationRecord>();
        List<OMAccumulator> accumulators = authAttAccumulator.getAllAccumulators("fhis2Attempt");
        if(accumulators != null) {
            for (OMAccumulator accumulator : accumulators) {
                // Builders here are created directly rather than through RecordFactory, so there
                // is no null builder case.
                CurationRecord.Builder builder = new CurationRecord.Builder();
                String blob = accumulator.getValue("blob");
                String blobId = accumulator.getValue("blobID");
                builder.setStatus(NumberUtil.getInteger(accumulator.getValue("errorCode")));
                if (!StringUtil.isNullOrEmpty(blob)) {
                    try {
                        ActionRecord.Builder ActionBuilder = new ActionRecord.Builder();
                        JSONArray jsonBlob = new JSONArray(blob);
                        ActionBuilder.setType("js").setAction(jsonBlob);
                        builder.setBlob(ActionBuilder.build());
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
                // The blob id is only set when "blobID" is present, and throws when it is not a
                // number; a malformed blob JSON is only logged and the record is still added
                // without a blob.
                if (!StringUtil.isNullOrEmpty(blobId)) {
                    builder.setBlobId(Double.parseDouble(blobId));
                }
                curationRecords.add(builder.build());
            }
        }
        return curationRecords;
    }

    /**
     * Compresses the text with ZipUtil and Base64-encodes it with NO_WRAP, so each form or page
     * becomes one line.
     */
    private static String getBase64EncodedString (String string) {
        byte[] compressedData = ZipUtil.compress (string);
        String base64EncodedString = Base64.encodeToString(compressedData, Base64.NO_WRAP);
        return base64EncodedString;
    }

    /**
     * Builds the auth record from the context plus the "Authentication" list of the auth
     * accumulator, one attempts record per list element. Values read from each attempt also update
     * shared state: the context's result and the end time used for the record. With a null
     * accumulator no attempts are read, and the record gets an empty attempts list and an end time
     * of now. A missing builder still leaves the context updated but returns null.
     */
    public static AuthRecord buildAuthRecord(ActiveRecordContext.AuthContext authContext, OMAccumulator authAccumulator) {
        AuthRecord.Builder builder = (AuthRecord.Builder) RecordFactory.createBuilder(RecordType.AUTH);
        List<AuthAttemptRecord> authAttemptRecordList = new ArrayList<AuthAttemptRecord>();
        // The context's list is replaced before anything is read. Attempts set by the caller are
        // dropped, and the context ends up holding exactly the attempts built here.
        authContext.authAttemptsRecordList = authAttemptRecordList;
        AuthRecord authRecord = null;
        long authEndTimeStamp;
        String auth, sessionId;
        int sqmStatusCode, numRedirect;

        // Default end time, used for any attempt lacking "ConnectionEndTimeMillis" and for the
        // record when no attempt supplies one.
        authEndTimeStamp = System.currentTimeMillis();
        if (authAccumulator != null) {
            OMAccumulator authAcc = authAccumulator.getAccumulator("Authentication");
            // Top-level status and status code seed the context. The status is later overwritten
            // by each attempt, while the status code is not.
            authContext.result = NumberUtil.getInteger(authAccumulator.getValue("connectionStatus"));
            authContext.sqmStatusCode = NumberUtil.getInteger(authAccumulator.getValue("connectionStatusCode"));
            String loginStartTimeStr = authAccumulator.getValue("loginStartTimeMillis");
            if (!StringUtil.isNullOrEmpty(loginStartTimeStr)) {
                // Replaces the creation-time start only when "loginStartTimeMillis" is non-empty.
                authContext.startTimeStamp = NumberUtil.getLong(loginStartTimeStr);
            }
            if (authAcc != null) {
                List<AbstractAccumulator> authAttAccumulatorList = authAcc.getList();
                for (int i = 0; i < authAttAccumulatorList.size(); i++) {
                    // Each list element must be an OMAccumulator; the cast throws
                    // ClassCastException otherwise.
                    OMAccumulator authAttAccumulator = (OMAccumulator) authAttAccumulatorList.get(i);
                    AuthAttemptRecord.Builder authAttBuilder = (AuthAttemptRecord.Builder) RecordFactory.createBuilder(RecordType.AUTH_ATTEMPTS);
                    long startTimeStamp = NumberUtil.getLong(authAttAccumulator.getValue("loginStartTimeMillis"));
                    auth = authAttAccumulator.getValue("authMethod");
                    auth = DemeterUtil.getAuthType(auth);
                    // When the auth type maps to "8021x", the raw "accessProcedure" value is
                    // reported instead.
                    if (auth.equals("8021x")) {
                        auth = authAttAccumulator.getValue("accessProcedure");
                    }
                    // The last attempt wins: after the loop the context result equals the final
                    // attempt's "connectionStatus", and that value goes into the record.
                    authContext.result = NumberUtil.getInteger(authAttAccumulator.getValue("connectionStatus"));

                    String sqmStatusCodeStr = authAttAccumulator.getValue("ConnectionStatusCodeOverride");
                    // if null or empty parse original status code
                    if (StringUtil.isNullOrEmpty(sqmStatusCodeStr)) {
                        sqmStatusCodeStr = authAttAccumulator.getValue("connectionStatusCode");
                    }
                    sqmStatusCode = NumberUtil.getInteger(sqmStatusCodeStr);
                    sessionId = authAttAccumulator.getValue("sessionId");

                    // An end time carries forward. If attempt one sets 1000 and attempt two has
                    // none, both attempts and the record end at 1000. If no attempt sets one, all
                    // use the time taken before the loop.
                    String endTimeStamp = authAttAccumulator.getValue("ConnectionEndTimeMillis");
                    if (!StringUtil.isNullOrEmpty(endTimeStamp)) {
                        authEndTimeStamp = NumberUtil.getLong(endTimeStamp);
                    }
                    String dsLoginSequence = authAttAccumulator.getValue("dsLoginSequence");

                    String str = authAttAccumulator.getValue("GISRedirectCount");
                    // Redirect count defaults to 1 when "GISRedirectCount" is missing or empty;
                    // any value that is present is parsed, even 0.
                    numRedirect = 1;
                    if (!StringUtil.isNullOrEmpty(str)) {
                        numRedirect = NumberUtil.getInteger(str);
                    }
                    authAttBuilder.addStartTimeStamp(startTimeStamp);
                    authAttBuilder.addEndTimeStamp(authEndTimeStamp);

                    // Login details, when present, add curation records plus every "forms" and
                    // "pages" value, each compressed and Base64-encoded in list order.
                    OMAccumulator fhis2LoginAcc = authAttAccumulator.getAccumulator("fhis2LoginInfo");
                    List<CurationRecord> curationRecords = new LinkedList<CurationRecord>();
                    if(fhis2LoginAcc != null){
                        curationRecords.addAll(buildCurationRecord(fhis2LoginAcc));
                        List<String> formList = fhis2LoginAcc.getAllValues("forms");
                        List<String> pageList = fhis2LoginAcc.getAllValues("pages");

                        if (formList != null) {
                            for (String form : formList) {
                                String encodedForm = getBase64EncodedString(form);
                                authAttBuilder.addForm(encodedForm);
                            }
                        }
                        if (pageList != null) {
                            for (String page : pageList) {
                                String encodedPage = getBase64EncodedString(page);
                                authAttBuilder.addPage(encodedPage);
                            }
                        }
                    }
                    authAttBuilder.addAuth(auth)
                            .addSQMStatusCode(sqmStatusCode)
                            .addSessionId(sessionId)
                            .addNumberRedirect(numRedirect)
                            .addResult(authContext.result)
                            .addDSLoginSequence(dsLoginSequence);
                    // Curation records are attached only when at least one was built; otherwise
                    // the call is skipped.
                    if(curationRecords.size()  > 0){
                        authAttBuilder.addCurationRecords(curationRecords);
                    }
                    AuthAttemptRecord authAttRecord = authAttBuilder.build();
                    authContext.authAttemptsRecordList.add(authAttRecord);
                }
            }
        }
        // The record start is the context start. The end is the last end time found among the
        // attempts, or the time taken before the loop if none was found.
        if (builder != null) {
            builder.addStartTimeStamp(authContext.startTimeStamp);
            builder.addEndTimeStamp(authEndTimeStamp);
            authRecord = builder
                    .addAssociationRecord(authContext.associationRecord)
                    .addAmIOnRecord(authContext.amionRecord)
                    .addAuthAttemptsRecord(authContext.authAttemptsRecordList)
                    .addResult(authContext.result)
                    .addFlightInfoRecord(authContext.flightInfoRecord)
                    .addSQMStatusCode(authContext.sqmStatusCode)
                    .addInheritSource(authContext.inheritSource)
                    .build();
        }
        return authRecord;
    }

    /**
     * Carrier is set only when the telephony service exists and reports a non-empty operator name,
     * while radio technology needs only the service. Byte counts, Rx and Tx counters and session
     * times come from usageHelper in every case.
     */
    static CellUsageRecord buildCellUsageRecord(Context context,SessionUsageHelper usageHelper) {
        CellUsageRecord.Builder builder = (CellUsageRecord.Builder) RecordFactory.createBuilder(RecordType.CELL_USAGE_RECORD);

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String carrier = telephonyManager.getNetworkOperatorName();
            if (!StringUtil.isNullOrEmpty(carrier)) {
                builder.setCarrier(carrier);
            }
            builder.setRadioTech(MdsUtil.getDetailedNetworkClass(context));
        }
        builder.setReceivedBytes(usageHelper.getCellBytesRx())
                .setTransferredBytes(usageHelper.getCellBytesTx())
                .setRxCounter(usageHelper.getCellRxCounter())
                .setTxCounter(usageHelper.getCellTxCounter())
                .addStartTimeStamp(usageHelper.getCellStartTimeStamp())
                .addEndTimeStamp(usageHelper.getCellEndTimeStamp());
        return builder.build();
    }

    /**
     * Records only the Wi-Fi session received and transferred byte counts; no times are added.
     */
    static WiFiUsageRecord buildWifiUsageRecord(SessionUsageHelper usageHelper) {
        WiFiUsageRecord.Builder builder = (WiFiUsageRecord.Builder) RecordFactory.createBuilder(RecordType.WIFI_USAGE_RECORD);
        builder.setReceivedBytes(usageHelper.getWifiSessionRx())
                .setTransferredBytes(usageHelper.getWifiSessionTx());
        return builder.build();
    }

    /**
     * Input to buildVpnRecord. All fields go to the builder unchanged, so unset ones arrive as
     * null, false or 0.
     */
    public static class VpnRecordContext {
        public String mHostName;
        public String mTunnelName;
        public String mProvider;
        public String mConnectionSource;
        public String mFailureReason;
        public double mBytesTx;
        public double mBytesRx;
        public boolean mIsConnectionSuccess;
        public double mDuration;
        public long mStartTimStamp;
        public long mEndTimeStamp;
    }

    /**
     * Copies every VPN context field into the builder; none is derived or checked here.
     */
    static VpnRecord buildVpnRecord(VpnRecordContext context) {

        VpnRecord.Builder builder = (VpnRecord.Builder) RecordFactory.createBuilder(RecordType.VPN_RECORD);
        builder.setHostName(context.mHostName)
                .setTunnelName(context.mTunnelName)
                .setProvider(context.mProvider)
                .setConnectionSuccess(context.mIsConnectionSuccess)
                .setFailureReason(context.mFailureReason)
                .setConnectionSource(context.mConnectionSource)
                .setDuration(context.mDuration)
                .setBytesRx(context.mBytesRx)
                .setBytesTx(context.mBytesTx)
                .addStartTimeStamp(context.mStartTimStamp)
                .addEndTimeStamp(context.mEndTimeStamp);
        return builder.build();
    }

    /**
     * Null-tolerant wrapper: a null network list yields null rather than an empty list.
     */
    private static List<NetworkRecord> getNetworkRecordList(List<WiFiNetwork> wiFiNetworks) {
        List<NetworkRecord> networkRecords = null;
        if (wiFiNetworks != null) {
            networkRecords = buildNetworkRecordList(wiFiNetworks);
        }
        return networkRecords;
    }
    /**
     * Reads all networks from the collection held by the NetworkService instance. Returns null
     * when there is no collection or no network list, and otherwise one record per access point.
     */
    public static List<NetworkRecord> getNetworkRecordList(Context mContext) {
        List<NetworkRecord> nwRecords;
        NetworkCollection ntwkColl = NetworkService.getInstance(mContext).getNetworkCollection();
        nwRecords = ntwkColl != null? getNetworkRecordList(ntwkColl.getAllNetworks()):null;
        return nwRecords;
    }

    /**
     * Returns "" only when no accumulator is given; otherwise it returns whatever the accumulator
     * holds under "connectionStatusCode".
     */
    public static String getConnStatusCode(OMAccumulator appAccumulator) {
        String connStatusCode = "";
        if (appAccumulator != null) {
            connStatusCode = appAccumulator.getValue("connectionStatusCode");
        }
        return connStatusCode;
    }

    /**
     * Builds a Kronos record only from AP responses that did not come from the cache; with none
     * left, or no builder, it returns null. themisApResponseList must be non-null because it is
     * iterated without a check. The response is stored as JSON text.
     */
    public static KronosResponseRecord buildKronsRecord(List<ThemisAPResponse> themisApResponseList, long startTimeStamp, long endTimeStamp) {
        KronosResponseRecord ksResRec = null;
        KronosResponseRecord.Builder builder = (KronosResponseRecord.Builder) RecordFactory.createBuilder(RecordType.KRONOS);
        // The JSON is assembled before the builder check, so the full loop runs even when the
        // factory gives no builder.
        JSONObject jsonTCAPRes = getThemisResponse(themisApResponseList);
        if (builder != null) {
            if (jsonTCAPRes != null) {
                builder.addStartTimeStamp(startTimeStamp)
                        .addEndTimeStamp(endTimeStamp);
                ksResRec = builder.addResponse(jsonTCAPRes.toString())
                        .build();
            }
        } else {
            Log.e(TAG, "builder cannot be null");
        }
        return ksResRec;
    }

    /**
     * Returns {"aps": [...]} holding the JSON object of each non-null, non-cached response in list
     * order. Returns null when none qualify, or when a JSONException is caught and logged.
     */
    private static JSONObject getThemisResponse(List<ThemisAPResponse> themisApResponses) {
        JSONObject jsonTCAPRes = null;
        try {
            JSONArray tcapRes = new JSONArray();

            for (ThemisAPResponse apres : themisApResponses) {
                if (apres != null && apres.getSource() != ThemisAPResponse.Source.CACHE) {     // not from cache
                    JSONObject res = apres.getJsonObject();
                    tcapRes.put(res);
                }
            }

            // Example: two responses, one from CACHE, give an array of length 1 and an object with
            // one entry under "aps". Two cached ones give length 0 and a null result.
            if (tcapRes.length() > 0) {        // contains non cached Themis AP Responses
                jsonTCAPRes = new JSONObject();
                jsonTCAPRes.put("aps", tcapRes);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return jsonTCAPRes;
    }
}
