package co.quadano.sdk.presenters;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.NotificationData;
import co.quadano.sdk.views.NotificationDataView;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.alexbykov.nopaginate.callback.OnLoadMoreListener;

/**
 * Loads the user's notifications ten a page (POST me/notifications with page and limit; the reply
 * holds count and notifications) and hands each page to the view. An empty first page shows the
 * no-data layout.
 */
public class NotificationViewPresenter implements OnLoadMoreListener {

    private final NotificationDataView view;
    private final Context context;
    private final RecyclerView mRecyclerView;
    private final LinearLayout noDataLay;
    /**
     * Starts at 1 so the first onLoadMore loads page 1, since nextPage 1 is not above totalPage 1.
     */
    private int totalPage = 1;
    private int nextPage = 1;

    public NotificationViewPresenter(NotificationDataView view, Context context, RecyclerView mRecyclerView, LinearLayout noDataLay) {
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
            // The limit of 10 must match the 10 in totalPage's (count + 9) / 10.
            obj.put("limit", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), obj.toString());
        NetworkTask networkTask = new NetworkTask(context, body, false, NetworkTask.POST);
        networkTask.setCallbackListener((result, error) -> {
            // A null context drops the reply without touching any view.
            if (context == null) {
                return;
            }
            if (result != null && error == null) {
                try {
                    JSONObject page = new JSONObject(result);
                    int count = page.optInt("count");
                    // Only the first page sets visibility and totalPage, so later pages follow the
                    // count from page 1.
                    if (nextPage == 1) {
                        boolean empty = count == 0;
                        noDataLay.setVisibility(empty ? View.VISIBLE : View.GONE);
                        mRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
                        // This rounds up: count 25 gives 3 pages, count 10 gives 1, and count 0
                        // gives 0.
                        totalPage = (count + 9) / 10;
                    }
                    // nextPage moves on before the rows are read, so a parse failure below still
                    // counts this page as loaded.
                    nextPage++;
                    ArrayList<NotificationData> list = new ArrayList<>();
                    JSONArray rows = page.optJSONArray("notifications");
                    for (int i = 0; rows != null && i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        // Missing fields read as empty text or false, so a partial row is still
                        // listed.
                        list.add(new NotificationData(row.optString("push_id"), row.optString("time"),
                                row.optString("channel"), row.optString("data"), row.optBoolean("isRead")));
                    }
                    view.addItems(list);
                    view.showPaginateLoading(false);
                    // With count 25, after page 3 nextPage is 4, which is above 3. With count 0,
                    // totalPage 0 ends the list after the first call.
                    if (totalPage < nextPage) {
                        view.setPaginateNoMoreData(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null result or any error shows the retry state. nextPage is unchanged, so a
                // retry loads the same page.
                view.showPaginateLoading(false);
                view.showPaginateError(true);
            }
        });
        networkTask.execute("me/notifications");
    }

    @Override
    public void onLoadMore() {
        // This is the same end test as after each page, so a call past the last page sends no
        // request.
        if (totalPage < nextPage) {
            view.setPaginateNoMoreData(true);
        } else {
            load();
        }
    }
}
