/*
 * Lists attached files in a support form, one row per File showing its name and a delete icon.
 * Tapping the icon only notifies the AttachmentDeleteListener with the row's position and file.
 * The caller is expected to remove the entry through removeItem or to replace the whole list
 * through addAllItems; both redraw every row.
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
import co.quadano.sdk.utils.AttachmentDeleteListener

import java.io.File
import java.util.ArrayList

class SupportAttachmentAdapter(
    var context: Context,
    var attachmentFiles: ArrayList<File>,
    var attachmentDeleteListener: AttachmentDeleteListener
) : RecyclerView.Adapter<SupportAttachmentAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.attachment_row, parent, false)
        )
    }

    /**
     * Stores the given list itself rather than a copy, so later changes the caller makes to that
     * list show up here after the next refresh.
     */
    fun addAllItems(allList: ArrayList<File>) {
        attachmentFiles = allList
        notifyDataSetChanged()
    }

    /**
     * Throws IndexOutOfBoundsException if pos is outside the list. The full refresh rebinds every
     * row, so each delete handler picks up its shifted position.
     */
    fun removeItem(pos: Int) {
        attachmentFiles.removeAt(pos)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.name.text = attachmentFiles[position].name
        // Uses the position from this bind. The adapter does not remove anything itself and leaves
        // that to the listener.
        holder.ivDelete.setOnClickListener {
            attachmentDeleteListener.onDeleteAttachment(position, attachmentFiles[position])
        }
    }

    override fun getItemCount(): Int {
        return attachmentFiles.size
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name)
        val ivDelete: ImageView = view.findViewById(R.id.iv_delete)
    }

}
