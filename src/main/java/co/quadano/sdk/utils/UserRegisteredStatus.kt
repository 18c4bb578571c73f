/*
 * Serializable holder of registration status, account code, message and data.
 */
package co.quadano.sdk.utils

import java.io.Serializable

data class UserRegisteredStatus(val status: Boolean, val accountStatus: Int, val message: String, val data: String) : Serializable
