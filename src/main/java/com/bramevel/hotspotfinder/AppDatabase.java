/*
 * Declares the Room database's two DAO accessors and the file name DatabaseCreator passes to
 * Room's builder.
 */
package com.bramevel.hotspotfinder;

import androidx.room.RoomDatabase;

import com.bramevel.db.dao.LSHotspotDao;
import com.bramevel.db.dao.LSOfflineLocationDao;

public abstract class AppDatabase extends RoomDatabase {

    public abstract LSOfflineLocationDao LSOfflineLocationDao();
    public abstract LSHotspotDao LSHotspotDao();


    static final String DATABASE_NAME = "location-service-db";
}
