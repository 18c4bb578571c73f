package com.ixtaren.api.types.geofence;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.api.types.UserStateList;
import com.ixtaren.api.types.Venue;
import com.ixtaren.api.types.geofence.area.Boundary;
import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;

/**
 * Snapshot of a geofence together with the location and time at which an event fired for it.
 */
public final class GeofenceEvent implements Parcelable {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("boundary")
    private transient Boundary boundary;
    @SerializedName("type")
    private GeofenceType type;
    @SerializedName("venueId")
    private String venueId;
    @SerializedName("partnerVenueId")
    private String partnerVenueId;
    /**
     * Transient as well, so the venue travels only through the parcel.
     */
    private transient Venue venue;
    @SerializedName("eventType")
    private GeofenceEventType geofenceEventType;
    @SerializedName("timestamp")
    private long timestamp;
    @SerializedName("lat")
    private double lat;
    @SerializedName("lng")
    private double lng;
    @SerializedName("hacc")
    private double hacc;
    /**
     * Transient and never parceled, so only instances built by the constructor carry user states.
     */
    private transient UserStateList userStates;

    /**
     * Instantiates a new Geofence event.
     *
     * @param geofenceId        the geofence id
     * @param locationName      the geofence name
     * @param boundary          the boundary object tied to the event
     * @param geofenceType      the GeofenceType
     * @param venueId           the venue id
     * @param venue             the venue object tied to the geofence
     * @param geofenceEventType the geofence event type
     * @param partnerVenueId    the partner venue id
     * @param location          the location associated with the event
     * @param userStateList     the UserStateList
     */
    public GeofenceEvent(String geofenceId, String locationName, Boundary boundary, GeofenceType geofenceType,
                         String venueId, Venue venue, GeofenceEventType geofenceEventType, String partnerVenueId,
                         FoursquareLocation location, UserStateList userStateList) {
        this.venueId = venueId;
        this.venue = venue;
        this.geofenceEventType = geofenceEventType;
        // The location must be non-null; the event time is the fix time, not the time this object
        // was created.
        this.timestamp = location.getTime();
        this.partnerVenueId = partnerVenueId;
        this.lat = location.getLat();
        this.lng = location.getLng();
        this.hacc = location.getAccuracy();
        this.id = geofenceId;
        this.type = geofenceType;
        this.name = locationName;
        this.boundary = boundary;
        this.userStates = userStateList;
    }

    /**
     * Mirrors writeToParcel. User states are never written, so they are null
     * after unparceling.
     */
    protected GeofenceEvent(Parcel in) {
        this.id = in.readString();
        this.venueId = in.readString();
        this.timestamp = in.readLong();
        this.partnerVenueId = in.readString();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.hacc = in.readDouble();
        this.venue = in.readParcelable(Venue.class.getClassLoader());
        // Throws if the name is null or unknown; writeToParcel needs a non-null type for the same
        // reason.
        this.type = GeofenceType.valueOf(in.readString());
        this.name = in.readString();
        this.boundary = in.readParcelable(Boundary.class.getClassLoader());
        String eventType = in.readString();
        this.geofenceEventType = eventType == null ? null : GeofenceEventType.valueOf(eventType);
    }

    /**
     * Instantiate a GeofenceEvent using a Geofence object, a FoursquareLocation, and the current UserStateList.
     *
     * @param type         the geofence event type that triggered the Geofence
     * @param geofence     the geofence
     * @param location     the location at which the event was triggered
     * @param userStates   the UserStateList
     * @return the GeofenceEvent created with the given params
     */
    public static GeofenceEvent fromGeofenceAndLocation(GeofenceEventType type, Geofence geofence,
                                                        FoursquareLocation location, UserStateList userStates) {
        // The type comes from Geofence.getType(), which never returns null, so events built here
        // can always be parceled.
        return new GeofenceEvent(geofence.getId(), geofence.getName(), geofence.getBoundary(), geofence.getType(),
                geofence.getVenueId(), geofence.getVenue(), type, geofence.getPartnerVenueId(), location, userStates);

    }

    /**
     * Gets the geofence type
     *
     * @return the geofence type
     */
    public GeofenceType getGeofenceType() {
        return type;
    }

    /**
     * Gets the venue id tied to the Geofence
     *
     * @return the venue id
     */
    public String getVenueId() {
        return venueId;
    }

    /**
     * Gets the boundary set for the Geofence
     *
     * @return the boundary
     */
    public Boundary getBoundary() {
        return boundary;
    }

    /**
     * Gets the geofence id
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Gets the venue object tied to the Geofence
     *
     * @return the venue
     */
    public Venue getVenue() {
        return venue;
    }

    /**
     * Gets the geofence event type
     *
     * @return the geofence event type
     */
    public GeofenceEventType getGeofenceEventType() {
        return geofenceEventType;
    }

    /**
     * Gets the timestamp
     *
     * @return the timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Gets the lat
     *
     * @return the lat
     */
    public double getLat() {
        return lat;
    }

    /**
     * Gets the lng
     *
     * @return the lng
     */
    public double getLng() {
        return lng;
    }

    /**
     * Gets the horizontal accuracy.
     *
     * @return the horizontal accuracy
     */
    public double getHacc() {
        return hacc;
    }

    /**
     * Gets the partner venue id
     *
     * @return the partner venue id
     */
    public String getPartnerVenueId() {
        return partnerVenueId;
    }

    /**
     * Gets the UserStateList
     *
     * @return the UserStateList
     */
    public UserStateList getUserStates() {
        return userStates;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.venueId);
        dest.writeLong(this.timestamp);
        dest.writeString(this.partnerVenueId);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeDouble(this.hacc);
        dest.writeParcelable(this.venue, flags);
        // Fails if the event was constructed directly with a null geofence type.
        dest.writeString(this.type.name());
        dest.writeString(this.name);
        dest.writeParcelable(this.boundary, flags);
        dest.writeString(this.geofenceEventType == null ? null : this.geofenceEventType.name());
    }

    public static final Parcelable.Creator<GeofenceEvent> CREATOR = new Parcelable.Creator<GeofenceEvent>() {
        @Override
        public GeofenceEvent createFromParcel(Parcel source) {
            return new GeofenceEvent(source);
        }

        @Override
        public GeofenceEvent[] newArray(int size) {
            return new GeofenceEvent[size];
        }
    };

    /**
     * Returns a String summary of the GeofenceEvent.
     *
     * @return the String summary
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Geofence ID: ").append(id).append("\n");

        // The venue line is omitted when absent, while a missing partner venue id still prints as
        // "null".
        if (venueId != null) {
            stringBuilder.append("Venue ID: ").append(venueId).append("\n");
        }
        // Uses the default locale and time zone, so the same event prints differently on different
        // devices.
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

        // DateFormat treats the boxed long as milliseconds since the epoch.
        stringBuilder.append("Timestamp: ").append(dateFormat.format(timestamp))
                .append("\n");

        stringBuilder.append("Partner Venue ID: ").append(partnerVenueId).append("\n");
        stringBuilder.append("Lat: ").append(lat).append("\n");
        stringBuilder.append("Lng: ").append(lng).append("\n");
        stringBuilder.append("Hacc: ").append(hacc).append("\n");

        return stringBuilder.toString();
    }
}
