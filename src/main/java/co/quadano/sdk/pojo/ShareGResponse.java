/*
 * Holds four yes/no flags that Gson parses from camelCase keys spelled exactly like the field
 * names. Each flag is a boxed Boolean, so it has three states: true, false, or null when its key
 * is missing. Unboxing a null getter result into a boolean throws NullPointerException, so callers
 * should compare with Boolean.TRUE or check for null.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShareGResponse {


    @SerializedName("lotsOfDataLeft")
    @Expose
    private Boolean lotsOfDataLeft;
    /**
     * The key must match the JSON exactly, digits included; any other spelling leaves the field
     * null.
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
