/*
 * Receives the result of a Wi-Fi token balance check for a UsedLTEBottomSheetFragment. Either
 * outcome hides the loader: success passes the balance to updatePaymentDetails, and an error shows
 * a toast. The data JSON is only logged.
 */
package co.quadano.sdk.ui.fragments

import android.util.Log

import co.quadano.sdk.pojo.CheckWifiTokenBalance
import co.quadano.sdk.utils.UserInterface

import io.reactivex.observers.DisposableSingleObserver

import org.json.JSONObject

import retrofit2.HttpException

internal class WifiTokenBalanceObserver(private val data: JSONObject, private val fragment: UsedLTEBottomSheetFragment) : DisposableSingleObserver<CheckWifiTokenBalance>() {

    override fun onSuccess(response: CheckWifiTokenBalance) {
        Log.d("credits", "checkWifiTokenBalance: data$data")
        Log.d(fragment.TAG, "onSuccess: $response")
        fragment.showLoader(false)
        fragment.updatePaymentDetails(response)
        try {
            // When status and isPackAvailable are both false, the user is told and the sheet is
            // dismissed; the try keeps a failure here from escaping onSuccess.
            if (!response.status && !response.isPackAvailable) {
                UserInterface.showToast(fragment.context, "Pack not available")
                fragment.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onError(e: Throwable) {
        fragment.showLoader(false)
        if (e is HttpException) {
            val error = e
            Log.d("credits", "checkWifiTokenBalance: error =" + error.message())
            // HTTP 401 and 402 are both shown as an expired session; other HTTP codes show the
            // response message, and errors that are not HTTP errors get a generic text.
            if (error.code() == 401 || error.code() == 402)
                UserInterface.showToast(fragment.context, "Session expired")
            else
                UserInterface.showToast(fragment.context, error.message())
        } else {
            UserInterface.showToast(fragment.context, "Some error occurred.")
        }
    }
}
