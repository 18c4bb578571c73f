/*
 * Shows a subscription purchase list that mixes section headers with pack rows, one of which is
 * highlighted as selected by its index. Each entry's getItemType value picks the view holder in
 * onCreateViewHolder, and onBindViewHolder casts the entry to the matching class to fill it. The
 * selection lives only in selectedPos. Tapping a pack stores its position and rebinds the whole
 * list, and binding the selected row is what reports it to the listener.
 */
package co.quadano.sdk.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import co.quadano.sdk.R
import co.quadano.sdk.pojo.InAppPurchaseHeader
import co.quadano.sdk.pojo.InAppPurchasePackItems
import co.quadano.sdk.utils.InAppPurchaseListItems
import co.quadano.sdk.utils.InAppPurchasePackListener
import co.quadano.sdk.utils.UserInterface

import java.util.ArrayList

class BuySubscriptionHomeAdapter(
    private val activity: FragmentActivity,
    private val items: ArrayList<InAppPurchaseListItems>,
    @JvmField var selectedPos: Int,
    var buyCreditsInAppListener: InAppPurchasePackListener
):
    RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * Holds a pack row's price text, popular badge and selection marker.
     */
    inner class VHItem(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var txtCost: TextView = itemView.findViewById(R.id.textview_plan_cost)
        var ivPopularTag: FrameLayout = itemView.findViewById(R.id.popular_tag)
        var ivSelect: ImageView = itemView.findViewById(R.id.ivSelect)
    }

    inner class VHHeader(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var tvName: TextView = itemView.findViewById(R.id.iv_header)
        var tvSubHeader: TextView = itemView.findViewById(R.id.iv_sub_header)
    }

    override fun getItemCount(): Int = items.size

    /**
     * The value must be 0 or 1, because onCreateViewHolder throws for any other type.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].getItemType()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 0 is a pack item, 1 is a section header
        return when(viewType) {

            0 -> {
                VHItem(
                    LayoutInflater.from(parent.context).inflate(R.layout.in_app_buy_subscription_pack_item, parent, false))
            }

            1 -> {
                VHHeader(
                    LayoutInflater.from(parent.context).inflate(R.layout.subscription_header, parent, false))
            }

            else -> throw RuntimeException("there is no type that matches the type $viewType + make sure your using types correctly")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {

            is VHHeader -> {
                // The cast relies on every type-1 entry being an InAppPurchaseHeader, and any
                // other class throws ClassCastException.
                val current = items[position] as InAppPurchaseHeader
                Log.d("TAG", "onBindViewHolder: ${current.name}, ${current.subName}")
                holder.tvName.text = current.name
                holder.tvSubHeader.text = current.subName
            }


            is VHItem -> {
                val current = items[position] as InAppPurchasePackItems

                // The badge is hidden first so that a recycled row shows it only when mostPopular
                // is true, and a null value counts as not popular.
                holder.ivPopularTag.visibility = View.GONE
                if (current.mostPopular == true) {
                    holder.ivPopularTag.visibility = View.VISIBLE
                }

                var hifi_token_number = current.wifiToken.toDouble()

                val token_char = "$"
                holder.txtCost.text =
                    token_char +  UserInterface.roundWithComma(hifi_token_number)

                // The listener is told again each time the selected row is rebound, for example
                // after every tap's full refresh.
                if (selectedPos == position) {
                    holder.ivSelect.setImageResource(R.drawable.button_green_selector)
                    buyCreditsInAppListener.onSelectedItem(position,current)
                } else {
                    holder.ivSelect.setImageResource(R.drawable.button_round_corner_stroke_2)
                }

                // The position is captured at bind time, and notifyDataSetChanged rebinds every
                // row so the old selection loses its green marker and the new one gains it.
                holder.itemView.setOnClickListener { v: View? ->
                    selectedPos = position
                    notifyDataSetChanged()
                }
            }
        }
    }
}
