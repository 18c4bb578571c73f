/*
 * Lists LTE eSIM data packs in a RecyclerView, one row per LTEDataPlanDetails. Each bind finds the
 * pack's coverage in exactCoverage and its provider in ShareGApplication.lteDataSupportProvider by
 * poolId, then fills the size, price, validity, network and reward views. selectedPos is the
 * shared selection state: tapping a row sets it and redraws every row, and binding the selected
 * row reports that pack and its coverage to ltePackSelectListener. isNew decides whether retail or
 * resale prices are shown and whether the reward fields are filled.
 */
package co.quadano.sdk.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.utils.CoverageDetails
import co.quadano.sdk.utils.CoverageObj
import co.quadano.sdk.utils.LTEDataPlanDetails
import co.quadano.sdk.utils.LTEPackSelectListener
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.gone
import co.quadano.sdk.utils.visible

import java.text.DecimalFormat

class LTEeSIMPlansAdapter(
    context: Context, private val isNew: Boolean,
    private val availablePacks: List<LTEDataPlanDetails>, var selectedPos: Int, var ltePackSelectListener: LTEPackSelectListener,
    var exactCoverage: List<CoverageObj>, private val networkTypeCallback: (List<CoverageDetails>) -> Unit
) :
    RecyclerView.Adapter<LTEeSIMPlansAdapter.MyViewHolder>() {

    /**
     * Keeps at most two decimals and drops trailing zeros, so 2.5 shows as "2.5" and 3.0 as "3".
     */
    private val decimalFormat = DecimalFormat("#.##")

    /**
     * Looks up every child view once per inflated row, so binding does not repeat the findViewById
     * calls.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvPackName: TextView = view.findViewById(R.id.data_text)
        val tvPackMsg: TextView = view.findViewById(R.id.data_label)
        val linearLayoutProviderDetails: LinearLayout = view.findViewById(R.id.linearLayoutProviderDetails)
        val tvPackCredits: TextView = view.findViewById(R.id.credits_text)
        val tvValidity: TextView = view.findViewById(R.id.tv_validity)
        val parentFrameLayout: LinearLayout = view.findViewById(R.id.parentFrameLayout)
        val linearLayoutBracket: LinearLayout = view.findViewById(R.id.linearLayoutBracket)
        val tvNetworkType: TextView = view.findViewById(R.id.tvNetworkType)
        val tvEarningRewards: TextView = view.findViewById(R.id.tvEarningRewards)
        val tvOffers: TextView = view.findViewById(R.id.tvOffers)
        val offerPer: TableRow = view.findViewById(R.id.offerPer)
        val topRightLay: LinearLayout = view.findViewById(R.id.top_right_lay)
        val ivProvider: ImageView = view.findViewById(R.id.ivProvider)
        val tvProvider: TextView = view.findViewById(R.id.tvProvider)
    }

    var context: Context = context

    var mContext = context

    /**
     * Starts as isNew but is mutable, so changing it alters prices and validity from the next bind
     * on.
     */
    var isNewPacks = isNew

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.lte_esim_row, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(
        holder: MyViewHolder,
        position: Int
    ) {
        // Takes the first coverage entry with the same poolId, or null; with null, coverage stays
        // an empty list.
        var coverageObj = exactCoverage.find { availablePacks[position].poolId == it.poolId }
        var providerDetails = ShareGApplication.lteDataSupportProvider?.firstOrNull { availablePacks[position].poolId == it.poolId }
        var coverage = listOf<CoverageDetails>()
        try {
            coverage = coverageObj?.coverage ?: listOf()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Whole megabytes
        val dataIn = (availablePacks[position].quantityOfDataInBytes / 1048576L).toDouble()
        // A 5 GiB pack gives 5120 MB, which is above 1000, so it shows 5120/1024 = "5" GB; a 500
        // MB pack shows "500" MB.
        if (dataIn > 1000) {
            holder.tvPackName.text = ""+decimalFormat.format((dataIn/1024))
            holder.tvPackMsg.text = "GB"
        } else {
            holder.tvPackName.text = ""+decimalFormat.format((dataIn))
            holder.tvPackMsg.text = "MB"
        }
        // New packs show retailPrice and others show resalePrice, both through
        // roundWithCommaTwoDecimal.
        if (isNewPacks) {
            holder.tvPackCredits.text = UserInterface.roundWithCommaTwoDecimal(
                availablePacks[position].retailPrice.toDouble()
            )
        } else {
            holder.tvPackCredits.text = UserInterface.roundWithCommaTwoDecimal(
                availablePacks[position].resalePrice.toDouble()
            )
        }
        // Any exception while filling these views is printed and skipped, so the selection tint
        // and click listeners below are still set.
        try {
            UserInterface.setExistImage(holder.ivProvider, providerDetails?.logo)
            holder.tvProvider.text = " ${providerDetails?.displayName} | "
            holder.tvValidity.text = "${availablePacks[position].validFromActivation} days"
            // With empty coverage the network text is cleared and the bracket hidden, so a
            // recycled row does not keep what it showed before.
            if (coverage.isNotEmpty()) {
                // The text is always the first network of the first coverage entry; the bracket
                // appears when more networks exist, whether inside that entry or across several
                // entries.
                if (coverage.size == 1) {
                   if(coverage[0].networks.size==1)
                   {
                       holder.tvNetworkType.text = coverage[0].networks[0].name
                       holder.linearLayoutBracket.gone()
                   }
                    else {
                        holder.tvNetworkType.text = coverage[0].networks[0].name
                        holder.linearLayoutBracket.visible()
                    }
                } else if (coverage.size > 1) {
                    holder.tvNetworkType.text = coverage[0].networks[0].name
                    holder.linearLayoutBracket.visible()
                } else {
                    holder.linearLayoutBracket.gone()
                }
            } else {
                holder.tvNetworkType.text = ""
                holder.linearLayoutBracket.gone()
            }

            // Hidden first so that a recycled row does not keep reward values from an earlier
            // pack.
            holder.topRightLay.visibility = View.GONE
            if(ShareGApplication.earnPercentage>=0)
            {
                holder.topRightLay.visibility = View.VISIBLE

                holder.topRightLay.visibility = View.VISIBLE
                // For a retailPrice of 20 and an earnPercentage of 5, this shows 20 × 5/100 = 1 as
                // the reward and "5%" as the offer.
                holder.tvEarningRewards.text =
                    UserInterface.roundWithCommaTwoDecimal(
                        (availablePacks[position].retailPrice.toDouble())*(ShareGApplication.earnPercentage/100)
                    )
                holder.tvOffers.text = "${ShareGApplication.earnPercentage.toInt()}%"
            }

            // Existing packs use validity instead of validFromActivation, show "-" for the reward
            // and hide the offer row.
            if (!isNewPacks) {

                holder.tvValidity.text = "${availablePacks[position].validity} days"
                holder.tvEarningRewards.text = "-"
                holder.offerPer?.gone()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        // The listener fires on every bind of the selected row, including rebinds after scrolling
        // or notifyDataSetChanged, not only on a tap.
        if (selectedPos == position) {
            holder.parentFrameLayout.backgroundTintList =
                ColorStateList.valueOf(mContext.resources.getColor(R.color.app_green, null))
            ltePackSelectListener.onPackDetailsClicked(availablePacks[position],coverage)
        } else {
            holder.parentFrameLayout.backgroundTintList =
                ColorStateList.valueOf(mContext.resources.getColor(R.color.shadow, null))
        }

        // The coverage reaches networkTypeCallback only when UserInterface.hasToShowExtraNetwork
        // accepts it.
        holder.linearLayoutProviderDetails.setOnClickListener {
            if(UserInterface.hasToShowExtraNetwork(coverage))
            {
                networkTypeCallback.invoke(coverage)
            }
        }

        // Uses the position captured at bind time; notifyDataSetChanged rebinds all rows, so the
        // old row loses its green tint and the new one reports itself through onBindViewHolder.
        holder.itemView.setOnClickListener {
            selectedPos = position
            notifyDataSetChanged()
        }
    }

    /**
     * One row per pack, taken from the list the adapter was built with.
     */
    override fun getItemCount(): Int {
        return availablePacks.size
    }
}
