/*
 * Backs a list view with PermissionObject rows, each showing a title, a description, an on/off
 * status and an icon chosen by permissionLevel. getView inflates permission_row only when no
 * convertView is passed. It keeps the looked-up views in a ViewHolder stored in the row's tag, so
 * later reuses skip findViewById. Strings, colours and drawables are read through mContext, which
 * starts as the constructor's context.
 */
package co.quadano.sdk.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import co.quadano.sdk.R
import co.quadano.sdk.pojo.PermissionObject

import java.util.ArrayList

class PermissionAdapter (var context : Context, var permissionList: ArrayList<PermissionObject>) : BaseAdapter() {

    /**
     * getView dereferences this with !!, so it must stay non-null while the list is shown.
     */
    var mContext: Context? = context

    override fun getCount(): Int {
        return permissionList.size
    }

    override fun getItem(position: Int): PermissionObject {
        return permissionList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val vh: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.permission_row, parent, false)
            vh = ViewHolder(view)
            view.tag = vh
        } else {
            view = convertView
            // A reused row's tag must be the ViewHolder set when it was inflated. Any other tag
            // makes this cast throw.
            vh = view.tag as ViewHolder
        }

        vh.tvTitle?.text = getItem(position).title
        vh.tvDescription?.text = getItem(position).description


        // A true status shows the "on" string in tab_select colour, and a false status shows "off"
        // in orange. Both colours are read with a null theme.
        if (getItem(position).isStatus) {
            vh.tvStatus?.text = mContext!!.resources.getString(R.string.on)
            vh.tvStatus?.setTextColor(mContext!!.resources.getColor(R.color.tab_select, null))
        } else {
            vh.tvStatus?.text = mContext!!.resources.getString(R.string.off)
            vh.tvStatus?.setTextColor(mContext!!.resources.getColor(R.color.orange, null))
        }

        // Levels 1, 2, 3 and 6 each set their own drawable. Any other level, for example 4, hides
        // the icon instead.
        when (getItem(position).permissionLevel) {
            1 -> {
                vh.ivIcon?.setImageDrawable(
                    ContextCompat.getDrawable(mContext!!, R.drawable.ic_notification_green)
                )
            }

            2 -> {
                vh.ivIcon?.setImageDrawable(
                    ContextCompat.getDrawable(mContext!!, R.drawable.ic_camera_permission)
                )
            }

            3 -> {
                vh.ivIcon?.setImageDrawable(
                    ContextCompat.getDrawable(mContext!!, R.drawable.ic_file_attach)
                )
            }

            6 -> vh.ivIcon?.setImageDrawable(
                ContextCompat.getDrawable(mContext!!,R.drawable.ic_contact_permission)
            )

            else -> vh.ivIcon?.visibility = View.GONE
        }

        return view
    }

    /**
     * Every lookup is null-safe on row, so all fields are null when row is null, and the ?. calls
     * in getView then do nothing.
     */
    inner class ViewHolder(row: View?) {
        var tvTitle: TextView? = row?.findViewById<TextView>(R.id.tv_title)
        var tvDescription: TextView? = row?.findViewById<TextView>(R.id.tv_description)
        var tvStatus: TextView? = row?.findViewById<TextView>(R.id.tv_status)
        var ivIcon: ImageView? = row?.findViewById<ImageView>(R.id.iv_icon)
        var layoutPermission: LinearLayout? = row?.findViewById<LinearLayout>(R.id.layoutPermission)
    }
}
