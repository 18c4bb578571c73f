/*
 * Shows a bottom sheet for paying for the chosen purchase pack with a cryptocurrency, and returns
 * the result to the app's crypto pay listener. onCreateView reads the pack from ShareGApplication,
 * fills in the header and calls load, which fetches the coin options. The first three coins are
 * shown at once and the rest are held back until "more currencies" is tapped; loadService then
 * builds the adapter on the UI thread. The adapter works out each coin's price and stores totals
 * on the selected coin, which onCreateTransaction later posts to the server. The adapter field
 * exists only after a successful load, so the pay and more-currencies handlers depend on that
 * callback having run.
 */
package co.quadano.sdk.crypto.UI;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.network.CallBackListener;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.CreditModel;
import co.quadano.sdk.pojo.InAppPurchasePackItems;
import co.quadano.sdk.pojo.PaymentAddress;
import co.quadano.sdk.utils.LinearLayoutManagerWithSmoothScroller;
import co.quadano.sdk.utils.ServerError;
import co.quadano.sdk.utils.UserInterface;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.segment.analytics.Properties;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sheet's state lives in fields: views bound in onCreateView, the two coin lists filled by
 * load's callback, and the adapter built by loadService.
 */
public class CryptoPaymentBottomSheet extends BottomSheetDialogFragment {

    /**
     * Set only from ShareGApplication in onCreateView; loadService and onCreateTransaction both
     * read it without a null check.
     */
    InAppPurchasePackItems purchasePackItems;
    TextView packName;
    TextView packAmount;
    ImageView close_payment;
    RecyclerView recyclerView;
    RelativeLayout more_currencies;
    ProgressBar loader;
    /**
     * Holds response indices 0 to 2. It is passed by reference as the adapter's backing list, so
     * addMoreItems appends the hidden coins into this same list.
     */
    ArrayList<CreditModel> firstListCoins = new ArrayList<CreditModel>();
    ArrayList<CreditModel> secondaryListCoins = new ArrayList<CreditModel>();
    /**
     * The activity captured in onCreateView; the inner adapter also uses this field, because its
     * constructor ignores its own context argument.
     */
    Context context;
    ItemHeaderAdapter adapter;
    Button pay_now;
    TextView pack_des;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is set before super.onCreate so it is already in place when the dialog is
        // created.
        setStyle(STYLE_NORMAL, R.style.CoffeeDialog);
        super.onCreate(savedInstanceState);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // In order to get the sheet we need to cast our dialog into bottom sheet dialog
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                // This is the bottom sheet in the view hierarchy
                // we get it by the id from Material design library
                FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                // now we set a top padding of 200px to the bottom sheet
                bottomSheet.setPadding(0, 200, 0, 0);
                // In order to get the behavior we need to get it from the bottom sheet
                // But since it is a view we need to get it by Bottom sheet behavior
                // Using its from(View v) function we can get the behavior object.
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                // Now we get the peek height from system resource
                int peekHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
                // and set the behavior with the peek height
                bottomSheetBehavior.setPeekHeight(peekHeight);
                // and set initial state to expanded (when the sheet is initially opened the user sees the sheet
                // fully expanded and then later they can make it collapse at their convenience)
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
        // Inflated with no parent, so the container argument goes unused and the layout root gets
        // no parent layout params.
        View sheetView = View.inflate(getContext(), R.layout.crypto_pay_sheet, null);
        context = getActivity();

        pack_des = sheetView.findViewById(R.id.pack_des);
        pay_now = sheetView.findViewById(R.id.exist_pay);
        packName = sheetView.findViewById(R.id.purchase_pack_name);
        packAmount = sheetView.findViewById(R.id.amount_value);
        close_payment = sheetView.findViewById(R.id.close_payment);
        recyclerView = sheetView.findViewById(R.id.item_recycler_view);
        more_currencies = sheetView.findViewById(R.id.more_currencies);
        loader = sheetView.findViewById(R.id.loader);


        //Load the Pack
        if (ShareGApplication.getSelectedPurchasePack() != null) {
            purchasePackItems = ShareGApplication.getSelectedPurchasePack();
        }

