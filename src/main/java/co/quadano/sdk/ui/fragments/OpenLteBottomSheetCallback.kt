/*
 * Handles the buy and network buttons of the LTE bottom sheet for a CountriesLTEPlanFragment. On
 * buy, it first sends analytics, then checks the balance flags and hands off to one of the
 * fragment's payment paths. Analytics and paymentCreate take the plan from the constructor, while
 * logEvent reads the fragment's own lteDataPlanDetail.
 */
package co.quadano.sdk.ui.fragments

import android.util.Log

import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.pojo.CheckWifiTokenBalance
import co.quadano.sdk.utils.CountryDetails
import co.quadano.sdk.utils.CoverageDetails
import co.quadano.sdk.utils.LTEDataPlanDetails
import co.quadano.sdk.utils.UserInterface

import com.segment.analytics.Properties

class OpenLteBottomSheetCallback(private val lteDataPlanDetails: LTEDataPlanDetails?,private val fragment: CountriesLTEPlanFragment) :
    LTEBottomSheetFragment.CallBack {
    override fun onClickBuy(
        details: LTEDataPlanDetails?,
        country: CountryDetails?,
        balance: CheckWifiTokenBalance?,
        coverageDetails: List<CoverageDetails>
    ) {
        // Analytics errors are caught and printed here, so a failed tracking call never stops the
        // purchase flow below.
        try {
            val properties1 = Properties()
            val common = Properties()
            common["Build Type"] = "production"
            common["Version"] = ShareGApplication.version
            common["User_key"] = ShareGApplication.uniqueID
            common["available_credits"] = ShareGApplication.availableWifiToken
            // Falls back to 0.0 when balance is null, so this property is never null even though
            // the later checks require a balance.
            common["payable_amount"] = balance?.usdAmount ?: 0.0
            common["id"] = lteDataPlanDetails?._id
            common["offerId"] = lteDataPlanDetails?.offerId
            common["poolId"] = lteDataPlanDetails?.poolId
            common["RegionId"] = lteDataPlanDetails?.regionId
            common["packName"] = lteDataPlanDetails?.name
            common["amount"] = lteDataPlanDetails?.retailPrice
            common["packDescription"] = lteDataPlanDetails?.description
            // The common fields are nested as one "Event Properties" value inside the screen
            // properties, not merged into them.
            properties1["Event Properties"] = common
            properties1["Event Description"] = "Pay Button Clicked"
            properties1["Screen Name"] = "Shop Page"

            UserInterface.addSegmentScreenProperties("Pay Button Clicked", properties1)

            ShareGApplication.logEvent("Buy_Now_Clicked", mapOf("screen_name" to "shop page", "plan_type" to "new",
                                "plan_price" to fragment.lteDataPlanDetail?.retailPrice, "plan_region" to fragment.lteDataPlanDetail?.region,
                                "provider" to fragment.selectedProvider?.displayName, "network" to fragment.lteDataPlanDetail?.networkType))

        }catch (e:Exception){
            e.printStackTrace()
        }

        // A null balance ends the method here with a NullPointerException, after the analytics
        // above have already been sent.
        balance!!
        Log.d("creditlog", "checkWifiTokenBalance.status=${balance.status}")
        Log.d("creditlog", "checkWifiTokenBalance.usdAmount=${balance.usdAmount}")
        Log.d(
            "creditlog",
            "checkWifiTokenBalance.purchaseQuantity=${balance.purchaseQuantity}"
        )
        Log.d(
            "creditlog",
            "checkWifiTokenBalance.isFullCreditPayment=${balance.isFullCreditPayment}"
        )
        Log.d(
            "creditlog",
            "checkWifiTokenBalance.isPartialPayment=${balance.isPartialPayment}"
        )
        // The checks run in a fixed order, so full credit wins. For example, if
        // isFullCreditPayment and isPartialPayment are both true, only paymentCreate runs.
        if (balance.isFullCreditPayment) {
            Log.d("creditlog", "ShareGApplication.getUniqueID()=${ShareGApplication.uniqueID}")
            // Without an email, the transaction hash falls back to a fixed test address joined
            // with the unique id.
            val transactionHash: String =
                if (ShareGApplication.eMailId != null) {
                    Log.d(
                        "creditlog", "ShareGApplication.geteMailId()=${ShareGApplication.eMailId}"
                    )
                    "credits-${ShareGApplication.eMailId}-${ShareGApplication.uniqueID}"
                } else {
                    "credits-test@shop.example-${ShareGApplication.uniqueID}"
                }
            Log.d("creditlog", "transactionHash=$transactionHash")
            fragment.paymentCreate(lteDataPlanDetails?._id.toString(), transactionHash, balance.purchaseQuantity,details!!)
        } else if (balance.isPartialPayment) {
            fragment.choosePayment(balance, details!!,balance.payAmount)
        } else if (balance.status) {
            // This branch runs only when status is true and neither payment flag is set; it buys
            // directly with both flags false and an empty string.
            fragment.lteBuyItems(false,false,"", details!!, balance.purchaseQuantity)
        } else if (!balance.status) {
            // Status is a non-null Boolean, so this branch catches every remaining case.
            fragment.choosePayment(balance, details!!, balance.payAmount)
        }
    }

    override fun viewNetworksType(country: CountryDetails?, coverageDetails: List<CoverageDetails>) {
        fragment.showNetworkTypeListDialog(country, coverageDetails)
    }
}
