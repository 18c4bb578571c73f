/*
 * Provides a fragment that lets the signed-in user change their master password. It checks three
 * text fields locally, posts the trimmed new password to the devices/changePassword endpoint and,
 * on a success status, logs into Parse with the new password and stores it. The outer object hands
 * out the fragment, onCreateView wires every view and listener, validFields gates the submit
 * click, and loginParseServer runs only after the server reports success. The view fields are
 * filled in onCreateView and read later by the listeners and validFields, so those must run after
 * the view exists; error state set by validFields is cleared by each field's text watcher.
 */
package co.quadano.sdk.ui.fragments

import android.graphics.Typeface
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTaskAuthAPIViewModelFactory
import co.quadano.sdk.network.NetworkTaskAuthAPI
import co.quadano.sdk.utils.ConnectionUtils
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.GsonUtils
import co.quadano.sdk.utils.ResponseStatus
import co.quadano.sdk.utils.ServerError

import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.textfield.TextInputLayout
import com.parse.ParseException
import com.parse.ParseUser
import com.squareup.okhttp.FormEncodingBuilder
import com.squareup.okhttp.RequestBody

import org.json.JSONException

object ChangePassword {
    /**
     * Each read of instance constructs a fresh mInstance fragment, so two reads give two different
     * fragments; nothing is cached here.
     */
    val instance: Fragment
        get() {
            return Singleton.mInstance()
        }

    private class Singleton {

        /**
         * Fragment holding the change-password form; all view fields stay null until onCreateView
         * assigns them.
         */
        class mInstance : Fragment() {
            /**
             * Filled by findViewById in onCreateView; validFields dereferences these with !!, so
             * it must only run after the view has been created.
             */
            internal var etOldPassword: EditText? = null
            internal var etNewPassword: EditText? = null
            internal var etRepeatPassword: EditText? = null
            private var bSubmit: Button? = null
            private var ivBack: ImageView? = null
            private var oldPasswordLayout: TextInputLayout? = null
            private var newPasswordLayout: TextInputLayout? = null
            private var repeatPasswordLayout: TextInputLayout? = null
            private var topBarTitle: TextView? = null

            override fun onPause() {
                super.onPause()
                // Dismissing the snack on pause keeps a message shown by this screen from
                // lingering after the user leaves it.
                UserInterface.dismissSnack()
            }

            override fun onCreateView(
                inflater: LayoutInflater,
                container: ViewGroup?,
                savedInstanceState: Bundle?
            ): View? {
                // Inflate the layout for this fragment
                val view = inflater.inflate(
                    R.layout.password_reset, container,
                    false
                )
                oldPasswordLayout = view.findViewById(R.id.oldPasswordLayout)
                newPasswordLayout = view.findViewById(R.id.newPasswordLayout)
                repeatPasswordLayout = view.findViewById(R.id.repeatPasswordLayout)
                ivBack = view.findViewById(R.id.iv_back)
                bSubmit = view.findViewById(R.id.b_submit)
                etOldPassword = view.findViewById(R.id.et_old_password)
                etNewPassword = view.findViewById(R.id.et_new_password)
                etRepeatPassword = view.findViewById(R.id.et_repeat_new_password)
                topBarTitle = view.findViewById(R.id.textView_top_bar_title)
                // The three fields start empty every time the view is built.
                etOldPassword?.setText("")
                etNewPassword?.setText("")
                etRepeatPassword?.setText("")
                // In SDK mode the title takes its size from an SDK-specific dimension;
                // COMPLEX_UNIT_PX is used because getDimension already returns pixels.
                if (ShareGApplication.isSDK) {
                    topBarTitle?.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.top_bar_title_size_sdk)
                    )
                }

                // Back clears the typed passwords, hides the keyboard and pops this fragment off
                // the back stack immediately, so no password text is left in the fields.
                ivBack?.setOnClickListener { v: View? ->
                    etOldPassword?.setText("")
                    etNewPassword?.setText("")
                    etRepeatPassword?.setText("")
                    UserInterface.hideKeyboard(context, v)
                    parentFragmentManager.popBackStackImmediate()
                }

