/*
 * Reports a VPN action of type start, update or end. Each constructor fills a different set of
 * fields, so which getters hold meaningful data depends on getActionType. Start events carry
 * connection info and a failure reason; update and end events carry duration and byte counts.
 */
package com.sollevel.events;

import com.fendatro.smartconnect.connection.reporting.SMCVpnInfo;

public class OMVpnActionEvent extends OMEvent {

    public enum VpnActionType {
        START,
        UPDATE,
        END
    }

    private boolean mIsConnectionSuccess = false;
    private double mDuration;
    private double mBytesRx;
    private double mBytesTx;
    private final VpnActionType mActionType;
    private SMCVpnInfo mVpnInfo;
    private String mFailureReason;

    /**
     * Builds an END event when isVpnDisconnected is true and an UPDATE event otherwise, leaving
     * vpnInfo and failureReason null and success false.
     */
    public OMVpnActionEvent(double duration, double rxBytes, double txBytes, boolean isVpnDisconnected) {
        mDuration = duration;
        mBytesRx = rxBytes;
        mBytesTx = txBytes;
        mActionType = (isVpnDisconnected ? VpnActionType.END : VpnActionType.UPDATE);
    }

    /**
     * Always builds a START event; duration and byte counts stay at 0.0.
     */
    public OMVpnActionEvent(SMCVpnInfo vpnInfo, boolean isConnectionSuccess, String failureReason) {
        mVpnInfo = vpnInfo;
        mIsConnectionSuccess = isConnectionSuccess;
        mFailureReason = failureReason;
        mActionType = VpnActionType.START;
    }

    public SMCVpnInfo getVpnInfo() {
        return mVpnInfo;
    }

    public VpnActionType getActionType() {
        return mActionType;
    }

    public boolean isConnectionSuccess() {
        return mIsConnectionSuccess;
    }

    public String getFailureReason() {
        return mFailureReason;
    }

    public double getBytesTx() {
        return mBytesTx;
    }

    public double getBytesRx() {
        return mBytesRx;
    }

    public double getDuration() {
        return mDuration;
    }
}
