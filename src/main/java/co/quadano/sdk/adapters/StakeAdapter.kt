/*
 * Lists stake history entries in a RecyclerView. Callers append pages with addItems or reset with
 * removeAllItems, and each call triggers a full notifyDataSetChanged refresh. Each row shows the
 * provider from poolId, a reformatted block date, and the amount scaled down by the app-wide
 * decimal count. A status label and icon tint are chosen from the complete flag.
 */
package co.quadano.sdk.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.databinding.LayoutStakeItemBinding
import co.quadano.sdk.pojo.StakeHistory
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.listeners.StakeReceiptListener
import co.quadano.sdk.utils.roundWithCommaTwoDecimal
import kotlin.math.pow

class StakeAdapter(var context: Context, var stakeReceiptListener: StakeReceiptListener) : RecyclerView.Adapter<StakeAdapter.MyViewHolder>() {

    var list = ArrayList<StakeHistory.Data>()


    /**
     * Copies the given elements into list, so later changes to the caller's ArrayList do not
     * affect the adapter.
     */
    fun addItems(items: ArrayList<StakeHistory.Data>) {
        list.addAll(items)
        notifyDataSetChanged()
    }

    fun removeAllItems() {
        // Swaps in a new empty list rather than clearing the old one, so anyone holding the
        // previous list object keeps its items.
        list = ArrayList()
        notifyDataSetChanged()
    }

    class MyViewHolder(private val binding: LayoutStakeItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(data: StakeHistory.Data, position: Int, size: Int) {
            try {
                // A null poolId is passed on as an empty string.
                val provider = data.poolId ?: ""
                UserInterface.setProviderIconWithName(provider, binding.tvProviderName, binding.ivProvider)
                binding.tvDate.text = UserInterface.convertDateFormat("yyyy-MM-dd'T'HH:mm:ss", "dd MMM, yyyy", data.blockDatetime)
                // Amounts are integer units scaled by 10^decimal, e.g. decimal 6 turns 2,500,000
                // into 2.5.
                binding.tvAmount.text = (data.amount / 10.0.pow(ShareGApplication.decimal)).roundWithCommaTwoDecimal()
                // A true complete flag gives the green tint and "Complete"; false gives the
                // data_expire tint and "In-Complete".
                if (data.complete) {
                    binding.tvStakeStatus.text = "Complete"
                    binding.ivStatus.setColorFilter(ContextCompat.getColor(binding.root.context, R.color.app_green))
                } else {
                    binding.ivStatus.setColorFilter(ContextCompat.getColor(binding.root.context, R.color.data_expire))
                    binding.tvStakeStatus.text = "In-Complete"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val binding = LayoutStakeItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MyViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(list[position], position, list.size)
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
