package co.quadano.sdk.utils;

import co.quadano.sdk.RoomDataBase.Model.MelrerenLSCity;

/**
 * Callback asking to delete the saved hotspots of an offline city.
 */
public interface OfflineDeleteLocationListener {
    /**
     * Called once per delete request with the city chosen in the offline list.
     */
    void deleteOfflineCity(MelrerenLSCity melrerenLSCity);
}
