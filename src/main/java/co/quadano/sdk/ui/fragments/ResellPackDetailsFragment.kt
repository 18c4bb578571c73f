/*
 * Shows the details of one purchased data plan that has been put up for resale, and lets the user
 * delist it or open further coverage information. The fragment receives its LTEPurchasedData
 * through newInstance, finds its views in init, wires clicks in clickListener and then fills the
 * views from the plan in myDataUsageDetails. Country and provider details are looked up from lists
 * held on ShareGApplication by matching the plan's region and pool id. Delisting goes through a
 * confirmation popup, an analytics event and an RxJava call to the resale API, whose result shows
 * a success dialog, a failure dialog or sends the user back to a splash screen. Popups for the
 * package sheet, covered countries and network types are built on demand from bindings and
 * dialogs.
 */
package co.quadano.sdk.ui.fragments

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.adapters.CountryAdapter
import co.quadano.sdk.adapters.NetworkTypeAdapter
import co.quadano.sdk.adapters.NetworkTypeCountryAdapter
import co.quadano.sdk.databinding.LayoutCountryPopupBinding
import co.quadano.sdk.databinding.LayoutNetworksTypePopupBinding
import co.quadano.sdk.pojo.CheckWifiTokenBalance
import co.quadano.sdk.retrofit.MyRetrofitBuilder
import co.quadano.sdk.utils.APIResponse
import co.quadano.sdk.utils.CountryDetails
import co.quadano.sdk.utils.CoverageDetails
import co.quadano.sdk.utils.LTEDataPlanDetails
import co.quadano.sdk.utils.LTEPurchasedData
import co.quadano.sdk.utils.ProviderDetails
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.UserInterface.Companion.getCountOfDays
import co.quadano.sdk.utils.UserInterface.Companion.getCountOfDaysToExpire
import co.quadano.sdk.utils.UserInterface.Companion.getDate
import co.quadano.sdk.utils.UserInterface.Companion.roundWithCommaTwoDecimal
import co.quadano.sdk.utils.gone
import co.quadano.sdk.utils.visible

import com.blongho.country_data.World
import com.segment.analytics.Properties

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.text.DecimalFormat

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

/**
 * Fragment for a single resale plan; every view reference below is nullable and filled by init, so
 * any code that touches them before onViewCreated sees null and does nothing.
 */
class ResellPackDetailsFragment : Fragment() {
     /**
      * Plan shown by this screen, set directly by newInstance rather than through fragment
      * arguments; when it is null, onViewCreated skips filling the details and the click handlers
      * pass null on.
      */
     var lteDataUsage: LTEPurchasedData? = null
    /**
     * Root layout whose measured height sizes the country popup; when it is null the popups fall
     * back to 500.
     */
    private var main_lay: RelativeLayout? = null
    /**
     * Found from R.id.progressPlan, the same id as progressPlan, so tint and progress changes
     * through either field reach the same bar.
     */
    private var pb: ProgressBar? = null
    private var tvDataAvailableLabel: TextView? = null
    private var tvDataAvailable: TextView? = null
    private var tvEstRewardsLabel: TextView? = null
    private var tvEstRewards: TextView? = null
    private var tvDataPlan: TextView? = null
    private var tvDataPlanHRF: TextView? = null
    private var tvCountry: TextView? = null
    private var countryFlag: ImageView? = null
    private var tvMessage: TextView? = null
    private var tvActiveStatus: TextView? = null
    private var ivActiveStatus: ImageView? = null
    private var tvStatus: TextView? = null
    private var tvData: TextView? = null
    private var tvProvider: TextView? = null
    private var tvDuration: TextView? = null
    private var tvExpires: TextView? = null
    private var mainLay: LinearLayout? = null
    private var ivProvider: ImageView? = null
    private var btnDeList: Button? = null
    private var btnSold: Button? = null
    private var ivNotePad: ImageView? = null
    private var remainingDataText: TextView? = null
    private var tvSoldMsg: TextView? = null
    private var soldResellPrice: TextView? = null
    private var partAPrice: TextView? = null
    private var partBPrice: TextView? = null
    private var partCPrice: TextView? = null
    private var soldView: LinearLayout? = null

