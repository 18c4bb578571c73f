package co.quadano.sdk.ui.fragments

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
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
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTasOpenAPIViewModelFactory
import co.quadano.sdk.network.NetworkTaskOpenAPI
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.ServerError
import co.quadano.sdk.utils.UserInterface
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.parse.ParseInstallation
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.RequestBody

import org.json.JSONException
import org.json.JSONObject

object Registration {

    class Singleton private constructor() {


        class EnterExistUserPassword : Fragment(), GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener {
            private var edit_password: TextInputEditText? = null
            private var button_next: ImageView? = null
            private var ivBack: ImageView? = null
            private var textPhone: TextView? = null
            private var etPasswordLayout: TextInputLayout? = null
            private var registeredNumber: String? = null
            private val TAG:String = ""
            private var needHelp: TextView? = null
            lateinit var hintLauncher: ActivityResultLauncher<IntentSenderRequest>
            private var emailLabel: TextView? = null
            private var emailText: EditText? = null
            private var emailLayout: LinearLayout? = null
            private var contextVal:Context?=null

            override fun onCreateView(
                inflater: LayoutInflater, container: ViewGroup?,
                savedInstanceState: Bundle?
            ): View {
                val view = inflater.inflate(R.layout.enter_password, null)
                // The application context is kept instead of the activity, so holding it does not
                // keep the activity alive.
                contextVal = requireActivity().getApplicationContext()
                button_next = view.findViewById(R.id.button_next)
                textPhone = view.findViewById(R.id.textView_phone)
                etPasswordLayout = view.findViewById(R.id.etPasswordLayout)
                needHelp = view.findViewById(R.id.need_help)
                emailLabel = view.findViewById(R.id.email_label)
                emailText = view.findViewById(R.id.email_text)
                emailLayout = view.findViewById(R.id.email_layout)
                // The number comes from the "RegisteredNumber" argument and is shown only when
                // present.
                registeredNumber = if (arguments != null) arguments!!.getString("RegisteredNumber") else null
                if (registeredNumber != null)
                    textPhone?.setText("" + registeredNumber)
                edit_password = view.findViewById(R.id.editText_password)
                if (edit_password != null)
                    edit_password!!.background?.setColorFilter(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.white
                        ), PorterDuff.Mode.SRC_ATOP
                    );
                emailLabel?.setText(HtmlCompat.fromHtml(getString(R.string.valid_email), HtmlCompat.FROM_HTML_MODE_LEGACY))
                if (ShareGApplication.isIsEmailBannerDisplayVal()) {
                    emailLayout?.visibility = View.VISIBLE
                }
                // Every new view of this screen resets is_phone_verified to false in the default
                // preferences.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                    .putBoolean("is_phone_verified", false).apply()
                // This runs after the HtmlCompat text set above and replaces it with the spanned
                // plain string, so only these spans are shown.
                setEmailLabelText()
                emailText?.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus
                    ->
                    if (hasFocus) {
                        // Each focus gain opens the picker again. hintLauncher is lateinit and
                        // must be assigned before the email field can get focus, or this throws
                        // UninitializedPropertyAccessException.
                        requestHint()
                    }
                }
                ivBack = view.findViewById<ImageView>(R.id.iv_back)
                ivBack?.setOnClickListener(View.OnClickListener { view ->
                    if (activity != null)
                        activity!!.onBackPressed()
                })
                view.setOnClickListener(View.OnClickListener { view -> UserInterface.hideKeyboard(getActivity(), view) })
                needHelp?.setOnClickListener(View.OnClickListener {
                    // The dialog opens in forgot-password mode for login, not for deleting a user.
                    // It cannot be cancelled, so back and outside taps do not dismiss it.
                    var realcDialogFragment: DialogFragment? = registerAndForgotPwd()
                    val bbundle: Bundle = Bundle()
                    bbundle.putBoolean("isLogin", true)
                    bbundle.putBoolean("isForgot", true)
                    bbundle.putBoolean("isDeleteUser", false)
                    realcDialogFragment?.setArguments(bbundle)
                    realcDialogFragment?.setCancelable(false)
                    // Shown with the child fragment manager, so the dialog belongs to this
                    // fragment and is removed with it.
                    realcDialogFragment?.show(childFragmentManager,null)
                })
                button_next?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (validFields()) {
                            UserInterface.hideKeyboard(activity, view)
                            // An email is required only while the email layout is shown, which
                            // depends on the banner flag read when the view was created.
                            if (emailLayout != null && emailLayout!!.visibility == View.VISIBLE) {
                                if (UserInterface.isValidEmail(
                                        emailText?.getText().toString().trim { it <= ' ' })
                                ) {
                                    doPasswordAuth()
                                } else {
                                    // Empty input gets "Required", anything else that fails
                                    // validation gets "Invalid".
                                    if (emailText?.getText().toString().trim { it <= ' ' }.length == 0) {
                                        emailText?.setError("Required Email Id")
                                    } else
                                        emailText?.setError("Invalid Email Id")
                                }
                            } else
                                doPasswordAuth()
                        }
                    }

