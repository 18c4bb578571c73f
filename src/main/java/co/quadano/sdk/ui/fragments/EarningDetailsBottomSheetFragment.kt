/*
 * Shows a full-height bottom sheet that lists earning history rows and loads more pages as the
 * user scrolls. onViewCreated creates the adapter and the presenter, then setupPagination attaches
 * NoPaginate to the RecyclerView, with the presenter as the load-more callback and custom loading
 * and error footer rows. The presenter reports back through the EarningHistoryView methods:
 * addItems appends a page, and the paginate methods drive the footer row. The footer error row
 * also serves as a tap-to-load-more row whenever the stored message is "loadMore" (compared
 * ignoring case). The loading and error footer views are kept in shared fields, so later presenter
 * calls update whichever footer was created or bound last.
 */
package co.quadano.sdk.ui.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.quadano.sdk.R
import co.quadano.sdk.adapters.EarningHistoryAdapter
import co.quadano.sdk.databinding.FragmentEarningDetailsBottomSheetBinding
import co.quadano.sdk.databinding.PaginationLoadMoreBinding
import co.quadano.sdk.pojo.RewardsHistory
import co.quadano.sdk.presenters.EarningHistoryPresenter
import co.quadano.sdk.utils.gone
import co.quadano.sdk.utils.visible
import co.quadano.sdk.utils.listeners.EarningHistoryListener
import co.quadano.sdk.views.EarningHistoryView

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.util.ArrayList

import ru.alexbykov.nopaginate.callback.OnRepeatListener
import ru.alexbykov.nopaginate.item.ErrorItem
import ru.alexbykov.nopaginate.item.LoadingItem
import ru.alexbykov.nopaginate.paginate.NoPaginate

class EarningDetailsBottomSheetFragment : BottomSheetDialogFragment(), EarningHistoryView {
    val TAG = javaClass.name

    /**
     * The binding exists only between onCreateView and onDestroyView, so the !! accesses below are
     * valid only inside that window.
     */
    private var _binding: FragmentEarningDetailsBottomSheetBinding? = null
    private val binding get() = _binding

    var adapter: EarningHistoryAdapter? = null

    private var earningHistoryPresenter: EarningHistoryPresenter? = null
    private var errorTextMsg: TextView? = null
    private var loadMoreView: LinearLayout? = null
    private var errorView: LinearLayout? = null
    /**
     * This is the message the error footer shows when it is bound. The special value "loadMore"
     * switches the footer into load-more mode, and setErrorMsg overwrites the value for any
     * non-null input.
     */
    private var errorMsg = "Please check your connection and try later"

    /**
     * This holds the shimmer of the most recently created loading footer, which
     * showPaginateLoading starts and stops.
     */
    private var mShimmerViewContainer: ShimmerFrameLayout? = null
    private var noPaginate: NoPaginate? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        // setStyle must run before super.onCreate so the dialog is built with this theme.
        setStyle(STYLE_NORMAL, R.style.CoffeeDialog)
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentEarningDetailsBottomSheetBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is null if the fragment has no context. addItems then silently drops pages.
        adapter = context?.let {
            EarningHistoryAdapter(
                it,
                stakeReceiptListener
            )
        }
        binding!!.recyclerViewEarningHistory.adapter = adapter

        binding!!.ivClose.setOnClickListener {
            dismiss()
        }



        if (binding!!.recyclerViewEarningHistory != null && binding!!.tvNoHistory != null)
            // The presenter must exist before setupPagination runs, because pagination is only
            // built when it is non-null.
            earningHistoryPresenter = EarningHistoryPresenter(this, activity, binding!!)

