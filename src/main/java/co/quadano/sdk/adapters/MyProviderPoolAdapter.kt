/*
 * Shows provider pool rewards as rows with provider name and logo, pool size, stake and earnings,
 * each formatted to two decimals with separators. The adapter owns a private mutable list, which
 * providers exposes directly. update replaces its contents, addItems appends to it, and
 * removeAllItems swaps in an empty list. Each of these calls notifyDataSetChanged, so every row,
 * including which one is last, is bound again.
 */
package co.quadano.sdk.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.quadano.sdk.databinding.LayoutMyProviderItemBinding
import co.quadano.sdk.pojo.ProviderPoolReward
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.gone
import co.quadano.sdk.utils.roundWithCommaTwoDecimal

class MyProviderPoolAdapter : RecyclerView.Adapter<MyProviderPoolAdapter.MyViewHolder>() {
    private var list: MutableList<ProviderPoolReward.ProviderPool> = mutableListOf()
    val providers
        get() = list

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val binding = LayoutMyProviderItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return MyViewHolder(binding)
    }

    class MyViewHolder(private val binding: LayoutMyProviderItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * size is the list length at bind time, and the row at size - 1 hides its divider.
         */
        fun bind(data: ProviderPoolReward.ProviderPool, position: Int, size: Int) {
          try {
              // The last row has no divider line
              if ((position) == (size - 1)) {
                  binding.viewLine.gone()

              }
              // A null poolId becomes an empty string before the name and logo lookup.
              UserInterface.setProviderIconWithName(
                  data.poolId ?: "",
                  binding.tvProviderName,
                  binding.ivProviderLogo
              )
              binding.tvPoolSize.text = data.poolSize.roundWithCommaTwoDecimal()
              binding.tvYourStake.text = data.total.roundWithCommaTwoDecimal()
              binding.tvEarned.text = data.rewards.roundWithCommaTwoDecimal()
            } catch (e: Exception) {
              e.printStackTrace()
          }

        }


    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // Passing the current size lets each row decide whether it is the last one.
        holder.bind(list[position], position, list.size)

    }

    fun update(list: List<ProviderPoolReward.ProviderPool>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addItems(items: ArrayList<ProviderPoolReward.ProviderPool>) {
        list.addAll(items)
        notifyDataSetChanged()
    }

    fun removeAllItems() {
        list = arrayListOf()
        notifyDataSetChanged()
    }

    override fun getItemCount() = list.size


}
