package co.quadano.sdk.utils

/**
 * Interface to listener for email loading
 * */
interface EmailVerifyListener {
    /**
     * Called to load the email verification banner
     * */
    fun onLoadEmailBanner()
}
