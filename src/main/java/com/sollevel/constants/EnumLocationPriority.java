package com.sollevel.constants;

/**
 * Accuracy asked of a location request.
 */
public enum EnumLocationPriority
{
    PRIORITY_HIGH_ACCURACY, PRIORITY_BALANCED_POWER_ACCURACY
}
