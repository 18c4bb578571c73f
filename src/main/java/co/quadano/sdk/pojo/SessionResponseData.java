/*
 * Wraps a session history list and a count that Gson reads from the keys count and sessionHistory.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SessionResponseData {

    @SerializedName("count")
    private int count;
    /**
     * Null when the key is absent, since no initializer sets it.
     */
    @SerializedName("sessionHistory")
    private ArrayList<HistoryResponse> sessionHistory;

    public int getCount() {
        return count;
    }

    public ArrayList<HistoryResponse> getSessionHistory() {
        return sessionHistory;
    }
}
