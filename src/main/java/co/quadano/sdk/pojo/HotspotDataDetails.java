/*
 * Holds one hotspot's details, read by Gson from the keys in @SerializedName, and passes them
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must stay
 * in lockstep: they handle the same fields in the same order with the same encodings. The optional
 * rating float is preceded by a presence byte, and each nullable Boolean uses a three-state byte.
 * Router and Location travel as nested Parcelables. getEncryptedPassword returns the result of
 * UserInterface.cyberDecrypt on the stored string, not the string as received.
 */
package co.quadano.sdk.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import co.quadano.sdk.utils.UserInterface;

import com.google.gson.annotations.SerializedName;

public class HotspotDataDetails implements Parcelable {

    @SerializedName("SSID")
    private String SSID;

    /**
     * Passes the stored value to UserInterface.cyberDecrypt. If that call throws, the stack trace
     * is printed and an empty string is returned, so callers cannot tell a failure from an empty
     * result.
     */
    public String getEncryptedPassword() {
        try {
            return UserInterface.cyberDecrypt(encryptedPassword);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Kept exactly as received. Any change to it happens only in getEncryptedPassword's call,
     * while Password is a separate field with plain accessors.
     */
    @SerializedName("encryptedPassword")
    private String encryptedPassword;
    @SerializedName("Password")
    private String Password;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @SerializedName("type")
    private String type;
    @SerializedName("totalDataUsed")
    private double totalDataUsed=0;
    @SerializedName("totalSessions")
    private int totalSessions;
    @SerializedName("flagedCounts")
    private int flagedCounts;
    @SerializedName("totalCreditsUsage")
    private double totalCreditsUsage=0;
    @SerializedName("totalSessionTime")
    private long totalSessionTime=0;
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("isVerified")
    private boolean isVerified;
    @SerializedName("_id")
    private String id;
    @SerializedName("created_at")
    private String created_at;
    @SerializedName("knownFor")
    private String knownFor;
    /**
     * Boxed Float, so a missing rating stays null. writeToParcel marks it with a presence byte for
     * that reason.
     */
    @SerializedName("rating")
    private Float rating;

    @SerializedName("noOfUsersRated")
    private int noOfUsersRated=0;


    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side but not the other shifts every later read and corrupts the object.
     */
    protected HotspotDataDetails(Parcel in) {
        SSID = in.readString();
        Password = in.readString();
        deviceId = in.readString();
        type=in.readString();
        isVerified = in.readByte() != 0;
        id = in.readString();
        created_at = in.readString();
        knownFor = in.readString();
        encryptedPassword = in.readString();
        noOfUsersRated=in.readInt();

        // A 0 byte means no float follows, so rating stays null and the float read is skipped. Any
        // other byte is followed by the float.
        byte tmpRating = in.readByte();
        rating = tmpRating == 0 ? null : in.readFloat();
        totalDataUsed = in.readDouble();
        totalSessions = in.readInt();
        flagedCounts = in.readInt();
        totalCreditsUsage = in.readDouble();
        totalSessionTime = in.readLong();
        // Uses RouterDetails' class loader so the nested object can be rebuilt. A null written by
        // writeParcelable comes back as null.
        Router = in.readParcelable(RouterDetails.class.getClassLoader());
        byte tmpCreatorVerified = in.readByte();
        // Decodes the three-state byte: 0 gives null, 1 gives true, any other value gives false. A
        // stored false is written as 2 and reads back as false, not null.
        isCreatorVerify = tmpCreatorVerified == 0 ? null : tmpCreatorVerified == 1;
        Location = in.readParcelable(WifiLocation.class.getClassLoader());
        byte tmpPersonalHotSpot = in.readByte();
        personalHotSpotEnabled = tmpPersonalHotSpot == 0 ? null : tmpPersonalHotSpot == 1;
        byte tmpPersonalHotSpotUser = in.readByte();
        personalHotSpot = tmpPersonalHotSpotUser == 0 ? null : tmpPersonalHotSpotUser == 1;
    }

    /**
     * Lets Android rebuild instances and arrays from a Parcel through the protected constructor.
     */
    public static final Creator<HotspotDataDetails> CREATOR = new Creator<HotspotDataDetails>() {
        @Override
        public HotspotDataDetails createFromParcel(Parcel in) {
            return new HotspotDataDetails(in);
        }

        @Override
        public HotspotDataDetails[] newArray(int size) {
            return new HotspotDataDetails[size];
        }
    };

    public int getFlagedCounts() {
        return flagedCounts;
    }

    public String getKnownFor() {
        return knownFor;
    }

    public int getNoOfUsersRated() {
        return noOfUsersRated;
    }

    public Float getRating() {
        return rating;
    }

    public double getTotalDataUsed() {
        return totalDataUsed;
    }

    public int getTotalSessions() {
        return totalSessions;
    }

    public double getTotalCreditsUsage() {
        return totalCreditsUsage;
    }

    public long getTotalSessionTime() {
        return totalSessionTime;
    }

    /**
     * Same field as getIsCreatorVerify; both return it unchanged.
     */
    public Boolean getCreatorVerify() {
        return isCreatorVerify;
    }

    public RouterDetails getRouter() {
        return Router;
    }

    @SerializedName("Router")
    private RouterDetails Router;


    public Boolean getIsCreatorVerify() {
        return isCreatorVerify;
    }

    public void setIsCreatorVerify(Boolean isCreatorVerify) {
        this.isCreatorVerify = isCreatorVerify;
    }

    @SerializedName("isCreatorVerify")
    private Boolean isCreatorVerify;
    @SerializedName("personalHotSpotEnabled")
    private Boolean personalHotSpotEnabled;
    @SerializedName("personalHotSpot")
    private Boolean personalHotSpot;

    @SerializedName("Location")
    private WifiLocation Location;

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public void setVerified(boolean verified) {
        isVerified = verified;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public WifiLocation getLocation() {
        return Location;
    }

    public void setLocation(WifiLocation location) {
        Location = location;
    }

    public Boolean getPersonalHotSpotEnabled() {
        return personalHotSpotEnabled;
    }

    public Boolean getPersonalHotSpot() {
        return personalHotSpot;
    }

    /**
     * The flags are handed on to the nested Router and Location Parcelables.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(SSID);
        dest.writeString(Password);
        dest.writeString(deviceId);
        dest.writeString(type);
        dest.writeByte((byte) (isVerified ? 1 : 0));
        dest.writeString(id);
        dest.writeString(created_at);
        dest.writeString(knownFor);
        dest.writeString(encryptedPassword);
        dest.writeInt(noOfUsersRated);
        // Writes 0 with no float for a null rating, or 1 followed by the value, matching the
        // constructor's read.
        if (rating == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(rating);
        }

        dest.writeDouble(totalDataUsed);
        dest.writeInt(totalSessions);
        dest.writeInt(flagedCounts);
        dest.writeDouble(totalCreditsUsage);
        dest.writeLong(totalSessionTime);
        dest.writeParcelable(Router, flags);
        // Encodes null as 0, true as 1 and false as 2. The same scheme is used on the next two
        // Boolean fields.
        dest.writeByte((byte) (isCreatorVerify == null ? 0 : isCreatorVerify ? 1 : 2));
        dest.writeParcelable(Location, flags);
        dest.writeByte((byte) (personalHotSpotEnabled == null ? 0 : personalHotSpotEnabled ? 1 : 2));
        dest.writeByte((byte) (personalHotSpot == null ? 0 : personalHotSpot ? 1 : 2));
    }

    /**
     * Returns 0 because no file descriptors or other special objects are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
