package co.quadano.sdk.ui.fragments

import android.content.Context
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.pojo.Error
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.GsonUtils
import co.quadano.sdk.utils.KeyboardHelper
import co.quadano.sdk.utils.ServerError
import co.quadano.sdk.utils.UserInterface

import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.textfield.TextInputEditText
import com.segment.analytics.Properties

object Registration {


    class Singleton {

        /**
         * Class registerMain.
         *
         *
         * This fragment shows the phone number and collects the password, email and invite code
         * for a new account.
         */
        class registerMain : Fragment(),
                GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

            private var contextVal: Context? = null
            private var textViewPhone: TextView? = null
            private var inviteLabel: TextView? = null
            private var inviteCode: EditText? = null
            private var btnSubmit: ImageView? = null
            private var alertText: TextView? = null
            private var emailLabel: TextView? = null
            private var emailLayout: LinearLayout? = null
            private var ivBack: ImageView? = null
            private var needHelp: TextView? = null
            private var editNewPassword: TextInputEditText? = null
            private var emailText: EditText? = null
            private val TAG = "ShareG Register Main"
            private val EMAIL_PICKER_RESULT_CODE = 1100
            var onNetworkTaskListener: OnNetworkTaskListener? = null
            var hintLauncher: ActivityResultLauncher<IntentSenderRequest>

            /**
             * The launcher is registered in the initializer because registerForActivityResult must
             * be called before the fragment is created. Registering it later, for example from a
             * click or focus handler, would throw.
             */
            init {
                hintLauncher = registerForActivityResult(
                    ActivityResultContracts.StartIntentSenderForResult(),
                    ActivityResultCallback { result ->
                        if (result != null && result.data != null) {
                            emailText!!.error = null
                            // A returned Credential carries the chosen email address as its id.
                            // With no credential, the field gets focus and the keyboard opens so
                            // the user can type the address instead.
                            val credential = result.data!!.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
                            if (credential != null) {
                                emailText!!.setText(credential.getId())
                            } else {
                                emailText!!.requestFocus()
                                KeyboardHelper.showKeyboard(activity, emailText)
                            }
                        }
                    })
            }

