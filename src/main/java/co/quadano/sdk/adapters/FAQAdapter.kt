/*
 * Lists FAQ entries as an accordion in which at most one answer is open at a time. clickPos holds
 * the open row, or -1 when none is open. lastClickPos records the row that was last drawn open, so
 * a click can redraw both the old row and the new one. Binding reads these fields to choose the
 * icon and the answer's visibility.
 */
package co.quadano.sdk.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import co.quadano.sdk.R
import co.quadano.sdk.pojo.FAQObject

class FAQAdapter(private var faqList: List<FAQObject>, context: Context) :
    RecyclerView.Adapter<FAQAdapter.MyViewHolder>() {


    var context: Context

    /**
     * -1 means no row is expanded. Any other value is an index into faqList.
     */
    var clickPos = -1
    var lastClickPos = -1

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var question: TextView
        val answer: TextView
        val ic_expand: ImageView

        var parent_view: LinearLayout


        init {
            question = view.findViewById(R.id.question)
            answer = view.findViewById(R.id.answer)
            ic_expand = view.findViewById(R.id.ic_expand)

            parent_view = view.findViewById(R.id.parent_view)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.faq_list_row, parent, false)

        return MyViewHolder(itemView)
    }

    /**
     * Replaces the list outright. clickPos keeps its old index, so a row at that index in the new
     * list opens.
     */
    fun addAllItems(allList: List<FAQObject>) {
        this.faqList = allList
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.question.text = faqList.get(position).question
        // Only the bind of the open row updates lastClickPos, so it always names the row drawn
        // open most recently.
        if (clickPos == position) {
            lastClickPos = position
            holder.ic_expand.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_minus_green
                )
            )
            holder.answer.visibility = View.VISIBLE
        } else {
            holder.answer.visibility = View.GONE
            holder.ic_expand.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_plus_green
                )
            )
        }

        holder.answer.text = faqList.get(position).answer


        // Tapping the open row closes it. Tapping any other row opens that row instead. For
        // example, with row 2 open, a tap on row 5 sets clickPos to 5, redraws row 2 closed and
        // row 5 open, and the rebind then sets lastClickPos to 5.
        holder.parent_view.setOnClickListener {
            clickPos = if (clickPos == position)
                -1
            else
                position
            notifyItemChanged(lastClickPos)
            notifyItemChanged(clickPos)
        }


    }

    override fun getItemCount(): Int {
        return faqList.size
    }

    init {
        this.context = context
    }
}
