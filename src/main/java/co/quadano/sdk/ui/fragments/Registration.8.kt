package co.quadano.sdk.ui.fragments

import android.content.Context
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTasOpenAPIViewModelFactory
import co.quadano.sdk.network.NetworkTask
import co.quadano.sdk.network.NetworkTaskOpenAPI
import co.quadano.sdk.network.NetworkTaskViewModelFactory
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.GsonUtils
import co.quadano.sdk.utils.RegisterResponse
import co.quadano.sdk.utils.ServerError
import co.quadano.sdk.utils.UserInterface.Companion.addAliasAndIdentify
import co.quadano.sdk.utils.UserInterface.Companion.addSegmentScreenProperties
import co.quadano.sdk.utils.UserInterface.Companion.addUserEventsProperty
import co.quadano.sdk.utils.UserInterface.Companion.dismissSnack
import co.quadano.sdk.utils.UserInterface.Companion.hideKeyboard
import co.quadano.sdk.utils.UserInterface.Companion.hideProgress
import co.quadano.sdk.utils.UserInterface.Companion.showOKTitleAlert
import co.quadano.sdk.utils.UserInterface.Companion.showProgress
import co.quadano.sdk.utils.UserInterface.Companion.showSnack
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.parse.LogInCallback
import com.parse.ParseInstallation
import com.parse.ParseUser
import com.segment.analytics.Properties
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.RequestBody
import org.json.JSONException
import org.json.JSONObject

object Registration {

    class Singleton {

        fun showForgotPwd(fragment: Fragment, registeredNumber: String) {
            val fragmentManager = fragment.childFragmentManager
            val frag = registerForgot()
            val args = Bundle()
            args.putString("RegisteredNumber", registeredNumber)
            frag.arguments = args
            val ft = fragmentManager.beginTransaction()
            ft.add(R.id.registration_main_container, frag).addToBackStack(null).commit()
        }

        fun showEnterPassword(fragment: Fragment, registeredNumber: String?) {
            val fragmentManager = fragment.childFragmentManager
            val frag = enterPassword()
            val args = Bundle()
            args.putString("RegisteredNumber", registeredNumber)
            frag.arguments = args
            val ft = fragmentManager.beginTransaction()
            ft.add(R.id.registration_main_container, frag).commit()
        }


        class registerMain : Fragment(), GoogleApiClient.ConnectionCallbacks,
                GoogleApiClient.OnConnectionFailedListener {
            override fun onConnected(connectionHint: Bundle?) {
            }

            override fun onConnectionSuspended(cause: Int) {
            }

            override fun onConnectionFailed(connectionResult: ConnectionResult) {
            }

        }

        class enterPassword : Fragment() {
            private var onNetworkTaskListener: registerMain.OnNetworkTaskListener? = null
            private var btnSignIn: ImageView? = null
            private var edPassword: TextInputEditText? = null
            private var textPhone: TextView? = null
            private var registeredNumber: String? = null
            private var ivBack: ImageView? = null
            private var needHelp: TextView? = null
            private var etPasswordLayout: TextInputLayout? = null


            fun setOnNetworkTaskListener(onNetworkTaskListener: registerMain.OnNetworkTaskListener?) {
                this.onNetworkTaskListener = onNetworkTaskListener
            }

            override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)
            }

