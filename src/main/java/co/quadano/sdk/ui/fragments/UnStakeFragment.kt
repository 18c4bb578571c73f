/*
 * Lets the user withdraw staked GIANT from a provider pool, cancel pending withdrawal requests,
 * and page through stake history. The provider tab and amount field control a confirm button. That
 * button opens a confirmation dialog, which posts an unstake request. A second list, loaded by
 * unStakeQueues, shows pending requests, and each row opens a cancel confirmation that posts a
 * cancel request. Both requests log analytics, show a dialog or toast, and then reload the pending
 * list after a short delay. The stake history list is filled by StakeHistoryPresenter through this
 * fragment's StakeHistoryView overrides, and NoPaginate adds loading and error rows; all view
 * access goes through a binding that exists only between onCreateView and onDestroyView.
 */
package co.quadano.sdk.ui.fragments

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.adapters.EarnProviderAdapter
import co.quadano.sdk.adapters.StakeAdapter
import co.quadano.sdk.adapters.UnStakeAdapter
import co.quadano.sdk.databinding.FragmentUnStakeBinding
import co.quadano.sdk.databinding.LteProviderPopupBinding
import co.quadano.sdk.databinding.PaginationErrorBinding
import co.quadano.sdk.pojo.ProviderPoolReward
import co.quadano.sdk.pojo.ProviderPoolReward.ProviderPool
import co.quadano.sdk.pojo.StakeHistory
import co.quadano.sdk.pojo.UnStakeHistory
import co.quadano.sdk.presenters.StakeHistoryPresenter
import co.quadano.sdk.retrofit.MyRetrofitBuilder
import co.quadano.sdk.utils.APIResponse
import co.quadano.sdk.utils.CreditsUpdateListener
import co.quadano.sdk.utils.KeyboardHelper
import co.quadano.sdk.utils.LTEProviderSelectListener
import co.quadano.sdk.utils.ProviderDetails
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.gone
import co.quadano.sdk.utils.visible
import co.quadano.sdk.utils.listeners.StakeReceiptListener
import co.quadano.sdk.views.StakeHistoryView

import com.facebook.shimmer.ShimmerFrameLayout
import com.segment.analytics.Properties

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicReference

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

import ru.alexbykov.nopaginate.callback.OnRepeatListener
import ru.alexbykov.nopaginate.item.ErrorItem
import ru.alexbykov.nopaginate.item.LoadingItem
import ru.alexbykov.nopaginate.paginate.NoPaginate

/**
 * Both constructor values default to the application's cached provider pools and earn-page
 * balance, read once when the fragment is built. A null pool list becomes empty, which leaves no
 * provider selected and a selected total of 0.0, so the confirm button cannot be enabled.
 */
