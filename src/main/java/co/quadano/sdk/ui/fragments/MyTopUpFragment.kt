/*
 * Shows one LTE plan's data usage. The plan and purchase record are kept in the arguments, read
 * back lazily, and converted from bytes to megabytes in onViewCreated for the progress bar and
 * text views. The flag comes from the purchase destination. The note pad click matches that
 * destination and the plan pool against the lists on ShareGApplication, then opens a details
 * sheet.
 */
package co.quadano.sdk.ui.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.databinding.MyTopupBinding
import co.quadano.sdk.pojo.CheckWifiTokenBalance
import co.quadano.sdk.utils.CountryDetails
import co.quadano.sdk.utils.CoverageDetails
import co.quadano.sdk.utils.LTEDataPlanDetails
import co.quadano.sdk.utils.LTEPurchasedData
import co.quadano.sdk.utils.ProviderDetails
import co.quadano.sdk.utils.UserInterface
import com.blongho.country_data.World
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import java.text.DecimalFormat

/**
 * Shows the data balance, validity and flag of one LTE plan; the note pad icon opens its package
 * details. Both values are kept in the arguments, so a fragment the system recreates gets them back.
 */
class MyTopUpFragment() : Fragment() {
    /**
     * Gson writes a null purchaseData as the text null, which fromJson reads back as null, so a
     * missing purchase survives the round trip.
     */
    constructor(plan: LTEDataPlanDetails, purchaseData: LTEPurchasedData?) : this() {
        arguments = Bundle().apply {
            putSerializable("plan", plan)
            putString("purchaseData", Gson().toJson(purchaseData))
        }
    }

    /**
     * requireArguments throws if the fragment was built with the empty constructor and never given
     * arguments.
     */
    val plan: LTEDataPlanDetails by lazy { requireArguments().getSerializable("plan") as LTEDataPlanDetails }
    val purchaseData: LTEPurchasedData? by lazy {
        Gson().fromJson(requireArguments().getString("purchaseData"), LTEPurchasedData::class.java)
    }
    private lateinit var binding: MyTopupBinding
    /**
     * Keeps at most two decimals and drops trailing zeros, so 1.50 prints as 1.5 and 2.00 as 2.
     */
    private val decimalFormat = DecimalFormat("#.##")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View {
        binding = MyTopupBinding.inflate(inflater, container, false)
        return binding.root
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // bytes to megabytes
        val totalData = plan.dataLimitInBytes / (1024F * 1024)
        // Example: 1572864000 bytes divided by 1048576 gives 1500 MB.
        val remainingData = plan.dataUsageRemainingInBytes / (1024F * 1024)


        // The bar counts whole megabytes, so fractions are cut off; a plan of 0.5 MB gives a max
        // of 0.
        binding.pb.max = totalData.toInt()
        binding.pb.progress = remainingData.toInt()
        // Above 1000 MB the value is shown in gigabytes: 1500 MB becomes 1500 / 1024 = 1.46 GB,
        // while 800 MB stays 800 MB.
        if (totalData > 1000){
            binding.dataText.text = "${decimalFormat.format(totalData/1024)} GB"
        }else{
            binding.dataText.text = "${decimalFormat.format(totalData)} MB"
        }
        if (remainingData > 1000){
            binding.remainingDataText.text = "${decimalFormat.format(remainingData/1024)} GB Left"
        }else{
            binding.remainingDataText.text = "${decimalFormat.format(remainingData)} MB Left"
        }

        // Without purchase data the destination is null; the flag is loaded only when a country is
        // found.
        val country = World.getCountryFrom(purchaseData?.destination)
        country?.let {
            Glide.with(view.context).load(it.flagResource).into(binding.ivFlag)
        }

        UserInterface.getCountOfDays(
            binding.tvDaysLeft,
            plan.startTime, plan.endTime
        )

        binding.ivNotePad.setOnClickListener {
            // The country code match ignores case. Either lookup gives null when its list is null
            // or has no match, and the sheet opens only when purchase data exists.
            val countryDetails = (ShareGApplication.lteDataSupport?.firstOrNull {
                it.iso3CountryCode.equals(purchaseData?.destination, true)
            })
            val providerDetails = (ShareGApplication.lteDataSupportProvider?.firstOrNull {
                it.poolId == plan.poolId
            })
            purchaseData?.let { it1 -> openPackageDetailsBottomSheet(it1, providerDetails, countryDetails) }
        }
    }

    private fun openPackageDetailsBottomSheet(
        ltePurchasedData: LTEPurchasedData,
        providerDetails: ProviderDetails?,
        details: CountryDetails?,
    ) {
        val bottomSheetFragment: BottomSheetDialogFragment =
            MyOfferDetailsBottomSheetFragment.newInstance(
                ltePurchasedData,
                providerDetails,
                plan,
                details,
                click = object : MyOfferDetailsBottomSheetFragment.CallBack {
                    override fun onClickBuy(
                        details: LTEDataPlanDetails?,
                        country: CountryDetails?,
                        checkWifiTokenBalance: CheckWifiTokenBalance?,
                        coverageDetails: List<CoverageDetails>,
                    ) {

                    }

                    override fun viewNetworksType(
                        country: CountryDetails?,
                        coverageDetails: List<CoverageDetails>,
                    ) {

                    }

                },
                { _, _ -> })
        // Not cancelable, so back presses and outside taps don't dismiss it; showing it on the
        // child manager ties the sheet to this fragment.
        bottomSheetFragment.isCancelable = false
        bottomSheetFragment.show(childFragmentManager, null)
    }
}
