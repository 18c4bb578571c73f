package co.quadano.sdk.network

import co.quadano.sdk.utils.ServerError

/**
 * Single callback for both outcomes; error is null on success.
 */
fun interface CallBackListener {
    fun callback(response: String?, error: ServerError?)
}
