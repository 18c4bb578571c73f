package co.quadano.sdk.pojo;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * An offer or recommendation of a session price, as the server lists them under "offers".
 */
public class Offer implements Serializable {
    /**
     * "_id" maps to id. unitPrice is a string. The setters also let an offer be built or changed
     * locally.
     */
    @SerializedName("_id")
    private String id;
    @SerializedName("eventName")
    private String eventName;
    @SerializedName("unitPrice")
    private String unitPrice;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
