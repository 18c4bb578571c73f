/*
 * Shows provider pools with a tick on the one whose poolId matches selectedProviderId. Tapping a
 * row hands its pool to selectListener, stores that poolId as the selection and rebinds all rows
 * so the tick moves. updateAllItems swaps in a new list but keeps selectedProviderId, so a pool
 * with the same id stays ticked.
 */
package co.quadano.sdk.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.quadano.sdk.R
import co.quadano.sdk.pojo.ProviderPoolReward
import co.quadano.sdk.utils.UserInterface

class EarnProviderAdapter(
    private var lteSupportedDeviceProviderList: List<ProviderPoolReward.ProviderPool>,
    var selectListener: (provider: ProviderPoolReward.ProviderPool) -> Unit,
    var context: Context,
    var selectedProviderId: String?
):
    RecyclerView.Adapter<EarnProviderAdapter.MyViewHolder>() {

    inner class MyViewHolder( view: View) : RecyclerView.ViewHolder(view) {
        val tvProviderName: TextView = view.findViewById(R.id.tvProviderName)
        val ivProvider: ImageView = view.findViewById(R.id.ivProvider)
        val ivTick: ImageView = view.findViewById(R.id.iv_tick)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.lte_provider_row, parent, false))
    }

    fun updateAllItems(allList: List<ProviderPoolReward.ProviderPool>) {
        lteSupportedDeviceProviderList = allList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // A null providerName becomes an empty string before the first word is taken, and a null
        // result also shows as empty.
        holder.tvProviderName.text =
            UserInterface.getFirstWord(lteSupportedDeviceProviderList[position].providerName ?: "") ?: ""
        UserInterface.setExistImage(
            holder.ivProvider,
            lteSupportedDeviceProviderList[position].logo
        )
        // The match ignores case, so "Pool1" ticks a row whose poolId is "pool1". If both values
        // are null, Kotlin's nullable equals returns true and that row is ticked too.
        if (selectedProviderId.equals(
                lteSupportedDeviceProviderList[position].poolId,
                true
            )
        ) {
            holder.ivTick.visibility = View.VISIBLE
        } else holder.ivTick.visibility = View.GONE

        // The listener runs before selectedProviderId changes, so the old id is still stored while
        // it handles the pool.
        holder.itemView.setOnClickListener {
            selectListener(this.lteSupportedDeviceProviderList[position])
            selectedProviderId = this.lteSupportedDeviceProviderList[position].poolId
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return lteSupportedDeviceProviderList.size
    }
}
