/*
 * Shows the user's account screen: phone number, join date and credit balance, an email field that
 * can be edited, and an entry to reset the password. onCreateView binds the views, fills them from
 * shared preferences and application state, wires the click and keyboard listeners, and then calls
 * subscribe. Saving an email goes from the done icon or the keyboard action through onUpdateMail.
 * That method checks the address and passes it to the view model. The view model's result stream
 * then drives the progress dialog, the error snackbar, the session-expiry redirect or
 * updateEmailData, which stores the new address and sends analytics.
 */
package co.quadano.sdk.ui.fragments

import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.pojo.SummaryResponse
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.KeyboardHelper
import co.quadano.sdk.utils.Result
import co.quadano.sdk.utils.Result.Status
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.viewmodel.MyAccountViewModel

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.segment.analytics.Properties

import org.json.JSONObject

object MyAccount {
    /**
     * Each call builds a new mInstance fragment; nothing is cached here.
     */
    fun getInstance(): Fragment {
        return Singleton.mInstance()
    }

    class Singleton {
        /**
         * The view fields are null until onCreateView assigns them. That is why every use goes
         * through safe calls.
         */
        class mInstance : Fragment() {
            val TAG = javaClass.name
            /**
             * viewModels() scopes the model to this fragment, so the same instance is kept across
             * view re-creation until the fragment is destroyed.
             */
            val model: MyAccountViewModel by viewModels()
            private var mShimmerViewContainer: ShimmerFrameLayout? = null
            private var tvPhoneNo: TextView? = null
            private var joinDate: TextView? = null
            private var topBarTitle: TextView? = null
            private var txtCredits: TextView? = null
            private var editMail: ImageView? = null
            private var closeMail: ImageView? = null
            private var doneMail: ImageView? = null
            private var tvEmailText: EditText? = null
            private var basicDetailsLay: LinearLayout? = null
            private var mailUpdateLay: LinearLayout? = null
            private var ivBack: ImageView? = null
            private var resetPwd: RelativeLayout? = null
            /**
             * phoneNo and joinedD come from the default shared preferences under the keys "phone"
             * and "joined", and are read again each time the view is created.
             */
            private var phoneNo: String? = null
            private var joinedD: String? = null

            private var preferences: SharedPreferences? = null

            private var summeryResponse: SummaryResponse? = null

            override fun onCreateView(
                inflater: LayoutInflater,
                container: ViewGroup?,
                savedInstanceState: Bundle?
            ): View {
                // Inflate the layout for this fragment
                val view: View = inflater.inflate(R.layout.my_accounts, container, false)

                ivBack = view.findViewById(R.id.iv_back)
                tvPhoneNo = view.findViewById(R.id.tv_phone_header)
                mailUpdateLay = view.findViewById(R.id.mail_update_lay)
                basicDetailsLay = view.findViewById(R.id.basic_details_lay)
                editMail = view.findViewById(R.id.edit_mail)
                closeMail = view.findViewById(R.id.close_mail)
                doneMail = view.findViewById(R.id.done_mail)

                tvEmailText = view.findViewById(R.id.tv_email_text)

                mShimmerViewContainer = view.findViewById(R.id.shimmer_view_container)
                txtCredits = view.findViewById(R.id.tv_total_credits)
                topBarTitle = view.findViewById(R.id.textView_top_bar_title)
                joinDate = view.findViewById(R.id.tv_joined)
                resetPwd = view.findViewById(R.id.reset_pwd)
                val collapsingToolbarLayout =
                    view.findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)

                // The font is loaded from assets and applied to both the collapsed and the
                // expanded toolbar title, so the title keeps the same face while it collapses.
                val font1 = Typeface.createFromAsset(requireActivity().assets, "Roboto_Medium.ttf")
                collapsingToolbarLayout.setCollapsedTitleTypeface(font1)
                collapsingToolbarLayout.setExpandedTitleTypeface(font1)
                // getDimension returns pixels, so the unit has to be COMPLEX_UNIT_PX; another unit
                // would scale the size a second time.
                if (ShareGApplication.isSDK) {
                    topBarTitle?.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.top_bar_title_size_sdk)
                    )
                }


                preferences = PreferenceManager.getDefaultSharedPreferences(activity)
                phoneNo = preferences?.getString("phone", null)
                joinedD = preferences?.getString("joined", null)


