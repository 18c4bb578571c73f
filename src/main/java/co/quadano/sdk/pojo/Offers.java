/*
 * Groups two lists of Offer objects from JSON, recommended ones and regular ones, plus a validity
 * string set only through its setter.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Offers implements Serializable {

    /**
     * Starts as an empty list, so an instance built through the no-arg constructor with this key
     * absent returns an empty list instead of null.
     */
    @SerializedName("recommendation")
    @Expose
    private List<Offer> recommendation = new ArrayList<>();
    @SerializedName("offers")
    @Expose
    private List<Offer> offers = new ArrayList<>();
    private String validity;

    public List<Offer> getRecommendation() {
        return recommendation;
    }

    public void setRecommendation(List<Offer> recommendation) {
        this.recommendation = recommendation;
    }

    public List<Offer> getOffers() {
        return offers;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public void setOffers(List<Offer> offers) {
        this.offers = offers;
    }

}
