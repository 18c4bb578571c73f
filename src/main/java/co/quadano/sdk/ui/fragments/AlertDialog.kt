/*
 * Builds an alert dialog with a title, up to three text lines, an optional warning icon, a cancel
 * button and a confirm button. getInstance packs the texts into the fragment arguments, stores the
 * new fragment in alertDialog and puts the confirm listener in the shared
 * Singleton.onClickListener. onCreateDialog later reads the arguments back and hides each part
 * that has no text. Because the listener and the alertDialog reference are shared, a later
 * getInstance call replaces both, and dismissAllowingStateLoss only reaches the latest dialog.
 */
package co.quadano.sdk.ui.fragments

import android.app.Dialog
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import co.quadano.sdk.R
import co.quadano.sdk.utils.Constants

/**
 * Holds a shared alert dialog fragment with a title, up to three lines of text and an OK button listener
 */
object AlertDialog {
    /**
     * Holds only the most recently built dialog; it is null until getInstance runs.
     */
    var alertDialog: Singleton.alertDialog? = null
    @JvmStatic
    fun getInstance(title: String?, line1: String?, line2: String?, line3: String?, iswarning: Boolean?, okListener: View.OnClickListener?): DialogFragment? {
        alertDialog = Singleton.alertDialog()
        val args = Bundle()
        args.putString("title", title)
        args.putString("line1", line1)
        args.putString("line2", line2)
        args.putString("line3", line3)
        // A null iswarning is stored as false.
        args.putBoolean("iswarning", iswarning ?: false)
        alertDialog?.arguments = args
        // Kept in a shared field, so every alertDialog instance uses whichever listener was set
        // last.
        Singleton.onClickListener = okListener
        return alertDialog
    }

    @JvmStatic
    fun dismissAllowingStateLoss() {
        // Does nothing before the first getInstance call.
        if (alertDialog != null) {
            alertDialog?.dismissAllowingStateLoss()
        }
    }

    object Singleton {
        var onClickListener: View.OnClickListener? = null


        class alertDialog : DialogFragment() {
            var title: String? = null
            var line1: String? = null
            var line2: String? = null
            var line3: String? = null
            var isWarning = false
            var prefs: SharedPreferences? = null
            override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
                val builder: Dialog = Dialog(requireActivity(), R.style.CustomDialog)
                val inflater: LayoutInflater = requireActivity().getLayoutInflater()
                val v: View = inflater.inflate(R.layout.alert_dialog, null)
                val backgroundDrawable: Drawable = ColorDrawable(Color.TRANSPARENT)
                prefs = PreferenceManager.getDefaultSharedPreferences(activity)

                // A transparent window background lets the layout draw its own shape without the
                // default dialog frame.
                builder.window?.setBackgroundDrawable(backgroundDrawable)
                builder.window?.setContentView(v)


                // The window is sized to its content and centered on screen.
                builder.window?.attributes?.width = ViewGroup.LayoutParams.WRAP_CONTENT
                builder.window?.attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                builder.window?.attributes?.gravity = Gravity.CENTER
                // Touching outside does not close the dialog; the cancel button or back still do.
                builder.setCanceledOnTouchOutside(false)

                val tvTitle: TextView = v.findViewById<TextView>(R.id.textView_title)
                val tvLine1: TextView = v.findViewById<TextView>(R.id.line_1)
                val tvLine2: TextView = v.findViewById<TextView>(R.id.line_2)
                val tvLine3: TextView = v.findViewById<TextView>(R.id.line_3)
                val ivHead: ImageView = v.findViewById<ImageView>(R.id.iv_head)
                val tvCancel: TextView = v.findViewById<TextView>(R.id.alert_cancel)
                val wtDisconnectBtn: Button = v.findViewById(R.id.alert_yes)
                // When Constants.isChines is set, both button labels are replaced with fixed
                // strings; the confirm label may still be changed below.
                if (Constants.isChines) {
                    tvCancel.setText("不，请取消")
                    wtDisconnectBtn.setText("是的")
                }


                // getBoolean gives false when the key is missing, and the run branch covers null
                // arguments.
                arguments?.getBoolean("iswarning")?.let {
                    isWarning = it
                }?:run{
                    isWarning = false
                }

                 // With no arguments every text becomes empty, and a missing key gives null; both
                 // cases hide that view below.
                 title = if (arguments != null) requireArguments().getString("title") else ""
                 line1 = if (arguments != null) requireArguments().getString("line1") else ""
                 line2 = if (arguments != null) requireArguments().getString("line2") else ""
                 line3 = if (arguments != null) requireArguments().getString("line3") else ""
                if (isWarning) {
                    ivHead.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.alert,
                            null
                        )
                    )
                    // Warning dialogs show the alert icon and a smaller second line; other dialogs
                    // hide the icon.
                    tvLine2.textSize = 13f

                } else {
                    ivHead.visibility = View.GONE
                }
                if (title != null && title!!.length > 0) {
                    tvTitle.setText(title)
                } else {
                    tvTitle.visibility = View.GONE
                }
                if (line1 != null && line1!!.length > 0) {
                    tvLine1.setText(line1)
                    // For the connect_to_melreren message the confirm button reads OK instead of
                    // the Chinese "yes" label set above.
                    if (line1 == getActivity()?.getResources()
                            ?.getString(R.string.connect_to_melreren)
                    ) wtDisconnectBtn.setText(
                        "OK"
                    )
                }
                // matches with an empty pattern is true only for the empty string, so line2 is
                // shown only when it has text.
                if (line2 != null && !line2!!.matches("".toRegex())) {
                    tvLine2.visibility = View.VISIBLE
                    tvLine2.setText(line2)
                }
                if (line3 != null && !line3!!.matches("".toRegex())) {
                    tvLine3.visibility = View.VISIBLE
                    tvLine3.setText(line3)
                }
                // Cancel only closes the dialog and never calls the confirm listener.
                tvCancel.setOnClickListener { dialog?.cancel() }
                // The confirm button runs the shared listener; if that listener is null, a click
                // does nothing.
                wtDisconnectBtn.setOnClickListener(Singleton.onClickListener)


                // A non-empty line1 is searched for the we_have_added_a_new_feature text. A match
                // turns the dialog into a single-button notice whose cancel button reads
                // great_thanks. An empty or null line1 hides its row instead.
                if ((line1?.length ?: 0) > 0) {
                    val promotionTitle: String =
                        requireActivity().resources.getString(R.string.we_have_added_a_new_feature)
                    if (line1?.contains(promotionTitle) == true) {
                        wtDisconnectBtn.visibility = View.GONE
                        tvCancel.setAllCaps(false)
                        tvCancel.text =
                            getActivity()?.getResources()?.getString(R.string.great_thanks)
                    }
                } else {
                    tvLine1.visibility = View.GONE
                }

                return builder
            }
        }
    }
}
