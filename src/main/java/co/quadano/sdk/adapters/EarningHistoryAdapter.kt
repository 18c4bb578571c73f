/*
 * Shows a rewards history list in which the first row is a summary header and every later row is
 * one reward. The header reads its figures from the shared ShareGApplication.earnRewardsDetails
 * and not from the list item at that position. Other rows format the item's type, date and amount.
 * Items are only ever appended through addItems, which redraws the whole list.
 */
package co.quadano.sdk.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.databinding.LayoutEarningHistoryBinding
import co.quadano.sdk.pojo.RewardsHistory.Rewards
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.gone
import co.quadano.sdk.utils.listeners.EarningHistoryListener
import co.quadano.sdk.utils.roundWithCommaTwoDecimal
import co.quadano.sdk.utils.visible
import kotlin.math.pow

class EarningHistoryAdapter(
    context: Context,
    earningHistoryListener: EarningHistoryListener
) :
    RecyclerView.Adapter<EarningHistoryAdapter.MyViewHolder>() {

    var list: ArrayList<Rewards> = ArrayList()
    var earningHistoryListener: EarningHistoryListener
    var context: Context


    /**
     * Appends to whatever is already held rather than replacing it, so calling it twice with the
     * same page shows those rewards twice.
     */
    fun addItems(items: ArrayList<Rewards>) {
        list.addAll(items)
        notifyDataSetChanged()
    }

    class MyViewHolder(private val binding: LayoutEarningHistoryBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Both branches set the visibility of both containers because holders are recycled. A
         * holder that showed the header and is later bound to another row must hide the header
         * again.
         */
        fun bind(data: Rewards, position: Int) {
            if (position == 0) {
                binding.lvMainView?.visible()
                binding.rowCardView?.gone()
                binding.tvMainTotalEarnedValue?.text =
                    ShareGApplication.earnRewardsDetails?.totalReward?.roundWithCommaTwoDecimal()
                binding.tvPurchaseValue?.text =
                    ShareGApplication.earnRewardsDetails?.totalPurchasedRewards?.roundWithCommaTwoDecimal()
                binding.tvStakingValue?.text =
                    ShareGApplication.earnRewardsDetails?.totalStakedRewards?.roundWithCommaTwoDecimal()
                binding.tvCurrentPercentage?.text = "${
                ShareGApplication.earnRewardsDetails?.currentRate
                }%"
                // A null sales figure is formatted as 0 instead of being skipped.
                binding.tvSalesUntil?.text = "$ " + UserInterface.getFormatedNumber(
                    ShareGApplication.earnRewardsDetails?.sales ?: 0
                )
                binding.tvNext?.text = "${
                ShareGApplication.earnRewardsDetails?.next
                }%"
                binding.tvShareSale?.text = "${
                ShareGApplication.earnRewardsDetails?.shareOfSales
                }%"
                binding.tvValidatorRewards?.text = "${
                ShareGApplication.earnRewardsDetails?.validatorRewards
                }%"
            } else {
                binding.lvMainView?.gone()
                binding.rowCardView?.visible()
                // A null rewardType is compared as an empty string. Only a case-insensitive match
                // of "DemandRewardPaid" gives the purchase title, and every other value, including
                // null, gives the deposits title.
                binding.tvTitle.text = if ((data.rewardType
                        ?: "").equals("DemandRewardPaid", ignoreCase = true)
                ) "Purchase Rewards" else "Deposits Rewards"
                // Parses the timestamp with the first pattern and rewrites it with the second, so
                // "2024-03-05T14:07:00" would read "Mar 05, 2024 02:07".
                binding.tvDate.text = UserInterface.convertDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss",
                    "MMM dd, yyyy hh:mm",
                    data.blockDatetime
                )

                // The raw amount is in the smallest unit, so it is scaled down by 10 to the power
                // of the shared decimal count and kept to 4 places. For example, 1500000 with
                // decimal 6 gives 1.5.
                binding.tvTotalEarnedValue.text = UserInterface.round(
                    data.amount / 10.0.pow(ShareGApplication.decimal.toDouble()), 4
                ).toString()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val binding = LayoutEarningHistoryBinding.inflate(
            LayoutInflater.from(parent.context),
            parent, false
        )

        return MyViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(list[position], position)
    }

    init {
        this.earningHistoryListener = earningHistoryListener
        this.context = context
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
