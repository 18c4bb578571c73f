/*
 * Shows a three-step flow for putting a purchased eSIM data plan up for resale. When the view is
 * created, it fills in plan usage, the country flag and the provider from the details it was
 * given. It then requests a resale price; a reply with status true shows the price and its
 * three-way split and enables the move to step two. Submit in step two opens a blocking progress
 * dialog, checks that resale is allowed, then creates the offer with retries, moving to step three
 * on success. Network calls run on a new thread and report back on the main thread. The progress
 * dialog and its two text views are shared by showProgress, updateProgress and hideProgress.
 */
package co.quadano.sdk.ui.fragments

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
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
import co.quadano.sdk.databinding.FragmentResellMainBinding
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

/**
 * The fragment keeps no state in its arguments bundle; everything it shows comes from lteDetails
 * and from the responses of the three requests below.
 */
class ReSellFragment : Fragment() {

    val TAG = javaClass.name
    /**
     * Set in onCreateView; the non-null binding getter throws if any view code runs before that.
     */
    private var _binding: FragmentResellMainBinding? = null
    /**
     * May be null, in which case updateUI is skipped and every request is built with a null or
     * empty purchaseId.
     */
    private var lteDetails: LTEPurchasedData? = null
    /**
     * Created by showProgress and kept after dismiss, so isShowing and updateProgress read its
     * live showing state rather than whether it exists.
     */
    private var progressDialog: Dialog? = null
    /**
     * Refer to the title and message views inside the current progressDialog; each showProgress
     * call replaces them together with the dialog.
     */
    private var headerProgressMsg: TextView? = null
    private var progressMsg: TextView? = null
    private val binding get() = _binding!!