            override fun onCreateView(
                    inflater: LayoutInflater, container: ViewGroup?,
                    savedInstanceState: Bundle?
            ): View {
                val enter_password = R.layout.enter_password
                val view = inflater.inflate(enter_password, null)
                btnSignIn = view.findViewById<View>(R.id.button_next) as ImageView?
                textPhone = view.findViewById<View>(R.id.textView_phone) as TextView?
                etPasswordLayout = view.findViewById(R.id.etPasswordLayout)
                needHelp = view.findViewById<TextView>(R.id.need_help)
                registeredNumber = if (arguments != null) arguments?.getString("RegisteredNumber") else null
                if (registeredNumber != null) {
                    textPhone?.text = "" + registeredNumber
                }
                edPassword = view.findViewById(R.id.editText_password)
                edPassword?.background?.setColorFilter(
                        ContextCompat.getColor(
                                requireContext(),
                                R.color.white
                        ), PorterDuff.Mode.SRC_ATOP
                )
                ivBack = view.findViewById<View>(R.id.iv_back) as ImageView?
                ivBack?.setOnClickListener { activity?.onBackPressed() }
                view.setOnClickListener { v: View? -> hideKeyboard(activity, v) }
                if (registeredNumber != null) {
                    textPhone?.text = "" + registeredNumber
                }
                edPassword = view.findViewById(R.id.editText_password)
                edPassword?.background?.setColorFilter(
                        ContextCompat.getColor(
                                requireContext(),
                                R.color.white
                        ), PorterDuff.Mode.SRC_ATOP
                )
                val prefs = PreferenceManager.getDefaultSharedPreferences(
                        activity
                )
                val editor = prefs.edit()
                editor.putBoolean("is_phone_verified", false)
                editor.apply()

                needHelp?.setOnClickListener {
                    val frag = registerAndForgotPwd()
                    val args = Bundle()
                    args.putBoolean("isLogin", true)
                    args.putBoolean("isForgot", false)
                    args.putBoolean("isDeleteUser", true)
                    frag.arguments = args
                    frag.isCancelable = false
                    frag.show(childFragmentManager, null)
                }

                btnSignIn?.setOnClickListener(object : View.OnClickListener {


                    override fun onClick(v: View) {
                        if (validFields()) {
                            hideKeyboard(activity, v)
                            doPasswordAuth()
                        }
                    }


                    private fun validFields(): Boolean {

                        if (edPassword?.text?.length == 0) {
                            isError(true, "Please enter password")
                            return false
                        }
                        return true
                    }
                })
                edPassword?.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable) {
                        isError(false, "")
                    }
                })
                return view
            }

            fun isError(isError: Boolean, msg: String?) {
                if (isError) {
                    etPasswordLayout?.setError(msg)
                    etPasswordLayout?.endIconTintList = AppCompatResources.getColorStateList(requireActivity(), R.color.cal_red
                    )
                } else {
                    etPasswordLayout?.isErrorEnabled = false
                    etPasswordLayout?.endIconTintList = AppCompatResources.getColorStateList(requireActivity(), R.color.grey_white )
                }
            }

            private fun loginToParseServer() {
                val prefs = PreferenceManager.getDefaultSharedPreferences(
                        activity
                )
                val phone = prefs.getString(Constants.PARSE_AUTH_PHONE, null)
                ParseUser.logInInBackground(phone, edPassword?.text.toString(), LogInCallback { user, e ->
                    if (user != null) {
                        val authToken = user.sessionToken
                        val editor = prefs.edit()
                        editor.putString(Constants.PARSE_AUTH_TOKEN, authToken)
                        editor.apply()
                        doPasswordAuth()
                    } else {
                        hideProgress(activity)
                        ParseUser.logOut()
                        // Login didn't succeed. Look at the ParseException
                        // to figure out what went wrong
                        var invalidMsg = false
                        if (e != null) {
                            val msg = e.message
                            if (msg != null && msg.contains("Invalid")) {
                                invalidMsg = true
                            }
                        }
                        if (invalidMsg) {
                            if (edPassword != null) {
                                edPassword!!.setText("")
                            }

                            isError(true, resources.getString(R.string.incorrect_pwd))

                            try {
                                val properties_main = Properties()
                                val properties_inside = Properties()
                                properties_inside["Build Type"] = "production"
                                properties_inside["Version"] = ShareGApplication.version_2
                                properties_inside["User_key"] = ShareGApplication.uniqueID
                                properties_main["Event Properties"] = properties_inside
                                properties_main["Event Description"] = "Invalid Password"
                                properties_main["Screen Name"] = "Welcome Screen"
                                addSegmentScreenProperties("Invalid Password", properties_main)
                            } catch (e1: Exception) {
                                e1.printStackTrace()
                            }
                        } else {
                            showSnack(if (e != null) e.message else null, false, view, "", null)
                        }
                    }
                })
            }

            /**
             * LOGIN THE USER
             */
            private fun doPasswordAuth() {
                showProgress("Signing in..", activity)
                val prefs = PreferenceManager.getDefaultSharedPreferences(activity)

                val auth = prefs.getString(Constants.PARSE_AUTH_TOKEN, null)
                val promoCode = prefs.getString(Constants.PROMO_CODE_FROM_LINK, null)

                var httpRequestBody: RequestBody? = null

                if (auth == null) {
                    loginToParseServer()
                    return
                }
                try {

                    val manager = activity?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    val carrierName = manager.networkOperatorName

                    var bodyJson = JSONObject()
                    try {
                        bodyJson.put("carrier", carrierName)
                        bodyJson.put("model", Build.MODEL)
                        bodyJson.put("manufacturer", Build.MANUFACTURER)
                        bodyJson.put("version", Build.VERSION.RELEASE)
                        bodyJson.put("currentAppVersionUsed", ShareGApplication.getAppVersion())
                        bodyJson.put("os", "Android")
                        bodyJson.put("installationId", ParseInstallation.getCurrentInstallation().installationId)
                        bodyJson.put("masterPassword", edPassword?.text.toString())
                        bodyJson.put("isWifiTokenConverted", true)
                        if (promoCode != null) {
                            bodyJson.put("promoCode", promoCode)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    httpRequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyJson.toString())

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val networkTask: NetworkTaskOpenAPI? = NetWorkTasOpenAPIViewModelFactory(("devices/pre_login"), activity, httpRequestBody, 2, false).newTask()



                networkTask!!.setCallbackListener(object : CallBackListener {
                    override fun callback(response: String?, error: ServerError?) {
                        if (activity != null) {
                            hideProgress(activity)
                            if (response == null || error != null) {

                                if ((error?.responseCode == 401) || (error?.responseCode == 402)) {
                                    hideProgress(activity)
                                    showOKTitleAlert(activity, "Alert", error!!.responseMessage, true, DialogInterface.OnClickListener { dialog, which -> activity?.finish() })
                                } else {
                                    edPassword?.setText("")
                                    isError(true, error?.responseMessage)

                                    val wifiUserPh = prefs.getString(Constants.PARSE_AUTH_PHONE, "")
                                    addUserEventsProperty(activity, "Welcome Back", "failed to login by", wifiUserPh)
                                }

                            } else {
                                try {
                                    val wifiUserPh = prefs.getString(Constants.PARSE_AUTH_PHONE, "")
                                    addAliasAndIdentify(activity)
                                    addUserEventsProperty(activity, "Welcome Back", "Successfully logged in by", wifiUserPh)
                                    val editor2 = PreferenceManager.getDefaultSharedPreferences(activity).edit()
                                    editor2.putString("pass", edPassword!!.text.toString()).apply()
                                    editor2.putString(Constants.PROMO_CODE_FROM_LINK, null)
                                    editor2.apply()
                                    handleDeviceResponse(activity, response, wifiUserPh)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                        if (onNetworkTaskListener != null) {
                            onNetworkTaskListener!!.callback(response, error)
                        }
                    }

                })
                networkTask.execute()
            }

            fun handleDeviceResponse(context: FragmentActivity?, response: String, userPh: String?) {
                try {
                    val registerResponse = GsonUtils.getInstance()?.fromJson(response, RegisterResponse::class.java)

                    val jwtAPIToken = registerResponse!!.component2()

                    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                    val editor2 = prefs.edit()
                    editor2.putString("phone", userPh)
                    editor2.putString("jwt_api_token", jwtAPIToken)
                    editor2.apply()

                    val shareGApplication = requireActivity().application as ShareGApplication
                    val fragmentManagerx = shareGApplication.childFragmentManager
                    fragmentManagerx?.beginTransaction()?.replace(R.id.shareg_main_container, MainOTPVerification.getOTPEnter(userPh))?.commitAllowingStateLoss()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(context, getError(response), Toast.LENGTH_LONG).show()
                }
            }

            override fun onPause() {
                super.onPause()
                dismissSnack()
            }

        }

        class registerForgot : Fragment() {
            private var onNetworkTaskListener: registerMain.OnNetworkTaskListener? = null
            private var edPassword: TextInputEditText? = null
            private var edConfirmPassword: TextInputEditText? = null
            private var btnSignIn: ImageView? = null
            private var ivBack: ImageView? = null
            private var registeredNumber: String? = null
            private var etPasswordLayout: TextInputLayout? = null
            private var etCPasswordLayout: TextInputLayout? = null
            fun setOnNetworkTaskListener(onNetworkTaskListener: registerMain.OnNetworkTaskListener?) {
                this.onNetworkTaskListener = onNetworkTaskListener
            }

            override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)
            }

            override fun onCreateView(
                    inflater: LayoutInflater, container: ViewGroup?,
                    savedInstanceState: Bundle?
            ): View {
                val forgot_password = R.layout.forgot_password
                val view = inflater.inflate(forgot_password, null)

                etPasswordLayout = view.findViewById(R.id.etPasswordLayout)
                etCPasswordLayout = view.findViewById(R.id.etCPasswordLayout)
                edPassword = view.findViewById(R.id.editText_password)
                edPassword!!.background.setColorFilter(
                        ContextCompat.getColor(
                                requireContext(),
                                R.color.white
                        ), PorterDuff.Mode.SRC_ATOP
                )
                edConfirmPassword = view.findViewById<View>(R.id.editText_cpassword) as TextInputEditText
                edConfirmPassword!!.background.setColorFilter(
                        ContextCompat.getColor(
                                requireContext(),
                                R.color.white
                        ), PorterDuff.Mode.SRC_ATOP
                )
                ivBack = view.findViewById<View>(R.id.iv_back) as ImageView
                ivBack!!.setOnClickListener { getActivity()!!.onBackPressed() }
                view.setOnClickListener { v: View? -> hideKeyboard(getActivity(), v) }
                registeredNumber = if (getArguments() != null) getArguments()!!.getString("RegisteredNumber") else null
                btnSignIn = view.findViewById<View>(R.id.button_next) as ImageView
                btnSignIn!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (validFields()) {
                            hideKeyboard(getActivity(), v)
                            doCreate()
                        }
                    }


                    private fun validFields(): Boolean {
                        if (edPassword!!.text.toString().length < 4) {
                            edPassword!!.error = getString(R.string.error_password)
                            edPassword!!.requestFocus()
                            return false
                        }
                        if (!(edPassword!!.text.toString() == edConfirmPassword!!.text.toString())) {
                            edConfirmPassword!!.error = getString(R.string.error_password_doesnt_match)
                            edConfirmPassword!!.requestFocus()
                            return false
                        }
                        return true
                    }
                })
                return view
            }

            fun isErrorMatch(isError: Boolean, msg: String?) {
                if (isError) {
                    etCPasswordLayout!!.error = msg
                    etCPasswordLayout!!.endIconTintList = AppCompatResources.getColorStateList(requireActivity(), R.color.cal_red
                    )
                } else {
                    etCPasswordLayout!!.isErrorEnabled = false
                    etCPasswordLayout!!.endIconTintList = AppCompatResources.getColorStateList(requireActivity(), R.color.grey_white )
                }
            }

            private fun doCreate() {
                showProgress("Please wait..", getActivity())
                val prefs = PreferenceManager.getDefaultSharedPreferences(getActivity())
                val params = HashMap<String, String?>()

                params[Constants.PROMO_CODE_FROM_LINK] = prefs.getString(Constants.PROMO_CODE_FROM_LINK, null)
                params[Constants.PHONE_REGISTERED_IN_SHAREG] = java.lang.String.valueOf(registeredNumber)
                params["password"] = edPassword!!.text.toString()
                val networkTask: NetworkTask? = NetworkTaskViewModelFactory(Constants.API_FORGOT_PASSWORD, getActivity(), Constants.HTTP_REQUEST_POST, params).newTask()
                networkTask!!.setCallbackListener(object : CallBackListener {
                    override fun callback(response: String?, error: ServerError?) {
                        if (getActivity() != null) {

                            hideProgress(getActivity())
                            if (response == null || error != null) {
                                if (error != null && error.getResponseCode() == 401) {
                                    showOKTitleAlert(getActivity(), "Alert", error.getResponseMessage(), true, DialogInterface.OnClickListener { dialog, which -> loginToParseServer() })
                                } else {
                                    showSnack(if (error != null) error.getResponseMessage() else null, true, getView(), "", null)
                                }
                            } else {
                                try {
                                    if (getActivity() != null) {
                                        showSnack(getString(R.string.password_reset_success), true, getView(), "", null)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                })
                networkTask.execute()
            }

            private fun loginToParseServer() {
                val prefs = PreferenceManager.getDefaultSharedPreferences(getActivity())
                ParseUser.logInInBackground("91" + registeredNumber, "" + edPassword!!.text.toString(), LogInCallback { user, e ->
                    if (user != null) {
                        val authToken = user.sessionToken
                        val editor = prefs.edit()
                        editor.putString(Constants.PARSE_AUTH_TOKEN, authToken)
                        editor.apply()
                        doCreate()
                    } else {
                        hideProgress(getActivity())
                        Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_LONG).show()
                        // Login didn't succeed. Look at the ParseException
                        // to figure out what went wrong
                        var invalidMsg = false
                        if (e != null) {
                            val msg = e.message
                            if (msg != null && msg.contains("Invalid")) {
                                invalidMsg = true
                            }
                        }
                        if (invalidMsg) {
                            edPassword!!.setText("")
                            edConfirmPassword!!.setText("")
                            Toast.makeText(getContext(), "Invalid master password", Toast.LENGTH_LONG).show()
                            getActivity()!!.onBackPressed()
                        }
                    }
                })
            }

            override fun onPause() {
                super.onPause()
                dismissSnack()
            }
        }


    }

    private fun getError(error: String): String? {
        var errorMsg: String? = null
        try {
            val jsonObject = JSONObject(error)
            errorMsg = jsonObject.getString("error")
            if (errorMsg == null) {
                errorMsg = jsonObject.getString("message")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return errorMsg
    }
}
