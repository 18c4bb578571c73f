/*
 * Carries two lists from one JSON response: recommendations as DataPlanRecommendation and plans as
 * DataPlan. Both lists start empty, so a response missing either key yields an empty list rather
 * than null. A key set to JSON null, or a null passed to a setter, still leaves null. The getters
 * return the stored list itself, so changes a caller makes to it show up here.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataPlanResponse implements Serializable{

    @SerializedName("recommendation")
    @Expose
    private List<DataPlanRecommendation> recommendation = new ArrayList<DataPlanRecommendation>();
    @SerializedName("dataPlans")
    @Expose
    private List<DataPlan> dataPlans = new ArrayList<DataPlan>();

    /**
     * 
     * @return
     *     The recommendation
     */
    public List<DataPlanRecommendation> getRecommendation() {
        return recommendation;
    }

    /**
     * 
     * @param recommendation
     *     The recommendation
     */
    public void setRecommendation(List<DataPlanRecommendation> recommendation) {
        this.recommendation = recommendation;
    }

    /**
     * 
     * @return
     *     The dataPlans
     */
    public List<DataPlan> getDataPlans() {
        return dataPlans;
    }

    /**
     * 
     * @param dataPlans
     *     The dataPlans
     */
    public void setDataPlans(List<DataPlan> dataPlans) {
        this.dataPlans = dataPlans;
    }

}
