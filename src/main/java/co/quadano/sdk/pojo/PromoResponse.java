package co.quadano.sdk.pojo;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The answer to a promo code: the message to show.
 */
public class PromoResponse implements Serializable {
    /**
     * Holds the server's message. The setter lets a local text replace it.
     */
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
