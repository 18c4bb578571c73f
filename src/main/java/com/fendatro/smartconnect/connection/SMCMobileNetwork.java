/*
 * Captures the details of a cellular network once, copying each value from a core MdsNetwork in
 * the constructor. After construction the fields are only read through getters. clone builds a
 * fresh instance and fills it field by field from the source.
 */
package com.fendatro.smartconnect.connection;

import com.sollevel.conn.mds.MdsNetwork;

/**
 * Get the mobile network information including:
 * Network type, Cell ID etc.
 *
 * {@link com.fendatro.smartconnect.connection.SMCNetwork}
 *
 * {@hide}
 */
public class SMCMobileNetwork extends SMCNetwork {

    private String mNetworkTypeStr;
    private String mCellId;
    private String mCountryIso;
    private String mDeviceId;
    private String mSubscriberId;
    private String mSimOperator;
    private String mSimOperatorName;
    private int mMdsNetworkType;
    private boolean mIsRoaming;

    /**
     * Leaves every field null, 0 or false; clone uses it and fills the fields straight after.
     */
    SMCMobileNetwork() {
        super("mobile");
    }

    /**
     * mdsNetwork must not be null, since every getter is called on it. The values are read once
     * here, so later changes in the core object do not reach this instance.
     */
    SMCMobileNetwork(MdsNetwork mdsNetwork) {
        super("mobile");

        mNetworkTypeStr = mdsNetwork.getMdsNetworkTypeStr();
        mCellId = mdsNetwork.getCellId();
        mCountryIso = mdsNetwork.getNetworkCountryIso();
        mDeviceId = mdsNetwork.getDeviceId();
        mSubscriberId = mdsNetwork.getSubscriberId();
        mSimOperator = mdsNetwork.getSimOperator();
        mSimOperatorName = mdsNetwork.getSimOperatorName();
        mMdsNetworkType = mdsNetwork.getMdsNetworkType();
        mIsRoaming = mdsNetwork.isRoaming();
    }

    public String getNetworkTypeStr() {
        return mNetworkTypeStr;
    }

    public String getCellId() {
        return mCellId;
    }

    public String getCountryIso() {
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
        return mMdsNetworkType;
    }

    public boolean isRoaming() {
        return mIsRoaming;
    }

    @Override
    public String toString() {
        return mNetworkTypeStr;
    }

    @Override
    public synchronized SMCMobileNetwork clone() {
        SMCMobileNetwork network = new SMCMobileNetwork();

        network.mNetworkTypeStr = this.getNetworkTypeStr();
        network.mCellId = this.getCellId();
        network.mCountryIso = this.getCountryIso();
        network.mDeviceId = this.getDeviceId();
        network.mSubscriberId = this.getSubscriberId();
        network.mSimOperator = this.getSimOperator();
        network.mSimOperatorName = this.getSimOperatorName();
        network.mMdsNetworkType = this.getMdsNetworkType();
        network.mIsRoaming = this.isRoaming();

        return network;
    }

}
