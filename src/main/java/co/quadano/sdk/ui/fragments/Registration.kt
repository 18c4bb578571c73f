/*
 * Runs the sign-up, sign-in and password-reset screens as Fragment classes nested in
 * Registration.Singleton, which hand control to one another by replacing shareg_main_container
 * through the fragment manager held by ShareGApplication. Sign-up and sign-in first obtain a Parse
 * session token, stored under Constants.PARSE_AUTH_TOKEN, then post device details and the typed
 * password to the open API and save the returned JWT as jwt_api_token. The reset path sends and
 * verifies a one-time code, then posts a new password. State passes between screens mostly through
 * default SharedPreferences, Bundle arguments and static fields of ShareGApplication.
 */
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
import android.os.Build
import android.telephony.TelephonyManager
import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTasOpenAPIViewModelFactory
import co.quadano.sdk.utils.RegisterResponse
import com.parse.ParseInstallation
import com.parse.ParseUser
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.RequestBody
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import org.json.JSONException
import org.json.JSONObject
import android.os.CountDownTimer
import androidx.fragment.app.FragmentTransaction
import com.hbb20.CountryCodePicker
import com.mukesh.OtpView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import co.quadano.sdk.utils.UserInterface.Companion.addSegmentScreenProperties
import co.quadano.sdk.utils.UserInterface.Companion.showOkCancelAlert
import co.quadano.sdk.utils.UserInterface.Companion.showSnack
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputLayout
import android.content.DialogInterface
import androidx.appcompat.content.res.AppCompatResources
import co.quadano.sdk.network.NetworkTaskOpenAPI
import co.quadano.sdk.pojo.DeviceResponse
import com.parse.LogInCallback
import java.util.ArrayList
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.parse.ParseException
import co.quadano.sdk.network.NetworkTask
import co.quadano.sdk.network.NetworkTaskViewModelFactory
import co.quadano.sdk.utils.UserInterface.Companion.addAliasAndIdentify
import co.quadano.sdk.utils.UserInterface.Companion.addUserEventsProperty
import co.quadano.sdk.utils.UserInterface.Companion.dismissSnack
import co.quadano.sdk.utils.UserInterface.Companion.hideKeyboard
import co.quadano.sdk.utils.UserInterface.Companion.hideProgress
import co.quadano.sdk.utils.UserInterface.Companion.showOKTitleAlert
import co.quadano.sdk.utils.UserInterface.Companion.showProgress
import android.content.Intent
import com.squareup.okhttp.FormEncodingBuilder


object Registration {


    /**
     * The screen classes below are nested, not inner, so none of them keeps a reference to a
     * Singleton instance; only showForgotPwd and showEnterPassword are instance members and need
     * an instance to be called.
     */
    class Singleton {

        companion object {
            /** Set by the older VPN home when it opens the payment screens. */
            @JvmField
            var addpaymentHeaderflag = false
        }

        /**
         * Class registerMain.
         *
         *
         * This fragment shows the phone number and collects the password, email and invite code
         * for a new account.
         */
        class registerMain : Fragment(),
                GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

            /**
             * Application context taken in onCreateView; the pre_register success path opens the
             * default preferences through it. It stays null when the view was created without an
             * attached activity.
             */
            private var contextVal: Context? = null
            private var textViewPhone: TextView? = null
            private var inviteLabel: TextView? = null
            /**
             * Filled and locked when a referral code is stored; its trimmed text goes into the
             * pre_register body only when it isn't empty.
             */
            private var inviteCode: EditText? = null
            private var btnSubmit: ImageView? = null
            private var alertText: TextView? = null
            private var emailLabel: TextView? = null
            private var emailLayout: LinearLayout? = null
            private var ivBack: ImageView? = null
            private var needHelp: TextView? = null
            /**
             * The password typed here is checked live by onSecureValidation, used trimmed for the
             * Parse sign-up, sent trimmed as masterPassword and stored under "pass" after a
             * successful pre-registration.
             */
            private var editNewPassword: TextInputEditText? = null
            private var emailText: EditText? = null
            private val TAG = "ShareG Register Main"
            private val EMAIL_PICKER_RESULT_CODE = 1100
            /**
             * Optional observer set from outside; register() hands it every pre_register result,
             * success or error, after this screen has reacted, and does so even when the fragment
             * has lost its activity.
             */
            var onNetworkTaskListener: OnNetworkTaskListener? = null
            /**
             * Launcher for the Google Play services hint picker. It is assigned in init because
             * registerForActivityResult has to be called while the fragment is still being
             * created; once the fragment moves past CREATED the call throws IllegalStateException,
             * so registering from the focus listener would be too late.
             */
            var hintLauncher: ActivityResultLauncher<IntentSenderRequest>

            init {
                hintLauncher = registerForActivityResult(
                    ActivityResultContracts.StartIntentSenderForResult(),
                    ActivityResultCallback { result ->
                        if (result != null && result.data != null) {
                            // Runs only when the picker returned an Intent; without one nothing
                            // here happens and the field keeps its text. Any earlier
                            // 'Required/Invalid Email Id' error is cleared before the field is
                            // filled.
                            emailText!!.error = null
                            // The Credential placed under Credential.EXTRA_KEY carries the chosen
                            // address as its id, which becomes the e-mail text.
                            val credential = result.data!!.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
                            if (credential != null) {
                                emailText!!.setText(credential.getId())
                            } else {
                                // Without a credential the cursor is moved into the field and the
                                // keyboard shown, so the user types the address instead.
                                emailText!!.requestFocus()
                                KeyboardHelper.showKeyboard(activity, emailText)
                            }
                        }
                    })
            }

