package com.sollevel.networksvc;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;

/**
 * ActiveNetworkInfo structure definition
 *
 */
public final class ActiveNetworkInfo {
	private EnumConnectionMode mConnectionMode;
	private WiFiNetwork mNetwork;
	private int mStatusCode;
	private EnumConnectionStatus mConStatus;
	private Object mExtras;

	/**
	 * Updates Active Network Info
	 *
	 * @param connMode      connection mode
	 * @param currentNetwork    current <em>Active</em> network
	 * @param newNetwork    new active network
	 * @param connStatus    connection status
	 * @param statusCode    status code
	 * @param extras extras
	 */
    void update(EnumConnectionMode connMode, WiFiNetwork currentNetwork,
			WiFiNetwork newNetwork, EnumConnectionStatus connStatus, int statusCode, Object extras) {
		// A null newNetwork leaves the held network untouched, but status, mode, code and extras
		// below are still overwritten.
		updateActiveNetwork(currentNetwork, newNetwork, connStatus);
		mConStatus = connStatus;
		mConnectionMode = connMode;
		mStatusCode = statusCode;
		mExtras = extras;
	}

	/**
	 * Updates Active Network information. <br/>
	 * @param currentNetwork current active network, may be null; if null the new network is used
	 * @param newNetwork new active network
	 * @param connStatus new connection status
	 */
	private void updateActiveNetwork(WiFiNetwork currentNetwork, WiFiNetwork newNetwork,
									   EnumConnectionStatus connStatus) {
		if (newNetwork != null){
			// Reusing the current instance keeps it identical to the one held in the collection,
			// so callers holding that reference see the new values from the copy.
			mNetwork = (currentNetwork == null)? newNetwork : currentNetwork;
			// When currentNetwork is null this copies newNetwork onto itself, so the stored
			// reference is the caller's own object.
			mNetwork.copy(newNetwork);
		}
	}

    /**
     * Override current network with the parameter {@link WiFiNetwork} network
     * @param network   The new active network to overwrite the earlier network with
     */
    void resetNetwork(WiFiNetwork network) {
        // Replaces the reference outright, unlike update, which copies into the existing instance.
        this.mNetwork = network;
    }

    /**
     * Gets Active Network
     * @return WiFiNetwork instance
     */
    public WiFiNetwork getNetwork() {
		return mNetwork;
	}

    /**
     * Gets Active Network Connection Mode
     * @return  connection mode
     */
    public EnumConnectionMode getConnectionMode() {
		return mConnectionMode;
	}

    /**
     * Gets Status code
     * @return  status code
     */
    public int getStatusCode() {
		return mStatusCode;
	}

    /**
     * Gets Connection Status
     * @return connection status
     */
    public EnumConnectionStatus getConStatus() {
		return mConStatus;
	}

    /**
     * Retrieve any additional information.
     */
    public Object getExtras() {
        return mExtras;
    }

    @Override
    public String toString() {
        // mConnectionMode is dereferenced unguarded, so this throws if update has never set a
        // mode.
        StringBuffer tweet = new StringBuffer();
        tweet.append("ActiveNetwork: ")
             .append((mNetwork != null) ? mNetwork.mSsid : "null")
             .append(",");
        tweet.append(" ConnectionMode: ")
             .append(mConnectionMode.toString())
             .append(",");
        tweet.append(String.format(" StatusCode: %d", mStatusCode));
        return tweet.toString();
    }
}
