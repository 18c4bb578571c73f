/*
 * Wraps two LocationRequest priority constants, so callers choose a priority by enum and read the
 * int LocationRequest expects through priority().
 */
package com.bramevel.location;

import com.google.android.gms.location.LocationRequest;

/**
 * Location request priorities with the values LocationRequest takes.
 */
enum EnumLocationPriority {
    PRIORITY_HIGH_ACCURACY(LocationRequest.PRIORITY_HIGH_ACCURACY),
    PRIORITY_BALANCED_POWER_ACCURACY(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

    private final int mPriority;

    EnumLocationPriority(int priority) {
        mPriority = priority;
    }

    int priority() {
        return mPriority;
    }
}
