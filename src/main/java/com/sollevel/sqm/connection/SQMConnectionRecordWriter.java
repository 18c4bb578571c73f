/*
 * Builds SQM connection records for Wi-Fi sessions from accumulator trees and hands them to
 * SQMDataCollector. createWifiStartRecord fills one shared SQMWifiConnectionRecord from the
 * connection accumulator and its NetworkInfo, DHCPInfo, AmIOnTrace and AuthTrace children. It then
 * writes one start record per child of the Authentication accumulator, or a single record when
 * that accumulator is absent. Diagnostic traces gather in a shared SQMDiagnosticsRecord, whether
 * they come through the ISQMDiagnosticsHelper methods or from child accumulators; that record is
 * attached when it holds an error and is cleared after each start write. The stop methods fill
 * either the same shared record or, for getWifiStopRecord, a fresh one with stop-stage fields.
 */
package com.sollevel.sqm.connection;

import android.content.Context;
import android.util.Base64;

import com.sollevel.R;
import com.sollevel.accumulator.AbstractAccumulator;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.data.UserPref;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.sqm.ISQMDiagnosticsHelper;
import com.sollevel.sqm.SQMDataCollector;
import com.sollevel.sqm.SQMHelper;
import com.sollevel.util.ConversionUtil;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.TimeUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class SQMConnectionRecordWriter implements ISQMDiagnosticsHelper {

    private static final String TAG = "SMC.SQMConnectionRecordWriter";

    /**
     * Collects link, IP, AmIOn, authentication and error traces between writes.
     * writeWifiStartRecord empties it after each start record, so its contents belong to the
     * record being built.
     */
    private SQMDiagnosticsRecord mDiagnosticsRecord = new SQMDiagnosticsRecord();
    /**
     * Shared between start and stop calls. createWifiStartRecord clears and refills it, while the
     * stop overloads write it without clearing, so stop records carry over any start attributes
     * they do not overwrite.
     */
    private SQMWifiConnectionRecord mSqmWifiRecord = new SQMWifiConnectionRecord();

    /**
     * Used to reach the connection manager, preferences, config, data collector and resources.
     */
    private Context mContext;

    SQMConnectionRecordWriter(Context context) {
        mContext = context;
    }

    // implements of ISQMDiagnosticsHelper
    @Override
    public void addAuthLoginUrlTrace(String url) {
    }

    // implements of ISQMDiagnosticsHelper
    @Override
    public void addAuthDiscoveryAttemptTrace(String url, String postData) {
        mDiagnosticsRecord.addAuthDiscoveryAttemptTrace(url, postData);
    }

    // implements of ISQMDiagnosticsHelper
    @Override
    public void addAuthLoginPollTrace(String url, String response) {
        mDiagnosticsRecord.addAuthLoginPollTrace(url, response);
    }

    // implements of ISQMDiagnosticsHelper
    @Override
    public void addErrorTrace(String code, String detail) {
        mDiagnosticsRecord.addErrorTrace(code, detail);
    }

    // implements of ISQMDiagnosticsHelper
    @Override
    public void addAmIOnTrace(String url, String userAgent, String responseData, int statusCode,
                              boolean proxyUsed) {
        ConnectionManagerSM connMgr = ConnectionManagerSM.getInstance(mContext);
        // The trace is classified by the connection state at the moment this method runs.
        // Connected Wi-Fi gives a post-auth trace, and a network needing login or a login in
        // progress gives a pre-auth trace. In any other state the trace is dropped.
        if (connMgr.isWifiConnected()) {
            addPostAuthAmIOnTrace(url, userAgent, responseData, statusCode, proxyUsed);
        }
        else if (connMgr.isWifiRequiresLogin() || connMgr.isLoggingIn()) {
            addPreAuthAmIOnTrace(url, userAgent, responseData, statusCode, proxyUsed);
        }

    }

    // implements of ISQMDiagnosticsHelper
    @Override
    public void setGisReplyMessage(String value) {
        // The reply is wrapped as CDATA so markup inside it stays text in the XML record.
        String compound = addCDataTags(value);
        mSqmWifiRecord.setAttribute("gisReplyMessage", compound);
    }

    private void addAcquiringIPTrace(String nic, String dns, String dhcp, String gateway) {
        mDiagnosticsRecord.addAcquiringIPTrace(nic, dns, dhcp, gateway);
    }

    private static final String CDataStart = "<![CDATA[";
    private static final String CDataEnd = "]]>";

    /*
     * A CDATA segment must not contain an embedded "]]>" (or it will be
     * accidentally terminated and subsequent data processed as XML - Bad Karma!!).
     * In this method, if the passed in string contains an occurrence of "]]>",
     * we need to break them into multiple CDATA segments.
     */

    private String addCDataTags(String input) {
        ArrayList<String> segments = new ArrayList<String>();
        int pos;
        // input must be non-null, since copying a null String throws NullPointerException.
        String str = new String(input);

        // Each "]]>" found is cut after its first ']' so no segment holds the full terminator. For
        // "a]]>b", pos is 1 and cpos is 2, which gives "<![CDATA[a]]]>" and leaves "]>b"; that
        // tail has no terminator and becomes "<![CDATA[]>b]]>". A parser joins both back to
        // "a]]>b".
        while ((pos = str.indexOf(CDataEnd)) >= 0) {
            int cpos = pos + 1;
            segments.add(CDataStart + str.substring(0, cpos) + CDataEnd);
            str = str.substring(cpos);
        }
        // Skipping an empty tail avoids an empty CDATA block, so an empty input yields an empty
        // string rather than "<![CDATA[]]>".
        if (str.length() > 0) {
            segments.add(CDataStart + str + CDataEnd);
        }

        StringBuilder sb = new StringBuilder();
        for (String s : segments) {
            sb.append(s);
        }
        return sb.toString();
    }

    private void addPostAuthAmIOnTrace(String url, String userAgent, String responseData,
                                       int statusCode, boolean proxyUsed) {
        mDiagnosticsRecord.addPostAuthAmIOnTrace(url, userAgent, responseData, statusCode, proxyUsed);
    }

    private void addPreAuthAmIOnTrace(String url, String userAgent, String responseData,
                                      int statusCode, boolean proxyUsed) {
        mDiagnosticsRecord.addPreAuthAmIOnTrace(url, userAgent, responseData, statusCode, proxyUsed);
    }

    void createWifiStartRecord(OMAccumulator acc, WiFiNetwork network,
                               final SQMHelper.SQMRecordType recordType, String latLong, String source) {

        // A null accumulator writes nothing and leaves both shared records untouched. network must
        // be non-null, because its SSID is read below and its BSSID and signal level are read when
        // NetworkInfo exists.
        if (acc == null) {
            Log.e(TAG, "Accumulator is null!");
            return;
        }
        // Order matters: addCommonFields clears the record, so every later setter must run after
        // it.
        addCommonFields(mSqmWifiRecord, acc);
        addNetworkInfoFields(mSqmWifiRecord, acc, network);
        mSqmWifiRecord.setAttribute("connectReason", acc
                .getValue("connectReason"));
        mSqmWifiRecord.setAttribute("locClass", acc.getValue("locClass"));
        mSqmWifiRecord.setAttribute("baseSessionId", acc
                .getValue("baseSessionId"));
        // Index 0 marks the start stage; formatWifiStopRecord writes index 1.
        mSqmWifiRecord.setAttribute("index", "0");
        addLocationFields(mSqmWifiRecord, latLong, source);
        addWiFiDetailsFields(mSqmWifiRecord, acc);
        // sessionId starts as the base session id and is replaced for each authentication attempt
        // by addAuthFields.
        mSqmWifiRecord
                .setAttribute("sessionId", acc.getValue("baseSessionId"));
        mSqmWifiRecord.setAttribute("connectionStatus", acc
                .getValue("connectionStatus"));
        // Kept in a local so the same value is both stored and logged. When authentication
        // children exist, addAuthFields replaces it in each record.
        String statusCode = acc.getValue("connectionStatusCode");
        mSqmWifiRecord.setAttribute("connectionStatusCode", statusCode);
        mSqmWifiRecord.setAttribute("endTime", acc
                .getValue("ConnectionEndTime"));
        // add additional attributes
        addAcquiringIPTrace(acc);
        // These trace copies land in mDiagnosticsRecord. Each start write clears that record, so
        // traces gathered here can only appear in the first record written below.
        addAmIOnTrace(acc);
        addAuthTrace(acc);

        // Read once so the same SSID tags the log lines of every record written below.
        String ssid = network.getSSID();
        logSQMCode(statusCode, ssid);

        // Copy ErrorTrace and AuthTrace from authentication accumulator
        OMAccumulator authAcc = acc.getAccumulator("Authentication");
        // One start record is written per child of the Authentication accumulator, each after
        // addAuthData has laid that attempt's fields over the shared record.
        if (authAcc != null) {
            List<AbstractAccumulator> authAccData = authAcc.getList();
            Iterator<AbstractAccumulator> iter = authAccData.iterator();
            while (iter.hasNext()) {
                OMAccumulator authAccChild = (OMAccumulator) iter.next();
                this.addAuthData(acc, mSqmWifiRecord, authAccChild, ssid);

                // For a cancelled connection only the final attempt is marked. Its status becomes
                // "0" with USER_CANCELLED_OPERATION as the code, set after addAuthData so these
                // values replace the child's own.
                if (recordType == SQMHelper.SQMRecordType.CANCEL && !iter.hasNext()) // last
                // AuthAcc
                // child
                {
                    mSqmWifiRecord.setAttribute("connectionStatus", "0");
                    mSqmWifiRecord.setAttribute("connectionStatusCode", String
                            .valueOf(ErrorCode.USER_CANCELLED_OPERATION));
                    mSqmWifiRecord.setAttribute("ConnectionEndTime", acc
                            .getValue("ConnectionEndTime"));
                }
                // The write sits inside the loop, so three children yield three records and an
                // empty list yields none.
                writeWifiStartRecord(mSqmWifiRecord);
            }
        }
        else {
            // Without authentication data, diagnostics are attached only when they contain an
            // error, and then only if their string form is non-empty.
            if (mDiagnosticsRecord.hasError()) {
                String diagnostics = mDiagnosticsRecord.toString();
                if (diagnostics.length() > 0) {
                    mSqmWifiRecord.setAttribute("connectionDiagnostics", diagnostics);
                }
            }
            writeWifiStartRecord(mSqmWifiRecord);
        }
    }

    private void logSQMCode(String sqmCode, String ssid) {
        // Null and empty codes are not logged.
        if (!StringUtil.isNullOrEmpty(sqmCode)) {
            Log.i(TAG, "SQM_CODE : ", ssid, " - ", sqmCode);
        }
    }

    private void addCommonFields(SQMConnectionRecord rec, final OMAccumulator acc) {
        // Clearing drops every attribute of the previous record before the start-stage fields are
        // set.
        rec.clear();

        Config config = Config.getInstance(mContext);

        rec.setAttribute("stage", "start");
        rec.setAttribute("startTime", acc.getValue("ConnectionStartTime"));
        rec.setAttribute("sdkVersion", acc.getValue("sdkVersion"));

        String clientIdValue = acc.getValue("clientId");
        // When the accumulator has no client id or holds "00000", the stored preference id is used
        // instead. If that is also "00000", the accumulator value is kept, even if it is null.
        if (clientIdValue == null || clientIdValue.equals("00000")) {
            ApplicationPrefs applicationPrefs = ApplicationPrefs.getInstance(mContext);
            String clientID = applicationPrefs.getClientID();
            if (!clientID.equals("00000")) {
                clientIdValue = clientID;
            }
        }

        rec.setAttribute("clientId", clientIdValue);

        String userIdValue = acc.getValue("userId");
        if (userIdValue == null || userIdValue.equals("cid-00000")) {
            UserPref userPref = UserPref.getInstance(mContext);
            String userName = userPref.getUserName();
            String domain = userPref.getDomain();

            if (domain.length() > 0)
                userIdValue = userName + '@' + domain;

        }
        rec.setAttribute("userId", userIdValue);

        String clientIDTimeStamp = UserPref.getInstance(mContext).getClientIDTimestamp();
        rec.setAttribute("timestamp", clientIDTimeStamp);

        rec.setAttribute("companyid", config.getCompanyID());
        rec.setAttribute("profileId", config.getProfileID());

    }

    private void addNetworkInfoFields(SQMWifiConnectionRecord rec, final OMAccumulator acc, WiFiNetwork network) {
        OMAccumulator networkInfo = acc
                .getAccumulator("NetworkInfo");
        // Without NetworkInfo the record gets none of these fields and no link trace is added, yet
        // the start record is still written.
        if (networkInfo == null) {
            Log.e(TAG, "NetworkInfoAccumulator is null!");
            return;
        }

        rec.setAttribute("clientMacAddress", networkInfo
                .getValue("clientMacAddress"));
        rec.setAttribute("accessPointMacAddress", network.mBssid);
        rec.setAttribute("securityMode", networkInfo.getValue("securityMode"));

        rec.setAttribute("ssid", networkInfo.getValue("ssid"));

        // The signal level is converted from dBm to a percentage by ConversionUtil and stored as a
        // decimal string.
        int signalStrength = ConversionUtil.convertWifiDbmToPercentage(network.getSignalLevel());
        rec.setAttribute("signalStrength", String.valueOf(signalStrength));

        String ssid = networkInfo.getValue("ssid");
        mDiagnosticsRecord.addLinkTrace(ssid, network.getSignalLevel(), networkInfo
                .getValue("securityMode"), networkInfo.getValue(network.mBssid));

        // These three values may be replaced for each authentication attempt by addNwRecordInfo.
        rec.setAttribute("accessProcedure", networkInfo
                .getValue("accessProcedure"));
        rec.setAttribute("authMethod", networkInfo.getValue("authMethod"));
        rec.setAttribute("directoryId", networkInfo.getValue("directoryId"));
    }

    private void addLocationFields(SQMWifiConnectionRecord rec, String latLong, String source) {
        rec.setAttribute("latlong", latLong);
        rec.setAttribute("source", source);
    }

    /**
     * Returns true if this is a debug build, false otherwise.
     * 
     * @return boolean
     */
    private static boolean isDebugBuild(Context context) {
        return context != null && !context.getResources().getBoolean(R.bool.production_build);
    }

    private void addWiFiDetailsFields(SQMWifiConnectionRecord rec, final OMAccumulator acc) {
        // Read directly from the connection accumulator, not from NetworkInfo.
        rec.setAttribute("linkSpeed", acc.getValue("linkSpeed"));
        rec.setAttribute("frequency", acc.getValue("frequency"));
    }

    @SuppressWarnings("unchecked")
    private void addAcquiringIPTrace(final OMAccumulator acc) {
        // Every DHCPInfo child gives one acquiring-IP trace; a null list or a null entry adds
        // nothing.
        List<OMAccumulator> alist = acc.getAllAccumulators("DHCPInfo");

        if (alist != null) {
            for (OMAccumulator dhcpInfo : alist) {
                if (dhcpInfo != null)
                    addAcquiringIPTrace(dhcpInfo.getValue("NIC"), dhcpInfo.getValue("DNS1"),
                            dhcpInfo.getValue("DHCP"), dhcpInfo.getValue("Gateway"));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void addAmIOnTrace(final OMAccumulator acc) {
        List<OMAccumulator> alist = acc.getAllAccumulators("AmIOnTrace");

        if (alist != null) {
            for (OMAccumulator amIOnTrace : alist) {
                if (amIOnTrace != null) {
                    String url = amIOnTrace.getValue("URL");
                    String responseData = amIOnTrace.getValue("ResponseData");
                    String userAgent = amIOnTrace.getValue("UserAgent");

                    // StatusCode must hold a decimal integer, as Integer.parseInt throws
                    // NumberFormatException for a missing or malformed value.
                    int statusCode = Integer.parseInt(amIOnTrace.getValue("StatusCode"));

                    // parseBoolean is true only for "true" in any letter case; null or any other
                    // text gives false.
                    boolean proxyUsed = Boolean.parseBoolean(amIOnTrace.getValue("ProxyUsed"));
                    // Routed through the public overload, so each stored trace is classified as
                    // pre-auth or post-auth by the current connection state, not the state when it
                    // was recorded.
                    addAmIOnTrace(url, userAgent, responseData, statusCode, proxyUsed);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void addAuthTrace(final OMAccumulator acc) {
        // Used both on the connection accumulator and on each authentication child, so an
        // attempt's AuthTrace entries join the shared diagnostics.
        List<OMAccumulator> alist = acc
                .getAllAccumulators("AuthTrace");

        if (alist != null) {
            for (OMAccumulator authTrace : alist) {
                if (authTrace != null) {
                    String authMethod = authTrace.getValue("AuthMethod");
                    String dirId = authTrace.getValue("DirID");
                    String userAgent = authTrace.getValue("UserAgent");
                    addAuthenticationTrace(authMethod, dirId, userAgent);
                }
            }
        }
    }

    private void addAuthenticationTrace(String authMethod, String dirId, String userAgent) {
        mDiagnosticsRecord.addAuthenticationTrace(authMethod, dirId, userAgent);
    }

    private void addAuthData(OMAccumulator acc, SQMWifiConnectionRecord rec, AbstractAccumulator abstractData, String ssid) {
        // Any exception while copying is logged and swallowed, so the caller still writes the
        // record with whatever fields were set before it.
        try {
            // Add authentication fields if any
            if (abstractData != null && abstractData instanceof OMAccumulator) {
                OMAccumulator authAcc = (OMAccumulator) abstractData;
                this.addAuthFields(rec, authAcc, acc, ssid);
                addAuthLoginURLTrace(authAcc);
                addAuthLoginPollTrace(authAcc);
                addAuthTrace(authAcc);
                addErrorTrace(authAcc);

                // Diagnostics are attached after this attempt's traces are added, so the record
                // carries every trace gathered since the last write.
                if (mDiagnosticsRecord.hasError()) {
                    String diagnostics = mDiagnosticsRecord.toString();
                    if (diagnostics.length() > 0) {
                        rec.setAttribute("connectionDiagnostics", diagnostics);
                    }
                }
            } else {
                Log.e(TAG, "Invalid AuthAccumulator");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void addAuthFields(SQMWifiConnectionRecord rec, final OMAccumulator authAcc, final OMAccumulator acc, String ssid) {

        // The child's access procedure, auth method and directory id replace the NetworkInfo
        // values set earlier.
        addNwRecordInfo(rec, authAcc);
        rec.setAttribute("connectionStatus", authAcc
                .getValue("connectionStatus"));

        String sqmStatus = getConnectionStatusCode(authAcc, acc);
        rec.setAttribute("connectionStatusCode", sqmStatus);
        rec.setAttribute("endTime", authAcc
                .getValue("ConnectionEndTime"));
        logSQMCode(sqmStatus, ssid);

        //copied from AuthFields included in AuthAccumulator
        String loginUrl = authAcc.getValue("loginUrl");
        // Each optional field is set to "" when missing rather than skipped. The record is reused
        // across attempts, and a skipped field would keep the previous attempt's value. The login
        // URL is stored Base64-encoded.
        if (!StringUtil.isNullOrEmpty(loginUrl)) {
            rec.setAttribute("loginUrl", encodeURL(loginUrl));
        } else {
            rec.setAttribute("loginUrl", "");
        }

        String locationId = authAcc.getValue("locationId");
        if (!StringUtil.isNullOrEmpty(locationId)) {
            rec.setAttribute("locationId", locationId);
        } else {
            rec.setAttribute("locationId", "");
        }

        String locationDesc = authAcc.getValue("locationDescription");
        if (!StringUtil.isNullOrEmpty(locationDesc)) {
            rec.setAttribute("locationDescription", locationDesc);
        } else {
            rec.setAttribute("locationDescription", "");
        }

        String loginString = authAcc.getValue("NAIString");
        if (!StringUtil.isNullOrEmpty(loginString)) {
            rec.setAttribute("loginString", loginString);
        } else {
            rec.setAttribute("loginString", "");
        }

        // Copied as is, even when null, with no fallback to the base session id.
        rec.setAttribute("sessionId", authAcc.getValue("sessionId"));
    }

    private void addNwRecordInfo(SQMWifiConnectionRecord rec, final OMAccumulator acc) {
        rec.setAttribute("accessProcedure", acc
                .getValue("accessProcedure"));
        rec.setAttribute("authMethod", acc.getValue("authMethod"));
        rec.setAttribute("directoryId", acc.getValue("directoryId"));
    }

    private String getConnectionStatusCode(final OMAccumulator authAcc, final OMAccumulator acc) {
        String sqmStatus;
        // an override on the connection accumulator replaces the authentication status code
        String connectionStatusCodeOverride = acc
                .getValue("ConnectionStatusCodeOverride");
        // A non-empty ConnectionStatusCodeOverride on the connection accumulator wins for every
        // attempt. Null or empty falls back to the attempt's own connectionStatusCode.
        if (StringUtil.isNullOrEmpty(connectionStatusCodeOverride)) {
            sqmStatus = authAcc.getValue("connectionStatusCode");
        }
        else {
            sqmStatus = connectionStatusCodeOverride;
        }
        return sqmStatus;
    }

    private static String encodeURL(String url) {
        // Null is encoded as the text "<null>", so a null URL still yields a non-empty field.
        if (url == null) {
            url = "<null>";
        }
        // getBytes uses the platform default charset, and NO_WRAP keeps the result on one line;
        // for example, "abc" becomes "YWJj".
        String b64val = Base64.encodeToString(url.getBytes(), Base64.NO_WRAP);
        return b64val;
    }

    @SuppressWarnings("unchecked")
    private void addAuthLoginURLTrace(OMAccumulator authAcc) {
        // Each non-null AuthLoginURLTrace child passes its URL to the interface method.
        List<OMAccumulator> alist = authAcc
                .getAllAccumulators("AuthLoginURLTrace");
        if (alist != null) {
            for (OMAccumulator authLoginUrlTrace : alist) {
                if (authLoginUrlTrace != null) {
                    String url = authLoginUrlTrace.getValue("URL");
                    addAuthLoginUrlTrace(url);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void addAuthLoginPollTrace(OMAccumulator authAcc) {
        // Each non-null AuthLoginPollTrace child adds its URL and response to the diagnostics.
        List<OMAccumulator> alist = authAcc
                .getAllAccumulators("AuthLoginPollTrace");
        if (alist != null) {
            for (OMAccumulator authLoginPollTrace : alist) {
                if (authLoginPollTrace != null) {
                    String url = authLoginPollTrace.getValue("URL");
                    String resp = authLoginPollTrace.getValue("Resp");
                    addAuthLoginPollTrace(url, resp);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void addErrorTrace(OMAccumulator authAcc) {
        // Each non-null ErrorTrace child adds its code and detail, which is what makes hasError
        // true for later checks.
        List<OMAccumulator> alist = authAcc
                .getAllAccumulators("ErrorTrace");
        if (alist != null) {
            for (OMAccumulator errorTrace : alist) {
                if (errorTrace != null) {
                    String code = errorTrace.getValue("Code");
                    String detail = errorTrace.getValue("Detail");
                    addErrorTrace(code, detail);
                }
            }
        }
    }

    /**
     * Writes the WiFi start record and clears the collected diagnostics.
     */
    private void writeWifiStartRecord(SQMWifiConnectionRecord rec) {
        writeWifiRecord(rec);
        // Clearing after the write keeps the next record from repeating these traces.
        SQMConnectionRecordWriter.this.mDiagnosticsRecord.clearRecords();
    }

    private void writeWifiRecord(SQMWifiConnectionRecord rec) {
        SQMDataCollector sqmDataCollector = SQMDataCollector.getInstance(mContext);
        // Both start and stop records go out with type connection and subtype wifi.
        rec.setRecType("connection");
        rec.setSubRecType("wifi");
        sqmDataCollector.writeSQMRecord(rec);
    }

    void createWifiStopRecord(final String locationString) {
        // Writes the shared record as it stands, with whatever the last start or stop call left in
        // it, together with a location string. Nothing is cleared or refilled.
        SQMDataCollector sqmDataCollector = SQMDataCollector.getInstance(mContext);
        mSqmWifiRecord.setRecType("connection");
        mSqmWifiRecord.setSubRecType("wifi");
        sqmDataCollector.writeSQMRecord(mSqmWifiRecord, locationString);
    }

    void createWifiStopRecord(final int disconnectReasonCode, final OMAccumulator acc,
            WiFiNetwork network, double dataSentBytes, double dataReceivedBytes) {

        // A null accumulator writes nothing. Otherwise the shared record is overlaid with stop
        // fields without clearing, then written.
        if (acc == null) {
            Log.e(TAG, "Accumulator is null!");
            return;
        }

        formatWifiStopRecord(disconnectReasonCode, acc, network, mSqmWifiRecord, dataSentBytes,
                dataReceivedBytes);

        writeWifiRecord(mSqmWifiRecord);
    }

    private void formatWifiStopRecord(int disconnectReasonCode, OMAccumulator acc,
            WiFiNetwork network, SQMWifiConnectionRecord rec, double dataSentBytes,
            double dataReceivedBytes) {

        OMAccumulator networkInfo = acc
                .getAccumulator("NetworkInfo");

        if (networkInfo != null) {
            // SSID is set only when NetworkInfo exists; otherwise any earlier value stays in the
            // record.
            rec.setAttribute("ssid", networkInfo.getValue("ssid"));
        }
        // Unlike the start record, the client id is copied without the placeholder fallback.
        rec.setAttribute("clientId", acc.getValue("clientId"));
        rec.setAttribute("timestamp", UserPref.getInstance(mContext)
                .getClientIDTimestamp());
        rec.setAttribute("companyid", Config.getInstance(mContext).getCompanyID());
        rec.setAttribute("stage", "stop");
        rec.setAttribute("sdkVersion", acc.getValue("sdkVersion"));
        String discStartTime = acc.getValue("DisconnectStartTime");
        // A missing disconnect start time falls back to the current time, so startTime is always
        // set.
        if (StringUtil.isNullOrEmpty(discStartTime))
            discStartTime = TimeUtil.getCurrentTime();
        rec.setAttribute("startTime", discStartTime);
        addSessionID(acc,rec);
        rec.setAttribute("accessPointMacAddress", network.mBssid);
        rec.setAttribute("disconnectReasonCode", String.format("%d",
                disconnectReasonCode));
        int signalStrength = ConversionUtil.convertWifiDbmToPercentage(network.getSignalLevel());
        rec.setAttribute("signalStrength", String.valueOf(signalStrength));
        // Byte counts are truncated toward zero by intValue, so 1536.9 becomes "1536". Values
        // above Integer.MAX_VALUE saturate to that maximum.
        rec.setAttribute("uploadedBytes", String.valueOf(((Double) dataSentBytes)
                .intValue()));
        rec.setAttribute("downloadedBytes", String.valueOf(((Double) dataReceivedBytes)
                .intValue()));
        String discEndTime = acc.getValue("DisconnectEndTime");
        // A missing disconnect end time likewise falls back to the current time.
        if (StringUtil.isNullOrEmpty(discEndTime))
            discEndTime = TimeUtil.getCurrentTime();
        rec.setAttribute("endTime", discEndTime);
        // Index 1 marks the stop stage.
        rec.setAttribute("index", "1");
        String userIdValue = acc.getValue("userId");
        // Same user id fallback as in addCommonFields.
        if (userIdValue == null || userIdValue.equals("cid-00000")) {
            UserPref userPref = UserPref.getInstance(mContext);
            String userName = userPref.getUserName();
            String domain = userPref.getDomain();

            if (domain.length() > 0)
                userIdValue = userName + '@' + domain;

        }
        rec.setAttribute("userId", userIdValue);
        rec.setAttribute("profileId", Config.getInstance(mContext).getProfileID());

    }

    private void addSessionID(final OMAccumulator acc, final SQMWifiConnectionRecord rec) {
        try {
            // The last Authentication child supplies the session id; without that accumulator the
            // base session id fills both fields.
            String baseSessionId = acc.getValue("baseSessionId");
            String sessionID = baseSessionId;
            // Add authentication fields if any
            OMAccumulator authAcc = acc.getAccumulator("Authentication");
            if (authAcc != null) {
            // An empty child list makes get(-1) throw; the catch logs it and neither session field
            // is set in this call.
            AbstractAccumulator abstractData = authAcc.getList().get(
                    authAcc.getList().size() - 1);
            // If the last child is null or not an OMAccumulator, sessionId stays the base id.
            if (abstractData != null && abstractData instanceof OMAccumulator) {
                OMAccumulator authAcc2 = (OMAccumulator) abstractData;
                sessionID = authAcc2.getValue("sessionId");
            } else {
                    Log.e(TAG, "Invalid data inside AuthAccumulator");
                }
            }
            rec.setAttribute("sessionId", sessionID);
            rec.setAttribute("baseSessionId", baseSessionId);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Returns formatted wifi stop record for accumulator.
     */
    String getWifiStopRecord(final int disconnectReasonCode, final OMAccumulator acc,
            WiFiNetwork network, double dataSentBytes, double dataReceivedBytes) {

        // A fresh record keeps this call away from the shared record, so it can run between a
        // start and a stop without changing what they write.
        SQMWifiConnectionRecord rec = new SQMWifiConnectionRecord();

        // Returns null for a null accumulator. network must be non-null, since
        // formatWifiStopRecord reads its BSSID and signal level.
        if (acc == null) {
            Log.e(TAG, "Accumulator is null!");
            return null;
        }

        formatWifiStopRecord(disconnectReasonCode, acc, network, rec, dataSentBytes,
                dataReceivedBytes);

        // The record is only rendered with the context and returned; nothing is sent to the
        // collector.
        return rec.getFormattedRecord(mContext);
    }
}