        if (purchasePackItems != null) {
            packName.setText(purchasePackItems.getName());
            // The amount string is shown with a "$" prefix; loadService later parses the same
            // string as a double to price the coins.
            packAmount.setText("$"+purchasePackItems.getAmount());
            pack_des.setText(purchasePackItems.getCredits() + " credits");
            // The description defaults to "N credits"; with bonus credits present, an LTE pack
            // shows its data message instead. Otherwise a bonus other than "0" gives, for example,
            // credits 100 and bonus "20" as "100 credits + 20 credits".
            if (purchasePackItems.getBonusCredits() != null) {
                if (purchasePackItems.getLTEPack()) {
                    pack_des.setText(purchasePackItems.getDataMessage() + " roaming data");
                }else {
                    if (!purchasePackItems.getBonusCredits().equals("0")) {
                        pack_des.setText(purchasePackItems.getCredits()+" credits"+" + "+purchasePackItems.getBonusCredits()+" credits");
                    }
                }
            }

        }else {
            // No pack was selected, so a failure event is sent to analytics before the sheet
            // closes; any exception while building it is only logged.
            try {
                //Analytics event
                Properties payProperty = new Properties();
                Properties pay_event = new Properties();
                pay_event.put("Build Type", "production");
                pay_event.put("Version", ShareGApplication.getVersion());
                pay_event.put("User_key", ShareGApplication.getUniqueID());
                pay_event.put("reason", "selected pack is null");
                payProperty.put("Event Properties", pay_event);
                payProperty.put("Event Description", "Failed Crypto Pay Purchase");
                payProperty.put("Screen Name", "Purchase Screen");
                UserInterface.addSegmentSceenProperties("Failed Crypto Pay Purchase", payProperty);


            } catch (Exception e) {
                e.printStackTrace();
            }

            // dismiss() does not return from this method, so the listeners below are still set and
            // the coin request is still started.
            dismiss();
        }


        //Load the Crypto coins From  the server

        load(false);




