/*
 * Describes one desktop as Gson reads it from JSON: its id, operating system, IP address,
 * location, user name, a QR code string and a credits balance, plus the record's _id. The fields
 * carry @SerializedName but no @Expose, so a Gson instance built with
 * excludeFieldsWithoutExposeAnnotation would leave every field unset.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.SerializedName;

public class DesktopModel {
    @SerializedName("desktopId")
    private String desktopId;
    @SerializedName("desktopOS")
    private String desktopOS;
    @SerializedName("desktopIp")
    private String desktopIp;
    @SerializedName("desktopLocation")
    private String desktopLocation;
    @SerializedName("desktopUserName")
    private String desktopUserName;
    @SerializedName("qrCode")
    private String qrCode;
    /**
     * credits is a primitive double, so a missing key reads as 0.0 rather than null.
     */
    @SerializedName("credits")
    private double credits;
    /**
     * _id holds the JSON _id key, which is separate from desktopId; get_id and set_id keep the
     * underscore in their names.
     */
    @SerializedName("_id")
    private String _id;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getDesktopId() {
        return desktopId;
    }

    public void setDesktopId(String desktopId) {
        this.desktopId = desktopId;
    }

    public String getDesktopOS() {
        return desktopOS;
    }

    public void setDesktopOS(String desktopOS) {
        this.desktopOS = desktopOS;
    }

    public String getDesktopIp() {
        return desktopIp;
    }

    public void setDesktopIp(String desktopIp) {
        this.desktopIp = desktopIp;
    }

    public String getDesktopLocation() {
        return desktopLocation;
    }

    public void setDesktopLocation(String desktopLocation) {
        this.desktopLocation = desktopLocation;
    }

    public String getDesktopUserName() {
        return desktopUserName;
    }

    public void setDesktopUserName(String desktopUserName) {
        this.desktopUserName = desktopUserName;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public double getCredits() {
        return credits;
    }

    public void setCredits(double credits) {
        this.credits = credits;
    }
}
