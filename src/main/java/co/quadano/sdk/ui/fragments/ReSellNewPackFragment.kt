/*
 * Shows one purchased eSIM data pack and walks the user through listing its unused data for
 * resale. It draws usage, plan size, flag and provider from the LTEPurchasedData given to
 * newInstance, then asks the server for a resale price and shows it with a three-way split.
 * Pressing Submit runs a chain: checkResaleAllowed opens a blocking progress dialog, and on a true
 * status onReSellPack creates the offer, retrying on a false status, before openSecondStep
 * switches the stepper to its last step. The dialog and its two text views are shared fields that
 * showProgress creates, updateProgress rewrites and hideProgress dismisses, so showProgress has to
 * run first. Requests run on a new thread and report on the main thread, and a 401 or 402 from any
 * of them replaces the main container with the Splash screen.
 */
package co.quadano.sdk.ui.fragments

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.databinding.FragmentResellNewPackBinding
import co.quadano.sdk.retrofit.MyRetrofitBuilder
import co.quadano.sdk.utils.APIResponse
import co.quadano.sdk.utils.CheckResalePriceResponse
import co.quadano.sdk.utils.LTEPurchasedData
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.ViewAnimationUtils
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

class ReSellNewPackFragment : Fragment() {
    private var _binding: FragmentResellNewPackBinding? = null
    /**
     * Non-null view of _binding; the !! makes any read before onCreateView assigns _binding throw
     * a NullPointerException, so every binding access must come after the view is created.
     */
    private val binding get() = _binding!!
    /**
     * The pack being resold, set only through newInstance; its purchaseId keys all three requests.
     * When it is null, updateUI is skipped, the JSON bodies go out without a purchaseId and
     * checkResaleAllowed sends an empty string.
     */
    private var lteDetails: LTEPurchasedData? = null
    private var headerProgressMsg: TextView? = null
    private var progressMsg: TextView? = null
    /**
     * Progress dialog shared by the submit chain; showProgress builds it and stores its header and
     * message views in the two fields above so updateProgress can change the text in place.
     */
    private var progressDialog: Dialog? = null
    val TAG = javaClass.name
    companion object {
        @JvmStatic
        fun newInstance(details: LTEPurchasedData?) =
            ReSellNewPackFragment().apply {
                // Assigned on the new instance before it is attached, so onCreateView can already
                // read it.
                this.lteDetails = details
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container, because the fragment host adds the returned
        // root view itself.
        _binding = FragmentResellNewPackBinding.inflate(inflater, container, false)
        val view: View = binding.root

        // Fills usage, plan, flag and provider from the stored pack before any server reply; a
        // successful price response later redraws the usage bar.
        lteDetails?.let {
            updateUI(it)
        }

        init()
        return view
    }

    /**
     * Wires the buttons, then starts the price request and sets the banner text; the whole body
     * sits in one try, so any failure is only logged.
     */
    private fun init() {
        try {
            binding.apply {
                // The shimmer runs until a successful price response stops and hides it. A failed
                // status leaves it running; an error stops it and shows a message instead.
                reSellShimmerViewContainer.startShimmer()

                ivBack.setOnClickListener {
                    activity?.onBackPressed()
                }

                // Done ends the flow: it clears the LTE and wallet sub-fragment stacks, asks for a
                // pack refresh and goes back, and any failure is only logged.
                btnStepDone.setOnClickListener {
                    try {
                        UserInterface.clearLTESubFragments(requireActivity())
                        UserInterface.clearWalletSubFragments(requireActivity())
                        UserInterface.onRefreshPack(false, true)
                        requireActivity().onBackPressed()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Submit is disabled first so repeated taps cannot start a second check; the
                // response handlers of checkResaleAllowed and onReSellPack turn it back on.
                btnStepSubmit.setOnClickListener {
                    errorView.gone()
                    btnStepSubmit.isClickable = false
                    btnStepSubmit.isEnabled = false
                    // The request starts before the analytics event is built, so an exception
                    // while building the event cannot stop it.
                    checkResaleAllowed()
                    try {
                        // Segment event: the inner Properties are nested under Event Properties in
                        // the outer one, and purchaseId falls back to an empty string when the
                        // pack or its ids are missing.
                        val eventProperties = Properties()
                        val segEventProperties = Properties()
                        segEventProperties["Build Type"] = "production"
                        segEventProperties["Version"] = ShareGApplication.version_2
                        segEventProperties["User_key"] = ShareGApplication.uniqueID
                        segEventProperties["purchaseId"] = lteDetails?.paymentId?.purchaseId ?: ""
                        eventProperties["Event Properties"] = segEventProperties
                        eventProperties["Event Description"] = "Submit Button Clicked"
                        eventProperties["Screen Name"] = "Resell Page"
                        UserInterface.addSegmentScreenProperties("Submit Button Clicked", eventProperties)
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                }
            }
            onCheckReSellPrice()
            setBannerHeaderSpannableText()

        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Moves the stepper from the first step to the third. Step one gets a grey tint and a disabled
     * count, step three a green tint and an enabled count. The first step's body then collapses
     * while its header expands, and the third step's body expands.
     */
    private fun openSecondStep() {
        binding.apply {
            reSellStepFirstMainView.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.white_light_gray,null));
            reSellStepThirdMainView.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.app_green,null));
            stepFirstCount.isEnabled = false
            stepThirdCount.isEnabled = true
            stepFirstTitle.setTextColor(requireContext().getColor(R.color.resell_step_title_disable))
            stepThirdTitle.setTextColor(requireContext().getColor(R.color.white))
            ViewAnimationUtils().expand(stepFirstHeaderExpand)
            ViewAnimationUtils().collapse(reSellStepFirstView)
            ViewAnimationUtils().expand(reSellStepThirdView)
        }
    }

    /**
     * Sizes arrive in bytes and are divided by 1024 * 1024 into MB. The bar uses MB for both max
     * and progress, so its fill is remaining over limit.
     */
    private fun updateUI(lteDetail: LTEPurchasedData) {
        try {
            val f = DecimalFormat("#.##")
            val countryCode = lteDetail.destination
            val dataLimit = lteDetail.dataLimitInBytes / (1024 * 1024)
            val remainingData = lteDetail.dataUsageRemainingInBytes / (1024 * 1024)
            binding.pb.max = dataLimit.toInt()
            binding.pb.progress = remainingData.toInt()
            binding.pb.progressTintList =  ColorStateList.valueOf(requireContext().resources.getColor(R.color.app_green,null))
            // Above 1000 MB the value is shown in GB: 2147483648 bytes gives 2048 MB and reads 2
            // GB, while 524288000 bytes stays 500 MB. DecimalFormat #.## keeps at most two
            // decimals and drops trailing zeros, so 1536 MB reads 1.5 GB.
            if (dataLimit > 1000) {
                val size = (dataLimit.toDouble() / 1024).toDouble()
                binding.tvDataPlan.text = f.format(size) + " GB"

            }else {
                binding.tvDataPlan.text = f.format(dataLimit) + " MB"
            }
            // The same MB-to-GB rule applies to the remaining amount, with Left appended.
            if (remainingData > 1000) {
                val size = (remainingData.toDouble() / 1024).toDouble()
                binding.remainingDataText.text = f.format(size) + " GB Left"
            }else {
                binding.remainingDataText.text = f.format(remainingData) + " MB Left"
            }
            // Flag drawable resource that the country_data World lookup returns for the pack's
            // destination code.
            val dataPlan: Drawable? = ResourcesCompat.getDrawable(
                resources, World.getFlagOf(countryCode), null)
            binding.countryFlag.setImageDrawable(dataPlan)
            // Shows the offer's validity from activation as a day count.
            binding.tvDaysLeft.text = "${lteDetail.offer.validFromActivation} days"
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A separate try, so a failure above, such as a missing flag, still lets the provider fill
        // in.
        try {
            // Takes the first supported provider whose poolId string equals the offer's. With no
            // match, both names are set to null and a null logo is passed on. A null offer turns
            // the key into the string null.
            val providerList =
                ShareGApplication.lteDataSupportProvider?.firstOrNull { it.poolId == lteDetail.offer?.poolId.toString() }
            binding.tvProvider.text = providerList?.displayName
            binding.tvProviderFirst.text = providerList?.displayName
            UserInterface.setExistImage(binding.ivProvider, providerList?.logo)
            UserInterface.setExistImage(binding.ivProviderFirst, providerList?.logo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Colours part of two fixed banner texts green and turns the terms link in the step message
     * into an in-app action.
     */
    private fun setBannerHeaderSpannableText() {
        val strbuilder1 = SpannableStringBuilder("Sell your unused data.  Keep the \$GIANT rewards.")
        val strbuilder2 = SpannableStringBuilder("Woo hoo! Your eSIM is now listed for sale.")
        val greenColor = resources.getColor(R.color.app_green,null)
        val foreColorSpanGreen = ForegroundColorSpan(greenColor)
        // Offsets 32 to 48 run from the space before $GIANT to the end of the first text, and 9 to
        // 42 run from Your to the end of the second. The one span object is attached to both
        // builders.
        strbuilder1.setSpan(foreColorSpanGreen, 32, 48, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        strbuilder2.setSpan(foreColorSpanGreen, 9, 42, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        binding.stepHeadTitle.text = strbuilder1
        binding.stepThirdMsg.text = strbuilder2

        // The anchor's href value is not used: setTextViewHTML replaces the link with a handler
        // that opens the resale terms page.
        binding.stepHeadMsg.setTextViewHTML("Follow these steps to list your unused data for resale. We'll automatically list it in the Shop and send you credits once the sold plan expires. <a href=check_terms>Check Terms.</a>")
    }

    /**
     * Parses the HTML, swaps every link span for a click handler and installs a movement method so
     * those handlers receive taps.
     */
    private fun TextView.setTextViewHTML(html: String)
    {
        val sequence = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
        val strBuilder = SpannableStringBuilder(sequence)
        // Collects each URLSpan that the HTML parser produced from anchor tags.
        val urls = strBuilder.getSpans(0, sequence.length, URLSpan::class.java)
        for (span in urls) {
            makeLinkClickable(strBuilder, span)
        }
        text = strBuilder
        // LinkMovementMethod is what routes taps to a ClickableSpan; without it the text would not
        // react.
        movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Replaces one URLSpan with a ClickableSpan over the same start, end and flags. The original
     * is removed so its default URL opening cannot run as well.
     */
    private fun makeLinkClickable(strBuilder: SpannableStringBuilder, span: URLSpan)
    {
        val start = strBuilder.getSpanStart(span)
        val end = strBuilder.getSpanEnd(span)
        val flags = strBuilder.getSpanFlags(span)
        val clickable = object : ClickableSpan() {
            override fun onClick(view: View) {
                // Every link opens the terms URL from ShareGApplication, or an empty URL when that
                // is null.
                openWebView("ReSell Terms", ShareGApplication.reSaleTermsURL ?: "")
            }
        }
        strBuilder.setSpan(clickable, start, end, flags)
        strBuilder.removeSpan(span)
    }

    /**
     * Shown in the child fragment manager, so it belongs to this fragment; isCancelable false
     * keeps back presses and outside taps from dismissing it.
     */
    private fun openWebView(title: String,url: String) {
        val dialogFragment = WebViewBottomSheetFragment.newInstance(title, url)
        dialogFragment.isCancelable = false
        dialogFragment.show(childFragmentManager, null)
    }

    /**
     * Posts the purchase id as JSON to get the resale price, then fills the price labels, the
     * split and the usage bar on the main thread.
     */
    private fun onCheckReSellPrice(){
        try {
            val params = JSONObject()
            try {
                // org.json removes the key when the value is null, so a missing purchaseId sends
                // an empty object.
                params.put("purchaseId", lteDetails?.paymentId?.purchaseId)
            } catch (e1: JSONException) {
                e1.printStackTrace()
            }
            val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
            val body = params.toString().toRequestBody(JSON)
            val compositeDisposable = CompositeDisposable()
            // If getApiService returns null, the chain is null and !! throws. The outer catch logs
            // it, no request is made and the shimmer keeps running.
            compositeDisposable.add(
                MyRetrofitBuilder.getApiService()?.checkResalePrice(
                    body, ShareGApplication.getShareGAuthorizedHeaders()
                )
                    ?.subscribeOn(Schedulers.newThread())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeWith(object :
                        DisposableSingleObserver<CheckResalePriceResponse?>() {
                        override fun onSuccess(checkResalePriceResponse: CheckResalePriceResponse) {
                            try {
                                // Only a true status enables Submit and shows the price in both
                                // the step label and the header, which carries a space after the
                                // dollar sign.
                                if (checkResalePriceResponse.status) {
                                    binding.reSellShimmerViewContainer.stopShimmer()
                                    binding.reSellShimmerViewContainer.gone()
                                    binding.tvResellPrice.visible()
                                    binding.tvResellPrice.text = "$"+UserInterface.roundWithCommaTwoDecimal(checkResalePriceResponse.data.resalePrice)
                                    binding.headerResellPrice.text ="$ "+ UserInterface.roundWithCommaTwoDecimal(checkResalePriceResponse.data.resalePrice)
                                    binding.btnStepSubmit.isClickable = true
                                    binding.btnStepSubmit.isEnabled = true

                                    ViewAnimationUtils().expand(binding.soldView)

                                    // The split is 75, 20 and 5 percent of the resale price,
                                    // adding up to the whole: a price of 10.0 gives 7.5, 2.0 and
                                    // 0.5 before roundWithCommaTwoDecimal formats them.
                                    binding.partAPrice.text = "$"+ UserInterface.roundWithCommaTwoDecimal(checkResalePriceResponse.data.resalePrice * 0.75)
                                    binding.partBPrice.text = "$"+ UserInterface.roundWithCommaTwoDecimal(checkResalePriceResponse.data.resalePrice * 0.20)
                                    binding.partCPrice.text = "$"+ UserInterface.roundWithCommaTwoDecimal(checkResalePriceResponse.data.resalePrice * 0.05)


                                    val f = DecimalFormat("#.##")
                                    // Redraws the usage bar with remainingBytes from this response
                                    // instead of the stored pack value. The limit still comes from
                                    // the pack, or 0 when it is null, and the same MB and GB rules
                                    // as in updateUI apply.
                                    val dataLimit = (lteDetails?.dataLimitInBytes ?: 0.0) / (1024 * 1024)
                                    val remainingData = (checkResalePriceResponse.data?.remainingBytes ?: 0.0) / (1024 * 1024)
                                    binding.pb.max = dataLimit.toInt()
                                    binding.pb.progress = remainingData.toInt()
                                    binding.pb.progressTintList =  ColorStateList.valueOf(requireContext().resources.getColor(R.color.app_green,null))
                                    if (dataLimit > 1000) {
                                        val size = (dataLimit.toDouble() / 1024).toDouble()
                                        binding.tvDataPlan.text = f.format(size) + " GB"

                                    }else {
                                        binding.tvDataPlan.text = f.format(dataLimit) + " MB"
                                    }
                                    if (remainingData > 1000) {
                                        val size = (remainingData.toDouble() / 1024).toDouble()
                                        binding.remainingDataText.text = f.format(size) + " GB Left"
                                    }else {
                                        binding.remainingDataText.text = f.format(remainingData) + " MB Left"
                                    }
                                }else{
                                    binding.errorView.visible()
                                    binding.submitErrorMsg.text = checkResalePriceResponse.message
                                }
                            }catch (e: Exception){
                                e.printStackTrace()
                            }

                        }

                        // Any error replaces the shimmer with a fixed Price unavailable text;
                        // Submit is not touched here.
                        override fun onError(e: Throwable) {
                            try {
                                binding.reSellShimmerViewContainer.stopShimmer()
                                binding.reSellShimmerViewContainer.gone()
                                binding.tvResellPrice.visible()
                                binding.tvResellPrice.text = "Price unavailable"
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                            if (e is HttpException) {
                                // 401 and 402 both send the user back to the Splash screen in the
                                // main container, replacing the current screen. Other errors stop
                                // the shimmer and show a message.
                                if (e.code() == 401 || e.code() == 402) {
                                    (activity?.application as? ShareGApplication)?.childFragmentManager?.beginTransaction()?.apply {
                                        // Splash.getInstance(1) replaces whatever is in
                                        // shareg_main_container. With ?. and as?, nothing happens
                                        // when the activity is gone or its application is not a
                                        // ShareGApplication.
                                        replace(R.id.shareg_main_container, Splash.getInstance(1))
                                        commit()
                                    }
                                }
                            }
                        }
                    })!!
            )
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * First link of the submit chain: opens the blocking progress dialog, then asks the server
     * whether this purchase may be resold, passing the purchaseId as a plain argument rather than
     * a JSON body.
     */
    private fun checkResaleAllowed() {
        try {
            showProgress("Validating eSIM status", "Please wait...", requireContext())
            val compositeDisposable = CompositeDisposable()
            compositeDisposable.add(
                MyRetrofitBuilder.getApiService()?.checkResaleAllowed(lteDetails?.paymentId?.purchaseId?: "",ShareGApplication.getShareGAuthorizedHeaders())
                    ?.subscribeOn(Schedulers.newThread())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeWith(object :
                        DisposableSingleObserver<APIResponse?>() {
                        override fun onSuccess(response: APIResponse) {
                            try {
                                // Allowed hands over to onReSellPack with attempt 1 and leaves the
                                // dialog open for it to rewrite and close. Not allowed closes the
                                // dialog, re-enables Submit and shows the server message.
                                if (response.status) {
                                    onReSellPack(1)
                                } else {
                                    hideProgress()
                                    binding.btnStepSubmit?.isClickable = true
                                    binding.btnStepSubmit?.isEnabled = true
                                    binding.errorView.visible()
                                    binding.submitErrorMsg.text = response.message
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }

                        // A network or HTTP failure closes the dialog and re-enables Submit
                        // without showing a message. A 401 or 402 also goes to Splash, as in the
                        // price check.
                        override fun onError(e: Throwable) {
                            hideProgress()
                            binding.btnStepSubmit?.isClickable = true
                            binding.btnStepSubmit?.isEnabled = true
                            if (e is HttpException) {
                                if (e.code() == 401 || e.code() == 402) {
                                    (activity!!.application as ShareGApplication).childFragmentManager?.beginTransaction()?.apply {
                                        replace(R.id.shareg_main_container, Splash.getInstance(1))
                                        commit()
                                    }
                                }
                            }
                        }
                    })!!
            )

        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Creates the resale offer; reAttempt counts calls, starting at 1 from checkResaleAllowed.
     */
    private fun onReSellPack(reAttempt: Int){
        try {
            // Rewrites the dialog that checkResaleAllowed already opened instead of building a new
            // one, so one dialog stays up through both requests.
            updateProgress(
                "Validating the resale offer.\nIt may take up to 30 seconds.", "Please wait..."
            )
            val params = JSONObject()
            try {
                params.put("purchaseId", lteDetails?.paymentId?.purchaseId)
            } catch (e1: JSONException) {
                e1.printStackTrace()
            }
            val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
            val body = params.toString().toRequestBody(JSON)
            val compositeDisposable = CompositeDisposable()
            compositeDisposable.add(
                MyRetrofitBuilder.getApiService()?.createResaleOffer(
                    body, ShareGApplication.getShareGAuthorizedHeaders()
                )
                    ?.subscribeOn(Schedulers.newThread())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeWith(object :
                        DisposableSingleObserver<APIResponse?>() {
                        override fun onSuccess(packPurchaseResponse: APIResponse) {
                            try {
                                // Submit is re-enabled on every reply, including one that
                                // schedules a retry.
                                binding.btnStepSubmit?.isClickable = true
                                binding.btnStepSubmit?.isEnabled = true
                                if (packPurchaseResponse.status) {
                                    hideProgress()
                                    binding.errorView.gone()
                                    openSecondStep()
                                } else {
                                    // Retry the offer creation a few times before showing the error
                                    if (reAttempt < 3) {
                                        Handler(Looper.getMainLooper()).postDelayed({
                                            onReSellPack(reAttempt + 1)
                                        }, 2000)
                                    } else {
                                        hideProgress()
                                        binding.errorView.visible()
                                        binding.submitErrorMsg.text = packPurchaseResponse.message
                                    }
                                }
                            }catch (e: Exception){
                                e.printStackTrace()
                            }
                        }

                        // Same failure handling as checkResaleAllowed: the dialog closes, Submit
                        // is re-enabled and a 401 or 402 goes to Splash. A failed request is not
                        // retried.
                        override fun onError(e: Throwable) {
                            hideProgress()
                            binding.btnStepSubmit?.isClickable = true
                            binding.btnStepSubmit?.isEnabled = true
                            if (e is HttpException) {
                                if (e.code() == 401 || e.code() == 402) {
                                    (activity!!.application as ShareGApplication).childFragmentManager?.beginTransaction()?.apply {
                                        replace(R.id.shareg_main_container, Splash.getInstance(1))
                                        commit()
                                    }
                                }
                            }
                        }
                    })!!
            )
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Builds the dialog only when none is showing, so a second call while it is up keeps the
     * current text; a null context does nothing. setCancelable(false) means only hideProgress
     * closes it.
     */
    fun showProgress(header: String?,msg: String?,context: Context?) {
        try {
            if (context != null) {
                if (!isShowing()) {
                    progressDialog = Dialog(context, R.style.CustomDialog)
                    progressDialog?.setContentView(R.layout.custom_resell_progress)
                    val d: Drawable = ColorDrawable(Color.TRANSPARENT)
                    // The transparent window background leaves only the custom layout's own
                    // content visible.
                    progressDialog?.window!!.setBackgroundDrawable(d)
                    progressDialog?.setCancelable(false)
                    headerProgressMsg = progressDialog?.findViewById(R.id.headerMsg)
                    progressMsg = progressDialog?.findViewById(R.id.msg)
                    headerProgressMsg?.text = header
                    progressMsg?.text = msg
                    progressDialog?.show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Changes the text only while the dialog is showing; before showProgress or after a dismiss,
     * the call does nothing.
     */
    fun updateProgress(header: String?,message: String?){
        try {
            if (context != null) {
                if (progressDialog != null) {
                    if (progressDialog?.isShowing == true) {
                        if (headerProgressMsg != null) {
                            headerProgressMsg?.text = header
                            progressMsg?.text = message
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Dismisses the dialog but keeps the object, so isShowing returns false afterwards and the
     * next showProgress builds a fresh one.
     */
    fun hideProgress() {
        try {
            if (progressDialog != null) {
                if (progressDialog?.isShowing == true) {
                    progressDialog?.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * True only when a dialog exists and is currently on screen.
     */
    fun isShowing(): Boolean {
        return progressDialog != null && progressDialog?.isShowing == true
    }

}
