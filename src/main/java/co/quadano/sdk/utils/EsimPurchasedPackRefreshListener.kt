/*
 * Callback telling a listener to refresh a purchased pack, with gift and offer flags.
 */
package co.quadano.sdk.utils

interface EsimPurchasedPackRefreshListener {

    fun onPackRefresh(isGiftPack: Boolean, isOfferPack: Boolean)
}
