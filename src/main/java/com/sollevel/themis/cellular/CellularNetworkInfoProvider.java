/*
 * Asks the telephony service for the cells the device is registered on and maps each one to a
 * CellularNetworkInfo. GSM, LTE and WCDMA cells fill the country, network, area and cell codes and
 * leave the CDMA ids at 0. CDMA cells fill only the base station, network and system ids. A null
 * result means the platform is too old, location permission is missing, or no cell list was
 * available; otherwise the caller gets a list, which may be empty.
 */
package com.sollevel.themis.cellular;

import android.annotation.TargetApi;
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
import android.telephony.TelephonyManager;

import com.sollevel.permissions.RuntimePermissionHelper;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.Log;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class CellularNetworkInfoProvider {
    private final Context mContext;
    private final String TAG = "OM.CNIP";

    public CellularNetworkInfoProvider(Context context) {
        this.mContext = context;
    }

    /**
     * Returns null below API 17 (JELLY_BEAN_MR1), so callers must check for null before iterating.
     */
    public ArrayList<CellularNetworkInfo> getCellularNetworkInfo() {
        if (DeviceInfo.getAndroidSdkVersion() < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return null;
        }
        return getRegisteredCellInfo();
    }

    private ArrayList<CellularNetworkInfo> getRegisteredCellInfo() {
        // getAllCellInfo needs location permission, so the check comes first and returns null
        // instead of querying.
        final boolean hasLocationPermission = RuntimePermissionHelper.getInstance(mContext).hasLocationPermission();
        if (!hasLocationPermission) {
            Log.i(TAG, "Permission denied by the user");
            return null;
        }
        ArrayList<CellularNetworkInfo> cInfos = new ArrayList<>();
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // The platform may return null here, and that case is reported as null rather than as
            // an empty list.
            List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
            if (cellInfos == null) {
                Log.i(TAG, "no cell info list available");
                return null;
            }
            for (CellInfo cInfo : cellInfos) {
                // Find the cell tower we're connected to
                if (!cInfo.isRegistered()) {
                    // Unregistered entries are neighbouring cells. Any number of entries can pass
                    // this check, so the result can hold several networks.
                    continue;
                }
                if (cInfo instanceof CellInfoGsm) {
                    CellIdentityGsm cellIdentity = ((CellInfoGsm) cInfo).getCellIdentity();
                    cInfos.add(new CellularNetworkInfo(cellIdentity.getMcc(), cellIdentity.getMnc(), cellIdentity.getLac(), cellIdentity.getCid(), 0, 0, 0));
                } else if (cInfo instanceof CellInfoCdma) {
                    CellIdentityCdma cellIdentity = ((CellInfoCdma) cInfo).getCellIdentity();
                    // CDMA values go only into the bsid, nid and sid slots; the first four
                    // arguments stay 0.
                    cInfos.add(new CellularNetworkInfo(0, 0, 0, 0, cellIdentity.getBasestationId(),
                            cellIdentity.getNetworkId(), cellIdentity.getSystemId()));
                } else if (cInfo instanceof CellInfoLte) {
                    CellIdentityLte cellIdentity = ((CellInfoLte) cInfo).getCellIdentity();
                    // The LTE tracking area code is stored in the location area slot, and the LTE
                    // cell identity in the cell id slot.
                    cInfos.add(new CellularNetworkInfo(cellIdentity.getMcc(), cellIdentity.getMnc(), cellIdentity.getTac(), cellIdentity.getCi(), 0, 0, 0));
                } else if (cInfo instanceof CellInfoWcdma) {
                    CellIdentityWcdma cellIdentity = ((CellInfoWcdma) cInfo).getCellIdentity();
                    cInfos.add(new CellularNetworkInfo(cellIdentity.getMcc(), cellIdentity.getMnc(), cellIdentity.getLac(), cellIdentity.getCid(), 0, 0, 0));
                } else {
                    // Cell types other than the four handled are logged and skipped.
                    Log.e("Unknown Type!");
                }
            }
        } catch (Exception ex) {
            // On an exception, the cells gathered before the failure are still returned.
            Log.e(TAG, "Exception", ex.getMessage());
        }
        return cInfos;
    }
}
