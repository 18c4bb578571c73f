/*
 * Stores certificate records in a local SQLite table and reads, deletes and drops them. The SQL
 * for each operation comes from a schema table row chosen by the database version, and a nested
 * SQLiteOpenHelper creates the table when the database file is first created. Insert compiles one
 * statement once and reuses it inside a transaction, query turns every row into versioned objects
 * through a factory, and delete queries again and removes rows whose certificate bytes match. The
 * table name, file name, schema table and version are static, so the most recent constructor call
 * sets them for every instance.
 */
package com.sollevel.cert;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.sollevel.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

public class CertificateDb
{
    private static final String TAG = "OM.CertificateDb";
    protected static final String SP=" ";
    /**
     * Column indexes into a schema row, whose entries must stay in this order: create, insert,
     * select column list, delete prefix, drop.
     */
    private static final int CREATE = 0;
    private static final int INSERT = 1;
    private static final int SELECT = 2;
    private static final int DELETE = 3;
    private static final int DESTROY = 4;
    /**
     * In SQL, LIKE '%' matches any non-null string, so rows whose issued_by is NULL are left out
     * of query results.
     */
    private static final String queryAll = "issued_by like '%'";
    /**
     * Static, so it is shared by all instances and changed by each constructor.
     */
    private static CertDbFactory.CM_DB_VERSION mDbVersion = CertDbFactory.CM_DB_VERSION.VERSION_INVALID;
    private static String mTableName="om_cert_table";
    /**
     * One row per supported schema version, picked by getSchemaIdx. The strings are joined once at
     * class initialization using the default table name, so assigning mTableName later does not
     * rewrite them; the protected constructor therefore takes a matching schema table as well.
     */
    private static String[][] mSchemaTable = new String[][]{
        {
            "create table "+mTableName+" ("
                + "id integer primary key autoincrement, "
                + "issued_by text, "
                + "issued_to text, "
                + "uname text, "
                + "cert blob)",
            "insert into "+mTableName+" ("
                + "issued_by, "
                + "issued_to, "
                + "uname, "
                + "cert) "
                + "values (?,?,?,?)",
            "id,issued_by,issued_to,uname,cert",
            "id=",
            "drop table "+mTableName,
        }
    };
    private OpenHelper mOpenHelper=null;
    private Context mContext=null;
    private static String CERT_DB="cert.db";
    private static CertificateDb sCertificateDb=null;
    /**
     * Compiled on the first insert and reused by later inserts.
     */
    private SQLiteStatement mInsert=null;

    public CertificateDb(Context context, CertDbFactory.CM_DB_VERSION dbVersion)
    {
        Entry("CertificateDb(): ");
        mContext = context;
        mDbVersion = dbVersion;
        // The enum ordinal is the version number SQLiteOpenHelper stores and compares when
        // opening, to decide between onCreate and onUpgrade.
        mOpenHelper = new OpenHelper(mContext, CERT_DB, null, mDbVersion.ordinal());
        Exit("CertificateDb(): ");
    }
    /**
     * Replaces the static table name, file name and schema table, which also changes them for any
     * other instance already created.
     */
    protected CertificateDb(
        Context context,
        String tableName,
        String certDb,
        String[][] schemaTable,
        CertDbFactory.CM_DB_VERSION dbVersion)
    {
        Entry("CertificateDb(): ");
        mContext = context;
        mTableName = tableName;
        CERT_DB = certDb;
        mSchemaTable = schemaTable;
        mDbVersion = dbVersion;
        mOpenHelper = new OpenHelper(mContext, CERT_DB, null, mDbVersion.ordinal());
        Exit("CertificateDb(): ");
    }
    protected static void Entry(String fn){
        Log.d(TAG, fn+"Entry");
    }
    protected static void Entry(String fn, String msg){
        Log.d(TAG, fn+"Entry: "+msg);
    }
    protected static void Exit(String fn){
        Log.d(TAG, fn+"Exit");
    }
    protected static void Exit(String fn, String msg){
        Log.d(TAG, fn+"Exit: "+msg);
    }
    protected static void Error(String fn, String msg){
        Log.e(TAG, fn+msg);
    }
    protected static void Debug(String fn, String msg){
        Log.d(TAG, fn+msg);
    }
    /**
     * Only VERSION_1 maps to a row, index 0; every other version gives -1, which
     * getDbSchemaTableEntry turns into an exception.
     */
    private int getSchemaIdx()
    {
        switch(mDbVersion){
            case VERSION_1:
                Debug("getSchemaIdx: ", "Version 1 schema");
                return 0;
            default:
                Debug("getSchemaIdx: ", "Invalid schema version");
                return -1;
        }
    }
    /**
     * Returns one SQL fragment for the current version; for example, VERSION_1 with SELECT (2)
     * gives the column list "id,issued_by,issued_to,uname,cert". An unknown version or a type
     * outside CREATE..DESTROY throws a RuntimeException.
     */
    private String getDbSchemaTableEntry(int type)
    {
        String dbSchema=null;
        int idx = getSchemaIdx();
        Entry("getDbExecStr(): ");
        Debug("getDbExecStr(): ", "Type: "+type);
        Debug("getDbExecStr(): ", "Index: "+idx);
        if(idx < 0){
            Exit("getDbExecStr(): ", "Index is invalid");
            throw new RuntimeException("Index is invalid");
        }
        if(type < CREATE || type > DESTROY){
            Exit("getDbExecStr(): ", "Type is invalid");
            throw new RuntimeException("Type is invalid");
        }
        dbSchema = mSchemaTable[idx][type];
        Exit("getDbExecStr(): ", "Exec String: "+dbSchema);
        return dbSchema;
    }

