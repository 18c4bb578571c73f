/*
 * Carries the same four settings keys as SettingsResponse plus nested preferences and notification
 * objects, which Gson builds from their own JSON sub-objects during the same parse. The getters
 * and setters only store and return values; nothing here checks or derives anything. A primitive
 * dataLimit defaults to 0, and every reference field defaults to null.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SettingsResponseObject {


    /**
     * Because this is a primitive long, a 0 from the server can't be told apart from a missing
     * data_limit key.
     */
    @SerializedName("data_limit")
    @Expose
    private long dataLimit;
    @SerializedName("carrier")
    @Expose
    private String carrier;
    @SerializedName("billing_cycle_day")
    @Expose
    private Integer billingCycleDay;
    @SerializedName("stop_data")
    @Expose
    private Boolean stopData;

    /**
     * Null when the JSON has no preferences object or sends it as null, so code reading its nested
     * values needs a null check first.
     */
    @SerializedName("preferences")
    @Expose
    private PreferenceDefaultObject preferences;


    /**
     * Built from the notification sub-object in the same parse, and null under the same conditions
     * as preferences.
     */
    @SerializedName("notification")
    @Expose
    private NotificationResponse notification;

    public PreferenceDefaultObject getPreferences() {
        return preferences;
    }

    public void setPreferences(PreferenceDefaultObject preferences) {
        this.preferences = preferences;
    }

    public NotificationResponse getNotification() {
        return notification;
    }

    public void setNotification(NotificationResponse notification) {
        this.notification = notification;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public Integer getBillingCycleDay() {
        return billingCycleDay;
    }

    public void setBillingCycleDay(Integer billingCycleDay) {
        this.billingCycleDay = billingCycleDay;
    }

    public Boolean getStopData() {
        return stopData;
    }

    public void setStopData(Boolean stopData) {
        this.stopData = stopData;
    }

    public long getDataLimit() {
        return dataLimit;
    }

    public void setDataLimit(long dataLimit) {
        this.dataLimit = dataLimit;
    }


}
