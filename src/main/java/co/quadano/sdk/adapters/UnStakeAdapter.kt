/*
 * Lists unstake entries, each with a provider, date, amount and remaining days, plus a cancel
 * button that hands the entry to the onClick callback given at construction. update replaces the
 * whole list and redraws every row. Binding finds the provider by pool id in
 * ShareGApplication.lteDataSupportProvider, so that shared list has to be filled for rows to get
 * names and logos rather than N/A.
 */
package co.quadano.sdk.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.databinding.LayoutUnstakeItemBinding
import co.quadano.sdk.pojo.UnStakeHistory
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.gone
import co.quadano.sdk.utils.roundWithCommaTwoDecimal

class UnStakeAdapter(
    private val onClick: (UnStakeHistory.UnStake) -> Unit
) : RecyclerView.Adapter<UnStakeAdapter.MyViewHolder>() {

    private val list = mutableListOf<UnStakeHistory.UnStake>()

    fun update(list: List<UnStakeHistory.UnStake>) {
        this.list.clear()
        this.list.addAll(list)
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val binding = LayoutUnstakeItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return MyViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(list[position], onClick)
    }

    override fun getItemCount(): Int =
        list.size

    class MyViewHolder(private val binding: LayoutUnstakeItemBinding)
        : RecyclerView.ViewHolder(binding.root) {

        fun bind(data: UnStakeHistory.UnStake, onClick: (UnStakeHistory.UnStake) -> Unit) {
            try {
                // Compares the eighth destructured component of each provider with poolId and
                // takes any match. A null provider list also yields a null item, which shows N/A
                // and hides the logo.
                val item = ShareGApplication.lteDataSupportProvider?.stream()?.filter { (_, _, _, _, _, _, _, pool_id) ->
                    pool_id == data.poolId
                }?.findAny()?.orElse(null)
                if (item != null) {
                    binding.tvProviderName.text = UserInterface.getFirstWord(item.displayName ?: "") ?: ""
                    UserInterface.setExistImage(binding.ivProvider, item.logo)
                } else {
                    binding.ivProvider.gone()
                    binding.tvProviderName.text = "N/A"
                }
            } catch (e: Exception) {
                // A failure in the provider lookup is only printed; the date, amount, button and
                // remaining days below are still bound.
                e.printStackTrace()
            }

            // Parses the stored timestamp with a pattern that ends in a literal Z, then shows it
            // as day, short month name and year.
            binding.tvUnStakeDate.text = UserInterface.convertDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM, yyyy", data.unStakeDate)
            binding.tvUnStakeAmount.text = data.amount.roundWithCommaTwoDecimal()

            binding.btnUnStakeCancel.setOnClickListener { onClick(data) }

            // The value is shown after toInt, which drops any fractional part.
            binding.tvUnStakeRemainingDays.text = "Remaining days: " + data.remainingDays.toInt()

        }

    }
}
