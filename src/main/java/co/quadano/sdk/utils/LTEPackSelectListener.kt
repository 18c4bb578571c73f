/*
 * Callback interface with two events: one passes a chosen plan, and the other passes that plan
 * with its coverage list.
 */
package co.quadano.sdk.utils

interface LTEPackSelectListener{
    fun onPackSelected(lteDataPlanDetails: LTEDataPlanDetails)
    fun onPackDetailsClicked(lteDataPlanDetails: LTEDataPlanDetails, coverageDetails:List<CoverageDetails>)
}
