/*
 * Keeps an in-memory table of certificates grouped by CertKey, with each group sorted by
 * valid-from date and mirrored in CertificateDb, plus a static queue of certificates registered
 * for installation, mirrored in CertRegistrationDb. The constructor opens both stores, and
 * initialize() rebuilds the table and the queue from them, so anything committed earlier survives
 * a restart. Certificates enter the queue through registerCertDirForInstall or
 * registerCertFileForInstall, which give each one a uname. getNextCertToInstall hands out the head
 * of the queue, and once the caller reports it installed, addInstalledCert moves it into the table
 * and certificate store and deletes it from the registration store. Lookups by key return the
 * earliest valid entry or its keystore alias; instance methods synchronize on the manager, while
 * the queue is static and shared by every instance.
 */
package com.sollevel.cert;

import android.content.Context;

import com.sollevel.data.ApplicationPrefs;
import com.sollevel.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

/**
 * This class maintains an association of certificates and associated credentials
 */
public class CertificateManager {

    /**
     * Tag that prefixes every log line written by the Entry, Exit, Error and Debug helpers.
     */
    private static final String TAG = "OM.CertificateManager";
    /**
     * Passed to Exit as the message when a method finishes without an error.
     */
    private static final String noError = "";
    /**
     * Prefix that getValidCertUname places before a certificate's uname to form the alias it
     * returns.
     */
    public static final String CA_CERTIFICATE = "keystore://CACERT_";
    public static final int CERT_INSTALL_RESULT = 1;

    /**
     * Initial map capacity; initialize(int) only resizes the table for requested sizes above this
     * value.
     */
    private static final int HASH_MAP_DEFAULT_CAPACITY = 16;
    /**
     * Upper clamp on the size requested in initialize(int), so a request of 1000 becomes 512.
     */
    private static final int HASH_MAP_MAX_CAPACITY = 512;

    /**
     * Hash table of certs keyed on issuedBy, subject DNs.
     * Each key holds a list of certs sorted by their valid-from date.
     */
    private Map<CertKey, LinkedList<Certificate>> mCertTable = null;
    /**
     * Static, so every CertificateManager shares one pending-install queue, and each initialize
     * call replaces it with the list rebuilt from the registration store. Entries are appended in
     * registration order and read from the front.
     */
    private static LinkedList<Certificate> sRegistry = new LinkedList<Certificate>();

    private Context mContext = null;
    /**
     * While true, debugCertTablePrettyPrint dumps the whole table on each call; it starts true and
     * nothing here changes it.
     */
    private boolean mDebug = true;

    /**
     * Array size of hash table
     */
    private int mHashTableSize = HASH_MAP_DEFAULT_CAPACITY;

    /**
     * Placed between a certificate's prefix and the numeric suffix by appendSuffix.
     */
    private final String mIPassSuffix = "_i";
    /**
     * Set by both initialize variants; initialize(int) returns early once it is true.
     */
    private boolean mInitialized = false;
    /**
     * Supplies the running suffix number that appendSuffix builds unames from.
     */
    private ApplicationPrefs mAppPrefs = null;

    //---------------
    // DB Fields

    private final CertDbFactory.CM_DB_VERSION mDbVersion = CertDbFactory.CM_DB_VERSION.VERSION_1;

    /**
     * Certificate metadata storage
     */
    private CertificateDb mCertDb = null;
    /**
     * Holds certificates registered but not yet installed; it backs sRegistry the way mCertDb
     * backs mCertTable.
     */
    private CertRegistrationDb mCertRegDb = null;

    //---------------
    // Debugging

    private static void Entry(String function) {
        // Each helper expects function to end with ": " so that the label and the text read as one
        // log line.
        Log.d(TAG, function + "Entry");
    }

    private static void Entry(String function, String arg) {
        Log.d(TAG, function + "Entry: " + arg);
    }

    private static void Exit(String function) {
        Log.d(TAG, function + "Exit");
    }

