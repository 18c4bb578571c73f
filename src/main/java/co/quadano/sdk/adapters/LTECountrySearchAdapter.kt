/*
 * A RecyclerView adapter that lists countries, showing each row's name, a flag drawable looked up
 * through World by the row's flag country code, and a tick on rows whose name matches
 * selectedCountry. Tapping a row reports that country to the listener, stores its name as the new
 * selection and redraws every row so the tick follows it. updateAllItems swaps in a new list and
 * refreshes everything.
 */
package co.quadano.sdk.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import co.quadano.sdk.R
import co.quadano.sdk.utils.CountryDetails
import co.quadano.sdk.utils.LTECountrySelectListener

import com.blongho.country_data.World

/**
 * selectedCountry holds a country name, not a code, and is compared to each row's name without
 * regard to case.
 */
class LTECountrySearchAdapter(
    private var lteSupportedDeviceAndCountryList: MutableList<CountryDetails>,
    var lteCountrySelectListener: LTECountrySelectListener,
    var context: Context,
    var selectedCountry: String
) :
    RecyclerView.Adapter<LTECountrySearchAdapter.MyViewHolder>() {
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name)
        val flag: ImageView = view.findViewById(R.id.flag)
        val ivTick: ImageView = view.findViewById(R.id.iv_tick)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.country_item_row, parent, false)
        return MyViewHolder(view)
    }


    fun updateAllItems(allList: MutableList<CountryDetails>) {

        // The caller's list object itself is kept, so later changes the caller makes to it appear
        // here on the next refresh.
        lteSupportedDeviceAndCountryList = allList
        notifyDataSetChanged()

    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.name.text = lteSupportedDeviceAndCountryList[position].name
        holder.flag.setImageDrawable(
            ResourcesCompat.getDrawable(
                context.resources,
                World.getFlagOf(lteSupportedDeviceAndCountryList[position].flagCountryCode),
                null
            )
        )

        // For example, selectedCountry "kenya" ticks a row named "Kenya"; rows are recycled, so
        // the else branch must hide a tick left from an earlier binding.
        when {
            selectedCountry.equals(
                lteSupportedDeviceAndCountryList[position].name,
                ignoreCase = true
            ) -> {
                holder.ivTick.visibility = View.VISIBLE
            }
            else -> {
                holder.ivTick.visibility = View.GONE
            }
        }
        // The listener hears about the tap first; the full refresh then rebinds all rows, which
        // clears the old tick and shows the new one.
        holder.itemView.setOnClickListener {
            lteCountrySelectListener.onSelectCountry(lteSupportedDeviceAndCountryList[position])
            selectedCountry = lteSupportedDeviceAndCountryList[position].name
            notifyDataSetChanged()
        }

    }

    override fun getItemCount() = lteSupportedDeviceAndCountryList.size

}
