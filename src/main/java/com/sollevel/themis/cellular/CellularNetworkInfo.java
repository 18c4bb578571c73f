/*
 * Holds the identity of one cell as immutable integers: country, network, area and cell codes, or
 * the base station, network and system ids. It builds a colon-joined unique id once at
 * construction, and that id is used as the cache key elsewhere. It converts to and from JSON
 * objects whose values are decimal strings, where an empty string stands for zero.
 */
package com.sollevel.themis.cellular;

import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CellularNetworkInfo {

    private final int mCellId;
    private final int mMobileNetworkCode;
    private final int mMobileCountryCode;
    private final int mLocationAreaCode;
    private final int mSystemId;
    private final int mNetworkId;
    private final int mBaseStationId;
    private final String mUniqueId;

    private static String TAG = "OM.Themis.cellular.Network";

    /**
     * The argument order (mcc, mnc, lac, ci, bsid, nid, sid) differs from the field order, so
     * callers must pass bsid before nid and sid. The unique id is computed last because
     * createUniqueId reads the fields already assigned.
     */
    CellularNetworkInfo(int mcc, int mnc, int lac, int ci, int bsid, int nid, int sid) {
        this.mCellId = ci;
        this.mMobileNetworkCode = mnc;
        this.mMobileCountryCode = mcc;
        this.mLocationAreaCode = lac;
        this.mNetworkId = nid;
        this.mSystemId = sid;
        this.mBaseStationId = bsid;
        this.mUniqueId = createUniqueId();
    }

    /**
     * Never throws. A missing, empty or non-numeric key becomes 0, and "mn" = "05" parses to 5, so
     * the leading zero written by toJsonObject is not kept in the value.
     */
    static CellularNetworkInfo loadJsonObject(JSONObject json) {
        int mcc = readCNValue(json, "mc");
        int mnc = readCNValue(json, "mn");
        int lac = readCNValue(json, "lac");
        int ci = readCNValue(json, "ci");
        int sid = readCNValue(json, "sid");
        int nid = readCNValue(json, "nid");
        int bsid = readCNValue(json, "bid");
        return new CellularNetworkInfo(mcc, mnc, lac, ci, bsid, nid, sid);
    }

    /**
     * Returns 0 for a null or empty string and also for any exception, such as an absent key or a
     * NumberFormatException; the exception is only logged.
     */
    private static int readCNValue(JSONObject json, String key) {
        try {
            String value = json.getString(key);
            if (StringUtil.isNullOrEmpty(value)) {
                return 0;
            }
            return Integer.parseInt(value);
        } catch (Exception ex) {
            Log.i(TAG, "Exception while reading json object ", ex.getMessage());
        }
        return 0;
    }

    /**
     * Field order is mcc, mnc, lac, ci, sid, nid, bsid. For example mcc 310, mnc 260, lac 1234, ci
     * 5678 with the CDMA ids at 0 gives "310:260:1234:5678:0:0:0".
     */
    private String createUniqueId() {
        return String.format("%d:%d:%d:%d:%d:%d:%d", mMobileCountryCode, mMobileNetworkCode, mLocationAreaCode, mCellId,
                mSystemId, mNetworkId, mBaseStationId);
    }

    public String getUniqueId() {
        return mUniqueId;
    }

    public int getMobileNetworkCode() {
        return mMobileNetworkCode;
    }

    public int getMobileCountryCode() {
        return mMobileCountryCode;
    }

    public int getLocationAreaCode() {
        return mLocationAreaCode;
    }

    public int getCellId() {
        return mCellId;
    }

    public int getNetworkId() {
        return mNetworkId;
    }

    public int getSystemId() {
        return mSystemId;
    }

    public int getBaseStationId() {
        return mBaseStationId;
    }

    /**
     * A value of 0 is written as "", which readCNValue turns back into 0, so a round trip through
     * loadJsonObject keeps the unique id. Returns null if a put fails.
     */
    public JSONObject toJsonObject() {
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("ci", (mCellId == 0) ? "" : String.format("%d", mCellId));
            jObj.put("mc", (mMobileCountryCode == 0) ? "" : String.format("%d", mMobileCountryCode));
            // The network code is zero-padded to two digits, so 5 becomes "05".
            jObj.put("mn", (mMobileNetworkCode == 0) ? "" : String.format("%02d", mMobileNetworkCode));
            jObj.put("lac", (mLocationAreaCode == 0) ? "" : String.format("%d", mLocationAreaCode));

            jObj.put("bid", (mBaseStationId == 0) ? "" : String.format("%d", mBaseStationId));
            jObj.put("nid", (mNetworkId == 0) ? "" : String.format("%d", mNetworkId));
            jObj.put("sid", (mSystemId == 0) ? "" : String.format("%d", mSystemId));
            return jObj;
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }
}
