package co.quadano.sdk.stripe.UI

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.databinding.StripeSubscribePaymentBinding
import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTaskAuthAPIViewModelFactory
import co.quadano.sdk.stripe.utils.StripeError
import co.quadano.sdk.stripe.utils.StripeSubscriptionResponse
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.GsonUtils
import co.quadano.sdk.utils.ServerError
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.stripe.android.model.Token
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.RequestBody
import org.json.JSONObject

/**
 * Card payment sheet for a subscription: it subscribes the pack in
 * ShareGApplication.selectedSubscribePack with the card typed in (tokenized by Stripe, then
 * devices/createSubscription) and reports the outcome to ShareGApplication.subscribeReceipt.
 */
class StripeSubscribePayment : BottomSheetDialogFragment() {
    private var binding: StripeSubscribePaymentBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The dialog style must be set before the dialog is created, so it comes before
        // super.onCreate.
        setStyle(STYLE_NORMAL, R.style.CoffeeDialog)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = StripeSubscribePaymentBinding.inflate(inflater, container, false)
        binding = b
        // The Stripe client below reads the publishable key back from here, as in the other Stripe screens.
        PaymentConfiguration.init(requireContext(), "YOUR_STRIPE_PUBLISHABLE_KEY")
        val pack = ShareGApplication.selectedSubscribePack
        // With no selected pack, the sheet shows an empty name and "$0".
        b.purchasePackName.text = "${pack?.wifiToken ?: ""} ${Constants.WIFI_TOKEN_NAME}"
        b.amountValue.text = "$${pack?.amount ?: "0"}"
        b.closePayment.setOnClickListener { dismiss() }
        b.newPay.setOnClickListener {
            // cardParams is null while the card entry is incomplete or invalid, and the tap then
            // does nothing.
            val card = b.cardInputWidget.cardParams ?: return@setOnClickListener
            card.name = b.purchaseHolderName.text.toString()
            b.loader.visibility = View.VISIBLE
            // Disabled to block a second token request. It is never re-enabled, because every
            // outcome dismisses the sheet.
            b.newPay.isEnabled = false
            Stripe(requireContext(), PaymentConfiguration.getInstance(requireActivity()).publishableKey)
                .createCardToken(card, null, null, object : ApiResultCallback<Token> {
                    override fun onSuccess(result: Token) = subscribe(result.id)
                    // Tokenization errors carry no server code, so "0" is reported.
                    override fun onError(e: Exception) = report(StripeError("0", e.message))
                })
        }
        return b.root
    }

    private fun subscribe(token: String) {
        val body = JSONObject()
        body.put("packId", ShareGApplication.selectedSubscribePack?.ids)
        body.put("token", token)
        body.put("customerId", ShareGApplication.stripeCustomerId)
        NetWorkTaskAuthAPIViewModelFactory("devices/createSubscription", context,
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()), 2, false)
            .newTask().apply {
                setCallbackListener(CallBackListener { response: String?, error: ServerError? ->
                    if (response != null && error == null) {
                        try {
                            val result = GsonUtils.getInstance().fromJson(response, StripeSubscriptionResponse::class.java)
                            ShareGApplication.subscribeReceipt?.onSubscribeData(result)
                            // The answer can arrive after the state is saved, when a plain dismiss
                            // would throw.
                            dismissAllowingStateLoss()
                            // Returning here keeps a successful subscription from also being
                            // reported as a failure.
                            return@CallBackListener
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Reached on a failed call and on an unparsable response. With no ServerError,
                    // the code reads "null".
                    report(StripeError(error?.responseCode.toString(), error?.responseMessage))
                })
                execute()
            }
    }

    /** A payment that did not go through: no subscription, the error, nothing discounted. */
    private fun report(error: StripeError) {
        // With no receiver set, nothing is reported, but the sheet still closes.
        ShareGApplication.subscribeReceipt?.onSubscribeData(StripeSubscriptionResponse(null, error, false, null, 0.0))
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
