/*
 * Builds a MobileRecord snapshot of the registered cells that Android telephony reports.
 * getMobileRecord first checks for a telephony service, a SIM operator and location permission. It
 * then takes the cell list from a shared phone state listener, or directly from TelephonyManager,
 * and hands it with the listener's SignalStrength to getMobileRecordTelephony. That method sorts
 * registered cells by radio type and turns each into an identity record and a signal record,
 * wrapped in a per-type record with the cell timestamp. The four lists are then combined into one
 * MobileRecord, and one builder per record type, created in the constructor, is reused for every
 * build.
 */
package com.sollevel.demeter;

import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.sollevel.conn.mds.MdsUtil;
import com.sollevel.demeter.record.CDMARecord;
import com.sollevel.demeter.record.CDMASignalRecord;
import com.sollevel.demeter.record.CdmaIdentityRecord;
import com.sollevel.demeter.record.GSMIdentityRecord;
import com.sollevel.demeter.record.GSMRecord;
import com.sollevel.demeter.record.GSMSignalRecord;
import com.sollevel.demeter.record.LteIdentityRecord;
import com.sollevel.demeter.record.LteRecord;
import com.sollevel.demeter.record.LteSignalRecord;
import com.sollevel.demeter.record.MobileRecord;
import com.sollevel.demeter.record.RecordFactory;
import com.sollevel.demeter.record.RecordType;
import com.sollevel.demeter.record.WcdmaIdentityRecord;
import com.sollevel.demeter.record.WcdmaRecord;
import com.sollevel.demeter.record.WcdmaSignalRecord;
import com.sollevel.permissions.RuntimePermissionHelper;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import static com.sollevel.demeter.RecordContextBuilder.*;

/**
 * Each instance keeps its own builders, but the phone state listener is static, so all instances
 * share the one registered on the first getMobileRecord call that passes its checks.
 */
class MobileRecordHelper {

    private static String TAG = "OM.MobileRecordHelper";

    private Context mContext;
    /**
     * Stays null below JELLY_BEAN_MR2, in which case getMobileRecord and createMobileRecord both
     * return null.
     */
    private TelephonyManager mTelephonyManager = null;
    /**
     * Set once and never replaced or unregistered in this class; it is created and registered
     * lazily inside getMobileRecord.
     */
    private static CustomPhoneStateListener sCustomPhoneStateListener;

    /**
     * Builders live as long as the helper and are passed to the RecordContextBuilder build methods
     * on every call, so one builder is reused across cells and across calls.
     */
    private GSMIdentityRecord.Builder mGsmIdentityRecordBuilder;
    private LteIdentityRecord.Builder mLteIdentityeRecordBuilder;
    private WcdmaIdentityRecord.Builder mWcdmaIdentityeRecordBuilder;
    private CdmaIdentityRecord.Builder mCdmaIdentityeRecordBuilder;
    private GSMSignalRecord.Builder mGSMSignalRecordBuilder;
    private LteSignalRecord.Builder mLteSignalRecordBuilder;
    private WcdmaSignalRecord.Builder mWcdmaSignalRecordBuilder;
    private CDMASignalRecord.Builder mCdmaSignalRecordBuilder;
    private GSMRecord.Builder mGSMRecordBuilder;
    private LteRecord.Builder mLteRecordBuilder;
    private WcdmaRecord.Builder mWcdmaRecordBuilder;
    private CDMARecord.Builder mCdmaRecordBuilder;
    private MobileRecord.Builder mMobileRecordBuilder;

