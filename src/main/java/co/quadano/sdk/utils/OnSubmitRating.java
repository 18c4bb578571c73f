package co.quadano.sdk.utils;

/**
 * Callback with the rating and feedback given for a charge.
 */
public interface OnSubmitRating {
    /**
     * chargeID names the charge that the rating and feedback belong to.
     */
    void onSubmit(float rating, String feedback, String chargeID);
}
