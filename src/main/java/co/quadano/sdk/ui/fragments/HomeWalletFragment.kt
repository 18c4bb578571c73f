package co.quadano.sdk.ui.fragments

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.adapters.ViewPager2Adapter
import co.quadano.sdk.pojo.MyPlansActiveAndOther
import co.quadano.sdk.retrofit.MyRetrofitBuilder
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.CreditsUpdateListener
import co.quadano.sdk.utils.UserInterface

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import retrofit2.HttpException

/**
 * Hosts three tabs over a wallet balance; the balance refreshes whenever the application reports a
 * credits update.
 */
class HomeWalletFragment : Fragment() {

    private val TAG = this::class.java.simpleName

    private var tvAvailableBalance: TextView? = null
    private var ivBack: ImageView? = null
    private var ivAnnouncement: ImageView? = null

    private var whatsNew: RelativeLayout? = null

    private var tabLayout : TabLayout? = null

    var viewPager: ViewPager2? = null

    companion object {

        /**
         * Holds the most recently created or inflated instance, so other code can reach the live
         * fragment; reassigned in both newInstance and onCreateView.
         */
        var homeWalletFragment: HomeWalletFragment? = null

        /**
         * Kept statically so updateMyPurchase can reach the purchases tab from outside the pager.
         */
        var myPurchasesFragment : MyPurchasesFragment? = null


        fun newInstance(): HomeWalletFragment {
            homeWalletFragment = HomeWalletFragment()
            return homeWalletFragment as HomeWalletFragment
        }

    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.home_wallet, container, false)
        // Reassigned here as well, so an instance the system recreates without newInstance still
        // becomes the shared one.
        homeWalletFragment = this
        init(view)