    MobileRecordHelper(Context context) {
        mContext = context;
        // The telephony manager is only fetched at JELLY_BEAN_MR2 or later; on older versions
        // every later request for a record yields null.
        if(DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        }

        // The record type passed to createBuilder selects the builder, and each cast below must
        // match the builder type the factory returns for that record type.
        mGsmIdentityRecordBuilder = (GSMIdentityRecord.Builder) RecordFactory.createBuilder(RecordType.GSMIDENTITY);
        mLteIdentityeRecordBuilder = (LteIdentityRecord.Builder) RecordFactory.createBuilder(RecordType.LTEIDENTITY);
        mWcdmaIdentityeRecordBuilder = (WcdmaIdentityRecord.Builder) RecordFactory.createBuilder(RecordType.WCDMAIDENTITY);
        mCdmaIdentityeRecordBuilder = (CdmaIdentityRecord.Builder) RecordFactory.createBuilder(RecordType.CDMAIDENTITY);
        mGSMSignalRecordBuilder = (GSMSignalRecord.Builder) RecordFactory.createBuilder(RecordType.GSMSIGNAL);
        mLteSignalRecordBuilder = (LteSignalRecord.Builder) RecordFactory.createBuilder(RecordType.LTESIGNAL);
        mWcdmaSignalRecordBuilder = (WcdmaSignalRecord.Builder) RecordFactory.createBuilder(RecordType.WCDMASIGNAL);
        mCdmaSignalRecordBuilder = (CDMASignalRecord.Builder) RecordFactory.createBuilder(RecordType.CDMASIGNAL);
        mGSMRecordBuilder = (GSMRecord.Builder) RecordFactory.createBuilder(RecordType.GSM);
        mLteRecordBuilder = (LteRecord.Builder) RecordFactory.createBuilder(RecordType.LTE);
        mWcdmaRecordBuilder = (WcdmaRecord.Builder) RecordFactory.createBuilder(RecordType.WCDMA);
        mCdmaRecordBuilder = (CDMARecord.Builder) RecordFactory.createBuilder(RecordType.CDMA);
        mMobileRecordBuilder = (MobileRecord.Builder) RecordFactory.createBuilder(RecordType.MOBILE);
    }

    /**
     * Only registered cells are used, and cells of any type other than GSM, LTE, WCDMA or CDMA are
     * skipped. A null list still produces a MobileRecord, with four empty lists. Any exception
     * thrown while building, including a NumberFormatException from the LTE token parsing, is
     * logged and turned into a null result rather than a partial record.
     */
    private MobileRecord getMobileRecordTelephony(List<CellInfo> cellInfoList,
                                                  SignalStrength signalStrength){

        MobileRecord mobileRecord = null;
        try {
            List<GSMRecord> gsmRecordList = new ArrayList<GSMRecord>();
            List<LteRecord> lteRecordList = new ArrayList<LteRecord>();
            List<WcdmaRecord> wcdmaRecordList = new ArrayList<WcdmaRecord>();
            List<CDMARecord> cdmaRecordList = new ArrayList<CDMARecord>();

            if (cellInfoList == null) {
                Log.i(TAG, "no cell info");
            } else {
                for (CellInfo cellInfo : cellInfoList) {
                    boolean isRegistered = cellInfo.isRegistered();
                    long timeStamp = cellInfo.getTimeStamp();
                    // Cells the device is not registered on are dropped here, so every list holds
                    // only registered cells.
                    if (isRegistered) {
                        if (cellInfo instanceof CellInfoGsm) {
                            CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                            CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
                            CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
                            gsmRecordList.add(createGsmRecord(timeStamp,
                                    createGSMIdentityRecord(cellIdentityGsm), createGSMSignalRecord(cellSignalStrengthGsm)));
                        } else if (cellInfo instanceof CellInfoLte) {
                            CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                            CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
                            CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();
                            // Only the LTE signal record also receives the whole SignalStrength,
                            // whose text can override the per-cell values.
                            lteRecordList.add(creatLteRecord(timeStamp,
                                    creatLTEIdentityRecord(cellIdentityLte), createLteSignalRecord(cellSignalStrengthLte,signalStrength)));
                        } else if (cellInfo instanceof CellInfoWcdma) {
                            CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                            CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
                            CellSignalStrengthWcdma cellSignalStrengthWcdma = cellInfoWcdma.getCellSignalStrength();

                            wcdmaRecordList.add(creatWcdmaRecord(timeStamp,
                                    createWcdmaIdentityRecord(cellIdentityWcdma), createWcdmaSignalRecord(cellSignalStrengthWcdma)));
                        } else if (cellInfo instanceof CellInfoCdma) {
                            CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
                            CellIdentityCdma cellIdentityCdma = cellInfoCdma.getCellIdentity();
                            CellSignalStrengthCdma cellSignalStrengthCdma = cellInfoCdma.getCellSignalStrength();

                            cdmaRecordList.add(creatCdmaRecord(timeStamp,
                                    createCdmaIdentityRecord(cellIdentityCdma), creatCdmaSignalRecord(cellSignalStrengthCdma)));
                        }
                    }
                }
            }

            // All four lists are passed even when they are empty.
            mobileRecord = createMobileRecord(gsmRecordList,lteRecordList,wcdmaRecordList,cdmaRecordList);

        } catch (Exception ex) {
            Log.e(TAG, "Exception", ex.getMessage());
            return null;
        }

        return mobileRecord;
    }

