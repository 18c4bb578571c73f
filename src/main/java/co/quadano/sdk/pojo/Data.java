/*
 * Holds two Boolean flags and a nested DataPlanMe, which Gson reads from JSON keys of the same
 * names. A missing key leaves its field null, so getDataPlan can return null and either flag can
 * be null rather than false.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {
    @SerializedName("paymentMethod")
    @Expose
    private Boolean paymentMethod;
    @SerializedName("pendingCharge")
    @Expose
    private Boolean pendingCharge;

    /**
     * dataPlan is a nested object, and its own fields, such as limit or consumed, can be null even
     * when dataPlan itself is not, so each needs its own check.
     */
    @SerializedName("dataPlan")
    @Expose
    private DataPlanMe dataPlan;

    /**
     *
     * @return
     * The paymentMethod
     */
    public Boolean getPaymentMethod() {
        return paymentMethod;
    }

    /**
     *
     * @param paymentMethod
     * The paymentMethod
     */
    public void setPaymentMethod(Boolean paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     *
     * @return
     * The pendingCharge
     */
    public Boolean getPendingCharge() {
        return pendingCharge;
    }

    /**
     *
     * @param pendingCharge
     * The pendingCharge
     */
    public void setPendingCharge(Boolean pendingCharge) {
        this.pendingCharge = pendingCharge;
    }

    public DataPlanMe getDataPlan() {
        return dataPlan;
    }

    public void setDataPlan(DataPlanMe dataPlan) {
        this.dataPlan = dataPlan;
    }
}