    /**
     * Splits on commas with no trimming, so "id,issued_by,issued_to,uname,cert" becomes five names
     * whose positions are the cursor indexes 0 to 4 that query reads.
     */
    private String[] getColumns(String str)
    {
        List<String> cols = new ArrayList<String>();
        Scanner s = new Scanner(str).useDelimiter(",");
        Entry("getColumns(): ");
        while(s.hasNext()){
            cols.add(s.next());
        }
        s.close();
        String[] ary = new String[cols.size()];
        for(int i=0; i < cols.size(); i++){
            ary[i] = cols.get(i);
            Debug("getColumns(): ", "Adding column: "+ary[i]);
        }
        Exit("getColumns(): ");
        return ary;
    }

    private void beginDbTransaction()
    {
        Entry("beginDbTransaction(): ");
        mOpenHelper.getWritableDatabase().beginTransaction();
        Exit("beginDbTransaction(): ");
    }
    /**
     * must be called for every begin
     */
    private void endDbTransaction()
    {
        Entry("endDbTransaction(): ");
        mOpenHelper.getWritableDatabase().endTransaction();
        Exit("endDbTransaction(): ");
    }

    /**
     * Without this mark, the later endTransaction rolls the work back instead of committing it.
     */
    private void successfulDbTransaction()
    {
        Entry("successfulDbTransaction(): ");
        mOpenHelper.getWritableDatabase().setTransactionSuccessful();
        Exit("successfulDbTransaction(): ");
    }
    private class OpenHelper extends SQLiteOpenHelper
    {
        public OpenHelper(
            Context context, 
            String name, 
            SQLiteDatabase.CursorFactory factory,
            int version)
        {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            Entry("OpenHelper.onCreate(): ");
            try{
                // An SQLiteException here is logged and not rethrown, so opening the database
                // carries on.
                db.execSQL(getDbSchemaTableEntry(CREATE));
            }catch(SQLiteException e){
                Error("OpenHelper.onCreate(): ", e.getMessage());
                e.printStackTrace();
                Error("OpenHelper.onCreate(): ", "SQLite Exception");
            }finally {
                Exit("OpenHelper.onCreate(): ");
            }
        }