            override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)
            }

            override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
                val view = inflater.inflate(R.layout.register_main, container, false)
                contextVal = activity?.getApplicationContext()
                alertText = view.findViewById(R.id.alert_text)
                textViewPhone = view.findViewById(R.id.textView_phone)
                inviteLabel = view.findViewById(R.id.invite_label)
                inviteCode = view.findViewById(R.id.invite_code)
                needHelp = view.findViewById(R.id.need_help)
                ivBack = view.findViewById(R.id.iv_back)
                emailLabel = view.findViewById(R.id.email_label)
                emailText = view.findViewById(R.id.email_text)
                emailLayout = view.findViewById(R.id.email_layout)
                editNewPassword = view.findViewById(R.id.editText_password)
                btnSubmit = view.findViewById(R.id.button_submit)
                val pref = PreferenceManager.getDefaultSharedPreferences(activity)
                val phoneNumber = pref.getString(Constants.PARSE_AUTH_PHONE, "")
                val referralCode: String? = pref.getString("branch_referral_code", null)
                val editor: SharedPreferences.Editor = pref.edit()
                // Each time this view is built, both flags are reset to false. Any earlier true
                // value does not survive showing this screen.
                editor.putBoolean("is_phone_verified", false)
                editor.putBoolean("is_exist_user", false)
                editor.apply()
                textViewPhone?.setText(phoneNumber)
                emailLabel?.setText(HtmlCompat.fromHtml(getString(R.string.valid_email), HtmlCompat.FROM_HTML_MODE_LEGACY))

                // A stored referral code is filled in and locked, so the user cannot edit or clear
                // it here. Without one, the field starts empty and the prompt asks for a code.
                if (referralCode != null) {
                    inviteCode?.let { it.setText(referralCode) }
                    inviteCode?.let { it.setEnabled(false) }
                    inviteCode?.let { it.setClickable(false) }
                    inviteLabel?.setText(resources.getString(R.string.using_invite_code))
                } else {
                    inviteCode?.setText("")
                    inviteLabel?.setText(resources.getString(R.string.enter_invite_code_msg))
                }

                // The email section is made visible only when this application flag is set.
                // Otherwise it keeps whatever visibility the layout gives it.
                if (ShareGApplication.isIsEmailBannerDisplayVal) {
                    emailLayout?.let {it.setVisibility(View.VISIBLE) }
                }

                // This runs after the HTML label is set, so the span-styled text from
                // setEmailLabelText replaces it.
                setEmailLabelText()
                setSpannableText()
                // The hint picker is requested every time the email field gains focus, not only
                // the first time.
                emailText?.setOnFocusChangeListener { view, hasFocus ->
                    if (hasFocus) {
                        requestHint()
                    }
                }
                ivBack?.setOnClickListener {
                    activity?.onBackPressed()
                }

                needHelp?.setOnClickListener {
                    val registerAndForgotPwdFragment = registerAndForgotPwd()
                    val bundle = Bundle()
                    bundle.putBoolean("isLogin",false)
                    bundle.putBoolean("isForgot",true)
                    bundle.putBoolean("isDeleteUser",false)
                    registerAndForgotPwdFragment.arguments = bundle
                    registerAndForgotPwdFragment.setCancelable(false)
                    registerAndForgotPwdFragment.show(childFragmentManager, null)
                }

                editNewPassword?.let { it.getBackground()?.setColorFilter(ContextCompat.getColor(requireContext(), R.color.white), PorterDuff.Mode.SRC_ATOP) }

               btnSubmit?.setOnClickListener{
                    // Trimming drops every leading and trailing character up to and including the
                    // space, which covers control characters too. For example, " abc123456\n"
                    // becomes "abc123456".
                    val pasword = editNewPassword?.text.toString().trim { it <= ' ' }
                    val email = emailText?.getText().toString().trim { it <= ' ' }
                   // Email checks and registration run only after the password passes. When the
                   // email fails, its error text separates an empty field from a malformed one.
                   if (UserInterface.checkValidPassWord(pasword)) {
                       if (UserInterface.isValidEmail(email)) {
                           UserInterface.hideKeyboard(activity, it)
                           register()
                       }else{
                           if (email.isEmpty()) {
                               emailText?.error = "Required Email Id"
                           } else {
                               emailText?.error = "Invalid Email Id"
                           }
                       }
                   }

                }

                view.setOnClickListener {
                    UserInterface.hideKeyboard(activity, it)
                }
                // Every edit re-runs the three password rules, so the checklist and the submit
                // button's clickable state follow the current text.
                editNewPassword?.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(s: Editable) {
                        onSecureValidation(s.toString())
                    }
                })

                // Analytics failures are caught and printed, so tracking problems never stop the
                // view from being returned.
                try {
                    val properties = Properties()
                    val eventProperties = Properties()
                    eventProperties["Build Type"] = "production"
                    eventProperties["Version"] = ShareGApplication.version
                    eventProperties["User_key"] = ShareGApplication.uniqueID
                    properties["Event Properties"] = eventProperties
                    properties["Event Description"] = "Account Setup Screen Shown"
                    properties["Screen Name"] = "Account Setup Screen"
                    UserInterface.addSegmentScreenProperties("Account Setup Screen Shown", properties)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

                return view
            }


            interface OnNetworkTaskListener{
                fun callback(response: String?, error: ServerError?)
            }

            private fun setEmailLabelText() {
                val spannableString = resources.getString(R.string.valid_email)
                val builder = SpannableStringBuilder(spannableString)
                val colorWhite = resources.getColor(R.color.header_white, null)
                val white = ForegroundColorSpan(colorWhite)
                // The offsets 13 to 30 are tied to the exact text of R.string.valid_email. If that
                // string becomes shorter than 30 characters, setSpan throws.
                builder.setSpan(white, 13, 30, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                builder.setSpan(StyleSpan(Typeface.BOLD), 13, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                emailLabel!!.text = builder
            }

            /**
             * Asks only for email-address hints. The activity check keeps the picker from
             * launching while the fragment is detached.
             */
            private fun requestHint() {
                val hintRequest = HintRequest.Builder()
                        .setEmailAddressIdentifierSupported(true)
                        .build()
                activity?.let {
                    val pendingIntent = Credentials.getClient(requireActivity()).getHintPickerIntent(hintRequest)
                    val sender = pendingIntent.intentSender
                    val senderRequest = IntentSenderRequest.Builder(sender)
                    hintLauncher.launch(senderRequest.build())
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
             * Method to add Spannable text to the secure text
             *
             */
            private fun setSpannableText() {

                // The span offsets assume the layout of R.string.nine_character. Characters 9 to
                // 21 hold the length rule, 34 to 42 the letter rule, and 47 to the end the digit
                // rule, matching the strike-throughs in onSecureValidation. Editing the string
                // means updating both methods.
                val spannableString = resources.getString(R.string.nine_character)
                val builder = SpannableStringBuilder(spannableString)
                val black = resources.getColor(R.color.header_white, null)
                val whiteSpan = ForegroundColorSpan(black)
                val whiteSpan1 = ForegroundColorSpan(black)
                val whiteSpan2 = ForegroundColorSpan(black)

                builder.setSpan(whiteSpan, 9, 21, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                builder.setSpan(whiteSpan1, 34, 42, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                builder.setSpan(whiteSpan2, 47, spannableString.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                builder.setSpan(StyleSpan(Typeface.BOLD), 9, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.setSpan(StyleSpan(Typeface.BOLD), 34, 42, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.setSpan(StyleSpan(Typeface.BOLD), 47, spannableString.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                alertText?.text = builder
                // The submit button starts out set as not clickable. onSecureValidation sets it
                // again on each edit.
                btnSubmit?.let { it.setClickable(false) }

            }

            /**
             * Method to validate the secure text & strike through each rule the password meets
             *
             * @param passString text
             */
            private fun onSecureValidation(passString: String) {
                // The builder is rebuilt from the plain string on every call. This way a rule that
                // stops being met loses its strike-through instead of keeping the one from an
                // earlier edit.
                val spannableString = resources.getString(R.string.nine_character)
                val builder = SpannableStringBuilder(spannableString)

                val black = resources.getColor(R.color.header_white, null)
                val whiteS = ForegroundColorSpan(black)
                val whiteS1 = ForegroundColorSpan(black)
                val whiteS2 = ForegroundColorSpan(black)

                builder.setSpan(whiteS, 9, 21, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                builder.setSpan(whiteS1, 34, 42, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                builder.setSpan(whiteS2, 47, spannableString.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                builder.setSpan(StyleSpan(Typeface.BOLD), 9, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.setSpan(StyleSpan(Typeface.BOLD), 34, 42, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.setSpan(StyleSpan(Typeface.BOLD), 47, spannableString.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                var isPassSpecial1 = false
                var isPassNumeric2 = false
                var isPassLengthOk = false
                // matches() must cover the whole text. The check passes when the text has at least
                // one ASCII letter in either case. A leading '.' or any line break makes it fail.
                if (passString.matches("""(?![.\n])(?=.*[a-z]).*$+""".toRegex())
                        || passString.matches("""(?![.\n])(?=.*[A-Z]).*$+""".toRegex())) {
                    isPassSpecial1 = true
                    builder.setSpan(StrikethroughSpan(), 34, 42, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                }

                // This check passes when the whole text contains at least one digit, with the same
                // leading '.' and line-break limits as the letter check.
                if (passString.matches("""(?![.\n])(?=.*\d).*$+""".toRegex())) { //with number
                    isPassNumeric2 = true
                    builder.setSpan(StrikethroughSpan(), 47, spannableString.length,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                }
                // Length is counted in UTF-16 units on the untrimmed text. For example,
                // "abc123456" (9 units) meets the rule.
                if (passString.length >= 9) {
                    isPassLengthOk = true
                    builder.setSpan(StrikethroughSpan(), 9, 21, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                }

                // The checklist is replaced by the secure message only when all three rules hold
                // together. Otherwise the partly struck-through checklist stays on screen.
                if (isPassSpecial1 && isPassNumeric2 && isPassLengthOk) {
                    alertText?.text = resources.getString(R.string.secure_pwd)
                    btnSubmit?.let { it.setClickable(true) }
                } else {
                    alertText?.text = builder
                    btnSubmit?.let { it.setClickable(false) }
                }
            }


        }
    }

    /**
     * This returns the server's message, or an empty string when the parsed error has no message.
     * Any parse exception falls back to a generic text.
     */
    private fun getError(error: String): String {
        try {
            val err = GsonUtils.getInstance().fromJson(error, Error::class.java)
            return err.getMessage() ?: ""
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return "Sorry, some error occurred"
    }

    /**
     * The number is stored under "RegisteredNumber", so the receiving fragment must read that
     * exact key.
     */
    fun getEnterExistUserPassword(number: String?): Fragment {
        val fragment = Registration.Singleton.EnterExistUserPassword()
        val bundle = Bundle()
        bundle.putString("RegisteredNumber", number)
        fragment.arguments = bundle
        return fragment
    }


    fun getEnterPassword(number: String?): Fragment {
        val fragment = Registration.Singleton.enterPassword()
        val bundle = Bundle()
        bundle.putString("RegisteredNumber", number)
        fragment.arguments = bundle
        return fragment
    }

    /**
     * This fragment gets the number under "number", not "RegisteredNumber". onCreateView reads the
     * displayed phone from preferences instead.
     */
    fun getRegisterMain(number: String?): Fragment {
        val fragment = Registration.Singleton.registerMain()
        val bundle = Bundle()
        bundle.putString("number", number)
        fragment.arguments = bundle
        return fragment
    }


    /**
     * The code is passed unchanged as an Int argument under "code".
     */
    fun getForgotPassword(code: Int): Fragment {
        val fragment = Registration.Singleton.forgotPassword()
        val bundle = Bundle()
        bundle.putInt("code", code)
        fragment.arguments = bundle
        return fragment
    }

    /**
     * This fragment is returned with no arguments bundle.
     */
    fun getForgotPasswordOTP() :Fragment{
        return Registration.Singleton.forgotPassOtp()
    }

}
