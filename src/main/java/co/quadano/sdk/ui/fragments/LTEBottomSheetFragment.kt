/*
 * Shows a bottom sheet that describes one LTE data plan and works out how a purchase of it splits
 * between the user's credit balance and a cash payment. The factory stores the plan, country,
 * coverage list, purchase type and callbacks directly in fields. onViewCreated binds the views,
 * fills in the fixed plan facts and then posts one balance check to the API. Its response goes to
 * updatePaymentDetails, which keeps the response object as shared state, writes payment flags and
 * the amount due onto it, and installs quantity buttons that redo the same split locally. Buy
 * passes the plan, the country, that response and the coverage list to CallBack, then closes the
 * sheet.
 */
package co.quadano.sdk.ui.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.pojo.CheckWifiTokenBalance
import co.quadano.sdk.retrofit.MyRetrofitBuilder
import co.quadano.sdk.utils.CountryDetails
import co.quadano.sdk.utils.CoverageDetails
import co.quadano.sdk.utils.LTEDataPlanDetails
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.gone
import co.quadano.sdk.utils.visible

import com.blongho.country_data.World
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.text.DecimalFormat

import kotlin.jvm.JvmStatic

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.HttpException

/**
 * Bottom sheet for reviewing and buying an LTE plan. Build it through newInstance, because the
 * plan data reaches the instance only through fields that the factory sets, not through the
 * arguments Bundle.
 */
