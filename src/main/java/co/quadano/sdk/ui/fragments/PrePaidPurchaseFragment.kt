package co.quadano.sdk.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.adapters.PrePaidPurchaseAdapter
import co.quadano.sdk.databinding.TopupMainBinding
import co.quadano.sdk.network.NetWorkTaskAuthAPIViewModelFactory
import co.quadano.sdk.pojo.InAppPurchaseDatas
import co.quadano.sdk.pojo.InAppPurchaseHeader
import co.quadano.sdk.pojo.InAppPurchasePackItems
import co.quadano.sdk.stripe.Interface.StripeCardAddedListener
import co.quadano.sdk.stripe.UI.StripeNewCardSaveFragment
import co.quadano.sdk.stripe.UI.StripeWithGooglePayFragment
import co.quadano.sdk.stripe.pojo.CardDetails
import co.quadano.sdk.stripe.utils.StripeCardAddResponse
import co.quadano.sdk.stripe.utils.StripeChargeResponse
import co.quadano.sdk.utils.GsonUtils
import co.quadano.sdk.utils.InAppPurchaseListItems
import co.quadano.sdk.utils.InAppPurchasePackListener
import co.quadano.sdk.utils.PaymentCompleteListener
import co.quadano.sdk.utils.ServerError
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.gone
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.RequestBody
import com.stripe.android.model.CardBrand
import com.stripe.android.model.PaymentMethod
import org.json.JSONObject

/**
 * The wallet's prepaid tab: the credit packs sold once (creditpacks/getByType PackLTE2020, the prepaid pack type), paid
 * by card with the default saved card, set in ShareGApplication.paymentMethod.
 */
