/*
 * Shows the user's current subscription (credits, price and next payment or expiry date) and
 * wallet balance, and lets the user cancel or restore the subscription. The plan either comes from
 * newInstance or is fetched by updateSubscriptionPlan once the view exists, then
 * setSubscriptionData renders it and passes it to an embedded SubscriptionInAppFragment. The
 * action button opens a confirm sheet whose callback sends the cancel or restore request, retries
 * it on failure, and on success shows a dialog and reloads the plan. A companion field holds the
 * most recent instance; onDestroy clears it and unregisters the credits listener that
 * onViewCreated registered.
 */
package co.quadano.sdk.ui.fragments

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTaskAuthAPIViewModelFactory
import co.quadano.sdk.pojo.MyPlan
import co.quadano.sdk.pojo.MyPlansActiveAndOther
import co.quadano.sdk.retrofit.MyRetrofitBuilder
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.CreditsUpdateListener
import co.quadano.sdk.utils.ServerError
import co.quadano.sdk.utils.UserInterface

import com.facebook.shimmer.ShimmerFrameLayout
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.RequestBody

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

class MySubscriptionFragment : Fragment() {

    private var tvUSG: TextView? = null
    private var tvPrice: TextView? = null
    private var tvPriceStrike: TextView? = null
    private var tvNextPayment: TextView? = null
    private var nextPaymentLabel: TextView? = null
    private var btnAction: Button? = null
    /**
     * The plan on screen. newInstance sets it before the view exists, and a fetch replaces it with
     * the first active plan. Its isCanceled flag decides whether the action button restores or
     * cancels.
     */
    private var myCurrentPlan: MyPlan? = null
    private var shimmerFrameLayout: ShimmerFrameLayout? = null
    private var llSubscriptionData: LinearLayout? = null
    private var ivBack: ImageView? = null
    /**
     * The embedded plan fragment. It is looked up in the child manager first, so a restored
     * instance is reused instead of a second one being added.
     */
    private var subscriptionInAppFragment: SubscriptionInAppFragment? = null
    private var tvAvailableBalance: TextView? = null

