/*
 * Shows a bottom sheet that charges a saved payment method for the pack chosen elsewhere in the
 * app, using Stripe. Setup in onCreateView reads the pack and the payment method from
 * ShareGApplication and configures Stripe. The pay button leads to getSourceData, which calls
 * StripePaymentNewTask to ask the server for a payment intent. loadSecurePayment then confirms
 * that intent with Stripe, and onActivityResult hands the outcome to PaymentResultCallback.
 * Results go to ShareGApplication.paymentReceipt as a StripeChargeResponse, and the sheet is then
 * dismissed.
 */
package co.quadano.sdk.stripe.UI

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTaskAuthAPIViewModelFactory
import co.quadano.sdk.network.NetworkTaskAuthAPI
import co.quadano.sdk.pojo.InAppPurchasePackItems
import co.quadano.sdk.stripe.pojo.ChargeDetails
import co.quadano.sdk.stripe.utils.StripeChargeResponse
import co.quadano.sdk.stripe.utils.StripeError
import co.quadano.sdk.stripe.utils.ThemeColorUtils
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.PaymentConfirmResponse
import co.quadano.sdk.utils.PaymentIntentResponse
import co.quadano.sdk.utils.ServerError
import co.quadano.sdk.utils.UserInterface

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.segment.analytics.Properties
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.RequestBody
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentAuthConfig
import com.stripe.android.PaymentConfiguration
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.model.Address
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.StripeIntent
import com.stripe.android.view.CardMultilineWidget

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

/**
 * The views and payment state here are filled in onCreateView and read later by the server
 * callback and by the Stripe result callback.
 */
class StripeWithGooglePayFragment : BottomSheetDialogFragment() {
    private var cardInputWidget: CardMultilineWidget? = null
    private var purchasePackItems: InAppPurchasePackItems? = null
    private var tvDiscountAmountValue: TextView? = null
    private var pay_now: Button? = null
    private var packName: TextView? = null
    private var packAmount: TextView? = null
    private var tvRewards: TextView? = null
    /**
     * Copied from ShareGApplication.paymentMethod; its id is sent to the server and used to
     * confirm the intent, and its card fields drive the masked card row.
     */
    private var paymentData: PaymentMethod? = null
    private var stripe: Stripe? = null
    /**
     * The promo values below are copied unchanged into each StripeChargeResponse this fragment
     * reports.
     */
    private var promoCode = ""
    private var promoDiscount: Double = 0.0
    private var isPromoApplied: Boolean = false
    private var promoCodeAppliedAmount: Double = 0.0
    private var close_payment: ImageView? = null
    private var isProductBased = true
    private var promoCodeAppliedMsg: String = ""
    private var pack_des: TextView? = null
    private var masked_icon_view: AppCompatImageView? = null
    private var masked_check_icon: AppCompatImageView? = null
    private var masked_card_info_view: TextView? = null
    private var themeColorUtils: ThemeColorUtils? = null
    private var appliedPromoCodeLay: RelativeLayout?=null
    private var appliedPromoMsg:TextView?=null
    private var addPromoCodeLay:RelativeLayout?=null

