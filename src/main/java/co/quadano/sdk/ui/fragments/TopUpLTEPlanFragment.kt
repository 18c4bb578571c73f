/*
 * Loads the top-up offers for a purchased eSIM's country and provider, keeps the one the adapter
 * reports, and pays it with credits here or through the USDC screen. A host drives it in order:
 * lteAvailableItems with the preview button and iccid, then onLoadTopUp once a plan is chosen,
 * which stores purchaseId and opens the sheet. Payment then comes back through lteBuyItems or
 * choosePayment, which read the stored iccid and purchaseId. After a credit top-up, My Page and
 * the RefreshListener are both told, and the same listener is handed on to the USDC screen.
 */
package co.quadano.sdk.ui.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.adapters.LTEeSIMPlansAdapter
import co.quadano.sdk.adapters.NetworkTypeAdapter
import co.quadano.sdk.adapters.NetworkTypeCountryAdapter
import co.quadano.sdk.databinding.LayoutNetworksTypePopupBinding
import co.quadano.sdk.databinding.TopUpLteBinding
import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTaskAuthAPIViewModelFactory
import co.quadano.sdk.network.NetworkTaskAuthAPI
import co.quadano.sdk.pojo.CheckWifiTokenBalance
import co.quadano.sdk.pojo.PaymentCreate
import co.quadano.sdk.retrofit.MyRetrofitBuilder
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.CountryDetails
import co.quadano.sdk.utils.CoverageDetails
import co.quadano.sdk.utils.GsonUtils
import co.quadano.sdk.utils.LTEDataPlanDetails
import co.quadano.sdk.utils.LTEPackSelectListener
import co.quadano.sdk.utils.LTEPurchasedData
import co.quadano.sdk.utils.OffersListResponse
import co.quadano.sdk.utils.ProviderDetails
import co.quadano.sdk.utils.ServerError
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.gone
import co.quadano.sdk.utils.visible
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The top-up plans of a purchased eSIM (inside its usage details): the plans of its country and
 * provider; the chosen one is previewed in the plan sheet and paid with credits or USDC.
 */
class TopUpLTEPlanFragment : Fragment(), LTEPackSelectListener {

    /** Told which plan to reload once a top-up is paid. */
    interface RefreshListener {
        /**
         * Called with the purchaseId of the eSIM that was topped up.
         */
        fun onRefresh(id: String)
    }

    var selectedCountryDetails: CountryDetails? = null
    private var selectedProvider: ProviderDetails? = null
    /**
     * Null until the adapter reports a row; onLoadTopUp does nothing while it is null.
     */
    private var selectedPlan: LTEDataPlanDetails? = null
    /**
     * Holds the pool's coverage after a load, then the row's coverage once a row is reported.
     */
    private var coverage: List<CoverageDetails> = emptyList()
    /**
     * Disabled on every load and enabled by the first reported row.
     */
    private var previewButton: Button? = null
    /**
     * Sent with the credit top-up to name the eSIM.
     */
    private var iccid: String? = null
    /**
     * Empty until onLoadTopUp stores one; choosePayment uses it only when no id is passed in.
     */
    private var purchaseId: String = ""
    private var refreshListener: RefreshListener? = null
    private var binding: TopUpLteBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = TopUpLteBinding.inflate(inflater, container, false)
        binding?.recyclerView?.layoutManager = LinearLayoutManager(context)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    fun setRefreshListener(listener: RefreshListener?) {
        refreshListener = listener
    }

