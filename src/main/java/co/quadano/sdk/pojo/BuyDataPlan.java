/*
 * Reads the same two JSON keys as BoughtDataPlansResponse, bought and planDetail, into a Bought
 * and a PlanDetail. Unlike that class it does not implement Serializable, so it cannot go through
 * Java serialization. Either field is null when its key is absent.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BuyDataPlan {

    @SerializedName("bought")
    @Expose
    private Bought bought;
    @SerializedName("planDetail")
    @Expose
    private PlanDetail planDetail;

    /**
     *
     * @return
     * The bought
     */
    public Bought getBought() {
        return bought;
    }

    /**
     *
     * @param bought
     * The bought
     */
    public void setBought(Bought bought) {
        this.bought = bought;
    }

    /**
     *
     * @return
     * The planDetail
     */
    public PlanDetail getPlanDetail() {
        return planDetail;
    }

    /**
     *
     * @param planDetail
     * The planDetail
     */
    public void setPlanDetail(PlanDetail planDetail) {
        this.planDetail = planDetail;
    }

}
