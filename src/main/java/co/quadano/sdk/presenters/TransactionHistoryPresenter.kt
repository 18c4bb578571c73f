/*
 * Pages payment history from the "payment-histories" endpoint ten entries at a time and passes
 * rows to the view. The pagination library calls onLoadMore, which calls load to POST the page
 * number and limit as JSON. The callback parses the response and, on the first page only, works
 * out totalPage from the server's count. It then advances nextPage and puts a date header before
 * each entry whose day differs from the entry before it. nextPage, totalPage and lastDisplayDate
 * persist between calls, so headers carry on correctly across page boundaries.
 */
package co.quadano.sdk.presenters

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTaskAuthAPIViewModelFactory
import co.quadano.sdk.network.NetworkTaskAuthAPI
import co.quadano.sdk.pojo.HistoryHeaderDate
import co.quadano.sdk.pojo.TransactionHistoryModel
import co.quadano.sdk.pojo.TransactionHistoryModelDatas
import co.quadano.sdk.utils.GsonUtils
import co.quadano.sdk.utils.HistoryListItems
import co.quadano.sdk.utils.ServerError
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.views.TransactionHistoryView

import com.squareup.okhttp.MediaType
import com.squareup.okhttp.RequestBody

import java.util.ArrayList

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.json.JSONException
import org.json.JSONObject

import ru.alexbykov.nopaginate.callback.OnLoadMoreListener

class TransactionHistoryPresenter(
    private val view: TransactionHistoryView,
    private val context: Context?,
    private val mRecyclerView: RecyclerView,
    private val noDataLay: LinearLayout
) : OnLoadMoreListener {
    /**
     * Number of pages, set from the server's count only when page 1 loads; it stays 1 until then.
     */
    private var totalPage = 1
    /**
     * Next page to request, starting at 1; it goes up by one after every successful response.
     */
    private var nextPage = 1
    /**
     * Day of the last entry that got a header, kept across pages so a day split between two pages
     * gets only one header.
     */
    private var lastDisplayDate: String? = ""

    /**
     * After a 500 ms delay on the main thread, goes back to page 1 and loads it.
     */
    private fun addItems() {
        Handler(Looper.getMainLooper()).postDelayed({
            nextPage = 1
            load()
        }, 500)
    }

    private fun load() {
        // Clears any earlier error and shows the loading row before the request is sent.
        view.showPaginateError(false)
        view.showPaginateLoading(true)


        val obj = JSONObject()
        try {
            // The limit of 10 must match the divisor used when totalPage is computed from the
            // count below.
            obj.put("page", nextPage)
            obj.put("limit", 10)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), obj.toString())

        val taskAPI: NetworkTaskAuthAPI = NetWorkTaskAuthAPIViewModelFactory("payment-histories", context, body, NetworkTaskAuthAPI.POST, false).newTask()
        taskAPI.setCallbackListener(object : CallBackListener {
            override fun callback(result: String?, error: ServerError?) {

                try {

                    // A response that arrives when context is null is dropped without touching the
                    // view.
                    if (context != null) {
                        if (result != null && error == null) {

                            val datas =
                                GsonUtils.getInstance()
                                    .fromJson(result, TransactionHistoryModelDatas::class.java)


                            // Only the first page's count decides the empty state and the page
                            // total.
                            if (nextPage == 1) {

                                if (datas.count == 0) {
                                    view.setPaginateNoMoreData(true)
                                    noDataLay.visibility = View.VISIBLE
                                    mRecyclerView.visibility = View.GONE
                                } else {
                                    noDataLay.visibility = View.GONE
                                    mRecyclerView.visibility = View.VISIBLE
                                    // Rounds up: a count of 23 gives 23 / 10 = 2, and the
                                    // remainder of 3 raises it to 3 pages. A count of 10 stays at
                                    // 1 page, which ends pagination at once.
                                    totalPage = datas.count / 10
                                    if (datas.count % 10 != 0) {
                                        totalPage++
                                    }
                                    if (totalPage == 1) {
                                        view.setPaginateNoMoreData(true)
                                    }
                                }
                            }
                            // onLoadMore compares this with totalPage to know when to stop
                            // requesting.
                            nextPage++

                            val list = ArrayList<HistoryListItems>()

                            if (datas.transactionHistory !=null){
                                for (model: TransactionHistoryModel in datas.transactionHistory!!) {
                                    model.firstPos = false
                                    // A header row goes before an entry only when its day differs
                                    // from the last one seen. That entry is flagged firstPos so
                                    // the view can treat it as the first row of its day.
                                    if (!isLastUpdated(model.created_at!!)) {
                                        val formatedDate = formateddate(model.created_at)
                                        list.add(
                                            HistoryHeaderDate(
                                                formatedDate,
                                                model.created_at
                                            )
                                        )
                                        model.firstPos = true
                                    }
                                    list.add(model)
                                }
                            }

                            view.addItems(list)
                            view.showPaginateLoading(false)

                        } else {

                            // Codes 401 and 402 end the session. Any other code shows the server's
                            // message in the pagination error row.
                            if (error!!.getResponseCode() == 401 || error.getResponseCode() == 402) {
                                view.sessionExpired()
                            } else {
                                view.showPaginateLoading(false)
                                view.showPaginateError(true)
                                view.setErrorMsg(error.getResponseMessage())
                            }

                        }
                    }

                } catch (e: Exception) {
                    // Any exception from parsing or from updating the view is logged and
                    // swallowed, so the loading row may stay visible.
                    Log.e("TAG", "callback: $e")
                    e.printStackTrace()
                }
            }
        })
        taskAPI.execute()
    }

    // Returns true when the entry falls on the same day as the previous one, so no new date header is needed
    private fun isLastUpdated(lastDate: String): Boolean {
        try {
            val currentDate = UserInterface.parseTime(lastDate)
            if (lastDisplayDate != currentDate) {
                lastDisplayDate = currentDate
            } else {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    companion object {
        /**
         * Parses a UTC timestamp in the form yyyy-MM-dd'T'HH:mm:ss.SSS'Z' and moves it to the
         * device's time zone. Returns "Today " or "Yesterday " (with a trailing space) when its
         * local date matches; older dates are formatted by UserInterface.parseDateWithYear from
         * the raw string. A string in any other form makes parseDateTime throw.
         */
        fun formateddate(date: String?): String {
            val pattern = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZoneUTC()
            val paymentDate = pattern.parseDateTime(date).withZone(DateTimeZone.getDefault())
            // DateTime() is the current time in the default zone, so both sides are compared as
            // local dates in the same zone.
            val currentDate = DateTime()
            val yesterdayDate = currentDate.minusDays(1)
            return if (paymentDate.toLocalDate().equals(currentDate.toLocalDate())) {
                "Today "
            } else if (paymentDate.toLocalDate().equals(yesterdayDate.toLocalDate())) {
                "Yesterday "
            } else {
                UserInterface.parseDateWithYear(date)
            }
        }
    }

    /**
     * With 3 pages, loading page 3 sets nextPage to 4, so 3 < 4 stops further requests and marks
     * the list as having no more data.
     */
    override fun onLoadMore() {
        if (totalPage < nextPage) {
            view.setPaginateNoMoreData(true)
        } else {
            load()
        }

    }

}
