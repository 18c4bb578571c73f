package com.bramevel.location;

/**
 * Location request priorities with the values LocationRequest takes.
 */
enum EnumLocationPriority {
    /**
     * These numbers must match LocationRequest's own priority values, because priority() passes
     * them on unchanged.
     */
    PRIORITY_HIGH_ACCURACY(100),
    PRIORITY_BALANCED_POWER_ACCURACY(102);

    private final int mPriority;

    EnumLocationPriority(int priority) {
        mPriority = priority;
    }

    int priority() {
        return mPriority;
    }
}
