package co.quadano.sdk.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.databinding.FragmentChangeSubscriptionBottomSheetBinding
import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTaskAuthAPIViewModelFactory
import co.quadano.sdk.pojo.InAppPurchasePackItems
import co.quadano.sdk.pojo.MyPlan
import co.quadano.sdk.stripe.utils.ChangeSubscriptionResponse
import co.quadano.sdk.stripe.utils.StripeError
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.GsonUtils
import co.quadano.sdk.utils.ServerError
import co.quadano.sdk.utils.UserInterface
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.RequestBody
import org.json.JSONObject

/**
 * Shows the current subscription next to the chosen pack and, on confirm, moves the subscription
 * to the new pack (devices/changeSubscription); the answer goes to the caller.
 */
class ChangeSubscriptionBottomSheetFragment : BottomSheetDialogFragment() {

    interface CallBack {
        fun onClick(changeSubscriptionResponse: ChangeSubscriptionResponse)
    }

    private var current: MyPlan? = null
    private var newPack: InAppPurchasePackItems? = null
    private var callBack: CallBack? = null

    companion object {
        fun newInstance(myPlan: MyPlan?, pack: InAppPurchasePackItems?, callBack: CallBack): ChangeSubscriptionBottomSheetFragment {
            val fragment = ChangeSubscriptionBottomSheetFragment()
            fragment.current = myPlan
            fragment.newPack = pack
            fragment.callBack = callBack
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set before super.onCreate, because it must precede creating the dialog.
        setStyle(STYLE_NORMAL, R.style.CoffeeDialog)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentChangeSubscriptionBottomSheetBinding.inflate(inflater, container, false)
        binding.ivCancel.setOnClickListener { dismiss() }
        current?.let {
            binding.tvCurrentSubscriptionUSG.text = "${UserInterface.roundWithComma(it.totalCredits ?: 0.0)} ${Constants.WIFI_TOKEN_NAME}"
            binding.tvCurrentSubscriptionPrice.text = "$${it.price}"
            binding.tvCurrentSubscriptionStrike.visibility = View.GONE
        }
        newPack?.let {
            binding.tvNewSubscriptionUSG.text = "${it.wifiToken} ${Constants.WIFI_TOKEN_NAME}"
            binding.tvNewSubscriptionPrice.text = "$${it.amount}"
            binding.tvNewSubscriptionStrike.visibility = View.GONE
        }
        binding.btnChange.setOnClickListener {
            // Disabled to block a second request. Every answer dismisses the sheet, so the button
            // stays off.
            binding.btnChange.isEnabled = false
            binding.tempLoader.visibility = View.VISIBLE
            val body = JSONObject()
            // The current plan goes by its productId and the new pack by its ids. JSONObject.put
            // with null removes the key, so a missing value is left out.
            body.put("productId", current?.productId)
            body.put("newPackId", newPack?.ids)
            body.put("customerId", ShareGApplication.stripeCustomerId)
            NetWorkTaskAuthAPIViewModelFactory("devices/changeSubscription", context,
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()), 2, false)
                .newTask().apply {
                    setCallbackListener(CallBackListener { response: String?, error: ServerError? ->
                        val result = if (response != null && error == null)
                            GsonUtils.getInstance().fromJson(response, ChangeSubscriptionResponse::class.java)
                        else ChangeSubscriptionResponse(null, StripeError(error?.responseCode.toString(), error?.responseMessage))
                        // The caller gets the answer before the sheet closes. With no callback,
                        // the answer is dropped.
                        callBack?.onClick(result)
                        // The answer can arrive after the state is saved.
                        dismissAllowingStateLoss()
                    })
                    execute()
                }
        }
        return binding.root
    }
}
