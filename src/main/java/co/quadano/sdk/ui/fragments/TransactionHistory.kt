/*
 * Shows a paged list of transaction history entries in a RecyclerView and acts as the view that
 * TransactionHistoryPresenter drives. onCreateView wires up the adapter and presenter, then
 * setupPagination attaches NoPaginate with the presenter as its load-more listener, so the
 * presenter must exist first. The presenter calls back into addItems, setErrorMsg and the
 * paging-state methods, which forward to the adapter and the NoPaginate instance. The shimmer and
 * error text views are captured when NoPaginate creates its loading and error rows, and later
 * calls use them to update those rows.
 */
package co.quadano.sdk.ui.fragments

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.adapters.TransHistoryAdapter
import co.quadano.sdk.pojo.TransactionHistoryModel
import co.quadano.sdk.presenters.TransactionHistoryPresenter
import co.quadano.sdk.utils.HistoryListItems
import co.quadano.sdk.utils.TransactionReceiptListener
import co.quadano.sdk.views.TransactionHistoryView

import com.facebook.shimmer.ShimmerFrameLayout

import ru.alexbykov.nopaginate.callback.OnRepeatListener
import ru.alexbykov.nopaginate.item.ErrorItem
import ru.alexbykov.nopaginate.item.LoadingItem
import ru.alexbykov.nopaginate.paginate.NoPaginate

class TransactionHistory : Fragment(), TransactionHistoryView {
    private var addCredits: Button? = null
    private var ivBack: ImageView? = null
    private var noDataLay: LinearLayout? = null

    private var transStatus: TextView? = null

    private var historyAdapter: TransHistoryAdapter? = null
    private var transactionHistoryPresenter: TransactionHistoryPresenter? = null
    private var transactionHistoryRecyclerView: RecyclerView? = null

    private var selectedHistory: TransactionHistoryModel? = null
    private var selectedPos = -1
    private var coinAddressDialog: Dialog? = null
    private var hostActivity: Activity? = null

    private var snackView: View? = null

