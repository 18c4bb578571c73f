package com.fendatro.smartconnect;

/**
 * A enumeration that lists the usage tracking states
 */
public enum EnumUsageTrackingState {
    ENABLED, // the usage tracking has been enabled
    USAGE_PERMISSION_REQUIRED, //The usage permission is not available on the device
    /**
     * Usage tracking stays off until the phone state permission is granted.
     */
    PHONE_STATE_PERMISSION_REQUIRED
}
