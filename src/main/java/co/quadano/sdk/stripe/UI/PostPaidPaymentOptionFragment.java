/*
 * Shows the user's saved cards in a bottom sheet. The default card sits in a fixed header row and
 * each other card goes in a RecyclerView list. The cards come from the collection held by
 * ShareGApplication, which onUIUpdate splits; onUIUpdate runs again after each server refresh.
 * Picking a card in the list goes through stripeCardDefaultListener to a confirmation dialog, then
 * a default-card update request, then a fresh card fetch, then onUIUpdate. Closing, adding a card
 * and continuing all dismiss the sheet and hand control to listeners stored in ShareGApplication.
 */
package co.quadano.sdk.stripe.UI;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.PostPaidPaymentOptionAdapter;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.stripe.Interface.StripeCardDefaultListener;
import co.quadano.sdk.stripe.pojo.CardDetails;
import co.quadano.sdk.stripe.utils.ThemeColorUtils;
import co.quadano.sdk.ui.fragments.AlertDialog;
import co.quadano.sdk.utils.UserInterface;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class PostPaidPaymentOptionFragment extends BottomSheetDialogFragment{
    /**
     * Kept in a field so its own confirm handler can dismiss it before the update request starts.
     */
    DialogFragment defaultCardCfmDialog;
    Button btnContinue;
    ImageView close_payment;
    RecyclerView recyclerView;
    PostPaidPaymentOptionAdapter adapter;

    // Default card
    AppCompatImageView masked_icon_view,masked_check_icon,masked_check_delete;
    TextView masked_card_info_view;
    RelativeLayout add_card;
    TextView card_name;

    /**
     * Created in onCreateView before the first onUIUpdate call, which passes it on to colour the
     * header card's icons.
     */
    ThemeColorUtils themeColorUtils;

    Context context;
    @Override
    public void onCreate(Bundle savedState) {
        // The style is set before super.onCreate so it is in place by the time onCreateDialog
        // builds the dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CoffeeDialog);
        super.onCreate(savedState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // The sheet's frame can only be found once the dialog is shown, so its size and state are
        // adjusted in the show listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                // Leaves a 200-pixel gap above the sheet's content.
                bottomSheet.setPadding(0, 200, 0, 0);

                BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                int height = Resources.getSystem().getDisplayMetrics().heightPixels;
                // The peek height is the full screen height in pixels, for example 1920 on a
                // 1080×1920 display. The collapsed position is therefore as tall as the screen,
                // and the sheet is also put straight into the expanded state.
                bottomSheetBehavior.setPeekHeight(height);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.post_paid_payment_option, null);
        context = getActivity();

        close_payment = (ImageView) view.findViewById(R.id.close_payment);
        recyclerView = (RecyclerView)view.findViewById(R.id.item_recycler_view);
        add_card = (RelativeLayout) view.findViewById(R.id.add_card);
        btnContinue = (Button)view.findViewById(R.id.btn_continue);

        // Default card
        masked_card_info_view = (TextView) view.findViewById(R.id.masked_card_info_view);
        card_name=(TextView) view.findViewById(R.id.card_name);
        masked_icon_view = (AppCompatImageView)view.findViewById(R.id.masked_icon_view);
        masked_check_delete = (AppCompatImageView)view.findViewById(R.id.masked_check_delete);
        masked_check_icon = (AppCompatImageView) view.findViewById(R.id.masked_check_icon);

        themeColorUtils = new ThemeColorUtils(getActivity());
        // The first draw uses the collection already stored in ShareGApplication; a null
        // collection dismisses the sheet at once.
        onUIUpdate(ShareGApplication.getPaymentMethodCollection());

        close_payment.setOnClickListener(view1 -> {
            dismiss();
        });

        // The sheet is dismissed before the card-added listener is called.
        add_card.setOnClickListener(v -> {
            dismiss();
            addNewCard();
        });

        btnContinue.setOnClickListener(v -> {
            continueProcess();
        });
        return view;
    }

    private void addNewCard() {
        try {

            // Calls onCardSaved with null rather than a card; nothing happens when no listener is
            // registered.
            if(ShareGApplication.getStripeCardAddedListener() != null)
                ShareGApplication.getStripeCardAddedListener().onCardSaved(null);

        }
        catch (Exception ex)
        {
           ex.printStackTrace();
        }
    }

    private void continueProcess() {
        try {
            dismiss();
            // Continue always reports true; without a registered listener the sheet just closes.
            if (ShareGApplication.getPostPaidContinueClickListener() != null) {
                ShareGApplication.getPostPaidContinueClickListener().onClickedContinue(true);
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Handed to the adapter. A card picked in the list is not made default straight away but goes
     * through the confirmation dialog first.
     */
    private StripeCardDefaultListener stripeCardDefaultListener=new StripeCardDefaultListener() {
        @Override
        public void onSetDefaultCardSource(CardDetails mPayments) {
            onShowAlertCardUpdate(mPayments);
        }
    };

    /**
     * A card marked default fills the header views, is stored back as the default id and enables
     * Continue; every other card goes into the adapter list. Example: cards A, B (default), C give
     * header B and list [A, C]. If more than one card is marked default, the last one ends up in
     * the header.
     */
    private void onUIUpdate(ArrayList<CardDetails> paymentMethod)
    {
        try
        {
            if (paymentMethod != null) {
                ArrayList<CardDetails> list = new ArrayList<>();
                try {
                    for (int i = 0; i < paymentMethod.size(); i++) {
                        CardDetails card = paymentMethod.get(i);
                        if(card.getDefaultCard()) {
                            try {
                                ShareGApplication.setPaymentMethodCollection(paymentMethod, card.getCardStripeID());
                                UserInterface.updateColorBrandIconManage(getActivity(), themeColorUtils, masked_icon_view, masked_card_info_view, masked_check_icon, masked_check_delete, UserInterface.getBrand(card.getCardBrand()), card.getCardLast4(), card.getCardBrand(), true);
                                card_name.setText(card.getName());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            btnContinue.setEnabled(true);
                            btnContinue.setClickable(true);
                        }
                        else
                        {
                            list.add(card);
                        }
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                // A new layout manager and adapter are set on every call, replacing the previous
                // list rather than updating it.
                LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(llm);
                // When the loop found a default card, the default id read here is the one it just
                // stored.
                adapter = new PostPaidPaymentOptionAdapter(getActivity(),list,ShareGApplication.getDefaultCardId(),stripeCardDefaultListener);
                recyclerView.setAdapter(adapter);
            }
            else
            {
                dismiss();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void onShowAlertCardUpdate(CardDetails paymentMethod)
    {
        // The confirm click dismisses the dialog before sending the update.
        defaultCardCfmDialog = AlertDialog.getInstance(getActivity().getResources().getString(R.string.confirmation), "Are you sure want to update Default Card", "", "", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultCardCfmDialog.dismiss();
                UpdateDefaultCardFromeStripe(paymentMethod);
            }
        });
        defaultCardCfmDialog.show(getFragmentManager(),null);
    }

    private void UpdateDefaultCardFromeStripe(CardDetails paymentMethod)
    {
        // Returns when the fragment is no longer attached, since the request needs the activity as
        // its context.
        if(getActivity() == null)
            return;

        // The body is an empty JSON object; the card to make default is carried only in the
        // request path built below.
        JSONObject postData = new JSONObject();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postData.toString());

        NetworkTask task = new NetworkTask(getActivity(),requestBody,true, 2);
        // The activity is checked again inside the callback because the fragment may have been
        // detached while the request ran.
        task.setCallbackListener((response,error) -> {
            UserInterface.hideProgress(getActivity());
            try {

                if(getActivity() == null)
                    return;

                if (response != null && error == null) {
                    // On success the cards are fetched again so the header and list show the new
                    // default.
                    GetCustomerDetails();
                }
                else {
                    // Codes 401 and 402 close the sheet. Any other error shows a snackbar whose
                    // Retry sends the same request for the same card.
                    if (error.getResponseCode()!=401 && error.getResponseCode()!=402) {
                        UserInterface.showSnack(error.getResponseMessage(), true, getView(), "Retry", view->{
                            UpdateDefaultCardFromeStripe(paymentMethod);
                        });
                    }
                    else
                        dismiss();
                }
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        });
        // Uses the thread pool executor, so this request does not wait behind other AsyncTasks on
        // the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "me/cards/" + paymentMethod.getCardStripeID());
    }

    private void GetCustomerDetails()
    {
        if(getActivity() == null)
            return;

        // Fetches the current card list and parses it with Gson into an array of CardDetails.
        NetworkTask task = new NetworkTask(getActivity(),true,1);
        task.setCallbackListener((response,error) -> {
            UserInterface.hideProgress(getActivity());
            try {

                if(getActivity() == null)
                    return;

                if (response != null && error == null) {
                    Gson gson = new Gson();
                    CardDetails[] paymentMethods = gson.fromJson(response, CardDetails[].class);
                    if (paymentMethods.length>0) {
                        for (CardDetails card : paymentMethods) {
                            // The whole array is stored with this card's id as the default. If no
                            // card is marked default, the stored collection is left as it was.
                            if (card.getDefaultCard()) {
                                ShareGApplication.setPaymentMethodCollection(new ArrayList<>(Arrays.asList(paymentMethods)), card.getCardStripeID());
                            }
                        }
                    }

                    // Redraws from the stored collection in every success case, so an empty array
                    // or one without a default redraws the previous cards.
                    onUIUpdate(ShareGApplication.getPaymentMethodCollection());
                }
                else
                {
                    // Same handling as the update request: 401 or 402 dismisses, and any other
                    // code offers a Retry that fetches again.
                    if (error.getResponseCode()!=401 && error.getResponseCode()!=402) {
                        UserInterface.showSnack(error.getResponseMessage(), true, getView(), "Retry", view->{
                            GetCustomerDetails();
                        });
                    }
                    else
                        dismiss();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "payment/getCards");
    }

}
