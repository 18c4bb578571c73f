/*
 * Keeps Wi‑Fi network profiles and directory metadata in one SQLite file and answers per-SSID
 * lookups from it. Directory XML files are parsed and their rows written into three tables:
 * exact-SSID networks, wildcard networks that carry a combined regular expression, and directory
 * data. select() builds the candidates for one SSID from an optional FHIS2 entry, the wildcard
 * table (matched in memory against cached compiled patterns) and the exact table. It then filters
 * them by security bitmask, drops duplicates and sorts them by priority. A process-wide singleton
 * owns one OpenHelper and lazily compiled insert statements, and a static flag set by
 * OpenHelper.onUpgrade tells checkDbUpgrade to refill the recreated tables.
 */
package com.sollevel.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.sollevel.auth.fhis.data.FHIS2DBHelper;
import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.data.Config;
import com.sollevel.data.DirectoryXml;
import com.sollevel.data.IpassDirectoryParser;
import com.sollevel.data.IpassDirectoryRecord;
import com.sollevel.data.IpassNwRecord;
import com.sollevel.data.IpassNwRecordList;
import com.sollevel.data.UserPref;
import com.sollevel.data.eap.CredentialType;
import com.sollevel.data.eap.InnerTunnelFormat;
import com.sollevel.data.eap.OuterTunnelFormat;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class that stores all wifi network configuration(PEAP, TTLS, etc. )  data
 * in database
 */

public class WifiNetworkHelper {

    private static final String TAG = "OM.WifiNetworkHelper";

    /**
     * Upgrade lifecycle. Only onUpgrade moves the status to UPGRADE_REQD, and only
     * checkDbUpgrade(OpenHelper) moves it on to UPGRADE_IN_PROGRESS and UPGRADE_COMPLETE.
     * NO_UPGRADE is the starting value for the process.
     */
    private enum DbUpgrade {
        NO_UPGRADE,
        UPGRADE_REQD,
        UPGRADE_IN_PROGRESS,
        UPGRADE_COMPLETE
    }

    /**
     * Rows here are matched by the regular expression in their wildcardpattern column, not by SSID
     * equality; otherwise the table has the same columns as wifi_network.
     */
    private static final String TBL_WIFI_NETWORK_WILDCARD = "wifi_network_wildcard";
    private static final String TBL_DIRECTORY_DATA = "directory_data";

    /**
     * The only database file the helper opens. WIFI_A and WIFI_B name older files that
     * cleanupOldDatabases renames into it or deletes.
     */
    private static final String WIFI_DB = "wifi_database.db";
    private static final String WIFI_A = "wifi_a.db";
    private static final String WIFI_B = "wifi_b.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing file. That drops
     * and recreates every table, so checkDbUpgrade must then reload the data.
     */
    private static final int DATABASE_VERSION = 9;

    /**
     * Created once by getInstance; loadWifiRecords hands this same instance to the directory
     * parser.
     */
    private static WifiNetworkHelper mInstance;
    /**
     * Static and shared by all methods; set by the constructor and replaced by
     * loadWifiRecords(Context).
     */
    private static Context mContext;

    /**
     * Long-lived helper behind every read, write and transaction call, so inserts and the
     * begin/end transaction methods share one writable connection.
     */
    private OpenHelper mOpenHelper;
    /**
     * Each is compiled on first use and reused for every later row. close() releases and nulls
     * them, so the next insert compiles them again.
     */
    private SQLiteStatement mInsert, mInsertWildCard, mInsertDirInfo;
    /**
     * Fixed projection order; prepareNetworkRecordList reads the results by index 0 to 24. The
     * last entry holds two names separated by a comma, so once placed in the SELECT it yields two
     * result columns: outer_tunnel_credtype at 23 and account at 24.
     */
    private String[] wifiNetworkColumns;
    /**
     * In-memory cache of compiled wildcard patterns, filled lazily by fetchRecordFromWildCard and
     * emptied by delete(). While it is empty, the patterns are read from the table again on each
     * lookup.
     */
    private List<WildCardPattern> mWildCardPattens = null;
    /**
     * Cached FHIS2 priority, where -1 means not yet read. delete() and deleteDirectoryData() reset
     * it, so the next getPriority call queries again.
     */
    private int mFHIS2Priority = -1;
    /**
     * Static so that the static nested OpenHelper can set it from onUpgrade.
     */
    private static DbUpgrade mUpgradeStatus = DbUpgrade.NO_UPGRADE;

    /**
     * Private, so instances come only through getInstance.
     */
    private WifiNetworkHelper(Context context) {
        mContext = context;
        // Picks wifi_a.db when the preference reports wifi A in use, otherwise wifi_b.db. Cleanup
        // runs before the OpenHelper exists, so a file renamed here is the one the helper later
        // opens.
        String otherDatabase = UserPref.getInstance(mContext).isUsingWifiA() ? WIFI_A : WIFI_B;
        cleanupOldDatabases(context, otherDatabase);
        // Nothing is opened yet. SQLiteOpenHelper opens the file, and runs onCreate or onUpgrade
        // by stored version, on the first getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new OpenHelper(context, WIFI_DB, null, DATABASE_VERSION);
        mWildCardPattens = new ArrayList<WildCardPattern>();
        wifiNetworkColumns = new String[] { "ssid", "prefix", "suffix",
                "auth_method", "security_mode", "security_key", "priority",
                "dir_id", "protocol", "inner_identity", "outer_identity",
                "ca_certificate", "validate_server_cert",
                "use_gateway_returned_url", "post_connect_url", "inpr",
                "supportedprefixlist", "supportedsuffixlist",
                "commonrateselector", "iseelenabled", "broadcast",
                "servernameList", "trustedcalist", "outer_tunnel_credtype, account" };
    }

    /**
     * This class caches dynamically generated wild card patterns and the precompiled pattern
     * to aid in faster matching ( as compared to a database query ).
     */
    private class WildCardPattern {
        /**
         * Row id in wifi_network_wildcard; fetchRecordFromWildCard uses it to fetch the full rows
         * of matching patterns.
         */
        int mId;
        String mRegExPattern;
        /**
         * Stays null when compilation failed, and such a pattern then never matches.
         */
        Pattern mPattern;

        /**
         * Compiles the expression right away, so each cached pattern is compiled only once however
         * many SSIDs are tested.
         */
        WildCardPattern(int id, String pattern) {
            mId = id;
            mRegExPattern = pattern;
            mPattern = null;
            init();
        }

        /**
         * A malformed expression throws PatternSyntaxException, which is caught and logged here,
         * leaving mPattern null.
         */
        private void init() {
            try {
                mPattern = Pattern.compile(mRegExPattern);
            } catch(Exception ex) {
                Log.e(TAG, ex.getMessage());
            }
        }

        public int getID() {
            return mId;
        }

