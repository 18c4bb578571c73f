/*
 * Lists the action kinds, with Uninitialized as the first value.
 */
package com.sollevel.constants;

public enum EnumActionType {
    Uninitialized,
    DoNothing,
    ConnectAction,
    DisconnectAction,
    NotifyAction,
    UpdateAction,
    DeactivateAction;
}
