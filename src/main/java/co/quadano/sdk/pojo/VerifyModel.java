package co.quadano.sdk.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * The OTP verification answer; success is "true" or "false".
 */
public class VerifyModel {
    /**
     * success arrives as the text "true" or "false", so it is compared as a string, not a boolean.
     */
    @SerializedName("success")
    private String success;

    public String getSuccess() {
        return success;
    }
}
