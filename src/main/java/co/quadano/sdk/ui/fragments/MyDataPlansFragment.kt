/*
 * Shows the user's purchased LTE data plans in a list, with Active and Expired tabs, a search box
 * and a date-range filter. The swipe-refresh listener starts lteUsageData, which fetches the
 * plans, retries on failure and hands the result to updateData. updateData orders the plans by
 * status, may open a review prompt, builds a new LTEUsageDataAdapter and re-applies whatever tab,
 * search text and date range are stored in the fragment's fields. Each search, tab, filter and
 * close handler reads those shared fields (isActive, srchIccid, startdate, enddate) and passes
 * them on to the adapter's filter, so a handler must update a field before it calls filter.
 */
package co.quadano.sdk.ui.fragments

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.icu.text.DateFormat
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.adapters.LTEUsageDataAdapter
import co.quadano.sdk.retrofit.MyRetrofitBuilder
import co.quadano.sdk.utils.CountryDetails
import co.quadano.sdk.utils.LTEPurchasedData
import co.quadano.sdk.utils.LTEUsageOptionListener
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.gone
import co.quadano.sdk.utils.visible

import com.facebook.shimmer.ShimmerFrameLayout
import com.segment.analytics.Properties

import dev.joshhalvorson.calendar_date_range_picker.calendar.CalendarPicker
import dev.joshhalvorson.calendar_date_range_picker.calendar.model.CalendarEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import java.util.stream.Collectors

import retrofit2.HttpException

/**
 * Fragment holding the plan list, its search and filter state, and the review prompt logic. The
 * constructor argument has a default, so the fragment can also be created with no arguments.
 */
class MyDataPlansFragment(private val myPageFragment: MyPageFragment = MyPageFragment()) : Fragment() {

    /**
     * Lower bound of the chosen date range. The handlers treat the range as applied only when both
     * startdate and enddate are non-null; the Clear action sets both to null.
     */
    private var startdate: Date? = null
    /**
     * Upper bound of the chosen date range, set to a late time on the last selected day so that
     * day's plans are not cut off at its midnight start.
     */
    private var enddate: Date? = null


    /**
     * Its refresh listener is the only place inside this class that starts a network load.
     */
    private var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    private var allPlanRecyclerView: RecyclerView? = null

    /**
     * Replaced with a new instance on every successful load that returns plans, so it stays null
     * until the first load delivers data. Every filter call uses ?. and does nothing before that.
     */
    private var lteUsageDataAdapter: LTEUsageDataAdapter? = null
    private var btnGetLTE: Button? = null
    private var tvNoData: TextView? = null
    private var tvNoPlan: TextView? = null

    private var tvLastRefreshDate: TextView? = null
    private var mShimmerViewContainer: ShimmerFrameLayout? = null

    /**
     * True while the Active tab is chosen, false for Expired. It outlives each reload, so
     * updateData and showFilteredData bring back the same tab after a refresh.
     */
    private var isActive = true
    /**
     * Current search text. An empty string means no search, and the handlers then use the tab or
     * date modes instead of an ICCID search.
     */
    private var srchIccid = ""
    private var mainView: RelativeLayout? = null
    private var layoutFilterMode: FrameLayout? = null

    /**
     * The six day, month and year fields store the last range confirmed with Done. They are fed
     * back to the calendar picker when the filter dialog is opened again. Month is Calendar.MONTH,
     * which counts from zero.
     */
    private var firstDay: Int = 0
    private var firstMonth: Int = 0
    private var firstYear: Int = 0
    private var secondDay: Int = 0
    private var secondMonth: Int = 0
    private var secondYear: Int = 0
    private var ivDelete: ImageView? = null
    private var ivSearch: ImageView? = null

    private var btnActive: TextView? = null
    private var btnExpired: TextView? = null

    private var iv_filter: ImageView? = null
    private var countrySearch: EditText? = null

    /**
     * Set by Done and cleared by Clear in the filter dialog. When true, the dialog pre-selects the
     * stored dates and the filter icon is tinted green.
     */
    private var isFilterActive = false

    companion object {
        /**
         * Set to the fragment in onCreateView and set to null in onDestroy, so between those two
         * calls it points to a live fragment.
         */
        var lteAllDataPlansFragment: MyDataPlansFragment? = null
    }

