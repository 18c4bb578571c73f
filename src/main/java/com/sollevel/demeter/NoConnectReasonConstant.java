package com.sollevel.demeter;

/**
 * Codes giving the reason no connection was attempted. Connect-side results use values outside 0
 * to 15: -1 means a connection is being attempted and 100 marks a network that is not an iPass
 * network.
 */
public class NoConnectReasonConstant {

    public static final int NO_NETWORK_QUALIFY = 0;
    public static final int LOW_RSSI = 1;
    public static final int INSIDE_WIFI_POI = 2;
    public static final int INTERFACE_ACTIVE = 3;
    public static final int USER_ACTIVE = 4;
    public static final int USER_MOVING = 5;                 // User moves in between connections
    public static final int QOE_BELOW_THRESHOLD = 6;  // QoE is lower than defined threshold
    public static final int BLACKLIST_NETWORK = 7;  // Network is blacklisted
    public static final int SCREEN_OFF = 8;   // Screen off, alternative comes after for any Ps bellow min connect interval
    public static final int PS_BELLOW_MINCONNECT =  9;
    public static final int AUTO_CONNECT_DISABLED = 10;  // Auto connect not enabled
    public static final int SUSPENDED_NETWORK = 11;  // Network is suspended
    public static final int DIR_AUTO_CONNECT_DISABLE = 12; // Directed Autoconnect feature is disabled
    public static final int THEMIS_RESPONSE_NOT_AVAILABLE = 13;
    public static final int ALREADY_CONNECT = 14;
    public static final int NOT_ACTIVATED = 15;

    /**
     * Negative, so it cannot collide with the reason codes 0 to 15.
     */
    public static final int GOING_FOR_CONNECTION = -1;
    public static final int NOT_IPASS_NETWORK = 100;

}