                // A stored email of "N/A" or an empty one shows as a blank field, and a null one
                // leaves the field's text as it is. The screen then always starts in read mode:
                // edit icon shown, done and close row hidden, field disabled. An exception here is
                // only printed, and setup goes on.
                try {
                    Log.d(TAG, "onCreateView: "+ShareGApplication.geteMailId())
                    if (ShareGApplication.geteMailId() != null) {
                        if ((ShareGApplication.geteMailId() != "N/A") && !ShareGApplication.geteMailId().isNullOrEmpty()) {
                            tvEmailText?.setText(ShareGApplication.geteMailId())
                        } else {
                            tvEmailText?.setText("")
                        }
                    }
                    editMail?.visibility = View.VISIBLE
                    mailUpdateLay?.visibility = View.GONE
                    tvEmailText?.isEnabled = false
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // When no phone number is stored, the layout's own text stays in place.
                if (phoneNo != null) {
                    tvPhoneNo?.text = phoneNo
                }

                if (joinedD != null) {
                    // The text is "Joined " followed by whatever UserInterface.getDateString
                    // returns for the stored value.
                    joinDate?.text = "Joined " + UserInterface.getDateString(joinedD)
                }

                // With more than one device connected, both the reset row and the edit icon are
                // hidden, so the email cannot enter edit mode from this screen.
                if (ShareGApplication.isMultiDeviceConnected(activity)) {
                    resetPwd?.visibility = View.GONE
                    editMail?.visibility = View.GONE
                }
                resetPwd?.setOnClickListener { v ->
                    clickedResetPwd()
                }

                ivBack?.setOnClickListener { v ->
                    requireActivity().onBackPressed()
                }

                tvEmailText?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                    override fun onEditorAction(
                        v: TextView,
                        actionId: Int,
                        event: KeyEvent?
                    ): Boolean {
                        // The event is checked only when actionId is neither DONE nor SEARCH;
                        // a null event there is treated as not an Enter key press.
                        if (actionId == EditorInfo.IME_ACTION_DONE ||
                            actionId == EditorInfo.IME_ACTION_SEARCH ||
                            event?.action == KeyEvent.ACTION_DOWN &&
                            event?.keyCode == KeyEvent.KEYCODE_ENTER
                        ) {
                            // Returning true consumes the action, so the keyboard's default
                            // handling does not also run.
                            onUpdateMail()
                            return true
                        }
                        return false
                    }
                })

                editMail?.setOnClickListener { v ->
                    tvEmailText?.isEnabled = true
                    editMail?.visibility = View.GONE
                    mailUpdateLay?.visibility = View.VISIBLE
                    tvEmailText?.isActivated = true
                    tvEmailText?.isPressed = true
                    val emailText = tvEmailText
                    if (emailText != null) {
                        var len = 0
                        if (emailText.text != null) {
                            len = emailText.text.length
                        }
                        emailText.setSelection(len)
                    }
                    tvEmailText?.requestFocus()
                    KeyboardHelper.showKeyboard(activity, tvEmailText)

                }

                doneMail?.setOnClickListener { v ->
                    onUpdateMail()
                }

                // Drops any typed edit by reloading the stored email. This check uses contains, so
                // any stored value that has "N/A" in it blanks the field. If the stored email is
                // null, the typed text stays. In both cases the screen goes back to read mode and
                // the keyboard is hidden.
                closeMail?.setOnClickListener { v ->
                    try {
                        if (ShareGApplication.geteMailId() != null) {
                            val savedEmail = ShareGApplication.geteMailId()
                            if (savedEmail != null && savedEmail.contains(
                                    "N/A"
                                )
                            ) {
                                tvEmailText?.setText("")
                            } else {
                                tvEmailText?.setText(ShareGApplication.geteMailId())
                            }
                        }

                        editMail?.visibility = View.VISIBLE
                        mailUpdateLay?.visibility = View.GONE
                        tvEmailText?.isEnabled = false
                        KeyboardHelper.hideKeyboard(activity)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                Log.d("TAG", "onCreateView: "+ShareGApplication.availableWifiToken)
                // The balance is read once, when the view is created. The observer in subscribe
                // never changes it.
                txtCredits?.text = "$" + UserInterface.roundWithCommaTwoDecimal(ShareGApplication.availableWifiToken)


                // Must run after the views are bound, because the observer writes to them. Since
                // it observes with viewLifecycleOwner, each new view subscribes again and the old
                // observer is dropped along with its view.
                subscribe()
                return view
            }


            /**
             * Maps each status of the email update to UI: show or hide the progress dialog, leave
             * edit mode and store on success, show a snackbar on error, or reset to the splash
             * screen when the session has expired. Other statuses are ignored.
             */
            private fun subscribe() {
                Log.d(TAG, "subscribe: ")
                model.updateEmail.observe(
                    viewLifecycleOwner, { result: Result<String> ->
                        when (result.status) {
                            Status.SHOW_LOADING -> {
                                UserInterface.showProgress(
                                    Constants.LOADING,
                                    getContext()
                                )
                            }
                            Status.DISMISS_LOADING -> {
                                UserInterface.hideProgress(getContext())

                            }
                            Status.SUCCESS -> {
                                mailUpdateLay?.visibility = View.GONE
                                editMail?.visibility = View.VISIBLE
                                tvEmailText?.isEnabled = false
                                // The address saved is the field's text at the moment the result
                                // arrives, not a value carried in the result.
                                updateEmailData(tvEmailText?.text.toString().trim())

                            }
                            Status.ERROR -> {
                                // The snackbar gets the label "RETRY" and a null fifth argument.
                                UserInterface.showSnack(
                                    result.message,
                                    false,
                                    getView(),
                                    "RETRY",
                                    null)


                            }
                            // Replaces the main container with Splash.getInstance(2) through the
                            // application's child fragment manager. If that manager is null,
                            // nothing happens.
                            Status.SESSION_EXPIRE -> {
                                val sharedApp = activity?.application as ShareGApplication
                                val fragment: FragmentManager? =
                                    sharedApp.getChildFragmentManager()
                                if (fragment != null) {
                                    fragment.beginTransaction()
                                        ?.replace(
                                            R.id.shareg_main_container,
                                            Splash.getInstance(2)
                                        )
                                        ?.commit()
                                }
                            }
                            else -> {
                            }
                        }
                    })

            }


            /**
             * Saves the address in application state and marks it unverified with the banner flag
             * cleared. It then updates analytics user properties, sends a Segment screen event and
             * asks the email verify listener, if one is set, to load its banner. Each of these
             * three steps has its own try, so a failure in one does not skip the ones after it.
             */
            private fun updateEmailData(emailId: String) {
                Log.d(TAG, "updateEmailData: "+emailId)
                try {
                    ShareGApplication.seteMailId(emailId)
                    ShareGApplication.setIsEmailVerified(false)
                    ShareGApplication.setIsEmailBannerDisplay(false)

                    try {
                        val peopleProperties = JSONObject()
                        // The escaped dollar makes the key the literal "$email" instead of a
                        // string template.
                        peopleProperties.put("\$email", emailId)
                        peopleProperties.put("Email", emailId)
                        UserInterface.addPeopleProperties(peopleProperties)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        val eventProperties = Properties()
                        val eventPop = Properties()

                        val eventDescription = "Email added in my account summary"
                        eventPop["Build Type"] = "production"
                        eventPop["Version"] = ShareGApplication.version_2
                        eventPop["User_key"] = ShareGApplication.getUniqueID()
                        eventPop["Email"] = emailId
                        // The per-event fields are nested as one Properties value under "Event
                        // Properties", next to the description and the screen name.
                        eventProperties["Event Properties"] = eventPop
                        eventProperties["Event Description"] = eventDescription
                        eventProperties["Screen Name"] = "Account Summary Screen"

                        UserInterface.addSegmentScreenProperties(
                            eventDescription,
                            eventProperties
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        val l =
                            ShareGApplication.emailVerifyListener
                        l?.onLoadEmailBanner()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }


            /**
             * The trim removes leading and trailing characters with codes up to the space, which
             * covers control characters too. A valid address goes to model.updateEmail with true.
             * An invalid one puts an error on the field and leaves edit mode on. The keyboard is
             * hidden in both cases. If the field is unbound, the !! throws, and the catch only
             * prints it.
             */
            private fun onUpdateMail() {
                try {
                    val emailId = tvEmailText!!.text.toString().trim { it <= ' ' }

                    if (UserInterface.isValidEmail(emailId)) {
                        model.updateEmail(emailId, true)
                    } else {
                        tvEmailText!!.error = "Invalid Email Id"
                    }
                    KeyboardHelper.hideKeyboard(activity)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            /**
             * The event is logged before the attached check, so it is recorded even when the
             * fragment has no activity.
             */
            private fun clickedResetPwd() {
                eventSend("Reset Password")
                activity ?: return
                val sharedApp = requireActivity().application as ShareGApplication
                // ChangePassword.instance is added on settings_frame, over this screen, with back
                // stack name "reset", so Back returns here. commitAllowingStateLoss lets the
                // commit go through after state is saved, but the transaction can then be lost on
                // restore.
                sharedApp.getChildFragmentManager()
                    ?.beginTransaction()
                    ?.add(R.id.settings_frame, ChangePassword.instance)
                    ?.addToBackStack("reset")
                    ?.commitAllowingStateLoss()
            }


            private fun eventSend(string: String) {
                // Recorded under the "More" category with the action "Clicked on" and the given
                // label.
                UserInterface.addUserEventsProperty(activity, "More", "Clicked on", string)
            }

            override fun onPause() {
                super.onPause()
                // Dismissing here keeps a snackbar from outlasting the visible screen.
                UserInterface.dismissSnack()
            }

            override fun onDestroy() {
                super.onDestroy()
                // Jobs are cleared when the fragment is destroyed, not when its view is. A request
                // started before a view is torn down and rebuilt can still report to the next
                // view's observer.
                model.clearJobs()

            }
        }
    }
}
