/*
 * Loads staking history of one type from graph/stakingHistory in pages of ten and passes the
 * entries to a StakeHistoryView as the pagination library asks for more. onLoadMore compares
 * nextPage with totalPage to decide whether to request, load sends an authenticated GET, and the
 * callback updates the view and advances both counters. The first page also chooses between
 * showing the list and the no-data text.
 */
package co.quadano.sdk.presenters

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTaskAuthAPIViewModelFactory
import co.quadano.sdk.network.NetworkTaskAuthAPI
import co.quadano.sdk.pojo.StakeHistory
import co.quadano.sdk.utils.GsonUtils
import co.quadano.sdk.utils.ServerError
import co.quadano.sdk.utils.gone
import co.quadano.sdk.utils.visible
import co.quadano.sdk.views.StakeHistoryView
import ru.alexbykov.nopaginate.callback.OnLoadMoreListener

/**
 * type is sent unchanged as the type query parameter on every request.
 */
class StakeHistoryPresenter(
    private val view: StakeHistoryView,
    private val context: Context?,
    private val mRecyclerView: RecyclerView,
    private val noDataLay: TextView,
    private val type: String
) : OnLoadMoreListener {
    /**
     * Highest page believed to exist; raised by one only after a full page of ten.
     */
    private var totalPage = 1
    private var nextPage = 1
    val TAG = javaClass.name

    private fun addItems() {
        Handler(Looper.getMainLooper()).postDelayed({
            nextPage = 1
            load()
        }, 500)
    }

    /**
     * Sets both counters back to their starting values so the next onLoadMore requests page 1
     * again.
     */
    fun reSetPage() {
        totalPage = 1
        nextPage = 1
    }

    private fun load() {
        view.showPaginateError(false) //Making sure that to remove the error in loading
        view.showPaginateLoading(true) //Display the loading view
        val task = NetWorkTaskAuthAPIViewModelFactory(
            "graph/stakingHistory?page=$nextPage&pageSize=10&type=$type",
            context, null, NetworkTaskAuthAPI.GET, false
        ).newTask()
        task.setCallbackListener(object : CallBackListener {
            override fun callback(response: String?, error: ServerError?) {
                try {
                    if (context==null) {
                        return
                    }

                    if (response != null && error == null) {
                        val data = GsonUtils.getInstance().fromJson(response, StakeHistory::class.java)
                        if(nextPage==1){
                            // A missing data list counts as non-empty here, so the list stays
                            // visible.
                            if(data.data?.size==0){
                                view.setPaginateNoMoreData(true)
                                mRecyclerView.gone()
                                noDataLay.visible()
                            }else{
                                mRecyclerView.visible()
                                noDataLay.gone()
                            }
                        }
                        // Only a page of exactly ten items allows another request. Example: from
                        // totalPage 1 and nextPage 1, a full page 1 gives totalPage 2 and nextPage
                        // 2, so page 2 is fetched next; seven items there give nextPage 3 while
                        // totalPage stays 2, and onLoadMore then reports no more data.
                        if(data.data?.size==10 ){
                            view.setPaginateNoMoreData(false)
                            totalPage++
                        }else view.setPaginateNoMoreData(true) // Make sure that now the data is completed


                        nextPage++
                        view.addItems(ArrayList(data.data?:arrayListOf()))
                        view.showPaginateLoading(false) //Hiding the loading view

                    }else {
                        checkNotNull(error)
                        if(error.responseCode == 401 || error.responseCode  == 402){
                            view.sessionExpired()
                        }else{
                            view.showPaginateLoading(false)
                            view.showPaginateError(true) // for paginate error view
                            view.setErrorMsg(error.responseMessage)
                        }
                    }
                }catch (e:Exception) {
                    Log.e(TAG, "callback: $e")
                    e.printStackTrace()
                }
            }
        })
        task.execute()
    }

    override fun onLoadMore() {
        if (totalPage < nextPage)  {
            view.setPaginateNoMoreData(true)
        }else load()
    }

}
