/*
 * Fetches the user's earnings history ten items at a time from earningRewardsHistory and shows it
 * through an EarningHistoryView, paced by the pagination library's load-more callback. onLoadMore
 * checks the two page counters, load sends an authenticated GET for nextPage, and the reply
 * callback updates the view and advances the counters that the next onLoadMore reads. The first
 * page also adds a placeholder row ahead of the history and toggles the no-history label in the
 * bound layout.
 */
package co.quadano.sdk.presenters

import android.content.Context
import android.util.Log
import co.quadano.sdk.databinding.FragmentEarningDetailsBottomSheetBinding
import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTaskAuthAPIViewModelFactory
import co.quadano.sdk.network.NetworkTaskAuthAPI
import co.quadano.sdk.pojo.RewardsHistory
import co.quadano.sdk.utils.GsonUtils
import co.quadano.sdk.utils.ServerError
import co.quadano.sdk.utils.gone
import co.quadano.sdk.utils.visible
import co.quadano.sdk.views.EarningHistoryView
import ru.alexbykov.nopaginate.callback.OnLoadMoreListener

class EarningHistoryPresenter(
    private val view: EarningHistoryView,
    private val context: Context?,
    private var binding: FragmentEarningDetailsBottomSheetBinding?
) : OnLoadMoreListener {
    /**
     * Highest page believed to exist; raised by one after any page that holds five or more items.
     */
    private var totalPage = 1
    /**
     * One-based page the next request asks for.
     */
    private var nextPage = 1
    val TAG = javaClass.name
    private var lastDisplayDate = ""

    private fun load() {
        view.showPaginateError(false) //Making sure that to remove the error in loading
        view.showPaginateLoading(true) //Display the loading view
        val task = NetWorkTaskAuthAPIViewModelFactory(
            "earningRewardsHistory?page=$nextPage&pageSize=10",
            context, null, NetworkTaskAuthAPI.GET, false
        ).newTask()
        task.setCallbackListener(object : CallBackListener {
            override fun callback(response: String?, error: ServerError?) {
                try {
                    if (context==null) {
                        return
                    }

                    if (response != null && error == null) {
                        val data = GsonUtils.getInstance().fromJson(response, RewardsHistory::class.java)
                        if(nextPage==1){
                            // Empty first row, added before the history items
                            val rList=arrayListOf(RewardsHistory.Rewards(0,"","",0,""))
                            view.addItems(rList)
                            // Only an explicit empty list shows the no-history label; a missing
                            // list hides it.
                            if(data.data?.earnHistory!=null && data.data?.earnHistory?.size==0){
                                view.setPaginateNoMoreData(true)
                                binding?.tvNoHistory?.visible()
                            }else{
                                binding?.tvNoHistory?.gone()
                            }
                        }
                        // Example: from totalPage 1 and nextPage 1, ten items on page 1 give
                        // totalPage 2 and nextPage 2, so page 2 is fetched next; three items there
                        // leave totalPage at 2 while nextPage becomes 3, and onLoadMore then
                        // stops.
                        if(data.data?.earnHistory?.isNotEmpty()==true&&data.data?.earnHistory?.size!!>=5){
                            view.setPaginateNoMoreData(false)
                            totalPage++
                        }else view.setPaginateNoMoreData(true) // Make sure that now the data is completed
                        nextPage++
                        view.addItems(arrayListOf<RewardsHistory.Rewards>().also {it.addAll(data.data?.earnHistory?:arrayListOf())})
                        view.showPaginateLoading(false) //Hiding the loading view
                    } else {
                        // A reply with neither body nor error throws here, and the catch below
                        // only logs it.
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
                }
            }
        })
        task.execute()
    }

    override fun onLoadMore() {
        // Requests stop once nextPage has passed totalPage.
        if (totalPage < nextPage)  {
            view.setPaginateNoMoreData(true)
        }else load()

    }


}
