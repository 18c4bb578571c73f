package co.quadano.sdk.RoomDataBase.InterfaceDB;

import co.quadano.sdk.RoomDataBase.Model.MelrerenLocalData;

/**
 * Key/value data kept on the device (explore_local_data_table).
 */
public interface MelrerenLocalDataInterface {
    /**
     * A second insert with the same key overwrites the first, so each key holds one value.
     */
    void insertLocalData(MelrerenLocalData melrerenLocalData);

    /** The value stored under key, or null. */
    String getLocalData(String key);
}
