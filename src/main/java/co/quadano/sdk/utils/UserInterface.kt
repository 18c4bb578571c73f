/*
 * Collects the app's shared screen helpers in one companion object. They cover analytics tracking,
 * dialogs, toasts and snackbars, date, time and number formatting, card-brand, flag and provider
 * lookups, purchase revenue reporting, and contact, location and Wi-Fi checks. Tracking helpers
 * stamp each event with user, device and build fields, then send it to Segment and to a local
 * event file through LogsUtil. Three companion fields hold the one progress dialog, the last
 * snackbar and the last "unable" alert, so the show, hide, dismiss and isShowing helpers only work
 * when they go through those same fields. Most helpers catch their own exceptions and fall back to
 * "", 0, false or null, and many read global state from ShareGApplication and UI.Singleton.
 */
package co.quadano.sdk.utils

import android.animation.ObjectAnimator
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.DialogInterface.OnShowListener
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.telephony.TelephonyManager
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.format.DateFormat
import android.text.format.DateUtils
import android.util.Base64
import android.util.Patterns
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.databinding.LayoutRatingPopupBinding
import co.quadano.sdk.databinding.RewardsProtipNotesPopupBinding
import co.quadano.sdk.pojo.InAppPurchasePackItems
import co.quadano.sdk.retrofit.MyRetrofitBuilder
import co.quadano.sdk.stripe.utils.ThemeColorUtils
import co.quadano.sdk.ui.fragments.HomeWalletFragment
import co.quadano.sdk.ui.fragments.UI

import com.bumptech.glide.Glide
import com.facebook.appevents.AppEventsLogger
import com.fendatro.smartconnect.activation.SMCActivation
import com.fendatro.smartconnect.connection.SMCStatusCode
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.segment.analytics.Properties
import com.segment.analytics.Traits

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchContentSchema
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.CurrencyType
import io.branch.referral.util.ProductCategory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.lang.reflect.InvocationTargetException
import java.math.BigDecimal
import java.math.RoundingMode
import java.nio.charset.Charset
import java.security.MessageDigest
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.apache.commons.codec.DecoderException
import org.apache.commons.codec.binary.Hex
import org.json.JSONException
import org.json.JSONObject

/**
 * The type User interface.
 */
class UserInterface {

    /**
     * Card brands that getBrand produces from a short brand string, which ICON_RESOURCE_MAP_COLOR
     * then turns into an icon; UNKNOWN covers every string that getBrand does not list.
     */
    enum class Brand { AMERICAN_EXPRESS, DISCOVER, JCB, DINERS_CLUB, VISA, MASTERCARD, UNIONPAY, UNKNOWN }

