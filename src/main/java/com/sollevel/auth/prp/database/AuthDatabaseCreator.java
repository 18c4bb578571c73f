/*
 * Opens the authentication database as a lazily created process-wide singleton. getInstance builds
 * the only instance on its first call, and the constructor stores the context and runs loadDB.
 * loadDB asks Config for an existing file named from DATABASE_NAME and DATABASE_EXTN in the
 * AppProfile_Custom or AppProfile location and opens it with Room. When no such file exists, getDb
 * returns null, so callers must check for it.
 */
package com.sollevel.auth.prp.database;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Room;

import com.sollevel.data.Config;
import com.sollevel.data.OMFilename;
import com.sollevel.util.StringUtil;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class AuthDatabaseCreator {
    private static final String DATABASE_NAME = "IpassAuth";
    private static final String DATABASE_EXTN = "sqlite";
    private static final String TAG = "SMC.AuthDatabaseCreator";
    private static Context mContext = null;
    private static AuthDatabaseCreator mInstance;
    private AuthDatabase mDb;
    private final AtomicBoolean mInitializing = new AtomicBoolean(true);

    private AuthDatabaseCreator(@NonNull Context context) {
        mContext = context;
        // Check if Initialised/Created
        if (!mInitializing.compareAndSet(true, false)) return;
        // Create/Initialise
        loadDB();
    }

    /**
     * Replaces mDb on every call. Main-thread queries are allowed, so DAO calls from the UI thread
     * do not throw. Because only an existing file's path is passed, Room is never asked to create
     * a new, empty database here.
     */
    public void loadDB() {
        String dbFullPath = getDbPath(mContext);
        if (!StringUtil.isNullOrEmpty(dbFullPath)) {
            mDb = Room.databaseBuilder(mContext, AuthDatabase.class, dbFullPath)
                        .allowMainThreadQueries().build();
        } else {
            mDb = null;
        }
    }

    private String getDbPath(Context context) {
        File dbFile = Config.getInstance(context).findConfigFile(new Config.EnumFileLocation[]{
                Config.EnumFileLocation.AppProfile_Custom, Config.EnumFileLocation.AppProfile},
                new OMFilename(DATABASE_NAME, DATABASE_EXTN));
        if ((dbFile == null) || (!dbFile.exists())) {
            return null;
        }

        return dbFile.getAbsolutePath();
    }

    /**
     * Synchronized so that concurrent first calls create a single instance. Later calls ignore
     * their context argument.
     */
    public static synchronized AuthDatabaseCreator getInstance(@NonNull Context context) {
        if (mInstance == null) {
            mInstance = new AuthDatabaseCreator(context);
        }
        return mInstance;
    }

    public AuthDatabase getDb() {
        return mDb;
    }
}
