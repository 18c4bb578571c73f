package co.quadano.sdk.ui.fragments

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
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
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTasOpenAPIViewModelFactory
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.KeyboardHelper
import co.quadano.sdk.utils.ServerError
import co.quadano.sdk.utils.UserInterface.Companion.addSegmentScreenProperties
import co.quadano.sdk.utils.UserInterface.Companion.showOkCancelAlert
import co.quadano.sdk.utils.UserInterface.Companion.showSnack

import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.parse.ParseUser
import com.segment.analytics.Properties
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.RequestBody

import org.json.JSONException
import org.json.JSONObject

object Registration {

    class Singleton {

    class registerAndForgotPwd: BottomSheetDialogFragment() {

        private var regNewNo: TextView? = null
        private var cancelBtn: TextView? = null
        private var forgotPwd:TextView? = null
        private var isLogin = true
        private var isForgot = false
        private var isDeleteUser = false
        override fun onCreate(savedInstanceState: Bundle?) {
            // The style has to be set before the dialog is built, which happens after onCreate, so
            // setting it here makes the sheet use CoffeeDialog.
            setStyle(DialogFragment.STYLE_NORMAL, R.style.CoffeeDialog);
            super.onCreate(savedInstanceState)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                                  savedInstanceState: Bundle?): View? {

            val v = inflater.inflate(R.layout.forgot_newreg_bottom, container, false)

            regNewNo = v.findViewById(R.id.reg_new_no)
            forgotPwd = v.findViewById(R.id.forgot_pwd)
            cancelBtn = v.findViewById(R.id.btnCancel)
            try {
                // A missing bundle and a missing key both read as false, so isLogin's initial true
                // never survives this point.
                isLogin = arguments?.getBoolean("isLogin") ?: false
                isForgot = arguments?.getBoolean("isForgot") ?: false
                isDeleteUser = arguments?.getBoolean("isDeleteUser") ?: false
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }



            // The forgot-password entry ends up visible only when both isForgot and isLogin are
            // set. In every other case it stays hidden.
            if (isForgot) {

                forgotPwd?.visibility = View.VISIBLE
                if (isLogin) {
                    forgotPwd?.text = resources.getString(R.string.forgot_pwd)
                } else {
                    forgotPwd?.text = resources.getString(R.string.request_invite_code)
                    forgotPwd?.visibility = View.GONE
                }
            } else {
                forgotPwd?.visibility = View.GONE
            }
            cancelBtn?.setOnClickListener { dismiss() }

            forgotPwd?.setOnClickListener {
                forgotPWDorInviteCode()
            }


            regNewNo?.setOnClickListener { regNewNoDialog() }


            return v
        }

        /**
         * Tapping does nothing unless the sheet was opened from login.
         */
        private fun forgotPWDorInviteCode() {
            if (isLogin) forgotPwdDialog()
        }