    /**
     * Returns null when there is no telephony manager, when the SIM operator string is null or
     * empty, or when location permission is missing. These checks run before the listener is
     * touched, so the listener is not registered until a call passes all three.
     */
    public MobileRecord getMobileRecord(){

        if(mTelephonyManager == null){
            return null;
        }
        if (StringUtil.isNullOrEmpty(mTelephonyManager.getSimOperator())) {
            return null;
        }

        if (!RuntimePermissionHelper.getInstance(mContext).hasLocationPermission()) {
            return null;
        }

        if (sCustomPhoneStateListener == null) {
            sCustomPhoneStateListener = new CustomPhoneStateListener(mContext);
            // Because the field is static, this registration happens once for all instances; the
            // second argument is the event mask handed to listen.
            mTelephonyManager.listen(sCustomPhoneStateListener, 1296);
        }

        List<CellInfo> cellInfoList = null;
        // The listener's cell list is preferred. When it is null or empty, a fresh getAllCellInfo
        // query is made instead; a null result from that query is handled in
        // getMobileRecordTelephony.
        if (sCustomPhoneStateListener.getCurrentCellInfo() == null || sCustomPhoneStateListener.getCurrentCellInfo().isEmpty()) {
            cellInfoList = mTelephonyManager.getAllCellInfo();
        } else {
            cellInfoList = sCustomPhoneStateListener.getCurrentCellInfo();
        }

        // A null value here is handled by createLteSignalRecord, which then falls back to per-cell
        // values.
        SignalStrength signalStrength = sCustomPhoneStateListener.getSignalStrength();

        return getMobileRecordTelephony(cellInfoList, signalStrength);
    }

    /**
     * Unlike the other create methods this one is protected, so a subclass can change how GSM
     * identities are mapped.
     */
    protected GSMIdentityRecord createGSMIdentityRecord(CellIdentityGsm cellIdentity){
        GsmIdentityContext gsmIdentityContext = new GsmIdentityContext();
        gsmIdentityContext.mCellId = cellIdentity.getCid();
        gsmIdentityContext.mAreaCode = cellIdentity.getLac();
        gsmIdentityContext.mCountryCode = cellIdentity.getMcc();
        gsmIdentityContext.mNetworkCode =  cellIdentity.getMnc();

       return buildGSMIdentityRecord(mGsmIdentityRecordBuilder, gsmIdentityContext);
    }

    /**
     * Both mAreaCode and mTrackingAreaCode receive the TAC, since an LTE cell identity carries a
     * TAC rather than a LAC.
     */
    private LteIdentityRecord creatLTEIdentityRecord(CellIdentityLte cellIdentity){
        LteIdentityContext lteIdentityContext = new LteIdentityContext();
        lteIdentityContext.mCellId = cellIdentity.getCi();
        lteIdentityContext.mAreaCode = cellIdentity.getTac();
        lteIdentityContext.mCountryCode = cellIdentity.getMcc();
        lteIdentityContext.mNetworkCode =  cellIdentity.getMnc();
        lteIdentityContext.mPhysicalCellId = cellIdentity.getPci();
        lteIdentityContext.mTrackingAreaCode = cellIdentity.getTac();
        // getEarfcn exists only from Android N; below it Integer.MAX_VALUE is stored, the value
        // Android uses for an unavailable cell field.
        if(DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.N){
            lteIdentityContext.mEarfcn = cellIdentity.getEarfcn();
        } else{
            lteIdentityContext.mEarfcn = Integer.MAX_VALUE;
        }
        return buildLteIdentityRecord(mLteIdentityeRecordBuilder, lteIdentityContext);
    }

