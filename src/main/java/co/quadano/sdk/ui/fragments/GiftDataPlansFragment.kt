/*
 * Shows the user's gift-purchased data plans in a list with Active/Expired tabs, a text search and
 * a calendar date-range filter. Pulling to refresh fetches the packs from the API on a background
 * thread; on errors other than 401/402 it makes up to three attempts in all. updateData then keeps
 * only the gift bundles, orders them and builds a fresh LTEUsageDataAdapter. The tab buttons,
 * search field, filter dialog and showFilteredData all read the same shared state (isActive,
 * srchIccid, startdate, enddate) and turn it into one adapter filter call, so that state has to be
 * updated before the filter is applied. Tapping a row opens a detail fragment through the
 * application's fragment manager, and a companion reference exposes the live instance from
 * onCreateView until onDestroy.
 */
package co.quadano.sdk.ui.fragments

import android.app.Dialog
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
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
import co.quadano.sdk.utils.LTECountrySelectListener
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

import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.atomic.AtomicReference
import java.util.stream.Collectors

import retrofit2.HttpException

/**
 * Fragment whose views are looked up in onCreateView; every view field stays null until then,
 * which is why every view access outside updateData goes through a safe call.
 */
class GiftDataPlansFragment(private val myPageFragment: MyPageFragment = MyPageFragment()) : Fragment() {

    private var allPlanRecyclerView: RecyclerView? = null
    private var tvNoPlan: TextView? = null
    private var tvNoData: TextView? = null
    private var btnGetLTE: Button? = null
    private var lteUsageDataAdapter: LTEUsageDataAdapter? = null
    private var mShimmerViewContainer: ShimmerFrameLayout? = null
    /**
     * Its spinner is switched on by the pull gesture and switched off only by updateData or
     * onLoadFailed.
     */
    private var mSwipeRefreshLayout: androidx.swiperefreshlayout.widget.SwipeRefreshLayout? = null
    private var tvLastRefreshDate: TextView? = null
    private var mainView: RelativeLayout? = null
    private var layoutFilterMode: FrameLayout? = null
    /**
     * Calendar fields of the last confirmed range, with the month zero-based as Calendar.MONTH
     * returns it; they are only read to preselect the picker when the dialog reopens while
     * isFilterActive is true.
     */
    private var firstDay = 0
    private var firstMonth = 0
    private var firstYear = 0
    private var secondDay = 0
    private var secondMonth = 0
    private var secondYear = 0
    /**
     * Bounds of the confirmed date range; every filter site treats the range as set only when both
     * are non-null, and Clear all resets both together.
     */
    private var startdate: Date? = null
    private var enddate: Date? = null


    private var btnActive: TextView? = null
    private var btnExpired: TextView? = null
    private var countrySearch: EditText? = null
    private var ivSearch: ImageView? = null
    private var ivDelete: ImageView? = null
    private var iv_filter: ImageView? = null

    /**
     * Current tab: true for Active, false for Expired; it starts as Active and decides which
     * empty-list message and tab highlight each filter call uses.
     */
    private var isActive = true
    /**
     * Current search text; the empty string means no search, and every handler branches on
     * isNotEmpty before choosing a filter mode.
     */
    private var srchIccid = ""
    /**
     * True once Done has applied a range and false after Clear all; it only decides whether the
     * picker is preloaded and is separate from the null checks on startdate and enddate.
     */
    private var isFilterActive = false

    /**
     * Row callbacks handed to the adapter; both click kinds push the same detail screen.
     */
    private val lteUsageOptionListener: LTEUsageOptionListener = object : LTEUsageOptionListener {
        // Adds LTEDataUsageDetailsFragment for the tapped plan on top of R.id.wallet_frame under
        // the "wallet" back-stack name. commitAllowingStateLoss lets the commit go through even
        // after the activity has saved its state. activity!! throws if the fragment is detached,
        // and the cast requires the application to be ShareGApplication.
        override fun onItemClicked(result: LTEPurchasedData) {
            activity!!.application.let {
                (it as ShareGApplication).childFragmentManager?.beginTransaction()
                    ?.add(
                        R.id.wallet_frame,
                        LTEDataUsageDetailsFragment.newInstance(result)
                    )
                    ?.addToBackStack("wallet")
                    ?.commitAllowingStateLoss()
            }
        }

        // Same transaction as onItemClicked, so tapping the eSIM card and tapping the row lead to
        // the same detail screen.
        override fun eSimCardClicked(result: LTEPurchasedData) {
            activity!!.application.let {
                (it as ShareGApplication).childFragmentManager?.beginTransaction()
                    ?.add(
                        R.id.wallet_frame, LTEDataUsageDetailsFragment.newInstance(result)
                    )
                    ?.addToBackStack("wallet")
                    ?.commitAllowingStateLoss()
            }
        }

        // Does nothing: hiding a plan has no effect from this screen.
        override fun hidePlan(result: LTEPurchasedData) {

        }
    }

