package co.quadano.sdk.ui.fragments

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.adapters.SubscriptionPurchaseAdapterCancel
import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTaskAuthAPIViewModelFactory
import co.quadano.sdk.pojo.InAppPurchaseDatas
import co.quadano.sdk.pojo.InAppPurchasePackItems
import co.quadano.sdk.pojo.MyPlan
import co.quadano.sdk.stripe.Interface.SubscriptionCompleteListener
import co.quadano.sdk.stripe.UI.StripeSubscribePayment
import co.quadano.sdk.stripe.utils.ChangeSubscriptionResponse
import co.quadano.sdk.stripe.utils.StripeSubscriptionResponse
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.GsonUtils
import co.quadano.sdk.utils.InAppPurchaseListItems
import co.quadano.sdk.utils.InAppPurchasePackListener
import co.quadano.sdk.utils.ResponseStatus
import co.quadano.sdk.utils.Security
import co.quadano.sdk.utils.ServerError
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.UserSubscriptionListener

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.segment.analytics.Properties
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.RequestBody

import java.io.IOException
import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

/**
 * myPlan is the plan the user already holds and is used only on the change-subscription path; if a
 * subscription is active while myPlan is still null, tapping a pack logs the selection and then
 * does nothing further.
 */
class SubscriptionInAppFragment(private var myPlan: MyPlan? = null) : Fragment() {
    /**
     * The view fields below are null until onCreateView binds them, which is why the network
     * callbacks reach them through safe calls.
     */
    private var recyclerView: RecyclerView? = null
    private var adapter: SubscriptionPurchaseAdapterCancel? = null
    private var retryTab: LinearLayout? = null
    private var connectionError: LinearLayout? = null
    private var mShimmerViewContainer: ShimmerFrameLayout? = null

    private var billingClient: BillingClient? = null
    /**
     * Collects the product ids of every pack seen by inAppPurchaseItems; each successful fetch
     * appends to it, and nothing in this class clears it.
     */
    private val skuList = ArrayList<String>()
    /**
     * The pack the user tapped last, set by buyCreditsInAppListener just before buyCredits runs.
     * Every analytics event and both confirmation calls read it at the moment they run, so a new
     * tap while a request is in flight changes what the later steps report and which pack id they
     * send.
     */
    private var selectedCredits: InAppPurchasePackItems? = null
    /**
     * One dialog reused across the two-step confirmation: updatePayment shows it, and either
     * updatePayment's failure branches or purchasedItem's callback dismisses it.
     */
    private var progressDialog: Dialog? = null


