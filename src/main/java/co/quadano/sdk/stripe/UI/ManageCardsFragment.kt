/*
 * Lists the user's saved payment cards and lets them add a card, remove one, or make one the
 * default. getCustomerDetails loads the cards from "devices/getCards". It runs when the view is
 * created, after a successful add, removal or default change, and from the Retry snackbar. On
 * success it fills the default-card panel and the list of other cards. Removal and default changes
 * start in ManageCardAdapter rows, come back through the two listener fields, pass a confirmation
 * dialog and then post JSON to their endpoint. Adding goes through StripeNewCardSaveFragment,
 * whose result comes back via a listener registered on ShareGApplication for one add at a time.
 */
package co.quadano.sdk.stripe.UI

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.adapters.ManageCardAdapter
import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTaskAuthAPIViewModelFactory
import co.quadano.sdk.network.NetworkTaskAuthAPI
import co.quadano.sdk.stripe.Interface.StripeCardAddedListener
import co.quadano.sdk.stripe.Interface.StripeCardDefaultListener
import co.quadano.sdk.stripe.Interface.StripeCardRemoveListener
import co.quadano.sdk.stripe.pojo.CardDetails
import co.quadano.sdk.stripe.utils.StripeCardAddResponse
import co.quadano.sdk.stripe.utils.ThemeColorUtils
import co.quadano.sdk.ui.fragments.AlertDialog
import co.quadano.sdk.utils.ServerError
import co.quadano.sdk.utils.UserInterface

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.gson.Gson
import com.segment.analytics.Properties
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.RequestBody
import com.stripe.android.model.CardBrand
import com.stripe.android.model.PaymentMethod

import java.text.DecimalFormat
import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

/**
 * View fields are bound once in onCreateView. The network callbacks reach them after checking only
 * that the fragment still has an activity.
 */
class ManageCardsFragment : Fragment() {
    private var stripeSavedList: RecyclerView? = null
    private var manageCardAdapter : ManageCardAdapter? = null
    private var noCard: TextView? = null
    private var ivBack: ImageView? = null
    private var defaultCard: LinearLayout? = null
    private var savedCard: LinearLayout? = null
    private var maskedIconView: AppCompatImageView? = null
    private var maskedCheckIcon: AppCompatImageView? = null
    private var maskedCheckDelete: AppCompatImageView? = null
    private var maskedCardInfoView: TextView? = null
    private var mShimmerViewContainer: ShimmerFrameLayout? = null
    private var cardName: TextView? = null
    private var expiresDetails: TextView? = null
    /**
     * Kept in a field so the confirm lambda passed to AlertDialog.getInstance can dismiss the same
     * dialog it belongs to.
     */
    private var defaultCardCfmDialog: DialogFragment? = null
    private var removeCardCfmDialog: DialogFragment? = null
    /**
     * Its inflated menu is read by position in onLoading and in the card-limit check, and by id in
     * the click listener.
     */
    var toolbar: Toolbar? = null
    private var themeColorUtils: ThemeColorUtils? = null
    /**
     * Passed unchanged to every ManageCardAdapter this fragment creates; nothing here reassigns
     * it.
     */
    private val defaultSourceId = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment attaches the returned view to its container
        // itself.
        val view: View = inflater.inflate(R.layout.manage_cards, container, false)
        stripeSavedList = view.findViewById(R.id.stripe_saved_list)
        noCard = view.findViewById(R.id.no_card)
        ivBack = view.findViewById(R.id.iv_back)
        defaultCard = view.findViewById(R.id.default_card)
        savedCard = view.findViewById(R.id.saved_card)
        maskedIconView = view.findViewById(R.id.masked_icon_view)
        maskedCheckIcon = view.findViewById(R.id.masked_check_icon)
        maskedCheckDelete = view.findViewById(R.id.masked_check_delete)
        maskedCardInfoView = view.findViewById(R.id.masked_card_info_view)
        mShimmerViewContainer = view.findViewById(R.id.shimmer_view_container)
        cardName = view.findViewById(R.id.card_name)
        expiresDetails = view.findViewById(R.id.expires_details)
        // Built once per view and handed to UserInterface.updateColorBrandIconManage whenever the
        // default-card panel is drawn.
        themeColorUtils = ThemeColorUtils(requireActivity())
        ivBack?.setOnClickListener {
            // The back icon defers to the activity's own back handling rather than popping
            // anything itself.
            requireActivity().onBackPressed()
        }