    private WcdmaIdentityRecord createWcdmaIdentityRecord(CellIdentityWcdma cellIdentity){
        WcdmaIdentityContext wcdmaIdentityContext = new WcdmaIdentityContext();
        wcdmaIdentityContext.mCellId = cellIdentity.getCid();
        wcdmaIdentityContext.mAreaCode = cellIdentity.getLac();
        wcdmaIdentityContext.mCountryCode = cellIdentity.getMcc();
        wcdmaIdentityContext.mNetworkCode =  cellIdentity.getMnc();
        wcdmaIdentityContext.mScramblingCode = cellIdentity.getPsc();

        return buildWcdmaIdentityRecord(mWcdmaIdentityeRecordBuilder, wcdmaIdentityContext);
    }

    /**
     * CDMA identities carry base station, network and system IDs plus base station latitude and
     * longitude instead of MCC, MNC and area code.
     */
    private CdmaIdentityRecord createCdmaIdentityRecord(CellIdentityCdma cellIdentity){
        CdmaIdentityContext cdmaIdentityContext = new CdmaIdentityContext();
        cdmaIdentityContext.mBaseStationId = cellIdentity.getBasestationId();
        cdmaIdentityContext.mNetworkId =  cellIdentity.getNetworkId();
        cdmaIdentityContext.mSystemId =  cellIdentity.getSystemId();
        cdmaIdentityContext.mLatitude = cellIdentity.getLatitude();
        cdmaIdentityContext.mLongitude = cellIdentity.getLongitude();

        return buildCdmaIdentityRecord(mCdmaIdentityeRecordBuilder, cdmaIdentityContext);
    }

    /**
     * Accepts the general CellSignalStrength type, so it relies only on getDbm, getLevel and
     * getAsuLevel.
     */
    private GSMSignalRecord createGSMSignalRecord(CellSignalStrength cellSignalStrengthGsm){
        GsmSignalContext gsmSignalContext = new GsmSignalContext();
        gsmSignalContext.mSignalStrength =  cellSignalStrengthGsm.getDbm();
        gsmSignalContext.mSignalLevel =  cellSignalStrengthGsm.getLevel();
        gsmSignalContext.mAsuSignalLevel = cellSignalStrengthGsm.getAsuLevel();

        return buildGSMSignalRecord(mGSMSignalRecordBuilder, gsmSignalContext);
    }

