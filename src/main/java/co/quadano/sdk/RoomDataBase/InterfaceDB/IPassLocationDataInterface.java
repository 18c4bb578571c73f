package co.quadano.sdk.RoomDataBase.InterfaceDB;

import co.quadano.sdk.RoomDataBase.Model.MelrerenLSHotspot;

import java.util.List;

/**
 * Saved hotspots of the offline cities (explore_lshotspot_table).
 */
public interface IPassLocationDataInterface {
    void insertLSHotspot(MelrerenLSHotspot melrerenLSHotspot);

    /**
     * The rows removed are chosen by refKey, the city row the hotspots belong to.
     */
    void deleteAllLSHotspot(int refKey);

    /**
     * The overloads filter by subLocality, by refKey, or not at all. Java picks by argument type,
     * so an int never reaches the String lookup.
     */
    List<MelrerenLSHotspot> getExploreLSHotspot(String subLocality);

    List<MelrerenLSHotspot> getExploreLSHotspot(int refKey);

    List<MelrerenLSHotspot> getExploreLSHotspot();
}
