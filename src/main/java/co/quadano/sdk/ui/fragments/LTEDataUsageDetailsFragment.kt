/*
 * Shows one purchased LTE data plan: its country, provider, data left, status and rewards, with
 * actions to activate, configure, sell, share, top up and inspect coverage. newInstance puts the
 * plan in lteDataUsage. onViewCreated then runs init (view lookup), clickListener (handlers) and
 * myDataUsageDetails (rendering) in that order, and fills the top-up pager. Activation chains
 * retryMint, getHashLTEPlan and getActivateLTEPlan; each reports back on the main thread and
 * shares one progress dialog held in progressDialog. Lookups in ShareGApplication's cached country
 * and provider lists join the plan to display data by region and poolId, and onRefresh reloads the
 * plan from the server and renders it again.
 */
package co.quadano.sdk.ui.fragments

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.adapters.CountryAdapter
import co.quadano.sdk.adapters.NetworkTypeAdapter
import co.quadano.sdk.adapters.NetworkTypeCountryAdapter
import co.quadano.sdk.databinding.LayoutCountryPopupBinding
import co.quadano.sdk.databinding.LayoutNetworksTypePopupBinding
import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTaskAuthAPIViewModelFactory
import co.quadano.sdk.network.NetworkTaskAuthAPI
import co.quadano.sdk.pojo.AppApiResponse
import co.quadano.sdk.pojo.CheckWifiTokenBalance
import co.quadano.sdk.retrofit.MyRetrofitBuilder
import co.quadano.sdk.utils.CountryDetails
import co.quadano.sdk.utils.CoverageDetails
import co.quadano.sdk.utils.gone
import co.quadano.sdk.utils.visible
import co.quadano.sdk.utils.LTEDataPlanDetails
import co.quadano.sdk.utils.LTEHashResponse
import co.quadano.sdk.utils.LTEPurchasedData
import co.quadano.sdk.utils.ProviderDetails
import co.quadano.sdk.utils.ServerError
import co.quadano.sdk.utils.UserInterface

import com.blongho.country_data.World
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.segment.analytics.Properties

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.net.HttpURLConnection
import java.text.DecimalFormat
import java.util.Locale
import java.util.Objects

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.HttpException

/**
 * Implements RefreshListener so the embedded top-up fragment can ask for a reload; the
 * preview-top-up handler registers this fragment, and onRefresh passes the id to refreshPlan.
 */