    /**
     * Tokens 8 to 11 of the SignalStrength text, split on single spaces, are used for the
     * strength, RSRP, RSRQ and RSSNR. Each is used only when the text has no labelled fields
     * (no '=') and has enough tokens; otherwise
     * the value comes from the per-cell LTE object. For example, 12 tokens fill all four values,
     * while 10 tokens fill only the strength and RSRP.
     */
    private LteSignalRecord createLteSignalRecord(CellSignalStrengthLte cellSignalStrengthLte, SignalStrength signalStrength){
        LteSignalContext lteSignalContext = new LteSignalContext();

        // Values are read from fixed token positions of SignalStrength.toString() when present
        String strength = signalStrength != null ? signalStrength.toString() : "";
        // Text containing '=' is treated as the labelled format and yields no tokens, which forces
        // every value below onto the per-cell path. A null signalStrength yields a single token,
        // below every threshold, so all per-cell fallbacks apply there too.
        String result[] = strength.contains("=") ? new String[0] : strength.split(" ");
        if (result.length >= 9) {
            // A non-numeric token throws NumberFormatException, which getMobileRecordTelephony
            // catches before returning null for the whole mobile record.
            lteSignalContext.mSignalStrength = Integer.valueOf(result[8]);
        } else {
            lteSignalContext.mSignalStrength =  cellSignalStrengthLte.getDbm();
        }

        // Level and ASU always come from the per-cell object, whatever the text holds.
        lteSignalContext.mSignalLevel =  cellSignalStrengthLte.getLevel();
        lteSignalContext.mAsuSignalLevel = cellSignalStrengthLte.getAsuLevel();
        if (result.length >= 10) {
            lteSignalContext.mRsrp = Integer.valueOf(result[9]);
        } else {
            // Below O with too few tokens, mRsrp is not assigned and keeps the context's initial
            // value, whereas RSRQ and RSSNR get Integer.MAX_VALUE in the same case.
            if(DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.O) {
                lteSignalContext.mRsrp = cellSignalStrengthLte.getRsrp();
            }
        }
        if (result.length >= 11) {
            lteSignalContext.mRsrq = Integer.valueOf(result[10]);
        } else {
            if(DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.O) {
                lteSignalContext.mRsrq = cellSignalStrengthLte.getRsrq();
            } else{
                lteSignalContext.mRsrq = Integer.MAX_VALUE;
            }
        }
        // With 11 tokens, indices 8 to 10 fill strength, RSRP and RSRQ. RSSNR then comes from
        // getRssnr on O or later, and is Integer.MAX_VALUE otherwise.
        if (result.length >= 12) {
            lteSignalContext.mRssnr = Integer.valueOf(result[11]);
        } else{
            if(DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.O) {
                lteSignalContext.mRssnr = cellSignalStrengthLte.getRssnr();
            } else{
                lteSignalContext.mRssnr = Integer.MAX_VALUE;
            }
        }
        // Logged after all fallbacks are applied, so these are the values that go into the record.
        Log.i(TAG, String.format("SignalStrength %d,   Rsrp %d, Rsrq %d, Rssnr %d", lteSignalContext.mSignalStrength, lteSignalContext.mRsrp, lteSignalContext.mRsrq, lteSignalContext.mRssnr));

        return buildLteSignalRecord(mLteSignalRecordBuilder, lteSignalContext);
    }

    private WcdmaSignalRecord createWcdmaSignalRecord(CellSignalStrengthWcdma cellSignalStrengthWcdma){
        WcdmaSignalContext wcdmaSignalContext = new WcdmaSignalContext();
        wcdmaSignalContext.mSignalStrength =  cellSignalStrengthWcdma.getDbm();
        wcdmaSignalContext.mSignalLevel =  cellSignalStrengthWcdma.getLevel();
        wcdmaSignalContext.mAsuSignalLevel = cellSignalStrengthWcdma.getAsuLevel();

        return buildWcdmaSignalRecord(mWcdmaSignalRecordBuilder, wcdmaSignalContext);
    }

    /**
     * All four per-type record methods share this shape: the CellInfo timestamp plus identity and
     * signal records already built by the caller.
     */
    private GSMRecord createGsmRecord(long mTimeStamp, GSMIdentityRecord mIdentityRecord, GSMSignalRecord mSignalRecord) {

        GsmRecordContext gsmRecordContext = new GsmRecordContext();
        gsmRecordContext.mTimeStamp = mTimeStamp;
        gsmRecordContext.mIdentityRecord = mIdentityRecord;
        gsmRecordContext.mSignalRecord = mSignalRecord;
        return buildGSMRecord(mGSMRecordBuilder, gsmRecordContext);
    }

    private LteRecord creatLteRecord(long mTimeStamp, LteIdentityRecord mIdentityRecord, LteSignalRecord mSignalRecord) {

        LteRecordContext lteRecordContext = new LteRecordContext();
        lteRecordContext.mTimeStamp = mTimeStamp;
        lteRecordContext.mIdentityRecord = mIdentityRecord;
        lteRecordContext.mSignalRecord = mSignalRecord;
        return buildLteRecord(mLteRecordBuilder, lteRecordContext);
    }

