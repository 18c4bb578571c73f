/*
 * Describes a preference profile through getters only. It covers identity fields, RSSI connect and
 * disconnect thresholds and lag times, blacklist and reconnection timing, and QoE checks with
 * per-bearer speed test modes and parameters. It also covers POI geofence limits, update
 * scheduling, motion flags and per-bearer AIM parameters. No setters are declared, so a profile
 * cannot be changed through this interface.
 */
package com.fendatro.smartconnect;

/**
 *  Public interface for preference profiles
 */
public interface ISMCPreferenceProfile {
    public enum EnumPreferenceType {
        WIFI_FIRST,
        ALWAYS_BEST_CONNECTED,
    }

    /**
     * These are the values returned by getSpeedTestModeOnWiFi and getSpeedTestModeOnCellular.
     */
    public enum EnumSpeedTestMode {
        NONE,
        LATENCY_ONLY,
        MINI_TEST,
        FULL_TEST,
    }

    EnumPreferenceType getType();
    String getID();
    String getName();
    String getDescription();
    String getVersion();
    int getDefaultRSSIDisconnectLagTime();
    int getDefaultConnectRSSIThreshold();
    int getDefaultDisconnectRSSIThreshold();
    int getDefaultConnectLagTime();

    int getBlackListPeriod();
    int getReconnectionTimeout();
    int getMinConnectRanking();
    boolean getIsActiveInterfaceMonitoring();

    boolean getIsQoECheckWiFi();
    int getQoECheckIntervalWiFi();
    int getQoECacheIntervalCellular();
    int getBlacklistQoETooLowPeriod();
    int getCellularLatencyPercentage();
    EnumSpeedTestMode getSpeedTestModeOnCellular();
    EnumSpeedTestMode getSpeedTestModeOnWiFi();
    SMCQoEParams getQoEWiFiParam();
    SMCQoEParams getQoECellularParam();

    boolean getIsWiFiPOIEnable();
    int getPOIGeoFenceRadius();
    int getPOIMaxGeoFences();

    int getUpdateInterval();
    int getMaxUpdateInterval();
    String getUpdateMedia();

    int getMotionFlag();

    SMCAIMParams getAIMForWiFi();
    SMCAIMParams getAIMForCellular();
    boolean getIsMotionTrackingEnabled();
    boolean getPerformSpeedTestOnBearerChangeFlag();

}
