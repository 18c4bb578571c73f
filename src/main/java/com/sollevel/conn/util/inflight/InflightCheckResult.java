package com.sollevel.conn.util.inflight;

/**
 * Result of an in-flight service check.
 */
public enum InflightCheckResult
{
    SUCCESS, FAILURE, UNKNOWN
}
