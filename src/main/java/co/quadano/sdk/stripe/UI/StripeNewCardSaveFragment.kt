/*
 * Collects card details and a cardholder name in a bottom sheet, turns the card into a Stripe
 * token, then posts that token with the shared customer id to the devices/addCards endpoint.
 * Control runs from the pay button into gerTokenFromCard, whose Stripe success callback calls
 * StripeSaveCardtNewTask, whose network callback settles the result. Outcomes are reported through
 * the shared stripeCardAddedListener and logged as Segment events, and most paths close the sheet.
 * A successful save also replaces the shared paymentMethod. The pay button's enabled state doubles
 * as the in-flight marker that onStop reads.
 */
package co.quadano.sdk.stripe.UI

import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.DialogFragment

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication.Companion.paymentMethod
import co.quadano.sdk.ShareGApplication.Companion.stripeCardAddedListener
import co.quadano.sdk.ShareGApplication.Companion.stripeCustomerId
import co.quadano.sdk.ShareGApplication.Companion.uniqueID
import co.quadano.sdk.ShareGApplication.Companion.version
import co.quadano.sdk.network.CallBackListener
import co.quadano.sdk.network.NetWorkTaskAuthAPIViewModelFactory
import co.quadano.sdk.stripe.pojo.SavedCardDetails
import co.quadano.sdk.stripe.utils.StripeCardAddResponse
import co.quadano.sdk.stripe.utils.StripeError
import co.quadano.sdk.stripe.utils.ThemeColorUtils
import co.quadano.sdk.utils.ServerError
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.UserInterface.Companion.addSegmentScreenProperties
import co.quadano.sdk.utils.UserInterface.Companion.hideProgress
import co.quadano.sdk.utils.UserInterface.Companion.setTypeface
import co.quadano.sdk.utils.UserInterface.Companion.showProgress

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.segment.analytics.Properties
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.RequestBody
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.stripe.android.model.CardBrand
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.Token
import com.stripe.android.view.CardMultilineWidget

import org.json.JSONException
import org.json.JSONObject

/**
 * All view fields stay null until onCreateView runs, and the !! uses in gerTokenFromCard and the
 * callbacks rely on that having happened first.
 */
class StripeNewCardSaveFragment : BottomSheetDialogFragment() {
    private var close_payment: ImageView? = null
    private var newPay: Button? = null
    private var purchase_holder_name: EditText? = null
    private var input_layout_name: TextInputLayout? = null
    private var main_view: LinearLayout? = null
    private var cardInputWidget: CardMultilineWidget? = null

