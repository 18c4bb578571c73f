/*
 * Shows a list of CoverageDetails as RecyclerView rows with a country name and flag, and passes
 * the tapped item back through callBack. onCreateViewHolder inflates a LayoutCountryBinding row.
 * onBindViewHolder hands the item at that position and the callback to MyViewHolder.bind, which
 * wires the click and resolves the country from data.name through World.
 */
package co.quadano.sdk.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.quadano.sdk.databinding.LayoutCountryBinding
import co.quadano.sdk.utils.CoverageDetails

import com.blongho.country_data.World

class NetworkTypeCountryAdapter(
    private val list: List<CoverageDetails>,
    private val callBack: (CoverageDetails) -> Unit
) : RecyclerView.Adapter<NetworkTypeCountryAdapter.MyViewHolder>() {

    class MyViewHolder(private val binding: LayoutCountryBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(data: CoverageDetails, callBack: (CoverageDetails) -> Unit) {
            // The click listener is set before the country lookups, so a row whose lookup throws
            // still reports taps. The exception is only logged, and the name and flag are left
            // unset.
            try {
                binding.layoutRow.setOnClickListener {
                    callBack(
                        data
                    )
                }

                // World.getCountryFrom is called twice with the same name, once for the text and
                // once for the flag resource.
                binding.tvCountryName.text = World.getCountryFrom(data.name).name

                binding.ivCountryFlag.setImageResource(
                    World.getCountryFrom(data.name).flagResource
                )

            } catch (ex: Exception) {
                Log.e("TAG", "bind: $ex")
            }

        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val binding = LayoutCountryBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return MyViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(list[position], callBack)
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
