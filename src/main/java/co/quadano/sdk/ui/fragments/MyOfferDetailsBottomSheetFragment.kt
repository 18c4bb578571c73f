/*
 * Shows a bottom sheet with the details of one purchased data plan: the country, the network type,
 * the price, the data amount, the validity, the invoice and the ICCID. `newInstance` stores the
 * plan, purchase, provider, country and callbacks in plain fields, and every later step reads
 * those fields. `onViewCreated` fills the static rows and then starts two requests. The
 * token-balance call feeds `updatePaymentDetails`, which shows the coverage country or the country
 * count. The regions call feeds `showCoverages`, which shows the network type. The dialog opens
 * fully expanded and is dismissed whenever the fragment stops.
 */
package co.quadano.sdk.ui.fragments

import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.databinding.FragmentPackageDetailsBottomSheetBinding
import co.quadano.sdk.network.NetWorkTaskAuthAPIViewModelFactory
import co.quadano.sdk.network.NetworkTaskAuthAPI
import co.quadano.sdk.pojo.CheckWifiTokenBalance
import co.quadano.sdk.retrofit.MyRetrofitBuilder
import co.quadano.sdk.utils.CountryDetails
import co.quadano.sdk.utils.CoverageDetails
import co.quadano.sdk.utils.GsonUtils
import co.quadano.sdk.utils.LTEDataPlanDetails
import co.quadano.sdk.utils.LTEPurchasedData
import co.quadano.sdk.utils.Offer
import co.quadano.sdk.utils.OffersListResponse
import co.quadano.sdk.utils.ProviderDetails
import co.quadano.sdk.utils.ServerError
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.gone
import co.quadano.sdk.utils.visible

import com.blongho.country_data.World
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.text.DecimalFormat

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.HttpException

