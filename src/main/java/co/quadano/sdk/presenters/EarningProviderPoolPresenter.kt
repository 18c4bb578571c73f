/*
 * Collects reward pools for each provider in ShareGApplication.lteDataSupportProvider and hands
 * them to an EarningProviderView, one provider per request. Here nextPage is an index into that
 * provider list, not a page number: load posts the provider's poolId to
 * devices/getProviderPoolRewardsByPoolId, and each successful reply advances the index and calls
 * load again until the list is exhausted. The pagination callback only starts this chain, and the
 * first provider's reply decides whether the list or the no-data text is shown.
 */
package co.quadano.sdk.presenters

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTaskAuthAPIViewModelFactory
import co.quadano.sdk.network.NetworkTaskAuthAPI
import co.quadano.sdk.utils.GsonUtils
import co.quadano.sdk.utils.ProviderPoolsResponse
import co.quadano.sdk.utils.ServerError
import co.quadano.sdk.utils.gone
import co.quadano.sdk.utils.visible
import co.quadano.sdk.views.EarningProviderView
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.RequestBody
import org.json.JSONException
import org.json.JSONObject
import ru.alexbykov.nopaginate.callback.OnLoadMoreListener

class EarningProviderPoolPresenter(
    private val view: EarningProviderView,
    private val context: Context?, private val mRecyclerView: RecyclerView,
    private val noDataLay: TextView
) : OnLoadMoreListener {
    /**
     * Index of the provider whose pools are fetched next; zero means the chain has not started or
     * was reset.
     */
    private var nextPage = 0
    val TAG = javaClass.name

    private fun addItems() {
        Handler(Looper.getMainLooper()).postDelayed({
            nextPage = 0
            load()
        }, 500)
    }

    /**
     * Rewinds to the first provider so the next onLoadMore starts the chain again; items already
     * shown are left to the view.
     */
    fun reSetPage() {
        nextPage = 0
    }

    private fun load() {
        view.showPaginateError(false) //Making sure that to remove the error in loading
        view.showPaginateLoading(true) //Display the loading view
        val providerDetails= ShareGApplication.lteDataSupportProvider?.getOrNull(nextPage)

        val postdata = JSONObject()
        try {
            postdata.put("poolId", providerDetails?.poolId)
        } catch (e: JSONException) {
            e.printStackTrace()
            return
        }
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            postdata.toString()
        )

        val task = NetWorkTaskAuthAPIViewModelFactory(
            "devices/getProviderPoolRewardsByPoolId",
            context,  body,
            NetworkTaskAuthAPI.POST, false
        ).newTask()
        task.setCallbackListener(object : CallBackListener {
            override fun callback(response: String?, error: ServerError?) {
                try {
                    if (context==null) {
                        return
                    }

                    if (response != null && error == null) {
                        val data = GsonUtils.getInstance().fromJson(
                            response,
                            ProviderPoolsResponse::class.java
                        )
                        // Only the first provider's reply chooses between the list and the no-data
                        // text; later empty replies change neither.
                        if(nextPage==0){
                            if(data.providerPools?.size==0){
                                view.setPaginateNoMoreData(true)
                                mRecyclerView.gone()
                                noDataLay.visible()
                            }else{
                                mRecyclerView.visible()
                                noDataLay.gone()
                            }
                        }

                        nextPage++
                        view.addItems(ArrayList(data.providerPools!!.onEach {
                            it.providerName=providerDetails?.displayName
                            it.poolId=providerDetails?.poolId
                            it.logo=providerDetails?.logo

                        }))
                        view.showPaginateLoading(false) //Hiding the loading view


                        // Example: with three providers, replies for indexes 0, 1 and 2 raise
                        // nextPage to 1, 2 and 3; after the third, 3 equals the list size and
                        // pagination is marked finished, otherwise the next provider is requested
                        // at once.
                        if(ShareGApplication.lteDataSupportProvider?.size==nextPage ){
                            view.setPaginateNoMoreData(true)
                        }else{
                            load()
                        }
                    } else {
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
        // Later calls are ignored, since each reply calls load itself; only after reSetPage does
        // this start the chain again.
        if (nextPage==0) load()
    }

}