    private var progressPlan: ProgressBar? = null
    private var tvTitle: TextView? = null
    private var ivBack: ImageView? = null
    private var constraintWarningMessage: ConstraintLayout? = null
    private var constraintGradiant: ConstraintLayout? = null
    /**
     * Holds the delist network call; onDestroyView clears it, so a response that arrives after the
     * view is gone never reaches the observer.
     */
    private val disposables = CompositeDisposable()
    companion object {
        // Builds a new fragment, records it in the companion's static slot and stores the plan on
        // it; the returned value is read back from that slot, so the caller gets the same object
        // that was just created.
        fun newInstance(data: LTEPurchasedData?): ResellPackDetailsFragment {
            setResellPackDetailsFragment(ResellPackDetailsFragment())
            getResellPackDetailsFragment()?.apply {
                lteDataUsage=data;
            }
            return getResellPackDetailsFragment()!!
        }

        // Static reference to the most recent instance, replaced by newInstance and again in each
        // onViewCreated.
        private var resellPackDetailsFragment: ResellPackDetailsFragment? = null

        fun getResellPackDetailsFragment(): ResellPackDetailsFragment? {
            return resellPackDetailsFragment
        }

        fun setResellPackDetailsFragment(resellPackDetailsFragment2: ResellPackDetailsFragment?) {
            resellPackDetailsFragment = resellPackDetailsFragment2
        }
    }

