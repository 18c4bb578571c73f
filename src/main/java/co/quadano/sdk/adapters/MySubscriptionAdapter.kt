/*
 * Lists the user's plans as rows with a credit amount and a renewal line, and forwards a row tap
 * with its plan to the subscription listener. Holder looks up its views once from the inflated
 * layout. bind fills them from one MyPlan each time a row is shown.
 */
package co.quadano.sdk.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.quadano.sdk.R
import co.quadano.sdk.databinding.LayoutMySubscriptionBinding
import co.quadano.sdk.pojo.MyPlan
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.PlanProTipClickListener
import co.quadano.sdk.utils.SubscriptionListener
import co.quadano.sdk.utils.UserInterface

class MySubscriptionAdapter(
    var mContext: Context,
    var mArrayListString: ArrayList<MyPlan>,
    var subscriptionListener: SubscriptionListener,
    var planProTipClickListener: PlanProTipClickListener
) :
    RecyclerView.Adapter<MySubscriptionAdapter.Holder>() {



    /**
     * Reassigned by every onCreateViewHolder call, so it refers to the most recently inflated row;
     * Holder reads views from its own itemView instead.
     */
    private lateinit var binding:LayoutMySubscriptionBinding
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
         binding = LayoutMySubscriptionBinding.inflate(LayoutInflater.from(parent.context),parent,false)
        return Holder(binding.root)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(mArrayListString[position],mContext)
    }

    override fun getItemCount(): Int {
        return mArrayListString.size
    }


    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvNetworkData = itemView.findViewById<TextView>(R.id.tvNetworkData)
        private val tvDuration = itemView.findViewById<TextView>(R.id.tvDuration)
        private val tvDurationMessage = itemView.findViewById<TextView>(R.id.tvDurationMessage)
        private val tvAction = itemView.findViewById<TextView>(R.id.tvAction)

        fun bind(data: MyPlan, mContext: Context) {
            // Credits are converted to Double and formatted with comma grouping by roundWithComma,
            // then followed by the token name and a slash.
            tvNetworkData.text =
                "$" + data.totalCredits?.let { UserInterface.roundWithComma(it.toDouble()) } + " " + Constants.WIFI_TOKEN_NAME + " / "

            itemView.setOnClickListener {
                subscriptionListener.onLoadSubscriptionPage(
                    data
                )
            }

            // expiryDate is parsed with a UTC ISO-style pattern ending in milliseconds and Z, then
            // shown as day and short month, followed by the day count from getCountOfDays.
            tvDurationMessage.text =
                "Renews on ${UserInterface.convertDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    "dd MMM", data.expiryDate)}, ${
                    UserInterface.getCountOfDays(data.expiryDate)
                } left"
        }


    }
}