class UnStakeFragment(
    private var providersList: List<ProviderPoolReward.ProviderPool> = ShareGApplication.getProviderPools() ?: emptyList(),
    private var walletBalance: Double = ShareGApplication.getEarnPageBalance()
) :
    Fragment(), StakeHistoryView {
    /**
     * Backing field for the view binding. It is set in onCreateView and cleared in onDestroyView,
     * so it is null whenever the fragment has no view.
     */
    private var _binding: FragmentUnStakeBinding? = null
    /**
     * Nullable accessor. Every use below goes through ?., so view updates that arrive after the
     * view is gone do nothing instead of throwing.
     */
    private val binding get() = _binding
    private val stakeReceiptListener: StakeReceiptListener = object : StakeReceiptListener {
        override fun onDisplayTransactionDetails(data: StakeHistory.Data, pos: Int) {

        }
    }
    /**
     * Adapter for the stake history list, filled through addItems. It stays null if no context was
     * available in onViewCreated.
     */
    var adapter: StakeAdapter? = null
    /**
     * Adapter for pending withdrawal requests. unStakeQueues replaces its contents on every load.
     */
    var adapterUnStake: UnStakeAdapter? = null
    /**
     * Provider the withdrawal applies to. It is set to the first pool on start, changed by the
     * provider popup, and looked up again by poolId when credits update; its total caps the amount
     * field.
     */
    private var selectedProvider: ProviderPool? = null

    private var stakeHistoryPresenter: StakeHistoryPresenter? = null
    /**
     * Pagination helper for the stake list, built in setupPagination and unbound in onDestroyView.
     */
    private var noPaginate: NoPaginate? = null
    /**
     * Shimmer of the most recently created loading row; showPaginateLoading toggles it.
     */
    private var mShimmerViewContainer: ShimmerFrameLayout? = null
    /**
     * Message view of the most recently bound error row, kept so setErrorMsg can update a row
     * already on screen.
     */
    private var errorTextMsg: TextView? = null
    /**
     * Text the error row shows when it binds. Any non-null message passed to setErrorMsg replaces
     * it.
     */
    private var errorMsg: String = "Please check your connection and try later"

    /**
     * Class name used as the log tag.
     */
    val TAG: String = this.javaClass.name


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching; the returned root is what the framework places in container.
        _binding = FragmentUnStakeBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no pools, no provider is selected and the tab keeps its layout defaults.
        if (providersList.isNotEmpty()) {
            selectedProvider = providersList[0]
            setProviderTab(selectedProvider)
        }
        // This registration is paired with the removal in onDestroy. creditsUpdateListener is a
        // property initialised when the fragment is constructed, so it is already non-null here
        // even though it is declared further down.
        ShareGApplication.setCreditsUpdateListeners(creditsUpdateListener)

        // The back arrow hands off to the activity's back handling.
        binding?.ivBack?.setOnClickListener {
            activity?.onBackPressed()
        }

        // The info icon shows the application's unstake info text in a dialog.
        binding?.ivUnStakeInfo?.setOnClickListener {
            UserInterface.showInfoDialog(
                requireContext(), ShareGApplication.unStakeInfo
            )
        }

        // Each pending row's callback opens a cancel confirmation with that request's id, amount
        // and provider name. A null provider name becomes empty text.
        adapterUnStake = UnStakeAdapter { unStake ->
            onShowAlertCancelConfirm(
                context,
                unStake.unStakeId,
                unStake.amount,
                unStake.providerName ?: ""
            )
        }

        binding?.recyclerViewUnStake?.adapter = adapterUnStake

        // Without a context no stake adapter is created, and addItems then drops every page it
        // receives.
        adapter = if (context != null) {
            StakeAdapter(
                context as Context, stakeReceiptListener
            )
        } else {
            null
        }
        binding?.recyclerViewStake?.adapter = adapter

        binding?.providerTab?.setOnClickListener {
            showProviderListDialog()
        }

        // The presenter takes both views, so it is created only when the binding has them. It
        // receives this fragment as its StakeHistoryView, and setupPagination, called later, needs
        // it to exist.
        if (binding?.recyclerViewStake != null && binding?.tvNoData != null) {
            stakeHistoryPresenter = StakeHistoryPresenter(
                this,
                activity, binding?.recyclerViewStake!!, binding?.tvNoData!!, "UnStaked"
            )
        }

        // The amount is read again on click. The text watcher enables the button only for a
        // parsable amount in range, so the parse normally succeeds; any exception is printed and
        // no dialog is shown.
        binding?.tvConfirm?.setOnClickListener {
            try {
                KeyboardHelper.hideKeyboard(activity)
                val amount = binding?.edtTxtGiant?.text?.toString()?.toDouble() ?: 0.0
                // Passes the selected pool's id and name. The request itself is sent only after
                // the user confirms in the dialog.
                onShowAlertConfirm(
                    context,
                    selectedProvider?.poolId ?: "",
                    selectedProvider?.providerName ?: "",
                    amount
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The button starts disabled before the watcher is attached, so it waits for the first
        // valid entry.
        disableConfirmButton()
        binding?.edtTxtGiant?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Disables first, then re-enables only when 0 < amount <= the selected pool's total.
            // With a total of 50.0: typing 20 enables; 0 or 60 stays disabled; a lone '.' throws
            // on parse, is caught, and stays disabled.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    disableConfirmButton()
                    if (s.toString().isNotEmpty()) {
                        val amount = s.toString().toDouble()
                        if (amount > 0 && amount <= (selectedProvider?.total ?: 0.0)
                        ) {
                            enableConfirmButton()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        // Must run after the presenter is created above, because pagination uses it as the
        // load-more listener.
        setupPagination()
        // Loads the pending withdrawal list once the view is ready.
        unStakeQueues()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops credit updates from reaching this fragment once it is destroyed.
        ShareGApplication.removeCreditsUpdateListeners(creditsUpdateListener)
    }

    /**
     * Shows the pool's logo decoded from base64, the first word of its name, and its total as the
     * amount hint. For a null pool, the logo and name fall back to empty strings.
     */
    private fun setProviderTab(selectedProvider: ProviderPool?) {
        binding?.ivProviderLogo?.setImageBitmap(
            UserInterface.convertBase64ToBitmap(
                selectedProvider?.logo
                    ?: ""
            )
        )
        binding?.tvProviderName?.text = UserInterface.getFirstWord(
            selectedProvider?.providerName
                ?: ""
        ) ?: ""
        // Example: a total of 12.5 gives the hint "Max 12.5 GIANT".
        binding?.edtTxtGiant?.hint =
            "Max ${selectedProvider?.total} GIANT"

    }

    /**
     * Green outline, green text, clickable. It uses requireContext, so it must run only while the
     * fragment is attached.
     */
    fun enableConfirmButton() {
        binding?.tvConfirm?.setBackgroundResource(R.drawable.button_rect_stroke_green2)
        binding?.tvConfirm?.setTextColor(ContextCompat.getColor(requireContext(), R.color.app_green))
        binding?.tvConfirm?.isEnabled = true
    }

    /**
     * Gray outline and text, not clickable. The text watcher calls this on every change before
     * deciding whether to re-enable.
     */
    fun disableConfirmButton() {
        binding?.tvConfirm?.setBackgroundResource(R.drawable.button_rect_stroke_gray)
        binding?.tvConfirm?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.color_lite_gray
            )
        )
        binding?.tvConfirm?.isEnabled = false
    }

    private fun onShowAlertConfirm(
        context: Context?,
        poolId: String,
        providerName: String,
        amount: Double
    ) {
        // Declared before it is assigned so the lambda below can refer to the dialog and dismiss
        // it.
        var cfmDialog: DialogFragment? = null

        cfmDialog = AlertDialog.getInstance(
            activity?.resources?.getString(R.string.confirmation) ?: "",
            "Are you sure you want to withdraw $amount GIANT on $providerName provider?", "", "",
            false
        ) {
            // Dismisses with state loss allowed, then sends the request. The values sent are the
            // ones captured when the dialog was created, not read again from the field.
            cfmDialog?.dismissAllowingStateLoss()
            unStakeTokenBalance(
                context,
                poolId,
                providerName,
                amount
            )
        }
        // Shown through childFragmentManager, so the dialog belongs to this fragment.
        cfmDialog?.show(childFragmentManager, null)
    }

    /**
     * Sends the withdrawal as JSON. On success: logs analytics, clears the field, shows a success
     * dialog, and reloads the pending list after 100 ms. On status false: logs and shows a failure
     * dialog. On HTTP 401 or 402: swaps the main container for Splash.getInstance(1). On other
     * HTTP errors: logs and shows a toast.
     */
    private fun unStakeTokenBalance(
        context: Context?,
        poolId: String,
        providerName: String,
        amount: Double
    ) {
        val JO = JSONObject()
        try {
            // poolId is sent as an integer. A non-numeric id throws NumberFormatException, and the
            // method returns before any progress indicator or request. A JSONException, by
            // contrast, is only printed and the request still goes out.
            JO.put("poolId", poolId.toInt())
            JO.put("providerName", providerName)
            JO.put("amount", amount)

        } catch (e: NumberFormatException) {
            e.printStackTrace()
            return
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The body is the JSON text with a UTF-8 JSON media type, for example
        // {"poolId":7,"providerName":"X","amount":2.5}.
        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
        val body = JO.toString().toRequestBody(JSON)
        val compositeDisposable = CompositeDisposable()
        // Progress is shown before subscribing and hidden first in both onSuccess and onError, so
        // every outcome clears it.
        UserInterface.showProgress("Loading...", context)
        // The call runs on a new thread and results come back on the main thread, so the callbacks
        // can touch views.
        compositeDisposable.add(
            MyRetrofitBuilder.getApiService().unStakeTokenBalance(
                body, ShareGApplication.getShareGAuthorizedHeaders()
            ).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<APIResponse>() {
                    override fun onSuccess(apiResponse: APIResponse) {
                        UserInterface.hideProgress(context)
                        try {
                            // A delivered response can still have status false. That case is
                            // handled as a failure, with the server's message as the reason.
                            if (apiResponse.status) {
                                try {
                                    // The analytics payload nests the per-event fields under
                                    // "Event Properties" inside the outer Properties, next to the
                                    // description and screen name.
                                    val p = Properties()
                                    val p1 = Properties()
                                    p1["Build Type"] = "production"
                                    p1["Version"] = ShareGApplication.version_2
                                    p1["User_key"] = ShareGApplication.uniqueID
                                    p1["provider"] = providerName
                                    p1["giant"] = amount
                                    p["Event Properties"] = p1
                                    p["Event Description"] = "UnStake Success"
                                    p["Screen Name"] = "Earn Rewards"
                                    UserInterface.addSegmentScreenProperties("UnStake Success", p)

                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                                try {
                                    // Clearing the field fires the text watcher, which disables
                                    // the confirm button again.
                                    binding?.edtTxtGiant?.setText("")
                                    // The refresh waits 100 ms and is skipped if the context
                                    // passed in was null. It asks the earning listener to refresh
                                    // and reloads the pending requests.
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        if (context != null) {
                                            try {
                                                ShareGApplication.getEarningListener()
                                                    ?.onRefreshEarning()
                                                unStakeQueues()
                                            } catch (ex: Exception) {
                                                ex.printStackTrace()
                                            }
                                        }
                                    }, 100)

                                    // Shown at once, while the delayed reload is still pending.
                                    showSuccessDialog(apiResponse.message)
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                            } else {
                                try {
                                    val p = Properties()
                                    val p1 = Properties()
                                    p1["Build Type"] = "production"
                                    p1["Version"] = ShareGApplication.version_2
                                    p1["User_key"] = ShareGApplication.uniqueID
                                    p1["provider"] = providerName
                                    p1["giant"] = amount
                                    p1["reason"] = apiResponse.message
                                    p["Event Properties"] = p1
                                    p["Event Description"] = "UnStake Failed"
                                    p["Screen Name"] = "Earn Rewards"
                                    UserInterface.addSegmentScreenProperties("UnStake Failed", p)

                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                                try {
                                    UserInterface.showTransactionFailedDialog(
                                        apiResponse.message,
                                        requireContext()
                                    )
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }

                    // Network or HTTP failure path. The progress indicator is hidden before
                    // anything else.
                    override fun onError(e: Throwable) {
                        UserInterface.hideProgress(context)
                        if (e is HttpException) {
                            // Both 401 and 402 send the user to Splash.getInstance(1) in the main
                            // container instead of showing an error.
                            if (e.code() == 401 || e.code() == 402) {
                                (activity?.application as? ShareGApplication)?.childFragmentManager?.beginTransaction()
                                    ?.replace(
                                        R.id.shareg_main_container, Splash.getInstance(1)
                                    )?.commit()
                            } else {
                                try {
                                    val p = Properties()
                                    val p1 = Properties()
                                    p1["Build Type"] = "production"
                                    p1["Version"] = ShareGApplication.version_2
                                    p1["User_key"] = ShareGApplication.uniqueID
                                    p1["provider"] = providerName
                                    p1["giant"] = amount
                                    // For an HttpException, message() is the HTTP status message
                                    // from the response, so that text is both logged and shown in
                                    // the toast.
                                    p1["reason"] = e.message()
                                    p["Event Properties"] = p1
                                    p["Event Description"] = "UnStake Failed"
                                    p["Screen Name"] = "Earn Rewards"
                                    UserInterface.addSegmentScreenProperties("UnStake Failed", p)

                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                                UserInterface.showToast(context, e.message())
                            }
                        } else {
                            // Non-HTTP failures, such as connection errors, get a generic toast
                            // and no analytics event.
                            UserInterface.showToast(context, "Some error occurred.")
                        }
                    }
                })
        )
    }

    /**
     * Builds a non-cancelable dialog from the payment response layout, plays the animated check,
     * and shows msg as the title; only the done button closes it. Any failure, such as
     * requireActivity while detached, is printed and no dialog appears.
     */
    private fun showSuccessDialog(msg: String?) {
        try {
            val alertDialog = Dialog(requireActivity(), R.style.CustomDialog)
            val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val paymentResponse = inflater.inflate(R.layout.stripe_payment_response, null, false)
            val title = paymentResponse.findViewById<TextView>(R.id.payment_title)
            val icon = paymentResponse.findViewById<ImageView>(R.id.status_icon)
            val icon_bg = paymentResponse.findViewById<LinearLayout>(R.id.status_bg)
            val done = paymentResponse.findViewById<Button>(R.id.done)
            alertDialog.setContentView(paymentResponse)
            alertDialog.setCancelable(false)
            // The transparent window background means only the layout's own background shows.
            alertDialog.window!!.setBackgroundDrawable(
                ColorDrawable(
                    Color.TRANSPARENT
                )
            )

            // The cast requires animated_check to be an animated vector drawable. If it is not,
            // the cast throws and the catch below skips the dialog.
            val anim = resources.getDrawable(
                R.drawable.animated_check,
                null
            ) as AnimatedVectorDrawable
            icon.setImageDrawable(anim)
            anim.start()

            title.text = msg
            icon_bg.background =
                resources.getDrawable(
                    R.drawable.circle_green_bg,
                    null
                )


            done.setOnClickListener {
                alertDialog.dismiss()
            }
            alertDialog.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Same pattern as onShowAlertConfirm: the lambda dismisses the dialog, then sends the cancel
     * for this unStakeId.
     */
    private fun onShowAlertCancelConfirm(
        context: Context?,
        unStakeId: Long,
        amount: Double,
        providerName: String
    ) {
        var cfmDialog: DialogFragment? = null
        cfmDialog = AlertDialog.getInstance(
            activity?.resources?.getString(R.string.confirmation) ?: "",
            "Are you sure you want to cancel $amount GIANT withdraw request from $providerName provider?",
            "",
            "",
            false
        ) {
            cfmDialog?.dismissAllowingStateLoss()
            cancelUnStakeTokenBalance(context, unStakeId, amount, providerName)
        }
        cfmDialog?.show(childFragmentManager, null)
    }

    /**
     * Posts the cancel for one pending withdrawal. On success: logs analytics, shows the
     * pending-list loader at once, asks the earning listener to refresh, reloads the list after
     * 500 ms, and shows a success dialog. Failures follow the same branches as
     * unStakeTokenBalance, with unStakeId added to analytics.
     */
    private fun cancelUnStakeTokenBalance(
        context: Context?,
        unStakeId: Long,
        amount: Double,
        providerName: String
    ) {
        val JO = JSONObject()
        try {
            // Unlike the withdrawal, no field here needs parsing, so the request is always sent; a
            // JSONException is only printed.
            JO.put("unStakeId", unStakeId)
            JO.put("amount", amount)
            JO.put("providerName", providerName)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
        val body = JO.toString().toRequestBody(JSON)
        val compositeDisposable = CompositeDisposable()
        UserInterface.showProgress("Loading...", context)
        compositeDisposable.add(
            MyRetrofitBuilder.getApiService().cancelUnStakeTokenBalance(
                body, ShareGApplication.getShareGAuthorizedHeaders()
            ).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<APIResponse>() {
                    override fun onSuccess(apiResponse: APIResponse) {
                        UserInterface.hideProgress(context)
                        try {
                            if (apiResponse.status) {
                                try {
                                    val p = Properties()
                                    val p1 = Properties()
                                    p1["Build Type"] = "production"
                                    p1["Version"] = ShareGApplication.version_2
                                    p1["User_key"] = ShareGApplication.uniqueID
                                    p1["provider"] = providerName
                                    p1["giant"] = amount
                                    p1["unStakeId"] = unStakeId
                                    p["Event Properties"] = p1
                                    p["Event Description"] = "UnStake request Cancelled"
                                    p["Screen Name"] = "Earn Rewards"
                                    UserInterface.addSegmentScreenProperties("UnStake request Cancelled", p)

                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                                try {
                                    // The loader goes up right away, so the old list, which still
                                    // holds the cancelled row, stays hidden until the delayed
                                    // reload replaces it.
                                    showUnStakeLoader(true)
                                    ShareGApplication.getEarningListener()?.onRefreshEarning()
                                    // Unlike the withdrawal path, this delay is 500 ms and has no
                                    // context check.
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        try {
                                            unStakeQueues()
                                        } catch (ex: Exception) {
                                            ex.printStackTrace()
                                        }
                                    }, 500)

                                    showSuccessDialog(apiResponse.message)
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                            } else {
                                try {
                                    val p = Properties()
                                    val p1 = Properties()
                                    p1["Build Type"] = "production"
                                    p1["Version"] = ShareGApplication.version_2
                                    p1["User_key"] = ShareGApplication.uniqueID
                                    p1["provider"] = providerName
                                    p1["giant"] = amount
                                    p1["unStakeId"] = unStakeId
                                    p1["reason"] = apiResponse.message
                                    p["Event Properties"] = p1
                                    p["Event Description"] = "UnStake request Cancel Failed"
                                    p["Screen Name"] = "Earn Rewards"
                                    UserInterface.addSegmentScreenProperties("UnStake request Cancel Failed", p)

                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                                try {
                                    UserInterface.showTransactionFailedDialog(
                                        apiResponse.message,
                                        requireContext()
                                    )
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }

                    override fun onError(e: Throwable) {
                        UserInterface.hideProgress(context)
                        if (e is HttpException) {
                            // 401 or 402 routes to Splash.getInstance(1), as in the withdrawal
                            // request.
                            if (e.code() == 401 || e.code() == 402) {
                                (activity?.application as? ShareGApplication)?.childFragmentManager?.beginTransaction()
                                    ?.replace(
                                        R.id.shareg_main_container, Splash.getInstance(1)
                                    )?.commit()
                            } else {
                                try {
                                    val p = Properties()
                                    val p1 = Properties()
                                    p1["Build Type"] = "production"
                                    p1["Version"] = ShareGApplication.version_2
                                    p1["User_key"] = ShareGApplication.uniqueID
                                    p1["provider"] = providerName
                                    p1["giant"] = amount
                                    p1["unStakeId"] = unStakeId
                                    p1["reason"] = e.message()
                                    p["Event Properties"] = p1
                                    p["Event Description"] = "UnStake request Cancel Failed"
                                    p["Screen Name"] = "Earn Rewards"
                                    UserInterface.addSegmentScreenProperties(
                                        "UnStake request Cancel Failed",
                                        p
                                    )
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                                UserInterface.showToast(context, e.message())
                            }
                        } else {
                            UserInterface.showToast(context, "Some error occurred.")
                        }
                    }
                })
        )
    }

    /**
     * Reacts to credit updates by reloading the pools and balance, finding the selected pool again
     * by poolId, and redrawing the tab. Only the first callback does anything here.
     */
    private val creditsUpdateListener: CreditsUpdateListener = object : CreditsUpdateListener {
        override fun onCreditsUpdated() {
            // Runs on the UI thread because setProviderTab changes views. With no activity
            // attached, nothing happens.
            activity?.runOnUiThread {
                try {
                    // The check uses the list held before the reload, so a fragment that started
                    // with no pools ignores every update.
                    if (providersList.isNotEmpty()) {
                        providersList = ShareGApplication.getProviderPools() ?: emptyList()
                        walletBalance = ShareGApplication.getEarnPageBalance()
                        val selectedPoolId = selectedProvider?.poolId
                        // Compares each new pool's component6() case-insensitively with the old
                        // poolId. If none matches, selectedProvider becomes null and the tab falls
                        // back to an empty name and logo.
                        selectedProvider  = providersList.stream()
                            .filter { pool: ProviderPool -> pool.component6().equals(selectedPoolId, ignoreCase = true) }.findAny()
                            .orElse(null)
                        setProviderTab(selectedProvider)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }

        override fun onCreditsAPILoading() {
        }

        override fun onRewardsUpdatedPopup(isVisible: Boolean, rewards: Double) {
        }
    }

    /**
     * Opens the provider picker. Tapping a row sets selectedProvider at once, Done dismisses and
     * redraws the tab, and Close restores the provider held when the popup opened. Errors while
     * building it are printed and no popup appears.
     */
    private fun showProviderListDialog() {
        try {
            val dialog = Dialog(requireContext(), R.style.CustomDialog)
            val popupBinding = LteProviderPopupBinding.inflate(LayoutInflater.from(context))
            dialog.setContentView(popupBinding.root)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Not cancelable, so Done or Close is the only way out, and the restore on Close
            // always gets a chance to run.
            dialog.setCancelable(false)

            // Get parent layout height
            val parentHeight = binding?.mainLay?.height ?: 500

            // Adjust popup height dynamically (half of parent)
            val layoutParams = popupBinding.popupView.layoutParams
            // Half the parent layout's height: a 1200 px layout gives a 600 px popup; with no
            // binding, the 500 fallback gives 250.
            layoutParams.height = parentHeight / 2
            popupBinding.popupView.layoutParams = layoutParams

            // listener to keep track of selected provider details
            val selectedProviderDetails = AtomicReference<ProviderDetails>()
            val providerSelectListener: LTEProviderSelectListener =
                object : LTEProviderSelectListener {
                    override fun onProviderSelected(providerDetails: ProviderDetails) {
                        // save selected provider object for later use
                        selectedProviderDetails.set(providerDetails)
                    }
                }

            // ✅ Handle Done button click
            popupBinding.btnDone.setOnClickListener {
                dialog.dismiss()
                // The adapter callback has already stored the selection, so Done only dismisses
                // and redraws the tab.
                setProviderTab(selectedProvider)
            }

            // Captured before any row tap, so Close can undo the adapter's immediate assignment.
            val previousProvider = selectedProvider
            // ✅ Handle Close button
            popupBinding.ivClose.setOnClickListener {
                selectedProvider = previousProvider
                dialog.dismiss()
            }
            // The adapter receives the current pool list, a callback that assigns
            // selectedProvider, and the current poolId. With no context there is no adapter and
            // the list stays empty.
            val availableProviderAdapter = context?.let { context2 ->
                EarnProviderAdapter(
                    providersList,
                    { provider -> selectedProvider = provider },
                    context2,
                    selectedProvider?.poolId
                )
            }
            /// RECYCLER VIEW
            popupBinding.countryListView.layoutManager = LinearLayoutManager(activity)

            // below line is to add divider line between each list item.
            val dividerItemDecoration = DividerItemDecoration(
                popupBinding.countryListView.context,
                DividerItemDecoration.VERTICAL
            )

            //  below line is to set divider drawable.
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.horizontal_divider
            )?.let { dividerItemDecoration.setDrawable(it) }
            popupBinding.countryListView.addItemDecoration(dividerItemDecoration)
            popupBinding.countryListView.adapter = availableProviderAdapter

            dialog.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    /**
     * Builds pagination only when the fragment is attached and the presenter and stake list exist.
     * Otherwise noPaginate stays null and every paginate call below does nothing.
     */
    private fun setupPagination() {
        if (activity == null) return
        if (binding?.recyclerViewStake != null && stakeHistoryPresenter != null) {
            // The presenter is the load-more listener. The threshold of 3 sets how close to the
            // end of the list the next page is requested.
            noPaginate = NoPaginate.with(binding?.recyclerViewStake!!)
                .setOnLoadMoreListener(stakeHistoryPresenter!!)
                .setLoadingTriggerThreshold(3)
                .setCustomLoadingItem(object : LoadingItem {
                    override fun onCreateViewHolder(
                        parent: ViewGroup,
                        viewType: Int
                    ): RecyclerView.ViewHolder {
                        // Each new loading row replaces mShimmerViewContainer, so only the latest
                        // one is controlled afterwards.
                        val itemView: View = LayoutInflater.from(parent.context)
                            .inflate(R.layout.placeholder_lv_pagination, parent, false)
                        mShimmerViewContainer =
                            itemView.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)
                        mShimmerViewContainer?.startShimmer()
                        return object : RecyclerView.ViewHolder(itemView) {
                        }
                    }

                    override fun onBindViewHolder(
                        viewHolder: RecyclerView.ViewHolder,
                        position: Int
                    ) {
                    }
                })
                .setCustomErrorItem(object : ErrorItem {
                    override fun onCreateViewHolder(
                        parent: ViewGroup,
                        viewType: Int
                    ): RecyclerView.ViewHolder {
                        // Inflated from the fragment context; this layout supplies the message and
                        // repeat button looked up on bind.
                        val errorBinding = PaginationErrorBinding.inflate(
                            LayoutInflater.from(
                                context
                            ), parent, false
                        )
                        return object : RecyclerView.ViewHolder(errorBinding.root) {
                        }
                    }

                    override fun onBindViewHolder(
                        holder: RecyclerView.ViewHolder,
                        position: Int,
                        onRepeatListener: OnRepeatListener
                    ) {
                        // On bind, the message view is stored and given the current errorMsg. The
                        // repeat button hands the retry back to the pagination library.
                        val repeatButton = holder.itemView.findViewById<Button>(R.id.btnRepeat)
                        errorTextMsg = holder.itemView.findViewById<TextView>(R.id.error_msg)
                        errorTextMsg?.text = errorMsg
                        repeatButton.setOnClickListener { onRepeatListener.onClickRepeat() }
                    }
                })
                .build()
        }
    }

    /**
     * Shows the pending-list loader and fetches the pending withdrawal queue. On success it
     * replaces the adapter's rows; any failure hides the list behind the no-history message.
     * Called on view creation and after each successful withdrawal or cancel.
     */
    private fun unStakeQueues() {
        try {
            showUnStakeLoader(true)
            CompositeDisposable().add(
                MyRetrofitBuilder.getApiService().unStakeQueues(
                    ShareGApplication.getShareGAuthorizedHeaders()
                ).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableSingleObserver<UnStakeHistory>() {
                        override fun onSuccess(unStakeHistory: UnStakeHistory) {
                            // The loader goes off first because that makes the list visible, and
                            // showUnStakeNoData may then hide it again. Reversing the order would
                            // lose the empty state.
                            showUnStakeLoader(false)
                            try {
                                // The list is cleared before the new rows are set. A null data
                                // list is replaced by an empty one.
                                adapterUnStake?.update(emptyList())
                                adapterUnStake?.update(unStakeHistory.data ?: emptyList())
                                showUnStakeNoData((unStakeHistory.data?.isEmpty() == true))
                            } catch (ex: Exception) {
                                Log.e(TAG, "onSuccess: $ex")
                                ex.printStackTrace()
                            }
                        }

                        override fun onError(e: Throwable) {
                            showUnStakeLoader(false)
                            showUnStakeNoData(true)
                            if (e is HttpException) {
                                // Same 401/402 route to Splash.getInstance(1) as the requests
                                // above.
                                if (e.code() == 401 || e.code() == 402) {
                                    (activity!!.application as ShareGApplication).childFragmentManager?.beginTransaction()
                                        ?.replace(
                                            R.id.shareg_main_container, Splash.getInstance(1)
                                        )?.commit()
                                } else {
                                    UserInterface.showToast(context, e.message())
                                }
                            } else {
                                UserInterface.showToast(context, "Some error occurred.")
                            }
                        }
                    })
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * true shows and animates the shimmer and hides the list; false reverses both, leaving the
     * list visible.
     */
    fun showUnStakeLoader(showLoader: Boolean) {
        when (showLoader) {
            true -> {
                binding?.shimmerUnStake?.visible()
                binding?.shimmerUnStake?.startShimmer()
                binding?.recyclerViewUnStake?.gone()
            }

            else -> {
                binding?.shimmerUnStake?.gone()
                binding?.shimmerUnStake?.stopShimmer()
                binding?.recyclerViewUnStake?.visible()
            }
        }
    }

    /**
     * Toggles between the pending list and the no-history text, so exactly one of the two is
     * visible after each call.
     */
    fun showUnStakeNoData(showEmptyMessage: Boolean) {
        when (showEmptyMessage) {
            true -> {
                binding?.recyclerViewUnStake?.gone()
                binding?.tvNoUnStakeHistory?.visible()
            }

            else -> {
                binding?.recyclerViewUnStake?.visible()
                binding?.tvNoUnStakeHistory?.gone()
            }
        }
    }

    /**
     * A null page is ignored and null rows are dropped before appending: [a, null, b] adds a and
     * b.
     */
    override fun addItems(items: ArrayList<StakeHistory.Data?>?) {
        if (items != null) {
            adapter?.addItems(ArrayList(items.filterNotNull()))
        }
    }

    /**
     * Reached through the StakeHistoryView interface. It routes to Splash.getInstance(1), like the
     * 401/402 branches.
     */
    override fun sessionExpired() {
        (activity!!.application as ShareGApplication).childFragmentManager?.beginTransaction()
            ?.replace(R.id.shareg_main_container, Splash.getInstance(1))
            ?.commit()
    }

    /**
     * A null error keeps the stored errorMsg but still clears the visible row's text. A non-null
     * error updates both.
     */
    override fun setErrorMsg(error: String?) {
        error?.also { errorMsg = it }
        errorTextMsg?.text = error
    }

    /**
     * Forwards the flag to NoPaginate, then starts or stops the latest loading row's shimmer to
     * match.
     */
    override fun showPaginateLoading(isPaginateLoading: Boolean) {
        noPaginate?.showLoading(isPaginateLoading)
        if (isPaginateLoading) {
            mShimmerViewContainer?.visible()
            mShimmerViewContainer?.startShimmer()
        } else {
            mShimmerViewContainer?.stopShimmer()
            mShimmerViewContainer?.gone()
        }
    }

    /**
     * Shows or hides the error row, which binds with the current errorMsg.
     */
    override fun showPaginateError(isPaginateError: Boolean) {
        noPaginate?.showError(isPaginateError)
    }

    /**
     * Tells NoPaginate to stop or resume asking for pages.
     */
    override fun setPaginateNoMoreData(isNoMoreItems: Boolean) {
        noPaginate?.setNoMoreItems(isNoMoreItems)
    }

    /**
     * Pagination is unbound while the list still exists. The binding is then dropped, so later
     * callbacks find null and do nothing.
     */
    override fun onDestroyView() {
        noPaginate?.unbind()
        super.onDestroyView()
        _binding = null
    }
}