    private var mShimmerViewContainer: ShimmerFrameLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.trans_history, container, false)

        // The activity is kept so the back button's handler does not depend on the fragment still
        // being attached when it runs.
        hostActivity = activity
        snackView = v
        noDataLay = v.findViewById(R.id.no_data_lay)
        addCredits = v.findViewById(R.id.add_credits)
        ivBack = v.findViewById(R.id.ivBack)

        transactionHistoryRecyclerView = v.findViewById(R.id.item_recycler_view)
        transactionHistoryRecyclerView?.setHasFixedSize(true)
        val mLayoutManager = LinearLayoutManager(activity)
        transactionHistoryRecyclerView?.layoutManager = mLayoutManager
        historyAdapter = TransHistoryAdapter(requireActivity(), transactionReceiptListener)
        transactionHistoryRecyclerView?.adapter = historyAdapter
        // setupPagination dereferences the presenter with !!, so both views must be present in
        // trans_history.
        if (transactionHistoryRecyclerView != null && noDataLay != null) {
            transactionHistoryPresenter = TransactionHistoryPresenter(this, activity, transactionHistoryRecyclerView!!, noDataLay!!)
        }
        setupPagination()

        // The add-credits button first pops this screen, then switches the view pager held by
        // UI.Singleton to page 1.
        addCredits?.setOnClickListener {
            requireActivity().onBackPressed()
            val mViewPager = UI.Singleton.mInstance.mViewPager
            mViewPager?.currentItem = 1
        }

        ivBack?.setOnClickListener { hostActivity?.onBackPressed() }


        return v
    }

    /**
     * Posts to the main thread; onDestroy removes any pending myRunnable from it.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var myRunnable: Runnable? = null

    /**
     * Default text for error rows until the presenter supplies a message through setErrorMsg.
     */
    private var errorMsg = "Please check your connection and try later"
    private fun setupPagination() {
        // Returning early leaves noPaginate null, which is why every paging callback below checks
        // it first.
        if (activity == null)
            return

        // The presenter gets the load-more requests, and the threshold of 3 sets how close to the
        // end of the list a load starts.
        noPaginate = NoPaginate.with(transactionHistoryRecyclerView!!)
            .setOnLoadMoreListener(transactionHistoryPresenter!!)
            .setLoadingTriggerThreshold(3)
            .setCustomLoadingItem(object : LoadingItem {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.placeholder_lv_pagination, parent, false)
                    // Only the most recently created loading row's shimmer is kept, and
                    // showPaginateLoading starts or stops that one.
                    mShimmerViewContainer = view.findViewById(R.id.shimmer_view_container)
                    mShimmerViewContainer?.startShimmer()
                    return object : RecyclerView.ViewHolder(view) {}
                }

                override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {

                }
            })
            .setCustomErrorItem(object : ErrorItem {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.pagination_error, parent, false)
                    return object : RecyclerView.ViewHolder(view) {}
                }

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, onRepeatListener: OnRepeatListener) {
                    val buttonView = holder.itemView.findViewById<Button>(R.id.btnRepeat)
                    // The error text view is stored so that a later setErrorMsg can change a
                    // visible error row at once; new rows take errorMsg when bound.
                    errorTextMsg = holder.itemView.findViewById<TextView>(R.id.error_msg)
                    errorTextMsg?.text = errorMsg
                    // Retry goes back through NoPaginate's repeat listener, which asks the
                    // presenter to load again.
                    buttonView.setOnClickListener {
                        onRepeatListener.onClickRepeat()
                    }
                }
            }).build()
    }

    /**
     * Items are appended to the adapter; a null list is ignored.
     */
    override fun addItems(historyListItems: ArrayList<HistoryListItems>?) {
        if (historyListItems != null) {
            historyAdapter?.addItems(historyListItems)
        }
    }

    /**
     * On session expiry the application's child fragment manager replaces the main container with
     * Splash.getInstance(2).
     */
    override fun sessionExpired() {
        val fa = requireActivity().application as ShareGApplication
        val fht = fa.childFragmentManager?.beginTransaction()
        fht?.replace(R.id.shareg_main_container, Splash.getInstance(2))
        fht?.commit()
    }

    /**
     * A non-null error becomes the default for future error rows as well as the text of the error
     * row now shown.
     */
    override fun setErrorMsg(error: String?) {
        if (error != null)
            errorMsg = error
        if (errorTextMsg != null)
            errorTextMsg!!.text = error
    }

    /**
     * Besides telling NoPaginate, the stored shimmer is shown and animated while loading and
     * stopped and hidden when loading ends.
     */
    override fun showPaginateLoading(isPaginateLoading: Boolean) {
        if (noPaginate != null)
            noPaginate!!.showLoading(isPaginateLoading)
        if (isPaginateLoading) {
            mShimmerViewContainer?.visibility = View.VISIBLE
            mShimmerViewContainer?.startShimmer()
        } else {
            mShimmerViewContainer?.stopShimmer()
            mShimmerViewContainer?.visibility = View.GONE
        }
    }

    override fun showPaginateError(isPaginateError: Boolean) {
        if (noPaginate != null)
            noPaginate!!.showError(isPaginateError)
    }

    override fun setPaginateNoMoreData(isNoMoreItems: Boolean) {
        if (noPaginate != null)
            noPaginate!!.setNoMoreItems(isNoMoreItems)
    }

    private var noPaginate: NoPaginate? = null

    /**
     * Unbinding NoPaginate and removing the pending runnable before the superclass call stops late
     * callbacks from reaching a destroyed fragment.
     */
    override fun onDestroy() {
        if (myRunnable != null)
            handler.removeCallbacks(myRunnable!!)
        if (noPaginate != null)
            noPaginate!!.unbind()
        super.onDestroy()
    }


    private var errorTextMsg: TextView? = null
    /**
     * Property initializers run at construction, so this listener already exists when onCreateView
     * passes it to the adapter.
     */
    private val transactionReceiptListener = object : TransactionReceiptListener {
        override fun onDisplayTransactionDetails(transactionHistoryModel: TransactionHistoryModel?, pos: Int) {
        }

    }
}
