package com.sollevel.conn.util.inflight;

/**
 * Generation of the in-flight service's network found by the architecture check.
 */
public enum InflightArchitecture
{
    OLD, NEW
}
