/*
 * Callback fired on a home banner click, passing that banner's BannerType.
 */
package co.quadano.sdk.utils

interface HomeBannerClickListener {

    fun onBannerClicked(type: BannerType)
}