        @Override
        public void onUpgrade(
            SQLiteDatabase db, 
            int oldVersion, 
            int newVersion)
        {
            // Only logs the version change; the table is left as it is.
            Entry("OpenHelper.onUpgrade(): ", 
                 String.format("Entry: from %d to %d", oldVersion, newVersion));  
            Exit("OpenHelper.onUpgrade(): ");          
        }
    }
    /**
     * Returns true only when a row was inserted and committed. certDbAccess.bind fills the
     * placeholders of the reused statement in the column order of the insert string.
     */
    public synchronized boolean insert(CertDbBaseVersion certDbAccess)
    {
        Entry("insert(): ");
        Debug("insert(): ", certDbAccess.toString());
        boolean began = false;
        try{
            if(mInsert==null){
                Debug("insert(): ", "Getting writable db");
                mInsert = mOpenHelper.getWritableDatabase().compileStatement(getDbSchemaTableEntry(INSERT));
            }
            // The transaction starts only after the statement is compiled, and the finally block
            // ends it only when it was begun.
            this.beginDbTransaction();
            began = true;
            certDbAccess.bind(mInsert);
            // executeInsert returns -1 on failure; this early return skips
            // successfulDbTransaction, so the finally block's endTransaction rolls the transaction
            // back.
            if(mInsert.executeInsert()<0){
                    Exit("insert(): ", "Insertion failed");
                    return false;
            }
            this.successfulDbTransaction();
        } catch (SQLiteException e) {
            Error("insert(): ", e.getMessage());
            e.printStackTrace();
            Error("insert(): ", "SQLite Exception");
            return false;
        } catch (RuntimeException re) {
            Error("insert(): ", re.getMessage());
            re.printStackTrace();
            Error("insert(): ", "Runtime exception");
            return false;
        } finally {
            if(began){
                this.endDbTransaction();
            }
        }
        Exit("insert(): ");
        return true;
    }

    public synchronized CertDbVersionedList query()
    {
        Cursor cursor = null;
        CertDbVersionedList certDbList = new CertDbVersionedList();
        Entry("query(): ");
        try {
            // Selects distinct rows, but each row has its own id, so no rows are merged.
            cursor = mOpenHelper.getReadableDatabase().query(
                true,
                mTableName,
                getColumns(getDbSchemaTableEntry(SELECT)),
                queryAll,
                null, 
                null, 
                null, 
                null, 
                null);
            while(cursor.moveToNext()){
                // Cursor positions follow the column list: 0 id, 1 issued_by, 2 issued_to, 3
                // uname, 4 cert.
                CertDbBaseVersion certDb = CertDbFactory.getDb(mDbVersion,
                    cursor.getLong(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getBlob(4));
                if(certDb != null){
                    Debug("query(): ", "Adding: " + certDb.toString());
                    certDbList.add(certDb);
                }else{
                    // Only SQLiteException is caught below, so this exception leaves the method
                    // after the finally block closes the cursor.
                    throw new RuntimeException(
                        "query(): Failed to generate Cert DB, version: "+ mDbVersion);
                }
            }
        } catch (SQLiteException e) {
            Error("query(): ", e.getMessage());
            e.printStackTrace();
            Exit("query(): ", "SQLite Exception");
            // Clear the list
            certDbList.clear();
            return certDbList;
        } finally {
            if(cursor!=null){
                Debug("query(): ", "Closing cursor");
                cursor.close();
            }
        }
        Exit("query(): ");
        return certDbList;
    }
    /**
     * Goes through the full query result and, for each record whose certificate bytes equal the
     * argument's, deletes by row id; for example, a match in row 7 gives the clause "id=7". Each
     * delete call overwrites numRowsRemoved, so the logged count is the last delete's count.
     */
    public synchronized void delete(CertDbBaseVersion certDbAccess)
    {
        int numRowsRemoved = 0;
        Entry("delete(): ");
        for(CertDbBaseVersion certDb : this.query()){
            if(Arrays.equals(certDbAccess.getCert(), certDb.getCert())){
                long idx = certDb.getRow();
                numRowsRemoved = mOpenHelper.getWritableDatabase().delete(
                    mTableName, 
                    getDbSchemaTableEntry(DELETE)+idx, 
                    null);
            }
        }
        Exit("delete(): ", "Removed: "+numRowsRemoved);
    }
    /**
     * Drops the table through a writable connection; the helper does not run onCreate again for an
     * existing database file at the same version.
     */
    public synchronized void destroy(){
        Entry("destroy(): ");
        mOpenHelper.getWritableDatabase().execSQL(getDbSchemaTableEntry(DESTROY));
        Exit("destroy(): ");
    }
}
