package co.quadano.sdk.utils

import java.io.Serializable

/**
 * Serializable only works if Data is serializable too, which it is not declared to be.
 */
data class DepositAddress (val status: Long, val message: String, val data: Data):Serializable
