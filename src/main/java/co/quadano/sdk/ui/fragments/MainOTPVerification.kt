/*
 * Runs a two-screen phone sign-in: one fragment takes and checks a phone number, the other takes a
 * six-digit code. The number screen builds an international number, stores it in default shared
 * preferences and asks devices/verified_status for the account state. Based on accountStatus, it
 * swaps the shared container in ShareGApplication.childFragmentManager to a registration or
 * password screen. The code screen posts to devices/send_otp when its view is created and when a
 * resend is tapped, and posts the entered code to devices/verify_otp. A verified code leads to
 * devices/status, whose response fills preferences and many ShareGApplication fields before the
 * next screen is chosen. Preference flags such as is_exist_user and is_phone_verified carry state
 * between these requests and screens.
 */
package co.quadano.sdk.ui.fragments

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.preference.PreferenceManager
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTasOpenAPIViewModelFactory
import co.quadano.sdk.network.NetworkTaskOpenAPI
import co.quadano.sdk.pojo.DeviceResponse
import co.quadano.sdk.utils.ConnectionUtils
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.GsonUtils
import co.quadano.sdk.utils.KeyboardHelper
import co.quadano.sdk.utils.ServerError
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.UserRegisteredStatus
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.hbb20.CountryCodePicker
import com.mukesh.OnOtpCompletionListener
import com.mukesh.OtpView
import com.parse.ParseInstallation
import com.segment.analytics.Properties
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.RequestBody
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import org.json.JSONException
import org.json.JSONObject

/**
 * Factory for the two screens. Each property read or call builds a new fragment instance, so a
 * caller that needs the same fragment again must keep its own reference rather than read the
 * property a second time.
 */
object MainOTPVerification {
    /**
     * mobileEnter is a getter, not a stored value. Every read constructs a fresh enterMobileNumber
     * with no arguments.
     */
    @JvmStatic
    val mobileEnter: Fragment
        get() = Singleton.enterMobileNumber()

    /**
     * Wraps the number in a Bundle under the key RegisteredNumber, which enterOTP.onCreateView
     * reads back, so the two key strings must stay identical. If they differ, or userPhone is
     * null, the code screen shows no number. Its send request then has no phoneNumber field,
     * because org.json's put drops a key whose value is null.
     */
    @JvmStatic
    fun getOTPEnter(userPhone: String?): Fragment {
        val fragment: Fragment = Singleton.enterOTP()
        val bundle = Bundle()
        bundle.putString("RegisteredNumber",userPhone)
        fragment.arguments = bundle
        return fragment
    }

    /**
     * The private constructor means this class is never instantiated. It only groups the two
     * public nested fragment classes, which the object's factory members construct directly.
     */
    class Singleton private constructor() {
        /**
         * Phone entry screen. Control starts at the hint picker result or the send button and runs
         * through validation and preference writes to one verified_status request. That request's
         * callback either shows an inline error and re-enables the button, or replaces the shared
         * container with the next screen and clears the old fragments. The three GoogleApiClient
         * callbacks it implements only log.
         */
        class enterMobileNumber
            : Fragment(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
            // The view references stay null until onCreateView assigns them. Later code reaches
            // them through ?. or !!, so the !! uses on ccp and phoneNumber need the view to have
            // been created first.
            private var phoneNumber: EditText? = null
            private var sendOTPButton: ImageView? = null
            private var ccp: CountryCodePicker? = null
            private var errorMessage: TextView? = null
            private var phLayout: LinearLayout? = null
            private var phLabel: TextView? = null
            private val TAG: String = enterMobileNumber::class.java.name
            private var ivBack: ImageView? = null

            // Registered in a property initializer because AndroidX only accepts
            // registerForActivityResult before the fragment reaches STARTED, and a later call
            // throws. The result callback reads a Credential parcelable from the result intent's
            // extras under the credentials extra key.
            var hintLauncher: ActivityResultLauncher<IntentSenderRequest> = registerForActivityResult(
                ActivityResultContracts.StartIntentSenderForResult()
            ) { result ->
                if (result != null) {
                    // When the result carries no data intent, neither branch below runs, so the
                    // field's text and focus stay as they were.
                    result.data?.let {
                        val credential: Credential? =
                            it.getParcelableExtra<Credential>("com.google.android.gms.credentials.Credential")
                        // A returned credential's id is taken as the chosen number and written
                        // into the field. The send button is then clicked in code, so the hint
                        // path runs the same keyboard hiding and validation as a manual tap. A
                        // result without a credential instead focuses the field and opens the
                        // keyboard for typing.
                        credential?.let {
                            val selectedNumber: String = it.id
                            phoneNumber?.setText(selectedNumber)
                            sendOTPButton?.performClick()
                        } ?: run {
                            phoneNumber?.requestFocus()
                            KeyboardHelper.showKeyboard(activity, phoneNumber)
                        }
                    }
                }
            }

            // Looks up every view before any listener is wired, because isError, the click handler
            // and the hint callback all read these fields. The hint picker is launched each time
            // the view is created, so recreating the view opens it again.
            override fun onCreateView(
                inflater: LayoutInflater,
                container: ViewGroup?,
                savedInstanceState: Bundle?
            ): View? {
                val view: View = inflater.inflate(R.layout.activity_verification, container, false)
                phoneNumber = view.findViewById(R.id.phone_number)
                phLabel = view.findViewById(R.id.ph_label)
                phLayout = view.findViewById(R.id.ph_layout)
                errorMessage = view.findViewById(R.id.error_message)
                ivBack = view.findViewById(R.id.iv_back)

                sendOTPButton = view.findViewById(R.id.verify_via_sms_button)
                ccp = view.findViewById(R.id.ccp) as CountryCodePicker?
                activity?.let {
                    UserInterface.changeNavigationBar(it, R.color.white_black)
                    UserInterface.changeStatusBar(it, R.color.white_black)
                }

                // Starts the input in its normal look. As with every isError call, this also
                // removes both stored phone keys from preferences.
                isError(false, "")

                // requestHint and the country auto-detection share one try block. If building or
                // launching the hint intent throws, setAutoDetectedCountry is skipped and the
                // picker keeps its default country.
                try {
                    requestHint()
                    ccp?.setAutoDetectedCountry(true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Back finishes the whole host activity instead of popping a fragment from the
                // back stack.
                ivBack?.setOnClickListener {
                    activity?.finish()
                }

                // Both a manual tap and the hint callback's performClick land in this handler,
                // which hides the keyboard before validation starts.
                sendOTPButton?.setOnClickListener {
                    KeyboardHelper.hideKeyboard(activity)
                    validateAndStartVerification()
                }

                // Only afterTextChanged acts. Every edit resets the error look, and through
                // isError it also removes PARSE_AUTH_PHONE and LAST_AUTH_PHONE from preferences.
                // Typing after a send therefore deletes the number that skippedOTPVerify stored.
                phoneNumber?.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence,
                                                   start: Int,
                                                   count: Int,
                                                   after: Int)
                    {
                    }
                    override fun onTextChanged(s: CharSequence,
                                               start: Int,
                                               before: Int,
                                               count: Int)
                    {}
                    override fun afterTextChanged(s: Editable) {
                        isError(false, "")
                    }
                })

                return view
            }

