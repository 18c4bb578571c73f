/*
 * Shows the user's active subscription plans. Once the view exists, it wires the back and retry
 * buttons and fetches plan data using the shared authorized headers, with a shimmer placeholder
 * running during the request. The request runs on a new thread, and the result comes back on the
 * main thread. A non-empty list of active plans fills the RecyclerView; an empty list shows the
 * no-history text. HTTP 401 or 402 swaps the main container for a Splash fragment, and any other
 * failure shows the connection-error view, which the retry tab reloads. Two listener objects given
 * to the adapter open the subscription page or record an analytics event.
 */
package co.quadano.sdk.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.adapters.MySubscriptionAdapter
import co.quadano.sdk.pojo.MyPlan
import co.quadano.sdk.pojo.MyPlansActiveAndOther
import co.quadano.sdk.retrofit.MyRetrofitBuilder
import co.quadano.sdk.utils.PlanProTipClickListener
import co.quadano.sdk.utils.SubscriptionListener
import co.quadano.sdk.utils.UserInterface

import com.facebook.shimmer.ShimmerFrameLayout
import com.segment.analytics.Properties

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

class MyPurchasesFragment : Fragment() {
    //UI Components
    private var ivBack: ImageView? = null
    /**
     * Each view reference stays null until initComponents runs, so every use goes through a safe
     * call.
     */
    private var mySubscriptionList: RecyclerView? = null
    private var mySubscriptionShimmerViewContainer: ShimmerFrameLayout? = null
    private var tvNoTransactionHistory: TextView? = null
    private var retryTab: LinearLayout? = null
    private var connectionError: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    /**
     * Inflates without attaching, because the fragment manager adds the returned view to the
     * container itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_my_purchases, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after inflation, so every findViewById lookup below can find its view.
        initComponents(view)
    }

    /**
     * Looks up the views, attaches the click listeners and then starts the first load, so opening
     * the screen always fetches data.
     */
    private fun initComponents(view: View) {
        mySubscriptionList = view.findViewById(R.id.mySubscriptionList)
        tvNoTransactionHistory = view.findViewById(R.id.tvNoTransactionHistory)
        retryTab = view.findViewById(R.id.retry_tab)
        connectionError = view.findViewById(R.id.connection_error)
        ivBack = view.findViewById(R.id.ivBack)
        mySubscriptionShimmerViewContainer = view.findViewById(R.id.mySubscriptionShimmerViewContainer)
        ivBack?.setOnClickListener {
            // Hands off to the host activity's back handling and does nothing while the fragment
            // is detached.
            activity?.onBackPressed()
        }
        retryTab?.setOnClickListener {
            // Retry repeats the full load, which resets every status view before it sends a new
            // request.
            updateSubscriptionPlan()
        }
        updateSubscriptionPlan()
    }

