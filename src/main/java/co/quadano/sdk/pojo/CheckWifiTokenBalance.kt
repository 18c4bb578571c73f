/*
 * Holds a Wi-Fi token balance result with pack availability, credits, amounts and coverage names.
 * Callers can change the quantity, amount and payment-mode fields.
 */
package co.quadano.sdk.pojo

data class CheckWifiTokenBalance(
    val status: Boolean,
    val isPackAvailable: Boolean,
    val credits: Double = 0.0,
    var usdAmount: Double = 0.0,
    val dctStatus: String? = null,
    var purchaseQuantity: Int = 1,
    val creditsBalance: Double = 0.0,
    val coverage: Coverage? = null,
    var isFullCreditPayment: Boolean = false,
    var isPartialPayment: Boolean = false,
    var payAmount: Double = 0.0,
) {
    /** The sheets read and set the two payment flags also without their "is" prefix. */
    var fullCreditPayment: Boolean
        get() = isFullCreditPayment
        /**
         * Without JvmName, this setter and the isFullCreditPayment setter would both compile to
         * setFullCreditPayment(boolean) and clash.
         */
        @JvmName("fullCreditPaymentValue") set(value) { isFullCreditPayment = value }
    var partialPayment: Boolean
        get() = isPartialPayment
        @JvmName("partialPaymentValue") set(value) { isPartialPayment = value }

    data class Coverage(
        val coverage: List<Coverage_2>? = null
    ) {
        data class Coverage_2
            (val name: String? = null) {

            // Prints as Coverage(name=...), not Coverage_2.
            override fun toString(): String = "Coverage(name=$name)"
        }

    }
}