            /*validate phone number and start phone verification process*/
            private fun validateAndStartVerification() {
                // The EditText is bound to the picker on each call, so fullNumberWithPlus joins
                // the selected country code with the typed digits. For example, code 1 and digits
                // 5550100 give +15550100. UserInterface.getAllowedNumber then decides validity. A
                // rejected number only shows invalid_phone_number inline and sends no request.
                ccp!!.registerCarrierNumberEditText(phoneNumber)
                val fullNumberWithPlus: String = ccp!!.fullNumberWithPlus

                /* validate the phone number */if (!UserInterface.getAllowedNumber(fullNumberWithPlus)) {
                    val msg: String = getString(R.string.invalid_phone_number)
                    isError(true, msg)
                } else {
                    skippedOTPVerify(fullNumberWithPlus)
                }
            }

            // Stores the number in ShareGApplication.userPhNo and under both phone preference keys
            // before the status request starts. apply writes to disk in the background, but the
            // values are visible to reads from the same preferences at once. Any exception thrown
            // in this block is only printed.
            private fun skippedOTPVerify(phoneNumber: String) {
                try {
                    // The button stays disabled from here on. The status callback re-enables it
                    // on a failed request, a false status or an unreadable response.
                    sendOTPButton?.isEnabled = false
                    sendOTPButton?.isClickable = false
                    // userValidation is called inside the run block only so that it follows the
                    // writes. It does not use the preferences receiver.
                    PreferenceManager.getDefaultSharedPreferences(
                        activity
                    ).run {
                        ShareGApplication.userPhNo = phoneNumber
                        edit().run {
                            putString(Constants.PARSE_AUTH_PHONE, phoneNumber)
                            putString(Constants.LAST_AUTH_PHONE, phoneNumber)
                            apply()
                        }
                        userValidation(phoneNumber)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // GETs devices/verified_status with a null body. mobNo is not part of the request; it
            // goes only into the analytics events and becomes the argument of whichever screen
            // comes next.
            private fun userValidation(mobNo: String) {
                val mService = NetWorkTasOpenAPIViewModelFactory(
                    "devices/verified_status",
                    activity,
                    null,
                    NetworkTaskOpenAPI.GET, false
                ).newTask()
                mService.setCallbackListener(object : CallBackListener {
                    override fun callback(
                        response: String?,
                        error: ServerError?
                    ) {
                        Log.d(
                            TAG,
                            "callback: error: " + error + "  , responseCode new: " + error?.responseCode + " , responseErrorMessage new: " + error?.responseErrorMessage + " "
                        )
                        // Every callback, whatever the outcome, first sets the stored auth token
                        // and unique_id to null and is_phone_verified to false, and then hides the
                        // progress indicator. If activity is null the callback returns at this
                        // point and touches no views.
                        activity?.let {
                            val prf = PreferenceManager.getDefaultSharedPreferences(it)
                            prf.edit().run {
                                putString(Constants.PARSE_AUTH_TOKEN, null)
                                putString("unique_id", null)
                                putBoolean("is_phone_verified", false)
                                apply()
                            }

                            UserInterface.hideProgress(activity)
                        } ?: return

                        // Success needs a body and no error. The body is parsed into
                        // UserRegisteredStatus. An exception from parsing or from anything below,
                        // such as requireActivity on a detached fragment, lands in the catch,
                        // which re-enables the button without showing any message.
                        if (response != null && error == null) {
                            try {
                                val userRegisteredStatus = GsonUtils.getInstance().fromJson(
                                    response,
                                    UserRegisteredStatus::class.java
                                )
                                // A false status shows the server message, or a generic one when
                                // it is empty, and stops. No screen change happens, and the button
                                // is enabled again.
                                if (!userRegisteredStatus.status) {
                                    if (userRegisteredStatus.message.length > 0) {
                                        isError(true, userRegisteredStatus.message)
                                    } else {
                                        val errMsg = getString(R.string.somthing_error_msg_support)
                                        isError(true, errMsg)
                                    }

                                    // The analytics payload nests eventProperties inside segEvent
                                    // under Event Properties and records valid_phone_number false.
                                    // It has its own try, so a failure here, including ccp!!,
                                    // cannot skip the button re-enable and return below.
                                    try {
                                        val segEvent = Properties()
                                        val eventProperties = Properties()
                                        eventProperties.put("Build Type", "production")
                                        eventProperties.put("Version", ShareGApplication.version_2)
                                        eventProperties.put("User_key", ShareGApplication.uniqueID)
                                        eventProperties.put(
                                            "Country_phone_code",
                                            ccp!!.selectedCountryCode
                                        )
                                        eventProperties.put("valid_phone_number", false)
                                        eventProperties.put("phone_number", mobNo)
                                        segEvent.put("Event Properties", eventProperties)
                                        segEvent.put("Event Description", "Phone Number Entered")
                                        segEvent.put("Screen Name", "Input Phone Number")
                                        UserInterface.addSegmentScreenProperties(
                                            "Phone Number Entered",
                                            segEvent
                                        )
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    sendOTPButton?.isEnabled = true
                                    sendOTPButton?.isClickable = true
                                    return
                                } else {
                                    // This is the same event with valid_phone_number true. It is
                                    // sent before navigation, and any failure in it is only
                                    // printed, so navigation still happens.
                                    try {
                                        val segEvent = Properties()
                                        val eventProperties = Properties()
                                        eventProperties.put("Build Type", "production")
                                        eventProperties.put("Version", ShareGApplication.version_2)
                                        eventProperties.put("User_key", ShareGApplication.uniqueID)
                                        eventProperties.put(
                                            "Country_phone_code",
                                            ccp!!.selectedCountryCode
                                        )
                                        eventProperties.put("valid_phone_number", true)
                                        eventProperties.put("phone_number", mobNo)
                                        segEvent.put("Event Properties", eventProperties)
                                        segEvent.put("Event Description", "Phone Number Entered")
                                        segEvent.put("Screen Name", "Input Phone Number")
                                        UserInterface.addSegmentScreenProperties(
                                            "Phone Number Entered",
                                            segEvent
                                        )
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }

                                // accountStatus picks the next screen. A value of 0 sets
                                // is_exist_user false and opens registration. A value of 1 stores
                                // data as jwt_api_token, sets is_exist_user false and opens the
                                // password screen. Any other value sets is_exist_user true and
                                // opens the existing user password screen. onOTPVerify later reads
                                // is_exist_user to fill isRegisteredDevice and to decide whether
                                // new-user properties are sent.
                                val editor = PreferenceManager.getDefaultSharedPreferences(activity)
                                    .edit()
                                var transaction: FragmentTransaction?
                                if (userRegisteredStatus.accountStatus == 0) {
                                    editor.putBoolean("is_exist_user", false)
                                    editor.apply()
                                    // This branch reaches the application through activity?, so a
                                    // detached fragment gives a null transaction and no
                                    // navigation. The other two branches use requireActivity,
                                    // which throws instead, and that exception lands in the catch
                                    // that re-enables the button.
                                    transaction =
                                        (this@enterMobileNumber.activity?.application as ShareGApplication)
                                            .childFragmentManager?.beginTransaction()
                                    // commitAllowingStateLoss lets the replacement run even after
                                    // the host has saved its state. The change may then be lost if
                                    // that saved state is restored.
                                    transaction?.replace(
                                        R.id.shareg_main_container,
                                        Registration.getRegisterMain(
                                            mobNo
                                        )
                                    )?.commitAllowingStateLoss()
                                } else if (userRegisteredStatus.accountStatus == 1) {
                                    editor.putString(
                                        "jwt_api_token",
                                        userRegisteredStatus.data
                                    )
                                    editor.putBoolean("is_exist_user", false)
                                    editor.apply()
                                    transaction =
                                        (this@enterMobileNumber.requireActivity().application as ShareGApplication)
                                            .childFragmentManager?.beginTransaction()
                                    transaction?.replace(
                                        R.id.shareg_main_container,
                                        Registration.getEnterPassword(
                                            mobNo
                                        )
                                    )?.commitAllowingStateLoss()
                                } else {
                                    editor.putBoolean("is_exist_user", true)
                                    editor.apply()
                                    transaction =
                                        (this@enterMobileNumber.requireActivity().application as ShareGApplication)
                                            .childFragmentManager?.beginTransaction()
                                    transaction?.replace(
                                        R.id.shareg_main_container,
                                        Registration.getEnterExistUserPassword(
                                            mobNo
                                        )
                                    )?.commitAllowingStateLoss()
                                }

                                // The fragments are read once before the loop, without the screen
                                // just committed. Each non-null fragment found removes itself in
                                // its own transaction, and one back-stack entry is popped per removal.
                                val childFragmentManager: FragmentManager? =
                                    (this@enterMobileNumber.requireActivity().application as ShareGApplication)
                                        .childFragmentManager
                                if (childFragmentManager != null && childFragmentManager.fragments != null
                                    && childFragmentManager.fragments.size > 0
                                ) {
                                    // Copying into an ArrayList fixes the set and count of
                                    // fragments before the loop. Removing fragments through the
                                    // manager cannot change what this loop walks over.
                                    val fragments = ArrayList(childFragmentManager.fragments)
                                    val count: Int =
                                        fragments.size
                                    var i = 0
                                    while (i < count) {
                                        val fragment: Fragment? =
                                            fragments.get(i)
                                        if (fragment != null) {
                                            childFragmentManager.beginTransaction()
                                                .remove(fragment).commitAllowingStateLoss()
                                            childFragmentManager.popBackStackImmediate()
                                        }
                                        i++
                                    }
                                }
                                // Returning here skips the catch block, so after successful
                                // navigation the send button stays disabled.
                                return
                            } catch (e: Exception) {
                                e.printStackTrace()
                                sendOTPButton?.isEnabled = true
                                sendOTPButton?.isClickable = true
                            }
                        } else {
                            // Reached when the body is null or an error is set. A responseCode of
                            // 200 shows no message and only re-enables the button. Any other code
                            // shows the server's error message, or the generic support text when
                            // that message is empty.
                            if (error!!.responseCode != 200) {
                                if (error.responseErrorMessage!!.length > 0) {
                                    isError(true, error.responseErrorMessage!!)
                                } else {
                                    val errMsg = getString(R.string.somthing_error_msg_support)
                                    isError(true, errMsg)
                                }
                            }
                            sendOTPButton?.let {
                                sendOTPButton!!.isEnabled = true
                                sendOTPButton!!.isClickable = true
                            }
                        }
                    }
                })
                mService.execute()
            }

            // Switches the input between two looks. The error look uses the error_border
            // background, cal_red for the label and number, and a visible message; the normal look
            // uses button_round_corner, msg_text_white and a hidden message. Nothing runs without
            // an activity, so resources, which needs an attached fragment, is only read while one
            // is attached. Both branches end by removing PARSE_AUTH_PHONE and LAST_AUTH_PHONE.
            private fun isError(isError: Boolean, msg: String) {
                activity?.let {
                    if (isError) {
                        // Inside these inner lets, it is the view being styled. After them, it
                        // again refers to the activity from the outer let, which the preferences
                        // lookup below uses.
                        phLayout?.let {
                            it.background =
                                ResourcesCompat.getDrawable(
                                    resources,
                                    R.drawable.error_border,
                                    null
                                )
                            }
                        phLabel?.let {
                            phLabel!!.setTextColor(resources.getColor(R.color.cal_red, null))
                        }

                        errorMessage?.let {
                            it.text = msg
                            it.visibility = View.VISIBLE
                        }

                        phoneNumber!!.setTextColor(resources.getColor(R.color.cal_red, null))
                    } else {
                        phLayout?.let {
                            it.background =
                                ResourcesCompat.getDrawable(
                                    resources,
                                    R.drawable.button_round_corner,
                                    null
                                )
                        }
                        phLabel?.let {
                            phLabel!!.setTextColor(
                                resources.getColor(
                                    R.color.msg_text_white,
                                    null
                                )
                            )
                        }
                        phoneNumber?.let {
                            it.setTextColor(
                                resources.getColor(
                                    R.color.msg_text_white,
                                    null
                                )
                            )
                        }
                        errorMessage?.let {
                            it.visibility = View.GONE
                        }
                    }
                    val preferences = PreferenceManager.getDefaultSharedPreferences(it)
                    preferences.edit().run {
                        remove(Constants.PARSE_AUTH_PHONE)
                        remove(Constants.LAST_AUTH_PHONE)
                        apply()
                    }
                }
            }

            // Builds a phone number hint request and gets its picker intent from the Credentials
            // client. The intent's IntentSender is launched through hintLauncher, and the picked
            // number comes back to that launcher's callback. The activity?.let only checks that
            // the fragment is attached; requireActivity then supplies the context.
            private fun requestHint() {
                val hintRequest = HintRequest.Builder()
                    .setPhoneNumberIdentifierSupported(true)
                    .build()
                activity?.let {
                    val intent = Credentials.getClient(requireActivity()
                    ).getHintPickerIntent(hintRequest)
                    hintLauncher.launch(IntentSenderRequest.Builder(intent.intentSender).build())
                }
            }

            // Each of the three client callbacks only logs under TAG and changes no state.
            override fun onConnected(bundle: Bundle?) {
                Log.d(TAG, "GoogleApiClient Connected")
            }

            override fun onConnectionSuspended(cause: Int) {
                Log.d(TAG, "GoogleApiClient is suspended with cause code: $cause")
            }

            override fun onConnectionFailed(connectionResult: ConnectionResult) {
                Log.d(TAG, "GoogleApiClient failed to connect: $connectionResult")
            }
        }

        /**
         * Code entry screen. Creating its view sends a code, and a successful send starts a 30
         * second resend timer. Six entered characters trigger verification, and a verified code
         * calls devices/status and then handleDeviceResponse, which fills preferences and
         * ShareGApplication and picks the next screen. Resending is gated by a sent count and the
         * stored last_otp_sent time.
         */
        class enterOTP
            : Fragment() {
            private var verifyViaSmsButton: ImageView? = null
            private var otpView: OtpView? = null
            private var phNo: String? = null
            private var textViewPhone: TextView? = null
            var countDown: TextView? = null
            // Holds the running resend timer so cancelTimer can stop it after verification or on
            // destroy. Each startTimer call replaces this reference, and only the timer it points
            // to can then be cancelled.
            private var cTimer: CountDownTimer? = null
            private var ivBack: ImageView? = null
            private var needHelp: TextView? = null
            private var tvAttempt: TextView? = null

            override fun onCreateView(
                inflater: LayoutInflater,
                container: ViewGroup?,
                savedInstanceState: Bundle?
            ): View? {
                val view: View = inflater.inflate(R.layout.register_otp_verify, container, false)

                verifyViaSmsButton = view.findViewById(R.id.button_submit)
                textViewPhone = view.findViewById(R.id.textView_phone)
                countDown = view.findViewById(R.id.count_down)
                tvAttempt = view.findViewById(R.id.tv_attempt)
                ivBack = view.findViewById(R.id.iv_back)
                otpView = view.findViewById(R.id.otp_view)
                needHelp = view.findViewById(R.id.need_help)

                // Reads the number that MainOTPVerification.getOTPEnter stored. It is null when
                // the fragment was created without those arguments.
                phNo = arguments?.getString("RegisteredNumber")

                textViewPhone?.text = phNo
                // The resend label starts unclickable. Only the timer's onFinish makes it
                // clickable.
                countDown?.setClickable(false)

                // A code is requested every time this view is created, including when the
                // fragment's view is rebuilt after coming back from the back stack.
                onOTPSend(phNo)
                // The help link is hidden for users that ShareGApplication.isExistUser reports as
                // existing.
                if (ShareGApplication.isExistUser(context)) {
                    needHelp?.visibility = View.GONE
                }
                // Opens the Registration sheet with isLogin and isDeleteUser true and isForgot
                // false. Setting isCancelable to false stops back presses and outside taps from
                // dismissing it. It is shown in this fragment's own child manager, not the shared
                // container.
                needHelp?.setOnClickListener {
                    val sheetDialog = Registration.Singleton.registerAndForgotPwd()
                    val bundle = Bundle()
                    bundle.putBoolean("isLogin", true)
                    bundle.putBoolean("isForgot", false)
                    bundle.putBoolean("isDeleteUser", true)
                    sheetDialog.arguments = bundle
                    sheetDialog.isCancelable=false
                    sheetDialog.show(childFragmentManager, null)
                }
                // The tap path and the completion path use the same check. Trimming drops leading
                // and trailing characters at or below the space character, and only exactly six
                // remaining characters are sent to onOTPVerify. If otpView were null, toString on
                // the null result gives the four-letter text null, which fails the check and shows
                // the snack.
                verifyViaSmsButton?.setOnClickListener {
                    KeyboardHelper.hideKeyboard(activity)
                    if (otpView?.getText().toString().trim { it <= ' ' }.length==6){
                        onOTPVerify(
                            otpView?.getText().toString().trim { it <= ' ' },
                            phNo
                        )
                    }
                    else{
                        val msg = "Please enter 6-digit code"
                        UserInterface.showSnack(
                            msg,
                            false,
                            this@enterOTP.view,
                            "",
                            null
                        )

                    }
                }
                // When the OtpView reports completion, this listener applies the same
                // six-character check, so a full entry is verified without a tap. It stays
                // attached after a successful verification.
                otpView?.setOtpCompletionListener(OnOtpCompletionListener {
                    if (otpView?.getText().toString().trim({ it <= ' ' }).length==6){
                        onOTPVerify(
                            otpView?.getText().toString().trim { it <= ' ' },
                            phNo
                        )
                    }
                    else{
                        val msg = "Please enter 6-digit code"
                        UserInterface.showSnack(
                            msg,
                            false,
                            this@enterOTP.view,
                            "",
                            null
                        )

                    }
                })

                // Resend is refused only when both conditions hold: isAvailableToSendOTP says the
                // last_otp_sent time is still inside its window, and at least four sends have been
                // counted. For example, a count of 4 inside the window shows the alert with
                // diffToSendOTP minutes. A count of 4 outside the window, or a count of 3 inside
                // it, resends.
                countDown?.setOnClickListener {
                    val preferences = PreferenceManager.getDefaultSharedPreferences(
                        context
                    )
                    val previousOTPSentTime = preferences.getLong("last_otp_sent", 0)
                    if (!UserInterface.isAvailableToSendOTP(previousOTPSentTime) && ShareGApplication.getOTPSentCount(
                            requireContext()
                        ) >= 4
                    ) {
                        val off = UserInterface.diffToSendOTP(previousOTPSentTime)
                        val msg =
                            "You have reached your maximum attempt, please try after $off mins."
                        UserInterface.showOKTitleAlert(
                            context,
                            "Alert",
                            msg,
                            true,
                            DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
                    } else {
                        onOTPReSend()
                    }
                }
                // Hands the press to the activity's back handling, which pops the fragment back
                // stack when it has entries and otherwise finishes the activity.
                ivBack?.setOnClickListener {
                    activity?.onBackPressed()
                }
                return view
            }

            /*Timer for delay in OTP*/
            fun startTimer(totalMilliSec: Long) {
                // Ticks once a second and shows the whole seconds left by integer division, so
                // 29,600 ms remaining shows 29. onFinish only makes the label clickable for resend
                // and leaves its text at the last tick's value.
                cTimer = object : CountDownTimer(totalMilliSec, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        countDown?.text = (millisUntilFinished / 1000).toString()
                    }

                    override fun onFinish() {
                        countDown?.isClickable = true
                    }
                }
                cTimer!!.start()
            }

            // Does nothing when no timer has been started.
            private fun cancelTimer() {
                if (cTimer != null) cTimer!!.cancel()
            }

            // Cancelling before super.onDestroy stops further ticks from writing to countDown
            // after the fragment is destroyed.
            override fun onDestroy() {
                cancelTimer()
                super.onDestroy()
            }

            // Posts a JSON body holding phoneNumber to devices/send_otp while a Sending Code
            // progress is shown. A null number leaves phoneNumber out, because org.json's put
            // removes a key whose value is null. Unlike onOTPReSend, this method never changes the
            // sent count or the attempts label.
            private fun onOTPSend(numberToVerify: String?) {
                UserInterface.showProgress("Sending Code", activity)
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("phoneNumber", numberToVerify)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val body: RequestBody? = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    jsonObject.toString()
                )
                val mService = NetWorkTasOpenAPIViewModelFactory(
                    "devices/send_otp",
                    activity,
                    body,
                    NetworkTaskOpenAPI.POST, true
                ).newTask()
                mService.setCallbackListener(object : CallBackListener {
                    override fun callback(
                        response: String?,
                        error: ServerError?
                    ) {
                        Log.d(
                            "MainOTPVerification",
                            "callback:onOTPSend: response: " + response + ", error: " + (error?.responseMessage)
                        )
                        // The context check comes before hideProgress, so a callback that arrives
                        // after detaching changes nothing, not even the progress indicator.
                        if (context == null) return
                        UserInterface.hideProgress(activity)
                        if (response != null && error == null) {
                            try {
                                val segEvent = Properties()
                                val eventProperties = Properties()
                                eventProperties.put("Build Type", "production")
                                eventProperties.put("Version", ShareGApplication.version_2)
                                segEvent.put("Event Properties", eventProperties)
                                segEvent.put("Event Description", "OTP Code Sent")
                                segEvent.put("Screen Name", "Sent OTP Screen")
                                UserInterface.addSegmentScreenProperties(
                                    "OTP Code Sent",
                                    segEvent
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            try {
                                // 30000 ms is the wait before the resend label becomes clickable.
                                // A failure while starting the timer shows Verification Failed...
                                // even though the code was sent.
                                val ms = 30000.toLong()
                                startTimer(ms)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                val msg = "Verification Failed..."
                                UserInterface.showSnack(msg, false, view, "", null)
                            }
                        } else {
                            // When online, the server's message is shown, or an empty string when
                            // the error or its message is missing. When offline, the no_internet
                            // text is shown. No timer starts in either case.
                            if (ConnectionUtils.isConnectedToInternet(requireActivity())) {
                                UserInterface.showSnack(
                                    if (error == null || error.responseMessage == null) "" else error.responseMessage,
                                    false,
                                    view,
                                    "",
                                    null
                                )
                            } else {
                                UserInterface.showSnack(
                                    resources.getString(R.string.no_internet),
                                    false,
                                    view,
                                    "",
                                    null
                                )
                            }
                        }
                    }
                })
                mService.execute()
            }

            // Sends phoneNumber, code and isRegisteredDevice. isRegisteredDevice comes from
            // is_exist_user, written by the entry screen's status callback, and defaults to false
            // when the key is missing. The response must be JSON with a boolean status. Unparsable
            // JSON or a missing status throws into the outer catch, which shows Verification
            // Failed...
            private fun onOTPVerify(code: String, phNo: String?) {
                UserInterface.showProgress("Verifying", activity)
                val jsonObject = JSONObject()
                val prf = PreferenceManager.getDefaultSharedPreferences(activity)
                val isExist = prf.getBoolean("is_exist_user", false)
                try {
                    jsonObject.put("phoneNumber", phNo)
                    jsonObject.put("code", code)
                    jsonObject.put("isRegisteredDevice", isExist)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    jsonObject.toString()
                )
                val mService = NetWorkTasOpenAPIViewModelFactory(
                    "devices/verify_otp",
                    activity,
                    body,
                    NetworkTaskOpenAPI.POST, true
                ).newTask()
                mService.setCallbackListener(object : CallBackListener {
                    override fun callback(
                        response: String?,
                        error: ServerError?
                    ) {
                        Log.d("MainOTP", "callback: response: " + response + ", error: " + error)
                        if (context == null) return
                        UserInterface.hideProgress(activity)
                        if (response != null && error == null) {
                            try {
                                val status: Boolean
                                val jobj = JSONObject(response)
                                status = jobj.getBoolean("status")
                                // On success, the analytics event and the Account_Creation_Success
                                // log come first in their own try. A failure there is only
                                // printed, so verification still completes.
                                if (status) {
                                    try {
                                        val segEvent = Properties()
                                        val eventProperties = Properties()
                                        eventProperties.put("Build Type", "production")
                                        eventProperties.put("Valid_phone_code", "yes")
                                        eventProperties.put("Version", ShareGApplication.version_2)
                                        eventProperties.put(
                                            "User_key",
                                            ShareGApplication.uniqueID
                                        )
                                        segEvent.put("Event Properties", eventProperties)
                                        segEvent.put("Event Description", "OTP Verified")
                                        segEvent.put("Screen Name", "Input Phone Code")
                                        UserInterface.addSegmentScreenProperties(
                                            "OTP Verified",
                                            segEvent
                                        )
                                        val params = mapOf(
                                            "screen_name" to
                                                    "OTP", "status" to "success"
                                        )
                                        ShareGApplication.logEvent("Account_Creation_Success", params)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    try {
                                        // setInitialUserProperties runs only for users not marked
                                        // as existing. The timer is cancelled after that call and
                                        // before the button is disabled.
                                        if (!isExist) {
                                            setInitialUserProperties()
                                        }
                                        cancelTimer()

                                        // Disabling the button stops only the tap path. The
                                        // OtpView completion listener is still attached.
                                        verifyViaSmsButton?.setClickable(false)
                                        verifyViaSmsButton?.setEnabled(false)
                                        PreferenceManager.getDefaultSharedPreferences(
                                            activity
                                        ).run {
                                            ShareGApplication.userPhNo = phNo
                                            edit().run {
                                                // is_phone_verified becomes true here. The entry
                                                // screen's status callback sets it back to false on
                                                // every response.
                                                putBoolean("is_phone_verified", true)
                                                apply()
                                            }

                                            UserInterface.showToast(activity, "Verified")
                                            if (!isExist) {
                                                try {
                                                    // userId is the number stored under PARSE_AUTH_PHONE
                                                    // by the entry screen, or N/A when an isError call
                                                    // has since removed it.
                                                    val userId = prf.getString(
                                                        Constants.PARSE_AUTH_PHONE,
                                                        "N/A"
                                                    )
                                                    val segEvent = Properties()
                                                    val eventProperties = Properties()
                                                    eventProperties.put("Build Type", "production")
                                                    eventProperties.put("Version", ShareGApplication.version_2)
                                                    eventProperties.put("User_key", ShareGApplication.uniqueID)
                                                    segEvent.put("Event Properties", eventProperties)
                                                    segEvent.put("Event Description", "Account Created")
                                                    segEvent.put("Screen Name", "Welcome Screen")
                                                    segEvent.put("UserID", userId)
                                                    UserInterface.addSegmentScreenProperties(
                                                        "Account Created",
                                                        segEvent
                                                    )
                                                } catch (e: Exception) {
                                                    e.printStackTrace()
                                                }
                                            }
                                            // Only the presence of isReferralCreditsAdded chooses
                                            // the branch. Without it, deviceStatus gets false and
                                            // an empty message, which later reach the next
                                            // screen's arguments.
                                            if (jobj.has("isReferralCreditsAdded"))
                                                // org.json optString gives "" when "description"
                                                // is absent, so deviceStatus is still called.
                                                deviceStatus(
                                                    jobj.getBoolean("isReferralCreditsAdded"),
                                                    jobj.optString("description")
                                                )
                                            else
                                                deviceStatus(false, "")
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                } else {
                                    // A false status records the failure event and
                                    // Account_Creation_Failure, then shows Verification Failed...
                                    // The button stays enabled and the timer keeps running, so
                                    // another code can be entered on the same screen.
                                    try {
                                        val segEvent = Properties()
                                        val eventProperties = Properties()
                                        eventProperties.put("Build Type", "production")
                                        eventProperties.put("Valid_phone_code", "no")
                                        eventProperties.put("Version", ShareGApplication.version_2)
                                        eventProperties.put(
                                            "User_key",
                                            ShareGApplication.uniqueID
                                        )
                                        segEvent.put("Event Properties", eventProperties)
                                        segEvent.put("Event Description", "OTP Verification Failed")
                                        segEvent.put("Screen Name", "Input Phone Code")
                                        UserInterface.addSegmentScreenProperties(
                                            "OTP Verification Failed",
                                            segEvent
                                        )
                                        val params = mapOf(
                                            "screen_name" to
                                                    "OTP", "status" to "failed"
                                        )
                                        ShareGApplication.logEvent("Account_Creation_Failure", params)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    try {
                                        val msg = "Verification Failed..."
                                        UserInterface.showSnack(msg, false, view, "", null)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                val msg = "Verification Failed..."
                                UserInterface.showSnack(msg, false, view, "", null)
                            }
                        } else {
                            // On the error path, an online device shows the server message and
                            // then records the failure analytics event, without the
                            // Account_Creation_Failure log. An offline device shows no_internet
                            // and records nothing.
                            if (ConnectionUtils.isConnectedToInternet(requireActivity())) {
                                UserInterface.showSnack(
                                    error!!.responseMessage,
                                    false,
                                    view,
                                    "",
                                    null
                                )
                                try {
                                    val segEvent = Properties()
                                    val eventProperties = Properties()
                                    eventProperties.put("Build Type", "production")
                                    eventProperties.put("Valid_phone_code", "no")
                                    eventProperties.put("Version", ShareGApplication.version_2)
                                    eventProperties.put(
                                        "User_key",
                                        ShareGApplication.uniqueID
                                    )
                                    segEvent.put("Event Properties", eventProperties)
                                    segEvent.put("Event Description", "OTP Verification Failed")
                                    segEvent.put("Screen Name", "Input Phone Code")
                                    UserInterface.addSegmentScreenProperties(
                                        "OTP Verification Failed",
                                        segEvent
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                UserInterface.showSnack(
                                    resources.getString(R.string.no_internet),
                                    false,
                                    view,
                                    "",
                                    null
                                )
                            }
                        }
                    }
                })
                mService.execute()
            }

            // Builds people properties from stored values, using N/A as the marker for a missing
            // value. Each key is added only when its value differs from N/A ignoring case, so a
            // stored n/a is skipped as well. The phone number is added twice, as Phone Number and
            // as UserID. Any exception, including one from addPeopleProperties, is only printed.
            private fun setInitialUserProperties() {
                try {
                    val prf = PreferenceManager.getDefaultSharedPreferences(activity)
                    val phone = prf.getString(Constants.PARSE_AUTH_PHONE, "N/A")

                    val branch_channel = prf.getString("branch_channel", "N/A")
                    val branch_campaign = prf.getString("branch_campaign", "N/A")
                    val branch_feature = prf.getString("branch_feature", "N/A")
                    val branch_tag = prf.getString("branch_Tags", "N/A")
                    val branch_utmTerm = prf.getString("branch_utm_term", "N/A")
                    val referralCode = prf.getString("branch_referral_code", "N/A")
                    val userAdProperties = JSONObject()
                    if (!phone.equals("N/A", ignoreCase = true)) {
                        userAdProperties.put("Phone Number", phone)
                    }
                    if (!branch_channel.equals("N/A", ignoreCase = true)) {
                        userAdProperties.put("Initial UTM Source (utm_source)", branch_channel)
                    }
                    if (!branch_campaign.equals("N/A", ignoreCase = true)) {
                        userAdProperties.put("Initial UTM Campaign (utm_campaign)", branch_campaign)
                    }
                    if (!branch_feature.equals("N/A", ignoreCase = true)) {
                        userAdProperties.put("Initial UTM Medium (utm_medium)", branch_feature)
                    }
                    if (!branch_utmTerm.equals("N/A", ignoreCase = true)) {
                        userAdProperties.put("Initial UTM Term (utm_term)", branch_utmTerm)
                    }
                    if (!branch_tag.equals("N/A", ignoreCase = true)) {
                        userAdProperties.put("Tags", branch_tag)
                    }
                    if (!referralCode.equals("N/A", ignoreCase = true)) {
                        userAdProperties.put("Referral Code", referralCode)
                    }
                    if (!phone.equals("N/A", ignoreCase = true)) {
                        userAdProperties.put("UserID", phone)
                    }
                    // When getLocalIpAddress returns null, org.json's put removes the key, so the
                    // properties carry no IP entry rather than a null one.
                    userAdProperties.put("Account Creation IP address", getLocalIpAddress())
                    UserInterface.addPeopleProperties(userAdProperties)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Walks the network interfaces and their addresses in enumeration order. It returns
            // the first IPv4 address that is not loopback, as dotted text, and skips IPv6
            // addresses. It returns null when no such address exists or when reading the
            // interfaces raises SocketException.
            private fun getLocalIpAddress(): String? {
                try {
                    val enInterfaces = NetworkInterface.getNetworkInterfaces()
                    while (enInterfaces.hasMoreElements()) {
                        val intf = enInterfaces.nextElement()
                        val enIpAddress = intf.inetAddresses
                        while (enIpAddress.hasMoreElements()) {
                            val inetAddress = enIpAddress.nextElement()
                            if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                                return inetAddress.getHostAddress()
                            }
                        }
                    }
                } catch (e: SocketException) {
                    e.printStackTrace()
                }
                return null
            }

            // Sends the same request as onOTPSend, but first logs the resend click. On success it
            // records a user event, restarts the 30 second timer, shows a toast with the number,
            // increments the sent count and refreshes the attempts label. A failure shows the
            // server message, or an empty string, whether or not the device is online.
            private fun onOTPReSend() {
                UserInterface.showProgress("Sending Code", activity)
                try {
                    val segEvent = Properties()
                    val eventProperties = Properties()
                    eventProperties.put("Build Type", "production")
                    eventProperties.put("Version", ShareGApplication.version_2)
                    eventProperties.put("User_key", ShareGApplication.uniqueID)
                    segEvent.put("Event Properties", eventProperties)
                    segEvent.put("Event Description", "Resend OTP Clicked")
                    segEvent.put("Screen Name", "Input Phone Code")
                    UserInterface.addSegmentScreenProperties(
                        "Resend OTP Clicked",
                        segEvent
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("phoneNumber", phNo)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val body: RequestBody? = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    jsonObject.toString()
                )
                val mService = NetWorkTasOpenAPIViewModelFactory(
                    "devices/send_otp",
                    activity,
                    body,
                    NetworkTaskOpenAPI.POST, true
                ).newTask()
                mService.setCallbackListener(object : CallBackListener {
                    override fun callback(
                        response: String?,
                        error: ServerError?
                    ) {
                        Log.d(
                            "OTP_SCREEN",
                            "callback: response: " + response + ", error: " + (error?.responseMessage)
                        )
                        if (context == null) {
                            return
                        }
                        UserInterface.hideProgress(activity)
                        if (response != null && error == null) {
                            try {
                                UserInterface.addUserEventsProperty(
                                    activity,
                                    "Get Started",
                                    "Resent code to",
                                    phNo
                                )
                                val ms = 30000.toLong()
                                startTimer(ms)
                                UserInterface.showToast(activity, "Code Resent to\n$phNo")
                            } catch (e: Exception) {
                                e.printStackTrace()
                                val msg = "Verification Failed..."
                                UserInterface.showSnack(msg, false, view, "", null)
                            }

                            // The count goes up even when the timer or the toast above threw,
                            // because this call sits outside that try block.
                            ShareGApplication.addOTPSentCount(requireContext())
                            try {
                                val preferences =
                                    PreferenceManager.getDefaultSharedPreferences(context)
                                val previousOTPSentTime =
                                    preferences.getLong("last_otp_sent", 0)
                                // This check reads the count after the increment. A count of at
                                // least four inside the window hides the label. Otherwise counts
                                // 1, 2 and 3 show 3, 2 and 1 attempts left, which is four minus
                                // the count, and any other count hides the label.
                                if (!UserInterface.isAvailableToSendOTP(previousOTPSentTime) && ShareGApplication.getOTPSentCount(
                                        requireContext()
                                    ) >= 4
                                ) {
                                    tvAttempt!!.visibility = View.GONE
                                } else {
                                    if (ShareGApplication.getOTPSentCount(requireContext()) == 1) {
                                        tvAttempt!!.visibility = View.VISIBLE
                                        tvAttempt!!.text = "3 attempts left"
                                    } else if (ShareGApplication.getOTPSentCount(requireContext()) == 2) {
                                        tvAttempt!!.visibility = View.VISIBLE
                                        tvAttempt!!.text = "2 attempts left"
                                    } else if (ShareGApplication.getOTPSentCount(requireContext()) == 3) {
                                        tvAttempt!!.visibility = View.VISIBLE
                                        tvAttempt!!.text = "1 attempt left"
                                    } else {
                                        tvAttempt!!.visibility = View.GONE
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            UserInterface.showSnack(
                                if (error == null || error.responseMessage == null) "" else error.responseMessage,
                                false,
                                view,
                                "",
                                null
                            )
                        }
                    }
                })
                mService.execute()
            }

            /* Device status request */
            private val deviceInfo: RequestBody?
                private get() {
                    try {
                        val telephonyManager: TelephonyManager = activity
                            ?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                        val currentNetworkProviderName = telephonyManager.networkOperatorName
                        val jsonObject = JSONObject()
                        try {
                            jsonObject.put("carrier", currentNetworkProviderName)
                            jsonObject.put("model", Build.MODEL)
                            jsonObject.put("manufacturer", Build.MANUFACTURER)
                            jsonObject.put("version", Build.VERSION.RELEASE)
                            jsonObject.put("currentAppVersionUsed", ShareGApplication.appVersion)
                            jsonObject.put("os", "Android")
                            // getCurrentInstallation needs Parse to be initialised. A failure here
                            // is not a JSONException, so it skips the inner catch and reaches the
                            // outer one, and the whole body becomes null.
                            jsonObject.put(
                                "installationId",
                                ParseInstallation.getCurrentInstallation().installationId
                            )
                            jsonObject.put("isInAppPurchase", true)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        Log.d("OS Details", jsonObject.toString())
                        return RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"),
                            jsonObject.toString()
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return null
                }

            // Runs only when a PARSE_AUTH_TOKEN is stored. Without one it returns with no request,
            // no message and no navigation. Otherwise it posts deviceInfo to devices/status, and
            // deviceInfo is read once, when the task is created.
            private fun deviceStatus(showReferralCreation: Boolean, message: String) {
                val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
                val parseToken = preferences.getString(Constants.PARSE_AUTH_TOKEN, null)
                if (parseToken != null) {
                    val mService = NetWorkTasOpenAPIViewModelFactory(
                        "devices/status",
                        activity,
                        deviceInfo,
                        NetworkTaskOpenAPI.POST, true
                    ).newTask()
                    mService.setCallbackListener(object : CallBackListener {
                        override fun callback(
                            response: String?,
                            error: ServerError?
                        ) {
                            // A responseCode of 401 or 402 ends the session: an alert shows the
                            // server message, and its button finishes the activity. Any other
                            // failure, including a null body with no error, shows a snack whose
                            // action calls deviceStatus again with the same arguments, which
                            // rebuilds deviceInfo. The action label depends on Constants.isChines.
                            if (error != null || response == null) {
                                if (error != null && (error.responseCode == 401 || error.responseCode == 402)) {
                                    UserInterface.hideProgress(activity)
                                    UserInterface.showOKTitleAlert(
                                        activity,
                                        "Alert",
                                        error.responseMessage,
                                        true,
                                        { dialog: DialogInterface?, which: Int ->
                                            if (activity != null) {
                                                activity!!.finish()
                                            }
                                        })
                                } else {
                                    UserInterface.hideProgress(activity)
                                    // responseMessage is null when the failure was a null body
                                    // without an error object.
                                    val responseMessage = error?.responseMessage
                                    UserInterface.showSnack(
                                        responseMessage,
                                        true,
                                        view,
                                        if (Constants.isChines) "\u91cd\u8bd5" else "RETRY",
                                        { deviceStatus(showReferralCreation, message) })
                                }
                            } else {
                                // A successful body is passed on with the referral flag and
                                // message that onOTPVerify received, unchanged.
                                handleDeviceResponse(response, showReferralCreation, message)
                            }
                        }
                    })
                    mService.execute()
                }
            }

            // Parses DeviceResponse and then applies it in separate try blocks. A missing field in
            // one group, such as a null config meeting !!, abandons only the rest of that group,
            // and later groups still run. Only a parse failure or a failure in addAliasAndIdentify
            // stops the method before navigation, and both hide the progress first.
            fun handleDeviceResponse(
                response: String?,
                isReferralCreditsAdded: Boolean,
                message: String
            ) {
                val devicesResponse: DeviceResponse
                val prf: SharedPreferences
                try {
                    devicesResponse = GsonUtils.getInstance().fromJson(response, DeviceResponse::class.java)
                    prf = PreferenceManager.getDefaultSharedPreferences(activity)
                } catch (e: Exception) {
                    UserInterface.hideProgress(activity)
                    e.printStackTrace()
                    return
                }

                try {
                    // Preferences are written before any config field is read, so phone and the
                    // two tokens are saved even when config is null. A null lteEnableUser is
                    // stored as false.
                    prf.edit().run {
                        val token = devicesResponse.authToken
                        val userName = devicesResponse.registeredNumber
                        val apiToken = devicesResponse.jwtToken
                        putString("phone", userName)
                        putString("jwt_api_token", apiToken)
                        putString("jwt_auth_token", token)
                        val isLTEUser = devicesResponse.lteEnableUser
                        putBoolean("user_available_lte_pack", isLTEUser ?: false)
                        apply()
                    }

                    // The config!! here means a null config throws at this first assignment. None
                    // of the assignments after it in this block then run, including faqURL and
                    // cryptopayInstructions, which would have accepted null.
                    ShareGApplication.earnPercentage = devicesResponse.config!!.earnPercentage
                    ShareGApplication.minStakeAmount = devicesResponse.config!!.minStakeAmount
                    ShareGApplication.whatIsBonusReward = devicesResponse.config!!.whatIsBonusRewards
                    ShareGApplication.faqURL = devicesResponse.config?.faqURL
                    ShareGApplication.deviceCredits = devicesResponse.wifiTokenBalance
                    ShareGApplication.esimTerms = devicesResponse.config?.esimTerms
                    ShareGApplication.esimFAQ = devicesResponse.config?.esimFAQ
                    // Missing values fall back to 0 for decimal and an empty whatsNew list. The
                    // two payment flags and the instructions stay nullable.
                    ShareGApplication.decimal = devicesResponse.config?.decimal ?: 0
                    ShareGApplication.whatsNew = devicesResponse.config?.whatsNew ?: emptyList()
                    ShareGApplication.cryptoPayEnable = devicesResponse.config?.paymentOptions?.circle_android
                    ShareGApplication.stripeEnable = devicesResponse.config?.paymentOptions?.stripe_android
                    ShareGApplication.cryptopayInstructions = devicesResponse.config?.cryptopayInstructions
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    // Every config read in this group uses ?., so the group runs to its end even
                    // without a config. walletAddress comes from the response itself, not from
                    // config.
                    ShareGApplication.dAppURL = devicesResponse.config?.dAppURL
                    ShareGApplication.polkadotWalletAddress = devicesResponse.walletAddress
                    ShareGApplication.dAppGiftURL = devicesResponse.config?.dAppGiftURL
                    ShareGApplication.eSimConfigURL = devicesResponse.config?.eSimConfigURL

                    // Both links fall back to the same default help article when config or the
                    // field is missing.
                    ShareGApplication.reSaleTermsURL = devicesResponse.config?.reSaleTermsURL
                        ?: "https://support.vendor.example/hc/en-us/articles/12596333196695"
                    ShareGApplication.newPackLearnMoreURL = devicesResponse.config?.newPackLearnMoreURL
                        ?: "https://support.vendor.example/hc/en-us/articles/12596333196695"

                    ShareGApplication.defaultProvider = devicesResponse.config?.defaultProvider
                    ShareGApplication.topUpSupportProvider =
                        devicesResponse.config?.topUpSupportProvider ?: ArrayList()
                    ShareGApplication.reSaleProvider =
                        devicesResponse.config?.reSaleProvider ?: ArrayList()
                    // A missing maximumReSaleCount is treated as 1.
                    ShareGApplication.maximumReSaleCount =
                        devicesResponse?.config?.maximumReSaleCount ?: 1
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    // The encryption values are passed on as received, even when they are null.
                    // The portal URL and the three buy-credit tab titles are set only when a
                    // config exists, with webPortalEnable defaulting to false.
                    ShareGApplication.setEncryptionKeyDatas(
                        devicesResponse.cipherAlgoEncrypt,
                        devicesResponse.bufferKey,
                        devicesResponse.encryptionKey
                    )
                    if (devicesResponse.config != null) {
                        ShareGApplication.setPortalUrl(
                            devicesResponse.config!!.webPortal,
                            devicesResponse.config?.webPortalEnable ?: false
                        )
                        ShareGApplication.setBuyCreditsTitle(
                            devicesResponse.config!!.buyWifiTokenFirstTabName,
                            devicesResponse.config!!.buyWifiTokenSecondTabName,
                            devicesResponse.config!!.buyWifiTokenThirdTabName
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    // This group runs only when a config exists. wifiTokenSubscribed and email
                    // come from the response itself, yet they are also left unchanged when config
                    // is missing.
                    if (devicesResponse.config != null) {
                        ShareGApplication.cardLimit = devicesResponse.config!!.cardLimit
                        ShareGApplication.inAppPurchaseIsShow =
                            devicesResponse.config?.androidIAP ?: false
                        ShareGApplication.facebookLink = devicesResponse.config?.facebookLink ?: ""
                        ShareGApplication.activeSubscription =
                            devicesResponse.wifiTokenSubscribed ?: false
                        ShareGApplication.eMailId = devicesResponse.email
                        ShareGApplication.creditsInfo = devicesResponse.config?.creditsInfo ?: ""
                        ShareGApplication.rewardsInfo = devicesResponse.config?.rewardsInfo ?: ""
                        ShareGApplication.myPageInfo = devicesResponse.config?.myPageInfo ?: ""
                        ShareGApplication.earnPageInfo = devicesResponse.config?.earnPageInfo ?: ""
                        ShareGApplication.giantFreeInfo = devicesResponse.config?.giantFreeInfo ?: ""
                        ShareGApplication.totalStakedInfo =
                            devicesResponse.config?.totalStakedInfo ?: ""
                        ShareGApplication.totalEarnedInfo =
                            devicesResponse.config?.totalEarnedInfo ?: ""
                        ShareGApplication.stakeInfo = devicesResponse.config?.stakeInfo ?: ""
                        ShareGApplication.unStakeInfo = devicesResponse.config?.unStakeInfo ?: ""
                        ShareGApplication.referralInfoLink = devicesResponse.config?.referralInfoLink ?: ""
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    // availableWifiToken keeps its previous value when the response has none.
                    if (devicesResponse.wifiToken != null)
                        ShareGApplication.availableWifiToken = devicesResponse.wifiToken!!
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // With a null config, the first !! throws, so prepaidPlanTitle and the rule and
                // support email setters are all skipped together.
                try {
                    ShareGApplication.prepaidPlanTitle = devicesResponse.config!!.prePaidPlanTitle
                    ShareGApplication.setMelrerenRule(
                        devicesResponse.config!!.termsOfServiceURL,
                        devicesResponse.config!!.privacyPolicyURL
                    )
                    ShareGApplication.setSupportEmailId(
                        devicesResponse.config!!.supportEmailId,
                        activity
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    // The two string fields are set before the config!! for
                    // esimSupportedAndroidModel. With no config they become empty strings, and the
                    // model list keeps its previous value.
                    ShareGApplication.eSIMSetupGuide = devicesResponse.config?.eSIMSetupGuide ?: ""
                    ShareGApplication.checkSupportedDevice =
                        devicesResponse.config?.checkSupportedDevice ?: ""
                    ShareGApplication.esimSupportedAndroidModel =
                        devicesResponse.config!!.esimSupportedAndroidModel
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    // This is the only failure after parsing that stops navigation: the progress
                    // is hidden and no next screen is loaded.
                    UserInterface.addAliasAndIdentify(activity)
                } catch (e: Exception) {
                    UserInterface.hideProgress(activity)
                    e.printStackTrace()
                    return
                }
                try {
                    // Statuses 101 and 102 use the same banner rule. A registered device with an
                    // email that is non-empty and not N/A hides the banner, and one with an empty
                    // or N/A email shows it. A registered device with a null email leaves the flag
                    // unchanged, and an unregistered device hides it. Any other status leaves the
                    // flag as it was.
                    if (devicesResponse.deviceStatus != null) {
                        if (devicesResponse.deviceStatus == 101) {
                            if (devicesResponse.isRegistered == true) {
                                if (devicesResponse.email != null) {
                                    if (!devicesResponse.email!!
                                            .isEmpty() && devicesResponse.email != "N/A"
                                    ) {
                                        ShareGApplication.isEmailBannerDisplay = false
                                    } else {
                                        ShareGApplication.isEmailBannerDisplay = true
                                    }
                                }
                            } else {
                                ShareGApplication.isEmailBannerDisplay = false
                            }
                        } else if (devicesResponse.deviceStatus == 102) {
                            if (devicesResponse.isRegistered == true) {
                                if (devicesResponse.email != null) {
                                    if (!devicesResponse.email!!
                                            .isEmpty() && devicesResponse.email != "N/A"
                                    ) {
                                        ShareGApplication.isEmailBannerDisplay = false
                                    } else {
                                        ShareGApplication.isEmailBannerDisplay = true
                                    }
                                }
                            } else {
                                ShareGApplication.isEmailBannerDisplay = false
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    // Navigation runs only after every group above has assigned its fields. A
                    // failure inside it hides the progress.
                    onLoadGoingScreen(devicesResponse, isReferralCreditsAdded, message)
                } catch (e: Exception) {
                    UserInterface.hideProgress(activity)
                    e.printStackTrace()
                }
            }

            /* Login handling: loads the next screen for the device status */
            private fun onLoadGoingScreen(
                devicesResponse: DeviceResponse?,
                isReferralCreditsAdded: Boolean,
                message: String?
            ) {
                // Only deviceStatus 102 moves on. A status of 101, or any other value, returns
                // with the user still on the code screen and the progress already hidden by the
                // earlier callback.
                try {
                    if (devicesResponse!!.deviceStatus == 102) {
                        onLoadScreen(devicesResponse, isReferralCreditsAdded, message)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // There are two outcomes. A missing or unregistered response clears the stored token
            // and unique_id and opens registration with the server's registeredNumber. A
            // registered response replaces the container with UI.getInstance(0, false, the
            // referral flag, message). Both commit with state loss allowed through
            // ShareGApplication.childFragmentManager, and a null manager skips navigation without
            // any message.
            private fun onLoadScreen(
                devicesResponse: DeviceResponse?,
                isReferralCreditsAdded: Boolean,
                message: String?
            ) {
                try {
                    // A detached fragment returns here, before any preference write or
                    // transaction.
                    if (activity == null) return
                    if (devicesResponse == null || devicesResponse.isRegistered != true) {
                        val editor = PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        editor.putString(Constants.PARSE_AUTH_TOKEN, null)
                        editor.putString("unique_id", null)
                        editor.apply()
                        val transaction =
                            (requireActivity().application as ShareGApplication).childFragmentManager?.beginTransaction()
                        transaction?.replace(
                            R.id.shareg_main_container,
                            Registration.getRegisterMain(devicesResponse?.registeredNumber)
                        )?.commitAllowingStateLoss()
                        return
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    return
                }
                try {
                    val transaction =
                        (requireActivity().application as ShareGApplication).childFragmentManager?.beginTransaction()
                    transaction?.replace(
                        R.id.shareg_main_container,
                        UI.getInstance(
                            0,
                            false,
                            isReferralCreditsAdded,
                            message
                        )
                    )?.commitAllowingStateLoss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }
}
