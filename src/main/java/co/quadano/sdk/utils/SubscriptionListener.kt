/*
 * Callback that receives a MyPlan through onLoadSubscriptionPage.
 */
package co.quadano.sdk.utils

import co.quadano.sdk.pojo.MyPlan

interface SubscriptionListener {
    fun onLoadSubscriptionPage(myPlan: MyPlan)
}
