/*
 * Shows the user's own plans that are listed for resale or already sold, and lets the user delist,
 * open or share each one. onCreateView binds the views and wires pull-to-refresh to lteUsageData,
 * which shows a shimmer placeholder, fetches every purchased pack with RxJava and passes the
 * result to updateData. updateData filters and orders the packs into a ResellOffersAdapter, or
 * shows the empty-state text when none qualify. Row actions come back through
 * resellOffersClickListener: delist asks for confirmation and then onDeListPack posts the purchase
 * id, while share opens either the system chooser or a popup with one button per app. The live
 * instance is kept in the companion field and delist requests in deListDisposables, and onDestroy
 * releases both.
 */
package co.quadano.sdk.ui.fragments

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.adapters.ResellOffersAdapter
import co.quadano.sdk.retrofit.MyRetrofitBuilder
import co.quadano.sdk.utils.APIResponse
import co.quadano.sdk.utils.LTEPurchasedData
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.listeners.ResellOffersClickListener

import com.facebook.shimmer.ShimmerFrameLayout
import com.segment.analytics.Properties

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

/**
 * Fragment listing resale offers; it has no arguments and rebuilds its whole list from the server
 * response on each load.
 */
class ResellOffersFragment : Fragment() {

    /**
     * View references stay null until onCreateView binds them, which is why each use goes through
     * ?. or !!.
     */
    private var allPlanRecyclerView: RecyclerView? = null
    private var mShimmerViewContainer: ShimmerFrameLayout? = null
    private var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    private var resellOffersAdapter: ResellOffersAdapter? = null
    private var mainView: RelativeLayout? = null
    private var noDataView: LinearLayout? = null
    private var noDataMsg: TextView? = null
    private var noDataMsg1: TextView? = null
    /**
     * Holds the subscriptions started by onDeListPack, so that onDestroy can dispose any delist
     * request still in flight before its callback runs against a destroyed fragment.
     */
    private val deListDisposables = CompositeDisposable()

    companion object {
        // Points at the fragment whose view was created most recently, so code outside this class
        // can reach the live instance; onDestroy sets it back to null.
        var resellOffersFragment: ResellOffersFragment? = null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.resell_offers_list, container, false)
        // Published before the views are bound, so a caller that goes through the companion at
        // this point would still find null view fields.
        resellOffersFragment = this

        noDataView = v.findViewById(R.id.noDataView)
        allPlanRecyclerView = v.findViewById(R.id.recycler_view)
        mShimmerViewContainer = v.findViewById(R.id.shimmer_view_container)
        mainView = v.findViewById(R.id.mainView)
        noDataMsg = v.findViewById(R.id.noDataMsg)
        noDataMsg1 = v.findViewById(R.id.noDataMsg1)

        mSwipeRefreshLayout = v.findViewById(R.id.swipe_container)
        // Pull-to-refresh always restarts the fetch at attempt 1. The spinner is switched off
        // again in updateData, or in lteUsageData's error path after the last retry.
        mSwipeRefreshLayout?.setOnRefreshListener {
            mSwipeRefreshLayout?.isRefreshing = true
            // With page 1, a failure other than 401/402 retries as page 2 and then page 3, so
            // there are at most three requests; a failure on page 3 only stops the spinner.
            lteUsageData(1)
        }
        mSwipeRefreshLayout?.setColorSchemeResources(
            R.color.colorPrimary,
            android.R.color.holo_green_dark,
            android.R.color.holo_orange_dark,
            android.R.color.holo_blue_dark
        )

        // Tells the RecyclerView its size does not depend on adapter contents, so it can skip
        // re-measuring when items change.
        allPlanRecyclerView?.setHasFixedSize(true)

        setNoDataSpannableText()

