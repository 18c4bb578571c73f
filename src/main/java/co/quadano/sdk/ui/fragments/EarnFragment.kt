/*
 * Drives the Earn tab: it shows the wallet, staked and earned balances and a paged list of
 * provider pools. The first data load waits until `onTabSelected` is called, and it first fetches
 * the wallet and stake balance. Each successful fetch builds or rebuilds the `NoPaginate` pager,
 * and the pager pulls pages through `EarningProviderPoolPresenter`, which reports back through the
 * `EarningProviderView` callbacks such as `addItems`. Balances, provider pools and two listeners
 * are shared with other screens through static fields on `ShareGApplication`. The Stake and
 * UnStake buttons are disabled when a load starts and are enabled again only once the adapter
 * holds as many providers as `ShareGApplication.lteDataSupportProvider`.
 */
package co.quadano.sdk.ui.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.adapters.MyProviderPoolAdapter
import co.quadano.sdk.databinding.FragmentEarnBinding
import co.quadano.sdk.databinding.PaginationErrorBinding
import co.quadano.sdk.pojo.ProviderPoolReward
import co.quadano.sdk.presenters.EarningProviderPoolPresenter
import co.quadano.sdk.retrofit.MyRetrofitBuilder
import co.quadano.sdk.utils.CreditsUpdateListener
import co.quadano.sdk.utils.EarnBalanceResponse
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.listeners.EarningListener
import co.quadano.sdk.utils.roundTwoDouble
import co.quadano.sdk.utils.roundWithCommaTwoDecimal
import co.quadano.sdk.utils.visible
import co.quadano.sdk.utils.gone
import co.quadano.sdk.views.EarningProviderView

import com.facebook.shimmer.ShimmerFrameLayout
import com.segment.analytics.Properties

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

import ru.alexbykov.nopaginate.callback.OnRepeatListener
import ru.alexbykov.nopaginate.item.ErrorItem
import ru.alexbykov.nopaginate.item.LoadingItem
import ru.alexbykov.nopaginate.paginate.NoPaginate

class EarnFragment : Fragment(), EarningProviderView{
    val TAG = this.javaClass.name
    private var _binding: FragmentEarnBinding? = null
    /**
     * Null from `onDestroyView` until the next `onCreateView`; every access uses `?.`, so network
     * or listener callbacks that arrive without a view do nothing to the UI.
     */
    private val binding get() = _binding
    /**
     * Stays null if either required view is missing; it then also blocks `setupPagination`,
     * because the presenter is the pager's load-more listener.
     */
    private var earningProviderPoolPresenter: EarningProviderPoolPresenter? = null
    /**
     * Null until the first successful balance fetch; `onSuccess` uses this to decide between a
     * first build and a full rebuild of the pager.
     */
    private var noPaginate: NoPaginate? = null
    private var adapter: MyProviderPoolAdapter? = null
    /**
     * Points at the text view of the most recently bound error item, so `setErrorMsg` can change a
     * message that is already on screen.
     */
    private var errorTextMsg: TextView? = null
    /**
     * Shown in the error item until the presenter passes a non-null message through `setErrorMsg`.
     */
    private var errorMsg = "Please check your connection and try later"
    /**
     * Holds the shimmer of the most recently created loading item; `showPaginateLoading` starts or
     * stops only that one.
     */
    private var mShimmerViewContainer: ShimmerFrameLayout? = null
    /**
     * Set from `earnPageBalance` on each successful fetch, and passed to the stake screens rounded
     * to two decimals.
     */
    var walletBalance: Double = 0.0

