package com.sollevel.constants;

/**
 * Where the user's credential came from.
 */
public enum EnumCredentialType
{
    MANUAL_ASSIGNED, AUTO_ASSIGNED, ACA_MIGRATED
}