        return v
    }


    /**
     * Builds the two empty-state lines with part of each tinted in the app's green. The spans use
     * fixed character offsets, so they must be recomputed whenever the wording changes.
     */
    private fun setNoDataSpannableText() {

        // The first span runs from offset 32, the space just before the dollar sign, to 48, which
        // is this string's full length, so the colour covers the last two words and the final
        // period.
        val noDataText = "Sell your unused data.  Keep the \$GIANT rewards."
        // The second span, offsets 6 to 14, covers exactly the two words "My Plans" (G=0, o=1,
        // space=2, t=3, o=4, space=5, M=6 … s=13).
        val noDataMessage = "Go to My Plans to list your plans for resell."

        // Create a SpannableStringBuilder to hold the text
        val spannableBuilder = SpannableStringBuilder(noDataText)
        val spannableBuilder1 = SpannableStringBuilder(noDataMessage)

        // Create a ForegroundColorSpan with the desired color
        val colorSpan = ForegroundColorSpan(resources.getColor(R.color.app_green, null))

        // Apply the span to "$GIANT rewards."
        spannableBuilder.setSpan(
            colorSpan,
            32,
            48,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )

        // Apply the span to "My Plans"
        spannableBuilder1.setSpan(
            colorSpan,
            6,
            14,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )

        // Both builders carry the same ForegroundColorSpan instance; that works because each
        // Spannable records its own start and end for the span.
        noDataMsg?.text = spannableBuilder
        noDataMsg1?.text = spannableBuilder1

    }

    /**
     * Opens a confirmation dialog and, once its callback fires, logs the click and starts the
     * delist request; nothing is sent unless the dialog calls back.
     */
    private fun onShowAlertConfirm(
        context: Context,
        ltePurchasedData: LTEPurchasedData
    ) {
        val title = activity?.resources?.getString(R.string.confirmation) ?: ""
        val message = "Are you sure you want to delist this offer?"
        val button1String = ""
        val button2String = ""
        // Declared as a nullable var before it is assigned, so the callback lambda can capture it
        // and dismiss the dialog that invoked it.
        var dialogFragment: DialogFragment? = null
        dialogFragment = AlertDialog.getInstance(
            title,
            message,
            button1String,
            button2String,
            false
        ) { view ->
            view.let {
                // Dismisses without a state check, so the confirmation cannot throw even if the
                // fragment state has already been saved.
                dialogFragment?.dismissAllowingStateLoss()
                // analytics event
                try {
                    // Analytics payload nests the offer fields under "Event Properties". Null
                    // purchase id and resale price become empty strings, and the block's try/catch
                    // keeps an analytics failure from stopping the delist call below.
                    val eventProperties = Properties()
                    val properties = Properties()
                    properties.put("Build Type", "production")
                    properties.put("Version", ShareGApplication.version_2)
                    properties.put("User_key", ShareGApplication.uniqueID)
                    properties.put("purchaseId", ltePurchasedData.paymentId?.purchaseId ?: "")
                    properties.put("resalePrice", ltePurchasedData.resalePrice ?: "")
                    properties.put(
                        "dataUsageRemainingInBytes",
                        ltePurchasedData.dataUsageRemainingInBytes
                    )
                    properties.put("dctId", ltePurchasedData.dctId)
                    properties.put("dctStatus", ltePurchasedData.dctStatus)
                    properties.put("offer", ltePurchasedData.offer)
                    eventProperties.put("Event Properties", properties)
                    eventProperties.put("Event Description", "Delist Button Clicked")
                    eventProperties.put("Screen Name", "My Offers")
                    UserInterface.addSegmentScreenProperties(
                        "Delist Button Clicked",
                        eventProperties
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Runs after the analytics block whatever that block's outcome, so a delist
                // request is always sent once the dialog calls back.
                onDeListPack(
                    context,
                    ltePurchasedData
                )
            }
        }
        // Shown on the child fragment manager with no tag, so the dialog's lifetime is bound to
        // this fragment.
        dialogFragment?.show(childFragmentManager, null)
    }

    /**
     * Sends the delist request for one purchase and handles its result on the main thread. The
     * progress indicator shown here is hidden by whichever of onSuccess or onError runs.
     */
    private fun onDeListPack(
        context: Context,
        ltePurchasedData: LTEPurchasedData
    ) {
        try {
            UserInterface.showProgress("Loading...", requireContext())
            val jsonObject = JSONObject()
            try {
                // With org.json, putting a null value removes the key, so a pack without a payment
                // id is sent as an empty JSON object.
                jsonObject.put("purchaseId", ltePurchasedData.paymentId?.purchaseId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // The JSON text is sent as the raw request body with a UTF-8 JSON media type.
            val body = jsonObject.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            val compositeDisposable = deListDisposables
            // The network call runs on a new thread and its result is delivered on the main
            // thread, because both callbacks touch views and dialogs.
            compositeDisposable.add(
                MyRetrofitBuilder.getApiService().deListResaleOffer(
                    body,
                    ShareGApplication.getShareGAuthorizedHeaders()
                )
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableSingleObserver<APIResponse>() {
                        // requireContext throws if the fragment has been detached by the time the
                        // response arrives; the outer try/catch does not cover this callback,
                        // because the callback runs later.
                        override fun onSuccess(apiResponse: APIResponse) {
                            UserInterface.hideProgress(requireContext())
                            val status = apiResponse.status
                            // The server's status flag, not the HTTP code, decides between success
                            // and failure; in both branches the server's message text is what the
                            // user sees.
                            if (status) {
                                // analytics event
                                try {
                                    val eventProperties = Properties()
                                    val properties = Properties()
                                    properties.put("Build Type", "production")
                                    properties.put("Version", ShareGApplication.version_2)
                                    properties.put("User_key", ShareGApplication.uniqueID)
                                    properties.put(
                                        "purchaseId",
                                        ltePurchasedData.paymentId?.purchaseId ?: ""
                                    )
                                    properties.put(
                                        "resalePrice", ltePurchasedData.resalePrice
                                            ?: ""
                                    )
                                    properties.put(
                                        "dataUsageRemainingInBytes",
                                        ltePurchasedData.dataUsageRemainingInBytes
                                    )
                                    properties.put("dctId", ltePurchasedData.dctId)
                                    properties.put("dctStatus", ltePurchasedData.dctStatus)
                                    properties.put("offer", ltePurchasedData.offer)
                                    eventProperties.put("Event Properties", properties)
                                    eventProperties.put(
                                        "Event Description",
                                        "Resale Offer removed"
                                    )
                                    eventProperties.put("Screen Name", "My Offers")
                                    UserInterface.addSegmentScreenProperties(
                                        "Resale Offer removed",
                                        eventProperties
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                try {
                                    // Refreshes pack data elsewhere through UserInterface before
                                    // the success dialog appears; if that call throws, the shared
                                    // catch also skips the dialog.
                                    UserInterface.onRefreshPack(
                                        false,
                                        true
                                    )
                                    showSuccessDialog(apiResponse.message)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                // A response with status false gets the failure dialog with the
                                // server message, and no analytics event is sent.
                                UserInterface.showTransactionFailedDialog(
                                    apiResponse.message,
                                    requireContext()
                                )
                            }
                        }

                        // Every error hides the progress indicator, but only HTTP 401 or 402
                        // produces a visible reaction; other errors leave the screen unchanged
                        // with no message.
                        override fun onError(e: Throwable) {
                            UserInterface.hideProgress(requireContext())
                            if (e is HttpException) {
                                // On 401 or 402 the main container is replaced with
                                // Splash.getInstance(1) through the application's fragment
                                // manager, which takes the user off this screen.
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
     * Shows a non-cancelable dialog with an animated check mark and the server message; only the
     * done button closes it.
     */
    private fun showSuccessDialog(msg: String) {
        try {
            val dialog = Dialog(requireActivity(), R.style.CustomDialog)
            val inflater =
                requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view: View = inflater.inflate(R.layout.stripe_payment_response, null, false)
            val payment_response_title: TextView = view.findViewById(R.id.payment_title)
            val status_icon: ImageView = view.findViewById(R.id.status_icon)
            val status_bg: LinearLayout = view.findViewById(R.id.status_bg)

            val done: Button = view.findViewById(R.id.done)
            dialog.setContentView(view)
            dialog.setCancelable(false)
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // The animated check is started right after it is attached, so it plays each time this
            // dialog is built.
            val avd = resources.getDrawable(R.drawable.animated_check, null) as AnimatedVectorDrawable
            status_icon.setImageDrawable(avd)
            avd.start()
            payment_response_title.text = msg
            status_bg.setBackground(resources.getDrawable(R.drawable.circle_green_bg, null))

            done.setOnClickListener {
                dialog.dismiss()
            }

            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Single listener instance handed to each ResellOffersAdapter created in updateData; every
     * method receives the tapped row's pack.
     */
    private val resellOffersClickListener: ResellOffersClickListener =
        object : ResellOffersClickListener {
            // Delist only opens the confirmation dialog here; the request itself is made in
            // onDeListPack after confirmation.
            override fun onDeListClicked(ltePurchasedData: LTEPurchasedData) {
                onShowAlertConfirm(
                    requireContext(),
                    ltePurchasedData
                )
            }

            // Uses add with addToBackStack("wallet") rather than replace, so this list stays
            // underneath and Back returns to it. commitAllowingStateLoss lets the transaction go
            // through even after state has been saved.
            override fun onDetailsClicked(ltePurchasedData: LTEPurchasedData) {
                (requireActivity().application as ShareGApplication).childFragmentManager
                    ?.beginTransaction()
                    ?.add(
                        R.id.shareg_main_container,
                        ResellPackDetailsFragment.newInstance(ltePurchasedData)
                    )
                    ?.addToBackStack("wallet")
                    ?.commitAllowingStateLoss()
            }

            // Plain-text share through the system chooser, with the offer's description inserted
            // into a fixed sentence.
            override fun onShareClicked(ltePurchasedData: LTEPurchasedData) {
                val sharingIntent = Intent()
                sharingIntent.action = Intent.ACTION_SEND
                sharingIntent.type = "text/plain"
                sharingIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "I'm selling my eSIM plan-" + ltePurchasedData.offer.description + ". Get broadband data for 20% cheaper!"
                )
                startActivity(
                    Intent.createChooser(
                        sharingIntent,
                        getString(R.string.send_to)
                    )
                )
            }

            // Builds a custom share popup: a styled sales message, the pack's link, one button per
            // app that targets that app's package, a generic chooser button and a close icon. The
            // popup is non-cancelable, so only the close icon dismisses it.
            override fun onShareClickedPopup(ltePurchasedData: LTEPurchasedData) {
                try {
                    val dialog = Dialog(requireContext(), R.style.CustomDialog)
                    dialog.setContentView(R.layout.share_popup)
                    val close: ImageView = dialog.findViewById(R.id.iv_close)
                    val popupView: LinearLayout? = dialog.findViewById(R.id.popup_view)
                    val sellMsg: TextView = dialog.findViewById(R.id.tvSellMsg)
                    val url: TextView? = dialog.findViewById(R.id.ivURL)
                    val shareButton: ImageView = dialog.findViewById(R.id.ivShare)
                    val iv_twitter: LinearLayout = dialog.findViewById(R.id.ll_twitter)
                    val iv_linkedin: LinearLayout = dialog.findViewById(R.id.ll_linkedin)
                    val iv_facebook: LinearLayout = dialog.findViewById(R.id.ll_facebook)
                    val iv_whatsapp: LinearLayout = dialog.findViewById(R.id.ll_whatsapp)
                    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialog.setCancelable(false)
                    // Falls back to the offer's region code in quotes when no supported-country
                    // entry matches.
                    var offerInfoToShow =
                        "\"" + ltePurchasedData.offer.region + "\""
                    try {
                        if (ShareGApplication.lteDataSupport != null && ShareGApplication.lteDataSupport!!.isNotEmpty()) {
                            // Looks for any entry in lteDataSupport whose fifth component matches
                            // the offer's region, ignoring case; if one matches, its name replaces
                            // the quoted region code.
                            val countries = ShareGApplication.lteDataSupport!!.stream()
                                .filter { info ->
                                    val (_, _, _, _, regionCode) = info
                                    regionCode.equals(ltePurchasedData.offer.region, true)
                                }.findAny().orElse(null)
                            if (countries != null) {
                                offerInfoToShow = "\"" + countries.name + "\""
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    val spannableStringBuilder = SpannableStringBuilder()
                        .append("I’m selling my eSIM plan on GIANT eSIM App. Get mobile data for ")
                    // Both span starts equal the builder length before the place name is appended,
                    // so both spans cover exactly the quoted place name.
                    val boldStart = spannableStringBuilder.length
                    val normalStart = spannableStringBuilder.length
                    spannableStringBuilder.append(offerInfoToShow)
                    // Size factor 1.0 keeps the place name at the normal text size.
                    spannableStringBuilder.setSpan(
                        RelativeSizeSpan(1.0f),
                        normalStart,
                        spannableStringBuilder.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    // SPAN_INCLUSIVE_EXCLUSIVE keeps the end of the bold span fixed, so the " 20%
                    // cheaper!" appended next stays in regular weight.
                    spannableStringBuilder.setSpan(
                        StyleSpan(Typeface.BOLD),
                        boldStart,
                        spannableStringBuilder.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    spannableStringBuilder.append(" 20% cheaper!")
                    sellMsg.text = spannableStringBuilder

                    var countryName = offerInfoToShow
                    countryName.replace(" ", "+")

                    // The link shown under the message comes straight from the pack; if the link
                    // view is missing, every share button below sends the text "null" in its
                    // place.
                    val linkUrl = ltePurchasedData.url

                    url?.text = linkUrl

                    // Each app button builds its share text from the message on screen plus a
                    // newline and the link, and limits the intent to that one app's package.
                    iv_twitter.setOnClickListener {
                        val shareIntent = Intent(
                            Intent.ACTION_SEND
                        )
                        shareIntent.type = "text/plain"
                        shareIntent.setPackage("com.twitter.android")
                        shareIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            sellMsg.text.toString() + "\n" + url?.text.toString()
                        )
                        // With a package set, startActivity throws ActivityNotFoundException when
                        // that app is not installed; the catch turns this into a toast.
                        try {
                            activity!!.startActivity(shareIntent)
                        } catch (ex: ActivityNotFoundException) {
                            Toast.makeText(
                                requireContext(),
                                "Please install X.com first.",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }

                    iv_linkedin.setOnClickListener {
                        val shareIntent = Intent(
                            Intent.ACTION_SEND
                        )
                        shareIntent.setPackage("com.linkedin.android")
                        // This button alone uses the wildcard text MIME type; the other share
                        // intents use text/plain.
                        shareIntent.type = "text/*"
                        shareIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            sellMsg.text.toString() + "\n" + url?.text.toString()
                        )
                        try {
                            activity!!.startActivity(shareIntent)
                        } catch (ex: ActivityNotFoundException) {
                            Toast.makeText(
                                requireContext(),
                                "Please install LinkedIn first.",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }

                    iv_facebook.setOnClickListener {
                        val shareIntent = Intent(
                            Intent.ACTION_SEND
                        )
                        shareIntent.type = "text/plain"
                        shareIntent.setPackage("com.facebook.katana")
                        shareIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            sellMsg.text.toString() + "\n" + url?.text.toString()
                        )
                        try {
                            activity!!.startActivity(shareIntent)
                        } catch (ex: ActivityNotFoundException) {
                            Toast.makeText(
                                requireContext(),
                                "Please install facebook first.",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }

                    iv_whatsapp.setOnClickListener {
                        val shareIntent = Intent(
                            Intent.ACTION_SEND
                        )
                        shareIntent.type = "text/plain"
                        shareIntent.setPackage("com.whatsapp")
                        shareIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            sellMsg.text.toString() + "\n" + url?.text.toString()
                        )
                        try {
                            activity!!.startActivity(shareIntent)
                        } catch (ex: ActivityNotFoundException) {
                            Toast.makeText(
                                requireContext(),
                                "Whatsapp have not been installed.",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }

                    // The generic share button sends the same text through the system chooser with
                    // no package restriction, so it does not need the not-installed handling.
                    shareButton.setOnClickListener {
                        val sharingIntent = Intent()
                        sharingIntent.action = Intent.ACTION_SEND
                        sharingIntent.type = "text/plain"
                        sharingIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            sellMsg.text.toString() + "\n" + url?.text.toString()
                        )
                        startActivity(
                            Intent.createChooser(
                                sharingIntent,
                                getString(R.string.send_to)
                            )
                        )
                    }
                    // The only way to close the popup, since setCancelable(false) turns off Back
                    // and outside taps.
                    close.setOnClickListener {
                        dialog.dismiss()
                    }

                    dialog.show()
                } catch (ex: java.lang.Exception) {
                    ex.printStackTrace()
                }
            }
        }

    /**
     * Public entry point that puts the screen into its loading state (shimmer on, list and empty
     * state hidden) without starting a fetch. updateData is what later ends that state.
     */
    fun onLoadProgress() {
        try {
            mShimmerViewContainer?.visibility = View.VISIBLE
            allPlanRecyclerView?.visibility = View.GONE
            noDataView?.visibility = View.GONE
            mShimmerViewContainer?.startShimmer()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Fetches every purchased pack and passes the list to updateData; page counts the attempt
     * number for the retry chain, not a result page.
     */
    private fun lteUsageData(page: Int) {
        try {
            // Skips the load when the fragment is not attached, because the callbacks need the
            // activity.
            if (activity == null) return
            mShimmerViewContainer?.visibility = View.VISIBLE
            allPlanRecyclerView?.visibility = View.GONE
            noDataView?.visibility = View.GONE
            mShimmerViewContainer?.startShimmer()
            val compositeDisposable = CompositeDisposable()
            compositeDisposable.add(
                MyRetrofitBuilder.getApiService().getMyLTEPacks(
                    ShareGApplication.getShareGAuthorizedHeaders()
                )
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object :
                        DisposableSingleObserver<List<LTEPurchasedData>>() {
                        // Every successful response, including an empty list, goes through
                        // updateData, which also stops the refresh spinner.
                        override fun onSuccess(lteData: List<LTEPurchasedData>) {
                            updateData(lteData)
                        }

                        override fun onError(e: Throwable) {
                            if (e is HttpException) {
                                // 401 and 402 are not retried; the app returns to the splash
                                // screen instead.
                                if (e.code() == 401 || e.code() == 402) {
                                    (activity!!.application as ShareGApplication).childFragmentManager
                                        ?.beginTransaction()
                                        ?.replace(
                                            R.id.shareg_main_container,
                                            Splash.getInstance(1)
                                        )
                                        ?.commit()
                                } else if (page <= 2) {
                                    lteUsageData(page + 1)
                                } else {
                                    // After the last attempt the refresh spinner is stopped, but
                                    // the shimmer placeholder set above stays visible.
                                    mSwipeRefreshLayout!!.isRefreshing = false
                                }
                            } else if (page <= 2) {
                                lteUsageData(page + 1)
                            } else {
                                mSwipeRefreshLayout!!.isRefreshing = false
                            }
                        }
                    })
            )
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Turns the raw pack list into what the screen shows; the second parameter is not read in this
     * method.
     */
    fun updateData(lteData: List<LTEPurchasedData>, ltePurchasedData: LTEPurchasedData? = null) {
        try {
            // The spinner is cleared before the attachment check, so it stops even if the fragment
            // has since been detached.
            mSwipeRefreshLayout?.isRefreshing = false
            if (activity == null) return
            // First group: "self" packs listed or sold with usedBy true, sorted by endTime
            // ascending. The destructuring picks the 4th, 9th and 13th components, so changing the
            // component order in LTEPurchasedData changes what is tested here.
            val finalList: MutableList<LTEPurchasedData> = lteData.filter {
                val (_, _, _, dataType, _, _, _, _, status, _, _, _, usedBy) = it
                dataType.equals(
                    "self",
                    ignoreCase = true
                ) && (status.equals(
                    "LISTED",
                    ignoreCase = true
                ) || status.equals(
                    "SOLD",
                    ignoreCase = true
                )) && usedBy
            }.sortedBy { it.endTime }.toMutableList()

            val finalList1: MutableList<LTEPurchasedData> = ArrayList()
            finalList1.addAll(finalList)
            val finalList2: MutableList<LTEPurchasedData> = ArrayList()

            finalList2.addAll(finalList1)

            // Second group: "self" packs that are SOLD with usedBy false; packs of any other data
            // type or status appear in no group and are dropped.
            finalList2.addAll(lteData.filter {
                val (_, _, _, dataType, _, _, _, _, status, _, _, _, usedBy) = it
                dataType.equals(
                    "self",
                    ignoreCase = true
                ) && status.equals(
                    "SOLD",
                    ignoreCase = true
                ) && !usedBy
            }.sortedBy { it.endTime })

            // Third group: "self" packs that are LISTED with usedBy false.
            finalList2.addAll(lteData.filter {
                val (_, _, _, dataType, _, _, _, _, status, _, _, _, usedBy) = it
                dataType.equals(
                    "self",
                    ignoreCase = true
                ) && status.equals(
                    "LISTED",
                    ignoreCase = true
                ) && !usedBy
            }.sortedBy { it.endTime })

            if (finalList2.isNotEmpty()) {
                // Reversing the joined list puts the last group first and each group in descending
                // endTime. Example: A=[a1 end 1, a2 end 5], B=[b1 end 3], C=[c1 end 2, c2 end 4]
                // is joined as a1,a2,b1,c1,c2 and shown as c2,c1,b1,a2,a1.
                finalList2.reverse()
                noDataView?.visibility = View.GONE
                mShimmerViewContainer!!.stopShimmer()
                mShimmerViewContainer!!.visibility = View.GONE
                allPlanRecyclerView!!.visibility = View.VISIBLE
                // A new adapter, layout manager and divider are set on each update, so the
                // RecyclerView always shows the latest list.
                resellOffersAdapter = ResellOffersAdapter(
                    requireActivity(),
                    finalList2,
                    resellOffersClickListener,
                    isFromLTEHome = false
                )
                val mLayoutManager = LinearLayoutManager(activity)
                allPlanRecyclerView!!.layoutManager = mLayoutManager
                val mDividerItemDecoration = DividerItemDecoration(
                    allPlanRecyclerView!!.context,
                    DividerItemDecoration.VERTICAL
                )
                // The !! assumes the divider drawable exists; if it did not, the exception would
                // go to the catch below and the list would not be attached.
                mDividerItemDecoration.setDrawable(
                    ContextCompat.getDrawable(
                        requireActivity(),
                        R.drawable.horizontal_divider
                    )!!
                )
                allPlanRecyclerView!!.addItemDecoration(mDividerItemDecoration)
                allPlanRecyclerView!!.adapter = resellOffersAdapter
            } else {
                // The empty state shows the tinted text built in setNoDataSpannableText.
                noDataView?.visibility = View.VISIBLE
                mShimmerViewContainer!!.stopShimmer()
                allPlanRecyclerView!!.visibility = View.GONE
                mShimmerViewContainer!!.visibility = View.GONE
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Clearing disposes pending delist requests, so their callbacks will not call requireContext
     * on a destroyed fragment. Nulling the companion reference stops outside code from reaching
     * this instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        deListDisposables.clear()
        resellOffersFragment = null
    }
}
