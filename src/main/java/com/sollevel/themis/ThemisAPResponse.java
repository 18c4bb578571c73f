/*
 * Holds one ThemisAP result for an SSID and its BSSIDs: authentication entries, minimum signal
 * strength, usage state, restriction flag, mobility, location, optional QoE and where the result
 * came from. getJsonString writes the fields that parseJson reads back, so a parsed response is
 * marked CACHE with a null SSID and an empty BSSID list. getJsonObject writes a different set: it
 * includes the hex-encoded SSID and the BSSIDs but omits ks, lat and lng. toString identifies a
 * response by its SSID and lowercase BSSIDs, and clone(Source) relabels a shallow copy.
 */
package com.sollevel.themis;

import com.sollevel.themis.consts.EnumKronosState;
import com.sollevel.util.Constants;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ThemisAP response object. This holds information parsed from ThemisAP servers: the list
 * of BSSIDs seen (mBSSIDList) and the authentication entries.
 */
public class ThemisAPResponse {

    /**
     * Origin of a response. parseJson always marks its result CACHE, and clone(Source) lets the
     * caller pick another.
     */
    public enum Source {
        DNS, REST, CACHE
    }

    private static final String TAG = "OM.ThemisAPResponse";
    public String mSSID;
    public List<String> mBSSIDList = new ArrayList<String>();
    /**
     * DEFAULT_THEMIS_MIN_SIGNAL_LEVEL is the value used when "mss" is missing; parseJson falls
     * back to the same value.
     */
    public int mMinSignalStrength = Constants.DEFAULT_THEMIS_MIN_SIGNAL_LEVEL;
    public ArrayList<ThemisNetworksResponse> mThemisNetworksResponse = new ArrayList<ThemisNetworksResponse>();
    public QoE qoe;
    /**
     * Defaults to use, so canUse is true until setKronosState or a parsed ks value says otherwise.
     */
    private EnumKronosState mKronosState = EnumKronosState.use;
    private int mProfileRestricted = 0;
    private boolean mIsMobile = false;
    /**
     * INVALID_LAT_LNG lies outside the valid range of ±180, marking the coordinate as unset.
     */
    private double latitude = Constants.INVALID_LAT_LNG;
    private double longitude = Constants.INVALID_LAT_LNG;
    /**
     * Fixed at construction, so relabeling needs clone(Source).
     */
    private final Source mSource;

    public boolean isMobile() {
        return mIsMobile;
    }

    public void setIsMobile(boolean mIsMobile) {
        this.mIsMobile = mIsMobile;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public ThemisAPResponse(Source src) {
        mSource = src;
    }

    /**
     * @return the authentication entries
     */
    public ArrayList<ThemisNetworksResponse> getThemisNetworksResponse() {
        return mThemisNetworksResponse;
    }

    /**
     * Get the source where the Response has come from
     *
     * @return DNS, REST or CACHE
     */
    public Source getSource() {
        return mSource;
    }

    @Override
    public String toString() {
        return getKey(false);
    }

    /**
     * @return key computed from BSSID and SSIDs that identifies this response
     */
    private String getKey(boolean invalidate) {
        // Sorting happens only when invalidate is true; toString passes false, so BSSIDs appear in
        // stored order. For example, SSID Home with BSSIDs AA:01 and bb:02 gives
        // Home(aa:01,bb:02).
        StringBuilder sb = new StringBuilder();

        List<String> list = new ArrayList<String>(mBSSIDList);
        if (invalidate) {
            Collections.sort(list);
        }

        sb.append('(');

        for(String str: list)           {
            sb.append(str.toLowerCase());
            sb.append(',');
        }

        // Removes the trailing comma. With no BSSIDs the last character is '(', so nothing is
        // removed and the result is Home().
        if (sb.charAt(sb.length()-1)==',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(')');

        // A null SSID is inserted as the text null.
        sb.insert(0, mSSID);
        return sb.toString();
    }

    /**
     * @return Gets JSON representation of ThemisAPResponse
     */
    public String getJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("mss", mMinSignalStrength);
            // parseJson reads "as" back with getString and hands it to
            // ThemisNetworksResponse.parseJson.
            json.put("as", ThemisNetworksResponse.getResponseJsonString(mThemisNetworksResponse));
            json.put("ks", mKronosState.toString());
            json.put("pr", mProfileRestricted);

            if (qoe != null) {
                json.put("qoe", QoE.getResponseJsonString(qoe));
            }

            json.put("mob", isMobile());

            // Unset coordinates are written as INVALID_LAT_LNG, and parseJson restores that same
            // value.
            json.put("lat", latitude);
            json.put("lng", longitude);

        } catch (Exception e) {
            // Keys put before the failure remain, so a partial object is returned, never null.
            Log.e(TAG, "Exception occurred ", e);
        }

