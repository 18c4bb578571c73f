/*
 * Shows a list of WhatsNewObj entries in a RecyclerView. Each row is inflated through view
 * binding. The title is set as plain text and the description is rendered by
 * Utils.setTextViewHTML. Rows only grow through addItems, which appends entries and rebinds every
 * visible row.
 */
package co.quadano.sdk.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.quadano.sdk.databinding.WhatsNewRowItemBinding
import co.quadano.sdk.utils.Utils
import co.quadano.sdk.utils.WhatsNewObj

class WhatsNewBottomSheetAdapter(var context: Context) :
    RecyclerView.Adapter<WhatsNewBottomSheetAdapter.MyViewHolder>() {
    var list: ArrayList<WhatsNewObj>

    class MyViewHolder(private val binding: WhatsNewRowItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(
            data: WhatsNewObj,
            context: Context
        ) {
            // A null title or description becomes an empty string, so a recycled row is cleared
            // instead of keeping the previous item's text.
            binding.tvTile.setText(data.title ?: "")
            Utils.setTextViewHTML(binding.tvDescription, data.descriptions ?: "", context)



        }
    }
    fun addItems(items: ArrayList<WhatsNewObj>) {
        // Items are appended and the list is never cleared, so passing the same items twice shows
        // them twice.
        this.list.addAll(items)
        notifyDataSetChanged()
    }

    init {
        // The list starts empty, so getItemCount is 0 until addItems is first called.
        list = ArrayList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            WhatsNewRowItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        holder.bind(list[position],context)
    }

    override fun getItemCount(): Int {
        return list.size
    }

}
