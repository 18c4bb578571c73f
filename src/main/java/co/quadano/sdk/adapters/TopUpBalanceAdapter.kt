/*
 * Shows top-up packs grouped under section headers, with one row type for headers and one for
 * packs. The view type comes from each list entry. Binding a pack fills in its token count, its
 * label and its price. Side panels are shown only when the pack's display_count is 3. A tap
 * refreshes every row and then passes the position and pack to the caller's
 * InAppPurchasePackListener. getItemDisplay gives each position a number that is either the pack's
 * display_count or 3 for any row that is not a pack.
 */
package co.quadano.sdk.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import co.quadano.sdk.R
import co.quadano.sdk.pojo.InAppPurchaseHeader
import co.quadano.sdk.pojo.InAppPurchasePackItems
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.InAppPurchaseListItems
import co.quadano.sdk.utils.InAppPurchasePackListener
import co.quadano.sdk.utils.UserInterface

import java.util.ArrayList

class TopUpBalanceAdapter(private val activity: FragmentActivity, private val items: ArrayList<InAppPurchaseListItems>,
                          var buyCreditsInAppListener: InAppPurchasePackListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These codes must match what the entries' getItemType returns; any other value makes
     * onCreateViewHolder throw.
     */
    companion object {
        private const val TYPE_ITEMS = 0
        private const val TYPE_HEADERS = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_ITEMS -> {
                VHItem(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.pre_paid_pack_item, parent, false)
                )
            }
            TYPE_HEADERS -> {
                VHHeader(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.subscription_header, parent, false)
                )
            }
            else -> throw RuntimeException("there is no type that matches the type $viewType + make sure your using types correctly")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VHHeader) {
            // A header position must hold an InAppPurchaseHeader and a pack position an
            // InAppPurchasePackItems, otherwise the cast throws.
            val currentItem = items[position] as InAppPurchaseHeader
            holder.tvHeaderName.text = currentItem.getName()
            holder.tvSubHeaderName.text = currentItem.getSubName()

        } else if (holder is VHItem) {
            val currentItem = items[position] as InAppPurchasePackItems
            holder.creditsLabel.text = Constants.WIFI_TOKEN_NAME
            // The token count is converted to a Double and formatted with
            // UserInterface.roundWithComma, while the label comes from the constant
            // Constants.WIFI_TOKEN_NAME.
            holder.txtCredits.text = UserInterface.roundWithComma(currentItem.wifiToken.toDouble())
            // The amount is joined to the dollar sign as it is, without the rounding applied to
            // the token count.
            holder.txtCost.text = "$" + currentItem.amount

            // Every bind first hides these views because holders are reused; this stops panels
            // shown for one pack from appearing on another.
            holder.rightChild.visibility = View.GONE
            holder.leftChild.visibility = View.GONE
            holder.tvActualPrice.visibility = View.GONE

            // Only display_count 3 shows both side panels; a pack with 1 or 2 keeps them hidden,
            // and tvActualPrice stays hidden in every case.
            if (currentItem.display_count == 3) {
                holder.rightChild.visibility = View.VISIBLE
                holder.leftChild.visibility = View.VISIBLE
            }

            // The refresh runs before the listener is called, and the listener gets the position
            // and pack captured at this bind.
            holder.parentFrameLayout.setOnClickListener {
                notifyDataSetChanged()
                buyCreditsInAppListener.onSelectedItem(position, (currentItem))
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].getItemType()
    }

    /**
     * For pack rows it returns the pack's display_count, for example 2 for a pack with
     * display_count 2, and for any other row it returns 3.
     */
    fun getItemDisplay(position: Int): Int {
        // Only entries whose type equals TYPE_ITEMS are cast, so headers never reach the
        // InAppPurchasePackItems cast.
        return if (items[position].getItemType() == TYPE_ITEMS) {
            val currentItem = items[position] as InAppPurchasePackItems
            currentItem.display_count
        } else {
            3
        }
    }

    // Header View Holder
    inner class VHHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvHeaderName: TextView = itemView.findViewById(R.id.iv_header)
        var tvSubHeaderName: TextView = itemView.findViewById(R.id.iv_sub_header)
    }

    // Sub Item View Holder
    inner class VHItem(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtCredits: TextView = itemView.findViewById(R.id.textview_plan_credits)
        var creditsLabel: TextView = itemView.findViewById(R.id.credits_label)

        var txtCost: TextView = itemView.findViewById(R.id.textview_plan_cost)
        var tvOfferName: TextView = itemView.findViewById(R.id.tv_offer_name)
        var parentFrameLayout: LinearLayout = itemView.findViewById(R.id.parent_framelayout)
        var leftChild: LinearLayout = itemView.findViewById(R.id.left_child)
        var rightChild: LinearLayout = itemView.findViewById(R.id.right_child)
        var tvActualPrice: TextView = itemView.findViewById(R.id.tv_actual_price)

    }
}
