/*
 * Holds a list of Wi-Fi networks, an active network that may be Wi-Fi or mobile, and an error
 * code. clone gives a deep copy, while the getters return the held objects themselves.
 */
package com.fendatro.smartconnect.connection;

import java.util.ArrayList;

/**
 * Holds a list of {@link SMCWiFiNetwork} and the active network
 * For more detail, see {@link com.fendatro.smartconnect.connection.SMCNetwork}
 */
public class SMCNetworkList {
    private SMCNetwork mActiveNetwork;
    private ArrayList<SMCWiFiNetwork> mNetworkList;
    /**
     * 0 means no error; the constructor and clearNetworks both set it to 0.
     */
    private int mErrorCode;

    public SMCNetworkList() {
        mNetworkList = new ArrayList<SMCWiFiNetwork>();
        mErrorCode = 0;
    }

    synchronized void setActiveNetwork(SMCNetwork network) {
        mActiveNetwork = network;
    }

    /**
     * Stores the caller's list itself, not a copy. It must not be null, because clearNetworks,
     * clone and toString clear it or iterate over it.
     */
    public synchronized void setNetworkList(ArrayList<SMCWiFiNetwork> networkList) {
        mNetworkList = networkList;
    }

    synchronized public SMCNetwork getActiveNetwork() {
        return mActiveNetwork;
    }

    /**
     * Returns the internal list, so changes made by the caller alter this object; use clone for an
     * independent snapshot.
     */
    synchronized public ArrayList<SMCWiFiNetwork> getNetworkList() {
        return mNetworkList;
    }

    /**
     * Clears the list in place, so anyone holding the list from getNetworkList sees it emptied
     * too.
     */
    synchronized void clearNetworks() {
        mActiveNetwork = null;
        mNetworkList.clear();
        mErrorCode = 0;
    }

    @Override
    public synchronized SMCNetworkList clone() {
        SMCNetworkList copy = new SMCNetworkList();

        if (mActiveNetwork != null) {
            if (mActiveNetwork instanceof SMCWiFiNetwork) {
                copy.mActiveNetwork = ((SMCWiFiNetwork) mActiveNetwork).clone();
            } else {
                // Any active network that is not an SMCWiFiNetwork is cloned as an
                // SMCMobileNetwork.
                copy.mActiveNetwork = ((SMCMobileNetwork) mActiveNetwork).clone();
            }
        } else {
            copy.mActiveNetwork = null;
        }

        for (SMCWiFiNetwork wifiNetwork : mNetworkList) {
            copy.mNetworkList.add(wifiNetwork.clone());
        }
        copy.mErrorCode = mErrorCode;
        return copy;
    }

    @Override
    public synchronized String toString() {
        StringBuffer displayValue = new StringBuffer();
        displayValue.append("Networks=").append(mNetworkList.size());
        if (mActiveNetwork != null) {
            displayValue.append("ActiveNetwork=[").append(mActiveNetwork.toString()).append("] ");
        }
        displayValue.append(", NetworkList=[");
        for (SMCWiFiNetwork wifi : mNetworkList) {
            displayValue.append(wifi.toCompactString()).append(" ");
        }
        displayValue.append("]");
        // The error part is printed only for a nonzero code.
        if (mErrorCode != 0) {
            displayValue.append(", Error : ").append(mErrorCode);
        }
        return displayValue.toString();
    }

    /**
     * @return  the ErrorCode associated with this network list
     * @see {@link SMCErrorCode}
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Set the network list error code
     *
     * @param code {@link SMCErrorCode}
     */
    public void setErrorCode(int code) {
        mErrorCode = code;
    }
}
