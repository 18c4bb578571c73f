/*
 * Single-method callback that receives a nullable Context on subscription updates.
 */
package co.quadano.sdk.utils

import android.content.Context

interface UserSubscriptionListener {
    fun onSubscriptionUpdated(context: Context?)
}
