/*
 * Picks the first screen of the SDK flow and swaps it into shareg_main_container through the
 * fragment's childFragmentManager. The choice comes from flags and tokens in the default
 * SharedPreferences and from up to two server calls. onResume starts onServiceLoad, which leads to
 * the walkthrough, phone entry, userValidation or getDeviceStatus. A devices/status reply goes
 * through handleDeviceResponse, which fills many static fields on ShareGApplication, and then
 * through onLoadGoingScreen and onLoadScreen. While the force-update dialog is showing, every path
 * stops, because each resume skips loading.
 */
package co.quadano.sdk.ui.fragments

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.telephony.TelephonyManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTasOpenAPIViewModelFactory
import co.quadano.sdk.network.NetworkTaskOpenAPI
import co.quadano.sdk.pojo.DeviceResponse
import co.quadano.sdk.utils.ConnectionUtils
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.GsonUtils
import co.quadano.sdk.utils.ServerError
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.UserRegisteredStatus
import com.parse.ParseInstallation
import com.parse.ParseUser
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.RequestBody
import org.json.JSONException
import org.json.JSONObject

/**
 * Holder whose getInstance builds the nested splash fragment.
 */
object Splash {

    /**
     * Returns a new splash fragment with tabIndex in its arguments. Fragment arguments are kept by
     * the framework when the fragment is recreated.
     */
    @JvmStatic fun getInstance(tabIndex: Int): Fragment
    {
        val splash = splash()
        // A failure while building the bundle is only logged, so the caller still gets the
        // fragment, without arguments.
        try
        {
            val bundle = Bundle()
            bundle.putInt("tabIndex", tabIndex)
            splash.arguments = bundle
        }
        catch (e: Exception) {
            e.printStackTrace()
        }

        return splash
    }

     /**
      * Routing fragment. It shows no content of its own, apart from the splash layout and an
      * optional blocking update dialog, and ends each path with a child fragment replace.
      */
     class splash : Fragment() {
        /**
         * The one update dialog this fragment creates. It is kept so that resumes and later
         * replies can check whether it is still on screen.
         */
        private var forceUpdateDialog: Dialog? = null
        /**
         * Limits the walkthrough replace in onServiceLoad to the first call on this instance.
         * Later resumes on the same path do nothing.
         */
        private var isCalled = false
        /**
         * Set true when a devices/status request starts and back to false once its callback runs
         * while the fragment is still attached.
         */
        private var isCalling: Boolean = false
        /**
         * Counts retries of devices/status after error code 1. It is never reset, so each instance
         * retries at most once.
         */
        private var retryCount = 0

        override fun onResume() {
            super.onResume()

            // While the force-update dialog shows, a resume leaves it open and does not reload.
            if (!isForceUpdateDialogShowing()) {
                // When offline nothing is loaded, and the next resume tries again.
                if (ConnectionUtils.isConnectedToInternet(requireActivity())) {
                    if (ConnectionUtils.isConnectedToInternet(requireActivity())) {
                        onServiceLoad()
                    }
                }
            }
        }

