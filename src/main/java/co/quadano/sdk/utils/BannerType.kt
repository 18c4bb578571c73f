package co.quadano.sdk.utils

/**
 * The kinds of banner the Shop tab shows.
 */
enum class BannerType {
    LTE, ESIM, NO_ESIM
}