    /**
     * Row callbacks handed to each new LTEUsageDataAdapter. Tapping a row and tapping its eSIM
     * card both open the same details screen.
     */
    private val lteUsageOptionListener = object : LTEUsageOptionListener {
        // Adds the details fragment on top of wallet_frame through the application's
        // childFragmentManager, under the back-stack name "wallet". Because it uses add rather
        // than replace, the list stays underneath. The activity!! cast throws if the fragment is
        // detached when the callback fires.
        override fun onItemClicked(data: LTEPurchasedData) {
           (activity!!.application as ShareGApplication).childFragmentManager
                ?.beginTransaction()
                ?.add(R.id.wallet_frame,LTEDataUsageDetailsFragment.newInstance(data))
                ?.addToBackStack("wallet")
                ?.commitAllowingStateLoss()
        }

        // Same transaction as onItemClicked, so both taps lead to an identical details screen for
        // the tapped plan.
        override fun eSimCardClicked(data: LTEPurchasedData) {
            (activity!!.application as ShareGApplication).childFragmentManager
                ?.beginTransaction()
                ?.add(R.id.wallet_frame,LTEDataUsageDetailsFragment.newInstance(data))
                ?.addToBackStack("wallet")
                ?.commitAllowingStateLoss()
        }

        override fun hidePlan(data: LTEPurchasedData) {
            // No action
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is returned at the end without any load. The list stays empty until a refresh
        // runs or other code calls updateData.
        val view = inflater.inflate(R.layout.fragment_my_data_plans, container, false)
        // Publishes this fragment through the companion field as soon as its view exists.
        lteAllDataPlansFragment = this
        btnGetLTE = view?.findViewById(R.id.get_lte) as Button?
        tvNoPlan = view?.findViewById(R.id.tvNoPlan)
        allPlanRecyclerView = view?.findViewById(R.id.recycler_view) as RecyclerView?
        mShimmerViewContainer = view?.findViewById(R.id.shimmer_view_container)
        tvLastRefreshDate = view?.findViewById(R.id.last_refresh)
        mainView = view.findViewById(R.id.mainView)
        layoutFilterMode = view.findViewById(R.id.layoutFilterMode)
        // The filter row starts hidden. Only onShowFilter makes it visible again.
        layoutFilterMode?.gone()
        tvNoData = view?.findViewById(R.id.tvNoData)
        btnActive = view?.findViewById(R.id.btnActive)
        btnExpired = view?.findViewById(R.id.btnExpired)
        countrySearch = view?.findViewById(R.id.country_search)
        ivSearch = view?.findViewById(R.id.iv_search)
        ivDelete = view?.findViewById(R.id.iv_delete)
        iv_filter = view?.findViewById(R.id.iv_filter)
        // Opens the date-range dialog. The list itself is filtered only later, by that dialog's
        // Done or close handlers.
        iv_filter?.setOnClickListener {
            showFilterDialog()
        }
        // Clearing the text also triggers the search watcher below with an empty string, and that
        // watcher re-applies the tab and date filters. This handler therefore only resets the
        // query.
        ivDelete?.setOnClickListener {
            srchIccid = ""
            countrySearch?.setText("")
        }
        // Runs after every edit, so each typed character re-filters the list.
        countrySearch?.addTextChangedListener(object : TextWatcher {
           override fun afterTextChanged(s: Editable) {
                // An empty box means the search was erased. The list then goes back to the current
                // tab, and the date range is still honoured if one is set.
                if (s.toString().length == 0) {
                    srchIccid = ""
                    ivSearch?.visibility = View.VISIBLE
                    ivDelete?.visibility = View.GONE
                    if(isActive){
                        // With a date range set, ICCID mode is used with an empty query so that
                        // the adapter also receives the status flag and both dates. Without a
                        // range, the plain ACTIVE mode is enough.
                        if(startdate != null && enddate != null)
                        {
                            lteUsageDataAdapter?.filter(LTEUsageDataAdapter.FilterMode.ICCID, tvNoData,"No active purchased data plans found.",srchIccid,isActive,startdate,enddate)
                        } else {
                            lteUsageDataAdapter?.filter(LTEUsageDataAdapter.FilterMode.ACTIVE, tvNoData,"No active purchased data plans here.")
                        }
                        // The tab highlight is refreshed here because the erase path can follow a
                        // state where another mode was shown.
                        setSelectedFilter(LTEUsageDataAdapter.FilterMode.ACTIVE)
                        } else {
                            if(startdate != null && enddate != null)
                            {
                                lteUsageDataAdapter?.filter(LTEUsageDataAdapter.FilterMode.ICCID, tvNoData,"No expired purchased data plans found.",srchIccid,isActive,startdate,enddate)
                            } else {
                                lteUsageDataAdapter?.filter(LTEUsageDataAdapter.FilterMode.EXPIRED, tvNoData,"No expired purchased data plans here.")
                            }
                            setSelectedFilter(LTEUsageDataAdapter.FilterMode.EXPIRED)
                        }

                    } else {
                        // Any non-empty text becomes the ICCID query. It is combined with the
                        // current tab flag and the dates, which may be null when no range is
                        // chosen.
                        srchIccid = s.toString()
                        ivSearch?.visibility = View.GONE
                        ivDelete?.visibility = View.VISIBLE
                        // The tab highlight is left alone here, so the last chosen tab button
                        // stays marked while typing.
                        lteUsageDataAdapter?.filter(
                            LTEUsageDataAdapter.FilterMode.ICCID,
                            tvNoData,
                            "No data plans found.",
                            s.toString(),isActive,startdate,enddate
                        )
                    }

            }

           override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
        // The Active and Expired handlers mirror each other. Each sets the tab flag, logs a
        // selection event, then picks one of four filter calls depending on whether a search query
        // and a full date range are present.
        btnActive?.setOnClickListener {
            // Must be set before the filter calls, because each of them passes isActive to the
            // adapter.
            isActive = true
            val screenName = "my page"
            val props = mapOf("screen_name" to screenName)
            ShareGApplication.logEvent("Active_Plans_Selected", props)
            // Example: with query "89" and no dates, the second call runs, which is ICCID mode
            // with the tab flag only. With no query and no dates, the last branch uses plain
            // ACTIVE mode.
            if (srchIccid.length > 0) {
                if(startdate != null && enddate != null)
                {
                    lteUsageDataAdapter?.filter(
                        LTEUsageDataAdapter.FilterMode.ICCID,
                        tvNoData,
                        "No active purchased data plans found.",
                        srchIccid,
                        isActive
                        ,startdate,enddate
                    )

                } else {
                    lteUsageDataAdapter?.filter(
                        LTEUsageDataAdapter.FilterMode.ICCID,
                        tvNoData,
                        "No active purchased data plans found.",
                        srchIccid,
                        isActive
                    )
                }
            } else {
                // With no query but a full range, ICCID mode carries an empty query so the dates
                // still reach the adapter.
                if(startdate != null && enddate != null)
                {
                    lteUsageDataAdapter?.filter(
                        LTEUsageDataAdapter.FilterMode.ICCID,
                        tvNoData,
                        "No active purchased data plans found.",
                        srchIccid,
                        isActive
                        ,startdate,enddate
                    )
                } else {
                    lteUsageDataAdapter?.filter(LTEUsageDataAdapter.FilterMode.ACTIVE, tvNoData,"No active purchased data plans here.")
                }
            }
            // Marks the Active button green and the Expired button gray, whichever filter branch
            // ran.
            setSelectedFilter(LTEUsageDataAdapter.FilterMode.ACTIVE)
        }
        // Expired-tab counterpart of the Active handler. It uses the same four-way choice with
        // isActive false and expired-plan empty messages.
        btnExpired?.setOnClickListener {
            // Set first so that every filter call below sees the Expired tab.
            isActive = false
            val screenName = "my page"
            val props = mapOf("screen_name" to screenName)
            ShareGApplication.logEvent("Expired_Plans_Selected", props)
            if (srchIccid.length > 0) {
                if(startdate != null && enddate != null)
                {
                    lteUsageDataAdapter?.filter(
                        LTEUsageDataAdapter.FilterMode.ICCID,
                        tvNoData,
                        "No expired purchased data plans found.",
                        srchIccid,
                        isActive
                        ,startdate,enddate
                    )

                } else {
                    lteUsageDataAdapter?.filter(
                        LTEUsageDataAdapter.FilterMode.ICCID,
                        tvNoData,
                        "No expired purchased data plans found.",
                        srchIccid,
                        isActive
                    )
                }
            } else {
                // No query: a full date range still needs ICCID mode so the dates are passed on.
                // Otherwise plain EXPIRED mode is used.
                if(startdate != null && enddate != null)
                {
                    lteUsageDataAdapter?.filter(
                        LTEUsageDataAdapter.FilterMode.ICCID,
                        tvNoData,
                        "No expired purchased data plans found.",
                        srchIccid,
                        isActive
                        ,startdate,enddate
                    )
                } else {
                    lteUsageDataAdapter?.filter(LTEUsageDataAdapter.FilterMode.EXPIRED, tvNoData,"No expired purchased data plans here.")
                }

            }
            setSelectedFilter(LTEUsageDataAdapter.FilterMode.EXPIRED)
        }

        mSwipeRefreshLayout = view?.findViewById(R.id.swipe_container)
        // Pulling down starts a fresh fetch with the retry counter at 1 and also asks
        // UserInterface to refresh the balance.
        mSwipeRefreshLayout?.setOnRefreshListener {
            mSwipeRefreshLayout?.isRefreshing = true
            // The counter starts at 1, and lteUsageData retries while it is 2 or less. That allows
            // at most three requests per pull.
            lteUsageData(1)
            UserInterface.onRefreshBalance()
        }

        // Configure refresh colors
        mSwipeRefreshLayout?.setColorSchemeResources(
            R.color.colorPrimary,
            android.R.color.holo_green_dark,
            android.R.color.holo_orange_dark,
            android.R.color.holo_blue_dark
        )
        // Tells the RecyclerView that its own size does not depend on the adapter's content.
        allPlanRecyclerView?.setHasFixedSize(true)

        // Records an analytics event with nested properties, then leaves this screen through the
        // activity's back navigation.
        btnGetLTE?.setOnClickListener {
            try {
                val props = Properties()
                val subprops = Properties()
                subprops.put("Build Type", "production")
                subprops.put("Version", ShareGApplication.version)
                subprops.put("User_key", ShareGApplication.uniqueID)
                subprops.put("tab", "Usage details")
                props.put("Event Properties", subprops)
                props.put("Event Description", "Get LTE Data plan clicked")
                props.put("Screen Name", "My Page")
                // Any failure while building or sending the event is only printed, so the back
                // navigation below still runs.
                UserInterface.addSegmentScreenProperties("Get LTE Data plan clicked", props)
            }catch (e: Exception) {
                e.printStackTrace()
            }
            // Runs after the analytics block whether or not it failed. It does nothing if the
            // fragment is detached.
            activity?.onBackPressed()
        }

        return view
    }

    /**
     * Resets both tab buttons to gray, then tints one of them green. ICCID and DATERANGE highlight
     * the Active button, and any other mode leaves both buttons gray.
     */
    private fun setSelectedFilter(filterMode: LTEUsageDataAdapter.FilterMode) {
        btnActive?.setBackgroundResource(R.drawable.button_circle_stroke_gray)
        btnExpired?.setBackgroundResource(R.drawable.button_circle_stroke_gray)
        btnActive?.setTextColor(ContextCompat.getColor(requireContext(), R.color.light_gray_white))
        btnExpired?.setTextColor(ContextCompat.getColor(requireContext(), R.color.light_gray_white))
        // requireContext throws if the fragment is detached, so callers must be attached when they
        // call this.
        when (filterMode) {
            LTEUsageDataAdapter.FilterMode.ACTIVE -> {
                btnActive?.setBackgroundResource(R.drawable.button_circle_stroke_green)
                btnActive?.setTextColor(ContextCompat.getColor(requireContext(), R.color.app_green))
            }
            LTEUsageDataAdapter.FilterMode.EXPIRED -> {
                btnExpired?.setBackgroundResource(R.drawable.button_circle_stroke_green)
                btnExpired?.setTextColor(ContextCompat.getColor(requireContext(), R.color.app_green))
            }
            LTEUsageDataAdapter.FilterMode.ICCID -> {
                btnActive?.setBackgroundResource(R.drawable.button_circle_stroke_green)
                btnActive?.setTextColor(ContextCompat.getColor(requireContext(), R.color.app_green))
            }
            LTEUsageDataAdapter.FilterMode.DATERANGE -> {
                btnActive?.setBackgroundResource(R.drawable.button_circle_stroke_green)
                btnActive?.setTextColor(ContextCompat.getColor(requireContext(), R.color.app_green))
            }
            else -> {
            }
        }
    }

    /**
     * Public hooks to show or hide the filter row. Errors are printed rather than thrown, which
     * suits calls arriving after the views are gone.
     */
    fun onShowFilter() {
        try {
            layoutFilterMode?.visible()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onHideFilter() {
        try {
            layoutFilterMode?.gone()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Puts the screen into its loading look: shimmer running, and the list, filter row, refresh
     * date and empty text hidden. It matches the first steps of lteUsageData, except that it also
     * hides the filter row.
     */
    fun onLoadProgress() {
        try {
            mShimmerViewContainer?.visible()
            allPlanRecyclerView?.gone()
            layoutFilterMode?.gone()
            tvLastRefreshDate?.gone()
            tvNoPlan?.gone()
            mShimmerViewContainer?.startShimmer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fetches the purchased plans. On success the data goes to updateData; on failure it retries
     * or gives up. Example: a timeout on call 1 leads to call 2, a second failure to call 3, and a
     * third failure to onLoadFailed, since 3 is not 2 or less.
     */
    private fun lteUsageData(retryCount: Int) {
        try {
            // Returns early without touching any views when the fragment is detached, so a late
            // retry does no work.
            if (activity == null){
                return
            }
            // Shows the shimmer and hides the list until updateData or onLoadFailed swaps them
            // back.
            mShimmerViewContainer?.visible()
            allPlanRecyclerView?.gone()
            tvLastRefreshDate?.gone()
            tvNoPlan?.gone()
            mShimmerViewContainer?.startShimmer()
            // The request runs on a new thread and its result is handled on the main thread, so
            // both callbacks may touch views. The subscription is added to a CompositeDisposable
            // that is created here and not kept in a field.
            CompositeDisposable().add(MyRetrofitBuilder.apiService.getMyLTEPacks(ShareGApplication.shareGAuthorizedHeaders)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<List<LTEPurchasedData>>() {
                    // Plans arrive as a list in the server's order; updateData does all of the
                    // sorting.
                    override fun onSuccess(response: List<LTEPurchasedData>) {
                        updateData(response)
                    }
                    // Errors are split into HTTP errors with status 401 or 402, other HTTP errors,
                    // and non-HTTP failures such as network errors. The last two share the same
                    // retry rule.
                    override fun onError(e: Throwable) {
                        if (e is HttpException) {
                            // 401 and 402 do not retry. They replace the main container with the
                            // Splash screen created by getInstance(1), using the application's
                            // fragment manager.
                            if (e.code() == 401 || e.code() == 402) {
                                (activity?.application as? ShareGApplication)?.childFragmentManager
                                    ?.beginTransaction()
                                    ?.replace(R.id.shareg_main_container, Splash.getInstance(1))
                                    ?.commit()
                            } else {
                                // Retry a few times before giving up
                                if (retryCount <= 2) {
                                    // Each retry shows the shimmer again and issues a new request
                                    // with the counter one higher.
                                    lteUsageData(retryCount + 1)
                                } else {
                                    // Reached on the third failed request of a pull. The list is
                                    // shown again with whatever adapter it already had.
                                    onLoadFailed()
                                }
                            }
                        } else {
                            // Non-HTTP failures use the same limit of three requests.
                            if (retryCount <= 2) {
                                lteUsageData(retryCount + 1)
                            } else {
                                onLoadFailed()
                            }
                        }
                    }
                }))
        }catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Ends a failed load: it stops the refresh spinner and the shimmer, reveals the list and asks
     * the user to pull again. The toast is skipped when there is no context.
     */
    private fun onLoadFailed() {
        mSwipeRefreshLayout?.isRefreshing = false
        mShimmerViewContainer?.stopShimmer()
        mShimmerViewContainer?.gone()
        allPlanRecyclerView?.visible()
        // Only shown while a context exists, so a failure after the fragment is detached stays
        // silent.
        context?.let { Toast.makeText(it, "Unable to load data plans. Pull down to try again.", Toast.LENGTH_SHORT).show() }
    }

    /**
     * Shows a non-cancelable prompt with three choices. "Rate now" and "Never" both set the
     * rating-shown flag. "Later" files the purchase id in the next free slot, and these slots let
     * updateData skip a plan that was already used for a prompt.
     */
    private fun showReviewDialog(purchaseId: String) {
        Log.d("reviewpop", " showReviewDialog purchaseId=" + purchaseId)
        try {
            val purchasecomplete_dialog = Dialog(
                requireContext(),
                R.style.CustomDialog
            )
            val inflater =
                requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogView =
                inflater.inflate(R.layout.show_review_option, null, false)
            val rate_now = dialogView.findViewById(R.id.rate_now) as RelativeLayout
            val later = dialogView.findViewById(R.id.later) as RelativeLayout
            val never = dialogView.findViewById(R.id.never) as RelativeLayout
            purchasecomplete_dialog.setContentView(dialogView)
            // The dialog cannot be dismissed with back or an outside tap, so one of the three
            // buttons must be pressed.
            purchasecomplete_dialog.setCancelable(false)
            // A ColorDrawable with colour 0 is fully transparent, so only the inflated layout is
            // visible, without the window's default background.
            val colorDrawable: ColorDrawable = ColorDrawable(0)
            purchasecomplete_dialog.window!!.setBackgroundDrawable(colorDrawable)
            // Sets the flag before opening the store, so the prompt is not repeated after the user
            // returns.
            rate_now.setOnClickListener {
                Log.d("reviewpop", " rate_now")
                ShareGApplication.setIsRatingShown(true,requireContext())
                purchasecomplete_dialog?.dismiss()
                showRating()
            }
            // Dismisses first, then records the purchase based on the stored count.
            later.setOnClickListener {
                Log.d("reviewpop", " later")
                purchasecomplete_dialog?.dismiss()
                var ratingSentCount = ShareGApplication.getPurchaseCount(context)
                // Example: with count 0, the id goes to slot one and the count becomes 1. The next
                // prompt then needs a different plan, and a "Later" there fills slot two. With
                // count 3 the flag is set and no slot is written, and higher counts change
                // nothing.
                when (ratingSentCount) {
                    0 -> {
                        Log.d("myplan", "save 1st purchaseid and  and increment purchaseCount")
                        ShareGApplication.setPurchaseIdOne(purchaseId, context)
                        ShareGApplication.addPurchaseCount(requireContext())
                    }
                    1 -> {
                        Log.d("myplan", "save 2nd purchaseid and  and increment purchaseCount")
                        ShareGApplication.setPurchaseIdTwo(purchaseId, context)
                        ShareGApplication.addPurchaseCount(requireContext())
                    }
                    2 -> {
                        Log.d("myplan", "save 3rd purchaseid and  and increment purchaseCount")
                        ShareGApplication.setPurchaseIdThree(purchaseId, context)
                        ShareGApplication.addPurchaseCount(requireContext())
                    }
                    3 -> {
                        Log.d("myplan", " shown 3 time make isratingshown = true")
                        ShareGApplication.setIsRatingShown(true, requireContext())
                    }
                    else -> {
                        Log.d("myplan", "greater than 3 purchase")

                    }
                }
            }
            // Sets the flag so that later loads skip the whole prompt check in updateData.
            never.setOnClickListener {
                Log.d("reviewpop", " never")
                ShareGApplication.setIsRatingShown(true,requireContext())
                purchasecomplete_dialog?.dismiss()
            }
            purchasecomplete_dialog.show()
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a view intent for this app's store listing, from its package name, and starts it. The
     * catch clause only covers building the intent; startActivity runs after the try.
     */
    fun showRating() {
        var intent: Intent
        try {
            intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + requireActivity().packageName)
            )
        } catch (e: ActivityNotFoundException) {
            intent = Intent(
                Intent.ACTION_VIEW, Uri.parse("market://details?id=" + requireActivity().packageName)
            )
        }
        // requireActivity inside the URI throws if the fragment is detached, so this must be
        // called while attached.
        startActivity(intent)
    }

    /**
     * Receives the plans, orders them into four status groups, may show a review prompt, then
     * rebuilds the list and re-applies the stored filters. When ltePurchasedData is given, its
     * details screen is opened after the list is built. Any exception is printed, and the view
     * updates after the throwing step are then skipped.
     */
    fun updateData(lteData: List<LTEPurchasedData>, ltePurchasedData: LTEPurchasedData? = null) {
        try {
            // The refresh spinner is stopped first, even if the fragment turns out to be detached.
            mSwipeRefreshLayout?.isRefreshing = false
            if (activity == null) {
                return
            }
            // The first group holds plans whose dctStatus is not exactly "active", sorted by _id.
            // The three addAll calls add the remaining groups in ascending order, so the active
            // eSIM plans end up last.
            val ltePurchasedPacks: ArrayList<LTEPurchasedData> = ArrayList<LTEPurchasedData>(
                lteData
                    .stream()
                    .filter { ltePurchasedPacksFilter(it) }
                    .sorted { a, b -> ltePurchasedPacksSorter(a, b) }
                    .collect(Collectors.toList()))
            // Second group: dctStatus "active" and esimStatus null.
            ltePurchasedPacks.addAll(lteData.stream()
                .filter {
                    updateDataFilterOne(it)
                }
                .sorted { a, b -> updateDataSorterOne(a, b) }
                .collect(Collectors.toList())
            )
            // Third group: dctStatus "active" with a non-null esimStatus other than "active",
            // ignoring case.
            ltePurchasedPacks.addAll(lteData.stream()
                .filter {
                    updateDataFilterTwo(it)
                }
                .sorted { a, b -> updateDataSorterTwo(a, b) }
                .collect(Collectors.toList())
            )
            // Fourth group: dctStatus "active" and esimStatus "active", ignoring case. Across the
            // four filters each plan matches exactly one group, so none is dropped or repeated.
            ltePurchasedPacks.addAll(lteData.stream()
                .filter {
                    updateDataFilterThree(it)
                }
                .sorted { a, b -> updateDataSorterThree(a, b) }
                .collect(Collectors.toList())
            )

            // An empty list goes to the no-plans branch at the end.
            if (ltePurchasedPacks.isNotEmpty()) {
                // The review prompt is considered only while ShareGApplication.isRatingShown is
                // false. The stored count decides which saved purchase ids must not match.
                if (!ShareGApplication.isRatingShown) {
                    var ratingSentCount = ShareGApplication.getPurchaseCount(context)
                    Log.d("myplan", "ratingSentCount=" + ratingSentCount)
                    Log.d("myplan", "ltePurchasedPacks.size=" + ltePurchasedPacks.size)
                    val df = DecimalFormat("#.##")
                    // Walks the list from the last index down. Because of the group order above,
                    // the fully active plans with the highest _id are checked first.
                    var purchasecount = ltePurchasedPacks.size - 1
                    var purchaseActiveList: ArrayList<LTEPurchasedData> = ArrayList()
                    for (index in purchasecount downTo 0) {
                        // At most three fully active plans are examined. The loop also stops
                        // testing once isRatingShown reads true.
                        if (!ShareGApplication.isRatingShown && purchaseActiveList.size != 3) {
                            Log.d("myplan", "dctStatus=" + ltePurchasedPacks.get(index).dctStatus)
                            Log.d("myplan", "esimStatus=" + ltePurchasedPacks.get(index).esimStatus)
                            // dctStatus is compared case-sensitively, while esimStatus is
                            // lower-cased first. Only plans that pass both checks count toward the
                            // three.
                            if (ltePurchasedPacks.get(index).dctStatus.equals("active") &&
                                ltePurchasedPacks.get(index).esimStatus!!.lowercase(Locale.ROOT)
                                    .equals("active")
                            ) {
                                // Added before the usage test, so a plan with plenty of data left
                                // still uses up one of the three places.
                                purchaseActiveList.add(ltePurchasedPacks.get(index))
                                Log.d(
                                    "myplan",
                                    "dataUsageRemainingInBytes=" + ltePurchasedPacks.get(index).total!!.dataUsageRemainingInBytes
                                )
                                Log.d(
                                    "myplan",
                                    "dataConsumedInBytes=" + ltePurchasedPacks.get(index).total!!.dataConsumedInBytes
                                )
                                Log.d(
                                    "myplan",
                                    "dctStatus=" + ltePurchasedPacks.get(index).dctStatus
                                )

                                // Bytes are converted to mebibytes by dividing by 1024 × 1024.
                                // Example: 2147483648 bytes gives 2048.
                                var dataLimitMb =
                                    ltePurchasedPacks.get(index).total!!.dataLimitInBytes!! / (1024 * 1024)

                                // Remaining data, converted to mebibytes the same way as the
                                // limit.
                                var availableData =
                                    ltePurchasedPacks.get(index).total!!.dataUsageRemainingInBytes!! / (1024 * 1024)

                                // These branches only build log text, showing GB above 1000 MB and
                                // MB otherwise. They do not affect the prompt.
                                if (availableData > 1000) {
                                    Log.d(
                                        "myplan",
                                        "remainingDataText=" + df.format(availableData / 1024)
                                            .toString() + " GB Left"
                                    )
                                } else {
                                    Log.d(
                                        "myplan",
                                        "remainingDataText=" + df.format(availableData)
                                            .toString() + " MB Left"
                                    )
                                }

                                if (dataLimitMb > 1000) {
                                    Log.d(
                                        "myplan",
                                        "dataText=" + df.format(dataLimitMb / 1024)
                                            .toString() + " GB"
                                    )
                                } else {
                                    Log.d(
                                        "myplan",
                                        "dataText=" + df.format(dataLimitMb)
                                            .toString() + " MB"
                                    )
                                }

                                // The threshold is 75% of the limit. Example: a 2048 MB limit
                                // gives 1536.0, so 1000 MB left is below it and the prompt check
                                // runs, while 1600 MB left is not.
                                val minBalanceData = (dataLimitMb * 0.75)

                                try {
                                    Log.d(
                                        "myplan",
                                        "minBalanceData=" + minBalanceData
                                    )

                                    Log.d(
                                        "myplan",
                                        "availableData=" + availableData
                                    )
                                    // A plan qualifies once more than a quarter of its data has
                                    // been used, which means its remaining data is under 75% of
                                    // the limit.
                                    if (availableData < minBalanceData) {
                                        Log.d("myplan", "availableData > 25 ")
                                        Log.d(
                                            "myplan",
                                            " showReviewDialog _id=" + ltePurchasedPacks.get(index)._id
                                        )
                                        Log.d(
                                            "myplan",
                                            " showReviewDialog id=" + ltePurchasedPacks.get(index).id
                                        )
                                        Log.d(
                                            "myplan",
                                            " showReviewDialog esimStatus=" + ltePurchasedPacks.get(
                                                index
                                            ).esimStatus
                                        )
                                        Log.d(
                                            "myplan",
                                            " showReviewDialog ShareGApplication.getPurchaseIdOne(context)=" + ShareGApplication.getPurchaseIdOne(
                                                context
                                            )
                                        )
                                        Log.d(
                                            "myplan",
                                            " showReviewDialog ShareGApplication.getPurchaseIdTwo(context)=" + ShareGApplication.getPurchaseIdTwo(
                                                context
                                            )
                                        )
                                        Log.d(
                                            "myplan",
                                            " showReviewDialog ShareGApplication.getPurchaseIdThree(context)=" + ShareGApplication.getPurchaseIdThree(
                                                context
                                            )
                                        )
                                        // The stored count selects how many saved ids must differ
                                        // from this plan's _id. The first match opens the dialog
                                        // and breaks out of the loop, so at most one prompt is
                                        // shown per load.
                                        when (ratingSentCount) {
                                            // Count 0: the plan only has to differ from slot one.
                                            0 -> {
                                                if (ShareGApplication.getPurchaseIdOne(context) != ltePurchasedPacks.get(
                                                        index
                                                    )._id && !ShareGApplication.isRatingShown
                                                ) {
                                                    Log.d("myplan", "check for 1st purchase true")
                                                    showReviewDialog(ltePurchasedPacks.get(index)._id)
                                                    break
                                                }
                                            }
                                            // Count 1: the plan has to differ from slots one and
                                            // two.
                                            1 -> {
                                                if (ShareGApplication.getPurchaseIdTwo(context) != ltePurchasedPacks.get(
                                                        index
                                                    )._id && ShareGApplication.getPurchaseIdOne(
                                                        context
                                                    ) != ltePurchasedPacks.get(index)._id
                                                    && !ShareGApplication.isRatingShown
                                                ) {
                                                    Log.d("myplan", "check for 2nd purchase true")
                                                    showReviewDialog(ltePurchasedPacks.get(index)._id)
                                                    break
                                                }
                                            }
                                            // Count 2: the plan has to differ from all three
                                            // slots.
                                            2 -> {
                                                if (ShareGApplication.getPurchaseIdThree(context) != ltePurchasedPacks.get(
                                                        index
                                                    )._id && ShareGApplication.getPurchaseIdTwo(
                                                        context
                                                    ) != ltePurchasedPacks.get(index)._id &&
                                                    ShareGApplication.getPurchaseIdOne(context) != ltePurchasedPacks.get(
                                                        index
                                                    )._id && !ShareGApplication.isRatingShown
                                                ) {
                                                    Log.d("myplan", "check for 3rd purchase true")
                                                    showReviewDialog(ltePurchasedPacks.get(index)._id)
                                                    break
                                                }

                                            }
                                            else -> {
                                                // With a count of 3 or more, the first qualifying
                                                // plan sets the rating-shown flag instead of opening
                                                // a prompt.
                                                Log.d("myplan", "greater than 3 purchase")
                                                ShareGApplication.setIsRatingShown(true, requireContext())
                                            }
                                        }

                                    } else {
                                        Log.d(
                                            "myplan",
                                            "availableData > 25 not "
                                        )
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }
                // Reversing puts the groups in display order: fully active plans first and plans
                // with non-active dctStatus last, with _id descending inside each group. Example:
                // the ascending list [x1, y1, z1, z2] becomes [z2, z1, y1, x1].
                ltePurchasedPacks.reverse()

                tvNoPlan?.visibility = View.GONE
                mShimmerViewContainer?.stopShimmer()
                mShimmerViewContainer?.gone()
                allPlanRecyclerView?.visible()
                // The timestamp comes from UserInterface.currentDateTime at the time the data is
                // shown.
                tvLastRefreshDate?.setText(
                    "Usage - last updated on ${
                        UserInterface.currentDateTime
                    }"
                )


                // A new adapter is built on every load, so any earlier filtering is lost until the
                // filter calls below re-apply it.
                lteUsageDataAdapter = LTEUsageDataAdapter(
                    requireActivity() as Context,
                    ltePurchasedPacks as List<LTEPurchasedData>, lteUsageOptionListener,false
                )

                // The layout manager is set again on each load, and another divider decoration is
                // added each time.
                allPlanRecyclerView?.layoutManager = LinearLayoutManager(activity)
                val dividerItemDecoration = DividerItemDecoration(
                    allPlanRecyclerView!!.context,
                    DividerItemDecoration.VERTICAL
                )
                val horizontalDivider = ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.horizontal_divider
                )

                // The !! throws if the divider drawable cannot be loaded. The outer catch then
                // skips the rest of the list setup.
                dividerItemDecoration.setDrawable(horizontalDivider!!)
                allPlanRecyclerView?.addItemDecoration(dividerItemDecoration)
                allPlanRecyclerView?.adapter = lteUsageDataAdapter
                // Starts from the Active view, then showFilteredData replaces it with the stored
                // tab, search text and range.
                lteUsageDataAdapter?.filter(
                    LTEUsageDataAdapter.FilterMode.ACTIVE
                )
                setSelectedFilter(LTEUsageDataAdapter.FilterMode.ACTIVE)
                // The caller's chosen plan opens its details only after the new list is in place.
                if (ltePurchasedData != null) lteUsageOptionListener.onItemClicked(ltePurchasedData)
                // Re-applies the stored tab, search text and dates. It also logs one tab-selection
                // event for each load that returns plans.
                showFilteredData()
            } else {
                // No plans at all: the empty text is shown and the list, filter row and refresh
                // date are hidden.
                tvNoPlan?.visibility = View.VISIBLE
                mShimmerViewContainer?.stopShimmer()
                mShimmerViewContainer?.gone()
                allPlanRecyclerView?.gone()
                layoutFilterMode?.gone()
                tvLastRefreshDate?.gone()
                // When there are no plans at all, clicking Expired logs the event and applies the
                // expired filter. It leaves the Expired button highlighted; isActive keeps the
                // user's own choice for the next load.
                val userChoice = isActive
                btnExpired?.performClick()
                isActive = userChoice
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Plans are grouped by status; each group is ordered by its _id
    private fun ltePurchasedPacksFilter(data: LTEPurchasedData): Boolean =
        !data.dctStatus.equals("active")

    /**
     * This sorter and the three below are identical. They use String.compareTo on _id, so the
     * order is lexicographic; for example "p10" comes before "p9".
     */
    private fun ltePurchasedPacksSorter(first: LTEPurchasedData, second: LTEPurchasedData): Int =
        first._id.compareTo(second._id)

    /**
     * Matches plans whose dctStatus is "active" but that have no esimStatus at all.
     */
    private fun updateDataFilterOne(data: LTEPurchasedData): Boolean =
        data.dctStatus.equals("active") && data.esimStatus == null

    private fun updateDataSorterOne(first: LTEPurchasedData, second: LTEPurchasedData): Int =
        first._id.compareTo(second._id)

    /**
     * The null check comes before lower-casing, so a null esimStatus never lands in this group.
     */
    private fun updateDataFilterTwo(data: LTEPurchasedData): Boolean =
        data.dctStatus.equals("active") && data.esimStatus != null &&
            data.esimStatus?.lowercase(Locale.ROOT) != "active"

    private fun updateDataSorterTwo(first: LTEPurchasedData, second: LTEPurchasedData): Int =
        first._id.compareTo(second._id)

    /**
     * A null esimStatus gives null, which is not equal to "active", so these plans fall into the
     * second group instead.
     */
    private fun updateDataFilterThree(data: LTEPurchasedData): Boolean =
        data.dctStatus.equals("active") && data.esimStatus?.lowercase(Locale.ROOT) == "active"

    private fun updateDataSorterThree(first: LTEPurchasedData, second: LTEPurchasedData): Int =
        first._id.compareTo(second._id)

    /**
     * Clears the companion reference when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        lteAllDataPlansFragment = null
    }

    /**
     * Opens the date-range dialog. Done stores the range and filters in DATERANGE mode. The close
     * icon re-applies the stored state, and Clear resets that state without filtering. Because of
     * this, a cleared range only reaches the list once the dialog is closed with the close icon.
     */
    private fun showFilterDialog() {

        try {
            val countryDialog = Dialog(
                requireContext(),
                R.style.CustomDialog
            )
            countryDialog.setContentView(R.layout.lte_myplan_filter)
            val btnDone = countryDialog.findViewById(R.id.btn_done) as Button
            val picker_new = countryDialog.findViewById(R.id.calendarPicker) as CalendarPicker
            val iv_close = countryDialog.findViewById(R.id.iv_close) as ImageView
            val tv_clear_filter = countryDialog.findViewById(R.id.tv_clear) as TextView
            val popup_view = countryDialog.findViewById(R.id.popup_view) as LinearLayout
            val colorDrawable: ColorDrawable = ColorDrawable(0)
            countryDialog.window!!.setBackgroundDrawable(colorDrawable)
            // Cannot be dismissed by back or an outside tap. Done and the close icon are its only
            // exits.
            countryDialog.setCancelable(false)
            val height = mainView?.height
            val displayHeightPx = Resources.getSystem().displayMetrics.heightPixels
            val displayWidthPx = Resources.getSystem().displayMetrics.widthPixels
            val mainPopUpParams = popup_view.layoutParams
            // The popup width is the screen width divided by 1.1, truncated. Example: 1080 px
            // gives 981.
            mainPopUpParams.width = (displayWidthPx.div((1.1))).toInt()
            popup_view.layoutParams = mainPopUpParams
            val atomicReference: AtomicReference<CountryDetails> = AtomicReference()
            // Restores the last confirmed range, but only while a filter is active, so after Clear
            // the picker opens empty.
            if (isFilterActive) {
                picker_new.setFirstSelectedDate(firstYear, firstMonth, firstDay)
                picker_new.setSecondSelectedDate(secondYear, secondMonth, secondDay)
            }
            // Adds one event with the current time, so today's date gets a dot in the colours set
            // below.
            val eventList = listOf(
                CalendarEvent(
                    "event  1",
                    "event 1 desc",
                    Calendar.getInstance().time
                )
            )
            picker_new.addEvents(eventList)
            picker_new.setEventDotColor(resources.getColor(R.color.app_green, null))
            picker_new.setEventDotColorWhenSelected(Color.RED);
            picker_new.setEventDotColorWhenHighlighted(Color.BLACK);

            // The picker is initialised after the restored dates and events are set. The Done
            // button's starting state is read from isRangeVaild right after.
            picker_new.initCalendar()
            // Done starts enabled only when isRangeVaild returns the text "true".
            if (picker_new.isRangeVaild().equals("true")) {
                btnDone.isEnabled = true
            } else {
                btnDone.isEnabled = false
            }
            // The picker's clear-date text field carries a "true" or "false" text. This watcher
            // keeps Done enabled only while that text is "true".
            picker_new.getEdittextClearDate().addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                    try {
                        if (p0.toString().equals("true")) {
                            btnDone.isEnabled = true
                        } else {
                            btnDone.isEnabled = false
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

                override fun onTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {


                }

            })

            // Done re-checks iSValidDates. When it reads "false", a toast is shown and the dialog
            // stays open.
            btnDone.setOnClickListener {
                if (picker_new.iSValidDates.equals("false")) {

                    Toast.makeText(
                        context,
                        "Select a valid date range",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    countryDialog?.dismiss()
                    // The selected range comes back as a pair of millisecond times. A null pair
                    // closes the dialog but changes no state.
                    val rangeList: Pair<Long, Long>? = picker_new.getSelectedDates()
                    if (rangeList != null) {
                        val formatSdf: DateFormat
                        formatSdf = DateFormat.getDateInstance()
                        formatSdf.format(Date(rangeList.first))
                        formatSdf.format(Date(rangeList.second))

                        // Breaks both ends into day, month and year so they can be restored into
                        // the picker the next time the dialog opens.
                        val calendar = Calendar.getInstance()
                        calendar.setTime(Date(rangeList.first))
                        val calendar1 = Calendar.getInstance()
                        calendar1.setTime(Date(rangeList.second))
                        firstDay = calendar.get(Calendar.DATE)
                        firstMonth = calendar.get(Calendar.MONTH)
                        firstYear = calendar.get(Calendar.YEAR)
                        secondDay = calendar1.get(Calendar.DATE)
                        secondMonth = calendar1.get(Calendar.MONTH)
                        secondYear = calendar1.get(Calendar.YEAR)

                        // The start keeps the exact time returned by the picker.
                        startdate = Date(rangeList.first)

                        // Moves the end to 23:59:50 on its own day, keeping the milliseconds. The
                        // range then reaches close to the end of the last selected day instead of
                        // its start.
                        val cal = Calendar.getInstance()
                        cal.time = Date(rangeList.second)
                        cal.set(Calendar.HOUR_OF_DAY, 23)
                        cal.set(Calendar.MINUTE, 59)
                        cal.set(Calendar.SECOND, 50)

                        enddate = cal.time
                        // Filters in DATERANGE mode together with the current search text and tab
                        // flag. The tab highlight is not changed here.
                        lteUsageDataAdapter?.filter(
                            LTEUsageDataAdapter.FilterMode.DATERANGE,
                            tvNoData,
                            "No data plans found.",
                            srchIccid,
                            isActive,
                            Date(rangeList.first),enddate
                        )
                        // Marks the range as applied, so the next dialog pre-selects it, and tints
                        // the filter icon green.
                        isFilterActive = true
                        iv_filter?.setColorFilter(resources.getColor(R.color.app_green, null))
                    }
                }
            }

            // Closing re-applies the stored tab, search text and dates in ICCID mode, so a range
            // cleared earlier is dropped from the list at this point. Example: after Clear,
            // startdate is null, so the branch without dates runs.
            iv_close.setOnClickListener {
                countryDialog.dismiss()
                // The four inner branches match the tab-button logic, except that ICCID mode is
                // used even when the query is empty.
                if (srchIccid.length > 0) {
                    if(isActive){
                        if(startdate != null && enddate != null)
                        {
                            lteUsageDataAdapter?.filter(LTEUsageDataAdapter.FilterMode.ICCID, tvNoData,"No active purchased data plans found.",srchIccid,isActive,startdate,enddate)
                        } else {
                            lteUsageDataAdapter?.filter(LTEUsageDataAdapter.FilterMode.ICCID, tvNoData,"No active purchased data plans found.",srchIccid,isActive)
                        }
                        setSelectedFilter(LTEUsageDataAdapter.FilterMode.ACTIVE)
                    } else {
                        if(startdate != null && enddate != null)
                        {
                            lteUsageDataAdapter?.filter(LTEUsageDataAdapter.FilterMode.ICCID, tvNoData,"No expired purchased data plans found.",srchIccid,isActive,startdate,enddate)
                        } else {
                            lteUsageDataAdapter?.filter(LTEUsageDataAdapter.FilterMode.ICCID, tvNoData,"No expired purchased data plans found.",srchIccid,isActive)
                        }
                        setSelectedFilter(LTEUsageDataAdapter.FilterMode.EXPIRED)
                    }

                } else {
                    if(isActive){
                        if(startdate != null && enddate != null)
                        {
                            lteUsageDataAdapter?.filter(LTEUsageDataAdapter.FilterMode.ICCID, tvNoData,"No active purchased data plans found.",srchIccid,isActive,startdate,enddate)
                        } else {
                            lteUsageDataAdapter?.filter(LTEUsageDataAdapter.FilterMode.ICCID, tvNoData,"No active purchased data plans found.",srchIccid,isActive)
                        }
                        setSelectedFilter(LTEUsageDataAdapter.FilterMode.ACTIVE)
                    } else {
                        if(startdate != null && enddate != null)
                        {
                            lteUsageDataAdapter?.filter(LTEUsageDataAdapter.FilterMode.ICCID, tvNoData,"No expired purchased data plans found.",srchIccid,isActive,startdate,enddate)
                        } else {
                            lteUsageDataAdapter?.filter(LTEUsageDataAdapter.FilterMode.ICCID, tvNoData,"No expired purchased data plans here.",srchIccid,isActive)
                        }
                        setSelectedFilter(LTEUsageDataAdapter.FilterMode.EXPIRED)
                    }

                }

            }
            // Only the stored state and the picker are reset here. The list keeps its current
            // filtering until the dialog is closed with the close icon.
            tv_clear_filter.setOnClickListener {
                isFilterActive = false
                startdate = null
                enddate = null
                // Done stays disabled until the picker reports a new valid range through its text
                // field.
                btnDone.isEnabled = false
                iv_filter?.setColorFilter(resources.getColor(R.color.light_gray_white, null))
                picker_new.clearDateRange()
            }
            // Its return value is not used.
            ShareGApplication.getLteDataSupport()
            countryDialog.show()
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Re-applies the stored tab, search text and date range after a load, using the same four-way
     * choice as the tab buttons. It also logs the same selection event, so each load that returns
     * plans sends one.
     */
    private fun showFilteredData()
    {
        if(isActive) {
            isActive = true
            val screenName = "my page"
            val props = mapOf("screen_name" to screenName)
            // Logged on every call, not only when the user taps a tab.
            ShareGApplication.logEvent("Active_Plans_Selected", props)
            // With a query, ICCID mode is used with or without dates. Without a query but with a
            // full range, ICCID mode is used with an empty query. Plain ACTIVE mode is used only
            // when neither is set.
            if (srchIccid.length > 0) {
                if (startdate != null && enddate != null) {
                    lteUsageDataAdapter?.filter(
                        LTEUsageDataAdapter.FilterMode.ICCID,
                        tvNoData,
                        "No active purchased data plans found.",
                        srchIccid,
                        isActive
                        , startdate, enddate
                    )

                } else {
                    lteUsageDataAdapter?.filter(
                        LTEUsageDataAdapter.FilterMode.ICCID,
                        tvNoData,
                        "No active purchased data plans found.",
                        srchIccid,
                        isActive
                    )
                }
            } else {
                if (startdate != null && enddate != null) {
                    lteUsageDataAdapter?.filter(
                        LTEUsageDataAdapter.FilterMode.ICCID,
                        tvNoData,
                        "No active purchased data plans found.",
                        srchIccid,
                        isActive
                        , startdate, enddate
                    )
                } else {
                    lteUsageDataAdapter?.filter(
                        LTEUsageDataAdapter.FilterMode.ACTIVE,
                        tvNoData,
                        "No active purchased data plans here."
                    )
                }
            }
            // Marks the Active button, matching the tab that was re-applied.
            setSelectedFilter(LTEUsageDataAdapter.FilterMode.ACTIVE)
        } else {
            // Expired branch: the same four-way choice, with isActive false and the expired-plan
            // messages.
            isActive = false
            val screenName = "my page"
            val props = mapOf("screen_name" to screenName)
            ShareGApplication.logEvent("Expired_Plans_Selected", props)
            if (srchIccid.length > 0) {
                if (startdate != null && enddate != null) {
                    lteUsageDataAdapter?.filter(
                        LTEUsageDataAdapter.FilterMode.ICCID,
                        tvNoData,
                        "No expired purchased data plans found.",
                        srchIccid,
                        isActive
                        , startdate, enddate
                    )

                } else {
                    lteUsageDataAdapter?.filter(
                        LTEUsageDataAdapter.FilterMode.ICCID,
                        tvNoData,
                        "No expired purchased data plans found.",
                        srchIccid,
                        isActive
                    )
                }
            } else {
                if (startdate != null && enddate != null) {
                    lteUsageDataAdapter?.filter(
                        LTEUsageDataAdapter.FilterMode.ICCID,
                        tvNoData,
                        "No expired purchased data plans found.",
                        srchIccid,
                        isActive
                        , startdate, enddate
                    )
                } else {
                    lteUsageDataAdapter?.filter(
                        LTEUsageDataAdapter.FilterMode.EXPIRED,
                        tvNoData,
                        "No expired purchased data plans here."
                    )
                }
            }
            // Marks the Expired button, so the highlight after a reload matches the tab the user
            // left.
            setSelectedFilter(LTEUsageDataAdapter.FilterMode.EXPIRED)
        }
    }
}
