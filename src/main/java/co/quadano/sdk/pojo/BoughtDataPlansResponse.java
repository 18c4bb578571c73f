/*
 * Pairs a Bought record with a PlanDetail, which Gson reads from the keys bought and planDetail of
 * one JSON object; either field stays null when its key is missing. Because the class is
 * Serializable, a filled instance can be Java-serialized only if Bought and PlanDetail are
 * Serializable too.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BoughtDataPlansResponse implements Serializable {

    @SerializedName("bought")
    @Expose
    private Bought bought;
    @SerializedName("planDetail")
    @Expose
    private PlanDetail planDetail;

    /**
     * 
     * @return
     *     The bought
     */
    public Bought getBought() {
        return bought;
    }

    /**
     * 
     * @param bought
     *     The bought
     */
    public void setBought(Bought bought) {
        this.bought = bought;
    }

    /**
     * 
     * @return
     *     The planDetail
     */
    public PlanDetail getPlanDetail() {
        return planDetail;
    }

    /**
     * 
     * @param planDetail
     *     The planDetail
     */
    public void setPlanDetail(PlanDetail planDetail) {
        this.planDetail = planDetail;
    }

}
