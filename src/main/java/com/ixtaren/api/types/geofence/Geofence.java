package com.ixtaren.api.types.geofence;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtaren.api.types.Venue;
import com.ixtaren.api.types.geofence.area.Boundary;
import com.ixtaren.api.types.geofence.area.CircularBoundary;
import com.ixtaren.api.types.geofence.area.PolygonBoundary;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Parcelable geofence whose fields map to JSON keys through Gson; the parcel layout is fixed by
 * writeToParcel and must match Geofence(Parcel) field for field.
 */
public final class Geofence implements Parcelable {

    @SerializedName("id")
    private String id;
    @SerializedName("venueId")
    private String venueId;
    @SerializedName("name")
    private String name;
    @SerializedName("categoryIds")
    private List<String> categoryIds;
    @SerializedName("chainIds")
    private List<String> chainIds;
    @SerializedName("partnerVenueId")
    private String partnerVenueId;
    @SerializedName("boundary")
    private Boundary boundary;
    @SerializedName("dwellTime")
    private long dwellTime;
    @SerializedName("type")
    private GeofenceType type;
    @SerializedName("venue")
    private Venue venue;

    /**
     * Instantiates a new Geofence.
     *
     * @param id             the id
     * @param name           the name
     * @param venueId        the venue id
     * @param categoryIds    the category ids
     * @param chainIds       the chain ids
     * @param partnerVenueId the partner venue id
     * @param boundary       the boundary
     * @param dwellTime      the dwell time
     * @param venue          the venue
     * @param type           the geofence type
     */
    public Geofence(String id, String name, String venueId, List<String> categoryIds, List<String> chainIds,
                    String partnerVenueId, Boundary boundary, long dwellTime, Venue venue, GeofenceType type) {
        this.id = id;
        this.name = name;
        this.venueId = venueId;
        this.categoryIds = categoryIds;
        this.chainIds = chainIds;
        this.partnerVenueId = partnerVenueId;
        this.boundary = boundary;
        this.dwellTime = dwellTime;
        this.venue = venue;
        // The type is derived rather than copied, so it is never null after this constructor, even
        // when the caller passes null.
        this.type = getGeofenceType(boundary, venue, type);
    }

    /**
     * Reads must follow the exact order of writeToParcel; moving or adding a field on one side
     * only shifts every later value.
     */
    protected Geofence(Parcel in) {
        this.id = in.readString();
        this.venueId = in.readString();
        this.name = in.readString();
        this.categoryIds = in.createStringArrayList();
        this.chainIds = in.createStringArrayList();
        this.partnerVenueId = in.readString();
        this.dwellTime = in.readLong();
        this.venue = in.readParcelable(Venue.class.getClassLoader());
        // valueOf throws if the stored name is null or no longer a GeofenceType constant, so
        // renaming a constant breaks parcels written under the old name.
        this.type = GeofenceType.valueOf(in.readString());

        // The boundary is written after the type so that the type can choose which class loader
        // reads it back.
        if (type == GeofenceType.POLYGON) {
            this.boundary = in.readParcelable(PolygonBoundary.class.getClassLoader());
        } else {
            this.boundary = in.readParcelable(CircularBoundary.class.getClassLoader());
        }
    }

    /**
     * Precedence: an explicit type wins, then a PolygonBoundary gives POLYGON, then a non-null
     * venue gives VENUE, otherwise LATLNG. For example, a null type with a circular boundary and a
     * venue gives VENUE.
     */
    private GeofenceType getGeofenceType(Boundary boundary, Venue venue, GeofenceType type) {
        if (type != null) {
            return type;
        }

        if (boundary instanceof PolygonBoundary) {
            return GeofenceType.POLYGON;
        }

        if (venue != null) {
            return GeofenceType.VENUE;
        }

        return GeofenceType.LATLNG;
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
     * Gets the geofence name
     *
     * @return the name
     */
    public String getName() {
        return name;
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
     * Gets the category ids tied to the Geofence
     *
     * @return the category ids
     */
    public List<String> getCategoryIds() {
        return categoryIds;
    }

    /**
     * Gets the chain ids tied to the Geofence
     *
     * @return the chain ids
     */
    public List<String> getChainIds() {
        return chainIds;
    }

    /**
     * Gets the partner venue id tied to the Geofence
     *
     * @return the partner venue id
     */
    public String getPartnerVenueId() {
        return partnerVenueId;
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
     * Gets the dwell time set for the Geofence
     *
     * @return the dwell time
     */
    public long getDwellTime() {
        return dwellTime;
    }

    /**
     * Gets the geofence type
     *
     * @return the geofence type
     */
    public GeofenceType getType() {
        // Instances built by Gson skip the constructor, so type is null when JSON has no "type".
        // This getter then reports VENUE rather than deriving the type from the boundary.
        return type == null ? GeofenceType.VENUE : type;
    }

    /**
     * Gets the venue object tied to the Geofence
     *
     * @return the venue
     */
    public Venue getVenue() {
        return venue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.venueId);
        dest.writeString(this.name);
        dest.writeStringList(this.categoryIds);
        dest.writeStringList(this.chainIds);
        dest.writeString(this.partnerVenueId);
        dest.writeLong(this.dwellTime);
        dest.writeParcelable(this.venue, flags);
        // Uses the getter so a type left null by Gson is written as the type it reports. The enum
        // is stored by name, so constant order does not matter.
        dest.writeString(getType().name());
        dest.writeParcelable(this.boundary, flags);
    }

    public static final Parcelable.Creator<Geofence> CREATOR = new Parcelable.Creator<Geofence>() {
        @Override
        public Geofence createFromParcel(Parcel source) {
            return new Geofence(source);
        }

        @Override
        public Geofence[] newArray(int size) {
            return new Geofence[size];
        }
    };
}
