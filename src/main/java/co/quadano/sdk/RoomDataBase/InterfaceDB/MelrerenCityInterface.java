package co.quadano.sdk.RoomDataBase.InterfaceDB;

import co.quadano.sdk.RoomDataBase.Model.MelrerenLSCity;

import java.util.List;

/**
 * Offline cities saved on the device (explore_lscity_table).
 */
public interface MelrerenCityInterface {
    List<MelrerenLSCity> getExploreLSCity();

    /**
     * The id is matched with IN and one value, so the list has one row or is empty.
     */
    List<MelrerenLSCity> getExploreLSCity(int id);

    /**
     * An id with no row deletes nothing and does not fail.
     */
    void deleteOneLSCity(int id);
}
