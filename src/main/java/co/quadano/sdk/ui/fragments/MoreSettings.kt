/*
 * Builds and drives a settings screen of collapsible sections, email-verification controls,
 * account deletion and links to support, store, social and web-portal destinations. onCreateView
 * inflates the layout, registers LiveData observers on MoreSettingViewModel through subscribe(),
 * binds every view and wires click handlers, most of which go through onClickedItemPosition with a
 * numeric code. Email editing runs from the edit icon to the keyboard action, onUpdateMail, the
 * view model's updateEmail, the updateEmail observer and updateEmailData, which ends by calling
 * the listener registered on ShareGApplication to redraw the banner. Account deletion calls the
 * API directly with RxJava, and its subscription is kept in disposables so onDestroy can cancel it
 * along with the view model's jobs.
 */
package co.quadano.sdk.ui.fragments

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.pojo.AppApiResponse
import co.quadano.sdk.retrofit.MyRetrofitBuilder
import co.quadano.sdk.stripe.UI.ManageCardsFragment
import co.quadano.sdk.ui.PermissionActivity
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.EmailVerifyListener
import co.quadano.sdk.utils.ExpandCollapseExtention
import co.quadano.sdk.utils.KeyboardHelper
import co.quadano.sdk.utils.Result
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.viewmodel.MoreSettingViewModel

import com.parse.ParseUser
import com.segment.analytics.Properties

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import retrofit2.HttpException

import zendesk.answerbot.AnswerBotEngine
import zendesk.core.AnonymousIdentity
import zendesk.core.Zendesk
import zendesk.messaging.MessagingActivity
import zendesk.support.SupportEngine
import zendesk.support.guide.HelpCenterActivity
import zendesk.support.guide.ViewArticleActivity
import zendesk.support.request.RequestActivity
import zendesk.support.requestlist.RequestListActivity

/**
 * Fragment for the More/settings tab; views are held as nullable fields filled in onCreateView, so
 * every handler reaches them with safe calls and tolerates a layout that lacks an id.
 */
class MoreSettings constructor() : Fragment() {
    private val TAG: String = "MoreSettings"
    private  var lvSettings: RecyclerView? = null
    private  var appVersion: TextView? = null
    private var isFingerSwitchTouched: Boolean = false
    private  var mobileNo: TextView? = null
    private  var emailActions: TableRow? = null
    private  var whatsNew: ImageView? = null
    private  var logOut: TextView? = null
    private  var myAccount: RelativeLayout? = null
    private  var accountSummary: RelativeLayout? = null
    private  var sessionHistory: RelativeLayout? = null
    private  var notificationAlert: RelativeLayout? = null
    private  var permission: RelativeLayout? = null
    private  var portalUrl: RelativeLayout? = null
    private  var myPlans: RelativeLayout? = null
    private  var tvMyPlans: TextView? = null
    private  var appSettings: RelativeLayout? = null
    private  var security: RelativeLayout? = null
    private  var faq: RelativeLayout? = null
    private  var faceBook: RelativeLayout? = null
    private  var about: RelativeLayout? = null
    private  var reviewUs: RelativeLayout? = null
    private  var changePasscode: RelativeLayout? = null
    private  var fingerPrintEnable: RelativeLayout? = null
    private  var myAccountArrow: ImageView? = null
    private  var appSettingsArrow: ImageView? = null
    private  var securityArrow: ImageView? = null
    private  var myAccountView: LinearLayout? = null
    private  var appSettingsView: LinearLayout? = null
    private  var securityView: LinearLayout? = null
    private  var multiDeviceLine: View? = null
    private  var email_id: EditText? = null
    private  var emailVerifyText: TextView? = null
    private  var emailEdit: ImageView? = null
    private  var cardDetailsLay: RelativeLayout? = null
    private  var emailVerified: ImageView? = null
    private  var emailBanner: RelativeLayout? = null
    private  var mailUpdateLay: LinearLayout? = null
    private  var editMailLay: LinearLayout? = null
    private  var closeMail: TextView? = null
    private  var ivFingerPrintSwitch: SwitchCompat? = null
    private  var tvPasscode: TextView? = null
    private  var support: RelativeLayout? = null
    private  var deleteAccountView: RelativeLayout? = null
    private  var moreMelreren: RelativeLayout? = null
    private  var moreMelrerenView: LinearLayout? = null
    private  var moreMelrerenArrow: ImageView? = null

    /**
     * Scoped to this fragment through the viewModels delegate, so the same instance survives view
     * recreation until the fragment is destroyed.
     */
    private val model: MoreSettingViewModel by viewModels()
    /**
     * Parent container for the deletion request's subscription; disposed in onDestroy, which stops
     * a pending delete callback from touching a finished fragment.
     */
    private val disposables = CompositeDisposable()