        private fun regNewNoDialog() {
            run {
                try {
                    val properties = Properties()
                    val infoEvents = Properties()
                    infoEvents["Build Type"] = "production"
                    infoEvents["Version"] = ShareGApplication.version_2
                    infoEvents["User_key"] = ShareGApplication.uniqueID
                    infoEvents["Option_tapped"] = "register_with_new_numbers"
                    properties["Event Properties"] = infoEvents
                    properties["Event Description"] = "Tapped Need Help?"
                    properties["Screen Name"] = if (isLogin) "Sign In Screen" else "Welcome Screen"
                    addSegmentScreenProperties( "Tapped Need Help",properties)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            showOkCancelAlert(activity, "Confirm", "Register with another number?",
                { _, _ ->
                    if (isDeleteUser) {
                        removeTempUser()
                    } else {
                        // Order matters here. First the Parse session is logged out, then app data
                        // is cleared, then the first-run flags are written, and only then is
                        // Splash shown.
                        ParseUser.logOut()
                        val app = requireActivity().application as ShareGApplication
                        app.clearApplicationData()
                        val preferences =
                            PreferenceManager.getDefaultSharedPreferences(activity)
                        val editor = preferences.edit()
                        editor.putBoolean("run_first", true)
                        editor.putBoolean("run_on_boarding_giant", true)
                        editor.putBoolean("reg_new_no", true)
                        editor.putBoolean("is_phone_verified", false)
                        // commit() writes synchronously, so the flags are stored before Splash
                        // replaces the screen.
                        editor.commit()
                        // This manager comes from the application object and may be null. In that
                        // case only the sheet is dismissed.
                        val fragmentManager: FragmentManager? =
                            (requireActivity().application as ShareGApplication).childFragmentManager
                        if (fragmentManager != null) {
                            // commitAllowingStateLoss lets this run after the activity has saved
                            // its state, for example from a late callback. The replacement can
                            // then be lost on restore.
                            fragmentManager.beginTransaction()?.replace(
                                R.id.shareg_main_container,
                                Splash.getInstance(2)
                            )?.commitAllowingStateLoss()
                        }
                        dismissAllowingStateLoss()
                    }
                }, null
            )
        }

        private fun removeTempUser() {
            // No request body is sent for this call.
            val deletePhoneNumber = NetWorkTasOpenAPIViewModelFactory(
                "devices/remove",
                activity, null, 1, true
            ).newTask()
            deletePhoneNumber.setCallbackListener(object : CallBackListener {
                override fun callback(response: String?, error: ServerError?) {
                    // A null response or any error leaves the user signed in, and no message is
                    // shown.
                    if (response != null && error == null) {
                        try {
                            ParseUser.logOut()
                            val app = requireActivity().application as ShareGApplication
                            app.clearApplicationData()
                            val preferences =
                                PreferenceManager.getDefaultSharedPreferences(activity)
                            val editor = preferences.edit()
                            editor.putBoolean("run_first", true)
                            editor.putBoolean("run_on_boarding_giant", true)
                            editor.putBoolean("reg_new_no", true)
                            editor.putBoolean("is_phone_verified", false)
                            editor.commit()
                            val fragmentManager: FragmentManager? =
                                (requireActivity().application as ShareGApplication).childFragmentManager
                            if (fragmentManager != null) {
                                fragmentManager.beginTransaction()?.replace(
                                    R.id.shareg_main_container,
                                    Splash.getInstance(2)
                                )?.commitAllowingStateLoss()
                            }
                            dismissAllowingStateLoss()
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                }

            })
            deletePhoneNumber.execute()
                     }

        private fun forgotPwdDialog() {
            try {
                val properties = Properties()
                val infoEvents = Properties()
                infoEvents["Build Type"] = "production"
                infoEvents["Version"] = ShareGApplication.version_2
                infoEvents["User_key"] = ShareGApplication.uniqueID
                infoEvents["Option_tapped"] = "forgot_password"
                properties["Event Properties"] = infoEvents
                properties["Event Description"] = "Tapped Need Help?"
                properties["Screen Name"] = "Input Phone Code"
                addSegmentScreenProperties( "Tapped Need Help",properties)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            showOkCancelAlert(activity, "Confirm",
                "Are you sure you want to change your password?",
                { _, _ ->
                    getToken()
                }, null)

                }

        /**
         * Stores the current device id and token, then opens the OTP screen on top of the back
         * stack.
         */
        private fun getToken() {
            val currentDevice = NetWorkTasOpenAPIViewModelFactory(
                "devices/getCurrentDevice",
                activity, null, 1, true
            ).newTask()
            currentDevice.setCallbackListener(object : CallBackListener {
                override fun callback(response: String?, error: ServerError?) {
                    if (response != null && error == null) {
                        try {
                            // getString throws JSONException if "device" or "token" is absent. In
                            // that case nothing is stored and the sheet stays open.
                            val jsonObject = JSONObject(response)
                            val uniqueID = jsonObject.getString("device")
                            val apiToken = jsonObject.getString("token")
                            val preferences =
                                PreferenceManager.getDefaultSharedPreferences(activity)
                            val editor = preferences.edit()
                            editor.putString("unique_id", uniqueID)
                            editor.putString("jwt_api_token", apiToken)
                            // apply() writes in the background. The in-memory preferences already
                            // hold both values, so later reads in this process see them.
                            editor.apply()
                            // The sheet is dismissed before the container is replaced, so it does
                            // not stay over the OTP screen.
                            dismissAllowingStateLoss()
                            val fragmentManager: FragmentManager? =
                                (requireActivity().application as ShareGApplication).childFragmentManager
                            if (fragmentManager != null) {
                                fragmentManager
                                    .beginTransaction()
                                    ?.replace(
                                        R.id.shareg_main_container,
                                        forgotPasswordOTP
                                    )
                                    ?.addToBackStack("forgot")?.commitAllowingStateLoss()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else {
                        // A null error with a null response shows an empty message.
                        showSnack(
                            error?.responseMessage ?: "",
                            true,
                            view,
                            "RETRY"
                        ) { forgot() }
                    }
                }
            })
            currentDevice.execute()
        }

        /**
         * Sends the stored phone number to me/forgot and opens the OTP screen only when the reply
         * confirms it.
         */
        private fun forgot() {
            val preferences =
                PreferenceManager.getDefaultSharedPreferences(activity)
            val `object` = JSONObject()
            try {
                // If no number is stored, put with a null value removes the key, and the body
                // becomes "{}". With a stored number the body is {"phoneNumber":"+10000000000"}.
                `object`.put("phoneNumber", preferences.getString(Constants.PARSE_AUTH_PHONE, null))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                `object`.toString()
            )
            val forgotPassword = NetWorkTasOpenAPIViewModelFactory(
                "me/forgot",
                activity, body, 2, true
            ).newTask()
            forgotPassword.setCallbackListener(object : CallBackListener {
                override fun callback(response: String?, error: ServerError?) {
                    if (response != null && error == null) {
                        try {
                            val obj = JSONObject(response)
                            // A reply without "status" counts as a failure. getBoolean also
                            // accepts the string "true".
                            if (obj.has("status") && obj.getBoolean("status")) {
                                dismissAllowingStateLoss()
                                val fragmentManager: FragmentManager? =
                                    (requireActivity().application as ShareGApplication).childFragmentManager
                                if (fragmentManager != null) {
                                    fragmentManager
                                        .beginTransaction()
                                        ?.replace(
                                            R.id.shareg_main_container,
                                            forgotPasswordOTP
                                        )
                                        ?.addToBackStack("forgot")?.commitAllowingStateLoss()
                                }
                            } else {
                                showSnack(
                                    "Could not reset password... please try again",
                                    false,
                                    view,
                                    "",
                                    null
                                )
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else {
                        showSnack(
                            error?.responseMessage ?: "",
                            true,
                            view,
                            if (Constants.isChines) "重试" else "RETRY"
                        ) { forgot() }
                    }
                }
            })
            forgotPassword.execute()

        }

    }


    class EnterExistUserPassword : Fragment(), GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
        private var textPhone: TextView? = null
        private var emailLabel: TextView? = null
        private var etPasswordLayout: TextInputLayout? = null
        private var edit_password: TextInputEditText? = null
        private var button_next: ImageView? = null
        private var ivBack: ImageView? = null
        private var needHelp: TextView? = null
        private var emailText: EditText? = null
        private var emailLayout: LinearLayout? = null
        private var contextVal: Context? = null
        private var googleApiClient: GoogleApiClient? = null

        private var onNetworkTaskListener: registerMain.OnNetworkTaskListener? = null

        private val TAG = "ShareG password"

        private val EMAIL_PICKER_RESULT_CODE = 1100
        private var registeredNumber: String? = null


        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
        }


        /**
         * The listener may be null, and the previous one is replaced rather than added to.
         */
        fun setOnNetworkTaskListener(onNetworkTaskListener: registerMain.OnNetworkTaskListener?) {
            this.onNetworkTaskListener = onNetworkTaskListener
        }


        // Fills the e-mail field from the picked credential, or focuses it for manual input.
        private var hintLauncher: ActivityResultLauncher<IntentSenderRequest> =
            registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
                if (result != null && result.data != null) {
                    // Clears any earlier validation error before the field is refilled.
                    emailText?.error = null
                    var credential: Credential? = null
                    // The data can come back without a credential extra, so credential stays null.
                    result.data?.let {
                        credential =
                            it.getParcelableExtra(Credential.EXTRA_KEY)
                    }
                    // The value is copied to a val so the null check smart-casts. A var captured
                    // in a lambda cannot be smart-cast.
                    val picked = credential
                    if (picked != null) {
                        // The credential id is used as the e-mail text as it stands, with no
                        // format check here.
                        val email: String = picked.id
                        emailText?.setText(email);
                    } else {
                        // No credential means the user gets the field focused with the keyboard
                        // open to type the address by hand.
                        emailText?.requestFocus()
                        KeyboardHelper.showKeyboard(activity, emailText);
                    }
                }
            }


    }
    }
}
