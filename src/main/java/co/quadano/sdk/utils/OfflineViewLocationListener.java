package co.quadano.sdk.utils;

import co.quadano.sdk.RoomDataBase.Model.MelrerenLSCity;

/**
 * Callback asking to show the saved hotspots of an offline city.
 */
public interface OfflineViewLocationListener {
    /**
     * Called once per view request with the city chosen in the offline list.
     */
    void viewOfflineCity(MelrerenLSCity melrerenLSCity);
}
