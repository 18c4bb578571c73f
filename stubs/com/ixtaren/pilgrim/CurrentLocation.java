// Stand-in for the place-detection SDK's current location: the place and the geofences it is in.
package com.ixtaren.pilgrim;

import java.util.List;

public class CurrentLocation {

    private final Object currentPlace;
    private final List<Object> matchedGeofences;

    public CurrentLocation(Object currentPlace, List<Object> matchedGeofences) {
        this.currentPlace = currentPlace;
        this.matchedGeofences = matchedGeofences;
    }

    public Object getCurrentPlace() {
        return currentPlace;
    }

    public List<Object> getMatchedGeofences() {
        return matchedGeofences;
    }
}
