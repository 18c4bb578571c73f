package co.quadano.sdk.ui.fragments

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import android.telephony.TelephonyManager
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTasOpenAPIViewModelFactory
import co.quadano.sdk.pojo.DeviceResponse
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.GsonUtils
import co.quadano.sdk.utils.ServerError
import co.quadano.sdk.utils.UserInterface
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.textfield.TextInputEditText
import com.parse.ParseException
import com.parse.ParseInstallation
import com.parse.ParseUser
import com.segment.analytics.Properties
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.RequestBody
import org.json.JSONException
import org.json.JSONObject

object Registration {

    class Singleton {

        // Password sign-in screen for a user whose device is already known.
        class EnterExistUserPassword : Fragment(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


            private var registeredNumber: String? = null
            private var edit_password: TextInputEditText? = null
            private var emailText: EditText? = null


            fun handleDeviceResponse(context: FragmentActivity?, response: String) {
                try {
                    val result = GsonUtils.getInstance().fromJson(response, DeviceResponse::class.java)
                    val registeredNumber = result.getRegisteredNumber()
                    val istest = result.getTest()
                    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                    val sharedPrefEditor = sharedPreferences.edit()
                    sharedPrefEditor.putString("phone", registeredNumber)
                    sharedPrefEditor.putBoolean("istest", istest!!)
                    sharedPrefEditor.apply()
                    val deviceStatus = result.getDeviceStatus()
                    if (deviceStatus == 102) {
                        if (result.isRegistered()!!) {
                            if (result.getTest()!!) {
                                if (result.getTestEnabled()!!) {
                                    val sp = PreferenceManager.getDefaultSharedPreferences(context)
                                    val sp_edit = sp.edit()
                                    sp_edit.putBoolean("is_phone_verified", true)
                                    sp_edit.apply()

                                    val fragmentManager =
                                        (requireActivity().application as ShareGApplication).childFragmentManager
                                    if (fragmentManager != null) {
                                        val fragmentTransaction = fragmentManager
                                            .beginTransaction()
                                        if (fragmentTransaction != null) {
                                            fragmentTransaction.replace(
                                                R.id.shareg_main_container,
                                                UI.getInstance(0, false, false, "")
                                            ).commitAllowingStateLoss()
                                        }
                                    }
                                } else {
                                    UserInterface.showOKTitleAlert(
                                        activity,
                                        "Alert",
                                        "Your account has been disabled", true
                                    ) { dialogInterface, i ->
                                        if (activity != null) {
                                            activity!!.finish()
                                        }
                                    }
                                }
                            } else {

                                val fragmentManager =
                                    (requireActivity().application as ShareGApplication).childFragmentManager
                                if (fragmentManager != null) {
                                    val fragmentTransaction = fragmentManager
                                        .beginTransaction()
                                    if (fragmentTransaction != null) {

                                        fragmentTransaction.replace(
                                            R.id.shareg_main_container,
                                            MainOTPVerification.getOTPEnter(registeredNumber)
                                        ).commitAllowingStateLoss()
                                    }
                                }


                            }
                        } else if (result.isRegistered() == false) {

                            val fragmentManager =
                                (requireActivity().application as ShareGApplication).childFragmentManager
                            if (fragmentManager != null) {
                                val fragmentTransaction = fragmentManager
                                    .beginTransaction()
                                if (fragmentTransaction != null) {

                                    fragmentTransaction.replace(
                                        R.id.shareg_main_container,
                                        getRegisterMain(registeredNumber)
                                    ).commitAllowingStateLoss()
                                }
                            }

                        }
                    }

                } catch (ex: Exception) {
                    ex.printStackTrace()
                    Toast.makeText(context, getError(response), Toast.LENGTH_LONG).show()
                }

            }

            override fun onPause() {
                super.onPause()
                UserInterface.dismissSnack()
            }

            companion object {
                private fun loginToParseServerResult(
                    preferences: SharedPreferences, context: EnterExistUserPassword,
                    parseUser: ParseUser?, e: ParseException?
                ) {

                    if (parseUser != null) {

                        val authToken = parseUser.sessionToken
                        val sharedPreferencesEditor = preferences.edit()
                        sharedPreferencesEditor.putString(Constants.PARSE_AUTH_TOKEN, authToken)
                        sharedPreferencesEditor.apply()
                        context.getDeviceLoginStatus()
                    } else {

                        UserInterface.hideProgress(context.activity)

                        ParseUser.logOut()
                        var isNoMatch = false
                        if (e != null) {
                            isNoMatch = null != e.message && e.message!!.contains("Invalid")
                        }

                        if (isNoMatch) {
                            context.edit_password?.setText("")
                            context.isError(true, context.resources.getString(R.string.incorrect_pwd))
                            try {
                                val segProperties = Properties()
                                val props = Properties()
                                props.put("Build Type", "production")
                                props.put("Version", ShareGApplication.getVersion_2())
                                props.put("User_key", ShareGApplication.getUniqueID())
                                segProperties.put("Event Properties", props)
                                segProperties.put("Event Description", "Invalid Password")
                                segProperties.put("Screen Name", "Welcome Screen")
                                UserInterface.addSegmentScreenProperties(
                                    "Invalid Password",
                                    segProperties
                                )
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }

                        } else {
                            UserInterface.showSnack(
                                if (e != null) e.message else null, false, context.view, "",
                                null
                            )
                        }
                    }
                }
            }


            private fun doPasswordAuth() {
                UserInterface
                    .showProgress("Signing in..", activity)
                val sp = PreferenceManager.getDefaultSharedPreferences(activity)
                if (sp
                        .getString(
                            Constants.PARSE_AUTH_TOKEN,
                            null
                        ) == null
                ) {
                    loginToParseServer()
                } else {
                    var body: RequestBody? = null
                    try {
                        val cManager =
                            if (activity != null) activity!!.getSystemService(Context.TELEPHONY_SERVICE) else null
                        val cNetworkOperator = (cManager as TelephonyManager)
                            .networkOperatorName
                        val jsonObject = JSONObject()
                        try {
                            jsonObject.put("carrier", cNetworkOperator)
                            jsonObject.put("model", Build.MODEL)
                            jsonObject.put("manufacturer", Build.MANUFACTURER)
                            jsonObject.put("version", Build.VERSION.RELEASE)
                            jsonObject.put(
                                "currentAppVersionUsed",
                                ShareGApplication.getAppVersion()
                            )
                            jsonObject.put("os", "Android")
                            jsonObject.put(
                                "installationId",
                                ParseInstallation.getCurrentInstallation().installationId
                            )
                            jsonObject.put("masterPassword", edit_password!!.text.toString())
                            if (emailText!!.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                                jsonObject.put("email", emailText!!.text.toString().trim { it <= ' ' })

                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        body = RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"),
                            jsonObject.toString()
                        )

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    val networkTaskFactory = NetWorkTasOpenAPIViewModelFactory(
                        "devices/auth",
                        activity,
                        body,
                        2,
                        false
                    )
                    val task = networkTaskFactory.newTask()
                    task.setCallbackListener(object : CallBackListener {
                        override fun callback(response: String?, error: ServerError?) {
                            if (activity != null) {
                                UserInterface.hideProgress(activity)
                                if (response != null && error == null) {
                                    try {
                                        val phoneNo = sp
                                            .getString(Constants.PARSE_AUTH_PHONE, "")
                                        UserInterface.addAliasAndIdentify(activity)

                                        UserInterface.addUserEventsProperty(
                                            activity,
                                            "Welcome Back",
                                            "Successfully logged in by",
                                            phoneNo
                                        )

                                        val sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(activity).edit()
                                        sharedPreferencesEditor.putString(
                                            "pass",
                                            edit_password!!.text.toString()
                                        ).apply()
                                        sharedPreferencesEditor.putString(Constants.PROMO_CODE_FROM_LINK, null)
                                        sharedPreferencesEditor.apply()
                                        if (emailText!!.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                                            val props = JSONObject()
                                            props.put("\$email", emailText!!.text.toString().trim { it <= ' ' })
                                            props.put("Email", emailText!!.text.toString().trim { it <= ' ' })
                                            UserInterface.addPeopleProperties(props)
                                        }
                                        handleDeviceResponse(
                                            activity,
                                            response
                                        )
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                } else {
                                    if (error!!.responseCode == 401 || error.responseCode == 402) {
                                        val sharedPreferencesEditor = sp.edit()
                                        sharedPreferencesEditor.putString(
                                            Constants.PARSE_AUTH_TOKEN,
                                            null
                                        )
                                        sharedPreferencesEditor.apply()
                                        UserInterface.hideProgress(
                                            activity
                                        )
                                        UserInterface.showOKTitleAlert(
                                            activity,
                                            "Alert", error.responseMessage
                                            , true
                                        ) { dialogInterface, i -> if (activity != null) activity!!.finish() }
                                    } else {
                                        edit_password?.setText("")
                                        isError(true, error.responseMessage)
                                        val phoneNo = sp
                                            .getString(Constants.PARSE_AUTH_PHONE, "")
                                        UserInterface.addUserEventsProperty(
                                            activity,
                                            "Welcome Back",
                                            "failed to login by",
                                            phoneNo
                                        )
                                    }

                                }
                            }
                        }
                    })
                    task.execute()
                }
            }


        }
    }
}
