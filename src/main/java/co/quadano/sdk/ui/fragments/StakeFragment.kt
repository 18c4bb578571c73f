/*
 * Lets the user stake GIANT tokens on a provider pool and shows a paged history of past stakes.
 * The provider list and wallet balance come from the constructor or from ShareGApplication, and a
 * credits listener refreshes them while the screen is alive. onViewCreated wires the views, builds
 * the StakeHistoryPresenter and then the NoPaginate pager, because setupPagination needs the
 * presenter. Typing an amount enables Confirm only for values in range; Confirm opens a
 * confirmation dialog, and its callback posts the stake through stakeTokenBalance. The presenter
 * reports back through the StakeHistoryView overrides at the bottom, which drive the adapter, the
 * pager's loading and error rows, and session expiry.
 */
package co.quadano.sdk.ui.fragments

import android.app.Activity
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
import co.quadano.sdk.databinding.FragmentStakeBinding
import co.quadano.sdk.databinding.LteProviderPopupBinding
import co.quadano.sdk.databinding.PaginationLoadMoreBinding
import co.quadano.sdk.pojo.ProviderPoolReward
import co.quadano.sdk.pojo.StakeHistory
import co.quadano.sdk.presenters.StakeHistoryPresenter
import co.quadano.sdk.retrofit.MyRetrofitBuilder
import co.quadano.sdk.utils.APIResponse
import co.quadano.sdk.utils.CreditsUpdateListener
import co.quadano.sdk.utils.KeyboardHelper
import co.quadano.sdk.utils.LTEProviderSelectListener
import co.quadano.sdk.utils.ProviderDetails
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.gone
import co.quadano.sdk.utils.listeners.StakeReceiptListener
import co.quadano.sdk.utils.visible
import co.quadano.sdk.views.StakeHistoryView

import com.facebook.shimmer.ShimmerFrameLayout
import com.segment.analytics.Properties

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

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
 * Both constructor values are vars because onCreditsUpdated replaces them with the latest
 * application-wide values.
 */
