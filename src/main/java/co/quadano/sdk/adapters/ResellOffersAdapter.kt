/*
 * Shows a user's resale listings as RecyclerView rows: the adapter creates a view-binding holder
 * per row and binds it to the LTEPurchasedData at that position in mDatas, with a shared
 * DecimalFormat. Binding converts byte counts to MB or GB text and fills the days field from
 * dctStatus. It toggles between listed and sold layouts by resaleType and routes de-list, share
 * and details taps to the ResellOffersClickListener. For sold rows, an HTML message has its link
 * span replaced so that tapping it also calls onDetailsClicked.
 */
package co.quadano.sdk.adapters

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import co.quadano.sdk.databinding.ResellOfferListRowBinding
import co.quadano.sdk.utils.LTEPurchasedData
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.gone
import co.quadano.sdk.utils.listeners.ResellOffersClickListener
import co.quadano.sdk.utils.visible
import com.blongho.country_data.World
import java.text.DecimalFormat
import java.util.ArrayList

/**
 * getItemCount and onBindViewHolder read mDatas, so the rows shown follow that list.
 */
class ResellOffersAdapter(var context: Context, private var mDatas: List<LTEPurchasedData>, private val resellOffersClickListener: ResellOffersClickListener, private var isFromLTEHome: Boolean) : RecyclerView.Adapter<ResellOffersAdapter.MyViewHolder>() {
    /**
     * Prints at most two decimal places and drops trailing zeros, so 2.0 prints as "2" and 1.456
     * as "1.46".
     */
    private val decimalFormat = DecimalFormat("#.##")
    /**
     * Starts as a separate list holding mDatas' elements; adding to or removing from it does not
     * change mDatas.
     */
    var listTemp: MutableList<LTEPurchasedData> = ArrayList()


    init {
        listTemp.clear()
        listTemp.addAll(mDatas)
    }

