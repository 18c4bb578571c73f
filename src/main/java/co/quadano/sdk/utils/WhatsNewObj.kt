/*
 * Serializable pair of a title string and a description string.
 */
package co.quadano.sdk.utils

import java.io.Serializable

data class WhatsNewObj(val title: String, val descriptions: String) : Serializable