    private static void Exit(String function, String arg) {
        Log.d(TAG, function + "Exit: " + arg);
    }

    private static void Error(String function, String error) {
        Log.e(TAG, function + error);
    }

    private static void Debug(String function, String message) {
        Log.d(TAG, function + message);
    }

    /**
     * Logs each certificate with a running index starting at zero, followed by a separator line; a
     * null list logs nothing.
     */
    private synchronized void debugListPrettyPrint(LinkedList<Certificate> certList) {
        if (certList == null) {
            return;
        }
        int i = 0;
        ListIterator li = certList.listIterator();
        while (li.hasNext()) {
            final String function = "debugListPrettyPrint(): ";
            String entry = ((Certificate)li.next()).toString();
            Debug(function, "Certificate " + i + "\n");
            Debug(function, entry);
            Debug(function, "\n*****************************\n");
            i++;
        }
    }

    /**
     * Dumps every key followed by its list; when mDebug is true the table must not be null,
     * because entrySet is read without a check.
     */
    private synchronized void debugCertTablePrettyPrint(Map<CertKey, LinkedList<Certificate>> cert_table) {
        final String function = "debugCertTablePrettyPrint(): ";
        if (!mDebug) {
            return;
        }
        for (Map.Entry<CertKey, LinkedList<Certificate>> entry : cert_table.entrySet()) {
            Debug(function, "- - - - - - - - - - - - - - -");
            Debug(function, entry.getKey().toString());
            Debug(function, "-----------------------------");
            debugListPrettyPrint(entry.getValue());
        }
    }

    //---------------
    // Private

    private synchronized boolean remove(LinkedList<Certificate> list, Certificate cert) {
        // Removes the first entry equal to cert and stops, so a second equal entry later in the
        // list stays. A null cert empties the whole list instead. Returns false for a null list or
        // when nothing was removed.
        final String function = "remove(): ";
        Entry(function);
        if (list == null) {
            Exit(function, "List is null");
            return false;
        }
        boolean found = false;
        ListIterator li = list.listIterator();
        if (cert != null) {
            while (li.hasNext()) {
                Certificate entry = (Certificate)li.next();
                if (entry.equals(cert)) {
                    Debug(function, "Removed entry: " + entry.toString());
                    li.remove();
                    found = true;
                    break;
                }
            }
            Exit(function);
            return found;
        }
        // If cert is NULL, remove everything.
        Debug(function, "Removing all entries");
        while (li.hasNext()) {
            Certificate entry = (Certificate)li.next();
            Debug(function, "Removed entry: " + entry.toString());
            li.remove();
            found = true;
        }
        Exit(function);
        return found;
    }

    /**
     * Scans in list order and returns the first certificate that matches the key and passes
     * isValid. Because each list is kept sorted by ascending valid-from, this is the accepted
     * certificate with the earliest start date. Certificates that fail isValid are passed over,
     * and null comes back when none qualifies.
     */
    private synchronized Certificate findCert(CertKey key, LinkedList<Certificate> certList) {
        final String function = "findCert(): ";
        Entry(function);
        if ((certList == null) || (key == null)) {
            String errMsg = (certList == null) ? "Exit: List is null" : "Exit: Key is null";
            Exit(function, errMsg);
            return null;
        }
        Certificate retval = null;
        ListIterator li = certList.listIterator();
        while (li.hasNext()) {
            Certificate cert = (Certificate)li.next();
            if (cert.match(key)) {
                if (cert.isValid()) {
                    Debug(function, "Found entry: " + cert.toString());
                    retval = cert;
                    break;
                }
            }
        }
        Exit(function);
        return retval;
    }