class MyOfferDetailsBottomSheetFragment : BottomSheetDialogFragment() {
    private var ltePlanDetails: LTEDataPlanDetails? = null
    private var callBack: CallBack? = null
    val TAG: String = javaClass.name
    private var _binding: FragmentPackageDetailsBottomSheetBinding? = null
    /**
     * Non-null access is valid only between `onCreateView` and `onDestroyView`, where `_binding`
     * is set and then cleared; async callbacks that touch it must run inside that window.
     */
    private val binding get() = _binding!!
    private var countryDetails: CountryDetails? = null
    /**
     * Invoked with the response coverage and the current country when the multi-country label is
     * tapped.
     */
    var viewCountries: ((CheckWifiTokenBalance.Coverage?, CountryDetails?) -> Unit)? = null
    private var ltePurchasedData: LTEPurchasedData? = null
    private var providerDetails: ProviderDetails? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before `super.onCreate` so that the dialog created afterwards picks up this
        // style.
        setStyle(STYLE_NORMAL, R.style.CoffeeDialog)
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        _binding = FragmentPackageDetailsBottomSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null `countryDetails` leaves the country name empty and passes a null code to the flag
        // lookup below.
        binding.countryName.text = countryDetails?.name
        binding.btnDone.setOnClickListener {
            this@MyOfferDetailsBottomSheetFragment.dismiss()
        }
        binding.countryFlag.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                World.getFlagOf(countryDetails?.countryCode)
            )
        )
        binding.ivClose.setOnClickListener {
            this@MyOfferDetailsBottomSheetFragment.dismiss()
        }
        // The offer is round-tripped through Gson into a `JSONObject`, so `networkType` is read by
        // key whatever its runtime type is. A null offer serialises to "null", which `JSONObject`
        // rejects; a missing key also throws. Both cases fall to the empty string.
        val json = Gson()
        val s = json.toJson(ltePlanDetails?.offer)
        var planUse = ""
        planUse = try {
            JSONObject(s).getString("networkType") ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        binding.tvService.text = planUse

        // With a null `dctStatus` the comparison is false, so the label reads "Estimated Rewards".
        if (ltePurchasedData?.dctStatus.equals("expired", ignoreCase = true)) {
            binding.tvEarnRewardsLabel.text = "Rewards Earned"
        } else {
            binding.tvEarnRewardsLabel.text = "Estimated Rewards"
        }

        if (ShareGApplication.earnPercentage >= 0) {
            if (ltePurchasedData?.owner ?: 0 <= ShareGApplication.maximumReSaleCount ?: 0) {
                binding.tvRewards.text = "0.00"
            } else {
                binding.tvRewards.text = "0.00"
            }
        } else {
            binding.tvRewards.text = "0.00"
        }

        binding.tvProviderName.text = providerDetails?.displayName
        UserInterface.setExistImage(binding.ivProvider, providerDetails?.logo)
        // `retailPrice!!` throws if the purchase, its offer or the price is null, so callers must
        // supply a priced purchase.
        binding.tvUSG.text = "$" + UserInterface.roundWithCommaTwoDecimal(
            ltePurchasedData?.offer?.retailPrice!!
        )


        // Values above 1000 MB are shown in GB, otherwise in MB, with at most two decimals. For
        // example, 1610612736 bytes is 1536 MB, which is over 1000, so 1536 / 1024 gives "1.5" GB.
        // 524288000 bytes gives "500" MB. A null plan counts as 0 and shows as MB.
        val df2 = DecimalFormat("#.##")
        if ((ltePlanDetails?.dataLimitInBytes ?: 0.0) / 1048576 > 1000) {
            binding.tvData.text = "" + df2.format((ltePlanDetails?.dataLimitInBytes ?: 0.0) / 1048576 / 1024)
            binding.tvDataMsg.text = "GB"
        } else {
            binding.tvData.text =
                "" + df2.format((ltePlanDetails?.dataLimitInBytes ?: 0.0) / 1048576)
            binding.tvDataMsg.text = "MB"
        }

        // A null plan makes `let` return null, and `toString` then yields the text "null".
        binding.tvValidity.text =
            ltePlanDetails?.let { UserInterface.getCountOfDays(it.endTime) }.toString()
        binding.tvInVoice.text = ltePlanDetails?.invoice ?: "--"
        // The ICCID row is visible only when the plan has an ICCID; otherwise it is removed from
        // the layout.
        if (ltePlanDetails?.iccid != null) {
            binding.tvIccid.text = ltePlanDetails?.iccid ?: "--"
            binding.rlIccid.visible()
        } else {
            binding.rlIccid.gone()
        }

        binding.apply {
            ivCopyInvoice.setOnClickListener {
                // `toString` on a null invoice or ICCID copies the literal "null".
                UserInterface.copyLink(context, ltePlanDetails?.invoice.toString())
                UserInterface.showToast(context, "Copied Successfully")
            }
            ivCopyIccid.setOnClickListener {
                UserInterface.copyLink(context, ltePlanDetails?.iccid.toString())
                UserInterface.showToast(context, "Copied Successfully")
            }
        }

        // Both requests are sent again each time the view is recreated; their callbacks fill
        // separate rows, so they may finish in either order.
        checkWifiTokenBalance()
        lteAvailableItems(1, providerDetails, countryDetails)
    }

    /**
     * Builds the JSON body `{offerId, resaleOffer:false, purchaseQuantity:1}` and posts it with
     * the authorised headers. The offer id is read from the serialised offer's "id" key. If that
     * read fails, it falls back to `_Id` when the offer is an `Offer`, otherwise to an empty
     * string. The request runs on a new thread and its result is delivered on the main thread.
     */
    private fun checkWifiTokenBalance() {
        val offerId = JSONObject()
        val json = Gson()
        val s = json.toJson(ltePlanDetails?.offer)
        var planUse = ""
        planUse = try {
            JSONObject(s).getString("id")
        } catch (e: Exception) {
            e.printStackTrace()
            when (val f = ltePlanDetails?.offer) {
                is Offer -> f._Id ?: ""
                else -> ""
            }
        }


        offerId.put("offerId", planUse)
        offerId.put("resaleOffer", false)
        offerId.put("purchaseQuantity", 1)

        val MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody: RequestBody = offerId.toString().toRequestBody(MEDIA_TYPE)
        CompositeDisposable().add(
            MyRetrofitBuilder.apiService.checkWifiTokenBalance(
                requestBody,
                ShareGApplication.shareGAuthorizedHeaders
            )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<CheckWifiTokenBalance>() {
                    override fun onSuccess(response: CheckWifiTokenBalance) {
                        Log.d(TAG, "onSuccess: $response")
                        updatePaymentDetails(response)
                    }

                    override fun onError(e: Throwable) {
                        if (e is HttpException) {
                            // HTTP 401 and 402 are treated as an expired session; other HTTP
                            // errors show the server message, and non-HTTP failures show a generic
                            // text.
                            if (e.code() == 401 || e.code() == 402) {
                                UserInterface.showToast(context, "Session expired")
                            } else UserInterface.showToast(context, e.message())
                        } else UserInterface.showToast(context, "Some error occurred.")
                    }
                }))


    }

    /**
     * Both country labels and the spinner are hidden first, so only the label matching the current
     * coverage count is shown. One entry shows that country's name, looked up by its coverage
     * name. Three entries show "3 countries", and zero or null entries leave both hidden. Any
     * exception, such as the binding being gone, is logged and swallowed.
     */
    fun updatePaymentDetails(data: CheckWifiTokenBalance?) {
        try {
            binding.countryProgress.gone()
            binding.tvSingleCountry.gone()
            binding.tvMultipleCountry.gone()
            if (data != null) {
                binding.tvMultipleCountry.setOnClickListener {
                    viewCountries?.invoke(data.coverage, countryDetails)
                }

                if (data.coverage?.coverage?.size == 1) {
                    binding.tvSingleCountry.visible()
                    binding.tvSingleCountry.text =
                        World.getCountryFrom(data.coverage!!.coverage!![0].name).name
                } else if ((data?.coverage?.coverage?.size
                        ?: 0) > 1
                ) {
                    binding.tvMultipleCountry.visible()
                    binding.tvMultipleCountry.text = "${data.coverage?.coverage?.size} countries"

                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "onViewCreated: $e")
            e.printStackTrace()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Get the dialog instance
        val dialog = super.onCreateDialog(savedInstanceState)
        // The behaviour is configured in the show listener, once the dialog's sheet container
        // exists.
        dialog.setOnShowListener { shownDialog ->
            val d = shownDialog as BottomSheetDialog?
            d?.let {
                setupFullHeight(it)
            }

            // Get the BottomSheetBehavior instance from the dialog
            val bottomSheet: FrameLayout? = (dialog as BottomSheetDialog).findViewById(
                R.id.design_bottom_sheet
            )
            // `!!` throws if the dialog has no `design_bottom_sheet` view.
            val behavior = BottomSheetBehavior.from(
                bottomSheet!!
            )

            // Get the screen height using Resources
            val screenHeight = Resources.getSystem().displayMetrics.heightPixels

            // Set the peek height to the screen height
            behavior.peekHeight = screenHeight

            // Set the bottom sheet to fully expanded state by default
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

    private fun setupFullHeight(bottomSheetDialog: BottomSheetDialog) {
        val bottomSheet: FrameLayout? = bottomSheetDialog.findViewById(
            R.id.design_bottom_sheet
        )
        val behavior = BottomSheetBehavior.from(bottomSheet!!)

        val layoutParams = bottomSheet.layoutParams
        // Reassigning the same layout params asks the view to lay out again before the state is
        // set to expanded.
        bottomSheet.layoutParams = layoutParams
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }


    /**
     * Fetches the active regions for the country code and the pool id and passes the matching
     * coverage list to `showCoverages`. The URL uses the `providerDetails` field, not the
     * `purchasedProvider` parameter, and null values appear in it as "null". A 401 or 402 swaps
     * the host container to `Splash`. Other errors retry while `retryCount` is 2 or less. Starting
     * from 1, attempts run with counts 1, 2 and 3, so there are three attempts in total.
     */
    fun lteAvailableItems(
        retryCount: Int,
        purchasedProvider: ProviderDetails?,
        selectedCountry: CountryDetails?
    ) {
        try {

            NetWorkTaskAuthAPIViewModelFactory(
                "regions/active?countryCode=" + selectedCountry?.countryCode + "&poolId=" + providerDetails?.poolId,
                context,
                null,
                NetworkTaskAuthAPI.GET,
                false
            ).newTask().apply {
                setCallbackListener { response: String?, error: ServerError? ->
                    if (response != null && error == null) {
                        try {
                            // Stops if the fragment is no longer attached, before the views are
                            // touched.
                            if (activity == null) return@setCallbackListener
                            val list: List<OffersListResponse> =
                                GsonUtils.getInstance()
                                    .fromJson(
                                        response,
                                        Array<OffersListResponse>::class.java
                                    ).toList()
                            if (list.isNotEmpty()) {
                                val offersListResponse = list[0]
                                offersListResponse.offers
                                // Only the first regions entry is used. A coverage whose `poolId`
                                // equals the provider's is picked, and no match gives an empty
                                // list.
                                val obj = offersListResponse.coverage.stream().filter {
                                    providerDetails?.poolId == it.poolId
                                }.findAny().orElse(null)
                                try {
                                    val list1 =
                                        obj?.coverage ?: emptyList()
                                    showCoverages(list1)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else {
                        // `error!!` assumes the server reports an error whenever the response is
                        // null; if both are null this throws and the outer catch swallows it.
                        if (error!!.responseCode == 401 || error.responseCode == 402) {
                            if (activity != null) {
                                (requireActivity().application as ShareGApplication).childFragmentManager?.beginTransaction()
                                    ?.replace(
                                        R.id.shareg_main_container,
                                        Splash.getInstance(1)
                                    )?.commit()
                            }
                        } else if (retryCount <= 2)
                            lteAvailableItems(
                                retryCount + 1,
                                purchasedProvider,
                                selectedCountry
                            )
                    }
                }

            }.execute()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The label always shows the first network of the first coverage. The bracket marker appears
     * when that coverage lists several networks or when there are several coverages. `networks[0]`
     * throws if the first coverage has no networks. An empty list only hides the spinner. Tapping
     * the row forwards the list to `callBack` only when `hasToShowExtraNetwork` allows it.
     */
    fun showCoverages(allNetworks: List<CoverageDetails>) {
        binding.coverageProgress.gone()
        binding.linearLayoutNetworkType.setOnClickListener {
            if (UserInterface.hasToShowExtraNetwork(allNetworks)) {
                callBack?.viewNetworksType(countryDetails, allNetworks)
            }
        }
        if (allNetworks.isNotEmpty()) {
            if (allNetworks.size == 1) {

                if (allNetworks[0].networks.size == 1) {
                    binding.tvNetworkType.text = allNetworks[0].networks[0].name
                    binding.linearLayoutBracket.gone()
                } else {
                    binding.tvNetworkType.text = allNetworks[0].networks[0].name
                    binding.linearLayoutBracket.visible()
                }
            } else if (allNetworks.size > 1) {
                binding.tvNetworkType.text = allNetworks[0].networks[0].name
                binding.linearLayoutBracket.visible()
            } else {
                binding.linearLayoutBracket.gone()
            }
        }
    }



    override fun onStop() {
        super.onStop()
        // The sheet is closed whenever the fragment stops. The state-loss variant is used because
        // the state may already have been saved at this point.
        this.dismissAllowingStateLoss()
    }


    companion object {

        /**
         * The data is kept in fields rather than in the empty arguments bundle, so it is present
         * only on instances built here.
         */
        @JvmStatic
        fun newInstance(
            details: LTEPurchasedData?, providerDetails: ProviderDetails?, planDetails: LTEDataPlanDetails, country: CountryDetails? = null, click: CallBack,
            viewCountries: ((co.quadano.sdk.pojo.CheckWifiTokenBalance.Coverage?, CountryDetails?) -> Unit)? = null
        ) =
            MyOfferDetailsBottomSheetFragment().apply {
                arguments = Bundle()
                this.ltePurchasedData = details
                this.providerDetails = providerDetails
                this.callBack = click
                this.countryDetails = country
                this.viewCountries = viewCountries
                this.ltePlanDetails = planDetails
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding lets the views be collected; code that runs afterwards must not
        // call `binding`.
        _binding = null
    }

    /**
     * Host hooks; `viewNetworksType` is fired from the network-type row with the country and the
     * coverage list.
     */
    interface CallBack {
        fun onClickBuy(
            details: LTEDataPlanDetails?,
            country: CountryDetails?,
            checkWifiTokenBalance: CheckWifiTokenBalance?,
            coverageDetails: List<CoverageDetails>
        )

        fun viewNetworksType(country: CountryDetails?, coverageDetails: List<CoverageDetails>)

    }
}
