package co.quadano.sdk.ui.fragments

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.CountDownTimer
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTasOpenAPIViewModelFactory
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.ServerError
import co.quadano.sdk.utils.UserInterface
import com.hbb20.CountryCodePicker
import com.mukesh.OtpView
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.RequestBody
import org.json.JSONObject

// OTP screen for the forgot-password flow: it sends and verifies codes,
// resends them, and runs the countdown timer.
object Registration {

    class Singleton{

        /**
         * Keeps its inflated view in viewVal across onCreateView calls, so the first-load work
         * below runs once per fragment instance and not each time the view is rebuilt.
         */
        class forgotPassOtp : Fragment() { //forgot_password_otpenter
            private var otpView: OtpView ?= null
            private var btnSubmit: ImageView ?= null
            private var ivBack: ImageView ?= null
            private var tvPhone: TextView ?= null
            private var ccpLoadFullNumber: CountryCodePicker ?= null
            var countDown: TextView ?= null
            private var viewVal: View ?= null
            private var cTimer: CountDownTimer? = null

            var isLoad: Boolean = false
            private var parseAuthPhone: String?= null
            private var contextVal: Context ?= null
            private var countryCode: String? = null

            override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)

            }


            override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
                // isLoad is true only on first inflation. When the view is reused, for example on
                // return from the back stack, no new code is sent and the timer is not restarted.
                if(viewVal == null) {
                    viewVal = inflater.inflate(R.layout.forgot_password_otpenter, container, false)
                    isLoad = true
                }else{
                    isLoad = false
                }
                // The callbacks below return early while this is null, so responses that arrive
                // before the first onCreateView are dropped.
                contextVal = activity?.applicationContext



                otpView = viewVal?.findViewById(R.id.otp_view) as OtpView?
                btnSubmit = viewVal?.findViewById(R.id.button_submit) as ImageView?
                countDown = viewVal?.findViewById(R.id.count_down) as TextView?
                tvPhone = viewVal?.findViewById(R.id.textView_phone) as TextView?
                ccpLoadFullNumber = viewVal?.findViewById(R.id.ccp_loadFullNumber) as CountryCodePicker?

                val sharedPref: SharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(activity)
                // An empty string stands in when no phone is stored, and that empty value is what
                // gets sent and shown.
                parseAuthPhone = sharedPref.getString(Constants.PARSE_AUTH_PHONE, "")
                tvPhone?.text = parseAuthPhone

                ivBack = viewVal?.findViewById(R.id.iv_back) as ImageView?
                ivBack?.setOnClickListener {
                    activity?.onBackPressed()
                }

                if(isLoad){
                    isLoad = false
                    // setFullNumber must run first: the picker derives the selected country code
                    // from the stored full number.
                    ccpLoadFullNumber?.setFullNumber(parseAuthPhone)
                    countryCode = ccpLoadFullNumber?.selectedCountryCode
                    onOTPSend(parseAuthPhone, countryCode)
                    // A 60 s window before resend is allowed, with ticks every second.
                    startTimer(60000)

                }

                btnSubmit?.setOnClickListener {
                    // The submit button and the completion listener share this same validate, trim
                    // and verify path.
                    if (UserInterface.validCharacter(otpView?.text.toString())) {
                        var variableANSWER:String = otpView?.text.toString()

                        //Remove Extra Space Left and Right

                        var i = 0
                        var len = variableANSWER.length - 1
                        var y = false
                        while (i <= len) {
                            val c: Char = if (!y) variableANSWER[i] else variableANSWER[len]
                            val a = c <= ' '
                            if (!y) {
                                if (!a) y = true else i++
                            } else {
                                if (!a) break
                                len--
                            }
                        }
                        variableANSWER = variableANSWER.subSequence(i, len + 1).toString()
                        //Remove Extra Space Left and Right
                        onOTPVerify(variableANSWER, countryCode, parseAuthPhone)
                    }
                }
                otpView?.setOtpCompletionListener{
                    if (UserInterface.validCharacter(otpView?.text.toString())) {
                        var variableANSWER:String = otpView?.text.toString()

                        //Remove Extra Space Left and Right

                        var i = 0
                        var len = variableANSWER.length - 1
                        var y = false
                        while (i <= len) {
                            val c: Char = if (!y) variableANSWER[i] else variableANSWER[len]
                            val a = c <= ' '
                            if (!y) {
                                if (!a) y = true else i++
                            } else {
                                if (!a) break
                                len--
                            }
                        }
                        variableANSWER = variableANSWER.subSequence(i, len + 1).toString()
                        //Remove Extra Space Left and Right
                        onOTPVerify(variableANSWER, countryCode, parseAuthPhone)
                    }
                }
                // Resend is clickable only once the timer finishes. onTick keeps it disabled.
                countDown?.setOnClickListener {
                    onOTPReSend()
                }

