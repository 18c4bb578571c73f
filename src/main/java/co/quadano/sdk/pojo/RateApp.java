package co.quadano.sdk.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the user has already rated the app.
 */
public class RateApp {
    /**
     * A missing status key leaves false, which reads as not yet rated.
     */
    @SerializedName("status")
    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
