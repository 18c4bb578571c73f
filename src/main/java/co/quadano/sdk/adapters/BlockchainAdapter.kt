/*
 * Binds a list of CirclePayment entries to RecyclerView rows, each showing the chain name, a logo
 * picked from that name, and a tick on the selected entry. updateAllItems swaps in a whole new
 * list and redraws every row. Tapping a row reports the entry to the BlockchainSelectListener,
 * stores its id as the selected id, and redraws all rows so the tick moves. Selection is kept by
 * id, compared ignoring case, so after a list swap the tick stays only if the new list holds an
 * entry with that id.
 */
package co.quadano.sdk.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.quadano.sdk.R
import co.quadano.sdk.utils.BlockchainSelectListener
import co.quadano.sdk.utils.CirclePayment
import com.bumptech.glide.Glide

/**
 * selectedProviderId starts as the caller's chosen id and is then overwritten on each row tap.
 */
class BlockchainAdapter (
        private var lteSupportedDeviceProviderList: List<CirclePayment>,
        var lteProviderSelectListener: BlockchainSelectListener,
        var context: Context,
        var selectedProviderId:String
) : RecyclerView.Adapter<BlockchainAdapter.MyViewHolder>() {

    /**
     * Looks up the three row views once per inflated row, so later binds reuse them without
     * calling findViewById again.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view)
    {
        val tvProviderName = view.findViewById(R.id.tvProviderName) as TextView
        val ivProvider = view.findViewById(R.id.ivProvider) as ImageView
        val ivTick = view.findViewById(R.id.iv_tick) as ImageView

    }

    /**
     * The parent is passed so the row root gets its layout params, but attachToRoot is false
     * because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.lte_provider_row,
            parent, false
        )
        return MyViewHolder(itemView)
    }

    /**
     * The list reference is replaced, not copied, and notifyDataSetChanged makes every visible row
     * rebind against it.
     */
    fun updateAllItems(allList: List<CirclePayment>) {
        lteSupportedDeviceProviderList = allList
        notifyDataSetChanged()
    }

    /**
     * The logo comes from the first keyword found in the lowercased chainName, checked in a fixed
     * order. For example, "Arbitrum Nova" fails solana, ethereum and algorand, then matches
     * arbitrum. If no keyword matches, nothing is loaded into ivProvider during this bind.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        Log.d("blockchain", "chainName=: "+lteSupportedDeviceProviderList[position].chainName)
        Log.d("blockchain", "chain=: "+lteSupportedDeviceProviderList[position].chain)

        // set data to card ui
        holder.tvProviderName.text = lteSupportedDeviceProviderList[position].chainName

        // load images into card view using glide
        if (lteSupportedDeviceProviderList[position].chainName.lowercase().contains("solana")
        ) {
            // Glide is started with the image view's own context, and the drawable is loaded
            // straight into that view.
            holder.ivProvider?.context?.let { Glide.with(it).load(R.drawable.solana).into(holder.ivProvider) }
        } else if (lteSupportedDeviceProviderList[position].chainName.lowercase()
                .contains("ethereum")
        ) {
            holder.ivProvider?.context?.let { Glide.with(it).load(R.drawable.ethereum)
                .into(holder.ivProvider) }
        } else if (lteSupportedDeviceProviderList[position].chainName.lowercase()
                .contains("algorand")
        ) {
            holder.ivProvider?.context?.let { Glide.with(it).load(R.drawable.algorand)
                .into(holder.ivProvider) }
        } else if (lteSupportedDeviceProviderList[position].chainName.lowercase()
                .contains("arbitrum")
        ) {
            holder.ivProvider?.context?.let { Glide.with(it).load(R.drawable.arbitrum)
                .into(holder.ivProvider) }
        } else if (lteSupportedDeviceProviderList[position].chainName.lowercase()
                .contains("avalanche")
        ) {
            holder.ivProvider?.context?.let { Glide.with(it).load(R.drawable.avalanche)
                .into(holder.ivProvider) }
        } else if (lteSupportedDeviceProviderList[position].chainName.lowercase()
                .contains("base")
        ) {
            holder.ivProvider?.context?.let { Glide.with(it).load(R.drawable.base).into(holder.ivProvider) }
        } else if (lteSupportedDeviceProviderList[position].chainName.lowercase()
                .contains("flow")
        ) {
            holder.ivProvider?.context?.let { Glide.with(it).load(R.drawable.flow).into(holder.ivProvider) }
        } else if (lteSupportedDeviceProviderList[position].chainName.lowercase()
                .contains("hedera")
        ) {
            holder.ivProvider?.context?.let { Glide.with(it).load(R.drawable.hedera)
                .into(holder.ivProvider) }
        } else if (lteSupportedDeviceProviderList[position].chainName.lowercase()
                .contains("near")
        ) {
            holder.ivProvider?.context?.let { Glide.with(it).load(R.drawable.near).into(holder.ivProvider) }
        } else if (lteSupportedDeviceProviderList[position].chainName.lowercase()
                .contains("polkadot")
        ) {
            holder.ivProvider?.context?.let { Glide.with(it).load(R.drawable.polkadot)
                .into(holder.ivProvider) }
        } else if (lteSupportedDeviceProviderList[position].chainName.lowercase()
                .contains("stellar")
        ) {
            holder.ivProvider?.context?.let { Glide.with(it).load(R.drawable.stellar)
                .into(holder.ivProvider) }
        } else if (lteSupportedDeviceProviderList[position].chainName.lowercase()
                .contains("optimism")
        ) {
            holder.ivProvider?.context?.let { Glide.with(it).load(R.drawable.optimism)
                .into(holder.ivProvider) }
        } else if (lteSupportedDeviceProviderList[position].chainName.lowercase()
                .contains("tron")
        ) {
            holder.ivProvider?.context?.let { Glide.with(it).load(R.drawable.tron).into(holder.ivProvider) }
        }
        // show the tick only on the selected provider
        if (selectedProviderId.equals(lteSupportedDeviceProviderList[position].id,true)) {

            holder.ivTick.visibility = View.VISIBLE
        } else {
            holder.ivTick.visibility = View.GONE

        }

        // The listener keeps the position from this bind and indexes the current list with it when
        // tapped.
        holder.itemView.setOnClickListener {
            // The listener is called before selectedProviderId is updated, so it runs while the
            // adapter still holds the previous selection.
            lteProviderSelectListener.onProviderSelected(lteSupportedDeviceProviderList[position])
            selectedProviderId = lteSupportedDeviceProviderList[position].id

            // Rebinding every row hides the old tick and shows the new one, because each bind sets
            // ivTick to VISIBLE or GONE.
            notifyDataSetChanged()


        }

    }

    /**
     * An empty list gives a count of zero, so no rows are created or bound.
     */
    override fun getItemCount(): Int {
        return lteSupportedDeviceProviderList.size
    }
}