        setupPagination()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = super.onCreateDialog(savedInstanceState)
        // The bottom sheet view only exists once the dialog is shown, so sizing and expanding are
        // deferred to the show listener.
        dialog.setOnShowListener { dialogInterface: DialogInterface ->
            val bottomSheetDialog = dialogInterface as? BottomSheetDialog
            bottomSheetDialog?.let { setupFullHeight(it) }

            // Peek at the full screen height so the sheet opens fully expanded
            val d: BottomSheetDialog = dialog as BottomSheetDialog
            val bottomSheet = d.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            // The !! throws if the sheet view with design_bottom_sheet is not present in the
            // dialog.
            val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from<View>(bottomSheet!!)
            // The system display metrics give the full screen height in pixels, regardless of this
            // fragment's configuration.
            val displayMetrics = Resources.getSystem().displayMetrics
            val displayHeight = displayMetrics.heightPixels
            behavior.setPeekHeight(displayHeight)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED

        }
        return dialog
    }

    private fun setupPagination() {
        // Returns without pagination when the fragment is detached. No load-more callbacks are
        // then registered.
        if (activity == null) return
        if (binding!!.recyclerViewEarningHistory != null && earningHistoryPresenter != null) {

            // The presenter is the load-more callback, and the trigger threshold is 3 items. The
            // resulting NoPaginate is kept so the view methods below can toggle loading, error and
            // end-of-list states.
            noPaginate =
                NoPaginate.with(binding!!.recyclerViewEarningHistory)
                    .setOnLoadMoreListener(
                        earningHistoryPresenter!!
                    )
                    .setLoadingTriggerThreshold(3)
                    .setCustomLoadingItem(object : LoadingItem {
                        override fun onCreateViewHolder(
                            parent: ViewGroup,
                            viewType: Int
                        ): RecyclerView.ViewHolder {

                            val view = LayoutInflater.from(parent.context).inflate(
                                R.layout.placeholder_lv_pagination,
                                parent, false
                            )
                            // Each newly created loading row replaces the stored shimmer
                            // reference, so only the latest one is controlled later.
                            mShimmerViewContainer =
                                view.findViewById(R.id.shimmer_view_container)
                            mShimmerViewContainer?.startShimmer()
                            return object : RecyclerView.ViewHolder(view) {}
                        }

                        override fun onBindViewHolder(
                            viewHolder: RecyclerView.ViewHolder,
                            position: Int
                        ) {

                        }

                    })
                    .setCustomErrorItem(
                        object : ErrorItem {
                            override fun onCreateViewHolder(
                                parent: ViewGroup,
                                viewType: Int
                            ): RecyclerView.ViewHolder {
                                val mLoadMoreBinding = PaginationLoadMoreBinding.inflate(
                                    LayoutInflater.from(context),
                                    parent,
                                    false
                                )
                                return object : RecyclerView.ViewHolder(mLoadMoreBinding.root) {}
                            }

                            override fun onBindViewHolder(
                                holder: RecyclerView.ViewHolder,
                                position: Int,
                                onRepeatListener: OnRepeatListener
                            ) {

                                val button =
                                    holder.itemView.findViewById<Button>(R.id.btnRepeat)
                                // These footer views are stored in fields so setErrorMsg can
                                // update an already bound footer without rebinding it.
                                errorTextMsg = holder.itemView.findViewById(R.id.error_msg)
                                loadMoreView = holder.itemView.findViewById(R.id.loadMoreView)
                                errorView = holder.itemView.findViewById(R.id.errorView)

                                // For example, after setPaginateNoMoreData(false) the message is
                                // "loadMore", so the retry layout is hidden and the load-more row
                                // is shown instead.
                                if (errorMsg.equals("loadMore", true)) {
                                    errorView?.gone()
                                    loadMoreView?.visible()
                                } else {
                                    errorView?.visible()
                                    loadMoreView?.gone()
                                    errorTextMsg?.text = errorMsg
                                }

                                // Both the retry button and the load-more row call the same repeat
                                // callback, which asks NoPaginate to load again.
                                button?.setOnClickListener { onRepeatListener.onClickRepeat() }
                                loadMoreView?.setOnClickListener { onRepeatListener.onClickRepeat() }

                            }

                        })
                    .build()
        }
    }

    /**
     * With true, the list is hidden in favour of the no-history text. With false, the list is
     * shown and the text is hidden. Calls made after the view is destroyed do nothing because of
     * the null-safe binding.
     */
    fun showNoData(showEmptyMessage: Boolean) {
        if (showEmptyMessage) {
            binding?.recyclerViewEarningHistory?.gone()
            binding?.tvNoHistory?.visible()
        } else {
            binding?.recyclerViewEarningHistory?.visible()
            binding?.tvNoHistory?.gone()
        }
    }

    private fun setupFullHeight(bottomSheetDialog: BottomSheetDialog) {
        val bottomSheet =
            bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        val behavior = BottomSheetBehavior.from(bottomSheet!!)
        val layoutParams = bottomSheet.layoutParams
        bottomSheet.layoutParams = layoutParams
        // This expands the sheet. The show listener also sets the peek height and state
        // afterwards.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Listener for earning history item clicks; currently does nothing.
     */
    private val stakeReceiptListener: EarningHistoryListener = object : EarningHistoryListener {
        override fun onDisplayTransactionDetails(data: RewardsHistory.Rewards, pos: Int) {

        }
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun sessionExpired() {
    }

    override fun onStop() {
        super.onStop()
        // The sheet closes whenever the fragment stops, for example when the app goes to the
        // background. Allowing state loss avoids an exception when this happens after the state
        // has been saved.
        dismissAllowingStateLoss()
    }


    override fun addItems(items: ArrayList<RewardsHistory.Rewards>?) {
        // A null page is ignored, and the adapter appends non-null pages after the rows it already
        // holds.
        if (items != null) {
            adapter?.addItems(items)
        }
    }

    override fun setErrorMsg(error: String?) {
        // The message is stored for footers bound later. The views are only changed here if a
        // footer has already been bound and has set errorTextMsg.
        if (error != null) {
            errorMsg = error
        }
        if (errorTextMsg != null) {
            // equals on a nullable String is null-safe here. A null error simply takes the else
            // branch.
            if (error.equals("loadMore", true)) {
                errorView?.gone()
                loadMoreView?.visible()
            } else {
                errorView?.visible()
                loadMoreView?.gone()
                errorTextMsg?.text = error
            }
        }
    }

    override fun showPaginateLoading(isPaginateLoading: Boolean) {
        // NoPaginate shows or hides its loading row, and the shimmer in the last created loading
        // row is started or stopped to match.
        noPaginate?.showLoading(isPaginateLoading)
        if (isPaginateLoading) {
            mShimmerViewContainer?.visible()
            mShimmerViewContainer?.startShimmer()
        } else {
            mShimmerViewContainer?.stopShimmer()
            mShimmerViewContainer?.gone()
        }
    }

    override fun showPaginateError(isPaginateError: Boolean) {
        noPaginate?.showError(isPaginateError)
    }

    /**
     * Reaching the end stops further loading. Otherwise the error footer is shown in "loadMore"
     * mode, so the next page is fetched by tapping rather than automatically.
     */
    override fun setPaginateNoMoreData(isNoMoreItems: Boolean) {
        noPaginate?.setNoMoreItems(isNoMoreItems)
        if (!isNoMoreItems){
            showPaginateError(true)
            setErrorMsg("loadMore")
        }

    }

    override fun onDestroyView() {
        // NoPaginate is unbound while the RecyclerView is still reachable. The binding is cleared
        // afterwards so the destroyed view tree is not retained.
        noPaginate?.unbind()
        super.onDestroyView()
        _binding = null
    }
}