    /**
     * Registered with ShareGApplication in onViewCreated and removed in onDestroy. Only
     * onCreditsUpdated does anything; the other two callbacks are empty.
     */
    private val creditsUpdateListener: CreditsUpdateListener = object : CreditsUpdateListener {
        override fun onRewardsUpdatedPopup(visible: Boolean, totalRewards: Double) {
        }

        override fun onCreditsAPILoading() {
        }

        override fun onCreditsUpdated() {
            // With no activity there is no UI thread to post to, so the update goes to whatever
            // instance the companion holds, and this one stops.
            if (activity == null) {
                if (mySubscriptionFragment != null && mySubscriptionFragment?.creditsUpdateListener != null) {
                    mySubscriptionFragment?.creditsUpdateListener?.onCreditsUpdated()
                }
                return
            }

            activity?.runOnUiThread {
                try {
                    // Show the available wallet balance
                    try {
                        // A missing reward total counts as 0.0.
                        val totalRewards = ShareGApplication.earnRewardsDetails?.totalReward ?: 0.0
                        val refundedTotalRewards =
                            UserInterface.roundTwoDouble(totalRewards)
                        val rewardAmount =
                            UserInterface.roundWithCommaTwoDecimal(refundedTotalRewards)
                        // The shown balance comes from the available wifi token amount. It is
                        // rounded to two decimals and then formatted with grouping commas.
                        val walletAmount = UserInterface.roundTwoDouble(
                            ShareGApplication.getAvailableWifiToken()
                        )
                        val availableBalance = UserInterface.roundWithCommaTwoDecimal(walletAmount)
                        try {
                            // In "$$availableBalance" the first dollar sign is literal, because it
                            // is followed by another dollar sign and not a name. The text reads as
                            // a dollar sign followed by the formatted amount.
                            tvAvailableBalance?.setText("$$availableBalance")
                        } catch (e: Exception) {
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }


    /**
     * A static holder for the latest instance, so other code can reach this screen through the
     * getter. newInstance and onCreateView set it, and onDestroy sets it to null.
     */
    companion object {
        private var mySubscriptionFragment: MySubscriptionFragment? = null
        fun getMySubscriptionFragment(): MySubscriptionFragment? {
            return mySubscriptionFragment
        }

        fun setMySubscriptionFragment(fragment: MySubscriptionFragment?) {
            mySubscriptionFragment = fragment
        }

        fun newInstance(myCurrentPlan: MyPlan?): MySubscriptionFragment {
            mySubscriptionFragment = MySubscriptionFragment()
            mySubscriptionFragment?.myCurrentPlan = myCurrentPlan
            // The field was assigned on the line above, so the non-null assertion reads back that
            // new instance.
            return mySubscriptionFragment!!
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mySubscriptionFragment = null
        // Unregisters the listener added in onViewCreated so ShareGApplication stops calling back
        // into a destroyed fragment. The home subscription listener is then told the subscription
        // may have changed.
        ShareGApplication.removeCreditsUpdateListeners(creditsUpdateListener)
        if (ShareGApplication.getUserSubscriptionHomeListener() != null) {
            ShareGApplication.getUserSubscriptionHomeListener()?.onSubscriptionUpdated(activity)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedState: Bundle?): View {
        val v = inflater.inflate(R.layout.layout_manage_subscription, parent, false)
        mySubscriptionFragment = this
        // The child manager restores its fragments after a configuration change, so the existing
        // one is reused. Only when none is found is a new one built from myCurrentPlan, which may
        // still be null. commitAllowingStateLoss lets the add go through even after the state has
        // been saved.
        subscriptionInAppFragment = childFragmentManager.findFragmentById(R.id.frameSubscription) as? SubscriptionInAppFragment
        if (subscriptionInAppFragment == null) {
            subscriptionInAppFragment = SubscriptionInAppFragment(myCurrentPlan)
            childFragmentManager.beginTransaction().add(R.id.frameSubscription, subscriptionInAppFragment!!).commitAllowingStateLoss()
        }
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvUSG = view.findViewById(R.id.tvUSG)
        tvPrice = view.findViewById(R.id.tvPrice)
        tvPriceStrike = view.findViewById(R.id.tvPriceStrike)
        tvNextPayment = view.findViewById(R.id.tvNextPayment)
        nextPaymentLabel = view.findViewById(R.id.nextPaymentLabel)
        btnAction = view.findViewById(R.id.btnAction)
        shimmerFrameLayout = view.findViewById(R.id.shimmerFrameLayout)
        llSubscriptionData = view.findViewById(R.id.llSubscriptionData)
        ivBack = view.findViewById(R.id.iv_back)
        tvAvailableBalance = view.findViewById(R.id.availableBalance)
        ivBack?.setOnClickListener {
            activity?.onBackPressed()
        }

        btnAction?.setOnClickListener {
            changePlanStatus()
        }
        // The listener is called once right after it is registered so the balance shows at once,
        // without waiting for the next credits update.
        ShareGApplication.setCreditsUpdateListeners(creditsUpdateListener)
        creditsUpdateListener.onCreditsUpdated()
        // A plan passed to newInstance is shown directly and skips the network call.
        if (myCurrentPlan != null) {
            setSubscriptionData(myCurrentPlan)
        } else {
            updateSubscriptionPlan()
        }
    }

    /**
     * true shows the shimmer placeholder, hides the data block and disables and greys the action
     * button; false does the reverse. requireContext throws when the fragment is detached, and the
     * catch swallows that.
     */
    private fun shimmerLoading(status: Boolean) {
        try {
            if (status) {
                shimmerFrameLayout?.startShimmer()
                shimmerFrameLayout?.visibility = View.VISIBLE
                llSubscriptionData?.visibility = View.GONE
                btnAction?.isEnabled = false
                btnAction?.isClickable = false
                btnAction?.setTextColor(ContextCompat.getColor(requireContext(), R.color.light_grey_white))
            } else {
                shimmerFrameLayout?.stopShimmer()
                shimmerFrameLayout?.visibility = View.GONE
                llSubscriptionData?.visibility = View.VISIBLE
                btnAction?.isEnabled = true
                btnAction?.isClickable = true
                btnAction?.setTextColor(ContextCompat.getColor(requireContext(), R.color.app_green))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun changePlanStatus() {
        // Only a plan with isCanceled true opens the restore sheet. A plan that is not cancelled,
        // with the flag false or null, and a null plan both open the cancel sheet; for a null plan
        // the sheet callback sends nothing.
        if (myCurrentPlan != null && myCurrentPlan?.isCanceled == true) {
            // Restore current subscription
            restoreSubscriptionBottomSheet(myCurrentPlan)
        } else {
            // Cancel current subscription
            cancelSubscriptionBottomSheet(myCurrentPlan)
        }
    }

    private fun cancelSubscriptionBottomSheet(data: MyPlan?) {
        val cancelSubscriptionBottomSheetFragment = CancelSubscriptionBottomSheetFragment.newInstance(data, object : CancelSubscriptionBottomSheetFragment.CallBack {
            override fun onClick() {
                if (data != null) {
                    // The retry counter starts at 1, and isCancel true asks the server to cancel.
                    updateSubscriptionFromStripe(1, data, true)
                }
            }
        })
        // The sheet cannot be dismissed by back press or an outside tap, so the user has to choose
        // inside it.
        cancelSubscriptionBottomSheetFragment.isCancelable = false
        cancelSubscriptionBottomSheetFragment.show(childFragmentManager, null)
    }


    private fun restoreSubscriptionBottomSheet(data: MyPlan?) {
        val restoreSubscriptionBottomSheetFragment = RestoreSubscriptionBottomSheetFragment.newInstance(data, object : RestoreSubscriptionBottomSheetFragment.CallBack {
            override fun onClick() {
                if (data != null) {
                    // Restore uses the same endpoint as cancel, with isCancel false.
                    updateSubscriptionFromStripe(1, data, false)
                }
            }
        })
        restoreSubscriptionBottomSheetFragment.isCancelable = false
        restoreSubscriptionBottomSheetFragment.show(childFragmentManager, null)
    }

    /**
     * The shimmer is stopped first, so loading ends even when data is null and nothing else
     * changes.
     */
    private fun setSubscriptionData(data: MyPlan?) {
        try {
            shimmerLoading(false)

            if (data != null) {
                subscriptionInAppFragment?.updateMyPlan(data)
                // A null credit total is shown as 0 followed by the token name.
                tvUSG?.text = "${UserInterface.roundWithComma(data.totalCredits ?: 0.0)} ${Constants.WIFI_TOKEN_NAME}"
                tvPriceStrike?.visibility = View.GONE
                // The expiry timestamp is parsed with a UTC ISO pattern and shown as month
                // abbreviation, day and year.
                tvNextPayment?.text = UserInterface.convertDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MMM dd yyyy", data.expiryDate)
                // Formats with two decimals in the default locale, so a price of 9.5 shows as
                // "$9.50".
                tvPrice?.text = "$${String.format("%.2f", data.price)}"
                // A null isCanceled is treated like false, showing "Next Payment" and the cancel
                // label.
                if (data.isCanceled == true) {
                    nextPaymentLabel?.text = "Expires"
                    btnAction?.text = "RESTORE SUBSCRIPTION"
                    tvNextPayment?.setTextColor(ContextCompat.getColor(requireContext(), R.color.permission_error))
                } else {
                    nextPaymentLabel?.text = "Next Payment"
                    btnAction?.text = "CANCEL SUBSCRIPTION"
                    tvNextPayment?.setTextColor(ContextCompat.getColor(requireContext(), R.color.primary_text))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends a JSON body with the plan's transactionIdentifier and isCancel to
     * devices/cancelSubscription through the authenticated task. Nothing is sent if the fragment
     * has no activity or if the JSON cannot be built.
     */
    fun updateSubscriptionFromStripe(retryCount: Int, myPlan: MyPlan, isCancel: Boolean) {
        if (activity == null) {
            return
        }
        val jsonObjectQuery = JSONObject()
        try {
            jsonObjectQuery.put("transactionIdentifier", myPlan.transactionIdentifier)
            jsonObjectQuery.put("isCancel", isCancel)
        } catch (e1: JSONException) {
            e1.printStackTrace()
            return
        }

        val requestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            jsonObjectQuery.toString()
        )
        val networkTaskAuthAPI =
            NetWorkTaskAuthAPIViewModelFactory(
                "devices/cancelSubscription",
                activity,
                requestBody,
                2, true
            ).newTask()
        networkTaskAuthAPI.setCallbackListener(object : CallBackListener {
            override fun callback(response: String?, error: ServerError?) { // API Responded

                try {
                    // The response may arrive after the user has left, so a detached fragment
                    // ignores it.
                    if (activity == null) {
                        return
                    }

                    // Success only needs a non-null response with no error; the response body is
                    // not read. A null response together with a null error matches neither branch,
                    // so nothing happens.
                    if (error == null && response != null) {
                        try {
                            val msg = if (isCancel) {
                                resources.getString(R.string.subscription_cancelled)
                            } else {
                                resources.getString(R.string.subscription_renewed)
                            }
                            onLoadPlanDetails(msg)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else if (error != null) {
                        // 401 and 402 replace the app's main container with Splash.getInstance(1),
                        // using the application's fragment manager.
                        if (error.responseCode == 401 || error.responseCode == 402) {
                            val shareGApplicationMain = requireActivity().application as ShareGApplication
                            val fragmentManager = shareGApplicationMain.childFragmentManager
                            if (fragmentManager != null) {
                                fragmentManager.beginTransaction()
                                    ?.replace(
                                        R.id.shareg_main_container,
                                        Splash.getInstance(1)
                                    )
                                    ?.commit()
                            }
                        } else {
                            // The first call has count 1, so failures at counts 1 and 2 retry at
                            // once with no delay, and the failure at count 3 shows a snackbar.
                            // That makes at most three requests.
                            if (retryCount <= 2) {
                                updateSubscriptionFromStripe(retryCount + 1, myPlan, isCancel)
                            } else {
                                UserInterface.showSnack(
                                    resources.getString(R.string.somthing_error_msg),
                                    false,
                                    view,
                                    "",
                                    null
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })
        networkTaskAuthAPI.execute()
    }

    /**
     * Builds a full-window dialog with a green circle and an animated check mark around msg. It
     * always has success styling and is only reached from a successful update.
     */
    private fun showSubsDialog(msg: String) {
        try {
            val builder = Dialog(requireActivity(), R.style.CustomDialog)
            val inflater =
                requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val mView = inflater.inflate(
                R.layout.stripe_payment_response,
                null,
                false
            )
            val paymentTitle = mView.findViewById<TextView>(R.id.payment_title)
            val statusIcon = mView.findViewById<ImageView>(R.id.status_icon)
            val statuBG = mView.findViewById<LinearLayout>(R.id.status_bg)
            val done = mView.findViewById<Button>(R.id.done)
            builder.setContentView(mView)
            // The dialog is not cancelable, so only the Done button closes it.
            builder.setCancelable(false)
            // Colour 0 is fully transparent in ARGB, so only the inflated layout is visible and
            // not the default window background.
            val colorDrawable: Drawable = ColorDrawable(0)
            val window = builder.window
            window!!.setBackgroundDrawable(colorDrawable)
            statuBG.background = ResourcesCompat.getDrawable(
                resources,
                R.drawable.circle_green_bg,
                null
            )
            // Get drawable from R.drawable and cast to AnimatedVectorDrawable
            val drawable = ResourcesCompat.getDrawable(
                resources, R.drawable.animated_check, null
            ) as AnimatedVectorDrawable?
            statusIcon.setImageDrawable(drawable)
            // The animated vector does not play on its own; start runs the check mark animation
            // once.
            drawable?.start()

            paymentTitle.text = msg
            done.setOnClickListener { builder.dismiss() }
            builder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the success dialog, then after 1000 ms on the main looper fetches the plan again. The
     * shimmer and the refreshed data appear behind the still-open dialog.
     */
    private fun onLoadPlanDetails(msg: String) {
        showSubsDialog(msg)
        try {
            Handler(Looper.getMainLooper()).postDelayed({
                try {
                    updateSubscriptionPlan()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, 1000)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Results with request code 1098 reload the plan whatever the result code is; other codes are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1098 -> {
                updateSubscriptionPlan()
            }
        }
    }

    /**
     * Shows the shimmer and then loads the user's plans with the authorized headers. The request
     * runs on a new thread, and the results are delivered on the main thread.
     */
    fun updateSubscriptionPlan() {
        try {
            shimmerLoading(true)
            val compositeDisposable = CompositeDisposable()
            compositeDisposable.add(
                MyRetrofitBuilder.apiService.getMyPlanData(ShareGApplication.getShareGAuthorizedHeaders())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableSingleObserver<MyPlansActiveAndOther>() {
                        override fun onSuccess(value: MyPlansActiveAndOther) {
                            try {
                                // Only the first active plan is used. With no active plans the
                                // screen closes through the activity's back handling.
                                if (value.activePlans.size > 0) {
                                    myCurrentPlan = value.activePlans[0]
                                    setSubscriptionData(myCurrentPlan)
                                } else {
                                    activity?.onBackPressed()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onError(e: Throwable) {
                            if (e is HttpException) {
                                val exception = e
                                if (exception.code() == 401 || exception.code() == 402) {
                                    // If the fragment is detached or the application is not
                                    // ShareGApplication, the error is dropped.
                                    val shareGApplicationMain = activity?.application as? ShareGApplication ?: return
                                    val fragmentManager = shareGApplicationMain.childFragmentManager
                                    if (fragmentManager != null) {
                                        fragmentManager.beginTransaction()
                                            ?.replace(
                                                R.id.shareg_main_container,
                                                Splash.getInstance(1)
                                            )
                                            ?.commit()
                                    }
                                } else
                                    UserInterface.showToast(context, exception.message())
                            } else {
                                UserInterface.showToast(context, "Some error occurred.")
                            }
                        }
                    })
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
