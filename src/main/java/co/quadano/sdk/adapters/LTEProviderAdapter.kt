/*
 * A RecyclerView adapter that lists providers, showing the first word of each display name, its
 * logo and a tick on rows whose id matches selectedProviderId. A tap reports the provider to the
 * listener, stores its id as the selection and refreshes every row so the tick moves there.
 * updateAllItems replaces the list and redraws all rows, mirroring the country adapter but keyed
 * on id instead of name.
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
import co.quadano.sdk.utils.LTEProviderSelectListener
import co.quadano.sdk.utils.ProviderDetails
import co.quadano.sdk.utils.UserInterface

class LTEProviderAdapter(
    private var lteSupportedDeviceProviderList: MutableList<ProviderDetails>,
    var lteProviderSelectListener: LTEProviderSelectListener,
    var context: Context,
    var selectedProviderId: String
) :
    RecyclerView.Adapter<LTEProviderAdapter.MyViewHolder>() {
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvProviderName: TextView = view.findViewById(R.id.tvProviderName)
        val ivProvider: ImageView = view.findViewById(R.id.ivProvider)
        val ivTick: ImageView = view.findViewById(R.id.iv_tick)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.lte_provider_row, parent, false)
        return MyViewHolder(view)
    }


    fun updateAllItems(allList: MutableList<ProviderDetails>) {

        lteSupportedDeviceProviderList = allList
        notifyDataSetChanged()

    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // A null displayName becomes an empty string and a null first word becomes empty text, so
        // the label is always overwritten when a recycled row is bound.
        holder.tvProviderName.text =
            UserInterface.getFirstWord(lteSupportedDeviceProviderList[position].displayName ?: "")
                ?: ""

        // The logo value is handed to UserInterface.setExistImage, which decides how the image is
        // shown.
        UserInterface.setExistImage(holder.ivProvider, lteSupportedDeviceProviderList[position].logo)

        when {
            // The match ignores case: a selection of "ab12" ticks a row whose id is "AB12". The
            // else branch hides any tick left from an earlier binding of this view.
            selectedProviderId.equals(
                lteSupportedDeviceProviderList[position].id,
                ignoreCase = true
            ) -> {
                holder.ivTick.visibility = View.VISIBLE
            }
            else -> {
                holder.ivTick.visibility = View.GONE
            }
        }
        // After notifying the listener, the stored id changes and every row is redrawn so the
        // previous tick is cleared.
        holder.itemView.setOnClickListener {
            lteProviderSelectListener.onProviderSelected(lteSupportedDeviceProviderList[position])
            selectedProviderId = lteSupportedDeviceProviderList[position].id
            notifyDataSetChanged()
        }

    }

    override fun getItemCount() = lteSupportedDeviceProviderList.size

}
