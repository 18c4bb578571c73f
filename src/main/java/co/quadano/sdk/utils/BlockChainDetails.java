package co.quadano.sdk.utils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A crypto payment option from payment-options-crypto-enums: the Circle chains it can be paid on.
 */
public class BlockChainDetails {
    /**
     * Stays null when the response has no circlePayment key.
     */
    @SerializedName("circlePayment")
    private List<CirclePayment> circlePayment;

    public List<CirclePayment> getCirclePayment() {
        return circlePayment;
    }
}
