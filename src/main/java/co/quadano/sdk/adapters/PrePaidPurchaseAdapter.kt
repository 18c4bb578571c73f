/*
 * Lists in-app purchase packs under section headers in a RecyclerView, with one pack selected at a
 * time. Each entry's getItemType picks its view type: 0 gives a pack row (VHItem), 1 gives a
 * header (VHHeader), and any other value throws. selectedPos is the shared state. Binding the pack
 * at that position draws it as selected and reports it to buyCreditsInAppListener.onSelectedItem.
 * A row tap or setSelectedPosition moves the selection and rebinds every row through
 * notifyDataSetChanged. selectedPosData reads the pack at selectedPos back, or null.
 */
package co.quadano.sdk.adapters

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

import java.util.ArrayList

class PrePaidPurchaseAdapter (private val activity: FragmentActivity, private val items: ArrayList<InAppPurchaseListItems>, @JvmField var selectedPos: Int, var buyCreditsInAppListener: InAppPurchasePackListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>()  {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.in_app_purchase_item, parent, false
                )
                VHItem(view)
            }
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.subscription_header, parent, false
                )
                VHHeader(view)
            }
            else -> {
                throw RuntimeException(
                    "there is no type that matches the type "
                            + viewType + " + make sure your using types correctly"
                )
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is VHHeader -> {
                // This cast depends on getItemViewType having returned 1 here, so every type-1
                // entry must be an InAppPurchaseHeader, or a ClassCastException is thrown.
                val currentItem: InAppPurchaseHeader = items[position] as InAppPurchaseHeader
                val itemController = holder
                itemController.tvHeaderName.text = currentItem.name
                itemController.tvSubHeaderName.text = currentItem.subName
            }
            is VHItem -> {
                val currentItem: InAppPurchasePackItems = items[position] as InAppPurchasePackItems
                val itemController = holder
                // The amount is prefixed with a dollar sign, so an amount of 4.99 is shown as
                // "$4.99".
                itemController.txtCost.text = "$${currentItem.amount}"

                // The tag is reset to GONE before the check because holders are reused. Only
                // mostPopular == true shows it, so both null and false leave it hidden.
                itemController.ivPopularTag.visibility = View.GONE

                if (currentItem.mostPopular == true){
                    itemController.ivPopularTag.visibility = View.VISIBLE
                }

                if (selectedPos == position) {
                    itemController.ivSelect.setImageResource(R.drawable.button_green_selector)
                    // The listener fires on every bind of the selected row, not only when the
                    // selection changes. This includes each notifyDataSetChanged and each time the
                    // row scrolls back into view.
                    buyCreditsInAppListener.onSelectedItem(position, currentItem)
                } else {
                    itemController.ivSelect.setImageResource(R.drawable.button_round_corner_stroke_2)
                }

                // The position is captured at bind time. A tap stores it and redraws all rows, and
                // the bind of the newly selected row then calls the listener.
                itemController.itemView.setOnClickListener {
                    selectedPos = position
                    notifyDataSetChanged()
                }

            }
        }
    }

    /**
     * If position is out of range or points at a header, the index or cast throws inside the try
     * and the listener is not called. selectedPos is still changed and the list is still redrawn.
     */
    fun setSelectedPosition(position: Int) {
        selectedPos = position
        try {
            buyCreditsInAppListener.onSelectedItem(position, items[position] as InAppPurchasePackItems)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        notifyDataSetChanged()
    }

    /**
     * Null is returned when selectedPos is out of range or points at a header. For example, a
     * selectedPos of -1 makes the index throw and the getter yields null.
     */
    val selectedPosData: InAppPurchasePackItems?
        get() {
            var response: InAppPurchasePackItems? = null
            try {
                response = items[selectedPos] as InAppPurchasePackItems
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return response
        }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].getItemType()
    }

    /**
     * Returns display_count for a pack row (type 0), and 3 for any other type, such as a header.
     */
    fun getItemDisplay(position: Int): Int {
        var displayCount = 3
        if (items[position].getItemType() == 0) {
            val currentItem: InAppPurchasePackItems = items[position] as InAppPurchasePackItems
            displayCount = currentItem.display_count
        }
        return displayCount
    }

    inner class VHItem(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtCost: TextView
        var ivPopularTag: FrameLayout
        var ivSelect: ImageView

        init {
            // The `as` casts throw if in_app_purchase_item lacks these ids or holds other view
            // types under them.
            txtCost = itemView.findViewById<View>(R.id.textview_plan_cost) as TextView
            ivPopularTag = itemView.findViewById<View>(R.id.popular_tag) as FrameLayout
            ivSelect = itemView.findViewById<View>(R.id.ivSelect) as ImageView
        }
    }

    inner class VHHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvHeaderName: TextView
        var tvSubHeaderName: TextView

        init {

            // Despite the iv_ prefix, both ids must be TextViews in subscription_header, or the
            // casts throw.
            tvHeaderName = itemView.findViewById<View>(R.id.iv_header) as TextView
            tvSubHeaderName = itemView.findViewById<View>(R.id.iv_sub_header) as TextView
        }
    }
}
