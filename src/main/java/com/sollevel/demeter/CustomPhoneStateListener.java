/*
 * Caches the latest cell info list and signal strength delivered by the telephony callbacks so
 * other code can poll them through the getters, while cell location changes are only logged. Each
 * getter returns null until its matching callback has fired at least once.
 */
package com.sollevel.demeter;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.sollevel.util.Log;

import java.util.List;

public class CustomPhoneStateListener extends PhoneStateListener {
    private static String TAG = "OM.CustomPhoneStateListener";
    private List<CellInfo> mCurrentCellInfoList;
    private SignalStrength mSignalStrength;
    private Context mContext;

    public CustomPhoneStateListener(Context context) {
        mContext = context;
    }

    @Override
    public void onCellInfoChanged(List<CellInfo> cellInfoList) {
        super.onCellInfoChanged(cellInfoList);
        Log.i(TAG, "onCellInfoChanged: "+cellInfoList);
        // Keeps the list reference exactly as delivered, and getCurrentCellInfo hands out that
        // same reference.
        mCurrentCellInfoList = cellInfoList;
    }
    @Override
    public void onCellLocationChanged(CellLocation location) {
        super.onCellLocationChanged(location);
        Log.i(TAG, "onCellLocationChanged: "+location);
    }
    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        Log.i(TAG, "onSignalStrengthsChanged: " + signalStrength);
        mSignalStrength = signalStrength;
    }
    /**
     * Returns whatever the most recent onCellInfoChanged delivered, including null if that
     * callback passed null.
     */
    public List<CellInfo> getCurrentCellInfo() {
        return mCurrentCellInfoList;
    }

    public SignalStrength getSignalStrength() {
        return mSignalStrength;
    }

}
