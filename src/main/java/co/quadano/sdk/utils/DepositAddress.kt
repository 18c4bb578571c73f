package co.quadano.sdk.utils

import java.io.Serializable

/**
 * Serializable works because Data is declared Serializable too.
 */
data class DepositAddress (val status: Long, val message: String, val data: Data):Serializable
