package com.sollevel.constants;

/**
 * Connectivity of the device as the OS reports it; ONLINE is connected with internet access.
 */
public enum EnumConnectionState
{
    /**
     * Ordered from least connected to most connected.
     */
    DISCONNECTED, CONNECTED, ONLINE
}
