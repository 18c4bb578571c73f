/*
 * Shows a list of subscription packs under section headers and lets the user pick any pack except
 * the one already subscribed. Each entry reports its own view type, which chooses between a header
 * holder and a pack holder. Binding casts the entry to the matching data class. A pack's highlight
 * and clickability are decided by comparing its id with the shared
 * ShareGApplication.subscribedPackId at bind time. A click passes the position and pack to the
 * caller's InAppPurchasePackListener.
 */
package co.quadano.sdk.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.pojo.InAppPurchaseHeader
import co.quadano.sdk.pojo.InAppPurchasePackItems
import co.quadano.sdk.utils.InAppPurchaseListItems
import co.quadano.sdk.utils.InAppPurchasePackListener
import co.quadano.sdk.utils.UserInterface

import java.util.ArrayList

class SubscriptionPurchaseAdapterCancel(private val activity: FragmentActivity,
                                        private val items: ArrayList<InAppPurchaseListItems>,
                                        selectedPos: Int,
                                        var buyCreditsInAppListener: InAppPurchasePackListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These codes must match the values returned by the entries' getItemType; any other value
     * makes onCreateViewHolder throw.
     */
    companion object {
        private const val TYPE_ITEMS = 0
        private const val TYPE_HEADERS = 1
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder?
        return when (viewType) {
            TYPE_ITEMS -> {
                val viewJ = LayoutInflater.from(parent.context).inflate(R.layout.in_app_buy_manage_subscription_pack_item, parent, false)
                viewHolder = VHItem(viewJ)
                viewHolder
            }
            TYPE_HEADERS -> {
                val viewA = LayoutInflater.from(parent.context).inflate(R.layout.subscription_header, parent, false)
                viewHolder = VHHeader(viewA)
                viewHolder
            }
            else -> throw RuntimeException("there is no type that matches the type $viewType + make sure your using types correctly")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VHHeader) {
            // The entry at a header position must be an InAppPurchaseHeader, otherwise the cast
            // throws ClassCastException.
            val currentItem = items[position] as InAppPurchaseHeader
            holder.tvName.text = currentItem.getName()
            holder.tvSubHeader.text = currentItem.getSubName()

        } else if (holder is VHItem) {
            val currentItem = items[position] as InAppPurchasePackItems
            // The price text is the pack's wifiToken converted to a Double, formatted by
            // UserInterface.roundWithComma and prefixed with a dollar sign.
            holder.txtCredits.text = "$" + UserInterface.roundWithComma(currentItem.wifiToken.toDouble())
            // The subscribed pack gets a distinct background and no click handler, so it cannot be
            // selected again.
            if (ShareGApplication.subscribedPackId == currentItem.ids) {
                holder.cardViewInapp.background = ContextCompat.getDrawable(holder.cardViewInapp.context, R.color.lte_tab_bg)
                // Recycled holders may still carry a listener from another pack
                holder.itemView.setOnClickListener(null)
            } else {
                // Both branches set the background because holders are reused, so a highlight from
                // an earlier bind would otherwise stay on an unrelated pack.
                holder.cardViewInapp.background = ContextCompat.getDrawable(holder.cardViewInapp.context, R.color.white_light_gray)
                // The lambda keeps the position and pack from this bind, and the listener receives
                // that pair.
                holder.itemView.setOnClickListener {
                    buyCreditsInAppListener.onSelectedItem(position, (currentItem))
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The entry itself decides its view type, so the list contents alone control where headers
     * appear.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].getItemType()
    }

    // Header View Holder
    inner class VHHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName: TextView = itemView.findViewById(R.id.iv_header)
        var tvSubHeader: TextView = itemView.findViewById(R.id.iv_sub_header)

    }

    // Item View Holder
    inner class VHItem(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtCredits: TextView = itemView.findViewById(R.id.textview_plan_cost)
        var cardViewInapp: FrameLayout = itemView.findViewById(R.id.cardViewInapp)

    }
}
