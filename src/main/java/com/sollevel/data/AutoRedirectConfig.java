/*
 * Pairs one AutoRedirectPolicy type with its enabled flag; both are set in the constructor and
 * read through the getters, though the package-private fields remain writable within
 * com.sollevel.data.
 */
package com.sollevel.data;

import com.sollevel.cmpolicy.AutoRedirectPolicy;

/**
 * AutoRedirectConfig.java
 *
 * Holds enable/disable config for an Auto Redirect type
 */
public class AutoRedirectConfig {
    AutoRedirectPolicy.Type mType;
    boolean isEnabled;

    public AutoRedirectConfig(AutoRedirectPolicy.Type type, boolean enabled) {
        mType = type;
        isEnabled = enabled;
    }

    public AutoRedirectPolicy.Type getType() { return mType; }

    public boolean getIsEnabled() { return isEnabled; }

}
