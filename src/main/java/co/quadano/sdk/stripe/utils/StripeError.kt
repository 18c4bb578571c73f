/*
 * Holds an error code and message; the no-arg constructor leaves both null, and the two-argument
 * one tidies the message.
 */
package co.quadano.sdk.stripe.utils

import com.google.gson.annotations.SerializedName

class StripeError() {
    @SerializedName("code")
    var code: String? = null
        private set

    @SerializedName("errorMsg")
    var errorMsg: String? = null
        private set

    /**
     * Keeps the raw message when neither rule below matches.
     */
    constructor(code: String?, errorMsg: String?) : this() {
        this.code = code
        this.errorMsg = errorMsg
        try {
            // Replace connectivity errors with a friendly message; otherwise keep only the part before the first ';'
            if (errorMsg != null && errorMsg.contains("internet connection")) {
                // Checked first, so a message matching both rules gets this text.
                this.errorMsg = "Please check your internet connection and try again."
            } else if (errorMsg != null && errorMsg.contains(";")) {
                // For example "Card declined; code 42" becomes "Card declined".
                this.errorMsg = errorMsg.split(";")[0]
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
