package co.quadano.sdk.network

import co.quadano.sdk.utils.ServerError

/**
 * Single callback for both outcomes; error is non-null even on success.
 */
interface CallBackListener {
    fun callback(response: String?, error: ServerError)
}