                    private fun validFields(): Boolean {
                        var status = true
                        // Only an empty password is rejected; a password made only of spaces
                        // passes. If the password field is missing, validation passes.
                        if (edit_password != null && edit_password!!.getText().toString().isEmpty()) {
                            status = false
                            isError(true, "Please enter password")
                        }
                        return status
                    }
                })
                edit_password?.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

                    }

                    override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

                    }

                    override fun afterTextChanged(editable: Editable) {
                        // Any edit to the password clears the error and resets the end icon tint.
                        isError(false, "")
                    }
                })
                return view
            }

            /**
             * Shows or clears the password error and tints the end icon red or grey to match.
             */
            fun isError(isError: Boolean, msg: String?) {
                if (isError) {
                    etPasswordLayout?.error = msg
                    etPasswordLayout?.endIconTintList = AppCompatResources.getColorStateList(
                            requireActivity(),
                            R.color.cal_red
                        )
                } else {
                    // Unlike the error branch, this needs etPasswordLayout to be non-null; a
                    // layout without that view throws here on the first keystroke.
                    etPasswordLayout!!.isErrorEnabled = false
                    etPasswordLayout!!.endIconTintList = AppCompatResources.getColorStateList(
                            requireActivity(),
                            R.color.grey_white
                        )
                }
            }


            private fun setEmailLabelText() {
                val text = resources.getString(R.string.valid_email)
                val spannable = SpannableStringBuilder(text)
                // Colours characters 12 to 30 of R.string.valid_email. The string must be at least
                // 30 characters long, or setSpan throws IndexOutOfBoundsException.
                spannable.setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.header_color, null)),
                    12, 30,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                // Same range as the colour span, so the bold and coloured text cover the same
                // characters.
                spannable.setSpan(StyleSpan(Typeface.BOLD), 12, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                emailLabel?.setText(spannable)
            }


            /**
             * Prompt the user to pick an email address from their device, if the user has any.
             */
            private fun requestHint() {
                val hintRequest: HintRequest =
                    HintRequest.Builder().setEmailAddressIdentifierSupported(true).build()

                if (getActivity() != null) {
                    val intent = Credentials.getClient(requireActivity()).getHintPickerIntent(hintRequest)
                    val reuestSender = intent.intentSender
                    val request = IntentSenderRequest.Builder(reuestSender).build()
                    hintLauncher.launch(request)
                }
            }

            override fun onConnected(bundle: Bundle?) {
                Log.d(TAG, "GoogleApiClient Connected")
            }

            override fun onConnectionSuspended(cause: Int) {
                Log.d(TAG, "GoogleApiClient is suspended with cause code: $cause")
            }

            override fun onConnectionFailed(connectionResult: ConnectionResult) {
                Log.d(TAG, "GoogleApiClient failed to connect: $connectionResult")
            }

            /**
             * Returns null if anything throws, for example when the fragment has no activity,
             * because the cast to TelephonyManager then fails. A JSONException while filling
             * fields is caught inside, so a partly filled object is still sent.
             */
            private fun getDeviceInfo(): RequestBody? {
               var body: RequestBody?=null
                try {
                    val telephonyManager: TelephonyManager =
                    activity?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    val carrier: String = telephonyManager.getNetworkOperatorName()
                    val obj = JSONObject()
                    try {
                        obj.put("carrier", carrier)
                        obj.put("model", Build.MODEL)
                        obj.put("manufacturer", Build.MANUFACTURER)
                        obj.put("version", Build.VERSION.RELEASE)
                        obj.put("currentAppVersionUsed", ShareGApplication.getAppVersion())
                        obj.put("os", "Android")
                        obj.put("installationId", ParseInstallation.getCurrentInstallation().getInstallationId())
                        // isInAppPurchase is always sent as true.
                        obj.put("isInAppPurchase", true)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    Log.d("OS Details", obj.toString())
                      // The JSON is sent as a UTF-8 request body. If the body is null, that null
                      // is what gets passed to the factory.
                      body =
                        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), obj.toString());
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                return body
            }
            private fun getDeviceLoginStatus() {
                val preferences: SharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(activity)
                val token: String? = preferences.getString(Constants.PARSE_AUTH_TOKEN, null)
                // The status request is sent only when an auth token is stored; with no token this
                // method does nothing and no callback runs.
                if (token != null) {
                    val openAPIViewModel: NetWorkTasOpenAPIViewModelFactory =
                        NetWorkTasOpenAPIViewModelFactory(
                            "devices/status",
                            getActivity(),
                            getDeviceInfo(),
                            2,
                            false
                        )
                    val thread: NetworkTaskOpenAPI = openAPIViewModel.newTask()
                    thread.setCallbackListener(object : CallBackListener {
                        override fun callback(response: String?, error: ServerError?) {
                            Log.d(
                                TAG, "callback:deviceLoginStatus: response: " + response + ", error: "
                                        + error?.getResponseMessage() + " "
                            )
                            if (error == null && response != null) {
                                handleLoginDeviceResponse(response)
                            } else {
                                // A 401 or 402 from the status check clears the stored auth token,
                                // so the next status check sends nothing, and the activity closes
                                // once the user taps OK.
                                if (error!!.getResponseCode() == 401 || error!!.getResponseCode() == 402) {
                                    val sp: SharedPreferences.Editor = preferences.edit()
                                    sp.putString(Constants.PARSE_AUTH_TOKEN, null)
                                    sp.apply()
                                    // The progress indicator is hidden before the alert or
                                    // snackbar, so it does not stay on screen behind them.
                                    UserInterface.hideProgress(getActivity())
                                    UserInterface.showOKTitleAlert(
                                        getActivity(),
                                        "Alert",
                                        error.getResponseMessage(),
                                        true,
                                        { dialog: DialogInterface, which: Int ->
                                            if (getActivity() != null) {
                                                getActivity()!!.finish()
                                            }
                                        })
                                } else {
                                    UserInterface.hideProgress(getActivity())
                                    Log.d("ResponseDeviceStatus", "" + error.getResponseMessage() + " error")
                                    UserInterface.showSnack(error.getResponseMessage(), true,
                                        getView(),
                                        if (Constants.isChines) "重试" else "RETRY",
                                        { v: View? -> getDeviceLoginStatus() })
                                }
                            }
                        }
                    })
                    thread.execute()
                }
            }

        }
    }
}
