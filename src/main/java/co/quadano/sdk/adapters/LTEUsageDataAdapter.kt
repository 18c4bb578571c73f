/*
 * Shows a list of purchased LTE data plans in a RecyclerView and lets the caller narrow that list.
 * The constructor copies the given plans into listTemp, which stays the unfiltered source, while
 * mDatas holds the rows actually shown. filter rebuilds mDatas from listTemp, updates an optional
 * empty-state TextView and calls notifyDataSetChanged so every visible row is rebound.
 * onBindViewHolder reads mDatas by position to fill a row: amounts in MB or GB, a progress bar, a
 * flag image, and status text chosen from type and dctStatus. Row and card taps go to the
 * LTEUsageOptionListener, and a row tap also logs an analytics event.
 */
package co.quadano.sdk.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.utils.LTEPurchasedData
import co.quadano.sdk.utils.LTEUsageOptionListener
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.gone
import co.quadano.sdk.utils.visible
import com.blongho.country_data.World
import com.bumptech.glide.Glide
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class LTEUsageDataAdapter : RecyclerView.Adapter<LTEUsageDataAdapter.MyViewHolder> {
    var context: Context
    /**
     * Rows currently displayed. getItemCount and onBindViewHolder read only this list, and filter
     * replaces it on each call.
     */
    private var mDatas: List<LTEPurchasedData>
    /**
     * Full, unfiltered list that every filter mode starts from, so successive filter calls replace
     * each other instead of narrowing further.
     */
    var listTemp: MutableList<LTEPurchasedData> = ArrayList()
    private var isFromLTEHome: Boolean = false
    /**
     * Receives row taps through onItemClicked and plan-card taps through eSimCardClicked.
     */
    private val lteUsageOptionListener: LTEUsageOptionListener
    /**
     * "#.##" prints at most two fraction digits and drops trailing zeros, so 1.5 prints "1.5" and
     * 2.0 prints "2".
     */
    private val decimalFormat = DecimalFormat("#.##")

    constructor(
        context: Context, mDatas: List<LTEPurchasedData>,
        lteUsageOptionListener: LTEUsageOptionListener,
        isFromLTEHome: Boolean
    ) {
        this.context = context
        this.mDatas = mDatas
        this.lteUsageOptionListener = lteUsageOptionListener
        listTemp.clear()
        // listTemp is a separate ArrayList holding the same element objects, so adding to or
        // removing from the caller's own list later does not change the source that filter works
        // from.
        listTemp.addAll(this.mDatas)
        this.isFromLTEHome = isFromLTEHome
    }

    /**
     * Looks up each child view once when the holder is created, so binding a recycled row reuses
     * these references instead of searching the view tree again.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivFlag : ImageView =  view.findViewById(R.id.ivFlag)
        val tvMessage : TextView = view.findViewById(R.id.tvMessage)
        val tvTitle : TextView = view.findViewById(R.id.tvTitle)
        val data_text: TextView = view.findViewById(R.id.data_text)
        val tvDaysLeft: TextView = view.findViewById(R.id.tvDaysLeft)
        val remaining_data_text: TextView = view.findViewById(R.id.remaining_data_text)
        val pb: ProgressBar = view.findViewById(R.id.pb)
        val relativeLayoutProgress: RelativeLayout = view.findViewById(R.id.relativeLayoutProgress)
        val cardDataPlan: CardView = view.findViewById(R.id.cardDataPlan)
        val tvAction: TextView = view.findViewById(R.id.tvAction)
        val tvDctid: TextView = view.findViewById(R.id.tvDctid)
        val tvExpires: TextView = view.findViewById(R.id.tvExpires)
        val tvEstRewards: TextView = view.findViewById(R.id.tvEstRewards)
        val tvEstRewardsLabel: TextView = view.findViewById(R.id.tvEstRewardsLabel)
        val ivGiantPrice: ImageView = view.findViewById(R.id.ivGiantPrice)
    }

    /**
     * attachToRoot is false because RecyclerView adds the item view itself; passing parent still
     * gives the layout's root view layout params suited to the RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.lte_my_data_usage_item, parent, false)
        )
    }

    /**
     * Selects which rule filter uses. ICCID and DATERANGE also read the isactive, srch_iccid and
     * date arguments, while ALL, ACTIVE and EXPIRED ignore them.
     */
    enum class FilterMode {
        ALL,
        ACTIVE,
        EXPIRED,
        ICCID,
        DATERANGE
    }
    /**
     * Replaces mDatas according to mode and refreshes the list. In ICCID and DATERANGE modes
     * isactive chooses between entries whose component13() is false and those where it is true. A
     * non-empty srch_iccid keeps only entries whose component26() starts with it. The createdAt
     * value from component15() must lie strictly after startdate and strictly before enddate.
     * ICCID mode applies this date test only when both dates are given. DATERANGE mode always
     * applies it and expects both dates to be non-null, since Date.after and Date.before receive
     * them directly.
     */
    fun filter(mode: FilterMode, textViewNoData: TextView? = null, msg : String = "", srch_iccid : String = "", isactive:Boolean=true, startdate:Date?=null, enddate:Date?=null) {

        // Every branch builds its result from listTemp. ALL assigns listTemp itself, so mDatas
        // then refers to the same list object rather than to a copy.
        mDatas = when (mode) {
            FilterMode.ALL -> listTemp
            FilterMode.ACTIVE -> listTemp.filter { !it.isExpired }
            FilterMode.EXPIRED -> listTemp.filter { it.isExpired }
            FilterMode.ICCID -> {
                // This branch keeps entries with component13() false; the else branch below
                // repeats the same four cases keeping entries with component13() true.
                if(isactive){
                    // An empty srch_iccid skips the prefix test, so entries are matched on the
                    // other checks alone.
                    if (srch_iccid.length>0){
                        // Both dates must be set for the range to apply in ICCID mode. With either
                        // one null, an entry is matched on component13() and the prefix alone.
                        if (startdate!=null && enddate!=null){
                            listTemp.filter {
                                val createdAt = it.component15()
                                val iccid = it.component26()
                                Log.d("filter","iccid=$iccid")
                                Log.d("filter","createdAt=$createdAt")


                                // The quoted 'Z' is matched as a plain letter rather than read as
                                // an offset. The UTC zone set next is therefore what makes the
                                // text be read as UTC; without it the parsed instant would shift
                                // by the device's offset.
                                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"))
                                // A createdAt that does not match the pattern makes parse throw
                                // ParseException. It is not caught here, so filter exits before
                                // mDatas is assigned.
                                val newcreatedAt = sdf.parse(createdAt)

                                Log.d("filter","newcreatedAt=$newcreatedAt")
                                Log.d("filter","startdate=$startdate")
                                // after and before are strict, so an entry created exactly at
                                // startdate or at enddate is dropped. The prefix test is
                                // case-sensitive: with srch_iccid "8901", an iccid beginning
                                // "89014" is kept and one beginning "8902" is not.
                                Log.d("filter","enddate=$enddate")
                                (!it.component13() && (newcreatedAt!=null && (newcreatedAt.after(startdate) && newcreatedAt.before(enddate)))  && (iccid!=null && iccid.startsWith(srch_iccid))) }
                        }else{
                            // Without dates only component13() and the iccid prefix decide, and a
                            // null iccid is always dropped.
                            listTemp.filter { val iccid = it.component26()
                                Log.d("filter","iccid=$iccid")
                                (!it.component13()  && (iccid!=null && iccid.startsWith(srch_iccid))) }
                        }

                    }else {
                        // Empty srch_iccid with both dates set: component13() and the date range
                        // decide, and iccid is read only for logging.
                        if (startdate!=null && enddate!=null){
                            listTemp.filter {val createdAt = it.component15()
                                val iccid = it.component26()
                                Log.d("filter","iccid=$iccid")
                                Log.d("filter","createdAt=$createdAt")


                                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"))
                                val newcreatedAt = sdf.parse(createdAt)

                                Log.d("filter","newcreatedAt=$newcreatedAt")
                                Log.d("filter","startdate=$startdate")
                                Log.d("filter","enddate=$enddate")
                                (!it.component13() && (newcreatedAt!=null && (newcreatedAt.after(startdate) && newcreatedAt.before(enddate)))) }
                        }else{
                            // No search text and no dates: only component13() decides, so every
                            // entry with component13() false is kept.
                            listTemp.filter { val iccid = it.component26()
                                Log.d("filter","iccid=$iccid")
                                (!it.component13()) }
                        }

                    }
                }else{
                    // Same four cases as the isactive branch above, but keeping entries whose
                    // component13() is true.
                    if (srch_iccid.length>0){
                        if (startdate!=null && enddate!=null){
                            listTemp.filter {val createdAt = it.component15()
                                val iccid = it.component26()
                                Log.d("filter","iccid=$iccid")
                                Log.d("filter","createdAt=$createdAt")


                                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"))
                                val newcreatedAt = sdf.parse(createdAt)

                                Log.d("filter","newcreatedAt=$newcreatedAt")
                                Log.d("filter","startdate=$startdate")
                                Log.d("filter","enddate=$enddate")
                                (it.component13()  && (newcreatedAt!=null && (newcreatedAt.after(startdate) && newcreatedAt.before(enddate)))  && (iccid!=null && iccid.startsWith(srch_iccid))) }
                        }else{
                            listTemp.filter { val iccid = it.component26()
                                Log.d("filter","iccid=$iccid")
                                (it.component13()  && (iccid!=null && iccid.startsWith(srch_iccid))) }
                        }

                    }else {
                        if (startdate!=null && enddate!=null){
                            listTemp.filter {val createdAt = it.component15()
                                val iccid = it.component26()
                                Log.d("filter","iccid=$iccid")
                                Log.d("filter","createdAt=$createdAt")


                                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"))
                                val newcreatedAt = sdf.parse(createdAt)

                                Log.d("filter","newcreatedAt=$newcreatedAt")
                                Log.d("filter","startdate=$startdate")
                                Log.d("filter","enddate=$enddate")
                                (it.component13()  && (newcreatedAt!=null && (newcreatedAt.after(startdate) && newcreatedAt.before(enddate)))) }
                        }else{
                            // No search text and no dates: every entry with component13() true is
                            // kept.
                            listTemp.filter { val iccid = it.component26()
                                Log.d("filter","iccid=$iccid")
                                (it.component13()) }
                        }

                    }
                }


            }
            // Unlike ICCID mode, this mode checks the date range without first testing the dates
            // for null. srch_iccid remains optional.
            FilterMode.DATERANGE -> {
                if(isactive){
                    if (srch_iccid.length>0){
                        listTemp.filter { val createdAt = it.component15()
                            val iccid = it.component26()
                            Log.d("filter","iccid=$iccid")
                            Log.d("filter","createdAt=$createdAt")


                            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"))
                            val newcreatedAt = sdf.parse(createdAt)

                            Log.d("filter","newcreatedAt=$newcreatedAt")
                            Log.d("filter","startdate=$startdate")
                            Log.d("filter","enddate=$enddate")
                            (!it.component13() && (newcreatedAt!=null && (newcreatedAt.after(startdate) && newcreatedAt.before(enddate)))  && (iccid!=null && iccid.startsWith(srch_iccid))) }
                    }else {

                        // No search text: component13() and the creation date alone decide.
                        listTemp.filter {val createdAt = it.component15()
                            val iccid = it.component26()
                            Log.d("filter","iccid=$iccid")
                            Log.d("filter","createdAt=$createdAt")


                            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"))
                            val newcreatedAt = sdf.parse(createdAt)

                            Log.d("filter","newcreatedAt=$newcreatedAt")
                            Log.d("filter","startdate=$startdate")
                            Log.d("filter","enddate=$enddate")
                            (!it.component13() && (newcreatedAt!=null && (newcreatedAt.after(startdate) && newcreatedAt.before(enddate)))) }

                    }
                }else{
                    // Mirrors the two cases above, keeping entries whose component13() is true.
                    if (srch_iccid.length>0){
                        listTemp.filter {val createdAt = it.component15()
                            val iccid = it.component26()
                            Log.d("filter","iccid=$iccid")
                            Log.d("filter","createdAt=$createdAt")


                            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"))
                            val newcreatedAt = sdf.parse(createdAt)

                            Log.d("filter","newcreatedAt=$newcreatedAt")
                            Log.d("filter","startdate=$startdate")
                            Log.d("filter","enddate=$enddate")
                            (it.component13() && (newcreatedAt!=null && (newcreatedAt.after(startdate) && newcreatedAt.before(enddate)))  && (iccid!=null && iccid.startsWith(srch_iccid))) }

                    }else {

                        listTemp.filter {val createdAt = it.component15()
                            val iccid = it.component26()
                            Log.d("filter","iccid=$iccid")
                            Log.d("filter","createdAt=$createdAt")


                            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"))
                            val newcreatedAt = sdf.parse(createdAt)

                            Log.d("filter","newcreatedAt=$newcreatedAt")
                            Log.d("filter","startdate=$startdate")
                            Log.d("filter","enddate=$enddate")
                            (it.component13()  && (newcreatedAt!=null && (newcreatedAt.after(startdate) && newcreatedAt.before(enddate)))) }

                    }
                }

            }
        }
        // msg is written in both branches, so the TextView's text is replaced even when it is
        // hidden. A null textViewNoData skips the empty-state update, but the list still
        // refreshes.
        if (mDatas.isEmpty()){
            if (textViewNoData!=null) textViewNoData.visible()
            if (textViewNoData!=null) textViewNoData.setText(msg)
        }else{
            if (textViewNoData!=null) textViewNoData.gone()
            if (textViewNoData!=null) textViewNoData.setText(msg)
        }
        // A full refresh is needed because the row count and every position may change. It also
        // makes each row rebind and take fresh click listeners for its new position.
        notifyDataSetChanged()
    }
    /**
     * The API level 23 requirement comes from Context.getColor(int) and Resources.getColor(int,
     * Theme), which are used while binding.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    @SuppressLint("SimpleDateFormat")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // Byte counts become megabytes by dividing by 1048576 (1024 × 1024). A missing total or
        // limit gives 0. For example, 2147483648 bytes becomes 2048 MB, which is shown as "2 GB".
        val paid_amt_in_mb =
            mDatas[position].total?.dataLimitInBytes?.div(1048576) ?: 0
        val remaining_amt_in_mb =
            mDatas[position].total?.dataUsageRemainingInBytes?.div(1048576) ?: 0

        // max is set before progress because ProgressBar clamps progress to the current max, and a
        // recycled holder may still carry a smaller max from another row. With 2048 MB bought and
        // 512 MB left the bar is one quarter full, so it shows what is left rather than what is
        // used.
        holder.pb.max = paid_amt_in_mb.toInt()

        holder.pb.progress = remaining_amt_in_mb.toInt()
        // Holders are recycled, so these defaults undo what a previous row's status branch may
        // have hidden, shown or relabeled before this row's own branch runs.
        holder.relativeLayoutProgress.visibility = View.VISIBLE
        holder.cardDataPlan.visibility = View.GONE
        holder.tvAction.setText("Manage")
        // The ICCID line is hidden when the plan has none, so a recycled row does not keep another
        // plan's ICCID.
        if (mDatas[position].iccid != null) {
            holder.tvDctid.visibility = View.VISIBLE
            holder.tvDctid.text = "ICCID: ${mDatas[position].iccid}"
        } else {
            holder.tvDctid.visibility = View.GONE
        }

        // Green is the default tint; the low-data and expired branches below may replace it.
        holder.pb.progressTintList =
            ColorStateList.valueOf(
                context.resources.getColor(
                    R.color.app_green,
                    null
                )
            )

        // The unit switches to GB only above 1000 MB, but the divisor is 1024. The total is divided
        // as a decimal, so 1500 MB gives "1.46 GB"; the data left is divided the same way, so
        // 1500 MB left gives "1.46 GB Left".
        if (paid_amt_in_mb>1000) {
            holder.data_text.text =
                decimalFormat.format((paid_amt_in_mb/1024.0)) + " GB"
        } else {
            holder.data_text.text =
                decimalFormat.format((paid_amt_in_mb)) + " MB"
        }
        if (remaining_amt_in_mb>1000) {
            holder.remaining_data_text.text =
                decimalFormat.format((remaining_amt_in_mb/1024.0)) + " GB Left"
        } else {
            holder.remaining_data_text.text =
                decimalFormat.format((remaining_amt_in_mb)) + " MB Left"
        }



        // Low data means 40% or less of the bought amount is left. With 5000 MB bought, 2000 MB
        // left (5000 × 0.4 = 2000) enters this branch, and 2001 MB left does not.
        if (paid_amt_in_mb * (0.4) >= remaining_amt_in_mb) {
            try {

                // Topup with a yellow tint is offered only when type is set and the plan's poolId
                // is in ShareGApplication.topUpSupportProvider. Otherwise the row keeps Manage
                // with the green tint.
                if (mDatas[position].type != null && ShareGApplication.topUpSupportProvider.contains(
                        mDatas[position].poolId)) {
                    holder.tvAction!!.text = "Topup"
                    holder.remaining_data_text.setTextColor(context.getColor(R.color.announce_yellow_text))
                    holder.pb.progressTintList =
                        ColorStateList.valueOf(
                            context.resources.getColor(
                                R.color.announce_yellow_text,
                                null
                            )
                        )
                } else {
                    holder.tvAction!!.text = "Manage"
                    holder.remaining_data_text.setTextColor(context.getColor(R.color.app_green))
                    holder.pb.progressTintList =
                        ColorStateList.valueOf(
                            context.resources.getColor(
                                R.color.app_green,
                                null
                            )
                        )
                }

            } catch (e: Exception) {
                // An exception while checking the top-up list or setting colors is printed, and
                // binding continues.
                e.printStackTrace()
            }

        }

        // Glide is started from the ImageView's own context. Loading into the ImageView replaces
        // any flag request still tied to it from a recycled row.
        holder.ivFlag?.context?.let {
            Log.d("plandata","destination=${mDatas[position].destination.lowercase()}")
            // Region-wide destinations keep the whole image, country flags are cropped
            if (
                mDatas[position].destination.lowercase() == "africa" ||
                mDatas[position].destination.lowercase() == "asia" ||
                mDatas[position].destination.lowercase() == "caribbean islands"
                || mDatas[position].destination.lowercase() == "europe"
                || mDatas[position].destination.lowercase() == "global"
                || mDatas[position].destination.lowercase() == "latin america"
                || mDatas[position].destination.lowercase() == "middle east and north africa"
                || mDatas[position].destination.lowercase() == "canary islands"
                || mDatas[position].destination.lowercase() == "ant"
                || mDatas[position].destination.lowercase() == "scotland"
                || mDatas[position].destination.lowercase() == "npl"
                || mDatas[position].destination.lowercase() == "cesp"

                )
            {
                // Both branches load whatever World.getFlagOf returns for destination; only the
                // scaling differs.
                Glide.with(it)
                    .load(World.getFlagOf(mDatas[position].destination))
                    .fitCenter()
                    .into(holder.ivFlag!!)
            } else {
                Glide.with(it)
                    .load(World.getFlagOf(mDatas[position].destination))
                    .centerCrop()
                    .into(holder.ivFlag!!)
            }

        }

        // Second set of defaults: days left is shown, and the expiry and reward views are hidden.
        // Only the "expired" branch shows them again.
        holder.tvDaysLeft.visibility = View.VISIBLE
        holder.tvExpires.visibility = View.GONE
        holder.tvEstRewards.visibility = View.GONE
        holder.tvEstRewardsLabel.visibility = View.GONE
        holder.ivGiantPrice.visibility = View.GONE
        // An exception anywhere in the status handling is printed and skipped, so the click
        // listeners below are still attached.
        try{

            Log.d("filter","createdAt=${mDatas[position].createdAt}")
            Log.d("filter","updatedAt=${mDatas[position].updatedAt}")
            // type "upcoming" takes precedence over dctStatus. The plan card replaces the progress
            // area, and the message gives the start date from startTime.
            if(mDatas[position].type == "upcoming"){
                holder.tvAction.setText("Manage")
                holder.tvDaysLeft.setText("${mDatas[position].offer.validFromActivation} days")
                holder.relativeLayoutProgress.visibility =View.GONE
                holder.cardDataPlan.visibility =View.VISIBLE
                try {
                    holder.tvMessage.setText("${context.getString(R.string.plan_can_be_activated_after)} ${UserInterface.getDate("MMM dd, yyyy" , mDatas[position].startTime)}")
                    holder.tvTitle.setText(context.getString(R.string.upcoming_plan))
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                holder.tvDaysLeft.visibility =View.VISIBLE
                holder.tvExpires.visibility =View.GONE
            }else{
                // Only these five status values change the row. Any other value keeps the defaults
                // set above, with the progress area visible.
                when (mDatas[position].dctStatus) {
                    "minted" -> {
                        // "minted", "init" and "inactive" all show the plan card instead of the
                        // progress area. Each uses offer.validFromActivation as the day count and
                        // endTime as the activation deadline; only the title differs for
                        // "inactive".
                        holder.tvDaysLeft.setText("${mDatas[position].offer.validFromActivation} days")
                        holder.relativeLayoutProgress.visibility =View.GONE
                        holder.cardDataPlan.visibility =View.VISIBLE
                        try {
                            holder.tvMessage.setText("Activate this plan before ${UserInterface.getDate("MMM dd, yyyy" , mDatas[position].endTime)}")
                            holder.tvTitle.setText(context.getString(R.string.pending_activation))
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                        holder.tvDaysLeft.visibility =View.VISIBLE
                        holder.tvExpires.visibility =View.GONE
                    }
                    "init" -> {
                        holder.tvDaysLeft.setText("${mDatas[position].offer.validFromActivation} days")
                        holder.relativeLayoutProgress.visibility =View.GONE
                        holder.cardDataPlan.visibility =View.VISIBLE
                        try {
                            holder.tvMessage.setText("Activate this plan before ${UserInterface.getDate("MMM dd, yyyy" , mDatas[position].endTime)}")
                            holder.tvTitle.setText(context.getString(R.string.pending_activation))
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                        holder.tvDaysLeft.visibility =View.VISIBLE
                        holder.tvExpires.visibility =View.GONE
                    }
                    "active" -> {
                        // A null esimStatus counts as "inactive", and the comparison ignores case.
                        // The not-configured card therefore shows for null, "inactive" or
                        // "INACTIVE", while the progress area stays visible in every case.
                        if ((mDatas[position].esimStatus?:"inactive").equals("INACTIVE", true)){
                            holder.cardDataPlan.visibility =View.VISIBLE
                            holder.tvMessage.setText("This plan expires on ${UserInterface.getDate("MMM dd, yyyy" , mDatas[position].endTime)}")
                            holder.tvTitle.setText("This plan has not been configured")
                        } else{
                            holder.cardDataPlan.visibility =View.GONE
                        }
                        // For active plans tvDaysLeft is handed to UserInterface.getCountOfDays
                        // with endTime, instead of getting the fixed validFromActivation used by
                        // the pending states.
                        UserInterface.getCountOfDays(holder.tvDaysLeft, mDatas[position].endTime)

                    }
                    "inactive" -> {
                        holder.tvDaysLeft.setText("${mDatas[position].offer.validFromActivation} days")
                        holder.relativeLayoutProgress.visibility =View.GONE
                        holder.cardDataPlan.visibility =View.VISIBLE
                        try {
                            holder.tvMessage.setText("Activate this plan before ${UserInterface.getDate("MMM dd, yyyy" , mDatas[position].endTime)}")
                            holder.tvTitle.setText("This plan has not been activated")
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                        holder.tvDaysLeft.visibility =View.VISIBLE
                        holder.tvExpires.visibility =View.GONE
                    }
                    "expired" -> {
                        // "Plan Expired" and the grey tint are applied only when isExpired is
                        // true. The progress area is hidden just below either way.
                        if (mDatas[position].isExpired == true) {
                            holder.tvDaysLeft.visibility = View.GONE
                            holder.remaining_data_text.text = "Plan Expired"
                            holder.pb.progressTintList =
                                ColorStateList.valueOf(
                                    context.resources.getColor(
                                        R.color.footer_text_color,
                                        null
                                    )
                                )
                        }
                        holder.relativeLayoutProgress.visibility =View.GONE

                        // The expired layout swaps the day count for the expiry date and the
                        // estimated reward views.
                        holder.tvExpires.visibility =View.VISIBLE
                        holder.tvEstRewards.visibility =View.VISIBLE
                        holder.tvEstRewardsLabel.visibility =View.VISIBLE
                        holder.ivGiantPrice.visibility =View.VISIBLE
                        holder.tvDaysLeft.visibility =View.GONE
                        try {
                            // A null amount inside a non-null estimated_dct_reward throws at the
                            // !!. The exception is caught, and tvEstRewards keeps whatever text it
                            // already had.
                            if (mDatas[position].estimated_dct_reward != null) {
                                holder.tvEstRewards.setText(UserInterface.roundWithCommaTwoDecimal(mDatas[position].estimated_dct_reward!!.amount!!))
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                        holder.tvExpires.setTextColor(ContextCompat.getColor(context, R.color.date_expire))
                        // The pattern "MMM dd `yy" prints a literal backtick before the two-digit
                        // year.
                        holder.tvExpires.setText("Expired: ${UserInterface.getDate("MMM dd `yy" , mDatas[position].endTime)}")
                        // This applies the same top-up rule as the low-data check above.
                        if (mDatas[position].type != null && ShareGApplication.topUpSupportProvider.contains(
                                mDatas[position].poolId)) {
                            holder.tvAction.setText("Topup")
                        } else {
                            holder.tvAction.setText("Manage")
                        }
                    }
                }
            }


        }catch (e: Exception){
            e.printStackTrace()
        }

        // The lambda captures position as it was at bind time. It stays valid because filter calls
        // notifyDataSetChanged, which rebinds every row.
        holder.itemView.setOnClickListener {
            when{
                mDatas[position].type == "upcoming" ->{
                    // For upcoming plans, UserInterface.checkNotificationPermission is called with
                    // true and the formatted start date before the listener is told of the click.
                    // Other types go straight to onItemClicked.
                    UserInterface.checkNotificationPermission( true   , UserInterface.getDate("MMM dd, yyyy" , mDatas[position].startTime))
                    lteUsageOptionListener.onItemClicked(mDatas[position])
                }
                else -> {
                    lteUsageOptionListener.onItemClicked(mDatas[position])
                }
            }
            // Numeric values are turned into strings through templates; the other values are
            // passed as they are.
            val param = mapOf(
                "screen_name" to "my page",
                "type" to mDatas[position].type,
                "_id" to mDatas[position]._id,
                "paidAmount" to "${mDatas[position].paidAmount}",
                "paidCurrency" to mDatas[position].paidCurrency,
                "providerId" to mDatas[position].offer.providerId,
                "network" to mDatas[position].offer.networkType,
                "retailPrice" to "${mDatas[position].offer.retailPrice}",
                "region" to mDatas[position].offer.region
        )
            // This event is logged for every row tap, whatever the plan type.
            ShareGApplication.logEvent("Manage_Plan_Clicked",param)
        }

        // A tap on the plan card goes to eSimCardClicked. This listener neither calls
        // onItemClicked nor logs the analytics event.
        holder.cardDataPlan.setOnClickListener{
            lteUsageOptionListener.eSimCardClicked(mDatas[position])
        }
    }

    /**
     * This counts the filtered list, so after filter it equals the number of matching plans.
     */
    override fun getItemCount(): Int {
        return mDatas.size
    }


}
