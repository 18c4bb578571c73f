/*
 * Shows a list of Referral items in a RecyclerView, drawing each as a header card when it has a
 * headReferral and as a sub-referral card otherwise. update replaces the whole backing list and
 * redraws, and onBindViewHolder hands each item and the onClick callback to MyViewHolder.bind,
 * which picks and fills one card. On the header card, the info, share and copy buttons each send a
 * Segment event through UserInterface.addSegmentScreenProperties and then call onClick. Both cards
 * live in one recycled layout, so each bind sets the visibility of both.
 */
package co.quadano.sdk.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.databinding.LayoutReferralEarningsBinding
import co.quadano.sdk.pojo.Referral
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.gone
import co.quadano.sdk.utils.visible
import com.segment.analytics.Properties
import java.text.DecimalFormat

/**
 * onClick gets a flag and a text. The info button passes true and the header title. Share passes
 * false and the URL. Copy passes false and an empty string.
 */
class ReferralsAdapter(private val onClick: (Boolean, String) -> Unit) :
    RecyclerView.Adapter<ReferralsAdapter.MyViewHolder>() {
    /**
     * The adapter owns this list. It is copied from the caller in update, so later changes to the
     * caller's list show only after another update.
     */
    private val list: MutableList<Referral> = ArrayList<Referral>()

    @SuppressLint("NotifyDataSetChanged")
    fun update(list: List<Referral>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val binding: LayoutReferralEarningsBinding = LayoutReferralEarningsBinding.inflate(
            LayoutInflater.from(parent.getContext()), parent, false
        )
        return MyViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The position comes from RecyclerView and stays below getItemCount, which is the list
        // size.
        holder.bind(list.get(position), onClick)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class MyViewHolder(private val binding: LayoutReferralEarningsBinding) :
        RecyclerView.ViewHolder(binding.getRoot()) {
        /**
         * The "#.##" pattern keeps at most two decimals and drops trailing zeros, so 2.0 is shown
         * as "2" and 1.5 as "1.5".
         */
        private val decimalFormat: DecimalFormat = DecimalFormat("#.##")
        fun bind(data: Referral, onClick: (Boolean, String) -> Unit) {
            // Any item with a headReferral gets the header card, even if it also has a
            // subReferral.
            if (data.headReferral != null) {
                binding.cardViewHeader.visible()

                binding.cardViewSub.gone()

                // A missing field shows "--". A missing credits value shows as 0.0.
                binding.tvTitle.text = data.headReferral?.title ?: "--"
                binding.ivURL.text = data.headReferral?.url ?: "--"
                binding.tvGiant.text =
                    UserInterface.roundWithCommaTwoDecimal(data.headReferral?.credits ?: 0.0)
                binding.tvDescription.text = data.headReferral?.descriptions ?: "--"
                binding.frameLayoutReferralsInfo.setOnClickListener {

                    // Analytics errors are caught and printed, so the onClick call below still
                    // runs if event building or sending throws.
                    try {
                        val event = Properties()
                        val eventProperties = Properties()
                        eventProperties.put("Build Type", "production")
                        eventProperties.put("Version", ShareGApplication.version_2)
                        eventProperties.put("User_key", ShareGApplication.Companion.uniqueID)
                        event.put("Event Properties", eventProperties)
                        event.put(
                            "Event Description", "Referrals Info Button Clicked"
                        )
                        event.put(
                            "Screen Name", "My Referrals"
                        )
                        UserInterface.addSegmentScreenProperties(
                            "Referral actions", event
                        )
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }

                    onClick.invoke(true, data.headReferral?.title ?: "--")
                }
                binding.ivShare.setOnClickListener {

                    try {
                        val event = Properties()
                        val eventProperties = Properties()
                        eventProperties.put("Build Type", "production")
                        eventProperties.put("Version", ShareGApplication.version_2)
                        eventProperties.put("User_key", ShareGApplication.Companion.uniqueID)
                        // The share and copy events also record the URL, using an empty string
                        // when it is absent. The info event has no URL.
                        eventProperties.put("Url", data.headReferral?.url ?: "")
                        event.put("Event Properties", eventProperties)
                        event.put(
                            "Event Description", "Referrals Share Button Clicked"
                        )
                        event.put(
                            "Screen Name", "My Referrals"
                        )

                        UserInterface.addSegmentScreenProperties(
                            "Referral actions", event
                        )
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }

                    // The URL falls back to an empty string here, not "--", so a missing URL gives
                    // an empty text to onClick.
                    onClick.invoke(false, data.headReferral?.url ?: "")
                }
                binding.ivCopy.setOnClickListener {
                    try {
                        val event = Properties()
                        val eventProperties = Properties()
                        eventProperties.put("Build Type", "production")
                        eventProperties.put("Version", ShareGApplication.version_2)
                        eventProperties.put("User_key", ShareGApplication.Companion.uniqueID)
                        eventProperties.put("Url", data.headReferral?.url ?: "")
                        event.put("Event Properties", eventProperties)
                        event.put(
                            "Event Description", "Referrals Copy Button Clicked"
                        )
                        event.put(
                            "Screen Name", "My Referrals"
                        )
                        UserInterface.addSegmentScreenProperties(
                            "Referral actions", event
                        )
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }

                    // Copy passes false and an empty string, the same arguments share gives when
                    // the URL is missing, so these two clicks reach onClick identically in that
                    // case.
                    onClick.invoke(false, "")
                }
            } else {
                // Both visibilities are set again because a recycled holder may still show the
                // header card from an earlier item.
                binding.cardViewHeader.gone()
                binding.cardViewSub.visible()
                // A missing payoutDate is passed on as an empty string along with the pattern.
                binding.tvDate.text = "Payout Date: " + UserInterface.Companion.getDateString(
                    data.subReferral?.payoutDate ?: "", "MM/dd/YYYY"
                )
                binding.tvProviderName.text =
                    UserInterface.Companion.getFirstWord(data.subReferral?.provider ?: "") ?: ""

                // The value must be a decimal integer string. A missing value counts as "0", which
                // shows "0MB".
                val dataBytes = data.subReferral?.data ?: "0"

                // Data is given in bytes; shown in MB, or in GB above 1000 MB
                val megabytes = dataBytes.toLong().div(1024 * 1024)
                // megabytes is a whole number because of the Long division. For example,
                // 2147483648 bytes gives 2048 MB, which is above 1000, so the card shows 2048 /
                // 1024.0 = 2.0 as "2GB". 524288000 bytes gives 500 MB and shows "500MB".
                if (megabytes > 1000) {
                    binding.tvData.text = decimalFormat.format(megabytes.div(1024.0)) + "GB"
                } else binding.tvData.text = decimalFormat.format(megabytes) + "MB"
                binding.tvRegion.text = data.subReferral?.region
                // The validity value is placed straight into the template, so a missing
                // subReferral or validity shows "null days".
                binding.tvValidity.text = "${data.subReferral?.validity} days"
                binding.tvRewards.text =
                    UserInterface.roundWithCommaTwoDecimal(data.subReferral?.rewards ?: 0.0)
                // The logo may be null and is passed to setExistImage as is.
                UserInterface.Companion.setExistImage(
                    binding.ivProviderLogo, data.subReferral?.logo
                )
            }
        }
    }

}