            override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)
            }

            /**
             * Inflates register_main, resets two verification flags, fills the phone and invite
             * fields from preferences, renders the password checklist and wires every listener.
             * The phone shown comes from Constants.PARSE_AUTH_PHONE and is an empty string when
             * nothing is stored.
             */
            override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
                val view = inflater.inflate(R.layout.register_main, container, false)
                // Null when the fragment has no activity at this point, because of the safe call.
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
                // Opening this screen marks the phone as not verified and the user as not
                // existing; apply() updates the in-memory preferences at once and writes to disk
                // in the background, so later reads in this process already see false.
                val editor: SharedPreferences.Editor = pref.edit()
                editor.putBoolean("is_phone_verified", false)
                editor.putBoolean("is_exist_user", false)
                editor.apply()
                textViewPhone?.setText(phoneNumber)
                // This HTML-formatted label is replaced a few lines further down by
                // setEmailLabelText, which builds its own spans from the same string resource.
                emailLabel?.setText(HtmlCompat.fromHtml(getString(R.string.valid_email), HtmlCompat.FROM_HTML_MODE_LEGACY))

                // A stored referral code fills the invite field and makes it neither editable nor
                // clickable, so that code is what pre_register sends; without one the field is
                // emptied, left editable and given a prompt label. The code stays stored until a
                // successful pre-registration removes it.
                if (referralCode != null) {
                    inviteCode?.let { it.setText(referralCode) }
                    inviteCode?.let { it.setEnabled(false) }
                    inviteCode?.let { it.setClickable(false) }
                    inviteLabel?.setText(resources.getString(R.string.using_invite_code))
                } else {
                    inviteCode?.setText("")
                    inviteLabel?.setText(resources.getString(R.string.enter_invite_code_msg))
                }

                // The e-mail row is made visible here only when the application's email-banner
                // flag is on; nothing on this screen hides it again.
                if (ShareGApplication.isIsEmailBannerDisplayVal) {
                    emailLayout?.let {it.setVisibility(View.VISIBLE) }
                }

                // Replaces the HTML label set above with the span-styled version of the same
                // string.
                setEmailLabelText()
                setSpannableText()
                // Every time the e-mail field gains focus the hint picker is launched, so the
                // first tap on the field opens the account chooser; the launcher's result either
                // fills the field or returns focus to it.
                emailText?.setOnFocusChangeListener { view, hasFocus ->
                    if (hasFocus) {
                        requestHint()
                    }
                }
                ivBack?.setOnClickListener {
                    activity?.onBackPressed()
                }

                // Opens the help sheet in sign-up mode: isLogin false with isForgot true leaves
                // its forgot-password row hidden, and isDeleteUser false means choosing another
                // number resets local state without calling devices/remove. Being non-cancelable,
                // the sheet closes only through its own buttons. It is shown on
                // childFragmentManager, so it belongs to this fragment.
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

                // Tints the password field's background white with SRC_ATOP, which recolors the
                // drawable's drawn pixels and keeps its shape and transparency.
                editNewPassword?.let { it.getBackground()?.setColorFilter(ContextCompat.getColor(requireContext(), R.color.white), PorterDuff.Mode.SRC_ATOP) }

               // Submit validates again instead of relying on the checklist:
               // UserInterface.checkValidPassWord must accept the trimmed password, then
               // isValidEmail the trimmed e-mail, before the keyboard is hidden and register()
               // starts. This handler adds no message for a rejected password; the live checklist
               // shows which rule is missing.
               btnSubmit?.setOnClickListener{
                    // trim { it <= ' ' } drops leading and trailing characters at or below the
                    // space code point, the same set Java's String.trim() removes, so tabs and
                    // newlines at either end go too.
                    val pasword = editNewPassword?.text.toString().trim { it <= ' ' }
                    val email = emailText?.getText().toString().trim { it <= ' ' }
                   if (UserInterface.checkValidPassWord(pasword)) {
                       if (UserInterface.isValidEmail(email)) {
                           UserInterface.hideKeyboard(activity, it)
                           register()
                       }else{
                           // An empty address gets 'Required Email Id' and any other address that
                           // isValidEmail rejects gets 'Invalid Email Id'; both appear as the
                           // EditText's error.
                           if (email.isEmpty()) {
                               emailText?.error = "Required Email Id"
                           } else {
                               emailText?.error = "Invalid Email Id"
                           }
                       }
                   }

                }

                // Tapping any empty part of the screen hides the soft keyboard.
                view.setOnClickListener {
                    UserInterface.hideKeyboard(activity, it)
                }
                // Each edit rebuilds the checklist through onSecureValidation, which also toggles
                // whether the submit arrow is clickable.
                editNewPassword?.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(s: Editable) {
                        onSecureValidation(s.toString())
                    }
                })

                // Sends the 'Account Setup Screen Shown' screen event once per view creation, with
                // nested event properties and Build Type fixed to production. Exceptions are
                // printed and swallowed, so an analytics failure does not stop the view from being
                // returned.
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


            /**
             * Callback contract for code outside these fragments: it receives the raw response
             * text and the ServerError as the network task delivered them. enterPassword,
             * registerForgot and EnterExistUserPassword reuse this type for their own listener
             * setters.
             */
            interface OnNetworkTaskListener{
                fun callback(response: String?, error: ServerError?)
}

            /**
             * Colors characters 13 through 29 of R.string.valid_email with header_white and makes
             * them bold; the end index 30 is exclusive. The indexes are fixed, so every
             * translation of the string must be at least 30 characters long or setSpan throws
             * IndexOutOfBoundsException, and the highlighted words only line up if they sit at
             * those positions.
             */
            private fun setEmailLabelText() {
                val spannableString = resources.getString(R.string.valid_email)
                val builder = SpannableStringBuilder(spannableString)
                val colorWhite = resources.getColor(R.color.header_white, null)
                val white = ForegroundColorSpan(colorWhite)
                builder.setSpan(white, 13, 30, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                builder.setSpan(StyleSpan(Typeface.BOLD), 13, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                emailLabel!!.text = builder
            }

            /**
             * Asks for e-mail identifiers only and starts the Play services hint picker through
             * hintLauncher; when the fragment has no activity nothing is launched. Since the focus
             * listener calls this on every focus gain, leaving and re-entering the field opens the
             * picker again.
             */
            private fun requestHint() {
                val hintRequest = HintRequest.Builder()
                        .setEmailAddressIdentifierSupported(true)
                        .build()
                activity?.let {
                    // getHintPickerIntent returns a PendingIntent; its IntentSender is wrapped in
                    // an IntentSenderRequest because StartIntentSenderForResult accepts only that
                    // type.
                    val pendingIntent = Credentials.getClient(requireActivity()).getHintPickerIntent(hintRequest)
                    val sender = pendingIntent.intentSender
                    val senderRequest = IntentSenderRequest.Builder(sender)
                    hintLauncher.launch(senderRequest.build())
                }
            }


            /**
             * The GoogleApiClient callbacks only write to the log under TAG; the hint picker above
             * goes through the Credentials client and does not depend on them.
             */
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

                // Draws the initial password checklist from R.string.nine_character: three fixed
                // ranges, 9 to 20, 34 to 41 and 47 to the end, are colored and bolded.
                // onSecureValidation strikes the same ranges for the length, letter and digit
                // rules, so the resource must keep those phrases at those offsets and be at least
                // 47 characters long, otherwise setSpan throws.
                val spannableString = resources.getString(R.string.nine_character)
                val builder = SpannableStringBuilder(spannableString)
                val black = resources.getColor(R.color.header_white, null)
                val whiteSpan = ForegroundColorSpan(black)
                // A span object can sit at only one place in a Spannable, and setting the same
                // instance again just moves it, so each range needs its own ForegroundColorSpan;
                // the StyleSpans are created fresh inline for the same reason.
                val whiteSpan1 = ForegroundColorSpan(black)
                val whiteSpan2 = ForegroundColorSpan(black)

                // SPAN_INCLUSIVE_EXCLUSIVE versus SPAN_EXCLUSIVE_EXCLUSIVE only decides whether
                // text inserted at a span edge is covered; the builder isn't edited afterwards, so
                // both render the same.
                builder.setSpan(whiteSpan, 9, 21, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                builder.setSpan(whiteSpan1, 34, 42, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                builder.setSpan(whiteSpan2, 47, spannableString.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                builder.setSpan(StyleSpan(Typeface.BOLD), 9, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.setSpan(StyleSpan(Typeface.BOLD), 34, 42, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.setSpan(StyleSpan(Typeface.BOLD), 47, spannableString.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                alertText?.text = builder
                // The submit arrow starts unclickable; onSecureValidation makes it clickable once
                // all three rules hold.
                btnSubmit?.let { it.setClickable(false) }

            }

            /**
             * Method to validate the secure text & strike through each rule the password meets
             *
             * @param passString text
             */
            private fun onSecureValidation(passString: String) {
                // Rebuilds the checklist from scratch on every edit, so a rule that stops holding,
                // say when the only digit is deleted, loses its strikethrough instead of keeping a
                // stale one. When all three rules hold the checklist is replaced by
                // R.string.secure_pwd and submit becomes clickable.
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

                // One flag per rule: a letter of either case, a digit, and a length of at least
                // nine characters.
                var isPassSpecial1 = false
                var isPassNumeric2 = false
                var isPassLengthOk = false
                // Each pattern must match the whole text: the negative lookahead rejects text
                // whose first character is a period or newline, the positive lookahead requires
                // the class somewhere, and .* has to cover the rest, so a line break anywhere
                // makes it fail. Lowercase or uppercase satisfies the letter rule: "1234567a8"
                // passes, ".abc" does not.
                if (passString.matches("""(?![.\n])(?=.*[a-z]).*$+""".toRegex())
                        || passString.matches("""(?![.\n])(?=.*[A-Z]).*$+""".toRegex())) {
                    isPassSpecial1 = true
                    builder.setSpan(StrikethroughSpan(), 34, 42, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                }

                // The digit rule uses the same shape with \d; "abcdefgh1" passes and strikes the
                // range from 47 to the end.
                if (passString.matches("""(?![.\n])(?=.*\d).*$+""".toRegex())) { //with number
                    isPassNumeric2 = true
                    builder.setSpan(StrikethroughSpan(), 47, spannableString.length,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                }
                // Length counts UTF-16 characters, spaces included: "abcdefgh1" has 9 and passes,
                // while "abcdefg1" has 8 and leaves 9 to 20 unstruck.
                if (passString.length >= 9) {
                    isPassLengthOk = true
                    builder.setSpan(StrikethroughSpan(), 9, 21, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                }

                // Worked trace: "abcdefgh1" sets all three flags, so the text becomes secure_pwd
                // and submit is clickable; "abcdefgh" sets only the letter and length flags, so
                // the checklist stays with two ranges struck and submit unclickable.
                if (isPassSpecial1 && isPassNumeric2 && isPassLengthOk) {
                    alertText?.text = resources.getString(R.string.secure_pwd)
                    btnSubmit?.let { it.setClickable(true) }
                } else {
                    alertText?.text = builder
                    btnSubmit?.let { it.setClickable(false) }
                }
            }


            /**
             * Creates a Parse user whose username is the stored phone and whose password is the
             * trimmed typed password. On success the session token is saved under PARSE_AUTH_TOKEN
             * and register() runs again, now taking its token branch; on failure the progress is
             * hidden, the Parse current user logged out and the exception message shown in a
             * snackbar.
             */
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
                        // apply() updates the in-memory preferences immediately, so the getString
                        // in register() already sees the new token and posts pre_register instead
                        // of signing up again; register() shows its progress dialog a second time.
                        register()
                    } else {
                        // Sign up didn't succeed. Look at the ParseException
                        // to figure out what went wrong
                        UserInterface.hideProgress(
                            activity
                        )
                        // ParseUser.logOut clears the cached current user before the error
                        // appears, so another attempt begins signed out.
                        ParseUser.logOut()
                        UserInterface.showSnack(
                            e.message, false, view, "",
                            null
                        )
                    }
                }
            }

            /**
             * Sends first-touch user properties to the analytics people profile. Each value is
             * read with the default "N/A" and added only when it differs from that text, ignoring
             * case, so a missing key and a stored "n/a" are both left out. Any exception is
             * printed and swallowed so the registration flow goes on.
             */
            private fun setInitialUserProperties() {
                try {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(
                        activity
                    )

                    val phone = prefs.getString(Constants.PARSE_AUTH_PHONE, "N/A")
                    // The branch_ fields map as follows: branch_channel to the initial UTM source,
                    // branch_campaign to campaign, branch_feature to medium and branch_utm_term to
                    // term; branch_Tags keeps its capital T and is only found if written with that
                    // exact key.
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

                    // The phone number goes out twice, as Phone Number and as UserID.
                    if (!phone.equals("N/A", ignoreCase = true))
                        props.put("UserID", phone)

                    // getLocalIpAddress can return null; Android's JSONObject.put with a null
                    // value removes the key rather than storing JSON null, so the IP property is
                    // simply absent then.
                    props.put("Account Creation IP address", getLocalIpAddress())

                    UserInterface.addPeopleProperties(props)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            /**
             * Walks the network interfaces and each of their addresses in enumeration order and
             * returns the first IPv4 address that isn't loopback, as dotted text; a loopback
             * interface is skipped and the Wi-Fi or mobile interface's address is returned after
             * it. This is a local interface address, not necessarily the one a server sees. An
             * IPv6-only device, no interfaces or a SocketException give null.
             */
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

            /**
             * Shows a progress dialog, then chooses by token: without a stored Parse session token
             * it signs up through regToParseServer, which calls back here once the token is saved;
             * with one it posts device details and the form to devices/pre_register. A true status
             * stores the returned JWT and opens OTP verification for the stored phone, while
             * server errors end the activity or offer a retry.
             */
            private fun register() {
                UserInterface.showProgress(
                    "Creating Account...",
                    activity
                )

                val prefs = PreferenceManager.getDefaultSharedPreferences(
                    activity
                )

                // This token is the Parse session token; inside the callback it is shadowed by the
                // API token that pre_register returns.
                val token = prefs.getString(Constants.PARSE_AUTH_TOKEN, null)
                val userPhone = prefs.getString(Constants.PARSE_AUTH_PHONE, "")


                if (token == null) {
                    regToParseServer()
                } else {
                    // The operator name may be an empty string and is sent as it is.
                    val network =
                        activity?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    val carrierOperatorName = network.networkOperatorName

                    // The request body carries device and OS details from Build, the app version,
                    // the Parse installation id, a fixed tokenType literal and the trimmed
                    // password under masterPassword.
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

                        // E-mail and invite code are added only when their trimmed text isn't
                        // empty, so blank fields are left out of the JSON rather than sent as
                        // empty strings.
                        if (emailText!!.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                            params.put("email", emailText!!.text.toString().trim { it <= ' ' })
                        }
                        if (inviteCode!!.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                            params.put("inviteCode", inviteCode!!.text.toString().trim { it <= ' ' })
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // The serialized JSON goes out as application/json with UTF-8 through OkHttp's
                    // RequestBody.
                    val body = RequestBody.create(
                        MediaType.parse("application/json; charset=utf-8"), params.toString()
                    )
                    val netTaskManager =
                        NetWorkTasOpenAPIViewModelFactory(
                            "devices/pre_register",
                            activity,
                            body,
                            NetworkTaskOpenAPI.POST,
                            false
                        ).newTask()
                    // Handles the pre_register result; all UI work is skipped once the fragment
                    // has lost its activity, but the external listener is still notified at the
                    // end.
                    netTaskManager.setCallbackListener(object : CallBackListener{
                        override fun callback(response: String?, error: ServerError?) {
                            if (activity != null) {
                                UserInterface.hideProgress(activity)
                                if (response != null && error == null) {
                                    // Gson maps the body onto RegisterResponse, and destructuring
                                    // takes its first two components: the status flag and the API
                                    // token. A false status leaves only the hidden progress.
                                    val resp: RegisterResponse = GsonUtils.getInstance().fromJson(response, RegisterResponse::class.java)
                                    val (status, token) = resp
                                    if (status) {
                                        try {

                                            // The analytics event sits in its own try, so a
                                            // failure while building or sending it doesn't prevent
                                            // storing the token and navigating below.
                                            val phone = prefs.getString(Constants.PARSE_AUTH_PHONE, "N/A")

                                            val segProperties = Properties()
                                            val eventProperties = Properties()

                                            eventProperties.put("Build Type", "production")
                                            eventProperties.put("Version", ShareGApplication.version)
                                            eventProperties.put("User_key", ShareGApplication.uniqueID)

                                            // Invitation_code and Email are put into the event
                                            // even when empty, unlike the request body, which
                                            // omits blanks.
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

                                        // Runs before branch_referral_code is removed below, so
                                        // the referral code still reaches the people profile.
                                        setInitialUserProperties()
                                        val prefs =
                                            PreferenceManager.getDefaultSharedPreferences(contextVal)
                                        var editor = prefs.edit()
                                        // Stores the API token as jwt_api_token; putString with
                                        // null, as on the next line, behaves like remove(), so the
                                        // referral code is used once and the invite field is
                                        // editable on a later visit.
                                        editor.putString("jwt_api_token", token)
                                        editor.putString("branch_referral_code", null)
                                        // The trimmed password is kept locally under "pass".
                                        editor.putString(
                                            "pass",
                                            editNewPassword?.text.toString()
                                                .trim { it <= ' ' })
                                        editor.apply()
                                        // Replaces the main container, held by the application
                                        // object's fragment manager, with OTP entry for the stored
                                        // phone; commitAllowingStateLoss lets this run even after
                                        // the activity saved its state, at the cost of the change
                                        // possibly being lost on restore.
                                        val transaction =
                                            (requireActivity().application as ShareGApplication).childFragmentManager?.beginTransaction()
                                                ?.replace(R.id.shareg_main_container, MainOTPVerification.getOTPEnter(userPhone))
                                        transaction?.commitAllowingStateLoss()
                                    }
                                } else {
                                    // 401 and 402 end the flow: an alert shows the server message
                                    // and its button finishes the activity.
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
                                        // Any server message containing the exact lowercase word
                                        // "incorrect" is replaced by R.string.password_incorrect;
                                        // "Password incorrect" matches, "INCORRECT" does not.
                                        var responseMessage = error.responseMessage
                                        if (responseMessage!!.contains("incorrect")) {
                                            responseMessage = resources.getString(R.string.password_incorrect)
                                        }

                                        // Other errors show the message with a retry action that
                                        // runs register() again with the current form.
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
                            // Runs last and regardless of the activity, passing the raw response
                            // and error through unchanged.
                            if (onNetworkTaskListener != null) {
                                onNetworkTaskListener!!.callback(response, error)
                            }
                        }
                    })
                    netTaskManager.execute()
                }
            }

            /**
             * Dismisses any visible snackbar when the screen pauses, so it does not stay over the
             * next screen.
             */
            override fun onPause() {
                super.onPause()
                UserInterface.dismissSnack()
            }
}


        /**
         * Sends a one-time code to the stored phone, blocks resending for 60 seconds, verifies the
         * typed code and on success opens forgotPassword with the code. The inflated view is
         * cached in viewVal: the first onCreateView sends the code and starts the timer, while
         * later calls, such as returning from the back stack, reuse the view and send nothing.
         * Verification starts from the submit arrow or from OtpView's completion callback.
         */
        class forgotPassOtp : Fragment() { //forgot_password_otpenter
            private var otpView: OtpView ?= null
            private var btnSubmit: ImageView ?= null
            private var ivBack: ImageView ?= null
            private var tvPhone: TextView ?= null
            private var ccpLoadFullNumber: CountryCodePicker ?= null
            /**
             * Shows the seconds left while the timer runs and serves as the 'Resend Code' button
             * once it finishes.
             */
            var countDown: TextView ?= null
            /**
             * View cache: inflated once and returned from every later onCreateView, so field
             * contents and listeners carry over between visits.
             */
            private var viewVal: View ?= null
            /**
             * Holds the running countdown so onOTPVerify and onDestroy can cancel it.
             */
            private var cTimer: CountDownTimer? = null

            /**
             * True only during the onCreateView that inflated viewVal; it gates the one-time send
             * and timer start and is reset right after.
             */
            var isLoad: Boolean = false
            private var parseAuthPhone: String?= null
            private var contextVal: Context ?= null
            /**
             * Dialing code the picker derives from the stored number; handed to onOTPSend and
             * onOTPVerify.
             */
            private var countryCode: String? = null

            override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)

            }


            override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
                // A null viewVal means this is the first view creation for this instance.
                if(viewVal == null) {
                    viewVal = inflater.inflate(R.layout.forgot_password_otpenter, container, false)
                    isLoad = true
                }else{
                    isLoad = false
                }
                // Application context whose presence the network callbacks check before touching
                // the UI.
                contextVal = activity?.applicationContext



                // Views are looked up again on every call; with a cached viewVal they resolve to
                // the same objects as before.
                otpView = viewVal?.findViewById(R.id.otp_view) as OtpView?
                btnSubmit = viewVal?.findViewById(R.id.button_submit) as ImageView?
                countDown = viewVal?.findViewById(R.id.count_down) as TextView?
                tvPhone = viewVal?.findViewById(R.id.textView_phone) as TextView?
                ccpLoadFullNumber = viewVal?.findViewById(R.id.ccp_loadFullNumber) as CountryCodePicker?

                val sharedPref: SharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(activity)
                // Phone to verify, read from PARSE_AUTH_PHONE; it is an empty string when nothing
                // is stored, and that empty string is then what the requests carry.
                parseAuthPhone = sharedPref.getString(Constants.PARSE_AUTH_PHONE, "")
                tvPhone?.text = parseAuthPhone

                ivBack = viewVal?.findViewById(R.id.iv_back) as ImageView?
                ivBack?.setOnClickListener {
                    activity?.onBackPressed()
                }

                // First inflation only: detect the country, request the code and start a 60-second
                // countdown, given as 60000 milliseconds.
                if(isLoad){
                    isLoad = false
                    // setFullNumber lets the picker select the country matching the stored
                    // number's prefix, and selectedCountryCode then returns that country's
                    // calling-code digits.
                    ccpLoadFullNumber?.setFullNumber(parseAuthPhone)
                    countryCode = ccpLoadFullNumber?.selectedCountryCode
                    onOTPSend(parseAuthPhone, countryCode)
                    startTimer(60000)

                }

                // Submit trims the code by hand and verifies it once UserInterface.validCharacter
                // accepts the raw text.
                btnSubmit?.setOnClickListener {
                    if (UserInterface.validCharacter(otpView?.text.toString())) {
                        var variableANSWER:String = otpView?.text.toString()

                        //Remove Extra Space Left and Right

                        var i = 0
                        // Two-phase trim: with y false, i advances past leading characters at or
                        // below ' '; the first other character sets y, then len steps back past
                        // trailing ones. For "  4821 " i ends at 2 and len at 5, giving "4821". An
                        // empty string skips the loop and gives "", and an all-blank string ends
                        // with i past len, also "". The result equals trim { it <= ' ' }.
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
                // OtpView invokes this once every box is filled, so a complete code is verified
                // without tapping submit; the body repeats the submit handler.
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
                // Reachable as a resend once the countdown ends; onTick keeps the view unclickable
                // while time remains.
                countDown?.setOnClickListener {
                    onOTPReSend()
                }

                // Tapping empty space hides the soft keyboard.
                viewVal?.setOnClickListener {
                    UserInterface.hideKeyboard(activity, it)
                }

                return viewVal
            }

            /**
             * Posts the phone number to devices/send_otp behind a 'Sending Code' progress dialog.
             * Success only hides the dialog, since the caller starts the countdown; failure offers
             * a retry that sends again with the same arguments, or, on 401, replaces the container
             * with Splash.getInstance(1).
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
                val netWorkTaskOpenAPI = NetWorkTasOpenAPIViewModelFactory(mainActivityUrl, activity, body, NetworkTaskOpenAPI.POST, true)
                    .newTask()
                netWorkTaskOpenAPI.setCallbackListener(object : CallBackListener {
                    override fun callback(response: String?, error: ServerError?) {
                        // contextVal is assigned only in onCreateView, so this returns when that
                        // assignment found no activity.
                        if (contextVal == null) {
                            return
                        }

                        UserInterface.hideProgress(activity)

                        // A null response or any ServerError counts as failure; the message falls
                        // back to an empty string when there is no error object.
                        if (response == null || error != null) {
                            UserInterface.Companion.showSnack(
                                error?.responseMessage ?: "",
                                true,
                                view,
                                "RETRY"
                            ) {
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
             * Posts phone, code and isRegisteredDevice true to devices/verify_otp. A JSON body
             * whose status is true confirms the code: the timer stops and forgotPassword opens on
             * the back stack under "forgot". A false status, a missing status key or unparsable
             * JSON all show 'Verification Failed...'; transport or server errors show the message
             * with a retry that repeats this call, or go to Splash.getInstance(1) on 401.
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
                val netWorkTaskOpenAPI = NetWorkTasOpenAPIViewModelFactory(mainActivityUrl, activity, body, NetworkTaskOpenAPI.POST, true)
                    .newTask()
                netWorkTaskOpenAPI.setCallbackListener(object : CallBackListener {
                    override fun callback(response: String?, error: ServerError?) {
                        if (contextVal == null) {
                            return
                        }
                        UserInterface.hideProgress(activity)
                        if (response != null && error == null) {
                            try {
                                // Building the JSONObject or reading the boolean throws
                                // JSONException when the body isn't an object or lacks a boolean
                                // status; the outer catch turns that into the failure snackbar.
                                val obj = JSONObject(response)
                                val status = obj.getBoolean("status")
                                if (status) {
                                    try {
                                        UserInterface.showToast(activity, "Verified")
                                        UserInterface.hideKeyboard(activity, otpView)
                                        // Stopping the countdown keeps onTick from updating this
                                        // view while another screen covers it. The next statement
                                        // passes the OtpView text, trimmed and converted with
                                        // toInt(), to getForgotPassword, so "0421" arrives as 421
                                        // and non-digit text throws NumberFormatException, caught
                                        // just below.
                                        cancelTimer()

                                        (requireActivity().application as ShareGApplication).childFragmentManager?.beginTransaction()?.replace(R.id.shareg_main_container, getForgotPassword(otpView?.text.toString().trim { it <= ' ' }.toInt()))?.addToBackStack("forgot")?.commitAllowingStateLoss()

                                        // Clearing the boxes after navigating means the cached
                                        // view shows an empty code if the user returns to it.
                                        otpView?.setText("")
                                    } catch (ex: Exception) {
                                        ex.printStackTrace()
                                    }
                                } else {
                                    // A well-formed reply with status false shows the failure
                                    // message without a retry action.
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
                                UserInterface.Companion.showSnack(
                                    "Verification Failed...",
                                    false,
                                    view,
                                    "",
                                    null
                                )
                            }
                        } else {
                            // The retry runs onOTPVerify with the same code, country and phone; on
                            // 401 the container is replaced with Splash.getInstance(1) instead.
                            UserInterface.Companion.showSnack(
                                error!!.responseMessage,
                                true,
                                view,
                                "RETRY"
                            ) {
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
             * Resends the code to parseAuthPhone through devices/send_otp. On success it records a
             * 'Forgot Password' user event, restarts the 60-second countdown and toasts the
             * number. Errors offer a retry that repeats this call, or Splash.getInstance(1) on
             * 401.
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
                val netWorkTaskOpenAPI = NetWorkTasOpenAPIViewModelFactory(mainActivityUrl, activity, body, NetworkTaskOpenAPI.POST, true)
                    .newTask()
                netWorkTaskOpenAPI.setCallbackListener(object : CallBackListener {
                    override fun callback(response: String?, error: ServerError?) {
                        if (contextVal == null) {
                            return
                        }
                        UserInterface.hideProgress(activity)
                        if (response != null && error == null) {
                            try {
                                UserInterface.addUserEventsProperty(activity, "Forgot Password", "Resent code to", parseAuthPhone)
                                // Restarting the countdown makes resend unclickable for another 60
                                // seconds.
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


            /**
             * Counts down totalMilliSec in one-second ticks: each tick disables resend and shows
             * the whole seconds left using integer division, so 59,400 ms shows "59"; onFinish
             * re-enables the view and shows 'Resend Code'. The timer is kept in cTimer so it can
             * be cancelled.
             */
            private fun startTimer(totalMilliSec:Long) {
                cTimer = object : CountDownTimer(totalMilliSec, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Resend stays disabled while the countdown runs
                        countDown?.isClickable = false
                        countDown?.text = (millisUntilFinished / 1000).toString()
                    }

                    override fun onFinish() {
                        countDown?.isClickable = true
                        countDown?.text = "Resend Code"
                    }
                }
                cTimer?.start()
            }

            /**
             * Cancels the countdown if one was started; with none started it does nothing.
             */
            private fun cancelTimer() {
                if(cTimer!=null)
                    cTimer?.cancel()
            }

            /**
             * Cancels before the superclass tears the fragment down, so no late tick writes to
             * countDown afterwards.
             */
            override fun onDestroy(){
                cancelTimer()
                super.onDestroy()
            }

            /**
             * Dismisses any visible snackbar when the screen pauses.
             */
            override fun onPause() {
                super.onPause()
                UserInterface.dismissSnack()
            }
            override fun onResume() {
                super.onResume()

            }
}


    /**
     * Bottom sheet behind 'Need help?', offering 'register with another number', an optional
     * forgot-password row and cancel; the arguments isLogin, isForgot and isDeleteUser select the
     * mode. Registering another number wipes local session state and restarts at
     * Splash.getInstance(2), after deleting the device on the server through devices/remove when
     * isDeleteUser is set. Forgot password fetches a device token and opens forgotPassOtp.
     */
    class registerAndForgotPwd: BottomSheetDialogFragment() {

        private var regNewNo: TextView? = null
        private var cancelBtn: TextView? = null
        private var forgotPwd:TextView? = null
        /**
         * These defaults are replaced in onCreateView; Bundle.getBoolean returns false for a
         * missing key and the elvis covers missing arguments, so an unset flag ends up false even
         * though isLogin starts as true.
         */
        private var isLogin = true
        private var isForgot = false
        private var isDeleteUser = false
        override fun onCreate(savedInstanceState: Bundle?) {
            // The style has to be set before onCreateDialog builds the dialog; onCreate runs
            // earlier, so R.style.CoffeeDialog takes effect.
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
                isLogin = arguments?.getBoolean("isLogin") ?: false
                isForgot = arguments?.getBoolean("isForgot") ?: false
                isDeleteUser = arguments?.getBoolean("isDeleteUser") ?: false
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }



            // Only isForgot and isLogin together show the row, labelled R.string.forgot_pwd. With
            // isForgot but not isLogin the text is set and then hidden, and without isForgot it's
            // hidden. So registerMain's sheet (false, true) and enterPassword's (true, false) hide
            // it, while EnterExistUserPassword's (true, true) shows it.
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
            // Cancel simply dismisses the sheet.
            cancelBtn?.setOnClickListener { dismiss() }

            forgotPwd?.setOnClickListener {
                forgotPWDorInviteCode()
            }


            regNewNo?.setOnClickListener { regNewNoDialog() }


            return v
        }

        /**
         * Acts only in login mode; in the other modes the row is hidden and a tap here would do
         * nothing.
         */
        private fun forgotPWDorInviteCode() {
            if (isLogin) forgotPwdDialog()
        }

        /**
         * Logs a 'Tapped Need Help' event whose screen name depends on isLogin, then asks for
         * confirmation. On OK, with isDeleteUser the device is removed on the server first;
         * otherwise the local reset runs at once. Cancel passes no listener and just closes the
         * alert.
         */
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
                        // Local reset: sign out of Parse, clear application data, then write the
                        // restart flags. Writing them after clearApplicationData means they are
                        // set whatever that call removes.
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
                        // commit() writes synchronously, so the flags are on disk before Splash
                        // starts; apply() would only queue the disk write.
                        editor.commit()
                        val fragmentManager: FragmentManager? =
                            (requireActivity().application as ShareGApplication).childFragmentManager
                        if (fragmentManager != null) {
                            fragmentManager.beginTransaction()?.replace(
                                R.id.shareg_main_container,
                                Splash.getInstance(2)
                            )?.commitAllowingStateLoss()
                        }
                        // The sheet is dismissed last, with state loss allowed, so the call
                        // doesn't throw if the host state was already saved.
                        dismissAllowingStateLoss()
                    }
                }, null
            )
        }

        /**
         * Calls GET devices/remove with no body; only a successful response runs the same local
         * reset and restart as regNewNoDialog. The reset sits inside try, so an exception such as
         * requireActivity failing on a detached fragment is printed instead of propagating.
         */
        private fun removeTempUser() {
            val deletePhoneNumber = NetWorkTasOpenAPIViewModelFactory(
                "devices/remove",
                activity, null, NetworkTaskOpenAPI.GET, true
            ).newTask()
            deletePhoneNumber.setCallbackListener(object : CallBackListener {
                override fun callback(response: String?, error: ServerError?) {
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

        /**
         * Logs a 'Tapped Need Help' event for the forgot-password option, then asks for
         * confirmation; OK starts getToken, cancel only closes the alert.
         */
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
         * Fetches the current device with GET devices/getCurrentDevice. The JSON's device and
         * token strings are stored as unique_id and jwt_api_token, the sheet is dismissed and
         * forgotPassOtp replaces the main container with a back-stack entry named "forgot". A
         * missing key throws JSONException, which is only printed. Errors show a retry that runs
         * forgot(), a different request.
         */
        private fun getToken() {
            val currentDevice = NetWorkTasOpenAPIViewModelFactory(
                "devices/getCurrentDevice",
                activity, null, NetworkTaskOpenAPI.GET, true
            ).newTask()
            currentDevice.setCallbackListener(object : CallBackListener {
                override fun callback(response: String?, error: ServerError?) {
                    if (response != null && error == null) {
                        try {
                            val jsonObject = JSONObject(response)
                            val uniqueID = jsonObject.getString("device")
                            val apiToken = jsonObject.getString("token")
                            val preferences =
                                PreferenceManager.getDefaultSharedPreferences(activity)
                            val editor = preferences.edit()
                            editor.putString("unique_id", uniqueID)
                            editor.putString("jwt_api_token", apiToken)
                            editor.apply()
                            dismissAllowingStateLoss()
                            val fragmentManager: FragmentManager? =
                                (requireActivity().application as ShareGApplication).childFragmentManager
                            if (fragmentManager != null) {
                                fragmentManager
                                    .beginTransaction()
                                    ?.replace(
                                        R.id.shareg_main_container,
                                        getForgotPasswordOTP()
                                    )
                                    ?.addToBackStack("forgot")?.commitAllowingStateLoss()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else {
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
         * Posts the stored phone to me/forgot. A reply whose status key exists and is true
         * dismisses the sheet and opens forgotPassOtp on the back stack; status false or absent
         * shows 'Could not reset password...', and errors offer a retry that runs forgot() again,
         * with the retry label chosen by Constants.isChines.
         */
        private fun forgot() {
            val preferences =
                PreferenceManager.getDefaultSharedPreferences(activity)
            val `object` = JSONObject()
            try {
                // With no stored phone, put receives null, which on Android removes the key, so
                // the body is "{}".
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
                activity, body, NetworkTaskOpenAPI.POST, true
            ).newTask()
            forgotPassword.setCallbackListener(object : CallBackListener {
                override fun callback(response: String?, error: ServerError?) {
                    if (response != null && error == null) {
                        try {
                            val obj = JSONObject(response)
                            if (obj.has("status") && obj.getBoolean("status")) {
                                dismissAllowingStateLoss()
                                val fragmentManager: FragmentManager? =
                                    (requireActivity().application as ShareGApplication).childFragmentManager
                                if (fragmentManager != null) {
                                    fragmentManager
                                        .beginTransaction()
                                        ?.replace(
                                            R.id.shareg_main_container,
                                            getForgotPasswordOTP()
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


    /**
     * Sign-in for a returning user, with an optional e-mail field. doPasswordAuth first signs into
     * Parse when no session token is stored; the result handler then posts devices/status and,
     * through handleLoginDeviceResponse, copies server configuration into ShareGApplication before
     * either opening registration or calling doPasswordAuth again, which now posts devices/auth.
     * handleDeviceResponse finally routes by deviceStatus, isRegistered and the test flags.
     */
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
        /**
         * Number passed by getEnterExistUserPassword under "RegisteredNumber"; it is only
         * displayed, and the requests read PARSE_AUTH_PHONE from preferences instead.
         */
        private var registeredNumber: String? = null


        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
        }


        fun setOnNetworkTaskListener(onNetworkTaskListener: registerMain.OnNetworkTaskListener?) {
            this.onNetworkTaskListener = onNetworkTaskListener
        }


        // Fills the e-mail field from the picked credential, or focuses it for manual input.
        private var hintLauncher: ActivityResultLauncher<IntentSenderRequest> =
            registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
                if (result != null && result.data != null) {
                    emailText?.error = null
                    // The extra is read inside let into a local var, then copied to the val
                    // picked, because Kotlin won't smart-cast a local var that a lambda captures
                    // and modifies; picked can be null-checked and used directly.
                    var credential: Credential? = null
                    result.data?.let {
                        credential =
                            it.getParcelableExtra(Credential.EXTRA_KEY)
                    }
                    val picked = credential
                    if (picked != null) {
                        val email: String = picked.id
                        emailText?.setText(email);
                    } else {
                        emailText?.requestFocus()
                        KeyboardHelper.showKeyboard(activity, emailText);
                    }
                }
            }

            override fun onCreateView(
                inflater: LayoutInflater, container: ViewGroup?,
                savedInstanceState: Bundle?
            ): View {
                // Inflating with a null parent means the layout_* attributes on the layout's root
                // are not applied.
                val view = inflater.inflate(R.layout.enter_password, null)
                // requireActivity throws IllegalStateException if the fragment isn't attached;
                // unlike registerMain, this screen needs the activity at view creation.
                contextVal = requireActivity().getApplicationContext()
                button_next = view.findViewById(R.id.button_next)
                textPhone = view.findViewById(R.id.textView_phone)
                etPasswordLayout = view.findViewById(R.id.etPasswordLayout)
                needHelp = view.findViewById(R.id.need_help)
                emailLabel = view.findViewById(R.id.email_label)
                emailText = view.findViewById(R.id.email_text)
                emailLayout = view.findViewById(R.id.email_layout)
                // Null when arguments or the key are missing, in which case the phone label keeps
                // its layout text.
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
                // As on the sign-up screen, opening this one marks the phone as not verified.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                    .putBoolean("is_phone_verified", false).apply()
                // As in registerMain, the HTML label set above is replaced by the span-styled
                // version.
                setEmailLabelText()
                emailText?.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus
                    ->
                    if (hasFocus) {
                        requestHint()
                    }
                }
                ivBack = view.findViewById<ImageView>(R.id.iv_back)
                ivBack?.setOnClickListener(View.OnClickListener { view ->
                    if (activity != null)
                        activity!!.onBackPressed()
                })
                view.setOnClickListener(View.OnClickListener { view -> UserInterface.hideKeyboard(getActivity(), view) })
                // Help sheet in login mode: isLogin and isForgot both true show the
                // forgot-password row; isDeleteUser false means switching numbers resets locally
                // without calling devices/remove.
                needHelp?.setOnClickListener(View.OnClickListener {
                    var realcDialogFragment: DialogFragment? = registerAndForgotPwd()
                    val bbundle: Bundle = Bundle()
                    bbundle.putBoolean("isLogin", true)
                    bbundle.putBoolean("isForgot", true)
                    bbundle.putBoolean("isDeleteUser", false)
                    realcDialogFragment?.setArguments(bbundle)
                    realcDialogFragment?.setCancelable(false)
                    realcDialogFragment?.show(childFragmentManager,null)
                })
                // Requires a non-empty password; when the e-mail row is visible it also needs a
                // valid trimmed e-mail, with the same 'Required' and 'Invalid' messages as
                // registerMain. A hidden e-mail row skips the e-mail check entirely.
                button_next?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (validFields()) {
                            UserInterface.hideKeyboard(activity, view)
                            if (emailLayout != null && emailLayout!!.visibility == View.VISIBLE) {
                                if (UserInterface.isValidEmail(
                                        emailText?.getText().toString().trim { it <= ' ' })
                                ) {
                                    doPasswordAuth()
                                } else {
                                    if (emailText?.getText().toString().trim { it <= ' ' }.length == 0) {
                                        emailText?.setError("Required Email Id")
                                    } else
                                        emailText?.setError("Invalid Email Id")
                                }
                            } else
                                doPasswordAuth()
                        }
                    }

                    // Only emptiness is checked; an empty field marks the layout with 'Please
                    // enter password'. No strength rules apply to an existing password.
                    private fun validFields(): Boolean {
                        var status = true
                        if (edit_password != null && edit_password!!.getText().toString().isEmpty()) {
                            status = false
                            isError(true, "Please enter password")
                        }
                        return status
                    }
                })
                // Any edit clears the password error and restores the grey end icon.
                edit_password?.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

                    }

                    override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

                    }

                    override fun afterTextChanged(editable: Editable) {
                        isError(false, "")
                    }
                })
                return view
            }

            /**
             * With isError true the TextInputLayout shows msg and tints the end icon with
             * R.color.cal_red; false turns error display off, which also removes the message, and
             * tints the icon back to R.color.grey_white.
             */
            fun isError(isError: Boolean, msg: String?) {
                if (isError) {
                    etPasswordLayout?.error = msg
                    etPasswordLayout?.setEndIconTintList(AppCompatResources.getColorStateList(
                            requireActivity(),
                            R.color.cal_red
                        ))
                } else {
                    etPasswordLayout!!.isErrorEnabled = false
                    etPasswordLayout!!.setEndIconTintList(AppCompatResources.getColorStateList(
                            requireActivity(),
                            R.color.grey_white
                        ))
                }
            }


            /**
             * Same idea as registerMain's label, but it colors characters 12 to 29 with
             * header_color using SPAN_INCLUSIVE_INCLUSIVE; the string must still be at least 30
             * characters long.
             */
            private fun setEmailLabelText() {
                val text = resources.getString(R.string.valid_email)
                val spannable = SpannableStringBuilder(text)
                spannable.setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.header_color, null)),
                    12, 30,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                spannable.setSpan(StyleSpan(Typeface.BOLD), 12, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                emailLabel?.setText(spannable)
            }


            /**
             * Prompt the user to pick an email address from their device, if the user has any.
             */
            private fun requestHint() {
                // Same hint request as in registerMain: e-mail identifiers only, launched through
                // hintLauncher when an activity is attached.
                val hintRequest: HintRequest =
                    HintRequest.Builder().setEmailAddressIdentifierSupported(true).build()

                if (getActivity() != null) {
                    val intent = Credentials.getClient(requireActivity()).getHintPickerIntent(hintRequest)
                    val reuestSender = intent.intentSender
                    val request = IntentSenderRequest.Builder(reuestSender).build()
                    hintLauncher.launch(request)
                }
            }

            /**
             * Log-only GoogleApiClient callbacks.
             */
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
             * Builds the devices/status body: device and OS details, app version, Parse
             * installation id and isInAppPurchase true, with no password. It returns null if
             * anything throws, such as the TelephonyManager cast without an activity; a
             * JSONException is printed and leaves the body with the keys put so far.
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
                        obj.put("isInAppPurchase", true)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    Log.d("OS Details", obj.toString())
                      body =
                        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), obj.toString());
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                return body
            }
            /**
             * Runs only when a Parse session token is stored; loginToParseServerResult calls it
             * right after saving one. Posts the device details to devices/status; success goes to
             * handleLoginDeviceResponse, 401 or 402 clears the token, shows the server message and
             * finishes the activity on OK, and any other failure offers a retry of this call.
             */
            private fun getDeviceLoginStatus() {
                val preferences: SharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(activity)
                val token: String? = preferences.getString(Constants.PARSE_AUTH_TOKEN, null)
                if (token != null) {
                    val openAPIViewModel: NetWorkTasOpenAPIViewModelFactory =
                        NetWorkTasOpenAPIViewModelFactory(
                            "devices/status",
                            getActivity(),
                            getDeviceInfo(),
                            NetworkTaskOpenAPI.POST,
                            false
                        )
                    val thread: NetworkTaskOpenAPI = openAPIViewModel.newTask()
                    thread.setCallbackListener(object : CallBackListener {
                        override fun callback(response: String?, error: ServerError?) {
                            Log.d(
                                TAG, "callback:deviceLoginStatus: error: "
                                        + error?.getResponseMessage() + " "
                            )
                            if (error == null && response != null) {
                                handleLoginDeviceResponse(response)
                            } else {
                                if (error != null && (error.getResponseCode() == 401 || error.getResponseCode() == 402)) {
                                    val sp: SharedPreferences.Editor = preferences.edit()
                                    // Removing the token forces a fresh Parse login on the next
                                    // attempt, because doPasswordAuth branches on its presence.
                                    sp.putString(Constants.PARSE_AUTH_TOKEN, null)
                                    sp.apply()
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
                                    Log.d("ResponseDeviceStatus", "" + error?.getResponseMessage() + " error")
                                    UserInterface.showSnack(error?.getResponseMessage(), true,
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

            /**
             * Parses the devices/status reply into DeviceResponse, stores the phone and both JWTs,
             * copies configuration into static fields of ShareGApplication, then picks the next
             * step: deviceStatus 101 with isRegistered false opens registration for the returned
             * number, and anything else calls doPasswordAuth, which finds the saved token and
             * posts devices/auth. Any exception hides the progress and stops without navigating.
             */
            private fun handleLoginDeviceResponse(response: String) {
                try {
                    val deviceResponse = GsonUtils.getInstance()
                            .fromJson(response, DeviceResponse::class.java)
                    val sharedPreference = PreferenceManager.getDefaultSharedPreferences(activity)
                    val editor = sharedPreference.edit()
                    editor.putString("phone", deviceResponse.registeredNumber)
                    editor.putString("jwt_api_token", deviceResponse.jwtToken)
                    editor.putString("jwt_auth_token", deviceResponse.authToken)
                    // A null lteEnableUser is stored as false.
                    editor.putBoolean("user_available_lte_pack", deviceResponse.lteEnableUser ?: false)
                    editor.apply()
                    // Each group of copies has its own try, so a null config, which makes a !!
                    // throw, or any bad field stops only that group; the later groups and the
                    // routing below still run.
                    try {
                        ShareGApplication.earnPercentage = deviceResponse.config!!.earnPercentage
                        ShareGApplication.minStakeAmount = deviceResponse.config!!.minStakeAmount
                        ShareGApplication.whatIsBonusReward = deviceResponse.config!!.whatIsBonusRewards
                        ShareGApplication.faqURL = deviceResponse.config!!.faqURL
                        ShareGApplication.deviceCredits = deviceResponse.wifiTokenBalance
                        ShareGApplication.esimTerms = deviceResponse.config?.esimTerms
                        ShareGApplication.esimFAQ = deviceResponse.config?.esimFAQ
                        // decimal falls back to 0 and whatsNew to an empty list when the config or
                        // the field is absent.
                        ShareGApplication.decimal = deviceResponse.config?.decimal ?: 0
                        ShareGApplication.whatsNew = deviceResponse.config?.whatsNew ?: emptyList()
                                ?: listOf()
                        ShareGApplication.isCryptoPayEnable = deviceResponse.config?.paymentOptions?.circle_android
                        ShareGApplication.isStripeEnable = deviceResponse.config?.paymentOptions?.stripe_android
                        ShareGApplication.cryptopayInstructions = deviceResponse.config?.cryptopayInstructions
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        ShareGApplication.dAppURL = deviceResponse.config?.dAppURL
                        ShareGApplication.polkadotWalletAddress = deviceResponse.walletAddress
                        ShareGApplication.dAppGiftURL = deviceResponse.config?.dAppGiftURL
                        ShareGApplication.eSimConfigURL = deviceResponse.config?.eSimConfigURL
                        // Both links fall back to the same fixed support address when the config
                        // omits them; further down, the provider lists fall back to empty lists
                        // and maximumReSaleCount to 1.
                        ShareGApplication.reSaleTermsURL = deviceResponse.config?.reSaleTermsURL ?: "https://support.sdk.example/hc/en-us/articles/12596333196695"
                        ShareGApplication.newPackLearnMoreURL = deviceResponse.config?.newPackLearnMoreURL
                                ?: "https://support.sdk.example/hc/en-us/articles/12596333196695"
                        ShareGApplication.defaultProvider = deviceResponse.config?.defaultProvider
                        ShareGApplication.topUpSupportProvider = deviceResponse.config?.topUpSupportProvider ?: emptyList()
                                ?: ArrayList()
                        ShareGApplication.reSaleProvider = deviceResponse.config?.reSaleProvider ?: emptyList()
                                ?: ArrayList()
                        ShareGApplication.maximumReSaleCount = deviceResponse.config?.maximumReSaleCount ?: 1
                                ?: 1
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        // The three cipher fields are handed to the application together, followed
                        // by the portal URL with its enable flag, false when absent, and the three
                        // buy-token tab titles.
                        ShareGApplication.setEncryptionKeyDatas(deviceResponse.cipherAlgoEncrypt,
                                deviceResponse.bufferKey,
                                deviceResponse.encryptionKey)
                        ShareGApplication.setPortalUrl(
                                deviceResponse.config!!.webPortal,
                                deviceResponse.config!!.webPortalEnable
                                        ?: false)
                        ShareGApplication.setBuyCreditsTitle(
                                deviceResponse.config!!.buyWifiTokenFirstTabName,
                                deviceResponse.config!!.buyWifiTokenSecondTabName,
                                deviceResponse.config!!.buyWifiTokenThirdTabName)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        // Card limit, in-app purchase visibility (false when absent), social link,
                        // subscription flag and e-mail, then the info texts, each "" when missing.
                        ShareGApplication.cardLimit = deviceResponse.config!!.cardLimit
                        ShareGApplication.setInAppPurchaseIsShow(deviceResponse.config!!.androidIAP ?: false)
                        ShareGApplication.facebookLink = deviceResponse.config!!.facebookLink ?: ""
                        ShareGApplication.setActiveSubscription(deviceResponse.wifiTokenSubscribed
                                ?: false)
                        ShareGApplication.seteMailId(deviceResponse.email)
                        ShareGApplication.creditsInfo = deviceResponse.config?.creditsInfo ?: ""
                                ?: ""
                        ShareGApplication.rewardsInfo = deviceResponse.config?.rewardsInfo ?: ""
                                ?: ""
                        ShareGApplication.myPageInfo = deviceResponse.config?.myPageInfo ?: ""
                                ?: ""
                        ShareGApplication.earnPageInfo = deviceResponse.config?.earnPageInfo ?: ""
                                ?: ""
                        ShareGApplication.giantFreeInfo = deviceResponse.config?.giantFreeInfo ?: ""
                                ?: ""
                        ShareGApplication.totalStakedInfo = deviceResponse.config?.totalStakedInfo ?: ""
                                ?: ""
                        ShareGApplication.totalEarnedInfo = deviceResponse.config?.totalEarnedInfo ?: ""
                                ?: ""
                        ShareGApplication.stakeInfo = deviceResponse.config?.stakeInfo ?: ""
                                ?: ""
                        ShareGApplication.unStakeInfo = deviceResponse.config?.unStakeInfo ?: ""
                                ?: ""
                        ShareGApplication.referralInfoLink = deviceResponse.config?.referralInfoLink ?: ""
                                ?: ""
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        // availableWifiToken is overwritten only when the reply carries a value,
                        // so a missing field keeps the previous one.
                        if (deviceResponse.wifiToken != null) {
                            ShareGApplication.availableWifiToken = deviceResponse.wifiToken!!
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        ShareGApplication.prepaidPlanTitle = deviceResponse.config!!.prePaidPlanTitle
                        ShareGApplication.setMelrerenRule(deviceResponse.config!!.termsOfServiceURL,
                                deviceResponse.config!!.privacyPolicyURL)
                        ShareGApplication.setSupportEmailId(deviceResponse.config!!.supportEmailId, activity)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        // The eSIM guide and checkSupportedDevice fall back to "" when missing.
                        ShareGApplication.seteSIMSetupGuide(deviceResponse.config!!.eSIMSetupGuide ?: "")
                        ShareGApplication.checkSupportedDevice = deviceResponse.config?.checkSupportedDevice
                                ?: ""
                        ShareGApplication.setEsimSupportedAndroidModel(deviceResponse.config!!.esimSupportedAndroidModel)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // isRegistered!! is evaluated only when deviceStatus is 101, thanks to the
                    // short-circuit &&; a null isRegistered then throws and lands in the outer
                    // catch, which hides the progress.
                    if (deviceResponse.deviceStatus != null && deviceResponse.deviceStatus == 101 && !deviceResponse.isRegistered!!) {
                        UserInterface.hideProgress(activity)
                        val ft = (requireActivity().application as ShareGApplication).childFragmentManager?.beginTransaction()
                        ?.replace(R.id.shareg_main_container, getRegisterMain(deviceResponse.registeredNumber))
                        ft?.commitAllowingStateLoss()
                    } else {
                        doPasswordAuth()
                    }
                } catch (e: Exception) {
                    UserInterface.hideProgress(activity)
                    e.printStackTrace()
                }
            }


            /**
             * Signs into Parse with the stored phone and the password as typed. The callback
             * delegates to the companion's loginToParseServerResult and passes this fragment
             * explicitly, so the handler can reach its views and private methods.
             */
            private fun loginToParseServer() {
                val sharedPreference = PreferenceManager.getDefaultSharedPreferences(activity)
                val phone = sharedPreference.getString(Constants.PARSE_AUTH_PHONE, null)

                ParseUser.logInInBackground(phone, edit_password?.text.toString(), LogInCallback { user, e -> loginToParseServerResult(sharedPreference, this@EnterExistUserPassword, user, e) })
            }


            /**
             * Routes after devices/auth. It stores the registered number as phone and the test
             * flag, then acts only on deviceStatus 102: a registered test account has
             * is_phone_verified set true and the container replaced when testing is enabled, or
             * sees 'Your account has been disabled' and finishes the activity otherwise; a
             * registered non-test account goes to OTP verification, an unregistered one to
             * registration. Other statuses leave the screen unchanged.
             */
            fun handleDeviceResponse(context: FragmentActivity?, response: String) {
                try {
                    val result = GsonUtils.getInstance().fromJson(response, DeviceResponse::class.java)
                    val registeredNumber = result.registeredNumber
                    val istest = result.test
                    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                    val sharedPrefEditor = sharedPreferences.edit()
                    sharedPrefEditor.putString("phone", registeredNumber)
                    // istest!! throws when the reply has no test value; the catch then shows a
                    // toast built by getError from the same response text.
                    sharedPrefEditor.putBoolean("istest", istest!!)
                    sharedPrefEditor.apply()
                    val deviceStatus = result.deviceStatus
                    if (deviceStatus == 102) {
                        if (result.isRegistered!!) {
                            if (result.test!!) {
                                if (result.testEnabled!!) {
                                    val sp = PreferenceManager.getDefaultSharedPreferences(context)
                                    val sp_edit = sp.edit()
                                    // This is the only path in this file that sets
                                    // is_phone_verified to true; both sign-in screens and the
                                    // sign-up screen set it false when their view is created.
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
                        } else if (result.isRegistered == false) {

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
                /**
                 * Handles the Parse login result for the fragment passed in. A user means success:
                 * the session token is saved and getDeviceLoginStatus runs, which the companion
                 * may call although it is private. Otherwise the progress is hidden and Parse
                 * logged out; a message containing "Invalid" clears the password field, shows
                 * R.string.incorrect_pwd and logs an 'Invalid Password' event, and any other
                 * failure shows its message in a snackbar.
                 */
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
                            // A case-sensitive substring check; a null exception or message counts
                            // as no match.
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


            /**
             * Shows 'Signing in..' and, without a Parse session token, hands over to
             * loginToParseServer, which re-enters later through getDeviceLoginStatus. With a token
             * it posts device details, the password as masterPassword and the trimmed e-mail when
             * present to devices/auth. Success records identity and events, stores the password
             * and routes through handleDeviceResponse; 401 or 402 clears the token and finishes
             * the activity on OK; other errors clear the password field and show the server
             * message under it.
             */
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
                            // The password is sent exactly as typed, with no trimming; the e-mail
                            // is trimmed and only added when non-empty.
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
                        NetworkTaskOpenAPI.POST,
                        false
                    )
                    val task = networkTaskFactory.newTask()
                    task.setCallbackListener(object : CallBackListener {
                        override fun callback(response: String?, error: ServerError?) {
                            // UI work runs only while the fragment still has its activity.
                            if (activity != null) {
                                UserInterface.hideProgress(activity)
                                if (response != null && error == null) {
                                    try {
                                        val phoneNo = sp
                                            .getString(Constants.PARSE_AUTH_PHONE, "")
                                        // Links the analytics identity, then logs a
                                        // successful-login event with the stored phone.
                                        UserInterface.addAliasAndIdentify(activity)

                                        UserInterface.addUserEventsProperty(
                                            activity,
                                            "Welcome Back",
                                            "Successfully logged in by",
                                            phoneNo
                                        )

                                        // "pass" receives the typed password; putting null for
                                        // PROMO_CODE_FROM_LINK removes that key, so a promo code
                                        // from a link is cleared after sign-in.
                                        val sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(activity).edit()
                                        sharedPreferencesEditor.putString(
                                            "pass",
                                            edit_password!!.text.toString()
                                        ).apply()
                                        sharedPreferencesEditor.putString(Constants.PROMO_CODE_FROM_LINK, null)
                                        sharedPreferencesEditor.apply()
                                        // The backslash escapes Kotlin's string template, so the
                                        // key sent is the literal text $email; the same address
                                        // also goes under Email.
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
                                        // Other failures clear the password and show the server
                                        // message on the password layout, then log a failed-login
                                        // event.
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


        /**
         * Adds registerForgot for the given number on top of the caller's
         * registration_main_container and records a back-stack entry, so Back removes it. commit()
         * throws IllegalStateException if the caller's state was already saved.
         */
        fun showForgotPwd(fragment: Fragment, registeredNumber: String) {
            val fragmentManager = fragment.childFragmentManager
            val frag = registerForgot()
            val args = Bundle()
            args.putString("RegisteredNumber", registeredNumber)
            frag.arguments = args
            val ft = fragmentManager.beginTransaction()
            ft.add(R.id.registration_main_container, frag).addToBackStack(null).commit()
        }

        /**
         * Same as showForgotPwd but for enterPassword and without a back-stack entry, so Back does
         * not undo this add.
         */
        fun showEnterPassword(fragment: Fragment, registeredNumber: String?) {
            val fragmentManager = fragment.childFragmentManager
            val frag = enterPassword()
            val args = Bundle()
            args.putString("RegisteredNumber", registeredNumber)
            frag.arguments = args
            val ft = fragmentManager.beginTransaction()
            ft.add(R.id.registration_main_container, frag).commit()
        }

        /**
         * Password sign-in that ends in OTP verification. doPasswordAuth signs into Parse first
         * when no session token is stored, then posts device details, the password and any link
         * promo code to devices/pre_login; the returned JWT is stored and OTP entry opens for the
         * stored phone. Its help sheet deletes the device on the server before resetting when the
         * user picks another number.
         */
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
                // Read from the "RegisteredNumber" argument written by getEnterPassword and used
                // only for the label.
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
                // Each view creation marks the phone as not verified.
                val prefs = PreferenceManager.getDefaultSharedPreferences(
                        activity
                )
                val editor = prefs.edit()
                editor.putBoolean("is_phone_verified", false)
                editor.apply()

                // Help sheet with isForgot false, so its forgot-password row stays hidden, and
                // isDeleteUser true, so registering another number first calls devices/remove.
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


                    // Only emptiness is checked; an empty field shows 'Please enter password' on
                    // the layout and blocks sign-in.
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

            /**
             * Same behavior as EnterExistUserPassword.isError, using safe calls on the layout in
             * both branches.
             */
            fun isError(isError: Boolean, msg: String?) {
                if (isError) {
                    etPasswordLayout?.setError(msg)
                    etPasswordLayout?.setEndIconTintList(AppCompatResources.getColorStateList(requireActivity(), R.color.cal_red
                    ))
                } else {
                    etPasswordLayout?.isErrorEnabled = false
                    etPasswordLayout?.setEndIconTintList(AppCompatResources.getColorStateList(requireActivity(), R.color.grey_white ))
                }
            }

            /**
             * Parse login with the stored phone and the password as typed. Success saves the token
             * and runs doPasswordAuth again, which shows its progress once more and now posts
             * pre_login; failure hides the progress, logs out of Parse, and either flags an
             * incorrect password with an analytics event when the message contains "Invalid" or
             * shows the message in a snackbar.
             */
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
                // A promo code left by a link is sent with this request and cleared from
                // preferences after a successful reply.
                val promoCode = prefs.getString(Constants.PROMO_CODE_FROM_LINK, null)

                var httpRequestBody: RequestBody? = null

                // Without a token the method returns right after starting the Parse login; the
                // progress dialog stays up until that login fails or this method runs again.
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

                    // If anything above throws, the exception is printed and httpRequestBody keeps
                    // its null start value.
                    httpRequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyJson.toString())

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val networkTask: NetworkTaskOpenAPI? = NetWorkTasOpenAPIViewModelFactory(("devices/pre_login"), activity, httpRequestBody, NetworkTaskOpenAPI.POST, false).newTask()



                networkTask!!.setCallbackListener(object : CallBackListener {
                    override fun callback(response: String?, error: ServerError?) {
                        if (activity != null) {
                            hideProgress(activity)
                            if (response == null || error != null) {

                                // Both status codes show the server message in an alert whose
                                // button finishes the activity; unlike EnterExistUserPassword, the
                                // stored Parse token is kept here.
                                if ((error?.responseCode == 401) || (error?.responseCode == 402)) {
                                    hideProgress(activity)
                                    showOKTitleAlert(activity, "Alert", error!!.responseMessage, true, DialogInterface.OnClickListener { dialog, which -> activity?.finish() })
                                } else {
                                    // Other failures clear the field, show the server message on
                                    // the layout and log a failed-login event with the stored
                                    // phone.
                                    edPassword?.setText("")
                                    isError(true, error?.responseMessage)

                                    val wifiUserPh = prefs.getString(Constants.PARSE_AUTH_PHONE, "")
                                    addUserEventsProperty(activity, "Welcome Back", "failed to login by", wifiUserPh)
                                }

                            } else {
                                try {
                                    // Success: identify the user, log the event, store "pass",
                                    // clear the link promo code, then hand the reply to
                                    // handleDeviceResponse together with the stored phone.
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
                        // Runs for every result, even when the activity is gone, passing response
                        // and error through unchanged.
                        if (onNetworkTaskListener != null) {
                            onNetworkTaskListener!!.callback(response, error)
                        }
                    }

                })
                networkTask.execute()
            }

            /**
             * Reads the API token as the second component of RegisterResponse, stores it together
             * with the phone passed in, and opens OTP entry for that phone. A reply Gson can't
             * map, or a null result, lands in the catch, which toasts getError on the raw
             * response.
             */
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

        /**
         * Sets a new password for registeredNumber with a confirmation field: the password must
         * have at least four characters and both fields must match before doCreate posts the promo
         * code, phone and password as form parameters to Constants.API_FORGOT_PASSWORD. On 401 the
         * alert's OK logs into Parse with the new password and runs doCreate again once the token
         * is saved.
         */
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
                // Both password fields get the same white SRC_ATOP tint as the other screens.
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
                // The number comes from the "RegisteredNumber" argument set by showForgotPwd and
                // is both sent to the server and used for the Parse username.
                registeredNumber = if (getArguments() != null) getArguments()!!.getString("RegisteredNumber") else null
                btnSignIn = view.findViewById<View>(R.id.button_next) as ImageView
                btnSignIn!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (validFields()) {
                            hideKeyboard(getActivity(), v)
                            doCreate()
                        }
                    }


                    // Checks run in order and stop at the first failure: fewer than four
                    // characters, such as "abc", puts R.string.error_password on the password
                    // field and focuses it; then any difference between the two texts, such as
                    // "abcd" against "abce", marks the confirmation field.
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

            /**
             * Shows or clears an error on the confirmation layout, tinting its end icon red or
             * grey like isError on the other screens.
             */
            fun isErrorMatch(isError: Boolean, msg: String?) {
                if (isError) {
                    etCPasswordLayout!!.error = msg
                    etCPasswordLayout!!.setEndIconTintList(AppCompatResources.getColorStateList(requireActivity(), R.color.cal_red
                    ))
                } else {
                    etCPasswordLayout!!.isErrorEnabled = false
                    etCPasswordLayout!!.setEndIconTintList(AppCompatResources.getColorStateList(requireActivity(), R.color.grey_white ))
                }
            }

            /**
             * Shows 'Please wait..' and posts the reset through NetworkTask with a map of strings
             * rather than a JSON body. A 401 shows the message and, on OK, starts
             * loginToParseServer; other errors show the message in a snackbar. Success shows
             * R.string.password_reset_success and leaves the screen open.
             */
            private fun doCreate() {
                showProgress("Please wait..", getActivity())
                val prefs = PreferenceManager.getDefaultSharedPreferences(getActivity())
                val params = HashMap<String, String?>()

                // The promo-code entry is null when none is stored, but its key is still present
                // in the map.
                params[Constants.PROMO_CODE_FROM_LINK] = prefs.getString(Constants.PROMO_CODE_FROM_LINK, null)
                // java.lang.String.valueOf on a null registeredNumber yields the four characters
                // "null", which is then what gets sent.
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

            /**
             * Logs into Parse as "91" followed by registeredNumber, using the new password. On
             * success the session token is saved and doCreate runs again; on failure a generic
             * toast appears, and when the message contains "Invalid" both fields are cleared, a
             * second toast reports an invalid master password and the screen goes back.
             */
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

            /**
             * Dismisses any visible snackbar when the screen pauses.
             */
            override fun onPause() {
                super.onPause()
                dismissSnack()
            }
}


        // Password reset screen
        class forgotPassword : Fragment() {

            /**
             * Holds the new password: it drives the live checklist, is validated again on submit,
             * and its text is posted and stored by resetPwd.
             */
            private var etConfirmPassword: TextInputEditText? = null

            private var btnSubmit: ImageView? = null

            private var ivBack: ImageView? = null

            private var alertText: TextView? = null


            /**
             * Inflates forgot_password, the layout registerForgot also uses, but reads
             * editText_confirm_password, alert_text and button_next. Marks the user as not
             * existing, draws the checklist and wires submit, live validation and keyboard hiding.
             */
            override fun onCreateView(
                inflater: LayoutInflater, container: ViewGroup?,
                savedInstanceState: Bundle?
            ): View? {

                val view = inflater.inflate(R.layout.forgot_password, container, false)
                etConfirmPassword = view.findViewById(R.id.editText_confirm_password)
                alertText = view.findViewById(R.id.alert_text)
                ivBack = view.findViewById(R.id.iv_back)
                ivBack?.setOnClickListener { activity?.onBackPressed() }
                btnSubmit = view.findViewById(R.id.button_next)

                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("is_exist_user", false).apply()

                setSpannableText()

                // Submit repeats the three checklist rules on the trimmed text, so a tap does
                // nothing unless the password has a letter, a digit and at least nine characters;
                // "newpass12" passes all three and starts resetPwd.
                btnSubmit?.setOnClickListener {

                    val check = "${etConfirmPassword?.text}".trim { it <= ' ' }

                    val resultOne = check.matches("""(?![.\n])(?=.*[a-z]).*$+""".toRegex())

                    val secondResult = check.matches("""(?![.\n])(?=.*[A-Z]).*$+""".toRegex())

                    val thirdResult = check.matches("""(?![.\n])(?=.*\d).*$+""".toRegex())

                    // count() counts UTF-16 characters of the trimmed text, so leading or trailing
                    // spaces don't help reach nine.
                    val fourthResult = check.count() >= 9

                    // a letter, a digit and at least nine characters
                    if ((resultOne || secondResult) && thirdResult && fourthResult) {
                        UserInterface.hideKeyboard(activity, it)
                        resetPwd()
                    }
                }

                // Each edit reruns onSecureValidation on the untrimmed text.
                etConfirmPassword?.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable) {

                        onSecureValidation(s.toString())
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    }
                })

                view.setOnClickListener {
                    UserInterface.hideKeyboard(activity, it)
                }

                return view
            }

            /**
             * Same checklist as registerMain.setSpannableText, with SPAN_INCLUSIVE_INCLUSIVE color
             * spans; the resource must reach offset 47. Submit starts unclickable.
             */
            private fun setSpannableText() {
                val message0 = resources.getString(R.string.nine_character)
                val spannable = SpannableStringBuilder(message0)
                spannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.header_white, null)), 9, 21, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                spannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.header_white, null)), 34, 42, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                spannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.header_white, null)), 47, message0.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                spannable.setSpan(StyleSpan(Typeface.BOLD), 9, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.setSpan(StyleSpan(Typeface.BOLD), 34, 42, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.setSpan(StyleSpan(Typeface.BOLD), 47, message0.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                alertText?.text = spannable
                btnSubmit?.isClickable = false
            }

            /**
             * Same logic as registerMain.onSecureValidation: rebuilt on every edit, a letter of
             * either case strikes 34 to 41, a digit strikes 47 to the end, nine or more characters
             * strike 9 to 20, and all three together replace the checklist with
             * R.string.secure_pwd and make submit clickable. "newpass1" strikes only the letter
             * and digit ranges, since it has eight characters.
             */
            private fun onSecureValidation(pwd: String) {
                val message0 = resources.getString(R.string.nine_character)
                val spannable = SpannableStringBuilder(message0)
                spannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.header_white, null)), 9, 21, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                spannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.header_white, null)), 34, 42, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                spannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.header_white, null)), 47, message0.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                spannable.setSpan(StyleSpan(Typeface.BOLD), 9, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) // make it bold
                spannable.setSpan(StyleSpan(Typeface.BOLD), 34, 41, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) // make it bold
                spannable.setSpan(StyleSpan(Typeface.BOLD), 47, message0.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) // make it bold
                val resultOne = pwd.matches("""(?![.\n])(?=.*[a-z]).*$+""".toRegex())
                var oneVal = false
                var twoVal = false
                var threeVal = false

                val secondResult = pwd.matches("""(?![.\n])(?=.*[A-Z]).*$+""".toRegex())

                if (resultOne || secondResult) {
                    oneVal = true
                    spannable.setSpan(StrikethroughSpan(), 34, 42, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }

                val thirdResult = pwd.matches("""(?![.\n])(?=.*\d).*$+""".toRegex())

                twoVal = thirdResult

                if (twoVal) {
                    spannable.setSpan(StrikethroughSpan(), 47, message0.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }

                if (pwd.count() >= 9) {
                    threeVal = true
                    spannable.setSpan(StrikethroughSpan(), 9, 21, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }

                if (oneVal && twoVal && threeVal) {
                    alertText?.text = resources.getString(R.string.secure_pwd)
                    btnSubmit?.isClickable = true
                } else {
                    alertText?.text = spannable
                    btnSubmit?.isClickable = false
                }
            }

            /**
             * Posts the new password as typed, in a form-encoded masterPassword field, to
             * devices/forgotPassword. A JSON reply whose status exists and is true stores the
             * password under "pass" and shows a success alert whose OK restarts at
             * Splash.getInstance(2) and then removes fragments from the manager. Errors show the
             * message with a retry: 401 restarts at Splash.getInstance(2), anything else calls
             * resetPwd again.
             */
            private fun resetPwd() {
                // create request body
                val body = FormEncodingBuilder()
                        .add("masterPassword", "${etConfirmPassword!!.text}")
                        .build()

                // create network call
                val networkTaskOpenAPI = NetWorkTasOpenAPIViewModelFactory("devices/forgotPassword", activity, body, NetworkTaskOpenAPI.POST, true).newTask()

                // set callback listener for handling network response
                networkTaskOpenAPI.setCallbackListener(object : CallBackListener {
                    override fun callback(response: String?, error: ServerError?) {
                        if (response != null && error == null) {
                            try {
                                val jsonObject = JSONObject(response)

                                if (jsonObject.has("status") && jsonObject.getBoolean("status")) {
                                    // save password in local
                                    PreferenceManager.getDefaultSharedPreferences(activity).edit()
                                            .putString("pass", "${etConfirmPassword!!.text}")
                                            .apply()
                                    // show successful alert
                                    UserInterface.showOKAlert(activity, resources.getString(R.string.password_changed_successfully), false, DialogInterface.OnClickListener { dialog, which ->
                                        val ai = requireActivity().application as ShareGApplication
                                        // First the container is replaced with
                                        // Splash.getInstance(2), allowing state loss.
                                        ai.getChildFragmentManager()?.let {
                                            it.beginTransaction()?.let {
                                                it.replace(R.id.shareg_main_container, Splash.getInstance(2))?.commitAllowingStateLoss()
                                            }
                                        }

                                        // Then, using the fragment count taken before the loop,
                                        // each index is removed in its own transaction followed by
                                        // popBackStackImmediate, which runs pending transactions
                                        // at once and pops one back-stack entry.
                                        val myApp = requireActivity().application as ShareGApplication
                                        myApp.getChildFragmentManager()?.let {
                                            if (it.getFragments() != null && it.getFragments().size > 0) {
                                                val fragmentSize: Int = it.getFragments().size
                                                for (i in 0 until fragmentSize) {
                                                    if (it.getFragments() != null && it.getFragments().get(i) != null) {
                                                        it.beginTransaction().remove(it.getFragments().get(i)!!)?.commitAllowingStateLoss()
                                                        it.popBackStackImmediate()
                                                    }
                                                }
                                            }
                                        }
                                    })
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        } else {
                            // The retry label is chosen through Constants.isChines.
                            UserInterface.showSnack(error!!.responseMessage, true, view, if (Constants.isChines) "重试" else "RETRY", View.OnClickListener {
                                if (error.responseCode == 401) {
                                    val ai = requireActivity().application as ShareGApplication
                                    ai.getChildFragmentManager()?.let {
                                        it.beginTransaction()?.let {
                                            it.replace(R.id.shareg_main_container, Splash.getInstance(2))?.commitAllowingStateLoss()
                                        }
                                    }

                                } else
                                    resetPwd()
                            })
                        }
                    }
                })

                // execute the network task
                networkTaskOpenAPI.execute()
            }

            /**
             * Runs the superclass pause first, then dismisses any visible snackbar.
             */
            override fun onPause() {
                super.onPause()
                // remove snack bar
                UserInterface.dismissSnack()
            }

            /**
             * Shows 'Password changed successfully!' for any activity result, whatever the
             * requestCode or resultCode, and on OK replaces the container with
             * Splash.getInstance(1).
             */
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                UserInterface.showOKAlert(activity, "Password changed successfully!", false, DialogInterface.OnClickListener { dialog, which ->
                    val myApp = requireActivity().application as ShareGApplication
                    myApp.getChildFragmentManager()?.let {
                        it.beginTransaction()?.let {
                            it.replace(R.id.shareg_main_container, Splash.getInstance(1))?.commitAllowingStateLoss()
                        }
                    }
                })
            }
}
}

    /**
     * Parses an error body with Gson into Error and returns its message, or "" when the message is
     * null. Any exception, including non-JSON text, gives the fixed 'Sorry, some error occurred';
     * Gson returns null for an empty string, so the getMessage call throws and the fixed text
     * comes back as well.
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
     * Builds EnterExistUserPassword with the number under "RegisteredNumber", the key its
     * onCreateView reads for the phone label.
     */
    @JvmStatic
    fun getEnterExistUserPassword(number: String?): Fragment {
        val fragment = Registration.Singleton.EnterExistUserPassword()
        val bundle = Bundle()
        bundle.putString("RegisteredNumber", number)
        fragment.arguments = bundle
        return fragment
    }


    /**
     * Builds enterPassword with the number under "RegisteredNumber", the key its onCreateView
     * reads for the phone label.
     */
    @JvmStatic


    fun getEnterPassword(number: String?): Fragment {
        val fragment = Registration.Singleton.enterPassword()
        val bundle = Bundle()
        bundle.putString("RegisteredNumber", number)
        fragment.arguments = bundle
        return fragment
    }

    /**
     * Builds registerMain with the number stored under the key "number".
     */
    @JvmStatic
    fun getRegisterMain(number: String?): Fragment {
        val fragment = Registration.Singleton.registerMain()
        val bundle = Bundle()
        bundle.putString("number", number)
        fragment.arguments = bundle
        return fragment
    }


    /**
     * Builds forgotPassword with the verified code as an Int under "code"; onOTPVerify supplies it
     * after toInt(), so leading zeros are already gone.
     */
    @JvmStatic
    fun getForgotPassword(code: Int): Fragment {
        val fragment = Registration.Singleton.forgotPassword()
        val bundle = Bundle()
        bundle.putInt("code", code)
        fragment.arguments = bundle
        return fragment
    }

    /**
     * forgotPassOtp takes no arguments; it reads the phone from PARSE_AUTH_PHONE in preferences
     * itself.
     */
    @JvmStatic
    fun getForgotPasswordOTP() :Fragment{
        return Registration.Singleton.forgotPassOtp()
    }
}