class PrePaidPurchaseFragment : Fragment() {
    private var binding: TopupMainBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = TopupMainBinding.inflate(inflater, container, false)
        // A header spans all 3 columns and a pack takes one cell. getOrNull makes any position
        // outside items one cell.
        binding?.recyclerView?.layoutManager = GridLayoutManager(context, 3).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int =
                    if (items.getOrNull(position) is InAppPurchaseHeader) 3 else 1
            }
        }
        loadPacks()
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private val items = ArrayList<InAppPurchaseListItems>()

    private fun loadPacks() {
        binding?.shimmerViewContainer?.startShimmer()
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
            JSONObject().put("type", "PackLTE2020").toString())
        NetWorkTaskAuthAPIViewModelFactory("creditpacks/getByType", context, body, 2, false).newTask().apply {
            setCallbackListener(object : co.quadano.sdk.network.CallBackListener {
                override fun callback(response: String?, error: ServerError?) {
                    // A reply that arrives after the view is destroyed is dropped.
                    if (binding == null) return
                    binding?.shimmerViewContainer?.stopShimmer()
                    // The shimmer is hidden on failure too; there is no retry, and the grid stays
                    // empty.
                    binding?.shimmerViewContainer?.gone()
                    if (response == null || error != null) return
                    try {
                        // Cleared before refilling, so a second load does not repeat the packs.
                        items.clear()
                        for (section in GsonUtils.getInstance().fromJson(response, Array<InAppPurchaseDatas>::class.java)) {
                            // A section whose packs are null or empty is skipped whole, its header
                            // included.
                            val packs = section.inAppPurchasePackItems ?: continue
                            if (packs.isEmpty()) continue
                            if (section.title != null) items.add(InAppPurchaseHeader(section.title, section.subTitle))
                            items.addAll(packs)
                        }
                        // A new adapter is set on each successful load, so nothing is listed until
                        // the first one succeeds.
                        binding?.recyclerView?.adapter = PrePaidPurchaseAdapter(requireActivity(), items, -1, packListener)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            execute()
        }
    }

    /** A chosen pack is paid by card; the sheet reports the charge back here. */
    private val packListener = object : InAppPurchasePackListener {
        override fun onSelectedItem(pos: Int, buyCreditModel: InAppPurchasePackItems?) {
            // The pack and the receipt are set before the card lookup, so they are ready whether
            // the sheet opens now or after a card is added.
            ShareGApplication.selectedPurchasePack = buyCreditModel
            ShareGApplication.paymentReceipt = paymentCompleteListener
            payWithDefaultCard()
        }
    }

    /** The sheet pays with the default saved card (devices/getCards, as Saved cards loads them); with none, one is added first. */
    private fun payWithDefaultCard() {
        NetWorkTaskAuthAPIViewModelFactory("devices/getCards", context, null, 1, false).newTask().apply {
            setCallbackListener(object : co.quadano.sdk.network.CallBackListener {
                override fun callback(response: String?, error: ServerError?) {
                    // A fragment that is no longer attached ignores the reply.
                    if (activity == null) return
                    if (response == null || error != null) {
                        UserInterface.showToast(context, error?.responseMessage ?: "Payment failed")
                        return
                    }
                    // Only the card flagged as default is used. With none, the add-card sheet
                    // opens and this lookup runs again after a save.
                    val card = GsonUtils.getInstance().fromJson(response, Array<CardDetails>::class.java).firstOrNull { it.defaultCard == true }
                        ?: return addCard()
                    // The sheet pays with this saved card's Stripe id, brand and last four digits
                    // without asking for a card.
                    ShareGApplication.paymentMethod = PaymentMethod(card.cardStripeID, PaymentMethod.Card(CardBrand.fromCode(card.cardBrand), card.cardLast4), null)
                    // Not cancelable, so the charge always reaches paymentCompleteListener through
                    // the sheet's flow.
                    StripeWithGooglePayFragment().apply { isCancelable = false }.show(childFragmentManager, null)
                }
            })
            execute()
        }
    }

    /** The add-card sheet of Saved cards; once the card is saved, the pack is paid with it. */
    private fun addCard() {
        ShareGApplication.setStripeCardAddedListener(object : StripeCardAddedListener {
            override fun onCardSaved(isSaved: StripeCardAddResponse?) {
                // Cleared first, so a card saved elsewhere later does not restart this payment.
                ShareGApplication.setStripeCardAddedListener(null)
                // After a save, the cards are fetched again rather than using the new card
                // directly.
                if (isSaved?.added == true) payWithDefaultCard() else UserInterface.showToast(context, isSaved?.stripeError?.errorMsg ?: "Invalid Card")
            }
        })
        StripeNewCardSaveFragment().apply { isCancelable = false }.show(childFragmentManager, null)
    }

    private val paymentCompleteListener = object : PaymentCompleteListener {
        override fun onPaymentCompleted(charge: StripeChargeResponse) {
            // Read before the statics are cleared below.
            val pack = ShareGApplication.selectedPurchasePack
            ShareGApplication.paymentReceipt = null
            ShareGApplication.selectedPurchasePack = null
            // The server is told only of a paid charge that still has its pack.
            if (charge.charge?.paid == true && pack != null) {
                purchasedItem(charge.charge?.id, pack)
            } else {
                UserInterface.showToast(context, charge.stripeError?.errorMsg ?: "Payment failed")
            }
        }
    }

    /** Records the paid pack on the server (as SubscriptionHomeFragment.purchasedItem does), which adds its credits. */
    private fun purchasedItem(paymentIntentId: String?, pack: InAppPurchasePackItems) {
        // The charge id is sent as the transaction; fromStripe and fromGooglePay mark a card
        // payment.
        val body = JSONObject()
            .put("fromStripe", true)
            .put("fromGooglePay", false)
            .put("transactionIdentifier", paymentIntentId)
            .put("packId", pack.ids)
        NetWorkTaskAuthAPIViewModelFactory("credits-plans/purchaseCredits", context,
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()), 2, true).newTask().apply {
            setCallbackListener(object : co.quadano.sdk.network.CallBackListener {
                override fun callback(response: String?, error: ServerError?) {
                    // A fragment that is no longer attached ignores the reply.
                    if (activity == null) return
                    if (response == null || error != null) {
                        UserInterface.showToast(context, error?.responseMessage ?: "Payment failed")
                        return
                    }
                    try {
                        // A reply without availableCredits throws and is caught, so there is no
                        // toast and no wallet refresh.
                        UserInterface.updateCredits(activity, JSONObject(response).getDouble("availableCredits"))
                        UserInterface.showToast(context, "Purchase completed")
                        // The wallet's purchase list is refreshed only if that screen exists.
                        HomeWalletFragment.homeWalletFragment?.updateMyPurchase()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            execute()
        }
    }
}
