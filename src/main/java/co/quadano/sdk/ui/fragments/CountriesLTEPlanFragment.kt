/*
 * Lists the eSIM offers of one country and provider, fetched with an authorized GET of
 * regions/active, and turns the chosen offer into a purchase paid with credits or through the USDC
 * screen. Data flows from lteAvailableItems through the first region of the answer into
 * LTEeSIMPlansAdapter, which reports the chosen row back through the LTEPackSelectListener methods
 * into lteDataPlanDetail and selectedCoverage. The buttons read those fields when tapped, so they
 * do nothing until a row has been reported. purchaseType is set when the sheet opens and is the
 * default recipient for later payment calls. A subclass that overrides isNewPacks switches the
 * offer filter, the header, the sheet class and the payment flags from new packs to resale packs.
 */
package co.quadano.sdk.ui.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.adapters.LTEeSIMPlansAdapter
import co.quadano.sdk.adapters.NetworkTypeAdapter
import co.quadano.sdk.adapters.NetworkTypeCountryAdapter
import co.quadano.sdk.databinding.CountriesLtePlanBinding
import co.quadano.sdk.databinding.LayoutNetworksTypePopupBinding
import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTaskAuthAPIViewModelFactory
import co.quadano.sdk.network.NetworkTaskAuthAPI
import co.quadano.sdk.pojo.CheckWifiTokenBalance
import co.quadano.sdk.pojo.PaymentCreate
import co.quadano.sdk.retrofit.MyRetrofitBuilder
import co.quadano.sdk.utils.CountryDetails
import co.quadano.sdk.utils.CoverageDetails
import co.quadano.sdk.utils.GsonUtils
import co.quadano.sdk.utils.LTEDataPlanDetails
import co.quadano.sdk.utils.LTEPackSelectListener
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
 * The Shop tab's list of new eSIM plans for the chosen country and provider (regions/active).
 * Tapping a plan selects it; Preview opens the plan sheet to buy it for oneself, Gift the same sheet
 * as a gift, Tell me more its networks. The sheet's buy button comes back here to pay with credits,
 * with USDC or with both.
 */
open class CountriesLTEPlanFragment : Fragment(), LTEPackSelectListener {

    /** New packs here; the used-pack list shows the packs offered for resale instead. */
    protected open val isNewPacks = true
    /** "self" or "gift": whom the plan in the open sheet is bought for. */
    protected var purchaseType = "self"

