package com.sollevel.constants;

/**
 * What the pre-authentication step decided to do with the network.
 */
public enum EnumPreAuthAction
{
    ASSOCIATE, DISCONNECT
}
