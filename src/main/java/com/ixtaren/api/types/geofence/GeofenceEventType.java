package com.ixtaren.api.types.geofence;

import com.google.gson.annotations.SerializedName;

public enum GeofenceEventType {
    @SerializedName("entrance") ENTRANCE,
    @SerializedName("dwell") DWELL,
    @SerializedName("venueConfirmed") VENUE_CONFIRMED,
    @SerializedName("exit") EXIT,
    @SerializedName("presence") PRESENCE;

    /**
     * Gets GeofenceEventType from string.
     *
     * @param geofenceEventType the GeofenceEventType as a string
     * @return the corresponding GeofenceEventType, or null if not found
     */
    public static GeofenceEventType fromString(String geofenceEventType) {
        // Matches constant names such as "ENTRANCE", not the JSON names such as "entrance", so
        // "entrance" returns null. Null input also returns null.
        try {
            return Enum.valueOf(GeofenceEventType.class, geofenceEventType);
        } catch (Exception e) {
            return null;
        }
    }
}