class LTEDataUsageDetailsFragment : Fragment(),
    TopUpLTEPlanFragment.RefreshListener {

    /**
     * Plan being shown, set by newInstance before the fragment is attached. Handlers and rendering
     * read it when they run, not when they are wired. refreshPlan renders the server copy without
     * storing it here, so link texts and the stored error check keep reading this value.
     */
    var lteDataUsage: LTEPurchasedData? = null

    /**
     * View references filled by init from the inflated layout; a field stays null when its id is
     * absent, and nearly every use goes through ?. so that view is simply skipped.
     */
    private var tvData: TextView? = null
    private var tvDuration: TextView? = null
    private var tvExpires: TextView? = null
    private var remainingDataText: TextView? = null
    private var mainLay: LinearLayout? = null
    /**
     * pb and progressPlan are both bound to R.id.progressPlan by init, so they are one bar:
     * myDataUsageDetails sets its range through pb and setStatusColor its tint through
     * progressPlan.
     */
    private var pb: ProgressBar? = null
    /**
     * Top-up fragment declared inside this layout and found through childFragmentManager; it loads
     * top-up offers for the plan and calls back through onRefresh once registered.
     */
    private var topUpLTEPlanFragment: TopUpLTEPlanFragment? = null
    private var tvDataPlan: TextView? = null
    private var tvDataPlanHRF: TextView? = null
    private var tvCountry: TextView? = null
    private var tvProvider: TextView? = null
    private var tvTitle: TextView? = null
    private var ivProvider: ImageView? = null
    private var countryFlag: ImageView? = null
    private var tvDataAvailable: TextView? = null
    private var ivActiveStatus: ImageView? = null
    /**
     * One progress dialog shared by every network call here; showProgress leaves it alone while it
     * is showing, and hideProgress dismisses it.
     */
    private var progressDialog: Dialog? = null
    private var ivStar: ImageView? = null
    private var tvActiveStatus: TextView? = null
    /**
     * Root layout whose measured height sizes the country popup in showCountryListDialog.
     */
    private var main_lay: RelativeLayout? = null
    private var tvStatus: TextView? = null
    private var tvMessage: TextView? = null
    private var btnActivate: Button? = null
    private var btnSell: Button? = null
    private var progressPlan: ProgressBar? = null
    /**
     * Message and warning blocks whose visibility setStatusColor resets on every call and then
     * sets again per status.
     */
    private var constraintMessage: ConstraintLayout? = null
    /**
     * Header area that receives the country's gradient background in myDataUsageDetails.
     */
    private var constraintGradiant: ConstraintLayout? = null
    private var constraintWarningMessage: ConstraintLayout? = null
    private var tvEstRewards: TextView? = null
    /**
     * Button that opens top-up offers; it is shown by loadTopUpCountry and handed to the top-up
     * fragment in setTopUpeSIMPack.
     */
    private var btnPreviewTopUp: Button? = null
    private var topUpView: LinearLayout? = null
    /**
     * Gift link card, shown only for non-expired gift plans; dctCard below is the eSIM
     * configuration link card for self plans.
     */
    private var giftCard: CardView? = null
    private var ivURL: TextView? = null
    private var ivCopy: ImageView? = null
    private var ivShare: ImageView? = null
    private var dctCard: CardView? = null
    private var ivdctURL: TextView? = null
    private var ivdctCopy: ImageView? = null
    private var ivNotePad: ImageView? = null
    private var ivdctShare: ImageView? = null
    private var tvEstRewardsLabel: TextView? = null
    /**
     * Container, pager and indicator tabs for the plan's top-ups; updateMyTopups shows or hides
     * the container by list size.
     */
    private var myTopUpView: View? = null
    private var topup_pager: ViewPager2? = null
    private var indicator_tab_layout: TabLayout? = null
    private var ivBack: ImageView? = null
    private var mySubscriptionShimmerViewContainer: ShimmerFrameLayout? = null
    /**
     * Error card and its texts, shown after a failed activate response or when the stored
     * dctStatusId status is "error".
     */
    private var cardDataPlanError: CardView? = null
    private var tvTitleError: TextView? = null
    private var tvMessageError: TextView? = null


    /**
     * Static access point for creating the fragment and for reaching the current instance.
     */
    companion object {

        /**
         * Static handle to the most recently created or viewed instance. newInstance and
         * onViewCreated both overwrite it, so with two instances alive it points at whichever set
         * it last. The JvmName annotations fix the getter and setter names seen from Java.
         */
        @get:JvmName("getLTEDataUsageDetailsFragment")
        @set:JvmName("setLTEDataUsageDetailsFragment")
        var lteDataUsageDetailsFragment: LTEDataUsageDetailsFragment? = null

        /**
         * Creates the fragment, stores it in the static handle and writes the plan straight into
         * lteDataUsage instead of into arguments. With a null plan, onViewCreated renders neither
         * the details nor the top-ups.
         */
        fun newInstance(data: LTEPurchasedData?): LTEDataUsageDetailsFragment {
            lteDataUsageDetailsFragment = LTEDataUsageDetailsFragment()
            lteDataUsageDetailsFragment?.lteDataUsage = data
            return lteDataUsageDetailsFragment!!
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // to container itself.
        val view: View? = inflater.inflate(R.layout.fragment_my_lte_data_usage, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Points the static handle at this instance again each time a view is created, including
        // when the fragment returns from the back stack.
        lteDataUsageDetailsFragment = this
        // init must run first: clickListener and the rendering both work through the view fields
        // it fills, and before it they would see only nulls and do nothing.
        init(view)
        clickListener()
        lteDataUsage?.let { myDataUsageDetails(it) }
        // Top-ups from the initial data go to the pager as they are; only refreshPlan copies the
        // parent offer onto each top-up before showing them.
        lteDataUsage?.topups?.let {
            updateMyTopups(it)
        }
    }

    /**
     * Wires all buttons and icons of the screen. Each handler reads lteDataUsage at tap time, and
     * most wrap their work in try/catch so a failure only prints a stack trace.
     */
    private fun clickListener() {
        // Joins the plan with the cached country list by region and the cached provider list by
        // poolId, compared as text. Either lookup may be null when nothing matches, and the bottom
        // sheet receives the null as is.
        ivNotePad?.setOnClickListener {
            val details: CountryDetails? =
                ShareGApplication.lteDataSupport?.stream()?.filter { data ->
                    data.region == lteDataUsage?.offer?.region
                }?.findAny()?.orElse(null)

            val purchasedDetails: ProviderDetails? =
                ShareGApplication.lteDataSupportProvider?.stream()?.filter { data ->
                    data.poolId == lteDataUsage?.offer?.poolId.toString()
                }?.findAny()?.orElse(null)

            openPackageDetailsBottomSheet(lteDataUsage, purchasedDetails, details)
        }

        ivBack?.setOnClickListener {
            // Back icon delegates to the host activity's back handling, which pops this fragment
            // when it was added to the back stack.
            activity?.onBackPressed()
        }

        // Analytics payload: nested event properties with build type, version, user key, purchase
        // hash, payment id and ICCID, under screen-name and description keys. It sits in its own
        // try so an analytics failure cannot block the activation routing below.
        btnActivate?.setOnClickListener {
            try {
                var properties = Properties()
                var eventProperties = Properties()
                eventProperties["Build Type"] = "production"
                eventProperties["Version"] = ShareGApplication.version_2
                eventProperties["User_key"] = ShareGApplication.uniqueID
                eventProperties["PurchaseHash"] = lteDataUsage?.purchaseHash
                eventProperties["PaymentId"] = lteDataUsage?.paymentId
                eventProperties["ICCID"] = lteDataUsage?.iccid
                properties["Event Properties"] = eventProperties
                properties["Event Description"] = "LTE Data Plan Activation Button Clicked"
                properties["Screen Name"] = "LTE Details Page"
                UserInterface.addSegmentScreenProperties("LTE Data Plan Activation", properties)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                // First route, to the eSIM setup screen with flag true, taken when dctStatus is
                // active (any case), esimStatus is INACTIVE and isProviderPurchased is success. A
                // null esimStatus counts as INACTIVE and a null isProviderPurchased as success.
                // Example: dctStatus "Active", esimStatus null, isProviderPurchased null → setup
                // screen opens. This matches the "Configure" label that myDataUsageDetails gives
                // the button in that state.
                if (lteDataUsage?.dctStatus.equals("active", true) && (lteDataUsage?.esimStatus
                        ?: "INACTIVE").equals(
                        "INACTIVE",
                        true
                    ) && (lteDataUsage?.isProviderPurchased
                        ?: "success").equals(
                        "success", true
                    )
                ) {
                    (requireActivity().application as ShareGApplication).childFragmentManager?.beginTransaction()
                        ?.add(
                            R.id.shareg_main_container,
                            Activate4GLTEeSIMFragment.newInstance(
                                lteDataUsage?.paymentId?.id ?: "",
                                true,
                                lteDataUsage?.purchaseHash ?: ""
                            )
                        )?.addToBackStack("wallet")?.commitAllowingStateLoss()
                } else if (lteDataUsage?.dctStatus.equals("inactive", true)) {
                    // An inactive plan goes through retryMint first. On success it fetches the
                    // purchase hash and then activates. The count starts at 1, which allows three
                    // mint attempts.
                    retryMint(lteDataUsage?.paymentId?.id ?: "", 1)
                } else {
                    // Every other status activates directly with the stored purchase hash; with a
                    // blank or null hash the tap sends only the analytics event.
                    if (!lteDataUsage?.purchaseHash.isNullOrBlank()) {
                        getActivateLTEPlan(
                            lteDataUsage?.purchaseHash ?: "",
                            lteDataUsage?.paymentId?.id ?: ""
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Gift link is dAppGiftURL followed by the purchase hash; Kotlin string concatenation
        // turns a null hash into the text "null".
        ivCopy?.setOnClickListener {
            copyReferral(ShareGApplication.dAppGiftURL + lteDataUsage?.purchaseHash)
        }

        ivShare?.setOnClickListener {
            shareGift(ShareGApplication.dAppGiftURL + lteDataUsage?.purchaseHash)
        }

        // Configuration link uses eSimConfigURL with the same hash suffix; these two icons copy
        // and share the link shown in dctCard.
        ivdctCopy?.setOnClickListener {
            copyReferral(ShareGApplication.eSimConfigURL + lteDataUsage?.purchaseHash)
        }

        ivdctShare?.setOnClickListener {
            shareGift(ShareGApplication.eSimConfigURL + lteDataUsage?.purchaseHash)
        }

        // Sell routing compares dctStatus exactly and case-sensitively, unlike the activate
        // handler. minted and inactive open ReSellNewPackFragment, active opens ReSellFragment,
        // and any other value, including null, does nothing beyond the analytics event.
        btnSell?.setOnClickListener {
            try {
                try {
                    var properties = Properties()
                    var eventProperties = Properties()
                    eventProperties["Build Type"] = "production"
                    eventProperties["Version"] = ShareGApplication.version_2
                    eventProperties["User_key"] = ShareGApplication.uniqueID
                    eventProperties["purchaseId"] = lteDataUsage?.paymentId?.purchaseId ?: ""
                    properties["Event Properties"] = eventProperties
                    properties["Event Description"] = "Sell Button Clicked"
                    properties["Screen Name"] = "LTE Details Page"
                    UserInterface.addSegmentScreenProperties("Sell Button Clicked", properties)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                when (lteDataUsage?.dctStatus) {
                    "minted" -> {
                        (requireActivity().application as ShareGApplication).childFragmentManager?.beginTransaction()
                            ?.add(
                                R.id.shareg_main_container,
                                ReSellNewPackFragment.newInstance(lteDataUsage)
                            )?.addToBackStack("wallet")?.commitAllowingStateLoss()
                    }
                    "inactive" -> {
                        (requireActivity().application as ShareGApplication).childFragmentManager?.beginTransaction()
                            ?.add(
                                R.id.shareg_main_container,
                                ReSellNewPackFragment.newInstance(lteDataUsage)
                            )?.addToBackStack("wallet")?.commitAllowingStateLoss()
                    }
                    "active" -> {
                        (requireActivity().application as ShareGApplication).childFragmentManager?.beginTransaction()
                            ?.add(
                                R.id.shareg_main_container,
                                ReSellFragment.newInstance(lteDataUsage)
                            )?.addToBackStack("wallet")?.commitAllowingStateLoss()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Asks the top-up fragment to load offers for this purchase id (empty string when absent),
        // then registers this fragment for the refresh callback. Nothing happens when init found
        // no top-up fragment.
        btnPreviewTopUp?.setOnClickListener {
            topUpLTEPlanFragment?.onLoadTopUp(
                lteDataUsage,
                lteDataUsage?.paymentId?.purchaseId ?: ""
            )
            topUpLTEPlanFragment?.setRefreshListener(this@LTEDataUsageDetailsFragment)
        }
    }

    /**
     * Puts link on the primary clipboard as plain text under a fixed label; the confirmation toast
     * is shown before the clip is written.
     */
    private fun copyReferral(link: String) {
        try {
            UserInterface.showToast(requireContext(), "Copied Successfully")
            val clipboard =
                requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("GIANT", link)
            clipboard?.setPrimaryClip(clip)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends msg as plain text through the system chooser, with the app name as subject; an
     * exception while starting it is caught and only printed.
     */
    private fun shareGift(msg: String) {

        try {
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            sharingIntent.putExtra(Intent.EXTRA_TEXT, msg)
            startActivity(
                Intent.createChooser(
                    sharingIntent,
                    "choose one"
                )
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Creates and shows a non-cancelable progress dialog only when none is showing, so chained
     * calls share one dialog. Trace: retryMint shows "Activating...", getHashLTEPlan keeps it
     * open, getActivateLTEPlan's own showProgress finds it showing and changes nothing, and that
     * call's hideProgress closes it. A null context does nothing.
     */
    private fun showProgress(message: String?, mainActivity: Context?) {
        try {
            if (mainActivity != null) {
                if (!isShowing()) {
                    progressDialog = Dialog(mainActivity, R.style.CustomDialog)
                    progressDialog?.setContentView(R.layout.custom_progress_dialog)
                    val colorDrawable =
                        ColorDrawable(Color.TRANSPARENT)
                    // Transparent window background so only the custom progress layout is visible.
                    progressDialog!!.window!!.setBackgroundDrawable(colorDrawable)
                    // Not cancelable, so back or outside taps cannot close it while a request
                    // runs; only hideProgress can.
                    this.progressDialog!!.setCancelable(false)
                    val tvMsg: TextView = progressDialog!!.findViewById(R.id.msg)
                    tvMsg.text = message
                    progressDialog?.show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * False when no dialog has been created yet; otherwise reports the current dialog's showing
     * state.
     */
    private fun isShowing(): Boolean {
        return if (progressDialog != null) progressDialog!!.isShowing else false
    }

    /**
     * Does nothing when no dialog exists or it is already closed. The field keeps the dismissed
     * dialog until showProgress replaces it with a new one.
     */
    private fun hideProgress() {
        try {
            if (progressDialog != null) {
                if (progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Calls GET retryMint/{paymentId} through NetworkTaskAuthAPI. A non-null response starts
     * getHashLTEPlan with a fresh count of 1. A 401 or 402 replaces the main container with
     * Splash.getInstance(1). Other errors retry while retryCount ≤ 2: from 1, attempts run with
     * counts 1, 2 and 3, and the third failure hides the progress and shows the server message, or
     * "Activation Failed..." when it is null.
     */
    private fun retryMint(paymentId: String, retryCount: Int) {
        // Returns at once when detached, because the progress dialog and the later fragment
        // transactions need the activity.
        if (this.activity == null) return
        showProgress("Activating...", this.activity)
        val api = NetWorkTaskAuthAPIViewModelFactory(
            "retryMint/" + paymentId,
            this.context,
            null,
            NetworkTaskAuthAPI.GET,
            false
        ).newTask()
        api.setCallbackListener(object : CallBackListener {
            override fun callback(response: String?, error: ServerError?) {
                // The callback may arrive after the fragment has been detached; returning then
                // keeps requireActivity from throwing.
                if (activity == null) return

                if (error == null && response != null) {
                    // Mint succeeded, so the next step polls for the purchase hash. The progress
                    // dialog stays open and carries over.
                    getHashLTEPlan(paymentId, 1)
                } else {
                    if (error != null) {
                        // 401 Unauthorized or 402 Payment Required swap the whole main container
                        // for the splash screen, using commitAllowingStateLoss so the swap also
                        // works after state has been saved.
                        if (error.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED || error.responseCode == HttpURLConnection.HTTP_PAYMENT_REQUIRED) {
                            if (activity != null) {
                                (requireActivity().application as ShareGApplication).childFragmentManager?.beginTransaction()
                                    ?.replace(
                                        R.id.shareg_main_container,
                                        Splash.getInstance(1)
                                    )?.commitAllowingStateLoss()
                            }
                        } else {
                            // Retries at once with no delay; showProgress inside finds the dialog
                            // still showing and leaves it. Example: count 2 fails → retry with 3;
                            // count 3 fails → dialog with the message.
                            if (retryCount <= 2) {
                                retryMint(paymentId, retryCount + 1)
                            } else {
                                hideProgress()
                                purchaseDialog(error.responseMessage ?: "Activation Failed...")
                            }
                        }
                    }
                }
            }
        })
        // Starts the request; the result arrives through the callback registered above.
        api.execute()
    }

    /**
     * Fetches the purchase hash for paymentId on a new thread and handles the result on the main
     * thread. A present hash goes to getActivateLTEPlan. A missing one is polled again after 3
     * seconds, for counts 1, 2 and 3, so three waits of 3 s, about nine seconds in all, pass
     * before the third empty answer shows "Activation Failed...".
     */
    private fun getHashLTEPlan(paymentId: String, retryCount: Int) {
        val disposable = CompositeDisposable()
        try {
            disposable.add(
                MyRetrofitBuilder.apiService.getLTEPurchaseHash(
                    paymentId,
                    ShareGApplication.getShareGAuthorizedHeaders()
                )
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableSingleObserver<LTEHashResponse>() {
                        override fun onSuccess(response: LTEHashResponse) {
                            try {
                                if (response.purchaseId.purchaseHash != null) {
                                    // Passes the non-null hash and the same paymentId on;
                                    // getActivateLTEPlan reuses the progress dialog that is still
                                    // showing.
                                    response.purchaseId.purchaseHash?.let {
                                        getActivateLTEPlan(
                                            it,
                                            paymentId
                                        )
                                    }
                                } else {
                                    try {
                                        // The hash may not be ready yet; poll again after a short delay
                                        val handler = Handler(Looper.getMainLooper())
                                        // Runs on the main looper, so the retry or the failure
                                        // dialog runs on the UI thread; the count is checked only
                                        // after the 3000 ms delay.
                                        handler.postDelayed({
                                            if (retryCount <= 2) {
                                                getHashLTEPlan(paymentId, retryCount + 1)
                                            } else {
                                                hideProgress()
                                                purchaseDialog("Activation Failed...")
                                            }
                                        }, 3000L)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        // Every error closes the progress first. 401 and 402 replace the container
                        // with the splash screen through commit, which throws if state was already
                        // saved, unlike the commitAllowingStateLoss used in retryMint. Other HTTP
                        // codes toast the HTTP status message; any other throwable toasts a
                        // generic text.
                        override fun onError(e: Throwable) {
                            hideProgress()

                            if (e is HttpException) {
                                if (e.code() == HttpURLConnection.HTTP_UNAUTHORIZED || e.code() == HttpURLConnection.HTTP_PAYMENT_REQUIRED) {
                                    (activity!!.application as ShareGApplication).childFragmentManager?.beginTransaction()
                                        ?.replace(
                                            R.id.shareg_main_container,
                                            Splash.getInstance(1)
                                        )?.commit()
                                } else {
                                    UserInterface.showToast(context, e.message())
                                }
                            } else {
                                UserInterface.showToast(context, "Some error occurred.")
                            }
                        }
                    })
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts {"code": activationId} as JSON to activateLTE with the authorized headers. A true
     * status logs success and opens the eSIM setup screen with paymentId, flag false and the
     * stored hash. A false status logs failure, shows the server message in a dialog and, when
     * retryCount is present, shows the error card.
     */
    private fun getActivateLTEPlan(activationId: String, paymentId: String) {
        val disposable = CompositeDisposable()
        try {
            // Called directly from the activate button or at the end of the mint chain; in the
            // chain the dialog is already showing and this call leaves it as it is.
            showProgress("Activating...", this.activity)
            val obj = JSONObject()
            obj.put("code", activationId)
            // OkHttp's RequestBody.create with the media type first and the JSON text second; the
            // body is the single code field built above.
            val body = RequestBody.create(
                    "application/json; charset=utf-8".toMediaTypeOrNull(),
                    obj.toString()
                )
            disposable.add(
                MyRetrofitBuilder.apiService.activateLTE(body, ShareGApplication.getShareGAuthorizedHeaders())
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableSingleObserver<AppApiResponse>() {
                        override fun onSuccess(response: AppApiResponse) {
                            try {
                                // Closes the progress before branching, so both the success screen
                                // and the failure dialog appear without it.
                                hideProgress()
                                Log.d(
                                    "v3api",
                                    " response.retryCount=" + response.retryCount
                                )
                                Log.d("v3api", " response.message=" + response.message)
                                Log.d("v3api", " response.status=" + response.status)
                                // status is the server's success flag; only true leads on to the
                                // eSIM setup screen.
                                if (response.status) {
                                    try {
                                        // Success analytics, caught on its own so a failure here
                                        // still lets the setup screen open below.
                                        var properties = Properties()
                                        var eventProperties = Properties()
                                        eventProperties["Build Type"] = "production"
                                        eventProperties["Version"] = ShareGApplication.version_2
                                        eventProperties["User_key"] = ShareGApplication.uniqueID
                                        properties["Event Properties"] = eventProperties
                                        properties["Event Description"] = "LTE Activation Success"
                                        properties["Screen Name"] = "My Page"
                                        UserInterface.addSegmentScreenProperties(
                                            "LTE Activation Success",
                                            properties
                                        )
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                    (requireActivity().application as ShareGApplication).childFragmentManager?.beginTransaction()
                                        ?.add(
                                            R.id.shareg_main_container,
                                            Activate4GLTEeSIMFragment.newInstance(paymentId, false, lteDataUsage?.purchaseHash ?: "")
                                        )?.addToBackStack("wallet")
                                        ?.commitAllowingStateLoss()
                                } else {
                                    try {
                                        // Failure analytics records the server message as the
                                        // reason, or the default text when it is null.
                                        var properties = Properties()
                                        var eventProperties = Properties()
                                        eventProperties["Build Type"] = "production"
                                        eventProperties["Version"] = ShareGApplication.version_2
                                        eventProperties["User_key"] = ShareGApplication.uniqueID
                                        eventProperties["reason"] = response.message ?: "Activation Failed..."
                                        properties["Event Properties"] = eventProperties
                                        properties["Event Description"] = "LTE Activation Failed"
                                        properties["Screen Name"] = "My Page"
                                        UserInterface.addSegmentScreenProperties("LTE Activation Failed", properties)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    // The dialog appears for every failed status, whether or not
                                    // retryCount decides the card below.
                                    purchaseDialog(response.message ?: "Activation Failed...")
                                    Log.d(
                                        "v3api",
                                        " response.dctStatusId=" + lteDataUsage!!.dctStatusId
                                    )
                                    Log.d(
                                        "v3api",
                                        " response.dctStatusId.status=" + lteDataUsage!!.dctStatusId.status
                                    )
                                    Log.d(
                                        "v3api",
                                        " response.dctStatusId.description="
                                                + lteDataUsage!!.dctStatusId.description
                                    )

                                    // Example: retryCount 3 → activate and sell hidden with the
                                    // three-times title; retryCount 1 or 2 → both buttons stay
                                    // visible for another try with the single-failure title; null
                                    // → only the dialog, with no card.
                                    if (response.retryCount != null) {
                                        if (response.retryCount!!.toInt() > 2) {

                                            btnActivate?.gone()
                                            btnSell?.gone()
                                            cardDataPlanError?.visible()
                                            tvTitleError?.text = getString(R.string.activation_failed_threetimes)
                                            tvMessageError?.text = response.message

                                        } else {
                                            btnActivate?.visible()
                                            btnSell?.visible()
                                            cardDataPlanError?.visible()
                                            tvTitleError?.text = getString(R.string.activation_failed)
                                            tvMessageError?.text = response.message
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        // Closes the progress first. 401 and 402 go to the splash screen through
                        // commit. Other HTTP codes log a failure event with the HTTP message and
                        // toast it. Unlike getHashLTEPlan, a non-HTTP throwable only closes the
                        // dialog and shows no message.
                        override fun onError(e: Throwable) {
                            hideProgress()
                            if (e is HttpException) {
                                if (e.code() == HttpURLConnection.HTTP_UNAUTHORIZED || e.code() == HttpURLConnection.HTTP_PAYMENT_REQUIRED) {
                                    (activity!!.application as ShareGApplication).childFragmentManager?.beginTransaction()
                                        ?.replace(
                                            R.id.shareg_main_container,
                                            Splash.getInstance(1)
                                        )?.commit()
                                } else {
                                    try {
                                        var properties = Properties()
                                        var eventProperties = Properties()
                                        eventProperties["Build Type"] = "production"
                                        eventProperties["Version"] = ShareGApplication.version_2
                                        eventProperties["User_key"] = ShareGApplication.uniqueID
                                        eventProperties["reason"] = e.message()
                                        properties["Event Properties"] = eventProperties
                                        properties["Event Description"] = "LTE Activation Failed"
                                        properties["Screen Name"] = "My Page"
                                        UserInterface.addSegmentScreenProperties("LTE Activation Failed", properties)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    UserInterface.showToast(context, e.message())
                                }
                            }
                        }
                    })
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reloads the purchase by planId and renders it again. Only the first list entry is used; an
     * empty list only closes the dialog. Errors follow the activation pattern: 401 or 402 opens
     * the splash screen, other HTTP codes log an event and toast, and a non-HTTP throwable only
     * closes the dialog.
     */
    private fun refreshPlan(planId: String) {
        val disposable = CompositeDisposable()
        try {
            showProgress("Refreshing...", this.activity)
            disposable.add(
                MyRetrofitBuilder.apiService.getMyLTEPack(
                    planId,
                    ShareGApplication.getShareGAuthorizedHeaders()
                )
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableSingleObserver<List<LTEPurchasedData>>() {
                        override fun onSuccess(response: List<LTEPurchasedData>) {
                            try {
                                hideProgress()
                                if (response.isNotEmpty()) {
                                    // Renders the fresh copy over the views already set up; views
                                    // that setStatusColor and the status branches touch are set
                                    // again from the new data.
                                    myDataUsageDetails(response[0])
                                    // Gives every top-up the parent's offer object before the
                                    // pager is rebuilt, so each top-up page sees the same offer as
                                    // the main plan.
                                    for (data in response[0].topups) {
                                        data.offer = response[0].offer
                                    }
                                    updateMyTopups(response[0].topups)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onError(e: Throwable) {
                            hideProgress()
                            if (e is HttpException) {
                                if (e.code() == HttpURLConnection.HTTP_UNAUTHORIZED || e.code() == HttpURLConnection.HTTP_PAYMENT_REQUIRED) {
                                    (activity!!.application as ShareGApplication).childFragmentManager?.beginTransaction()
                                        ?.replace(
                                            R.id.shareg_main_container,
                                            Splash.getInstance(1)
                                        )?.commit()
                                } else {
                                    try {
                                        var properties = Properties()
                                        var eventProperties = Properties()
                                        eventProperties["Build Type"] = "production"
                                        eventProperties["Version"] = ShareGApplication.version_2
                                        eventProperties["User_key"] = ShareGApplication.uniqueID
                                        eventProperties["reason"] = e.message()
                                        properties["Event Properties"] = eventProperties
                                        properties["Event Description"] = "LTE Activation Failed"
                                        properties["Screen Name"] = "My Page"
                                        UserInterface.addSegmentScreenProperties("LTE Activation Failed", properties)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    UserInterface.showToast(context, e.message())
                                }
                            }
                        }
                    })
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Modal message dialog that back presses and outside taps cannot close; the OK button and the
     * close icon are the only ways out, and both just dismiss it.
     */
    private fun purchaseDialog(msg: String) {
        val simpleDialog = Dialog(requireContext(), R.style.CustomDialog)
        simpleDialog.setContentView(R.layout.no_credits_lay)
        val colorDrawable =
            ColorDrawable(Color.TRANSPARENT)
        // Fails with NullPointerException if the dialog has no window, before the transparent
        // background is set.
        Objects.requireNonNull(simpleDialog.window)
            .setBackgroundDrawable(colorDrawable)
        simpleDialog.setCancelable(false)
        val tvMsg = simpleDialog.findViewById<TextView>(R.id.msg)
        tvMsg.text = msg

        val btnClose = simpleDialog.findViewById<ImageView>(R.id.iv_close)
        val cancelBTN = simpleDialog.findViewById<Button>(R.id.alert_yes)

        // Button text is set to OK here regardless of what the layout holds.
        cancelBTN.text = "OK"

        cancelBTN.setOnClickListener {
            simpleDialog.dismiss()
        }

        btnClose.setOnClickListener {
            simpleDialog.dismiss()
        }
        simpleDialog.show()
    }

    /**
     * Binds every view field and the embedded top-up fragment, then fills the provider name and
     * logo. The whole body sits in one try, so an exception partway, such as a ClassCastException
     * from a view of another type, leaves the later fields null and the screen only partly bound.
     */
    private fun init(view: View) {
        try {
            this.tvMessage = view.findViewById(R.id.tvMessage)
            this.main_lay = view.findViewById(R.id.main_lay)
            this.tvData = view.findViewById(R.id.tvData)
            this.tvDuration = view.findViewById(R.id.tvDuration)
            this.remainingDataText = view.findViewById(R.id.remaining_data_text)
            this.mainLay = view.findViewById(R.id.mainLay)
            this.pb = view.findViewById(R.id.progressPlan)
            // The top-up fragment is declared in this layout, so it lives in childFragmentManager
            // and is found by its container id; the nullable cast yields null when no fragment has
            // that id.
            this.topUpLTEPlanFragment =
                childFragmentManager.findFragmentById(R.id.topUpeSIMFragment) as TopUpLTEPlanFragment?
            this.tvDataPlan = view.findViewById(R.id.tvDataPlan)
            this.tvDuration = view.findViewById(R.id.tvDuration)
            this.tvCountry = view.findViewById(R.id.tvCountry)
            this.countryFlag = view.findViewById(R.id.country_flag)
            this.ivActiveStatus = view.findViewById(R.id.ivActiveStatus)
            this.tvActiveStatus = view.findViewById(R.id.tvActiveStatus)
            this.btnActivate = view.findViewById(R.id.btnActivate)
            this.tvDataAvailable = view.findViewById(R.id.tvDataAvailable)
            this.progressPlan = view.findViewById(R.id.progressPlan)
            this.tvExpires = view.findViewById(R.id.tvExpires)
            this.tvDataPlanHRF = view.findViewById(R.id.tvDataPlanHRF)
            this.constraintWarningMessage = view.findViewById(R.id.constraintWarningMessage)
            this.constraintMessage = view.findViewById(R.id.constraintMessage)
            this.constraintGradiant = view.findViewById(R.id.constraintGradiant)
            this.btnPreviewTopUp = view.findViewById(R.id.btnPreviewTopUp)
            this.btnSell = view.findViewById(R.id.btnSell)
            this.tvEstRewards = view.findViewById(R.id.tvEstRewards)
            this.topUpView = view.findViewById(R.id.topUpView)
            this.tvTitle = view.findViewById(R.id.tvTitle)
            this.ivStar = view.findViewById(R.id.ivStar)
            this.giftCard = view.findViewById(R.id.giftCard)
            this.ivURL = view.findViewById(R.id.ivURL)
            this.ivCopy = view.findViewById(R.id.ivCopy)
            this.ivShare = view.findViewById(R.id.ivShare)
            this.dctCard = view.findViewById(R.id.dctCard)
            this.ivdctURL = view.findViewById(R.id.ivdctURL)
            this.ivdctCopy = view.findViewById(R.id.ivdctCopy)
            this.ivdctShare = view.findViewById(R.id.ivdctShare)
            this.ivNotePad = view.findViewById(R.id.ivNotePad)
            ivProvider = view.findViewById(R.id.ivProvider)
            tvProvider = view.findViewById(R.id.tvProvider)
            tvEstRewardsLabel = view.findViewById(R.id.tvEstRewardsLabel)
            myTopUpView = view.findViewById(R.id.myTopUpView)
            topup_pager = view.findViewById(R.id.topup_pager)
            indicator_tab_layout = view.findViewById(R.id.indicator_tab_layout)
            ivBack = view.findViewById(R.id.iv_back)
            mySubscriptionShimmerViewContainer =
                view.findViewById(R.id.mySubscriptionShimmerViewContainer)
            cardDataPlanError = view.findViewById(R.id.cardDataPlanError)
            tvTitleError = view.findViewById(R.id.tvTitleError)
            tvMessageError = view.findViewById(R.id.tvMessageError)
            try {
                // Picks the provider whose poolId equals the offer's poolId as text. With no match
                // both the name and the logo argument are null; findAny returns any match when
                // several share the id.
                val purchasedDetails: ProviderDetails? =
                    ShareGApplication.lteDataSupportProvider?.stream()?.filter { data ->
                        data.poolId == lteDataUsage?.offer?.poolId.toString()
                    }?.findAny()?.orElse(null)
                tvProvider?.text = purchasedDetails?.displayName
                UserInterface.setExistImage(ivProvider, purchasedDetails?.logo)

            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                val spannableString =
                    SpannableString("Tap here to enable your plan")
                val foregroundColorSpan = ForegroundColorSpan(
                    ContextCompat.getColor(
                        requireContext(), R.color.dark_red
                    )
                )
                StyleSpan(Typeface.NORMAL)
                spannableString.setSpan(
                    foregroundColorSpan,
                    0,
                    8,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Renders one purchase in stages: country and gradient, data amounts in MB or GB, bar,
     * validity, rewards, a layout chosen by type and dctStatus, then the stored error check. Each
     * stage has its own try, so a failure in the country stage still lets the data figures render.
     * refreshPlan calls it again on the same views.
     */
    private fun myDataUsageDetails(data: LTEPurchasedData) {
        try {
            // Only gift plans change the title; other types keep whatever title the layout
            // provides.
            if (data.type.equals("gift", true)) {
                tvTitle?.text = "Gift Data Plan Details"
            }
            try {
                // Country lookup by region in the cached list; with no match the country name,
                // flag and gradient stay as they were.
                if (!(ShareGApplication.lteDataSupport.isNullOrEmpty())) {
                    val details: CountryDetails? =
                        ShareGApplication.lteDataSupport?.stream()?.filter { country ->
                            country.region == data.offer.region
                        }?.findAny()?.orElse(null)
                    if (details != null) {
                        tvCountry?.text = details.name
                        countryFlag?.setImageDrawable(
                            ResourcesCompat.getDrawable(
                                requireContext().resources, World.getFlagOf(
                                    details.flagCountryCode
                                ), null
                            )
                        )
                        try {
                            // Gradient runs bottom-left to top-right from gradientEnd to
                            // gradientStart with square corners. A value that Color.parseColor
                            // cannot read throws, and the header keeps its old background.
                            val gradient: Drawable = GradientDrawable(
                                GradientDrawable.Orientation.BL_TR,
                                intArrayOf(
                                    Color.parseColor(details.countryColor.metadata.gradientEnd),
                                    Color.parseColor(details.countryColor.metadata.gradientStart)
                                )
                            )
                            (gradient as GradientDrawable).cornerRadius = 0f
                            constraintGradiant?.background = gradient
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val df = DecimalFormat("#.##")
            // Bytes become MB by dividing by 1,048,576. Example: 5,368,709,120 bytes → 5120.0 MB.
            val dataLimit: Double = data.dataLimitInBytes / (1024 * 1024).toDouble()
            val availableData: Double =
                data.dataUsageRemainingInBytes / (1024 * 1024).toDouble()

            // The bar counts whole MB and shows data remaining, not data used: limit 5120.0 and
            // remaining 512.7 give max 5120 and progress 512.
            pb?.max = dataLimit.toInt()
            pb?.progress = availableData.toInt()

            // Above 1000 MB the value is shown in GB with at most two decimals: 5120 → "5 GB",
            // 1536 → "1.5 GB", while exactly 1000 stays "1000 MB".
            if (dataLimit > 1000) {
                tvData?.text = "${(df.format(dataLimit / 1024))} GB"
                tvDataPlan?.text = "${(df.format(dataLimit / 1024))}"
                tvDataPlanHRF?.text = " GB"
            } else {
                tvData?.text = "${(df.format(dataLimit))} MB"
                tvDataPlan?.text = "${(df.format(dataLimit))}"
                tvDataPlanHRF?.text = " MB"
            }
            // Same rule for data remaining, with a " Left" suffix on the summary text: 1536 MB →
            // "1.5 GB Left", 300 MB → "300 MB Left".
            if (availableData > 1000) {
                remainingDataText?.text = "${(df.format(availableData / 1024))} GB Left"
                tvDataAvailable?.text = "${(df.format(availableData / 1024))} GB"
            } else {
                remainingDataText?.text = "${(df.format(availableData))} MB Left"
                tvDataAvailable?.text = "${(df.format(availableData))} MB"

                // Exactly zero remaining turns the text red and labels the plan "All Data Used".
                // The status branches below call setStatusColor again for active, expired, minted
                // and inactive, and so does the upcoming branch, which replaces this label. It
                // stays only for other statuses.
                if (availableData == 0.0) {
                    remainingDataText?.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.date_expire
                        )
                    )
                    setStatusColor(false, "All Data Used")
                }
            }
            // Validity is offer.validFromActivation days, appended after a separator to the
            // duration text.
            tvDuration?.text = " | ${data.offer.validFromActivation} days"
            try {
                // owner and maximumReSaleCount count as 0 when null. With a reward present and
                // owner ≤ max, the amount is shown with commas and two decimals; every other case
                // shows "-". Example: owner 1, max 2 → amount; owner 3, max 2 → "-" even with a
                // reward.
                if (data.estimated_dct_reward != null && data.owner ?: 0 <= ShareGApplication.maximumReSaleCount
                        ?: 0
                ) {
                    tvEstRewards?.text =
                        UserInterface.roundWithCommaTwoDecimal(data.estimated_dct_reward.amount)
                } else if (data.estimated_dct_reward == null && data.owner ?: 0 <= ShareGApplication.maximumReSaleCount
                        ?: 0
                ) {
                    tvEstRewards?.text = "-"
                } else {
                    tvEstRewards?.text = "-"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // An upcoming plan shows the Upcoming look and the date from startTime after which it
            // can be activated; setStatusColor shows the activate button tinted grey.
            if (data.type == "upcoming") {
                if ((ShareGApplication.maximumReSaleCount
                        ?: 0) >= data.owner ?: 0 && data.type.equals(
                        "self",
                        ignoreCase = true
                    )
                ) {
                    btnSell?.visible()
                    ivStar?.visible()
                }
                setStatusColor(false, "Upcoming")
                tvMessage?.text =
                        "${context?.getString(R.string.plan_can_be_activated_after)} ${
                            UserInterface.getDate(
                                "MMM dd, yyyy",
                                data.startTime
                            )
                        }"
            } else {
                try {
                    // Matches dctStatus exactly and case-sensitively; an unknown or null status
                    // changes nothing here apart from the gift check that follows.
                    when (data.dctStatus) {
                        "active" -> {
                            // Top-ups need a provider listed in topUpSupportProvider and, per the
                            // threshold below, 40% or less of the limit left. With a 5120 MB
                            // limit, 2048 MB left qualifies and 2100 MB does not.
                            if (data.type != null && ShareGApplication.topUpSupportProvider.contains(data.poolId)) {
                                // Offer top-ups once 60% or more of the plan's data has been used
                                if ((dataLimit * 0.4) >= availableData) {
                                    try {
                                        getCountryDetails(data)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                            // Sell appears only for providers in reSaleProvider, for plans of type
                            // self, and while owner ≤ maximumReSaleCount, with nulls counting as
                            // 0: max 2 and owner 2 shows it, owner 3 does not.
                            if (data.type != null && ShareGApplication.reSaleProvider.contains(data.poolId)) {
                                if ((ShareGApplication.maximumReSaleCount
                                        ?: 0) >= data.owner ?: 0 && data.type.equals(
                                        "self",
                                        ignoreCase = true
                                    )
                                ) {
                                    btnSell?.visible()
                                    ivStar?.visible()
                                }
                            }
                            // A null esimStatus counts as INACTIVE. The plan then gets the
                            // Inactive look and the activate button, relabelled "Configure", which
                            // the click handler sends to the setup screen with flag true.
                            if ((data.esimStatus ?: "INACTIVE").equals("INACTIVE", true)) {
                                setStatusColor(false, "Inactive")
                                tvMessage?.text = "This plan expires on ${
                                    UserInterface.getDate(
                                        "MMM dd, yyyy",
                                        data.endTime
                                    )
                                }"
                                btnActivate?.text = "Configure"
                            } else {
                                // Any other eSIM status gets the Active look, with the end date in
                                // the short format on tvExpires, which setStatusColor keeps
                                // visible.
                                setStatusColor(true, "Active")
                                tvExpires?.text = "Expires: ${
                                    UserInterface.getDate(
                                        "MMM dd `yy",
                                        data.endTime
                                    )
                                }"
                            }
                            // Self plans also show the configuration link card; its text uses the
                            // lteDataUsage field's hash, not data's.
                            if (data.type.equals("self", ignoreCase = true)) {
                                dctCard?.visibility = View.VISIBLE
                                ivdctURL?.text = ShareGApplication.eSimConfigURL + lteDataUsage?.purchaseHash
                            }
                        }
                        "expired" -> {
                            // Expired plans can still offer top-ups for supported providers, with
                            // no data threshold, unlike active plans.
                            if (data.type != null && ShareGApplication.topUpSupportProvider.contains(data.poolId)) {
                                getCountryDetails(data)
                            }
                            // Expired plans relabel the rewards as earned and grey the
                            // remaining-data text and the bar.
                            tvEstRewardsLabel?.text = "Rewards Earned:"
                            tvExpires?.setTextColor(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.date_expire
                                )
                            )
                            remainingDataText?.setTextColor(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.light_gray_white
                                )
                            )
                            // pb is the same bar as progressPlan, which setStatusColor tints with
                            // the same grey right after.
                            pb?.progressTintList = ColorStateList.valueOf(
                                requireContext().resources
                                    .getColor(R.color.medium_lite_gray, null)
                            )
                            tvExpires?.text = "Expired: ${
                                UserInterface.getDate(
                                    "MMM dd `yy",
                                    data.endTime
                                )
                            }"
                            setStatusColor(false, "Expired")
                        }
                        "minted" -> {
                            // Minted and inactive plans share one layout: Sell for self plans
                            // within the resale limit, the Inactive look, and a message with the
                            // end date by which activation must happen.
                            if ((ShareGApplication.maximumReSaleCount
                                    ?: 0) >= data.owner ?: 0 && data.type.equals(
                                    "self",
                                    ignoreCase = true
                                )
                            ) {
                                btnSell?.visible()
                                ivStar?.visible()
                            }
                            setStatusColor(false, "Inactive")
                            tvMessage?.text = "Activate this plan before ${
                                UserInterface.getDate(
                                    "MMM dd, yyyy",
                                    data.endTime
                                )
                            }"
                        }
                        "inactive" -> {
                            if ((ShareGApplication.maximumReSaleCount
                                    ?: 0) >= data.owner ?: 0 && data.type.equals(
                                    "self",
                                    ignoreCase = true
                                )
                            ) {
                                btnSell?.visible()
                                ivStar?.visible()
                            }
                            setStatusColor(false, "Inactive")
                            tvMessage?.text = "Activate this plan before ${
                                UserInterface.getDate(
                                    "MMM dd, yyyy",
                                    data.endTime
                                )
                            }"
                        }
                    }
                    // Runs after the status branches, so hiding the activate button here overrides
                    // setStatusColor showing it for Inactive. Non-expired gift plans show the gift
                    // link card instead of an activate button.
                    if (data.type.equals("gift", true) && !data.dctStatus.equals("expired", true)) {
                        giftCard?.visibility = View.VISIBLE
                        ivURL?.text = ShareGApplication.dAppGiftURL + lteDataUsage?.purchaseHash
                        btnActivate?.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            try {
                Log.d(
                    "v3api",
                    " response.dctStatusId=" + lteDataUsage!!.dctStatusId
                )
                Log.d(
                    "v3api",
                    " response.dctStatusId.status=" + lteDataUsage!!.dctStatusId.status
                )
                Log.d(
                    "v3api",
                    " response.dctStatusId.description="
                            + lteDataUsage!!.dctStatusId.description
                )

                // A stored status of "error", in any case, hides activate and sell and shows the
                // three-times failure card with the stored description. It reads the lteDataUsage
                // field, not data. A null dctStatusId or status throws into the catch below and
                // leaves the card as it was.
                if (lteDataUsage?.dctStatusId!!.status!!.lowercase(Locale.ROOT) == "error") {
                    btnActivate?.gone()
                    btnSell?.gone()
                    cardDataPlanError?.visible()
                    tvTitleError?.text = getString(R.string.activation_failed_threetimes)
                    tvMessageError?.text = lteDataUsage!!.dctStatusId.description
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starts top-up loading only for plans with a non-blank destination and a non-empty provider
     * cache. The provider found by poolId may still be null and is passed on as it is.
     */
    private fun getCountryDetails(data: LTEPurchasedData) {
        try {
            if (!data.destination.isNullOrBlank()) {
                try {
                    if (!(ShareGApplication.lteDataSupportProvider.isNullOrEmpty())) {
                        val purchasedDetails: ProviderDetails? =
                            ShareGApplication.lteDataSupportProvider?.stream()?.filter { provider ->
                                provider.poolId == data.offer.poolId.toString()
                            }?.findAny()?.orElse(null)
                        loadTopUpCountry(data.offer.region, purchasedDetails)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Resets the status area to a baseline, then applies the look chosen by tvStatus, compared
     * case-insensitively. Baseline: activate button, warning and message hidden, expiry shown,
     * grey text and bar. Active turns text, bar and icon green. Inactive shows warning, message
     * and button and hides expiry. Upcoming does the same without the message block, shows
     * "Inactive" and greys the button. Expired tints expiry and icon. Any other text, such as "All
     * Data Used", keeps the baseline with a grey icon.
     */
    private fun setStatusColor(status: Boolean, tvStatus: String) {
        this@LTEDataUsageDetailsFragment.tvActiveStatus?.text = tvStatus
        this@LTEDataUsageDetailsFragment.tvStatus?.text = tvStatus
        // The reset runs on every call, so for the views touched here a later call fully replaces
        // an earlier status look.
        btnActivate?.visibility = View.GONE
        constraintWarningMessage?.visibility = View.GONE
        constraintMessage?.visibility = View.GONE
        tvExpires?.visibility = View.VISIBLE
        tvDataAvailable?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.gray_800
            )
        )
        tvExpires?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.color_expire_text
            )
        )
        progressPlan?.progressTintList = ColorStateList.valueOf(
            requireContext().resources
                .getColor(R.color.medium_lite_gray, null)
        )
        if (tvStatus.equals("Active", true)) {
            tvDataAvailable?.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.app_green
                )
            )

            progressPlan?.progressTintList = ColorStateList.valueOf(
                requireContext().resources
                    .getColor(R.color.app_green, null)
            )

            ivActiveStatus?.imageTintList = ColorStateList.valueOf(
                requireContext().resources
                    .getColor(R.color.app_green, null)
            )
        } else if (tvStatus.equals("Inactive", true)) {
            constraintWarningMessage?.visibility = View.VISIBLE
            constraintMessage?.visibility = View.VISIBLE

            // The activate button becomes visible for every Inactive plan; gift handling in
            // myDataUsageDetails runs later and hides it again for gifts.
            btnActivate?.visibility = View.VISIBLE
            tvMessage?.visibility = View.VISIBLE
            tvExpires?.visibility = View.GONE
            ivActiveStatus?.imageTintList = ColorStateList.valueOf(
                requireContext().resources
                    .getColor(R.color.tab_unselect_text, null)
            )
        } else if (tvStatus.equals("Upcoming", true)) {
            // The upcoming look shows "Inactive" in tvActiveStatus, overriding the text set at the
            // top.
            tvActiveStatus?.text = "Inactive"
            constraintWarningMessage?.visibility = View.VISIBLE
            btnActivate?.visibility = View.VISIBLE
            // Only the tint changes; the button keeps its click handler, which routes by
            // dctStatus.
            btnActivate?.backgroundTintList = ColorStateList.valueOf(
                requireContext().resources
                    .getColor(R.color.light_grey_upcoming, null)
            )

            tvMessage?.visibility = View.VISIBLE
            tvExpires?.visibility = View.GONE
            ivActiveStatus?.imageTintList = ColorStateList.valueOf(
                requireContext().resources
                    .getColor(R.color.tab_unselect_text, null)
            )

        } else if (tvStatus.equals("Expired", true)) {
            tvExpires?.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.data_expire
                )
            )
            ivActiveStatus?.imageTintList = ColorStateList.valueOf(
                requireContext().resources
                    .getColor(R.color.data_expire, null)
            )
        } else {
            // Fallback for any other label, for example "All Data Used", which leaves the rest of
            // the baseline in place.
            ivActiveStatus?.imageTintList = ColorStateList.valueOf(
                requireContext().resources
                    .getColor(R.color.tab_unselect_text, null)
            )
        }
    }

    /**
     * Shows the top-up section and the preview button first. Offers are requested through
     * setTopUpeSIMPack only when regionCode matches a cached country.
     */
    private fun loadTopUpCountry(regionCode: String?, purchaseDetails: ProviderDetails?) {
        try {
            topUpView?.visibility = View.VISIBLE
            btnPreviewTopUp?.visibility = View.VISIBLE
            if (ShareGApplication.lteDataSupport != null && !ShareGApplication.lteDataSupport.isNullOrEmpty()
            ) {
                val details: CountryDetails? =
                    ShareGApplication.lteDataSupport?.stream()?.filter { data ->
                        data.region == regionCode
                    }?.findAny()?.orElse(null)
                if (details != null) {
                    setTopUpeSIMPack(
                        details,
                        purchaseDetails
                    )
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows one pager page per top-up, each with an indicator tab; an empty list hides the
     * section. Each call builds a new adapter and a new TabLayoutMediator, so a refresh rebuilds
     * all pages, and the empty tab lambda leaves the tabs without text.
     */
    private fun updateMyTopups(response: List<LTEDataPlanDetails>) {
        if (response.isNotEmpty()) {
            myTopUpView?.visibility = View.VISIBLE
            // The adapter is bound to the activity, so its page fragments are kept by the
            // activity's fragment manager rather than this fragment's.
            topup_pager?.adapter =
                MyTopUpsPagerAdapter(requireActivity(), response)
            indicator_tab_layout?.let {
                topup_pager?.apply {
                    TabLayoutMediator(it, this) { _, _ ->
                    }.attach()
                }
            }
        } else {
            myTopUpView?.visibility = View.GONE
        }
    }

    /**
     * FragmentStateAdapter over the given top-up list; the page count is the list size and each
     * page holds one top-up with the parent purchase.
     */
    private inner class MyTopUpsPagerAdapter(fa: FragmentActivity, val items: List<LTEDataPlanDetails>) : FragmentStateAdapter(fa) {

        override fun getItemCount(): Int = items.size

        /**
         * Builds a new MyTopUpFragment on each call, as FragmentStateAdapter expects, from the
         * top-up at that position and the current lteDataUsage.
         */
        override fun createFragment(position: Int): Fragment = MyTopUpFragment(items[position], lteDataUsage)
    }

    /**
     * Hands the country, provider, preview button and ICCID to the top-up fragment. A null preview
     * button or ICCID throws on !!, which is caught and printed, and then no offers load.
     */
    private fun setTopUpeSIMPack(details: CountryDetails, dataPlanDetails: ProviderDetails?) {
        try {

            // Skipped when init found no embedded top-up fragment.
            if (topUpLTEPlanFragment != null) topUpLTEPlanFragment?.lteAvailableItems(
                1,
                dataPlanDetails,
                details,
                btnPreviewTopUp!!,
                lteDataUsage?.iccid!!
            )

        } catch (e: Exception) {
            try {
                e.printStackTrace()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Opens the package details sheet as a non-cancelable dialog in childFragmentManager. Its
     * viewNetworksType callback opens the network-type popup, and its trailing lambda opens the
     * country list popup; both popups are drawn by this fragment.
     */
    private fun openPackageDetailsBottomSheet(
        ltePurchasedData: LTEPurchasedData?,
        providerDetails: ProviderDetails?,
        country: CountryDetails?
    ) {
        val saleCountryFragment = PackageDetailsBottomSheetFragment.newInstance(
            ltePurchasedData,
            providerDetails,
            country,
            object : PackageDetailsBottomSheetFragment.CallBack {
                override fun viewNetworksType(
                    details: CountryDetails?,
                    coverageDetails: MutableList<CoverageDetails>
                ) {
                    showNetworkTypeListDialog(details, coverageDetails)
                }

                override fun onClickBuy(
                    details: LTEDataPlanDetails?,
                    coveragedetails: CountryDetails?,
                    data: CheckWifiTokenBalance?,
                    coverage: MutableList<CoverageDetails>
                ) {
                }

            },
            { data, details -> showCountryListDialog(data, details) }
        )
        saleCountryFragment.isCancelable = false
        saleCountryFragment.show(childFragmentManager, null)
    }

    /**
     * Non-cancelable popup listing the countries of one coverage, with the plan country's name and
     * flag as header. A null coverage shows "Countries included  (null)" over an empty list.
     */
    private fun showCountryListDialog(data: CheckWifiTokenBalance.Coverage?, details: CountryDetails?) {
        try {
            val dialog =
                Dialog(requireContext(), R.style.CustomDialog)
            val binding =
                LayoutCountryPopupBinding.inflate(LayoutInflater.from(getContext()))
            dialog.setContentView(binding.root)

            val colorDrawable =
                ColorDrawable(Color.TRANSPARENT)
            dialog.window?.setBackgroundDrawable(colorDrawable)

            dialog.setCancelable(false)
            // The panel height is main_lay's height divided by 1.3: 1300 px → 1000 px. Only a null
            // main_lay falls back to 500, giving 384 px; an unmeasured layout of height 0 gives 0.
            val h = main_lay?.height ?: 500

            val params = binding.popupView.layoutParams
            params.height = (h / 1.3).toInt()
            binding.popupView.layoutParams = params
            binding.tvCountryTitle.setText(details?.name)
            binding.tvCountriesIncluded.setText("Countries included  (${data?.coverage?.size})")
            binding.tvCountryFlag.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    World.getFlagOf(details?.flagCountryCode)
                )
            )
            binding.ivClose.setOnClickListener {
                dialog.dismiss()
            }
            binding.countryListViewSecond.layoutManager =
                context.let { LinearLayoutManager(getActivity()) }
            val dividerItemDecoration = DividerItemDecoration(
                binding.countryListViewSecond.context,
                DividerItemDecoration.VERTICAL
            )
            // The divider drawable is required; if it is missing, !! throws and the catch below
            // prints the error without showing the popup.
            dividerItemDecoration.setDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.horizontal_divider
                )!!
            )
            binding.countryListViewSecond.addItemDecoration(dividerItemDecoration)
            binding.countryListViewSecond.adapter =
                CountryAdapter(data?.coverage ?: listOf())
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Non-cancelable popup with two modes. The first coverage entry is preselected with its
     * country title and network types. Tapping the country header switches to the country list,
     * and picking a country switches back with that country's networks. With an empty list nothing
     * is preselected.
     */
    private fun showNetworkTypeListDialog(details: CountryDetails?, coverageDetails: List<CoverageDetails>) {
        try {
            val dialog =
                Dialog(requireContext(), R.style.CustomDialog)
            val binding =
                LayoutNetworksTypePopupBinding.inflate(LayoutInflater.from(getContext()))
            dialog.setContentView(binding.root)

            val colorDrawable =
                ColorDrawable(Color.TRANSPARENT)
            dialog.window?.setBackgroundDrawable(colorDrawable)

            dialog.setCancelable(false)
            main_lay?.height

            val params = binding.popupView.layoutParams
            binding.popupView.layoutParams = params

            binding.ivClose.setOnClickListener {
                dialog.dismiss()
            }
            binding.linearLayoutCountry.setOnClickListener {
                showCountry(binding, true)
            }

            if (coverageDetails.isNotEmpty()) {
                setCountryTitle(binding, coverageDetails[0])
                setNetWorkTypeAdapter(binding, coverageDetails[0])
            }

            // Each pick from the country list hides the list and refreshes the title, flag and
            // network list for that coverage entry.
            binding.recyclerViewCountry.adapter = NetworkTypeCountryAdapter(coverageDetails) {
                showCountry(binding, false)
                setCountryTitle(binding, it)
                setNetWorkTypeAdapter(binding, it)
            }

            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses coverageDetails.name as the lookup key for both the country name and the flag in the
     * World data.
     */
    fun setCountryTitle(networksTypePopupBinding: LayoutNetworksTypePopupBinding, coverageDetails: CoverageDetails) {
        networksTypePopupBinding.tvCountryTitle.setText(
            World.getCountryFrom(coverageDetails.name).name
        )
        networksTypePopupBinding.tvCountryFlag.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                World.getFlagOf(coverageDetails.name)
            )
        )
    }

    /**
     * true shows the country list and hides the type list, description and divider; false reverses
     * that. Only these four views change.
     */
    fun showCountry(networksTypePopupBinding: LayoutNetworksTypePopupBinding, showCountry: Boolean) {
        if (showCountry) {
            networksTypePopupBinding.recyclerViewCountry.visible()
            networksTypePopupBinding.recyclerViewType.gone()
            networksTypePopupBinding.tvDesc.gone()
            networksTypePopupBinding.viewLine.gone()
        } else {
            networksTypePopupBinding.recyclerViewCountry.gone()
            networksTypePopupBinding.recyclerViewType.visible()
            networksTypePopupBinding.tvDesc.visible()
            networksTypePopupBinding.viewLine.visible()
        }

    }

    /**
     * Replaces the type list's adapter with one over the chosen coverage entry's networks.
     */
    fun setNetWorkTypeAdapter(networksTypePopupBinding: LayoutNetworksTypePopupBinding, data: CoverageDetails) {
        networksTypePopupBinding.recyclerViewType.adapter = NetworkTypeAdapter(data.networks)
    }

    /**
     * Callback from the top-up fragment, registered in the preview-top-up handler; the id goes to
     * refreshPlan as the plan id.
     */
    override fun onRefresh(id: String) {
        refreshPlan(id)
    }
}