    class MyViewHolder(private val binding: ResellOfferListRowBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Each section runs in its own try block, so an exception in one, such as a null binding
         * view hit by !!, skips only the rest of that block.
         */
        fun bind(context: Context, data: LTEPurchasedData, resellOffersClickListener: ResellOffersClickListener, decimalFormat: DecimalFormat) {
            try {
                binding.ivFlag?.setImageDrawable(ResourcesCompat.getDrawable(context.resources, World.getFlagOf(data.destination), null))
                // Bytes divided by 1024*1024 give MB, e.g. 2,147,483,648 bytes is 2048.0.
                var dataLimit = data.dataLimitInBytes / (1024 * 1024).toDouble()
                var remainingData = data.dataUsageRemainingInBytes / (1024 * 1024).toDouble()
                // Values above 1000 MB are shown in GB by a further division by 1024: 2048 MB
                // prints "2 GB Left", while 900 MB prints "900 MB Left".
                if (remainingData > 1000) binding.remainingDataText?.text = decimalFormat.format(remainingData / 1024).toString() + " GB Left" else binding.remainingDataText?.text = decimalFormat.format(remainingData).toString() + " MB Left"
                if (dataLimit > 1000) binding.dataText?.text = decimalFormat.format(dataLimit / 1024).toString() + " GB" else binding.dataText?.text = decimalFormat.format(dataLimit).toString() + " MB"
                try {
                    // Only "active" offers count days against endTime; every other status shows
                    // the offer's fixed validity length.
                    when (data.dctStatus) {
                        "active" -> {
                            // If tvDaysLeft is null, !! throws; the catch below swallows it, and
                            // the click listeners are still set.
                            UserInterface.getCountOfDays(binding.tvDaysLeft!!, data.endTime)
                        }
                        "inactive", "minted" -> {
                            binding.tvDaysLeft?.text = "${data.offer?.validFromActivation} days"
                        }
                        else -> {
                            binding.tvDaysLeft?.text = "${data.offer?.validFromActivation} days"
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()

                }
                binding.tvDeList?.setOnClickListener {
                    resellOffersClickListener.onDeListClicked(data)
                }
                binding.tvShare?.setOnClickListener {
                    resellOffersClickListener.onShareClickedPopup(data)
                }
                binding.tvAction?.setOnClickListener {
                    resellOffersClickListener.onDetailsClicked(data)
                }
                try {
                    // Exact, case-sensitive match; any other resaleType leaves the visibility and
                    // text of both resale views unchanged.
                    if (data.resaleType == "LISTED") {
                        binding.activeResellView?.visible()
                        binding.soldResellView?.gone()
                        binding.tvSoldDaysLeft?.gone()
                        binding.tvListedPrice?.text = '$' + UserInterface.roundWithCommaTwoDecimal(data.resalePrice ?: 0.toDouble())
                    } else if (data.resaleType == "SOLD") {
                        binding.activeResellView?.gone()
                        binding.soldResellView?.visible()
                        binding.tvSoldDaysLeft?.visible()
                        // The sold message shows 75% of the resale price, e.g. a 20.0 price gives
                        // "$" plus the formatted 15.0. A null price counts as 0. The "know more."
                        // anchor is turned into a details-click link.
                        setTextViewHTML(data, resellOffersClickListener, binding.soldMsg!!, '$' + UserInterface.roundWithCommaTwoDecimal((data.resalePrice ?: 0.toDouble()) * .75) + " Credits will be credited on plan expiry. " + "<a href=esim_faq>" + "know more." + "</a>")
                        binding.tvSoldPrice?.text = "Sold for $" + UserInterface.roundWithCommaTwoDecimal(data.resalePrice ?: 0.toDouble())
                        try {
                            when (data.dctStatus) {
                                "active" -> {
                                    UserInterface.getCountOfDays(binding.tvSoldDaysLeft!!, data.endTime)
                                }
                                "inactive", "minted" -> {
                                    binding.tvSoldDaysLeft?.text = "${data.offer?.validFromActivation} days"
                                }
                                else -> {
                                    binding.tvSoldDaysLeft?.text = "${data.offer?.validFromActivation} days"
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()

                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * HtmlCompat with flag 0 parses in legacy mode. The result is copied into a
         * SpannableStringBuilder so its spans can be swapped, and LinkMovementMethod is required
         * for taps to reach the ClickableSpan.
         */
        private fun setTextViewHTML(data: LTEPurchasedData, resellOffersClickListener: ResellOffersClickListener, text: TextView, html: String) {
            val sequence = HtmlCompat.fromHtml(html, 0)
            val strBuilder = SpannableStringBuilder(sequence)
            val urls = strBuilder.getSpans(0, sequence.length, URLSpan::class.java)
            for (span in urls) {
                makeLinkClickable(data, resellOffersClickListener, strBuilder, span)
            }
            text.setText(strBuilder)
            text.setMovementMethod(LinkMovementMethod.getInstance())
        }

        /**
         * The new span reuses the URLSpan's start, end and flags so it covers the same text. The
         * URLSpan, itself a ClickableSpan, is then removed so the href is not also acted on when
         * tapped.
         */
        private fun makeLinkClickable(data: LTEPurchasedData, resellOffersClickListener: ResellOffersClickListener, strBuilder: SpannableStringBuilder, span: URLSpan) {
            val start = strBuilder.getSpanStart(span)
            val end = strBuilder.getSpanEnd(span)
            val flags = strBuilder.getSpanFlags(span)
            val clickable: ClickableSpan = object : ClickableSpan() {
                override fun onClick(view: View) {
                    resellOffersClickListener.onDetailsClicked(data)
                }
            }
            strBuilder.setSpan(clickable, start, end, flags)
            strBuilder.removeSpan(span)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val binding = ResellOfferListRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MyViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(context, mDatas[position], resellOffersClickListener, decimalFormat)
    }


}