    /**
     * Written by lteAvailableItems even before the view exists, so onCreateView can reload with
     * the same provider.
     */
    var selectedProvider: ProviderDetails? = null
    /**
     * Also written before the view exists; onCreateView loads plans only when this is already set,
     * and the network dialog falls back to its name when coverage is empty.
     */
    var selectedCountryDetails: CountryDetails? = null
    /**
     * The plan the adapter last reported; null until a row is reported and cleared on every
     * reload, and while it is null Preview, Gift and Tell me more ignore taps.
     */
    var lteDataPlanDetail: LTEDataPlanDetails? = null
    /**
     * Coverage entry of the selected provider's pool in the first region, handed to the plan
     * sheet; empty when no entry has a matching poolId.
     */
    private var coverage: List<CoverageDetails> = emptyList()
    /**
     * Coverage reported with the chosen row and shown by Tell me more; it follows the row, while
     * coverage follows the provider's pool.
     */
    private var selectedCoverage: List<CoverageDetails> = emptyList()
    /**
     * Non-null only between onCreateView and onDestroyView; the network callback checks it so a
     * late answer touches no views.
     */
    private var binding: CountriesLtePlanBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CountriesLtePlanBinding.inflate(inflater, container, false)
        binding?.recyclerView?.layoutManager = LinearLayoutManager(context)
        // One layout serves both lists; isNewPacks only swaps which header is visible.
        if (isNewPacks) {
            binding?.newHeadView?.visible()
            binding?.usedHeadView?.gone()
        } else {
            binding?.newHeadView?.gone()
            binding?.usedHeadView?.visible()
        }
        // The lambdas read lteDataPlanDetail when tapped, not when set up, so they always use the
        // latest reported row.
        binding?.btnPreviewBuy?.setOnClickListener { lteDataPlanDetail?.let { openPlanSheet(it, "self") } }
        binding?.btnGiftBuy?.setOnClickListener { lteDataPlanDetail?.let { openPlanSheet(it, "gift") } }
        binding?.btnTellMeMore?.setOnClickListener {
            // Passes the row's coverage, not the pool coverage that the plan sheet receives.
            if (lteDataPlanDetail != null) showNetworkTypeListDialog(selectedCountryDetails, selectedCoverage)
        }
        // Loads here only when a caller set the country before the view was created; otherwise the
        // caller's later lteAvailableItems call does the loading.
        if (selectedCountryDetails != null) lteAvailableItems(1, selectedProvider, selectedCountryDetails)
        // The !! holds because binding was assigned at the top of this method.
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Loads the plans of the country from the provider and lists them. The retry count is kept for
     * the callers; a failed load shows the no-data text.
     */
    fun lteAvailableItems(retryCount: Int, provider: ProviderDetails?, country: CountryDetails?) {
        // Stored before the binding check so that a call made before the view exists is replayed
        // by onCreateView.
        selectedProvider = provider
        selectedCountryDetails = country
        if (binding == null || country == null) return
        binding?.shimmerViewContainer?.visible()
        binding?.shimmerViewContainer?.startShimmer()
        // A GET with no body; the country code and the provider's poolId go into the query string.
        NetWorkTaskAuthAPIViewModelFactory(
            "regions/active?countryCode=" + country.countryCode + "&poolId=" + provider?.poolId,
            context, null, NetworkTaskAuthAPI.GET, false
        ).newTask().apply {
            setCallbackListener(object : CallBackListener {
                override fun callback(response: String?, error: ServerError?) {
                    // The answer can arrive after onDestroyView; then nothing is touched.
                    if (binding == null) return
                    binding?.shimmerViewContainer?.stopShimmer()
                    binding?.shimmerViewContainer?.gone()
                    // Stays empty on an error, an unparsable answer, an empty region array or no
                    // matching offer, and every one of these ends in the no-data text below.
                    var plans: List<LTEDataPlanDetails> = emptyList()
                    if (response != null && error == null) {
                        try {
                            // Only the first region of the array is used.
                            val regions = GsonUtils.getInstance().fromJson(response, Array<OffersListResponse>::class.java).toList()
                            if (regions.isNotEmpty()) {
                                // An offer without a resale price counts as new: with isNewPacks
                                // true, an offer whose resalePrice is null or "" is kept and one
                                // with "5" is dropped, and the resale list keeps the opposite set.
                                plans = regions[0].offers.filter { it.resalePrice.isNullOrEmpty() == isNewPacks }
                                coverage = regions[0].coverage.firstOrNull { it.poolId == provider?.poolId }?.coverage ?: emptyList()
                                // Called even when plans is empty, so the old adapter is replaced
                                // and the empty check below then hides the list again.
                                showPlans(plans, regions[0])
                            }
                        } catch (e: Exception) {
                            // A parse failure leaves plans empty, so the no-data text appears.
                            e.printStackTrace()
                        }
                    } else if (error?.responseCode == 401 || error?.responseCode == 402) {
                        (requireActivity().application as ShareGApplication).childFragmentManager?.beginTransaction()
                            ?.replace(R.id.shareg_main_container, Splash.getInstance(1))?.commitAllowingStateLoss()
                        // A 401 or 402 has already replaced the main container with Splash, so the
                        // method returns before the no-data step.
                        return
                    }
                    if (plans.isEmpty()) {
                        binding?.recyclerView?.gone()
                        binding?.tvNoData?.visible()
                    }
                }
            })
            // Starts the request; the callback above runs when the answer arrives.
            execute()
        }
    }