    /**
     * Inflates the layout, caches every view and wires each listener. The list is not loaded here:
     * in this class only the swipe gesture calls lteUsageData, and updateData is public for
     * callers that already hold the data.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_my_data_plans, container, false)
        // Publishes this instance through the companion field so that its public methods
        // (updateData, onShowFilter, onLoadProgress) can be reached from outside.
        lteAllDataPlansFragment = this
        btnGetLTE = view.findViewById<Button>(R.id.get_lte)
        tvNoPlan = view.findViewById(R.id.tvNoPlan)
        allPlanRecyclerView = view.findViewById(R.id.recycler_view)
        mShimmerViewContainer = view.findViewById(R.id.shimmer_view_container)
        tvLastRefreshDate = view.findViewById(R.id.last_refresh)
        mainView = view.findViewById(R.id.mainView)
        tvNoPlan?.text = "See your gift purchased data plans here.\nCheck out the Shop tab."

        mSwipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe_container)
        // Each pull starts a new load at attempt 1, so the retry counter restarts per gesture.
        mSwipeRefreshLayout?.setOnRefreshListener {
            mSwipeRefreshLayout?.isRefreshing = true
            lteUsageData(1)
        }

        // Scheme colors for animation
        mSwipeRefreshLayout?.setColorSchemeResources(
            R.color.colorPrimary,
            android.R.color.holo_green_dark, android.R.color.holo_orange_dark,
            android.R.color.holo_blue_dark
        )

        // Tells RecyclerView that adapter changes will not resize the view itself, so it can skip
        // a full relayout when items change.
        allPlanRecyclerView?.setHasFixedSize(true)
        // Sends a Segment screen event with nested event properties. Any failure while building or
        // sending it is printed and does not stop the back navigation that follows.
        btnGetLTE?.setOnClickListener {
            kotlin.run {
                var description: String = "Get LTE Data plan clicked"

                try {
                    val properties = Properties()
                    val data = Properties()
                    data.put("Build Type", "production")
                    data.put("Version", ShareGApplication.version_2)
                    data.put("User_key", ShareGApplication.uniqueID)
                    data.put("tab", "Usage details")
                    properties.put("Event Properties", data)
                    properties.put("Event Description", description)
                    properties.put("Screen Name", "My Page")
                    UserInterface.addSegmentScreenProperties(description, properties)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }            }
            // Leaves this screen through the activity's back handling once the event has been
            // sent.
            activity?.onBackPressed()
        }

        layoutFilterMode = view.findViewById(R.id.layoutFilterMode)
        // The filter bar starts hidden, and only the public onShowFilter makes it visible.
        layoutFilterMode?.gone()
        tvNoData = view.findViewById(R.id.tvNoData)
        btnActive = view.findViewById(R.id.btnActive)
        btnExpired = view.findViewById(R.id.btnExpired)
        countrySearch = view.findViewById(R.id.country_search)
        ivSearch = view.findViewById(R.id.iv_search)
        ivDelete = view.findViewById(R.id.iv_delete)
        iv_filter = view.findViewById(R.id.iv_filter)
        iv_filter?.setOnClickListener {
            showFilterDialog()
        }
        // Clearing the text makes the TextWatcher below run its empty-text branch, so the search
        // reset and the re-filtering happen there and are not repeated here.
        ivDelete?.setOnClickListener {
            srchIccid = ""
            countrySearch?.setText("")
        }
        // Re-filters on every edit. With text, it always uses ICCID mode with the current tab and
        // any date bounds. With empty text, it falls back to the tab's filter and re-highlights
        // the tab button.
        countrySearch?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(query: CharSequence, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(query: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(editable: Editable) {
                if (editable.toString().isEmpty()) {
                    srchIccid = ""
                    ivSearch?.visibility = View.VISIBLE
                    ivDelete?.visibility = View.GONE
                    if (isActive) {
                        // With a date range still set, ICCID mode is used with an empty search
                        // string so that the dates keep applying. Only when no range is set does
                        // it use the plain ACTIVE mode.
                        if (startdate != null && enddate != null) {
                            lteUsageDataAdapter?.filter(
                                LTEUsageDataAdapter.FilterMode.ICCID,
                                tvNoData, "No active gift purchased data plans found.", srchIccid,
                                isActive, startdate, enddate
                            )
                        } else {
                            lteUsageDataAdapter?.filter(
                                LTEUsageDataAdapter.FilterMode.ACTIVE,
                                tvNoData, "No active gift purchased data plans here."
                            )
                        }
                        setSelectedFilter(LTEUsageDataAdapter.FilterMode.ACTIVE)
                    } else {
                        if (startdate != null && enddate != null) {
                            lteUsageDataAdapter?.filter(
                                LTEUsageDataAdapter.FilterMode.ICCID,
                                tvNoData, "No expired gift purchased data plans found.", srchIccid,
                                isActive, startdate, enddate
                            )
                        } else {
                            lteUsageDataAdapter?.filter(
                                LTEUsageDataAdapter.FilterMode.EXPIRED,
                                tvNoData, "No expired gift purchased data plans here."
                            )
                        }
                        setSelectedFilter(LTEUsageDataAdapter.FilterMode.EXPIRED)
                    }
                } else {
                    // Stored before filtering so that later tab taps, the dialog's close button
                    // and showFilteredData reuse the same search text.
                    srchIccid = editable.toString()
                    ivSearch?.visibility = View.GONE
                    ivDelete?.visibility = View.VISIBLE
                    // startdate and enddate may be null here, so the adapter has to accept missing
                    // bounds for this call.
                    lteUsageDataAdapter?.filter(
                        LTEUsageDataAdapter.FilterMode.ICCID, tvNoData, "No data plans found.",
                        editable.toString(), isActive, startdate, enddate
                    )
                }
            }
        })
        // Switches to the Active tab. There are four cases: search text yes or no, date range yes
        // or no. Only no text and no range uses ACTIVE mode; every other case uses ICCID mode with
        // isActive set to true. For example, with search "8901" and no dates, the five-argument
        // ICCID call runs.
        btnActive?.setOnClickListener {
            isActive = true
            // isActive is set first because the filter calls below pass it as the tab flag.
            if (srchIccid.isNotEmpty()) {
                if (startdate != null && enddate != null) {
                    lteUsageDataAdapter?.filter(
                        LTEUsageDataAdapter.FilterMode.ICCID,
                        tvNoData, "No active gift purchased data plans found.", srchIccid,
                        isActive, startdate, enddate
                    )
                } else {
                    lteUsageDataAdapter?.filter(
                        LTEUsageDataAdapter.FilterMode.ICCID,
                        tvNoData, "No active gift purchased data plans found.", srchIccid, isActive
                    )
                }
            } else {
                if (startdate != null && enddate != null) {
                    lteUsageDataAdapter?.filter(
                        LTEUsageDataAdapter.FilterMode.ICCID,
                        tvNoData, "No active gift purchased data plans found.", srchIccid,
                        isActive, startdate, enddate
                    )
                } else {
                    lteUsageDataAdapter?.filter(
                        LTEUsageDataAdapter.FilterMode.ACTIVE,
                        tvNoData, "No active gift purchased data plans here."
                    )
                }
            }
            setSelectedFilter(LTEUsageDataAdapter.FilterMode.ACTIVE)
        }
        // Mirror of the Active handler with isActive set to false and the expired-plan messages.
        // updateData also triggers it through performClick when no gift plans came back.
        btnExpired?.setOnClickListener {
            isActive = false
            if (srchIccid.isNotEmpty()) {
                if (startdate != null && enddate != null) {
                    lteUsageDataAdapter?.filter(
                        LTEUsageDataAdapter.FilterMode.ICCID,
                        tvNoData, "No expired gift purchased data plans found.", srchIccid,
                        isActive, startdate, enddate
                    )
                } else {
                    lteUsageDataAdapter?.filter(
                        LTEUsageDataAdapter.FilterMode.ICCID,
                        tvNoData, "No expired gift purchased data plans found.", srchIccid, isActive
                    )
                }
            } else {
                if (startdate != null && enddate != null) {
                    lteUsageDataAdapter?.filter(
                        LTEUsageDataAdapter.FilterMode.ICCID,
                        tvNoData, "No expired gift purchased data plans found.", srchIccid,
                        isActive, startdate, enddate
                    )
                } else {
                    lteUsageDataAdapter?.filter(
                        LTEUsageDataAdapter.FilterMode.EXPIRED,
                        tvNoData, "No expired gift purchased data plans here."
                    )
                }
            }
            setSelectedFilter(LTEUsageDataAdapter.FilterMode.EXPIRED)
        }

        return view
    }

    /**
     * Resets both tab buttons to the gray stroke and text, then paints one of them green.
     * requireContext throws if the fragment is detached, so this must only run while it is
     * attached.
     */
    private fun setSelectedFilter(filterMode: LTEUsageDataAdapter.FilterMode) {

        btnActive?.setBackgroundResource(R.drawable.button_circle_stroke_gray)
        btnExpired?.setBackgroundResource(R.drawable.button_circle_stroke_gray)
        btnActive?.setTextColor(ContextCompat.getColor(requireContext(), R.color.light_gray_white))
        btnExpired?.setTextColor(ContextCompat.getColor(requireContext(), R.color.light_gray_white))

        // ICCID and DATERANGE both light the Active button whatever isActive is; every caller in
        // this class passes only ACTIVE or EXPIRED.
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
            else -> {}
        }
    }

    /**
     * Public toggles for the filter bar; the try/catch means a failure here is printed, not thrown
     * to the caller.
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
     * Public loading state: the shimmer is shown and the list, refresh date, empty-text and filter
     * bar are hidden. updateData or onLoadFailed undoes it.
     */
    fun onLoadProgress() {
        try {
            mShimmerViewContainer?.visibility = View.VISIBLE
            allPlanRecyclerView?.visibility = View.GONE
            layoutFilterMode?.gone()
            tvLastRefreshDate?.visibility = View.GONE
            tvNoPlan?.visibility = View.GONE
            mShimmerViewContainer?.startShimmer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Loads the packs, where count is the attempt number starting at 1. Without an attached
     * activity it returns before touching any view. It then shows the shimmer and subscribes to
     * getMyLTEPacks with the authorized headers.
     */
    private fun lteUsageData(count: Int) {
        try {
            when {
                activity == null -> {
                    return
                }
            }
            mShimmerViewContainer?.visible()
            allPlanRecyclerView?.gone()
            tvLastRefreshDate?.gone()
            tvNoPlan?.gone()
            mShimmerViewContainer?.startShimmer()

            // The request runs on a new thread and its result is delivered on the main thread, so
            // onSuccess and onError can update views directly.
            CompositeDisposable().add(
                MyRetrofitBuilder.getApiService().getMyLTEPacks(ShareGApplication.getShareGAuthorizedHeaders())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).subscribeWith(object :
                        DisposableSingleObserver<List<LTEPurchasedData>>() {
                        // Hands the whole server list to updateData, which does the gift filtering
                        // and ordering.
                        override fun onSuccess(timeline: List<LTEPurchasedData>) {
                            updateData(timeline)
                        }

                        override fun onError(e: Throwable) {
                            if (e is HttpException) {
                                // 401 and 402 replace the main container with
                                // Splash.getInstance(1) and are never retried.
                                if (e.code() == 401 || e.code() == 402) {
                                    (activity?.application as? ShareGApplication)?.childFragmentManager?.beginTransaction()
                                        ?.replace(
                                            R.id.shareg_main_container,
                                            Splash.getInstance(1)
                                        )?.commit()
                                } else {
                                    // retry up to the third attempt, then stop the refresh indicator
                                    if (count <= 2) {
                                        lteUsageData(count + 1)
                                    } else {
                                        onLoadFailed()
                                    }
                                }
                            } else {
                                // Errors that are not HTTP errors, such as network failures,
                                // follow the same attempt limit: failures on attempts 1 and 2
                                // start attempts 2 and 3, and a failure on attempt 3 calls
                                // onLoadFailed.
                                if (count <= 2) {
                                    lteUsageData(count + 1)
                                } else {
                                    onLoadFailed()
                                }
                            }
                        }
                    })
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Ends a load whose attempts have all failed. It stops the spinner and shimmer and shows the
     * list again, so any rows from an earlier load stay on screen. The toast is skipped when the
     * fragment has no context.
     */
    private fun onLoadFailed() {
        mSwipeRefreshLayout?.isRefreshing = false
        mShimmerViewContainer?.stopShimmer()
        mShimmerViewContainer?.gone()
        allPlanRecyclerView?.visible()
        context?.let { Toast.makeText(it, "Unable to load data plans. Pull down to try again.", Toast.LENGTH_SHORT).show() }
    }

    /**
     * Builds the list from server data. When ltePurchasedData is given, its detail screen is
     * opened once the list is built. Any exception, including one from the !! view accesses, is
     * printed and swallowed, leaving the screen as far as it had got.
     */
    fun updateData(lteData: List<LTEPurchasedData>, ltePurchasedData: LTEPurchasedData? = null) {
        try {
            mSwipeRefreshLayout?.isRefreshing = false
            // Returning while detached matters because the branches below call requireActivity,
            // which would throw.
            when {
                activity == null -> {
                    return
                }
            }


            // gift eSIM packs, then non-eSIM expired packs, then non-eSIM active packs; reversed below
            val topUpList = lteData.stream().filter { it.bundletype.equals("gift", true) &&
                    (it.offertitle?:"NONE").equals("NONE", true)  && it.iseSIM}
                .sorted { a: LTEPurchasedData, b: LTEPurchasedData ->
                    a.endTime.compareTo(b.endTime) }.collect(
                    Collectors.toList())
            // Each group is sorted ascending by endTime before it is appended. For example, eSIM
            // ends [3,7], expired [2], active [5,9] give [3,7,2,5,9], which the reverse below
            // turns into [9,5,2,7,3].
            topUpList.addAll(lteData.stream().filter {
                it.bundletype.equals("gift", true) && (it.offertitle?:"NONE").equals("NONE", true) &&
                        !it.status.equals("ACTIVE", true)  && !it.iseSIM}
                .sorted { a, b -> a.endTime.compareTo(b.endTime) }.collect(Collectors.toList()))
            // eSIM packs of any status fall into the first group only. Non-eSIM packs are split by
            // status: anything other than "ACTIVE" ignoring case goes to the second group.
            topUpList.addAll(lteData.stream().filter {
                it.bundletype.equals("gift", true) && (it.offertitle?:"NONE").equals("NONE", true) &&
                        it.status.equals("ACTIVE", true)  && !it.iseSIM}
                .sorted { a, b -> a.endTime.compareTo(b.endTime) }.collect(Collectors.toList()))
            
            if (topUpList.isNotEmpty()) {
                // The reverse puts non-eSIM active plans first, with the latest end time at the
                // top.
                topUpList.reverse()
                tvNoPlan?.visibility = View.GONE
                mShimmerViewContainer!!.stopShimmer()
                mShimmerViewContainer!!.visibility = View.GONE
                allPlanRecyclerView!!.visibility = View.VISIBLE
                tvLastRefreshDate!!.text = "Usage - last updated on ${UserInterface.currentDateTime}"
                // A new adapter is created on every successful load, and the old one is dropped.
                lteUsageDataAdapter = LTEUsageDataAdapter(
                    requireActivity(),
                    topUpList,
                    lteUsageOptionListener, false
                )
                val mLayoutManager = LinearLayoutManager(activity)
                allPlanRecyclerView!!.layoutManager = mLayoutManager
                val dividerItemDecoration = DividerItemDecoration(
                    allPlanRecyclerView!!.context,
                    DividerItemDecoration.VERTICAL
                )
                val horizontalDivider: Drawable =
                    ContextCompat.getDrawable(requireActivity(), R.drawable.horizontal_divider)!!
                dividerItemDecoration.setDrawable(horizontalDivider)
                allPlanRecyclerView!!.addItemDecoration(dividerItemDecoration)
                allPlanRecyclerView!!.adapter = lteUsageDataAdapter
                // Starts from the ACTIVE filter; showFilteredData below then applies the real tab,
                // search and date state on top of it.
                lteUsageDataAdapter?.filter(LTEUsageDataAdapter.FilterMode.ACTIVE)
                setSelectedFilter(LTEUsageDataAdapter.FilterMode.ACTIVE)

                // Opens the detail screen for the requested plan only after the adapter is
                // attached.
                if (ltePurchasedData != null) {
                    lteUsageOptionListener.onItemClicked(ltePurchasedData)
                }
                // Reapplies the user's tab, search text and date range to the fresh adapter, so a
                // refresh keeps the current view.
                showFilteredData()
            } else {
                // The empty-list branch hides the list and shows the "See your gift purchased data
                // plans" message.
                tvNoPlan?.visibility = View.VISIBLE
                mShimmerViewContainer!!.stopShimmer()
                allPlanRecyclerView!!.visibility = View.GONE
                tvLastRefreshDate!!.visibility = View.GONE
                mShimmerViewContainer!!.visibility = View.GONE
                layoutFilterMode?.gone()
                // With no gift plans at all, this goes through the Expired tab handler; isActive
                // keeps the user's own choice for the next load.
                val userChoice = isActive
                btnExpired?.performClick()
                isActive = userChoice
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Clears the companion reference so that outside code does not keep calling into a destroyed
     * fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        lteAllDataPlansFragment = null
    }


    /**
     * Builds and shows the date-range dialog. It wires Done, which applies a range, Close, which
     * re-filters without changing the range, and Clear all, which forgets the range. Every failure
     * while building it is printed and no dialog appears.
     */
    private fun showFilterDialog() {
        try {
            val dialog = Dialog(requireContext(), R.style.CustomDialog)
            dialog.setContentView(R.layout.lte_myplan_filter)
            val btnDone: Button = dialog.findViewById<Button>(R.id.btn_done)
            val calendarPicker: CalendarPicker = dialog.findViewById<CalendarPicker>(R.id.calendarPicker)
            val ivClose: ImageView = dialog.findViewById<ImageView>(R.id.iv_close)
            val tvClearAll: TextView = dialog.findViewById<TextView>(R.id.tv_clear)
            val popupLayout: LinearLayout = dialog.findViewById<LinearLayout>(R.id.popup_view)
            val colorDrawable = ColorDrawable(Color.TRANSPARENT)
            // The transparent window background lets the layout's own popup shape show without the
            // default dialog frame.
            dialog.window!!.setBackgroundDrawable(colorDrawable)
            // With cancelable off, back presses do not dismiss the dialog, so it closes only
            // through Done or the close icon.
            dialog.setCancelable(false)
            var htRoot = mainView?.height?: 0
            val viewHeight = mainView?.height?: 0
            val height = Resources.getSystem().displayMetrics.heightPixels
            val width: Int = Resources.getSystem().displayMetrics.widthPixels
            val params = popupLayout.layoutParams
            // Popup width is the screen width divided by 1.1; a 1080 px wide screen gives 981 px.
            params.width = (width / 1.1).toInt()
            popupLayout.layoutParams = params

            var selectedCountry: AtomicReference<CountryDetails> = AtomicReference<CountryDetails>()
            val lteCountrySelectListener = object : LTECountrySelectListener {
                override fun onSelectCountry(countryDetails: CountryDetails?) {
                    selectedCountry.set(countryDetails)
                }
            }

            // Preselects the last confirmed range using the stored Calendar fields, where the
            // month is zero-based.
            if (isFilterActive) {
                calendarPicker.setFirstSelectedDate(firstYear, firstMonth, firstDay)
                calendarPicker.setSecondSelectedDate(secondYear, secondMonth, secondDay)
            }

            // Marks a single event at the current moment so the picker draws a dot on today's
            // date.
            val calendar = Calendar.getInstance()
            calendarPicker.addEvents(
                listOf(
                    CalendarEvent("event  1", "event 1 desc", calendar.time)
                )
            )

            calendarPicker.setEventDotColor(resources.getColor(R.color.app_green, null))
            calendarPicker.setEventDotColorWhenSelected(Color.RED)
            calendarPicker.setEventDotColorWhenHighlighted(Color.BLACK)
            calendarPicker.initCalendar()
            // The picker reports validity as a string, so Done starts enabled only when that
            // string is exactly "true".
            if (calendarPicker.isRangeVaild().equals("true")) {
                btnDone.isEnabled = true
            } else {
                btnDone.isEnabled = false
            }
            // The picker writes its validity into this text field. Done is enabled only when the
            // text is exactly "true"; an empty field or any other text disables it.
            calendarPicker.edittextClearDate.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(charSequence: CharSequence, p1: Int, p2: Int, p3: Int) {

                }

                override fun beforeTextChanged(charSequence: CharSequence, p1: Int, p2: Int, p3: Int) {

                }

                override fun afterTextChanged(s: Editable) {
                    if (s.isEmpty()) {
                        btnDone.isEnabled = false
                    } else {
                        if (s.toString().equals("true")) {
                            btnDone.isEnabled = true
                        } else {
                            btnDone.isEnabled = false
                        }
                    }
                }
            })
            // On a valid range, Done dismisses the dialog, records the range in the fields and
            // filters in DATERANGE mode with the current search text and tab.
            btnDone.setOnClickListener(View.OnClickListener {
                // Only the exact string "false" blocks the apply; any other value goes on to read
                // the selected dates.
                if (calendarPicker.getISValidDates().equals("false")) {
                    Toast.makeText(context, "Select a valid date range", Toast.LENGTH_SHORT).show()
                } else {
                    dialog.dismiss()
                    // The range is a pair of epoch milliseconds. When it is null the dialog is
                    // already dismissed and nothing else changes.
                    val dateRange = calendarPicker.getSelectedDates()
                    if (dateRange != null) {
                        val format = DateFormat.getDateInstance()
                        val formattedStartDate = format.format(Date(dateRange.first))
                        val formattedEndDate = format.format(Date(dateRange.second))

                        // The start and end are split into day, month and year so that the next
                        // dialog can preselect them.
                        val cal1 = Calendar.getInstance()
                        cal1.time = Date(dateRange.first)
                        firstDay = cal1.get(Calendar.DAY_OF_MONTH)
                        firstMonth = cal1.get(Calendar.MONTH)
                        firstYear = cal1.get(Calendar.YEAR)

                        val cal2 = Calendar.getInstance()
                        cal2.time = Date(dateRange.second)
                        secondDay = cal2.get(Calendar.DAY_OF_MONTH)
                        secondMonth = cal2.get(Calendar.MONTH)
                        secondYear = cal2.get(Calendar.YEAR)
                        startdate = Date(dateRange.first)
                        // Stretches the end day to 23:59:50 with its millisecond field kept. For
                        // example, a plan ending at 23:30 on the last chosen day still falls
                        // inside the range, while one ending at 23:59:55 does not.
                        val endTime = Calendar.getInstance()
                        endTime.time = Date(dateRange.second)
                        endTime[Calendar.HOUR_OF_DAY] = 23
                        endTime[Calendar.MINUTE] = 59
                        endTime[Calendar.SECOND] = 50
                        enddate = endTime.time

                        // The start passed here is a new Date built from the same millisecond
                        // value stored in startdate.
                        lteUsageDataAdapter?.filter(
                            LTEUsageDataAdapter.FilterMode.DATERANGE,
                            tvNoData, "No data plans found.", srchIccid, isActive,
                            Date(dateRange.first), enddate
                        )
                        // The filter icon is tinted green to show that a range is in effect; Clear
                        // all tints it back to gray.
                        isFilterActive = true
                        iv_filter?.setColorFilter(resources.getColor(R.color.app_green, null))
                    }
                }
            })
            // Close keeps any confirmed range and reapplies the current tab, search text and
            // dates. Unlike the tab buttons, it uses ICCID mode even with no search text and no
            // range, passing an empty search string.
            ivClose.setOnClickListener(View.OnClickListener {
                // The dialog is dismissed before filtering, so the list updates after the popup
                // has gone.
                dialog.dismiss()
                if (srchIccid.isNotEmpty()) {
                    if (isActive) {
                        if (startdate != null && enddate != null) {
                            lteUsageDataAdapter?.filter(
                                LTEUsageDataAdapter.FilterMode.ICCID,
                                tvNoData, "No active gift purchased data plans found.", srchIccid,
                                isActive, startdate, enddate
                            )
                        } else {
                            lteUsageDataAdapter?.filter(
                                LTEUsageDataAdapter.FilterMode.ICCID,
                                tvNoData, "No active gift purchased data plans found.", srchIccid,
                                isActive
                            )
                        }
                        setSelectedFilter(LTEUsageDataAdapter.FilterMode.ACTIVE)
                    } else {
                        if (startdate != null && enddate != null) {
                            lteUsageDataAdapter?.filter(
                                LTEUsageDataAdapter.FilterMode.ICCID,
                                tvNoData, "No expired gift purchased data plans found.", srchIccid,
                                isActive, startdate, enddate
                            )
                        } else {
                            lteUsageDataAdapter?.filter(
                                LTEUsageDataAdapter.FilterMode.ICCID,
                                tvNoData, "No expired gift purchased data plans found.", srchIccid,
                                isActive
                            )
                        }
                        setSelectedFilter(LTEUsageDataAdapter.FilterMode.EXPIRED)
                    }
                } else {
                    // No search text: only the empty-list message differs between the cases with
                    // and without a date range.
                    if (isActive) {
                        if (startdate != null && enddate != null) {
                            lteUsageDataAdapter?.filter(
                                LTEUsageDataAdapter.FilterMode.ICCID,
                                tvNoData, "No active gift purchased data plans found.", srchIccid,
                                isActive, startdate, enddate
                            )
                        } else {
                            lteUsageDataAdapter?.filter(
                                LTEUsageDataAdapter.FilterMode.ICCID,
                                tvNoData, "No active gift purchased data plans here.", srchIccid,
                                isActive
                            )
                        }
                        setSelectedFilter(LTEUsageDataAdapter.FilterMode.ACTIVE)
                    } else {
                        if (startdate != null && enddate != null) {
                            lteUsageDataAdapter?.filter(
                                LTEUsageDataAdapter.FilterMode.ICCID,
                                tvNoData, "No expired gift purchased data plans found.", srchIccid,
                                isActive, startdate, enddate
                            )
                        } else {
                            lteUsageDataAdapter?.filter(
                                LTEUsageDataAdapter.FilterMode.ICCID,
                                tvNoData, "No expired gift purchased data plans here.", srchIccid,
                                isActive
                            )
                        }
                        setSelectedFilter(LTEUsageDataAdapter.FilterMode.EXPIRED)
                    }
                }

            })
            // Clear all forgets the range and disables Done but keeps the dialog open. The list is
            // not re-filtered until Done or Close runs.
            tvClearAll.setOnClickListener(View.OnClickListener {
                isFilterActive = false
                startdate = null
                enddate = null
                // Done stays disabled until the picker's validity field reports a new valid range.
                btnDone.isEnabled = false
                iv_filter?.setColorFilter(resources.getColor(R.color.light_gray_white, null))
                calendarPicker.clearDateRange()
            })

            val savedCountryDetails = ShareGApplication.lteDataSupport
            when {
                activity != null -> {

                }
            }

            // Shown only after every listener is attached, so the first tap cannot reach a button
            // that has no listener yet.
            dialog.show()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Reapplies the shared filter state after a rebuild and logs which tab is selected. It uses
     * the same four cases as the tab buttons: ICCID mode whenever there is search text or a date
     * range, otherwise plain ACTIVE or EXPIRED.
     */
    private fun showFilteredData() {
        val params = mapOf("screen_name" to "my page")
        when {
            isActive -> {
                isActive = true
                // Sends the analytics event with screen_name set to "my page" each time the state
                // is reapplied, including after every refresh.
                ShareGApplication.logEvent("Active_Plans_Selected", params)
                // With search text and no range, the five-argument ICCID call is used, passing the
                // search string and the tab flag only.
                if (srchIccid.isNotEmpty()) {
                    if (startdate != null && enddate != null) {
                        lteUsageDataAdapter?.filter(
                            LTEUsageDataAdapter.FilterMode.ICCID,
                            tvNoData, "No active gift purchased data plans found.", srchIccid,
                            isActive, startdate, enddate
                        )
                    } else {
                        lteUsageDataAdapter?.filter(
                            LTEUsageDataAdapter.FilterMode.ICCID,
                            tvNoData, "No active gift purchased data plans found.", srchIccid,
                            isActive
                        )
                    }
                } else {
                    // With no search text but a range set, ICCID mode with an empty search string
                    // still carries the dates to the adapter.
                    if (startdate != null && enddate != null) {
                        lteUsageDataAdapter?.filter(
                            LTEUsageDataAdapter.FilterMode.ICCID,
                            tvNoData, "No active gift purchased data plans found.", srchIccid,
                            isActive, startdate, enddate
                        )
                    } else {
                        lteUsageDataAdapter?.filter(
                            LTEUsageDataAdapter.FilterMode.ACTIVE,
                            tvNoData, "No active gift purchased data plans here."
                        )
                    }
                }
                setSelectedFilter(LTEUsageDataAdapter.FilterMode.ACTIVE)
            }
            else -> {
                isActive = false
                ShareGApplication.logEvent("Expired_Plans_Selected", params)
                if (srchIccid.isNotEmpty()) {
                    if (startdate != null && enddate != null) {
                        lteUsageDataAdapter?.filter(
                            LTEUsageDataAdapter.FilterMode.ICCID,
                            tvNoData, "No expired gift purchased data plans found.", srchIccid,
                            isActive, startdate, enddate
                        )
                    } else {
                        lteUsageDataAdapter?.filter(
                            LTEUsageDataAdapter.FilterMode.ICCID,
                            tvNoData, "No expired gift purchased data plans found.", srchIccid,
                            isActive
                        )
                    }
                } else {
                    if (startdate != null && enddate != null) {
                        lteUsageDataAdapter?.filter(
                            LTEUsageDataAdapter.FilterMode.ICCID,
                            tvNoData, "No expired gift purchased data plans found.", srchIccid,
                            isActive, startdate, enddate
                        )
                    } else {
                        lteUsageDataAdapter?.filter(
                            LTEUsageDataAdapter.FilterMode.EXPIRED,
                            tvNoData, "No expired gift purchased data plans here."
                        )
                    }
                }

                setSelectedFilter(LTEUsageDataAdapter.FilterMode.EXPIRED)
            }
        }
    }



    /**
     * Static handle to the instance currently between onCreateView and onDestroy, or null outside
     * that window.
     */
    companion object {
        var lteAllDataPlansFragment: GiftDataPlansFragment? = null
    }
}