        /**
         * Uses Matcher.matches, so the whole SSID must fit the expression: "(Guest.*)" matches
         * "GuestNet" but not "MyGuestNet". Any exception, for example from a null SSID, gives
         * false.
         */
        public boolean matches(String ssid) {
            try {
                if(mPattern == null)
                    return false;

                Matcher m = mPattern.matcher(ssid);

                if(!m.matches()) {
                    return false;
                }
                Log.i(TAG, String.format("found wildcard match for regEx  %s : %s", mRegExPattern,ssid));
                return true;

            } catch ( Exception ex ) {
                Log.e(TAG, ex.getMessage());
                return false;
            }
        }
    }

    /**
     * Returns singleton instance of WifiNetworkHelper
     *
     * @param ctx
     * @return WifiNetworkHelper ...
     */
    public synchronized static WifiNetworkHelper getInstance(Context ctx) {
        // Synchronized, so concurrent first calls still build only one instance. The context
        // passed on any later call is ignored.
        if ( mInstance == null ) {
            mInstance = new WifiNetworkHelper(ctx);
        }
        return mInstance;
    }

    /**
     * If the named legacy file exists, it is renamed to wifi_database.db in the same directory and
     * then both legacy names are deleted. After a successful rename, the delete of that name has
     * nothing left to remove. The deletes run whether or not the rename succeeded.
     */
    private void cleanupOldDatabases(Context ctx, String otherDbName) {
        File otherDbFile = ctx.getDatabasePath(otherDbName);

        if (otherDbFile.exists()) {
            Log.i(TAG, new Object[]{"Old databases exist. Performing cleanup!"});
            boolean renamed = otherDbFile.renameTo(new File(otherDbFile.getParent(), WIFI_DB));
            Log.i(TAG, new Object[]{String.format("Rename operation: %s to %s - %s", otherDbName, WIFI_DB, getSuccessString(renamed))});
            boolean deletedA = ctx.deleteDatabase(WIFI_A);
            boolean deletedB = ctx.deleteDatabase(WIFI_B);
            Log.i(TAG, new Object[]{String.format("Delete operation: %s - %s, %s - %s", WIFI_A, getSuccessString(deletedA), WIFI_B, getSuccessString(deletedB))});
        }

        // Runs on every construction, including when no legacy file was found.
        logDbFileState(ctx);
    }