    companion object {
        /**
         * The one progress dialog shared by showProgress, showCancellableProgress, hideProgress
         * and isShowing. It keeps pointing at the last dialog even after that dialog is dismissed,
         * which is why isShowing asks the dialog itself instead of testing the field for null
         * alone.
         */
        private var progressDialog: Dialog? = null
        /**
         * The last snackbar made by showSnack or showAlertSnack, kept so dismissSnack can close it
         * from anywhere; a new showSnack replaces the reference without dismissing the previous
         * snackbar.
         */
        private var snack: Snackbar? = null
        /**
         * Only showUnableOKAlert stores its dialog here. The other alert helpers use a local
         * variable of the same name, so isUnableOKAlertShowing reports on the "unable" alert
         * alone.
         */
        private var alertHotspot: AlertDialog? = null
        /**
         * Tracks one event carrying the key/value pair, the device model, a fixed "production"
         * build type, the app version and the unique user key, all nested under "Event
         * Properties". The outer properties also carry the phone number as "User ID". The same
         * outer properties go to the local event file. A null eventName makes the !! throw inside
         * the outer try, so neither the track call nor the file write happens; a missing analytics
         * instance still lets the file write happen.
         */
        fun addUserEventsProperty(
            context: Context?,
            eventName: String?,
            key: String?,
            msg: String?
        ) {
            try {
                val properties = Properties()
                properties.put(key, msg)
                properties.put("Current Device Model", Build.MODEL)
                properties.put("Build Type", "production")
                properties.put("Version", ShareGApplication.version_2)
                properties.put("User_key", ShareGApplication.uniqueID)
                val traits = Properties()
                traits.put("Event Properties", properties)
                traits.put("User ID", ShareGApplication.userPhNo)
                // The desktop auth token is read inside its own try, so a preferences failure only
                // drops the secondary device id and does not cancel the event; a null context also
                // leaves the token null.
                var secondaryToken: String? = null
                try {
                    secondaryToken = context?.let {
                        PreferenceManager.getDefaultSharedPreferences(it)
                            .getString(Constants.DESKTOP_AUTH_TOKEN, null)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (secondaryToken != null) {
                    traits.put("Secondary_device_id", secondaryToken)
                }
                val analytics = ShareGApplication.analytics1
                analytics?.track(eventName!!, traits)
                // The file write is guarded separately from the track call, but both sit after the
                // !! above, so in practice it only runs for a non-null name.
                if (eventName!=null)
                    LogsUtil.writeToEventFile(eventName,traits)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        /**
         * Copies every key of props into Segment traits and sends them with one identify call. A
         * key whose value cannot be read is skipped alone while the rest still go out; with no
         * analytics instance nothing is sent.
         */
        @JvmStatic
        fun addPeopleProperties(props: JSONObject) {
            try {
                val traits = Traits()
                // keys() walks the JSON object's own keys once; nested objects are passed through
                // as JSON values, not flattened.
                props.keys().forEach {
                    try {
                        traits.putValue(it, props[it])
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                val analytics = ShareGApplication.analytics1
                analytics?.identify(traits)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        /**
         * Calls alias with the stored phone number first and identify with the same number second,
         * so both refer to one user id. Without a stored phone number neither call is made.
         */
        @JvmStatic
        fun addAliasAndIdentify(context: Context?) {
            try {
                val userPhNo = ShareGApplication.userPhNo
                if (userPhNo != null) {
                    val analytics = ShareGApplication.analytics1
                    analytics?.alias(userPhNo, null)
                    val analytics1 = ShareGApplication.analytics1
                    analytics1?.identify(userPhNo)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Add Screen properties to Segment
         *
         * @param eventName
         * @param props
         */
        @JvmStatic
        fun addSegmentScreenProperties(
            eventName: String?,
            props: Properties
        ) {
            // Adds "User ID" and, when one is stored, "Secondary_device_id" directly into the
            // caller's props object, so the caller sees those keys afterward. Unlike
            // addUserEventsProperty, the properties are not nested and no device or version fields
            // are added. A null eventName throws at the !! on the track line, which skips the file
            // write as well.
            try {
                props.put("User ID", ShareGApplication.userPhNo)
                var secondaryToken: String? = null
                try {
                    // The token is read through the application context rather than a parameter,
                    // so callers without a context still get it; a null application context leaves
                    // the secondary id out.
                    secondaryToken = ShareGApplication.context?.let {
                        PreferenceManager.getDefaultSharedPreferences(it)
                            .getString(Constants.DESKTOP_AUTH_TOKEN, null)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (secondaryToken != null) {
                    props.put("Secondary_device_id", secondaryToken)
                }
                val analytics = ShareGApplication.analytics1
                analytics?.track(eventName!!, props)
                if (eventName!=null)
                    LogsUtil.writeToEventFile(eventName,props)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Shows an "Info" alert with one OK button and remembers it in alertHotspot so
         * isUnableOKAlertShowing can report on it. A second call replaces the reference while the
         * first dialog may still be on screen. A null context shows nothing.
         */
        @JvmStatic
        fun showUnableOKAlert(
            c: Context?, message: String?,
            cancelable: Boolean, listener: DialogInterface.OnClickListener?
        ) {
            c?.let {
                // The custom alert style is applied at build time; the window background and
                // button colours below override parts of it after create().
                val alertDialogBuilder = AlertDialog.Builder(it, R.style.AlertDialogCustom)
                alertDialogBuilder.setTitle(it.getResources().getString(R.string.info))
                alertDialogBuilder
                    .setMessage(message)
                    .setPositiveButton(it.getResources().getString(R.string.ok), listener)
                alertDialogBuilder.setCancelable(cancelable)
                // create() builds the dialog and its window without showing it, which lets the
                // background be set before the first frame.
                alertHotspot = alertDialogBuilder.create()
                alertHotspot?.window?.setBackgroundDrawable(
                    ColorDrawable(
                        it.getResources().getColor(R.color.white_light_gray, null)
                    )
                )
                // Button colours are set in the show listener because an AlertDialog's buttons
                // only exist once it is shown; before show, getButton returns null. This alert has
                // no negative button, and the safe call skips it.
                alertHotspot?.setOnShowListener(OnShowListener {
                    alertHotspot?.getButton(AlertDialog.BUTTON_POSITIVE)
                        ?.setTextColor(c.getResources().getColor(R.color.black_white, null))
                    alertHotspot?.getButton(AlertDialog.BUTTON_NEGATIVE)
                        ?.setTextColor(c.getResources().getColor(R.color.black_white, null))
                })
                alertHotspot?.show()
            }

        }

        /**
         * The same "Info" alert with one OK button as showUnableOKAlert, but the dialog is a local
         * variable and is not tracked. Only its listener or the user can close it.
         */
        @JvmStatic
        fun showOKAlert(
            c: Context?, message: String?,
            cancelable: Boolean, listener: DialogInterface.OnClickListener?
        ) {
            c?.let {
                val alertDialogBuilder = AlertDialog.Builder(it, R.style.AlertDialogCustom)
                alertDialogBuilder.setTitle(it.getResources().getString(R.string.info))
                alertDialogBuilder
                    .setMessage(message)
                    .setPositiveButton(it.getResources().getString(R.string.ok), listener)
                alertDialogBuilder.setCancelable(cancelable)
                val alertHotspot = alertDialogBuilder.create()
                // create() has already built the window, which the !! relies on; the colour
                // drawable replaces the theme's dialog background.
                alertHotspot.window!!.setBackgroundDrawable(
                    ColorDrawable(
                        it.getResources().getColor(R.color.white_light_gray, null)
                    )
                )
                alertHotspot.setOnShowListener(OnShowListener {
                    alertHotspot.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(c.getResources().getColor(R.color.black_white, null))
                    alertHotspot.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(c.getResources().getColor(R.color.black_white, null))
                })
                alertHotspot.show()
            }

        }

        /**
         * Like showOKAlert, except that the caller supplies the title instead of the fixed info
         * string.
         */
        @JvmStatic
        fun showOKTitleAlert(
            c: Context?, title: String?, message: String?,
            cancelable: Boolean, listener: DialogInterface.OnClickListener?
        ) {
            c?.let {
                val alertDialogBuilder = AlertDialog.Builder(it, R.style.AlertDialogCustom)
                alertDialogBuilder.setTitle(title)
                alertDialogBuilder
                    .setMessage(message)
                    .setPositiveButton(it.getResources().getString(R.string.ok), listener)
                alertDialogBuilder.setCancelable(cancelable)
                val alertHotspot = alertDialogBuilder.create()
                alertHotspot.window!!.setBackgroundDrawable(
                    ColorDrawable(
                        it.getResources().getColor(R.color.white_light_gray, null)
                    )
                )
                alertHotspot.setOnShowListener(OnShowListener {
                    alertHotspot.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(c.getResources().getColor(R.color.black_white, null))
                    alertHotspot.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(c.getResources().getColor(R.color.black_white, null))
                })
                alertHotspot.show()
            }

        }

        /**
         * Two-button alert with hard-coded English "OK" and "Cancel" labels that ignore the app's
         * string resources. Either listener may be null, in which case that button just closes the
         * dialog.
         */
        @JvmStatic
        fun showOkCancelAlert(
            c: Context?,
            title: String?,
            message: String?,
            okListener: DialogInterface.OnClickListener?,
            okListenerNegative: DialogInterface.OnClickListener?
        ) {
            c?.let {
                val alertDialogBuilder = AlertDialog.Builder(it, R.style.AlertDialogCustom)
                alertDialogBuilder.setTitle(title)
                alertDialogBuilder
                    .setMessage(message)
                    .setPositiveButton("OK", okListener)
                    .setNegativeButton("Cancel", okListenerNegative)
                // No setCancelable call is made, so the builder's default applies and back
                // dismisses the dialog without calling either listener.
                val alertHotspot = alertDialogBuilder.create()
                alertHotspot.window!!.setBackgroundDrawable(
                    ColorDrawable(
                        it.getResources().getColor(R.color.white_light_gray, null)
                    )
                )
                alertHotspot.setOnShowListener(OnShowListener {
                    alertHotspot.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(c.getResources().getColor(R.color.black_white, null))
                    alertHotspot.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(c.getResources().getColor(R.color.black_white, null))
                })
                alertHotspot.show()
                // The platform title view is looked up by its framework id name only after show(),
                // because the view tree exists from then on. If the name is not found,
                // getIdentifier yields 0, findViewById yields null and the centring is skipped.
                val textView = alertHotspot.findViewById<TextView>(
                    it.getResources()
                        .getIdentifier("alertTitle", "id", "android")
                )
                textView?.gravity = Gravity.CENTER_HORIZONTAL

            }

        }

        /**
         * True only while the shared progress dialog is on screen. showProgress,
         * showCancellableProgress and showWarningAlert all refuse to open while it is.
         */
        val isShowing: Boolean
            get() = if (progressDialog != null) {
                progressDialog!!.isShowing
            } else false

        /**
         * Writes a countdown to end_date into tvDate: days, hours and minutes when at least a day
         * is left; hours and minutes when at least an hour is left; else minutes; else " Ended ".
         * Both instants are compared in UTC. Only a ParseException is caught here.
         */
        fun findDifference(tvDate: TextView?, end_date: String?) {
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            format.timeZone = TimeZone.getTimeZone("UTC")
            // The current time is formatted and re-parsed with the same pattern, so both instants
            // come from one parser. The pattern keeps milliseconds, so the round trip loses
            // nothing.
            val currentDate = format.format(Calendar.getInstance().time)
            val d: Date
            try {
                d = format.parse(currentDate)
                val d1 = format.parse(end_date)

                //in milliseconds
                val diff = d1.time - d.time
                // The % keeps each unit below the next larger one. Example: 1 day 2 h 30 min ahead
                // is 95,400,000 ms. Minutes are 1590 % 60 = 30, hours are 26 % 24 = 2 and days are
                // 1, giving "Ends in 1d:2h:30m".
                val diffMinutes = diff / (60 * 1000) % 60
                val diffHours = diff / (60 * 60 * 1000) % 24
                val diffDays = diff / (24 * 60 * 60 * 1000)
                if (diffDays > 0) {
                    tvDate?.text =
                        "Ends in " + diffDays + "d:" + diffHours + "h:" + diffMinutes + "m"
                } else {
                    if (diffHours > 0) {
                        tvDate?.text = "Ends in $diffHours" + "h:" + diffMinutes + "m"
                    } else {
                        // A past end_date makes every part zero or negative, which lands here and
                        // shows " Ended ". The last 59 seconds before the end also show " Ended ",
                        // because their minute part is 0.
                        if (diffMinutes > 0) tvDate?.text = "Ends in $diffMinutes" + "m" else tvDate?.text = " Ended "
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        /**
         * Time left until an ISO UTC expiry in its largest unit, with singular forms. Examples: 50
         * h gives "2 days", 36 h gives "1 day", 90 min gives "1 hour", 30 min gives "30 min", and
         * under a minute gives "shortly". A past expiry gives negative counts and therefore
         * "shortly".
         */
        @JvmStatic
        fun getCountOfDays(expireDateString: String?): String? {
            var diffDays = 0L
            try {
                val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                format.timeZone = TimeZone.getTimeZone("UTC")
                val currentDate = format.format(Calendar.getInstance().time)
                val d: Date = format.parse(currentDate)
                val d1: Date = format.parse(expireDateString)
                // in milliseconds
                val diff = d1.time - d.time
                // Unlike the Long overloads below, hours and minutes here are totals, not
                // remainders, because only whole larger units have already failed the test.
                diffDays = diff / (24 * 60 * 60 * 1000)
                return if (diffDays >= 2) {
                    "$diffDays days"
                } else if (diffDays >= 1) {
                    "$diffDays day"
                } else {
                    val diffHours = diff / (60 * 60 * 1000)
                    if (diffHours >= 2) {
                        "$diffHours hours"
                    } else if (diffHours >= 1) {
                        "$diffHours hour"
                    } else {
                        val diffMinutes = diff / (60 * 1000)
                        if (diffMinutes >= 1) {
                            "$diffMinutes min"
                        } else "shortly"
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Reached only when the parse or the arithmetic throws; diffDays is still 0, so the
            // caller gets "0 days".
            return "$diffDays days"
        }

        /**
         * Shows a non-cancellable warning whose OK button only dismisses it. It is skipped while
         * the shared progress dialog is showing. The warning itself is not tracked, so repeated
         * calls can stack several warnings.
         */
        fun showWarningAlert(message: String?, context: Context?) {
            try {
                if (context != null && !isShowing) {
                    val warningDialog = Dialog(context, R.style.CustomDialog)
                    warningDialog.setContentView(R.layout.warning_alert)
                    val colorDrawable = ColorDrawable(Color.TRANSPARENT)
                    warningDialog.window!!.setBackgroundDrawable(colorDrawable)
                    warningDialog.setCancelable(false)
                    val title = warningDialog.findViewById<TextView>(R.id.iv_msg)
                    val okBtn = warningDialog.findViewById<Button>(R.id.btn_ok)
                    okBtn.setOnClickListener { warningDialog.dismiss() }
                    title.text = message
                    warningDialog.show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Remaining time until endDateMillis as "N days left", else "Nhours left", else "Nminutes
         * left", else "0 day left". Hours are reduced modulo 24 and minutes modulo 60: 1 day 5 h
         * yields "1 days left" and 5 h 20 min yields "5hours left". Past times fall through to "0
         * day left".
         */
        fun getCountOfDays(endDateMillis: Long): String? {
            // this will give you the difference betweeen the two dates
            try {


                // getting current time
                val currentDateMillis = Calendar.getInstance().timeInMillis
                val diff = endDateMillis - currentDateMillis
                val diffMinutes = diff / (60 * 1000) % 60
                val diffHours = diff / (60 * 60 * 1000) % 24
                val diffDays = diff / (24 * 60 * 60 * 1000)
                // Any positive day count wins, even when a day and a few minutes remain; hours and
                // minutes are only reached when less than a full day is left.
                if (diffDays > 0) {
                    return "$diffDays days left"
                } else {
                    if (diffHours > 0) {
                        return "$diffHours" + "hours left"
                    } else {
                        if (diffMinutes > 0) {
                            return "$diffMinutes" + "minutes left"
                        }
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
            return "0 day left"
        }

        /**
         * Same cascade as getCountOfDays(Long), with "to expire" texts. The fallback after the
         * cascade is "0 day to expire", while an exception returns "0 day left" instead.
         */
        fun getCountOfDaysToExpire(endDateMillis: Long): String? {


            // this will give you the difference betweeen the two dates
            try {


                // getting current time
                val currentDateMillis = Calendar.getInstance().timeInMillis
                val diff = endDateMillis - currentDateMillis
                val diffMinutes = diff / (60 * 1000) % 60
                val diffHours = diff / (60 * 60 * 1000) % 24
                val diffDays = diff / (24 * 60 * 60 * 1000)
                if (diffDays > 0) {
                    return "$diffDays days to expire"
                } else {
                    if (diffHours > 0) {
                        return "$diffHours" + "hours to expire"
                    } else {
                        if (diffMinutes > 0) {
                            return "$diffMinutes" + "minutes to expire"
                        }
                    }
                }
            }catch (e:Exception){
                // The catch returns a different text from the normal fallback below, so callers
                // comparing strings must handle both.
                e.printStackTrace()
                return "0 day left"
            }
            return "0 day to expire"
        }

        /**
         * Writes the remaining-time text into tvDate and returns the whole days left, truncated
         * toward zero. Examples: 1 day 23 h returns 1, 23 h returns 0, and exactly two days in the
         * past returns -2 while the text reads "0 day left ".
         */
        fun getCountOfDays(tvDate: TextView, endDateMillis: Long): Int {
            try {
                // getting current time
                val currentDateMillis = Calendar.getInstance().timeInMillis
                val diff = endDateMillis - currentDateMillis
                val diffMinutes = diff / (60 * 1000) % 60
                val diffHours = diff / (60 * 60 * 1000) % 24
                val diffDays = diff / (24 * 60 * 60 * 1000)
                if (diffDays > 0) {
                    tvDate.text = "$diffDays days left"
                } else {
                    if (diffHours > 0) {

                        tvDate.text = "$diffHours" + "hours left"
                    } else if (diffMinutes > 0) {
                        tvDate.text = "$diffMinutes" + "minutes left"
                    } else tvDate.text = "0 day left "
                }
                // The day count is recomputed from diff rather than reusing diffDays, and the
                // division truncates toward zero for negative values too.
                return (diff / (24 * 60 * 60 * 1000)).toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return 0
        }

        /**
         * Same as the two-argument TextView overload, but measures from startDateMillis instead of
         * now, so the result does not depend on the device clock.
         */
        fun getCountOfDays(tvDate: TextView, startDateMillis: Long, endDateMillis: Long): Int {
            try {
                val diff = endDateMillis - startDateMillis
                val diffMinutes = diff / (60 * 1000) % 60
                val diffHours = diff / (60 * 60 * 1000) % 24
                val diffDays = diff / (24 * 60 * 60 * 1000)
                if (diffDays > 0) {
                    tvDate.text = "$diffDays days left"
                } else {
                    if (diffHours > 0) {
                        tvDate.text = "$diffHours" + "hours left"
                    } else if (diffMinutes > 0) {
                        tvDate.text = "$diffMinutes" + "minutes left"
                    } else tvDate.text = "0 day left "
                }
                return (diff / (24 * 60 * 60 * 1000)).toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return 0
        }

        /**
         * Opens the shared, non-cancellable progress dialog showing message. If one is already
         * showing, the call is ignored and the old message stays. Back cannot close this dialog,
         * so every call must be matched by hideProgress.
         */
        @JvmStatic
        fun showProgress(message: String?, context: Context?) {
            try {
                // A null context or a visible progress dialog skips creation; the field is only
                // replaced when a new dialog is about to open.
                if (context != null && !isShowing) {
                    progressDialog = Dialog(context, R.style.CustomDialog)
                    progressDialog!!.setContentView(R.layout.custom_progress_dialog)
                    val colorDrawable = ColorDrawable(Color.TRANSPARENT)
                    progressDialog!!.window!!.setBackgroundDrawable(colorDrawable)
                    progressDialog!!.setCancelable(false)
                    val title = progressDialog!!.findViewById<TextView>(R.id.msg)
                    title.text = message
                    progressDialog!!.show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Same as showProgress, but setCancelable(true) lets back cancel it. After that, isShowing
         * turns false and a new progress dialog may open.
         */
        @JvmStatic
        fun showCancellableProgress(message: String?, context: Context?) {
            try {
                if (context != null && !isShowing) {
                    progressDialog = Dialog(context, R.style.CustomDialog)
                    progressDialog!!.setContentView(R.layout.custom_progress_dialog)
                    val colorDrawable = ColorDrawable(Color.TRANSPARENT)
                    progressDialog!!.window!!.setBackgroundDrawable(colorDrawable)
                    progressDialog!!.setCancelable(true)
                    val title = progressDialog!!.findViewById<TextView>(R.id.msg)
                    title.text = message
                    progressDialog!!.show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Dismisses the shared progress dialog if it is showing. The reference stays in the field,
         * which isShowing tolerates because it asks the dialog. The context parameter plays no
         * part.
         */
        @JvmStatic
        fun hideProgress(context: Context?) {
            try {
                if (progressDialog != null && progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Show Failed Toast Message
         *
         * @param context
         * @param message
         */
        @JvmStatic
        fun showFailedToast(context: Context?, message: String?) {
            // Long toast with a custom view holding the alert icon and the message, centred
            // vertically. A null context shows nothing.
            context?.let {
                val inflater = it.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view: View = inflater.inflate(R.layout.custom_toast, null, false)
                val image = view.findViewById<ImageView>(R.id.image)
                image.setImageResource(R.drawable.ic_alert_header)
                val text = view.findViewById<TextView>(R.id.msg)
                text.text = message
                val toast = Toast(it)
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                toast.duration = Toast.LENGTH_LONG
                toast.setView(view)
                toast.show()
            }

        }

        /**
         * Show Common Toast Message
         *
         * @param context
         * @param message
         */
        @JvmStatic
        fun showToast(context: Context?, message: String?) {
            // Short toast with a tick icon; otherwise it uses the same layout and position as
            // showFailedToast.
            context?.let {
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view: View = inflater.inflate(R.layout.custom_toast, null, false)
                val image = view.findViewById<ImageView>(R.id.image)
                image.setImageResource(R.drawable.ic_tick_white)
                val text = view.findViewById<TextView>(R.id.msg)
                text.text = message
                val toast = Toast(context)
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                toast.duration = Toast.LENGTH_SHORT
                toast.setView(view)
                toast.show()

            }
        }

        /**
         * Same tick toast as showToast, but cancelled after 500 ms, well before the short duration
         * would end it.
         */
        @JvmStatic
        fun showToastMessage(context: Context?, message: String?) {
            if (context != null) {
                val inflater =
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view: View = inflater.inflate(R.layout.custom_toast, null, false)
                val image = view.findViewById<ImageView>(R.id.image)
                image.setImageResource(R.drawable.ic_tick_white)
                val text = view.findViewById<TextView>(R.id.msg)
                text.text = message

                val toast = Toast(context)
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                toast.duration = Toast.LENGTH_SHORT
                toast.setView(view)
                toast.show()
                // Handler() binds to the calling thread's looper, so this helper must run on a
                // looper thread such as the main thread.
                Handler().postDelayed({
                    toast.cancel()
                }, 500)
            }
        }

        /**
         * Hide KeyBoard
         *
         * @param context
         * @param view
         */
        @JvmStatic
        fun hideKeyboard(context: Context?, view: View?) {
            // With HIDE_NOT_ALWAYS, the keyboard stays up if it was opened with a forced show. The
            // window token of any view in the window is enough to address the keyboard.
            val imm: InputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE)
                    as InputMethodManager
            imm.hideSoftInputFromWindow(
                view?.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }

        /**
         * Groups thousands with commas in US style. The default number format keeps at most three
         * fraction digits, so 1234.5678 gives "1,234.568".
         */
        @JvmStatic
        fun roundWithComma(d: Double): String {
            val numberFormat: NumberFormat = NumberFormat.getNumberInstance(Locale.US)
            return numberFormat.format(d)
        }

        /**
         * US currency formatting with the dollar sign stripped, which fixes two decimals and
         * rounds half-even: 1234.5 gives "1,234.50" and 2.345 gives "2.34" or "2.35" depending on
         * its binary value.
         */
        @JvmStatic
        fun roundWithCommaTwoDecimal(d: Double): String {
            val numberFormat: NumberFormat = NumberFormat.getCurrencyInstance(Locale.US)
            var result = numberFormat.format(d)
            result = result.replace("$", "")
            return result
        }


        /**
         * Divides by 1024 until the value drops below 1024 and appends the matching unit with no
         * space. Examples with digits 1: 1536.0 gives "1.5KB" and 500.0 gives "500.0B".
         * String.format uses the default locale, so the decimal separator may be a comma.
         */
        @JvmStatic
        fun humanReadableByteCount(bytes: Double, digits: Int): String {
            var bytes = bytes
            return try {
                val si = arrayOf("B", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB")
                var i = 0
                while (i < si.size && bytes >= 1024) {
                    bytes /= 1024.0
                    i++

                }
                // Values of 1024^9 or more exhaust the loop with i equal to the array size. The
                // index then throws, and the catch returns "0".
                String.format("%." + digits + "f", bytes) + si[i]
            } catch (e: Exception) {
                e.printStackTrace()
                "0"
            }
        }

        /**
         * Rounds half up to places decimals. A negative places fails require, and the catch
         * returns 0.0.
         */
        @JvmStatic
        fun round(value: Double, places: Int): Double {
            try {
                require(places >= 0)
                // new BigDecimal(value) takes the exact binary value of the double, so 2.675,
                // which is stored slightly below, becomes 2.67 rather than 2.68.
                val bd = BigDecimal(value).setScale(places, RoundingMode.HALF_UP)
                return bd.toDouble()
            }catch (e:Exception){
                e.printStackTrace()
            }
            return 0.0
        }

        /**
         * Truncates toward zero to four decimals, as text in the default locale: 1.23456 gives
         * "1.2345" and -1.23456 gives "-1.2345". Trailing zeros are kept, so 1.5 gives "1.5000".
         */
        @JvmStatic
        fun round(d: Double): String {
            try {
                val df = DecimalFormat("0.0000")
                df.roundingMode = RoundingMode.DOWN
                return df.format(d)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return d.toString()
        }

        /**
         * Truncates toward zero to two decimals in the default locale: 2.999 gives "2.99" and 3.0
         * gives "3.00".
         */
        @JvmStatic
        fun roundTwo(d: Double): String {
            try {
                val df = DecimalFormat("0.00")
                df.roundingMode = RoundingMode.DOWN
                return df.format(d)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return d.toString()
        }

        /**
         * Rounds to two decimals with HALF_DOWN and returns a Double. Example: 1.125, exactly
         * representable in binary, becomes 1.12. A parse failure returns d unchanged.
         */
        @JvmStatic
        fun roundTwoDouble(d: Double): Double {
            try {
                val df = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))
                df.roundingMode = RoundingMode.HALF_DOWN
                return df.format(d).toDouble()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return d
        }


        /**
         * Convert To Human Readable Date
         *
         * @param milliseconds
         * @return
         */
        @JvmStatic
        fun convertToHumanReadable(milliseconds: Long): String {
            // Age of a past instant in the largest unit that it strictly exceeds: 365 days,
            // 2628000000 ms (a twelfth of 365 days), one day, one hour, else minutes. Because each
            // test is strict, exactly one day old reads "24h". Constants.isChines switches to
            // Chinese unit suffixes.
            val now = Calendar.getInstance()
            val storeCal = Calendar.getInstance()
            storeCal.timeInMillis = milliseconds
            var value: String
            value = if (now.timeInMillis - storeCal.timeInMillis > 31536000000L) {
                // The long division truncates before Math.round sees the value, so rounding never
                // changes the count: 3 days 20 h reads "3d", not "4d".
                val y = Math.round(((now.timeInMillis - storeCal.timeInMillis) / 31536000000L)
                    .toFloat())
                if (Constants.isChines) "$y"+ '年' else "$y" + "yr"
            } else if (now.timeInMillis - storeCal.timeInMillis > 2628000000L) {
                val M =
                    Math.round(((now.timeInMillis - storeCal.timeInMillis) / 2628000000L).toFloat())
                if (Constants.isChines) "$M" + '月' else "$M" + "mo"
            } else if (now.timeInMillis - storeCal.timeInMillis > 86400000L) {
                val d = Math.round(((now.timeInMillis - storeCal.timeInMillis) / 86400000L).toFloat())
                if (Constants.isChines) "$d"+ '天' else "$d" + "d"
            } else if (now.timeInMillis - storeCal.timeInMillis > 3600000L) {
                val H = Math.round(((now.timeInMillis - storeCal.timeInMillis) / 3600000L).toFloat())
                if (Constants.isChines) "$H" + "小时" else "$H" + "h"
            } else {
                val m = Math.round(((now.timeInMillis - storeCal.timeInMillis) / 60000L).toFloat())
                // Under an hour the English form puts a space before "m". A future instant makes
                // the difference negative and also lands here, so five minutes ahead reads "-5 m".
                if (Constants.isChines) "$m" + "分钟" else "$m" + " m"
            }
            return value
        }


        /**
         * Formats a duration rather than an age. Above a year or a month only the count is shown,
         * with singular or plural English words. Above a day it shows days and leftover hours,
         * above an hour hours and minutes, and above a minute minutes and seconds. Examples:
         * 90,061,000 ms gives "1d 1h" and 125,000 ms gives "2m 5s". The Chinese forms drop the
         * second unit.
         */
        @JvmStatic
        fun convertToHumanReadableTime(milliseconds: Long): String {
            var value: String
            value = if (milliseconds > 31536000000L) {
                val y = Math.round((milliseconds / 31536000000L).toFloat())
                if (Constants.isChines) "$y"+ '年' else "$y" + if ((y==1)) " year" else " years"
            } else if (milliseconds > 2628000000L) {
                val M = Math.round((milliseconds / 2628000000L).toFloat())
                if (Constants.isChines) "$M" + '月' else "$M" + if ((M==1)) " month" else " months"
            } else if (milliseconds > 86400000L) {
                val d = Math.round((milliseconds / 86400000L).toFloat())
                // The remainder after whole days gives the leftover hours: 90,061,000 % 86,400,000
                // is 3,661,000, which divides to 1 hour.
                val H = Math.round((milliseconds % 86400000L / 3600000L).toFloat())
                if (Constants.isChines) "$d" +'天' else "$d" + "d " + H + 'h'
            } else if (milliseconds > 3600000L) {
                val H = Math.round((milliseconds / 3600000L).toFloat())
                val M = Math.round((milliseconds % 3600000L / 60000L).toFloat())
                if (Constants.isChines) "$H" + "小时" else "$H" + "h " + M+'m'
            } else if (milliseconds > 60000L) {
                val M = Math.round((milliseconds / 60000L).toFloat())
                val s = Math.round((milliseconds % 60000L / 1000).toFloat())
                if (Constants.isChines) "$M" + "分钟" else "$M" + "m " + s + 's'
            } else {
                // Under a minute both languages use "s"; exactly 60000 ms is not above a minute,
                // so it reads "60s".
                val s = Math.round((milliseconds / 1000).toFloat())
                "$s" + "s"
            }
            return value
        }

        /**
         * Formats milliseconds as an ISO-style UTC timestamp with a literal trailing Z, the same
         * pattern the parsers in this class read. Any failure returns "".
         */
        @JvmStatic
        fun getDateTime(milliSeconds: Long): String {
            return try {
                val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                formatter.timeZone = TimeZone.getTimeZone("UTC")
                formatter.format(Date(milliSeconds))
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }

        /**
         * Current local time in the device zone and locale: day, short month, year and 12-hour
         * time with an AM/PM marker. Any failure returns "".
         */
        @JvmStatic
        val currentDateTime: String
            get() {
                try {
                    val pattern = "dd MMM yyyy, hh:mm aa"
                    val format = SimpleDateFormat(pattern, Locale.getDefault())
                    return format.format(Date())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return ""
            }

        /**
         * Reads an ISO UTC timestamp and returns just its calendar date in the device zone, so a
         * time near midnight UTC can fall on the previous or next local day. An unparseable string
         * gives "".
         */
        @JvmStatic
        fun parseTime(time: String?): String {
            val inputPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
            val outputPattern = "yyyy-MM-dd"
            val inputFormat = SimpleDateFormat(inputPattern)
            val outputFormat = SimpleDateFormat(outputPattern)
            inputFormat.timeZone = TimeZone.getTimeZone("UTC")

            var date: Date? = null
            var str = ""

            try {
                // The output format has no zone set, so it uses the device default zone, while the
                // input format was set to UTC.
                date = inputFormat.parse(time)
                str = outputFormat.format(date)

            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return str
        }


        @JvmStatic
        fun isToday(date: Date):Boolean{
            return DateUtils.isToday(date.time)
        }

        /**
         * Today's date in the device zone as year-month-day; a failure returns "".
         */
        @JvmStatic
        fun getdate():String {
            return try {
                val c: Calendar = Calendar.getInstance()
                val df = SimpleDateFormat("yyyy-MM-dd")
                df.format(c.time)
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }

        /**
         * Formats the date as short month, day and 12-hour time in the device zone. A null date
         * makes format throw, and the catch returns "".
         */
        @JvmStatic
        fun parseDate(date:Date?):String {
            val outputPattern = "MMM dd, hh:mm aa"
            val outputFormat = SimpleDateFormat(outputPattern)
            return try {
                outputFormat.format(date)
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }


        /**
         * Formats the instant in UTC with the caller's pattern; the Calendar only carries the
         * millisecond value, and its own zone has no effect on the output. An invalid pattern
         * throws to the caller, since nothing is caught here.
         */
        fun getDate(dateFormat: String, milliSeconds: Long): String {
            val formatter = SimpleDateFormat(dateFormat)

            // Create a calendar object that will convert the date and time value in milliseconds to date.
            formatter.timeZone = TimeZone.getTimeZone("UTC")
            val calendar: Calendar = Calendar.getInstance()
            calendar.timeInMillis = milliSeconds
            return formatter.format(calendar.time)
        }


        /**
         * Reformats strDate from one pattern to another, reading it as UTC and writing it in the
         * device zone. The first conversion is made before the zones are set, uses the device zone
         * on both sides and is only printed to standard output. A ParseException returns "".
         */
        @JvmStatic
         fun convertDateFormat(fromDateFormat:String?,toDateFormat :String?,strDate:String?):String {

            try {
                val targetFormat : java.text.DateFormat = SimpleDateFormat(toDateFormat);
                val originalFormat : java.text.DateFormat =  SimpleDateFormat(fromDateFormat);
                val formattedDate: String = targetFormat.format(originalFormat.parse(strDate));
                println(formattedDate)
                // The zones are set only now, so the returned string comes from the second parse
                // and format below, not from formattedDate.
                originalFormat.timeZone = TimeZone.getTimeZone("UTC")
                targetFormat.timeZone = TimeZone.getDefault()
                return targetFormat.format(originalFormat.parse(strDate))

            }catch (e:ParseException){
                e.printStackTrace()
            }
            return ""
        }

        /**
         * Reads an ISO UTC timestamp and writes month/day/year with 12-hour time in the device
         * zone; "" on a parse failure.
         */
        @JvmStatic
        fun parsePromoCodeDate(time: String?): String {
            val inputPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
            val outputPattern = "MM/dd/yyyy hh:mm aa"

            val inputFormat = SimpleDateFormat(inputPattern)
            val outputFormat = SimpleDateFormat(outputPattern)

            var date: Date?
            var str = ""

            try {
                inputFormat.timeZone = TimeZone.getTimeZone("UTC")
                outputFormat.timeZone = TimeZone.getDefault()
                date = inputFormat.parse(time)
                str = outputFormat.format(date)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return str
        }


        /**
         * Unlike parseTime, neither format has a zone set, so the digits are read and written in
         * the device zone and the Z is only a literal. The month and day shown are therefore the
         * ones written in the string. "" on a parse failure.
         */
        @JvmStatic
        fun parseDate(time: String?): String {
            val inputPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
            val outputPattern = "MMM dd"
            val inputFormat = SimpleDateFormat(inputPattern)
            val outputFormat = SimpleDateFormat(outputPattern)


            var date: Date?
            var str = ""

            try {
                date = inputFormat.parse(time)
                str = outputFormat.format(date)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return str
        }

        /**
         * Parses an ISO UTC timestamp and returns its age through convertToHumanReadable. Only the
         * millisecond value matters, so the Calendar's zone does not change the result.
         */
        @JvmStatic
         fun getTime(started: String?):String {
            val input = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            input.timeZone = TimeZone.getTimeZone("UTC")
            return try {
                val date = input.parse(started)
                val cal = Calendar.getInstance()
                cal.time = date
                // Setting the zone after the time changes how the Calendar would print fields, but
                // timeInMillis stays the same instant.
                cal.timeZone = TimeZone.getDefault()
                convertToHumanReadable(cal.timeInMillis)
            } catch (e: ParseException) {
                e.printStackTrace()
                ""
            }
        }


        /**
         * Like parseTime, but the output is short month, day and year in the device zone.
         */
        @JvmStatic
        fun parseDateWithYear(time: String?): String {
            val inputPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
            val outputPattern = "MMM dd, yyyy"
            val inputFormat = SimpleDateFormat(inputPattern)
            val outputFormat = SimpleDateFormat(outputPattern)
            inputFormat.timeZone = TimeZone.getTimeZone("UTC")

            var date: Date?
            var str = ""

            try {
                date = inputFormat.parse(time)
                str = outputFormat.format(date)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return str
        }

        /**
         * Shows a black snackbar with white text and action, either indefinite or long, and keeps
         * it in snack for dismissSnack. A null view shows nothing, and a null text throws at !!,
         * is caught, and no snackbar appears.
         */
        @JvmStatic
        fun showSnack(
            text: String?,
            indefenite: Boolean,
            view: View?,
            actionText: String?,
            onClickListener: View.OnClickListener?
        ) {
            view?.let {
                try {
                    snack =
                        Snackbar.make(it, text!!, if (indefenite) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_LONG)
                            .setAction(actionText, onClickListener)
                    snack!!.view.setBackgroundColor(Color.BLACK)
                    // The message TextView is looked up by the Material snackbar text id. A failed
                    // lookup or cast is ignored, so the snackbar still shows with only its
                    // background recoloured.
                    try {
                        val snackBarView = snack!!.view.findViewById<View>(R.id.snackbar_text) as TextView
                        snackBarView.setBackgroundColor(Color.BLACK)
                        snackBarView.setTextColor(Color.WHITE)
                    } catch (e: Exception) {
                    }
                    snack?.setActionTextColor(Color.WHITE)
                    snack?.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }


        }

        /**
         * Dismisses only the most recent snackbar from showSnack or showAlertSnack; earlier ones
         * are not tracked.
         */
        @JvmStatic
        fun dismissSnack() {
            snack?.dismiss()
        }

        /**
         * Turns an ISO timestamp into short month and year, reading the digits in the device zone.
         * Null or unparseable input gives "".
         */
        @JvmStatic
        fun getDateString(srcDate:String?):String {
            if (srcDate != null) {
                val pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
                val srcFormat: SimpleDateFormat = SimpleDateFormat(pattern, Locale.ENGLISH)
                val destFormat = SimpleDateFormat("MMM yyyy")
                return try {
                    destFormat.format(srcFormat.parse(srcDate))
                } catch (e: ParseException) {
                    e.printStackTrace()
                    ""
                }
            } else return ""
        }

        /**
         * Same as the one-argument form, but with the caller's output pattern. The output
         * SimpleDateFormat is built outside the try, so an invalid pattern throws to the caller.
         */
        @JvmStatic
        fun getDateString(srcDate:String?,format: String):String {
            if (srcDate != null) {
                val pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
                val srcFormat = SimpleDateFormat(pattern, Locale.ENGLISH)
                val destFormat = SimpleDateFormat(format)
                return try {
                    destFormat.format(srcFormat.parse(srcDate))
                } catch (e: ParseException) {
                    e.printStackTrace()
                    ""
                }
            } else return ""
        }

        /**
         * Returns the Base64 text of the UTF-8 bytes. Base64.DEFAULT breaks lines every 76
         * characters and ends with a newline, so callers that compare strings must allow for that.
         * Any failure returns null.
         */
        @JvmStatic
        fun enCryptBase64(values: String?): String? {
            var str: String? = null
            try {
                str = String(Base64.encode(values?.toByteArray(charset("UTF-8")), Base64.DEFAULT), Charset.forName("UTF-8"))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return str
        }

        /**
         * Decodes a hex string into bytes, two digits per byte: "0aff" gives two bytes. An odd
         * length or a non-hex digit throws DecoderException.
         */
        @Throws(DecoderException::class)
        fun toByteArray(s: String): ByteArray {
            return Hex.decodeHex(s.toCharArray())
        }

        /**
         * Decrypts hex-encoded AES/CBC ciphertext with PKCS5 padding, using the key string, salt
         * and algorithm name stored in ShareGApplication. The result is read as UTF-8. Any
         * failure, such as a missing setting, bad hex, a wrong IV length or bad padding, returns
         * "".
         */
        @JvmStatic
        fun cyberDecrypt(encrypted: String): String {
            try {
                val encryptedKey = ShareGApplication.encryptedKey
                val cipherSalt = ShareGApplication.cipherSalt
                val iv: ByteArray? = cipherSalt?.toByteArray(Charsets.UTF_8)
                val key: ByteArray? = encryptedKey?.toByteArray(charset("utf-8"))
                val digest = MessageDigest.getInstance("SHA-256")
                // The SHA-256 digest always yields 32 bytes whatever the length of the key string,
                // so the key size does not depend on the configured text.
                val keyBytes = digest.digest(key)
                val keySpec = SecretKeySpec(keyBytes, ShareGApplication.cipherAlgo)
                val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                // CBC needs a 16-byte IV for AES, so the salt's UTF-8 bytes must be exactly 16
                // long or init throws and the method returns "".
                val ivParameterSpec = IvParameterSpec(iv)
                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec)
                // The ciphertext is hex text, decoded by toByteArray before doFinal removes the
                // padding.
                return String(cipher.doFinal(toByteArray(encrypted)), Charsets.UTF_8)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

        /**
         * True only for a non-null, non-empty string that matches the platform's email pattern in
         * full; anything that throws also gives false.
         */
        @JvmStatic
        fun isValidEmail(target: CharSequence?): Boolean {
            return try {
                target != null && !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target)
                    .matches()
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        /**
         * Records that the user chose "later" on the rating prompt and zeroes the three counters
         * that isNeedToDisplayRatting checks. The prompt then waits for three more of any one of
         * them.
         */
        @JvmStatic
        fun rattingLaterUpdate(context: Context?) {
            try {
                val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
                editor.putBoolean(Constants.EXIT_RATTING, true)
                editor.putInt(Constants.TOTAL_SESSIONS_COUNT, 0)
                editor.putInt(Constants.APP_OPENING_COUNT, 0)
                editor.putInt(Constants.BUY_CREDITS_COUNT, 0)
                // commit writes synchronously, so a check made right after this call already sees
                // the zeroed counters.
                editor.commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        /**
         * Rate text per megabyte. 0 gives "FREE" and 1 gives the singular name. Below 1, the value
         * is rounded to three decimals with the singular name, e.g. 0.1234 gives "1 MB = 0.123 …".
         * Whole numbers above 1 drop the decimals, e.g. 2.0 gives "1 MB = 2 …". Other values are
         * truncated to two decimals with the plural name, e.g. 2.456 gives "1 MB = 2.45 …".
         */
        @JvmStatic
        fun networkCredits(wifiToken: Double): String {
            var points = "1 MB = 1 "+ Constants.WIFI_TOKEN_NAME_SINGLE
            try {
                if (wifiToken==0.0) points= "FREE" else if (wifiToken==1.0) points = "1 MB = 1 "+Constants.WIFI_TOKEN_NAME_SINGLE

                else if(wifiToken<1) points = "1 MB = " + round(wifiToken,3) + " "+Constants.WIFI_TOKEN_NAME_SINGLE
                else
                points = if (wifiToken % 1 == 0.0) "1 MB = " + wifiToken.toInt() + " "+Constants.WIFI_TOKEN_NAME else "1 MB = " + roundTwo(wifiToken) + " "+Constants.WIFI_TOKEN_NAME

            } catch (e: Exception) {
                e.printStackTrace()
            }
            return points
        }

        /**
         * Multiplier suffix for a rate, always with the plural token name. 0 gives "", 2.0 gives "
         * (2x …)" and 1.5 gives " (1.5x …)"; fractions are rounded half up to three decimals.
         */
        @JvmStatic
        fun networkCreditsUsingHome(wifiToken: Double): String {
            var points = ""
            try {
                if(wifiToken==0.0)
                    points = ""
                else
                points = if (wifiToken % 1 == 0.0) " (" + wifiToken.toInt() + "x "+Constants.WIFI_TOKEN_NAME+')' else " (" + round(wifiToken,3) + "x "+Constants.WIFI_TOKEN_NAME+')'

            } catch (e: Exception) {
                e.printStackTrace()
            }
            return points
        }

        /**
         * Notification text for the cost of one megabyte, e.g. 2.5 gives "2.5 … = 1 MB." with the
         * plural name. Zero gives "", and 1 or values below 1 use the singular name.
         */
        @JvmStatic
        fun networkCreditsForNotification(credits: Double): String {
            var points = ""
            try {
                if(credits==0.0)
                    points = ""
                else if(credits==1.0)
                    points = "1 "+ Constants.WIFI_TOKEN_NAME_SINGLE +" = 1 MB."
                else if(credits<1)
                    points = round(credits,3).toString() + " "+ Constants.WIFI_TOKEN_NAME_SINGLE +" = 1 MB."
                else if(credits % 1 == 0.0) {
                    points = "" + credits.toInt() + " "+Constants.WIFI_TOKEN_NAME+" = 1 MB."
                } else {
                    points = round(credits,3).toString() + " " + Constants.WIFI_TOKEN_NAME+" = 1 MB."
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
            return points
        }

        /**
         * Tells every registered credits listener, on the UI thread, that credits changed. The
         * activity is only used for runOnUiThread. A listener that throws stops the loop for the
         * remaining listeners in that run.
         */
        @JvmStatic
        fun setAvailableCredits(context: FragmentActivity?) {
            if (context != null) {
                try {
                    context.runOnUiThread {
                        try {
                            for (li in ShareGApplication.creditsUpdateListeners) {
                                li.onCreditsUpdated()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Asks each credits listener, on the UI thread, to show the rewards popup with the amount.
         * A null rewards throws at the first listener, and the catch skips them all.
         */
        fun AnimateUserRewards(context: Activity, rewards: Double?) {
            try {
                context.runOnUiThread {
                    try {
                        for (li in ShareGApplication.creditsUpdateListeners) {
                            li.onRewardsUpdatedPopup(true, rewards!!)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Matches only the Title Case or all-lower-case form of each airport phrase, anywhere in
         * the name; other casings, such as all capitals, do not match.
         */
        @JvmStatic
        fun isAirPort(categoryName: String): Boolean {
            try {
                if (categoryName.contains("Airport Food Court")
                    || categoryName.contains("airport food court")
                    || categoryName.contains("Airport Gate")
                    || categoryName.contains("airport gate")
                    || categoryName.contains("Airport Lounge")
                    || categoryName.contains("airport lounge")
                    || categoryName.contains("Airport Service")
                    || categoryName.contains("airport service")
                    || categoryName.contains("Airport Terminal")
                    || categoryName.contains("airport terminal")
                    || categoryName.contains("Airport Tram")
                    || categoryName.contains("airport tram")) return true
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

        /**
         * Reports a subscription purchase to Firebase and Branch, and to the Facebook events
         * logger when isStripe is true. Each report has its own try, so one failing report does
         * not stop the others.
         */
        fun subscriptionUpdate(context: Context, orderId: String, selectedCredits: InAppPurchasePackItems, isStripe: Boolean) {

            var processingFee = 0.0
            var amountCollected = 0.0
            try {
                val amount = selectedCredits.amount!!.toDouble()
                // Net revenue is the amount less a fee: a percentage plus 0.30 when isStripe is
                // true, else 15 percent. Example: amount 10 with isStripe gives a fee of about
                // 0.59 and 9.41 collected; without it, 1.50 and 8.50. A null or non-numeric amount
                // leaves both at 0.
                processingFee =  if(isStripe) amount * 0.028999999999999998 + 0.30 else amount * 0.15
                amountCollected =  amount - processingFee
            }catch (e:Exception){
                e.printStackTrace()
            }

            try{
                // Firebase purchase event with the fee as tax and the net amount as value, always
                // in USD. It still fires with zeros if the amount could not be read.
                if (ShareGApplication.mFirebaseAnalytics != null) {
                    val bundleAnal = Bundle()
                    bundleAnal.putString("currency", "USD")
                    bundleAnal.putDouble("tax", processingFee)
                    bundleAnal.putString("transaction_id", orderId)
                    bundleAnal.putDouble("value", amountCollected)
                    ShareGApplication.mFirebaseAnalytics?.logEvent("purchase", bundleAnal)
                }
            } catch (e : Exception ) {
                e.printStackTrace()
            }

            // Track revenue
            try {
                // Builds the purchased pack as a Branch content item keyed by the order id. A null
                // name or amount throws at !!, which skips the Branch event entirely.
                val branchUniversalObject = BranchUniversalObject()
                        .setCanonicalIdentifier("item/$orderId")
                        .setCanonicalUrl("https://branch.io/item/$orderId")
                        .setTitle(selectedCredits.name!!)
                        .setContentMetadata(ContentMetadata()
                                .setPrice(selectedCredits.amount!!.toDouble(), CurrencyType.USD)
                                .setProductBrand("Subscription")
                                .setProductCategory(ProductCategory.APPAREL_AND_ACCESSORIES)
                                .setProductName(selectedCredits.header)
                                .setProductCondition(ContentMetadata.CONDITION.EXCELLENT)
                                .setProductVariant(selectedCredits.description)
                                .setQuantity(1.0)
                                .setSku(context.packageName)
                                .setContentSchema(BranchContentSchema.COMMERCE_PRODUCT))
                        .addKeyWord("In-App-Purchase")
                        .addKeyWord(selectedCredits.productId)
                        .addKeyWord(selectedCredits.name)

                // The gross amount goes in the shipping field and the net amount in revenue, with
                // the fee as tax; the empty affiliation and coupon are sent as they are.
                BranchEvent(BRANCH_STANDARD_EVENT.PURCHASE)
                        .setAffiliation("")
                        /** Order ID following this purchase */
                        .setTransactionID(orderId)
                        .setCoupon("")
                        .setCurrency(CurrencyType.USD)
                        .setDescription(selectedCredits.productId + " Purchase")
                        .setShipping(selectedCredits.amount!!.toDouble())
                        .setTax(processingFee)
                        .setRevenue(amountCollected)
                        .setSearchQuery(selectedCredits.productId)
                        .addContentItems(branchUniversalObject)
                        .logEvent(context)
            }catch (e :Exception){
                e.printStackTrace()
            }

            // Only purchases flagged isStripe reach the Facebook logger, which receives the net
            // amount in USD plus the pack and device parameters.
            if (isStripe) {
                // Analytics revenue tracking
                try {
                    val logger: AppEventsLogger = AppEventsLogger.newLogger(context)
                    val params = Bundle()
                    params.putString("Current Device Model", Build.MODEL)
                    params.putString("Transaction Identifier", orderId)
                    params.putString("User ID", ShareGApplication.userPhNo)
                    params.putString("Build Type", "production")
                    params.putString("Version", ShareGApplication.version_2)
                    params.putString("Pack Name", selectedCredits.name)
                    params.putString("Product Id", selectedCredits.productId)
                    params.putString("Pack Id", selectedCredits.ids)
                    params.putDouble("Processing Fee", processingFee)
                    logger.logPurchase(
                        BigDecimal.valueOf(amountCollected),
                        Currency.getInstance("USD"),
                        params
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Identical to subscriptionUpdate except that the Branch product brand reads "One Time";
         * any change to the fee rules has to be made in both methods.
         */
        @JvmStatic
        fun purchaseUpdate(context: Context, orderId: String, selectedCredits: InAppPurchasePackItems, isStripe: Boolean) {
            var processingFee = 0.0
            var amountCollected = 0.0
            try {
                val amount = selectedCredits.amount!!.toDouble()
                processingFee =  if(isStripe) amount * 0.028999999999999998 + 0.30 else amount * 0.15
                amountCollected =  amount - processingFee
            }catch (e:Exception){
                e.printStackTrace()
            }

            try{
                if (ShareGApplication.mFirebaseAnalytics != null) {
                    val bundleAnal = Bundle()
                    bundleAnal.putString("currency", "USD")
                    bundleAnal.putDouble("tax", processingFee)
                    bundleAnal.putString("transaction_id", orderId)
                    bundleAnal.putDouble("value", amountCollected)
                    ShareGApplication.mFirebaseAnalytics?.logEvent("purchase", bundleAnal)
                }
            } catch (e : Exception ) {
                e.printStackTrace()
            }

            // Track revenue
            try {
                val branchUniversalObject = BranchUniversalObject()
                        .setCanonicalIdentifier("item/$orderId")
                        .setCanonicalUrl("https://branch.io/item/$orderId")
                        .setTitle(selectedCredits.name!!)
                        .setContentMetadata(ContentMetadata()
                                .setPrice(selectedCredits.amount!!.toDouble(), CurrencyType.USD)
                                .setProductBrand("One Time")
                                .setProductCategory(ProductCategory.APPAREL_AND_ACCESSORIES)
                                .setProductName(selectedCredits.header)
                                .setProductCondition(ContentMetadata.CONDITION.EXCELLENT)
                                .setProductVariant(selectedCredits.description)
                                .setQuantity(1.0)
                                .setSku(context.packageName)
                                .setContentSchema(BranchContentSchema.COMMERCE_PRODUCT))
                        .addKeyWord("In-App-Purchase")
                        .addKeyWord(selectedCredits.productId)
                        .addKeyWord(selectedCredits.name)

                BranchEvent(BRANCH_STANDARD_EVENT.PURCHASE)
                        .setAffiliation("")
                        /** Order ID following this purchase */
                        .setTransactionID(orderId)
                        .setCoupon("")
                        .setCurrency(CurrencyType.USD)
                        .setDescription(selectedCredits.productId + " Purchase")
                        .setShipping(selectedCredits.amount!!.toDouble())
                        .setTax(processingFee)
                        .setRevenue(amountCollected)
                        .setSearchQuery(selectedCredits.productId)
                        .addContentItems(branchUniversalObject)
                        .logEvent(context)
            }catch (e :Exception){
                e.printStackTrace()
            }

            if (isStripe) {
                // Analytics revenue tracking
                try {
                    val logger: AppEventsLogger = AppEventsLogger.newLogger(context)
                    val params = Bundle()
                    params.putString("Current Device Model", Build.MODEL)
                    params.putString("Transaction Identifier", orderId)
                    params.putString("User ID", ShareGApplication.userPhNo)
                    params.putString("Build Type", "production")
                    params.putString("Version", ShareGApplication.version_2)
                    params.putString("Pack Name", selectedCredits.name)
                    params.putString("Product Id", selectedCredits.productId)
                    params.putString("Pack Id", selectedCredits.ids)
                    params.putDouble("Processing Fee", processingFee)
                    logger.logPurchase(
                        BigDecimal.valueOf(amountCollected),
                        Currency.getInstance("USD"),
                        params
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Case-insensitive mapping from short brand strings to Brand. Longer spellings such as
         * "American Express", like any string not listed, map to UNKNOWN.
         */
        @JvmStatic
        fun getBrand(brandName: String): Brand {
            return when {
                brandName.equals("amex", ignoreCase = true) -> {
                    Brand.AMERICAN_EXPRESS
                }
                brandName.equals("discover", ignoreCase = true) -> {
                    Brand.DISCOVER
                }
                brandName.equals("jcb", ignoreCase = true) -> {
                    Brand.JCB
                }
                brandName.equals("diners", ignoreCase = true) -> {
                    Brand.DINERS_CLUB
                }
                brandName.equals("visa", ignoreCase = true) -> {
                    Brand.VISA
                }
                brandName.equals("mastercard", ignoreCase = true) -> {
                    Brand.MASTERCARD
                }
                brandName.equals("unionpay", ignoreCase = true) -> {
                    Brand.UNIONPAY
                }
                else -> {
                    Brand.UNKNOWN
                }
            }
        }

        /**
         * Icon for each Brand; a null brand falls to else and shares the unknown icon.
         */
        @DrawableRes
        fun ICON_RESOURCE_MAP_COLOR(brand: Brand?): Int {
            return when (brand) {
                Brand.AMERICAN_EXPRESS -> {
                    R.drawable.stripe_ic_amex
                }
                Brand.DINERS_CLUB -> {
                    R.drawable.stripe_ic_diners
                }
                Brand.DISCOVER -> {
                    R.drawable.stripe_ic_discover
                }
                Brand.JCB -> {
                    R.drawable.stripe_ic_jcb
                }
                Brand.MASTERCARD -> {
                    R.drawable.stripe_ic_mastercard
                }
                Brand.VISA -> {
                    R.drawable.stripe_ic_visa
                }
                Brand.UNIONPAY -> {
                    R.drawable.stripe_ic_unionpay
                }
                Brand.UNKNOWN -> {
                    R.drawable.stripe_ic_unknown
                }
                else -> R.drawable.stripe_ic_unknown
            }
        }

        /**
         * String resource for the brand name, using the same keys as getBrand; anything else gives
         * the unknown label.
         */
        @StringRes
        fun getBrandInt(brandName: String): Int {
            return when {
                brandName.equals("amex", ignoreCase = true) -> {
                    R.string.amex_short
                }
                brandName.equals("discover", ignoreCase = true) -> {
                    R.string.discover
                }
                brandName.equals("jcb", ignoreCase = true) -> {
                    R.string.jcb
                }
                brandName.equals("diners", ignoreCase = true) -> {
                    R.string.diners_club
                }
                brandName.equals("visa", ignoreCase = true) -> {
                    R.string.visa
                }
                brandName.equals("mastercard", ignoreCase = true) -> {
                    R.string.mastercard
                }
                brandName.equals("unionpay", ignoreCase = true) ->{
                    R.string.unionpay
                }
                else -> {
                    R.string.unknown
                }
            }
        }

        /**
         * Applies the typeface through a view tree. TextView is tested first, so every TextView
         * subclass, edit fields included, takes that first branch. A TextInputLayout is matched
         * before the ViewGroup case, so its children are not walked; it gets the typeface and a
         * light grey hint colour instead.
         */
        fun setTypeface(tf: Typeface?, v: View?) {
            if (v is TextView) {
                v.typeface = tf
            } else if (v is EditText) {
                val et = v
                et.typeface = tf
            } else if (v is AppCompatTextView) {
                v.typeface = tf
            } else if (v is AppCompatEditText) {
                v.typeface = tf
            } else if (v is TextInputLayout) {
                // The hint colour comes from the application context; if that context is null the
                // let is skipped and the hint colour is set to null.
                val et = v
                et.defaultHintTextColor =
                    ShareGApplication.context?.resources?.getColor(R.color.light_grey, null)
                    ?.let { ColorStateList.valueOf(it) }
                // Only the postal-code layout also gets its inner field switched to cap-character
                // input with a 100-character limit.
                if (et.id == R.id.tl_postal_code) {
                    try {
                        if (v.getChildAt(0) is FrameLayout) {
                            // The inner EditText is expected as the first child of the layout's
                            // first child, a FrameLayout; any other structure is skipped silently.
                            if ((v.getChildAt(0) as FrameLayout).getChildAt(0) is EditText) {
                                ((v.getChildAt(0) as FrameLayout).getChildAt(0) as EditText).inputType =
                                    InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                                ((v.getChildAt(0) as FrameLayout).getChildAt(0) as EditText).filters =
                                    arrayOf<InputFilter>(InputFilter.LengthFilter(100))
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                et.typeface = tf
            } else if (v is TextInputEditText) {
                val et = v
                et.typeface = tf
            } else if (v is ViewGroup) {
                val vg = v
                // Recurses into every child, so passing a screen's root view themes the whole
                // screen.
                for (i in 0 until vg.childCount) {
                    setTypeface(tf, vg.getChildAt(i))
                }
            }
        }

        /**
         * Fills a saved-card row: the brand icon, the label "<brand name> ****1234" for last4
         * "1234", and either the check mark (selected) or the delete icon (not selected). Each
         * view may be null and is then left alone.
         */
        @JvmStatic
        fun updateColorBrandIconManage(
            context: Context?,
            themeColorUtils: ThemeColorUtils?,
            cardIconImageView: AppCompatImageView?,
            masked_card_info_view: TextView?,
            masked_check_icon: AppCompatImageView?,
            masked_check_delete: AppCompatImageView?,
            brand: Brand?,
            last4: String?,
            cardBrand: String,
            isSelected: Boolean
        ) {
            val resId: Int = ICON_RESOURCE_MAP_COLOR(brand)
            val icon: Drawable? = context?.let { ContextCompat.getDrawable(it, resId) }
            cardIconImageView?.setImageDrawable(icon)
            val brandLabel =
                context?.resources?.getString(getBrandInt(cardBrand)) + " " + "****" + last4
            masked_card_info_view?.text = brandLabel
            // Exactly one of the two trailing icons is visible; the other is GONE, so it takes no
            // space in the row.
            if (isSelected) {
                masked_check_icon?.visibility = View.VISIBLE
                masked_check_delete?.visibility = View.GONE
            } else {
                masked_check_icon?.visibility = View.GONE
                masked_check_delete?.visibility = View.VISIBLE
            }
        }

        /**
         * Same as updateColorBrandIconManage, but the label joins the brand name and the last four
         * digits with a hyphen, e.g. "<brand name>-1234".
         */
        fun updateColorBrandIcon(
            context: Context?,
            themeColorUtils: ThemeColorUtils?,
            cardIconImageView: AppCompatImageView?,
            masked_card_info_view: TextView?,
            masked_check_icon: AppCompatImageView?,
            masked_check_delete: AppCompatImageView?,
            brand: Brand?,
            last4: String?,
            cardBrand: String,
            isSelected:Boolean
        ) {
            val resId: Int = ICON_RESOURCE_MAP_COLOR(brand)
            val icon: Drawable? = context?.let { ContextCompat.getDrawable(it, resId) }
            cardIconImageView?.setImageDrawable(icon)
            val brandLabel =
                context?.resources?.getString(getBrandInt(cardBrand)) + "-" + last4
            masked_card_info_view?.text = brandLabel
            if (isSelected) {
                masked_check_icon?.visibility = View.VISIBLE
                masked_check_delete?.visibility = View.GONE
            } else {
                masked_check_icon?.visibility = View.GONE
                masked_check_delete?.visibility = View.VISIBLE
            }
        }

        /**
         * Asks the main UI instance, when it exists, to reload the credits summary with the
         * arguments 1 and false; failures are only printed.
         */
        fun onRefreshBalance() {
            try {
                UI.Singleton.mInstance.instance
                        ?.getCreditsSummary(1, false)

            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        fun updateCredits(context: FragmentActivity?,totalAvailableCredits:Double) {
            try {
                // The balance is stored before listeners are notified, so each listener reads the
                // new value.
                ShareGApplication.availableWifiToken = totalAvailableCredits
                setAvailableCredits(context)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

         /**
          * Moves the main pager to page 1 and then notifies the pack-refresh listener. Both steps
          * share one try, so a missing pager also skips the listener.
          */
         fun onRefreshPack(isGiftPack:Boolean,isOfferPack:Boolean) {
            try {
                UI.Singleton.mInstance.mViewPager!!.currentItem = 1
                ShareGApplication.eSIMPurchasedPackRefreshListener?.onPackRefresh(isGiftPack,isOfferPack);

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Switches the main pager to page 1; a missing pager throws at !! and the catch swallows
         * it.
         */
        @JvmStatic
        fun onMyPlansPage() {
            try {
                UI.Singleton.mInstance.mViewPager!!.currentItem = 1
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

         /**
          * Switches the main pager to page 0; a missing pager is swallowed the same way.
          */
         fun onLTEPage() {
            try {
                UI.Singleton.mInstance.mViewPager!!.currentItem = 0
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Uses the application's child fragment manager. It removes the fragment in the LTE frame
         * and pops the back stack once per entry counted when the loop starts. An empty fragment
         * list skips the loop.
         */
        fun clearLTESubFragments(activity: Activity) {
            try {
                val shareGApplication : ShareGApplication = activity.application as ShareGApplication
                val mFragmentManager : FragmentManager? = shareGApplication.childFragmentManager
                if (mFragmentManager?.fragments != null &&
                        mFragmentManager.fragments.size > 0) {
                    // The range is fixed when the loop starts. popBackStackImmediate runs
                    // synchronously, so each pass sees the stack already shortened by the previous
                    // one.
                    for (i in 0 until mFragmentManager.backStackEntryCount) {
                        try {
                            if(mFragmentManager.fragments[mFragmentManager.backStackEntryCount-1 ]!=null) {

                                mFragmentManager.beginTransaction().remove(mFragmentManager.findFragmentById(R.id.lte_frame)!!).commit()
                                // Each pass has its own try, so a missing fragment in one pass
                                // does not end the loop.
                                mFragmentManager.popBackStackImmediate()

                            }
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Same loop as clearLTESubFragments, applied to the fragment in the wallet frame.
         */
        fun clearWalletSubFragments(activity: Activity) {
            try {
                val shareGApplication : ShareGApplication = activity.application as ShareGApplication
                val mFragmentManager : FragmentManager? = shareGApplication.childFragmentManager
                if (mFragmentManager?.fragments != null &&
                        mFragmentManager.fragments.size > 0) {
                    for (i in 0 until mFragmentManager.backStackEntryCount) {
                        try {
                            if(mFragmentManager.fragments[mFragmentManager.backStackEntryCount-1 ]!=null) {

                                mFragmentManager.beginTransaction().remove(mFragmentManager.findFragmentById(R.id.wallet_frame)!!).commit()
                                mFragmentManager.popBackStackImmediate()

                            }
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Switches the main pager to page 0, then the wallet's inner pager to page 1 if that pager
         * has more than one child.
         */
        @JvmStatic
        fun onSubscriptionPage() {
            try {
                UI.Singleton.mInstance.mViewPager!!.currentItem = 0
                // A missing wallet fragment throws at !! after the first switch has already
                // happened, so the main pager still ends up on page 0.
                if(HomeWalletFragment.homeWalletFragment!!.viewPager!=null
                        && HomeWalletFragment.homeWalletFragment!!.viewPager!!.childCount > 1) {
                    HomeWalletFragment.homeWalletFragment!!.viewPager!!.currentItem = 1
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Switches both pagers to page 0, the inner one only when it has children.
         */
        @JvmStatic
         fun onBuyCreditsPage() {
            try {
                UI.Singleton.mInstance.mViewPager!!.currentItem = 0
                if(HomeWalletFragment.homeWalletFragment!!.viewPager!=null && HomeWalletFragment.homeWalletFragment!!.viewPager!!.childCount > 0) {
                    HomeWalletFragment.homeWalletFragment!!.viewPager!!.currentItem = 0
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * True when more than Constants.FREQUENT_PURCHASE milliseconds have passed since
         * milliseconds; a time in the future gives false.
         */
        @JvmStatic
        fun isPurchaseTimeUpdate(milliseconds: Long): Boolean {
            // Get current time
            val now = Calendar.getInstance()
            val storeCal = Calendar.getInstance()
            storeCal.timeInMillis = milliseconds
            return if (now.timeInMillis - storeCal.timeInMillis > Constants.FREQUENT_PURCHASE) true else false

        }


        /**
         * Maps a two-letter country code, in any case, to its flag drawable. "global" gets the
         * global icon, and null, empty or unlisted codes get no_img.
         */
        @JvmStatic
            fun getFlagMasterResID(country1: String?): Int {
            var flagID: Int
               // Lower-casing uses the device's default locale before matching; null is turned
               // into "" so the when always has a string to test.
               val country = (country1 ?: "").lowercase(Locale.getDefault())
                when (country) {
                    "ad" -> flagID = R.drawable.flag_andorra
                    "ae" -> flagID = R.drawable.flag_uae
                    "af" -> flagID = R.drawable.flag_afghanistan
                    "ag" -> flagID = R.drawable.flag_antigua_and_barbuda
                    "ai" -> flagID = R.drawable.flag_anguilla
                    "al" -> flagID = R.drawable.flag_albania
                    "am" -> flagID = R.drawable.flag_armenia
                    "ao" -> flagID = R.drawable.flag_angola
                    "aq" -> flagID = R.drawable.flag_antarctica
                    "ar" -> flagID = R.drawable.flag_argentina
                    "as" -> flagID = R.drawable.flag_american_samoa
                    "at" -> flagID = R.drawable.flag_austria
                    "au" -> flagID = R.drawable.flag_australia
                    "aw" -> flagID = R.drawable.flag_aruba
                    "ax" -> flagID = R.drawable.flag_aland
                    "az" -> flagID = R.drawable.flag_azerbaijan
                    "ba" -> flagID = R.drawable.flag_bosnia
                    "bb" -> flagID = R.drawable.flag_barbados
                    "bd" -> flagID = R.drawable.flag_bangladesh
                    "be" -> flagID = R.drawable.flag_belgium
                    "bf" -> flagID = R.drawable.flag_burkina_faso
                    "bg" -> flagID = R.drawable.flag_bulgaria
                    "bh" -> flagID = R.drawable.flag_bahrain
                    "bi" -> flagID = R.drawable.flag_burundi
                    "bj" -> flagID = R.drawable.flag_benin
                    "bl" -> flagID = R.drawable.flag_saint_barthelemy
                    "bm" -> flagID = R.drawable.flag_bermuda
                    "bn" -> flagID = R.drawable.flag_brunei
                    "bo" -> flagID = R.drawable.flag_bolivia
                    "br" -> flagID = R.drawable.flag_brazil
                    "bs" -> flagID = R.drawable.flag_bahamas
                    "bt" -> flagID = R.drawable.flag_bhutan
                    "bw" -> flagID = R.drawable.flag_botswana
                    "by" -> flagID = R.drawable.flag_belarus
                    "bz" -> flagID = R.drawable.flag_belize
                    "ca" -> flagID = R.drawable.flag_canada
                    "cc" -> flagID = R.drawable.flag_cocos
                    "cd" -> flagID = R.drawable.flag_democratic_republic_of_the_congo
                    "cf" -> flagID = R.drawable.flag_central_african_republic
                    "cg" -> flagID = R.drawable.flag_republic_of_the_congo
                    "ch" -> flagID = R.drawable.flag_switzerland
                    "ci" -> flagID = R.drawable.flag_cote_divoire
                    "ck" -> flagID = R.drawable.flag_cook_islands
                    "cl" -> flagID = R.drawable.flag_chile
                    "cm" -> flagID = R.drawable.flag_cameroon
                    "cn" -> flagID = R.drawable.flag_china
                    "co" -> flagID = R.drawable.flag_colombia
                    "cr" -> flagID = R.drawable.flag_costa_rica
                    "cu" -> flagID = R.drawable.flag_cuba
                    "cv" -> flagID = R.drawable.flag_cape_verde
                    "cx" -> flagID = R.drawable.flag_christmas_island
                    "cy" -> flagID = R.drawable.flag_cyprus
                    "cz" -> flagID = R.drawable.flag_czech_republic
                    "de" -> flagID = R.drawable.flag_germany
                    "dj" -> flagID = R.drawable.flag_djibouti
                    "dk" -> flagID = R.drawable.flag_denmark
                    "dm" -> flagID = R.drawable.flag_dominica
                    "do" -> flagID = R.drawable.flag_dominican_republic
                    "dz" -> flagID = R.drawable.flag_algeria
                    "ec" -> flagID = R.drawable.flag_ecuador
                    "ee" -> flagID = R.drawable.flag_estonia
                    "eg" -> flagID = R.drawable.flag_egypt
                    "er" -> flagID = R.drawable.flag_eritrea
                    "es" -> flagID = R.drawable.flag_spain
                    "et" -> flagID = R.drawable.flag_ethiopia
                    "fi" -> flagID = R.drawable.flag_finland
                    "fj" -> flagID = R.drawable.flag_fiji
                    "fk" -> flagID = R.drawable.flag_falkland_islands
                    "fm" -> flagID = R.drawable.flag_micronesia
                    "fo" -> flagID = R.drawable.flag_faroe_islands
                    "fr" -> flagID = R.drawable.flag_france
                    "ga" -> flagID = R.drawable.flag_gabon
                    "gb" -> flagID = R.drawable.flag_united_kingdom
                    "gd" -> flagID = R.drawable.flag_grenada
                    "ge" -> flagID = R.drawable.flag_georgia
                    "gf" -> flagID = R.drawable.flag_guyane
                    "gg" -> flagID = R.drawable.flag_guernsey
                    "gh" -> flagID = R.drawable.flag_ghana
                    "gi" -> flagID = R.drawable.flag_gibraltar
                    "gl" -> flagID = R.drawable.flag_greenland
                    "gm" -> flagID = R.drawable.flag_gambia
                    "gn" -> flagID = R.drawable.flag_guinea
                    "gp" -> flagID = R.drawable.flag_guadeloupe
                    "gq" -> flagID = R.drawable.flag_equatorial_guinea
                    "gr" -> flagID = R.drawable.flag_greece
                    "gt" -> flagID = R.drawable.flag_guatemala
                    "gu" -> flagID = R.drawable.flag_guam
                    "gw" -> flagID = R.drawable.flag_guinea_bissau
                    "gy" -> flagID = R.drawable.flag_guyana
                    "hk" -> flagID = R.drawable.flag_hong_kong
                    "hn" -> flagID = R.drawable.flag_honduras
                    "hr" -> flagID = R.drawable.flag_croatia
                    "ht" -> flagID = R.drawable.flag_haiti
                    "hu" -> flagID = R.drawable.flag_hungary
                    "id" -> flagID = R.drawable.flag_indonesia
                    "ie" -> flagID = R.drawable.flag_ireland
                    "il" -> flagID = R.drawable.flag_israel
                    "im" -> flagID = R.drawable.flag_isleof_man
                    "in" -> flagID = R.drawable.flag_india
                    "io" -> flagID = R.drawable.flag_british_indian_ocean_territory
                    "iq" -> flagID = R.drawable.flag_iraq_new
                    "ir" -> flagID = R.drawable.flag_iran
                    "is" -> flagID = R.drawable.flag_iceland
                    "it" -> flagID = R.drawable.flag_italy
                    "je" -> flagID = R.drawable.flag_jersey
                    "jm" -> flagID = R.drawable.flag_jamaica
                    "jo" -> flagID = R.drawable.flag_jordan
                    "jp" -> flagID = R.drawable.flag_japan
                    "ke" -> flagID = R.drawable.flag_kenya
                    "kg" -> flagID = R.drawable.flag_kyrgyzstan
                    "kh" -> flagID = R.drawable.flag_cambodia
                    "ki" -> flagID = R.drawable.flag_kiribati
                    "km" -> flagID = R.drawable.flag_comoros
                    "kn" -> flagID = R.drawable.flag_saint_kitts_and_nevis
                    "kp" -> flagID = R.drawable.flag_north_korea
                    "kr" -> flagID = R.drawable.flag_south_korea
                    "kw" -> flagID = R.drawable.flag_kuwait
                    "ky" -> flagID = R.drawable.flag_cayman_islands
                    "kz" -> flagID = R.drawable.flag_kazakhstan
                    "la" -> flagID = R.drawable.flag_laos
                    "lb" -> flagID = R.drawable.flag_lebanon
                    "lc" -> flagID = R.drawable.flag_saint_lucia
                    "li" -> flagID = R.drawable.flag_liechtenstein
                    "lk" -> flagID = R.drawable.flag_sri_lanka
                    "lr" -> flagID = R.drawable.flag_liberia
                    "ls" -> flagID = R.drawable.flag_lesotho
                    "lt" -> flagID = R.drawable.flag_lithuania
                    "lu" -> flagID = R.drawable.flag_luxembourg
                    "lv" -> flagID = R.drawable.flag_latvia
                    "ly" -> flagID = R.drawable.flag_libya
                    "ma" -> flagID = R.drawable.flag_morocco
                    "mc" -> flagID = R.drawable.flag_monaco
                    "md" -> flagID = R.drawable.flag_moldova
                    "me" -> flagID = R.drawable.flag_of_montenegro
                    "mf" -> flagID = R.drawable.flag_saint_martin
                    "mg" -> flagID = R.drawable.flag_madagascar
                    "mh" -> flagID = R.drawable.flag_marshall_islands
                    "mk" -> flagID = R.drawable.flag_macedonia
                    "ml" -> flagID = R.drawable.flag_mali
                    "mm" -> flagID = R.drawable.flag_myanmar
                    "mn" -> flagID = R.drawable.flag_mongolia
                    "mo" -> flagID = R.drawable.flag_macao
                    "mp" -> flagID = R.drawable.flag_northern_mariana_islands
                    "mq" -> flagID = R.drawable.flag_martinique
                    "mr" -> flagID = R.drawable.flag_mauritania
                    "ms" -> flagID = R.drawable.flag_montserrat
                    "mt" -> flagID = R.drawable.flag_malta
                    "mu" -> flagID = R.drawable.flag_mauritius
                    "mv" -> flagID = R.drawable.flag_maldives
                    "mw" -> flagID = R.drawable.flag_malawi
                    "mx" -> flagID = R.drawable.flag_mexico
                    "my" -> flagID = R.drawable.flag_malaysia
                    "mz" -> flagID = R.drawable.flag_mozambique
                    "na" -> flagID = R.drawable.flag_namibia
                    "nc" -> flagID = R.drawable.flag_new_caledonia
                    "ne" -> flagID = R.drawable.flag_niger
                    "nf" -> flagID = R.drawable.flag_norfolk_island
                    "ng" -> flagID = R.drawable.flag_nigeria
                    "ni" -> flagID = R.drawable.flag_nicaragua
                    "nl" -> flagID = R.drawable.flag_netherlands
                    "no" -> flagID = R.drawable.flag_norway
                    "np" -> flagID = R.drawable.flag_nepal
                    "nr" -> flagID = R.drawable.flag_nauru
                    "nu" -> flagID = R.drawable.flag_niue
                    "nz" -> flagID = R.drawable.flag_new_zealand
                    "om" -> flagID = R.drawable.flag_oman
                    "pa" -> flagID = R.drawable.flag_panama
                    "pe" -> flagID = R.drawable.flag_peru
                    "pf" -> flagID = R.drawable.flag_french_polynesia
                    "pg" -> flagID = R.drawable.flag_papua_new_guinea
                    "ph" -> flagID = R.drawable.flag_philippines
                    "pk" -> flagID = R.drawable.flag_pakistan
                    "pl" -> flagID = R.drawable.flag_poland
                    "pm" -> flagID = R.drawable.flag_saint_pierre
                    "pn" -> flagID = R.drawable.flag_pitcairn_islands
                    "pr" -> flagID = R.drawable.flag_puerto_rico
                    "ps" -> flagID = R.drawable.flag_palestine
                    "pt" -> flagID = R.drawable.flag_portugal
                    "pw" -> flagID = R.drawable.flag_palau
                    "py" -> flagID = R.drawable.flag_paraguay
                    "qa" -> flagID = R.drawable.flag_qatar
                    "re" -> flagID = R.drawable.flag_martinique
                    "ro" -> flagID = R.drawable.flag_romania
                    "rs" -> flagID = R.drawable.flag_serbia
                    "ru" -> flagID = R.drawable.flag_russian_federation
                    "rw" -> flagID = R.drawable.flag_rwanda
                    "sa" -> flagID = R.drawable.flag_saudi_arabia
                    "sb" -> flagID = R.drawable.flag_soloman_islands
                    "sc" -> flagID = R.drawable.flag_seychelles
                    "sd" -> flagID = R.drawable.flag_sudan
                    "se" -> flagID = R.drawable.flag_sweden
                    "sg" -> flagID = R.drawable.flag_singapore
                    "sh" -> flagID = R.drawable.flag_saint_helena
                    "si" -> flagID = R.drawable.flag_slovenia
                    "sk" -> flagID = R.drawable.flag_slovakia
                    "sl" -> flagID = R.drawable.flag_sierra_leone
                    "sm" -> flagID = R.drawable.flag_san_marino
                    "sn" -> flagID = R.drawable.flag_senegal
                    "so" -> flagID = R.drawable.flag_somalia
                    "sr" -> flagID = R.drawable.flag_suriname
                    "st" -> flagID = R.drawable.flag_sao_tome_and_principe
                    "sv" -> flagID = R.drawable.flag_el_salvador
                    "sx" -> flagID = R.drawable.flag_sint_maarten
                    "sy" -> flagID = R.drawable.flag_syria
                    "sz" -> flagID = R.drawable.flag_swaziland
                    "tc" -> flagID = R.drawable.flag_turks_and_caicos_islands
                    "td" -> flagID = R.drawable.flag_chad
                    "tg" -> flagID = R.drawable.flag_togo
                    "th" -> flagID = R.drawable.flag_thailand
                    "tj" -> flagID = R.drawable.flag_tajikistan
                    "tk" -> flagID = R.drawable.flag_tokelau
                    "tl" -> flagID = R.drawable.flag_timor_leste
                    "tm" -> flagID = R.drawable.flag_turkmenistan
                    "tn" -> flagID = R.drawable.flag_tunisia
                    "to" -> flagID = R.drawable.flag_tonga
                    "tr" -> flagID = R.drawable.flag_turkey
                    "tt" -> flagID = R.drawable.flag_trinidad_and_tobago
                    "tv" -> flagID = R.drawable.flag_tuvalu
                    "tw" -> flagID = R.drawable.flag_taiwan
                    "tz" -> flagID = R.drawable.flag_tanzania
                    "ua" -> flagID = R.drawable.flag_ukraine
                    "ug" -> flagID = R.drawable.flag_uganda
                    "us" -> flagID = R.drawable.flag_united_states_of_america
                    "uy" -> flagID = R.drawable.flag_uruguay
                    "uz" -> flagID = R.drawable.flag_uzbekistan
                    "va" -> flagID = R.drawable.flag_vatican_city
                    "vc" -> flagID = R.drawable.flag_saint_vicent_and_the_grenadines
                    "ve" -> flagID = R.drawable.flag_venezuela
                    "vg" -> flagID = R.drawable.flag_british_virgin_islands
                    "vi" -> flagID = R.drawable.flag_us_virgin_islands
                    "vn" -> flagID = R.drawable.flag_vietnam
                    "vu" -> flagID = R.drawable.flag_vanuatu
                    "wf" -> flagID = R.drawable.flag_wallis_and_futuna
                    "ws" -> flagID = R.drawable.flag_samoa
                    "xk" -> flagID = R.drawable.flag_kosovo
                    "ye" -> flagID = R.drawable.flag_yemen
                    "yt" -> flagID = R.drawable.flag_martinique
                    "za" -> flagID = R.drawable.flag_south_africa
                    "zm" -> flagID = R.drawable.flag_zambia
                    "zw" -> flagID = R.drawable.flag_zimbabwe
                    "global" -> flagID = R.drawable.ic_global_icon
                    else -> flagID = R.drawable.no_img
                }
            return flagID
        }


        /**
         * Shows an image given as Base64 text through Glide, with no_img as placeholder. Null or
         * empty text calls gone() on the view instead.
         */
        fun setExistImage(ivSet: ImageView?, existImage: String?) {
            if (existImage != null && existImage.isNotEmpty()) {
                // The text is decoded to raw bytes first, and Glide loads the byte array; a view
                // without a context is not loaded but still gets visible().
                val bArr = Base64.decode(existImage, Base64.DEFAULT)
                ivSet?.context?.let {
                    Glide.with(it).load(bArr).placeholder(R.drawable.no_img).into(ivSet)
                }
                ivSet?.visible()
            } else {
                ivSet?.gone()
            }
        }


        /**
         * First word of the display name of the LTE provider whose poolId matches. "" when no
         * provider matches, the list is missing or the lookup throws.
         */
        fun getProviderName(poolIdData:String):String{
            try {
                return getFirstWord(ShareGApplication.lteDataSupportProvider?.stream()
                    ?.filter { it.poolId == poolIdData }
                    ?.findAny()
                    ?.orElse(null)?.displayName ?: "")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

        /**
         * Fills a provider row from the provider whose poolId matches: the first word of its name
         * plus its Base64 logo, or "N/A" with the logo hidden when none matches.
         */
        fun setProviderIconWithName(poolIdData:String, tvProviderName:TextView,ivProviderLogo:ImageView){
            try {
                val provider = ShareGApplication.lteDataSupportProvider?.stream()
                    ?.filter { it.poolId == poolIdData }
                    ?.findAny()
                    ?.orElse(null)
                if (provider!=null) {
                    tvProviderName.text = getFirstWord(provider.displayName ?: "")
                    setExistImage(ivProviderLogo, provider.logo)
                }else{
                    ivProviderLogo.gone()
                    tvProviderName.text = "N/A"

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }



        /**
         * Decodes Base64 image text into a Bitmap; decodeByteArray returns null when the bytes are
         * not an image.
         */
        fun convertBase64ToBitmap(b64: String): Bitmap? {
            val imageAsBytes: ByteArray = Base64.decode(b64.toByteArray(), Base64.DEFAULT)
            return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.size)

        }



        /**
         * Non-cancellable tip dialog whose close button only dismisses it. The binding's views are
         * accessed with safe calls, so a layout variant without them still shows.
         */
        fun showInfoDialog(context: Context, message: String) {
            try {
                val dialog = Dialog(context, R.style.CustomDialog)
                val binding = RewardsProtipNotesPopupBinding.inflate(LayoutInflater.from(context))
                dialog.setContentView(binding.root)
                val colorDrawable = ColorDrawable(Color.TRANSPARENT)
                dialog.window?.setBackgroundDrawable(colorDrawable)
                dialog.setCancelable(false)
                binding.tvMsg?.text = message
                binding.btnClose?.setOnClickListener { dialog.dismiss() }
                dialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        /**
         * Animates the status bar from its current colour to the colour resource given. A null
         * resource throws at !!, is caught, and leaves the colour as it was.
         */
        fun changeStatusBar(activity: Activity, statusBarColor: Int?) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val colorFrom = activity.window.statusBarColor
                    val colorTo = ContextCompat.getColor(activity, statusBarColor!!)
                    // ofArgb interpolates in ARGB space and drives the window's statusBarColor
                    // setter by name, so the colour fades instead of jumping.
                    val colorAnimation =
                        ObjectAnimator.ofArgb(activity.window, "statusBarColor", colorFrom, colorTo)
                    colorAnimation.start()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

         /**
          * Same animation, applied to the navigation bar colour.
          */
         fun changeNavigationBar(activity: Activity, navigationBarColor: Int?) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val colorFrom = activity.window.navigationBarColor
                    val colorTo = ContextCompat.getColor(activity, navigationBarColor!!)
                    val colorAnimation =
                        ObjectAnimator.ofArgb(activity.window, "navigationBarColor", colorFrom, colorTo)
                    colorAnimation.start()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

         /**
          * Lower-case country code, trying sources in order: the SIM; then the network, or the
          * home operator property on CDMA phones; then the device locale. Only two-letter values
          * are accepted, and "us" is returned when none qualifies.
          */
         fun getDeviceCountryCode(context: Context):String {
            var countryCode: String?
                val manager: TelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                countryCode = manager.simCountryIso
                // A SIM value of any other length, including empty, falls through to the next
                // source; a two-letter value is returned at once.
                if (countryCode != null && countryCode.length == 2) return countryCode.lowercase(Locale.getDefault())
                // CDMA phones read the home operator instead of the network country.
                countryCode = if (manager.phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                    getCDMACountryIso()

                } else {
                    manager.networkCountryIso

                }
                if (countryCode != null && countryCode.length == 2) return countryCode.lowercase(Locale.getDefault())
                // Locales exist from API 24, and the older single-locale field is read below that.
                countryCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    context.resources.configuration.locales[0].country
                } else {
                    context.resources.configuration.locale.country
                }
                if (countryCode != null && countryCode.length == 2) return countryCode.lowercase(Locale.getDefault())
            // Reached when every source was null or not two letters long.
            return  ("us")

        }

        /**
         * Reads a hidden system property for the CDMA home operator through reflection, and maps
         * its first three digits, the mobile country code, to an upper-case ISO code through a
         * short table. The caller lower-cases the result. Any reflection failure, a short or empty
         * value, non-digits or an unmapped code returns null.
         */
        private fun getCDMACountryIso():String? {
            try {
                val systemProperties = Class.forName("android.os.SystemProperties")
                val get = systemProperties.getMethod("get", String::class.java)
                // Invoking on the Class object works because the property getter is static, so the
                // receiver is ignored.
                val homeOperator = get.invoke(systemProperties, "ro.cdma.home.operator.numeric") as String

                // Maps the home operator's mobile country code to an ISO country code
                val iso = when (homeOperator.substring(0, 3).toInt()) {
                    204 -> "NL"
                    232 -> "AT"
                    247 -> "LV"
                    255 -> "UA"
                    262 -> "DE"
                    283 -> "AM"
                    310, 311, 312, 316 -> "US"
                    330 -> "PR"
                    414 -> "MM"
                    434 -> "UZ"
                    450 -> "KR"
                    455 -> "MO"
                    460 -> "CN"
                    619 -> "SL"
                    634 -> "SD"
                    else -> null
                }
                if (iso != null) {
                    return iso
                }
            } catch (e: ClassNotFoundException) {
            } catch (e: NoSuchMethodException) {
            } catch (e: IllegalAccessException) {
            } catch (e: InvocationTargetException) {
            } catch (e: NullPointerException) {
            } catch (e: IndexOutOfBoundsException) {
            } catch (e: NumberFormatException) {
            }
            return null
        }


        /**
         * Non-cancellable failure dialog showing an animated cross on a red circle, the message
         * and a Done button that only dismisses it.
         */
        fun showTransactionFailedDialog(msg:String?,context:Context){
            try {
                val dialog = context.let {
                    Dialog(it,
                        R.style.CustomDialog)
                }


                val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val dialogLayout: View = inflater.inflate(R.layout.transaction_failed, null,false);
                val statusMsg= dialogLayout.findViewById<TextView>(R.id.error_message)
                val statusIcon = dialogLayout.findViewById<ImageView>(R.id.status_icon)
                val statusBg = dialogLayout.findViewById<LinearLayout>(R.id.status_bg)
                val doneBtn = dialogLayout.findViewById<Button>(R.id.done)
                dialog.setContentView(dialogLayout)
                dialog.setCancelable(false)
                val colorDrawable = ColorDrawable(Color.TRANSPARENT)
                dialog.window!!.setBackgroundDrawable(colorDrawable)
                // The cast needs the drawable to be an AnimatedVectorDrawable; if it is not, the
                // catch drops the whole dialog before show.
                val icon: AnimatedVectorDrawable? = ContextCompat.getDrawable(context,R.drawable.animated_cross) as AnimatedVectorDrawable?
                statusIcon.setImageDrawable(icon)
                icon!!.start()
                statusMsg.text = msg
                statusBg.background = ContextCompat.getDrawable(context,R.drawable.circle_red_bg)

                doneBtn.setOnClickListener {
                    dialog.dismiss()
                }
                dialog.show()
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        /**
         * True when the number, with "+" prepended if missing, parses and is valid by the phone
         * number library. Null, empty or unparseable input gives false.
         */
        @JvmStatic
        fun getAllowedNumber(callee:String?):Boolean {
            return try {
                if (callee != null && callee.isNotEmpty()) {
                    // Because the number always starts with "+", it is read as an international
                    // number, and the "US" region below only serves as the default the parse call
                    // requires.
                    val number = if (callee.startsWith("+")) callee else "+$callee"
                    val phoneUtil = PhoneNumberUtil.getInstance()
                    val phone = phoneUtil.parse(number, "US")
                    phoneUtil.isValidNumber(phone)
                } else false
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        /**
         * True once more than an hour has passed since milliseconds; a null time throws at !!.
         */
        fun isAvailableToSendOTP(milliseconds: Long?): Boolean {
            // Get current time
            val now = Calendar.getInstance()
            val storeCal = Calendar.getInstance()
            storeCal.timeInMillis = milliseconds!!
            return if (now.timeInMillis - storeCal.timeInMillis > 3600000L) true else false

        }

        /**
         * Minutes left of a 60-minute wait, truncated: sent 15.5 min ago gives 45, and past the
         * hour the result turns negative. A null time throws at !!.
         */
        fun diffToSendOTP(milliseconds: Long?): Int {
            val now = Calendar.getInstance()
            val storeCal = Calendar.getInstance()
            storeCal.timeInMillis = milliseconds!!
            return (60-((now.timeInMillis - storeCal.timeInMillis)/(60*1000))).toInt()

        }

        /**
         * Only the length is checked: any string of six or more characters passes, digits or not.
         */
        @JvmStatic
        fun validCharacter(otpValue: String?): Boolean {
            return otpValue != null &&
                    otpValue.length >= 6
        }

        /**
         * Requires at least one letter of either case, at least one digit, and at least nine
         * characters. Because . does not match a line break and the leading look-ahead rejects a
         * string that starts with a period or a line break, such strings fail. Examples:
         * "abcdefgh1" passes, while "abcdefghi" fails for lack of a digit.
         */
        @JvmStatic
        fun checkValidPassWord(pwd: String?): Boolean {
            return pwd != null &&
                    ("(?![.\\n])(?=.*[a-z]).*$+".toRegex().matches(pwd) ||
                    "(?![.\\n])(?=.*[A-Z]).*$+".toRegex().matches(pwd)) &&
                    "(?![.\\n])(?=.*\\d).*$+".toRegex().matches(pwd) && pwd.length >= 9 }

        /**
         * Returns the text before the first space, trimmed. Text with no space is returned whole,
         * and text with a leading space gives "".
         */
        fun getFirstWord(text: String): String {
            val index = text.indexOf(' ')
            return if (index > -1) text.substring(0, index).trim { it <= ' ' } else text
        }

        /**
         * Asks the main UI instance, if there is one, to show the notification permission prompt
         * with the given flag and message.
         */
        fun checkNotificationPermission(isUpcoming:Boolean=false,showmsg: String = "") {
            try {
                UI.Singleton.mInstance.instance?.showNotificationPermission(isUpcoming,showmsg);
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Offers the rating dialog after a purchase only when the app has not been rated and the
         * eSIM purchase count is still 0; the rating value passed to the callback is ignored.
         */
        fun checkAppRatingAfterPurchase(context:Context){
            try {
                if(!ShareGApplication.isAppRated && ShareGApplication.totalPurchasedEsimPlan == 0){
                    UserInterface.showRatingDialog(context) { }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Five-star rating dialog. Close only dismisses it, leaving the app unrated so the prompt
         * can return.
         */
        fun showRatingDialog(context: Context, callBack:(Float) -> Unit){
            try {
                val dialog = Dialog(context, R.style.CustomDialog)
                val binding = LayoutRatingPopupBinding.inflate(LayoutInflater.from(context))
                dialog.setContentView(binding.root)
                val colorDrawable = ColorDrawable(Color.TRANSPARENT)
                dialog.window?.setBackgroundDrawable(colorDrawable)
                dialog.setCancelable(false)
                binding.ratingBar.numStars = 5
                binding.btnClose.setOnClickListener { dialog.dismiss() }
                // Submit marks the app rated first, so the prompt will not reappear even if a
                // later step fails. It then closes the dialog, passes the rating to callBack,
                // posts it with empty comments and opens the store page, in that order.
                binding.btnSubmit.setOnClickListener(View.OnClickListener { v -> //Set isAppRated=true to stop the rating popup
                    ShareGApplication.isAppRated = true
                    dialog.dismiss()
                    callBack.invoke(binding.ratingBar.rating)
                    postAppRating(
                        context,
                        binding.ratingBar.rating,
                        ""
                    )
                    redirectPlayStore(context)
                })
                dialog.show()
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        /**
         * Opens this app's page in the store through an ACTION_VIEW intent built from the package
         * name.
         */
        private fun redirectPlayStore(context: Context?){
            var goToMarket: Intent? = null
            try {
                goToMarket = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=${context?.packageName}")
                )
            } catch (e: ActivityNotFoundException) {
                goToMarket = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=${context?.packageName}")
                )
            }
            context?.startActivity(goToMarket)
        }

        /**
         * Posts the rating and comments as a JSON object with the authorized headers, e.g.
         * {"rating":4.0,"comments":""}.
         */
        private fun postAppRating(context: Context, ratings:Float, comments:String) {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("rating", ratings)
                jsonObject.put("comments", comments)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val MEDIA_TYPE_JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
            val body = jsonObject.toString().toRequestBody(MEDIA_TYPE_JSON)
            // The call runs on a new thread and reports back on the main thread. A success is
            // ignored, and a failure is only printed.
            CompositeDisposable().add(
                MyRetrofitBuilder.getApiService().appRatings(
                    body,
                    ShareGApplication.shareGAuthorizedHeaders
                )
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableSingleObserver<Any>() {
                        override fun onSuccess(response: Any) {
                        }

                        override fun onError(e: Throwable) {
                            e.printStackTrace()
                        }
                    })
            )
        }

        /**
         * True when there is more than one coverage entry, or when the single entry does not have
         * exactly one network; an empty list gives false. Example: one entry with two networks
         * gives true, one entry with one network gives false.
         */
        fun hasToShowExtraNetwork(allNetworks: List<CoverageDetails>): Boolean {
          return  if (allNetworks.isNotEmpty()) {
                if (allNetworks.size == 1)
                    allNetworks[0].networks.size != 1
                else
                    allNetworks.size > 1
            } else
               false
        }

        /**
         * Opens the system share chooser with msg as plain text and the app name as subject.
         */
        fun shareLink(context: Context?,msg:String) {
            try {
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, context?.getString(R.string.app_name))
                    putExtra(Intent.EXTRA_TEXT, msg)

                }
                context?.startActivity(Intent.createChooser(sendIntent, "choose one"))
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        /**
         * Copies link to the clipboard under a fixed label. The toast is shown before the copy, so
         * it appears even if the copy fails.
         */
        fun copyLink(context: Context?, link:String){
            try {
                showToast(context, "Copied Successfully")
                val clipboard =
                    context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                val clip = ClipData.newPlainText("ORBIX", link)
                clipboard?.setPrimaryClip(clip)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        /**
         * Compact count with a metric suffix: 999 stays "999", 1500 gives "1.5 k" and 2,500,000
         * gives "2.5 M".
         */
        fun getFormatedNumber(count: Long): String {
            if (count < 1000) return "" + count
            // The exponent is the base-1000 logarithm, truncated; it picks the suffix letter by
            // index exp - 1, and String.format uses the default locale.
            val exp = (Math.log(count.toDouble()) / Math.log(1000.0)).toInt()
            return String.format(
                "%.1f %c",
                count / Math.pow(1000.0, exp.toDouble()),
                "kMGTPE"[exp - 1]
            )
        }

        /**
         * Stores the current time in milliseconds under "last_in_app_purchase_time" in the default
         * preferences; apply writes asynchronously.
         */
        fun updateLastPurchaseTime(context: Context) {
            try {
                val sp = PreferenceManager.getDefaultSharedPreferences(context)
                val milliSeconds = Calendar.getInstance()
                sp.edit().putLong("last_in_app_purchase_time",milliSeconds.timeInMillis).apply()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * English text for an activation status code of the connection SDK; unknown codes read as
         * a configuration problem.
         */
        @JvmStatic
        fun getActivationMessage(code: Int):String {
            return when(code){
                SMCActivation.USER_SUSPENDED-> "User is suspended"
                SMCActivation.SDK_KEY_INVALID -> "SDK key is invalid"
                SMCActivation.SDK_KEY_NULL -> "SDK is empty or null"
                SMCActivation.VOUCHER_SETUP_UNAVAILABLE -> "Voucher redemption/setup is not enabled. Company has been not setup for voucher redemption"
                SMCActivation.VOUCHER_INVALID -> "Voucher entered is invalid"
                SMCActivation.VOUCHER_EXPIRED -> "Voucher is expired"
                SMCActivation.VOUCHER_SUSPENDED -> "Voucher entered is suspended"
                SMCActivation.USER_EMAIL_IN_USE -> "Email already exists"
                SMCActivation.USER_REGISTRATION_FAILURE -> "Unable to create user"
                SMCActivation.VOUCHER_EMPTY -> "Voucher is empty"
                SMCActivation.VOUCHER_REDEEM_FAILED -> "Voucher generic failure"
                SMCActivation.AUTHENTICATION_FAILED -> "Error in Authentication"
                SMCActivation.ACTIVATION_ERROR -> "Error during downloading resources"
                SMCActivation.NOT_ACTIVATED -> "Activation has not started yet"
                SMCActivation.ACTIVATION_STARTED -> "Activation has begun"
                SMCActivation.RESOURCE_DOWNLOADING -> "The SDK is downloading the necessary resources"
                SMCActivation.RESOURCE_DOWNLOADED -> "The SDK has finished downloading the resources"
                SMCActivation.ACTIVATION_COMPLETED -> "Activation is complete"
                SMCActivation.ACTIVATION_SUSPENDED -> "The SDK is suspended"
                SMCActivation.PROFILE_LOADED -> "The SDK has finished loading the profile"
                else -> "App is not configured properly"
            }

        }

        /**
         * English text for a connection status code; unknown codes give "".
         */
        @JvmStatic
        fun getConnectionMessage(code:Int):String{
           return when(code){
                SMCStatusCode.ConnectionStatusCode.ASSOCIATING ->"Successfully associated to the AP"
                SMCStatusCode.ConnectionStatusCode.WIFI_DISABLED ->"WiFi is currently disabled"
                SMCStatusCode.ConnectionStatusCode.ACQUIRING_IP ->"Acquiring the IP Address of the AP"
                SMCStatusCode.ConnectionStatusCode.ACQUIRED_IP ->"Successfully acquired the IP address"
                SMCStatusCode.ConnectionStatusCode.CHECKING_INTERNET ->"Checking if internet is available"
                SMCStatusCode.ConnectionStatusCode.INTERNET_NOT_AVAILABLE ->"Internet is not available for this network"
                SMCStatusCode.ConnectionStatusCode.WALLED_GARDEN ->"The network is behind a captive portal"
                SMCStatusCode.ConnectionStatusCode.LOGGING_IN ->"Performing Authenticatio to log into the network."
                SMCStatusCode.ConnectionStatusCode.LOGGED_IN ->"Authentication successful"
                SMCStatusCode.ConnectionStatusCode.LOGOFF ->"Logged off from the network"
                SMCStatusCode.ConnectionStatusCode.CONNECTED ->"Connected to the network"
                SMCStatusCode.ConnectionStatusCode.DISCONNECTED ->"Disconnected from the network"
                SMCStatusCode.ConnectionStatusCode.WIFI_KEY_REQUIRED ->"Pre-shared security key is required"
                SMCStatusCode.ConnectionStatusCode.WIFI_KEY_INVALID ->"The entered security key is invalid"
                SMCStatusCode.ConnectionStatusCode.CAPTCHA_PENDING ->"CAPTCHA is pending, launch web view"
                SMCStatusCode.ConnectionStatusCode.CAPTCHA_TIMEOUT ->"CAPTCHA timed out"
                SMCStatusCode.ConnectionStatusCode.CAPTCHA_FAILED ->"CAPTCHA validation failed"
                SMCStatusCode.ConnectionStatusCode.CAPTCHA_SUCCESS ->"CAPTCHA validation succeeded"
                SMCStatusCode.ConnectionStatusCode.CAPTCHA_CLOSE_LOGIN_FAILED ->"Close CAPTCHA page due to login failure"
                SMCStatusCode.ConnectionStatusCode.CAPTCHA_GATEWAY_REJECTED ->"CAPTCHA gateway rejected"
                SMCStatusCode.ConnectionStatusCode.CONNECTION_FAILED ->"The connection has failed"
                SMCStatusCode.ConnectionStatusCode.LOGIN_SUCCESS ->"The authentican procedure is sucessful"
                SMCStatusCode.ConnectionStatusCode.DISCONNECTING ->"The SDK is trying to disassociate from the network"
                SMCStatusCode.ConnectionStatusCode.PRE_AMION ->"The SDK is checkign the network availability for the access point"
                SMCStatusCode.ConnectionStatusCode.PERIODIC_SERVICE_CHECK ->"The SDK is periodically checking to see if the service is available for this network"
                SMCStatusCode.ConnectionStatusCode.TC_ACCEPTANCE_REQUIRED ->"Terms and Conditions needs to be accepted before connection can proceed."
                SMCStatusCode.ConnectionStatusCode.AUTO_DISCONNECT ->"The network was low preforming disconnecting from it."
                SMCStatusCode.ConnectionStatusCode.CHECKING_QOE ->"Checking QoE of the network."
                SMCStatusCode.ConnectionStatusCode.LOGIN_FAILED ->"Login attempt to the network has failed."
                SMCStatusCode.ConnectionStatusCode.LOGGING_OUT ->"The network is currently being logged out off."
                SMCStatusCode.ConnectionStatusCode.NETWORK_REQUEST_BLOCKED ->"The Network request is blocked due to doze/standby mode."
                SMCStatusCode.ConnectionStatusCode.UNKNOWN_ERROR ->"Default value for unknown error"
                else -> ""
            }
        }

        // Helpers of the older versions' screens

        /** The older screens' name for addSegmentScreenProperties. */
        @JvmStatic
        fun addSegmentSceenProperties(eventName: String?, props: Properties) = addSegmentScreenProperties(eventName, props)

        /** Tracks eventName with the one property key = value. */
        @JvmStatic
        fun addMixPanelProperty(context: Context?, eventName: String?, key: String?, value: String?) {
            // A null key becomes "" so the property still has a key; the event then goes through
            // addSegmentScreenProperties with its user fields.
            val props = Properties()
            props.put(key ?: "", value)
            addSegmentScreenProperties(eventName, props)
        }

        /** Writes an info record of the older screens to the log. */
        @JvmStatic
        fun addLogglyInfoLog(context: Context?, info: org.json.JSONObject?) {
            // Writes the JSON to logcat at info level under a fixed tag; a null object logs
            // "null".
            android.util.Log.i("MelrerenInfo", info.toString())
        }

        /** The value kept under key in the app's local data table, or "" when none is kept. */
        @JvmStatic
        fun getLocalDataValue(context: Context?, key: String?): String? {
            // A null context or key gives "" without touching the database; a key with no stored
            // value also becomes "".
            if (context == null || key == null) return ""
            return co.quadano.sdk.RoomDataBase.MelrerenDB.getDatabase(context).melrerenLocalDataInterface().getLocalData(key) ?: ""
        }

        @JvmStatic
        fun setLocalDataValue(context: Context?, key: String?, value: String?) {
            // Ignores a null context or key; otherwise inserts a row holding the key and value.
            if (context == null || key == null) return
            co.quadano.sdk.RoomDataBase.MelrerenDB.getDatabase(context).melrerenLocalDataInterface()
                .insertLocalData(co.quadano.sdk.RoomDataBase.Model.MelrerenLocalData(key, value))
        }

        /** The location kept in the local data under the two keys, or null when either is missing. */
        @JvmStatic
        fun distanceInMeter(context: Context?, latitudeKey: String?, longitudeKey: String?): android.location.Location? {
            // Returns the stored point as a Location with an empty provider name; no distance is
            // computed. Either value missing or not a number gives null.
            val latitude = getLocalDataValue(context, latitudeKey)?.toDoubleOrNull() ?: return null
            val longitude = getLocalDataValue(context, longitudeKey)?.toDoubleOrNull() ?: return null
            val location = android.location.Location("")
            location.latitude = latitude
            location.longitude = longitude
            return location
        }

        /** Counts one more of the event whose count is stored under key. */
        @JvmStatic
        fun addToLocal(key: String, context: Context?) {
            // Adds one to the integer under key, starting from 0; a null context does nothing. The
            // rating counters that rattingLaterUpdate zeroes grow this way when callers pass the
            // same keys.
            val prefs = PreferenceManager.getDefaultSharedPreferences(context ?: return)
            prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply()
        }

        /**
         * The app-rating prompt shows until the app is rated; once put off ("later", which zeroes the
         * counts) it shows again after 3 more credit purchases, sessions or app starts.
         */
        @JvmStatic
        fun isNeedToDisplayRatting(context: Context?): Boolean {
            // Example: after rattingLaterUpdate all counters are 0, so three addToLocal calls on
            // BUY_CREDITS_COUNT make this true again. APP_RATED set to true always wins.
            val prefs = PreferenceManager.getDefaultSharedPreferences(context ?: return false)
            if (prefs.getBoolean(Constants.APP_RATED, false)) return false
            if (!prefs.getBoolean(Constants.EXIT_RATTING, false)) return true
            return prefs.getInt(Constants.BUY_CREDITS_COUNT, 0) >= 3 || prefs.getInt(Constants.TOTAL_SESSIONS_COUNT, 0) >= 3
                    || prefs.getInt(Constants.APP_OPENING_COUNT, 0) >= 3
        }

        /** The street address at the point, or "" when none is known. */
        @JvmStatic
        fun getAddressFromLatLong(context: Context?, latitude: Double, longitude: Double): String {
            // Geocoder lookup of the first address line for the point. A null context, no result
            // or a lookup failure gives "". The lookup is synchronous, so callers should keep it
            // off the main thread.
            return try {
                val addresses = android.location.Geocoder(context ?: return "", Locale.getDefault()).getFromLocation(latitude, longitude, 1)
                if (addresses.isNullOrEmpty()) "" else addresses[0].getAddressLine(0) ?: ""
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }

        /**
         * Decodes Base64 text and reads the bytes as UTF-8; null or malformed input returns null.
         */
        @JvmStatic
        fun deCryptBase64(values: String?): String? {
            return try {
                String(Base64.decode(values, Base64.DEFAULT), Charset.forName("UTF-8"))
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /** A chat time: the time of day for today, else the date. */
        @JvmStatic
        fun formateddate(date: Date?): String {
            // A null date gives ""; both patterns use the device zone and locale.
            if (date == null) return ""
            return if (DateUtils.isToday(date.time)) SimpleDateFormat("hh:mm a", Locale.getDefault()).format(date)
            else SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date)
        }

        /** A new-device QR code stays valid for 24 hours after it was made. */
        @JvmStatic
        fun isQRCodeTimeCheck(createdTime: Long): Boolean {
            // Example: a code created 23 h ago gives true and one created 25 h ago gives false; a
            // future createdTime also gives true.
            return System.currentTimeMillis() - createdTime < 24L * 60 * 60 * 1000
        }

        /**
         * Queries the phone-lookup table for number with the requested columns. A null or empty
         * number returns null without a query, and a failed query, such as one without contacts
         * permission, also returns null. The caller owns the cursor and must close it.
         */
        private fun contactCursor(context: Context, number: String?, vararg columns: String): android.database.Cursor? {
            if (number.isNullOrEmpty()) return null
            return try {
                val uri = Uri.withAppendedPath(android.provider.ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))
                context.contentResolver.query(uri, columns, null, null, null)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /** The name the phone's contacts give the number, or null. */
        @JvmStatic
        fun retrieveContactName(context: Context?, number: String?): String? {
            // use closes the cursor even on the early return from inside the block.
            contactCursor(context ?: return null, number, android.provider.ContactsContract.PhoneLookup.DISPLAY_NAME)?.use {
                if (it.moveToFirst()) return it.getString(0)
            }
            return null
        }

        /** The contact photo of the contact with this id, or null. */
        @JvmStatic
        fun retrieveContactIdPhoto(context: Context?, contactId: String?): Bitmap? {
            // A non-numeric id gives null. The photo stream is closed after decoding, and a
            // contact without a photo gives null.
            val id = contactId?.toLongOrNull() ?: return null
            return try {
                val uri = android.content.ContentUris.withAppendedId(android.provider.ContactsContract.Contacts.CONTENT_URI, id)
                android.provider.ContactsContract.Contacts.openContactPhotoInputStream(context?.contentResolver ?: return null, uri)
                    ?.use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /** The contact photo of the number, or null. */
        @JvmStatic
        fun retrieveContactPhoto(context: Context?, number: String?): Bitmap? {
            // Looks up the contact id for the number, then reads that contact's photo through
            // retrieveContactIdPhoto.
            contactCursor(context ?: return null, number, android.provider.ContactsContract.PhoneLookup._ID)?.use {
                if (it.moveToFirst()) return retrieveContactIdPhoto(context, it.getString(0))
            }
            return null
        }

        /** Shows the number's contact photo (or the default picture) and name (or the number). */
        @JvmStatic
        fun retrieveContactPhoto(context: Context?, number: String?, imageView: ImageView?, nameView: TextView?) {
            // Falls back to the default profile picture when there is no photo, and to the raw
            // number when there is no contact name.
            val photo = retrieveContactPhoto(context, number)
            if (photo != null) imageView?.setImageBitmap(photo) else imageView?.setImageDrawable(getDefaultProfile(context))
            nameView?.text = retrieveContactName(context, number) ?: number
        }

        /** The picture of a contact without a photo. */
        @JvmStatic
        fun getDefaultProfile(context: Context?): Drawable? {
            // A null context gives null, which leaves the ImageView empty in the overload above.
            return ContextCompat.getDrawable(context ?: return null, R.drawable.ic_chat_profile_2)
        }

        // Helpers of the older versions' Wi-Fi hotspot screens (hotspot engine types)

        /** Engine status codes of a usable connection. */
        @JvmStatic
        fun netWorkConnected(connectionStatus: Int): Boolean = connectionStatus == SMCStatusCode.ConnectionStatusCode.CONNECTED || connectionStatus == SMCStatusCode.ConnectionStatusCode.LOGIN_SUCCESS

        /** A network of the app's own hotspots: its SSID starts with the configured Melreren prefix. */
        @JvmStatic
        fun isMelreRenNetwork(network: com.fendatro.smartconnect.connection.SMCWiFiNetwork?): Boolean {
            // A match on the configured prefix or on the WPA2 prefix counts. An empty prefix is
            // never used for matching, since every SSID would start with it.
            val ssid = network?.ssid ?: return false
            val prefix = ShareGApplication.getMelreRen_networkSSID()
            return (prefix.isNotEmpty() && ssid.startsWith(prefix)) || isMelreRenWPA2Network(network)
        }

        /** A WPA2-Enterprise hotspot of the app: its SSID starts with the configured WPA2 prefix. */
        @JvmStatic
        fun isMelreRenWPA2Network(network: com.fendatro.smartconnect.connection.SMCWiFiNetwork?): Boolean {
            // A null network or a null SSID gives false because the comparison is made against
            // true.
            val prefix = ShareGApplication.getWpa2SSIDPreFix()
            return prefix.isNotEmpty() && network?.ssid?.startsWith(prefix) == true
        }

        /** The in-flight hotspot lists kept by UpdateInFlightDatas under "inflight_list_datas". */
        private fun inFlightLists(context: Context?): co.quadano.sdk.pojo.InFlightsHotspotsList? {
            // A missing key yields "" from getLocalDataValue, which Gson reads as null; malformed
            // JSON is caught and also gives null.
            return try {
                val json = getLocalDataValue(context, "inflight_list_datas") ?: return null
                com.google.gson.Gson().fromJson(json, co.quadano.sdk.pojo.InFlightsHotspotsList::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Joins both hotspot groups into one list, with the first group before the gogoinflight
         * one; missing groups count as empty.
         */
        private fun inFlightWifis(context: Context?): List<co.quadano.sdk.pojo.InFlightWifi> {
            val lists = inFlightLists(context) ?: return emptyList()
            return (lists.inflighthotspots ?: arrayListOf()) + (lists.gogoinflight ?: arrayListOf())
        }

        /** The SSIDs of the Gogo in-flight hotspots. */
        @JvmStatic
        fun gogoInFlightList(context: Context?): ArrayList<String> {
            // Flattens the SSID lists of every entry in the gogoinflight group; duplicates are
            // kept.
            val ssids = ArrayList<String>()
            inFlightLists(context)?.gogoinflight?.forEach { ssids.addAll(it.ssid ?: arrayListOf()) }
            return ssids
        }

        /**
         * ssid is matched exactly and case-sensitively against each entry's SSID list; a null ssid
         * gives false without reading the stored data.
         */
        @JvmStatic
        fun isInFlightSSID(context: Context?, ssid: String?): Boolean =
            ssid != null && inFlightWifis(context).any { it.ssid?.contains(ssid) == true }

        /**
         * Same answer as isInFlightSSID for the same arguments.
         */
        @JvmStatic
        fun isAddedInFlightList(context: Context?, ssid: String?): Boolean = isInFlightSSID(context, ssid)

        /** True when the SSID is one of United's in-flight hotspots. */
        @JvmStatic
        fun checkIsUnitedWifi(ssid: String?): Boolean = ssid != null && inFlightWifis(ShareGApplication.context)
            .any { it.airline?.contains("United", true) == true && it.ssid?.contains(ssid) == true }

        /**
         * Null when the engine has no active network, when the active network is not a Wi-Fi
         * network, or when reading it throws.
         */
        private fun activeWifi(smcConnMgr: com.fendatro.smartconnect.connection.ISMCConnectionManager?): com.fendatro.smartconnect.connection.SMCWiFiNetwork? =
            try { smcConnMgr?.activeNetwork as? com.fendatro.smartconnect.connection.SMCWiFiNetwork } catch (e: Exception) { null }

        /** True when the engine's connected network is on the in-flight SSID list. */
        @JvmStatic
        fun isInFlightListCheckConnectedWifi(smcConnMgr: com.fendatro.smartconnect.connection.ISMCConnectionManager?, context: Context?): Boolean {
            // Requires both a usable engine status and an SSID on the stored in-flight lists.
            val wifi = activeWifi(smcConnMgr) ?: return false
            return netWorkConnected(wifi.connectionStatus) && isInFlightSSID(context, wifi.ssid)
        }

        /** True when the connected network is an in-flight one (a moving network or a listed SSID). */
        @JvmStatic
        fun isInflight(smcConnMgr: com.fendatro.smartconnect.connection.ISMCConnectionManager?, context: Context?): Boolean {
            // A network that the engine flags as moving counts even when its SSID is not listed.
            val wifi = activeWifi(smcConnMgr) ?: return false
            return netWorkConnected(wifi.connectionStatus) && (wifi.isMovingNetwork || isInFlightSSID(context, wifi.ssid))
        }

        /**
         * Adds the GPS altitude test, so a device above 3000 m counts even when it is not on
         * in-flight Wi-Fi.
         */
        @JvmStatic
        fun isInflightorAir(smcConnMgr: com.fendatro.smartconnect.connection.ISMCConnectionManager?, context: Context?): Boolean =
            isInflight(smcConnMgr, context) || isAltituteInflight(context)

        /**
         * Reads the global airplane-mode setting, treating any non-zero value as on; a null
         * context gives false.
         */
        @JvmStatic
        fun isAirplaneModeOn(context: Context?): Boolean = context != null &&
            android.provider.Settings.Global.getInt(context.contentResolver, android.provider.Settings.Global.AIRPLANE_MODE_ON, 0) != 0

        /** True when the last known GPS fix is at flight altitude (above 3000 m). */
        @JvmStatic
        fun isAltituteInflight(context: Context?): Boolean {
            // Uses only the cached GPS fix, which may be old. Without location permission, the
            // SecurityException gives false.
            return try {
                val lm = context?.getSystemService(Context.LOCATION_SERVICE) as? android.location.LocationManager ?: return false
                val last = lm.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER) ?: return false
                last.hasAltitude() && last.altitude > 3000
            } catch (e: SecurityException) {
                false
            }
        }

        /** The SSID of the Wi-Fi the device is on, without quotes, or null. */
        @JvmStatic
        fun getCurrentSsid(context: Context?): String? {
            // The platform wraps known SSIDs in double quotes, which are removed here. The
            // unknown-SSID placeholder, returned for example without location permission, gives
            // null.
            val wm = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as? android.net.wifi.WifiManager ?: return null
            val ssid = wm.connectionInfo?.ssid ?: return null
            return if (ssid == android.net.wifi.WifiManager.UNKNOWN_SSID) null else ssid.replace("\"", "")
        }

        /** "WIFI" or "MOBILE" for the active connection, "" without one. */
        @JvmStatic
        fun checkNetWorkStatus(): String {
            // Wi-Fi wins when both transports are present; no active network or no capabilities
            // gives "".
            val cm = ShareGApplication.context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? android.net.ConnectivityManager ?: return ""
            val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return ""
            return when {
                caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
                caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
                else -> ""
            }
        }

        /** True (skip it) when the same message was shown within the last 30 minutes; else records it. */
        @JvmStatic
        fun checkNotificationMessageLastTime(shown: HashMap<String, Long>, message: String, context: Context?): Boolean {
            // Example: a message shown once and then again 10 minutes later gives true and keeps
            // the first time, so the window is not extended. 31 minutes after the first showing it
            // gives false and starts a new window.
            val now = System.currentTimeMillis()
            val last = shown[message]
            // The caller's map is the only record, so the window resets whenever the caller starts
            // with a new map.
            if (last != null && now - last < 30 * 60 * 1000L) return true
            shown[message] = now
            return false
        }

        /** The suspension of the engine is over once an hour has passed since it started (0: none). */
        @JvmStatic
        fun isTimeCheck(disabledAt: Long?): Boolean = disabledAt != null && disabledAt > 0 &&
            System.currentTimeMillis() - disabledAt >= 60 * 60 * 1000L

        /** The last sent code may be sent again for 5 minutes. */
        @JvmStatic
        fun isCodeTimeCheck(sentAt: Long?): Boolean = sentAt != null && System.currentTimeMillis() - sentAt < 5 * 60 * 1000L

        /** A sent code can be verified for 10 minutes. */
        @JvmStatic
        fun isOTPMaxTimeCheck(sentAt: Long?): Boolean = sentAt != null && System.currentTimeMillis() - sentAt < 10 * 60 * 1000L

        /**
         * True only for the dialog last stored by showUnableOKAlert, and only while it is on
         * screen.
         */
        @JvmStatic
        fun isUnableOKAlertShowing(): Boolean = alertHotspot?.isShowing == true

        /** True when the UDP port (the VPN's IKE ports) can be bound on this device. */
        @JvmStatic
        fun portIsAvailable(port: Int): Boolean {
            // Binds and closes a UDP socket on the port. A port held by another socket, or one the
            // app may not bind, makes the constructor throw and gives false. The answer can change
            // as soon as the socket is closed.
            return try {
                java.net.DatagramSocket(port).close()
                true
            } catch (e: Exception) {
                false
            }
        }

        /** Joins a WPA2-Enterprise hotspot of the app with the user's identity and password (PEAP). */
        @JvmStatic
        fun onConnectToWPA2(context: Context?, ssid: String?, identity: String?, password: String?) {
            // Adds a PEAP network with the given identity and password for the SSID. A null
            // context or a missing Wi-Fi service does nothing.
            val wm = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as? android.net.wifi.WifiManager ?: return
            val config = android.net.wifi.WifiConfiguration()
            // The platform expects a quoted SSID for a plain-text name, so quotes are added around
            // the raw value.
            config.SSID = "\"" + ssid + "\""
            config.allowedKeyManagement.set(android.net.wifi.WifiConfiguration.KeyMgmt.WPA_EAP)
            config.allowedKeyManagement.set(android.net.wifi.WifiConfiguration.KeyMgmt.IEEE8021X)
            config.enterpriseConfig.eapMethod = android.net.wifi.WifiEnterpriseConfig.Eap.PEAP
            config.enterpriseConfig.identity = identity
            config.enterpriseConfig.password = password
            val id = wm.addNetwork(config)
            // addNetwork returns -1 when the platform rejects the configuration. Otherwise the
            // device disconnects, enables the new network with all others disabled, and
            // reconnects.
            if (id != -1) {
                wm.disconnect()
                wm.enableNetwork(id, true)
                wm.reconnect()
            }
        }

        /** Marks the engine's credentials as activated for this user. */
        @JvmStatic
        fun setIpassActivatedCreds(context: Context?) {
            // Sets the "ipass_activated_creds" flag in the default preferences; a null context
            // does nothing.
            PreferenceManager.getDefaultSharedPreferences(context ?: return).edit().putBoolean("ipass_activated_creds", true).apply()
        }

        /**
         * Same snackbar as showSnack, so dismissSnack closes it too.
         */
        @JvmStatic
        fun showAlertSnack(text: String?, indefenite: Boolean, view: View?, actionText: String?, onClickListener: View.OnClickListener?) =
            showSnack(text, indefenite, view, actionText, onClickListener)

        /**
         * Locality of the first geocoder result, or "" when there is no result or the lookup
         * fails.
         */
        @JvmStatic
        fun getCityFromLatLong(context: Context?, latitude: Double, longitude: Double): String {
            return try {
                val addresses = android.location.Geocoder(context ?: return "", Locale.getDefault()).getFromLocation(latitude, longitude, 1)
                if (addresses.isNullOrEmpty()) "" else addresses[0].locality ?: ""
            } catch (e: Exception) {
                ""
            }
        }

        /** Looks up the point's address and keeps it, with the point, as the current location. */
        @JvmStatic
        fun setAddressAndCityFromCurrentLatLong(context: Context?, latitude: Double, longitude: Double) {
            // Stores the country, address line, city, sub-city and coordinates in
            // ShareGApplication only when the geocoder returns an address; otherwise the stored
            // location stays unchanged.
            try {
                val addresses = android.location.Geocoder(context ?: return, Locale.getDefault()).getFromLocation(latitude, longitude, 1)
                val address = addresses?.firstOrNull() ?: return
                ShareGApplication.setCountryName(address.countryName)
                ShareGApplication.setCurrentLocationAddress(address.getAddressLine(0))
                ShareGApplication.setCurrentLocationCity(address.locality)
                ShareGApplication.setCurrentLocationSubCity(address.subLocality)
                ShareGApplication.setCurrentLocationLat(latitude)
                ShareGApplication.setCurrentLocationLong(longitude)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /** Tracks eventName with the JSON object's keys as properties. */
        @JvmStatic
        fun addMixPanelPropertyObj(context: Context?, eventName: String?, data: org.json.JSONObject?) {
            // opt reads each value as stored, JSON null included. A null data object tracks the
            // event with only the fields that addSegmentScreenProperties adds.
            val props = Properties()
            data?.keys()?.forEach { props.put(it, data.opt(it)) }
            addSegmentScreenProperties(eventName, props)
        }

        /** Gives the Facebook events logger this user's id. */
        @JvmStatic
        fun addUserDetailsToFB(context: Context?) {
            // Only the unique id is used; a null id leaves the logger's user id as it was.
            ShareGApplication.uniqueID?.let { AppEventsLogger.setUserID(it) }
        }

        /** The time from `from` to `to` in its largest whole unit, written as convertToHumanReadable does. */
        @JvmStatic
        fun convertToHumanReadable(to: Long, from: Long): String {
            // Uses the same thresholds as the one-argument convertToHumanReadable, with plain
            // integer division. A difference of exactly one day gives "24h", because each test is
            // strict.
            val diff = to - from
            val units = if (Constants.isChines) listOf("年", "月", "天", "小时", "分钟") else listOf("yr", "mo", "d", "h", " m")
            val sizes = longArrayOf(31536000000L, 2628000000L, 86400000L, 3600000L)
            // The loop stops at the first unit the difference exceeds, so larger units always win;
            // a negative difference skips every size and falls to minutes.
            for (i in sizes.indices) if (diff > sizes[i]) return "${diff / sizes[i]}" + units[i]
            return "${diff / 60000L}" + units[4]
        }

        /** The purchase event of the older buy screen's packs: amount less the store's fee. */
        @JvmStatic
        fun purchaseUpdateOld(context: Context?, orderId: String?, selectedCredits: co.quadano.sdk.pojo.BuyCreditModel?, isStripe: Boolean) {
            // Example: amount "10" with isStripe gives a fee near 0.59 and a value near 9.41. A
            // missing or non-numeric amount counts as 0, which with isStripe gives a fee of 0.30
            // and a value of -0.30.
            val amount = selectedCredits?.amount?.toDoubleOrNull() ?: 0.0
            val processingFee = if (isStripe) amount * 0.029 + 0.30 else amount * 0.15
            val bundle = Bundle()
            bundle.putString("currency", "USD")
            bundle.putDouble("tax", processingFee)
            bundle.putString("transaction_id", orderId)
            bundle.putDouble("value", amount - processingFee)
            ShareGApplication.mFirebaseAnalytics?.logEvent("purchase", bundle)
        }

        /** A payment-option row of the post-paid screen: the card's icon and its masked label. */
        @JvmStatic
        fun updateColorBrandIconPostPaid(context: Context?, cardIconImageView: AppCompatImageView?, masked_card_info_view: TextView?, brand: Brand?, last4: String?, cardBrand: String) =
            updateColorBrandIconManage(context, null, cardIconImageView, masked_card_info_view, null, null, brand, last4, cardBrand, false)
    }

}
