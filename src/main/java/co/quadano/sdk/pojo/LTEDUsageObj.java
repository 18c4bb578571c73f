/*
 * Holds usage data read by Gson: a refresh date from refreshedDate, a message from message, and
 * LTEUsageData entries from activePlans. The entries default to an empty list when their key is
 * absent.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LTEDUsageObj {

    @SerializedName("refreshedDate")
    private String refreshDate;

    public String getRefreshDate() {
        return refreshDate;
    }

    public String getNoDataMessage() {
        return noDataMessage;
    }

    public ArrayList<LTEUsageData> getLteUsageData() {
        return lteUsageData;
    }

    @SerializedName("message")
    private String noDataMessage;

    @SerializedName("activePlans")
    private ArrayList<LTEUsageData> lteUsageData = new ArrayList<>();

}
