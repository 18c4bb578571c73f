/*
 * Binds a list of saved cards into manage_card_row rows, each showing a brand icon with the masked
 * last four digits, the card name and a padded expiry. The defaultCard ID gates both row actions.
 * Tapping the delete icon goes to the remove listener, and tapping the row goes to the default
 * listener. Neither fires for the card whose ID matches defaultCard.
 */
package co.quadano.sdk.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import co.quadano.sdk.R
import co.quadano.sdk.stripe.Interface.StripeCardDefaultListener
import co.quadano.sdk.stripe.Interface.StripeCardRemoveListener
import co.quadano.sdk.stripe.pojo.CardDetails
import co.quadano.sdk.stripe.utils.ThemeColorUtils
import co.quadano.sdk.utils.UserInterface

import java.text.DecimalFormat

class ManageCardAdapter(
   var context: Context, var paymentMethodCollection: ArrayList<CardDetails>, var defaultCard:String,
   var stripeCardRemoveListener: StripeCardRemoveListener,
        var stripeCardDefaultListener: StripeCardDefaultListener) : RecyclerView.Adapter<ManageCardAdapter.ViewHolder>() {

   /**
    * Built once in init from the constructor's context and passed to each brand icon update.
    */
   lateinit var  themeColorUtils:ThemeColorUtils

    init {
        this.themeColorUtils=ThemeColorUtils(context)


    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view){
        var maskedIconView = view.findViewById<View>(R.id.masked_icon_view) as AppCompatImageView
        var maskedCheckIcon = view.findViewById<View>(R.id.masked_check_icon) as AppCompatImageView
        var maskedCheckDelete = view.findViewById<View>(R.id.masked_check_delete) as AppCompatImageView
        var maskedCardInfoView = view.findViewById<View>(R.id.masked_card_info_view) as TextView
        var cardName = view.findViewById<View>(R.id.card_name) as TextView
        var expiresDetails = view.findViewById<View>(R.id.expires_details) as TextView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.manage_card_row, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val details : CardDetails = paymentMethodCollection[position]
            // The brand icon and masked number are drawn only when both brand and last four digits
            // are present; otherwise those views are left untouched.
            if (details.cardBrand!=null && details.cardLast4 != null) {
                    UserInterface.updateColorBrandIconManage(context, themeColorUtils, holder.maskedIconView, holder.maskedCardInfoView, holder.maskedCheckIcon, holder.maskedCheckDelete, UserInterface.getBrand(details.cardBrand!!), details.cardLast4!!,details.cardBrand!!, false)
            }


            // Hidden first, so if anything in the following block throws before the name is set,
            // the row shows no name line.
            holder.cardName.visibility = View.GONE;
            try {
                holder.cardName.text = details.name
                holder.cardName.visibility = View.VISIBLE
                // DecimalFormat("00") pads the month to two digits, so month 3 appears as 03
                // before the slash and year.
                holder.expiresDetails.setText("Expires " + DecimalFormat("00").format(details.month) + "/" + details.year)
            }catch (e:Exception){
                e.printStackTrace()
            }



            holder.maskedCheckDelete.setOnClickListener {
                // defaultCard is read when the click happens, not when the row was bound, so
                // changing it moves the protection without rebinding; the default card can never
                // be removed from here.
                if(defaultCard != details.cardStripeID) {
                    stripeCardRemoveListener.onRemoveCardSource(details)
                }
            }


            holder.itemView.setOnClickListener {

                // Tapping the current default does nothing; any other card is passed on to become
                // the default.
                if(defaultCard != details.cardStripeID) {
                    stripeCardDefaultListener.onSetDefaultCardSource(details)
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return paymentMethodCollection.size
    }
}
