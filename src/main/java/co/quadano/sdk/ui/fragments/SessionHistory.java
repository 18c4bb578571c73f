/*
 * Shows the user's past sessions as a paged list and opens a receipt dialog for an entry the
 * adapter reports. onCreateView builds the list, its adapter and a SessionHistoryPresenter, then
 * wires NoPaginate so that scrolling near the end asks the presenter for more. The presenter
 * answers through the SessionHistoryView methods at the bottom: addItems, the loading, error and
 * no-more-data switches, setErrorMsg and sessionExpired. The pagination rows store their shimmer
 * and error text views in fields so those callbacks can update rows already on screen.
 */
package co.quadano.sdk.ui.fragments;

import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.SessionHistoryPaginationAdapter;
import co.quadano.sdk.adapters.SessionReceiptAdapter;
import co.quadano.sdk.pojo.HistoryResponse;
import co.quadano.sdk.presenters.SessionHistoryPresenter;
import co.quadano.sdk.utils.HistoryListItems;
import co.quadano.sdk.utils.LinearLayoutManagerWithSmoothScroller;
import co.quadano.sdk.utils.SessionReceiptListener;
import co.quadano.sdk.utils.UserInterface;
import co.quadano.sdk.views.SessionHistoryView;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import ru.alexbykov.nopaginate.callback.OnRepeatListener;
import ru.alexbykov.nopaginate.item.ErrorItem;
import ru.alexbykov.nopaginate.item.LoadingItem;
import ru.alexbykov.nopaginate.paginate.NoPaginate;

public class SessionHistory extends Fragment implements SessionHistoryView {
    private final String TAG = "ShareG History";
    /**
     * Built in setupPagination during onCreateView and unbound in onDestroy, so every view
     * callback that touches it assumes the view was created first.
     */
    private NoPaginate noPaginate;
    private RecyclerView mRecyclerView;
    /**
     * Set each time an error row is bound, so it points at the most recent one; it stays null
     * until an error row has been shown, which is why setErrorMsg checks it.
     */
    private TextView errorTextMsg;
    private SessionHistoryPresenter sessionHistoryPresenter;
    private HashMap<String, Boolean> feedBack;
    /**
     * Holds the shimmer of the most recently created loading row only, and is null until a loading
     * row has been created.
     */
    private ShimmerFrameLayout mShimmerViewContainer;
    private Button get_connected;
    private LinearLayout no_data_lay;

