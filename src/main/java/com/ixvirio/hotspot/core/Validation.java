/*
 * Counts failed checks per Id in a static map that lasts for the life of the process. perform adds
 * a failure only when its condition is false, and the two getters expose the counts keyed by enum
 * value or by enum name.
 */
package com.ixvirio.hotspot.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class Validation {
    private static final String TAG = "Validation";
    /**
     * Holds only the Ids that have failed at least once; an absent key means zero failures.
     */
    private static Map<Id, Long> mValidationMap = new HashMap<Id, Long>();

    public static enum Id {
        NULL_IMEI,
        WIFI_RX_EXCESSIVE,
        WIFI_TX_EXCESSIVE,
        MOBILE_INTERFACE_NOT_PRESENT,
        MOBILE_INTERFACE_ALL_ZEROS
    }

    private Validation() {
        // This is a utility class.
    }

    public static void perform(Id id, boolean validation) {
        if (!validation) {
            incrementCounter(id);
        }
    }

    public static Map<Id, Long> getValidationMap() {
        // Returns the live map, so callers see later increments and can also modify it.
        return mValidationMap;
    }

    /**
     * Builds a new map keyed by each enum's toString, e.g. NULL_IMEI becomes "NULL_IMEI".
     */
    public static Map<String, Long> getStringValidationMap() {
        Map<String, Long> validationMap = new HashMap<String, Long>();

        Iterator<Entry<Id, Long>> iterator = mValidationMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<Id, Long> entry = iterator.next();
            validationMap.put(entry.getKey().toString(), entry.getValue());
        }
        return validationMap;
    }

    private static void incrementCounter(Id id) {
        Long count = mValidationMap.get(id);
        // count is still the old value here, so before the first failure the log prints "null".
        Hotspot.hotspotLog(TAG, "Validation FAILED for " + id + " - occured "
            + count + " time(s) before.");
        // The first failure stores 1, and each later failure stores the previous count plus 1.
        if (count == null) {
            mValidationMap.put(id, new Long(1));
        } else {
            count = new Long(count.longValue() + 1);
            mValidationMap.put(id, count);
        }
    }
}