    private fun showPlans(plans: List<LTEDataPlanDetails>, region: OffersListResponse) {
        // Clears the previous choice, so the buttons stay idle until the new adapter reports a
        // row.
        lteDataPlanDetail = null
        binding?.tvNoData?.gone()
        binding?.recyclerView?.visible()
        // The adapter gets all coverage entries of the region, with this fragment both as the
        // selection listener and wrapped in LteAvailableItemsCallback.
        binding?.recyclerView?.adapter = LTEeSIMPlansAdapter(
            requireContext(), isNewPacks, plans, -1, this, region.coverage, LteAvailableItemsCallback(this)
        )
    }

    /**
     * Records only the plan; selectedCoverage keeps whatever the last onPackDetailsClicked set.
     */
    override fun onPackSelected(lteDataPlanDetails: LTEDataPlanDetails) {
        lteDataPlanDetail = lteDataPlanDetails
    }

    /** The adapter reports the selected row here (each time it is bound). */
    override fun onPackDetailsClicked(lteDataPlanDetails: LTEDataPlanDetails, coverageDetails: List<CoverageDetails>) {
        lteDataPlanDetail = lteDataPlanDetails
        selectedCoverage = coverageDetails
    }

    /** The plan sheet for the selected plan, bought for oneself ("self") or as a gift ("gift"). */
    private fun openPlanSheet(lteDataPlanDetails: LTEDataPlanDetails, purchaseType: String) {
        // Kept so that a later paymentCreate or lteBuyItems call defaults to the recipient chosen
        // here.
        this.purchaseType = purchaseType
        // New packs open LTEBottomSheetFragment with a quantity count, while resale packs open
        // UsedLTEBottomSheetFragment, whose callback requires this fragment to be a
        // UsedLTEPackFragment.
        if (isNewPacks) {
            LTEBottomSheetFragment.newInstance(
                lteDataPlanDetails, purchaseType, OpenLteBottomSheetCallback(lteDataPlanDetails, this),
                selectedCountryDetails, coverageDetails = coverage, isShowCount = true
            ).show(childFragmentManager, null)
        } else {
            UsedLTEBottomSheetFragment.newInstance(
                lteDataPlanDetails, purchaseType, BottomSheetCallBack(lteDataPlanDetails, this as UsedLTEPackFragment),
                selectedCountryDetails, coverageDetails = coverage
            ).show(childFragmentManager, null)
        }
    }

    /** The countries a plan covers and the network types in each. */
    fun showNetworkTypeListDialog(country: CountryDetails?, coverageDetails: List<CoverageDetails>) {
        val dialog = Dialog(requireContext(), R.style.CustomDialog)
        val popup = LayoutNetworksTypePopupBinding.inflate(LayoutInflater.from(context))
        dialog.setContentView(popup.root)
        // The transparent window background lets the popup layout's own shape show.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popup.ivClose.setOnClickListener { dialog.dismiss() }
        // With coverage, the first covered country and its networks show at once; with none, the
        // title falls back to the country's name and the network list stays empty.
        if (coverageDetails.isNotEmpty()) {
            popup.tvCountryTitle.text = coverageDetails[0].name
            popup.recyclerViewType.adapter = NetworkTypeAdapter(coverageDetails[0].networks)
        } else {
            popup.tvCountryTitle.text = country?.name
        }
        // Tapping a country swaps both the title and the network list to that country.
        popup.recyclerViewCountry.adapter = NetworkTypeCountryAdapter(coverageDetails) {
            popup.tvCountryTitle.text = it.name
            popup.recyclerViewType.adapter = NetworkTypeAdapter(it.networks)
        }
        dialog.show()
    }

