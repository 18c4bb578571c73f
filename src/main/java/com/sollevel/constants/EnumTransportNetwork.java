package com.sollevel.constants;

/**
 * Transport a request is bound to.
 */
public enum EnumTransportNetwork
{
    NONE, TRANSPORT_NETWORK_WIFI, TRANSPORT_NETWORK_CELLULAR
}
