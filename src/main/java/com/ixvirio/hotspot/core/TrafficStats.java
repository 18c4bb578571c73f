/*
 * Reads per-interface byte counters from /proc/net/dev and the xt_qtaguid iface_stat_fmt file, and
 * reduces them to one received/transmitted pair for mobile data and one for WiFi. The constructor
 * loads both files into the shared static maps latestStats and latestBackupStats, then picks a
 * reading method for each network type. That choice uses the policy table passed to
 * setAllStatsPolicies, which maps a method key to an SDK version range; the first covering entry
 * decides whether the primary map or the backup map is summed. The accessors then expose the
 * chosen totals, clamping negative values to 0.
 */
package com.ixvirio.hotspot.core;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class TrafficStats {
    private static final String TAG = "TrafficStats";

    /**
     * Totals chosen at construction. They are null when loading threw, and then every getter below
     * returns 0.
     */
    private Stats mobileStats;
    private Stats wifiStats;


    /**
     * Returns 0 when the stats are absent or the stored count is negative, so callers never see a
     * negative byte count; the other three getters follow the same rule.
     */
    public long getMobileRxBytes() {
        long value = 0;
        if (mobileStats != null && mobileStats.received >= 0) {
            value = mobileStats.received;
        }
        return value;
    }

    public long getMobileTxBytes() {
        long value = 0;
        if (mobileStats != null && mobileStats.transmitted >= 0) {
            value = mobileStats.transmitted;
        }
        return value;
    }

    public long getWifiRxBytes() {
        long value = 0;
        if (wifiStats != null && wifiStats.received >= 0) {
            value = wifiStats.received;
        }
        return value;
    }

    public long getWifiTxBytes() {
        long value = 0;
        if (wifiStats != null && wifiStats.transmitted >= 0) {
            value = wifiStats.transmitted;
        }
        return value;
    }


    /**
     * Names of the known ways of getting interface statistics.  Each text string is a key into
     * the stats policies.
     */
    public static final String KEY_TRAFFIC_STATS_OLD = "proc-net-dev";
    public static final String KEY_TRAFFIC_STATS_NEW = "proc-net-xt-qtaguid";

    /**
     * Keyed by method name (KEY_TRAFFIC_STATS_OLD or KEY_TRAFFIC_STATS_NEW); each value maps the
     * from/to version keys to Integer SDK levels. While this is null, getMobileStats and
     * getWifiStats throw internally and fall back to the old reader.
     */
    private static HashMap<String, HashMap<String, Object>> allStatsPolicies = null;

    /**
     * This sets the stats policies to those provided in the argument.
     * @param receivedPolicies The policies, keyed by method name
     */
    public static void setAllStatsPolicies(HashMap<String, HashMap<String, Object>>
                                           receivedPolicies) {
        // The map is kept by reference, so later changes made by the caller affect the next
        // construction.
        allStatsPolicies = receivedPolicies;
    }

    /**
     * Policy attributes giving the range of Android versions a method can be used with.
     * The from value is compared with >= and the to value with <=.
     */
    public static final String KEY_FROM_ANDROID_VERSION = "from-android-version";
    public static final String KEY_TO_ANDROID_VERSION = "to-android-version";

    /**
     * Serialises constructors, because each one overwrites the static latestStats and
     * latestBackupStats maps that the stat readers then use.
     */
    private static final Object constructLock = new Object();

    public TrafficStats() {
        synchronized (constructLock) {
            try {
                // Both maps must be loaded before getMobileStats and getWifiStats run, since those
                // read latestStats and latestBackupStats.
                latestStats = loadLatestInfo();
                latestBackupStats = loadLatestBackupInfo();
                mobileStats = getMobileStats();
                wifiStats = getWifiStats();
            } catch (Exception e) {
                Hotspot.hotspotLog(TAG, "Exception while loading latest info: " + e);
                mobileStats = null;
                wifiStats = null;
            }
        }
    }
    /**
     * Parsed from STATS_POLLING_FILE by loadLatestInfo and keyed by interface name; shared by
     * every instance.
     */
    private static HashMap<String, Stats> latestStats;
    /**
     * Parsed from STATS_IFACE_FILE by loadLatestBackupInfo; only interfaces whose received and
     * transmitted counts are both above zero appear.
     */
    private static HashMap<String, Stats> latestBackupStats;
    private static final String STATS_POLLING_FILE = "/proc/net/dev";
    private static final String STATS_IFACE_FILE = "/proc/net/xt_qtaguid/iface_stat_fmt";
    private static final String WIFI_IFACE_FILE = "/proc/net/wireless";
    /**
     * Searched in this order, and the WiFi readers take the first name present in their map.
     */
    private static final String[] WIFI_INTERFACES = new String[]{"wlan0", "eth0", "tiwlan0"};
    /**
     * Both parsers skip these names, so they never enter either map.
     */
    private static final String[] IGNORED_INTERFACES = new String[]{"lo", "sit0", "dummy0", "usb0", "usb1",
        "svnet0", "vip0", "ifb0", "ifb1", "ip6tnl0", "gre0", "tunl0", "ipddp0", "gannet0", "muxtest_net",
        "tun", "p2p0", "m.wlan0"};


    /**
     * Built-in mobile interface names whose counters are summed; any list given to
     * setMobileInterfaces replaces it.
     */
    private static final String[] MOBILE_INTERFACES = new String[]{"rmnet0", "pdp0", "rmnet_sdio0", "rmnet_usb0", "rmnet_usb1",
        "ccinet0", "ppp0", "vsnet0", "ccmni0", "qmi0", "lte0", "rmnet_data0", "rmnet_data1", "rmnet_data2",
        "rmnet_data3", "rmnet_data4", "rmnet_data5", "rmnet_data6", "rmnet_data7", "wimax0",
        "rmnet1", "rmnet2", "rmnet3", "cdma_rmnet0", "cdma_rmnet4"};

    private static String[] MOBILE_INTERFACES_DYNAMIC = null;

    /**
     * Takes a comma-separated list, e.g. "rmnet0,rmnet1" becomes two names. Entries are not
     * trimmed, so "rmnet0, rmnet1" yields " rmnet1", which matches no key. Null restores the
     * built-in list.
     */
    public static void setMobileInterfaces(String mobileInterfaces) {
        if (mobileInterfaces != null) {
            MOBILE_INTERFACES_DYNAMIC = mobileInterfaces.split(",");
        } else {
            MOBILE_INTERFACES_DYNAMIC = null;
        }
    }

    private static String[] getMobileInterfaces() {
        // Read once into a local, so a concurrent setMobileInterfaces call cannot swap the array
        // between the null check and the return.
        String[] dynamicInterfaces = MOBILE_INTERFACES_DYNAMIC;
        if (dynamicInterfaces != null) {
            return dynamicInterfaces;
        }
        return MOBILE_INTERFACES;
    }

    public static final String DO_PERIODIC_MOBILE_STATS_POLL = "com.ixvirio.hotspot.DO_PERIODIC_MOBILE_STATS_POLL";

    /**
     * Sums the mobile counters from latestStats, but uses the backup value for any counter that
     * reads 0. It then records a validation failure when both sums are 0, and another when no
     * listed interface appears in latestStats; both can fire in one call.
     */
    private static void testMobileInterfaces() {
        String[] knownInterfaces = getMobileInterfaces();
        boolean foundInterface = false;
        long totalReceived = 0;
        long totalTransmitted = 0;
        for (int index = 0; index < knownInterfaces.length; index++) {
            String interfaceName = knownInterfaces[index];
            Stats newInfo = latestStats.get(interfaceName);
            if (newInfo != null) {
                if (newInfo.received != 0) {
                    totalReceived += newInfo.received;
                } else if (latestBackupStats.containsKey(interfaceName)) {
                    // Example: a primary received count of 0 and a backup count of 900 adds 900.
                    totalReceived += latestBackupStats.get(interfaceName).received;
                }
                if (newInfo.transmitted != 0) {
                    totalTransmitted += newInfo.transmitted;
                } else if (latestBackupStats.containsKey(interfaceName)) {
                    totalTransmitted += latestBackupStats.get(interfaceName).transmitted;
                }
                foundInterface = true;
            }
        }
        if (totalReceived == 0 && totalTransmitted == 0) {
            Hotspot.hotspotLog(TAG, "testMobileInterfaces(): Interfaces all return zeros!");
            Validation.perform(Validation.Id.MOBILE_INTERFACE_ALL_ZEROS, false);
        }
        if (!foundInterface) {
            Hotspot.hotspotLog(TAG, "testMobileInterfaces(): Interface from list all absent from file!");
            Validation.perform(Validation.Id.MOBILE_INTERFACE_NOT_PRESENT, false);
        }
    }

    /**
     * Sums received and transmitted over every listed mobile interface found in latestBackupStats.
     * Names that are absent add nothing, so no match gives 0, 0, and any exception also yields 0,
     * 0.
     */
    public static Stats getNewMobileStats() {
        Stats stats = null;
        try {
            Hotspot.hotspotLog(TAG, 4, "Using Stats Mobile New");

            String[] knownInterfaces = getMobileInterfaces();
            long totalReceived = 0;
            long totalTransmitted = 0;
            for (int index = 0, length = knownInterfaces.length; index < length; index++) {
                String interfaceName = knownInterfaces[index];
                if (latestBackupStats.containsKey(interfaceName)) {
                    totalReceived += latestBackupStats.get(interfaceName).received;
                }
                if (latestBackupStats.containsKey(interfaceName)) {
                    totalTransmitted += latestBackupStats.get(interfaceName).transmitted;
                }
            }
            stats = new Stats(totalReceived, totalTransmitted);
        } catch (Exception e) {
            Hotspot.hotspotLog(TAG, "Exception getting mobile stats the new way: " + e.toString());
            stats = new Stats(0, 0);
        }
        return stats;
    }

    /**
     * Sums over latestStats instead; a zero counter leaves the sum unchanged, and any exception
     * yields 0, 0.
     */
    public static Stats getOldMobileStats() {
        Stats stats = null;
        try {
            Hotspot.hotspotLog(TAG, 4, "Using Stats Mobile Old");
            String[] knownInterfaces = getMobileInterfaces();
            long totalReceived = 0;
            long totalTransmitted = 0;
            for (int index = 0, length = knownInterfaces.length; index < length; index++) {
                String interfaceName = knownInterfaces[index];
                Stats newInfo = latestStats.get(interfaceName);
                if (newInfo != null) {
                    if (newInfo.received != 0) {
                        totalReceived += newInfo.received;
                    }
                    if (newInfo.transmitted != 0) {
                        totalTransmitted += newInfo.transmitted;
                    }
                }
            }
            stats = new Stats(totalReceived, totalTransmitted);
        } catch (Exception e) {
            Hotspot.hotspotLog(TAG, "Exception getting mobile stats the old way: " + e.toString());
            stats = new Stats(0, 0);
        }
        return stats;
    }

    /**
     * Gets the mobile interface stats using the method whose policy covers this version of
     * Android.  If no policy matches or an exception is seen, we fall back to the old method.
     *
     * @return The stats, or 0, 0 if there was a problem
     */
    private static Stats getMobileStats() {
        try {
            // HashMap iteration order is unspecified, so if two policies cover the same SDK level,
            // either one may be chosen.
            Iterator<String> keyIterator = allStatsPolicies.keySet().iterator();
            while (keyIterator.hasNext()) {
                String method = keyIterator.next();
                HashMap<String, Object> attributeMap = allStatsPolicies.get(method);

                Integer fromVersion = (Integer)attributeMap.get(KEY_FROM_ANDROID_VERSION);
                Integer toVersion = (Integer)attributeMap.get(KEY_TO_ANDROID_VERSION);
                // A policy missing either bound is ignored, and a non-Integer bound throws and
                // drops to the fallback. Example: from 14 and to 17 matches on SDK 16, because
                // both bounds are inclusive.
                if (fromVersion != null && toVersion != null) {
                    if (Build.VERSION.SDK_INT >= fromVersion && Build.VERSION.SDK_INT <= toVersion) {
                        return selectMobileStatsFrom(method);
                    }
                }
            }
        } catch (Exception e) {
            Hotspot.hotspotLog(TAG, "Exception in getMobileStats (will try old method): " + e.toString());
        }
        // Reached when the table is null or empty, when no entry covers Build.VERSION.SDK_INT, or
        // when the lookup threw.
        return getOldMobileStats();
    }

    /**
     * Unknown method keys use the old reader, so the policy table may contain other names without
     * failing.
     */
    private static Stats selectMobileStatsFrom(String method) {
        switch (method) {
            case KEY_TRAFFIC_STATS_NEW:
                return getNewMobileStats();
            case KEY_TRAFFIC_STATS_OLD:
                return getOldMobileStats();
            default:
                return getOldMobileStats();
        }
    }

    /**
     * Returns the map entry itself for the first WiFi interface present in latestStats, or a new
     * 0, 0 pair when none is present.
     */
    public static Stats getOldWifiStats() {
        Stats returnStat = null;
        try {
            Hotspot.hotspotLog(TAG, 4, "Using Stats Wifi Old");
            for (String wifiInterface : WIFI_INTERFACES) {
                Stats latest = latestStats.get(wifiInterface);
                if (latest != null) {
                    returnStat = latest;
                    break;
                }
            }
        } catch (Exception e) {
            Hotspot.hotspotLog(TAG, "Exception getting WiFi stats the old way: " + e.toString());
        }
        if (returnStat == null) {
            returnStat = new Stats(0, 0);
        }
        return returnStat;
    }

    /**
     * Same search over latestBackupStats. An interface with a zero count is missing from that map,
     * so the search moves on to the next name.
     */
    public static Stats getNewWifiStats() {
        Stats returnStat = null;
        try {
            Hotspot.hotspotLog(TAG, 4, "Using Stats Wifi New");
            for (String wifiInterface : WIFI_INTERFACES) {
                Stats latestBackup = latestBackupStats.get(wifiInterface);
                if (latestBackup != null) {
                    returnStat = latestBackup;
                    break;
                }
            }
        } catch (Exception e) {
            Hotspot.hotspotLog(TAG, "Exception getting WiFi stats the new way: " + e.toString());
        }
        if (returnStat == null) {
            returnStat = new Stats(0, 0);
        }
        return returnStat;
    }

    private static Stats selectWifiStatsFrom(String method) {
        switch (method) {
            case KEY_TRAFFIC_STATS_NEW:
                return getNewWifiStats();
            case KEY_TRAFFIC_STATS_OLD:
                return getOldWifiStats();
            default:
                return getOldWifiStats();
        }
    }

    /**
     * Gets the WiFi interface stats using the method whose policy covers this version of
     * Android.  If no policy matches or an exception is seen, we fall back to the old method.
     *
     * @return The stats, or 0, 0 if there was a problem
     */
    private static Stats getWifiStats() {
        try {
            Iterator<String> keyIterator = allStatsPolicies.keySet().iterator();
            while (keyIterator.hasNext()) {
                String method = keyIterator.next();
                HashMap<String, Object> attributeMap = allStatsPolicies.get(method);

                Integer fromVersion = (Integer)attributeMap.get(KEY_FROM_ANDROID_VERSION);
                Integer toVersion = (Integer)attributeMap.get(KEY_TO_ANDROID_VERSION);
                if (fromVersion != null && toVersion != null) {
                    if (Build.VERSION.SDK_INT >= fromVersion && Build.VERSION.SDK_INT <= toVersion) {
                        return selectWifiStatsFrom(method);
                    }
                }
            }
        } catch (Exception e) {
            Hotspot.hotspotLog(TAG, "Exception in getWifiStats (will try old method): " + e.toString());
        }
        // Same fallback as getMobileStats: no table, no covering policy, or an exception all lead
        // to the old reader.
        return getOldWifiStats();
    }

    /**
     * Mutable received/transmitted byte pair with fields visible within the package.
     */
    private static class Stats {

        Stats(long received, long transmitted) {
            this.received = received;
            this.transmitted = transmitted;
        }

        /**
         * Copy constructor; a null base leaves both counts at 0.
         */
        Stats(Stats base) {
            if (base != null) {
                this.received = base.received;
                this.transmitted = base.transmitted;
            }
        }

        long received;
        long transmitted;
    }

    /**
     * Serialises reading and parsing of STATS_IFACE_FILE across threads.
     */
    static final Object loadLatestBackupInfoLock = new Object();

    /**
     * Reads every line into memory and closes the file, then splits each line on spaces. A read
     * failure leaves a short or empty line list, which gives a smaller map rather than an error. A
     * line with too few tokens throws NoSuchElementException; the outer catch logs it, and parsing
     * stops, keeping the entries gathered so far.
     */
    private static HashMap<String, Stats> loadLatestBackupInfo() {
        ArrayList<String> ret_val = new ArrayList<String>();
        BufferedReader bufferedBackupReader = null;
        FileInputStream fileInputStream = null;
        HashMap<String, Stats> latestBackupInfo = null;
        synchronized (loadLatestBackupInfoLock) {
            try {
                fileInputStream = new FileInputStream(STATS_IFACE_FILE);
                bufferedBackupReader = new BufferedReader(new InputStreamReader(
                    fileInputStream));
                String line;

                while ((line = bufferedBackupReader.readLine()) != null) {
                    ret_val.add(line);
                }
            } catch (IOException e) {
                Hotspot
                    .hotspotLog(TAG,
                        "Exception in loadLatestBackupInfo while reading command results: "
                            + e);
            } finally {
                // Closing the reader also closes the underlying stream, so the second close that
                // follows has no further effect.
                if (bufferedBackupReader != null) {
                    try {
                        bufferedBackupReader.close();
                    } catch (IOException e) {

                    }
                }

                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
            latestBackupInfo = new HashMap<String, Stats>();
            try {
                for (String trafficStatPoll : ret_val) {
                    StringTokenizer subStatPollToken = new StringTokenizer(
                        trafficStatPoll.trim(), " ");

                    // Fields: interface name, rx bytes, rx packets, tx bytes, tx packets
                    String interfaceName = subStatPollToken.nextToken();
                    if (ignoreInterface(interfaceName)) {
                        continue;
                    }

                    String rx = subStatPollToken.nextToken();
                    // Skip the rx packets field.
                    subStatPollToken.nextToken();
                    String tx = subStatPollToken.nextToken();
                    // Skip the tx packets field.
                    subStatPollToken.nextToken();

                    try {
                        long latestRx = Long.valueOf(rx);
                        long latestTx = Long.valueOf(tx);
                        // Requiring both counts to be positive means an interface with rx=500 and
                        // tx=0 is left out, and the new readers treat it as missing.
                        if (latestTx > 0 && latestRx > 0) {
                            Stats updateStat = new Stats(latestRx, latestTx);
                            latestBackupInfo.put(interfaceName, updateStat);
                            Hotspot.hotspotLog(TAG, 4, "rx=" + latestRx + " tx=" + latestTx);
                        }
                    } catch (NumberFormatException e) {

                    }
                }
            } catch (Exception e) {
                Hotspot.hotspotLog(TAG, "oops");
                Hotspot.hotspotLogStackTrace(TAG, e);
            }
        }
        return latestBackupInfo;
    }

    static final Object loadLatestInfoLock = new Object();

    /**
     * Splits each line at the colon into an interface name and a counters text. Received is the
     * first space-separated field of the counters text and transmitted is the ninth. Unparsable
     * fields become 0 rather than dropping the line.
     */
    private static HashMap<String, Stats> loadLatestInfo() {
        ArrayList<String> ret_val = new ArrayList<String>();
        BufferedReader bufferedReader = null;
        FileInputStream fileInputStream = null;
        HashMap<String, Stats> latestInfo = null;
        synchronized (loadLatestInfoLock) {
            try {
                fileInputStream = new FileInputStream(STATS_POLLING_FILE);
                bufferedReader = new BufferedReader(new InputStreamReader(
                    fileInputStream));
                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    ret_val.add(line);
                }
            } catch (IOException e) {
                Hotspot.hotspotLog(TAG,
                    "Exception in loadLatestInfo while reading command results: " + e);
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {

                    }
                }

                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {

                    }
                }
            }
            latestInfo = new HashMap<String, Stats>();
            char[] chars;
            for (String trafficStatPoll : ret_val) {
                StringTokenizer subStatPollToken = new StringTokenizer(
                    trafficStatPoll.trim(), ":");
                // Lines that do not split into exactly two tokens are skipped; a line such as
                // "wlan0: 1200 10 ..." passes.
                if (subStatPollToken.countTokens() != 2) {
                    continue;
                }
                String interfaceName = subStatPollToken.nextToken().trim();
                if (ignoreInterface(interfaceName)) {
                    continue;
                }
                String receivedTransmitted = subStatPollToken.nextToken()
                    .trim();
                // The scans below treat only the space character as a separator.
                chars = receivedTransmitted.toCharArray();
                long received = 0;
                long transmitted = 0;
                int index = 0;
                int indexStart = 0;
                int indexEnd = 0;
                // indexEnd moves together with index, so the slice from indexStart to indexEnd is
                // the rx field.
                for (; chars[index] != ' '; index++, indexEnd++)
                    // First field is rx_bytes
                    ;
                try {
                    received = Long.parseLong(new String(chars,
                        indexStart, indexEnd - indexStart));
                } catch (NumberFormatException e) {

                }
                indexStart = index;
                indexEnd = indexStart;
                /*
                 * Skip eight more groups of white space and text; the
                 * last text group reached is the tx_bytes field.
                 */
                for (int counter = 0; counter < 8; counter++) {
                    for (; chars[index] == ' '; index++, indexEnd++) {
                        // Skip over this group of white space
                    }
                    // Each pass marks where the next field begins, so after eight passes the slice
                    // covers field nine. Example: "100 2 0 0 0 0 0 0 300 5" gives received 100 and
                    // transmitted 300.
                    indexStart = index;
                    for (; chars[index] != ' '; index++, indexEnd++) {
                        // Skip the next group of "text"
                    }
                }

                // A non-numeric tx field leaves transmitted at 0, as with rx.
                try {
                    transmitted = Long.parseLong(new String(chars,
                        indexStart, indexEnd - indexStart));
                } catch (NumberFormatException e) {

                }

                Stats updateStat = new Stats(received, transmitted);

                // An interface repeated in the file keeps the values of its last line.
                latestInfo.put(interfaceName, updateStat);
            }
        }
        return latestInfo;
    }

    /**
     * Returns the text before the colon on the first line of WIFI_IFACE_FILE that splits into
     * exactly two colon tokens, or null if the file is unreadable or has no such line.
     */
    private static String getWifiIfaceName() {
        ArrayList<String> ret_val = new ArrayList<String>();
        BufferedReader bufferedReader = null;
        FileInputStream fileInputStream = null;
        String ifaceName = null;
        try {
            fileInputStream = new FileInputStream(WIFI_IFACE_FILE);
            bufferedReader = new BufferedReader(new InputStreamReader(
                fileInputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                ret_val.add(line);
            }
        } catch (IOException e) {
            // we don't care.
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }

            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                }
            }
        }
        for (String trafficStatPoll : ret_val) {
            StringTokenizer subStatPollToken = new StringTokenizer(
                trafficStatPoll.trim(), ":");
            if (subStatPollToken.countTokens() != 2) { // Two tokens expected
                continue;
            }
            ifaceName = subStatPollToken.nextToken().trim();
            break;
        }
        return ifaceName;
    }

    /**
     * Exact, case-sensitive match, so "tun1" is not ignored by the "tun" entry.
     */
    private static boolean ignoreInterface(String interfaceName) {
        for (int itr = 0; itr < IGNORED_INTERFACES.length; itr++) {
            if (IGNORED_INTERFACES[itr].equals(interfaceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the fixed WiFi list first and reads WIFI_IFACE_FILE only on a miss.
     */
    private static boolean isWifiInterface(String interfaceName) {
        for (int itr = 0; itr < WIFI_INTERFACES.length; itr++) {
            if (WIFI_INTERFACES[itr].equals(interfaceName)) {
                return true;
            }
        }
        String wifiIfaceName = getWifiIfaceName();
        if (wifiIfaceName != null) {
            return wifiIfaceName.equals(interfaceName);
        }
        return false;
    }


}
