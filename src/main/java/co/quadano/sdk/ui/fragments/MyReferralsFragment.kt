/*
 * Lists the user's referral rewards and supports pull-to-refresh. A GET request to the referral
 * rewards endpoint returns JSON, which is parsed into a reward total and a list of referred users.
 * The list opens with one header entry holding the total, a share message and the branch link,
 * followed by one entry per user. Row actions from the adapter reach this fragment through
 * ReferralActionHandler, which calls shareReferral, copyReferral or openWebView. The view binding
 * is valid only between onCreateView and onDestroyView.
 */
package co.quadano.sdk.ui.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.adapters.ReferralsAdapter
import co.quadano.sdk.databinding.FragmentMyReferralsBinding
import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTaskAuthAPIViewModelFactory
import co.quadano.sdk.network.NetworkTaskAuthAPI
import co.quadano.sdk.pojo.Referral
import co.quadano.sdk.utils.ReferralResponse
import co.quadano.sdk.utils.ServerError
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.GsonUtils
import co.quadano.sdk.utils.gone
import co.quadano.sdk.utils.visible

class MyReferralsFragment : Fragment() {

    /**
     * Replaced with a new adapter on every successful load.
     */
    private var adapter: ReferralsAdapter? = null

    private var _binding: FragmentMyReferralsBinding? = null

    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null outside
     * the view's lifetime.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentMyReferralsBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // A swipe triggers the same full load as the first open, and that load sets the refresh
        // spinner itself.
        binding.swipeContainer.setOnRefreshListener {
            getReferralRewards()
        }

        binding.swipeContainer.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark)

        // The first load starts here, after the binding is assigned, because isLoading reads
        // binding straight away.
        getReferralRewards()
        return root
    }

    /**
     * Switches the refresh spinner, shimmer, list and card container together, so loading and
     * content are never shown at the same time.
     */
    fun isLoading(isLoading: Boolean) {
        if (isLoading) {
            binding.swipeContainer.isRefreshing = true
            binding.shimmerViewContainer.startShimmer()
            binding.shimmerViewContainer.visible()
            binding.recyclerView.gone()
            binding.cardViewListContainer.gone()
        } else {
            binding.swipeContainer.isRefreshing = false
            binding.shimmerViewContainer.stopShimmer()
            binding.shimmerViewContainer.gone()
            binding.recyclerView.visible()
            binding.cardViewListContainer.visible()
        }
    }

    private fun getReferralRewards() {
        // Without an activity there is no context for the request, so the load is skipped and the
        // loading state is never set.
        if (activity == null) {
            return
        }

        isLoading(true)

        // newTask builds the request object. The callback must be set before execute so the
        // response is not missed.
        val api = NetWorkTaskAuthAPIViewModelFactory("device-referrals/getReferralRewards", context, null, NetworkTaskAuthAPI.GET, false).newTask()
        api.setCallbackListener(object : CallBackListener {
            override fun callback(response: String?, error: ServerError?) {
                try {
                    // Counts as success only when there is a response and no error. Any other case
                    // just ends the loading state with no message.
                    if (response != null && error == null) {
                        // Loading ends before parsing, so a parse exception below still leaves the
                        // spinner stopped.
                        isLoading(false)

                        val referralResponse = GsonUtils.getInstance().fromJson(response, ReferralResponse::class.java)

                        val data = mutableListOf<Referral>()

                        // The header has a HeadReferral and no user, while user rows are the
                        // reverse. A missing branch link becomes an empty string. With three
                        // users, data holds four entries, with the header at index 0.
                        val headReferral = Referral(
                            Referral.HeadReferral(
                                "Referral Earnings",
                                referralResponse.totalRewards,
                                "Share this URL to earn 10 \$GIANT for every \$100 purchased",
                                ShareGApplication.branchLink ?: ""
                            ),
                            null
                        )
                        data.add(headReferral)

                        for (user in referralResponse.users) {
                            val userReferral = Referral(null, user)
                            data.add(userReferral)
                        }

                        // The handler holds this fragment, so row actions call back into the
                        // share, copy and web view methods below.
                        adapter = ReferralsAdapter(ReferralActionHandler(this@MyReferralsFragment))
                        binding.recyclerView.adapter = adapter

                        adapter?.update(data)
                    } else {
                        isLoading(false)
                    }
                } catch (e: Exception) {
                    // Parse or binding errors are printed and swallowed, leaving the list as the
                    // last successful load built it.
                    e.printStackTrace()
                }
            }
        })
        api.execute()
    }

    /**
     * Opens the system chooser for a plain-text share, with the app name as the subject and the
     * message as the body.
     */
    internal fun shareReferral(msg: String) {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            intent.putExtra(Intent.EXTRA_TEXT, msg)
            val i = Intent.createChooser(intent, "choose one")
            startActivity(i)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun copyReferral(link: String) {
        try {
            // The toast appears before the copy, so it still shows if the clipboard service is
            // unavailable and nothing is copied.
            UserInterface.showToast(requireContext(), "Copied Successfully")
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("GIANT", link)
            clipboard?.setPrimaryClip(clip)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The bottom sheet cannot be dismissed by tapping outside. Because it is shown through
     * childFragmentManager, it belongs to this fragment.
     */
    internal fun openWebView(title: String, url: String) {
        val fragment = WebViewBottomSheetFragment.newInstance(title, url)
        fragment.isCancelable = false
        fragment.show(childFragmentManager, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped here to stop holding the
        // destroyed views.
        _binding = null
    }
}