    /**
     * Hides the progress dialog that getSourceData shows, whichever path closes the sheet, so the
     * spinner does not outlive it.
     */
    override fun onDismiss(dialog: DialogInterface) {
        UserInterface.hideProgress(context)
        super.onDismiss(dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set before super.onCreate so the dialog is built with the CoffeeDialog
        // theme.
        setStyle(STYLE_NORMAL, R.style.CoffeeDialog)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = View.inflate(context, R.layout.google_pay_stripe, null)
        themeColorUtils = ThemeColorUtils(requireContext())
        pack_des = view.findViewById(R.id.pack_des)
        appliedPromoCodeLay = view.findViewById(R.id.applied_promo_code_lay)
        appliedPromoMsg = view.findViewById(R.id.applied_promo_msg)
        addPromoCodeLay = view.findViewById(R.id.add_promo_code_lay)
        tvDiscountAmountValue = view.findViewById(R.id.discount_amount_value)
        pay_now = view.findViewById(R.id.exist_pay)
        tvRewards = view.findViewById(R.id.tvRewards)
        packName = view.findViewById(R.id.purchase_pack_name)
        packAmount = view.findViewById(R.id.amount_value)
        close_payment = view.findViewById(R.id.close_payment)
        masked_icon_view = view.findViewById(R.id.masked_icon_view)
        masked_check_icon = view.findViewById(R.id.masked_check_icon)
        masked_card_info_view = view.findViewById(R.id.masked_card_info_view)
        cardInputWidget = view.findViewById(R.id.cardInputWidget)
        // The font must exist in the app's assets, or createFromAsset throws while the view is
        // being built.
        val typeface = Typeface.createFromAsset(requireActivity().assets, "Roboto_Medium.ttf")
        UserInterface.setTypeface(typeface,cardInputWidget)
        // The pack comes from app-wide state set before this sheet opens; a null there leaves
        // purchasePackItems null.
        if (null != ShareGApplication.selectedPurchasePack) {
            purchasePackItems = ShareGApplication.selectedPurchasePack
        }
        if (null != purchasePackItems) {
            packName?.text = "One Time Pack"
            // The amount string is shown as stored with a dollar sign in front, so "4.99" appears
            // as "$4.99".
            packAmount?.text = "$" + purchasePackItems?.amount
            pack_des?.text = purchasePackItems?.wifiToken.toString() + " " + Constants.WIFI_TOKEN_NAME
            tvRewards?.visibility = View.GONE
        } else {
            try {
                val properties = Properties()
                val event_properties = Properties()
                event_properties["Build Type"] = "production"
                event_properties["Version"] = ShareGApplication.version
                event_properties["User_key"] = ShareGApplication.uniqueID
                event_properties["reason"] = "selected pack is null"
                properties["Event Properties"] = event_properties
                properties["Event Description"] = "Failed Google Pay Purchase"
                properties["Screen Name"] = "Home Screen"
                UserInterface.addSegmentScreenProperties("Failed Google Pay Purchase", properties)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            dismissAllowingStateLoss()
        }
        // The same pattern applies to the payment method: a missing value is logged with the
        // pack's price, name and product id, then the sheet is dismissed.
        if (ShareGApplication.paymentMethod!=null)
            paymentData = ShareGApplication.paymentMethod!!
        else{
            try {
                val properties = Properties()
                val event_properties = Properties()
                event_properties["Build Type"] = "production"
                event_properties["Version"] = ShareGApplication.version
                event_properties["User_key"] = ShareGApplication.uniqueID
                event_properties["reason"] = "Payment data is null"
                event_properties["pack_price"] = purchasePackItems?.amount
                event_properties["pack_name"] = purchasePackItems?.name
                event_properties["productIdentifier"] = purchasePackItems?.productId
                properties["Event Properties"] = event_properties
                properties["Event Description"] = "Failed Google Pay Purchase"
                properties["Screen Name"] = "Home Screen"
                UserInterface.addSegmentScreenProperties("Failed Google Pay Purchase", properties)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            dismissAllowingStateLoss()
        }

        // Label text in Stripe's 3DS2 challenge screens is set to size 12.
        val customization = PaymentAuthConfig.Stripe3ds2UiCustomization.Builder().setLabelCustomization(
                PaymentAuthConfig.Stripe3ds2LabelCustomization.Builder()
                        .setTextFontSize(12).build()).build()

        // PaymentAuthConfig.init sets process-wide 3DS2 settings with a timeout of 5 and the label
        // customization above, before any confirmation starts.
        PaymentAuthConfig.init(PaymentAuthConfig.Builder().set3ds2Config(PaymentAuthConfig.Stripe3ds2Config.Builder()
                .setTimeout(5).setUiCustomization(customization).build()).build())
        // PaymentConfiguration must be initialised first, because the Stripe client below reads
        // the publishable key back from it.
        PaymentConfiguration.init(
                requireContext(), "YOUR_STRIPE_PUBLISHABLE_KEY"
        )
        stripe = Stripe(
                requireActivity(),
                PaymentConfiguration.getInstance(requireActivity()).publishableKey
        )
        displayCardDetails()
        close_payment?.setOnClickListener { dismiss() }
        // The button is disabled on the first tap so only one payment request is sent; nothing in
        // this file turns it back on.
        pay_now?.setOnClickListener {
            pay_now?.isClickable = false
            pay_now?.isEnabled = false
            getSourceData(paymentData)
        }
        return view
    }

    /**
     * Confirms the server-created intent with the saved payment method. The close button is hidden
     * so the sheet cannot be dismissed mid-confirmation; PaymentResultCallback shows it again. If
     * the method has no id, nothing is confirmed and nothing is reported. The result arrives later
     * through onActivityResult.
     */
    private fun loadSecurePayment(clientSecret: String?) {
        try {
            close_payment?.visibility = View.GONE
            if (!paymentData?.id.isNullOrEmpty())
                stripe?.confirmPayment(this, ConfirmPaymentIntentParams.createWithPaymentMethodId(paymentData?.id ?: "0", clientSecret))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Forwards every activity result to Stripe, which matches the request code from confirmPayment
     * and calls PaymentResultCallback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handle the result of stripe.confirmPayment
        stripe!!.onPaymentResult(requestCode, data, PaymentResultCallback())
    }

    /**
     * An inner class, so it can read the promo fields and dismiss this fragment. Succeeded,
     * Canceled and RequiresPaymentMethod each report once and dismiss. Any other status reports
     * nothing and leaves the sheet open.
     */
    private inner class PaymentResultCallback :
            ApiResultCallback<PaymentIntentResult> {
        override fun onSuccess(result: PaymentIntentResult) {
            close_payment?.visibility = View.VISIBLE
            val paymentIntent = result.intent
            val status = paymentIntent.status
            if (status == StripeIntent.Status.Succeeded) {
                // The Stripe PaymentIntent is turned into JSON with Gson and read back as
                // PaymentConfirmResponse, which matches fields by name. The intent id fills both
                // id slots of ChargeDetails, along with its created time.
                val gson = GsonBuilder().setPrettyPrinting().create()
                try {
                    val paymentData = Gson().fromJson(gson.toJson(paymentIntent), PaymentConfirmResponse::class.java)
                    val chargeDetails = ChargeDetails(paymentData.id, paymentData.created, true, paymentData.id)

                    if (ShareGApplication.paymentReceipt!=null)
                        ShareGApplication.paymentReceipt!!.onPaymentCompleted(StripeChargeResponse(chargeDetails, null, isPromoApplied, promoCode, promoCodeAppliedAmount, true))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                dismissAllowingStateLoss()
            } else if (status == StripeIntent.Status.Canceled) {
                // Handle a payment cancellation gracefully.
                try {
                    if (ShareGApplication.paymentReceipt != null)
                        // Cancellation is reported as a StripeError with code "0" and a fixed
                        // message, not as a charge.
                        ShareGApplication.paymentReceipt!!.onPaymentCompleted(StripeChargeResponse(null, StripeError("0", "Payment cancelled by user"), isPromoApplied, promoCode, promoCodeAppliedAmount, true))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                dismissAllowingStateLoss()
            } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
                try {
                    if (ShareGApplication.paymentReceipt != null)
                        // RequiresPaymentMethod means the method was refused, so the user is told
                        // to try another one.
                        ShareGApplication.paymentReceipt!!.onPaymentCompleted(StripeChargeResponse(null, StripeError("0", "Your payment didn't go through. Please try a different payment method or try again later."), isPromoApplied, promoCode, promoCodeAppliedAmount, true))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                dismissAllowingStateLoss()
            }
        }

        /**
         * An HttpException is reported with the app's NO_INTERNET text; any other exception passes
         * its own message, which may be null.
         */
        override fun onError(e: Exception) {
            // Payment request failed
            try {
                if (e is HttpException) {
                    if (ShareGApplication.paymentReceipt != null)
                        ShareGApplication.paymentReceipt!!.onPaymentCompleted(StripeChargeResponse(null, StripeError("0", Constants.NO_INTERNET), isPromoApplied, promoCode, promoCodeAppliedAmount, true))
                } else {
                    if (ShareGApplication.paymentReceipt != null)
                        ShareGApplication.paymentReceipt!!.onPaymentCompleted(StripeChargeResponse(null, StripeError("0", e.message), isPromoApplied, promoCode, promoCodeAppliedAmount, true))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            dismissAllowingStateLoss()
        }

    }

    /**
     * Fills the masked card row only when the card brand has a display name. getBrand maps that
     * name to a brand value, shown with the last four digits. Failures are only logged.
     */
    private fun displayCardDetails() {
        try {
            if (paymentData?.card?.brand?.displayName != null)
                UserInterface.updateColorBrandIcon(context, themeColorUtils, masked_icon_view, masked_card_info_view, masked_check_icon, AppCompatImageView(requireContext()),
                    UserInterface.getBrand(paymentData?.card?.brand?.displayName!!), paymentData?.card?.last4, paymentData?.card?.brand?.displayName!!, true)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
    /**
     * Shows a progress dialog and starts the server request with the method's id and billing
     * address. An exception thrown while starting is reported as a failed payment, and the sheet
     * is dismissed.
     */
    private fun getSourceData(source: PaymentMethod?) {
        try {
            val billingDetails=source?.billingDetails
            val address=billingDetails?.address
            UserInterface.showProgress("Processing...", activity)
            StripePaymentNewTask(source?.id,address)
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                if (ShareGApplication.paymentReceipt != null)
                    ShareGApplication.paymentReceipt!!.onPaymentCompleted(StripeChargeResponse(null, StripeError("0", e.message), isPromoApplied, promoCode, promoCodeAppliedAmount, true))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            dismissAllowingStateLoss()
        }
    }

    /**
     * Requests a payment intent from the server and confirms it with the given payment method
     */
    private fun StripePaymentNewTask(paymentMethodId:String?,address: Address?) {
        // Returns at once if the fragment is no longer attached, because context is needed to
        // build the request.
        if (activity == null) return
        val object2 = JSONObject()
        try {
            object2.put("customerId", ShareGApplication.stripeCustomerId)
            // The decimal point is removed from the amount string, so "4.99" is sent as the string
            // "499".
            val amount = purchasePackItems?.amount?.replace(".", "")
            object2.put("amount", amount)
            object2.put("paymentMethodId", paymentMethodId)
            object2.put("packName", purchasePackItems!!.name)
        } catch (e: JSONException) {
            e.printStackTrace()
            return
        }
        // The JSON object becomes the request body, sent as UTF-8 JSON.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object2.toString())
        // Builds the authenticated task for the createPaymentIntent endpoint with the arguments
        // shown. It runs only when execute is called below.
        val taskAuthAPI: NetworkTaskAuthAPI = NetWorkTaskAuthAPIViewModelFactory(
                "devices/createPaymentIntent",
                context,
                body,
                2,
                false
        ).newTask()
        taskAuthAPI.setCallbackListener(object : CallBackListener {
            override fun callback(response: String?, error: ServerError?) {
                try {
                    // The callback can arrive after the fragment is detached; it is then ignored,
                    // and the progress dialog is left for onDismiss.
                    if (activity == null) return
                    if (error == null && response != null) {
                        try {
                            // The progress dialog is hidden before Stripe's confirmation flow can
                            // open its own screens.
                            UserInterface.hideProgress(activity)
                            // The response is destructured by position into a success flag, a
                            // message and the intent's client secret; the secret goes to
                            // loadSecurePayment.
                            val (success, message, paymentIntent) = Gson().fromJson(response, PaymentIntentResponse::class.java)
                            if (success) {
                                loadSecurePayment(paymentIntent)
                            } else {
                                try {
                                    if (ShareGApplication.paymentReceipt != null)
                                        ShareGApplication.paymentReceipt!!.onPaymentCompleted(StripeChargeResponse(null, StripeError("0", message), isPromoApplied, promoCode, promoCodeAppliedAmount, true))
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                dismissAllowingStateLoss()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else if (error != null) {
                        // A 401 or 402 from the server is shown as an expired session, not as the
                        // server's own message.
                        if (error.responseCode == 401 || error.responseCode == 402) {
                            UserInterface.hideProgress(activity)
                            try {
                                if (ShareGApplication.paymentReceipt != null)
                                    ShareGApplication.paymentReceipt!!.onPaymentCompleted(StripeChargeResponse(null, StripeError("0", "Your session has been expired."), isPromoApplied, promoCode, promoCodeAppliedAmount, true))
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            dismissAllowingStateLoss()
                        } else {
                            // Any other server error passes the server's responseMessage through
                            // to the receipt listener.
                            UserInterface.hideProgress(activity)
                            try {
                                if (ShareGApplication.paymentReceipt != null)
                                    ShareGApplication.paymentReceipt!!.onPaymentCompleted(StripeChargeResponse(null, StripeError("0", error.responseMessage), isPromoApplied, promoCode, promoCodeAppliedAmount, true))
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            dismissAllowingStateLoss()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        // Sends the request; the listener above runs later with either a response body or a
        // ServerError.
        taskAuthAPI.execute()
    }

    /**
     * Only calls the superclass; no payment state is cleared when the fragment stops.
     */
    override fun onStop() {
        super.onStop()
    }

}
