/*
 * Callback a caller implements to react when a pro tip is clicked.
 */
package co.quadano.sdk.utils

interface PlanProTipClickListener {

    fun onClickedProTip()
}
