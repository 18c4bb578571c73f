/*
 * Records one rating read from or written to JSON: a rating value, a comment, when it was rated,
 * five int values named fast, quiet, reliable, slow and noisy, and an ipassMobileId string. Only
 * ratedOn, rating and comment have setters here.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RatingObject implements Serializable {
    @SerializedName("ratedOn")
    @Expose
    private String ratedOn;
    /**
     * rating is a String rather than a number, so comparisons or averages need parsing first.
     */
    @SerializedName("rating")
    @Expose
    private String rating;
    @SerializedName("comment")
    @Expose
    private String comment;
    /**
     * These five ints default to 0 when their keys are missing, so a 0 cannot be told apart from
     * an absent value.
     */
    @SerializedName("fast")
    @Expose
    private int fast;
    @SerializedName("quiet")
    @Expose
    private int quiet;
    @SerializedName("reliable")
    @Expose
    private int reliable;
    @SerializedName("slow")
    @Expose
    private int slow;
    @SerializedName("noisy")
    @Expose
    private int noisy;

    @SerializedName("ipassMobileId")
    @Expose
    private String ipassMobileId;

    public String getIpassMobileId() {
        return ipassMobileId;
    }

    public int getNoisy() {
        return noisy;
    }

    public int getSlow() {
        return slow;
    }

    public int getReliable() {
        return reliable;
    }

    public int getQuiet() {
        return quiet;
    }

    public int getFast() {
        return fast;
    }

    public String getRatedOn() {
        return ratedOn;
    }

    public void setRatedOn(String ratedOn) {
        this.ratedOn = ratedOn;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

}
