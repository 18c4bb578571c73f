/*
 * Callback given the product id when a promo code is selected.
 */
package co.quadano.sdk.utils

interface PromoCodeMachPackSelectListener {

    fun onSelectedPromoCode(productId: String)
}
