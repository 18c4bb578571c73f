package com.sollevel.events;

import com.sollevel.osplugin.location.geofence.GeofenceTransitionType;
import com.sollevel.osplugin.location.geofence.WiFiPoiItem;

import java.util.List;

/**
 * OMPoiGeofenceEvent is an event that is used for notifying changes in geofence state.
 * This is primarily required whenever a geofence transition occurs like entering or exiting a geofence.
 */
public class OMPoiGeofenceEvent extends OMEvent {
    private final GeofenceTransitionType mTransitionType;
    private final List<WiFiPoiItem> mPoiItems;

    /**
     * One transition type applies to every item in the list. The list is stored as passed, not
     * copied, so later changes by the sender show through.
     */
    public OMPoiGeofenceEvent(GeofenceTransitionType transitionType, List<WiFiPoiItem> poiItems) {
        mTransitionType = transitionType;
        mPoiItems = poiItems;
    }

    public List<WiFiPoiItem> getPoiItems() {
        return mPoiItems;
    }

    public GeofenceTransitionType getTransitionType() {
        return mTransitionType;
    }
}
