package co.quadano.sdk.ui.fragments

import android.content.Context
import android.os.Build
import android.preference.PreferenceManager
import android.telephony.TelephonyManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTasOpenAPIViewModelFactory
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.GsonUtils
import co.quadano.sdk.utils.RegisterResponse
import co.quadano.sdk.utils.ServerError
import co.quadano.sdk.utils.UserInterface
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.textfield.TextInputEditText
import com.parse.ParseInstallation
import com.parse.ParseUser
import com.segment.analytics.Properties
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.RequestBody
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import org.json.JSONException
import org.json.JSONObject

class Registration {

    class Singleton {

        class registerMain : Fragment(), GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener {

            private var editNewPassword: TextInputEditText? = null
            private var emailText: EditText? = null
            private var contextVal: Context? = null
            private var inviteCode: EditText? = null
            var onNetworkTaskListener: OnNetworkTaskListener? = null


            private fun regToParseServer() {
                val prefs = PreferenceManager.getDefaultSharedPreferences(
                    activity
                )

                val phone = prefs.getString(Constants.PARSE_AUTH_PHONE, null)
                val user = ParseUser()
                user.username = phone
                user.setPassword(editNewPassword!!.text.toString().trim { it <= ' ' })
                user.signUpInBackground { e ->
                    if (e == null) {
                        val sessionToken = user.sessionToken
                        val editor = prefs.edit()
                        editor.putString(Constants.PARSE_AUTH_TOKEN, sessionToken)
                        editor.apply()
                        register()
                    } else {
                        // Sign up didn't succeed. Look at the ParseException
                        // to figure out what went wrong
                        UserInterface.hideProgress(
                            activity
                        )
                        ParseUser.logOut()
                        UserInterface.showSnack(
                            e.message, false, view, "",
                            null
                        )
                    }
                }
            }

