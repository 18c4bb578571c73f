/*
 * Shows each network's name next to its types, from a fixed list passed to the constructor.
 */
package co.quadano.sdk.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.quadano.sdk.databinding.LayoutTypeItemBinding
import co.quadano.sdk.utils.NetworksDetails

class NetworkTypeAdapter(private val list: List<NetworksDetails>) :
    RecyclerView.Adapter<NetworkTypeAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val binding = LayoutTypeItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return MyViewHolder(binding)
    }

    class MyViewHolder(private val binding: LayoutTypeItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(data: NetworksDetails) {
            try {
                binding.tvName.text = data.name
                // The types' toString output, such as [A, B], has its brackets removed to give A,
                // B; an empty collection shows --.
                binding.tvType.text =
                    if (data.types.isNotEmpty()) data.types.toString().replace("]","").replace("[","")  else "--"
            } catch (e: Exception) {
                // A failure while binding is logged, and any field not yet set keeps its previous
                // text.
                Log.e("TAG", "bind: $e")
            }

        }


    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        holder.bind(list[position])

    }

    override fun getItemCount() = list.size


}