    /** Pays the whole plan with credits (v2/payment/create); on success My Page reloads its lists (My Gifts for a gift). */
    fun paymentCreate(
        offerId: String, transactionHash: String, purchaseQuantity: Int, details: LTEDataPlanDetails,
        purchaseType: String = this.purchaseType, isTopUp: Boolean = false, promoCode: String = ""
    ) {
        // The body always carries the payment type, offer, recipient, transaction hash and
        // platform; the remaining fields are added only when they apply.
        val body = JSONObject()
        body.put("paymentType", "credits")
        body.put("offerId", offerId)
        body.put("purchaseType", purchaseType)
        body.put("transactionHash", transactionHash)
        body.put("platform", "android")
        // The quantity field and the bulk endpoint below use the same test: 3 packs send
        // purchaseQuantity 3 to paymentCreateBulkPurchase, while 1 pack sends no quantity to
        // paymentCreate.
        if (purchaseQuantity > 1) body.put("purchaseQuantity", purchaseQuantity)
        // Resale packs are flagged so the purchase is charged as a resale pack.
        if (!isNewPacks) body.put("isResalePack", true)
        if (isTopUp) body.put("isTopup", true)
        if (promoCode.isNotEmpty()) body.put("promoCode", promoCode)
        val requestBody = body.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        // The progress is hidden in both onSuccess and onError, so it never stays up after the
        // call ends.
        UserInterface.showProgress("Processing...", activity)
        val api = MyRetrofitBuilder.apiService
        val call = if (purchaseQuantity > 1) api.paymentCreateBulkPurchase(requestBody, ShareGApplication.getShareGAuthorizedHeaders())
        else api.paymentCreate(requestBody, ShareGApplication.getShareGAuthorizedHeaders())
        // The request runs on the io scheduler and the result comes back on the main thread, where
        // toasts and refreshes may touch the UI.
        call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<PaymentCreate>() {
                override fun onSuccess(response: PaymentCreate) {
                    UserInterface.hideProgress(activity)
                    // An answer can arrive without error and still report failure; only the status
                    // "success" counts as a purchase.
                    if (response.status == "success") {
                        // Sets the app-wide LTEPurchased flag on ShareGApplication.
                        ShareGApplication.LTEPurchased = true
                        UserInterface.showToast(context, details.name + " purchased")
                        UserInterface.onRefreshPack(purchaseType == "gift", false)
                    } else {
                        UserInterface.showToast(context, response.message ?: "Payment failed")
                    }
                }

                // Network and parsing failures land here; the exception's message, or a fixed
                // text, is shown.
                override fun onError(e: Throwable) {
                    UserInterface.hideProgress(activity)
                    UserInterface.showToast(context, e.message ?: "Some error occurred.")
                }
            })
    }

    /**
     * The credits do not cover the plan: the rest is paid in USDC when crypto payment is enabled;
     * with only card payment enabled, My Page is opened, where credits are bought by card.
     */
    fun choosePayment(balance: CheckWifiTokenBalance?, details: LTEDataPlanDetails, payAmount: Double) {
        // Crypto is checked first, so when both crypto and card are enabled the USDC screen opens.
        if (ShareGApplication.isCryptoPayEnable == true) {
            // The quantity falls back to 1 when the balance or its purchaseQuantity is missing.
            openUSDCPayment(details, balance?.purchaseQuantity ?: 1, payAmount)
        } else if (ShareGApplication.isStripeEnable == true) {
            UserInterface.showToast(context, getString(R.string.shop_buy_credits_by_card))
            UserInterface.onMyPlansPage()
        } else {
            UserInterface.showToast(context, getString(R.string.shop_no_payment_option))
        }
    }

    /** The credits cover the plan: it is bought with them, for oneself or as a gift. */
    fun lteBuyItems(isGift: Boolean, isTopUp: Boolean, promoCode: String, details: LTEDataPlanDetails, purchaseQuantity: Int) {
        // The transaction hash is "credits-" plus the app's uniqueID; a gift forces "gift", and
        // otherwise the recipient set when the sheet opened is used.
        paymentCreate(
            details._id, "credits-" + ShareGApplication.uniqueID, purchaseQuantity, details,
            if (isGift) "gift" else purchaseType, isTopUp, promoCode
        )
    }

    private fun openUSDCPayment(details: LTEDataPlanDetails, purchaseQuantity: Int, payAmount: Double) {
        // The order type "new" or "resellers" follows isNewPacks, so one USDC screen handles both
        // lists.
        val fragment = PayWithUSDCDetailsFragment.newInstance(
            details, purchaseType, if (isNewPacks) "new" else "resellers", purchaseQuantity, "", payAmount
        )
        (requireActivity().application as ShareGApplication).childFragmentManager?.beginTransaction()
            ?.add(R.id.shareg_main_container, fragment)?.addToBackStack(null)?.commitAllowingStateLoss()
    }
}