        return json.toString();
    }

    /**
     * @return Gets JSON representation of ThemisAPResponse
     */
    public JSONObject getJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("mss", mMinSignalStrength);
            json.put("as", ThemisNetworksResponse.getResponseJsonObject(mThemisNetworksResponse));

            if (qoe != null) {
                json.put("qoe", QoE.getResponseJsonObject(qoe));
            }

            json.put("pr", mProfileRestricted);
            json.put("mob", isMobile());

            // set the BSSID and SSID
            json.put("s", StringUtil.asciiToHex(mSSID));
            json.put("b", new JSONArray(mBSSIDList));
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred ", e);
        }

        return json;
    }

    /**
     * @return De-serializes ThemisAPResponse from json string
     */
    public static ThemisAPResponse parseJson(String jsonResponse) {

        try {
            // Returns null when the text is not JSON or "as" is missing, since getString throws
            // JSONException for an absent key.
            JSONObject json = new JSONObject(jsonResponse);
            ThemisAPResponse response = new ThemisAPResponse(Source.CACHE);

            // isNull is true both for an absent key and for an explicit JSON null, so either case
            // falls back to the default.
            response.mMinSignalStrength = json.isNull("mss") ? Constants.DEFAULT_THEMIS_MIN_SIGNAL_LEVEL
                    : json.getInt("mss");

            String entries = json.getString("as");
            response.mThemisNetworksResponse.addAll(ThemisNetworksResponse.parseJson(entries));

            if (!json.isNull("qoe")) {
                response.qoe = QoE.parseJson(json.getString("qoe"));
            }

            // A missing ks keeps the usable state; otherwise the stored name must match an
            // EnumKronosState constant.
            EnumKronosState kronosState = !json.isNull("ks") ?
                    EnumKronosState.valueOf(json.getString("ks")) :
                    EnumKronosState.use;

            response.setKronosState(kronosState);
            if (!json.isNull("pr")) {
                response.setProfileRestricted(json.getInt("pr"));
            }
            if (!json.isNull("mob")) {
                response.setIsMobile(json.getBoolean("mob"));
            }
            if (!json.isNull("lat")) {
                response.setLatitude(json.getDouble("lat"));
            }
            if (!json.isNull("lng")) {
                response.setLongitude(json.getDouble("lng"));
            }
            return response;
        } catch (JSONException e) {
            Log.e(TAG, "Exception occurred ", e);
        }
        return null;
    }

    public void setKronosState(EnumKronosState kso) {
        mKronosState = kso;
    }

    public int getProfileRestricted() {
        return mProfileRestricted;
    }

    public void setProfileRestricted(int restricted) {
        mProfileRestricted = restricted;
    }

    public boolean canUse() {
        return mKronosState == EnumKronosState.use;
    }

    /*
     * Returns the first network response marked as recovery probe with probing enabled
     */
    public ThemisNetworksResponse getRecoveryProbe() {
        // Both flags must equal 1. Entries are checked in list order and the first match wins;
        // otherwise null is returned.
        if (mThemisNetworksResponse != null) {
            for (int i = 0; i < mThemisNetworksResponse.size(); i++) {
                if (mThemisNetworksResponse.get(i).mIsRecoveryProbe == 1 &&
                        mThemisNetworksResponse.get(i).mProbe == 1) {
                    return mThemisNetworksResponse.get(i);
                }
            }
        }
        return null;
    }

    /*
     * Returns the first network response marked Probed
     *
     * @return ThemisNetworksResponse marked with Probe = 1
     */
    public ThemisNetworksResponse getProbeAuthEntry() {
        // Ignores the recovery flag, so a recovery probe with mProbe 1 is returned here if it
        // comes first.
        int nSize = mThemisNetworksResponse.size();

        for (int i = 0; i < nSize; i++) {
            if (mThemisNetworksResponse.get(i).mProbe == 1) {
                return mThemisNetworksResponse.get(i);
            }
        }

        return null;
    }

    /**
     * Copy the contents of this response for the caller.
     */
    public ThemisAPResponse clone(Source src) {
        // Shallow copy: the network response list, the BSSID list and qoe are shared with the original.
        ThemisAPResponse copyTo = new ThemisAPResponse(src);
        // Because the lists are shared, adding an entry to either response's list shows up in the
        // other.
        copyTo.mThemisNetworksResponse = this.mThemisNetworksResponse;
        copyTo.mBSSIDList = this.mBSSIDList;
        copyTo.mIsMobile = this.mIsMobile;
        copyTo.mKronosState = this.mKronosState;
        copyTo.mMinSignalStrength = this.mMinSignalStrength;
        copyTo.mProfileRestricted = this.mProfileRestricted;
        copyTo.latitude = this.latitude;
        copyTo.longitude = this.longitude;
        copyTo.mSSID = this.mSSID;
        copyTo.qoe = this.qoe;
        return copyTo;
    }
}
