/*
 * Captures a snapshot of the current cellular network when constructed. The constructor reads the
 * cell id, country, device and subscriber ids, SIM operator, network type and roaming state from
 * TelephonyManager once, and the getters return those stored values. Location and telephony
 * permissions are checked first. Fields guarded by a missing permission, or whose read throws
 * SecurityException, keep their defaults. If no TelephonyManager is available, every field except
 * the type name keeps its default.
 */
package com.sollevel.conn.mds;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.constants.EnumOMNetworkType;
import com.sollevel.permissions.RuntimePermissionHelper;
import com.sollevel.util.Log;

public class MdsNetwork extends BaseNetwork {
    private static final String TAG = "MdsNetwork";
    private String    mNetworkTypeStr;
    /**
     * Stays an empty string, not null, when location permission is missing, no cell is reported,
     * or the cell is neither GSM nor CDMA.
     */
    private String    mCellId = "";
    private String    mCountryIso;
    private String    mDeviceId = "";
    private String    mSubscriberId = "";
    private String    mSimOperator;
    private String    mSimOperatorName;
    private int       mNetworkType;
    private boolean   mIsRoaming;

    public MdsNetwork(Context context, String networkTypeName) {
        super(EnumOMNetworkType.MDS);

        mNetworkTypeStr = networkTypeName;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (tm != null) {
            if (RuntimePermissionHelper.getInstance(context).hasLocationPermission()) {
                CellLocation cell = null;
                try {
                    // A SecurityException is logged and leaves cell null, which the branch below
                    // turns into an empty id.
                    cell = tm.getCellLocation();
                } catch (SecurityException e) {
                    Log.e(TAG, e.getMessage());
                }

                if (cell == null) {
                    mCellId = "";
                } else if (cell.getClass().equals(GsmCellLocation.class)) {
                    mCellId = Integer.toString(((GsmCellLocation) cell).getCid());
                } else if (cell.getClass().equals(CdmaCellLocation.class)) {
                    mCellId = Integer.toString(((CdmaCellLocation) cell).getBaseStationId());
                }
            }

            mCountryIso = tm.getNetworkCountryIso();

            if (RuntimePermissionHelper.getInstance(context).hasTelephonyPermission()) {
                try {
                    // If getDeviceId throws, getSubscriberId is never called and both ids keep
                    // their empty defaults.
                    mDeviceId = tm.getDeviceId();
                    mSubscriberId = tm.getSubscriberId();
                } catch (SecurityException e) {
                    Log.e(TAG, e.getMessage());
                }
            }

            mSimOperator = tm.getSimOperator();
            mSimOperatorName = tm.getSimOperatorName();
            try {
                // On SecurityException, mNetworkType stays 0, the field default, which equals
                // TelephonyManager.NETWORK_TYPE_UNKNOWN.
                mNetworkType = tm.getNetworkType();
            } catch (SecurityException e) {
                Log.e(TAG, e.getMessage());
            }
            mIsRoaming = tm.isNetworkRoaming();
        }
    }

    public String getCellId() {
        return mCellId;
    }

    public String getMdsNetworkTypeStr() {
        return mNetworkTypeStr;
    }

    public String getNetworkCountryIso() {
        return mCountryIso;
    }
    
    public String getDeviceId() {
        return mDeviceId;
    }
    
    public String getSubscriberId() {
        return mSubscriberId;
    }
    
    public String getSimOperator() {
        return mSimOperator;
    }
    
    public String getSimOperatorName() {
        return mSimOperatorName;
    }
    
    public int getMdsNetworkType() {
        return mNetworkType;
    }
    
    public boolean isRoaming() {
        return mIsRoaming;
    }
}
