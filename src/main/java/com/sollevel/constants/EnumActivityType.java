package com.sollevel.constants;

/**
 * Motion activity of the user (from activity recognition).
 */
public enum EnumActivityType
{
    UNKNOWN, STILL, ON_FOOT, WALKING, RUNNING, ON_BICYCLE, IN_VEHICLE, TILTING
}
