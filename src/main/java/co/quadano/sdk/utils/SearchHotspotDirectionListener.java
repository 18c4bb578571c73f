/*
 * Callback interface passing one MelrerenLSHotspot to directionForHotspot.
 */
package co.quadano.sdk.utils;

import co.quadano.sdk.RoomDataBase.Model.MelrerenLSHotspot;

public interface SearchHotspotDirectionListener {
    public void directionForHotspot(MelrerenLSHotspot melrerenLSHotspot);
}
