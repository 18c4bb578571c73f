/*
 * Holds a plan record that Data nests under dataPlan, read by Gson from JSON keys of the same
 * names, with _id bound to Id. The expires and boughtOn values stay as raw strings, because
 * nothing here parses them. consumed and limit are Integer wrappers that stay null when absent.
 * Code comparing them, say consumed 800 against limit 1000, must null-check both before unboxing.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataPlanMe {
    @SerializedName("_id")
    @Expose
    private String Id;
    @SerializedName("consumed")
    @Expose
    private Integer consumed;
    @SerializedName("expires")
    @Expose
    private String expires;
    @SerializedName("boughtOn")
    @Expose
    private String boughtOn;
    @SerializedName("planName")
    @Expose
    private String planName;
    @SerializedName("limit")
    @Expose
    private Integer limit;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public Integer getConsumed() {
        return consumed;
    }

    public void setConsumed(Integer consumed) {
        this.consumed = consumed;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public String getBoughtOn() {
        return boughtOn;
    }

    public void setBoughtOn(String boughtOn) {
        this.boughtOn = boughtOn;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }
}