                etOldPassword?.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                    // Any edit removes the error that validFields set on this layout and resets
                    // the end icon tint from red back to dark gray; the other two watchers do the
                    // same for their own layouts.
                    override fun afterTextChanged(s: Editable) {
                        oldPasswordLayout?.isErrorEnabled = false
                        oldPasswordLayout?.setEndIconTintList(AppCompatResources.getColorStateList(
                            oldPasswordLayout!!.context,
                            R.color.dark_gray
                        ))
                    }
                })
                etNewPassword?.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable) {
                        newPasswordLayout?.isErrorEnabled = false
                        newPasswordLayout?.setEndIconTintList(AppCompatResources.getColorStateList(
                            newPasswordLayout!!.context,
                            R.color.dark_gray
                        ))
                    }
                })
                etRepeatPassword?.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable) {
                        repeatPasswordLayout?.isErrorEnabled = false
                        repeatPasswordLayout?.setEndIconTintList(AppCompatResources.getColorStateList(
                            repeatPasswordLayout!!.context,
                            R.color.dark_gray
                        ))
                    }
                })

                // Submit runs in a fixed order: hide the keyboard, check connectivity, validate,
                // then post. With no connection only the no_network snack is shown and validation
                // is skipped.
                bSubmit?.setOnClickListener { v: View? ->
                    UserInterface.hideKeyboard(activity, v)
                    if (ConnectionUtils.isConnectedToInternet(requireActivity())) {
                        if (validFields()) {
                            // Trims characters with code at or below space (spaces, tabs, control
                            // characters) from both ends, e.g. " abc1 " becomes "abc1". This
                            // trimmed value is what gets sent, saved and used for the Parse login,
                            // while validFields compared the new and repeat fields untrimmed.
                            val masterPassword =
                                etNewPassword?.text.toString().trim { it <= ' ' }
                            // Only the new password goes into the form body, under the key
                            // masterPassword; the old password is checked locally in validFields
                            // and is not sent.
                            val requestBody: RequestBody = FormEncodingBuilder()
                                .add("masterPassword", masterPassword)
                                .build()
                            // The task is built from the endpoint path, context, body, POST method
                            // and a true flag; the callback is attached before execute so the
                            // response is handled.
                            val api = NetWorkTaskAuthAPIViewModelFactory(
                                "devices/changePassword",
                                context, requestBody, NetworkTaskAuthAPI.POST, true
                            ).newTask()
                            api.setCallbackListener(object : CallBackListener {
                                override fun callback(response: String?, error: ServerError?) {
                                    // All three fields are cleared as soon as any response or
                                    // error arrives, whatever the outcome.
                                    etOldPassword?.setText("")
                                    etNewPassword?.setText("")
                                    etRepeatPassword?.setText("")
                                    // Only a non-null response with no error is parsed; otherwise
                                    // the error's responseMessage is shown, which is null when
                                    // error itself is null.
                                    if (response != null && error == null) {
                                        try {
                                            val responseStatus = GsonUtils.getInstance().fromJson(
                                                response,
                                                ResponseStatus::class.java
                                            )
                                            // On a true status the Parse login starts in the
                                            // background, the new password is saved under "pass"
                                            // in default shared preferences, and the server
                                            // message is shown; a false status only shows the
                                            // message.
                                            if (responseStatus.status) {
                                                loginParseServer(masterPassword)
                                                val preferences = PreferenceManager
                                                    .getDefaultSharedPreferences(activity)
                                                val editor = preferences.edit()
                                                editor.putString("pass", masterPassword)
                                                editor.apply()
                                                UserInterface.showSnack(
                                                    responseStatus.message,
                                                    false,
                                                    this@mInstance.view,
                                                    "",
                                                    null
                                                )
                                            } else {
                                                UserInterface.showSnack(
                                                    responseStatus.message,
                                                    false,
                                                    this@mInstance.view,
                                                    "",
                                                    null
                                                )
                                            }
                                        } catch (e: Exception) {
                                            // A parse failure, such as malformed JSON, or any
                                            // other exception in this block is only printed, so
                                            // the user sees no snack.
                                            e.printStackTrace()
                                        }
                                    } else {
                                        UserInterface.showSnack(
                                            error?.responseMessage,
                                            false,
                                            this@mInstance.view,
                                            "",
                                            null
                                        )
                                    }
                                }
                            })
                            api.execute()
                        }
                    } else {
                        UserInterface.showSnack(
                            resources.getString(R.string.no_network),
                            false,
                            this@mInstance.view,
                            "",
                            null
                        )
                    }
                }
                // Tapping empty space on the root view hides the keyboard.
                view.setOnClickListener { v -> UserInterface.hideKeyboard(activity, v) }
                val toolbar =
                    view.findViewById<Toolbar>(R.id.toolbar)
                val collapsingToolbar =
                    view.findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
                // The font is loaded from the assets folder and applied to both the collapsed and
                // expanded titles so the title keeps one face while the toolbar scrolls.
                val titleFont: Typeface = Typeface.createFromAsset(
                    requireActivity().assets,
                    "Roboto_Medium.ttf"
                )
                collapsingToolbar.setCollapsedTitleTypeface(titleFont)
                collapsingToolbar.setExpandedTitleTypeface(titleFont)
                toolbar.inflateMenu(R.menu.close_menu)
                // The close item triggers the activity's back press; the listener returns true for
                // every item, so all menu clicks count as handled.
                toolbar.setOnMenuItemClickListener { item: MenuItem ->
                    if (item.itemId == R.id.iv_close) {
                        if (activity != null) {
                            activity?.onBackPressed()
                        }
                    }
                    true
                }
                return view
            }

            /**
             * Logs into Parse in the background with the stored phone number and the new password.
             * The application context is captured before the asynchronous call so preferences can
             * still be written after the callback arrives; if the fragment had no context then,
             * the callback saves nothing.
             */
            fun loginParseServer(newPassword: String?) {
                try {
                    val appContext = context?.applicationContext
                    ParseUser.logInInBackground(
                        ShareGApplication.userPhNo, newPassword
                    ) { user: ParseUser?, e: ParseException? ->
                        if (user != null) {
                            // On success the session token is saved under
                            // Constants.PARSE_AUTH_TOKEN and the screen is left through a back
                            // press; a null appContext returns from the lambda before any write.
                            val preferences = PreferenceManager.getDefaultSharedPreferences(
                                appContext ?: return@logInInBackground
                            )
                            val editor = preferences.edit()
                            editor.putString(Constants.PARSE_AUTH_TOKEN, user.sessionToken)
                            editor.apply()
                            if (activity != null) {
                                activity?.onBackPressed()
                            }
                        } else {
                            // The login failed.
                            ParseUser.logOut()
                        }
                    }
                } catch (e: Exception) {
                    // This catch only covers errors thrown while starting the call; exceptions
                    // inside the callback are not caught here.
                    e.printStackTrace()
                }
            }

            /**
             * Checks run in order and stop at the first failing one. Example: old filled, new
             * "abc", repeat "abd" sets password_do_not_match on the repeat layout, tints its icon
             * red, focuses it and returns false. The first three branches fall through to the
             * final return false, the fourth returns false itself, and only the else branch
             * returns true.
             */
            private fun validFields(): Boolean {
                when {
                    etOldPassword!!.text.isEmpty() -> {
                        oldPasswordLayout!!.error =
                            resources.getString(R.string.enter_old_password)
                        // The red tint is applied only while attached, because requireActivity
                        // throws when there is no activity; the error text is set either way.
                        if (activity != null) {
                            oldPasswordLayout!!.setEndIconTintList(
                                AppCompatResources.getColorStateList(
                                    requireActivity(),
                                    R.color.cal_red
                                ))
                        }
                        etOldPassword!!.requestFocus()
                    }
                    etNewPassword!!.text.isEmpty() -> {
                        newPasswordLayout!!.error =
                            resources.getString(R.string.enter_new_password)
                        if (activity != null) {
                            newPasswordLayout!!.setEndIconTintList(
                                AppCompatResources.getColorStateList(
                                    requireActivity(),
                                    R.color.cal_red
                                ))
                        }
                        etNewPassword!!.requestFocus()
                    }
                    // Exact, case-sensitive comparison of the untrimmed texts, so "Abc " and "Abc"
                    // count as a mismatch.
                    !etNewPassword!!.text.toString().equals(
                        etRepeatPassword!!.text.toString(), false
                    ) -> {
                        repeatPasswordLayout!!.error =
                            resources.getString(R.string.password_do_not_match)
                        if (activity != null) {
                            repeatPasswordLayout!!.setEndIconTintList(
                                AppCompatResources.getColorStateList(
                                    requireActivity(),
                                    R.color.cal_red
                                ))
                        }
                        etRepeatPassword!!.requestFocus()
                    }
                    // The trimmed old password must equal ShareGApplication.userPwd exactly, case
                    // included; this branch sets the error text but neither tints the icon nor
                    // moves focus.
                    !ShareGApplication.userPwd.equals(
                        etOldPassword?.text.toString().trim(), false
                    ) -> {
                        oldPasswordLayout?.error = "Invalid password"
                        return false
                    }
                    else -> {
                        return true
                    }
                }
                // Reached after any of the first three branches has flagged its field.
                return false
            }
        }
    }
}
