/*
 * Shows a full-height bottom sheet with a plan's credit total and price and a restore button.
 * newInstance stores the plan and callback in companion fields, not in arguments, so every
 * instance shares them and the most recent call wins. The restore button runs the callback and
 * then dismisses. The sheet also dismisses itself whenever it stops.
 */
package co.quadano.sdk.ui.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import co.quadano.sdk.R
import co.quadano.sdk.pojo.MyPlan
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.UserInterface

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class RestoreSubscriptionBottomSheetFragment : BottomSheetDialogFragment() {

    private var tvUSG: TextView? = null
    private var tvPrice: TextView? = null
    private var tvPriceStrike: TextView? = null
    private var ivCancel: ImageView? = null
    private var btnRestore: Button? = null

    interface CallBack {
        fun onClick()
    }

    companion object {

        /**
         * Shared by all instances. A later newInstance call changes what any sheet shows the next
         * time its view is created.
         */
        var data: MyPlan? = null
        /**
         * May be null, in which case restore only dismisses the sheet.
         */
        private var callBack: CallBack? = null

        fun newInstance(
            myPlan: MyPlan?,
            _callBack: CallBack? = null
        ): RestoreSubscriptionBottomSheetFragment {
            val args = RestoreSubscriptionBottomSheetFragment()
            data = myPlan
            callBack = _callBack
            return args
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before the dialog is created in onCreateDialog, so the custom theme applies to it.
        setStyle(STYLE_NORMAL, R.style.CoffeeDialog)
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = super.onCreateDialog(savedInstanceState)
        // Once shown, the sheet is expanded and its peek height is set to the full screen height
        // in pixels, so a collapse still leaves it at full height. The !! throws if the
        // design_bottom_sheet frame is not found.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog?
            bottomSheetDialog?.let { setupFullHeight(it) }


            val bottomSheet =
                (dialog as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet!!)
            val peekHeight = Resources.getSystem().displayMetrics.heightPixels
            //set height
            bottomSheetBehavior.peekHeight = peekHeight
            // Set the bottom sheet behavior to STATE_EXPANDED
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }


    private fun setupFullHeight(bottomSheetDialog: BottomSheetDialog) {
        val bottomSheet =
            bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        val behavior = BottomSheetBehavior.from(bottomSheet!!)
        bottomSheet.layoutParams = bottomSheet.layoutParams
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvUSG = view.findViewById(R.id.tvUSG)
        tvPrice = view.findViewById(R.id.tvPrice)
        tvPriceStrike = view.findViewById(R.id.tvPriceStrike)
        ivCancel = view.findViewById(R.id.ivCancel)
        btnRestore = view.findViewById(R.id.btnRestore)

        ivCancel?.setOnClickListener {
            this.dismiss()
        }

        btnRestore?.setOnClickListener {
            callBack?.onClick();
            this.dismiss()
        }

        if (data != null) {
            // A null totalCredits shows as 0.0 before roundWithComma formats it. In the price
            // template, the first "$" is a literal dollar sign, so a price of 9.99 reads "$9.99".
            // The strike-through price is always hidden.
            tvUSG?.let { it.text = "${UserInterface.roundWithComma(data?.totalCredits ?: 0.0)} ${Constants.WIFI_TOKEN_NAME}" }
            tvPrice?.let { it.text = "$${data?.price}" }
            tvPriceStrike?.visibility = View.GONE
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_restore_subscription_bottom_sheet, container, false)
    }

    /**
     * dismissAllowingStateLoss does not throw after state is saved, and it means the sheet never
     * outlives backgrounding or a configuration change.
     */
    override fun onStop() {
        super.onStop()
        dismissAllowingStateLoss()
    }
}
