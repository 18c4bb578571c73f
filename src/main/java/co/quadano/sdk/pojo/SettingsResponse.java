/*
 * Holds account settings that Gson reads from JSON, with each field bound to a snake_case key
 * through @SerializedName and exposed through plain getters and setters. The boxed fields stay
 * null when their key is absent, while dataLimit falls back to 0.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SettingsResponse {


    /**
     * Declared as a primitive long, so a missing data_limit reads as 0, and a fractional value
     * makes Gson's parse fail instead of being rounded.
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

    public long getDataLimit() {
        return dataLimit;
    }

    public void setDataLimit(long dataLimit) {
        this.dataLimit = dataLimit;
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
}
