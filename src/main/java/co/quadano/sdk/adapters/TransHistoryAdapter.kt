/*
 * Shows a purchase history as one flat RecyclerView list that mixes date section headers with
 * transaction rows. Each element of itemsHeaderList reports its own view type through getItemType.
 * That type picks the layout in onCreateViewHolder and the holder class that onBindViewHolder
 * fills. Headers are bound from HistoryHeaderDate items, and rows from TransactionHistoryModel
 * items. Each row shows the price, the pack credits, the payment method and, if set, a refunded or
 * renewed status label. Data arrives only through addItems, which appends and then redraws the
 * whole list.
 */
package co.quadano.sdk.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import co.quadano.sdk.R
import co.quadano.sdk.pojo.HistoryHeaderDate
import co.quadano.sdk.pojo.TransactionHistoryModel
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.HistoryListItems
import co.quadano.sdk.utils.TransactionReceiptListener
import co.quadano.sdk.utils.UserInterface

class TransHistoryAdapter(context: Context, transactionReceiptListener: TransactionReceiptListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Items in display order: an index in this list is the adapter position used by
     * getItemViewType and onBindViewHolder.
     */
    var itemsHeaderList: ArrayList<HistoryListItems> = ArrayList()
    var transactionReceiptListener: TransactionReceiptListener = transactionReceiptListener
    var context: Context = context

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // View type 0 inflates a transaction row and 1 a date header. getItemViewType supplies
        // these codes from each item, and any other value throws, so an item type with no layout
        // fails at once.
        return when (viewType) {
            0 -> {
                val v: View = LayoutInflater.from(parent.context).inflate(R.layout.trans_history_row, parent, false)
                VHItem(v)
            }
            1 -> {
                val v: View = LayoutInflater.from(parent.context).inflate(R.layout.history_header, parent, false)
                VHHeader(v)
            }
            else -> throw RuntimeException("there is no type that matches the type $viewType + make sure your using types correctly")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VHHeader) {
            // The header branch is outside the try, so this cast holds only while the item's
            // getItemType agrees with its class; an element reporting 1 that is not a
            // HistoryHeaderDate throws here.
            val sectionItem = itemsHeaderList[position] as HistoryHeaderDate
            holder.tvHeaderName.text = sectionItem.name
            // The first header gets no top padding; later ones get 15 raw pixels (setPadding takes
            // pixels) to set them apart from the rows above.
            if (position == 0) {
                holder.header_lay.setPadding(0, 0, 0, 0)
            } else {
                holder.header_lay.setPadding(0, 15, 0, 0)
            }
        } else if (holder is VHItem) {
            try {
                // Holders are recycled, so the price, status and arrow visibilities are reset
                // before any per-item logic; otherwise a status label from an earlier row could
                // stay visible.
                val currentItem = itemsHeaderList[position] as TransactionHistoryModel
                holder.textView_price.visibility = View.VISIBLE
                holder.status.visibility = View.GONE
                holder.status_row.visibility = View.GONE
                holder.status_bullet.visibility = View.GONE
                holder.review_arrow.visibility = View.INVISIBLE

                // set dynamic data
                holder.textView_price.text = "\$" + "${UserInterface.round(currentItem.amount ?: 0.00, 2)}"
                // A lifetime pack is checked before a subscription pack. For a subscription with
                // credits 10.0, the text is roundTwo(10.0), a space, WIFI_TOKEN_NAME and then /mo.
                // A pack of neither kind hides the credits line, and null credits are shown as
                // roundTwo(0.0).
                if (currentItem.isLifeTimePack==true) {
                    holder.pack_credits.visibility = View.VISIBLE
                    holder.pack_credits.text = "${UserInterface.roundTwo(currentItem.credits ?: 0.0)}" + " " + "${Constants.WIFI_TOKEN_NAME}"
                } else if (currentItem.isSubscriptionPack==true) {
                    holder.pack_credits.visibility = View.VISIBLE
                    holder.pack_credits.text = "${UserInterface.roundTwo(currentItem.credits ?: 0.0)}" + " " + "${Constants.WIFI_TOKEN_NAME}" + "/mo"
                } else {
                    holder.pack_credits.visibility = View.GONE
                }
                // The string template turns a null packName into the text null.
                holder.pack_name.text = "" + "${currentItem.packName}"
                // The checks run in the order Google Pay, Apple Pay, Stripe, and the first true
                // flag wins. Apple Pay reuses google_payment_icon and card payments use
                // payment_icon. An item with none of these flags set is shown as a Google Play
                // purchase.
                if (currentItem.fromGooglePay==true) {
                    holder.google_payment_icon.visibility = View.VISIBLE
                    holder.payment_icon.visibility = View.GONE
                    holder.google_payment_icon.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_googlepay_svg))
                    holder.payment_name.text = "Google pay"
                } else if (currentItem.fromApplePay==true) {
                    holder.google_payment_icon.visibility = View.VISIBLE
                    holder.payment_icon.visibility = View.GONE
                    holder.google_payment_icon.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_applepay_svg))
                    holder.payment_name.text = "Apple pay"
                } else if (currentItem.fromStripe==true) {
                    holder.payment_icon.visibility = View.VISIBLE
                    holder.google_payment_icon.visibility = View.GONE
                    holder.payment_icon.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_cardpay_svg))
                    holder.payment_name.text = "Card payment"
                } else {
                    holder.google_payment_icon.visibility = View.VISIBLE
                    holder.payment_icon.visibility = View.GONE
                    holder.google_payment_icon.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_playstore_svg))
                    holder.payment_name.text = "Google play"
                }
                // Refunded and renewal are checked separately. If both are true, the renewal block
                // runs second and its blue-gray renewed label replaces the grey refunded one.
                if (currentItem.refunded==true){
                    holder.status_row.visibility = View.VISIBLE
                    holder.status_bullet.visibility = View.VISIBLE
                    holder.status.visibility = View.VISIBLE
                    holder.status.setTextColor(context.resources.getColor(R.color.light_grey, null))
                    holder.status_bullet.backgroundTintList = ColorStateList.valueOf(context.resources.getColor(R.color.light_grey, null))
                    holder.status.text = context.resources.getString(R.string.refunded)
                }
                if (currentItem.renewal==true){
                    holder.status_row.visibility = View.VISIBLE
                    holder.status_bullet.visibility = View.VISIBLE
                    holder.status.visibility = View.VISIBLE
                    holder.status.setTextColor(context.resources.getColor(R.color.blue_gray, null))
                    holder.status_bullet.backgroundTintList = ColorStateList.valueOf(context.resources.getColor(R.color.blue_gray, null))
                    holder.status.text = context.resources.getString(R.string.renewed)
                }
                // firstPos hides the divider for that row; every other row shows it.
                if (currentItem.firstPos) {
                    holder.iv_divider.visibility = View.GONE
                } else {
                    holder.iv_divider.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                // Any exception during row binding, including a failed cast, is only printed.
                // Views set before the failure keep their new values, and the rest keep the
                // recycled holder's earlier state.
                e.printStackTrace()
            }
        }
    }

    inner class ViewHolder(var mTextView: TextView) : RecyclerView.ViewHolder(mTextView)
    override fun getItemCount(): Int {
        return itemsHeaderList.size
    }

    /**
     * Returns the item's own type code, which must be 0 or 1 to match onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return itemsHeaderList[position].getItemType()
    }

    /**
     * Appends rather than replaces, so passing the same items again shows them twice.
     * notifyDataSetChanged rebinds every visible position.
     */
    fun addItems(items: ArrayList<HistoryListItems>) {
        itemsHeaderList.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Looks up every row view once per inflated layout, so binding does not repeat findViewById.
     */
    inner class VHItem(view: View) : RecyclerView.ViewHolder(view) {

        val payment_name: TextView = view.findViewById(R.id.payment_name)
        val payment_icon: ImageView = view.findViewById(R.id.payment_icon)
        val pack_name: TextView = view.findViewById(R.id.pack_name)
        val pack_credits: TextView = view.findViewById(R.id.pack_credits)
        val status: TextView = view.findViewById(R.id.status)
        val textView_price: TextView = view.findViewById(R.id.textView_price)
        val review_arrow: ImageView = view.findViewById(R.id.review_arrow)
        val google_payment_icon: ImageView = view.findViewById(R.id.google_payment_icon)
        val status_row: TableRow = view.findViewById(R.id.status_row)
        val status_bullet: View = view.findViewById(R.id.status_bullet)

        val iv_divider: View = view.findViewById(R.id.iv_divider)

    }

    // VHHeader shows the date section header of TransHistoryAdapter.
    inner class VHHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvHeaderName: TextView = itemView.findViewById(R.id.iv_header)
        var header_lay: LinearLayout = itemView.findViewById(R.id.header_lay)
    }
}
