package co.quadano.sdk.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The card a session or charge was paid with.
 */
public class CardDetail implements Serializable {
    /**
     * The only value read from the card object, under the key last4.
     */
    @SerializedName("last4")
    private String last4;

    public String getLast4() {
        return last4;
    }
}
