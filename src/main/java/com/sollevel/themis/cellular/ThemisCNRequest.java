/*
 * Wraps a single CellularNetworkInfo as a request. It builds a compact log string from a list of
 * requests and can copy the wrapped network.
 */
package com.sollevel.themis.cellular;

import java.util.ArrayList;

public class ThemisCNRequest {
    private final CellularNetworkInfo mCellularNetworkInfo;

    public ThemisCNRequest(CellularNetworkInfo c) {
        this.mCellularNetworkInfo = c;
    }

    public CellularNetworkInfo getCellularNetwork() {
        return mCellularNetworkInfo;
    }

    /**
     * Each unique id is put in braces and followed by a comma, including the last one. Two
     * requests give "[{a},{b},]", and an empty list gives "[]".
     */
    public static String getLogString(ArrayList<ThemisCNRequest> cRequests) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (ThemisCNRequest cellularRequest : cRequests) {
            sb.append("{");
            sb.append(cellularRequest.mCellularNetworkInfo.getUniqueId());
            sb.append("}");
            sb.append(",");
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Returns a new CellularNetworkInfo, not a request, built from the same seven values, so its
     * unique id matches the original.
     */
    public CellularNetworkInfo clone() {
        int mcc = mCellularNetworkInfo.getMobileCountryCode();
        int mnc = mCellularNetworkInfo.getMobileNetworkCode();
        int lac = mCellularNetworkInfo.getLocationAreaCode();
        int ci = mCellularNetworkInfo.getCellId();
        int bsid = mCellularNetworkInfo.getBaseStationId();
        int nid = mCellularNetworkInfo.getNetworkId();
        int sid = mCellularNetworkInfo.getSystemId();
        return new CellularNetworkInfo(mcc, mnc, lac, ci, bsid, nid, sid);
    }
}
