/*
 * Shows a screen that resends a mail for a payment id, displays a link built from eSimConfigURL
 * plus the purchase hash, lets the user copy or share that link, and opens a setup guide.
 * newInstance puts the id and hash into arguments, which onCreate reads back; the immediateResend
 * flag is set only on the instance. onViewCreated binds the views and handlers, and if the flag is
 * set it calls reSendMail at once. reSendMail logs an analytics event, posts the id as JSON, and
 * reports the outcome in a popup dialog or a toast. When destroyed, the fragment clears
 * sub-fragments in the host activity and requests a pack refresh.
 */
package co.quadano.sdk.ui.fragments

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.pojo.AppApiResponse
import co.quadano.sdk.retrofit.MyRetrofitBuilder
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.Utils

import com.segment.analytics.Properties

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.HttpException

class ReSendEmailFragment : Fragment() {

    /**
     * When this is null, tapping the resend label does nothing. The immediate resend in
     * onViewCreated sends an empty string instead.
     */
    private var paymentId: String? = null
    private var purchaseHash: String? = null
    /**
     * Defaults to false, so a fragment the system rebuilds through the no-argument constructor
     * never resends on its own.
     */
    private var immediateResend: Boolean = false
    /**
     * Each view reference is null until onViewCreated assigns it, which is why every use goes
     * through a safe call.
     */
    private var ivBack: ImageView? = null
    private var tvTitle: TextView? = null
    private var tvDescription: TextView? = null
    private var tvResendMail: TextView? = null
    private var ivdctURL: TextView? = null
    private var ivdctCopy: ImageView? = null
    private var dctCard: CardView? = null
    private var ivdctShare: ImageView? = null
    private var btClose: Button? = null

    companion object {
        /**
         * Use this factory method to create a new instance of this fragment using the provided
         * parameters.
         */
        @JvmStatic
        fun newInstance(paymentId: String?, immediateResend: Boolean, purchaseHash: String): ReSendEmailFragment {
            // The payment id and hash go into the arguments, which onCreate reads, so a fragment
            // the system recreates gets them back; the immediate resend is for the first showing.
            val fragment = ReSendEmailFragment()
            fragment.arguments = Bundle().apply {
                putString("paymentId", paymentId)
                putString("purchaseHash", purchaseHash)
            }
            fragment.immediateResend = immediateResend
            return fragment
        }
    }

    /**
     * Runs before onViewCreated, so the click handlers and the link text there already see the
     * restored id and hash.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            paymentId = it.getString("paymentId")
            purchaseHash = it.getString("purchaseHash")
        }
    }

    /**
     * Clears the related screens before the fragment's own teardown.
     */
    override fun onDestroy() {
        clearCatchScreen()
        super.onDestroy()
    }

