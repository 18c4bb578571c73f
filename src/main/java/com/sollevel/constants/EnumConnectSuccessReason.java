package com.sollevel.constants;

/**
 * Why a connection counts as successful.
 */
public enum EnumConnectSuccessReason
{
    LOGIN_SUCCESS, AM_I_ON, WALLED_GARDEN
}