    /**
     * Failures are only logged, so callers get no signal that no transaction is open.
     * SQLiteDatabase transactions belong to the calling thread, so setTransactionSuccessful and
     * endTransaction must follow on the same thread.
     */
    public void beginTransaction() {
        Log.i(TAG, new Object[]{"Starting transaction"});
        try {
            mOpenHelper.getWritableDatabase().beginTransaction();
        } catch (IllegalStateException e) {
            Log.e(TAG, e.getMessage());
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Without this call, endTransaction rolls back every write made since beginTransaction.
     * Calling it with no open transaction throws IllegalStateException, which is logged.
     */
    public void setTransactionSuccessful() {
        Log.i(TAG, new Object[]{"Transaction successful!"});
        try {
            mOpenHelper.getWritableDatabase().setTransactionSuccessful();
        } catch (IllegalStateException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Commits when setTransactionSuccessful was called since beginTransaction, otherwise rolls
     * back.
     */
    public void endTransaction() {
        Log.i(TAG, new Object[]{"Ending transaction"});
        try {
            mOpenHelper.getWritableDatabase().endTransaction();
        } catch (IllegalStateException e) {
            Log.e(TAG, e.getMessage());
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * This method determines the appropriate insert to call based on whether
     * the supplied SSID is a wildcard or not.
     * 
     */
    public boolean insert(int priority, String ssid, String prefix, String suffix, String authMethod,
            String securityModes, String securityKey, String dirId, String protocol, String innerId, String outerId,
            String earCredType, String certFile, String validateServerCert, String useGatewayReturnedUrl,
            String postConnectURL, String inpr, String supportedPrefixList, String supportedSuffixList,
            String commonRateSelector, String iseelEnabled, boolean isWildCard, List<String> wildCardPatterns,
            String broadcast, String serverNameList, String trustedCaList, String username) {

        // wildCardPatterns is used only in this branch; exact-SSID rows ignore it.
        if (isWildCard) {
            return insertWildCard(priority, ssid, prefix, suffix, authMethod,
                    securityModes, securityKey, dirId, protocol, innerId,
                    outerId, earCredType, certFile, validateServerCert,
                    useGatewayReturnedUrl, postConnectURL, inpr,
                    supportedPrefixList, supportedSuffixList,
                    commonRateSelector, iseelEnabled, wildCardPatterns,
                    broadcast, serverNameList, trustedCaList, username);
        } else {
            // Calls the private 25-argument overload. That overload has no boolean or list
            // parameter, so overload resolution selects it and not this method.
            return insert(priority, ssid, prefix, suffix, authMethod,
                    securityModes, securityKey, dirId, protocol, innerId,
                    outerId, earCredType, certFile, validateServerCert,
                    useGatewayReturnedUrl, postConnectURL, inpr,
                    supportedPrefixList, supportedSuffixList,
                    commonRateSelector, iseelEnabled, broadcast,
                    serverNameList, trustedCaList, username);
        }
    }

    /**
     * This method converts the list of wild card patterns into a single encapsulated regular expression. 
     *  
     */
    private String getWildcardPattern(List<String> wildCardPatterns) {
        // Wraps each pattern in its own group and joins them with "|", so ["Guest.*",
        // "Cafe[0-9]+"] becomes "(Guest.*)|(Cafe[0-9]+)". A null or empty list gives "", and rows
        // with an empty pattern are skipped when the cache is loaded. Entries are not escaped, so
        // each is taken as a regular expression.
        StringBuilder sb = new StringBuilder();

        if (wildCardPatterns != null) {
            for (String pattern : wildCardPatterns) {
                // Adds the separator only between entries, never before the first.
                if (sb.length() != 0) {
                    sb.append("|");
                }
                sb.append("(").append(pattern).append(")");
            }
        }

        return sb.toString();
    }

    /**
     * Wild card insert method.
     */
    private boolean insertWildCard(int priority, String ssid, String prefix,
            String suffix, String authMethod, String securityModes,
            String securityKey, String dirId, String protocol, String innerId,
            String outerId, String earCredType, String certFile, String validateServerCert,
            String useGatewayReturnedUrl, String postConnectURL, String inpr,
            String supportedPrefixList, String supportedSuffixList, String commonRateSelector,
            String iseelEnabled, List<String> wildCardPatterns,
            String broadcast, String serverNameList, String trustedCaList,
            String username) {
        // Returns false only on SQLiteException; any other runtime exception reaches the caller.
        boolean retVal = true;
        try {
            String wildcardpattern = getWildcardPattern(wildCardPatterns);

            // The statement has 26 placeholders in the order of the column list, and the binds
            // below follow that list (25 is outer_tunnel_credtype, 26 is account). SQLite column
            // names are case-insensitive, so Use_gateway_returned_url reaches the lowercase
            // column.
            if (mInsertWildCard == null) {
                mInsertWildCard = mOpenHelper
                .getWritableDatabase()
                .compileStatement(
                        "insert into "
                                + TBL_WIFI_NETWORK_WILDCARD
                                + "(priority, ssid, prefix, suffix, auth_method, security_mode, security_key, dir_id, protocol, "
                                + "inner_identity, outer_identity," 
                                + "ca_certificate, validate_server_cert, Use_gateway_returned_url, post_connect_url,inpr,"
                                + "supportedprefixlist, supportedsuffixlist, commonrateselector, iseelenabled ,wildcardpattern, "
                                + "broadcast, servernamelist, trustedcalist, outer_tunnel_credtype, account ) "
                                + "values (?,?,?,?, ?,?,?,?, ?,?,?,?, ?,?,?,?, ?,?,?,?,?, ?,?,?,?,?)");
            }

            // Every parameter is rebound on each call, so no value from the previous row carries
            // over. Strings go through nullToEmpty because SQLiteStatement.bindString throws
            // IllegalArgumentException on null.
            mInsertWildCard.bindLong(1, priority);
            mInsertWildCard.bindString(2, nullToEmpty(ssid));
            mInsertWildCard.bindString(3, nullToEmpty(prefix));
            mInsertWildCard.bindString(4, nullToEmpty(suffix));

            mInsertWildCard.bindString(5, nullToEmpty(authMethod));
            mInsertWildCard.bindString(6, nullToEmpty(securityModes));
            mInsertWildCard.bindString(7, nullToEmpty(securityKey));
            mInsertWildCard.bindString(8, nullToEmpty(dirId));

            mInsertWildCard.bindString(9, nullToEmpty(protocol));
            mInsertWildCard.bindString(10, nullToEmpty(innerId));
            mInsertWildCard.bindString(11, nullToEmpty(outerId));
            mInsertWildCard.bindString(12, nullToEmpty(certFile));

            mInsertWildCard.bindString(13, nullToEmpty(validateServerCert));
            mInsertWildCard.bindString(14, nullToEmpty(useGatewayReturnedUrl));
            mInsertWildCard.bindString(15, nullToEmpty(postConnectURL));
            mInsertWildCard.bindString(16, nullToEmpty(inpr));

            mInsertWildCard.bindString(17, nullToEmpty(supportedPrefixList));
            mInsertWildCard.bindString(18, nullToEmpty(supportedSuffixList));
            mInsertWildCard.bindString(19, nullToEmpty(commonRateSelector));
            mInsertWildCard.bindString(20, nullToEmpty(iseelEnabled));
            // Not wrapped in nullToEmpty because getWildcardPattern never returns null.
            mInsertWildCard.bindString(21, wildcardpattern);
            mInsertWildCard.bindString(22, nullToEmpty(broadcast));
            mInsertWildCard.bindString(23, nullToEmpty(serverNameList));
            mInsertWildCard.bindString(24, nullToEmpty(trustedCaList));
            // earCredType is bound here, at position 25, even though it comes earlier in the
            // parameter list.
            mInsertWildCard.bindString(25, nullToEmpty(earCredType));
            mInsertWildCard.bindString(26, nullToEmpty(username));
            // The returned row id is not used.
            mInsertWildCard.executeInsert();
        } catch (SQLiteException e) {
            Log.e(TAG, e.getMessage());
            retVal = false;
        }

        return retVal;

    }

    /**
     * Simple insert method.
     */
    private boolean insert(int priority, String ssid, String prefix,
            String suffix, String authMethod, String securityModes,
            String securityKey, String dirId, String protocol, String innerId,
            String outerId, String earCredType, String certFile, String validateServerCert,
            String useGatewayReturnedUrl, String postConnectURL, String inpr,
            String supportedPrefixList, String supportedSuffixList, String commonRateSelector,
            String iseelEnabled, String broadcast, String serverNameList,
            String trustedCaList, String username) {
        boolean retVal = true;
        try {
            // If statement has not been compiled.
            if (mInsert == null) {
                // Same statement shape as the wildcard insert but with 25 placeholders and no
                // wildcardpattern column.
                mInsert = mOpenHelper
                        .getWritableDatabase()
                        .compileStatement(
                                "insert into "
                                        + "wifi_network"
                                        + " (priority, ssid, prefix, suffix, auth_method, security_mode, security_key, dir_id, protocol, "
                                        + "inner_identity, outer_identity, ca_certificate, validate_server_cert, Use_gateway_returned_url, "
                                        + "post_connect_url,inpr,supportedprefixlist, supportedsuffixlist, commonrateselector,"
                                        + "iseelenabled, broadcast, servernameList, trustedcalist, outer_tunnel_credtype, account) "
                                        + "values (?,?,?,?, ?,?,?,?, " + "?,?,?,?, ?,?,?,?, " + "?,?,?,?, ?,?,?,?,?)");
            }

            // Bind positions follow the column list, not the parameter order: certFile goes to
            // ca_certificate at 12 and earCredType to outer_tunnel_credtype at 24.
            mInsert.bindLong(1, priority);
            mInsert.bindString(2, nullToEmpty(ssid));
            mInsert.bindString(3, nullToEmpty(prefix));
            mInsert.bindString(4, nullToEmpty(suffix));

            mInsert.bindString(5, nullToEmpty(authMethod));
            mInsert.bindString(6, nullToEmpty(securityModes));
            mInsert.bindString(7, nullToEmpty(securityKey));
            mInsert.bindString(8, nullToEmpty(dirId));

            mInsert.bindString(9, nullToEmpty(protocol));
            mInsert.bindString(10, nullToEmpty(innerId));
            mInsert.bindString(11, nullToEmpty(outerId));
            mInsert.bindString(12, nullToEmpty(certFile));

            mInsert.bindString(13, nullToEmpty(validateServerCert));
            mInsert.bindString(14, nullToEmpty(useGatewayReturnedUrl));
            mInsert.bindString(15, nullToEmpty(postConnectURL));
            mInsert.bindString(16, nullToEmpty(inpr));

            mInsert.bindString(17, nullToEmpty(supportedPrefixList));
            mInsert.bindString(18, nullToEmpty(supportedSuffixList));
            mInsert.bindString(19, nullToEmpty(commonRateSelector));
            mInsert.bindString(20, nullToEmpty(iseelEnabled));
            mInsert.bindString(21, nullToEmpty(broadcast));
            mInsert.bindString(22, nullToEmpty(serverNameList));
            mInsert.bindString(23, nullToEmpty(trustedCaList));
            mInsert.bindString(24, nullToEmpty(earCredType));
            mInsert.bindString(25, nullToEmpty(username));
            mInsert.executeInsert();
        } catch (SQLiteException e) {
            Log.e(TAG, e.getMessage());
            retVal = false;
        }

        return retVal;
    }

    /**
     * This method is used to delete existing profiles from our db in XML profile parsing.
     */
    public void delete() {
        // Resets both caches along with the two network tables, so later lookups do not use stale
        // patterns or a stale priority. directory_data is left alone; deleteDirectoryData clears
        // it. If the first DELETE fails, the second is skipped.
        try {
            mFHIS2Priority = -1;
            mWildCardPattens.clear();
            mOpenHelper.getWritableDatabase().execSQL("delete from " + "wifi_network");
            mOpenHelper.getWritableDatabase().execSQL("delete from " + TBL_WIFI_NETWORK_WILDCARD);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Deletes directory data from wifi database
     */
    private void deleteDirectoryData() {
        // Also resets the FHIS2 priority cache, because getPriority looks the value up by
        // directory id.
        try {
            mFHIS2Priority = -1;
            mOpenHelper.getWritableDatabase().execSQL("delete from " + TBL_DIRECTORY_DATA);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
    
    /**
     * Method to retrieve all network records for a SSID from local SQLite database. If the SSID is present
     * in the FHIS2 DB, an FHIS2 record is added first. Records from the wildcard and wifi_network tables
     * that match the securityMode are added as well.
     * @param ssid
     * @param securityMode
     * @return a list of matching network records
     */
    public IpassNwRecordList select(String ssid, String securityMode) {
        // the method should NOT be called if there are no directory records in the database.
        if (Config.getInstance(mContext).getDirectoryList().size() == 0) {
            // Returns null here but an empty list when nothing matches, so callers must handle
            // both.
            Log.i(TAG, new Object[]{"Directory list is empty!!"});
            return null;
        }

        // set of authInfo keys to keep track of duplicate records
        HashSet<String> authInfoSet = new HashSet<String>();
        // authInfoSet is shared by the wildcard and exact passes. A record found by both therefore
        // appears once, and the wildcard copy wins because it is processed first. The FHIS2 record
        // is never added to the set.
        IpassNwRecordList records = new IpassNwRecordList();
        String selection = null;
        try {
            // sqlEscapeString quotes the SSID and doubles inner quotes, so Joe's becomes 'Joe''s'
            // before it is placed into the selection.
            selection = String.format("ssid= %s", DatabaseUtils.sqlEscapeString(ssid));
            Log.d(TAG, new Object[]{"Fetching Record for :" + ssid});

            IpassDirectoryRecord directoryRecord = Config.getInstance(mContext).getFHISDirectory();

            // The FHIS2 entry is added only when an FHIS directory is configured and the FHIS2
            // database yields at least one config for this SSID.
            if (directoryRecord != null) {
                int records_present = FHIS2DBHelper.getInstance(mContext).createConfigBySSID(ssid).size();
                if (records_present > 0) {
                    Log.i(TAG, new Object[]{String.format("%s is present in FHIS2 DB", ssid)});
                    String dirId = directoryRecord.getDirectoryId();
                    String prefix = "";
                    String suffix = "";
                    String accessProcedurePEAPWPA2 = NetworkUtil.getAuthMethodStr(EnumAuthenticationMethod.FHIS2);
                    String secKey = "";
                    IpassNwRecord.Source ssidType = IpassNwRecord.Source.DIRECTORY;
                    String nwConfigVersion = "0";
                    // Uses the priority shared with the wifi_network rows of that directory, or
                    // 1000 when none is found.
                    int priority = getPriority(dirId);

                    // The caller's securityMode is passed through unchecked, while table rows are
                    // filtered by bitmask in prepareNetworkRecordList.
                    IpassNwRecord record = new IpassNwRecord(ssid, prefix, suffix, accessProcedurePEAPWPA2, "",
                            securityMode, secKey, ssidType, priority, dirId, nwConfigVersion, accessProcedurePEAPWPA2);
                    record.setPasswordMode(UserPref.getInstance(mContext));
                    IpassNwRecord.FHIS2AuthConfig fhis2Config = new IpassNwRecord.FHIS2AuthConfig();
                    fhis2Config.setUseWildcard(true);
                    record.setFHIS2AuthConfig(fhis2Config);
                    records.add(record);
                }
            }

            // Wildcard rows come first. A null cursor means no pattern matched, and
            // prepareNetworkRecordList returns at once on null.
            Cursor c = fetchRecordFromWildCard(ssid);
            prepareNetworkRecordList(c, records, ssid, securityMode, authInfoSet);

            if (c != null) {
                c.close();
            }

            // DISTINCT query with an equality match on ssid, ordered by priority.
            Cursor cursor = mOpenHelper.getReadableDatabase().query(true, "wifi_network", wifiNetworkColumns,
                    selection, null, null, null, "priority", null);

            prepareNetworkRecordList(cursor, records, ssid, securityMode, authInfoSet);

            if (cursor != null) {
                cursor.close();
            }

            // Returns the empty list without sorting.
            if (records.size() == 0) {
                Log.i(TAG, new Object[]{"Selection: " + selection + " returned no records."});
                return records;
            }

            // Ascending priority, so lower numbers come first. Collections.sort is stable, so
            // equal priorities keep the FHIS2, wildcard, exact order: priorities 5, 2, 5 become 2,
            // then the first 5, then the second.
            Collections.sort(records, new Comparator<IpassNwRecord>() {
                public int compare(IpassNwRecord o1, IpassNwRecord o2) {
                    return o1.getPriority() - o2.getPriority();
                }
            });

            Log.i(TAG, new Object[]{"Selection: " + selection + " returned " + records.size() + " records"});
        } catch (SQLiteException e) {
            Log.e(TAG, e.getMessage());
        }

        return records;
    }

    /**
     * Method to get priority of FHIS2 records, in case of FHIS2 directory, any entry in wifi_network will have the 
     * same priority.  
     * @param dir_id
     * @return priority in integer
     */
    private int getPriority(String dir_id) {
        // return FHIS2 profile priority from cache if present
        if (mFHIS2Priority != -1) {
            // The cache holds one value whatever dir_id is passed. A later call with another id
            // gets the first id's priority until delete() or deleteDirectoryData() resets it.
            return mFHIS2Priority;
        }

        // Default used when no row exists or the query fails. It is cached too, so a missing row
        // is not queried again.
        mFHIS2Priority = 1000;
        // LIMIT 1 with no ORDER BY takes whichever matching row SQLite returns first.
        String query = "select priority from " + "wifi_network" + " where dir_id = ? limit 1";
        Cursor cur = null;
        try {
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            cur = db.rawQuery(query, new String[] { dir_id });
            if (cur.moveToFirst()) {
                mFHIS2Priority = cur.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (cur != null)
                cur.close();
        }

        return mFHIS2Priority;
    }

    /**
     * Method to parse cursor and fill appropriate fields in IpassNwREcord
     * @param cursor
     * @param records
     * @param ssid
     * @param securityMode
     * @param authInfoSet
     */
    private void prepareNetworkRecordList(Cursor cursor, IpassNwRecordList records, String ssid, String securityMode,
            HashSet<String> authInfoSet) {
        // Null means fetchRecordFromWildCard found no matching pattern.
        if (cursor == null) {
            return;
        }

        try {
            // If securityMode is null or not numeric, this stays 0. Since x & 0 is always 0, every
            // row of the cursor is then skipped.
            int iSecurityMode = 0;
            try {
                iSecurityMode = Integer.valueOf(securityMode);

            } catch (NumberFormatException ex) {
                Log.e(TAG, String.format("Invalid security value %s for %s", securityMode, ssid));
            }

            while (cursor.moveToNext()) {
                // Security modes are a bitmask. A stored 6 with a requested 4 gives 6 & 4 = 4, so
                // the row is kept; a requested 1 gives 0, so it is skipped.
                int secModes = cursor.getInt(4);
                if ((secModes & iSecurityMode) == 0) {
                    continue;
                }
                IpassNwRecord rec = new IpassNwRecord();
                // Uses the looked-up SSID, not the stored column, so wildcard rows report the real
                // network name.
                rec.setSsid(ssid);
                rec.setPrefix(cursor.getString(1));
                rec.setSuffix(cursor.getString(2));
                String amtemp = cursor.getString(3);
                // The stored auth method text is kept as the access procedure, and its converted
                // form becomes the auth method.
                rec.setAuthMethod(NetworkUtil.convertToAuthMethodStr(amtemp));
                rec.setAccessProcedure(amtemp);
                rec.setSecurityMode(cursor.getString(4));
                rec.setSecurityKey(cursor.getString(5));
                rec.setPriority(cursor.getInt(6));
                rec.setDirectoryId(cursor.getString(7));
                rec.setSource(IpassNwRecord.Source.DIRECTORY);

                String protocol = cursor.getString(8);
                String innerId = cursor.getString(9);
                String outerId = cursor.getString(10);
                String serverNameList = cursor.getString(21);
                String trustedCaList = cursor.getString(22);
                String certFile = cursor.getString(11);
                String validateCertStr = cursor.getString(12);
                String account = cursor.getString(24);

                // Stays null when the column is null or matches neither constant. The comparison
                // ignores case and uses each constant's toString.
                CredentialType type = null;
                String earCredType = cursor.getString(23);
                if(earCredType != null ) {
                    if (earCredType.compareToIgnoreCase(CredentialType.DEFINED_SOURCE.toString()) == 0 ) {
                        type = CredentialType.DEFINED_SOURCE;
                    } else if (earCredType.compareToIgnoreCase(CredentialType.USER_SPECIFIED.toString()) == 0 ) {
                        type = CredentialType.USER_SPECIFIED;
                    }
                }
                // Only "true", in any case, enables validation; null, "" or any other text gives
                // false.
                boolean validateCert = false;
                if (validateCertStr != null) {
                    validateCert = validateCertStr.compareToIgnoreCase("true") == 0;
                }
                // Column indices come from wifiNetworkColumns: 8 protocol, 9 inner identity, 10
                // outer identity, 11 CA certificate, 21 server names, 22 trusted CAs, 24 account.
                IpassNwRecord.EapConfig eapConfig = new IpassNwRecord.EapConfig(account ,protocol , amtemp , new InnerTunnelFormat(innerId), 
                        new OuterTunnelFormat(type, outerId),  serverNameList, trustedCaList, certFile, validateCert); 
                rec.setEapConfig(eapConfig);

                rec.setGatewayReturnedURLFlag(cursor.getString(13));
                rec.setLocalContentURL(cursor.getString(14));

                String spl = cursor.getString(16);
                rec.setSupportedPrefixList(spl);

                String ssl = cursor.getString(17);
                rec.setSupportedSuffixList(ssl);
                
                String rateSelector = cursor.getString(18); 
                rec.setCommonRateSelector(rateSelector);

                String isevalue = cursor.getString(19);
                // The ISEEL flag is resolved together with the current Config, not from the column
                // alone.
                rec.setISEELEnabled(Config.getInstance(mContext), isevalue);

                rec.setPasswordMode(UserPref.getInstance(mContext));

                String broadCast = cursor.getString(20);
                rec.setBroadcast(broadCast);
                /*
                 * Check if this network record is already present. records can
                 * be duplicate in case of generic SSIDs
                 */

                String authXml = Config.getInstance(mContext).getAuthFormat(rec.getDirectoryId());
                // The duplicate key joins auth info, the directory's auth format, its USID flag,
                // and the sorted prefix and suffix lists. Sorting makes lists with the same
                // entries in a different order give the same key. Rows whose directory id has no
                // directory record in Config are dropped altogether.
                IpassDirectoryRecord dirRecord = Config.getInstance(mContext).getDirectoryRecord(rec.getDirectoryId());
                if (dirRecord != null) {
                    String authInfo = rec.getAuthInfo() + authXml + dirRecord.isUsidEnabled() + rec.getSortedPrefixListStrRepresentation()
                        + rec.getSortedSuffixListStrRepresentation();
    
                    // First occurrence wins. Each cursor is ordered by priority, so the surviving
                    // duplicate is the lowest-numbered one from the earlier source.
                    if (!authInfoSet.contains(authInfo)) {
                        Log.i(TAG, new Object[]{ssid, " ", authInfo, "and", String.format(" >> %s", rec.toString())});
                        records.add(rec);
                        authInfoSet.add(authInfo);
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends the loop for this cursor, but records already added stay in the
            // list.
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * This method returns the cursor pointing to all the wiffiNetwork records for the supplied SSID parameter   
     * @param ssid
     * @return cursor
     */
    private Cursor fetchRecordFromWildCard(String ssid) {
        Cursor cursor = null;
        try {
            // Works in two steps: collect the ids of patterns that fully match the SSID, then
            // fetch the full rows for those ids.
            ArrayList<Integer> pattermIDs = new ArrayList<Integer>();

            //Determine wild card IDs matching ssid
            if (mWildCardPattens.size() > 0) {
                for (WildCardPattern pattern : mWildCardPattens) {
                    if (pattern.matches(ssid)) {
                        pattermIDs.add(pattern.getID());
                    }
                }
            } else {
                // Loads every pattern into the cache and matches it in the same pass. If the table
                // holds no usable pattern, the cache stays empty and this query repeats on the
                // next call.
                String[] columns = { "id", "wildcardpattern" };
                Cursor patternCursor = null;
                try {
                    // DISTINCT over (id, pattern) still returns every row, since id is the primary
                    // key.
                    patternCursor = mOpenHelper.getReadableDatabase().query(true, TBL_WIFI_NETWORK_WILDCARD, columns, null, null, null, null,
                            "priority", null);
                    if (patternCursor != null) {
                        while (patternCursor.moveToNext()) {
                            int id = patternCursor.getInt(0);
                            String patternStr = patternCursor.getString(1);
                            if (StringUtil.isNullOrEmpty(patternStr)) {
                                continue;
                            }

                            WildCardPattern pattern = new WildCardPattern(id, patternStr);
                            mWildCardPattens.add(pattern);
                            if (pattern.matches(ssid)) {
                                pattermIDs.add(id);
                            }
                        }
                    }

                    if (patternCursor != null) {
                        patternCursor.close();
                    }
                } catch (SQLException e) {
                    Log.e(TAG, e.getMessage());
                }
            }

            // Queries only for a non-empty id list, so getselection never receives an empty one;
            // otherwise null is returned.
            if (pattermIDs.size() > 0) {
                // Ordered by priority and then id, so equal priorities keep insertion order.
                cursor = mOpenHelper.getReadableDatabase().query(true, TBL_WIFI_NETWORK_WILDCARD, wifiNetworkColumns,
                    getselection(pattermIDs), null, null, null, "priority,id", null);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return cursor;
    }

    /**
     * Method to return dir_id maximum number of times for the provided authMethod
     * 
     * @param authMethod
     * @return dir_id
     */
    public String getMaxCountDirId(String authMethod) {
        // Returns the directory id with the most wifi_network rows whose auth_method contains the
        // given text. The LIKE pattern is %text%, and SQLite's LIKE ignores ASCII case, so "peap"
        // matches "EAP-PEAP". Any % or _ in the argument also acts as a wildcard. Ties resolve to
        // whichever id SQLite returns first. The result is "" for null or empty input, no match,
        // or a query error.
        if (StringUtil.isNullOrEmpty(authMethod)) {
            return "";
        }
        String dirId = "";
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db
                    .rawQuery(
                            "select dir_id from wifi_network where auth_method like ? group by dir_id order by count(dir_id) desc limit 1",
                            new String[] { "%" + authMethod + "%" });
            if (cursor != null && cursor.moveToNext()) {
                dirId = cursor.getString(0);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return dirId;
    }

    /** 
     * Utility method for creating a DB in clause for the set of wild card Pattern IDs specified by ids. 
     * @param ids
     * @return String in clause for all wild card IDs.
     */
    private String getselection(ArrayList<Integer> ids) {
        // Builds "id= 4" for [4] and "id in ( 4, 9, 12)" for [4, 9, 12]. Locale.US keeps the
        // digits ASCII. The ids are integers read from the table, so placing them inline cannot
        // alter the SQL structure.
        StringBuilder sb = new StringBuilder();
        if (ids.size() == 1) {
            sb.append(String.format(Locale.US, "id= %d", ids.get(0)));
        } else {
            for (Integer id: ids) {
                if (sb.length() == 0) {
                    sb.append(String.format(Locale.US, "id in ( %d", id));
                } else {
                    sb.append(String.format(Locale.US, ", %d", id));
                }
            }
            sb.append(")");
        }
        return sb.toString();
    }

    /**
     * Statements are released before the helper is closed, and nulling them forces recompilation
     * on the next insert. The singleton itself remains, and a later call reopens the file through
     * the same helper.
     */
    public void close() {
        if (mInsert != null) {
            mInsert.close();
        }
        if (mInsertWildCard != null) {
            mInsertWildCard.close();
        }
        if (mInsertDirInfo != null) {
            mInsertDirInfo.close();
        }
        mInsert = null;
        mInsertWildCard = null;
        mInsertDirInfo = null;
        if (mOpenHelper != null) {
            mOpenHelper.close();
        }
    }

    /**
     * Method returns count of entries in wifi_network table in db.
     * 
     * @return count on success or 0 on failure
     */
    public int getRecordCount() {
        // Returns 0 both for an empty table and after a SQLiteException.
        int result = 0;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            cursor = db.query("wifi_network", new String[] { "count(*)" }, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = cursor.getInt(0);
                }
                cursor.close();
            }
        } catch (SQLiteException ex) {
            Log.e(TAG, ex.getMessage());
        }

        return result;
    }

    /**
     * Helper class to handle db helper constructs.
     * 
     */
    private static class OpenHelper extends SQLiteOpenHelper {
        /**
         * Static nested class, so it reaches only static members such as TAG, the table names and
         * mUpgradeStatus.
         */
        OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * onCreate() is invoked when the database is first initialized.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Each CREATE has its own try, so one failure does not prevent the other tables.
            // Column order here differs from the insert lists and wifiNetworkColumns, but every
            // access names its columns, so the declared order does not matter.
            Log.i(TAG, new Object[]{"onCreate"});
            try {
                // use_gateway_returned_url and post_connect_url have no declared type, so SQLite
                // gives them no type affinity and stores the bound strings as they are.
                db.execSQL("create table " + "wifi_network" + " "
                        + "(id integer primary key autoincrement,  priority integer,  ssid text,  prefix text,  suffix"
                        + " text,  auth_method text,  security_mode text,  security_key text,  dir_id text,  "
                        + "protocol text,  outer_identity text,  inner_identity text,  ca_certificate text, "
                        + " validate_server_cert text,  use_gateway_returned_url,  post_connect_url,  inpr text,"
                        + " supportedprefixlist text, supportedsuffixlist text, commonrateselector text,"
                        + " iseelenabled text, broadcast\ttext, servernamelist text, trustedcalist  text, outer_tunnel_credtype text, account text"
                        + ")");
            } catch (SQLiteException e) {
                Log.e(TAG, e.getMessage());
            }

            // wildcard ssid data & FHIS1 ssid data
            try {
                // Same columns as wifi_network plus wildcardpattern, which holds the combined
                // expression built by getWildcardPattern.
                db.execSQL("create table " + TBL_WIFI_NETWORK_WILDCARD + "" 
                        + "(id integer primary key autoincrement,  priority integer,  ssid text,"
                        + "  prefix text,  suffix text,  auth_method text,  security_mode text,  security_key text,  "
                        + "dir_id text,  protocol text,  outer_identity text,  inner_identity text,"
                        + "  ca_certificate text,  validate_server_cert text,  use_gateway_returned_url,  "
                        + "post_connect_url,  inpr text, supportedprefixlist text, supportedsuffixlist text, commonrateselector text, "
                        + "iseelenabled text, broadcast\ttext, servernamelist text, trustedcalist  text, outer_tunnel_credtype text"
                        + ", account text , wildcardpattern text )");
            } catch (SQLiteException e) {
                Log.e(TAG, e.getMessage());
            }

            try {
                // Written by insertDirectoryData and read by getDirectoryXmlList and
                // getFirstDirectoryIdFromList.
                db.execSQL("create table " + TBL_DIRECTORY_DATA + 
                            "(id integer primary key autoincrement,  dir_id text,  filename text, "
                                + " version text,  version_delimiter text,  geo_region text) ");
            } catch (SQLiteException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        /**
         * onUpgrade() is invoked if the <code>version</code> is later than the
         * version of the existing database.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Ignores both version numbers and drops all three tables, so any version change loses
            // every stored row. Each drop is guarded separately, so a missing table does not stop
            // the rest.
            Log.i(TAG, new Object[]{String.format("onUpgrade from %d to %d", oldVersion, newVersion)});
            try {
                db.execSQL("drop table " + "wifi_network");
            } catch (SQLiteException e) {
                Log.e(TAG, e.getMessage());
            }

            try {
                db.execSQL("drop table " + TBL_WIFI_NETWORK_WILDCARD);
            } catch (SQLiteException e) {
                Log.e(TAG, e.getMessage());
            }
            try {
                db.execSQL("drop table " + TBL_DIRECTORY_DATA);
            } catch (SQLiteException e) {
                Log.e(TAG, e.getMessage());
            }
            onCreate(db);

            // Only records that a refill is needed; checkDbUpgrade(OpenHelper) performs the
            // refill.
            mUpgradeStatus = DbUpgrade.UPGRADE_REQD;
        }
    }

    /**
     * Logs whether the WifiNetwork Database file exists.
     */
    public void logDbFileState(Context context) {
        // Only logs; any exception from the path lookup is swallowed.
        try {
            // check to see if database file exists
            boolean dbFileExists = context.getDatabasePath(WIFI_DB).exists();
            Log.i(TAG, new Object[]{"WiFi DB Existence: " + WIFI_DB + " = ", dbFileExists});

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Deletes previous directory entries and parses and inserts all directory profiles 
     * @param config
     */
    private boolean prepareDirectoryDB(Config config) {
        // An invalid config returns false and leaves the existing directory rows untouched.
        // Otherwise the table is cleared and one row is inserted per DirectoryXml. The method
        // returns true once the loop ends, even if single inserts failed, because
        // insertDirectoryData logs and swallows SQLiteException.
        try {
            if (!config.isValid()) {
                Log.e(TAG, "NO VALID PROFILE/CONFIG FOUND");
                return false;
            }

            //Deletes all directory records from database
            Log.i(TAG, new Object[]{"Clearing old directory data"});
            deleteDirectoryData();

            //builds the list of network records from all directory entries
            Log.i(TAG, new Object[]{"Inserting new directory data"});
            for (DirectoryXml xml : config.getDirectoryXmlList()) {
               insertDirectoryData(xml);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "prepareDirectoryDB : ", e.getMessage());
        }
        return false;
    }

    /**
     * Deletes previous entries and parses and inserts all network entries into
     * database
     * @return true if all records are load successfully
     */
    private boolean loadWifiRecords() {
        // Uses the update configuration and the Profile_update directory. It empties both network
        // tables first, so they end up holding only freshly parsed rows. It stops with false at
        // the first file that cannot be opened or parsed, and rows from directories parsed earlier
        // remain.
        String fileName = "";

        try {
            Config config = Config.getUpdateInstance(mContext);

            if (!config.isValid()) {
                Log.e(TAG, "NO VALID PROFILE/CONFIG FOUND");
                return false;
            }

            //Deletes existing records
            Log.i(TAG, new Object[]{"Deleting wifi network data"});
            delete();

            //Builds list of network records
            Log.i(TAG, new Object[]{"Parsing directories"});
            // One parser serves all files, with its directory id set before each readXML so rows
            // are tagged with the right directory.
            IpassDirectoryParser parser = new IpassDirectoryParser(mInstance);
            List<DirectoryXml> dirs = config.getDirectoryXmlList();

            for (DirectoryXml dirXml : dirs) {
                FileInputStream fis = null;
                try {

                	// Each path is the app-private Profile_update directory plus the directory's
                	// file name. Certificates are looked up in its Custom subfolder.
                	fileName = mContext.getDir("Profile_update", Context.MODE_PRIVATE) + "/" + dirXml.getFileName();
                    fis = new FileInputStream(fileName);
                    parser.setDirectoryID(dirXml.getId());
                    String certPathWithUtilname = mContext.getDir("Profile_update", Context.MODE_PRIVATE).toString() + "/Custom";
                    parser.setCertificatePath(certPathWithUtilname);
                    parser.readXML(fis);
                    Log.i(TAG, new Object[]{"loadWifiRecords(): ", String.format("directory %s loaded", fileName)});
                } catch (IOException e) {
                    Log.e(TAG, "loadWifiRecords(): ", String.format("XML file not found %s %s", fileName, e.getMessage()));
                    return false;
                } catch (Exception e) {
                    Log.e(TAG, "loadWifiRecords(): ", String.format("error processing directory XML %s %s",fileName, e.getMessage()));
                    return false;
                } finally {
                    // Runs on every path, including the early returns, so the stream is always
                    // closed.
                    close(fis);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "loadWifiRecords: ", String.format("error processing directory XML %s %s", fileName, ex.getMessage()));
            return false;
        }
        return true;
    }

    /**
     * Parses and inserts all network entries into database
     * using given context
     *
     * @return true if all records are load successfully
     */
    private boolean loadWifiRecords(Context context) {

        // Replaces the shared static context. Unlike the no-argument version, it reads
        // Config.getInstance and the Profile directory, sets no certificate path, and does not
        // call delete(); the upgrade path calls it after onUpgrade has just recreated empty
        // tables.
        mContext = context;
        String fileName = "";
        try {
            Config config = Config.getInstance(mContext);

            if (!config.isValid()) {
                Log.e(TAG, "NO VALID PROFILE/CONFIG FOUND");
                return false;
            }

            IpassDirectoryParser parser = new IpassDirectoryParser(mInstance);
            List<DirectoryXml> dirs = config.getDirectoryXmlList();

            for (DirectoryXml dirXml : dirs) {
                FileInputStream fis = null;
                try {

                	fileName = mContext.getDir("Profile", Context.MODE_PRIVATE) + "/" + dirXml.getFileName();
                    // A missing file and a parse error are logged differently, but both abort with
                    // false.
                    fis = new FileInputStream(fileName);
                    parser.setDirectoryID(dirXml.getId());
                    parser.readXML(fis);
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "loadWifiRecords(context): ", String.format("XML file not found %s %s", fileName , e.getMessage()));
                    return false;
                } catch (Exception e) {
                    Log.e(TAG, "loadWifiRecords(context): ", String.format("error reading directory XML %s %s", fileName,e.getMessage()));
                    return false;
                } finally {
                    close(fis);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "loadWifiRecords(context): ", String.format("error reading directory XML %s %s", fileName, e.getMessage()));
            return false;
        }

        return true;
    }

    /**
     * checkDbUpgrade() methods checks if WiFi Database upgrade is required, if 
     * upgrade is required, we need to drop the tables and recreate them.
     * OpenHelper.onUpgrade() will be called from this method, OpenHelper.onUpgrade()
     * sets the mUpgradeStatus to UPGRADE_REQD, thus checkDbUpgrade()
     * should be responsible to reload data for newly created tables.
     */
    public synchronized void checkDbUpgrade() {
        // Opens the file through a separate, temporary OpenHelper. getReadableDatabase then runs
        // onCreate or onUpgrade as needed, and onUpgrade sets the static flag. The count query
        // checks that wifi_network is readable, and a SQLiteException from either step skips the
        // refill.
        try {
            OpenHelper lihelper = new OpenHelper(mContext, WIFI_DB, null, DATABASE_VERSION);
            // check for error
            SQLiteDatabase lidb = lihelper.getReadableDatabase();
            Cursor licursor = lidb.query("wifi_network", new String[] { "count(*)" }, null, null, null, null, null);
            // The count itself is not used.
            licursor.close();            
            checkDbUpgrade(lihelper);
        } catch (SQLiteException ex) {
            Log.e(TAG, ex.getMessage());
        }
    }
    
    /**
     * Acts only when the flag is UPGRADE_REQD. The temporary helper is closed first, and all
     * reload writes go through mOpenHelper.
     */
    private void checkDbUpgrade(OpenHelper helper) {
        
        Log.i(TAG, new Object[]{String.format("Upgrade status : %s", mUpgradeStatus)});
        if (mUpgradeStatus == DbUpgrade.UPGRADE_REQD) {

            // From here on, only mOpenHelper touches the file.
            helper.close();

            Log.i(TAG, new Object[]{"Starting DB Upgrade check"});
            mUpgradeStatus = DbUpgrade.UPGRADE_IN_PROGRESS;
            // Directory rows and network rows are written in one transaction, so an exception
            // rolls both back together.
            beginTransaction();
            try {
                Log.i(TAG, new Object[]{"Prepare directory db operation : ",  prepareDirectoryDB(Config.getInstance(mContext))});
                Log.i(TAG, new Object[]{"Load wifi records operation : ", loadWifiRecords(mContext)});
                Log.i(TAG, new Object[]{"DB Upgrade complete"});
                // Set even when either load returned false, since those results are only logged.
                // If an exception skips this line, the status stays UPGRADE_IN_PROGRESS and later
                // calls do not try again.
                mUpgradeStatus = DbUpgrade.UPGRADE_COMPLETE;
                setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            } finally {
                endTransaction();
            }
        }
    }

    /**
     * Inserts directory data into database
     */
    private void insertDirectoryData(DirectoryXml xml) {
        // Compiled once and rebound with all five values per call, with null turned into "". A
        // SQLiteException is logged and that row is skipped.
        try {
            if (mInsertDirInfo == null) {
                mInsertDirInfo = mOpenHelper
                        .getWritableDatabase()
                        .compileStatement(
                                "insert into " + TBL_DIRECTORY_DATA + " (dir_id, filename, version , version_delimiter, geo_region) "
                                        + " values (?,?,?,?, ?)");
            }

            mInsertDirInfo.bindString(1, nullToEmpty(xml.getId()));
            mInsertDirInfo.bindString(2, nullToEmpty(xml.getFileName()));
            mInsertDirInfo.bindString(3, nullToEmpty(xml.getVersion()));
            mInsertDirInfo.bindString(4, nullToEmpty(xml.getDelimiter()));
            mInsertDirInfo.bindString(5, nullToEmpty(xml.getGeoRegion()));

            mInsertDirInfo.executeInsert();
        } catch (SQLiteException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Returns list of directories from database
     * @return
     */
    public List<DirectoryXml> getDirectoryXmlList() {
        // Returns the distinct rows of directory_data in the order SQLite gives them. The list is
        // empty when the table is empty or the query fails, never null.
        DirectoryXml xml = null;
        List<DirectoryXml> dirList = new ArrayList<DirectoryXml>();
        try {
            String[] columns = { "dir_id", "filename", "version", "version_delimiter", "geo_region" };
            Cursor c = mOpenHelper.getReadableDatabase().query(true, TBL_DIRECTORY_DATA, columns, null, null, null, null, null, null);

            if (c != null) {
                while (c.moveToNext()) {
                    xml = new DirectoryXml(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4));
                    dirList.add(xml);
                }
                c.close();
            }

            Log.i(TAG, new Object[]{"Total directory record count : ", dirList.size()});
        } catch (SQLException e) {
            Log.e(TAG, "getDirectoryXmlList: ", e.getMessage());
        }

        return dirList;
    }

    /**
     * Method to get directory entry
     * @return
     */
    public String getFirstDirectoryIdFromList() {
        // Has no ORDER BY, so "first" is whichever row SQLite returns first. Returns "" when the
        // table is empty or the query fails.
        String firstDirId = "";
        try {
            String[] columns = { "dir_id" };
            Cursor c = mOpenHelper.getReadableDatabase().query(true, TBL_DIRECTORY_DATA, columns, null, null, null, null, null,
                    null);

            if (c != null) {
                if (c.moveToNext()) {
                    firstDirId = c.getString(0);
                }
                c.close();
            }
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        }

        return firstDirId;
    }

    /**
     * Method to close a stream
     * @param stream
     */
    private static void close(InputStream stream) {
        // Null-safe; a failure while closing is logged, not thrown.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException ex) {
            Log.e(TAG, "IOException: ", ex.getMessage());
        }
    }

    /**
     * The && short-circuits, so if directory preparation fails the network tables are not touched.
     * Both steps read the update configuration. It opens no transaction of its own, so writes
     * commit one by one unless the caller wraps the call in beginTransaction,
     * setTransactionSuccessful and endTransaction.
     */
    public boolean loadRecords() {
        return prepareDirectoryDB(Config.getUpdateInstance(mContext)) && loadWifiRecords();
    }

    public List<NonBroadcastNetwork> getNonBroadcastNetworks() {
        List<NonBroadcastNetwork> retList = new ArrayList<NonBroadcastNetwork>();
        // Returns null when no directories are configured, otherwise a list that may be empty.
        if (Config.getInstance(mContext).getDirectoryList().size() == 0) {
            Log.i(TAG, new Object[]{"Direcory list is empty!!"});
            return null;
        }
        // Exact, case-sensitive text comparison, so only rows stored as "false" match and "FALSE"
        // or "0" do not. Only wifi_network is searched, not the wildcard table.
        String selection = String.format("broadcast= %s", DatabaseUtils.sqlEscapeString("false"));
        Cursor c = null;
        try {
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            c = db.query(true, "wifi_network", new String[] { "ssid", "security_mode" }, selection, null, null, null,
                    "priority", null);
            if (c != null) {
                while (c.moveToNext()) {
                    String ssid = c.getString(0);
                    String securityModes = c.getString(1);
                    // Rows with a null or empty SSID are skipped. DISTINCT removes repeated (ssid,
                    // security_mode) pairs but keeps one SSID listed under different security
                    // modes.
                    if (ssid != null && ssid.length() > 0) {
                        NonBroadcastNetwork obj = new NonBroadcastNetwork(ssid, securityModes);
                        retList.add(obj);
                    }
                }
            }
        } catch (SQLiteException ex) {
            Log.e(TAG, "SQLiteException:", ex.getMessage());
        } finally {
            if (c != null)
                c.close();
        }
        return retList;
    }

    /**
     * Inner, non-static class, so each instance keeps a reference to the helper. It holds the SSID
     * and the raw security mode text as stored.
     */
    public class NonBroadcastNetwork {
        private String mSSID;
        private String mSecurity;

        NonBroadcastNetwork(String ssid, String security) {
            mSSID = ssid;
            mSecurity = security;
        }

        public String getSSID() {
            return mSSID;
        }

        public String getSecurity() {
            return mSecurity;
        }

    }

    /**
     * Clears both network tables, the wildcard and priority caches, and directory data through the
     * singleton. It then deletes a legacy file chosen the opposite way from the constructor:
     * wifi_b.db when the preference reports wifi A. wifi_database.db itself stays, but empty.
     */
    public void handleDeactivation() {
        getInstance(mContext).delete();
        getInstance(mContext).deleteDirectoryData();
        String otherDatabase = UserPref.getInstance(mContext).isUsingWifiA() ? WIFI_B : WIFI_A;
        mContext.deleteDatabase(otherDatabase);
    }

    private String getSuccessString(boolean success) {
        return success ? "success" : "failed";
    }

    /**
     * Applied before every bindString, which rejects null.
     */
    private String nullToEmpty(String str) {
        return str == null ? "" : str;
    }
}