    Boolean isNeedRating = false;
    public SessionHistoryPaginationAdapter historyAdapter;
    /**
     * Default text for the error row until the presenter supplies its own message through
     * setErrorMsg.
     */
    private String errorMsg="Please check your connection and try later";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.shareg_history, container, false);

        no_data_lay=(LinearLayout)rootView.findViewById(R.id.no_data_lay);
        get_connected=(Button)rootView.findViewById(R.id.get_connected);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(linearLayoutManager);
        historyAdapter = new SessionHistoryPaginationAdapter(getActivity(), sessionReceiptListener);
        mRecyclerView.setAdapter(historyAdapter);
        // The presenter must exist before setupPagination runs, because it is passed there as the
        // load-more listener; swapping these two lines would hand NoPaginate a null listener.
        sessionHistoryPresenter=new SessionHistoryPresenter(this,getActivity(),mRecyclerView,no_data_lay);
        setupPagination();
        get_connected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this screen first, then selects page index 3 of the view pager reached
                // through UI.Singleton.
                getActivity().onBackPressed();
                UI.Singleton.mInstance.mViewPager.setCurrentItem(3);

            }
        });
        return rootView;
    }

    /**
     * Builds a map of the five feedback tags, all unselected; selectValue flips entries and
     * feedbackValue reads them back.
     */
    private HashMap<String, Boolean> addFeedBack(){
        HashMap<String, Boolean> feedBackLogic = new HashMap<>();
        feedBackLogic.put("fast", false);
        feedBackLogic.put("quiet", false);
        feedBackLogic.put("noisy", false);
        feedBackLogic.put("reliable", false);
        feedBackLogic.put("slow", false);
        return feedBackLogic;
    }

    /**
     * Joins the keys whose value is true with commas and no trailing separator, e.g. fast and
     * reliable selected gives "fast,reliable" or "reliable,fast"; HashMap iteration order is not
     * fixed, so the order of names can vary, and none selected gives "".
     */
    private String feedbackValue(){
        String value = "";
        Iterator iterator = feedBack.keySet().iterator();
        while (iterator.hasNext()){
            String k = (String) iterator.next();
            if (feedBack.get(k).equals(true)){
                if (!value.equals("")){
                    value += ","+k;
                }else {
                    value+=k;
                }
            }
        }
        return value;
    }




    /**
     * Toggles one feedback tag: aBoolean is its current state, so a selected tag gets the plain
     * style and is stored as false, and an unselected one gets the highlighted style and is stored
     * as true.
     */
    private void selectValue(TextView textView, Boolean aBoolean, String abValue) {
        if (aBoolean) {
            textView.setTextColor(getResources().getColor(R.color.bootomsheet_header ,null));
            textView.setBackground(getResources().getDrawable(R.drawable.deselecter_white, null));
            feedBack.put(abValue, false);
        }else {
            textView.setTextColor(getResources().getColor(R.color.white, null));
            textView.setBackground(getResources().getDrawable(R.drawable.ratting_feedback_selector, null));
            feedBack.put(abValue, true);
        }
    }

    /**
     * Passed to the adapter so a tapped history row can open its receipt here.
     */
    SessionReceiptListener sessionReceiptListener=new SessionReceiptListener() {
        @Override
        public void onLoadReceipt(HistoryResponse historyResponse) {
            showSessionReceipt(historyResponse);
        }
    };

    /**
     * Fills a non-cancelable dialog from one history entry; the outer try means any failure while
     * building it just logs and shows nothing.
     */
    private void showSessionReceipt(HistoryResponse historyResponse){
        try {
            Dialog sessionReceipt = new Dialog(getActivity(), R.style.CustomDialog);
            sessionReceipt.setContentView(R.layout.session_receipt);
            ColorDrawable dialogColor = new ColorDrawable(Color.TRANSPARENT);
            sessionReceipt.getWindow().setBackgroundDrawable(dialogColor);
            // Not cancelable, so the Done button is the only way the dialog closes.
            sessionReceipt.setCancelable(false);
            isNeedRating = false;
            DecimalFormat formatter=new DecimalFormat("#.##");
            TextView wifi_ssid=(TextView)sessionReceipt.findViewById(R.id.wifi_ssid);
            TextView data_usage=(TextView)sessionReceipt.findViewById(R.id.data_usage);
            TextView time_usage=(TextView)sessionReceipt.findViewById(R.id.time_usage);
            TextView credits_usage=(TextView)sessionReceipt.findViewById(R.id.credits_usage);
            LinearLayout session_ratting_tot_credits=(LinearLayout)sessionReceipt.findViewById(R.id.session_ratting_tot_credits);
            TextView date_txt=(TextView)sessionReceipt.findViewById(R.id.date_txt);
            TextView days_txt=(TextView)sessionReceipt.findViewById(R.id.days_txt);
            Button done_btn=(Button)sessionReceipt.findViewById(R.id.done_btn);
            LinearLayout multiple_ratting=(LinearLayout)sessionReceipt.findViewById(R.id.multiple_ratting);
            LinearLayout single_ratting=(LinearLayout)sessionReceipt.findViewById(R.id.single_ratting);

            RecyclerView ratting_list_view= (RecyclerView)sessionReceipt.findViewById(R.id.ratting_list_view);
            // Credits row starts hidden and appears only when the total is above zero; its own try
            // keeps a credits failure from blocking the rest of the receipt.
            session_ratting_tot_credits.setVisibility(View.GONE);
            try {
                if(historyResponse.getTotalCreditsUsed()>0) {
                    credits_usage.setText(UserInterface.roundWithComma(UserInterface.round(historyResponse.getTotalCreditsUsed(), 2)));
                    session_ratting_tot_credits.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // A failure anywhere in this block is logged and the dialog is still shown, with
            // whatever fields were filled before the failure.
            try {
                done_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sessionReceipt.dismiss();
                    }
                });

                date_txt.setText(UserInterface.parseDateWithYear(historyResponse.getStartedAt()));
                days_txt.setText(UserInterface.getTime(historyResponse.getStartedAt())+" ago");
                done_btn.setText("Close");
                wifi_ssid.setText("Total Session Usage");
                single_ratting.setVisibility(View.GONE);
                multiple_ratting.setVisibility(View.VISIBLE);
                ratting_list_view.setNestedScrollingEnabled(false);
                // The per-hotspot breakdown of this session is listed inside the dialog.
                SessionReceiptAdapter sessionReceiptAdapter = new SessionReceiptAdapter(historyResponse.getHotSpotBasedUpdates(), getActivity());
                DividerItemDecoration dividerItemDecoration =new DividerItemDecoration(ratting_list_view.getContext(),DividerItemDecoration.VERTICAL);
                ratting_list_view.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL){
                    @Override
                    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                        // empty implementation == disable drawing the dividers
                    }
                });

                // Nested scrolling was turned off above so the inner list does not fight the
                // dialog's scrolling.
                ratting_list_view.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getActivity()));
                ratting_list_view.setAdapter(sessionReceiptAdapter);
                // Bytes to megabytes with 1024*1024: 5,242,880 bytes gives 5.0, shown as "5MB"
                // since "#.##" drops trailing zeros.
                double usage= (historyResponse.getTotalDataConsumed()/(1024*1024.0));
                // Above 1000 MB the value is shown in GB: 1,572,864,000 bytes is 1500 MB, and
                // 1500/1024 = 1.4648 is shown as "1.46GB".
                if(usage>1000){
                    data_usage.setText(formatter.format((usage/1024))+"GB");
                }
                else {

                    data_usage.setText(formatter.format(usage)+"MB");
                }
                time_usage.setText(""+historyResponse.getTimeConsumedFormatted());
            }catch (Exception e){
                e.printStackTrace();
            }
            sessionReceipt.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /****************Pagination**************************/

    private void setupPagination() {
        // A threshold of 3 asks the presenter for the next page when the list scrolls within three
        // items of its end.
        noPaginate = NoPaginate.with(mRecyclerView)
                .setOnLoadMoreListener(sessionHistoryPresenter)
                .setLoadingTriggerThreshold(3)
                .setCustomLoadingItem(new LoadingItem() {
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.placeholder_lv_pagination, parent, false);

                        // Kept in a field so showPaginateLoading can start or stop the shimmer of
                        // a row already created.
                        mShimmerViewContainer = (ShimmerFrameLayout) view.findViewById(R.id.shimmer_view_container);
                        mShimmerViewContainer.startShimmer();

                        return new RecyclerView.ViewHolder(view) {
                        };
                    }

                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    }
                })
                .setCustomErrorItem(new ErrorItem() {
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pagination_error, parent, false);
                        return new RecyclerView.ViewHolder(view) {
                        };
                    }

                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, OnRepeatListener onRepeatListener) {
                        Button btnRepeat = holder.itemView.findViewById(R.id.btnRepeat);
                        // Stored so a later setErrorMsg can change the text of the row on screen;
                        // errorMsg is used here so a newly bound row shows the latest message.
                        errorTextMsg = (TextView) holder.itemView.findViewById(R.id.error_msg);
                        errorTextMsg.setText(errorMsg);
                        btnRepeat.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry is passed on to NoPaginate's repeat listener, which asks
                                // for the same page again.
                                if (onRepeatListener != null) {
                                    onRepeatListener.onClickRepeat();
                                }
                            }
                        });

                    }
                })
                .build();
    }

    /****************Pagination**************************/


    @Override
    public void addItems(ArrayList<HistoryListItems> items) {
        // Called by the presenter with each loaded page; the rows are handed to the list adapter.
        historyAdapter.addItems(items);
    }

    @Override
    public void sessionExpired() {
        // On an expired session the main container is replaced with the Splash fragment, using the
        // fragment manager held by the application object.
        ShareGApplication shareGApplication=((ShareGApplication)getActivity().getApplication());
        FragmentManager fragmentManager = shareGApplication.getChildFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.shareg_main_container, Splash.getInstance(2)).commit();

    }

    @Override
    public void setErrorMsg(String msg) {
        // The message is stored before the null check so an error row bound later still gets it.
        this.errorMsg=msg;
        if (errorTextMsg!=null) {
            this.errorTextMsg.setText(msg);
        }
    }

    @Override
    public void showPaginateLoading(boolean status) {
        // NoPaginate toggles its loading row first; the shimmer is then started or stopped only if
        // a loading row has been created.
        noPaginate.showLoading(status);
        if (status) {
            if (mShimmerViewContainer != null) {
                mShimmerViewContainer.setVisibility(View.VISIBLE);
                mShimmerViewContainer.startShimmer();
            }
        }else{
            if (mShimmerViewContainer != null) {
                mShimmerViewContainer.stopShimmer();
                mShimmerViewContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showPaginateError(boolean status) {
        // Shows or hides NoPaginate's error row, whose text comes from errorMsg.
        noPaginate.showError(status);
    }

    @Override
    public void setPaginateNoMoreData(boolean status) {
        // True tells NoPaginate to stop calling the presenter for further pages.
        noPaginate.setNoMoreItems(status);
    }

    @Override
    public void onDestroy() {
        // Unbinds NoPaginate before the fragment is destroyed so it stops sending load-more calls
        // to the presenter.
        noPaginate.unbind();
        super.onDestroy();
    }

}
