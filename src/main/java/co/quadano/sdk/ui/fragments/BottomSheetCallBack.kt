/*
 * Handles the buy and view-networks actions of the used-pack bottom sheet for a
 * UsedLTEPackFragment. On a buy click it first sends two analytics events. It then inspects the
 * token balance result and hands off to one of the fragment's payment paths. Viewing networks goes
 * straight to the fragment. Everything it reads comes from the constructor arguments, the fragment
 * and ShareGApplication.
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

class BottomSheetCallBack(private val lteDataPlanDetail: LTEDataPlanDetails?, private val fragment: UsedLTEPackFragment) : UsedLTEBottomSheetFragment.CallBack {
    /**
     * Analytics run first inside their own try, so a failure there is printed and the purchase
     * routing below still proceeds. Routing order matters: full credit payment wins over partial
     * payment, which wins over the plain status flag.
     */
    override fun onClickBuy(data: LTEDataPlanDetails?, cntryDetails: CountryDetails?, checkWifiTokenBalance: CheckWifiTokenBalance?, coverageDetails: List<CoverageDetails>) {
        try {
            val wifiPackAdd = Properties()
            val eventProp = Properties()
            eventProp.put("Build Type", "production")
            eventProp.put("Version", ShareGApplication.version)
            eventProp.put("User_key", ShareGApplication.uniqueID)
            eventProp.put("available_credits", ShareGApplication.availableWifiToken)
            // Falls back to 0.0 when no balance result was passed in.
            eventProp.put("payable_amount", checkWifiTokenBalance?.usdAmount ?: 0.0)
            eventProp.put("id", lteDataPlanDetail?._id)
            eventProp.put("offerId", lteDataPlanDetail?.offerId)
            eventProp.put("poolId", lteDataPlanDetail?.poolId)
            eventProp.put("regionId", lteDataPlanDetail?.regionId)
            eventProp.put("packName", lteDataPlanDetail?.name)
            eventProp.put("amount", lteDataPlanDetail?.retailPrice)
            eventProp.put("packDescription", lteDataPlanDetail?.description)
            wifiPackAdd.put("Event Properties", eventProp)
            wifiPackAdd.put("Event Description", "Pay Button Clicked")
            wifiPackAdd.put("Screen Name", "Shop Used Pack")
            UserInterface.addSegmentScreenProperties("Pay Button Clicked", wifiPackAdd)


            // These values come from the fragment's own plan and provider, not from the plan given
            // to the constructor; null values go into the map unchanged.
            val metrics = mapOf(
                    "screen_name" to "shop page",
                    "plan_type" to "used",
                    "plan_price" to fragment.lteDataPlanDetail?.retailPrice,
                    "plan_region" to fragment.lteDataPlanDetail?.region,
                    "provider" to fragment.selectedProvider?.displayName,
                    "network" to fragment.lteDataPlanDetail?.networkType
            )
            ShareGApplication.logEvent("Buy_Now_Clicked", metrics)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The !! makes a null balance throw here, after the analytics above have already been
        // sent.
        Log.d("creditlog", "checkWifiTokenBalance.status=" + checkWifiTokenBalance!!.status)
        Log.d("creditlog", "checkWifiTokenBalance.usdAmount=" + checkWifiTokenBalance.usdAmount)


        Log.d("creditlog", "checkWifiTokenBalance.purchaseQuantity=" + checkWifiTokenBalance.purchaseQuantity)
        Log.d("creditlog", "checkWifiTokenBalance.isFullCreditPayment=" + checkWifiTokenBalance.isFullCreditPayment)
        Log.d("creditlog", "checkWifiTokenBalance.isPartialPayment=" + checkWifiTokenBalance.isPartialPayment)
        if (checkWifiTokenBalance.isFullCreditPayment) {
            Log.d("creditlog", "ShareGApplication.getUniqueID()=" + ShareGApplication.uniqueID)


            val transactionHash: String

            if (ShareGApplication.geteMailId() != null) {
                Log.d("creditlog", "ShareGApplication.geteMailId()=" + ShareGApplication.geteMailId())
                // The hash has the form credits-<email>-<uniqueID>.
                transactionHash = "credits-" + ShareGApplication.geteMailId() + "-" + ShareGApplication.uniqueID
            } else {
                // Without an email, the fixed literal address is used in the same
                // credits-<email>-<uniqueID> format.
                transactionHash = "credits-" + "test@gmail.com" + "-" + ShareGApplication.uniqueID
            }

            Log.d("creditlog", "transactionHash=$transactionHash")
            // If the constructor's plan is null, this yields the string "null", because toString
            // is called on a nullable receiver.
            val lteObjectId = lteDataPlanDetail?._id.toString()
            val purchaseQuantity = checkWifiTokenBalance.purchaseQuantity
            // Only the full credit path creates the payment directly; data must be non-null here
            // or !! throws.
            fragment.paymentCreate(lteObjectId, transactionHash, purchaseQuantity, data!!)
        } else if (checkWifiTokenBalance.isPartialPayment) {
            fragment.choosePayment(checkWifiTokenBalance, data!!, checkWifiTokenBalance.payAmount)
        } else if (checkWifiTokenBalance.status) {
            // A true status with neither credit flag set goes straight to lteBuyItems with the
            // requested purchase quantity.
            fragment.lteBuyItems(false, false, "", data!!, checkWifiTokenBalance.purchaseQuantity)
        } else if (!checkWifiTokenBalance.status) {
            fragment.choosePayment(checkWifiTokenBalance, data!!, checkWifiTokenBalance.payAmount)
        }
    }

    override fun viewNetworksType(country: CountryDetails?, coverageDetails: List<CoverageDetails>) {
        fragment.showNetworkTypeListDialog(country, coverageDetails)
    }
}
