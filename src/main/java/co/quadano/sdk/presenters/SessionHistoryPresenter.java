package co.quadano.sdk.presenters;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.HistoryHeaderDate;
import co.quadano.sdk.pojo.HistoryResponse;
import co.quadano.sdk.pojo.SessionResponseData;
import co.quadano.sdk.utils.GsonUtils;
import co.quadano.sdk.utils.HistoryListItems;
import co.quadano.sdk.utils.UserInterface;
import co.quadano.sdk.views.SessionHistoryView;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.alexbykov.nopaginate.callback.OnLoadMoreListener;

/**
 * Loads the session history ten sessions a page (POST me/sessionHistory with page and limit) and
 * hands the view each page with a date header before the first session of each day. An empty first
 * page shows the no-data layout; a 401 or 402 ends the session.
 */
public class SessionHistoryPresenter implements OnLoadMoreListener {

    private final SessionHistoryView view;
    private final Context context;
    private final RecyclerView mRecyclerView;
    private final LinearLayout noDataLay;
    /**
     * Starts at 1 so the first onLoadMore always loads page 1.
     */
    private int totalPage = 1;
    private int nextPage = 1;
    /**
     * Kept across pages, so a day split over two pages gets only one header.
     */
    private String lastDisplayDate = "";

    public SessionHistoryPresenter(SessionHistoryView view, Context context, RecyclerView mRecyclerView, LinearLayout noDataLay) {
        this.view = view;
        this.context = context;
        this.mRecyclerView = mRecyclerView;
        this.noDataLay = noDataLay;
    }

    private void load() {
        view.showPaginateError(false);
        view.showPaginateLoading(true);
        JSONObject obj = new JSONObject();
        try {
            obj.put("page", nextPage);
            obj.put("limit", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), obj.toString());
        NetworkTask networkTask = new NetworkTask(context, body, false, NetworkTask.POST);
        networkTask.setCallbackListener((result, error) -> {
            if (context == null) {
                return;
            }
            if (result != null && error == null) {
                try {
                    // Any failure here or below, including missing data, is caught and only
                    // logged.
                    SessionResponseData datas = GsonUtils.getInstance().fromJson(result, SessionResponseData.class);
                    if (nextPage == 1) {
                        // An empty history stops pagination at once and shows the no-data layout.
                        if (datas.getCount() == 0) {
                            view.setPaginateNoMoreData(true);
                            noDataLay.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        } else {
                            noDataLay.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            // This rounds up: count 25 gives 3 pages. A single page ends
                            // pagination right away.
                            totalPage = (datas.getCount() + 9) / 10;
                            if (totalPage == 1) {
                                view.setPaginateNoMoreData(true);
                            }
                        }
                    }
                    // nextPage moves on before the sessions are read, so a failure below still
                    // counts this page as loaded.
                    nextPage++;
                    ArrayList<HistoryListItems> list = new ArrayList<>();
                    if (datas.getSessionHistory() != null) {
                        for (HistoryResponse session : datas.getSessionHistory()) {
                            // parseTime gives the day key. The header shows the parseDateWithYear
                            // text and keeps the raw time.
                            String day = UserInterface.parseTime(session.getChargeDateTime());
                            if (!day.equals(lastDisplayDate)) {
                                lastDisplayDate = day;
                                list.add(new HistoryHeaderDate(UserInterface.parseDateWithYear(session.getChargeDateTime()), session.getChargeDateTime()));
                                // Marks the first session under each new header.
                                session.setFirstPos(true);
                            }
                            list.add(session);
                        }
                    }
                    view.addItems(list);
                    view.showPaginateLoading(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (error != null && (error.getResponseCode() == 401 || error.getResponseCode() == 402)) {
                view.sessionExpired();
            } else if (error != null) {
                view.showPaginateLoading(false);
                view.showPaginateError(true);
                view.setErrorMsg(error.getResponseMessage());
            }
        });
        networkTask.execute("me/sessionHistory");
    }

    @Override
    public void onLoadMore() {
        // Past the last page no request is sent.
        if (totalPage < nextPage) {
            view.setPaginateNoMoreData(true);
        } else {
            load();
        }
    }
}