        toolbar = view.findViewById(R.id.toolbar)
        val collapsingToolbarLayout =
            view.findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)

        ///you can pass any font Here

        val typeface =
            Typeface.createFromAsset(
                requireActivity().assets,
                "Roboto_Medium.ttf"
            )
        collapsingToolbarLayout.setCollapsedTitleTypeface(typeface)
        collapsingToolbarLayout.setExpandedTitleTypeface(typeface)
        // add_menu's first item is the one onLoading turns into a spinner and the card-limit check
        // hides.
        toolbar?.inflateMenu(R.menu.add_menu)

        toolbar?.setOnMenuItemClickListener { item: MenuItem ->
            if (item.itemId == R.id.iv_add) addNewCard()
            // Returning true marks every menu click as handled, including items other than
            // R.id.iv_add.
            true
        }

        // The shimmer placeholder runs until the first successful load stops and hides it; a
        // failed load leaves it running.
        mShimmerViewContainer?.startShimmer()
        // The load starts before the view is returned, so its callback may arrive while the view
        // is being attached.
        getCustomerDetails()
        return view
    }

    private fun addNewCard() {
        // Registered just before showing the add dialog and cleared in onCardSaved, so each add
        // registers the listener again.
        ShareGApplication.setStripeCardAddedListener(stripeCardAddedListener)
        val addNewCardFragment = StripeNewCardSaveFragment()
        // Not cancelable, so the dialog can't be dismissed by back or an outside touch.
        addNewCardFragment.isCancelable = false
        // childFragmentManager ties the add dialog's lifetime to this fragment.
        addNewCardFragment.show(childFragmentManager, null)
    }

    private val stripeCardAddedListener: StripeCardAddedListener =
        object : StripeCardAddedListener {
            override fun onCardSaved(isSaved: StripeCardAddResponse?) {
                try {
                    // Cleared first so a later add by another screen doesn't call back into this
                    // fragment.
                    ShareGApplication.setStripeCardAddedListener(null)
                    // Any non-null response gets a result dialog, whether the card was added or
                    // not.
                    if (isSaved != null) showCardDialog(isSaved)
                    UserInterface.hideProgress(activity)
                    // Only a successful add refreshes the list. A failed add leaves the current
                    // cards on screen.
                    if (isSaved != null && isSaved.added) {
                        noCard!!.visibility = View.GONE
                        getCustomerDetails()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    /**
     * Picks one of three outcomes. If added is true, it shows a green circle with the animated
     * check. If not added and stripeError is set, it shows a red circle with the cross and that
     * error's message. Otherwise it shows a red circle with the cross and "Invalid Card".
     */
    private fun showCardDialog(cardAddResponse: StripeCardAddResponse) {
        try {
            // Uses the CustomDialog style instead of a DialogFragment, so the dialog is not
            // restored after a configuration change.
            val dialog = Dialog(requireContext(), R.style.CustomDialog)
            val view = (requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.stripe_payment_response, null, false)
            val title = view.findViewById<TextView>(R.id.payment_title)
            val confirmBtn = view.findViewById<Button>(R.id.done)
            val animator = view.findViewById<ImageView>(R.id.status_icon)
            val statusIv = view.findViewById<LinearLayout>(R.id.status_bg)
            // The content is set before the window background is changed.
            dialog.setContentView(view)
            dialog.setCancelable(false)
            // A transparent window background lets the layout's own status_bg shapes show without
            // the default dialog frame.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // Each branch casts the drawable to AnimatedVectorDrawable and starts it after setting
            // it, so the icon animates once when the dialog appears.
            if (cardAddResponse.added) {
                val img = resources.getDrawable(R.drawable.animated_check, null) as AnimatedVectorDrawable
                animator.setImageDrawable(img)
                img.start()
                statusIv.background = resources.getDrawable(R.drawable.circle_green_bg, null)
                title.text = "Your card was added successful!"
            } else {
                if (cardAddResponse.stripeError != null) {
                    val img = resources.getDrawable(R.drawable.animated_cross, null) as AnimatedVectorDrawable
                    animator.setImageDrawable(img)
                    img.start()
                    statusIv.background = resources.getDrawable(R.drawable.circle_red_bg, null)
                    title.text = cardAddResponse.stripeError!!.errorMsg
                } else {
                    // Same red cross as the branch above, but with a fixed title because no Stripe
                    // error text is available.
                    val img = resources.getDrawable(R.drawable.animated_cross, null) as AnimatedVectorDrawable
                    animator.setImageDrawable(img)
                    img.start()
                    title.text = "Invalid Card"
                    statusIv.background = resources.getDrawable(R.drawable.circle_red_bg, null)
                }
            }
            // Because the dialog is not cancelable, this button is the only way to close it.
            confirmBtn.setOnClickListener { v: View? -> dialog.dismiss() }
            dialog.show()
        } catch (e: Exception) {
            // Any failure here, such as requireContext throwing after the fragment detached, is
            // printed and no dialog appears.
            e.printStackTrace()
        }
    }

    /**
     * Swaps the first toolbar item's action view for a small ProgressBar while a load runs.
     * Setting the action view to null restores the item's normal icon.
     */
    private fun onLoading(loading: Boolean) {
        if (activity == null) return
        // Assumes the menu inflated in onCreateView has at least one item.
        val item: MenuItem = toolbar!!.menu.getItem(0)!!
        // Re-shows the item on every call. getCustomerDetails calls onLoading(false) before its
        // card-limit check, so the limit can still hide the item afterwards.
        item.isVisible = true
        if (loading) {
            item.actionView = ProgressBar(
                activity!!,
                null,
                android.R.attr.progressBarStyleSmall
            )
        } else {
            item.actionView = null
        }
        // invalidateOptionsMenu asks the activity to rebuild its options menu after the action
        // view changes.
        activity?.invalidateOptionsMenu()
    }

    /**
     * The confirm lambda dismisses the dialog with state loss allowed, then sends the default-card
     * update for this card. If the fragment has no activity, the title falls back to an empty
     * string.
     */
    private fun onShowAlertCardUpdate(paymentMethod: CardDetails){
        defaultCardCfmDialog = AlertDialog.getInstance(activity?.resources?.getString(R.string.confirmation) ?: "",
            "Are you sure want to update Default Card",
            "",
            "",
            false
        ) {
            // dismissAllowingStateLoss lets the dialog close even if the host state was already
            // saved.
            defaultCardCfmDialog!!.dismissAllowingStateLoss()
            updateDefaultCardFromStripe(paymentMethod)
        }
        // The dialog is only shown if getInstance produced one.
        if (defaultCardCfmDialog != null) defaultCardCfmDialog!!.show(childFragmentManager, null)
    }

    /**
     * Same flow as onShowAlertCardUpdate, except confirming leads to removeCardFromStripe.
     */
    private fun onShowAlertCardRemove(paymentMethod: CardDetails){
        removeCardCfmDialog = AlertDialog.getInstance(activity?.resources?.getString(R.string.confirmation) ?: "",
            "Are you sure want to remove this card",
            "",
            "",
            false
        ) {
            removeCardCfmDialog!!.dismissAllowingStateLoss()
            removeCardFromStripe(paymentMethod)
        }
        if (removeCardCfmDialog != null) removeCardCfmDialog!!.show(childFragmentManager, null)
    }
    /**
     * Posts cardId (the card's cardStripeID) and customerId (ShareGApplication.stripeCustomerId)
     * as JSON to "devices/removeCard". On success it logs an analytics event and reloads the
     * cards.
     */
    private fun removeCardFromStripe(cardDetails: CardDetails) {
        // Without an activity there is nothing to update, so no request is sent.
        if (activity == null) return
        val endPoint = "devices/removeCard"
        val requestBodyJson = JSONObject()
        // JSONObject.put can throw JSONException, which returns before any request is built.
        try {
            requestBodyJson.put("cardId", cardDetails.cardStripeID)
            requestBodyJson.put("customerId", ShareGApplication.stripeCustomerId ?: "")
        } catch (e: JSONException) {
            // Leaving here means no network task is created and no callback will ever run.
            e.printStackTrace()
            return
        }
        // The JSON text becomes an OkHttp request body with a UTF-8 JSON media type.
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            requestBodyJson.toString()
        )
        // Uses the same factory arguments as updateDefaultCardFromStripe. getCustomerDetails
        // passes no body and different values.
        val netWorkTask =
            NetWorkTaskAuthAPIViewModelFactory(endPoint, context, body, 2, true).newTask()
        // The listener is attached before execute so the response always finds it.
        netWorkTask.setCallbackListener(object : CallBackListener {
            override fun callback(response: String?, error: ServerError?) {
                // The progress indicator is hidden on every response, before the attachment check.
                UserInterface.hideProgress(activity)
                try {
                    // A response that arrives after the fragment detached is dropped: no analytics
                    // and no reload.
                    if (activity == null) return
                    // Success requires a non-null body and no ServerError. Everything else takes
                    // the error path.
                    if (response != null && error == null) {
                        // Analytics use their own try so a failure while building the event still
                        // lets the reload below run.
                        val eventMap = Properties()
                        try {
                            val eventProperties = Properties()
                            eventProperties.put("Build Type", "production")
                            eventProperties.put("Version", ShareGApplication.version_2)
                            eventProperties.put("User_key", ShareGApplication.uniqueID)
                            eventProperties.put("deleted_card_id", cardDetails.cardStripeID)
                            eventProperties.put("deleted_card_name", cardDetails.name)
                            eventMap.put("Event Properties", eventProperties)
                            eventMap.put("Event Description", "Card Deleted")
                            eventMap.put("Screen Name", "Manage Cards")
                            UserInterface.addSegmentScreenProperties("Stripe Delete Card", eventMap)
                        } catch (e: Exception) {
                            // Only the analytics event is lost here; the card list is still
                            // reloaded.
                            e.printStackTrace()
                        }

                        // The list is reloaded from the server rather than edited in the adapter.
                        // This recomputes the default panel, the list and the card-limit state.
                        getCustomerDetails()
                    } else {
                        // 401 and 402 end silently here, with neither analytics nor a user
                        // message.
                        if (error!!.responseCode == 401 || error.responseCode == 402) return
                        val eventMap = Properties()
                        try {
                            val eventProperties = Properties()
                            eventProperties.put("Build Type", "production")
                            eventProperties.put("Version", ShareGApplication.version_2)
                            eventProperties.put("User_key", ShareGApplication.uniqueID)
                            eventProperties.put("deleted_card_id", cardDetails.cardStripeID)
                            eventProperties.put("deleted_card_name", cardDetails.name)
                            // The failure event adds the server's responseMessage as "reason";
                            // this path shows nothing to the user.
                            eventProperties.put("reason", error.responseMessage)
                            eventMap.put("Event Properties", eventProperties)
                            eventMap.put("Event Description", "Failed Delete Card")
                            eventMap.put("Screen Name", "Manage Cards")
                            UserInterface.addSegmentScreenProperties("Stripe Delete Card", eventMap)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        // Runs the request; its result arrives only through the callback above.
        netWorkTask.execute()
    }

    /**
     * Same structure as removeCardFromStripe, but it posts to "devices/setDefaultCard" and logs
     * "default_card_*" properties under "Stripe Default Card Update".
     */
    private fun updateDefaultCardFromStripe(cardDetails: CardDetails) {
        if (activity == null) return
        val endPoint = "devices/setDefaultCard"
        val requestBodyJson = JSONObject()
        try {
            requestBodyJson.put("cardId", cardDetails.cardStripeID)
            requestBodyJson.put("customerId", ShareGApplication.stripeCustomerId ?: "")
        } catch (e: JSONException) {
            e.printStackTrace()
            return
        }
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            requestBodyJson.toString()
        )
        val netWorkTask =
            NetWorkTaskAuthAPIViewModelFactory(endPoint, context, body, 2, true).newTask()
        // The callback mirrors the remove flow: hide progress, stop if detached, then log and
        // reload on success or log the reason on failure.
        netWorkTask.setCallbackListener(object : CallBackListener {
            override fun callback(response: String?, error: ServerError?) {
                UserInterface.hideProgress(activity)
                try {
                    // A detached fragment skips both the analytics and the reload.
                    if (activity == null) return
                    if (response != null && error == null) {
                        val eventMap = Properties()
                        try {
                            val eventProperties = Properties()
                            eventProperties.put("Build Type", "production")
                            eventProperties.put("Version", ShareGApplication.version_2)
                            eventProperties.put("User_key", ShareGApplication.uniqueID)
                            eventProperties.put("default_card_id", cardDetails.cardStripeID)
                            eventProperties.put("default_card_name", cardDetails.name)
                            eventMap.put("Event Properties", eventProperties)
                            eventMap.put("Event Description", "Default Card Updated")
                            eventMap.put("Screen Name", "Manage Cards")
                            UserInterface.addSegmentScreenProperties("Stripe Default Card Update", eventMap)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // The reload moves the new default into the top panel and the former
                        // default into the list, based on each card's defaultCard flag.
                        getCustomerDetails()
                    } else {
                        // As in removal, 401 and 402 return without logging or a message.
                        if (error!!.responseCode == 401 || error.responseCode == 402) return
                        val eventMap = Properties()
                        try {
                            val eventProperties = Properties()
                            eventProperties.put("Build Type", "production")
                            eventProperties.put("Version", ShareGApplication.version_2)
                            eventProperties.put("User_key", ShareGApplication.uniqueID)
                            eventProperties.put("default_card_id", cardDetails.cardStripeID)
                            eventProperties.put("default_card_name", cardDetails.name)
                            eventProperties.put("reason", error.responseMessage)
                            eventMap.put("Event Properties", eventProperties)
                            eventMap.put("Event Description", "Failed Default Card Update")
                            eventMap.put("Screen Name", "Manage Cards")
                            UserInterface.addSegmentScreenProperties("Stripe Default Card Update", eventMap)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        netWorkTask.execute()
    }

    /**
     * Fetches the saved cards and rebuilds the whole card section from them. It also sets
     * ShareGApplication.paymentMethod from the default card, or to null when the account has no
     * cards.
     */
    private fun getCustomerDetails() {
        if (activity == null) return
        // Shows the spinner in the toolbar before the request; only the success path calls
        // onLoading(false).
        onLoading(true)
        // A GET-style call with no body. The same arguments are used every time this method runs,
        // including from Retry.
        val netWorkTask = NetWorkTaskAuthAPIViewModelFactory("devices/getCards",
            context,
            null,
            1,
            false
        ).newTask()
        netWorkTask.setCallbackListener(object : CallBackListener {
            override fun callback(response: String?, error: ServerError?) {
                // Hidden again on the success path below; this first call also covers the error
                // path.
                UserInterface.hideProgress(activity)
                try {
                    if (activity == null) return
                    // Both response and error are checked, so a body alongside an error still
                    // counts as a failure.
                    if (response != null && error == null) {
                        if (activity == null) return
                        onLoading(false)
                        UserInterface.hideProgress(activity)
                        mShimmerViewContainer!!.stopShimmer()
                        mShimmerViewContainer!!.visibility = View.GONE
                        // A new Gson instance per response; the body is expected to be a JSON
                        // array of CardDetails objects.
                        val gson = Gson()
                        // Gson returns null rather than an array for a body with no JSON content.
                        // That case is handled by the null check below.
                        val detailss = gson.fromJson(response, Array<CardDetails>::class.java)
                        val cardDetailsList = ArrayList<CardDetails>()
                        var defaultCardDetail: CardDetails? = null
                        // An unparseable, empty result shows a generic error with Retry, which
                        // calls this method again.
                        if (detailss == null) {
                            UserInterface.showSnack(resources.getString(R.string.somthing_error_msg), true, this@ManageCardsFragment.view, "Retry"
                            ) { getCustomerDetails() }
                            return
                        }
                        // An empty array skips to the else branch, which clears the payment method
                        // and shows the no-card text.
                        if (detailss.isNotEmpty()) {
                            try {
                                // For example, with cardLimit 3 and three cards returned, the add
                                // item is hidden. With two it stays visible, because
                                // onLoading(false) above has just made it visible again.
                                if (detailss.size >= ShareGApplication.cardLimit) {
                                    toolbar!!.menu.getItem(0).isVisible = false
                                }
                            } catch (ise: Exception) {
                                ise.printStackTrace()
                            }
                            try {
                                // Cards with defaultCard true go to the panel; false or null go to
                                // the list. If several are marked default, the last one wins and
                                // the earlier ones are dropped from both.
                                for (cardDetails in detailss) {
                                    if (cardDetails.defaultCard == true)
                                        defaultCardDetail = cardDetails
                                    else cardDetailsList.add(cardDetails)
                                }
                                // The default card is the saved card the user picked: card
                                // payments (StripeWithGooglePayFragment) pay with it.
                                ShareGApplication.paymentMethod = defaultCardDetail?.let {
                                    PaymentMethod(it.cardStripeID,
                                        PaymentMethod.Card(CardBrand.fromCode(it.cardBrand), it.cardLast4), null)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // Three of the four branches cover a default card plus others, a
                            // default card only, or other cards only. Each sets which of
                            // defaultCard, savedCard, stripeSavedList and noCard are visible.
                            if (defaultCardDetail != null && cardDetailsList.size > 0) {
                                // The brand icon and masked number are drawn only when the brand
                                // is known; otherwise the panel keeps its previous icon.
                                if (defaultCardDetail.cardBrand != null) UserInterface.updateColorBrandIconManage(
                                    requireActivity(),
                                    themeColorUtils,
                                    maskedIconView,
                                    maskedCardInfoView,
                                    maskedCheckIcon,
                                    maskedCheckDelete,
                                    UserInterface.getBrand(defaultCardDetail.cardBrand!!),
                                    defaultCardDetail.cardLast4,
                                    (defaultCardDetail.cardBrand)!!,
                                    true
                                )
                                savedCard?.visibility = View.VISIBLE
                                defaultCard?.visibility = View.VISIBLE
                                // The name is hidden first and shown only after both texts are
                                // set. If setting them throws, the name stays hidden.
                                cardName?.visibility = View.GONE
                                try {
                                    cardName!!.text = defaultCardDetail.name
                                    // DecimalFormat("00") pads the month to two digits, so month 3
                                    // shows as "03" in "Expires 03/<year>".
                                    expiresDetails!!.text = "Expires ${
                                        DecimalFormat("00").format(defaultCardDetail.month)}/${defaultCardDetail.year}"
                                    cardName!!.visibility = View.VISIBLE
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                noCard!!.visibility = View.GONE
                                stripeSavedList!!.visibility = View.VISIBLE
                                // LinearLayoutManager built from a context alone lays items out
                                // vertically.
                                val horizontalLayoutManager =
                                    LinearLayoutManager(activity)
                                stripeSavedList!!.layoutManager = horizontalLayoutManager
                                // A new adapter replaces the old one on every load. It gets the
                                // remove and default listeners, so row actions lead to the
                                // confirmation dialogs.
                                manageCardAdapter = ManageCardAdapter(
                                    requireContext(),
                                    cardDetailsList,
                                    defaultSourceId,
                                    stripeCardRemoveListener,
                                    stripeCardDefaultListener
                                )
                                stripeSavedList!!.adapter = manageCardAdapter
                            } else if (defaultCardDetail != null && cardDetailsList.size == 0) {
                                // Same panel drawing as the branch above. The savedCard section is
                                // hidden because the default card is the only one.
                                if ((defaultCardDetail.cardBrand) != null) UserInterface.updateColorBrandIconManage(
                                    requireActivity(),
                                    themeColorUtils,
                                    maskedIconView,
                                    maskedCardInfoView,
                                    maskedCheckIcon,
                                    maskedCheckDelete,
                                    UserInterface.getBrand(defaultCardDetail.cardBrand!!),
                                    defaultCardDetail.cardLast4,
                                    (defaultCardDetail.cardBrand)!!,
                                    true
                                )
                                savedCard!!.visibility = View.GONE
                                defaultCard!!.visibility = View.VISIBLE
                                cardName!!.visibility = View.GONE
                                try {
                                    cardName!!.text = defaultCardDetail.name
                                    expiresDetails!!.text =
                                        "Expires ${DecimalFormat("00").format(defaultCardDetail.month)}/${defaultCardDetail.year}"
                                    cardName!!.visibility = View.VISIBLE
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else if (defaultCardDetail == null && cardDetailsList.size > 0) {
                                // No card is marked default, so the panel is hidden and every card
                                // appears in the list.
                                savedCard!!.visibility = View.VISIBLE
                                defaultCard!!.visibility = View.GONE
                                noCard!!.visibility = View.GONE
                                stripeSavedList!!.visibility = View.VISIBLE
                                val horizontalLayoutManager =
                                    LinearLayoutManager(activity)
                                stripeSavedList!!.layoutManager = horizontalLayoutManager
                                manageCardAdapter = ManageCardAdapter(
                                    requireContext(),
                                    cardDetailsList,
                                    defaultSourceId,
                                    stripeCardRemoveListener,
                                    stripeCardDefaultListener
                                )
                                stripeSavedList!!.adapter = manageCardAdapter
                            } else {
                                // Reached only from a non-empty array; it shows the same empty
                                // state as the empty-array branch.
                                noCard!!.visibility = View.VISIBLE
                                savedCard!!.visibility = View.GONE
                                defaultCard!!.visibility = View.GONE
                            }
                        } else {
                            // With no cards, the shared payment method is cleared so no earlier
                            // default is still used for payment.
                            ShareGApplication.paymentMethod = null
                            noCard!!.visibility = View.VISIBLE
                            savedCard!!.visibility = View.GONE
                            defaultCard!!.visibility = View.GONE
                        }
                    } else {
                        // Other errors show the server's message with Retry. The shimmer and the
                        // toolbar spinner stay in their loading state until a load succeeds.
                        if (error!!.responseCode == 401 || error.responseCode == 402) return
                        UserInterface.showSnack(error.responseMessage, true, this@ManageCardsFragment.view, "Retry"
                        ) { getCustomerDetails() }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        netWorkTask.execute()
    }

    /**
     * Called by ManageCardAdapter rows. A null card is ignored; otherwise removal waits for the
     * user to confirm.
     */
    private val stripeCardRemoveListener: StripeCardRemoveListener =
        object : StripeCardRemoveListener {
            // Nothing is sent to the server until the confirm button in onShowAlertCardRemove is
            // pressed.
            override fun onRemoveCardSource(paymentMethod: CardDetails?) {
                if (paymentMethod != null) onShowAlertCardRemove(paymentMethod)
            }
        }

    private val stripeCardDefaultListener: StripeCardDefaultListener =
        object : StripeCardDefaultListener {
            // Like the remove listener, a null card is ignored and a real card first goes through
            // the default-card confirmation.
            override fun onSetDefaultCardSource(paymentMethod: CardDetails?) {
                if (paymentMethod != null) onShowAlertCardUpdate(paymentMethod)
            }
        }

}
