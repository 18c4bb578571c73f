package com.sollevel.constants;

/**
 * Coarse state of the Wi-Fi link (from android.net.NetworkInfo.State).
 */
public enum EnumWifiNetworkState
{
    /**
     * Same names as android.net.NetworkInfo.State, but UNKNOWN comes first here, so the ordinals
     * differ.
     */
    UNKNOWN, CONNECTING, CONNECTED, SUSPENDED, DISCONNECTING, DISCONNECTED
}