class LTEBottomSheetFragment() : BottomSheetDialogFragment() {
    val TAG = javaClass.name
    /**
     * Receives the buy action and the network-list request. It is set only by newInstance, so a
     * fragment built any other way ignores both.
     */
    private var callBack: CallBack? = null
    private var tvMessage: TextView? = null
    private var tveSimPlans: TextView? = null
    private var tvTitle: TextView? = null
    private var tv_data_msg: TextView? = null
    private var tvData: TextView? = null
    private var tvUSG: TextView? = null
    private var tvService: TextView? = null
    private var tvRewards: TextView? = null
    private var tvAdditionalUSG: TextView? = null
    private var tvBalanceUSG: TextView? = null
    private var tvPayAmount: TextView? = null
    private var tvTotal: TextView? = null
    private var country_name: TextView? = null
    private var countryFlag: ImageView? = null
    private var countryProgress: ProgressBar? = null
    private var cardNoESim: CardView? = null
    private var llPaymentDetails: LinearLayout? = null
    private var checkbox: CheckBox? = null
    private var btnBuyNow: Button? = null
    /**
     * Plan being shown. onViewCreated force-unwraps its retailPrice, so this and the price must be
     * non-null before the view is created.
     */
    private var lteDataPlanDetails: LTEDataPlanDetails? = null
    private var countryDetails: CountryDetails? = null
    /**
     * Coverage entries for the plan. They drive the network-type label and are passed unchanged to
     * both CallBack methods.
     */
    private var coverageDetails: List<CoverageDetails> = listOf()
    /**
     * Compared case-insensitively with "gift" to decide whether the no-eSIM card is hidden.
     */
    private var purchaseType: String? = null
    private var ivProvider: ImageView? = null
    private var tvProviderName: TextView? = null
    private var tvMessageInfo: TextView? = null
    private var bottomMainView: RelativeLayout? = null
    private var bottomTopView: LinearLayout? = null
    private var linearLayoutButtonBottom: LinearLayout? = null
    /**
     * Invoked with the response's coverage and the current country when the "N countries" label is
     * tapped. It may be null, in which case the tap does nothing.
     */
    var viewCountries: ((CheckWifiTokenBalance.Coverage?, CountryDetails?) -> Unit)? = null
    private var tvSingleCountry: TextView? = null
    private var tvMultipleCountry: TextView? = null
    /**
     * Latest balance-check response. updatePaymentDetails assigns it and then sets
     * fullCreditPayment, partialPayment, payAmount and purchaseQuantity on it. The buy click
     * passes it on, so it stays null if Buy is tapped before a response arrives.
     */
    private var checkWifiTokenBalance: CheckWifiTokenBalance? = null
    /**
     * Purchase quantity, starting at 1. It is sent in the balance request and multiplies
     * retailPrice in every total. The quantity buttons re-read it from tvCount's text and keep it
     * between 1 and 10.
     */
    var tvCountvalue: Int? = 1
    private var ivCountSubtract: ImageView? = null
    private var tvCount: TextView? = null
    private var ivCountAdd: ImageView? = null
    private var tvNetworkType: TextView? = null
    private var linearLayoutBracket: LinearLayout? = null
    private var linearLayoutNetworkType: LinearLayout? = null
    private var countLayout: RelativeLayout? = null
    private var preferences: SharedPreferences? = null
    /**
     * Set by newInstance and applied once in onViewCreated to show or hide the quantity row. The
     * "istest" preference can still hide the row afterwards.
     */
    private var isShowCount: Boolean = false


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates the sheet layout without attaching it. onViewCreated does all view lookup and
        // binding.
        return inflater.inflate(
            co.quadano.sdk.R.layout.fragment_lte_bottom_sheet,
            container, false
        )
    }


    /**
     * Binds every view, wires the buy, close, network and eSIM-card clicks, fills in the data
     * size, price, rewards, validity text and provider, and finally starts the balance request.
     * The payment section is filled later by updatePaymentDetails.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ivClose = view.findViewById<ImageView>(co.quadano.sdk.R.id.ivClose)
        // The shimmer is looked up here because showLoader, called at the end of this method,
        // drives it.
        llPaymentDetailsShimmer = view.findViewById(co.quadano.sdk.R.id.llPaymentDetailsShimmer)
        countryFlag = view.findViewById(co.quadano.sdk.R.id.country_flag)
        country_name = view.findViewById(co.quadano.sdk.R.id.country_name)
        tvPayAmount = view.findViewById(co.quadano.sdk.R.id.tvPayAmount)
        tvTotal = view.findViewById(co.quadano.sdk.R.id.tvTotal)
        tvMessage = view.findViewById(co.quadano.sdk.R.id.tvMessage)
        tveSimPlans = view.findViewById(co.quadano.sdk.R.id.tveSimPlans)
        tvTitle = view.findViewById(co.quadano.sdk.R.id.tvTitle)
        tv_data_msg = view.findViewById(co.quadano.sdk.R.id.tv_data_msg)
        tvData = view.findViewById(co.quadano.sdk.R.id.tvData)
        tvUSG = view.findViewById(co.quadano.sdk.R.id.tvUSG)
        tvService = view.findViewById(co.quadano.sdk.R.id.tvService)
        tvRewards = view.findViewById(co.quadano.sdk.R.id.tvRewards)
        tvAdditionalUSG = view.findViewById(co.quadano.sdk.R.id.tvAdditionalUSG)
        tvBalanceUSG = view.findViewById(co.quadano.sdk.R.id.tvBalanceUSG)
        cardNoESim = view.findViewById(co.quadano.sdk.R.id.cardNoESim)
        llPaymentDetails = view.findViewById(co.quadano.sdk.R.id.llPaymentDetails)
        checkbox = view.findViewById(co.quadano.sdk.R.id.checkbox)
        btnBuyNow = view.findViewById(co.quadano.sdk.R.id.btnBuyNow)
        ivProvider = view.findViewById(co.quadano.sdk.R.id.ivProvider)
        tvProviderName = view.findViewById(co.quadano.sdk.R.id.tvProviderName)
        tvMessageInfo = view.findViewById(co.quadano.sdk.R.id.tvMessageInfo)
        bottomTopView = view.findViewById(co.quadano.sdk.R.id.bottomTopView)
        bottomMainView = view.findViewById(co.quadano.sdk.R.id.bottomMainView)
        linearLayoutButtonBottom = view.findViewById(co.quadano.sdk.R.id.linearLayoutButtonBottom)
        tvSingleCountry = view.findViewById(co.quadano.sdk.R.id.tvSingleCountry)
        tvMultipleCountry = view.findViewById(co.quadano.sdk.R.id.tvMultipleCountry)
        countryProgress = view.findViewById(co.quadano.sdk.R.id.countryProgress)
        tvNetworkType = view.findViewById(co.quadano.sdk.R.id.tvNetworkType)
        linearLayoutBracket = view.findViewById(co.quadano.sdk.R.id.linearLayoutBracket)
        linearLayoutNetworkType = view.findViewById(co.quadano.sdk.R.id.linearLayoutNetworkType)
        ivCountSubtract = view.findViewById(co.quadano.sdk.R.id.ivCountSubtract)
        tvCount = view.findViewById(co.quadano.sdk.R.id.tvCount)
        ivCountAdd = view.findViewById(co.quadano.sdk.R.id.ivCountAdd)
        countLayout = view.findViewById(co.quadano.sdk.R.id.count_rlay)
        if (isShowCount) {
            countLayout?.visible()
        } else {
            countLayout?.gone()
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        // A true "istest" flag in the default preferences hides the quantity row even when
        // isShowCount asked for it.
        if (preferences?.getBoolean("istest", false)!!) {
            countLayout?.gone()
        }
        // Hands the current plan, country, balance response and coverage list to the callback,
        // then closes the sheet. Payment flags that updatePaymentDetails wrote onto the response
        // go along with it.
        btnBuyNow?.setOnClickListener {
            callBack?.onClickBuy(
                lteDataPlanDetails,
                countryDetails,
                checkWifiTokenBalance,
                coverageDetails
            )
            dismiss()
        }
        ivClose?.setOnClickListener {
            dismiss()
        }
        // Country name and flag come from countryDetails. With no country, the name is blank and
        // the flag lookup receives a null code.
        country_name?.text = countryDetails?.name
        countryFlag?.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                World.getFlagOf(countryDetails?.flagCountryCode)
            )
        )

        // The coverage label and the eSIM hint share one try, so a failure in either part skips
        // only the rest of this block and logs a stack trace.
        try {
            val list = coverageDetails
            // Tapping the network row opens the network list only when
            // UserInterface.hasToShowExtraNetwork accepts the coverage list captured here.
            linearLayoutNetworkType?.setOnClickListener {
                if (UserInterface.hasToShowExtraNetwork(list)) {
                    callBack?.viewNetworksType(countryDetails, coverageDetails)
                }
            }
            // One coverage entry with one network shows that network alone. One entry with several
            // networks, or several entries, shows the first entry's first network and reveals the
            // bracket that hints at more. An empty list leaves the label untouched. An entry with
            // no networks makes get(0) throw, which the catch below logs.
            if (coverageDetails.isNotEmpty()) {
                if (coverageDetails.size == 1)
                    if (coverageDetails.get(0).networks.size == 1) {
                        tvNetworkType?.setText(coverageDetails.get(0).networks.get(0).name)
                        linearLayoutBracket?.gone()
                    } else {
                        tvNetworkType?.setText(coverageDetails.get(0).networks.get(0).name)
                        linearLayoutBracket?.visible()
                    }
                else if (coverageDetails.size > 1) {
                    tvNetworkType?.setText(coverageDetails.get(0).networks.get(0).name)
                    linearLayoutBracket?.visible()
                } else {
                    linearLayoutBracket?.gone()
                }
            }

            // Character offsets 50 to 58 cover exactly "Tap here", which is drawn in dark red.
            // Editing this sentence means moving those offsets too.
            val spannableString =
                SpannableString("This plan can only be activated on another device Tap here to learn more about eSIM.")
            spannableString.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        requireContext(),
                        co.quadano.sdk.R.color.dark_red
                    )
                ), 50, 58, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tvMessage?.text = spannableString
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // The HTML link becomes a clickable span that opens the FAQ sheet. The href value
            // itself is never followed.
            setTextViewHTML(
                tveSimPlans!!,
                "Please ensure your device is unlocked AND supports eSIM. To verify, you can check this <a href=esim_faq>eSIM FAQ</a>. Activated eSIMs cannot be transferred from one device to another."
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        cardNoESim?.setOnClickListener {
            onLoadGuide()
        }
        // Buy is enabled only while the checkbox is ticked, and it is disabled again when the box
        // is unticked.
        checkbox?.setOnCheckedChangeListener { buttonView, isChecked ->
            btnBuyNow?.isEnabled = isChecked
        }
        // The plan price shown with a dollar sign. The !! throws if the plan or its retailPrice is
        // null.
        tvUSG?.text =
            "$" + UserInterface.roundWithCommaTwoDecimal(lteDataPlanDetails?.retailPrice!!.toDouble())
        val df = DecimalFormat("#.##")
        // Bytes divided by 1048576 gives megabytes. For example, 5368709120 bytes is 5120 MB,
        // which is above 1000 and shows as "5" GB, while 524288000 bytes is 500 MB and shows as
        // "500" MB. A missing size counts as 0 MB.
        val hasMb = (lteDataPlanDetails?.quantityOfDataInBytes ?: 0.0) / 1048576L
        if (hasMb > 1000) {
            tvData?.setText("" + df.format((hasMb / 1024)))
            tv_data_msg?.setText("" + "GB")
        } else {
            tvData?.setText("" + df.format(hasMb))
            tv_data_msg?.setText("" + "MB")
        }
        tvMessageInfo?.setText("You have ${lteDataPlanDetails?.activationPeriod} days to activate this plan.\nThe plan is valid for ${lteDataPlanDetails?.validFromActivation} days after activation.")
        tvService?.setText(lteDataPlanDetails?.networkType)
        // Rewards equal the price times the earn percentage divided by 100. For example, a 20.00
        // price at 5 gives 1.00. A negative percentage shows "0.00".
        val userPercent = ShareGApplication.earnPercentage
        if (userPercent >= 0) {
            tvRewards?.setText(
                UserInterface.roundWithCommaTwoDecimal(
                    (lteDataPlanDetails?.retailPrice?.toDouble()
                        ?: 0.0) * (userPercent / 100.00)
                )
            )
        } else {
            tvRewards?.setText("0.00")
        }
        // The no-eSIM card is hidden when an LTE pack is already available or the purchase is a
        // gift, and shown otherwise.
        if (ShareGApplication.isLTEPackAvailable() || purchaseType.equals(
                "gift", true
            )
        ) cardNoESim?.gone() else cardNoESim?.visibility = View.VISIBLE

        // Picks a provider whose poolId matches the plan's poolId. With no match, detail is null,
        // the name becomes an empty string and the logo becomes an empty string.
        val detail = ShareGApplication.lteDataSupportProvider?.stream()
            ?.filter { u -> lteDataPlanDetails?.poolId == u.poolId }
            ?.findAny()
            ?.orElse(null)
        tvProviderName?.text =
            UserInterface.getFirstWord(detail?.displayName ?: "") ?: ""

        UserInterface.setExistImage(
            ivProvider,
            if (detail?.logo.isNullOrEmpty()) "" else detail?.logo!!
        )

        // The request must run after the views are bound, because its callbacks write into the
        // payment views and the quantity buttons.
        checkWifiTokenBalance()
    }

    /**
     * Parses the HTML in legacy mode, replaces each link span with an in-app click handler, and
     * sets LinkMovementMethod, without which TextView spans do not receive taps.
     */
    private fun setTextViewHTML(text: TextView, html: String) {
        val sequence = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
        val strBuilder = SpannableStringBuilder(sequence)
        val urls =
            strBuilder.getSpans(
                0,
                sequence.length,
                URLSpan::class.java
            )
        // Every link in the text gets the same handler, so any anchor added here opens the FAQ.
        for (span in urls) {
            makeLinkClickable(strBuilder, span)
        }
        text.text = strBuilder
        text.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * The new ClickableSpan copies the old span's start, end and flags so that it covers exactly
     * the link text. The URLSpan is then removed so that its default URL opening does not also
     * fire.
     */
    private fun makeLinkClickable(strBuilder: SpannableStringBuilder, span: URLSpan) {
        val start = strBuilder.getSpanStart(span)
        val end = strBuilder.getSpanEnd(span)
        val flags = strBuilder.getSpanFlags(span)
        val clickable: ClickableSpan =
            object : ClickableSpan() {
                override fun onClick(view: View) {
                    onLoadTerms()
                }
            }
        strBuilder.setSpan(clickable, start, end, flags)
        strBuilder.removeSpan(span)
    }

    /**
     * Opens the eSIM setup guide in a web-view sheet that cannot be cancelled by tapping outside.
     * It is shown through the parent manager, so it does not depend on this sheet staying open.
     */
    private fun onLoadGuide() {
        val bottomSheetFragment =
            WebViewBottomSheetFragment.newInstance(
                "eSim Setup Guide",
                ShareGApplication.geteSIMSetupGuide()
            )
        bottomSheetFragment.isCancelable = false
        bottomSheetFragment.show(parentFragmentManager, null)
    }

    /**
     * Opens the eSIM FAQ the same way. When ShareGApplication.esimFAQ is null, a fixed fallback
     * address is used.
     */
    private fun onLoadTerms() {
        val bottomSheetFragment =
            WebViewBottomSheetFragment.newInstance(
                "eSIM FAQ",
                ShareGApplication.esimFAQ ?: "https://support.esim-help.example/device-support"
            )
        bottomSheetFragment.isCancelable = false
        bottomSheetFragment.show(parentFragmentManager, null)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // setStyle is called before super.onCreate so that the dialog is created with the
        // CoffeeDialog theme.
        setStyle(STYLE_NORMAL, co.quadano.sdk.R.style.CoffeeDialog)
        super.onCreate(savedInstanceState)
        arguments
    }

    /**
     * Once the dialog is shown, it sets the peek height to the full screen height and the state to
     * expanded, so the sheet opens at full height instead of half-collapsed.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener { di: DialogInterface? ->
            val dia = di as BottomSheetDialog?
            if (dia != null) {
                setupFullHeight(dia)
            }
            val bottomSheet =
                (dialog as BottomSheetDialog).findViewById<FrameLayout>(co.quadano.sdk.R.id.design_bottom_sheet)!!
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.peekHeight = Resources.getSystem().displayMetrics.heightPixels
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        return dialog
    }

    /**
     * Looks up the same sheet container and sets it to expanded.
     */
    private fun setupFullHeight(bottomSheetDialog: BottomSheetDialog) {
        val bottomSheet =
            bottomSheetDialog.findViewById<FrameLayout>(co.quadano.sdk.R.id.design_bottom_sheet)!!
        val behavior = BottomSheetBehavior.from(bottomSheet)

        val layoutParams = bottomSheet.layoutParams
        bottomSheet.layoutParams = layoutParams

        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    /**
     * Shrinks bottomMainView to the height of the heading plus the button bar plus 100 px, minus
     * the given payment-details height. The change is applied only when the root view is at least
     * that tall. For example, with a heading of 600, a bar of 200 and a payment height of 300, the
     * sum is 600, which is applied when the root is at least 600 tall. An unmeasured view falls
     * back to 500, 500 or 1500.
     */
    private fun updateHeight(paymentDetailsHeight: Int) {
        try {
            val height = this.view?.measuredHeight ?: 500
            val bottomViewHeight = linearLayoutButtonBottom?.measuredHeight ?: 500
            val topHeadingViewHeight =
                this.view?.findViewById<LinearLayout>(co.quadano.sdk.R.id.bottomTopView)?.measuredHeight
                    ?: 1500
            // The cast assumes bottomMainView sits in a LinearLayout. A failed cast or null is
            // caught below and leaves the height unchanged.
            val layoutParams = bottomMainView?.layoutParams as LinearLayout.LayoutParams
            val bottomSheetHeight =
                topHeadingViewHeight + bottomViewHeight + 100 - paymentDetailsHeight
            Log.d("HEIGHT_BOTTOM-->", "$height,$bottomSheetHeight,$paymentDetailsHeight")

            if (height >= bottomSheetHeight) {
                layoutParams.height = bottomSheetHeight
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
                bottomMainView?.layoutParams = layoutParams
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Placeholder shown while the balance request runs. showLoader toggles its animation and
     * visibility, and updatePaymentDetails reads its measured height.
     */
    private var llPaymentDetailsShimmer: ShimmerFrameLayout? = null

    /**
     * Posts the plan id, resaleOffer false and the current quantity as a JSON body with the
     * authorized headers. The call runs on a new thread and reports back on the main thread. The
     * loader shows until either callback hides it.
     */
    private fun checkWifiTokenBalance() {
        showLoader(true)

        val jsonParams = JSONObject()
        jsonParams.put("offerId", lteDataPlanDetails?._id)
        jsonParams.put("resaleOffer", false)
        jsonParams.put("purchaseQuantity", tvCountvalue)
        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
        Log.d("credits", "purchaseQuantity: " + tvCountvalue)
        val body: RequestBody = jsonParams.toString().toRequestBody(JSON)
        val disposable = CompositeDisposable()
        disposable.add(
            MyRetrofitBuilder.getApiService().checkWifiTokenBalance(
                body, ShareGApplication.getShareGAuthorizedHeaders()
            ).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<CheckWifiTokenBalance>() {
                    override fun onSuccess(response: CheckWifiTokenBalance) {
                        Log.d(
                            TAG, "onSuccess: $response"
                        )
                        Log.d(
                            "credits", "onSuccess: $response"
                        )
                        // Success hides the loader first, then fills the payment section from the
                        // response.
                        showLoader(false)
                        updatePaymentDetails(response)
                    }

                    override fun onError(e: Throwable) {
                        showLoader(false)
                        // An HTTP 401 or 402 is reported as an expired session, any other HTTP
                        // status shows the response message, and non-HTTP failures show a generic
                        // toast. The payment section is then left unfilled.
                        if (e is HttpException) {
                            val responseBody: HttpException = e
                            if (responseBody.code() == 401 || responseBody.code() == 402) {
                                UserInterface.showToast(context, "Session expired")
                            } else {
                                UserInterface.showToast(context, responseBody.message())
                            }
                        } else {
                            UserInterface.showToast(context, "Some error occurred.")
                        }
                    }
                })
        )
    }

    /**
     * Fills the payment section from a balance response. The total is retailPrice times
     * tvCountvalue, compared with creditsBalance. If the total fits, credits pay it all and $0.00
     * is due. If the shortfall is between 0 and 1, $1.00 is charged and credits cover the rest.
     * Otherwise the whole balance is used and the shortfall is due. A null response only hides the
     * country labels and shows Buy.
     */
    fun updatePaymentDetails(data: CheckWifiTokenBalance?) {
        countryProgress?.gone()
        tvSingleCountry?.gone()
        tvMultipleCountry?.gone()

        // Stored before any flags are set, so the quantity listeners below modify the same object
        // through the field.
        checkWifiTokenBalance = data
        btnBuyNow?.visibility = View.VISIBLE
        if (data != null) {
            try {
                tvMultipleCountry?.setOnClickListener {
                    viewCountries?.invoke(data.coverage, countryDetails)
                }
                // A single covered country is shown by its name, resolved through World. More than
                // one shows a count that opens the country list. No coverage leaves both labels
                // hidden.
                val coverage =
                    data.coverage?.coverage?.size == 1
                if (coverage) {
                    tvSingleCountry?.visible()
                    tvSingleCountry?.text = World.getCountryFrom(data.coverage!!.coverage!![0].name).name
                } else if ((data.coverage?.coverage?.size ?: 0) > 1) {
                    tvMultipleCountry?.visible()
                    tvMultipleCountry?.text =
                        "${data.coverage?.coverage?.size} countries"
                }

                llPaymentDetails?.visible()
                // The credits-used row. When the balance covers the total, it shows the full
                // total. For example, a 5.00 plan with 3 units and a 20.00 balance gives 15.00
                // with fullCreditPayment true.
                if ((lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! <= data.creditsBalance
                ) {
                    data.fullCreditPayment = true
                    tvBalanceUSG?.setText(
                        "$" + UserInterface.roundWithCommaTwoDecimal(
                            UserInterface.roundTwoDouble(
                                (lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!!
                            )
                        )
                    )
                } else {
                    // partialPayment is set only when some balance exists. A zero balance leaves
                    // it as the response delivered it.
                    if (data.creditsBalance > 0) {
                        data.partialPayment = true
                    }
                    data.fullCreditPayment = false
                    // A remainder below $1.00 is charged as $1.00
                    if ((lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! - data.creditsBalance > 0 &&
                        ((lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! - data.creditsBalance) < 1
                    ) {
                        // When the shortfall is below one dollar, credits used equals the balance
                        // minus (1 minus the shortfall), that is, the total minus 1. For example,
                        // a 5.00 total and a 4.40 balance give a 0.60 shortfall and credits used
                        // of 4.00, so that 4.00 plus the $1.00 charge equals 5.00.
                        tvBalanceUSG?.setText(
                            "$" + UserInterface.roundWithCommaTwoDecimal(
                                UserInterface.roundTwoDouble(data.creditsBalance - (1 - ((lteDataPlanDetails?.retailPrice?.toDouble()
                                    ?: 0.0) * tvCountvalue!! - data.creditsBalance)))
                            )
                        )
                    } else {
                        // A shortfall of 1 or more uses the whole balance. For example, a 10.00
                        // total and a 3.00 balance show 3.00 used.
                        tvBalanceUSG?.setText(
                            "$" + UserInterface.roundWithCommaTwoDecimal(
                                UserInterface.roundTwoDouble(data.creditsBalance)
                            )
                        )
                    }
                }

                // The additional and total rows both show the full price times the quantity,
                // regardless of how it is paid.
                tvAdditionalUSG?.setText(
                    "$" + UserInterface.roundWithCommaTwoDecimal(
                        UserInterface.roundTwoDouble(
                            (lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!!
                        )
                    )
                )
                tvTotal?.setText(
                    "$" + UserInterface.roundWithCommaTwoDecimal(
                        UserInterface.roundTwoDouble(
                            (lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!!
                        )
                    )
                )

                // Amount due. payAmount is written alongside the label except in the full-credit
                // case, where only the label changes to $0.00.
                if ((lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! <= data.creditsBalance
                ) {
                    data.fullCreditPayment = true
                    tvPayAmount?.setText("$0.00")
                } else {
                    if (data.creditsBalance > 0) {
                        data.partialPayment = true
                    }
                    data.fullCreditPayment = false
                    if ((lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! - data.creditsBalance > 0 &&
                        ((lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! - data.creditsBalance) < 1
                    ) {
                        // The minimum charge applies. A shortfall such as 0.60 is billed as 1.00.
                        tvPayAmount?.setText("$1.00")
                        data.payAmount = 1.0
                    } else {
                        // The shortfall, rounded to two places. For example, a 10.00 total and a
                        // 3.00 balance give 7.00.
                        data.payAmount =
                            UserInterface.roundTwoDouble(
                                (lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! - data.creditsBalance
                            )
                        tvPayAmount?.setText(
                            "$" + UserInterface.roundWithCommaTwoDecimal(
                                UserInterface.roundTwoDouble(
                                    (lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! - data.creditsBalance
                                )
                            )
                        )
                    }
                }
                // Records the quantity the split was computed for, so the buyer receives a
                // matching count.
                data.purchaseQuantity = tvCountvalue!!


                // Decreases the quantity, never below 1, and recomputes the total, credits used,
                // button label and amount due with the same rules as above, using this response's
                // balance. No new request is sent.
                ivCountSubtract?.setOnClickListener {
                    // The quantity is re-read from the displayed text, so tvCount must hold a
                    // plain integer or parseInt throws.
                    tvCountvalue = Integer.parseInt(tvCount?.text.toString())
                    if (tvCountvalue!! > 1) {
                        tvCountvalue = tvCountvalue!! - 1
                        tvCount?.setText(tvCountvalue.toString())
                        tvTotal?.setText(
                            "$" + UserInterface.roundWithCommaTwoDecimal(
                                UserInterface.roundTwoDouble(
                                    (lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!!
                                )
                            )
                        )

                        if ((lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! <= data.creditsBalance
                        ) {
                            checkWifiTokenBalance!!.fullCreditPayment = true
                            tvBalanceUSG?.setText(
                                "$" + UserInterface.roundWithCommaTwoDecimal(
                                    UserInterface.roundTwoDouble(
                                        (lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!!
                                    )
                                )
                            )
                        } else {
                            if (data.creditsBalance > 0) {
                                checkWifiTokenBalance!!.partialPayment = true
                            }
                            checkWifiTokenBalance!!.fullCreditPayment = false
                            if ((lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! - data.creditsBalance > 0 &&
                                ((lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! - data.creditsBalance) < 1
                            ) {
                                tvBalanceUSG?.setText(
                                    "$" + UserInterface.roundWithCommaTwoDecimal(
                                        UserInterface.roundTwoDouble(
                                            data.creditsBalance - (1 - ((lteDataPlanDetails?.retailPrice?.toDouble()
                                                ?: 0.0) * tvCountvalue!! - data.creditsBalance))
                                        )
                                    )
                                )
                            } else {
                                tvBalanceUSG?.setText(
                                    "$" + UserInterface.roundWithCommaTwoDecimal(
                                        UserInterface.roundTwoDouble(data.creditsBalance)
                                    )
                                )
                            }
                        }


                        // The button reads BUY NOW when credits cover everything, PAY $1.00 under
                        // the minimum-charge rule, and otherwise PAY plus the shortfall.
                        if ((lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! <= data.creditsBalance
                        ) {
                            btnBuyNow?.setText("BUY NOW")
                        } else {
                            if ((lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! - data.creditsBalance > 0 &&
                                ((lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! - data.creditsBalance) < 1
                            ) {
                                btnBuyNow?.setText("PAY $" + "1.00")
                            } else {
                                btnBuyNow?.setText(
                                    "PAY $" + UserInterface.roundWithCommaTwoDecimal(
                                        UserInterface.roundTwoDouble(
                                            (lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! - data.creditsBalance
                                        )
                                    )
                                )
                            }
                        }

                        if ((lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! <= data.creditsBalance
                        ) {
                            checkWifiTokenBalance!!.fullCreditPayment = true
                            tvPayAmount?.setText("$0.00")
                        } else {
                            if (data.creditsBalance > 0) {
                                checkWifiTokenBalance!!.partialPayment = true
                            }
                            checkWifiTokenBalance!!.fullCreditPayment = false
                            if ((lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! - data.creditsBalance > 0 &&
                                ((lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! - data.creditsBalance) < 1
                            ) {
                                tvPayAmount?.setText("$1.00")
                                checkWifiTokenBalance!!.payAmount = 1.0
                            } else {
                                checkWifiTokenBalance!!.payAmount =
                                    UserInterface.roundTwoDouble(
                                        (lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! - data.creditsBalance
                                    )
                                tvPayAmount?.setText(
                                    "$" + UserInterface.roundWithCommaTwoDecimal(
                                        UserInterface.roundTwoDouble(
                                            (lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! - data.creditsBalance
                                        )
                                    )
                                )
                            }
                        }
                        checkWifiTokenBalance!!.purchaseQuantity = tvCountvalue!!
                    }
                }

                // Increases the quantity up to a maximum of 10 and recomputes every figure exactly
                // as the decrease button does.
                ivCountAdd?.setOnClickListener {
                    tvCountvalue = Integer.parseInt(tvCount?.text.toString())
                    // The button acts only while the value is between 1 and 9, so it stops at 10.
                    if (tvCountvalue!! >= 1 && tvCountvalue!! < 10) {
                        tvCountvalue = tvCountvalue!! + 1
                        tvCount?.setText(tvCountvalue.toString())
                        tvTotal?.setText(
                            "$" + UserInterface.roundWithCommaTwoDecimal(
                                UserInterface.roundTwoDouble(
                                    (lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!!
                                )
                            )
                        )

                        if ((lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! <= data.creditsBalance
                        ) {
                            checkWifiTokenBalance!!.fullCreditPayment = true
                            tvBalanceUSG?.setText(
                                "$" + UserInterface.roundWithCommaTwoDecimal(
                                    UserInterface.roundTwoDouble(
                                        (lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!!
                                    )
                                )
                            )
                        } else {
                            if (data.creditsBalance > 0) {
                                checkWifiTokenBalance!!.partialPayment = true
                            }
                            checkWifiTokenBalance!!.fullCreditPayment = false
                            if ((lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! - data.creditsBalance > 0 &&
                                ((lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! - data.creditsBalance) < 1
                            ) {
                                tvBalanceUSG?.setText(
                                    "$" + UserInterface.roundWithCommaTwoDecimal(
                                        UserInterface.roundTwoDouble(
                                            data.creditsBalance - (1 - ((lteDataPlanDetails?.retailPrice?.toDouble()
                                                ?: 0.0) * tvCountvalue!! - data.creditsBalance))
                                        )
                                    )
                                )
                            } else {
                                tvBalanceUSG?.setText(
                                    "$" + UserInterface.roundWithCommaTwoDecimal(
                                        UserInterface.roundTwoDouble(data.creditsBalance)
                                    )
                                )
                            }
                        }


                        if ((lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! <= data.creditsBalance
                        ) {
                            btnBuyNow?.setText("BUY NOW")
                        } else {
                            if ((lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! - data.creditsBalance > 0 &&
                                ((lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! - data.creditsBalance) < 1
                            ) {
                                btnBuyNow?.setText("PAY $" + "1.00")
                            } else {
                                btnBuyNow?.setText(
                                    "PAY $" + UserInterface.roundWithCommaTwoDecimal(
                                        UserInterface.roundTwoDouble(
                                            (lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! - data.creditsBalance
                                        )
                                    )
                                )
                            }
                        }

                        if ((lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! <= data.creditsBalance
                        ) {
                            checkWifiTokenBalance!!.fullCreditPayment = true
                            tvPayAmount?.setText("$0.00")
                        } else {
                            if (data.creditsBalance > 0) {
                                checkWifiTokenBalance!!.partialPayment = true
                            }
                            checkWifiTokenBalance!!.fullCreditPayment = false
                            if ((lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! - data.creditsBalance > 0 &&
                                ((lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! - data.creditsBalance) < 1
                            ) {
                                tvPayAmount?.setText("$1.00")
                                checkWifiTokenBalance!!.payAmount = 1.0
                            } else {
                                checkWifiTokenBalance!!.payAmount =
                                    UserInterface.roundTwoDouble(
                                        (lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! - data.creditsBalance
                                    )
                                tvPayAmount?.setText(
                                    "$" + UserInterface.roundWithCommaTwoDecimal(
                                        UserInterface.roundTwoDouble(
                                            (lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! - data.creditsBalance
                                        )
                                    )
                                )
                            }
                        }
                        checkWifiTokenBalance!!.purchaseQuantity = tvCountvalue!!
                    }
                }


                // Sets the initial button label for the quantity in effect when the response
                // arrived, using the same three cases as the quantity buttons.
                if ((lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! <= data.creditsBalance
                ) {
                    btnBuyNow?.setText("BUY NOW")
                } else {
                    if ((lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! - data.creditsBalance > 0 &&
                        ((lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! - data.creditsBalance) < 1
                    ) {
                        btnBuyNow?.setText("PAY $" + "1.00")
                    } else {
                        btnBuyNow?.setText(
                            "PAY $" + UserInterface.roundWithCommaTwoDecimal(
                                UserInterface.roundTwoDouble(
                                    (lteDataPlanDetails?.retailPrice?.toDouble() ?: 0.0) * tvCountvalue!! - data.creditsBalance
                                )
                            )
                        )
                    }
                }

                Log.d("credits", "data.creditsBalance=" + data.creditsBalance)
                Log.d("credits", "data.credits=" + data.credits)
                // With no positive balance, the payment rows are hidden and the sheet is shortened
                // by the shimmer's measured height, or by 500 if that height is missing. Otherwise
                // the rows stay visible and nothing is subtracted.
                if (data.creditsBalance <= 0) {
                    llPaymentDetails?.gone()
                    updateHeight(this.llPaymentDetailsShimmer?.measuredHeight ?: 500)
                } else {
                    llPaymentDetails?.visible()
                    updateHeight(0)
                }
            } catch (e: Exception) {
                Log.e(TAG, "onViewCreated: $e")
                e.printStackTrace()
            }
        }
    }


    /**
     * Contract for the sheet's host: the buy action and the request to list networks.
     */
    interface CallBack {
        /**
         * Called once when Buy is tapped, just before the sheet dismisses itself.
         * checkWifiTokenBalance is null if no response had arrived.
         */
        fun onClickBuy(
            lteDataPlanDetails: LTEDataPlanDetails?,
            countryDetails: CountryDetails?,
            checkWifiTokenBalance: CheckWifiTokenBalance?,
            coverageDetails: List<CoverageDetails>
        )

        /**
         * Called from the network row, only when UserInterface.hasToShowExtraNetwork accepts the
         * coverage list.
         */
        fun viewNetworksType(countryDetails: CountryDetails?, coverageDetails: List<CoverageDetails>)
    }


    /**
     * Starts and shows the shimmer while a request is pending, and stops and hides it afterwards.
     */
    fun showLoader(isLoading: Boolean) {
        if (isLoading) {
            this.llPaymentDetailsShimmer?.startShimmer()
            this.llPaymentDetailsShimmer?.visibility = View.VISIBLE
        } else {
            this.llPaymentDetailsShimmer?.stopShimmer()
            this.llPaymentDetailsShimmer?.visibility = View.GONE
        }
    }

    override fun onStop() {
        super.onStop()
        // The sheet closes whenever the fragment stops. The state-loss variant is used because
        // onStop can run after state has been saved, when a plain dismiss would throw.
        this.dismissAllowingStateLoss()
    }

    companion object {
        /**
         * Builds the sheet by writing every input into instance fields. The arguments Bundle stays
         * empty, so the values exist only on this instance. click is required, and countryDetails,
         * viewCountries and isShowCount have defaults.
         */
        @JvmStatic
        fun newInstance(
            lteDataPlanDetails: LTEDataPlanDetails?,
            purchaseType: String,
            click: CallBack,
            countryDetails: CountryDetails? = null,
            viewCountries: ((CheckWifiTokenBalance.Coverage?, CountryDetails?) -> Unit)? = null,
            coverageDetails: List<CoverageDetails>,
            isShowCount: Boolean = false
        ) = LTEBottomSheetFragment().apply {
            arguments = Bundle()
            this.lteDataPlanDetails = lteDataPlanDetails
            this.callBack = click
            this.countryDetails = countryDetails
            this.viewCountries = viewCountries
            this.purchaseType = purchaseType
            this.coverageDetails = coverageDetails
            this.isShowCount = isShowCount
        }
    }
}