    /**
     * Removes the LTE and wallet sub-fragments from the host activity and asks for a pack refresh
     * with both flags false. requireActivity throws once the fragment is detached. The catch only
     * prints the trace, so onDestroy still reaches super.
     */
    private fun clearCatchScreen() {
        try {
            UserInterface.clearLTESubFragments(requireActivity())
            UserInterface.clearWalletSubFragments(requireActivity())
            UserInterface.onRefreshPack(false, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passes attachToRoot as false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_re_send_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ivBack = view.findViewById(R.id.ivBack)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvDescription = view.findViewById(R.id.tvDescription)
        tvResendMail = view.findViewById(R.id.tvResendMail)
        btClose = view.findViewById(R.id.btClose)
        dctCard = view.findViewById(R.id.dctCard)
        ivdctURL = view.findViewById(R.id.ivdctURL)
        ivdctCopy = view.findViewById(R.id.ivdctCopy)
        ivdctShare = view.findViewById(R.id.ivdctShare)

        ivBack?.setOnClickListener {
            activity?.onBackPressed()
        }
        // This button does not close the screen. It opens the setup guide sheet through
        // onLoadGuide.
        btClose?.setOnClickListener {
            onLoadGuide()
        }
        // The !! is covered by the null test just before it, since paymentId is only written in
        // onCreate.
        tvResendMail?.setOnClickListener {
            if (paymentId != null) {
                reSendMail(paymentId!!)
            }
        }
        // Copy and share use the same string that ivdctURL displays.
        ivdctCopy?.setOnClickListener {
            copyReferral(ShareGApplication.eSimConfigURL + purchaseHash)
        }

        ivdctShare?.setOnClickListener {
            shareGift(ShareGApplication.eSimConfigURL + purchaseHash)
        }

        // The title and description are HTML strings held in ShareGApplication. They are rendered
        // only while the fragment has a context.
        tvTitle?.let {
            context?.let { it1 ->
                Utils.setTextViewHTML(
                    it,
                    ShareGApplication.activateLTETitle,
                    it1
                )
            }
        }

        tvDescription?.let {
            context?.let { it1 ->
                Utils.setTextViewHTML(
                    it,
                    ShareGApplication.activateLTEDescription,
                    it1
                )
            }
        }

        UserInterface.checkNotificationPermission()
        ivdctURL?.text = ShareGApplication.eSimConfigURL + purchaseHash

        // The flag stays true on this instance, so the mail is sent again whenever onViewCreated
        // runs again, for example when the view is rebuilt on return from the back stack.
        if (immediateResend) {
            reSendMail(paymentId ?: "")
        }

    }

    /**
     * The analytics event sits in its own try block, so a logging failure cannot stop the copy.
     * The toast is shown before the clipboard write, so it appears even if the clipboard service
     * is missing.
     */
    private fun copyReferral(referralLink: String) {

        try {
            val properties1 = Properties()
            properties1.put("Build Type", "production")
            properties1.put("Version", ShareGApplication.version)
            properties1.put("User_key", ShareGApplication.uniqueID)
            properties1.put("Url", referralLink)
            val properties2 = Properties()
            // The event is two-level: the user and link details sit under "Event Properties", next
            // to the description and screen name.
            properties2.put("Event Properties", properties1)
            properties2.put("Event Description", "Referrals Copy Button Clicked")
            properties2.put("Screen Name", "Re Send Email Page")
            UserInterface.addSegmentScreenProperties("Referral actions", properties2)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            UserInterface.showToast(requireContext(), "Copied Successfully")
            val clipboard: ClipboardManager? =
                requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("GIANT", referralLink)
            clipboard?.setPrimaryClip(clip)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Follows the same two-step pattern as copyReferral: a separately guarded analytics event,
     * then the action itself.
     */
    private fun shareGift(shareLinkContent: String) {

        try {
            val properties1 = Properties()
            properties1.put("Build Type", "production")
            properties1.put("Version", ShareGApplication.version)
            properties1.put("User_key", ShareGApplication.uniqueID)
            properties1.put("Message", shareLinkContent)
            val properties2 = Properties()
            properties2.put("Event Properties", properties1)
            properties2.put("Event Description", "Referrals Share Button Clicked")
            properties2.put("Screen Name", "My Referrals")
            UserInterface.addSegmentScreenProperties("Referral actions", properties2)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // Sends the link as plain text through the system chooser, with the app name as the
            // subject. The catch covers failures to start the chooser.
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareLinkContent)
            startActivity(Intent.createChooser(sharingIntent, "choose one"))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * isCancelable set to false stops back presses and outside taps from dismissing the guide
     * sheet. It is shown on the parent fragment manager with no tag.
     */
    private fun onLoadGuide() {

        val webViewBottomSheetFragment = WebViewBottomSheetFragment.newInstance(
            "eSim Setup Guide",
            ShareGApplication.eSIMSetupGuide
        )
        webViewBottomSheetFragment.isCancelable = false
        webViewBottomSheetFragment.show(this.parentFragmentManager, null)
    }

    /**
     * Logs the tap, then posts the id and shows either the server's reply or an error toast.
     * Progress is shown before the request and hidden in both callbacks.
     */
    private fun reSendMail(paymentId: String) {

        try {
            val properties1 = Properties()
            properties1.put("Build Type", "production")
            properties1.put("Version", ShareGApplication.version)
            properties1.put("User_key", ShareGApplication.uniqueID)
            properties1.put("PurchasedId", paymentId)
            val properties2 = Properties()
            properties2.put("Event Properties", properties1)
            properties2.put("Event Description", "Resend Email Button Clicked")
            properties2.put("Screen Name", "Re Send Email Page")
            UserInterface.addSegmentScreenProperties("Resend Email", properties2)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Builds the request body, for example "abc" becomes {"purchasedId":"abc"}, sent as UTF-8
        // JSON.
        val jsonObject = JSONObject()
        jsonObject.put(
            "purchasedId", paymentId
        )
        val MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody: RequestBody = jsonObject.toString().toRequestBody(MEDIA_TYPE)

        // The disposable is local to this call. The callbacks read activity and context at the
        // moment they run, and these can be null by then.
        val disposable = CompositeDisposable()
        UserInterface.showProgress("Processing...", activity)
        disposable.add(
            MyRetrofitBuilder.apiService.reSendMail(
                requestBody,
                ShareGApplication.shareGAuthorizedHeaders
            )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<AppApiResponse>() {
                    override fun onSuccess(t: AppApiResponse) {
                        UserInterface.hideProgress(activity)
                        // A server message is used when one is present; otherwise a fixed
                        // confirmation text is shown.
                        if (t.message != null) {
                            showPopupMessage(t.message!!)
                        } else {
                            showPopupMessage("Mail has been send")
                        }
                    }

                    override fun onError(e: Throwable) {
                        UserInterface.hideProgress(activity)
                        // HTTP 401 and 402 are both reported as an expired session. Other HTTP
                        // codes show the status message. Errors that are not HTTP errors, such as
                        // a lost connection, get a generic text.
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
        )
    }

    /**
     * Builds a dialog on a transparent window, so only the layout's own shape shows, and renders
     * the message as HTML. Because setCancelable is false, the back key cannot dismiss it either,
     * which leaves btnClose as the only way to close it.
     */
    private fun showPopupMessage(descriptionMessage: String) {
        // Nothing is shown if the response arrives after the fragment is detached.
        val dialog = Dialog(context ?: return, R.style.CustomDialog)
        dialog.setContentView(R.layout.resend_mail_popup)

        // Set views and data here
        val tvDescription = dialog.findViewById<TextView>(R.id.tvDescription)
        // btnClose is used without a null check below, so resend_mail_popup must contain a view
        // with this id.
        val btnClose = dialog.findViewById<Button>(R.id.btnClose)

        // Transparent window background
        val colorDrawable = ColorDrawable(Color.TRANSPARENT)
        dialog.window?.setBackgroundDrawable(colorDrawable)

        // Prevent the dialog from being dismissed when touched outside
        dialog.setCancelable(false)

        context?.let {
            Utils.setTextViewHTML(
                tvDescription,
                descriptionMessage,
                it
            )
        }

        btnClose.setOnClickListener {
            dialog.dismiss()
        }

        // Show the dialog
        dialog.show()

    }


}