    /**
     * Guards `onTabSelected` so that only its first call fetches; because it is compared with `==
     * false`, a null value would also skip the fetch.
     */
    private var isPageLoaded: Boolean? = false
    /**
     * Stays null until every expected provider is loaded, so the stake screens opened before that
     * receive an empty list.
     */
    private var providersList: List<ProviderPoolReward.ProviderPool>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentEarnBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Meant to be called by the tab host; only the first call starts a fetch, as attempt 1.
     * Pull-to-refresh and `earningListener` do not check this flag.
     */
    fun onTabSelected() {
       try {
           if (isPageLoaded == false) {
               isPageLoaded = true
               getProviderPoolRewards(1)
           }
       }catch (e:Exception){
           e.printStackTrace()
       }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new adapter is made for each new view, so items from a previous view are not kept.
        adapter = MyProviderPoolAdapter()
        binding?.recyclerViewMyProviderPool?.setAdapter(adapter)
        // The presenter needs both views as non-null; if either is missing, pagination is never
        // set up for this view.
        if (binding?.recyclerViewMyProviderPool != null && binding?.tvNoData != null) {
            earningProviderPoolPresenter = EarningProviderPoolPresenter(
                this,
                activity,
                binding?.recyclerViewMyProviderPool!!,
                binding?.tvNoData!!
            )
        }
        // Publishes this fragment's listeners through application statics; `earningListener` is
        // cleared again in `onDestroy`.
        ShareGApplication.earningListener = earningListener
        ShareGApplication.setCreditsUpdateListeners(creditsUpdateListener)

        // The analytics event is wrapped in its own try block, so a failure there still lets the
        // bottom sheet open.
        binding?.ivEarningHistory?.setOnClickListener {
            try {
                val properties = Properties()
                val eventProperties = Properties()
                eventProperties.put("Build Type", "production")
                eventProperties.put("Version", ShareGApplication.version_2)
                eventProperties.put("User_key", ShareGApplication.uniqueID)
                properties.put("Event Properties", eventProperties)
                properties.put("Event Description", "View Earning Rewards Button Clicked")
                properties.put("Screen Name", "Earn Page")
                UserInterface.addSegmentScreenProperties(
                    "View Earning Rewards Button Clicked",
                    properties
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            openEarningDetailsBottomSheet()
        }

        binding?.btnStake?.setOnClickListener{
            try {
                val properties = Properties()
                val eventProperties = Properties()
                eventProperties.put("Build Type", "production")
                eventProperties.put("Version", ShareGApplication.version_2)
                eventProperties.put("User_key", ShareGApplication.uniqueID)
                properties.put("Event Properties", eventProperties)
                properties.put("Event Description", "Stake Button Clicked")
                properties.put("Screen Name", "Earn Page")
                UserInterface.addSegmentScreenProperties("Stake Button Clicked", properties)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            (activity?.application as ShareGApplication).childFragmentManager?.beginTransaction()?.add(
                R.id.earn_frame,
                StakeFragment(providersList ?: emptyList(), walletBalance.roundTwoDouble())
            )?.addToBackStack("Earn")?.commitAllowingStateLoss()
        }

        binding?.btnUnStake?.setOnClickListener{
            try {
                val properties = Properties()
                val eventProperties = Properties()
                eventProperties.put("Build Type", "production")
                eventProperties.put("Version", ShareGApplication.version_2)
                eventProperties.put("User_key", ShareGApplication.uniqueID)
                properties.put("Event Properties", eventProperties)
                properties.put("Event Description", "UnStake Button Clicked")
                properties.put("Screen Name", "Earn Page")
                UserInterface.addSegmentScreenProperties("UnStake Button Clicked", properties)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            (activity?.application as ShareGApplication).childFragmentManager?.beginTransaction()?.add(
                R.id.earn_frame,
                UnStakeFragment(providersList ?: emptyList(), walletBalance.roundTwoDouble())
            )?.addToBackStack("Earn")?.commitAllowingStateLoss()
        }

        // Each info icon opens a dialog with a text held on `ShareGApplication`.
        binding?.ivEarnBalanceInfo?.setOnClickListener{
            UserInterface.showInfoDialog(requireContext(), ShareGApplication.giantFreeInfo)
        }

        binding?.ivTotalStakedInfo?.setOnClickListener{
            UserInterface.showInfoDialog(requireContext(), ShareGApplication.totalStakedInfo)
        }

        binding?.ivTotalEarnedInfo?.setOnClickListener{
            UserInterface.showInfoDialog(requireContext(), ShareGApplication.totalEarnedInfo)
        }

        binding?.ivEarnInfo?.setOnClickListener{
            UserInterface.showInfoDialog(requireContext(), ShareGApplication.earnPageInfo)
        }


        try {
            // Shows the cached total reward at once, before any fetch; if the rewards details are
            // null, the text is set to null.
            binding?.tvTotalEarned?.text = ShareGApplication.earnRewardsDetails?.totalReward?.roundWithCommaTwoDecimal()
        } catch (e: Exception) {
            Log.e(TAG, "onViewCreated: $e")
            e.printStackTrace()
        }

        binding?.swipeToRefresh?.setOnRefreshListener {
            // A pull-to-refresh restarts at attempt 1; on success it also clears and reloads the
            // provider list from its first page.
            getProviderPoolRewards(1)
        }
    }

    private val earningListener = object : EarningListener {
        override fun onRefreshEarning() {
            // Disables the stake buttons at once, then fetches after 5000 ms on the main looper.
            // The fetch runs only if the fragment still has a context at that point.
            loadProgress(true)
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                try {
                    if (context != null) {
                        getProviderPoolRewards(1)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }, 5000)
        }
    }

    private val creditsUpdateListener = object : CreditsUpdateListener {
        override fun onCreditsUpdated() {
            // The callback may come from any thread, so the view updates are posted to the UI
            // thread; values are read from `ShareGApplication`, not from a response.
            activity?.runOnUiThread {
                try {
                    binding?.tvGiantValue?.text = ShareGApplication.earnPageBalance.roundWithCommaTwoDecimal()
                    binding?.tvTotalEarned?.text =
                        (ShareGApplication.earnRewardsDetails?.totalReward?.roundWithCommaTwoDecimal())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // This screen reacts to neither the rewards popup nor the credits loading state.
        override fun onRewardsUpdatedPopup(isVisible: Boolean, rewards: Double) {

        }

        override fun onCreditsAPILoading() {

        }
    }

    private fun setupPagination() {
        // The pager needs a live activity; when detached, `noPaginate` stays as it was.
        if (activity == null) {
            return
        }

        if (binding?.recyclerViewMyProviderPool != null && earningProviderPoolPresenter != null) {
            noPaginate = NoPaginate
                .with(binding?.recyclerViewMyProviderPool!!)
                .setOnLoadMoreListener(earningProviderPoolPresenter!!)
                .setLoadingTriggerThreshold(3)
                .setCustomLoadingItem(object : LoadingItem {
                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                        val v = LayoutInflater.from(parent.context)
                            .inflate(R.layout.placeholder_lv_pagination, parent, false)
                        // Each new loading item replaces the stored shimmer and starts it right
                        // away.
                        mShimmerViewContainer = v.findViewById(R.id.shimmer_view_container)
                        mShimmerViewContainer?.startShimmer()
                        return object : RecyclerView.ViewHolder(v) {}
                    }

                    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {}
                })
                .setCustomErrorItem(object : ErrorItem {
                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                        // This local `binding` hides the fragment's field; it inflates the error
                        // row from the fragment context, without attaching it to `parent`.
                        val binding = PaginationErrorBinding.inflate(LayoutInflater.from(context), parent, false)
                        val root = binding.root
                        return object : RecyclerView.ViewHolder(root) {}
                    }

                    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, onRepeatListener: OnRepeatListener) {
                        val btnRepeat = holder.itemView.findViewById<Button>(R.id.btnRepeat)
                        // The field is stored here so later error messages reach this row; the
                        // current `errorMsg` is applied at once.
                        errorTextMsg = holder.itemView.findViewById(R.id.error_msg)
                        errorTextMsg?.setText(errorMsg)
                        btnRepeat?.setOnClickListener{
                            // Hands the retry to the pager library, which asks the presenter for
                            // the failed page again.
                            onRepeatListener.onClickRepeat()
                        }

                    }

                })
                .build()
        }
    }

    /**
     * Pages are appended as they arrive, and loading counts as finished only when the adapter
     * count equals the size of `lteDataSupportProvider`. Example: with 5 expected providers, pages
     * of 3 and then 2 enable the buttons only after the second call. If the counts never match,
     * the buttons stay disabled.
     */
    override fun addItems(items: ArrayList<ProviderPoolReward.ProviderPool>?) {
        if (items != null) {
            adapter?.addItems(items)
        }
        if (adapter?.providers?.size == ShareGApplication.lteDataSupportProvider?.size) {
            loadProgress(false)
            providersList = adapter?.providers
            // Publishes the complete list for other screens, then recalculates available credits
            // from it.
            ShareGApplication.providerPools = providersList
            UserInterface.setAvailableCredits(requireActivity())
        }
    }

    override fun setErrorMsg(error: String?) {
        // A null error keeps the previous message but still shows it again.
        if (error != null) {
            this.errorMsg = error
        }
        errorTextMsg?.setText(this.errorMsg)
    }

    override fun showPaginateLoading(isPaginateLoading: Boolean) {
        // The library's loading row is toggled first; the shimmer is shown or hidden only if a
        // loading item has already been created.
        noPaginate?.showLoading(isPaginateLoading)
        if (isPaginateLoading) {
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

    override fun showPaginateError(isPaginateError: Boolean) {
        noPaginate?.showError(isPaginateError)
    }

    override fun setPaginateNoMoreData(isNoMoreItems: Boolean) {
        noPaginate?.setNoMoreItems(isNoMoreItems)
    }

    /**
     * Nothing is done here on session expiry; a 401 or 402 from the balance request is handled in
     * `getProviderPoolRewards`.
     */
    override fun sessionExpired() {

    }

    override fun onDestroyView() {
        // Unbinds the pager before the view and binding go away, so it no longer holds the old
        // `RecyclerView`.
        noPaginate?.unbind()
        super.onDestroyView()
        _binding = null
    }

    private fun openEarningDetailsBottomSheet() {
        val earningDetailsBottomSheetFragment = EarningDetailsBottomSheetFragment()
        // The sheet cannot be dismissed by Back or by an outside touch; it closes only through its
        // own controls.
        earningDetailsBottomSheetFragment.isCancelable = false
        earningDetailsBottomSheetFragment.show(
            this@EarnFragment.childFragmentManager,
            null
        )
    }

    /**
     * Sets both `isClickable` and `isEnabled` on both buttons, so true disables them and false
     * enables them.
     */
    private fun loadProgress(loading: Boolean) {
        try {
            binding?.btnUnStake?.isClickable = !loading
            binding?.btnUnStake?.isEnabled = !loading
            binding?.btnStake?.isClickable = !loading
            binding?.btnStake?.isEnabled = !loading
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        try {
            // Stops the application from calling `onRefreshEarning` on this destroyed fragment.
            ShareGApplication.earningListener = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * `recursion` is the attempt number. A failure other than 401 or 402 retries while it is at
     * most 2, so a call starting at 1 makes at most 3 requests. The buttons are disabled at the
     * start and only `addItems` enables them again, so after a final failure they stay disabled.
     */
    private fun getProviderPoolRewards(recursion: Int) {
        try {
            loadProgress(true)
            // This container is local and holds only this one request.
            val disposable = CompositeDisposable()
            disposable.add(
                MyRetrofitBuilder.apiService
                    .getWalletAndStakeBalance(ShareGApplication.shareGAuthorizedHeaders)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableSingleObserver<EarnBalanceResponse>() {
                        override fun onSuccess(providerRewardData: EarnBalanceResponse) {
                            binding?.swipeToRefresh?.isRefreshing = false
                            // The first success builds the pager. Later ones clear the adapter,
                            // reset the presenter's page, unbind the old pager and build a new
                            // one, so the list reloads from the start.
                            if (noPaginate == null) {
                                setupPagination()
                            } else {
                                adapter?.removeAllItems()
                                earningProviderPoolPresenter?.reSetPage()
                                noPaginate?.unbind()
                                setupPagination()
                            }
                            try {
                                // These static balances are what `creditsUpdateListener` and other
                                // screens read.
                                ShareGApplication.earnPageBalance = providerRewardData.earnPageBalance
                                ShareGApplication.myPageBalance = providerRewardData.myPageBalance
                                walletBalance = providerRewardData.earnPageBalance
                                binding?.tvTotalStaked?.text = providerRewardData.stakeTokenBalance.roundWithCommaTwoDecimal()
                                binding?.tvGiantValue?.text = providerRewardData.earnPageBalance.roundWithCommaTwoDecimal()
                                binding?.tvTotalEarned?.text =
                                    (ShareGApplication.earnRewardsDetails?.totalReward?.roundWithCommaTwoDecimal())
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onError(e: Throwable) {
                            binding?.swipeToRefresh?.isRefreshing = false
                            // Errors that are not HTTP errors, such as network failures, fall to
                            // the retry branch below.
                            if (e is HttpException) {
                                // Unauthorized: go back to the splash screen
                                if (e.code() == 401 || e.code() == 402) {
                                    (activity?.application as? ShareGApplication)?.getChildFragmentManager()
                                        ?.beginTransaction()?.replace(R.id.shareg_main_container, Splash.getInstance(1))
                                        ?.commit()
                                } else if (recursion <= 2) {
                                    // Each retry starts a new request with a new container, and
                                    // the stake buttons are disabled again.
                                    getProviderPoolRewards(recursion + 1)
                                }
                            } else {
                                if (recursion <= 2) {
                                    getProviderPoolRewards(recursion + 1)
                                }
                            }
                        }
                    })
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
