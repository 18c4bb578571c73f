/*
 * Holds four yes/no flags about plan usage and activity that Gson reads from a JSON object, each
 * under a key equal to its field name. They are Boolean wrappers, so a missing key gives null
 * rather than false, and each getter passes that null through.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CarrierResponse {
    @SerializedName("lotsOfDataLeft")
    @Expose
    private Boolean lotsOfDataLeft;

    /**
     * Each flag is read on its own and none is derived from another here, so any combination,
     * including all true at once, comes straight from the JSON.
     */
    @SerializedName("plan90Reached")
    @Expose
    private Boolean plan90Reached;

    @SerializedName("planLimitReached")
    @Expose
    private Boolean planLimitReached;

    @SerializedName("anyKindOfActivity")
    @Expose
    private Boolean anyKindOfActivity;

    public Boolean getLotsOfDataLeft() {
        return lotsOfDataLeft;
    }

    public void setLotsOfDataLeft(Boolean lotsOfDataLeft) {
        this.lotsOfDataLeft = lotsOfDataLeft;
    }

    public Boolean getPlan90Reached() {
        return plan90Reached;
    }

    public void setPlan90Reached(Boolean plan90Reached) {
        this.plan90Reached = plan90Reached;
    }

    public Boolean getPlanLimitReached() {
        return planLimitReached;
    }

    public void setPlanLimitReached(Boolean planLimitReached) {
        this.planLimitReached = planLimitReached;
    }

    public Boolean getAnyKindOfActivity() {
        return anyKindOfActivity;
    }

    public void setAnyKindOfActivity(Boolean anyKindOfActivity) {
        this.anyKindOfActivity = anyKindOfActivity;
    }
}
