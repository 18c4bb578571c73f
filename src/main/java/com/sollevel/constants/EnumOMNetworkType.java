package com.sollevel.constants;

/**
 * Kind of network the engine handles.
 */
public enum EnumOMNetworkType
{
    Undefined, WIFI, MDS
}