        return view
    }

    private fun init(view: View) {
        try {
            tvAvailableBalance = view.findViewById(R.id.availableBalance)
            ivAnnouncement = view.findViewById(R.id.ivAnnouncement)
            whatsNew = view.findViewById(R.id.whats_new)
            tabLayout = view.findViewById(R.id.tabs)
            ivBack = view.findViewById(R.id.iv_back)
            viewPager = view.findViewById(R.id.viewPager)

            viewPager?.let {
                setupViewPager(it)
            }
            ivBack?.setOnClickListener {
                activity?.onBackPressed()
            }


            ivAnnouncement?.setOnClickListener {
                WhatsNewBottomSheetFragment().apply {
                    isCancelable = false
                    show(this@HomeWalletFragment.childFragmentManager, null)
                }
            }

            // The listener is registered before the direct call, so the balance is drawn
            // immediately and redrawn on every later update.
            ShareGApplication.setCreditsUpdateListeners(creditsUpdateListener)
            creditsUpdateListener.onCreditsUpdated()
            getActiveSubscriptionPlan()

            // The tab strip's first child is its internal LinearLayout; the dividers are only
            // applied when that holds.
            val root: View? = tabLayout?.getChildAt(0)
            if (root is LinearLayout) {
                root.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                val drawable = GradientDrawable()
                drawable.setColor(resources.getColor(R.color.light_grey_white, null))
                // A 2x1 drawable gives a thin vertical line between tabs, inset 20px top and
                // bottom by the divider padding.
                drawable.setSize(2, 1)
                root.setDividerPadding(20)
                root.dividerDrawable = drawable
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private val creditsUpdateListener = object : CreditsUpdateListener {

        override fun onCreditsAPILoading() {
        }

        override fun onRewardsUpdatedPopup(rewardsNeedToShow: Boolean, earnedMyGiantRewards: Double) {

        }

        override fun onCreditsUpdated() {
            // Updates can arrive after the fragment has been detached, in which case there is no
            // activity to post to, so the update is dropped.
            if (activity == null)
                return
            // Callers may notify from a background thread, so view and text changes are posted to
            // the UI thread.
            activity?.runOnUiThread {
                try {
                    val myGiantRewards = UserInterface.roundWithCommaTwoDecimal(
                        UserInterface.roundTwoDouble(ShareGApplication.earnRewardsDetails?.totalReward
                            ?: 0.0)
                    )
                    // Rounded to two places and then comma-formatted; for example, 1234.567 would
                    // display as "$1,234.57".
                    val totalWifiTokenBalance = UserInterface.roundWithCommaTwoDecimal(UserInterface.roundTwoDouble(ShareGApplication.availableWifiToken))

                    try {
                        // The first "$" is a literal currency sign, and the second one starts the
                        // template.
                        tvAvailableBalance?.text = "$$totalWifiTokenBalance"
                    } catch (ignore: Exception) {
                    }

                    try {
                        val individualAttributes = JSONObject()
                        // Both values are sent as the formatted strings, not as numbers.
                        individualAttributes.put("Remaining ${Constants.WIFI_TOKEN_NAME}", totalWifiTokenBalance)
                        individualAttributes.put("Remaining GIANT Rewards", myGiantRewards)
                        UserInterface.addPeopleProperties(individualAttributes)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Fetches the user's plans and stores the first active one on the application.
     */
    private fun getActiveSubscriptionPlan() {
        try {
            // The disposable is local and never cleared, so the request runs to completion even if
            // the fragment goes away.
            val disposables = CompositeDisposable()
            disposables.add(
                MyRetrofitBuilder.apiService.getMyPlanData(ShareGApplication.shareGAuthorizedHeaders)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableSingleObserver<MyPlansActiveAndOther>() {
                        override fun onSuccess(myPlansActiveAndOther: MyPlansActiveAndOther) {
                            try {
                                // Only the first active plan is stored; an empty list leaves the
                                // previous activePlan untouched.
                                if (myPlansActiveAndOther.activePlans.size > 0)
                                    ShareGApplication.activePlan = myPlansActiveAndOther.activePlans[0]
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onError(e: Throwable) {
                            if (e is HttpException) {
                                // A 401 or 402 response swaps the main container for
                                // Splash.getInstance(1) instead of showing a message.
                                if (e.code() == 401 || e.code() == 402) {
                                    // An error that arrives after the fragment has detached is
                                    // dropped.
                                    val mainActivity = (activity ?: return).application as ShareGApplication
                                    val fragment = mainActivity.childFragmentManager
                                    if (fragment != null) {
                                        val transaction = fragment.beginTransaction()
                                        transaction?.replace(R.id.shareg_main_container, Splash.getInstance(1))?.commit()
                                    }
                                } else {
                                    UserInterface.showToast(context, e.message())
                                }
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

    private fun openWebView(title: String, url: String) {
        val webViewBottomSheetFragment =
            WebViewBottomSheetFragment.newInstance(title, url)
        webViewBottomSheetFragment.isCancelable = false
        webViewBottomSheetFragment.show(childFragmentManager, null)
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    private fun setupViewPager(viewPager: ViewPager2) {
        val adapter = ViewPager2Adapter(requireActivity())

        // A new purchases fragment is created on every view inflation, which replaces the static
        // reference.
        myPurchasesFragment = MyPurchasesFragment.newInstance()
        adapter.addFragment(PrePaidPurchaseFragment(),ShareGApplication.prePaid_title)
        adapter.addFragment(SubscriptionHomeFragment(),ShareGApplication.subscription_title)
        adapter.addFragment(myPurchasesFragment!!, ShareGApplication.plan_title)
        // Swiping is disabled, so pages change only through tab taps.
        viewPager.isUserInputEnabled = false
        viewPager.adapter = adapter
        if (tabLayout != null) {
            // The tab titles are taken from the adapter in the same order the fragments were
            // added: prepaid, then subscription, then plans.
            TabLayoutMediator(
                tabLayout!!, viewPager,
                { tab, position -> tab.text = adapter.getTitle(position) }).attach()
        }
    }

    /**
     * Does nothing unless the purchases tab has been created by setupViewPager.
     */
    fun updateMyPurchase() {
        try {
            myPurchasesFragment?.let {
                if(myPurchasesFragment!=null){
                    myPurchasesFragment?.updateSubscriptionPlan()
                }
            }
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }
}