    /**
     * Built fresh on each submit from the key registered with PaymentConfiguration; it is null
     * until the first submit.
     */
    private var stripe: Stripe? = null
    private var themeColorUtils: ThemeColorUtils? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set before super.onCreate so it is already in place when the dialog is
        // built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CoffeeDialog)
        super.onCreate(savedInstanceState)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Clears any progress shown by gerTokenFromCard, whichever path closes the sheet.
        UserInterface.hideProgress(context)
        super.onDismiss(dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent, so the container passed in is not used for the root's layout
        // params.
        val view: View = View.inflate(requireContext(), R.layout.stripe_new_card, null)
        themeColorUtils = ThemeColorUtils(requireContext())
        purchase_holder_name = view.findViewById(R.id.purchase_holder_name)
        close_payment = view.findViewById(R.id.close_payment)
        input_layout_name = view.findViewById(R.id.input_layout_name)
        newPay = view.findViewById(R.id.new_pay)
        main_view = view.findViewById(R.id.main_view)
        cardInputWidget = view.findViewById(R.id.cardInputWidget)
        // Registers the publishable key that gerTokenFromCard reads back through
        // PaymentConfiguration.getInstance when it builds the Stripe client; this runs again on
        // every view creation.
        PaymentConfiguration.init(
            requireContext(),
            "YOUR_STRIPE_PUBLISHABLE_KEY"
        )
        val mediumFace = Typeface.createFromAsset(requireActivity().assets, "Roboto_Medium.ttf")
        setTypeface(mediumFace, cardInputWidget)
        // With no customer id the sheet is closed at once, but this method still finishes building
        // and returns the view, because dismissal does not stop it.
        if (stripeCustomerId == null) {
            dismissAllowingStateLoss()
        }
        newPay?.setOnClickListener {
            gerTokenFromCard()
        }
        close_payment?.setOnClickListener {
            dismiss()
        }
        // Typing in the name field clears the "Invalid name" error that gerTokenFromCard sets; the
        // other two TextWatcher callbacks are required by the interface but do nothing.
        purchase_holder_name?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                input_layout_name?.isErrorEnabled = false
            }
        })
        return view
    }


    /**
     * First step of the save. It validates the name, locks the button, shows progress and asks
     * Stripe to tokenize the card. The backend request in StripeSaveCardtNewTask starts only from
     * the token's onSuccess. If anything throws before the asynchronous call, the outer catch
     * turns the button back on.
     */
    private fun gerTokenFromCard() {
        try {
            // The trim drops spaces and control characters, so a name of "   " has length 0, sets
            // the error and sends nothing.
            if (purchase_holder_name!!.text.toString().trim { it <= ' ' }.length == 0) {
                input_layout_name!!.error = "Invalid name"
                return
            }

            // Disabling the button blocks a second submit and also tells onStop that a request is
            // in flight.
            newPay!!.isClickable = false
            newPay!!.isEnabled = false
            // cardParams is null when the widget's input is incomplete or invalid; the !! on the
            // next line then throws into the outer catch before any progress is shown.
            val cardToSave = cardInputWidget!!.cardParams
            // The untrimmed text goes onto the card params, while the trimmed text is what the
            // backend step and the analytics receive.
            cardToSave!!.name = purchase_holder_name!!.text.toString()
            showProgress("Loading...", activity)

            stripe = Stripe(
                requireActivity(),
                PaymentConfiguration.getInstance(requireActivity()).publishableKey
            )
            // Both callbacks arrive after this method has returned, so the outer try/catch does
            // not cover them.
            stripe!!.createCardToken(cardToSave, null, null, object : ApiResultCallback<Token> {
                override fun onSuccess(result: Token) {
                    // Progress stays visible and the button stays disabled while the backend step
                    // runs.
                    StripeSaveCardtNewTask(result.id, purchase_holder_name!!.text.toString().trim { it <= ' ' })

                }

                // Tokenization failed: the Segment event and the listener call each have their own
                // try, so a failure in one does not stop the other or the dismissal.
                override fun onError(e: Exception) {
                    hideProgress(activity)

                    val properties = Properties()
                    try {
                        val eventProperties = Properties()
                        eventProperties.put("Build Type", "production")
                        eventProperties.put("Version", version)
                        eventProperties.put("User_key", uniqueID)
                        eventProperties.put("reason", e.message)
                        eventProperties.put("name_on_card", purchase_holder_name!!.text.toString().trim { it <= ' ' })
                        properties.put("Event Properties", eventProperties)
                        properties.put("Event Description", "Failed save Card")
                        properties.put("Screen Name", "Manage Cards")
                        addSegmentScreenProperties(
                            "Stripe Save Card Failed",
                            properties
                        )


                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }
                    try {
                        if (stripeCardAddedListener != null) {
                            stripeCardAddedListener?.onCardSaved(
                                StripeCardAddResponse(
                                    false, StripeError("o", e.message)
                                )
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    dismissAllowingStateLoss()
                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
            newPay!!.isClickable = true
            newPay!!.isEnabled = true
        }

    }

    /**
     * Second step: posts the token id and customer id as JSON to devices/addCards through the
     * authenticated network task, and its callback decides the result. It is public and returns
     * without sending anything when the fragment has no activity.
     */
    fun StripeSaveCardtNewTask(cardId: String?, name: String) {
        val jsonParams = JSONObject()
        if (activity == null)
            return
        try {
            jsonParams.put("source", cardId)
            // JSONObject.put with null would remove the key, so a missing customer id is sent as
            // an empty string instead.
            jsonParams.put("customerId", if (stripeCustomerId == null) "" else stripeCustomerId)
        } catch (e: JSONException) {
            e.printStackTrace()
            return
        }

        // The body is the JSON text sent with a UTF-8 JSON media type.
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"), jsonParams.toString()
        )
        val newTask = NetWorkTaskAuthAPIViewModelFactory(
            "devices/addCards",
            activity, body, 2, false
        ).newTask()
        newTask.setCallbackListener(object : CallBackListener {
            // The first block handles failures and returns; only a non-null response with no error
            // reaches the parsing below.
            override fun callback(response: String?, error: ServerError?) {
                try {
                    // Once the fragment is detached, the result is dropped: the listener is not
                    // called and the sheet is not closed.
                    if (activity == null)
                        return
                    // There are three failure cases. An error with any code other than 401 or 402
                    // is logged and passes on the server message. A 401 or 402 passes on a fixed
                    // session message without analytics. A null response with no error passes on
                    // "Unable to save card.".
                    if (error != null || response == null) {
                        if (error != null) {
                            // For example, code 500 sends a "Stripe Add Card Failed" event and the
                            // server message, while code 401 goes to the else branch.
                            if (error.getResponseCode() != 401 && error.getResponseCode() != 402) {
                                var properties: Properties? = null
                                try {
                                    properties = Properties()
                                    val eventProperties = Properties()
                                    eventProperties.put("Build Type", "production")
                                    eventProperties.put("Version", version)
                                    eventProperties.put("User_key", uniqueID)
                                    eventProperties.put("reason", error.getResponseMessage())
                                    eventProperties.put("name_on_card", name)
                                    properties.put("Event Properties", eventProperties)
                                    properties.put("Event Description", "Failed Add Card")
                                    properties.put("Screen Name", "Manage Cards")
                                    addSegmentScreenProperties("Stripe Add Card Failed", properties)

                                } catch (e1: Exception) {
                                    e1.printStackTrace()
                                }


                                try {

                                    if (stripeCardAddedListener != null) {
                                        stripeCardAddedListener?.onCardSaved(
                                            StripeCardAddResponse(
                                                false,
                                                StripeError("0", error.getResponseMessage())
                                            )
                                        )
                                    }
                                } catch (e1: Exception) {
                                    e1.printStackTrace()
                                }

                            } else {

                                // Session failures send no analytics event, only the fixed
                                // message.
                                try {
                                    if (stripeCardAddedListener != null) {
                                        stripeCardAddedListener?.onCardSaved(
                                            StripeCardAddResponse(
                                                false,
                                                StripeError(
                                                    "0",
                                                    "Your session has been expired."
                                                )
                                            )
                                        )
                                    }
                                } catch (e1: Exception) {
                                    e1.printStackTrace()
                                }
                            }
                            // The sheet closes once the caller has been told of the failure.
                            dismissAllowingStateLoss()
                        } else {
                            // Reached when error is null but response is null.
                            try {
                                stripeCardAddedListener?.onCardSaved(
                                    StripeCardAddResponse(
                                        false,
                                        StripeError("0", "Unable to save card.")
                                    )
                                )
                            } catch (e1: Exception) {
                                e1.printStackTrace()
                            }
                            dismissAllowingStateLoss()
                        }
                        // Returning here keeps a failed call from reaching the parsing below,
                        // which assumes a response.
                        return
                    }
                } catch (e1: Exception) {
                    e1.printStackTrace()
                    return
                }

                var resObject: JSONObject? = null
                try {
                    // The !! holds because the null case returned above.
                    resObject = JSONObject(response!!.toString())
                    // getBoolean throws when "status" is missing or not a boolean; the catch below
                    // then reports that exception's message as the failure.
                    if (resObject!!.getBoolean("status")) {
                        // Only the "data" object is mapped; its id, brand, last4 and
                        // address_zip_check feed the analytics and the new paymentMethod.
                        val details = Gson().fromJson(
                            resObject.getJSONObject("data").toString(),
                            SavedCardDetails::class.java
                        )

                        //Analytics
                        try {
                            var properties: Properties? = null
                            properties = Properties()
                            val eventProperties = Properties()
                            eventProperties.put("Build Type", "production")
                            eventProperties.put("Version", version)
                            eventProperties.put("User_key", uniqueID)
                            eventProperties.put("card_zip_code", details.address_zip_check)
                            eventProperties.put("card_id", details.id)
                            eventProperties.put("name_on_card", name)
                            properties.put("Event Properties", eventProperties)
                            properties.put("Event Description", "Added Card")
                            properties.put("Screen Name", "Manage Cards")
                            addSegmentScreenProperties("Stripe Card Added", properties)

                        } catch (e1: Exception) {
                            e1.printStackTrace()
                        }
                        // The card just saved is the one card payments use from now on.
                        paymentMethod = PaymentMethod(details.id, PaymentMethod.Card(CardBrand.fromCode(details.brand), details.last4), null)
                        try {

                            if (stripeCardAddedListener != null) {
                                stripeCardAddedListener?.onCardSaved(StripeCardAddResponse(true, null))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else {
                        // A false status passes on the server's "msg"; if "msg" is missing,
                        // getString throws and the catch below reports that instead.
                        try {
                            if (stripeCardAddedListener != null) {
                                stripeCardAddedListener?.onCardSaved(
                                    StripeCardAddResponse(
                                        false,
                                        StripeError("0", resObject.getString("msg"))
                                    )
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Both the success path and the false-status path close the sheet here.
                    dismissAllowingStateLoss()

                } catch (e: Exception) {
                    // Malformed JSON or a Gson mapping failure lands here; the failure is reported
                    // with the exception message and the sheet is closed.
                    e.printStackTrace()
                    try {
                        stripeCardAddedListener?.onCardSaved(
                            StripeCardAddResponse(false, StripeError("0", e.message))
                        )
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }
                    dismissAllowingStateLoss()
                }

            }
        })
        // This only starts the request; the callback above runs later, after this method has
        // returned.
        newTask.execute()
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen closes the sheet, so it is never restored over a later screen, unless
        // a request is in flight (the button is off then): its callbacks report and close it.
        // The state-loss variant is used because state may already be saved by this point.
        if (newPay?.isEnabled != false) dismissAllowingStateLoss()
    }


}
