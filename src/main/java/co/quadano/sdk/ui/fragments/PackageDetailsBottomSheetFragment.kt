/*
 * Shows a full-height bottom sheet with the details of one purchased data package: country,
 * provider, price, data volume, validity, invoice, ICCID and rewards. The data comes from objects
 * handed to newInstance, not from the arguments Bundle. Once the view exists, onViewCreated fills
 * the static fields and starts two independent requests. The token-balance check fills the
 * covered-countries row, and the active-regions request fills the network-type row from the
 * coverage that matches the provider's pool. Taps on those rows are forwarded to the viewCountries
 * lambda or the CallBack, and the sheet dismisses itself whenever it stops.
 */
package co.quadano.sdk.ui.fragments

import android.app.Dialog
import android.content.DialogInterface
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
import co.quadano.sdk.utils.CoverageObj
import co.quadano.sdk.utils.GsonUtils
import co.quadano.sdk.utils.LTEDataPlanDetails
import co.quadano.sdk.utils.LTEPurchasedData
import co.quadano.sdk.utils.OffersListResponse
import co.quadano.sdk.utils.ProviderDetails
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.gone
import co.quadano.sdk.utils.visible

import com.blongho.country_data.World
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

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

class PackageDetailsBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Backing field for the view binding; it is set in onCreateView and cleared in onDestroyView,
     * so it is non-null only while the view exists.
     */
    private var _binding: FragmentPackageDetailsBottomSheetBinding? = null

    val TAG = this::class.java.name

    /**
     * These three fields are assigned only by newInstance and are never written to the arguments,
     * so a fragment re-created by the system through its no-argument constructor sees them as
     * null.
     */
    private var countryDetails: CountryDetails? = null
    private var providerDetails: ProviderDetails? = null
    private var ltePurchasedData: LTEPurchasedData? = null

    /**
     * Invoked with the balance check's coverage and the current country when the
     * multiple-countries label is tapped.
     */
    var viewCountries: ((_coverage: CheckWifiTokenBalance.Coverage?, _countryDetails: CountryDetails?) -> Unit)? =
        null


    /**
     * Only viewNetworksType is invoked in this class, from the network-type row; onClickBuy is
     * never called here.
     */
    interface CallBack {
        fun onClickBuy(
            packageDetails: LTEDataPlanDetails?,
            countryDetails: CountryDetails?,
            checkWifiTokenBalance: CheckWifiTokenBalance?,
            coverages: MutableList<CoverageDetails>
        )

        fun viewNetworksType(countryDetails: CountryDetails?, coverages: MutableList<CoverageDetails>)

    }

    private var callBack: CallBack? = null


    companion object {

        /**
         * Stores the package, provider, country, callback and lambda directly on the new instance;
         * the attached Bundle stays empty.
         */
        @JvmStatic
        fun newInstance(
            details: LTEPurchasedData?,
            providerDetails: ProviderDetails?,
            country: CountryDetails? = null,
            click: CallBack,
            viewCountries: ((_coverage: CheckWifiTokenBalance.Coverage?, _countryDetails: CountryDetails?) -> Unit)? = null
        ): PackageDetailsBottomSheetFragment {
            val fragment = PackageDetailsBottomSheetFragment()

            val args = Bundle()
            fragment.arguments = args
            fragment.ltePurchasedData = details
            fragment.providerDetails = providerDetails
            fragment.callBack = click
            fragment.countryDetails = country
            fragment.viewCountries = viewCountries
            return fragment
        }
    }

    /**
     * Throws if read before onCreateView or after onDestroyView, so async handlers that use it
     * must run while the view is alive.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set before super.onCreate so that it is already in place when the dialog is
        // built in onCreateDialog.
        setStyle(STYLE_NORMAL, R.style.CoffeeDialog)
        super.onCreate(savedInstanceState)

        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPackageDetailsBottomSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.countryName.text = countryDetails?.name
        binding.btnDone.setOnClickListener {
            dismiss()
        }
        binding.countryFlag.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                World.getFlagOf(countryDetails?.flagCountryCode)
            )
        )
        binding.ivClose.setOnClickListener {
            dismiss()
        }

        binding.tvService.text = ltePurchasedData?.offer?.networkType


        // The comparison ignores case, and a null dctStatus compares unequal, so the label falls
        // back to "Estimated Rewards".
        if (ltePurchasedData?.dctStatus.equals("expired", true)) {
            binding.tvEarnRewardsLabel.text = "Rewards Earned"
        } else {
            binding.tvEarnRewardsLabel.text = "Estimated Rewards"
        }
        // The reward amount is shown only when earnPercentage is non-negative and the owner count
        // does not exceed maximumReSaleCount. Null values count as 0, so with no maximum set an
        // owner count of 1 shows 0.00.
        if (ShareGApplication.earnPercentage >= 0.0 && (ltePurchasedData?.owner
                ?: 0) <= (ShareGApplication.maximumReSaleCount ?: 0)
        ) {
            val estimateDctRewardAmount = ltePurchasedData?.estimated_dct_reward?.amount ?: 0.0
            binding.tvRewards.text = UserInterface.roundWithCommaTwoDecimal(estimateDctRewardAmount)
        } else {
            binding.tvRewards.text = "0.00"
        }

        binding.tvProviderName.text = providerDetails?.displayName
        UserInterface.setExistImage(binding.ivProvider, providerDetails?.logo)
        // Requires offer and retailPrice to be non-null; the price is formatted to two decimals
        // with thousands separators.
        binding.tvUSG.text =
            "$" + UserInterface.roundWithCommaTwoDecimal(ltePurchasedData?.offer?.retailPrice!!.toDouble())
        val df = DecimalFormat("#.##")
        // Converts bytes to MB by dividing by 1048576. Above 1000 MB the value is shown in GB
        // (divided by 1024), and "#.##" drops trailing zeros. For example, 2147483648 bytes is
        // 2048 MB, which shows as "2" GB, while exactly 1000 MB stays "1000" MB.
        val dataVolume =
            (ltePurchasedData?.offer?.quantityOfDataInBytes?.toDouble() ?: 0.00) / (1024 * 1024)
        if (dataVolume > 1000) {
            binding.tvData.text = "" + df.format(dataVolume / 1024)
            binding.tvDataMsg.text = "GB"
        } else {
            binding.tvData.text = "" + df.format(dataVolume)
            binding.tvDataMsg.text = "MB"
        }
        binding.tvValidity.text = ltePurchasedData?.offer?.validFromActivation.toString() + " days"
        binding.tvInVoice.text = ltePurchasedData?.invoice ?: "--"
        // The ICCID row is shown only when an ICCID exists; otherwise it is removed from the
        // layout.
        if (ltePurchasedData?.iccid != null) {
            binding.tvIccid.text = ltePurchasedData?.iccid ?: "--"
            binding.rlIccid.visible()
        } else {
            binding.rlIccid.gone()
        }
        binding.ivCopyInvoice.setOnClickListener {
            UserInterface.copyLink(context, ltePurchasedData?.invoice.toString())
            UserInterface.showToast(context, "Copied Successfully")
        }
        binding.ivCopyIccid.setOnClickListener {
            UserInterface.copyLink(context, ltePurchasedData?.iccid.toString())
            UserInterface.showToast(context, "Copied Successfully")
        }

        // Both requests start at once, and neither waits for the other; each one hides its own
        // progress indicator when its result arrives.
        checkWifiTokenBalance()
        lteAvailableItems(1, providerDetails, countryDetails)

    }


    /**
     * Posts a JSON body asking about one non-resale unit of this package's offer, with authorised
     * headers. The request runs on a new thread and the result is delivered on the main thread.
     */
    private fun checkWifiTokenBalance() {
        val body = JSONObject()
        body.put("offerId", ltePurchasedData?.offer?._Id)
        body.put("resaleOffer", false)
        body.put("purchaseQuantity", 1)
        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()

        val requestBody: RequestBody = body.toString().toRequestBody(JSON)

        CompositeDisposable().add(
            MyRetrofitBuilder.getApiService().checkWifiTokenBalance(
                requestBody,
                ShareGApplication.getShareGAuthorizedHeaders()
            )
                .subscribeOn(Schedulers.newThread()).observeOn(
                    AndroidSchedulers.mainThread()
                ).subscribeWith(object : DisposableSingleObserver<CheckWifiTokenBalance?>() {
                    override fun onSuccess(result: CheckWifiTokenBalance) {
                        Log.d(TAG, "onSuccess: $result")
                        updatePaymentDetails(result)
                    }

                    // Both 401 and 402 are reported as an expired session, other HTTP errors show
                    // the server's status message, and any non-HTTP failure shows a generic
                    // message.
                    override fun onError(e: Throwable) {
                        if (e is HttpException) {
                            if (e.code() == 401 || e.code() == 402) {
                                UserInterface.showToast(context, "Session expired")
                            } else {
                                UserInterface.showToast(context, e.message())
                            }
                        } else {
                            UserInterface.showToast(context, "Some error occurred.")
                        }

                    }

                })
        );
    }

    /**
     * First hides the progress indicator and both country labels, then shows at most one label.
     * With exactly one coverage entry it shows that country's name, looked up through World. With
     * more than one it shows a tappable "N countries" label. With none or null, no label is shown.
     * Any exception, including one from an already destroyed view, is logged instead of thrown.
     */
    fun updatePaymentDetails(data: CheckWifiTokenBalance?) {
        try {
            binding.countryProgress.gone()
            binding.tvSingleCountry.gone()
            binding.tvMultipleCountry.gone()
            if (data != null) {
                binding.tvMultipleCountry.setOnClickListener {
                    viewCountries?.invoke(data?.coverage, countryDetails)
                }

                val coverages = data?.coverage?.coverage
                if (coverages != null && coverages.size == 1) {
                    binding.tvSingleCountry.visible()
                    binding.tvSingleCountry.text =
                        World.getCountryFrom(coverages[0]?.name).name
                } else if ((coverages?.size ?: 0) > 1) {
                    binding.tvMultipleCountry.visible()
                    binding.tvMultipleCountry.text = "${coverages?.size ?: 0} countries"
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "onViewCreated: $e", )
            e.printStackTrace()
        }
    }


    /**
     * The show listener expands the sheet once it is displayed. Setting the peek height to the
     * full screen height keeps even the collapsed state at full height.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener { it: DialogInterface ->
            // expand now
            setupFullHeight(it as BottomSheetDialog)
            val view = (dialog as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val mLayoutBehaviour = BottomSheetBehavior.from(view!!)
            mLayoutBehaviour.peekHeight = Resources.getSystem().displayMetrics.heightPixels
            mLayoutBehaviour.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

    /**
     * Looks up the sheet container inside the dialog and forces it to the expanded state; the
     * layout params are written back unchanged.
     */
    private fun setupFullHeight(bottomSheetDialog: BottomSheetDialog) {
        val bottomSheet =
            bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet) as FrameLayout
        val behavior = BottomSheetBehavior.from(bottomSheet)
        val layoutParams = bottomSheet.layoutParams

        bottomSheet.layoutParams = layoutParams
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }


    /**
     * Fetches the active regions for the selected country's code and the pool id of the
     * providerDetails field. Non-auth failures are retried while count is at most 2, so a first
     * call with count 1 makes at most three attempts in total.
     */
    fun lteAvailableItems(
        count: Int,
        currentLTEProviderDetails: ProviderDetails?,
        selectedCountryDetails: CountryDetails?
    ) {
        try {
            val networkTasks =
                NetWorkTaskAuthAPIViewModelFactory(
                    "regions/active?countryCode=" + selectedCountryDetails?.countryCode + "&poolId=" + providerDetails?.poolId,
                    context,
                    null, NetworkTaskAuthAPI.GET, false
                )
            val taskAPI = networkTasks.newTask()
            taskAPI.setCallbackListener { s, se ->
                if (s == null || se != null) {
                    // On 401 or 402, replaces the main container with Splash.getInstance(1),
                    // provided the fragment is still attached to an activity.
                    if (se!!.getResponseCode() == 401 || se!!.getResponseCode() == 402) {
                        if (activity != null) (requireActivity().application as ShareGApplication).childFragmentManager?.beginTransaction()
                            ?.replace(
                                R.id.shareg_main_container,
                                Splash.getInstance(1)
                            )?.commit()
                    } else if (count <= 2) {
                        lteAvailableItems(
                            count + 1,
                            currentLTEProviderDetails,
                            selectedCountryDetails,
                        )
                    }
                } else {
                    try {
                        // If the fragment has detached, the response is dropped without being
                        // parsed.
                        if (activity == null) return@setCallbackListener
                        val offerResponses: Array<OffersListResponse> =
                            GsonUtils.getInstance().fromJson(
                                s,
                                Array<OffersListResponse>::class.java
                            )
                        // Only the first element of the response is used. Within it, any coverage
                        // whose poolId matches the provider's is picked; if none matches, an empty
                        // list is passed, which only hides the progress indicator.
                        val offers = offerResponses.toList()
                        if (offers.isNotEmpty()) {
                            val companyDetails = offers[0]
                            val offerDetails = companyDetails.offers
                            val coverages = companyDetails.coverage
                            // find specific provider coverages
                            val filteredCoverage: CoverageObj? = coverages.stream()
                                .filter { o -> providerDetails?.poolId == o.poolId }
                                .findAny()
                                .orElse(null)
                            try {
                                showCoverages(filteredCoverage?.coverage ?: listOf())
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            taskAPI.execute()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * The label shows the first network of the first coverage, so that network list must not be
     * empty. The bracket appears when more networks exist, either through several coverages or
     * through several networks in a single coverage. For example, one coverage with networks [A,
     * B] shows "A" with the bracket.
     */
    fun showCoverages(allNetworks: List<CoverageDetails>) {
        binding.coverageProgress.gone()
         // The tap is forwarded only when UserInterface.hasToShowExtraNetwork accepts the list,
         // and the callback receives a mutable copy.
         binding.linearLayoutNetworkType.setOnClickListener {
             if (UserInterface.hasToShowExtraNetwork(allNetworks)) {
                 callBack?.viewNetworksType(countryDetails, allNetworks.toMutableList())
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
        // Dismisses the sheet whenever it stops; the state-loss variant is used because the
        // instance state may already have been saved by this point.
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so that the view hierarchy is not held after it is destroyed.
        _binding = null
    }


}
