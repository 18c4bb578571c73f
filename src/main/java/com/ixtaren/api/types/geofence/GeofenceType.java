package com.ixtaren.api.types.geofence;

/**
 * What a geofence is drawn around: a point with a radius, a polygon, or a venue.
 */
public enum GeofenceType {
    /**
     * LATLNG pairs with a single point and radius, POLYGON with several points.
     */
    LATLNG, POLYGON, VENUE
}
