package com.sollevel.util;

import java.util.Locale;

/**
 * Utility class for working with MAC address format.
 */
public final class MacAddressUtil {

    /**
     * Helper method which converts a MAC address into the
     * "aa:bb:cc:dd:ee:ff" format.
     * 
     * @param address the MAC address to convert
     * @return the properly formatted mac address, or an empty string for null or empty input
     */
    public static String convertToOMFormat(String address) {
        return (address == null || address.length() == 0) ?
                "" : address.replace('-', ':').toLowerCase(Locale.ENGLISH);
    }

}
