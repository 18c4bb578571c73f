package co.quadano.sdk.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.pojo.NotificationData;
import co.quadano.sdk.presenters.NotificationViewPresenter;
import co.quadano.sdk.utils.UserInterface;
import co.quadano.sdk.views.NotificationDataView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ru.alexbykov.nopaginate.callback.OnRepeatListener;
import ru.alexbykov.nopaginate.item.ErrorItem;
import ru.alexbykov.nopaginate.paginate.NoPaginate;

/**
 * Fragment that shows notifications in a paged list. The presenter feeds it pages through the
 * NotificationDataView callbacks and drives the loading, error and end-of-data footers of
 * NoPaginate.
 */
public class NotificationListFragment extends Fragment implements NotificationDataView {

    RecyclerView mRecyclerView;
    NotificationAdapter notificationAdapter;
    ImageView iv_back;
    private NoPaginate noPaginate;
    private LinearLayout no_data_lay;
    private NotificationViewPresenter notificationViewPresenter;
    View snack_view;
    Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.notification_list, container, false);
        activity = getActivity();
        snack_view = view;
        iv_back = view.findViewById(R.id.iv_back);
        no_data_lay = view.findViewById(R.id.no_data_lay);
        mRecyclerView = view.findViewById(R.id.item_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        this.notificationAdapter = new NotificationAdapter(getActivity());
        mRecyclerView.setAdapter(notificationAdapter);

        // The presenter is built before setupPagination, because the presenter itself is passed in
        // as the load-more listener; building it later would register a null listener.
        this.notificationViewPresenter = new NotificationViewPresenter(this, this.getActivity(), mRecyclerView, no_data_lay);
         setupPagination();

        iv_back.setOnClickListener(v -> {
            getActivity().onBackPressed();
        });

        return view;
    }

    private void setupPagination() {
        // No pagination is attached when the fragment is detached, so noPaginate stays null and
        // the show/set callbacks and onDestroy would throw.
        if (getActivity() == null) return;

        noPaginate = NoPaginate.with(mRecyclerView)
                .setOnLoadMoreListener(this.notificationViewPresenter)
                .setLoadingTriggerThreshold(3)
                .setCustomErrorItem(new ErrorItem() {
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pagination_error, parent, false);
                        return new RecyclerView.ViewHolder(view) {
                        };
                    }

                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, OnRepeatListener onRepeatListener) {
                        final Button button = holder.itemView.findViewById(R.id.btnRepeat);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The repeat listener comes from NoPaginate and is null-checked
                                // before use, so a tap with no listener does nothing.
                                if (onRepeatListener != null) {
                                    onRepeatListener.onClickRepeat();
                                }
                            }
                        });
                    }
                }).build();
    }

    /****************************
     * Notification list
     ***********************/
    public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {
        /**
         * Rows are only appended here, never removed or replaced, so a refresh that repeats a page
         * shows duplicate rows.
         */
        private List<NotificationData> itemsHeaderList = new ArrayList<>();

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView date, notificationreadMsg, notificationUnreadMsg, days;
            public LinearLayout notification_list_row;

            public MyViewHolder(View view) {
                super(view);
                date = (TextView) view.findViewById(R.id.date);
                notificationreadMsg = (TextView) view.findViewById(R.id.read_msg);
                notificationUnreadMsg = (TextView) view.findViewById(R.id.unread_msg);
                days = (TextView) view.findViewById(R.id.differ_time);
                notification_list_row = view.findViewById(R.id.layout_fg1);

            }

        }


        public NotificationAdapter(Context context) {
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notification_view_item, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            NotificationData notification = itemsHeaderList.get(position);
            String formatteddate = UserInterface.parseDateWithYear(notification.getTime());
            holder.date.setText(formatteddate);
            // getTime returns an empty string when parsing fails, so the row then reads " ago".
            String time = (getTime(notification.getTime())) + " ago";
            holder.days.setText(time);
            holder.notificationreadMsg.setText(notification.getData());
            // Both message views get the same text; the layout decides which one is seen.
            holder.notificationUnreadMsg.setText(notification.getData());

            // Only the background colour differs between read and unread rows.
            if (notification.isRead) {
                holder.notification_list_row.setBackgroundColor(
                        getResources().getColor(R.color.read, null));

            } else {
                holder.notification_list_row.setBackgroundColor(
                        getResources().getColor(R.color.unread, null));

            }
        }

        @Override
        public int getItemCount() {
            return itemsHeaderList.size();
        }

        public void addItems(List<NotificationData> list) {
            itemsHeaderList.addAll(list);
            // Every page redraws the whole list instead of only the inserted range.
            notifyDataSetChanged();
        }
    }

    @Override
    public void addItems(List<NotificationData> data) {
        notificationAdapter.addItems(data);
    }

    @Override
    public void showPaginateLoading(boolean isLoading) {
        noPaginate.showLoading(isLoading);
    }

    @Override
    public void showPaginateError(boolean show) {
        noPaginate.showError(show);
    }

    @Override
    public void setPaginateNoMoreData(boolean noMoreItems) {
        noPaginate.setNoMoreItems(noMoreItems);
    }

    @Override
    public void onDestroy() {
        // Unbinding releases the pagination hooks on the RecyclerView. This throws if
        // setupPagination returned early and left noPaginate null.
        noPaginate.unbind();
        super.onDestroy();
    }

    /**
     * Parses an ISO-8601 UTC stamp with milliseconds and a literal 'Z', such as
     * "2020-01-02T03:04:05.678Z", and formats the elapsed time. Input in any other shape, such as
     * a stamp without milliseconds, returns an empty string.
     */
    private String getTime(String utcDate) {
        // SimpleDateFormat is not thread-safe, so a new instance is made on every call.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        // Get the UTC time from that
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            Date date = df.parse(utcDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // Get the time in local time
            calendar.setTimeZone(TimeZone.getDefault());
            utcDate = UserInterface.convertToHumanReadable(calendar.getTimeInMillis());

        } catch (ParseException e) {
            utcDate = "";
            e.printStackTrace();
        }
        return utcDate;
    }

}