class StakeFragment(
    private var providersList: List<ProviderPoolReward.ProviderPool>,
    private var walletBalance: Double
) : Fragment(), StakeHistoryView {

    /**
     * Android rebuilds fragments through a no-argument constructor, so on that path the pools and
     * balance are read from ShareGApplication. An unset pool list becomes an empty list, which
     * leaves no provider selected.
     */
    constructor() : this(
        ShareGApplication.providerPools ?: emptyList(),
        ShareGApplication.earnPageBalance
    )

    val TAG = this::class.java.name
    private var _binding: FragmentStakeBinding? = null
    /**
     * Null before onCreateView and after onDestroyView, so every view access below goes through
     * safe calls and does nothing when the view is gone.
     */
    private val binding get() = _binding
    var adapter: StakeAdapter? = null
    var noPaginate: NoPaginate? = null
    private var mShimmerViewContainer: ShimmerFrameLayout? = null
    private var errorTextMsg: TextView? = null
    private var errorView: LinearLayout? = null
    private var loadMoreView: LinearLayout? = null
    /**
     * Shown in the pager's error row. The value "loadMore", in any letter case, is a marker that
     * switches that row to its load-more view instead of showing text.
     */
    private var errorMsg: String = "Please check your connection and try later"
    var stakeHistoryPresenter: StakeHistoryPresenter? = null
    /**
     * Set to the first pool in onViewCreated and changed by the provider dialog. Its poolId and
     * providerName are what Confirm sends.
     */
    private var selectedProvider: ProviderPoolReward.ProviderPool? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentStakeBinding.inflate(inflater, container, false)
        return _binding?.root
    }

    /**
     * The presenter must be created before setupPagination runs at the end, because
     * setupPagination returns without building a pager while stakeHistoryPresenter is null.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With an empty list nothing is selected and the tab keeps its layout defaults. A later
        // Confirm then sends an empty pool id, which stakeTokenBalance rejects before any request.
        if (providersList.isNotEmpty()) {
            selectedProvider = providersList[0]
            setProviderTab(selectedProvider)
        }

        // The matching removal is in onDestroy, so updates keep arriving after the view is
        // destroyed. The handler copes with that because every binding access is null-safe.
        ShareGApplication.setCreditsUpdateListeners(creditsUpdateListener)

        binding?.ivBack?.setOnClickListener({
            activity?.onBackPressed()
        })

        // The adapter stays null if the fragment has no context. Then addItems and the post-stake
        // refresh do nothing.
        adapter = context?.let { StakeAdapter(it, stakeReceiptListener) }
        binding?.recyclerViewStake?.adapter = adapter

        binding?.providerTab?.setOnClickListener({
            showProviderListDialog()
        })

        binding?.ivStakeInfo?.setOnClickListener({
            UserInterface.showInfoDialog(requireContext(), ShareGApplication.stakeInfo)
        })

        // The presenter gets this fragment as its StakeHistoryView, along with the list and its
        // empty-state text view.
        if (binding?.recyclerViewStake != null && binding?.tvNoData != null) {
            stakeHistoryPresenter =
                StakeHistoryPresenter(
                    this,
                    activity,
                    binding?.recyclerViewStake!!,
                    binding?.tvNoData!!,
                    "Staked"
                )
        }

        val edtAmount = binding?.edtTxtGiant

        // The most the user may stake is the balance minus 0.1. For example, a balance of 5 gives
        // a cap of about 4.9, and a balance of 0.05 gives a negative cap, so the hint shows 0.00.
        if (walletBalance.minus(0.1) < 0) {
            edtAmount?.hint = "Max 0.00 GIANT"
        } else {
            edtAmount?.hint = "Max ${walletBalance.minus(0.1)} GIANT"
        }

        binding?.tvConfirm?.setOnClickListener {
            try {
                KeyboardHelper.hideKeyboard(activity as Activity)
                val amt = binding?.edtTxtGiant?.text?.toString()?.toDouble() ?: 0.00
                onShowAlertConfirm(
                    context, selectedProvider?.poolId ?: "",
                    selectedProvider?.providerName ?: "", amt
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Confirm starts disabled and is only enabled by the watcher below.
        disableConfirmButton()
        binding?.edtTxtGiant?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Disabling comes first so that every edit starts from the disabled state. For a valid
            // amount, between ShareGApplication.minStakeAmount and the balance minus 0.1, the
            // button is enabled again. Text that does not parse, such as a lone ".", throws and
            // leaves Confirm disabled. With a balance of 10, the value 9.95 is above the 9.9 cap
            // and keeps it disabled.
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    disableConfirmButton()
                    if (text.toString().isNotEmpty() && text.toString().toDouble() >= ShareGApplication.minStakeAmount && text.toString()
                            .toDouble() <= walletBalance.minus(0.1)
                    ) {
                        enableConfirmButton()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        setupPagination()
    }

    /**
     * Unregisters the listener added in onViewCreated, so ShareGApplication stops calling into
     * this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        ShareGApplication.removeCreditsUpdateListeners(creditsUpdateListener)
    }

    private val creditsUpdateListener = object : CreditsUpdateListener {
        override fun onCreditsAPILoading() {
            // not used
        }

        // Runs on the UI thread because it changes the amount hint, and it does nothing when the
        // fragment has no activity.
        override fun onCreditsUpdated() {
            activity?.runOnUiThread {
                try {
                    // The refresh only happens if the current list is non-empty, so a fragment
                    // that opened with no pools keeps its empty list.
                    if (providersList.isNotEmpty()) {
                        providersList = ShareGApplication.providerPools ?: emptyList()
                        walletBalance = ShareGApplication.earnPageBalance
                        var preSelId = selectedProvider?.poolId
                        // The selection is matched again in the fresh list. Each pool's sixth
                        // component is compared with the old poolId, ignoring case. If no pool
                        // matches, selectedProvider becomes null. The tab is not redrawn here.
                        selectedProvider = providersList.stream()
                            .filter { poolD -> poolD.component6().equals(preSelId, true) }
                            .findAny().orElse(null)
                        if (walletBalance.minus(0.1) < 0) {
                            binding?.edtTxtGiant?.hint = "Max 0.00 GIANT"
                        } else {
                            binding?.edtTxtGiant?.hint = "Max ${walletBalance.minus(0.1)} GIANT"
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onRewardsUpdatedPopup(isVisible: Boolean, rewards: Double) {
            // not used
        }
    }

    /**
     * A null provider sends empty strings to the logo decoder and to the name shortener. The tab
     * shows the result of UserInterface.getFirstWord, or empty text when that returns null.
     */
    private fun setProviderTab(selectedProvider: ProviderPoolReward.ProviderPool?) {
        binding?.ivProviderLogo?.setImageBitmap(
            UserInterface.convertBase64ToBitmap(
                selectedProvider?.logo ?: ""
            )
        )
        binding?.tvProviderName?.text =
            UserInterface.getFirstWord(selectedProvider?.providerName ?: "") ?: ""
    }

    /**
     * Passed to StakeAdapter; row detail callbacks are accepted and ignored in this fragment.
     */
    private val stakeReceiptListener = object : StakeReceiptListener {

        override fun onDisplayTransactionDetails(data: StakeHistory.Data, pos: Int) {
        }
    }

    /**
     * Must only run while the fragment is attached, because requireContext throws otherwise. The
     * green stroke and text mark the enabled state.
     */
    fun enableConfirmButton() {
        val btnConfirm = binding?.tvConfirm
        btnConfirm?.setBackgroundResource(R.drawable.button_rect_stroke_green2)
        btnConfirm?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.app_green
            )
        )
        btnConfirm?.isEnabled = true
    }

    /**
     * Also needs an attached fragment. The gray look matches isEnabled being false, which also
     * blocks the confirm click listener.
     */
    fun disableConfirmButton() {
        val btnConfirm = binding?.tvConfirm
        btnConfirm?.setBackgroundResource(R.drawable.button_rect_stroke_gray)
        btnConfirm?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.color_lite_gray
            )
        )
        btnConfirm?.isEnabled = false
    }

    /**
     * Builds a JSON body and posts it with the shared authorized headers. The result is handled on
     * the main thread, so its callbacks can touch views and dialogs.
     */
    private fun stakeTokenBalance(
        context: Context?, poolId: String, providerName: String,
        amount: Double
    ) {
        val params = JSONObject()
        try {
            // The pool id must be numeric. A non-numeric or empty id throws NumberFormatException,
            // and the method returns before any request is sent.
            params.put("poolId", poolId.toInt())
            params.put("providerName", providerName)
            params.put("amount", amount)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            return
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val body = params.toString().toRequestBody(
            "application/json; charset=utf-8".toMediaTypeOrNull()
        )

        val disposable = CompositeDisposable()
        // Every path below, success or error, calls hideProgress(context) first, with the same
        // context passed in here.
        UserInterface.showProgress("Loading...", context)

        disposable.add(
            MyRetrofitBuilder.getApiService()
                .stakeTokenBalance(body, ShareGApplication.shareGAuthorizedHeaders)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<APIResponse>() {
                    override fun onSuccess(response: APIResponse) {
                        UserInterface.hideProgress(context)
                        try {
                            // A response with a false status still arrives in onSuccess. The
                            // status flag alone picks the success branch or the failure branch,
                            // and each branch sends its own analytics event.
                            if (response.status) {
                                try {
                                    val properties = Properties()
                                    val eventProperties = Properties().apply {
                                        put("Build Type", "production")
                                        put("Version", ShareGApplication.version_2)
                                        put("User_key", ShareGApplication.uniqueID)
                                        put("provider", providerName)
                                        put("giant", amount)
                                    }

                                    properties.put("Event Properties", eventProperties)
                                    properties.put("Event Description", "Stake Success")
                                    properties.put("Screen Name", "Earn Rewards")
                                    UserInterface.addSegmentScreenProperties(
                                        "Stake Success",
                                        properties
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                //refresh the stake rewards and fetch the latest
                                try {
                                    // Clearing the field fires the text watcher, which disables
                                    // Confirm again.
                                    binding?.edtTxtGiant?.setText("")
                                    showPaginateLoading(true)
                                    // Shows the loading row at once and asks the earnings screen,
                                    // if a listener is registered, to reload totals. The history
                                    // list itself is rebuilt after the delay below.
                                    ShareGApplication.earningListener?.onRefreshEarning()

                                    val handler = Handler(Looper.getMainLooper())
                                    // After 3 seconds the history is rebuilt from the first page.
                                    // The null check tests the context passed into
                                    // stakeTokenBalance, not whether the fragment is still
                                    // attached.
                                    handler.postDelayed({
                                        if (context != null) {
                                            try {
                                                adapter?.removeAllItems()
                                                stakeHistoryPresenter?.reSetPage()
                                                // The old pager is unbound before setupPagination
                                                // creates a new one on the same RecyclerView. The
                                                // adapter is emptied and the presenter's page is
                                                // reset first, so the first load starts over.
                                                noPaginate?.unbind()
                                                setupPagination()
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        }
                                    }, 3000L) // Delay of 3 seconds (3000 milliseconds)
                                    // The success dialog opens right away with the server message,
                                    // before the delayed refresh runs.
                                    showSuccessDialog(response.message)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                try {
                                    val properties = Properties()
                                    val eventProperties = Properties().apply {
                                        put("Build Type", "production")
                                        put("Version", ShareGApplication.version_2)
                                        put("User_key", ShareGApplication.uniqueID)
                                        put("provider", providerName)
                                        put("giant", amount)
                                        put("reason", response.message)
                                    }

                                    properties.put("Event Properties", eventProperties)
                                    properties.put("Event Description", "Stake Failed")
                                    properties.put("Screen Name", "Earn Rewards")
                                    UserInterface.addSegmentScreenProperties(
                                        "Stake Failed",
                                        properties
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                // requireContext throws if the fragment is detached by the time
                                // the response arrives. The catch then skips the failure dialog.
                                try {
                                    val message = response.message
                                    val context = requireContext()
                                    UserInterface.showTransactionFailedDialog(message, context)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // HTTP errors with code 401 or 402 send the app back to the splash screen. Any
                    // other HTTP error is logged to analytics and shown as a toast, and errors
                    // that are not HTTP errors show a generic toast.
                    override fun onError(e: Throwable) {
                        UserInterface.hideProgress(context)
                        if (e is HttpException) {
                            // This is the same navigation as sessionExpired. It replaces the SDK's
                            // main container with Splash.getInstance(1) through the application's
                            // child fragment manager.
                            if (e.code() == 401 || e.code() == 402) { // Unauthorized request
                                (activity?.application as? ShareGApplication)?.childFragmentManager
                                    ?.beginTransaction()
                                    ?.replace(
                                        R.id.shareg_main_container,
                                        Splash.getInstance(1)
                                    )
                                    ?.commit()
                            } else {
                                try {
                                    val properties = Properties()
                                    val eventProperties = Properties().apply {
                                        put("Build Type", "production")
                                        put("Version", ShareGApplication.version_2)
                                        put("User_key", ShareGApplication.uniqueID)
                                        put("provider", providerName)
                                        put("giant", amount)
                                        put("reason", e.message())
                                    }

                                    properties.put("Event Properties", eventProperties)
                                    properties.put("Event Description", "Stake Failed")
                                    properties.put("Screen Name", "Earn Rewards")
                                    UserInterface.addSegmentScreenProperties(
                                        "Stake Failed",
                                        properties
                                    )
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }

                                // e.message() is the HTTP status message from retrofit's
                                // HttpException, not the response body.
                                UserInterface.showToast(context, e.message())
                            }
                        } else {
                            // Network failures and parsing errors land here, and nothing is sent
                            // to analytics for them.
                            UserInterface.showToast(context, "Some error occurred.")
                        }
                    }
                })
        )
    }

    /**
     * The amount is joined into the message with Double's default formatting, so 5 shows as 5.0.
     */
    private fun onShowAlertConfirm(
        context: Context?, poolId: String, providerName: String,
        amount: Double
    ) {
        val strTitle = activity?.resources?.getString(R.string.confirmation) ?: ""
        val strMessage: String =
            "Are you sure you want to stake " + amount + " GIANT on " +
                    "$providerName provider?"

        var cfmDialog: DialogFragment? = null

        // The lambda reads cfmDialog when it runs. By then the assignment has finished, so it can
        // dismiss the same dialog that called it before starting the stake.
        cfmDialog = AlertDialog.getInstance(
            strTitle,
            strMessage,
            "",
            "",
            false
        ) {
            cfmDialog?.dismissAllowingStateLoss()
            stakeTokenBalance(context, poolId, providerName, amount)
        }
        cfmDialog?.show(childFragmentManager, null)
    }

    /**
     * The dialog cannot be cancelled, so only the Done button closes it. Any failure while
     * building it, such as a detached fragment, is logged and no dialog is shown.
     */
    fun showSuccessDialog(msg: String) {
        try {
            val dialog = Dialog(requireActivity(), R.style.CustomDialog)
            val inflator =
                requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflator.inflate(R.layout.stripe_payment_response, null, false)
            val paymentTitle = view.findViewById<TextView>(R.id.payment_title)
            val statusIcon = view.findViewById<ImageView>(R.id.status_icon)
            val statusBG = view.findViewById<LinearLayout>(R.id.status_bg)
            val done = view.findViewById<Button>(R.id.done)
            dialog.setContentView(view)
            dialog.setCancelable(false)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            var icon_image: AnimatedVectorDrawable
            icon_image = resources.getDrawable(
                R.drawable.animated_check,
                null
            ) as AnimatedVectorDrawable
            statusIcon.setImageDrawable(icon_image)
            icon_image.start()
            paymentTitle.text = msg
            statusBG.background = resources.getDrawable(
                R.drawable.circle_green_bg,
                null
            )
            done.setOnClickListener({
                dialog.dismiss()
            })
            dialog.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the pools in a popup. The popup cannot be cancelled, so only Done or Close closes it.
     */
    private fun showProviderListDialog() {
        try {
            val dialog = Dialog(requireContext(), R.style.CustomDialog)
            val binding = LteProviderPopupBinding.inflate(LayoutInflater.from(getContext()))
            dialog.setContentView(binding.root)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCancelable(false)
            val views = binding
            // The popup is half the main layout's height. For example, a 1600 px layout gives an
            // 800 px popup. A null binding uses 500, giving 250, and an unmeasured layout with
            // height 0 gives 0.
            val mainHeight = this.binding?.mainLay?.height ?: 500
            val layoutParams = views?.popupView!!.layoutParams
            layoutParams.height = mainHeight / 2
            views?.popupView!!.layoutParams = layoutParams

            val selectedProvider = AtomicReference<ProviderDetails>()
            var providerListener = object : LTEProviderSelectListener {
                override fun onProviderSelected(providerDetails: ProviderDetails) {
                    selectedProvider.set(providerDetails)
                }
            }

            binding.btnDone.setOnClickListener({
                dialog.dismiss()
                // An adapter click updates the selection as soon as it happens. Close puts back
                // the provider that was selected when the dialog opened, so it matches the tab.
                // Done redraws the tab from the fragment-level field.
                setProviderTab(this.selectedProvider)
            })

            // Captured when the dialog opens, so Close can undo any selection made through the
            // adapter callback.
            val previousProvider = this.selectedProvider
            binding.ivClose.setOnClickListener({
                this.selectedProvider = previousProvider
                dialog.dismiss()
            })

            // load provider list
            var adapter = context?.let {
                // Each row click writes straight into the fragment's selectedProvider. The current
                // poolId is also passed to the adapter.
                EarnProviderAdapter(
                    providersList,
                    { provider -> this@StakeFragment.selectedProvider = provider },
                    it,
                    this@StakeFragment.selectedProvider?.poolId
                )
            }
            val layoutManager = LinearLayoutManager(activity)
            binding.countryListView.layoutManager = layoutManager
            binding.countryListView.addItemDecoration(
                DividerItemDecoration(
                    binding.countryListView.context,
                    DividerItemDecoration.VERTICAL
                ).apply {
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.horizontal_divider
                    )?.let { this.setDrawable(it) }
                }
            )
            binding.countryListView.adapter = adapter
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the pager on the stake RecyclerView, with the presenter as the load-more listener.
     * Loading starts when 3 items remain below the visible ones. It returns quietly when there is
     * no activity, no RecyclerView or no presenter.
     */
    fun setupPagination() {
        if (activity == null) return // activity is null
        if (binding?.recyclerViewStake != null && stakeHistoryPresenter != null) {
            noPaginate = NoPaginate.with(binding!!.recyclerViewStake!!)
                .setOnLoadMoreListener(stakeHistoryPresenter!!)
                .setLoadingTriggerThreshold(3)
                .setCustomLoadingItem(object : LoadingItem {
                    override fun onCreateViewHolder(
                        parent: ViewGroup,
                        viewType: Int
                    ): RecyclerView.ViewHolder {
                        val inflater = LayoutInflater.from(parent.context)
                        val view =
                            inflater.inflate(R.layout.placeholder_lv_pagination, parent, false)
                        // Only the latest loading row's shimmer is kept, so showPaginateLoading
                        // controls the most recently created one.
                        mShimmerViewContainer =
                            view.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)
                        mShimmerViewContainer?.startShimmer()
                        return object :
                            RecyclerView.ViewHolder(view) {
                        }
                    }

                    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {}
                })
                .setCustomErrorItem(object : ErrorItem {
                    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
                        // The row's views are saved to fields when it binds, so setErrorMsg can
                        // update the visible row later.
                        val binding = PaginationLoadMoreBinding.inflate(
                            LayoutInflater.from(context), parent, false
                        )
                        return object : RecyclerView.ViewHolder(binding.root) {}
                    }

                    override fun onBindViewHolder(
                        holder: RecyclerView.ViewHolder,
                        i: Int,
                        onRepeatListener: OnRepeatListener
                    ) {
                        val button: Button? = holder.itemView.findViewById(R.id.btnRepeat)
                        errorTextMsg = holder.itemView.findViewById(R.id.error_msg)
                        loadMoreView = holder.itemView.findViewById(R.id.loadMoreView)
                        errorView = holder.itemView.findViewById(R.id.errorView)
                        // errorMsg decides the mode. The "loadMore" marker shows the load-more
                        // view, and any other value shows the error view with that text.
                        if (errorMsg.equals("loadMore", true)) {
                            errorView?.gone()
                            loadMoreView?.visible()
                        } else {
                            errorView?.visible()
                            loadMoreView?.gone()
                            errorTextMsg?.text = errorMsg
                        }
                        // The retry button and the load-more view both ask the pager to request
                        // the page again.
                        button?.setOnClickListener({
                            onRepeatListener.onClickRepeat()
                        })
                        loadMoreView?.setOnClickListener({
                            onRepeatListener.onClickRepeat()
                        })
                    }
                }).build()
        }
    }

    /**
     * Called by the presenter when the session is no longer valid. It goes to the splash screen
     * the same way a 401 or 402 does.
     */
    override fun sessionExpired() {
        (activity!!.application as ShareGApplication).childFragmentManager
            ?.beginTransaction()
            ?.replace(
                R.id.shareg_main_container,
                Splash.getInstance(1)
            )
            ?.commit()
    }

    /**
     * Null batches are ignored. Items are appended, so earlier pages stay until the post-stake
     * refresh empties the adapter.
     */
    override fun addItems(items: ArrayList<StakeHistory.Data>?) {
        if (items != null) {
            adapter?.addItems(items)
        }
    }

    override fun showPaginateError(b: Boolean) {
        noPaginate?.showError(b)
    }

    /**
     * When more data remains, the pager's error row is shown in load-more mode. The error row
     * therefore doubles as the button for the next page.
     */
    override fun setPaginateNoMoreData(b: Boolean) {
        noPaginate?.setNoMoreItems(b)
        if (!b) {
            showPaginateError(true)
            setErrorMsg("loadMore")
        }
    }

    /**
     * Besides the pager's loading row, the saved shimmer is shown and started, or stopped and
     * hidden. Until the loading row has been created at least once, only the pager is toggled.
     */
    override fun showPaginateLoading(b: Boolean) {
        noPaginate?.showLoading(b)
        if (b) {
            if (mShimmerViewContainer != null) {
                mShimmerViewContainer?.visible()
                mShimmerViewContainer?.startShimmer()
            }
        } else {
            if (mShimmerViewContainer != null) {
                mShimmerViewContainer?.stopShimmer()
                mShimmerViewContainer?.gone()
            }
        }
    }

    /**
     * A null msg keeps the stored errorMsg. The views are only updated once an error row has been
     * bound, and with a null msg they take the error branch with null text, which shows as empty.
     * Otherwise the stored value is used the next time a row binds.
     */
    override fun setErrorMsg(msg: String?) {
        if (msg != null) {
            errorMsg = msg
        }
        if (errorTextMsg != null) {
            if (msg.equals("loadMore", true)) {
                errorView?.gone()
                loadMoreView?.visible()
            } else {
                errorView?.visible()
                loadMoreView?.gone()
                errorTextMsg?.text = msg
            }
        }
    }

    /**
     * The pager is unbound while the RecyclerView still exists, and the binding is cleared last so
     * later callbacks find no views.
     */
    override fun onDestroyView() {
        noPaginate?.unbind()
        super.onDestroyView()
        _binding = null
    }
}