    /**
     * Determine if a certificate already exists in a list of certificates.
     */
    private synchronized boolean findMatch(Certificate cert, LinkedList<Certificate> certList) {
        // Uses Certificate.equals rather than key matching, so two different certificates under
        // one key are not treated as duplicates. A null list, as when the key has no entry yet,
        // yields false.
        final String function = "findMatch(): ";
        Entry(function);
        if ((certList == null) || (cert == null)) {
            String errMsg = (certList == null) ? "Exit: List is null" : "Exit: Cert is null";
            Exit(function, errMsg);
            return false;
        }
        boolean retval = false;
        ListIterator li = certList.listIterator();
        Debug(function, "List length: " + certList.size());
        while(li.hasNext()) {
            Certificate entry = (Certificate)li.next();
            if (entry.equals(cert)) {
                Debug(function, "Found matching certificate");
                retval = true;
                break;
            }
        }
        Exit(function);
        return retval;
    }


    private synchronized void initialize() {
        final String function = "initialize(): ";
        Entry(function);
        // A null result means the store has no rows, so the empty map made in the constructor
        // stays in place.
        Map<CertKey, LinkedList<Certificate>> map = restoreFromDb();
        if (map != null) {
            mCertTable = map;
            debugCertTablePrettyPrint(mCertTable);
        }
        // Init registry
        sRegistry = restoreRegFromDb();
        mInitialized = true;
        Exit(function);
    }

    /**
     * Sizes above the default are clamped to 512 and used as the capacity of the rebuilt map. For
     * example, 100 stays 100 and 1000 becomes 512, while 10 leaves the table untouched and only
     * reloads the queue.
     */
    private synchronized void initialize(int hashTableSize) {
        final String function = "initialize(hashTableSize): ";
        Entry(function, "Hash Table Size: " + hashTableSize);
        if (mInitialized == true) {
            Exit(function, "Exit: Already initialized");
            return;
        }
        if (hashTableSize > HASH_MAP_DEFAULT_CAPACITY) {
            int newHashTableSize = (hashTableSize > HASH_MAP_MAX_CAPACITY) ? HASH_MAP_MAX_CAPACITY : hashTableSize;
            Debug(function, "Reallocating hash map of size: " + newHashTableSize);
            mHashTableSize = newHashTableSize;
            Map<CertKey, LinkedList<Certificate>> map = restoreFromDb();
            if (map != null) {
                Debug(function, "Replacing cert table with db version");
                mCertTable = map;
                debugCertTablePrettyPrint(mCertTable);
            } else {
                Debug(function, "Not replacing cert table with db version");
                // With an empty store, an empty map of the clamped capacity replaces the current
                // table.
                mCertTable =  new HashMap<CertKey, LinkedList<Certificate>>(newHashTableSize);
            }
        }
        // Init registry
        sRegistry = restoreRegFromDb();
        mInitialized = true;
        Exit(function);
    }

