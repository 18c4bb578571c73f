/*
 * Shows a bottom sheet that previews one resale eSIM data plan and works out how it will be paid
 * for before handing the purchase back to the caller. newInstance stores the plan, country,
 * coverage, callbacks and counter flag in fields, and onViewCreated then binds views, fills the
 * static plan details and calls checkWifiTokenBalance. That request posts the offer id and
 * quantity. updatePaymentDetails takes a balance response, stores it, and splits the price into
 * credits and cash. The quantity buttons it installs repeat that split as the quantity changes.
 * Buy Now hands the stored plan, country, balance response and coverage to CallBack.onClickBuy and
 * closes the sheet.
 */
package co.quadano.sdk.ui.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import co.quadano.sdk.R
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
import io.reactivex.schedulers.Schedulers

import java.text.DecimalFormat

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

/**
 * All plan data arrives through fields set by newInstance rather than through the arguments
 * Bundle, so a new instance built without newInstance has no plan and fails at the first
 * resalePrice!! in onViewCreated.
 */
class UsedLTEBottomSheetFragment : BottomSheetDialogFragment() {
    /**
     * Log tag taken from the runtime class name; it is only used by the error log in
     * updatePaymentDetails.
     */
    val TAG = javaClass.name
    private var ivClose: ImageView? = null
    private var llPaymentDetailsShimmer: ShimmerFrameLayout? = null
    private var lteDataPlanDetails: LTEDataPlanDetails? = null
    private var countryDetails: CountryDetails? = null
    /**
     * Invoked with the response coverage and the current country when the "N countries" label is
     * tapped; may be null, in which case the tap does nothing.
     */
    var viewCountries: ((CheckWifiTokenBalance.Coverage?, CountryDetails?)->Unit)? = null
    private var coverageDetails: List<CoverageDetails> = emptyList()

    private var checkWifiTokenBalance: CheckWifiTokenBalance? = null

