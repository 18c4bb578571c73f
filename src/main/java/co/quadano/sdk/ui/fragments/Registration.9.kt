package co.quadano.sdk.ui.fragments

import android.content.DialogInterface
import android.content.Intent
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
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTasOpenAPIViewModelFactory
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.ServerError
import co.quadano.sdk.utils.UserInterface
import com.google.android.material.textfield.TextInputEditText
import com.squareup.okhttp.FormEncodingBuilder

import org.json.JSONException
import org.json.JSONObject

class Registration {

    class Singleton {

        // Password reset screen
        class forgotPassword : Fragment() {

            private var etConfirmPassword: TextInputEditText? = null

            private var btnSubmit: ImageView? = null

            private var ivBack: ImageView? = null

            private var alertText: TextView? = null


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

                btnSubmit?.setOnClickListener {

                    val check = "${etConfirmPassword?.text}".trim { it <= ' ' }

                    val resultOne = check.matches("""(?![.\n])(?=.*[a-z]).*$+""".toRegex())

                    val secondResult = check.matches("""(?![.\n])(?=.*[A-Z]).*$+""".toRegex())

                    val thirdResult = check.matches("""(?![.\n])(?=.*\d).*$+""".toRegex())

                    val fourthResult = check.count() >= 9

                    // a letter, a digit and at least nine characters
                    if ((resultOne || secondResult) && thirdResult && fourthResult) {
                        UserInterface.hideKeyboard(activity, it)
                        resetPwd()
                    }
                }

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

            private fun resetPwd() {
                // create request body
                val body = FormEncodingBuilder()
                        .add("masterPassword", "${etConfirmPassword!!.text}")
                        .build()

                // create network call
                val networkTaskOpenAPI = NetWorkTasOpenAPIViewModelFactory("devices/forgotPassword", activity, body, 2, true).newTask()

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
                                        ai.getChildFragmentManager()?.let {
                                            it.beginTransaction()?.let {
                                                it.replace(R.id.shareg_main_container, Splash.getInstance(2))?.commitAllowingStateLoss()
                                            }
                                        }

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

            override fun onPause() {
                super.onPause()
                // remove snack bar
                UserInterface.dismissSnack()
            }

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
}
