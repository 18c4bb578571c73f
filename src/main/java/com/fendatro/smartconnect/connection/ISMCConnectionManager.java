package com.fendatro.smartconnect.connection;

import android.os.Handler;

import com.fendatro.smartconnect.SMCException;

/**
 * Interface for the low-level connection wrapper.
 * {@hide}
 */
public interface ISMCConnectionManager {
    /**
     * Returns a boolean result; which networks are checked and what true means is left to the
     * implementation.
     */
    public boolean checkNetworks();

    public boolean getAutoConnectEligibility();

    public void setNetworkConfigStore(ISMCNetworkConfigStore configStore);

    /**
     * Beginning with {@link android.os.Build.VERSION_CODES#M VERSION_CODES#M}, WIFI scans are
     * subject to certain throttling:
     * - Location is off: Zero scans in background and two scans in foreground in each five-minute period.
     * - Location is on: One scan every 10 minutes in background and one scan every two minutes in
     * foreground.
     * Beginning with {@link android.os.Build.VERSION_CODES#O VERSION_CODES#O} and only while in the foreground,
     * apps can start only 4 WIFI scans every 2-minute period.
     * Beginning with {@link android.os.Build.VERSION_CODES#P VERSION_CODES#P} those background restrictions were relaxed.
     * Please see
     * <a href="https://developer.android.com/guide/topics/connectivity/wifi-scan">Wi-Fi Scanning Overview</a>
     * for more info.
     */
    public void startScanForNetworks();

    /**
     * Registers a connection status listener without a handler; which thread it is called on is
     * left to the implementation.
     */
    public void registerConnectionStatusListener(SMCConnectionManager.ISMCConnectionListener listener);

    /**
     * The handler decides which thread the listener callbacks run on.
     */
    public void registerConnectionStatusListener(SMCConnectionManager.ISMCConnectionListener listener, Handler handler);

    /**
     * Removes the connection listener; the overload below removes one given listener.
     */
    public void removeConnectionListener();

    public void removeConnectionListener(SMCConnectionManager.ISMCConnectionListener listener);

    public void registerConnectionQualityListener(SMCConnectionManager.ISMCConnectionQualityListener listener, Handler handler);

    public void removeConnectionQualityListener(SMCConnectionManager.ISMCConnectionQualityListener listener);

    /**
     * Unlike the register methods, this setter may throw SMCException.
     */
    public void setConnectionStateListener(SMCConnectionManager.ISMCConnectionListener listener)
            throws SMCException;

    public void setSignalLevelListener(SMCConnectionManager.ISMCSignalLevelListener listener)
            throws SMCException;

    public void registerConnectionListener(SMCConnectionManager.ISMCConnectionAvailableListener listener)
            throws SMCException;

    public void registerConnectionListener(SMCConnectionManager.ISMCConnectionAvailableListener listener, Handler handler)
            throws SMCException;

    public void unregisterConnectionListener(SMCConnectionManager.ISMCConnectionAvailableListener listener)
            throws SMCException;

    /**
     * Networks ranked below this threshold are expected to be filtered; the value is an
     * implementation-defined integer.
     */
    public int getMinimumRankingThreshold();

    public void setMinimumRankingThreshold(int minRank);

    /**
     * Called when assessment of a network has finished; the result reports whether the
     * implementation accepted it.
     */
    public boolean onNetworkAssessmentCompleted(SMCWiFiNetwork network) throws SMCException;

    public void setAvailableNetworksListener(SMCConnectionManager.ISMCNetworksListener listener)
            throws SMCException;

    public void registerNetworkProcessor(SMCConnectionManager.ISMCNetworkProcessor processor);

    public void registerNetworksListener(SMCConnectionManager.ISMCNetworksListener listener);

    public void registerNetworksListener(SMCConnectionManager.ISMCNetworksListener listener, Handler handler);

    public void removeNetworksListener();

    public void removeNetworksListener(SMCConnectionManager.ISMCNetworksListener listener);

    public void removeSignalLevelListener();

    public void removeSignalLevelListener(SMCConnectionManager.ISMCSignalLevelListener listener);

    public void registerSignalLevelListener(SMCConnectionManager.ISMCSignalLevelListener listener);

    public void registerSignalLevelListener(SMCConnectionManager.ISMCSignalLevelListener listener, Handler handler);

    public int getWiFiState();

    public boolean isWifiEnabled();

    public boolean enableWiFi(boolean enableWiFi);

    /**
     * Looks up saved Wi-Fi configurations by both SSID and a unique id.
     */
    public boolean hasSavedWifiConfigurations(String ssid, String uniqueId);

    public void setWifiStateListener(SMCConnectionManager.ISMCWifiStateListener listener) throws SMCException;

    public void registerWifiStateListener(SMCConnectionManager.ISMCWifiStateListener listener);

    public void registerWifiStateListener(SMCConnectionManager.ISMCWifiStateListener listener, Handler handler);

    public void removeWifiStateListener();

    public void removeWifiStateListener(SMCConnectionManager.ISMCWifiStateListener listener);

    public SMCConnectionState getConnectionState();

    /**
     * Connect to a WiFi network.
     *
     * @param network
     * @throws SMCException
     */
    public boolean connect(SMCWiFiNetwork network) throws SMCException;

    public boolean disconnect() throws SMCException;

    public boolean disconnect(SMCWiFiNetwork network) throws SMCException;

    public boolean deleteNetworkKey(SMCWiFiNetwork network);

    /**
     * Update the network key for a specific WiFi network.
     */
    public boolean updateNetworkKey(SMCWiFiNetwork network);

    public void setTncAccepted(boolean tncAccepted);

    public boolean enableAutoConnect(boolean enable);

    public boolean isAutoConnectEnabled();

    public void triggerQoECheck();

    /**
     * retryTime is passed as an int; its unit is set by the implementation.
     */
    public boolean retryConnection(int retryTime);

    public boolean canRetryConnection();

    public void resetCaptchaPollingTime();

    public void testConnectivity();

    public SMCReachabilityState getReachabilityState();

    public SMCNetwork getActiveNetwork();

    /**
     * May throw SMCException when the network list cannot be produced.
     */
    public SMCNetworkList getNetworks() throws SMCException;
}
