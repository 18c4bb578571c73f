/*
 * Enumerates ten event kinds, with Undefined first so its ordinal is zero.
 */
package com.sollevel.constants;

public enum EnumEventType {
    Undefined,
    OnAppFirstLaunch,
    OnAppStartup,
    OnActivation,
    OnPreConnect,
    OnConnected,
    OnDisconnected,
    OnConnectionFailure,
    OnSessionLimitReached,
    OnAccountChanged
}