        /**
         * The check runs inside try, so any exception from the dialog state is logged and treated
         * as not showing.
         */
        private fun isForceUpdateDialogShowing(): Boolean {
            try {
                if (forceUpdateDialog != null) {
                    if (forceUpdateDialog!!.isShowing) {
                        return true
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return false
        }

        /**
         * Routes from stored state. If "run_first" is false or missing, the walkthrough shows.
         * With no saved phone, phone entry shows. With a missing token or an unverified phone, the
         * flow either resets desktop-export state or asks the server through userValidation.
         * Otherwise it fetches device status.
         */
        private fun onServiceLoad() {
            // Returns early when detached, because every branch below needs requireActivity, which
            // would throw.
            if (activity == null) {
                return
            }

            if (ConnectionUtils.isConnectedToInternet(requireActivity())) {
                // The default preferences file is the state this class shares with the screens it
                // opens. Keys written there steer the next pass through this method.
                val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
                val isFirstRun = preferences.getBoolean("run_first", false)
                if (!isFirstRun) {
                    Log.i("TAG", "Do some UI work")
                    // The isCalled guard makes a second resume on this path keep the walkthrough
                    // already placed instead of replacing it again.
                    if (activity != null && !isCalled) {
                        isCalled = true
                        // The first run casts the application to ShareGApplication and throws
                        // ClassCastException if it is another class. Inside the second run,
                        // childFragmentManager resolves to this fragment's manager, so the
                        // transaction is built and committed on it. commitAllowingStateLoss lets
                        // the replace go through even after the state has been saved.
                        requireActivity().application.run {
                            this as ShareGApplication
                        }.run {
                            childFragmentManager.run {
                                this?.beginTransaction()?.run {
                                    replace(R.id.shareg_main_container, WalkThroughFragment.newInstance())
                                }?.run {
                                    commitAllowingStateLoss()
                                }
                            }
                        }

                    }

                } else {
                    val mobNo = preferences.getString(Constants.PARSE_AUTH_PHONE, null)
                    val userToken = preferences.getString(Constants.PARSE_AUTH_TOKEN, null)
                    // The default is true here but false in userValidation. If the key is missing,
                    // this method treats the phone as verified, while userValidation treats it as
                    // unverified.
                    val isPhoneVerify = preferences.getBoolean("is_phone_verified", true)
                    val isExportEXISTUser = preferences.getString(Constants.DESKTOP_AUTH_TOKEN, null)
                    // Without a saved phone number, neither token matters and the user starts at
                    // phone entry.
                    if (mobNo == null) {
                        requireActivity().application.run {
                            this as ShareGApplication
                        }.run {
                            childFragmentManager.run {
                                this?.beginTransaction()?.run {
                                    replace(R.id.shareg_main_container, MainOTPVerification.mobileEnter)
                                }?.run {
                                    commitAllowingStateLoss()
                                }
                            }
                        }
                    } else if (userToken == null || !isPhoneVerify) {
                        // A stored desktop token on this path leads to clearing app data and
                        // starting over at phone entry, rather than asking the server.
                        if (isExportEXISTUser != null) {
                            requireActivity().application.run {
                                this as ShareGApplication
                            }.run {
                                this.clearApplicationData()
                            }

                            // Get a SharedPreferences editor to store preferences
                            val appSettingsPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
                            val setting_preferences =  appSettingsPreferences.edit()
                            setting_preferences.putBoolean("run_first",true)
                            setting_preferences.putBoolean("run_on_boarding_giant",true)
                            setting_preferences.putBoolean("is_phone_verified",false)
                            // commit writes synchronously, so the flags are stored before the
                            // replace below runs.
                            setting_preferences.commit()

                            requireActivity().application.run {
                                this as ShareGApplication
                            }.run {
                                childFragmentManager.run {
                                    this?.beginTransaction()?.run {
                                        replace(R.id.shareg_main_container, MainOTPVerification.mobileEnter)
                                    }?.run {
                                        commitAllowingStateLoss()
                                    }
                                }
                            }
                        } else {
                            userValidation()
                        }
                    } else if (isPhoneVerify || isExportEXISTUser != null) {
                        getDeviceStatus()
                    }
                }
            }
        }

        /**
         * Function to identify the user is exist or not
         */
        private fun userValidation() {

            val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
            val mobNo = preferences.getString(Constants.PARSE_AUTH_PHONE, null)
            val userToken = preferences.getString(Constants.PARSE_AUTH_TOKEN, null)
            val isPhoneVerify = preferences.getBoolean("is_phone_verified", false)
            val taskOpenAPI = NetWorkTasOpenAPIViewModelFactory("devices/verified_status", activity, null, NetworkTaskOpenAPI.GET, false).newTask()
            taskOpenAPI.setCallbackListener(object : CallBackListener {
                override fun callback(response: String?, error: ServerError?) {
                    Log.d("Splash", "callback:userValidation: error: ${error?.responseMessage}")
                    // If the fragment detached before the reply arrived, the reply is dropped
                    // without any navigation.
                    if (activity != null) {
                        UserInterface.hideProgress(activity)
                        if (response != null && error == null) {
                            try {
                                val userRegisteredStatus = GsonUtils.getInstance()!!.fromJson(response, UserRegisteredStatus::class.java)
                                // The destructuring is positional: the first, second and fourth
                                // components of UserRegisteredStatus become success, status and
                                // jwtToken, and the third is skipped. Reordering that class's
                                // constructor would silently change these values.
                                val (success, status, _, jwtToken) = userRegisteredStatus
                                // A reply with success false falls through, so nothing is stored
                                // and the current screen stays.
                                if (success) {
                                    val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
                                    val editor = preferences.edit()
                                    when (status) {
                                        // New user
                                        0 -> {
                                            editor.putBoolean("is_exist_user", false)
                                            editor.apply()
                                            // Example: token "t" saved and is_phone_verified false
                                            // means status 0 still goes to OTP entry for mobNo,
                                            // not to registration.
                                            if (userToken != null && !isPhoneVerify) {
                                                requireActivity().application.run {
                                                    this as ShareGApplication
                                                }.run {
                                                    childFragmentManager.run {
                                                        this?.beginTransaction()?.run {
                                                            replace(R.id.shareg_main_container, MainOTPVerification.getOTPEnter(mobNo))
                                                        }?.run {
                                                            commitAllowingStateLoss()
                                                        }
                                                    }
                                                }
                                            } else {
                                                requireActivity().application.run {
                                                    this as ShareGApplication
                                                }.run {
                                                    childFragmentManager.run {
                                                        this?.beginTransaction()?.run {
                                                            replace(R.id.shareg_main_container, Registration.getRegisterMain(mobNo))
                                                        }?.run {
                                                            commitAllowingStateLoss()
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // Existing user, the response carries a JWT token
                                        1 -> {
                                            // Only this branch stores the server's JWT, before
                                            // either screen opens. Status 0 and the other statuses
                                            // leave "jwt_api_token" unchanged.
                                            editor.putString("jwt_api_token", jwtToken)
                                            editor.putBoolean("is_exist_user", false)
                                            editor.apply()
                                            if (userToken != null && !isPhoneVerify) {
                                                requireActivity().application.run {
                                                    this as ShareGApplication
                                                }.run {
                                                    childFragmentManager.run {
                                                        this?.beginTransaction()?.run {
                                                            replace(R.id.shareg_main_container, MainOTPVerification.getOTPEnter(mobNo))
                                                        }?.run {
                                                            commitAllowingStateLoss()
                                                        }
                                                    }
                                                }
                                            } else {
                                                requireActivity().application.run {
                                                    this as ShareGApplication
                                                }.run {
                                                    childFragmentManager.run {
                                                        this?.beginTransaction()?.run {
                                                            replace(R.id.shareg_main_container, Registration.getEnterPassword(mobNo))
                                                        }?.run {
                                                            commitAllowingStateLoss()
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // Existing user
                                        else -> {
                                            // Every status other than 0 and 1 lands here,
                                            // including negative or unknown ones, and marks the
                                            // user as existing.
                                            editor.putBoolean("is_exist_user", true)
                                            editor.apply()
                                            if (userToken != null && !isPhoneVerify) {
                                                requireActivity().application.run {
                                                    this as ShareGApplication
                                                }.run {
                                                    childFragmentManager.run {
                                                        this?.beginTransaction()?.run {
                                                            replace(R.id.shareg_main_container, MainOTPVerification.getOTPEnter(mobNo))
                                                        }?.run {
                                                            commitAllowingStateLoss()
                                                        }
                                                    }
                                                }
                                            } else {
                                                requireActivity().application.run {
                                                    this as ShareGApplication
                                                }.run {
                                                    childFragmentManager.run {
                                                        this?.beginTransaction()?.run {
                                                            replace(R.id.shareg_main_container, Registration.getEnterExistUserPassword(mobNo))
                                                        }?.run {
                                                            commitAllowingStateLoss()
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        } else {
                            // Only a 401 or 402 whose message is exactly "Unauthorized" clears the
                            // stored tokens silently and runs onResume again, so onServiceLoad
                            // reroutes with the tokens gone. Any other message with those codes
                            // goes to the alert branch below.
                            if ((error!!.responseCode == 401 || error.responseCode == 402) && error.responseMessage == "Unauthorized") {
                                UserInterface.hideProgress(activity)
                                val editor = PreferenceManager.getDefaultSharedPreferences(activity).edit()
                                editor.putString(Constants.PARSE_AUTH_TOKEN, null)
                                editor.putString(Constants.DESKTOP_AUTH_TOKEN, null)
                                editor.putString(Constants.NEW_DEVICE_QR_CODE, null)
                                editor.apply()
                                onResume()

                            } else if (error.responseCode == 401 || error.responseCode == 402) {
                                UserInterface.hideProgress(activity)
                                // The tokens are cleared only after the user taps OK, and then the
                                // host activity finishes.
                                UserInterface.showOKTitleAlert(activity, "Alert", error.responseMessage, true) { dialog, id ->
                                    val editor = PreferenceManager.getDefaultSharedPreferences(activity).edit()
                                    editor.putString(Constants.PARSE_AUTH_TOKEN, null)
                                    editor.putString(Constants.DESKTOP_AUTH_TOKEN, null)
                                    editor.putString(Constants.NEW_DEVICE_QR_CODE, null)
                                    editor.apply()
                                    requireActivity().finish()
                                }
                            }
                        }
                    }
                }
            })

            taskOpenAPI.execute()
        }

        companion object {
            /**
             * Points at the most recently created splash view owner. onCreateView sets it, and it
             * keeps that instance until another splash replaces it.
             */
            var splashLaunch: splash? = null
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

            // Inflating with a null parent means the root's layout params from XML are not applied
            // against the container.
            val splashLaunchView = inflater.inflate(R.layout.splash, null)
            splashLaunch = this
            val activity = activity
            if (activity != null) {
                UserInterface.changeStatusBar(activity, R.color.white_black)
            }
            if (activity != null) {
                UserInterface.changeNavigationBar(activity, R.color.white_black)
            }

            // On API 21 and above, FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for
            // statusBarColor to take effect. The white set here overrides the color given just
            // above through changeStatusBar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = requireActivity().window

                // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

                // finally change the color
                window.statusBarColor = resources.getColor(R.color.white, null)
            }

            // Both action bar kinds are covered: the support bar for AppCompatActivity and the
            // framework bar for other activities.
            if (activity is AppCompatActivity) {
                if (activity.supportActionBar != null) {
                    activity.supportActionBar!!.hide()
                }
            } else if (activity is Activity) {
                if (requireActivity().actionBar != null) {
                    requireActivity().actionBar!!.hide()
                }
            }

            val editor = PreferenceManager.getDefaultSharedPreferences(activity).edit()
            editor.putBoolean(Constants.FIRST_OPEN_APP, true)
            // commit writes FIRST_OPEN_APP synchronously while the view is still being created.
            editor.commit()

            onCheckToResetSendOTP()

            return splashLaunchView
        }

        /**
         * Resets the sent-OTP count when another OTP may be sent
         */
        private fun onCheckToResetSendOTP() {
            try {
                val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                val isSendOTPDate = preferences.getLong("last_otp_sent", 0.toLong())
                if (UserInterface.isAvailableToSendOTP(isSendOTPDate)) {
                    ShareGApplication.resetOTPSentCount(context)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Posts the device description to devices/status and passes a successful reply to
         * handleDeviceResponse. Nothing is sent when no auth token is saved. Error handling tries
         * the checks in order: code 1 gets one retry, code 0 is ignored, then key or auth failures
         * clear the session before userValidation.
         */
        private fun getDeviceStatus() {
            isCalling = true
            val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
            val userToken = preferences.getString(Constants.PARSE_AUTH_TOKEN, null)
            if (userToken != null) {
                val taskOpenAPI = NetWorkTasOpenAPIViewModelFactory("devices/status", activity, getDeviceInfo(), NetworkTaskOpenAPI.POST, false).newTask()
                taskOpenAPI.setCallbackListener(object : CallBackListener {
                    override fun callback(response: String?, error: ServerError?) {
                        Log.d("Splash: ", "callback: error: ${error?.responseMessage}")
                        // The progress indicator is hidden before the attachment check, so it goes
                        // away even when the reply is then ignored.
                        UserInterface.hideProgress(activity)
                        if (activity != null) {
                            isCalling = false
                            if (error == null && response != null) {
                                handleDeviceResponse(response)
                            } else {
                                if (error?.responseCode == 1) {
                                    // Example: the first failure with code 1 raises retryCount
                                    // from 0 to 1 and sends the request again. A second code 1
                                    // failure takes the else branch.
                                    if (retryCount < 1) {
                                        retryCount++
                                        getDeviceStatus()
                                    } else {
                                        ConnectionUtils.isConnectedToInternet(requireActivity())
                                    }
                                } else if (error?.responseCode == 0) {

                                } else if (error?.responseMessage?.contains("Invalid Keys") == true || error?.responseCode == 401 || error?.responseCode == 402) {
                                    // An "Invalid Keys" message or a 401 or 402 clears the token
                                    // and unique_id and logs out the Parse user. userValidation
                                    // then reads the token as null, so its routing skips OTP
                                    // entry.
                                    val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
                                    val editor = preferences.edit()
                                    editor.putString(Constants.PARSE_AUTH_TOKEN, null)
                                    editor.putString("unique_id", null)
                                    editor.apply()
                                    ParseUser.logOut()
                                    userValidation()

                                } else if (error?.responseMessage?.contains("Invalid session token") == true) {
                                    // For an invalid session, nothing is cleared before asking the
                                    // server again, so userValidation still sees the saved token.
                                    userValidation()
                                } else {
                                    ConnectionUtils.isConnectedToInternet(requireActivity())
                                }
                            }
                        }
                    }

                })

                taskOpenAPI.execute()
            }
        }

        /**
         * Gets device information
         * @return Return device information body.
         */
        private fun getDeviceInfo(): RequestBody? {
            val jsonRequest: RequestBody
            return try {
                val manager = requireActivity().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                val carrier = manager.networkOperatorName

                val jsonObject = JSONObject()
                // A JSONException only stops the remaining puts. The fields added before it are
                // still sent.
                try {
                    jsonObject.put("carrier", carrier)
                    jsonObject.put("model", Build.MODEL)
                    jsonObject.put("manufacturer", Build.MANUFACTURER)
                    jsonObject.put("version", Build.VERSION.RELEASE)
                    jsonObject.put("currentAppVersionUsed", ShareGApplication.appVersion)
                    jsonObject.put("os", "Android")
                    jsonObject.put("installationId", ParseInstallation.getCurrentInstallation().installationId)
                    jsonObject.put("isInAppPurchase", true)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // Uses OkHttp's RequestBody.create with a JSON UTF-8 media type.
                jsonRequest = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())

                jsonRequest
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

        }

        /**
         * Parses the devices/status reply, stores tokens in preferences and copies config values
         * into ShareGApplication statics, then navigates through onLoadGoingScreen. Each group of
         * assignments has its own try, so an exception in one group skips only the rest of that
         * group. For example, a reply with no config makes the config!! at the top of the first
         * group throw, and that skips the whole group. The next group still sets dAppURL and the
         * other config values to null and uses the fallback defaults.
         */
        private fun handleDeviceResponse(response: String) {
            try {
                val devicesResponse = GsonUtils.getInstance()!!.fromJson<DeviceResponse>(response, DeviceResponse::class.java)
                Log.d("devicesResponse", "callback: response: isCryptoPayEnable: ${devicesResponse?.config?.isCryptoPayEnable}")
                Log.d("devicesResponse", "callback: response: paymentOptions: ${devicesResponse?.config?.paymentOptions}")
                Log.d("devicesResponse", "callback: response: stripe_android: ${devicesResponse?.config?.paymentOptions?.stripe_android}")
                Log.d("devicesResponse", "callback: response: circle_android: ${devicesResponse?.config?.paymentOptions?.circle_android}")
                Log.d("devicesResponse", "callback: response: coinbase_android: ${devicesResponse?.config?.paymentOptions?.coinbase_android}")

                try {
                    // When an update is required, the method returns before storing or navigating
                    // anything, even if the message is null and no dialog appears.
                    if (devicesResponse!!.appUpdateRequiredInAndroid == true) {
                        val msgValue = devicesResponse.msgInAndroid
                        if (msgValue != null) {
                            showForceUpdateDialog(msgValue)
                        }
                        return
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val editor = PreferenceManager.getDefaultSharedPreferences(activity).edit()

                val authToken = devicesResponse.authToken
                val regNo = devicesResponse.registeredNumber
                val jwtToken = devicesResponse.jwtToken

                editor.putString("phone", regNo)
                editor.putString("jwt_api_token", jwtToken)
                editor.putString("jwt_auth_token", authToken)
                val lteEnableUser = devicesResponse.lteEnableUser
                // A missing lteEnableUser is stored as false, so the preference always gets a
                // value.
                editor.putBoolean("user_available_lte_pack", lteEnableUser ?: false)
                editor.apply()
                try {
                    ShareGApplication.earnPercentage = devicesResponse.config!!.earnPercentage
                    ShareGApplication.minStakeAmount = devicesResponse.config!!.minStakeAmount
                    ShareGApplication.whatIsBonusReward = devicesResponse.config!!.whatIsBonusRewards
                    ShareGApplication.faqURL = devicesResponse.config!!.faqURL
                    ShareGApplication.deviceCredits = devicesResponse.wifiTokenBalance
                    ShareGApplication.esimTerms = devicesResponse.config?.esimTerms
                    ShareGApplication.esimFAQ = devicesResponse!!.config?.esimFAQ
                    ShareGApplication.decimal = devicesResponse?.config?.decimal ?: 0
                    ShareGApplication.whatsNew = devicesResponse?.config?.whatsNew ?: emptyList()
                    ShareGApplication.isCryptoPayEnable = devicesResponse?.config?.paymentOptions?.circle_android
                    ShareGApplication.isStripeEnable = devicesResponse?.config?.paymentOptions?.stripe_android
                    ShareGApplication.cryptopayInstructions = devicesResponse?.config?.cryptopayInstructions
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    ShareGApplication.dAppURL = devicesResponse.config?.dAppURL
                    ShareGApplication.polkadotWalletAddress = devicesResponse.walletAddress
                    ShareGApplication.dAppGiftURL = devicesResponse.config?.dAppGiftURL
                    ShareGApplication.eSimConfigURL = devicesResponse.config?.eSimConfigURL

                    try {
                        // Both URLs fall back to one fixed support article when config or the
                        // field is missing.
                        ShareGApplication.reSaleTermsURL = devicesResponse.config?.reSaleTermsURL
                                ?: "https://support.example/hc/en-us/articles/12596333196695"
                        ShareGApplication.newPackLearnMoreURL = devicesResponse.config?.newPackLearnMoreURL
                                ?: "https://support.example/hc/en-us/articles/12596333196695"
                        ShareGApplication.defaultProvider = devicesResponse.config?.defaultProvider
                        ShareGApplication.topUpSupportProvider = devicesResponse.config?.topUpSupportProvider
                                ?: mutableListOf<String>()
                        ShareGApplication.reSaleProvider = devicesResponse.config?.reSaleProvider
                                ?: mutableListOf<String>()
                        // Defaults are 1 for the resale count and empty mutable lists for the
                        // provider lists, so later readers of these statics get no null from a
                        // missing config.
                        ShareGApplication.maximumReSaleCount = devicesResponse.config?.maximumReSaleCount
                                ?: 1
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    ShareGApplication.setEncryptionKeyDatas(devicesResponse.cipherAlgoEncrypt, devicesResponse.bufferKey, devicesResponse.encryptionKey)
                    ShareGApplication.setPortalUrl(devicesResponse.config!!.webPortal, devicesResponse.config!!.webPortalEnable
                            ?: false)
                    ShareGApplication.setBuyCreditsTitle(devicesResponse.config!!.buyWifiTokenFirstTabName, devicesResponse.config!!.buyWifiTokenSecondTabName, devicesResponse.config!!.buyWifiTokenThirdTabName)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    ShareGApplication.cardLimit = devicesResponse.config!!.cardLimit
                    ShareGApplication.inAppPurchaseIsShow = devicesResponse.config!!.androidIAP
                            ?: false
                    ShareGApplication.facebookLink = devicesResponse.config!!.facebookLink
                            ?: ""
                    val wifiTokenSubscribed = devicesResponse.wifiTokenSubscribed
                    // A missing subscription value keeps the previous activeSubscription rather
                    // than overwriting it.
                    if (wifiTokenSubscribed != null)
                        ShareGApplication.activeSubscription = wifiTokenSubscribed
                    ShareGApplication.seteMailId(devicesResponse.email)
                    ShareGApplication.creditsInfo = devicesResponse.config?.creditsInfo ?: ""
                    ShareGApplication.rewardsInfo = devicesResponse.config?.rewardsInfo ?: ""
                    ShareGApplication.myPageInfo = devicesResponse.config?.myPageInfo ?: ""
                    ShareGApplication.earnPageInfo = devicesResponse.config?.earnPageInfo ?: ""
                    ShareGApplication.giantFreeInfo = devicesResponse.config?.giantFreeInfo ?: ""
                    ShareGApplication.totalStakedInfo = devicesResponse.config?.totalStakedInfo ?: ""
                    ShareGApplication.totalEarnedInfo = devicesResponse.config?.totalEarnedInfo ?: ""
                    ShareGApplication.stakeInfo = devicesResponse.config?.stakeInfo ?: ""
                    ShareGApplication.unStakeInfo = devicesResponse.config?.unStakeInfo ?: ""
                    ShareGApplication.referralInfoLink = devicesResponse.config?.referralInfoLink ?: ""
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    if (devicesResponse.wifiToken != null)
                        ShareGApplication.availableWifiToken = devicesResponse.wifiToken!!
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    ShareGApplication.esimSupportedAndroidModel = devicesResponse.config!!.esimSupportedAndroidModel
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    ShareGApplication.prepaidPlanTitle = devicesResponse.config!!.prePaidPlanTitle
                    ShareGApplication.setMelrerenRule(devicesResponse.config!!.termsOfServiceURL, devicesResponse.config!!.privacyPolicyURL)
                    ShareGApplication.setSupportEmailId(devicesResponse.config!!.supportEmailId, activity)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    ShareGApplication.seteSIMSetupGuide(devicesResponse.config?.eSIMSetupGuide
                            ?: "")
                    ShareGApplication.checkSupportedDevice = devicesResponse.config?.checkSupportedDevice
                            ?: ""
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    // For status 101 or 102 without isRegistered true (false or missing), the
                    // email banner is turned off. Other statuses leave it unchanged.
                    when (devicesResponse!!.deviceStatus) {
                        101 -> {
                            if (devicesResponse.isRegistered != true) {
                                ShareGApplication.setIsEmailBannerDisplay(false)
                            }
                        }

                        102 -> {
                            if (devicesResponse.isRegistered != true) {
                                ShareGApplication.setIsEmailBannerDisplay(false)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Navigation runs last, after all the statics above are set, and runs even if some
                // of the groups above failed.
                onLoadGoingScreen(devicesResponse!!)

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Builds a non-cancelable dialog from app_update_force, so back presses and outside taps
         * cannot close it. The only action is the install button, which opens the store listing.
         */
        private fun showForceUpdateDialog(msgValue: String) {

            // A dialog already showing is kept, so only one is kept in forceUpdateDialog.
            if (isForceUpdateDialogShowing()) {
                return
            }

            forceUpdateDialog = Dialog(requireActivity(), R.style.CustomDialog)
            forceUpdateDialog!!.setContentView(R.layout.app_update_force)
            val colorDrawable = ColorDrawable(Color.TRANSPARENT)
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            forceUpdateDialog!!.window!!.setBackgroundDrawable(colorDrawable)
            forceUpdateDialog!!.setCancelable(false)

            val msg = forceUpdateDialog!!.findViewById<TextView>(R.id.msg)
            val btnInstall = forceUpdateDialog!!.findViewById<Button>(R.id.install)

            // The message and button lookups are null-safe, so a layout without these ids still
            // shows the dialog with the missing parts left out.
            msg?.text = msgValue

            btnInstall?.setOnClickListener { redirectPlayStore() }

            forceUpdateDialog!!.show()

        }

        /**
         * Redirect the application to playstore
         */
        private fun redirectPlayStore() {
            // When detached, nothing happens, because starting an activity needs the host.
            if (activity == null) {
                return
            }
            try {
                // The web listing is tried first, and the market scheme is used only if no
                // activity can handle the http URL.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + requireActivity().packageName)))
            } catch (anfe: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + requireActivity().packageName)))
            }

        }


        /**
         * Logs a long string in pieces of at most 1000 characters, one Log.v call each. For
         * example, a 2500-character string is logged as 1000, 1000 and 500 characters.
         */
        fun logUnlimited(tag: String, string: String) {
            string.chunked(1000).forEach {
                Log.v(tag, it)
            }
        }

        /**
         * Routes on deviceStatus: 101 goes to password entry, userValidation or registration, and
         * 102 goes to onLoadScreen. Any other status opens no screen, so the splash stays.
         */
        private fun onLoadGoingScreen(devicesResponse: DeviceResponse) {
            try {
                when (devicesResponse.deviceStatus) {
                    101 -> {
                        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
                        // The token is read before it is cleared below, so this branch still knows
                        // whether a session existed.
                        val userToken = preferences.getString(Constants.PARSE_AUTH_TOKEN, null)
                        val editor = preferences.edit()
                        editor.putString(Constants.PARSE_AUTH_TOKEN, null)
                        editor.putString("unique_id", null)
                        // apply updates the in-memory preferences at once. When userValidation
                        // runs below, it reads the token as null and so routes to registration or
                        // password screens, not OTP entry.
                        editor.apply()
                        if (devicesResponse.isRegistered == true) {
                            requireActivity().application.run {
                                this as ShareGApplication
                            }.run {
                                childFragmentManager.run {
                                    this?.beginTransaction()?.run {
                                        replace(R.id.shareg_main_container, Registration.getEnterPassword(devicesResponse.registeredNumber))
                                    }?.run {
                                        commitAllowingStateLoss()
                                    }
                                }
                            }
                        } else if (userToken != null) {
                            userValidation()
                            try {
                                // The Parse logout comes after userValidation has started its
                                // request, and any failure of the logout is only logged.
                                ParseUser.logOut()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        } else {
                            requireActivity().application.run {
                                this as ShareGApplication
                            }.run {
                                childFragmentManager.run {
                                    this?.beginTransaction()?.run {
                                        replace(R.id.shareg_main_container, Registration.getRegisterMain(devicesResponse.registeredNumber))
                                    }?.run {
                                        commitAllowingStateLoss()
                                    }
                                }
                            }
                        }
                    }

                    102 -> {
                        onLoadScreen(devicesResponse)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }


        /**
         * Reached for status 102. An unregistered or missing reply clears the session keys and,
         * when a reply exists, opens registration for its number. A registered user is marked as
         * existing and sent to the main screen. The index passed depends on "isNavigateToMyPlan",
         * which this method reads but never resets.
         */
        private fun onLoadScreen(devicesResponse: DeviceResponse?) {
            try {
                if (activity == null) {
                    return
                }
                if (devicesResponse == null || devicesResponse.isRegistered != true) {
                    val editor = PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    editor.putString(Constants.PARSE_AUTH_TOKEN, null)
                    editor.putString("unique_id", null)
                    editor.apply()
                    // With a null reply the keys are still cleared, but no screen is opened.
                    if (devicesResponse != null) {
                        requireActivity().application.run {
                            this as ShareGApplication
                        }.run {
                            childFragmentManager.run {
                                this?.beginTransaction()?.run {
                                    replace(R.id.shareg_main_container, Registration.getRegisterMain(devicesResponse.registeredNumber))
                                }?.run {
                                    commitAllowingStateLoss()
                                }
                            }
                        }
                    }
                    return
                }

            } catch (e: Exception) {
                e.printStackTrace()
                return
            }

            try {
                val setting_preferences = PreferenceManager.getDefaultSharedPreferences(activity)
                val isNavigateToMyPlan = setting_preferences.getBoolean("isNavigateToMyPlan", false)
                val editor = setting_preferences.edit()
                editor.putBoolean("is_exist_user", true)
                editor.apply()

                // Example: "isNavigateToMyPlan" true passes 1 as the first argument to
                // UI.getInstance. A false or missing value passes 0.
                if (isNavigateToMyPlan) {
                    requireActivity().application.run {
                        this as ShareGApplication
                    }.run {
                        childFragmentManager.run {
                            this?.beginTransaction()?.run {
                                replace(R.id.shareg_main_container, UI.getInstance(1, false, false, ""))
                            }?.run {
                                commitAllowingStateLoss()
                            }
                        }
                    }
                    return
                }
                requireActivity().application.run {
                    this as ShareGApplication
                }.run {
                    childFragmentManager.run {
                        this?.beginTransaction()?.run {
                            replace(R.id.shareg_main_container, UI.getInstance(0, false, false, ""))
                        }?.run {
                            commitAllowingStateLoss()
                        }
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Any snackbar is dismissed when the fragment pauses, for example when the next screen
         * replaces it or the app goes to the background.
         */
        override fun onPause() {
            super.onPause()
            UserInterface.dismissSnack()
        }
    }
}
