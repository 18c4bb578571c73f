package co.quadano.sdk.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.quadano.sdk.R
import co.quadano.sdk.databinding.FragmentCancelSubscriptionBottomSheetBinding
import co.quadano.sdk.pojo.MyPlan
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.UserInterface
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Asks to confirm cancelling the subscription plan it shows; the caller cancels it on confirm.
 */
class CancelSubscriptionBottomSheetFragment : BottomSheetDialogFragment() {

    interface CallBack {
        fun onClick()
    }

    private var data: MyPlan? = null
    private var callBack: CallBack? = null

    companion object {
        fun newInstance(myPlan: MyPlan?, callBack: CallBack): CancelSubscriptionBottomSheetFragment {
            val fragment = CancelSubscriptionBottomSheetFragment()
            fragment.data = myPlan
            fragment.callBack = callBack
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set before super.onCreate, because it must precede creating the dialog.
        setStyle(STYLE_NORMAL, R.style.CoffeeDialog)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentCancelSubscriptionBottomSheetBinding.inflate(inflater, container, false)
        binding.ivCancel.setOnClickListener { dismiss() }
        binding.btnCancel.setOnClickListener {
            // The caller is told before the sheet closes. With no callback set, confirm only
            // closes the sheet.
            callBack?.onClick()
            dismiss()
        }
        data?.let {
            // Missing credits show as 0.
            binding.tvUSG.text = "${UserInterface.roundWithComma(it.totalCredits ?: 0.0)} ${Constants.WIFI_TOKEN_NAME}"
            binding.tvPrice.text = "$${it.price}"
            binding.tvPriceStrike.visibility = View.GONE
        }
        return binding.root
    }

    override fun onStop() {
        super.onStop()
        // The sheet closes whenever the screen stops. State loss is allowed because onStop may
        // come after the state is saved.
        dismissAllowingStateLoss()
    }
}
