package co.quadano.sdk.RoomDataBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;

import co.quadano.sdk.RoomDataBase.InterfaceDB.IPassLocationDataInterface;
import co.quadano.sdk.RoomDataBase.Model.MelrerenLSHotspot;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MelrerenDBTest {

    /** A city's saved hotspots come back with every field in its place, and deleting the city removes only its own. */
    @Test
    public void offlineCityHotspotsRoundTripAndDeletePerCity() {
        // An in-memory database that is discarded on close. Main-thread queries let the DAO run
        // directly on the test thread.
        MelrerenDB db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), MelrerenDB.class)
                .allowMainThreadQueries().build();
        IPassLocationDataInterface dao = db.iPassLocationDataInterface();
        MelrerenLSHotspot cafe = new MelrerenLSHotspot("Austin", "US", 1.5, 30.1, -97.7, "aa:bb", "Cafe map", "wifi", "pop1",
                "Provider", "TX", "CafeWifi", "1 Main St", "Corner cafe", "Cafe", "coffee", "Texas", "uid-1", 7, true, "secret", 150.0, false, "bssid-1");
        // refKey is the key that getExploreLSHotspot(int) and deleteAllLSHotspot(int) select by.
        cafe.refKey = 1;
        cafe.subLocality = "Downtown";
        // Nulls in every optional field must store and load without error.
        MelrerenLSHotspot library = new MelrerenLSHotspot("Dallas", "US", 2, 32.7, -96.8, null, null, null, null,
                null, null, "LibraryWifi", null, null, null, null, null, "uid-2", 0, null, null, 0, null, null);
        library.refKey = 2;
        dao.insertLSHotspot(cafe);
        dao.insertLSHotspot(library);

        List<MelrerenLSHotspot> austin = dao.getExploreLSHotspot(1);
        assertEquals(1, austin.size());
        MelrerenLSHotspot read = austin.get(0);
        assertEquals("uid-1", read.uid);
        assertEquals("CafeWifi", read.ssid);
        assertEquals("Austin", read.city);
        assertEquals("Texas", read.state);
        assertEquals("secret", read.password);
        assertEquals("bssid-1", read.bssid);
        assertEquals(7, read.zomGid);
        assertEquals(150.0, read.distanceMeter, 0);
        assertEquals(30.1, read.latitude, 0);
        assertTrue(read.isIpassNetwork);
        // isWPANetWork is a Boolean object: a stored false must come back as FALSE, not null.
        assertEquals(Boolean.FALSE, read.isWPANetWork);
        // The sub-locality query finds the same row.
        assertEquals(1, dao.getExploreLSHotspot("Downtown").size());

        dao.deleteAllLSHotspot(1);
        assertEquals(0, dao.getExploreLSHotspot(1).size());
        // The query without arguments still returns the Dallas row.
        assertEquals(1, dao.getExploreLSHotspot().size());
        db.close();
    }
}