    companion object {
        @JvmStatic
        fun newInstance(
            details: LTEPurchasedData?,
        ) =
            ReSellFragment().apply {
                // Assigned straight to the field, so onCreateView sees it on its first run.
                lteDetails = details

            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // updateUI runs before init so the plan figures from lteDetails are on screen while the
        // price request is still pending; the price response later overwrites the remaining-data
        // figures.
        _binding = FragmentResellMainBinding.inflate(inflater, container, false)
        val root = binding.root
        lteDetails?.let {
            updateUI(it)
        }
        init()
        return root
    }

    private fun init() {

        try {
            // The shimmer covers the price area until onSuccess with status true or
            // showPriceUnavailable stops and hides it.
            binding.reSellShimmerViewContainer.startShimmer()

            binding.ivBack.setOnClickListener {
                // Navigates back without any confirmation, even while a request is in flight.
                activity?.onBackPressed()
            }
            binding.btnStepNext.setOnClickListener {
                // The Next button is enabled by the price response, so in practice step two opens
                // only after a price is known.
                openSecondStep()
            }
            binding.btnStepDone.setOnClickListener {

                try {
                    // activity!! throws if the fragment is detached; the surrounding catch then
                    // swallows it and no navigation happens.
                    UserInterface.clearLTESubFragments(activity!!)
                    UserInterface.clearWalletSubFragments(activity!!)
                    // The refresh is requested before leaving, so the pack list can reload while
                    // this screen is being popped.
                    UserInterface.onRefreshPack(false, true)
                    requireActivity().onBackPressed()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            binding.btnStepSubmit.setOnClickListener {
                // Any error from an earlier submit is hidden before a new attempt starts.
                binding.errorView.gone()
                // The button stays disabled until a response from checkResaleAllowed or
                // onReSellPack re-enables it, which blocks duplicate submissions.
                binding.btnStepSubmit.isClickable = false
                binding.btnStepSubmit.isEnabled = false
                // The request starts before the analytics event is built, and the analytics code
                // has its own try, so a failure there cannot stop the submit.
                checkResaleAllowed()
                try {
                    val properties =
                        Properties()
                    val params = Properties()
                    // Event properties are nested under one key; purchaseId falls back to an empty
                    // string when no details were given.
                    params["Build Type"] = "production"
                    params["Version"] = ShareGApplication.version
                    params["User_key"] = ShareGApplication.uniqueID
                    params["purchaseId"] = lteDetails?.paymentId?.purchaseId ?: ""
                    properties["Event Properties"] = params
                    properties["Event Description"] = "Submit Button Clicked"
                    properties["Screen Name"] = "Resell Page"
                    UserInterface.addSegmentScreenProperties(
                        "Submit Button Clicked",
                        properties
                    )
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }
            // The price request is sent on every view creation. The shimmer started above keeps
            // running until a successful response with status true or an error.
            onCheckReSellPrice()
            setBannerHeaderSpannableText()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Moves the highlight from step one to step two: step one's card turns gray with a disabled
     * title, step two turns green, step one's body collapses and step two's body expands.
     */
    private fun openSecondStep() {
        binding.reSellStepFirstMainView.backgroundTintList = ColorStateList.valueOf(
            requireContext().resources.getColor(
                R.color.white_light_gray,
                null
            )
        )
        binding.reSellStepSecondMainView.backgroundTintList = ColorStateList.valueOf(
            requireContext().resources.getColor(
                R.color.app_green,
                null
            )
        )
        binding.stepFirstCount.isEnabled = false
        binding.stepSecondCount.isEnabled = true
        binding.stepFirstTitle.setTextColor(
            requireContext().getColor(
                R.color.resell_step_title_disable
            )
        )
        binding.stepSecondTitle.setTextColor(requireContext().getColor(R.color.white))
        // stepFirstHeaderExpand is expanded when step one is left, presumably to show a summary
        // row in its collapsed card.
        ViewAnimationUtils().expand(binding.stepFirstHeaderExpand)
        ViewAnimationUtils().collapse(binding.reSellStepFirstView)
        ViewAnimationUtils().expand(binding.reSellStepSecondView)

    }

    /**
     * Same pattern as openSecondStep one step later, run only after createResaleOffer returns
     * status true.
     */
    private fun openThirdStep() {
        binding.reSellStepSecondMainView.backgroundTintList = ColorStateList.valueOf(
            requireContext().resources.getColor(
                R.color.white_light_gray,
                null
            )
        )
        binding.reSellStepThirdMainView.backgroundTintList = ColorStateList.valueOf(
            requireContext().resources.getColor(
                R.color.app_green,
                null
            )
        )
        binding.stepThirdCount.isEnabled = true
        binding.stepSecondCount.isEnabled = false
        binding.stepThirdTitle.setTextColor(
            requireContext().getColor(
                R.color.white
            )
        )
        binding.stepSecondTitle.setTextColor(requireContext().getColor(R.color.resell_step_title_disable))
        // Shows step two's follow-up message while its body collapses.
        ViewAnimationUtils().expand(binding.tvStepSecondTitleMsg)
        ViewAnimationUtils().collapse(binding.reSellStepSecondView)
        ViewAnimationUtils().expand(binding.reSellStepThirdView)

    }

    /**
     * Converts byte counts to mebibytes by dividing by 1024 twice. Values above 1000 are divided
     * by 1024 again and labeled GB; for example, 5368709120 bytes becomes 5120 and is shown as "5
     * GB", while 943718400 bytes stays "900 MB".
     */
    private fun updateUI(lteDetail: LTEPurchasedData) {
        try {
            // "#.##" keeps at most two decimals and drops trailing zeros, so 1.50 prints as "1.5".
            val df = DecimalFormat("#.##")
            val planData = lteDetail.dataLimitInBytes / (1024).toDouble() / (1024).toDouble()
            val remainingData =
                lteDetail.dataUsageRemainingInBytes / (1024).toDouble() / (1024).toDouble()
            // toInt truncates the fraction, so a plan under 1 MB gives the bar a max of 0.
            binding.pb.max = planData.toInt()
            binding.pb.progress = remainingData.toInt()
            binding.pb.progressTintList = ColorStateList.valueOf(
                requireContext().resources.getColor(
                    R.color.app_green, null
                )
            )
            // Values from 1000 to 1024 still go to the GB branch and print below one, for example
            // 1010 MB shows as "0.99 GB".
            if (planData > 1000) {
                binding.tvDataPlan.text = df.format(planData / 1024) + " GB"
            } else {
                binding.tvDataPlan.text = df.format(planData) + " MB"

            }
            if (remainingData > 1000) {
                binding.remainingDataText.text = df.format(remainingData / 1024) + " GB Left"
            } else {
                binding.remainingDataText.text = df.format(remainingData) + " MB Left"

            }
            binding.countryFlag.setImageDrawable(
                ResourcesCompat.getDrawable(
                    requireContext().resources,
                    World.getFlagOf(lteDetail.destination),
                    null
                )
            )
            // Days left are worked out from the plan's end time and written into tvDaysLeft.
            UserInterface.getCountOfDays(binding.tvDaysLeft, lteDetail.endTime)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Kept in its own try so a failed provider lookup does not undo the usage figures already
        // set above.
        try {
            // The purchased plan's provider is the one whose pool id matches the offer's
            val provider =
                ShareGApplication.getLteDataSupportProvider()?.stream()
                    ?.filter { it.component8() == lteDetail.offer?.poolId.toString() }
                    ?.findAny()?.orElse(null)
            binding.tvProvider.text = provider?.displayName
            binding.tvProviderFirst.text = provider?.displayName
            UserInterface.setExistImage(binding.ivProvider, provider?.logo)
            UserInterface.setExistImage(binding.ivProviderFirst, provider?.logo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Colors part of each fixed message green. Offsets are hard-coded, so any change to the text
     * means recounting them. For example, 32 to 48 in the header covers " $GIANT rewards." and 9
     * to 28 in step two covers "uninstall your eSIM".
     */
    private fun setBannerHeaderSpannableText() {
        var stepHeadTitle =
            SpannableStringBuilder("Sell your unused data.  Keep the \$GIANT rewards.")
        var stepSecondText =
            SpannableStringBuilder("You must uninstall your eSIM from your device now in order to list it for resale.")
        var stepThirdText =
            SpannableStringBuilder("Woo hoo! Your eSIM is now listed for sale.")
        val colorSpannableGreen =
            ForegroundColorSpan(resources.getColor(R.color.app_green, null))
        stepHeadTitle.setSpan(
            colorSpannableGreen,
            32,
            48,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        stepSecondText.setSpan(
            colorSpannableGreen,
            9,
            28,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        // Offsets 9 to 42 cover "Your eSIM is now listed for sale.", which runs to the end of the
        // string.
        stepThirdText.setSpan(
            colorSpannableGreen,
            9,
            42,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        binding.stepHeadTitle.setText(stepHeadTitle)
        binding.stepSecondMsg.setText(stepSecondText)
        binding.stepThirdMsg.setText(stepThirdText)
        val description =
            "Follow these steps to list your unused data for resale. We'll automatically list it in the Shop and send you credits once the sold plan expires. <a href=check_terms>Check Terms.</a>"
        binding.stepHeadMsg.setTextViewHTML(description)
    }

    /**
     * Parses the HTML, swaps every URLSpan for a custom clickable span, and sets
     * LinkMovementMethod, without which the spans would not receive taps.
     */
    private fun TextView.setTextViewHTML(html: String) {
        val sequence = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
        val strBuilder = SpannableStringBuilder(sequence)
        val urls = strBuilder.getSpans(0, sequence.length, URLSpan::class.java)
        for (span: URLSpan in urls) {
            makeLinkClickable(strBuilder, span)
        }
        this.text = strBuilder
        this.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * The new span takes the URLSpan's exact start, end and flags. The URLSpan is then removed so
     * a tap runs only the terms sheet and not the default URL handling as well.
     */
    private fun makeLinkClickable(strBuilder: SpannableStringBuilder, span: URLSpan) {
        val start = strBuilder.getSpanStart(span)
        val end = strBuilder.getSpanEnd(span)
        val flags = strBuilder.getSpanFlags(span)
        val clickable: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                openWebView(
                    "ReSell Terms",
                    ShareGApplication.getReSaleTermsURL() ?: ""
                )
            }
        }
        strBuilder.setSpan(clickable, start, end, flags)
        strBuilder.removeSpan(span)
    }

    private fun openWebView(title: String, url: String) {
        val webViewBottomSheet = WebViewBottomSheetFragment.newInstance(title, url)
        // Not cancelable, so the sheet closes only through its own controls; childFragmentManager
        // ties it to this fragment's lifetime.
        webViewBottomSheet.isCancelable = false
        webViewBottomSheet.show(childFragmentManager, null)
    }

    /**
     * Shared end state for a failed price request: the shimmer stops and the price slot shows
     * fixed text.
     */
    private fun showPriceUnavailable() {
        try {
            binding.reSellShimmerViewContainer.stopShimmer()
            binding.reSellShimmerViewContainer.gone()
            binding.tvResellPrice.visible()
            binding.tvResellPrice.text = "Price unavailable"
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onCheckReSellPrice() {

        try {

            // If purchaseId is null, org.json's put removes the key, so the body is sent as an
            // empty object.
            val jsonBody = JSONObject()
            try {
                jsonBody.put(
                    "purchaseId",
                    lteDetails?.paymentId?.purchaseId
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val mediaType =
                "application/json; charset=utf-8".toMediaTypeOrNull()
            val body =
                jsonBody.toString().toRequestBody(mediaType)
            // The disposable is added to a new CompositeDisposable that is not kept in a field.
            CompositeDisposable().add(
                MyRetrofitBuilder.getApiService().checkResalePrice(
                    body, ShareGApplication.getShareGAuthorizedHeaders()
                ).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object :
                        DisposableSingleObserver<CheckResalePriceResponse>() {
                        override fun onSuccess(response: CheckResalePriceResponse) {
                            try {
                                // A response with status false leaves the screen as it was, with
                                // Next still in its layout state.
                                if (!response.status) {
                                    return
                                }
                                binding.reSellShimmerViewContainer.stopShimmer()
                                binding.reSellShimmerViewContainer.gone()
                                binding.tvResellPrice.visible()
                                // The body price has no space after the dollar sign; the header
                                // price has one.
                                binding.tvResellPrice.text =
                                    "$" + UserInterface.roundWithCommaTwoDecimal(response.data.resalePrice)
                                binding.headerResellPrice.text =
                                    "$ " + UserInterface.roundWithCommaTwoDecimal(response.data.resalePrice)
                                binding.btnStepNext.isClickable = true
                                binding.btnStepNext.isEnabled = true
                                ViewAnimationUtils().expand(binding.soldView)
                                // The split factors add up to the full price: for 20.00 the three
                                // parts are 15.00, 4.00 and 1.00.
                                binding.partAPrice.text =
                                    "$" + UserInterface.roundWithCommaTwoDecimal(0.75 * response.data.resalePrice)
                                binding.partBPrice.text =
                                    "$" + UserInterface.roundWithCommaTwoDecimal(0.2 * response.data.resalePrice)
                                binding.partCPrice.text =
                                    "$" + UserInterface.roundWithCommaTwoDecimal(0.05 * response.data.resalePrice)

                                val df = DecimalFormat("#.##")
                                // Plan size comes from lteDetails and remaining data from the
                                // response, so the bar and texts set in updateUI are replaced with
                                // server figures. The same MB and GB rules apply.
                                val planData =
                                    (lteDetails?.dataLimitInBytes ?: 0).toDouble() / (1024).toDouble() / (1024).toDouble()
                                val remainingData =
                                    (response.data?.remainingBytes
                                        ?: 0).toDouble() / (1024).toDouble() / (1024).toDouble()
                                binding.pb.max = planData.toInt()
                                binding.pb.progress = remainingData.toInt()
                                binding.pb.progressTintList = (ColorStateList.valueOf(
                                    requireContext().resources.getColor(
                                        R.color.app_green, null
                                    )
                                ))
                                if (planData > 1000) {
                                    binding.tvDataPlan.text =
                                        df.format(planData / 1024) + " GB"
                                } else {
                                    binding.tvDataPlan.text =
                                        df.format(planData) + " MB"
                                }
                                if (remainingData > 1000) {
                                    binding.remainingDataText.text =
                                        df.format(remainingData / 1024) + " GB Left"
                                } else {
                                    binding.remainingDataText.text =
                                        df.format(remainingData) + " MB Left"
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onError(e: Throwable) {
                            // Runs for every error type, so any failure stops the shimmer before
                            // the status code is checked.
                            showPriceUnavailable()
                            if (e is HttpException) {
                                // An HTTP 401 or 402 sends the user back to the splash screen on
                                // the app's main container. Other errors stop the shimmer and
                                // show a message.
                                if (e.code() == 401 || e.code() == 402) {
                                    (activity?.application as? ShareGApplication)?.childFragmentManager
                                        ?.beginTransaction()
                                        ?.replace(
                                            R.id.shareg_main_container,
                                            Splash.getInstance(1)
                                        )
                                        ?.commit()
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
     * First stage of submit: opens the progress dialog, then asks whether this purchase may be
     * resold. On success it hands over to onReSellPack with the dialog still open; otherwise it
     * closes the dialog and re-enables submit.
     */
    private fun checkResaleAllowed() {
        try {
            showProgress(
                "Validating eSIM status",
                "Please wait...",
                requireContext()
            )
            // The purchase id travels as a plain parameter here, unlike the JSON bodies used by
            // the other two requests.
            CompositeDisposable().add(MyRetrofitBuilder.getApiService().checkResaleAllowed(
                lteDetails?.paymentId?.purchaseId ?: "",
                ShareGApplication.getShareGAuthorizedHeaders()
            ).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<APIResponse>() {
                    override fun onSuccess(response: APIResponse) {
                        try {

                            if (response.status) {
                                onReSellPack(1)
                            } else {
                                hideProgress()
                                binding.btnStepSubmit?.isClickable = true
                                binding.btnStepSubmit?.isEnabled = true
                                // Only a status false reply shows the server's message; onError
                                // re-enables the button but shows no text.
                                binding.errorView.visible()
                                binding.submitErrorMsg.text = response.message
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onError(e: Throwable) {
                        hideProgress()
                        binding.btnStepSubmit?.isClickable = true
                        binding.btnStepSubmit?.isEnabled = true
                        if (e is HttpException) {
                            // Same 401 or 402 handling as the price request, but activity!! throws
                            // if the fragment is already detached.
                            if (e.code() == 401 || e.code() == 402) {
                                (activity!!.application as ShareGApplication).childFragmentManager
                                    ?.beginTransaction()
                                    ?.replace(
                                        R.id.shareg_main_container,
                                        Splash.getInstance(1)
                                    )
                                    ?.commit()
                            }
                        }
                    }
                }))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * i is the attempt number and starts at 1. A status false reply schedules attempt i + 1 after
     * 2 seconds while i < 3. For example, attempts 1 and 2 each post a retry, and a failed attempt
     * 3 shows the message.
     */
    private fun onReSellPack(i: Int) {
        try {
            // Changes only the text of the dialog opened in checkResaleAllowed; retries call this
            // again with the same text.
            updateProgress(
                "Validating the resale offer.\nIt may take up to 30 seconds.",
                "Please wait..."
            )
            val jsonBody = JSONObject()
            try {
                jsonBody.put(
                    "purchaseId",
                    lteDetails?.paymentId?.purchaseId
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val mediaType =
                "application/json; charset=utf-8".toMediaTypeOrNull()
            val body =
                jsonBody.toString().toRequestBody(mediaType)
            CompositeDisposable().add(
                MyRetrofitBuilder.getApiService().createResaleOffer(
                    body,
                    ShareGApplication.getShareGAuthorizedHeaders()
                )
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableSingleObserver<APIResponse>() {
                        override fun onSuccess(response: APIResponse) {
                            try {
                                // Submit is re-enabled on every reply, even while a retry is
                                // pending, so it can be tapped again during the wait.
                                binding.btnStepSubmit?.isClickable = true
                                binding.btnStepSubmit?.isEnabled = true
                                if (response.status) {
                                    hideProgress()
                                    binding.errorView.gone()
                                    openThirdStep()
                                } else {
                                    // Retry every 2 seconds, up to 3 attempts in total
                                    if (i < 3) {
                                        // The retry runs on the main looper and keeps no reference
                                        // to this fragment's view state, so it still fires if the
                                        // user has left the screen.
                                        val handler =
                                            Handler(
                                                Looper.getMainLooper()
                                            )
                                        handler.postDelayed({
                                            onReSellPack(
                                                i + 1
                                            )
                                        }, 2000)
                                    } else {
                                        // The dialog stays open across retries and closes only
                                        // here, on success or on an error.
                                        hideProgress()
                                        binding.errorView.visible()
                                        binding.submitErrorMsg.text = response.message
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onError(e: Throwable) {
                            hideProgress()
                            binding.btnStepSubmit?.isClickable = true
                            binding.btnStepSubmit?.isEnabled = true
                            if (e is HttpException) {
                                if (e.code() == 401 || e.code() == 402) {
                                    (activity!!.application as ShareGApplication).childFragmentManager
                                        ?.beginTransaction()
                                        ?.replace(
                                            R.id.shareg_main_container,
                                            Splash.getInstance(1)
                                        )
                                        ?.commit()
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
     * Opens a non-cancelable dialog with a transparent window background. If one is already
     * showing, nothing is done, so a second call cannot stack dialogs or replace the current
     * texts.
     */
    fun showProgress(header: String?, message: String?, context: Context?) {
        try {
            // A null context skips the whole call, leaving progressDialog and its text views
            // unchanged.
            if (context != null && !isShowing) {
                progressDialog = Dialog(context, R.style.CustomDialog)
                progressDialog?.setContentView(R.layout.custom_resell_progress)
                val colorDrawable =
                    ColorDrawable(Color.TRANSPARENT)
                // window!! throws if the dialog has no window; the catch then leaves a dialog that
                // was built but never shown.
                progressDialog
                    ?.window!!
                    .setBackgroundDrawable(colorDrawable)
                progressDialog?.setCancelable(false)
                headerProgressMsg =
                    progressDialog
                        ?.findViewById(R.id.headerMsg)
                progressMsg =
                    progressDialog
                        ?.findViewById(R.id.msg)
                headerProgressMsg?.text = header
                progressMsg?.text = message
                progressDialog?.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only has an effect while a dialog from showProgress is on screen; otherwise the new texts
     * are dropped.
     */
    fun updateProgress(header: String?, message: String?) {
        try {
            if (context != null && progressDialog != null
                && progressDialog!!.isShowing && headerProgressMsg != null
            ) {
                headerProgressMsg!!.text = header
                progressMsg?.text = message
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * True only when a dialog has been created and is currently displayed; after hideProgress it
     * becomes false although the object is kept.
     */
    val isShowing: Boolean
        get() = progressDialog != null && progressDialog != null && progressDialog!!.isShowing

    /**
     * Safe to call when no dialog exists or it is already closed; the reference is kept, and the
     * next showProgress builds a new dialog.
     */
    fun hideProgress() {
        try {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog?.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