        close_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        more_currencies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is hidden after one tap because the held-back coins are appended only
                // once.
                more_currencies.setVisibility(View.GONE);
                adapter.addMoreItems(secondaryListCoins);
            }
        });



        pay_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onCreateTransaction();


            }
        });


        return sheetView;

    }

    /**
     * Sends the selected coin and pack to the server. The coin's total amount and payable amount
     * were stored by onAmountCalculation when that row was bound as selected. It returns silently
     * when no coin can be read.
     */
    private void onCreateTransaction() {
        JSONObject jsonObject = new JSONObject();
        CreditModel coinDatas = adapter.selectedCoinData();
        if (coinDatas == null) return;


        try {
            jsonObject.put("_from", coinDatas.getSymbol());
            jsonObject.put("amount", coinDatas.getTotalAmount());
            // The pack fields come from the same ShareGApplication pack that onCreateView loaded.
            jsonObject.put("credits", purchasePackItems.getCredits());
            jsonObject.put("planName", purchasePackItems.getHeader());
            jsonObject.put("planId", purchasePackItems.getIds());
            jsonObject.put("coinImageUrl", coinDatas.getImageUrl());
            jsonObject.put("usdAmount", coinDatas.getTotalPayableAmount());


        } catch (JSONException e) {
            e.printStackTrace();
        }


        // If a put above threw, the body still carries the fields added before the failure.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        UserInterface.showProgress("Processing...", getActivity());

        // The meanings of the boolean and the number are set by NetworkTask; this call also passes
        // the request body, which load's call does not.
        NetworkTask paymentPushService = new NetworkTask(getActivity(), body, false, 2);
        paymentPushService.setCallbackListener(new CallBackListener() {
            @Override
            public void callback(String responseData, ServerError error) {
                // The callback can arrive after the fragment has left its activity; returning
                // early keeps the UI and the progress dialog from being touched then.
                if (getActivity() == null) {
                    return;
                }
                UserInterface.hideProgress(getActivity());
                if (responseData != null && error == null) {
                    try {
                        // If parsing throws, dismiss and the listener call are skipped, so the
                        // sheet stays open with the progress dialog hidden.
                        PaymentAddress paymentAddress = new Gson().fromJson(responseData, PaymentAddress.class);
                        dismiss();
                        if (ShareGApplication.getCryptoPayListener() != null) {
                            ShareGApplication.getCryptoPayListener().onAddressGenerated(paymentAddress, null, coinDatas);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
                    dismiss();
                    ShareGApplication.getCryptoPayListener().onAddressGenerated(null, "Your session has been expired", null);

                } else {
                    dismiss();
                    ShareGApplication.getCryptoPayListener().onAddressGenerated(null, error.getResponseMessage(), null);
                }
            }
        });
        // Runs on the thread-pool executor rather than AsyncTask's default serial one, so it
        // doesn't queue behind other tasks started with execute().
        paymentPushService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "cryptoCreditPlan/createTransaction");


    }

    /**
     * Fetches the coin options. On success the coins are split into the two lists and shown; an
     * empty array closes the sheet without notifying the listener, and errors close it with a
     * message, as in onCreateTransaction.
     */
    private void load(Boolean remoteLoad) {
        NetworkTask networkTask = new NetworkTask(getActivity(), remoteLoad, 1);
        networkTask.setCallbackListener(new CallBackListener() {
            @Override
            public void callback(String responseData, ServerError error) {
                if (getActivity() == null) {
                    return;
                }
                if (responseData != null && error == null) {
                    try {
                        //Load the crypto coins
                        CreditModel[] response = new Gson().fromJson(responseData, CreditModel[].class);


                        // For example, 5 coins put indices 0, 1 and 2 in firstListCoins and 3 and
                        // 4 in secondaryListCoins, showing the more-currencies button; with 3 or
                        // fewer, the button stays as the layout set it.
                        if (response.length > 0) {
                            for (int i = 0; i < response.length; i++) {
                                if (i<=2){
                                    firstListCoins.add(response[i]);
                                }else {
                                    secondaryListCoins.add(response[i]);
                                    more_currencies.setVisibility(View.VISIBLE);
                                }
                            }
                            loadService(firstListCoins);
                        } else {
                            dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
                    dismiss();
                    ShareGApplication.getCryptoPayListener().onAddressGenerated(null, "Your session has been expired", null);

                } else {
                    dismiss();
                    ShareGApplication.getCryptoPayListener().onAddressGenerated(null, error.getResponseMessage(), null);
                }
            }
        });
        // Uses AsyncTask's default serial executor.
        networkTask.execute("cryptoCurrencyOptions");

    }

    /**
     * Posts to the UI thread because the callback's thread is up to NetworkTask; runOnUiThread
     * runs at once if already on it. A failure, such as a pack amount that doesn't parse, is
     * logged and leaves the loader visible.
     */
    private void loadService(ArrayList<CreditModel> respData) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    loader.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Starts with position 0 selected, so the first bind of row 0 stores its
                    // totals and enables the pay button.
                    adapter = new ItemHeaderAdapter(context, 0, respData, Double.parseDouble(purchasePackItems.getAmount()));
                    recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(context));
                    recyclerView.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Lists the coins and tracks one selected row. Binding the selected row saves its computed
     * amounts on its model and updates the outer pay button, which ties the pay flow to the
     * adapter's bind order.
     */
    public class ItemHeaderAdapter extends RecyclerView.Adapter<ItemHeaderAdapter.MyViewHolder> {
        private ArrayList<CreditModel> itemsHeaderList;
        /**
         * The pack price in dollars, parsed from the pack's amount string.
         */
        Double packValue = 0.00;
        public int selectedPos = 0;

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView headerName;
            public TextView amount;
            public ImageView imgType;
            public TextView coin_type;

            public MyViewHolder(View view) {
                super(view);
                headerName = view.findViewById(R.id.name);
                amount = view.findViewById(R.id.amount);
                imgType = view.findViewById(R.id.img_type);
                coin_type = view.findViewById(R.id.coin_type);

            }
        }

        public ItemHeaderAdapter(Context context, int selectedPos, ArrayList<CreditModel> itemsHeaderList, Double value) {
            this.itemsHeaderList = itemsHeaderList;
            this.packValue = value;
            this.selectedPos = selectedPos;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.credit_type_row, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            final CreditModel model = itemsHeaderList.get(position);
            holder.headerName.setText(model.getName());
            // Each bitmap is also saved on the coin's model so it travels with the CreditModel
            // passed to the listener.
            Picasso.with(context)
                    .load(model.getImageUrl()).placeholder(R.drawable.no_img)
                    .error(R.drawable.no_img)
                    .into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            holder.imgType.setImageBitmap(bitmap);
                            // Uses the position captured at bind time, not the holder's current
                            // position.
                            itemsHeaderList.get(position).setCoinBitmap(bitmap);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            holder.imgType.setImageDrawable(errorDrawable);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            holder.imgType.setImageDrawable(placeHolderDrawable);
                        }
                    });


            // The selected row gets the green border and has its totals saved; other rows only
            // show their amounts.
            if (selectedPos == position) {
                holder.itemView.setBackground(context.getDrawable(R.drawable.green_border_bg));
                holder.headerName.setTextColor(context.getColor(R.color.dark_gray));
                holder.amount.setTextColor(context.getColor(R.color.dark_gray));
                holder.coin_type.setTextColor(context.getColor(R.color.dark_gray));
                onAmountCalculation(holder, model, true, position);
            } else {
                holder.itemView.setBackground(context.getDrawable(R.drawable.gray_border_bg));
                holder.headerName.setTextColor(context.getColor(R.color.blue_gray));
                holder.amount.setTextColor(context.getColor(R.color.blue_gray));
                holder.coin_type.setTextColor(context.getColor(R.color.blue_gray));
                onAmountCalculation(holder, model, false, position);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebinding every row clears the old highlight and recomputes the new row's
                    // totals and the pay label.
                    selectedPos = position;
                    notifyDataSetChanged();
                }
            });


        }

        private void addMoreItems(ArrayList<CreditModel> moreCoins) {
            // Appends into the shared list passed to the constructor, which is the outer
            // firstListCoins.
            itemsHeaderList.addAll(moreCoins);
            this.notifyDataSetChanged();
        }

        /**
         * An index out of range, as with an empty list, throws and is caught, giving null so
         * onCreateTransaction returns early.
         */
        private CreditModel selectedCoinData() {
            try {
                return itemsHeaderList.get(selectedPos);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        public int getItemCount() {
            return itemsHeaderList.size();
        }

        /**
         * Works out a coin's price: payable = packValue + per / 100, then payValue = payable /
         * fiatCurrency. For example, a pack of 10.00 with per 50 gives 10.50, and with
         * fiatCurrency 2100 gives 0.005, shown as "0.0050". Any exception, such as a null field,
         * is logged and leaves the row's text unset.
         */
        private void onAmountCalculation(MyViewHolder holder, CreditModel model, Boolean isSelected, int position) {
            try {

                Double payableAmount = packValue + (model.getPer() / 100.0);
                Double payValue = payableAmount / model.getFiatCurrency();
                // String.format uses the default locale, so the decimal separator can differ
                // between devices.
                String amountFormat = String.format("%.4f", payValue);

                holder.amount.setText(amountFormat);
                holder.coin_type.setText(model.getSymbol());
                if (isSelected) {
                    // Only the selected row keeps these values; onCreateTransaction sends them as
                    // amount and usdAmount.
                    itemsHeaderList.get(position).setTotalAmount(payValue);
                    itemsHeaderList.get(position).setTotalPayableAmount(payableAmount);
                    // The pay button takes the selected coin's formatted amount and symbol, for
                    // example "Pay 0.0050 BTC".
                    pay_now.setEnabled(true);
                    pay_now.setClickable(true);
                    pay_now.setText("Pay "+amountFormat+" " + model.getSymbol());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
}