                // Tapping the background dismisses the soft keyboard.
                viewVal?.setOnClickListener {
                    UserInterface.hideKeyboard(activity, it)
                }

                return viewVal
            }

            /**
             * Success only clears the progress. Failure offers a RETRY snack that re-sends with
             * the same number.
             */
            private fun onOTPSend(numberToVerify:String?, countryCode:String?) {
                UserInterface.showProgress("Sending Code", activity)
                val json = JSONObject()
                try {
                    json.put("phoneNumber", numberToVerify)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    json.toString()
                )
                val mainActivityUrl = "devices/send_otp"
                val netWorkTaskOpenAPI = NetWorkTasOpenAPIViewModelFactory(mainActivityUrl, activity, body, 2, true)
                    .newTask()
                netWorkTaskOpenAPI.setCallbackListener(object : CallBackListener {
                    override fun callback(response: String?, error: ServerError?) {
                        // Skips all UI work, including hiding the progress, when no context was
                        // captured.
                        if (contextVal == null) {
                            return
                        }

                        UserInterface.hideProgress(activity)

                        if (response == null || error != null) {
                            UserInterface.Companion.showSnack(
                                error?.responseMessage ?: "",
                                true,
                                view,
                                "RETRY"
                            ) {
                                // A 401 sends the user back to the splash screen instead of
                                // retrying.
                                if (error != null && error.responseCode == 401) {
                                    val transaction: FragmentTransaction? = (this@forgotPassOtp.requireActivity().application as ShareGApplication)
                                        .childFragmentManager?.beginTransaction()
                                    transaction?.replace(
                                        R.id.shareg_main_container,
                                        Splash.getInstance(1)
                                    )?.commitAllowingStateLoss()
                                } else {
                                    onOTPSend(numberToVerify, countryCode)
                                }

                            }
                            return
                        }
                    }

                })
                netWorkTaskOpenAPI.execute()
            }

            /**
             * countryCode is not put in the request body. It is only carried through to the retry
             * call.
             */
            private fun onOTPVerify(
                code: String?,
                countryCode: String?,
                phoneNO: String?
            ) {
                UserInterface.showProgress("Verifying", activity)
                val json = JSONObject()
                try {
                    json.put("phoneNumber", phoneNO)
                    json.put("code", code)
                    json.put("isRegisteredDevice", true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    json.toString()
                )
                val mainActivityUrl = "devices/verify_otp"
                val netWorkTaskOpenAPI = NetWorkTasOpenAPIViewModelFactory(mainActivityUrl, activity, body, 2, true)
                    .newTask()
                netWorkTaskOpenAPI.setCallbackListener(object : CallBackListener {
                    override fun callback(response: String?, error: ServerError?) {
                        if (contextVal == null) {
                            return
                        }
                        UserInterface.hideProgress(activity)
                        if (response != null && error == null) {
                            try {
                                val obj = JSONObject(response)
                                // A missing "status" throws and lands in the outer catch, which
                                // shows the failure snack.
                                val status = obj.getBoolean("status")
                                if (status) {
                                    try {
                                        UserInterface.showToast(activity, "Verified")
                                        UserInterface.hideKeyboard(activity, otpView)
                                        // Stops the countdown so its ticks no longer update this
                                        // screen once it is replaced.
                                        cancelTimer()

                                        (requireActivity().application as ShareGApplication).childFragmentManager?.beginTransaction()?.replace(R.id.shareg_main_container, getForgotPassword(otpView?.text.toString().trim { it <= ' ' }.toInt()))?.addToBackStack("forgot")?.commitAllowingStateLoss()

                                        // Cleared only after the code was read for the next
                                        // screen. Reversing these steps would pass an empty string
                                        // to toInt().
                                        otpView?.setText("")
                                    } catch (ex: Exception) {
                                        ex.printStackTrace()
                                    }
                                } else {
                                    UserInterface.Companion.showSnack(
                                        "Verification Failed...",
                                        false,
                                        view,
                                        "",
                                        null
                                    )
                                }
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                                // A malformed response body shows the same failure snack as a
                                // false status.
                                UserInterface.Companion.showSnack(
                                    "Verification Failed...",
                                    false,
                                    view,
                                    "",
                                    null
                                )
                            }
                        } else {
                            // This branch is reached when either the response is null or an error
                            // is set.
                            UserInterface.Companion.showSnack(
                                error!!.responseMessage,
                                true,
                                view,
                                "RETRY"
                            ) {
                                // A 401 routes to the splash screen. Any other error retries with
                                // the same code and number.
                                if (error.responseCode == 401) {

                                    (requireActivity().application as ShareGApplication).childFragmentManager?.beginTransaction()?.replace(R.id.shareg_main_container, Splash.getInstance(1))?.commitAllowingStateLoss()

                                } else {
                                    onOTPVerify(code, countryCode, phoneNO)
                                }
                            }
                        }
                    }
                })
                netWorkTaskOpenAPI.execute()
            }

            /**
             * Unlike onOTPSend, this reads the number from parseAuthPhone and restarts the
             * countdown on success.
             */
            private fun onOTPReSend() {
                UserInterface.showProgress("Sending Code", activity)
                val json = JSONObject()
                try {
                    json.put("phoneNumber", parseAuthPhone)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    json.toString()
                )
                val mainActivityUrl = "devices/send_otp"
                val netWorkTaskOpenAPI = NetWorkTasOpenAPIViewModelFactory(mainActivityUrl, activity, body, 2, true)
                    .newTask()
                netWorkTaskOpenAPI.setCallbackListener(object : CallBackListener {
                    override fun callback(response: String?, error: ServerError?) {
                        if (contextVal == null) {
                            return
                        }
                        UserInterface.hideProgress(activity)
                        if (response != null && error == null) {
                            try {
                                // If logging, the timer or the toast throws, the user sees the
                                // failure snack.
                                UserInterface.addUserEventsProperty(activity, "Forgot Password", "Resent code to", parseAuthPhone)
                                startTimer(60000)
                                UserInterface.showToast(activity, "Code Resent to\n" + parseAuthPhone)
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                                UserInterface.Companion.showSnack(
                                    "Verification Failed...",
                                    false,
                                    view,
                                    "",
                                    null
                                )
                            }
                        } else {
                            UserInterface.Companion.showSnack(
                                error!!.responseMessage,
                                true,
                                view,
                                "RETRY"
                            ) {
                                if (error.responseCode == 401) {
                                    (requireActivity().application as ShareGApplication).childFragmentManager?.beginTransaction()?.replace(R.id.shareg_main_container, Splash.getInstance(1))?.commitAllowingStateLoss()
                                } else {
                                    onOTPReSend()
                                }

                            }
                        }
                    }
                })
                netWorkTaskOpenAPI.execute()
            }


            private fun startTimer(totalMilliSec:Long) {
                // The tick interval is 1000 ms, so the label counts whole seconds.
                cTimer = object : CountDownTimer(totalMilliSec, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Resend stays disabled while the countdown runs
                        countDown?.isClickable = false
                        // Integer division truncates, so 59400 ms remaining shows "59".
                        countDown?.text = (millisUntilFinished / 1000).toString()
                    }

                    override fun onFinish() {
                        countDown?.isClickable = true
                        countDown?.text = "Resend Code"
                    }
                }
                cTimer?.start()
            }

            private fun cancelTimer() {
                if(cTimer!=null)
                    cTimer?.cancel()
            }

            override fun onDestroy(){
                // Cancelled before teardown so pending ticks stop touching countDown after the
                // fragment is gone.
                cancelTimer()
                super.onDestroy()
            }

            override fun onPause() {
                super.onPause()
                // Dismisses any RETRY snack so its action cannot fire while the screen is not
                // shown.
                UserInterface.dismissSnack()
            }
            override fun onResume() {
                super.onResume()

            }
        }







    }
}
