package com.sollevel.usage;

import java.io.Serializable;

/**
 * One app's total traffic over the billing period, as shown in the usage summary.
 */
public class AppUsage implements Serializable
{
    public final String appName;
    public final long totalBytes;

    /**
     * Both fields are final, so an entry never changes once made.
     */
    public AppUsage(String appName, long totalBytes)
    {
        this.appName = appName;
        this.totalBytes = totalBytes;
    }
}