    private WcdmaRecord creatWcdmaRecord(long mTimeStamp, WcdmaIdentityRecord mIdentityRecord, WcdmaSignalRecord mSignalRecord) {

        WcdmaRecordcontext wcdmaRecordcontext = new WcdmaRecordcontext();
        wcdmaRecordcontext.mTimeStamp = mTimeStamp;
        wcdmaRecordcontext.mIdentityRecord = mIdentityRecord;
        wcdmaRecordcontext.mSignalRecord = mSignalRecord;
        return buildWcdmaRecord(mWcdmaRecordBuilder, wcdmaRecordcontext);
    }

    private CDMARecord creatCdmaRecord(long mTimeStamp, CdmaIdentityRecord mIdentityRecord, CDMASignalRecord mSignalRecord) {

        CdmaRecordContext cdmaRecordContext = new CdmaRecordContext();
        cdmaRecordContext.mTimeStamp = mTimeStamp;
        cdmaRecordContext.mIdentityRecord = mIdentityRecord;
        cdmaRecordContext.mSignalRecord = mSignalRecord;
        return buildCdmaRecord(mCdmaRecordBuilder, cdmaRecordContext);
    }

    /**
     * The CDMA and EV-DO dBm and level values go to separate fields; the CDMA Ec/Io lands in
     * mEVDbSignalLevel and the EV-DO SNR in mSignalNoiceRatio.
     */
    private CDMASignalRecord creatCdmaSignalRecord(CellSignalStrengthCdma cellSignalStrengthCdma){
        CdmaSignalContext cdmaSignalContext = new CdmaSignalContext();
        cdmaSignalContext.mSignalStrength = cellSignalStrengthCdma.getCdmaDbm();
        cdmaSignalContext.mEVSignalStrength = cellSignalStrengthCdma.getEvdoDbm();
        cdmaSignalContext.mSignalLevel = cellSignalStrengthCdma.getCdmaLevel();
        cdmaSignalContext.mEVSignalLevel = cellSignalStrengthCdma.getEvdoLevel();
        cdmaSignalContext.mEVDbSignalLevel = cellSignalStrengthCdma.getCdmaEcio();
        cdmaSignalContext.mSignalNoiceRatio = cellSignalStrengthCdma.getEvdoSnr();

       return  buildCdmaSignalRecord(mCdmaSignalRecordBuilder, cdmaSignalContext);
    }

    /**
     * Returns null without a telephony manager; otherwise it adds network-wide fields to the
     * per-type cell lists.
     */
    private MobileRecord createMobileRecord(List<GSMRecord> mGSMRecordList, List<LteRecord> mLteRecordList, List<WcdmaRecord> mWcdmaRecordList, List<CDMARecord> mCdmaRecordList) {
        if(mTelephonyManager == null) return  null;
        MobileRecordContext mobileRecordContext = new MobileRecordContext();

        // Roaming is stored as 1 when the network reports roaming and 0 otherwise.
        mobileRecordContext.mRoamingValue = mTelephonyManager.isNetworkRoaming()? 1 : 0;
        String mobileIdentifier = mTelephonyManager.getNetworkOperator() ;
        // The network operator string (MCC plus MNC) is trimmed and stored only when non-empty;
        // otherwise the carrier number is left unset.
        if (!StringUtil.isNullOrEmpty(mobileIdentifier)) {
            mobileRecordContext.mMobileCarrierNumber = mobileIdentifier.trim();
        }

        mobileRecordContext.mGSMRecordList = mGSMRecordList;
        mobileRecordContext.mLteRecordList = mLteRecordList;
        mobileRecordContext.mWcdmaRecordList = mWcdmaRecordList;
        mobileRecordContext.mCdmaRecordList = mCdmaRecordList;
        // Radio technology is taken from MdsUtil using the stored context, not derived from the
        // cell lists.
        mobileRecordContext.mRadioTechnology = MdsUtil.getDetailedNetworkClass(mContext);

        return buildMobileRecord(mMobileRecordBuilder, mobileRecordContext);
    }

}