            private fun setInitialUserProperties() {
                try {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(
                        activity
                    )

                    val phone = prefs.getString(Constants.PARSE_AUTH_PHONE, "N/A")
                    val channel = prefs.getString("branch_channel", "N/A")
                    val campaign = prefs.getString("branch_campaign", "N/A")
                    val feature = prefs.getString("branch_feature", "N/A")
                    val tags = prefs.getString("branch_Tags", "N/A")
                    val utmTerm = prefs.getString("branch_utm_term", "N/A");
                    val referralCode = prefs.getString("branch_referral_code", "N/A");

                    val props = JSONObject()

                    if (!phone.equals("N/A", ignoreCase = true))
                        props.put("Phone Number", phone)

                    if (!channel.equals("N/A", ignoreCase = true))
                        props.put("Initial UTM Source (utm_source)", channel)

                    if (!campaign.equals("N/A", ignoreCase = true))
                        props.put("Initial UTM Campaign (utm_campaign)", campaign)

                    if (!feature.equals("N/A", ignoreCase = true))
                        props.put("Initial UTM Medium (utm_medium)", feature)

                    if (!utmTerm.equals("N/A", ignoreCase = true))
                        props.put("Initial UTM Term (utm_term)", utmTerm)

                    if (!tags.equals("N/A", ignoreCase = true))
                        props.put("Tags", tags)

                    if (!referralCode.equals("N/A", ignoreCase = true))
                        props.put("Referral Code", referralCode)

                    if (!phone.equals("N/A", ignoreCase = true))
                        props.put("UserID", phone)

                    props.put("Account Creation IP address", getLocalIpAddress())

                    UserInterface.addPeopleProperties(props)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            private fun getLocalIpAddress(): String? {
                try {
                    val en = NetworkInterface.getNetworkInterfaces()
                    while (en.hasMoreElements()) {
                        val networkInterface = en.nextElement();
                        val enumIpAddr = networkInterface.inetAddresses
                        while (enumIpAddr.hasMoreElements()) {
                            val inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress &&
                                inetAddress is Inet4Address
                            ) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                } catch (ex: SocketException) {
                    ex.printStackTrace();
                }
                return null;
            }

            private fun register() {
                UserInterface.showProgress(
                    "Creating Account...",
                    activity
                )

                val prefs = PreferenceManager.getDefaultSharedPreferences(
                    activity
                )

                val token = prefs.getString(Constants.PARSE_AUTH_TOKEN, null)
                val userPhone = prefs.getString(Constants.PARSE_AUTH_PHONE, "")


                if (token == null) {
                    regToParseServer()
                } else {
                    val network =
                        activity?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    val carrierOperatorName = network.networkOperatorName

                    var params = JSONObject()
                    try {
                        params.put("carrier", carrierOperatorName)
                        params.put("model", Build.MODEL)
                        params.put("manufacturer", Build.MANUFACTURER)
                        params.put("version", Build.VERSION.RELEASE)
                        params.put("currentAppVersionUsed", ShareGApplication.appVersion)
                        params.put("os", "Android")
                        params.put("installationId", ParseInstallation.getCurrentInstallation().installationId)
                        params.put("tokenType", "MelreRen")
                        params.put("masterPassword", editNewPassword!!.text.toString().trim { it <= ' ' })

                        if (emailText!!.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                            params.put("email", emailText!!.text.toString().trim { it <= ' ' })
                        }
                        if (inviteCode!!.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                            params.put("inviteCode", inviteCode!!.text.toString().trim { it <= ' ' })
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    val body = RequestBody.create(
                        MediaType.parse("application/json; charset=utf-8"), params.toString()
                    )
                    val netTaskManager =
                        NetWorkTasOpenAPIViewModelFactory(
                            "devices/pre_register",
                            activity,
                            body,
                            2,
                            false
                        ).newTask()
                    netTaskManager.setCallbackListener(object : CallBackListener{
                        override fun callback(response: String?, error: ServerError?) {
                            if (activity != null) {
                                UserInterface.hideProgress(activity)
                                if (response != null && error == null) {
                                    val resp: RegisterResponse = GsonUtils.getInstance().fromJson(response, RegisterResponse::class.java)
                                    val (status, token) = resp
                                    if (status) {
                                        try {

                                            val phone = prefs.getString(Constants.PARSE_AUTH_PHONE, "N/A")

                                            val segProperties = Properties()
                                            val eventProperties = Properties()

                                            eventProperties.put("Build Type", "production")
                                            eventProperties.put("Version", ShareGApplication.version)
                                            eventProperties.put("User_key", ShareGApplication.uniqueID)

                                            val inviteCodeText = inviteCode?.text.toString()
                                                .trim { it <= ' ' }

                                            eventProperties.put("Invitation_code", inviteCodeText)
                                            eventProperties.put("Email", emailText?.text.toString()
                                                .trim { it <= ' ' }
                                            )

                                            segProperties["Event Properties"] = eventProperties
                                            segProperties["Event Description"] = "Account Pre-registered"
                                            segProperties["Screen Name"] = "Welcome Screen"
                                            segProperties["UserID"] = phone

                                            UserInterface.addSegmentScreenProperties(
                                                "Account Pre-registered",
                                                segProperties
                                            )
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }

                                        setInitialUserProperties()
                                        val prefs =
                                            PreferenceManager.getDefaultSharedPreferences(contextVal)
                                        var editor = prefs.edit()
                                        editor.putString("jwt_api_token", token)
                                        editor.putString("branch_referral_code", null)
                                        editor.putString(
                                            "pass",
                                            editNewPassword?.text.toString()
                                                .trim { it <= ' ' })
                                        editor.apply()
                                        val transaction =
                                            (requireActivity().application as ShareGApplication).childFragmentManager?.beginTransaction()
                                                ?.replace(R.id.shareg_main_container, MainOTPVerification.getOTPEnter(userPhone))
                                        transaction?.commitAllowingStateLoss()
                                    }
                                } else {
                                    if (error!!.responseCode == 401 || error.responseCode == 402) {
                                        UserInterface.hideProgress(
                                            activity
                                        )

                                        UserInterface.showOKTitleAlert(
                                            activity,
                                            "Alert",
                                            error.responseMessage, true
                                        ) { _, _ ->
                                            activity?.finish()
                                        }

                                    } else {
                                        var responseMessage = error.responseMessage
                                        if (responseMessage!!.contains("incorrect")) {
                                            responseMessage = resources.getString(R.string.password_incorrect)
                                        }

                                        UserInterface.showSnack(
                                            responseMessage, true, view, resources.getString(R.string.retry)
                                        ) {
                                            if (error.responseCode == 401) {
                                                val transaction =
                                                    (requireActivity().application as ShareGApplication).childFragmentManager?.beginTransaction()
                                                        ?.replace(R.id.shareg_main_container, Splash.getInstance(2))
                                                transaction?.commitAllowingStateLoss()
                                            } else {
                                                register()
                                            }
                                        }
                                    }
                                }
                            }
                            if (onNetworkTaskListener != null) {
                                onNetworkTaskListener!!.callback(response, error)
                            }
                        }
                    })
                    netTaskManager.execute()
                }
            }

            override fun onPause() {
                super.onPause()
                UserInterface.dismissSnack()
            }

            interface OnNetworkTaskListener {
                fun callback(response: String?, error: ServerError?)
            }
        }
    }
}