    /**
     * Puts the screen into its loading state (shimmer shown and running, empty text and error
     * hidden) before the request starts, so a repeat call never shows leftover status views.
     */
    fun updateSubscriptionPlan() {
        try {
            mySubscriptionShimmerViewContainer?.visibility = View.VISIBLE
            tvNoTransactionHistory?.visibility = View.GONE
            connectionError?.visibility = View.GONE
            mySubscriptionShimmerViewContainer?.startShimmer()
            // Each call creates its own CompositeDisposable holding only this one subscription.
            // subscribeOn moves the network call off the main thread, and observeOn brings the
            // callbacks back to it so they can touch views.
            CompositeDisposable().add(
                MyRetrofitBuilder.apiService.getMyPlanData(
                    ShareGApplication.shareGAuthorizedHeaders
                )
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : DisposableSingleObserver<MyPlansActiveAndOther>() {
                        override fun onSuccess(response: MyPlansActiveAndOther) {
                            try {
                                mySubscriptionShimmerViewContainer?.stopShimmer()
                                mySubscriptionShimmerViewContainer?.visibility = View.GONE
                                // Only index 0 is stored in ShareGApplication.activePlan. With two
                                // active plans, both are listed, but the first one becomes the
                                // stored active plan.
                                if (response.activePlans.size > 0) {
                                    ShareGApplication.activePlan = response.activePlans[0]
                                    val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(activity)
                                    mySubscriptionList?.layoutManager = layoutManager
                                    var mySubscriptionsAdapter: MySubscriptionAdapter? = null
                                    // The adapter needs an activity. If the fragment is detached,
                                    // the adapter stays null and the list shows nothing.
                                    activity?.let {
                                        mySubscriptionsAdapter = MySubscriptionAdapter(it, response.activePlans, subscriptionListener,planProTipClickListener)
                                    }
                                    mySubscriptionList?.adapter = mySubscriptionsAdapter
                                } else {
                                    // The shimmer is already hidden at this point, so an empty
                                    // plan list leaves only the no-history text visible.
                                    tvNoTransactionHistory?.visibility = View.VISIBLE
                                }

                            } catch (e: Exception) {
                                // Any exception while binding the result is printed and swallowed,
                                // so the screen stays as it was at the point of failure.
                                e.printStackTrace()
                            }
                        }

                        override fun onError(e: Throwable) {
                            if (e is HttpException) {
                                val exception: HttpException = e
                                // For 401 or 402, the app's child fragment manager replaces the
                                // main container with Splash.getInstance(1). The safe cast means
                                // nothing happens if the application is not a ShareGApplication.
                                // The early return skips the error views, since this screen is
                                // being replaced.
                                if (e.code() == 401 || e.code() == 402) {
                                    (activity?.application as? ShareGApplication)?.childFragmentManager?.beginTransaction()
                                        ?.replace(
                                            R.id.shareg_main_container,
                                            Splash.getInstance(1)
                                        )?.commit()
                                    return
                                }
                                mySubscriptionShimmerViewContainer?.stopShimmer()
                                mySubscriptionShimmerViewContainer?.visibility = View.GONE
                                connectionError?.visibility = View.VISIBLE
                                // Shows the HTTP reason phrase from the response as a toast, next
                                // to the connection-error view.
                                UserInterface.showToast(context, exception.message())
                            }else{
                                // Errors without an HTTP status, such as I/O failures, show the
                                // connection-error view with no toast.
                                mySubscriptionShimmerViewContainer?.stopShimmer()
                                mySubscriptionShimmerViewContainer?.visibility = View.GONE
                                connectionError?.visibility = View.VISIBLE
                            }
                        }
                    })
            )
        } catch (e: Exception) {
            // Catches exceptions raised while the request is being built or subscribed, not errors
            // delivered later through onError.
            e.printStackTrace()
        }
    }

    /**
     * Called by the adapter for a plan row. It adds a MySubscriptionFragment to wallet_frame under
     * the back-stack name "wallet", so back returns here. The chosen MyPlan is not passed on, and
     * commitAllowingStateLoss avoids an exception if state has already been saved.
     */
    private var subscriptionListener: SubscriptionListener = object : SubscriptionListener {
        override fun onLoadSubscriptionPage(myPlan: MyPlan) {
            try {
                (activity?.application as ShareGApplication).childFragmentManager?.beginTransaction()?.add(R.id.wallet_frame, MySubscriptionFragment.newInstance(null))?.addToBackStack("wallet")?.commitAllowingStateLoss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds two Properties maps: build type, version and user key go inside "Event Properties",
     * which sits next to the description and screen name. The result is sent as screen properties
     * under "Clicked Share Button".
     */
    private var planProTipClickListener : PlanProTipClickListener = object : PlanProTipClickListener{
        override fun onClickedProTip() {
            try {
                val segmentProperties = Properties()
                val segmentEventProperties = Properties()
                segmentEventProperties.put("Build Type", "production")
                segmentEventProperties.put("Version", ShareGApplication.version)
                segmentEventProperties.put("User_key", ShareGApplication.uniqueID)
                segmentProperties.put("Event Properties", segmentEventProperties)
                segmentProperties.put("Event Description", "Clicked Share Button")
                segmentProperties.put("Screen Name","My Subscription")
                UserInterface.addSegmentScreenProperties("Clicked Share Button", segmentProperties)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            MyPurchasesFragment().apply {
                // The arguments Bundle is empty, so onCreate has nothing to read from it.
                arguments = Bundle().apply {

                }
            }
    }
}