    private var countryFlag: ImageView? = null
    private var country_name: TextView? = null
    private var tvPayAmount: TextView? = null
    private var tvTotal: TextView? = null
    private var tvMessage: TextView? = null
    private var tveSimPlans: TextView? = null
    private var tvTitle: TextView? = null
    private var tvService: TextView? = null
    private var tv_data_msg: TextView? = null
    private var tvData: TextView? = null
    private var tvUSG: TextView? = null
    private var tvRewards: TextView? = null
    private var tvAdditionalUSG: TextView? = null
    private var tvBalanceUSG: TextView? = null
    private var cardNoESim: CardView? = null
    private var llPaymentDetails: LinearLayout? = null
    private var checkbox: CheckBox? = null
    private var btnBuyNow: Button? = null
    private var ivProvider: ImageView? = null
    private var tvProviderName: TextView? = null
    private var tvMessageInfo: TextView? = null
    private var activationPeriodView: ConstraintLayout? = null
    private var tvRemainingDays: TextView? = null
    private var bottomTopView: LinearLayout? = null
    private var bottomMainView: RelativeLayout? = null
    private var linearLayoutButtonBottom: LinearLayout? = null
    private var tvSingleCountry: TextView? = null
    private var tvMultipleCountry: TextView? = null
    private var countryProgress: ProgressBar? = null
    private var tvNetworkType: TextView? = null
    private var linearLayoutBracket: LinearLayout? = null
    private var linearLayoutNetworkType: LinearLayout? = null
    private var purchaseType: String? = null
    private var ivCountSubtract: ImageView? = null
    private var ivCountAdd: ImageView? = null
    private var tvCount: TextView? = null
    private var countLayout: RelativeLayout? = null
    /**
     * Read only once, in onViewCreated, to show or hide the quantity row, so it must be set before
     * the view is created, as newInstance does.
     */
    private var isShowCount: Boolean = false
    /**
     * Purchase quantity, starting at 1; it multiplies resalePrice in every total, is sent as
     * purchaseQuantity in the balance request, and the counter buttons keep it between 1 and 10.
     */
    var tvCountvalue: Int? = 1
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_lte_bottom_sheet, container, false)
    }

    /**
     * Binds every view, wires the buy, close, network and guide actions, fills the plan figures
     * that need no server data, and ends by starting the balance request, whose response fills the
     * payment section later.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ivClose = view.findViewById(R.id.ivClose)
        llPaymentDetailsShimmer = view.findViewById(R.id.llPaymentDetailsShimmer)
        countryFlag = view.findViewById(R.id.country_flag)
        country_name = view.findViewById(R.id.country_name)
        tvPayAmount = view.findViewById(R.id.tvPayAmount)
        tvTotal = view.findViewById(R.id.tvTotal)
        tvMessage = view.findViewById(R.id.tvMessage)
        tveSimPlans = view.findViewById(R.id.tveSimPlans)
        tvTitle = view.findViewById(R.id.tvTitle)
        tv_data_msg = view.findViewById(R.id.tv_data_msg)
        tvData = view.findViewById(R.id.tvData)
        tvUSG = view.findViewById(R.id.tvUSG)
        tvService = view.findViewById(R.id.tvService)
        tvRewards = view.findViewById(R.id.tvRewards)
        tvAdditionalUSG = view.findViewById(R.id.tvAdditionalUSG)
        tvBalanceUSG = view.findViewById(R.id.tvBalanceUSG)
        cardNoESim = view.findViewById(R.id.cardNoESim)
        llPaymentDetails = view.findViewById(R.id.llPaymentDetails)
        checkbox = view.findViewById(R.id.checkbox)
        btnBuyNow = view.findViewById(R.id.btnBuyNow)
        ivProvider = view.findViewById(R.id.ivProvider)
        tvProviderName = view.findViewById(R.id.tvProviderName)
        tvMessageInfo = view.findViewById(R.id.tvMessageInfo)
        activationPeriodView = view.findViewById(R.id.activationPeriodView)
        tvRemainingDays = view.findViewById(R.id.tvRemainingDays)
        bottomTopView = view.findViewById(R.id.bottomTopView)
        bottomMainView = view.findViewById(R.id.bottomMainView)
        linearLayoutButtonBottom = view.findViewById(R.id.linearLayoutButtonBottom)
        tvSingleCountry = view.findViewById(R.id.tvSingleCountry)
        tvMultipleCountry = view.findViewById(R.id.tvMultipleCountry)
        countryProgress = view.findViewById(R.id.countryProgress)
        tvNetworkType = view.findViewById(R.id.tvNetworkType)
        linearLayoutBracket = view.findViewById(R.id.linearLayoutBracket)
        linearLayoutNetworkType = view.findViewById(R.id.linearLayoutNetworkType)

        ivCountSubtract=view.findViewById<ImageView>(R.id.ivCountSubtract)
        tvCount=view.findViewById<TextView>(R.id.tvCount)
        ivCountAdd=view.findViewById<ImageView>(R.id.ivCountAdd)
        countLayout=view.findViewById<RelativeLayout>(R.id.count_rlay)
        if (isShowCount)
        {
            countLayout?.visible()
        }
        else
        {
            countLayout?.gone()
        }

        // Passes the current field values, including checkWifiTokenBalance, which stays null until
        // updatePaymentDetails has run, then closes the sheet right away.
        btnBuyNow?.setOnClickListener {
            callBack?.onClickBuy(lteDataPlanDetails,countryDetails, checkWifiTokenBalance,coverageDetails)
            dismiss()
        }
        ivClose?.setOnClickListener {
            dismiss()
        }
        // Both lines use countryDetails as given; World.getFlagOf resolves the flag drawable from
        // flagCountryCode.
        country_name?.text = countryDetails?.name
        countryFlag?.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                World.getFlagOf(countryDetails?.flagCountryCode)
            )
        )
        try {
            var allNetworks=coverageDetails
            // Captures the coverage list once and only forwards the tap to viewNetworksType when
            // UserInterface.hasToShowExtraNetwork reports more networks worth listing.
            linearLayoutNetworkType?.setOnClickListener {
                val hasExtraNetwork=UserInterface.hasToShowExtraNetwork(allNetworks)
                if(hasExtraNetwork){
                    callBack?.viewNetworksType(countryDetails,coverageDetails)
                }
            }
            // Shows the first network of the first coverage entry and reveals the bracket when
            // there is anything more: a second network in one entry or a second entry. An entry
            // with an empty networks list throws here, and the catch below then also skips setting
            // tvMessage.
            if (coverageDetails.isNotEmpty() == true) {
                if (coverageDetails.size == 1) {
                    if (coverageDetails!![0].networks.size == 1) {
                        tvNetworkType?.text = coverageDetails!![0].networks[0].name
                        linearLayoutBracket?.gone()
                    } else {
                        tvNetworkType?.text = coverageDetails!![0].networks[0].name
                        linearLayoutBracket?.visible()
                    }
                } else if (coverageDetails.size > 1) {
                    tvNetworkType?.text = coverageDetails!![0].networks[0].name
                    linearLayoutBracket?.visible()
                } else {
                    linearLayoutBracket?.gone()
                }
            }

            val msg =
                "This plan can only be activated on another device Tap here to learn more about eSIM."
            // The colour span is placed by fixed character offsets 50 to 58 into msg, so any edit
            // to the wording must move those offsets to keep "Tap here" highlighted.
            val ss: Spannable = SpannableString(msg)
            // Highlight "Tap here"
            ss.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.dark_red)),
                50,
                58,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tvMessage?.text = ss

        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val faqUrl =
                "Please ensure your device is unlocked AND supports eSIM. To verify, you can check this <a href=esim_faq>eSIM FAQ</a>. Activated eSIMs cannot be transferred from one device to another.";
            // The single anchor in this HTML is turned into a clickable span by setTextViewHTML,
            // which opens the FAQ sheet instead of following its href.
            setTextViewHTML(tveSimPlans!!, faqUrl!!)

        } catch (e: Exception) {
            e.printStackTrace()
        }



        // Opens the setup guide, although the card is hidden further down in this method, so the
        // tap only works if something shows the card again.
        cardNoESim?.setOnClickListener {
            onLoadGuide()

        }

        // Hidden until updatePaymentDetails sees a dctStatus of "minted" or "inactive".
        activationPeriodView?.gone()

        // Buy Now becomes enabled or disabled with each change of the checkbox; this listener does
        // not set the button's state before the first change.
        checkbox?.setOnCheckedChangeListener { _, isChecked ->
            btnBuyNow?.isEnabled = isChecked
        }

        // Requires lteDataPlanDetails and its resalePrice to be non-null; both lines sit outside
        // any try, so a missing price crashes view creation. tvUSG shows the unit price, not the
        // total.
        Log.d("reseller","1 resalePrice=${lteDataPlanDetails?.resalePrice!!.toDouble()}")
        tvUSG?.text = "$${UserInterface.roundWithCommaTwoDecimal(lteDataPlanDetails?.resalePrice!!.toDouble())}"

        val df = DecimalFormat("#.##")

        // Bytes become mebibytes by dividing by 1024 x 1024, and a null size shows as 0 MB. For
        // example, 2147483648 bytes gives 2048, which is over 1000, so 2048 / 1024 prints "2" with
        // "GB". 524288000 bytes gives 500, which prints "500" with "MB". The "#.##" pattern keeps
        // at most two decimals, so 1001 MB prints as "0.98" GB.
        val quantityOfDataInBytes = (lteDataPlanDetails?.quantityOfDataInBytes ?: 0).toDouble() / (1024L * 1024)
        if (quantityOfDataInBytes > 1000) {
            tvData?.text = "" + df.format(quantityOfDataInBytes / 1024)
            tv_data_msg?.text = "GB"
        } else {
            tvData?.text = "" + df.format(quantityOfDataInBytes)
            tv_data_msg?.text = "MB"
        }
        tvRemainingDays?.visible()
        tvRemainingDays?.text = "${lteDataPlanDetails?.validity} days left"
        tvMessageInfo?.text =
            "You have ${lteDataPlanDetails?.activationPeriod} days to activate this plan.\nThe plan is valid for ${lteDataPlanDetails?.validity} days after activation."
        tvService?.text = lteDataPlanDetails?.networkType
        tvRewards?.text = "0.00"
        cardNoESim?.visibility = View.GONE


        // Looks up the supported provider whose poolId matches the plan, taking any match or null;
        // a missing provider leaves an empty name and passes an empty logo to setExistImage.
        val supportProvider = ShareGApplication.getLteDataSupportProvider()
        val provider =supportProvider?.stream()?.filter {
            lteDataPlanDetails?.poolId == it.poolId
        }?.findAny()?.orElse(null);

        tvProviderName?.text = UserInterface.getFirstWord(provider?.displayName?:"") ?: ""

        UserInterface.setExistImage(ivProvider,provider?.logo?:"")

        // Must run after the views are bound, because it starts the shimmer loader on
        // llPaymentDetailsShimmer.
        checkWifiTokenBalance()
    }

    /**
     * Parses the HTML into spans and replaces each URLSpan with a click handler. Without
     * LinkMovementMethod the TextView would not deliver taps to ClickableSpan.
     */
    private fun setTextViewHTML(text: TextView, html: String) {
        val sequence = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
        val strBuilder = SpannableStringBuilder(sequence)
        val urls =
            strBuilder.getSpans(0, sequence.length, URLSpan::class.java)
        for (span in urls) {
            makeLinkClickable(strBuilder, span)
        }
        text.text = strBuilder
        text.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Copies the link's start, end and flags onto a new ClickableSpan and then removes the
     * URLSpan, so only onLoadTerms runs on tap and the href value is ignored.
     */
    private fun makeLinkClickable(strBuilder: SpannableStringBuilder, span: URLSpan) {

        val start = strBuilder.getSpanStart(span)
        val end = strBuilder.getSpanEnd(span)
        val flags = strBuilder.getSpanFlags(span)
        val clickable: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                onLoadTerms()
            }
        }
        strBuilder.setSpan(clickable, start, end, flags)
        strBuilder.removeSpan(span)
    }

    /**
     * Opens the setup guide URL from ShareGApplication in a non-cancelable web view sheet, shown
     * through the parent fragment manager so that it outlives this sheet's dismissal.
     */
    private fun onLoadGuide(){

        val guideUrl=ShareGApplication.geteSIMSetupGuide()
        var webviewBottomSheet = WebViewBottomSheetFragment.newInstance("eSim Setup Guide",guideUrl);
        webviewBottomSheet!!.isCancelable = false
        webviewBottomSheet!!.show(parentFragmentManager, null)

    }

    /**
     * Same flow as onLoadGuide, but for the FAQ, using a fixed help article address when
     * ShareGApplication.getEsimFAQ returns null.
     */
    private fun onLoadTerms(){

        val guideUrl=ShareGApplication.getEsimFAQ()?:"https://help.example/hc/en-us/articles/0000000000000-How-do-I-know-if-my-device-supports-eSIM";
        var webviewBottomSheet = WebViewBottomSheetFragment.newInstance("eSIM FAQ",guideUrl);
        webviewBottomSheet!!.isCancelable = false
        webviewBottomSheet!!.show(parentFragmentManager, null)

    }

    /**
     * setStyle has to precede super.onCreate and dialog creation for the theme to apply to the
     * sheet dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setStyle(STYLE_NORMAL, R.style.CoffeeDialog)
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)


        // Runs once the dialog is shown, when the design_bottom_sheet container exists; the !!
        // lookup assumes the Material bottom sheet layout.
        dialog.setOnShowListener { dialogInterface ->
            val d = dialogInterface as BottomSheetDialog?
            d?.let { setupFullHeight(it) }

            val bottomSheet = (dialog as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
            val behavior = BottomSheetBehavior.from(bottomSheet)
            // A peek height of the full display height together with STATE_EXPANDED opens the
            // sheet at full height instead of half-collapsed.
            behavior.peekHeight = Resources.getSystem().displayMetrics.heightPixels
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

    /**
     * Expands the sheet through its behavior; the layout params are reassigned unchanged.
     */
    private fun setupFullHeight(bottomSheetDialog: BottomSheetDialog) {
        val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet) as FrameLayout
        val behavior: BottomSheetBehavior<FrameLayout> = BottomSheetBehavior.from(bottomSheet)
        val layoutParams = bottomSheet.layoutParams
        bottomSheet.layoutParams = layoutParams
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    /**
     * Sizes bottomMainView from the top section plus the action buttons plus 100 px, minus
     * paymentDetailsHeight, and applies it only if the root view is at least that tall. For
     * example, top 1200 + buttons 200 + 100 − 0 = 1500, which applies on a 1800 px root.
     * Unmeasured views fall back to 500, 500 and 1500, and failures are caught and printed.
     */
    private fun updateHeight(paymentDetailsHeight:Int) {
        try {
            val screenHeight = view?.measuredHeight?:500
            val actionButtonHeight=linearLayoutButtonBottom?.measuredHeight?:500
            val topViewHeight=view?.findViewById<LinearLayout>(R.id.bottomTopView)?.measuredHeight?:1500
            val params = bottomMainView?.layoutParams as LinearLayout.LayoutParams
            val height = topViewHeight+actionButtonHeight+100-paymentDetailsHeight
            Log.d("HEIGHT_BOTTOM-->","$screenHeight,$height,$paymentDetailsHeight")
            if (screenHeight >= height) {
                params.height = height
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                bottomMainView?.layoutParams = params
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Shows the shimmer and posts offerId, resaleOffer=true and the current quantity as JSON with
     * the authorized headers. The call runs on a new thread and is observed on the main thread by
     * WifiTokenBalanceObserver, which receives the request data and this fragment.
     */
    private fun checkWifiTokenBalance() {
        showLoader(true)
        val data = JSONObject()
        data.put("offerId", lteDataPlanDetails?._id)
        data.put("resaleOffer", true)
        data.put("purchaseQuantity", tvCountvalue)
        val JSON =
            "application/json; charset=utf-8".toMediaTypeOrNull()
        Log.d("credits","purchaseQuantity: $tvCountvalue")
        val body = data.toString().toRequestBody(JSON)
        Log.d("credits", "checkWifiTokenBalance: data$data")
        val compositeDisposable = CompositeDisposable()
        compositeDisposable.add(
            MyRetrofitBuilder.getApiService()
                .checkWifiTokenBalance(body, ShareGApplication.getShareGAuthorizedHeaders())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(WifiTokenBalanceObserver(data,this))
        )
    }

    /**
     * Fills the payment section from a balance response: it hides the country loading state,
     * stores the response for the buy callback, shows Buy Now and the coverage summary, splits the
     * total into credits and cash, installs the quantity buttons and resizes the sheet. A null
     * response only hides the loading state and shows the button.
     */
    fun updatePaymentDetails(data: CheckWifiTokenBalance?) {
        countryProgress?.gone()
        tvSingleCountry?.gone()
        tvMultipleCountry?.gone()
        checkWifiTokenBalance=data
        btnBuyNow?.visibility=View.VISIBLE
        Log.d("reseller","2 resalePrice=${lteDataPlanDetails?.resalePrice!!.toDouble()}")
        if(data!=null){
            try {
                // Both "minted" and "inactive" reveal the activation period row; any other status
                // leaves it hidden.
                when(data?.dctStatus){
                    "minted"->{
                        activationPeriodView?.visible()
                    }
                    "inactive"->{
                        activationPeriodView?.visible()
                    }
                    else->{

                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                tvMultipleCountry?.setOnClickListener {
                    viewCountries?.invoke(data?.coverage,countryDetails)

                }
                // A single covered country is shown by the name World resolves from the coverage
                // entry's name. Two or more show a tappable "N countries" label, and an empty or
                // missing list shows neither.
                if(data.coverage?.coverage?.size==1){
                    tvSingleCountry?.visible()
                    tvSingleCountry?.text = World.getCountryFrom(data.coverage!!.coverage!![0].name).name
                }
                else{
                    if(data?.coverage?.coverage?.size?:0>1){
                        tvMultipleCountry?.visible()
                        tvMultipleCountry?.text = "${data.coverage?.coverage?.size} countries"
                    }
                }

                llPaymentDetails?.visible()
                // When total = resalePrice × quantity fits in creditsBalance, credits pay
                // everything and tvBalanceUSG shows the total. Otherwise credits show as the
                // amount used, lowered so that credits plus the $1.00 minimum equal the total. For
                // example, price 5.00 × 2 = 10.00 with 9.40 credits leaves 0.60, so 9.40 − (1 −
                // 0.60) = 9.00 credits plus $1.00 cash.
                if((lteDataPlanDetails?.resalePrice?.toDouble()?:0.0)*tvCountvalue!! <= data!!.creditsBalance ){
                    checkWifiTokenBalance!!.fullCreditPayment= true
                    tvBalanceUSG?.text = "$${UserInterface.roundWithCommaTwoDecimal(UserInterface.roundTwoDouble(
                        (lteDataPlanDetails?.resalePrice?.toDouble()?:0.0)*tvCountvalue!!))}"
                }
                else{
                    // partialPayment is set only when some credits exist; this code only ever sets
                    // it to true, while fullCreditPayment is written both ways.
                    if(data!!.creditsBalance>0){
                        checkWifiTokenBalance!!.partialPayment= true
                    }
                    checkWifiTokenBalance!!.fullCreditPayment= false
                    val diffAmount=(lteDataPlanDetails?.resalePrice?.toDouble()?:0.0)*tvCountvalue!! - data!!.creditsBalance
                    if(diffAmount>0 && diffAmount<1){
                        tvBalanceUSG?.text = "$${UserInterface.roundWithCommaTwoDecimal(
                                UserInterface.roundTwoDouble(data!!.creditsBalance-(1-diffAmount)))}"
                    }
                    else{
                        tvBalanceUSG?.text = "$${UserInterface.roundWithCommaTwoDecimal(
                            UserInterface.roundTwoDouble(data!!.creditsBalance))}"
                    }
                }

                tvAdditionalUSG?.text = "$${UserInterface.roundWithCommaTwoDecimal(UserInterface.roundTwoDouble(
                    (lteDataPlanDetails?.resalePrice?.toDouble()?:0.0)*tvCountvalue!!))}"
                tvTotal?.text = "$${UserInterface.roundWithCommaTwoDecimal(UserInterface.roundTwoDouble(
                    (lteDataPlanDetails?.resalePrice?.toDouble()?:0.0)*tvCountvalue!!))}"
                // Cash due is 0 when credits cover the total, $1.00 when the shortfall lies
                // strictly between 0 and 1, and otherwise the rounded shortfall. For example,
                // 10.00 total with 4.00 credits gives payAmount 6.00 and "$6.00".
                if((lteDataPlanDetails?.resalePrice?.toDouble()?:0.0)*tvCountvalue!! <= data!!.creditsBalance ){
                    checkWifiTokenBalance!!.fullCreditPayment= true
                    tvPayAmount?.text = "$0.00"
                }
                else{
                    if(data!!.creditsBalance>0){
                        checkWifiTokenBalance!!.partialPayment= true
                    }
                    checkWifiTokenBalance!!.fullCreditPayment= false
                    val diffAmount=(lteDataPlanDetails?.resalePrice?.toDouble()?:0.0)*tvCountvalue!! - data!!.creditsBalance
                    // A remaining amount below $1.00 is charged as $1.00
                    if(diffAmount>0 && diffAmount<1){
                        tvPayAmount?.text = "$1.00"
                        checkWifiTokenBalance!!.payAmount=1.00
                    }
                    else{
                        checkWifiTokenBalance!!.payAmount=UserInterface.roundTwoDouble(
                             (lteDataPlanDetails?.resalePrice?.toDouble()?:0.0)*tvCountvalue!! - data!!.creditsBalance)
                        tvPayAmount?.text = "$${UserInterface.roundWithCommaTwoDecimal(UserInterface.roundTwoDouble(
                            (lteDataPlanDetails?.resalePrice?.toDouble()?:0.0)*tvCountvalue!! - data!!.creditsBalance))}"
                    }
                }
                // Records the quantity on the stored response, which is the object onClickBuy
                // later hands to the caller.
                checkWifiTokenBalance!!.purchaseQuantity=tvCountvalue!!
                // Re-reads the quantity from the tvCount text and only steps down while it is
                // above 1. It then repeats the total, credits, button label and cash rules for the
                // new quantity without sending a new balance request, so creditsBalance from the
                // first response is reused.
                ivCountSubtract?.setOnClickListener { view->
                    tvCountvalue = tvCount?.text.toString().toInt()
                    if(tvCountvalue!! > 1){
                        tvCountvalue = tvCountvalue!! - 1
                        tvCount?.text = tvCountvalue.toString()
                        tvTotal?.text = "$${UserInterface.roundWithCommaTwoDecimal(UserInterface.roundTwoDouble(
                            (lteDataPlanDetails?.resalePrice?.toDouble() ?: 0.0) * tvCountvalue!!))}"
                        if ((lteDataPlanDetails?.resalePrice?.toDouble() ?: 0.0) * tvCountvalue!! <= data!!.creditsBalance) {
                            checkWifiTokenBalance!!.fullCreditPayment = true
                            tvBalanceUSG?.text = "$${UserInterface.roundWithCommaTwoDecimal(
                                UserInterface.roundTwoDouble(
                                    (lteDataPlanDetails?.resalePrice?.toDouble() ?: 0.0) * tvCountvalue!!))}"
                        } else {
                            if (data!!.creditsBalance > 0) {
                                checkWifiTokenBalance!!.partialPayment = true
                            }
                            checkWifiTokenBalance!!.fullCreditPayment = false
                            val diffAmount =
                                (lteDataPlanDetails?.resalePrice?.toDouble() ?: 0.0) * tvCountvalue!! - data!!.creditsBalance
                            if (diffAmount > 0 && diffAmount < 1) {
                                tvBalanceUSG?.text = "$${UserInterface.roundWithCommaTwoDecimal(
                                        UserInterface.roundTwoDouble(data!!.creditsBalance - (1 - diffAmount)))}"
                            } else {
                                tvBalanceUSG?.text = "$${UserInterface.roundWithCommaTwoDecimal(
                                    UserInterface.roundTwoDouble(data!!.creditsBalance))}"
                            }
                        }
                        // Button label follows the same three cases: "BUY NOW" when credits cover
                        // the total, "PAY $1.00" for a shortfall under one dollar, and otherwise
                        // "PAY" with the rounded shortfall.
                        if ((lteDataPlanDetails?.resalePrice?.toDouble() ?: 0.0) * tvCountvalue!! <= data!!.creditsBalance) {
                            btnBuyNow?.text="BUY NOW"
                        } else {
                            val diffAmount =
                                (lteDataPlanDetails?.resalePrice?.toDouble() ?: 0.0) * tvCountvalue!! - data!!.creditsBalance
                            if (diffAmount > 0 && diffAmount < 1) {
                                btnBuyNow?.text = "PAY $1.00"
                            } else {
                                btnBuyNow?.text = "PAY $${UserInterface.roundWithCommaTwoDecimal(UserInterface.roundTwoDouble(
                                            (lteDataPlanDetails?.resalePrice?.toDouble() ?: 0.0) * tvCountvalue!! - data!!.creditsBalance
                                        ))}"
                            }
                        }
                        if ((lteDataPlanDetails?.resalePrice?.toDouble() ?: 0.0) * tvCountvalue!! <= data!!.creditsBalance) {
                            checkWifiTokenBalance!!.fullCreditPayment = true
                            tvPayAmount?.text = "$0.00"
                        } else {
                            if (data!!.creditsBalance > 0) {
                                checkWifiTokenBalance!!.partialPayment = true
                            }
                            checkWifiTokenBalance!!.fullCreditPayment = false
                            val diffAmount =
                                (lteDataPlanDetails?.resalePrice?.toDouble() ?: 0.0) * tvCountvalue!! - data!!.creditsBalance
                            if (diffAmount > 0 && diffAmount < 1) {
                                tvPayAmount?.text = "$1.00"
                                checkWifiTokenBalance!!.payAmount = 1.00
                            } else {
                                checkWifiTokenBalance!!.payAmount = UserInterface.roundTwoDouble(
                                        (lteDataPlanDetails?.resalePrice?.toDouble() ?: 0.0)*tvCountvalue!! - data!!.creditsBalance)
                                tvPayAmount?.text = "$${UserInterface.roundWithCommaTwoDecimal(
                                        UserInterface.roundTwoDouble((lteDataPlanDetails?.resalePrice?.toDouble() ?: 0.0) * tvCountvalue!! - data!!.creditsBalance))}"
                            }
                        }
                        checkWifiTokenBalance!!.purchaseQuantity = tvCountvalue!!
                    }
                }

                // Mirror of the subtract handler: the quantity rises by one only while it is
                // between 1 and 9, so 10 is the largest value reachable from these buttons.
                ivCountAdd?.setOnClickListener { view->
                    tvCountvalue = tvCount?.text.toString().toInt()
                    if(tvCountvalue!! >= 1){
                        if(tvCountvalue!! < 10){
                            tvCountvalue = tvCountvalue!! + 1
                            tvCount?.text = tvCountvalue.toString()
                            tvTotal?.text = "$${UserInterface.roundWithCommaTwoDecimal(UserInterface.roundTwoDouble(
                                    (lteDataPlanDetails?.resalePrice?.toDouble()?:0.0)*tvCountvalue!!))}"
                            if((lteDataPlanDetails?.resalePrice?.toDouble()?:0.0)*tvCountvalue!! <= data!!.creditsBalance ){
                                checkWifiTokenBalance!!.fullCreditPayment= true
                                tvBalanceUSG?.text = "$${UserInterface.roundWithCommaTwoDecimal(UserInterface.roundTwoDouble(
                                                (lteDataPlanDetails?.resalePrice?.toDouble()?:0.0)*tvCountvalue!!))}"
                            }
                            else{
                                if(data!!.creditsBalance>0){
                                    checkWifiTokenBalance!!.partialPayment= true
                                }
                                checkWifiTokenBalance!!.fullCreditPayment= false
                                val diffAmount=(lteDataPlanDetails?.resalePrice?.toDouble()?:0.0)*tvCountvalue!! - data!!.creditsBalance
                                if(diffAmount>0 && diffAmount<1){
                                    tvBalanceUSG?.text = "$${UserInterface.roundWithCommaTwoDecimal(
                                            UserInterface.roundTwoDouble(data!!.creditsBalance-(1-diffAmount)))}"
                                }
                                else{
                                    tvBalanceUSG?.text = "$${UserInterface.roundWithCommaTwoDecimal(
                                        UserInterface.roundTwoDouble(data!!.creditsBalance))}"
                                }
                            }
                            if((lteDataPlanDetails?.resalePrice?.toDouble()?:0.0)*tvCountvalue!! <= data!!.creditsBalance ){
                                btnBuyNow?.text="BUY NOW"
                            }
                            else {
                                val diffAmount=(lteDataPlanDetails?.resalePrice?.toDouble()?:0.0)*tvCountvalue!! - data!!.creditsBalance
                                if(diffAmount>0 && diffAmount<1){
                                    btnBuyNow?.text = "PAY $1.00"
                                }
                                else{
                                    btnBuyNow?.text = "PAY $${UserInterface.roundWithCommaTwoDecimal(UserInterface.roundTwoDouble(
                                        (lteDataPlanDetails?.resalePrice?.toDouble()?:0.0)*tvCountvalue!! - data!!.creditsBalance))}"
                                }
                            }
                            if((lteDataPlanDetails?.resalePrice?.toDouble()?:0.0)*tvCountvalue!! <= data!!.creditsBalance ){
                                checkWifiTokenBalance!!.fullCreditPayment= true
                                tvPayAmount?.text = "$0.00"
                            }
                            else{
                                if(data!!.creditsBalance>0){
                                    checkWifiTokenBalance!!.partialPayment= true
                                }
                                checkWifiTokenBalance!!.fullCreditPayment= false
                                val diffAmount=(lteDataPlanDetails?.resalePrice?.toDouble()?:0.0)*tvCountvalue!! - data!!.creditsBalance
                                if(diffAmount>0 && diffAmount<1){
                                    tvPayAmount?.text = "$1.00"
                                    checkWifiTokenBalance!!.payAmount=1.00
                                }
                                else{
                                    checkWifiTokenBalance!!.payAmount=UserInterface.roundTwoDouble(
                                        (lteDataPlanDetails?.resalePrice?.toDouble()?:0.0)*tvCountvalue!! - data!!.creditsBalance)
                                    tvPayAmount?.text = "$${UserInterface.roundWithCommaTwoDecimal(
                                        UserInterface.roundTwoDouble((lteDataPlanDetails?.resalePrice?.toDouble()?:0.0)*tvCountvalue!! - data!!.creditsBalance))}"
                                }
                            }
                            checkWifiTokenBalance!!.purchaseQuantity=tvCountvalue!!


                        }

                    }
                }

                // Sets the initial label for the quantity in effect when the response arrived;
                // later changes come from the counter handlers.
                if((lteDataPlanDetails?.resalePrice?.toDouble()?:0.0)*tvCountvalue!! <= data!!.creditsBalance ){
                    btnBuyNow?.text="BUY NOW"
                }
                else {
                    val diffAmount=(lteDataPlanDetails?.resalePrice?.toDouble()?:0.0)*tvCountvalue!! - data!!.creditsBalance
                    if(diffAmount>0 && diffAmount<1){
                        btnBuyNow?.text = "PAY $1.00"
                    }
                    else{
                        btnBuyNow?.text = "PAY $${UserInterface.roundWithCommaTwoDecimal(UserInterface.roundTwoDouble(
                                    (lteDataPlanDetails?.resalePrice?.toDouble()?:0.0)*tvCountvalue!! - data!!.creditsBalance))}"
                    }
                }

                Log.d("reseller","data.creditsBalance=${data.creditsBalance}")
                Log.d("reseller","data.credits=${data.credits}")

                // With no positive credit balance the payment breakdown is hidden and the sheet
                // shrinks by the shimmer's measured height, falling back to 500. Otherwise the
                // height is computed with nothing subtracted.
                if(data!!.creditsBalance<=0){
                    llPaymentDetails?.gone()
                    updateHeight(llPaymentDetailsShimmer?.measuredHeight?:500)
                }
                else{
                    updateHeight(0)
                }

            } catch (e: Exception) {
                Log.e(TAG, "onViewCreated: $e")
                e.printStackTrace()
            }
        }
    }

    /**
     * Starting the shimmer also shows it, and stopping it also removes it from layout.
     */
    fun showLoader(isLoading: Boolean) {
        if (isLoading) {
            llPaymentDetailsShimmer?.startShimmer()
            llPaymentDetailsShimmer?.visibility = View.VISIBLE
        } else {
            llPaymentDetailsShimmer?.stopShimmer()
            llPaymentDetailsShimmer?.visibility = View.GONE
        }
    }
    /**
     * Closes the sheet whenever the fragment stops. The state-loss variant is needed because the
     * state may already be saved at this point, and a plain dismiss would throw then.
     */
    override fun onStop() {
        super.onStop()
        dismissAllowingStateLoss()
    }

    /**
     * Implemented by the opener: onClickBuy receives the plan, country, balance response and
     * coverage at purchase time, and viewNetworksType is asked to list networks when extra ones
     * exist.
     */
    interface CallBack {
        fun onClickBuy(details : LTEDataPlanDetails?, country : CountryDetails?, checkWifiTokenBalance: CheckWifiTokenBalance?,coverageDetails:List<CoverageDetails>)
        fun viewNetworksType(country : CountryDetails?,coverageDetails: List<CoverageDetails>)
    }
    /**
     * Set only by newInstance; while null, both Buy Now and the network row taps do nothing beyond
     * closing or ignoring.
     */
    private var callBack: CallBack? = null

    companion object {
        @JvmStatic
        fun newInstance(details : LTEDataPlanDetails?,
                        purchaseType: String,
                        click: CallBack,country : CountryDetails? = null,
                        viewCountries: ((CheckWifiTokenBalance.Coverage?, CountryDetails?) -> Unit)? = null,
                        coverageDetails: List<CoverageDetails>,
                        isShowCount: Boolean = false
        ) =
            UsedLTEBottomSheetFragment().apply {
                // The arguments Bundle is left empty; every value below lives only in fields of
                // the new instance.
                arguments = Bundle().apply {

                }
                // Assigned inside apply, before the fragment is shown, so onViewCreated and
                // updatePaymentDetails see these values.
                lteDataPlanDetails=details
                callBack = click
                countryDetails=country
                this.viewCountries=viewCountries
                this.purchaseType=purchaseType
                this.coverageDetails=coverageDetails
                this.isShowCount=isShowCount


            }
    }
}
