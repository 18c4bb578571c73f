package com.sollevel.constants;

/**
 * How a connection was started: by the OS, by the user, automatically by the engine, or for a
 * Themis probe. The ordinals match the SmartConnect API modes (SMCConnectionUtil: 1 OS, 2 user,
 * 3 auto), which the recent-connection history stores.
 */
public enum EnumConnectionMode
{
    /**
     * Keep UNINITIALIZED first so that OS_CONN, USER_CONN and AUTO_CONN keep the ordinals 1 to 3.
     */
    UNINITIALIZED, OS_CONN, USER_CONN, AUTO_CONN, THEMIS_PROBE
}