    /** Loads the plans that can top up the eSIM with this iccid; the preview button waits for a choice. */
    fun lteAvailableItems(retryCount: Int, provider: ProviderDetails?, country: CountryDetails, preview: Button, iccid: String) {
        // Kept for the retry calls below and for the payment paths.
        selectedProvider = provider
        selectedCountryDetails = country
        previewButton = preview
        this.iccid = iccid
        // The host cannot preview until onPackSelected has run for a row.
        preview.isEnabled = false
        binding?.shimmerViewContainer?.visible()
        binding?.shimmerViewContainer?.startShimmer()
        NetWorkTaskAuthAPIViewModelFactory(
            "regions/active?countryCode=" + country.countryCode + "&poolId=" + provider?.poolId,
            context, null, NetworkTaskAuthAPI.GET, false
        ).newTask().apply {
            setCallbackListener(object : CallBackListener {
                override fun callback(response: String?, error: ServerError?) {
                    // The answer can arrive after onDestroyView; then no view is touched.
                    if (binding == null) return
                    binding?.shimmerViewContainer?.stopShimmer()
                    binding?.shimmerViewContainer?.gone()
                    if (response == null || error != null) {
                        // Errors other than 401 or 402 retry while retryCount is below 3: starting
                        // at 1, a failing load runs with 1, 2 and 3 and then stops, three requests
                        // in all, with no message.
                        if (error?.responseCode != 401 && error?.responseCode != 402 && retryCount < 3)
                            lteAvailableItems(retryCount + 1, provider, country, preview, iccid)
                        return
                    }
                    try {
                        val regions = GsonUtils.getInstance().fromJson(response, Array<OffersListResponse>::class.java).toList()
                        // An empty region array leaves the list as it was.
                        if (regions.isEmpty()) return
                        // Only offers without a resale price are listed; resale packs are never
                        // offered as top-ups.
                        val plans = regions[0].offers.filter { it.resalePrice.isNullOrEmpty() }
                        coverage = regions[0].coverage.firstOrNull { it.poolId == provider?.poolId }?.coverage ?: emptyList()
                        // Always in new-pack mode, with this fragment as the listener.
                        binding?.recyclerView?.adapter = LTEeSIMPlansAdapter(
                            requireContext(), true, plans, -1, this@TopUpLTEPlanFragment, regions[0].coverage,
                            LteAvailableItemsCallback(this@TopUpLTEPlanFragment)
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            execute()
        }
    }

    /**
     * Every report enables the preview button, including the reports made when a row is bound
     * again.
     */
    override fun onPackSelected(lteDataPlanDetails: LTEDataPlanDetails) {
        selectedPlan = lteDataPlanDetails
        previewButton?.isEnabled = true
    }

    /** The adapter reports the chosen row this way, with its coverage; the network details open from the row's provider line. */
    override fun onPackDetailsClicked(lteDataPlanDetails: LTEDataPlanDetails, coverageDetails: List<CoverageDetails>) {
        // Replaces the pool coverage with the row's coverage, so the sheet shows the coverage of
        // the chosen row.
        coverage = coverageDetails
        onPackSelected(lteDataPlanDetails)
    }

    /** Shows the chosen plan in the plan sheet, as a top-up of this purchase. */
    fun onLoadTopUp(ltePurchasedData: LTEPurchasedData?, purchaseId: String) {
        // Silently does nothing when no plan has been chosen.
        val plan = selectedPlan ?: return
        // Stored for lteBuyItems and for choosePayment's fallback.
        this.purchaseId = purchaseId
        // Always opened for oneself, with a callback that carries the plan and the purchase id.
        LTEBottomSheetFragment.newInstance(
            plan, Constants.SELF, LteBottomSheetCallBack(plan, this, purchaseId), selectedCountryDetails,
            coverageDetails = coverage
        ).show(childFragmentManager, null)
    }

    /** The countries a plan covers and the network types in each. */
    fun showNetworkTypeListDialog(country: CountryDetails?, coverageDetails: List<CoverageDetails>) {
        val dialog = Dialog(requireContext(), R.style.CustomDialog)
        val popup = LayoutNetworksTypePopupBinding.inflate(LayoutInflater.from(context))
        dialog.setContentView(popup.root)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popup.ivClose.setOnClickListener { dialog.dismiss() }
        // The title is the first covered country, or the given country's name when coverage is
        // empty, in which case the network list stays empty.
        popup.tvCountryTitle.text = coverageDetails.firstOrNull()?.name ?: country?.name
        coverageDetails.firstOrNull()?.let { popup.recyclerViewType.adapter = NetworkTypeAdapter(it.networks) }
        popup.recyclerViewCountry.adapter = NetworkTypeCountryAdapter(coverageDetails) {
            popup.tvCountryTitle.text = it.name
            popup.recyclerViewType.adapter = NetworkTypeAdapter(it.networks)
        }
        dialog.show()
    }

    /** The credits cover the top-up: it is paid with them (v2/payment/create), then My Page's lists and the plan are reloaded, as after a USDC top-up. */
    fun lteBuyItems(isGift: Boolean, promoCode: String, plan: LTEDataPlanDetails) {
        val body = JSONObject()
        body.put("paymentType", "credits")
        body.put("offerId", plan._id)
        body.put("purchaseType", if (isGift) Constants.GIFT else Constants.SELF)
        body.put("transactionHash", "credits-" + ShareGApplication.uniqueID)
        body.put("platform", "android")
        // Always marked as a top-up and tied to the existing purchase and eSIM through purchaseId
        // and iccid.
        body.put("isTopup", true)
        body.put("purchaseId", purchaseId)
        body.put("iccid", iccid)
        if (promoCode.isNotEmpty()) body.put("promoCode", promoCode)
        val requestBody = body.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        UserInterface.showProgress("Processing...", activity)
        // A top-up always buys one plan, so the single-purchase endpoint is used and no quantity
        // is sent.
        MyRetrofitBuilder.apiService.paymentCreate(requestBody, ShareGApplication.getShareGAuthorizedHeaders())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<PaymentCreate>() {
                override fun onSuccess(response: PaymentCreate) {
                    UserInterface.hideProgress(activity)
                    if (response.status == "success") {
                        // A false first argument reloads My Page's own lists rather than My Gifts.
                        UserInterface.onRefreshPack(false, false)
                        // Lets the host reload the plan that was topped up.
                        refreshListener?.onRefresh(purchaseId)
                    } else UserInterface.showToast(context, response.message ?: "Payment failed")
                }

                override fun onError(e: Throwable) {
                    UserInterface.hideProgress(activity)
                    UserInterface.showToast(context, e.message ?: "Some error occurred.")
                }
            })
    }

    /** The credits do not cover the top-up: the rest is paid in USDC. */
    fun choosePayment(balance: CheckWifiTokenBalance?, plan: LTEDataPlanDetails, purchaseId: String?) {
        // Quantity is always 1 with the type "topup"; a passed purchase id wins over the stored
        // one, and a missing balance gives an amount of 0.0.
        val payment = PayWithUSDCDetailsFragment.newInstance(plan, Constants.SELF, "topup", 1, purchaseId ?: this.purchaseId, balance?.payAmount ?: 0.0)
        // Hands the same listener on, so the USDC screen can reach the host that reloads the plan.
        payment.refreshListener = refreshListener
        (requireActivity().application as ShareGApplication).childFragmentManager.beginTransaction()
            .add(R.id.shareg_main_container, payment).addToBackStack(null).commitAllowingStateLoss()
    }
}