    /**
     * Lets the host replace the plan after construction, so the next tap on a pack compares
     * against the fresh plan instead of the one passed to the constructor.
     */
    fun updateMyPlan(myPlan: MyPlan?) {
        this.myPlan = myPlan
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view must exist before inAppPurchaseItems runs, because that method dereferences
        // mShimmerViewContainer with !! on its first line.
        val v = inflater.inflate(R.layout.subscription_in_app, container, false)
        recyclerView = v.findViewById(R.id.recycler_view)
        retryTab = v.findViewById(R.id.retry_tab)
        connectionError = v.findViewById(R.id.connection_error)
        mShimmerViewContainer = v.findViewById(R.id.shimmer_view_container)
        // The row count changes only when the adapter is rebuilt, so a fixed size lets
        // RecyclerView skip re-measuring itself on item changes.
        recyclerView?.setHasFixedSize(true)

        // The first load passes false so no progress indicator is requested; the shimmer
        // placeholder already covers the wait.
        inAppPurchaseItems(false)
        // Registers this fragment's listener on the application object, replacing any listener
        // registered before, so outside code that calls it refreshes this list.
        ShareGApplication.userSubscriptionListener = userSubscriptionListener

        // A retry passes true, so the network task is asked to show its own progress indicator
        // while the connection-error panel is visible.
        retryTab?.setOnClickListener {
            inAppPurchaseItems(true)
        }

        return v
    }

    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases)
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // item already owned: nothing to report
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            try {
                val eventBody = Properties()
                val eventProperties = Properties()
                eventProperties.put("Build Type", "production")
                eventProperties.put("Version", ShareGApplication.version_2)
                eventProperties.put("User_key", ShareGApplication.uniqueID)
                eventProperties.put("resultCode", billingResult.responseCode)
                eventProperties.put("reason", billingResult.debugMessage)
                eventProperties.put("pack_price", selectedCredits?.amount)
                eventProperties.put("pack_name", selectedCredits?.name)
                eventProperties.put("productIdentifier", selectedCredits?.productId)
                eventBody.put("Event Properties", eventProperties)
                eventBody.put("Event Description", "User Canceled Google Play Subscription")
                eventBody.put("Screen Name", "Subscription")
                UserInterface.addSegmentScreenProperties(
                    "User Canceled Subscription",
                    eventBody
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            try {
                val eventBody = Properties()
                val eventProperties = Properties()
                eventProperties.put("Build Type", "production")
                eventProperties.put("Version", ShareGApplication.version_2)
                eventProperties.put("User_key", ShareGApplication.uniqueID)
                eventProperties.put("resultCode", billingResult.responseCode)
                eventProperties.put("reason", billingResult.debugMessage)
                eventProperties.put("pack_price", selectedCredits?.amount)
                eventProperties.put("pack_name", selectedCredits?.name)
                eventProperties.put("productIdentifier", selectedCredits?.productId)
                eventBody.put("Event Properties", eventProperties)
                eventBody.put("Event Description", "Failed Google Play Subscription")
                eventBody.put("Screen Name", "Subscription")
                UserInterface.addSegmentScreenProperties(
                    "Failed Google Play Subscription",
                    eventBody
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun setupBillingClient(productId: String) {


        try {
            billingClient = BillingClient.newBuilder(requireContext())
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build()

            billingClient!!.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is ready.
                        loadAllSKUs(productId)
                    }
                }

                override fun onBillingServiceDisconnected() {
                    UserInterface.showFailedToast(context, "Billing Service disconnected")
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    private fun loadAllSKUs(productId: String) {
        var isFeatureSupported: BillingResult? = null
        if (this.billingClient!!.isReady) {
            val params = SkuDetailsParams.newBuilder().setSkusList(skuList)
                .setType(BillingClient.SkuType.SUBS)
                .build()

            isFeatureSupported = this.billingClient?.isFeatureSupported(
                BillingClient.FeatureType.SUBSCRIPTIONS
            )

            if (isFeatureSupported != null && isFeatureSupported.responseCode == BillingClient.BillingResponseCode.OK) {
                this.billingClient?.querySkuDetailsAsync(
                    params
                ) { billingResult, skuDetailsList ->
                    // Process the result.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        if (!skuDetailsList.isNullOrEmpty()) {
                            for (skuDetails in skuDetailsList) {
                                if (skuDetails.sku == productId) {
                                    val flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetails)
                                        .build()

                                    this.billingClient?.launchBillingFlow(requireActivity(), flowParams)
                                }
                            }
                        }
                    }
                }
            } else {
                UserInterface.showFailedToast(
                    context,
                    "Sorry Subscription not Supported. Please Update Play Store"
                )
            }
        } else {
            try {
                val eventBody = Properties()
                val eventProperties = Properties()
                eventProperties.put("Build Type", "production")
                eventProperties.put("Version", ShareGApplication.version_2)
                eventProperties.put("User_key", ShareGApplication.uniqueID)
                eventProperties.put("reason", "Billing Client not ready")
                eventProperties.put("pack_price", selectedCredits?.amount)
                eventProperties.put("pack_name", selectedCredits?.name)
                eventProperties.put("productIdentifier", selectedCredits?.productId)
                eventBody.put("Event Properties", eventProperties)
                eventBody.put("Event Description", "Failed Google Play Subscription")
                eventBody.put("Screen Name", "Subscription")
                UserInterface.addSegmentScreenProperties(
                    "Failed Google Play Subscription",
                    eventBody
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            UserInterface.showFailedToast(context, "Billing Client not ready")

        }
    }

    private fun handlePurchases(purchases: MutableList<Purchase>) {
        for (purchase in purchases) {
            if (purchase.skus.contains(selectedCredits?.productId) && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                val payload = purchase.originalJson
                val signature = purchase.signature
                if (!verifyValidSignature(payload, signature)) {
                    try {
                        val eventBody = Properties()
                        val eventProperties = Properties()
                        eventProperties.put("Build Type", "production")
                        eventProperties.put("Version", ShareGApplication.version_2)
                        eventProperties.put("User_key", ShareGApplication.uniqueID)
                        eventProperties.put("reason", "invalid Purchase")
                        eventProperties.put("pack_price", selectedCredits?.amount)
                        eventProperties.put("pack_name", selectedCredits?.name)
                        eventProperties.put("productIdentifier", selectedCredits?.productId)
                        eventBody.put("Event Properties", eventProperties)
                        eventBody.put("Event Description", "Failed Google Play Subscription")
                        eventBody.put("Screen Name", "Subscription")
                        UserInterface.addSegmentScreenProperties(
                            "Failed Google Play Subscription",
                            eventBody
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    UserInterface.showFailedToast(context, "Invalid Purchase")
                    return
                }

                // check if we need to acknowledge
                if (!purchase.isAcknowledged) {
                    acknowledgePurchase(purchase)
                }

            } else if (purchase.skus.contains(selectedCredits?.productId) && purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                try {
                    val eventBody = Properties()
                    val eventProperties = Properties()
                    eventProperties.put("Build Type", "production")
                    eventProperties.put("Version", ShareGApplication.version_2)
                    eventProperties.put("User_key", ShareGApplication.uniqueID)
                    eventProperties.put("pack_price", selectedCredits?.amount)
                    eventProperties.put("pack_name", selectedCredits?.name)
                    eventProperties.put("productIdentifier", selectedCredits?.productId)
                    eventProperties.put("transactionIdentifier", purchase.orderId)
                    eventProperties.put("transactionDate", purchase.purchaseTime)
                    eventProperties.put("purchaseState", purchase.purchaseState)
                    eventBody.put("Event Properties", eventProperties)
                    eventBody.put("Event Description", "Pending Google Play Subscription")
                    eventBody.put("Screen Name", "Subscription")
                    UserInterface.addSegmentScreenProperties(
                        "Pending Google Play Subscription",
                        eventBody
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                UserInterface.showToast(context, "Purchase is Pending. Please complete Transaction")
            } else if (purchase.skus.contains(selectedCredits?.productId) && purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                try {
                    val eventBody = Properties()
                    val eventProperties = Properties()
                    eventProperties.put("Build Type", "production")
                    eventProperties.put("Version", ShareGApplication.version_2)
                    eventProperties.put("User_key", ShareGApplication.uniqueID)
                    eventProperties.put("reason", "Purchase Status Unknown")
                    eventProperties.put("pack_price", selectedCredits?.amount)
                    eventProperties.put("pack_name", selectedCredits?.name)
                    eventProperties.put("productIdentifier", selectedCredits?.productId)
                    eventBody.put("Event Properties", eventProperties)
                    eventBody.put("Event Description", "Failed Google Play Subscription")
                    eventBody.put("Screen Name", "Subscription")
                    UserInterface.addSegmentScreenProperties(
                        "Failed Google Play Subscription",
                        eventBody
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                UserInterface.showFailedToast(context, "Purchase Status Unknown")
            }
        }
    }

    private fun verifyValidSignature(signedData: String?, signature: String?): Boolean {
        // To get key go to Developer Console > Select your app > Development Tools > Services & APIs.
        return try {
            val base64Key =
                "YOUR_BASE64_ENCODED_PUBLIC_KEY"
            Security.verifyPurchase(base64Key, signedData!!, signature!!)
        } catch (e: IOException) {
            false
        }
    }


    private fun acknowledgePurchase(purchase: Purchase){
        val acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        billingClient!!.acknowledgePurchase(
            acknowledgePurchaseParams
        ) { billingResult ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                try {
                    val eventBody = Properties()
                    val eventProperties = Properties()
                    eventProperties.put("Build Type", "production")
                    eventProperties.put("Version", ShareGApplication.version_2)
                    eventProperties.put("User_key", ShareGApplication.uniqueID)
                    eventProperties.put("resultCode", billingResult.responseCode)
                    eventProperties.put("pack_price", selectedCredits?.amount)
                    eventProperties.put("pack_name", selectedCredits?.name)
                    eventProperties.put("productIdentifier", selectedCredits?.productId)
                    eventProperties.put("transactionIdentifier", purchase.orderId)
                    eventProperties.put("transactionDate", purchase.purchaseTime)
                    eventProperties.put("purchaseState", purchase.purchaseState)
                    eventProperties.put("originalJson", purchase.originalJson)
                    eventProperties.put("purchaseToken", purchase.purchaseToken)
                    eventProperties.put("developerPayload", purchase.developerPayload)
                    eventBody.put("Event Properties", eventProperties)
                    eventBody.put("Event Description", "Success Google Play Subscription")
                    eventBody.put("Screen Name", "Subscription")
                    UserInterface.addSegmentScreenProperties(
                        "Success Google Play Subscription",
                        eventBody
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                try {
                    val eventBody = Properties()
                    val eventProperties = Properties()
                    eventProperties.put("Build Type", "production")
                    eventProperties.put("Version", ShareGApplication.version_2)
                    eventProperties.put("User_key", ShareGApplication.uniqueID)
                    eventProperties.put("resultCode", billingResult.responseCode)
                    eventProperties.put("reason", billingResult.debugMessage)
                    eventProperties.put("pack_price", selectedCredits?.amount)
                    eventProperties.put("pack_name", selectedCredits?.name)
                    eventProperties.put("productIdentifier", selectedCredits?.productId)
                    eventBody.put("Event Properties", eventProperties)
                    eventBody.put("Event Description", "Failed Google Play Subscription")
                    eventBody.put("Screen Name", "Subscription")
                    UserInterface.addSegmentScreenProperties(
                        "Failed Google Play Subscription",
                        eventBody
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * Handed to the Stripe sheet through ShareGApplication.subscribeReceipt in onSubscribeNewPack.
     * A null subscription or a status other than "succeeded" ends in a failure dialog; a success
     * logs an event, stamps the purchase time and starts updatePayment, which chains into
     * purchasedItem.
     */
    var paymentCompleteListener: SubscriptionCompleteListener =
        object : SubscriptionCompleteListener {
            override fun onSubscribeData(subscriptionReceipt: StripeSubscriptionResponse?) {
                val subscribedDetails = subscriptionReceipt?.subscription
                try {
                    // After the fragment is detached, requireContext and requireActivity below
                    // would throw, so the result is dropped instead.
                    if (activity == null) return

                    // No subscription object means Stripe returned only an error; its errorMsg,
                    // which may itself be null, goes into the event before the generic failure
                    // dialog.
                    if (subscribedDetails == null) {
                        try {
                            val eventBody = Properties()
                            val eventProperties = Properties()
                            eventProperties.put("Build Type", "production")
                            eventProperties.put("Version", ShareGApplication.version_2)
                            eventProperties.put("User_key", ShareGApplication.uniqueID)
                            eventProperties.put("pack_price", selectedCredits?.amount)
                            eventProperties.put("pack_name", selectedCredits?.name)
                            eventProperties.put("productIdentifier", selectedCredits?.productId)
                            eventProperties.put("reason", subscriptionReceipt?.stripeError?.errorMsg)
                            eventBody.put("Event Properties", eventProperties)
                            eventBody.put("Event Description", "Stripe Subscription Failed")
                            eventBody.put("Screen Name", "Subscription")
                            UserInterface.addSegmentScreenProperties(
                                "Stripe Subscription Failed",
                                eventBody
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }


                        UserInterface.showTransactionFailedDialog(
                            "Your payment was failed!",
                            requireContext()
                        )
                        return
                    }
                    // The hand-off globals are cleared only once a subscription object has
                    // arrived. The null branch above returns before this line and leaves them set.
                    ShareGApplication.selectedSubscribePack = null
                    ShareGApplication.subscribeReceipt = null

                    // The comparison is an exact string match, so a status such as "incomplete" or
                    // "requires_payment_method" takes the failure branch, shows Stripe's message
                    // or the generic text, and returns before the purchase time is recorded.
                    if (subscribedDetails.status != "succeeded") {
                        val msg =
                            subscriptionReceipt?.stripeError?.errorMsg ?: "Your payment was failed!"
                        UserInterface.showTransactionFailedDialog(msg, requireContext())
                        try {
                            val eventBody = Properties()
                            val eventProperties = Properties()
                            eventProperties.put("Build Type", "production")
                            eventProperties.put("Version", ShareGApplication.version_2)
                            eventProperties.put("User_key", ShareGApplication.uniqueID)
                            eventProperties.put("pack_price", selectedCredits?.amount)
                            eventProperties.put("pack_name", selectedCredits?.name)
                            eventProperties.put(
                                "transactionIdentifier",
                                subscribedDetails.id
                            )
                            eventProperties.put(
                                "productIdentifier",
                                selectedCredits?.productId
                            )
                            eventProperties.put(
                                "transactionDate",
                                subscribedDetails.created
                            )
                            eventProperties.put(
                                "planState",
                                subscribedDetails.status
                            )
                            eventBody.put("Event Properties", eventProperties)
                            eventBody.put("Event Description", "Subscribe Failed")
                            eventBody.put("Screen Name", "Subscription")
                            UserInterface.addSegmentScreenProperties(
                                "Stripe Subscription Failed",
                                eventBody
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        return

                    } else {
                        try {
                            val eventBody = Properties()
                            val eventProperties = Properties()
                            eventProperties.put("Build Type", "production")
                            eventProperties.put("Version", ShareGApplication.version_2)
                            eventProperties.put("User_key", ShareGApplication.uniqueID)
                            eventProperties.put("pack_price", selectedCredits?.amount)
                            eventProperties.put("pack_name", selectedCredits?.name)
                            eventProperties.put(
                                "transactionIdentifier",
                                subscribedDetails.id
                            )
                            eventProperties.put(
                                "productIdentifier",
                                selectedCredits?.productId
                            )
                            eventProperties.put(
                                "transactionDate",
                                subscribedDetails.created
                            )
                            eventProperties.put(
                                "planState",
                                subscribedDetails.status
                            )
                            // The event key is built from Constants.WIFI_TOKEN_NAME plus "
                            // Purchased", the same key purchasedItem uses later, so both events
                            // report under one property name.
                            eventProperties.put(
                                Constants.WIFI_TOKEN_NAME + " Purchased",
                                selectedCredits?.wifiToken
                            )

                            // promoApplied is force-unwrapped. If it is null, the exception is
                            // caught by the catch just below, so the success event is lost but the
                            // purchase-time stamp and updatePayment still run.
                            if (subscriptionReceipt?.promoApplied!!) {
                                eventProperties.put(
                                    "amountWithDiscount",
                                    subscriptionReceipt.amountWithDiscount
                                )
                                eventProperties.put("Promo applied", subscriptionReceipt.promoCode)
                            }
                            eventBody.put("Event Properties", eventProperties)
                            eventBody.put("Event Description", "Subscription Success")
                            eventBody.put("Screen Name", "Subscription")
                            UserInterface.addSegmentScreenProperties(
                                "Stripe Subscription Success",
                                eventBody
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }


                    // The timestamp written here is what onSubscribeNewPack and
                    // changeSubscriptionBottomSheet pass to UserInterface.isPurchaseTimeUpdate to
                    // block rapid repeat purchases. It is written before the server confirmation,
                    // so the limit applies even if confirmation later fails.
                    try {
                        val prefs =
                            PreferenceManager.getDefaultSharedPreferences(requireActivity())
                        val calendar = Calendar.getInstance()
                        val editor = prefs.edit()
                        editor.putLong("last_in_app_purchase_time", calendar.timeInMillis)
                        editor.apply()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                    // ids is the pack id sent to the server as packId. If ids is null, no
                    // confirmation call is made.
                    if (selectedCredits?.ids != null) {


                        // The id, subscriptionId and invoiceId fields are force-unwrapped. If any
                        // is missing, the outer catch swallows the exception and the success
                        // already logged is never confirmed with the server.
                        selectedCredits?.ids?.let { productId ->
                            updatePayment(
                                subscribedDetails.id!!,
                                productId,
                                subscribedDetails.subscriptionId!!,
                                subscribedDetails.invoiceId!!,
                                true
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }


    /**
     * Final success screen, shown by purchasedItem once the server has recorded the purchase. It
     * cannot be cancelled, so the only way out is the done button.
     */
    private fun showPaymentDialog() {
        try {
            val dialog = Dialog(requireActivity(), R.style.CustomDialog)
            val mInflater =
                requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogView: View =
                mInflater.inflate(R.layout.stripe_payment_response, null, false)
            val status = dialogView.findViewById<TextView>(R.id.payment_title)
            val icon = dialogView.findViewById<ImageView>(R.id.status_icon)
            val statusBg = dialogView.findViewById<LinearLayout>(R.id.status_bg)
            val ok = dialogView.findViewById<Button>(R.id.done)
            dialog.setContentView(dialogView)
            dialog.setCancelable(false)
            val colorDrawable = ColorDrawable(Color.TRANSPARENT)
            // window is non-null for a Dialog built from an Activity context. A transparent
            // background lets the rounded layout of the custom style show without the default
            // frame.
            dialog.window!!.setBackgroundDrawable(colorDrawable)

            // The cast fails if animated_check is not an animated vector. The outer catch would
            // then swallow it and no dialog appears at all.
            val animated = resources.getDrawable(
                R.drawable.animated_check, null
            ) as AnimatedVectorDrawable

            icon.setImageDrawable(animated)
            animated.start()

            status.text = "Your payment was successful!"
            statusBg.background = resources.getDrawable(R.drawable.circle_green_bg, null)
            // The notification-permission check runs only after the user acknowledges the success,
            // never while the dialog is on screen.
            ok.setOnClickListener {
                dialog.dismiss()
                UserInterface.checkNotificationPermission()


            }
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Routes a tap: without an active subscription the user gets the new-subscription sheet,
     * otherwise the change-plan sheet. Any exception from either path is logged and swallowed.
     */
    private fun buyCredits() {
        try {
            if (!ShareGApplication.isActiveSubscription) {
                onSubscribeNewPack()
            } else {
                if (myPlan != null) changeSubscriptionBottomSheet(myPlan, selectedCredits)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Shows the change-plan sheet for the current plan and the tapped pack, after the same
     * frequent-purchase check as onSubscribeNewPack. The sheet's callback either confirms through
     * updatePayment or shows Stripe's error.
     */
    private fun changeSubscriptionBottomSheet(
        currentPlan: MyPlan?,
        selectedPack: InAppPurchasePackItems?
    ) {
        try {
            val prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity())
            // The stored value defaults to 0 when no purchase has been recorded, which
            // isPurchaseTimeUpdate receives as the last purchase time.
            val lastPurchaseTime = prefs.getLong("last_in_app_purchase_time", 0)

            if (!UserInterface.isPurchaseTimeUpdate(lastPurchaseTime)) {
                UserInterface.showUnableOKAlert(
                    activity,
                    "You are not allowed to make frequent purchases. Please try after sometime!",
                    false,
                    null
                )
                return
            }
            // The callback object captures currentPlan, but it reads selectedCredits when the
            // response arrives, so the reported and confirmed pack is whatever is selected at that
            // time.
            val dialog = ChangeSubscriptionBottomSheetFragment.newInstance(
                currentPlan,
                selectedPack,
                object : ChangeSubscriptionBottomSheetFragment.CallBack {
                    override fun onClick(changeSubscriptionResponse: ChangeSubscriptionResponse) {
                        // Returning on a null plan means a response arriving for a sheet opened
                        // without a plan is ignored completely, including errors.
                        if (activity == null || currentPlan == null) return


                        // A subscription object means success, even when stripeError is also set.
                        // A response with neither a subscription nor an error falls through both
                        // branches and shows nothing.
                        if (changeSubscriptionResponse.subscription != null) {
                            try {
                                val eventBody = Properties()
                                val eventProperties = Properties()
                                eventProperties.put("Build Type", "production")
                                eventProperties.put("Version", ShareGApplication.version_2)
                                eventProperties.put("User_key", ShareGApplication.uniqueID)
                                eventProperties.put("pack_price", selectedCredits?.amount)
                                eventProperties.put("pack_name", selectedCredits?.name)
                                eventProperties.put("productIdentifier", selectedCredits?.productId)
                                eventProperties.put("reason", changeSubscriptionResponse.stripeError?.errorMsg)
                                eventBody.put("Event Properties", eventProperties)
                                eventBody.put("Event Description", "Stripe Change Subscription Success")
                                eventBody.put("Screen Name", "Subscription")
                                UserInterface.addSegmentScreenProperties(
                                    "Stripe Change Subscription Success",
                                    eventBody
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // The same force-unwraps as in paymentCompleteListener apply here. A
                            // missing id, subscriptionId or invoiceId throws inside the sheet's
                            // callback, where no try block surrounds the call.
                            if (selectedCredits?.ids != null) {
                                // call update payment function
                                updatePayment(
                                    changeSubscriptionResponse.subscription?.id!!,
                                    selectedCredits?.ids!!,
                                    changeSubscriptionResponse.subscription?.subscriptionId!!,
                                    changeSubscriptionResponse.subscription?.invoiceId!!,
                                    true
                                )
                            }
                        } else if (changeSubscriptionResponse.stripeError != null) {
                            try {
                                val eventBody = Properties()
                                val eventProperties = Properties()
                                eventProperties.put("Build Type", "production")
                                eventProperties.put("Version", ShareGApplication.version_2)
                                eventProperties.put("User_key", ShareGApplication.uniqueID)
                                eventProperties.put("pack_price", selectedCredits?.amount)
                                eventProperties.put("pack_name", selectedCredits?.name)
                                eventProperties.put("productIdentifier", selectedCredits?.productId)
                                eventProperties.put("reason", changeSubscriptionResponse.stripeError?.errorMsg)
                                eventBody.put("Event Properties", eventProperties)
                                eventBody.put("Event Description", "Stripe Change Subscription Failed")
                                eventBody.put("Screen Name", "Subscription")
                                UserInterface.addSegmentScreenProperties(
                                    "Stripe Change Subscription Failed",
                                    eventBody
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // errorMsg may be null here, and it is passed to the failure dialog as
                            // is.
                            val msg =
                                changeSubscriptionResponse.stripeError?.errorMsg
                            UserInterface.showTransactionFailedDialog(msg, requireContext())
                        }



                    }
                })

            // The sheet cannot be dismissed by back or an outside tap, so it closes only through
            // its own controls.
            dialog.isCancelable = false
            // Shown on childFragmentManager, so the sheet's lifetime is tied to this fragment.
            dialog.show(childFragmentManager, null)


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Starts a first-time Stripe subscription: it checks the frequent-purchase limit, logs the
     * button tap, publishes the chosen pack and the completion listener on ShareGApplication, then
     * shows StripeSubscribePayment.
     */
    private fun onSubscribeNewPack() {
        try {

            val prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity())
            val lastPurchaseTime = prefs.getLong("last_in_app_purchase_time", 0)
            // When the limit applies, the alert replaces the payment sheet entirely and no click
            // event is logged.
            if (!UserInterface.isPurchaseTimeUpdate(lastPurchaseTime)) {
                UserInterface.showUnableOKAlert(
                    activity,
                    "You are not allowed to make frequent purchases. Please try after sometime!",
                    false,
                    null
                )
                return
            }
            try {
                val eventBody = Properties()
                val eventProperties = Properties()
                eventProperties.put("Build Type", "production")
                eventProperties.put("Version", ShareGApplication.version_2)
                eventProperties.put("User_key", ShareGApplication.uniqueID)
                eventProperties.put("pack_price", selectedCredits?.amount)
                eventProperties.put("pack_name", selectedCredits?.name)
                eventProperties.put("productIdentifier", selectedCredits?.productId)
                eventBody.put("Event Properties", eventProperties)
                eventBody.put("Event Description", "Clicked Subscribe Button")
                eventBody.put("Screen Name", "Subscription")
                UserInterface.addSegmentScreenProperties("Clicked Subscribe Button", eventBody)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Both globals are set before the sheet is shown. paymentCompleteListener clears them
            // once a subscription object comes back.
            ShareGApplication.selectedSubscribePack = selectedCredits
            ShareGApplication.subscribeReceipt = paymentCompleteListener

            val pControlPayment = StripeSubscribePayment()
            // Non-cancellable, so the payment sheet closes only through its own flow, which
            // reports back through paymentCompleteListener.
            pControlPayment.isCancelable = false
            pControlPayment.show(childFragmentManager, null)


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Refreshes the list when notified. It is called at the end of each pack fetch and may also be
     * called through ShareGApplication.userSubscriptionListener. An empty or not-yet-created
     * adapter is skipped.
     */
    private var userSubscriptionListener = object : UserSubscriptionListener {
        override fun onSubscriptionUpdated(context: Context?) {
            if (adapter != null && adapter!!.itemCount > 0) {
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Fetches the pack list and rebuilds the adapter from scratch. It runs on first view creation,
     * on retry and after every completed purchase. isPbShow only chooses whether the network task
     * shows a progress indicator.
     */
    private fun inAppPurchaseItems(isPbShow: Boolean) {
        // The !! requires onCreateView to have bound the shimmer. A call after the view is
        // destroyed would throw here, before the request is built.
        mShimmerViewContainer!!.startShimmer()
        val jsonObject = JSONObject()
        try {
            // The type value is sent verbatim as the pack-group selector for
            // creditpacks/getByType.
            jsonObject.put("type", "SUBGIANTJUNE2022")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            jsonObject.toString()
        )
        // The callback registered next must be in place before execute, since the task reports
        // only through that listener.
        val api = NetWorkTaskAuthAPIViewModelFactory(
            "creditpacks/getByType",
            context,
            body,
            2,
            isPbShow
        ).newTask()
        api.setCallbackListener(object : CallBackListener {
            override fun callback(response: String?, error: ServerError?) {
                try {
                    // A response counts as success only when there is a body and no error object.
                    // Any other combination goes to the 401/402 check or the connection-error
                    // panel.
                    if (response != null && error == null) {
                        mShimmerViewContainer?.stopShimmer()
                        mShimmerViewContainer?.visibility = View.GONE
                        connectionError?.visibility = View.GONE
                        try {
                            // Decorations are removed one by one from index 0 until none are left.
                            // As written nothing here adds one back, so the list ends up with no
                            // decorations at all.
                            while ((recyclerView?.itemDecorationCount ?: 0) > 0) recyclerView?.removeItemDecorationAt(
                                0
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // The adapter receives this list while it is still empty and the loop
                        // below fills it afterwards. The adapter sees the new rows only because
                        // onSubscriptionUpdated calls notifyDataSetChanged at the end.
                        val inAppPurchaseLists = ArrayList<InAppPurchaseListItems>()
                        adapter = SubscriptionPurchaseAdapterCancel(
                            requireActivity(),
                            inAppPurchaseLists,
                            -1,
                            buyCreditsInAppListener
                        )
                        recyclerView?.adapter = adapter
                        // The body must be a JSON array of InAppPurchaseDatas. A parse error jumps
                        // to the outer catch with the shimmer already hidden and an empty adapter
                        // attached.
                        val datass = GsonUtils.getInstance()
                            .fromJson(response, Array<InAppPurchaseDatas>::class.java)

                        for (datas in datass) {
                            // Groups with a null or empty pack list are skipped. For example,
                            // groups holding 2, 0 and 3 packs yield 5 rows in response order.
                            if ((datas.inAppPurchasePackItems?.size ?: 0) > 0) {
                                if (datas.inAppPurchasePackItems != null) {
                                    for (items in datas.inAppPurchasePackItems!!) {
                                        inAppPurchaseLists.add(items)
                                        items.productId?.let { skuList.add(it) }
                                    }
                                }
                            }
                        }

                        // A detached fragment stops here with the rows loaded but not yet
                        // announced to the adapter.
                        if (activity == null) return
                        userSubscriptionListener.onSubscriptionUpdated(activity)

                    } else if ((error != null && error.responseCode == 401) || (error != null && error.responseCode == 402)) {
                        // A 401 or 402 replaces the SDK's main container with the Splash screen
                        // through the fragment manager held by ShareGApplication, instead of
                        // showing the retry panel. Nothing happens if the fragment is detached.
                        if (activity != null) {
                            val childFragmentManager =
                                (requireActivity().application as ShareGApplication).childFragmentManager
                            childFragmentManager?.beginTransaction()
                                ?.replace(R.id.shareg_main_container, Splash.getInstance(1))
                                ?.commit()
                        }
                    } else {
                        // Any other failure leaves the list as it was and shows the
                        // connection-error panel, whose retry tab calls inAppPurchaseItems(true).
                        mShimmerViewContainer?.stopShimmer()
                        mShimmerViewContainer?.visibility = View.GONE
                        connectionError?.visibility = View.VISIBLE

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        api.execute()
    }


    /**
     * Adapter callback for a pack tap. It logs the selection, stores the pack and starts the
     * purchase routing at once, with no separate confirm step in this class.
     */
    private val buyCreditsInAppListener: InAppPurchasePackListener = object : InAppPurchasePackListener {

        override fun onSelectedItem(pos: Int, buyCreditModel: InAppPurchasePackItems?) {
            try {
                val eventBody = Properties()
                val eventProperties = Properties()
                eventProperties.put("Build Type", "production")
                eventProperties.put("Version", ShareGApplication.version_2)
                eventProperties.put("User_key", ShareGApplication.uniqueID)
                // pos is zero-based from the adapter and the event reports it one-based, so the
                // first row is logged as pack 1.
                eventProperties.put("pack", pos + 1)
                eventProperties.put("pack_price", buyCreditModel?.amount)
                eventProperties.put("pack_name", buyCreditModel?.name)
                eventBody.put("Event Properties", eventProperties)
                eventBody.put("Event Description", "Change ${Constants.WIFI_TOKEN_NAME} Pack Selection")
                eventBody.put("Screen Name", "Subscription")
                UserInterface.addSegmentScreenProperties("Change ${Constants.WIFI_TOKEN_NAME} Pack Selection", eventBody)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The pack must be stored before buyCredits runs, because every step from here on
            // reads selectedCredits rather than a parameter.
            selectedCredits = buyCreditModel
            buyCredits()
        }
    }


    /**
     * First server step after a successful Stripe payment. It sends only paymentIntentId to
     * devices/confirmSubscription, and passes productId, subscriptionId, invoiceId and isStripe on
     * to purchasedItem only when the server reports success.
     */
    private fun updatePayment(
        paymentIntentId: String,
        productId: String,
        subscriptionId: String,
        invoiceId: String,
        isStripe: Boolean
    ) {
        // UserInterface.onMyPlansPage is called here and again at the start of purchasedItem, so
        // it runs twice on the success path.
        UserInterface.onMyPlansPage()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("paymentIntentId", paymentIntentId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The progress dialog opens before the request and stays up through purchasedItem on
        // success. Each failure branch below dismisses it first.
        showProgress("Processing...", activity)
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            jsonObject.toString()
        )
        val api = NetWorkTaskAuthAPIViewModelFactory(
            "devices/confirmSubscription",
            context,
            body,
            2,
            false
        ).newTask()
        api.setCallbackListener(object : CallBackListener {
            override fun callback(response: String?, error: ServerError?) {
                try {
                    if (response != null && error == null) {
                        // ResponseStatus is destructured by position: the first component is the
                        // success flag and the second is the message shown when it is false.
                        val (success, message) = Gson().fromJson(
                            response,
                            ResponseStatus::class.java
                        )
                        // On success the dialog stays open and subscriptionId, not the payment
                        // intent id, is what purchasedItem sends as transactionIdentifier.
                        if (success) {
                            purchasedItem(subscriptionId, productId, invoiceId, isStripe)
                        } else {
                            hideProgress()
                            UserInterface.showTransactionFailedDialog(message, requireContext())

                        }
                    } else {
                        hideProgress()

                        try {
                            val eventBody = Properties()
                            val eventProperties = Properties()
                            eventProperties.put("Build Type", "production")
                            eventProperties.put("Version", ShareGApplication.version_2)
                            eventProperties.put("User_key", ShareGApplication.uniqueID)
                            eventProperties.put("pack_price", selectedCredits?.amount)
                            eventProperties.put("pack_name", selectedCredits?.name)
                            eventBody.put("Event Properties", eventProperties)
                            eventBody.put("Error Message", error?.responseMessage)
                            eventBody.put("Event Description", "Subscribe Confirmation Failed")
                            eventBody.put("Screen Name", "Subscription")
                            UserInterface.addSegmentScreenProperties(
                                "Subscribe Confirmation Failed",
                                eventBody
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }


                        // A transport error without a message still opens the failure dialog, with
                        // an empty string as its text.
                        UserInterface.showTransactionFailedDialog(
                            error?.responseMessage ?: "",
                            requireContext()
                        )

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        api.execute()
    }


    /**
     * Second server step: it records the purchase with credits-plans/purchaseCredits, then on
     * success closes the progress dialog, shows the success dialog, updates the credits and
     * subscription state, and reloads the pack list.
     */
    private fun purchasedItem(
        orderId: String?,
        productId: String?,
        invoiceId: String?,
        isStripe: Boolean
    ) {
        UserInterface.onMyPlansPage()
        val jsonObject = JSONObject()
        try {
            // For a Stripe call (isStripe true, as every caller in this class passes) the body
            // carries fromStripe true, fromGooglePay false, the subscription id, the pack id and
            // the invoiceId. With false, invoiceId would be left out.
            jsonObject.put("fromStripe", isStripe)
            jsonObject.put("fromGooglePay", false)
            jsonObject.put("transactionIdentifier", orderId)
            jsonObject.put("packId", productId)
            if (isStripe) jsonObject.put("invoiceId", invoiceId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            jsonObject.toString()
        )
        val api = NetWorkTaskAuthAPIViewModelFactory(
            "credits-plans/purchaseCredits",
            context,
            body,
            2,
            false
        ).newTask()
        api.setCallbackListener(object : CallBackListener {
            override fun callback(response: String?, error: ServerError?) {
                try {
                    if (response != null && error == null) {
                        try {
                            // The progress dialog is closed and the success dialog opened before
                            // the body is parsed. If the body is not a JSON object, JSONObject
                            // throws, the rest of this block is skipped and the success dialog
                            // stays on screen.
                            hideProgress()

                            showPaymentDialog()
                            val jsonObject = JSONObject(response)
                            try {
                                // availableCredits is read twice: once as a double for the
                                // on-screen balance and once as a string for the people property.
                                if (jsonObject.has("availableCredits")) {
                                    UserInterface.updateCredits(
                                        activity, jsonObject.getDouble("availableCredits")
                                    )
                                    // record remaining credits as a people property
                                    val props = JSONObject()
                                    props.put(
                                        "Remaining ${Constants.WIFI_TOKEN_NAME}",
                                        jsonObject.getString("availableCredits")
                                    )
                                    UserInterface.addPeopleProperties(props)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }


                            try {
                                val eventBody = Properties()
                                val eventProperties = Properties()
                                eventProperties.put("Build Type", "production")
                                eventProperties.put("Version", ShareGApplication.version_2)
                                eventProperties.put("User_key", ShareGApplication.uniqueID)
                                eventProperties.put("pack_price", selectedCredits?.amount)
                                eventProperties.put("pack_name", selectedCredits?.name)
                                // The server's purchaseWifiToken wins when present. Otherwise the
                                // count falls back to the selected pack's wifiToken.
                                if (jsonObject.has("purchaseWifiToken")) {
                                    eventProperties.put(
                                        "${Constants.WIFI_TOKEN_NAME} Purchased",
                                        jsonObject.getString("purchaseWifiToken")
                                    )
                                } else {
                                    eventProperties.put(
                                        "${Constants.WIFI_TOKEN_NAME} Purchased",
                                        selectedCredits?.wifiToken
                                    )
                                }

                                eventBody.put("Event Properties", eventProperties)
                                eventBody.put("Event Description", "Subscribe Confirmation Screen")
                                eventBody.put("Screen Name", "Wallet Screen")
                                UserInterface.addSegmentScreenProperties(
                                    "Subscribe Confirmation Screen",
                                    eventBody
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }


                            try {
                                // UserInterface.subscriptionUpdate is called only when a pack is
                                // still selected. orderId falls back to an empty string.
                                if (selectedCredits != null) {


                                    UserInterface.subscriptionUpdate(
                                        requireActivity(),
                                        orderId ?: "",
                                        selectedCredits!!, isStripe
                                    )

                                }
                                // With the flag set, the next tap on a pack goes to the
                                // change-plan sheet instead of a new subscription. The subscribed
                                // pack id is updated only when the pack has ids.
                                ShareGApplication.isActiveSubscription = true
                                if (selectedCredits?.ids != null)
                                    ShareGApplication.subscribedPackId = selectedCredits?.ids!!

                                try {
                                    // MySubscriptionFragment.getMySubscriptionFragment may return
                                    // null, in which case nothing is refreshed. Exceptions from
                                    // the refresh are caught here so the pack reload below still
                                    // runs.
                                    MySubscriptionFragment.getMySubscriptionFragment()?.updateSubscriptionPlan()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }


                                // Reloads the packs without a progress indicator, which rebuilds
                                // the adapter so the rows can reflect the new subscription.
                                inAppPurchaseItems(false)
                                // update wallet fragment
                                HomeWalletFragment.homeWalletFragment?.updateMyPurchase()

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        // A failed purchase record closes the progress dialog, logs the server's
                        // message and shows it, or an empty string when there is none.
                        hideProgress()

                        try {
                            val eventBody = Properties()
                            val eventProperties = Properties()
                            eventProperties.put("Build Type", "production")
                            eventProperties.put("Version", ShareGApplication.version_2)
                            eventProperties.put("User_key", ShareGApplication.uniqueID)
                            eventProperties.put("pack_price", selectedCredits?.amount)
                            eventProperties.put("pack_name", selectedCredits?.name)
                            eventBody.put("Event Properties", eventProperties)
                            eventBody.put("Error Message", error?.responseMessage)
                            eventBody.put("Event Description", "Subscribe Confirmation Failed")
                            eventBody.put("Screen Name", "Subscription")
                            UserInterface.addSegmentScreenProperties(
                                "Subscribe Confirmation Failed",
                                eventBody
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }


                        UserInterface.showTransactionFailedDialog(
                            error?.responseMessage ?: "",
                            requireContext()
                        )


                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        api.execute()
    }


    /**
     * Creates and shows a non-cancellable dialog with the given message. It does nothing when
     * context is null or the dialog is already showing, so repeated calls never stack dialogs.
     */
    private fun showProgress(msg: String, context: Context?) {
        try {
            if (context != null && !isShowing()) {
                // Each call that passes the guard builds a new Dialog and overwrites the field.
                // hideProgress acts only on the most recent one.
                progressDialog = Dialog(context, R.style.CustomDialog)
                progressDialog!!.setContentView(R.layout.custom_progress_dialog)
                val colorDrawable = ColorDrawable(Color.TRANSPARENT)
                progressDialog!!.window!!.setBackgroundDrawable(colorDrawable)
                progressDialog!!.setCancelable(false)
                progressDialog!!.findViewById<TextView>(R.id.msg).text = msg
                progressDialog!!.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * True only while the stored dialog exists and is on screen. A dialog that was dismissed still
     * leaves the field non-null, but this returns false for it.
     */
    private fun isShowing(): Boolean {
        return progressDialog != null && progressDialog!!.isShowing
    }

    /**
     * Dismisses the stored dialog only if it is showing, so calling this twice, or before any
     * showProgress, is harmless.
     */
    private fun hideProgress() {
        try {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



}