    /**
     * Builds a row from the key's issued-by and issued-to values plus the cert's uname and bytes,
     * with -1L as the second argument. A null from the factory skips the write without an error. A
     * RuntimeException from insert is logged and rethrown as a new RuntimeException carrying only
     * its message, so a caller that changed memory first keeps that change.
     */
    private synchronized void commit(CertificateDb db, CertKey key, Certificate cert) {
        final String function = "commit(): ";
        Entry(function);
        CertDbBaseVersion dbElement = CertDbFactory.getDb(mDbVersion, -1L, key.mIssuedBy, key.mIssuedTo, cert.getUname(), cert.getBytes());
        if (dbElement == null) {
            Exit(function, "Failed to generate a db entry");
            return;
        }
        Debug(function, "Adding entry into DB");
        try {
            db.insert(dbElement);
        } catch (RuntimeException e) {
            Exit(function, e.getMessage());
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
        Exit(function);
    }

    /**
     * Builds the same row shape as commit so that delete can find the stored row; failures are
     * logged and rethrown the same way.
     */
    private synchronized void remove(CertificateDb db, CertKey key, Certificate cert) {
        final String function = "remove(db): ";
        Entry(function);
        CertDbBaseVersion dbElement = CertDbFactory.getDb(mDbVersion, -1L, key.mIssuedBy, key.mIssuedTo, cert.getUname(), cert.getBytes());
        if (dbElement == null) {
            Exit(function, "Failed to generate a db entry");
            return;
        }
        Debug(function, "Removing entry from DB");
        try {
            db.delete(dbElement);
        } catch (RuntimeException e) {
            Exit(function, e.getMessage());
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
        Exit(function);
    }

    /**
     * Rebuilds one certificate from a stored row into the given table while restoring from
     * mCertDb. It follows add(Certificate) but writes nothing back to the store, and it copies the
     * stored uname onto the parsed certificate before inserting it. A row equal to one already in
     * the table counts as success.
     */
    private synchronized boolean add(Map<CertKey, LinkedList<Certificate>> table, CertDbBaseVersion dbElement) {
        final String function = "add(Map, Certificate): ";
        Entry(function);
        if ((table == null) || (dbElement == null)) {
            String errMsg = (table == null) ? "Exit: Table is null" : "Exit: dbElement is null";
            Exit(function, errMsg);
            return false;
        }

        boolean success = false;
        Certificate cert;
        try {
            byte []b = dbElement.getCert();
            cert = new Certificate(b);
        } catch (RuntimeException e) {
            Exit(function, e.getMessage());
            e.printStackTrace();
            return false;
        }
        // Parsing failures return false, so restoreFromDb skips a corrupt db row.
        CertKey key = cert.getCertKey();
        debugCertTablePrettyPrint(table);
        if (!table.containsKey(key)) {
            if (!mDebug) {
                Debug(function, "Adding list for Issued by/to: " + key.toString());
            }
            // A new key gets an empty list first, so the later get for this key never returns
            // null.
            table.put(key, new LinkedList<Certificate>());
        } else if (findMatch(cert, table.get(key)) == true) {
            Exit(function, "Cert is already registered");
            return true;
        }

        // Restore the uname stored with the db entry.
        cert.setUname(dbElement.getUname());

        success = table.get(key).add(cert);
        if (success) {
            if (!mDebug) {
                Debug(function, "Adding to key: " + key.toString());
                Debug(function, "Adding cert: " + cert.toString());
            }

            // Sort in place. 
            Collections.sort(table.get(key), new Comparator<Certificate>() {
                public int compare(Certificate first, Certificate second) {
                    long firstValidFrom = first.getValidFromLong();
                    long secondValidFrom = second.getValidFromLong();
                    // Compares the longs with < and == instead of subtracting them, which keeps
                    // the result at -1, 0 or 1. Collections.sort is stable, so valid-from values
                    // 200, 100, 100 sort to 100, 100, 200, and the two 100s keep their insertion
                    // order.
                    return (firstValidFrom < secondValidFrom) ? -1 : (firstValidFrom == secondValidFrom) ?  0 : 1;
                }
            });
            debugCertTablePrettyPrint(table);
            Exit(function);
        }
        return success;
    }

    //---------------
    // Constructors

    public CertificateManager(Context context) {
        final String function = "CertificateManager(): ";
        Entry(function);
        mContext = context;

        // Initialize member variables
        mCertTable = new HashMap<CertKey, LinkedList<Certificate>>();
        mAppPrefs = ApplicationPrefs.getInstance(context);
        mCertDb = new CertificateDb(mContext, mDbVersion);
        mCertRegDb = new CertRegistrationDb(mContext, mDbVersion);
        // Runs after both stores are opened, because initialize queries them to rebuild the table
        // and the shared queue.
        initialize();
        Exit(function);
    }

    //---------------
    // Public

    /**
     * Add the certificate to the list for its key, kept sorted by valid-from date,
     * and store it in the db.
     */
    public synchronized CertKey add(Certificate cert) {
        // Returns the key both for a new entry and for one already present, and null only for a
        // null cert or a failed list add. A duplicate is not written to the store a second time.
        final String function = "add(Certificate): ";
        Entry(function);
        if (cert == null) {
            Exit(function, "Exit: Cert is null");
            return null;
        }

        // Make sure cert hasn't been registered already
        boolean success;
        CertKey key = cert.getCertKey();
        debugCertTablePrettyPrint(mCertTable);
        if (!mCertTable.containsKey(key)) {
            if (!mDebug) {
                Debug(function, "Adding list for Issued by/to: " + key.toString());
            }
            mCertTable.put(key, new LinkedList<Certificate>());
        } else if (findMatch(cert, mCertTable.get(key)) == true) {
            Exit(function, "Cert is already registered");
            return key;
        }
        // The cert is appended and then the whole list is re-sorted, so each insert costs a full
        // sort of that key's list.
        success = mCertTable.get(key).add(cert);
        if (success) {
            if (!mDebug) {
                Debug(function, "Adding to key: " + key.toString());
                Debug(function, "Adding cert: " + cert.toString());
            }
            // Sort in place. 
            Collections.sort(mCertTable.get(key), new Comparator<Certificate>() {
                public int compare(Certificate first, Certificate second) {
                    long firstValidFrom = first.getValidFromLong();
                    long secondValidFrom = second.getValidFromLong();
                    return (firstValidFrom < secondValidFrom) ? -1 : (firstValidFrom == secondValidFrom) ?  0 : 1;
                }
            });
            debugCertTablePrettyPrint(mCertTable);
            // The cert is written to the store only after its list is sorted. If the write throws,
            // the cert stays in the table and the exception reaches the caller.
            commit(mCertDb, key, cert);
        }
        Exit(function);
        return success ? key : null;
    }

    /**
     * Add the certificate read from the given file.
     */
    public synchronized CertKey add(File file) {
        // A parse failure surfaces as a RuntimeException and becomes null. Unlike getCert(File),
        // no .cer or .crt name check is made here.
        final String function = "add(File): ";
        Entry(function);
        if (file == null) {
            Exit(function, "File is null");
            return null;
        }
        Certificate cert = null;
        try {
            cert = new Certificate(file);
        } catch (RuntimeException e) {
            Exit(function, e.getMessage());
            e.printStackTrace();
            return null;
        }
        CertKey key = add(cert);
        Exit(function);
        return key;
    }

    /**
     * Remove the certificate corresponding to certKey
     * 
     * @param cert Certificate to be removed
     */
    private synchronized boolean remove(Certificate cert) {
        // Only the in-memory table changes and mCertDb keeps its row, so the certificate comes
        // back on the next restore. success is true whenever the key exists, even when no list
        // entry equalled cert.
        final String function = "remove(): ";
        Entry(function);
        if (cert == null) {
            Exit(function, "Cert is null");
            return false;
        }
        CertKey key = cert.getCertKey();
        boolean success = false;
        if (mCertTable.containsKey(key)) {
            debugCertTablePrettyPrint(mCertTable);
            // Remove this specific, matching key
            remove(mCertTable.get(key), cert);
            success = true;
            // Remove list in hash table if empty.
            // Removing a non-existent entry does not cause an exception.
            if (mCertTable.get(key).isEmpty()) {
                Debug(function, "Removing list for: " + key.toString());
                mCertTable.remove(key);
            }
            debugCertTablePrettyPrint(mCertTable);
        }
        Exit(function);
        return success;
    }

    /**
     * Forms the name as prefix + "_i" + the current suffix from preferences, so prefix "ca" with
     * suffix 7 gives "ca_i7". The suffix is read but not advanced here, so two calls with no
     * change in preferences return the same name.
     */
    private synchronized String appendSuffix(String prefix) {
        final String function = "appendSuffix(): ";
        Entry(function);
        long suffix = mAppPrefs.getSuffix();
        Debug(function, "Current suffix: " + suffix);
        String uname = prefix + mIPassSuffix + suffix;
        Exit(function, "Uname: " + uname);
        return uname;
    }

    /**
     * Match given key with the least recent and valid certificate.
     *
     * If nothing was found or no valid certificate found, return null.
     *
     * @param key Key to match. Purely used to match against in the cert table.
     */
    public synchronized String getValidCertUname(CertKey key) {
        final String function = "getValidCertUname(): ";
        Entry(function);
        if (key == null) {
            Exit(function, "Key is null");
            return null;
        }
        debugCertTablePrettyPrint(mCertTable);
        if (mCertTable.get(key) == null) {
            Exit(function, "Key not found: " + key);
            return null;
        }
        if (mCertTable.get(key).isEmpty()) {
            Exit(function, "List is empty. Removing key");
            mCertTable.remove(key);
            return null;
        }
        Certificate cert = findCert(key, mCertTable.get(key));
        String alias = (cert != null) ? (CA_CERTIFICATE + cert.getUname()) : null;
        debugCertTablePrettyPrint(mCertTable);
        Exit(function, "Exit: Uname = " + ((alias == null) ? "NULL. NO MATCH FOUND!" : alias));
        return alias;
    }

    /**
     * Performs the same lookup as getValidCertUname, including dropping an empty list, but returns
     * the certificate itself. Null means the key is absent, its list is empty or no entry is
     * valid.
     */
    public synchronized Certificate getValidCert(CertKey key) {
        final String function = "getValidCert(): ";
        Entry(function);
        if (key == null) {
            Exit(function, "Key is null");
            return null;
        }
        debugCertTablePrettyPrint(mCertTable);
        if (mCertTable.get(key) == null) {
            Exit(function, "Key not found: " + key);
            return null;
        }
        if (mCertTable.get(key).isEmpty()) {
            Exit(function, "List is empty. Removing key");
            mCertTable.remove(key);
            return null;
        }
        return findCert(key, mCertTable.get(key));
    }

    /**
     * Returns null rather than an empty map when the store has no rows, which callers read as
     * keeping the current table. Otherwise it builds a fresh map with mHashTableSize as its
     * capacity and feeds each row through add(Map, ...), which drops duplicate rows and sorts each
     * list.
     */
    private synchronized Map<CertKey, LinkedList<Certificate>> restoreFromDb() {
        final String function = "restoreFromDb(): ";
        Entry(function);
        CertDbVersionedList dbElements = mCertDb.query();
        if (dbElements.isEmpty()) {
            Exit(function, "Nothing returned from db");
            return null;
        }

        Map<CertKey, LinkedList<Certificate>> map = new HashMap<CertKey, LinkedList<Certificate>>(mHashTableSize);
        for (CertDbBaseVersion element : dbElements) {
            Debug(function, "Adding db entry: " + element);
            if (!add(map, element)) {
                Debug(function, "Unable to add entry");
            }
        }
        Exit(function);
        return map;
    }

    /**
     * Never returns null; an empty store gives an empty list. Rows keep the store's order, and
     * unlike the table restore, no duplicate check is made.
     */
    private synchronized LinkedList<Certificate> restoreRegFromDb() {
        final String function = "restoreRegFromDb(): ";
        LinkedList<Certificate> retval = new LinkedList<Certificate>();
        Entry(function);
        CertDbVersionedList dbElements = mCertRegDb.query();
        if (dbElements.isEmpty()) {
            Exit(function, "Nothing returned from db");
            return retval;
        }
        for (CertDbBaseVersion element : dbElements) {
            // getCert returns null when the bytes fail to parse. Such rows are skipped.
            Certificate pendingCert = CertificateManager.getCert(element.getCert());
            if (pendingCert == null) {
                Debug(function, "Unable to parse db entry: " + element);
                continue;
            }
            Debug(function, "Adding db entry: " + element);
            pendingCert.setUname(element.getUname());
            if (!retval.add(pendingCert)) {
                Debug(function, "Unable to add entry");
            }
        }
        Exit(function);
        return retval;
    }

    /**
     * Return the cert key of the certificate in the given file.
     */
    public static CertKey getKey(File file) throws IOException {
        // A wrong file suffix arrives as an IOException and is rethrown, while a file that fails
        // to parse gives null instead.
        final String function = "getKey(): ";
        Entry(function);
        Certificate cert = null;
        try {
            cert = getCert(file);
        } catch (IOException e) {
            Exit(function, e.getMessage());
            throw e;
        }
        if (cert == null) {
            Exit(function, "Unable to generate cert from file");
            return null;
        }
        Debug(function, "Found valid key for: " + file);
        CertKey retval = cert.getCertKey();
        Exit(function, "Returned key: " + retval);
        return retval;
    }

    /**
     * Get cert object from byte array
     *
     */
    public static Certificate getCert(byte[] b) {
        // Wraps the Certificate constructor so that a parse failure returns null instead of
        // throwing; only RuntimeException is caught.
        final String function = "getCert(byte[]): ";
        Entry(function);
        if (b == null) {
            Exit(function, "Array is null");
            return null;
        }
        Certificate cert;
        try {
            cert = new Certificate(b);
            Debug(function, "Was able to instantiate cert");
        } catch (RuntimeException e) {
            Debug(function, e.getMessage());
            e.printStackTrace();
            Exit(function, "Unable to instantiate cert");
            return null;
        }
        Exit(function);
        return cert;
    }

    /**
     * Get cert object
     *
     * @param certFile File object referring to the certificate file.
     */
    public static Certificate getCert(File certFile) throws IOException {
        // The suffix check is case-sensitive, so a name ending in .CER throws IOException before
        // any read. A null file returns null rather than throwing.
        final String function = "getCert(File): ";
        Entry(function);
        if (certFile == null) {
            Exit(function, "File is null");
            return null;
        }
        String filename = certFile.getName();
        if (!filename.endsWith(".cer") && !filename.endsWith(".crt")) {
            throw new IOException("Invalid cert filename suffix");
        }
        Certificate cert;
        try {
            cert = new Certificate(certFile);
            Debug(function, "Was able to instantiate cert: " + certFile);
        } catch (RuntimeException e) {
            Debug(function, e.getMessage());
            e.printStackTrace();
            Exit(function, "Unable to instantiate cert: " + certFile);
            return null;
        }
        Exit(function);
        return cert;
    }

    /**
     * Register a particular file for installation.
     *
     * @param file Certificate file to be registered.
     */
    public synchronized boolean registerCertFileForInstall(File file) {
        // Returns true without any change when the cert equals one already in the table or already
        // queued, so registering the same file twice does nothing more. Otherwise it assigns a
        // uname, writes the row and then appends to the queue; if the write throws, nothing is
        // queued.
        final String function = "registerCertFileForInstall(): ";
        Entry(function);
        if (file == null) {
            Exit(function, "File is null");
            return false;
        }
        Debug(function, "Registering file: " + file);
        Certificate cert = null;
        try {
            cert = getCert(file);
        } catch (IOException e) {
            Exit(function, e.getMessage());
            return false;
        }
        if (cert == null) {
            Exit(function, "Unable to create cert. File: " + file);
            return false;
        }
        // Check to see if certificate is already installed
        if (findMatch(cert, mCertTable.get(cert.getCertKey())) == true) {
            Exit(function, "Cert is already installed. File: " + file);
            return true;
        }
        // Check to see if certificate is already registered
        for (Certificate c  : sRegistry) {
            if (cert.equals(c)) {
                Exit(function, "Already registered file: " + file);
                return true;
            }
        }
        // The uname must be set before commit, because the stored row carries it and
        // restoreRegFromDb restores it from there.
        cert.setUname(appendSuffix(cert.getPrefix()));

        // Write this to the db
        commit(mCertRegDb, cert.getCertKey(), cert);

        Exit(function);
        return sRegistry.add(cert);
    }

    /**
     * Register necessary certificates for installation.
     *
     * This path parameter can be a directory containing all certificate files
     * or a single certificate file.
     *
     * @param path Directory of certificate files or a single certificate file
     */
    public synchronized boolean registerCertDirForInstall(File path) {
        // Only names ending in .cer or .crt are tried. Registration stops at the first failing
        // file, and files registered before it stay queued and stored. A directory with no
        // matching files gives an empty array, so the method returns true.
        final String function = "registerCertDirForInstall(): ";
        Entry(function);
        if (path == null) {
            Exit(function, "Directory is null");
            return false;
        }
        if (path.isDirectory() != true) {
            Exit(function, "Not a directory. Try installing as a file");
            // A path that is not a directory is handled as a single file, and
            // registerCertFileForInstall applies its own suffix check.
            return registerCertFileForInstall(path);
        }
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".cer") || filename.endsWith(".crt");
            }
        };
        String []fileList = path.list(filter);
        // File.list returns null when the path cannot be read as a directory.
        if (fileList == null) {
            Exit(function, "No files in directory");
            return false;
        }
        boolean success = true;
        for (int i = 0; i < fileList.length; i++) {
            File file = new File((path + "/" + fileList[i]));
            if (registerCertFileForInstall(file) != true) {
                success = false;
                Exit(function, "Failed to register file: " + file);
                return success;
            }
        }
        Exit(function, "Registered files in: " + path);
        return success;
    }

    /**
     * Static and not synchronized, it reads the shared queue directly. getNextCertToInstall relies
     * on it so that getFirst is never called on an empty list, which would throw
     * NoSuchElementException.
     */
    public static boolean needToInstallCerts() {
        return !sRegistry.isEmpty();
    }

    /**
     * Retrieve the next certificate to be installed.
     */
    public synchronized Certificate getNextCertToInstall() {
        final String function = "getNextCertToInstall(): ";
        Entry(function);
        if (!needToInstallCerts()) {
            Exit(function, "No registered certs");
            return null;
        }
        // The head is only read, not removed. It stays at the front until addInstalledCert removes
        // it, so repeated calls return the same cert.
        Certificate cert = sRegistry.getFirst();
        if (cert == null) {
            Exit(function, "Couldn't find registry entry");
            return cert;
        }
        String errMsg = noError;
        if (cert == null) {
            errMsg = "Unable to get registered cert";
        }
        Exit(function, errMsg);
        return cert;
    }

    /**
     * Add cert after it's successfully installed.
     */
    public synchronized boolean addInstalledCert(Certificate cert) {
        // The queued instance found by equals is the one moved, so the uname assigned at
        // registration carries into the table and its stored row.
        final String function = "addInstalledCert(): ";
        Entry(function);
        if ((sRegistry == null) || (cert == null)) {
            String errMsg = (cert == null) ? "Cert is null" : "Pending cert list is null";
            Exit(function, errMsg);
            return false;
        }
        boolean success = false;
        Certificate registeredCert = null;
        for (Certificate c  : sRegistry) {
            if (c.equals(cert)) {
                Debug(function, "Found cert: " + cert.getFile());
                registeredCert = c;
                break;
            }
        }
        if (registeredCert != null) {
            // Add to main cert list
            add(registeredCert);
            // Remove from registration list
            success = sRegistry.remove(registeredCert);
            // Remove from db
            remove(mCertRegDb, registeredCert.getCertKey(), registeredCert);
        }
        String error = (!success) ? "Unable to remove cert" : noError;
        Exit(function, error);
        return success;
    }

    /**
     * Returns the corresponding uname that can be used to retrieve the key/certificate values.
     */
    public String getUname(Certificate cert) {
        // Not synchronized, since it reads only the given cert; it returns that cert's uname, or
        // null for a null cert.
        final String function = "getUname(): ";
        Entry(function);
        String uname = null;
        if (cert != null) {
            uname = cert.getUname();
            Debug(function, "Got uname: " + uname + " for " + cert.getFile());
        }
        String errMsg = (uname == null) ? "Unable to get uname" : noError;
        Exit(function, errMsg);
        return uname;
    }
}
