package co.quadano.sdk.RoomDataBase;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import co.quadano.sdk.RoomDataBase.InterfaceDB.IPassLocationDataInterface;
import co.quadano.sdk.RoomDataBase.InterfaceDB.MelrerenCityInterface;
import co.quadano.sdk.RoomDataBase.InterfaceDB.MelrerenLocalDataInterface;

/**
 * The app's local database of offline cities, their saved hotspots and the in-flight data; one
 * instance per process. The screens read it on the main thread, so main-thread queries are allowed.
 */
public abstract class MelrerenDB extends RoomDatabase {

    /**
     * volatile makes the double-checked lock safe: other threads see the instance only after it is
     * fully built.
     */
    private static volatile MelrerenDB INSTANCE;

    public abstract IPassLocationDataInterface iPassLocationDataInterface();

    public abstract MelrerenCityInterface melrerenCityInterface();

    public abstract MelrerenLocalDataInterface melrerenLocalDataInterface();

    public static MelrerenDB getDatabase(Context context) {
        // The first check avoids the lock once the instance exists. The second, inside the lock,
        // stops two racing threads from both building it.
        if (INSTANCE == null) {
            synchronized (MelrerenDB.class) {
                if (INSTANCE == null) {
                    // The application context keeps the singleton from holding an activity.
                    // Renaming the file opens a new, empty database. With destructive migration, a
                    // schema version change that has no migration drops every table: saved cities,
                    // hotspots and local data.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), MelrerenDB.class, "melreren_database")
                            .allowMainThreadQueries()
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
