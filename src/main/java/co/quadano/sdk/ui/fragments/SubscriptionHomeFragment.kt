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

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.adapters.BuySubscriptionHomeAdapter
import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTaskAuthAPIViewModelFactory
import co.quadano.sdk.pojo.InAppPurchaseDatas
import co.quadano.sdk.pojo.InAppPurchaseHeader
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
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class SubscriptionHomeFragment : Fragment() {

    /**
     * Views are bound in onCreateView and stay null before it runs, so most uses go through a safe
     * call.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Tapping it reloads the pack list with isPbShow set to true.
     */
    private var retryTab: LinearLayout? = null
    /**
     * Made visible when the pack request fails for any reason other than 401 or 402, and hidden
     * again once a load succeeds.
     */
    private var connectionError: LinearLayout? = null
    /**
     * Starts disabled and not clickable; setBuyableValues enables it after the first non-null pack
     * tap, so buyCredits only runs once a pack has been chosen.
     */
    private var btnBuyCredits: Button? = null
    /**
     * Footer holding the buy button, hidden until a pack is selected.
     */
    private var footerLay: LinearLayout? = null
    private var ivProTip: ImageView? = null
    /**
     * Last 1-based pack position found for ShareGApplication.subscribedPackId in allPackIds;
     * written only by onSubscriptionUpdated.
     */
    private var purchasePack = 0
    /**
     * 1-based position of the tapped pack (adapter pos + 1), 0 until the first tap; sent as "pack"
     * in most analytics events.
     */
    private var selectedPos = 0
    /**
     * 1-based position, counting packs only and skipping headers, of the last pack flagged
     * mostPopular; stays 1 if no pack is flagged.
     */
    private var isMostPopular = 1
    /**
     * Pack currently chosen by the user; read by buyCredits, both payment callbacks and nearly
     * every analytics event, so it has to be set before a purchase starts.
     */
    private var selectedCredits: InAppPurchasePackItems? = null
    /**
     * Maps each pack's ids to its 1-based position among packs, e.g. packs p1 and p2 under one
     * header and p3 under another give {p1:1, p2:2, p3:3}.
     */
    private val allPackIds: HashMap<String, Int> = HashMap()
    /**
     * Play product ids of every loaded pack, in list order; used as the SKU query list in
     * loadAllSKUs.
     */
    private val skuList: MutableList<String> = ArrayList()
    /**
     * Created by setupBillingClient; null until then, which loadAllSKUs and acknowledgePurchase
     * check before use.
     */
    private var billingClient: BillingClient? = null
    private var mShimmerViewContainer: ShimmerFrameLayout? = null
    /**
     * Single progress dialog reused by showProgress and hideProgress; it stays open across both
     * server calls of a confirmation.
     */
    private var progressDialog: Dialog? = null
    /**
     * Built anew on each successful pack load; null before that, so onSubscriptionUpdated and
     * purchasedItem guard against it.
     */
    internal var adapter: BuySubscriptionHomeAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Receives every Play Billing purchase result for billingClient, set as its listener in
     * setupBillingClient. Only an OK result with a non-null list reaches handlePurchases; an
     * already-owned item is ignored, and a cancel or any other code is only logged to analytics
     * with the code and debug message.
     */
    private val purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, list ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                handlePurchases(list)
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // Already Purchased
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                //User Canceled
                try {
                    // Analytics events in this class share one shape: pack details go into a
                    // nested "Event Properties" object, description and screen name are added, and
                    // UserInterface.addSegmentScreenProperties sends it under the event name. The
                    // surrounding try/catch keeps a failing analytics call from stopping the
                    // purchase flow.
                    val properties = Properties()
                    val screenObject = Properties()
                    screenObject.put("Build Type", "production")
                    screenObject.put("Version", ShareGApplication.version_2)
                    screenObject.put("User_key", ShareGApplication.uniqueID)
                    screenObject.put("pack", selectedPos)
                    screenObject.put("resultCode", billingResult.responseCode)
                    screenObject.put("reason", billingResult.debugMessage)
                    screenObject.put("pack_price", selectedCredits?.amount)
                    screenObject.put("pack_name", selectedCredits?.name)
                    screenObject.put("productIdentifier", selectedCredits?.productId)
                    properties.put("Event Properties", screenObject)
                    properties.put(
                        "Event Description",
                        "User Canceled Google Play Subscription"
                    )
                    properties.put("Screen Name", "Buy Subscription")
                    UserInterface.addSegmentScreenProperties(
                        "User Canceled Subscription",
                        properties
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // Any code other than OK, ITEM_ALREADY_OWNED and USER_CANCELED lands here,
                // including OK with a null list; the debug message is kept as "reason".
                try {
                    val properties = Properties()
                    val screenObject = Properties()
                    screenObject.put("Build Type", "production")
                    screenObject.put("Version", ShareGApplication.version_2)
                    screenObject.put("User_key", ShareGApplication.uniqueID)
                    screenObject.put("pack", selectedPos)
                    screenObject.put("resultCode", billingResult.responseCode)
                    screenObject.put("reason", billingResult.debugMessage)
                    screenObject.put("pack_price", selectedCredits?.amount)
                    screenObject.put("pack_name", selectedCredits?.name)
                    screenObject.put("productIdentifier", selectedCredits?.productId)
                    properties.put("Event Properties", screenObject)
                    properties.put(
                        "Event Description",
                        "Failed Google Play Subscription"
                    )
                    properties.put("Screen Name", "Buy Subscription")
                    UserInterface.addSegmentScreenProperties(
                        "Failed Google Play Subscription",
                        properties
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    /**
     * Connects Play Billing for a single product and, once connected, starts its purchase through
     * loadAllSKUs. Each call builds a new client and replaces billingClient.
     */
    private fun setupBillingClient(productId: String) {
        try {
            // enablePendingPurchases lets the library deliver PENDING purchases, which
            // handlePurchases handles; purchase results go to purchasesUpdatedListener.
            billingClient = BillingClient.newBuilder(requireContext())
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build()

            // startConnection is asynchronous, so loadAllSKUs runs from the setup callback rather
            // than right after this call; before setup finishes the client would not be ready. A
            // non-OK setup result does nothing.
            billingClient?.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    val responseCode = billingResult.responseCode
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        loadAllSKUs(productId)
                    }
                }

                // Only a toast is shown on disconnect; no reconnection is attempted here.
                override fun onBillingServiceDisconnected() {
                    UserInterface.showFailedToast(
                        context,
                        "Billing Service disconnected"
                    )
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Queries subscription details for every id in skuList and launches the Play purchase sheet
     * for the one equal to productId. Three outcomes: a client that is not ready logs a failure
     * and toasts, unsupported subscriptions show an update-Play-Store toast, otherwise the async
     * query runs.
     */
    private fun loadAllSKUs(productId: String) {
        if (billingClient != null && billingClient!!.isReady) {
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.SUBS)
                .build()
            // The query runs only when the SUBSCRIPTIONS feature check returns OK; a null result,
            // from a null client, is treated as unsupported.
            val subscriptionsSupported = billingClient?.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
            if (subscriptionsSupported != null && subscriptionsSupported.responseCode == BillingClient.BillingResponseCode.OK) {
                billingClient?.querySkuDetailsAsync(
                    params
                ) { billingResult, skuDetailsList ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // The list is asserted non-null when the code is OK. An empty list, or one
                        // with no matching sku, launches nothing and shows the user no message.
                        if (skuDetailsList!!.isNotEmpty()) {
                            for (skuDetail in skuDetailsList) {
                                // Matching is by exact sku string, so productId has to be one of
                                // the ids collected into skuList from the pack response.
                                if (skuDetail.sku == productId) {
                                    val flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetail).build()
                                    billingClient?.launchBillingFlow(
                                        requireActivity(),
                                        flowParams
                                    )
                                }
                            }
                        }
                    }
                }
            } else {
                // Shown when the feature check fails or returns null; nothing is logged to
                // analytics on this branch.
                UserInterface.showFailedToast(
                    context,
                    "Sorry Subscription not Supported. Please Update Play Store"
                )
            }
        } else {
            // Reached when setupBillingClient has not run or the connection is not ready; logs
            // "Billing Client not ready" as the reason, then toasts the same text.
            try {
                val properties = Properties()
                val screenObject = Properties()
                screenObject.put("Build Type", "production")
                screenObject.put("Version", ShareGApplication.version_2)
                screenObject.put("User_key", ShareGApplication.uniqueID)
                screenObject.put("pack", selectedPos)
                screenObject.put("reason", "Billing Client not ready")
                screenObject.put("pack_price", selectedCredits?.amount)
                screenObject.put("pack_name", selectedCredits?.name)
                screenObject.put("productIdentifier", selectedCredits?.productId)
                properties.put("Event Properties", screenObject)
                properties.put("Event Description", "Failed Google Play Subscription")
                properties.put("Screen Name", "Buy Subscription")
                UserInterface.addSegmentScreenProperties("Failed Google Play Subscription", properties)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            UserInterface.showFailedToast(context, "Billing Client not ready")
        }

    }

    private fun handlePurchases(purchases: MutableList<Purchase>) {
        // Checks each returned purchase against selectedCredits.productId; purchases for other
        // products, and all purchases when selectedCredits is null, fall through every branch
        // untouched. Per matching purchase, PURCHASED is signature-checked then acknowledged,
        // while PENDING and UNSPECIFIED_STATE are logged and toasted.
        for (purchase in purchases) {
            //if item is purchased
            if (purchase.skus.contains(selectedCredits?.productId) && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                // A bad signature logs the event, toasts and returns, so purchases later in the
                // list are not looked at in this call.
                if (!verifyValidSignature(purchase.originalJson, purchase.signature)) {
                    // Invalid purchase
                    // show error to user
                    try {
                        // Unlike the other Play events, this one is filed with event description
                        // "Buy Subscription" and screen name "Wallet Screen".
                        val properties = Properties()
                        val screenObject = Properties()
                        screenObject.put("Build Type", "production")
                        screenObject.put("Version", ShareGApplication.version_2)
                        screenObject.put("User_key", ShareGApplication.uniqueID)
                        screenObject.put("pack", selectedPos)
                        screenObject.put("reason", "invalid Purchase")
                        screenObject.put("pack_price", selectedCredits?.amount)
                        screenObject.put("pack_name", selectedCredits?.name)
                        screenObject.put("productIdentifier", selectedCredits?.productId)
                        properties.put("Event Properties", screenObject)
                        properties.put("Event Description", "Buy Subscription")
                        properties.put("Screen Name", "Wallet Screen")
                        UserInterface.addSegmentScreenProperties(
                            "Failed Google Play Subscription",
                            properties
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    UserInterface.showFailedToast(
                        context,
                        "Invalid Purchase"
                    )
                    return
                }
                // Already-acknowledged purchases are skipped, so a repeated delivery of the same
                // purchase is not acknowledged twice.
                if (!purchase.isAcknowledged) {
                    acknowledgePurchase(purchase)
                }
            } else if (purchase.skus.contains(selectedCredits?.productId) && purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                //Here you can explain your user that his payment is pending
                try {
                    // A pending purchase logs its order id, purchase time and state and asks the
                    // user to finish the transaction; nothing is acknowledged for it in this call.
                    val properties = Properties()
                    val screenObject = Properties()
                    screenObject.put("Build Type", "production")
                    screenObject.put("Version", ShareGApplication.version_2)
                    screenObject.put("User_key", ShareGApplication.uniqueID)
                    screenObject.put("pack", selectedPos)
                    screenObject.put("pack_price", selectedCredits?.amount)
                    screenObject.put("pack_name", selectedCredits?.name)
                    screenObject.put("productIdentifier", selectedCredits?.productId)
                    screenObject.put("transactionIdentifier", purchase.orderId)
                    screenObject.put("transactionDate", purchase.purchaseTime)
                    screenObject.put("purchaseState", purchase.purchaseState)
                    properties.put("Event Properties", screenObject)
                    properties.put(
                        "Event Description",
                        "Pending Google Play Subscription"
                    )
                    properties.put(
                        "Screen Name",
                        "Buy Subscription"
                    )
                    UserInterface.addSegmentScreenProperties(
                        "Pending Google Play Subscription",
                        properties
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                UserInterface.showToast(
                    context, "Purchase is Pending. Please complete Transaction"
                )
            } else if (purchase.skus.contains(selectedCredits?.productId) && purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                // An unknown state is reported as a failed subscription with reason "Purchase
                // Status Unknown".
                try {
                    val properties = Properties()
                    val screenObject = Properties()
                    screenObject.put("Build Type", "production")
                    screenObject.put("Version", ShareGApplication.version_2)
                    screenObject.put("User_key", ShareGApplication.uniqueID)
                    screenObject.put("pack", selectedPos)
                    screenObject.put("reason", "Purchase Status Unknown")
                    screenObject.put("pack_price", selectedCredits?.amount)
                    screenObject.put("pack_name", selectedCredits?.name)
                    screenObject.put("productIdentifier", selectedCredits?.productId)
                    properties.put("Event Properties", screenObject)
                    properties.put(
                        "Event Description",
                        "Failed Google Play Subscription"
                    )
                    properties.put(
                        "Screen Name",
                        "Buy Subscription"
                    )
                    UserInterface.addSegmentScreenProperties(
                        "Failed Google Play Subscription",
                        properties
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Unlike the pending branch, this uses the failure toast.
                UserInterface.showFailedToast(
                    context,
                    "Purchase Status Unknown"
                )
            }

        }
    }

    /**
     * Returns true only when Security.verifyPurchase accepts the signature over signedData, the
     * purchase's original JSON, with the embedded key; an IOException from it counts as invalid.
     */
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        return try {
            val base64Key =
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoynZWMUvWM9On92K1E1QiljHGkIWPmZUt8YTGYDVrc8mtbZmGbQSBOIMNjdmuWEN/DAuDUjqnVOvjmkO2y9X7/W76XrKU9KGvRXyIQHS50B5aNSFN8qr+E8LPnGtWzPNVNT/A0mJK8hMg8BsNk3AuXq026wMB7m3Y7eLimh0qKZrMA5YeNf6xD+CwAhOA7TdRQ257gQa0OXnr3DWYD30h1SOjFO6XIEeBLuXbfIZUKjFqYLXkAxr7D/j/xjC84AZkJ3CBNwFycVtxJqKZgIWiPf0mWDqM01fymt687Xgq8TTSrgzIqT+Ilm5djDqQkRwDuRI/vtR0IlcfMkZhHmPSwIDAQAB"
            Security.verifyPurchase(base64Key, signedData, signature)
        } catch (e: IOException) {
            false
        }

    }

    /**
     * Sends the purchase token to Play to acknowledge it, then only records the outcome: success
     * logs the full purchase details, and any other code logs the code and debug message. Nothing
     * happens when billingClient is null, and this path makes no server confirmation call.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        val acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        if (billingClient != null) {
            billingClient?.acknowledgePurchase(
                acknowledgePurchaseParams
            ) { billingResult ->
                val resultCode = billingResult.responseCode
                val debugMessage = billingResult.debugMessage
                if (resultCode == BillingClient.BillingResponseCode.OK) {
                    try {
                        val properties = Properties()
                        val screenObject = Properties()
                        screenObject.put("Build Type", "production")
                        screenObject.put("Version", ShareGApplication.version_2)
                        screenObject.put("User_key", ShareGApplication.uniqueID)
                        screenObject.put("pack", selectedPos)
                        screenObject.put("resultCode", resultCode)
                        screenObject.put("pack_price", selectedCredits?.amount)
                        screenObject.put("pack_name", selectedCredits?.name)
                        screenObject.put("productIdentifier", selectedCredits?.productId)
                        screenObject.put("transactionIdentifier", purchase.orderId)
                        screenObject.put("transactionDate", purchase.purchaseTime)
                        screenObject.put("purchaseState", purchase.purchaseState)
                        screenObject.put("originalJson", purchase.originalJson)
                        screenObject.put("purchaseToken", purchase.purchaseToken)
                        screenObject.put("developerPayload", purchase.developerPayload)
                        properties.put("Event Properties", screenObject)
                        properties.put(
                            "Event Description",
                            "Success Google Play Subscription"
                        )
                        properties.put(
                            "Screen Name",
                            "Buy Subscription"
                        )
                        UserInterface.addSegmentScreenProperties(
                            "Success Google Play Subscription",
                            properties
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    //Handle fail
                    try {
                        val properties = Properties()
                        val screenObject = Properties()
                        screenObject.put("Build Type", "production")
                        screenObject.put("Version", ShareGApplication.version_2)
                        screenObject.put("User_key", ShareGApplication.uniqueID)
                        screenObject.put("pack", selectedPos)
                        screenObject.put("resultCode", resultCode)
                        screenObject.put("reason", debugMessage)
                        screenObject.put("pack_price", selectedCredits?.amount)
                        screenObject.put("pack_name", selectedCredits?.name)
                        screenObject.put("productIdentifier", selectedCredits?.productId)
                        properties.put("Event Properties", screenObject)
                        properties.put(
                            "Event Description",
                            "Failed Google Play Subscription"
                        )
                        properties.put(
                            "Screen Name",
                            "Buy Subscription"
                        )
                        UserInterface.addSegmentScreenProperties(
                            "Failed Google Play Subscription",
                            properties
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

            }
        }
    }

    /**
     * Shows the final success dialog after purchaseCredits succeeds. It is non-cancelable, so only
     * Done closes it, and Done then calls UserInterface.checkNotificationPermission. Any failure
     * while building it, such as requireContext on a detached fragment, is caught and no dialog
     * appears.
     */
    private fun showPaymentDialog() {
        try {
            // The view is inflated with no parent because the dialog takes it through
            // setContentView.
            val mDialog = Dialog(requireContext(), R.style.CustomDialog)
            val inflater =
                requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val v = inflater.inflate(R.layout.stripe_payment_response, null, false)
            val textView = v.findViewById<TextView>(R.id.payment_title)
            val imageView = v.findViewById<ImageView>(R.id.status_icon)
            val statusBg = v.findViewById<LinearLayout>(R.id.status_bg)
            val done = v.findViewById<Button>(R.id.done)
            mDialog.setContentView(v)
            mDialog.setCancelable(false)
            // A transparent window background leaves only the layout's own shape visible instead
            // of the default dialog frame.
            val back = ColorDrawable(Color.TRANSPARENT)
            mDialog.window?.setBackgroundDrawable(back)
            val progress = ResourcesCompat.getDrawable(resources, R.drawable.animated_check, null)
            // The cast requires R.drawable.animated_check to be an animated vector drawable;
            // start() runs its animation after it is set on the image.
            val progress1 = progress as AnimatedVectorDrawable
            imageView.setImageDrawable(progress1)
            progress1.start()
            textView.text = "Your payment was successful!"
            statusBg.background = ResourcesCompat.getDrawable(resources, R.drawable.circle_green_bg, null)
            done.setOnClickListener {
                mDialog.dismiss()
                UserInterface.checkNotificationPermission()
            }
            mDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Handles the buy button, picking by subscription state the same three cases that
     * setBuyableValues labels: SUBSCRIBE opens the Stripe payment dialog, MANAGE opens
     * MySubscriptionFragment, CHANGE opens the change-subscription sheet.
     */
    private fun buyCredits() {
        try {
            // Without an active subscription, UserInterface.isPurchaseTimeUpdate decides from the
            // stored last purchase time, which paymentCompleteListener writes; the default 0
            // covers a user with no stored purchase.
            if (!ShareGApplication.isActiveSubscription) {
                val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
                val lastInAppPurchaseTime =
                    preferences.getLong("last_in_app_purchase_time", 0)
                if (UserInterface.isPurchaseTimeUpdate(lastInAppPurchaseTime)) {
                    try {
                        val properties = Properties()
                        val screenObject = Properties()
                        screenObject.put("Build Type", "production")
                        screenObject.put("Version", ShareGApplication.version_2)
                        screenObject.put("User_key", ShareGApplication.uniqueID)
                        screenObject.put("pack", selectedPos)
                        screenObject.put("pack_price", selectedCredits?.amount)
                        screenObject.put("pack_name", selectedCredits?.name)
                        screenObject.put("productIdentifier", selectedCredits?.productId)
                        properties.put("Event Properties", screenObject)
                        properties.put(
                            "Event Description",
                            "Clicked Subscribe Button"
                        )
                        properties.put(
                            "Screen Name",
                            "Buy Subscription"
                        )
                        UserInterface.addSegmentScreenProperties(
                            "Clicked Subscribe Button",
                            properties
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // The pack and the completion listener are published on ShareGApplication
                    // before the dialog is shown; paymentCompleteListener sets both back to null
                    // once it receives a subscription object.
                    ShareGApplication.selectedSubscribePack = selectedCredits
                    ShareGApplication.subscribeReceipt = paymentCompleteListener
                    val stripePayment = StripeSubscribePayment()
                    // Non-cancelable, so back press or an outside tap does not dismiss the payment
                    // dialog.
                    stripePayment.isCancelable = false
                    stripePayment.show(childFragmentManager, null)
                } else {
                    // Inside the throttle window the purchase is refused with an alert.
                    UserInterface.showUnableOKAlert(
                        activity,
                        "You are not allowed to make frequent purchases. Please try after sometime!",
                        false,
                        null
                    )
                }
            } else {
                // When the selected pack is the one already subscribed, MySubscriptionFragment is
                // added over wallet_frame through the application's fragment manager with
                // back-stack name "wallet". commitAllowingStateLoss lets the commit go through
                // even after state has been saved.
                if (ShareGApplication.subscribedPackId == selectedCredits!!.ids) {
                    ((requireActivity().application) as ShareGApplication).childFragmentManager?.beginTransaction()
                        ?.add(
                            R.id.wallet_frame,
                            MySubscriptionFragment.newInstance(null)
                        )
                        ?.addToBackStack("wallet")?.commitAllowingStateLoss()
                } else {
                    // Switching plans needs the current plan; without ShareGApplication.activePlan
                    // the tap does nothing.
                    if (ShareGApplication.activePlan != null)
                        changeSubscriptionBottomSheet(
                            ShareGApplication.activePlan,
                            selectedCredits
                        )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Opens the change-plan bottom sheet for the current plan and the new pack, under the same
     * throttle as a new purchase. Its callback either confirms the change through updatePayment or
     * shows the Stripe error; this path does not write last_in_app_purchase_time.
     */
    private fun changeSubscriptionBottomSheet(
        myPlan: MyPlan?,
        selectedPack: InAppPurchasePackItems?
    ) {
        try {
            val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
            val lastInAppPurchaseTime =
                preferences.getLong("last_in_app_purchase_time", 0)
            // Same stored time and check as in buyCredits.
            if (UserInterface.isPurchaseTimeUpdate(lastInAppPurchaseTime)) {
                val fragment = ChangeSubscriptionBottomSheetFragment.newInstance(
                    myPlan,
                    selectedPack,
                    object : ChangeSubscriptionBottomSheetFragment.CallBack {
                        override fun onClick(changeSubscriptionResponse: ChangeSubscriptionResponse) {
                            // The callback may arrive after the fragment is detached; returning
                            // then keeps requireContext below from throwing.
                            if (activity == null || myPlan == null) return

                            // A returned subscription means the change went through; its "reason"
                            // field carries the Stripe error message, which is null unless the
                            // response also has an error.
                            if (changeSubscriptionResponse.subscription != null) {
                                try {
                                    val properties = Properties()
                                    val screenObject = Properties()
                                    screenObject.put("Build Type", "production")
                                    screenObject.put("Version", ShareGApplication.version_2)
                                    screenObject.put("User_key", ShareGApplication.uniqueID)
                                    screenObject.put("pack_price", selectedCredits?.amount)
                                    screenObject.put("pack_name", selectedCredits?.name)
                                    screenObject.put("productIdentifier", selectedCredits?.productId)
                                    screenObject.put(
                                        "reason",
                                        changeSubscriptionResponse.stripeError?.errorMsg
                                    )
                                    properties.put("Event Properties", screenObject)
                                    properties.put(
                                        "Event Description",
                                        "Stripe Change Subscription Success"
                                    )
                                    properties.put(
                                        "Screen Name",
                                        "Buy Subscription"
                                    )
                                    UserInterface.addSegmentScreenProperties(
                                        "Stripe Change Subscription Success",
                                        properties
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                // Confirms the new plan as a Stripe purchase; the !! asserts that
                                // id, subscriptionId and invoiceId are all present.
                                if (selectedCredits != null && selectedCredits!!.ids != null) {
                                    updatePayment(
                                        changeSubscriptionResponse.subscription?.id!!,
                                        selectedCredits!!.ids,
                                        changeSubscriptionResponse.subscription.subscriptionId!!,
                                        changeSubscriptionResponse.subscription.invoiceId!!,
                                        true
                                    )
                                }
                            } else if (changeSubscriptionResponse.stripeError != null) {
                                // No subscription but an error: the error message is logged and
                                // shown in the failure dialog. When both are null nothing happens.
                                try {
                                    val properties = Properties()
                                    val screenObject = Properties()
                                    screenObject.put("Build Type", "production")
                                    screenObject.put("Version", ShareGApplication.version_2)
                                    screenObject.put("User_key", ShareGApplication.uniqueID)
                                    screenObject.put("pack_price", selectedCredits?.amount)
                                    screenObject.put("pack_name", selectedCredits?.name)
                                    screenObject.put("productIdentifier", selectedCredits?.productId)
                                    screenObject.put(
                                        "reason",
                                        changeSubscriptionResponse.stripeError?.errorMsg
                                    )
                                    properties.put("Event Properties", screenObject)
                                    properties.put(
                                        "Event Description",
                                        "Stripe Change Subscription Failed"
                                    )
                                    properties.put(
                                        "Screen Name",
                                        "Buy Subscription"
                                    )
                                    UserInterface.addSegmentScreenProperties(
                                        "Stripe Change Subscription Failed",
                                        properties
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                UserInterface.showTransactionFailedDialog(
                                    changeSubscriptionResponse.stripeError?.errorMsg,
                                    requireContext()
                                )
                            }
                        }
                    })
                // Non-cancelable, and shown in this fragment's child manager, so it is tied to
                // this fragment.
                fragment.isCancelable = false
                fragment.show(childFragmentManager, null)
            } else {
                UserInterface.showUnableOKAlert(
                    activity,
                    "You are not allowed to make frequent purchases. Please try after sometime!",
                    false,
                    null
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Completion callback published through ShareGApplication.subscribeReceipt before the Stripe
     * dialog is shown. Three outcomes: no subscription object, a subscription whose status is not
     * "succeeded", or success, which stores the purchase time and starts server confirmation.
     */
    var paymentCompleteListener: SubscriptionCompleteListener =
        object : SubscriptionCompleteListener {
            override fun onSubscribeData(subscriptionReceipt: StripeSubscriptionResponse?) {
                try {
                    val subscription = subscriptionReceipt?.subscription
                    // Checked before any UI work because requireContext below throws once the
                    // fragment is detached.
                    if (activity == null) return

                    // No subscription object at all is treated as a failed payment; the statics
                    // set in buyCredits are left in place on this path.
                    if (subscription == null)
                    //payment failed
                    {
                        UserInterface.showTransactionFailedDialog(
                            "Your payment was failed!",
                            requireContext()
                        )
                        try {
                            val properties = Properties()
                            val screenObject = Properties()
                            screenObject.put("Build Type", "production")
                            screenObject.put("Version", ShareGApplication.version_2)
                            screenObject.put("User_key", ShareGApplication.uniqueID)
                            screenObject.put("pack", selectedPos)
                            screenObject.put("pack_price", selectedCredits?.amount)
                            screenObject.put("pack_name", selectedCredits?.name)
                            // selectedCredits!! throws when no pack is set; the inner catch then
                            // drops only this event, not the failure dialog already shown.
                            screenObject.put("productIdentifier", selectedCredits!!.productId)
                            screenObject.put(
                                "reason",
                                subscriptionReceipt?.stripeError?.errorMsg
                            )
                            properties.put("Event Properties", screenObject)
                            properties.put(
                                "Event Description",
                                "Buy Subscription"
                            )
                            properties.put("Screen Name", "Home Screen")
                            UserInterface.addSegmentScreenProperties(
                                "Stripe Subscription Failed",
                                properties
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        return
                    }

                    // Cleared once a subscription object exists, whatever its status.
                    ShareGApplication.selectedSubscribePack = null
                    ShareGApplication.subscribeReceipt = null

                    val properties = Properties()
                    // Only the exact status "succeeded" continues; any other value, including
                    // null, shows the failure dialog, preferring the Stripe error text over the
                    // generic message.
                    if (!subscription.status.equals("succeeded")) {
                        UserInterface.showTransactionFailedDialog(
                            subscriptionReceipt?.stripeError?.errorMsg ?: "Your payment was failed!",
                            requireContext()
                        )
                        try {
                            val screenObject = Properties()
                            screenObject.put("Build Type", "production")
                            screenObject.put("Version", ShareGApplication.version_2)
                            screenObject.put("User_key", ShareGApplication.uniqueID)
                            screenObject.put("pack", selectedPos)
                            screenObject.put("pack_price", selectedCredits?.amount)
                            screenObject.put("pack_name", selectedCredits?.name)
                            screenObject.put("transactionIdentifier", subscription.id)
                            screenObject.put("productIdentifier", selectedCredits!!.productId)
                            screenObject.put("transactionDate", subscription.created)
                            screenObject.put("planState", subscription.status)

                            properties.put("Event Properties", screenObject)
                            properties.put("Event Description", "Subscribe Failed")
                            properties.put(
                                "Screen Name",
                                "Buy Subscription"
                            )
                            UserInterface.addSegmentScreenProperties(
                                "Stripe Subscription Failed",
                                properties
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        return
                    }
                    try {
                        val screenObject = Properties()
                        screenObject.put("Build Type", "production")
                        screenObject.put("Version", ShareGApplication.version_2)
                        screenObject.put("User_key", ShareGApplication.uniqueID)
                        screenObject.put("pack", selectedPos)
                        screenObject.put("pack_price", selectedCredits?.amount)
                        screenObject.put("pack_name", selectedCredits?.name)
                        screenObject.put("transactionIdentifier", subscription.id)
                        screenObject.put("productIdentifier", selectedCredits!!.productId)
                        screenObject.put("transactionDate", subscription.created)
                        screenObject.put("planState", subscription.status)
                        screenObject.put(
                            Constants.WIFI_TOKEN_NAME + " Purchased",
                            selectedCredits!!.wifiToken
                        )
                        // The discounted amount and promo code are added only when the receipt
                        // says a promo was applied.
                        if (subscriptionReceipt!!.promoApplied) {
                            screenObject.put(
                                "amountWithDiscount",
                                subscriptionReceipt.amountWithDiscount
                            )
                            screenObject.put("Promo applied", subscriptionReceipt.promoCode)
                        }

                        properties.put("Event Properties", screenObject)
                        properties.put("Event Description", "Subscription Success")
                        properties.put(
                            "Screen Name",
                            "Buy Subscription"
                        )
                        UserInterface.addSegmentScreenProperties(
                            "Stripe Subscription Success",
                            properties
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        try {
                            // Stores now as last_in_app_purchase_time, which the throttle check in
                            // buyCredits and changeSubscriptionBottomSheet reads; it is written
                            // before server confirmation, so it is set even if confirmation later
                            // fails.
                            val preferences =
                                PreferenceManager.getDefaultSharedPreferences(
                                    requireActivity()
                                )
                            val currentTime = Calendar.getInstance()
                            val editor = preferences.edit()
                            editor.putLong(
                                "last_in_app_purchase_time",
                                currentTime.timeInMillis
                            )
                            editor.apply()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // Hands the subscription to updatePayment: its id becomes paymentIntentId,
                        // and after confirmation subscriptionId and invoiceId go on to
                        // purchasedItem, with the pack's ids sent as packId.
                        if (selectedCredits != null && selectedCredits!!.ids != null) {
                            updatePayment(
                                subscription.id!!,
                                selectedCredits!!.ids,
                                subscription.subscriptionId!!,
                                subscription.invoiceId!!,
                                true
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }

    /**
     * Chooses which pack the adapter highlights; it runs after every pack load and through
     * ShareGApplication.userSubscriptionHomeListener. Positions are 1-based pack counts from
     * allPackIds, and the result is handed to adapter.selectedPos as computed.
     */
    private val userSubscriptionListener = object : UserSubscriptionListener {
        override fun onSubscriptionUpdated(context: Context?) {
            if (adapter != null && adapter!!.itemCount > 0) {
                // -1 means no subscribed pack is on screen, e.g. no subscription or an id missing
                // from allPackIds.
                var newPosition = -1
                if (allPackIds.containsKey(ShareGApplication.subscribedPackId)) {
                    purchasePack = allPackIds[ShareGApplication.subscribedPackId]!!
                    newPosition = purchasePack
                }
                // If the subscribed pack is not the most popular one, the most popular is
                // highlighted. With packs {p1:1, p2:2, p3:3} and p2 most popular, subscribing to
                // p3 gives newPosition 3, not 2, so selectedPos = 2; no subscription gives -1,
                // also 2.
                if (newPosition != isMostPopular) {
                    adapter!!.selectedPos = isMostPopular
                } else {
                    // When the subscribed pack is also the most popular, another value is chosen:
                    // position 2 gives selectedPos 1, position 1 gives 2, and position 3 gives 2
                    // (3 - 1).
                    if (newPosition == 1) {
                        adapter!!.selectedPos = 2
                    } else if (newPosition == 2) {
                        adapter!!.selectedPos = 1
                    } else {
                        adapter!!.selectedPos = newPosition - 1
                    }
                }
                // The adapter was built on an empty list that was filled afterwards, so this
                // refresh is what first shows the loaded packs.
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Adapter callback for a pack tap. The event logs pos + 1 as "pack", matching selectedPos; a
     * null model still clears selectedCredits but leaves the footer and button as they were.
     */
    private val buyCreditsInAppListener = object : InAppPurchasePackListener {
        override fun onSelectedItem(pos: Int, buyCreditModel: InAppPurchasePackItems?) {
            try {
                val properties = Properties()
                val screenObject = Properties()
                screenObject.put("Build Type", "production")
                screenObject.put("Version", ShareGApplication.version_2)
                screenObject.put("User_key", ShareGApplication.uniqueID)
                screenObject.put("pack", pos + 1)
                screenObject.put("pack_price", buyCreditModel?.amount)
                screenObject.put("pack_name", buyCreditModel?.name)
                properties.put("Event Properties", screenObject)
                properties.put(
                    "Event Description",
                    "Change " + Constants.WIFI_TOKEN_NAME + " Pack Selection"
                )
                properties.put("Screen Name", "Buy Subscription")
                UserInterface.addSegmentScreenProperties(
                    "Change " + Constants.WIFI_TOKEN_NAME + " Pack Selection",
                    properties
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Stored 1-based: the first pack, pos 0, becomes 1.
            selectedPos = pos + 1
            selectedCredits = buyCreditModel
            if (buyCreditModel != null)
                setBuyableValues(buyCreditModel)
        }
    }

    /**
     * Binds views, hides the footer, disables the buy button and starts the first pack load. The
     * load callback and the buy flow use these fields, so binding comes before inAppPurchaseItems
     * is called.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.subscription_main, container, false)
        recyclerView = v.findViewById(R.id.recycler_view)
        retryTab = v.findViewById(R.id.retry_tab)
        connectionError = v.findViewById(R.id.connection_error)
        btnBuyCredits = v.findViewById(R.id.btn_buy_credits)
        footerLay = v.findViewById(R.id.footer_lay)
        ivProTip = v.findViewById(R.id.pro_tip)
        mShimmerViewContainer = v.findViewById(R.id.shimmer_view_container)
        footerLay?.visibility = View.GONE
        inAppPurchaseItems(false)

        // Stays disabled until setBuyableValues runs for a tapped pack.
        btnBuyCredits?.isClickable = false
        btnBuyCredits?.isEnabled = false

        // Registers this fragment's listener on the application so code elsewhere can trigger
        // onSubscriptionUpdated; the assignment replaces any earlier registration.
        ShareGApplication.userSubscriptionHomeListener = userSubscriptionListener

        btnBuyCredits?.setOnClickListener {
            buyCredits()
        }


        // Retry reloads with isPbShow true, while the first load in onCreateView passes false.
        retryTab?.setOnClickListener {
            inAppPurchaseItems(true)
        }

        return v
    }

    /**
     * Posts a fixed type to creditpacks/getByType and, on success, rebuilds the grid from the
     * response. A 401 or 402 swaps the screen to Splash, and any other failure shows the
     * connection error. isPbShow is only handed to the request factory.
     */
    private fun inAppPurchaseItems(isPbShow: Boolean) {
        // The shimmer runs until the callback stops it in the success or generic error branch; the
        // 401/402 branch does not stop it.
        mShimmerViewContainer!!.startShimmer()
        val jsonObject = JSONObject()
        try {
            // Request body is {"type": <fixed string>}; a failure building it is printed and an
            // empty object is sent.
            jsonObject.put("type", "SUBGIANTJUNE2022")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val jsonBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            jsonObject.toString()
        )
        val viewModel = NetWorkTaskAuthAPIViewModelFactory(
            "creditpacks/getByType",
            context,
            jsonBody,
            2,
            isPbShow
        )
        val getDeviceConfigs =
            viewModel.newTask()
        getDeviceConfigs.setCallbackListener(object : CallBackListener {
            override fun callback(responseBody: String?, data: ServerError?) {
                // Success needs both a body and no ServerError; anything else goes to the error
                // branch.
                if (responseBody != null && data == null) {
                    try {
                        mShimmerViewContainer?.stopShimmer()
                        mShimmerViewContainer?.visibility = View.GONE
                        connectionError?.visibility = View.GONE
                        // items is shared by the adapter and the span lookup, so filling it below
                        // changes what both see.
                        val items = ArrayList<InAppPurchaseListItems>()
                        adapter = BuySubscriptionHomeAdapter(
                            requireActivity(),
                            items, -1, buyCreditsInAppListener
                        )
                        recyclerView?.adapter = adapter

                        // Three columns. Headers span all three and packs one each; e.g. a header
                        // then four packs lay out as a full-width header row, a row of three packs
                        // and a row with one.
                        val gridLayoutManager = GridLayoutManager(this@SubscriptionHomeFragment.activity, 3)
                        // Headers take the whole row, packs one column each
                        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                            override fun getSpanSize(position: Int): Int {
                                return if (items[position] is InAppPurchaseHeader) 3 else 1
                            }
                        })
                        recyclerView?.layoutManager = gridLayoutManager

                        // The response is a JSON array of groups, each with an optional title and
                        // subtitle and a list of packs.
                        val inAppPurchaseDataList = GsonUtils.getInstance()
                            .fromJson(
                                responseBody,
                                Array<InAppPurchaseDatas>::class.java
                            )
                        var i = 0
                        for (inAppPurchaseDatas in inAppPurchaseDataList) {
                            // Groups with an empty pack list are skipped, header included. A null
                            // list fails the !! and ends the parse through the outer catch,
                            // keeping the items added so far.
                            if (inAppPurchaseDatas.inAppPurchasePackItems?.size!! > 0) {
                                // A group without a title adds its packs with no header row.
                                if (inAppPurchaseDatas.title != null)
                                    items.add(
                                        InAppPurchaseHeader(
                                            inAppPurchaseDatas.title,
                                            inAppPurchaseDatas.subTitle
                                        )
                                    )

                                // i counts packs across all groups, not list rows, so allPackIds
                                // and isMostPopular exclude headers; e.g. header, A, B, header, C
                                // gives A=1, B=2, C=3 while their list indices are 1, 2 and 4.
                                for (inAppPurchasePackItems in inAppPurchaseDatas.inAppPurchasePackItems!!) {
                                    items.add(inAppPurchasePackItems)
                                    i++
                                    allPackIds[inAppPurchasePackItems.ids!!] = i
                                    // Neither collection is cleared in this method; each
                                    // successful load adds its product ids to skuList and
                                    // overwrites positions in allPackIds by id.
                                    skuList.add(inAppPurchasePackItems.productId!!)
                                    try {
                                        // The last flagged pack wins, since each match overwrites
                                        // isMostPopular.
                                        if (inAppPurchasePackItems.mostPopular == true)
                                            isMostPopular = i
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                }
                            }
                        }

                        // Skips the preselection and refresh when the fragment has been detached
                        // during the request.
                        if (activity == null) return
                        userSubscriptionListener.onSubscriptionUpdated(activity)


                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    // 401 or 402 replaces the main container with Splash.getInstance(1) through
                    // the application's fragment manager, only while attached; this branch leaves
                    // the shimmer running and the error view hidden.
                    if (data?.responseCode == 401 || data?.responseCode == 402) {
                        if (activity != null) {
                            val splash = Splash.getInstance(1)
                            ((requireActivity().application) as ShareGApplication).childFragmentManager
                                ?.beginTransaction()
                                ?.replace(R.id.shareg_main_container, splash)
                                ?.commit()
                        }
                    } else {
                        // Any other failure, including a body that arrives with a ServerError,
                        // stops the shimmer and shows the connection error.
                        mShimmerViewContainer?.stopShimmer()
                        mShimmerViewContainer?.visibility = View.GONE
                        connectionError?.visibility = View.VISIBLE
                    }
                }
            }
        })

        getDeviceConfigs.execute()
    }


    /**
     * Called for each non-null pack tap. Shows the footer, enables the buy button and sets its
     * label from ShareGApplication state at tap time; the label is not recomputed when that state
     * later changes.
     */
    private fun setBuyableValues(buyCreditModel: InAppPurchasePackItems) {
        try {
            footerLay?.visibility = View.VISIBLE
            btnBuyCredits?.isClickable = true
            btnBuyCredits?.isEnabled = true
            // The label follows the same branches as buyCredits: the pack equal to
            // subscribedPackId is MANAGE, another pack while subscribed is CHANGE.
            if (ShareGApplication.isActiveSubscription) {
                if (ShareGApplication.subscribedPackId == buyCreditModel.ids) {
                    btnBuyCredits?.text = "MANAGE SUBSCRIPTION"
                } else {
                    btnBuyCredits?.text = "CHANGE SUBSCRIPTION"
                }
            } else {
                // With no active subscription the label shows the price, e.g. an amount of 4.99
                // gives "SUBSCRIBE $4.99/month", using the amount's string form.
                btnBuyCredits?.text = "SUBSCRIBE $" + buyCreditModel.amount + "/month"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * First of two confirmation calls: posts paymentIntentId to devices/confirmSubscription and,
     * when the response status is true, moves on to purchasedItem. The progress dialog opened here
     * stays up until purchasedItem's callback hides it, or until a failure here does.
     */
    private fun updatePayment(
        paymentIntentId: String,
        productId: String?,
        subscriptionId: String?,
        invoiceId: String?,
        isStripe: Boolean
    ) {
        UserInterface.onMyPlansPage()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("paymentIntentId", paymentIntentId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // showProgress does nothing while the dialog is already showing, so at most one progress
        // dialog is open at a time.
        showProgress("Processing...", activity)
        val jsonBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            jsonObject.toString()
        )
        // Same request factory as the pack load, with isPbShow false; the response arrives in the
        // callback set below once execute runs.
        val viewModel = NetWorkTaskAuthAPIViewModelFactory(
            "devices/confirmSubscription",
            activity, jsonBody, 2, false
        )
        val getDeviceConfigs =
            viewModel.newTask()
        getDeviceConfigs.setCallbackListener(object : CallBackListener {
            override fun callback(responseBody: String?, data: ServerError?) {
                if (responseBody != null && data == null) {
                    try {
                        val gson = Gson()
                        val responseStatus = gson.fromJson(
                            responseBody,
                            ResponseStatus::class.java
                        )
                        // ResponseStatus's first component is the boolean result and its second
                        // the server message shown on failure.
                        val status = responseStatus.component1()
                        val message = responseStatus.component2()
                        // subscriptionId and invoiceId are asserted non-null before purchasedItem;
                        // subscriptionId travels on as its orderId.
                        if (status) {
                            purchasedItem(subscriptionId!!, productId, invoiceId!!, isStripe)
                        } else {
                            // A false status hides the progress and shows the server's message; no
                            // analytics event is sent on this branch.
                            hideProgress()
                            UserInterface.showTransactionFailedDialog(
                                message,
                                requireContext()
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    // A request or server error hides the progress, logs "Subscribe Confirmation
                    // Failed" with the server message and shows that message in the failure
                    // dialog.
                    try {
                        hideProgress()
                        try {
                            val properties = Properties()
                            val screenObject = Properties()
                            screenObject.put("Build Type", "production")
                            screenObject.put("Version", ShareGApplication.version_2)
                            screenObject.put("User_key", ShareGApplication.uniqueID)
                            screenObject.put("pack_price", selectedCredits?.amount)
                            screenObject.put("pack_name", selectedCredits?.name)
                            properties.put("Event Properties", screenObject)
                            properties.put("Error Message", data?.responseMessage)
                            properties.put(
                                "Event Description",
                                "Subscribe Confirmation Failed"
                            )
                            properties.put(
                                "Screen Name",
                                "Buy Subscription"
                            )
                            UserInterface.addSegmentScreenProperties(
                                "Subscribe Confirmation Failed",
                                properties
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        UserInterface.showTransactionFailedDialog(
                            data?.responseMessage ?: "",
                            requireContext()
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        })
        getDeviceConfigs.execute()
    }

    /**
     * Second confirmation call: records the purchase at credits-plans/purchaseCredits and, on
     * success, shows the success dialog, updates credits and marks the subscription active in
     * ShareGApplication. Here orderId is the Stripe subscriptionId and productId is the pack's
     * ids.
     */
    private fun purchasedItem(
        orderId: String?,
        productId: String?,
        invoiceId: String?,
        isStripe: Boolean
    ) {
        UserInterface.onMyPlansPage()
        val jsonObject = JSONObject()
        // Body for a Stripe subscription:
        // {"fromStripe":true,"fromGooglePay":false,"transactionIdentifier":<subscriptionId>,"packId":<pack
        // ids>,"invoiceId":<invoiceId>}; invoiceId is left out when isStripe is false.
        try {
            jsonObject.put("fromStripe", isStripe)
            jsonObject.put("fromGooglePay", false)
            jsonObject.put("transactionIdentifier", orderId)
            jsonObject.put("packId", productId)
            if (isStripe) {
                jsonObject.put("invoiceId", invoiceId)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val jsonBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            jsonObject.toString()
        )
        val viewModel = NetWorkTaskAuthAPIViewModelFactory(
            "credits-plans/purchaseCredits",
            activity, jsonBody, 2, false
        )
        val getDeviceConfigs =
            viewModel.newTask()
        getDeviceConfigs.setCallbackListener(object : CallBackListener {
            override fun callback(responseBody: String?, data: ServerError?) {
                if (responseBody != null && data == null) {
                    try {
                        // Progress is hidden only here, after both calls have succeeded.
                        hideProgress()
                        // The success dialog opens before the body is parsed, so it still appears
                        // if parsing below fails.
                        showPaymentDialog()
                        val resObject = JSONObject(responseBody)

                        try {
                            // Credits are updated and sent as a people property only when the
                            // response has availableCredits; the value is read once as a number
                            // and once as a string.
                            if (resObject.has("availableCredits")) {
                                UserInterface.updateCredits(
                                    activity,
                                    resObject.getDouble("availableCredits")
                                )
                                val peopleObject = JSONObject()
                                peopleObject.put(
                                    "Remaining " + Constants.WIFI_TOKEN_NAME,
                                    resObject.getString("availableCredits")
                                )
                                UserInterface.addPeopleProperties(peopleObject)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        try {
                            val properties = Properties()
                            val screenObject = Properties()
                            screenObject.put("Build Type", "production")
                            screenObject.put("Version", ShareGApplication.version_2)
                            screenObject.put("User_key", ShareGApplication.uniqueID)
                            screenObject.put("pack", selectedPos)
                            screenObject.put("pack_price", selectedCredits?.amount)
                            screenObject.put(
                                "pack_name",
                                if (selectedCredits == null) null else selectedCredits?.name
                            )
                            // The purchased token count comes from the response when present,
                            // otherwise from the selected pack; with no pack selected the !!
                            // throws and only this event is lost.
                            if (resObject.has("purchaseWifiToken")) {
                                screenObject.put(
                                    Constants.WIFI_TOKEN_NAME + " Purchased",
                                    resObject.getString("purchaseWifiToken")
                                )
                            } else {
                                screenObject.put(
                                    Constants.WIFI_TOKEN_NAME + " Purchased",
                                    selectedCredits!!.wifiToken
                                )
                            }

                            properties.put("Event Properties", screenObject)
                            properties.put(
                                "Event Description",
                                "Subscribe Confirmation Screen"
                            )
                            properties.put(
                                "Screen Name",
                                "Buy Subscription"
                            )
                            UserInterface.addSegmentScreenProperties(
                                "Subscribe Confirmation Screen",
                                properties
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        try {
                            // orderId and selectedCredits have to be present for
                            // UserInterface.subscriptionUpdate; the global state below is updated
                            // either way.
                            if (orderId != null && selectedCredits != null)
                                UserInterface.subscriptionUpdate(
                                    requireActivity(),
                                    orderId,
                                    selectedCredits!!,
                                    isStripe
                                )

                            // Marks the user as subscribed to this pack id, so later taps label
                            // that pack MANAGE and other packs CHANGE, and buyCredits routes them
                            // to match.
                            ShareGApplication.isActiveSubscription = true
                            ShareGApplication.subscribedPackId = productId ?: ""
                            // Refreshes the grid and, when it exists, the wallet screen's purchase
                            // list.
                            adapter?.notifyDataSetChanged()
                            if (HomeWalletFragment.homeWalletFragment != null) {
                                HomeWalletFragment.homeWalletFragment?.updateMyPurchase()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    // A failure on purchaseCredits hides the progress opened in updatePayment,
                    // logs the server message and shows it; the Stripe payment and the
                    // confirmSubscription call have both already succeeded at this point.
                    try {
                        hideProgress()
                        try {
                            val properties = Properties()
                            val screenObject = Properties()
                            screenObject.put("Build Type", "production")
                            screenObject.put("Version", ShareGApplication.version_2)
                            screenObject.put("User_key", ShareGApplication.uniqueID)
                            screenObject.put("pack", selectedPos)
                            screenObject.put("pack_price", selectedCredits?.amount)
                            screenObject.put("pack_name", selectedCredits?.name)
                            properties.put("Event Properties", screenObject)
                            properties.put(
                                "Error Message",
                                data?.responseMessage
                            )
                            properties.put(
                                "Event Description",
                                "Subscribe Confirmation Failed"
                            )
                            properties.put(
                                "Screen Name",
                                "Buy Subscription"
                            )
                            UserInterface.addSegmentScreenProperties(
                                "Subscribe Confirmation Failed",
                                properties
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        UserInterface.showTransactionFailedDialog(
                            data?.responseMessage ?: "",
                            requireContext()
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        })
        getDeviceConfigs.execute()
    }

    /**
     * Opens the shared progress dialog with message only when a context exists and no dialog is
     * already showing; a second call while one is showing keeps the first dialog and its message.
     */
    private fun showProgress(message: String, context: Context?) {
        try {
            if (context != null && !isShowing) {
                progressDialog = Dialog(context, R.style.CustomDialog)
                progressDialog!!.setContentView(R.layout.custom_progress_dialog)
                // A transparent background leaves only the custom layout visible.
                val back = ColorDrawable(Color.TRANSPARENT)
                progressDialog!!.window!!.setBackgroundDrawable(back)
                // Non-cancelable, so it closes only through hideProgress.
                progressDialog!!.setCancelable(false)
                val msg = progressDialog!!.findViewById<TextView>(R.id.msg)
                msg.text = message
                progressDialog!!.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * True only while a dialog object exists and is showing; a dismissed dialog counts as not
     * showing, so the next showProgress builds a new one.
     */
    private val isShowing: Boolean
        get() = progressDialog != null && progressDialog!!.isShowing

    /**
     * Dismisses the dialog if it is showing and does nothing otherwise; the field keeps the
     * dismissed dialog until showProgress replaces it.
     */
    private fun hideProgress() {
        try {
            if (progressDialog != null && progressDialog!!.isShowing)
                progressDialog!!.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
