/*
 * Holds one recommended item from JSON with an event name, a unit price and an _id mapped to Id,
 * each with a getter and setter.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Recommendation implements Serializable {

    @SerializedName("eventName")
    @Expose
    private String eventName;
    /**
     * Kept as a String, so callers must parse it before any arithmetic.
     */
    @SerializedName("unitPrice")
    @Expose
    private String unitPrice;
    @SerializedName("_id")
    @Expose
    private String Id;

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

}