    /**
     * The arguments bundle is read but nothing is taken from it; the plan arrives only through
     * lteDataUsage.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_resell_details, container, false)
    }

    /**
     * Pending subscriptions are cleared before the view is torn down so their callbacks cannot
     * touch views or call requireContext afterwards.
     */
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }
     /**
      * Order matters here: views must be found by init before clickListener attaches handlers and
      * before myDataUsageDetails writes into them.
      */
     override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
         // Re-registers this instance in the static slot, so it points to the fragment whose view
         // currently exists.
         ResellPackDetailsFragment.setResellPackDetailsFragment(this)
        init(view)
        clickListener()
        lteDataUsage?.let { myDataUsageDetails(it) }
    }

    /**
     * Sets up the note-pad icon, which opens the package details sheet, and the back arrow, which
     * hands back navigation to the activity.
     */
    private fun clickListener() {
        ivNotePad?.setOnClickListener {
            // Picks a supported region entry whose region matches the plan's offer region,
            // ignoring case; with several matches findAny may return any of them, and no match or
            // a null list yields null.
            val data = ShareGApplication.lteDataSupport?.stream()?.filter{
                it.region.equals(lteDataUsage?.offer?.region, ignoreCase = true)
            }?.findAny()?.orElse(null)
            var providerDetails:ProviderDetails?=null
           // Finds the provider by pool id compared as text; a null offer or poolId is turned into
           // the string "null" by toString before the comparison.
           var optional= ShareGApplication.lteDataSupportProvider?.stream()?.filter{
                it.poolId == lteDataUsage?.offer?.poolId.toString()
            }?.findAny()
            providerDetails = optional?.orElse(null)


            // The sheet gets the plan plus whatever country and provider were found, each possibly
            // null.
            openPackageDetailsBottomSheet(lteDataUsage,providerDetails, data)
        }

        ivBack?.setOnClickListener(){
            activity?.onBackPressed()
        }
    }

    /**
     * Binds every view field by id, then fills the provider name and logo and attaches the delist
     * handler; each of these steps sits in its own try block so a failure in one still lets the
     * later ones run.
     */
    private fun init(view: View) {
        try {
            tvMessage = view.findViewById(R.id.tvMessage);
            main_lay = view.findViewById(R.id.main_lay);
            tvData = view.findViewById(R.id.tvData);
            tvDuration = view.findViewById(R.id.tvDuration);
            remainingDataText = view.findViewById(R.id.remaining_data_text);
            mainLay = view.findViewById(R.id.mainLay);
            pb = view.findViewById(R.id.progressPlan);
            tvDataPlan = view.findViewById(R.id.tvDataPlan);
            tvDuration = view.findViewById(R.id.tvDuration);
            tvCountry = view.findViewById(R.id.tvCountry);
            countryFlag = view.findViewById(R.id.country_flag);
            ivActiveStatus = view.findViewById(R.id.ivActiveStatus);
            tvActiveStatus = view.findViewById(R.id.tvActiveStatus);
            tvDataAvailable = view.findViewById(R.id.tvDataAvailable);
            progressPlan = view.findViewById(R.id.progressPlan);
            tvExpires = view.findViewById(R.id.tvExpires);
            tvDataPlanHRF = view.findViewById(R.id.tvDataPlanHRF);
            constraintWarningMessage = view.findViewById(R.id.constraintWarningMessage);
            constraintGradiant = view.findViewById(R.id.constraintGradiant);
            btnDeList = view.findViewById(R.id.btnDeList);
            btnSold = view.findViewById(R.id.btnSold);
            tvEstRewards = view.findViewById(R.id.tvEstRewards);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvDataAvailableLabel = view.findViewById(R.id.tvDataAvailableLabel);
            tvSoldMsg = view.findViewById(R.id.tvSoldMsg);
            soldResellPrice = view.findViewById(R.id.soldResellPrice);
            partAPrice = view.findViewById(R.id.partAPrice);
            partBPrice = view.findViewById(R.id.partBPrice);
            partCPrice = view.findViewById(R.id.partCPrice);
            soldView = view.findViewById(R.id.soldView);
            ivNotePad = view.findViewById(R.id.ivNotePad);
            ivProvider = view.findViewById(R.id.ivProvider);
            tvProvider = view.findViewById(R.id.tvProvider);
            tvEstRewardsLabel = view.findViewById(R.id.tvEstRewardsLabel);
            ivBack = view.findViewById(R.id.iv_back);

            try {
                // Same pool-id lookup as the note-pad handler; it reads lteDataUsage at init time,
                // which newInstance has already set.
                val providerDet =
                    ShareGApplication.lteDataSupportProvider?.stream()?.filter { pr ->
                        pr.poolId == lteDataUsage?.offer?.poolId.toString()
                    }?.findAny()?.orElse(null)
                tvProvider?.setText(providerDet?.displayName)
                // Passes the provider logo, possibly null, to UserInterface.setExistImage together
                // with the image view.
                UserInterface.setExistImage(ivProvider, providerDet?.logo)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            try {
                val currentAvailableText = "Tap here to enable your plan"
                val currentAvailableSpan = SpannableString(currentAvailableText)
                val colorSpan = ForegroundColorSpan(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.dark_red
                    )
                )
                val boldSpan = StyleSpan(Typeface.NORMAL)
                currentAvailableSpan.setSpan(colorSpan, 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            // Delist asks for confirmation first; the plan is asserted non-null because only a
            // loaded plan can be delisted from this screen.
            btnDeList?.setOnClickListener {
                onShowAlertConfirm(requireContext(), lteDataUsage!!)
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows a confirmation popup whose trailing block, when run, dismisses the popup, records a
     * "Delist Button Clicked" analytics event and starts the delist request.
     */
    private fun onShowAlertConfirm(context: Context, ltePurchasedData: LTEPurchasedData) {
        // Declared as a nullable var before assignment so the trailing block can refer to the
        // popup it belongs to and dismiss it.
        var alertDelistOfferConfirmationPopup: DialogFragment? = null
        alertDelistOfferConfirmationPopup = AlertDialog.getInstance(
            activity?.resources?.getString(R.string.confirmation) ?: "",
            "Are you sure you want to delist this offer?", "", "", false
        ) {
            // Dismissal allows state loss so it does not fail if the host state has already been
            // saved.
            alertDelistOfferConfirmationPopup?.dismissAllowingStateLoss()
            try {
                val childProperties = Properties()
                val parentProperties = Properties()
                // Each event carries a fixed build type, the app version and the user key, then
                // the plan's purchase id, resale price, remaining bytes, dct id, status and offer;
                // missing purchase id or price become empty strings.
                parentProperties.put("Build Type", "production")
                parentProperties.put("Version", ShareGApplication.version)
                parentProperties.put("User_key", ShareGApplication.uniqueID)
                parentProperties.put(
                    "purchaseId",
                    ltePurchasedData.paymentId?.purchaseId ?: ""
                )
                parentProperties.put(
                    "resalePrice",
                    ltePurchasedData.resalePrice ?: ""
                )
                parentProperties.put(
                    "dataUsageRemainingInBytes",
                    ltePurchasedData.dataUsageRemainingInBytes
                )
                parentProperties.put(
                    "dctId",
                    ltePurchasedData.dctId
                )
                parentProperties.put(
                    "dctStatus",
                    ltePurchasedData.dctStatus
                )
                parentProperties.put(
                    "offer",
                    ltePurchasedData.offer
                )
                // The plan fields are nested under "Event Properties" inside the outer properties,
                // with a description and screen name alongside.
                childProperties["Event Properties"] = parentProperties
                childProperties["Event Description"] =
                    "Delist Button Clicked"
                childProperties["Screen Name"] = "My Offers"
                UserInterface.addSegmentScreenProperties(
                    "Delist Button Clicked",
                    childProperties
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Runs after the analytics try block, so an exception while logging does not prevent
            // the delist request.
            onDeListPack(
                context,
                ltePurchasedData
            )
        }
        // Shown on the child fragment manager so the popup is tied to this fragment's lifecycle.
        alertDelistOfferConfirmationPopup?.show(childFragmentManager, null)
    }

    /**
     * Sends a delist request for the plan's purchase id with the shared authorized headers, on a
     * new thread, and handles the single response on the main thread.
     */
    private fun onDeListPack(context: Context, ltePurchasedData: LTEPurchasedData) {
        try {
            // The progress indicator shown here is hidden at the start of both onSuccess and
            // onError, so every completed call removes it.
            UserInterface.showProgress("Loading...", requireContext())
            // The request body is a JSON object holding only the purchase id, encoded as UTF-8
            // JSON text.
            val jsonObject = JSONObject()
            try {
                jsonObject.put(
                    "purchaseId",
                    ltePurchasedData.paymentId?.purchaseId
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
            val body = jsonObject.toString().toRequestBody(JSON)
            // The request is kept in the fragment's CompositeDisposable, which is cleared when the
            // view is destroyed.
            disposables.add(
                MyRetrofitBuilder.apiService.deListResaleOffer(
                    body,
                    ShareGApplication.ShareGAuthorizedHeaders
                )
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableSingleObserver<APIResponse>() {
                        // Handles a response that arrived: a true status logs "Resale Offer
                        // removed", refreshes the pack list and shows the success dialog with the
                        // server message; a false status shows the failure dialog with that
                        // message.
                        override fun onSuccess(t: APIResponse) {
                            UserInterface.hideProgress(requireContext())
                            try {
                                try {
                                    // The status flag from the response body decides the outcome
                                    // even though the HTTP call itself succeeded.
                                    if (t.status) {
                                        try {
                                            val childProperties = Properties()
                                            val parentProperties = Properties()
                                            parentProperties.put("Build Type", "production")
                                            parentProperties.put("Version", ShareGApplication.version)
                                            parentProperties.put("User_key", ShareGApplication.uniqueID)
                                            parentProperties.put(
                                                "purchaseId",
                                                ltePurchasedData.paymentId?.purchaseId ?: ""
                                            )
                                            parentProperties.put(
                                                "resalePrice",
                                                ltePurchasedData.resalePrice ?: ""
                                            )
                                            parentProperties.put(
                                                "dataUsageRemainingInBytes",
                                                ltePurchasedData.dataUsageRemainingInBytes
                                            )
                                            parentProperties.put(
                                                "dctId",
                                                ltePurchasedData.dctId
                                            )
                                            parentProperties.put(
                                                "dctStatus",
                                                ltePurchasedData.dctStatus
                                            )
                                            parentProperties.put(
                                                "offer",
                                                ltePurchasedData.offer
                                            )
                                            childProperties["Event Properties"] = parentProperties
                                            childProperties["Event Description"] =
                                                "Resale Offer removed"
                                            childProperties["Screen Name"] = "My Offers"
                                            UserInterface.addSegmentScreenProperties(
                                                "Resale Offer removed",
                                                childProperties
                                            )
                                        } catch (e: java.lang.Exception) {
                                            e.printStackTrace()
                                        }
                                    } else {
                                        UserInterface.showTransactionFailedDialog(
                                            t.message,
                                            requireContext()
                                        )
                                        // Returning here skips the refresh and success dialog, so
                                        // a rejected delist leaves the screen as it was.
                                        return
                                    }
                                } catch (e: java.lang.Exception) {
                                    e.printStackTrace()
                                    // An exception while handling the status also returns early,
                                    // skipping the refresh and dialog.
                                    return
                                }
                                try {
                                    // Refreshes the pack list through UserInterface before the
                                    // success dialog, whose Done button then leaves this screen.
                                    UserInterface.onRefreshPack(false, true)
                                    showSuccessDialog(
                                        t.message
                                    )
                                } catch (e: java.lang.Exception) {
                                    e.printStackTrace()
                                }
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                        }

                        // Handles a failed call: only HTTP errors with code 401 or 402 lead
                        // anywhere, replacing the main container with the splash fragment; other
                        // errors just hide the progress indicator.
                        override fun onError(e: Throwable) {
                            UserInterface.hideProgress(requireContext())
                            if (e is HttpException) {
                                val error = e as HttpException
                                // The replacement goes through the fragment manager held on the
                                // ShareGApplication instance and uses container
                                // R.id.shareg_main_container.
                                if (error.code() == 401 || error.code() == 402) {
                                    ((activity!!.application as ShareGApplication).childFragmentManager?.beginTransaction()
                                        ?.replace(
                                            R.id.shareg_main_container,
                                            Splash.getInstance(1)
                                        ))?.commit()
                                }
                            }
                        }
                    })
            )

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Shows a full-screen style dialog with an animated check icon on a green circle and the
     * server message as title.
     */
    private fun showSuccessDialog(msg: String) {
        try {
            val dialog = Dialog(requireActivity(), R.style.CustomDialog)
            val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogLayout: View = inflater.inflate(R.layout.stripe_payment_response, null, false)

            val paymentTitle: TextView = dialogLayout.findViewById(R.id.payment_title) as TextView
            val iconAnimate: ImageView = dialogLayout.findViewById(R.id.status_icon) as ImageView
            val iconBg: LinearLayout = dialogLayout.findViewById(R.id.status_bg) as LinearLayout

            val done: Button = dialogLayout.findViewById(R.id.done) as Button
            dialog.setContentView(dialogLayout)
            // Not cancelable, so the Done button is the only way out, and it also closes this
            // screen.
            dialog.setCancelable(false)
            val back = ColorDrawable(Color.TRANSPARENT)

            // A transparent window background lets the inflated layout's own shapes show instead
            // of the default dialog frame.
            dialog.window!!.setBackgroundDrawable(back)
            val drawable: Drawable =
                resources.getDrawable(R.drawable.animated_check, null)

            // The cast expects R.drawable.animated_check to be an animated vector; if it is not,
            // the exception is caught below and no dialog appears.
            val avd = drawable as AnimatedVectorDrawable
            iconAnimate.setImageDrawable(avd)
            avd.start()

            paymentTitle.text = msg
            iconBg.background = resources.getDrawable(R.drawable.circle_green_bg, null)
            done.setOnClickListener(){
                dialog.dismiss()
                // After closing the dialog the activity goes back, leaving the detail screen of
                // the now delisted plan.
                requireActivity().onBackPressed()
            }
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills the screen from one plan: region name, flag and gradient, plan size and remaining
     * data, the sold breakdown or delist button, duration, estimated reward and a status-dependent
     * block; each section is wrapped so a failure in one leaves later sections to run, except the
     * outer block.
     */
    private fun myDataUsageDetails(data: LTEPurchasedData) {
        try {
            try {
                // The region lookup only runs when the support list exists and is non-empty;
                // otherwise country, flag and gradient keep their layout defaults.
                if (ShareGApplication.lteDataSupport != null && ShareGApplication.lteDataSupport!!.isNotEmpty()) {
                    val country = ShareGApplication.lteDataSupport?.stream()
                        ?.filter{
                            it.region.equals(data.offer!!.region, ignoreCase = true)
                        }?.findAny()?.orElse(null)

                    if (country != null) {
                        tvCountry?.text = country.name
                        // The flag comes from the country_data library using the entry's
                        // flagCountryCode.
                        countryFlag?.setImageDrawable(ResourcesCompat.getDrawable(requireContext().resources, World.getFlagOf(country.flagCountryCode), null))
                        try {
                            // Gradient end is listed first and start second because the drawable
                            // runs bottom-left to top-right; the hex literals are fallbacks when
                            // the region has no colour metadata, and an unparsable colour string
                            // is caught so the background stays unchanged.
                            val colors: IntArray = intArrayOf(
                                Color.parseColor(country.countryColor?.metadata?.gradientEnd ?: "#F8D0D4"),
                                Color.parseColor(country.countryColor?.metadata?.gradientStart ?: "#FDF0F2")
                            )
                            val myGradient = GradientDrawable(GradientDrawable.Orientation.BL_TR, colors).apply {
                                cornerRadius = 0.0f
                            }
                            constraintGradiant?.background = myGradient
                        }catch (ex:Exception){
                            ex.printStackTrace()
                        }

                    }
                }
            }catch(ex: java.lang.Exception){
                ex.printStackTrace()
            }



            // Formats with at most two decimals and no trailing zeros, so 2.5 shows as "2.5" and
            // 3.0 as "3".
            val df = DecimalFormat("#.##")
            // Bytes are divided by 1024*1024 to get megabytes; for example 5368709120 bytes gives
            // 5120.0 MB.
            var totaldataMb: Double = data.dataLimitInBytes/(1024*1024).toDouble()
            var remainingData: Double = data.dataUsageRemainingInBytes/(1024*1024).toDouble()



                // The bar is scaled in whole megabytes, so with 5120 MB total and 2048 MB
                // remaining it shows max 5120 and progress 2048; anything below 1 MB becomes 0.
                pb?.max = totaldataMb.toInt()
                pb?.progress = remainingData.toInt()
            // Above 1000 MB the size is shown in gigabytes by dividing by 1024, so 5120 MB shows
            // "5 GB"; 500 MB shows "500 MB".
            if(totaldataMb>1000) {
                tvData?.text = df.format(totaldataMb / 1024) + " GB"

                tvDataPlan?.text = "" + df.format(totaldataMb / 1024)
                tvDataPlanHRF?.text = " GB"
            }
            else {
                tvData?.text = df.format(totaldataMb) + " MB"

                tvDataPlan?.text = "" + df.format(totaldataMb)
                tvDataPlanHRF?.text = " MB"
            }
            // Remaining data uses the same 1000 MB switch, written both as "Left" text and as the
            // available amount.
            if(remainingData>1000) {
                remainingDataText?.text = df.format(remainingData/1024) + " GB Left"
                tvDataAvailable?.text = df.format(remainingData / 1024) + " GB"
            }
            else{
                remainingDataText?.text = df.format(remainingData) + " MB Left"
                tvDataAvailable?.text = df.format(remainingData) + " MB"
                // Exactly zero remaining recolours the left text and sets "All Data Used"; the
                // status switch further down runs after this and can replace that status with its
                // own.
                if(remainingData == 0.0){
                    remainingDataText?.setTextColor(ContextCompat.getColor(requireContext(), R.color.date_expire))
                    setStatusColor(false,"All Data Used")
                }
            }

               // A resale type of "SOLD", ignoring case, hides the availability figures and shows
               // the sold message and price breakdown; any other value, including null, shows the
               // delist button instead.
               if ((data.resaleType ?: "").equals("SOLD", ignoreCase = true)){
                   tvDataAvailableLabel?.gone()
                   progressPlan?.gone()
                   tvDataAvailable?.gone()
                   tvSoldMsg?.visible()
                   soldView?.visible()
               soldResellPrice?.let {
                   // Reads the available amount text set just above, so the data text must be
                   // filled before this block; the price uses the resale price or 0.0 when absent.
                   it.text = "Plan is sold for ${"$"}${roundWithCommaTwoDecimal(data.resalePrice?:0.0)} credits and it had ${tvDataAvailable?.text} with ${getCountOfDaysToExpire(data.endTime)}."
               }

               tvSoldMsg?.let {
                   it.text = "Sold ${tvDataAvailable?.text} with ${getCountOfDays(data.endTime)} at ${"$"}${roundWithCommaTwoDecimal(data.resalePrice?.times(.75)?:0.0)}"
               }

               // The three part prices are 75%, 20% and 5% of the resale price; a price of 10.0
               // gives 7.5, 2.0 and 0.5, and a missing price gives 0 for each.
               partAPrice?.let {
                   it.text = "${"$"}${roundWithCommaTwoDecimal(data.resalePrice?.times(.75)?:0.0)}"
               }

               partBPrice?.let {
                   it.text = "${"$"}${roundWithCommaTwoDecimal(data.resalePrice?.times(.2)?:0.0)}"
               }

                   partCPrice?.let {
                       it.text = "${"$"}${roundWithCommaTwoDecimal(data.resalePrice?.times(.05)?:0.0)}"
                   }

               // Only the sold branch shows btnSold, and only the other branch shows btnDeList, so
               // the two never appear together from this method.
               btnSold?.visible()
               } else{
                   btnDeList?.visible()
               }

            // Duration is the offer's validFromActivation in days; the offer is asserted non-null
            // here, and a null offer throws into the outer catch, skipping everything after it.
            tvDuration?.text = " | "+data.offer!!.validFromActivation + " days"
            try {
               // The estimated reward is written only when present; otherwise the label keeps its
               // layout text.
               if(data.estimated_dct_reward!=null) {
                  tvEstRewards?.text = roundWithCommaTwoDecimal( data.estimated_dct_reward!!.amount)
                   }
           } catch (e: java.lang.Exception) {
               e.printStackTrace()
           }
            try {

                // Only "active", "expired", "minted" and "inactive" change anything; any other
                // status leaves the status views as set so far, and a null status throws and is
                // caught.
                when (data.dctStatus!!) {
                    "active" -> {
                        setStatusColor(true,"Active")
                        // Expiry dates use the pattern "MMM dd `yy" applied to the plan's end
                        // time.
                        tvExpires?.setText("Expires: "+getDate("MMM dd `yy", data.endTime))
                    }
                    "expired" -> {
                        // For a plan with a type whose pool id is in the top-up provider list, the
                        // reward label switches to earned instead of estimated.
                        if (data.type!=null && ShareGApplication.topUpSupportProvider.contains(data.poolId)) {
                            tvEstRewardsLabel?.text="Rewards Earned:"
                        }

                        tvExpires?.setTextColor(ContextCompat.getColor(requireContext(), R.color.date_expire))
                        remainingDataText?.setTextColor(ContextCompat.getColor(requireContext(), R.color.light_gray_white))
                        pb?.progressTintList = ColorStateList.valueOf(requireContext().resources.getColor(R.color.medium_lite_gray, null))
                        tvExpires?.setText("Expired: "+getDate("MMM dd `yy", data.endTime))
                        // setStatusColor runs after the expired texts and tints, so the colours it
                        // sets are the ones left on the views it touches.
                        setStatusColor(false,"Expired")
                    }
                    "minted" -> {
                        // The activation deadline is the end time minus the validity in
                        // milliseconds; with validFromActivation 30 that subtracts
                        // 30*24*60*60*1000 = 2592000000 ms, and converting to Long first keeps the
                        // product in Long arithmetic.
                        val expiryTime = data.endTime - (data.offer!!.validFromActivation.toLong() * 24 * 60 * 60 * 1000)
                        setStatusColor(false,"Inactive")
                        tvMessage?.setText("Activate this plan before "+getDate("MMM dd, yyyy", expiryTime))
                    }
                    "inactive" -> {
                        val expiryTime = data.endTime - (data.offer!!.validFromActivation.toLong() * 24 * 60 * 60 * 1000)
                        // "inactive" is handled the same way as "minted": an Inactive status plus
                        // the activation deadline message.
                        setStatusColor(false,"Inactive")
                        tvMessage?.setText("Activate this plan before "+getDate("MMM dd, yyyy", expiryTime))
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()

        }
    }

    /**
     * Applies a status label and colours: it first resets the warning block, expiry text, data
     * colour and bar tint to neutral values, then applies the colours for "Active", "Inactive" or
     * "Expired", with every other label getting the unselected tint; the state flag is not read.
     */
    private fun setStatusColor(state:Boolean,status: String) {
        tvActiveStatus?.setText(status)
        tvStatus?.setText(status)
        // The reset runs on every call so a previous status's colours and visibility do not carry
        // over when the status is set again.
        constraintWarningMessage?.visibility=View.GONE
        tvExpires?.visibility=View.VISIBLE
        tvDataAvailable?.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_800))
        tvExpires?.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_expire_text))
        progressPlan?.progressTintList = ColorStateList.valueOf(requireContext().resources.getColor(R.color.medium_lite_gray, null))

        if (status.equals("Active", ignoreCase = true)) {
            // Active turns the available amount, progress bar and status icon green.
            tvDataAvailable?.setTextColor(ContextCompat.getColor(requireContext(), R.color.app_green))
            progressPlan?.progressTintList = ColorStateList.valueOf(requireContext().resources.getColor(R.color.app_green, null))
            ivActiveStatus?.imageTintList = ColorStateList.valueOf(requireContext().resources.getColor(R.color.app_green, null))

        }else  if(status.equals("Inactive", ignoreCase = true)){
            // Inactive shows the warning block and activation message and hides the expiry line,
            // since the plan has no running expiry yet.
            constraintWarningMessage?.visibility=View.VISIBLE
            tvMessage?.visibility=View.VISIBLE
            tvExpires?.visibility=View.GONE
            ivActiveStatus?.imageTintList = ColorStateList.valueOf(requireContext().resources.getColor(R.color.tab_unselect_text, null))
        }
        else  if(status.equals("Expired", ignoreCase = true)){
            // Expired recolours the expiry text and status icon with the expired colour after the
            // neutral reset above.
            tvExpires?.setTextColor(ContextCompat.getColor(requireContext(), R.color.data_expire))
            ivActiveStatus?.imageTintList = ColorStateList.valueOf(requireContext().resources.getColor(R.color.data_expire, null))
        }
        else {
            // Any other label, such as "All Data Used", gets the unselected icon tint and keeps
            // the neutral reset colours.
            ivActiveStatus?.imageTintList = ColorStateList.valueOf(requireContext().resources.getColor(R.color.tab_unselect_text, null))
        }
    }
    /**
     * Opens the package details sheet for the plan, provider and country, any of which may be
     * null, and routes the sheet's callbacks back to this fragment's popups.
     */
    private fun openPackageDetailsBottomSheet(               ltePurchasedData: LTEPurchasedData?,
    providerDetails: ProviderDetails?,

        countryDetails: CountryDetails?
    ) {

        val packageDetailsBottomSheetFragment = PackageDetailsBottomSheetFragment.newInstance(ltePurchasedData,providerDetails ,                  countryDetails,
             object: PackageDetailsBottomSheetFragment.CallBack{
                   override fun viewNetworksType(country: CountryDetails?, coverageDetails: MutableList<CoverageDetails>) {
                       showNetworkTypeListDialog(country,coverageDetails)
                   }


               override fun onClickBuy(
                   data: LTEDataPlanDetails?,
                   country: CountryDetails?,
                   coverage: CheckWifiTokenBalance?,
                   coverageDetails: MutableList<CoverageDetails>
               ) {
               }
           }){ coverage: CheckWifiTokenBalance.Coverage?, details: CountryDetails? ->

            showCountryListDialog(coverage,details)
        }
        // Not cancelable, so the sheet closes only through its own controls.
        packageDetailsBottomSheetFragment.isCancelable = false
        packageDetailsBottomSheetFragment.show(childFragmentManager, null)
    }
    /**
     * Shows a popup listing every country covered by a coverage set, with the region name and flag
     * as header.
     */
    private fun showCountryListDialog(coverage: CheckWifiTokenBalance.Coverage?,details: CountryDetails?) {
        try {
            val d: Dialog = Dialog(requireContext(), R.style.CustomDialog)

            val layoutCountryPopupBinding = LayoutCountryPopupBinding.inflate(LayoutInflater.from(context))
            d.setContentView(layoutCountryPopupBinding.root)
            val back = ColorDrawable(Color.TRANSPARENT)
            d.window?.setBackgroundDrawable(back)
            d.setCancelable(false)

            // Popup height is the root layout height divided by 1.3; a 1300 px root gives 1000 px,
            // and a null root uses 500, giving 384 px.
            val height = main_lay?.height ?: 500
            var params: ViewGroup.LayoutParams = layoutCountryPopupBinding.popupView.layoutParams
            params.height = (height/1.3).toInt()

            layoutCountryPopupBinding.popupView.layoutParams = params

            layoutCountryPopupBinding.tvCountryTitle.text = details?.name
            // The count is the size of the coverage list, shown inside the label text.
            layoutCountryPopupBinding.tvCountriesIncluded.text = "Countries included  (${coverage?.coverage?.size})"
            layoutCountryPopupBinding.tvCountryFlag.setImageDrawable(ContextCompat.getDrawable(requireContext(), World.getFlagOf(details?.flagCountryCode)))
            layoutCountryPopupBinding.ivClose.setOnClickListener {
                d.dismiss()
            }
            layoutCountryPopupBinding.countryListViewSecond.layoutManager = LinearLayoutManager(activity)
            val dividerItemDecoration = DividerItemDecoration(layoutCountryPopupBinding.countryListViewSecond.context,DividerItemDecoration.VERTICAL)

            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.horizontal_divider)!!);
            layoutCountryPopupBinding.countryListViewSecond.addItemDecoration(dividerItemDecoration)

            // A null coverage list gives the adapter an empty list, so the popup opens with no
            // rows rather than failing.
            layoutCountryPopupBinding.countryListViewSecond.adapter = CountryAdapter(coverage?.coverage ?: emptyList() )
            d.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Shows a popup of network types per country; the first coverage entry is shown initially, and
     * the country header toggles a country list used to switch entries.
     */
    private fun showNetworkTypeListDialog(details: CountryDetails?, coverageDetails: MutableList<CoverageDetails>) {
        try {
            val d = Dialog(requireContext(), R.style.CustomDialog)

            val layoutPopupBinding = LayoutNetworksTypePopupBinding.inflate(LayoutInflater.from(context))
            d.setContentView(layoutPopupBinding.root)
            val back = ColorDrawable(Color.TRANSPARENT)
            d.window?.setBackgroundDrawable(back)
            d.setCancelable(false)

           var height = main_lay?.height?:500
            var  params:ViewGroup.LayoutParams = layoutPopupBinding.popupView.layoutParams;
            layoutPopupBinding.popupView.layoutParams = params;
               layoutPopupBinding.ivClose.setOnClickListener {
                d.dismiss()
            }
            // Tapping the country header swaps the network list for the country list.
            layoutPopupBinding.linearLayoutCountry.setOnClickListener {
                showCountry(layoutPopupBinding,true)
            }
            // With an empty list no country is preselected and the popup opens with its layout
            // defaults.
            if(coverageDetails.isNotEmpty()) {
                setCountryTitle(layoutPopupBinding, coverageDetails[0])
                setNetWorkTypeAdapter(layoutPopupBinding, coverageDetails[0])
            }
            // Choosing a country hides the country list again and refreshes the header and network
            // list for that entry.
            layoutPopupBinding.recyclerViewCountry.adapter = NetworkTypeCountryAdapter(coverageDetails) {
                showCountry(layoutPopupBinding,false)
                setCountryTitle(layoutPopupBinding, it)
                setNetWorkTypeAdapter(layoutPopupBinding, it)
            }
                  d.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * The coverage entry's name is used as the key for both the country lookup and the flag in the
     * country_data library.
     */
    fun setCountryTitle(
        networksTypePopupBinding: LayoutNetworksTypePopupBinding,
        coverageDetails: CoverageDetails
    ) {
        networksTypePopupBinding.tvCountryTitle.setText(World.getCountryFrom(coverageDetails.name).name)
        networksTypePopupBinding.tvCountryFlag.setImageDrawable(ContextCompat.getDrawable(requireContext(), World.getFlagOf(coverageDetails.name)))
    }

    /**
     * True shows the country picker and hides the network list, description and divider; false
     * does the reverse, so exactly one of the two lists is visible.
     */
    fun showCountry(networksTypePopupBinding: LayoutNetworksTypePopupBinding, showCountry:Boolean){
        if(showCountry){
            networksTypePopupBinding.recyclerViewCountry.visible()
            networksTypePopupBinding.recyclerViewType.gone()
            networksTypePopupBinding.tvDesc.gone()
            networksTypePopupBinding.viewLine.gone()
        }else {
            networksTypePopupBinding.recyclerViewCountry.gone()
            networksTypePopupBinding.recyclerViewType.visible()
            networksTypePopupBinding.tvDesc.visible()
            networksTypePopupBinding.viewLine.visible()
        }
    }
    /**
     * Replaces the network list adapter with the networks of the chosen coverage entry.
     */
    fun setNetWorkTypeAdapter(networksTypePopupBinding: LayoutNetworksTypePopupBinding, data: CoverageDetails) {
        networksTypePopupBinding.recyclerViewType.adapter = NetworkTypeAdapter(data.networks)
    }
}