    companion object {

        // Plain factory with no arguments; all state is read from ShareGApplication and
        // preferences when the view is built.
        fun newInstance(): MoreSettings {
            return MoreSettings()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Observers are registered before any view lookup, against viewLifecycleOwner, so they
        // detach automatically when this view is destroyed and a new set is added on each
        // recreation.
        val v: View = inflater.inflate(R.layout.settings, container, false)
        subscribe()
        lvSettings = v.findViewById(R.id.lv_settings)
        mobileNo = v.findViewById(R.id.mobile_no)
        appVersion = v.findViewById(R.id.app_version)
        emailActions = v.findViewById(R.id.email_actions)
        whatsNew = v.findViewById(R.id.whats_new)
        logOut = v.findViewById(R.id.log_out)
        myAccount = v.findViewById(R.id.my_account)
        myPlans = v.findViewById(R.id.my_plans)
        tvMyPlans = v.findViewById(R.id.tv_my_plans)
        appSettings = v.findViewById(R.id.app_settings)
        security = v.findViewById(R.id.security)
        moreMelreren = v.findViewById(R.id.more_melreren)
        myAccountView = v.findViewById(R.id.my_account_view)
        appSettingsView = v.findViewById(R.id.app_settings_view)
        securityView = v.findViewById(R.id.security_view)
        moreMelrerenView = v.findViewById(R.id.more_melreren_view)
        accountSummary = v.findViewById(R.id.account_summary)
        sessionHistory = v.findViewById(R.id.session_history)
        notificationAlert = v.findViewById(R.id.notification_alert)
        multiDeviceLine = v.findViewById(R.id.multi_device_line)
        ivFingerPrintSwitch = v.findViewById(R.id.iv_finger_print_switch)
        tvPasscode = v.findViewById(R.id.tv_passcode)
        permission = v.findViewById(R.id.permission)
        cardDetailsLay = v.findViewById(R.id.card_details_lay)
        support = v.findViewById(R.id.support)
        changePasscode = v.findViewById(R.id.change_passcode)
        fingerPrintEnable = v.findViewById(R.id.finger_print_enable)
        portalUrl = v.findViewById(R.id.portal_url)
        faq = v.findViewById(R.id.faq)
        about = v.findViewById(R.id.about)
        faceBook = v.findViewById(R.id.face_book)
        reviewUs = v.findViewById(R.id.review_us)
        myAccountArrow = v.findViewById(R.id.my_account_arrow)
        appSettingsArrow = v.findViewById(R.id.app_settings_arrow)
        securityArrow = v.findViewById(R.id.security_arrow)
        moreMelrerenArrow = v.findViewById(R.id.more_melreren_arrow)
        email_id = v.findViewById(R.id.email_id)
        emailVerifyText = v.findViewById(R.id.email_verify_text)
        emailVerified = v.findViewById(R.id.email_verified)
        emailBanner = v.findViewById(R.id.email_banner)
        emailEdit = v.findViewById(R.id.email_edit)
        mailUpdateLay = v.findViewById(R.id.mail_update_lay)
        editMailLay = v.findViewById(R.id.edit_mail_lay)
        closeMail = v.findViewById(R.id.close_mail)
        deleteAccountView = v.findViewById(R.id.deleteAccountView)

        // The list is laid out vertically and nested scrolling is turned off so it scrolls with
        // the enclosing layout instead of on its own.
        val linearLayoutManager = LinearLayoutManager(activity)
        if (lvSettings != null)
            lvSettings!!.layoutManager = linearLayoutManager
        if (lvSettings != null)
            lvSettings!!.isNestedScrollingEnabled = false

        // Phone number comes from the default shared preferences under Constants.PARSE_AUTH_PHONE;
        // when the key is missing the field shows an empty string.
        mobileNo?.text = PreferenceManager.getDefaultSharedPreferences(activity).getString(Constants.PARSE_AUTH_PHONE, "")
        // The version text keeps a trailing space after the value returned by
        // ShareGApplication.getVersion().
        appVersion?.text = "App Version: " + ShareGApplication.getVersion() + " "

        // The portal row starts hidden and is shown only when ShareGApplication.portalEnable is
        // true, so the position-13 handler is reachable only in that case.
        portalUrl?.visibility = View.GONE
        if (ShareGApplication.portalEnable) {
            portalUrl?.visibility = View.VISIBLE
        }

        // Draws the verify/edit state before the listener is registered, so the banner is correct
        // even if nothing ever calls the listener.
        onLoadEmailBannerDetails()
        // Registers this fragment's listener globally; updateEmailData and other callers of
        // ShareGApplication.emailVerifyListener then redraw this screen's banner.
        ShareGApplication.emailVerifyListener = emailVerifyListener
        myAccount?.setOnClickListener { onClickedMyAccount() }
        appSettings?.setOnClickListener { onClickedAppSettings() }
        security?.setOnClickListener { onClickedSecurity() }
        moreMelreren?.setOnClickListener { onClickedMoreMelreren() }
        // The plan row shows ShareGApplication.plan_title, and the same value names the analytics
        // event sent for position 22.
        tvMyPlans?.text = ShareGApplication.plan_title
        myPlans?.setOnClickListener { onClickedItemPosition(22) }
        // Sets an anonymous Zendesk identity from the stored user name and email each time the
        // view is built, so support screens opened later carry them; any failure is only printed
        // and the screen still loads.
        try {
            val identity = AnonymousIdentity.Builder()
                .withNameIdentifier(ShareGApplication.getUserName())
                .withEmailIdentifier(ShareGApplication.geteMailId())
                .build()
            Zendesk.INSTANCE.setIdentity(identity)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        accountSummary?.setOnClickListener { onClickedItemPosition(2) }
        sessionHistory?.setOnClickListener { onClickedItemPosition(4) }
        notificationAlert?.setOnClickListener { onClickedItemPosition(5) }
        faceBook?.setOnClickListener { onClickedItemPosition(17) }
        reviewUs?.setOnClickListener { onClickedItemPosition(18) }
        cardDetailsLay?.setOnClickListener { onClickedItemPosition(19) }

        // Switches the email row into edit mode: enables the field, swaps the edit layout for the
        // update layout, puts the cursor after the last character and opens the keyboard on it.
        emailEdit?.setOnClickListener {
            email_id?.isEnabled = true
            editMailLay?.visibility = View.GONE
            emailEdit?.visibility = View.GONE
            mailUpdateLay?.visibility = View.VISIBLE
            email_id?.isActivated = true
            email_id?.isPressed = true
            val editText = email_id?.text
            if (editText != null) {
                val position = editText.length
                email_id?.setSelection(position)
            }
            email_id?.requestFocus()
            KeyboardHelper.showKeyboard(activity, email_id)
        }

        // Cancels editing by restoring the stored email, or an empty field when the stored value
        // contains "N/A", then locks the field again and hides the keyboard.
        closeMail?.setOnClickListener {
            try {
                // When no email is stored the field keeps whatever was typed; only the layouts and
                // the enabled flag are reset.
                if (ShareGApplication.geteMailId() != null) {
                    if (ShareGApplication.geteMailId()?.contains("N/A") == true) {
                        email_id?.setText("")
                    } else {
                        email_id?.setText(ShareGApplication.geteMailId())
                    }
                }
                editMailLay?.visibility = View.VISIBLE
                emailEdit?.visibility = View.VISIBLE
                mailUpdateLay?.visibility = View.GONE
                email_id?.isEnabled = false
                KeyboardHelper.hideKeyboard(activity)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Submits on the IME Search or Done action, or on a hardware Enter key-down; returning
        // true consumes the event, and any other action falls through as unhandled.
        email_id?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode ==
                        KeyEvent.KEYCODE_ENTER)) {
                onUpdateMail()
                return@setOnEditorActionListener true
            }
            false
        }

        whatsNew?.setOnClickListener { onClickedItemPosition(20) }
        // Deletion needs a confirmation: only the positive button calls deleteAccount, and the
        // cancel button has no handler beyond closing the alert.
        deleteAccountView?.setOnClickListener {
            UserInterface.showOkCancelAlert(activity, "Confirm", "Delete your account? This cannot be undone.",
                { _, _ -> deleteAccount() }, null)
        }

        // Records that the user physically touched the fingerprint switch and returns false, so
        // the switch still receives the touch and toggles normally.
        ivFingerPrintSwitch?.setOnTouchListener { v, event ->
            isFingerSwitchTouched = true
            false
        }

        // Requests a verification email for the stored address, or for an empty string when none
        // is stored; results arrive on the verifyEmailId observer.
        emailVerifyText?.setOnClickListener {
            model.verifyEmailId(ShareGApplication.geteMailId() ?: "", true, emailVerifyListener)
        }
        permission?.setOnClickListener  { onClickedItemPosition(9) }
        support?.setOnClickListener { onClickedItemPosition(14) }
        portalUrl?.setOnClickListener { onClickedItemPosition(13) }
        faq?.setOnClickListener { onClickedItemPosition(15) }
        about?.setOnClickListener { onClickedItemPosition(16) }
        return v
    }

    /**
     * Public so it can be assigned to ShareGApplication.emailVerifyListener; its only job is to
     * rerun onLoadEmailBannerDetails on this fragment.
     */
    var emailVerifyListener: EmailVerifyListener = object : EmailVerifyListener {
        override fun onLoadEmailBanner() {
            onLoadEmailBannerDetails()
        }
    }


    //Observers
    private fun subscribe() {
        // Maps each Result status to UI: a progress dialog on SHOW_LOADING, hiding it on
        // DISMISS_LOADING, the sent-mail dialog with the returned text on SUCCESS, a snackbar on
        // ERROR, and a swap to Splash on SESSION_EXPIRE; any other status does nothing.
        model.verifyEmailId.observe(viewLifecycleOwner, { result ->
            Log.d(TAG, "subscribe:verifyEmailId: $result")
            when (result.status) {
                Result.Status.SHOW_LOADING -> {
                    UserInterface.showProgress(Constants.LOADING, context)
                }
                Result.Status.DISMISS_LOADING -> {
                   UserInterface.hideProgress(context)
                }
                Result.Status.SUCCESS -> {
                    showEmailSentDialog(result.data)
                }
                Result.Status.ERROR -> {
                    UserInterface.showSnack(result.message, false, view, "RETRY",null)
                }
                Result.Status.SESSION_EXPIRE -> {
                    // On session expiry the main container held by the application's fragment
                    // manager is replaced with Splash.getInstance(2), leaving this screen.
                    val fm: FragmentManager? = (activity?.application as ShareGApplication).childFragmentManager
                    val ft: FragmentTransaction? = fm?.beginTransaction()
                    ft?.replace(R.id.shareg_main_container, Splash.getInstance(2))?.commit()
                }
                else -> {
                }
            }
        })

        // Same status handling as verifyEmailId, but SUCCESS locks the field again, restores the
        // non-edit layout and saves the field's current text through updateEmailData.
        model.updateEmail.observe(viewLifecycleOwner, { result ->
            Log.d(TAG, "subscribe:updateEmail: $result")
            when (result.status) {
                Result.Status.SHOW_LOADING -> {
                    UserInterface.showProgress(Constants.LOADING, context)
                }
                Result.Status.DISMISS_LOADING -> {
                    UserInterface.hideProgress(context)
                }
                Result.Status.SUCCESS -> {
                    mailUpdateLay?.visibility = View.GONE
                    editMailLay?.visibility = View.VISIBLE
                    emailEdit?.visibility = View.VISIBLE
                    mailUpdateLay!!.visibility = View.GONE
                    email_id?.isEnabled = false

                    // The saved address is read from the field at success time and trimmed, not
                    // taken from the request, so it is whatever the field holds when the result
                    // arrives.
                    updateEmailData(email_id!!.text.toString().trim())
                }
                Result.Status.ERROR -> {
                    UserInterface.showSnack(result.message, false, view, "RETRY",null)
                }
                Result.Status.SESSION_EXPIRE -> {
                    val fm: FragmentManager? = (activity?.application as ShareGApplication).childFragmentManager
                    val ft: FragmentTransaction? = fm?.beginTransaction()
                    ft?.replace(R.id.shareg_main_container, Splash.getInstance(2))?.commit()
                }
                else -> {
                }
            }
        })
    }

    /**
     * Shows a progress dialog, sends the delete request with the authorized headers on a new
     * thread and handles the single response on the main thread; exceptions thrown while setting
     * this up are only printed.
     */
    private fun deleteAccount() {
        try {
            UserInterface.showProgress("Deleting Account...", activity)
            var shareGAPI = MyRetrofitBuilder.getApiService()
            // The request's own CompositeDisposable is added to the fragment's disposables, so
            // disposing those in onDestroy also cancels this call.
            var disposable = CompositeDisposable()
            disposables.add(disposable)
            disposable.add(shareGAPI.deleteMyAccount(ShareGApplication.getShareGAuthorizedHeaders())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<AppApiResponse>() {
                    // Only a response whose status is true logs the Parse user out, clears
                    // application data and shows the walkthrough; a false status just hides the
                    // progress dialog and leaves the screen as it is.
                    override fun onSuccess(response: AppApiResponse) {
                        try {
                            UserInterface.hideProgress(requireContext())
                            if (response.status) {
                                ParseUser.logOut()
                                (requireActivity().application as ShareGApplication).clearApplicationData()
                                val fm: FragmentManager? =
                                    (requireActivity().application as ShareGApplication).childFragmentManager
                                val ft: FragmentTransaction? = fm?.beginTransaction()
                                ft?.replace(
                                    R.id.shareg_main_container,
                                    WalkThroughFragment.newInstance()
                                )?.commit()
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }

                    // A 401 or 402 HTTP error sends the user to Splash.getInstance(1); other HTTP
                    // errors toast the server message, and non-HTTP failures toast a fixed text.
                    override fun onError(e: Throwable) {
                        UserInterface.hideProgress(context)
                        if (e is HttpException) {
                            val error = e
                            if (error.code() == 401 || error.code() == 402) {
                                val fm: FragmentManager? =
                                    (activity!!.application as ShareGApplication).childFragmentManager
                                val ft: FragmentTransaction? = fm?.beginTransaction()
                                ft?.replace(
                                    R.id.shareg_main_container,
                                    Splash.getInstance(1)
                                )?.commit()
                            } else {
                                UserInterface.showToast(context, error.message())
                            }
                        } else {
                            UserInterface.showToast(context, "Some error occurred.")
                        }
                    }
                })
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Applies a successful email change locally: stores the address, marks it unverified and
     * clears the banner flag, then sends analytics and redraws the banner, each in its own try so
     * one failure does not skip the later steps.
     */
    private fun updateEmailData(email: String) {
        ShareGApplication.seteMailId(email)
        ShareGApplication.setIsEmailVerified(false)
        ShareGApplication.setIsEmailBannerDisplay(false)
        try {
            val props = JSONObject()
            // The address is sent under both "$email" and "Email"; the dollar sign is escaped so
            // Kotlin does not treat it as a string template.
            props.put("\$email", email)
            props.put("Email", email)
            UserInterface.addPeopleProperties(props)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // Same nested payload as eventSend, with an added Email entry: inner properties (build
            // type, version, user key, email) go under "Event Properties" next to the description
            // and the screen name.
            val firstEvoPaymentTrack = Properties()
            val firstEvoPaymentProp = Properties()
            firstEvoPaymentProp.put("Build Type", "production")
            firstEvoPaymentProp.put("Version", ShareGApplication.getVersion())
            firstEvoPaymentProp.put("User_key", ShareGApplication.getUniqueID())
            firstEvoPaymentProp.put("Email", email)
            firstEvoPaymentTrack.put("Event Properties", firstEvoPaymentProp)
            val desc = "Email added in settings"
            firstEvoPaymentTrack.put("Event Description", desc)
            firstEvoPaymentTrack.put("Screen Name", "More Screen")
            UserInterface.addSegmentScreenProperties(desc, firstEvoPaymentTrack)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // Calls whichever listener is currently registered, which after onCreateView is this
            // fragment's, so the banner changes to "Verify Now" because the new address is
            // unverified.
            if (ShareGApplication.emailVerifyListener != null) {
                ShareGApplication.emailVerifyListener?.onLoadEmailBanner()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Trims with a predicate that removes every character at or below a space, so leading or
     * trailing spaces, tabs and newlines are dropped before validation and submission.
     */
    private fun onUpdateMail() {
        try {
            // Only a valid address reaches the view model; an invalid one gets an inline error and
            // stays in edit mode, and the keyboard is hidden in both cases.
            if (UserInterface.isValidEmail(email_id!!.text.toString().trim { it <= ' ' })) {
                model.updateEmail(email_id!!.text.toString().trim { it <= ' ' }, true)
            } else {
                email_id?.setError("Invalid Email Id")
            }
            KeyboardHelper.hideKeyboard(activity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Redraws the verify/edit controls from the stored flags and fills the field; both branches
     * leave the field disabled, and the exception handler keeps a failed redraw from crashing the
     * screen.
     */
    private fun onLoadEmailBannerDetails() {
        try {
            // Verified: the label reads "Verified" and cannot be clicked, the check icon shows and
            // the edit icon is hidden, so the address can no longer be changed here.
            if (ShareGApplication.isIsEmailVerifiedVal()) {
                emailVerifyText?.text = "Verified"
                emailVerifyText?.isClickable = false
                emailVerified?.visibility = View.VISIBLE
                emailEdit?.visibility = View.GONE
                emailVerifyText?.setTextColor(resources.getColor(R.color.tab_select, null))
                email_id?.isEnabled = false
            } else {
                // Unverified: the label becomes a clickable "Verify Now", the edit icon shows and
                // the row leaves edit mode, which also cancels any edit in progress when the
                // listener fires.
                emailVerifyText?.text = "Verify Now"
                emailVerifyText?.isClickable = true
                emailVerified?.visibility = View.GONE
                emailEdit?.visibility = View.VISIBLE
                emailVerifyText?.setTextColor(resources.getColor(R.color.orange, null))
                mailUpdateLay?.visibility = View.GONE
                editMailLay?.visibility = View.VISIBLE
                emailEdit?.visibility = View.VISIBLE
                mailUpdateLay?.visibility = View.GONE
                email_id?.isEnabled = false
            }

            Log.d(TAG, "onLoadEmailBannerDetails: " + ShareGApplication.geteMailId())

            // The banner is shown only for an address that is non-null, not empty and not exactly
            // "N/A"; for example "N/A" hides it, while the close handler also blanks any value
            // that merely contains "N/A".
            if (ShareGApplication.geteMailId() != null && ShareGApplication.geteMailId() != "N/A" && !ShareGApplication.geteMailId().isNullOrEmpty()) {
                emailBanner?.visibility = View.VISIBLE
                email_id?.setText(ShareGApplication.geteMailId())
                email_id?.isEnabled = false
            } else {
                emailBanner?.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows a non-cancelable dialog carrying the server's message, whose OK button offers to open
     * an installed email app; setup failures are only printed and no dialog appears.
     */
    private fun showEmailSentDialog(msg: String?) {
        try {
            val custom_dialog = Dialog(requireContext(), R.style.CustomDialog)
            custom_dialog.setContentView(R.layout.mail_sent_popup)
            val colorDrawable = ColorDrawable(Color.TRANSPARENT)
            if (custom_dialog.window != null)
                custom_dialog.window!!.setBackgroundDrawable(colorDrawable)
            custom_dialog.setCancelable(false)
            val okButton = custom_dialog.findViewById<Button>(R.id.alert_yes)
            val alertDesc = custom_dialog.findViewById<TextView>(R.id.msg)
            alertDesc.text = msg

            okButton.setOnClickListener {
                // A mailto SENDTO query finds the packages that handle email, and each package's
                // launch intent is kept, so the user opens the app itself rather than a compose
                // screen; packages without a launch intent are dropped.
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse("mailto:default@recipient.com")
                val emailApps =
                    requireContext().packageManager.queryIntentActivities(
                        intent,
                        PackageManager.MATCH_DEFAULT_ONLY
                    )
                val intentList = ArrayList<Intent>()
                for (info in emailApps) {
                    val emailIntent =
                        requireContext().packageManager.getLaunchIntentForPackage(info.activityInfo.packageName)
                    if (emailIntent != null) {
                        intentList.add(emailIntent)
                    }
                }
                val emailIntentList = intentList.toMutableList()
                // No email app gives a toast, one starts directly, and several go into a chooser:
                // with three apps, the first becomes EXTRA_INTENT and the other two become
                // EXTRA_INITIAL_INTENTS.
                if (emailIntentList.isEmpty()) {
                    Toast.makeText(
                        requireContext(),
                        "There is no email client installed.",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (emailIntentList.size == 1) {
                    startActivity(emailIntentList.first())
                } else {
                    val intentListChooser = Intent(Intent.ACTION_CHOOSER)
                        .putExtra(Intent.EXTRA_INTENT, emailIntentList.removeAt(0))
                        .putExtra(Intent.EXTRA_INITIAL_INTENTS, emailIntentList.toTypedArray())
                    intentListChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intentListChooser)
                }
                // The dialog is dismissed after any of the three outcomes, including the toast
                // case, so OK always closes it.
                custom_dialog.dismiss()
            }
            custom_dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Accordion toggle: an open section collapses with its arrow turned to 180 degrees, while a
     * closed one first collapses every other section and then expands with its arrow turned to 270
     * degrees.
     */
    private fun onClickedMoreMelreren() {
        if (moreMelrerenView?.visibility == View.VISIBLE) {
            if (moreMelrerenView != null)
                ExpandCollapseExtention.collapse(moreMelrerenView!!)
            moreMelrerenArrow?.animate()?.rotation(180.0f)?.start()
        } else {
            collapseAll()
            if (moreMelrerenView != null)
                ExpandCollapseExtention.expand(moreMelrerenView!!)
            moreMelrerenArrow?.animate()?.rotation(270.0f)?.start()
        }
    }

    /**
     * Same accordion rule as the other section toggles, applied to the app settings section.
     */
    private fun onClickedAppSettings() {
        if (appSettingsView?.visibility == View.VISIBLE) {
            if (appSettingsView != null)
                ExpandCollapseExtention.collapse(appSettingsView!!)
            appSettingsArrow?.animate()?.rotation(180.0f)?.start()
        } else {
            collapseAll()
            if (appSettingsView != null)
                ExpandCollapseExtention.expand(appSettingsView!!)
            appSettingsArrow?.animate()?.rotation(270.0f)?.start()
        }
    }

    /**
     * Same accordion rule, applied to the security section.
     */
    private fun onClickedSecurity() {
        if (securityView?.visibility == View.VISIBLE) {
            if (securityView != null)
                ExpandCollapseExtention.collapse(securityView!!)
            securityArrow?.animate()?.rotation(180.0f)?.start()
        } else {
            collapseAll()
            if (securityView != null)
                ExpandCollapseExtention.expand(securityView!!)
            securityArrow?.animate()?.rotation(270.0f)?.start()
        }
    }

    /**
     * Same accordion rule, applied to the my account section.
     */
    private fun onClickedMyAccount() {
        if (myAccountView?.visibility == View.VISIBLE) {
            if (myAccountView != null)
                ExpandCollapseExtention.collapse(myAccountView!!)
            myAccountArrow?.animate()?.rotation(180.0f)?.start()
        } else {
            collapseAll()
            if (myAccountView != null)
                ExpandCollapseExtention.expand(myAccountView!!)
            myAccountArrow?.animate()?.rotation(270.0f)?.start()
        }
    }

    /**
     * Collapses each of the four sections that is currently visible and turns its arrow back to
     * 180 degrees, so at most one section stays open after a toggle.
     */
    private fun collapseAll() {
        if (moreMelrerenView?.visibility == View.VISIBLE) {
            if (moreMelrerenView != null)
                ExpandCollapseExtention.collapse(moreMelrerenView!!)
            moreMelrerenArrow?.animate()?.rotation(180.0f)?.start()
        }
        if (appSettingsView?.visibility == View.VISIBLE) {
            if (appSettingsView != null)
                ExpandCollapseExtention.collapse(appSettingsView!!)
            appSettingsArrow?.animate()?.rotation(180.0f)?.start()
        }
        if (myAccountView?.visibility == View.VISIBLE) {
            if (myAccountView != null)
                ExpandCollapseExtention.collapse(myAccountView!!)
            myAccountArrow?.animate()?.rotation(180.0f)?.start()
        }
        if (securityView?.visibility == View.VISIBLE) {
            if (securityView != null)
                ExpandCollapseExtention.collapse(securityView!!)
            securityArrow?.animate()?.rotation(180.0f)?.start()
        }
    }

    /**
     * Dispatches a row click by numeric code; most branches send an analytics event named after
     * the destination first, and any exception from a branch is caught and printed.
     */
    private fun onClickedItemPosition(position: Int) {
        try {
            when (position) {
                // In-screen destinations replace the content of settings_frame and join the
                // "settings" back stack, so Back returns here; commitAllowingStateLoss lets the
                // commit go through after state has been saved.
                2 -> {
                    eventSend("Viewed My Account Summary")
                    (activity?.application as ShareGApplication).childFragmentManager?.beginTransaction()
                        ?.replace(R.id.settings_frame, MyAccount.getInstance())
                        ?.addToBackStack("settings")?.commitAllowingStateLoss()
                }
                4 -> {
                    (activity?.application as ShareGApplication).childFragmentManager?.beginTransaction()
                        ?.replace(R.id.settings_frame, TransactionHistory())
                        ?.addToBackStack("settings")?.commitAllowingStateLoss()
                }
                // Permissions open as a separate PermissionActivity, not inside settings_frame.
                9 -> {
                    eventSend("Viewed System Permissions")
                    startActivity(Intent(context, PermissionActivity::class.java))
                }
                13 -> {
                    eventSend("Web Portal")
                    onLoadWebPortalDashboard()
                }
                // Opens the Zendesk request list with article, contact-us and messaging
                // configurations, the bot labelled with the user's phone number; a missing
                // activity is only printed and the event is still sent.
                14 -> {
                    try {
                        val viewArticleConfiguration = ViewArticleActivity.builder()
                            .withContactUsButtonVisible(true)
                            .config()

                        val contactUsConfiguration = RequestActivity.builder()
                            .config()

                        val intentPersonalRequestConfiguration = MessagingActivity.builder()
                            .withBotLabelString(ShareGApplication.getUserPhNo())
                            .config(context)

                        RequestListActivity.builder()
                            .withContactUsButtonVisible(true)
                            .show(
                                requireContext(),
                                viewArticleConfiguration,
                                contactUsConfiguration,
                                intentPersonalRequestConfiguration
                            )
                    } catch (e: ActivityNotFoundException) {
                        // activity not found
                        e.printStackTrace()
                    }
                    eventSend("Viewed Support")
                }
                // Opens the Zendesk help center using the Answer Bot and Support engines, with its
                // own contact button hidden, and requests filed from it are given the user's phone
                // number in the subject and the Android and Mobile tags.
                15 -> {
                    try {
                        try {
                            val viewArticleConfiguration = ViewArticleActivity.builder()
                                .withContactUsButtonVisible(true)
                                .config()

                            val contactUsConfiguration = RequestActivity.builder()
                                .withRequestSubject("Support request from " + ShareGApplication.getUserPhNo())
                                .withTags("Android", "Mobile")
                                .config()

                            val intentPersonalRequestConfiguration = MessagingActivity.builder()
                                .withBotLabelString(ShareGApplication.getUserPhNo())
                                .config(context)

                            HelpCenterActivity.builder()
                                .withContactUsButtonVisible(false)
                                .withEngines(
                                    AnswerBotEngine.engine(),
                                    SupportEngine.engine()
                                )
                                .show(
                                    requireContext(),
                                    viewArticleConfiguration,
                                    contactUsConfiguration,
                                    intentPersonalRequestConfiguration
                                )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // The FAQ event is sent even when the help center fails to open, because
                        // the inner catch swallows that failure first.
                        eventSend("Viewed Frequently Asked Questions")
                    }  catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                16 -> {
                    eventSend("About GIANT")
                    (activity?.application as ShareGApplication).childFragmentManager?.beginTransaction()
                        ?.replace(R.id.settings_frame, About.getInstance())
                        ?.addToBackStack("settings")?.commitAllowingStateLoss()
                }
                17 -> {
                    eventSend("Viewed Quick Support on Facebook")
                    redirectFacebook()
                }
                18 -> {
                    eventSend("Viewed Review Us")
                    redirectPlayStore()
                }
                19 -> {
                    eventSend("Viewed Manage Cards")
                    (activity?.application as ShareGApplication).childFragmentManager?.beginTransaction()
                        ?.replace(R.id.settings_frame, ManageCardsFragment())
                        ?.addToBackStack("settings")?.commitAllowingStateLoss()
                }
                // What's New is shown as a bottom sheet that cannot be dismissed by tapping
                // outside or pressing Back, hosted by this fragment's child fragment manager.
                20 -> {
                    eventSend("Whats New")
                    val bottomSheetDialogFragment = WhatsNewBottomSheetFragment()
                    bottomSheetDialogFragment.isCancelable = false
                    bottomSheetDialogFragment.show(childFragmentManager, null)
                }
                // The event is named after the current plan title, or an empty string when there
                // is none, before the plans page is opened.
                22 -> {
                    eventSend(ShareGApplication.plan_title ?: "")
                    UserInterface.onMyPlansPage()
                }
                50 -> {
                    (activity?.application as ShareGApplication).childFragmentManager?.beginTransaction()
                        ?.replace(R.id.settings_frame, Support.home)
                        ?.addToBackStack("settings")?.commitAllowingStateLoss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Shows a URL in a bottom sheet that cannot be cancelled, hosted by this fragment's child
     * fragment manager; the portal dashboard uses it with an empty title.
     */
    private fun openWebView(title: String, url: String) {
        val bottomSheetDialogFragment = WebViewBottomSheetFragment.newInstance(title, url)
        bottomSheetDialogFragment.isCancelable = false
        bottomSheetDialogFragment.show(childFragmentManager, null)

    }

    /**
     * Opens the Facebook page with an ACTION_VIEW intent; a failure to start the activity is
     * printed and the user stays on this screen.
     */
    private fun redirectFacebook() {
        try {
            var intent: Intent
            try {
                intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"))
            } catch (e: Exception) {
                intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + ShareGApplication.getFacebookLink()))
            }
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens this app's store listing, built from the running package name, with an ACTION_VIEW
     * intent.
     */
    private fun redirectPlayStore() {
        var intent: Intent
        try {
            intent = Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    "http://play.google.com/store/apps/details?id=" + requireActivity().getPackageName()
                )
            )
        } catch (anfe: android.content.ActivityNotFoundException) {
            intent = Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    "market://details?id=" +  requireActivity().getPackageName()
                )
            )
        }
        startActivity(intent)
    }

    /**
     * Sends one analytics screen event: inner properties with build type, version and user key sit
     * under "Event Properties", next to the given description and the "More Screen" screen name.
     */
    private fun eventSend(from: String) {
        try {
            val firstEvoPaymentTrack = Properties()
            val firstEvoPaymentProp = Properties()
            firstEvoPaymentProp.put("Build Type", "production")
            firstEvoPaymentProp.put("Version", ShareGApplication.getVersion())
            firstEvoPaymentProp.put("User_key", ShareGApplication.getUniqueID())
            firstEvoPaymentTrack.put("Event Properties", firstEvoPaymentProp)
            val desc = from
            firstEvoPaymentTrack.put("Event Description", desc)
            firstEvoPaymentTrack.put("Screen Name", "More Screen")
            UserInterface.addSegmentScreenProperties(desc, firstEvoPaymentTrack)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the web portal in a bottom-sheet web view only when a portal URL is stored; when none
     * is stored the click does nothing.
     */
    private fun onLoadWebPortalDashboard() {
        if (ShareGApplication.getPortalUrl() != null) {
            try {
                val urlParam = "/#/login?subscription=false&dashboard=true&phonenumber=" +
                        UserInterface.enCryptBase64(ShareGApplication.getUserName()) +
                        "&password=" + UserInterface.enCryptBase64(ShareGApplication.getUserPwd())
                openWebView("", ShareGApplication.getPortalUrl() + urlParam)
            } catch (anfe: ActivityNotFoundException) {
                anfe.printStackTrace()
            }
        }
    }

    /**
     * Reports whether every listed permission is granted; below API 23, or with a null context, it
     * returns true without checking, and with an empty list it also returns true.
     */
    fun hasPermissions(context: Context?, vararg permissions: String?): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(
                        context,
                        permission!!
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Dismisses any snackbar still showing, such as an ERROR message from the observers, when the
     * fragment is paused.
     */
    override fun onPause() {
        super.onPause()
        UserInterface.dismissSnack()
    }

    /**
     * Stops the view model's work and disposes the deletion subscription, so neither calls back
     * into this fragment after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        model.clearJobs()
        disposables.dispose()
    }

}
