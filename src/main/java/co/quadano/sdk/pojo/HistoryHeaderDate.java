package co.quadano.sdk.pojo;

import co.quadano.sdk.utils.HistoryListItems;

/**
 * The date heading a group of history entries.
 */
public class HistoryHeaderDate implements HistoryListItems {
    private final String name;
    private final String date;

    /**
     * name is the text shown; date keeps the raw charge time of the day's first session.
     */
    public HistoryHeaderDate(String name, String date) {
        this.name = name;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    /**
     * Reports TYPE_HEADER so a mixed history list can tell headers from sessions.
     */
    @Override
    public int getItemType() {
        return HistoryListItems.TYPE_HEADER;
    }
}
