/*
 * Lists coverage countries, showing each country's name and flag looked up by the entry's name in
 * the World country data.
 */
package co.quadano.sdk.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.quadano.sdk.databinding.LayoutCountryBinding
import co.quadano.sdk.pojo.CheckWifiTokenBalance

import com.blongho.country_data.World

class CountryAdapter (private val list: List<CheckWifiTokenBalance.Coverage.Coverage_2>): RecyclerView.Adapter<CountryAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutCountryBinding.inflate(LayoutInflater.from(parent.context),parent,false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val data = list[position]
        holder.bind(data)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class MyViewHolder(private val binding: LayoutCountryBinding): RecyclerView.ViewHolder(binding.root) {

        /**
         * Both values come from World.getCountryFrom. If either lookup throws, the error is only
         * logged and the recycled row keeps the name and flag it already showed.
         */
        fun bind(data: CheckWifiTokenBalance.Coverage.Coverage_2) {

            try{
                binding.tvCountryName.text= World.getCountryFrom(data.name).name
                binding.ivCountryFlag.setImageResource(World.getCountryFrom(data.name).flagResource)
            }catch (e:Exception){
                Log.e("TAG", "bind: $e" )
            }
        }
    }
}
