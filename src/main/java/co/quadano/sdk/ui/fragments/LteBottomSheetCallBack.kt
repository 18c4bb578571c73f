/*
 * Handles the LTE bottom sheet's buy and network-type callbacks for a TopUpLTEPlanFragment. On
 * buy, it first sends a "Pay Button Clicked" analytics event built from the constructor's plan and
 * app-wide values. It then routes the purchase by the status of the balance check. The
 * network-type callback is passed straight to the fragment.
 */
package co.quadano.sdk.ui.fragments

import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.pojo.CheckWifiTokenBalance
import co.quadano.sdk.utils.CountryDetails
import co.quadano.sdk.utils.CoverageDetails
import co.quadano.sdk.utils.LTEDataPlanDetails
import co.quadano.sdk.utils.UserInterface

import com.segment.analytics.Properties

internal class LteBottomSheetCallBack(
    private val lteDataPlanDetails: LTEDataPlanDetails?,
    private val fragment: TopUpLTEPlanFragment,
    private val purchaseId: String?
) : LTEBottomSheetFragment.CallBack {

    override fun onClickBuy(
        pickedPlan: LTEDataPlanDetails?,
        countryDetails: CountryDetails?,
        checkWifiTokenBalance: CheckWifiTokenBalance?,
        coverageDetails: List<CoverageDetails>
    ) {

        // Analytics failures are caught and printed, so they never stop the purchase routing
        // below.
        try {
            val segmentProperties = Properties()
            val eventProperties = Properties()
            eventProperties["Build Type"] = "production"
            eventProperties["Version"] = ShareGApplication.version
            eventProperties["User_key"] = ShareGApplication.uniqueID
            eventProperties["available_credits"] = ShareGApplication.availableWifiToken
            // A missing balance check is reported as a payable amount of 0.0; the plan fields come
            // from the constructor's plan, not from pickedPlan.
            eventProperties["payable_amount"] = checkWifiTokenBalance?.usdAmount ?: 0.0
            eventProperties["id"] = lteDataPlanDetails?._id
            eventProperties["offerId"] = lteDataPlanDetails?.offerId
            eventProperties["poolId"] = lteDataPlanDetails?.poolId
            eventProperties["RegionId"] = lteDataPlanDetails?.regionId
            eventProperties["packName"] = lteDataPlanDetails?.name
            eventProperties["amount"] = lteDataPlanDetails?.retailPrice
            eventProperties["packDescription"] = lteDataPlanDetails?.description
            segmentProperties["Event Properties"] = eventProperties
            segmentProperties["Event Description"] = "Pay Button Clicked"
            segmentProperties["Screen Name"] = "My Page"
            UserInterface.addSegmentScreenProperties("Pay Button Clicked", segmentProperties)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A true status sends the plan straight to lteBuyItems, and a false status goes to
        // choosePayment with the balance and purchaseId. A null balance check does nothing after
        // the event. pickedPlan must be non-null in both branches, or !! throws.
        if (checkWifiTokenBalance != null && checkWifiTokenBalance.status) {
            fragment.lteBuyItems(false, "", pickedPlan!!)
        } else if (checkWifiTokenBalance != null && !checkWifiTokenBalance.status) {
            fragment.choosePayment(checkWifiTokenBalance, pickedPlan!!, purchaseId)
        }
    }

    override fun viewNetworksType(countryDetails: CountryDetails?, coverageDetails: List<CoverageDetails>) {
        fragment.showNetworkTypeListDialog(countryDetails, coverageDetails)
    }
}
