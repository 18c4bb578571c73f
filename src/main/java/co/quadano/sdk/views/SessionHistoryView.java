/*
 * Defines the session-history screen's view contract: paging callbacks inherited from
 * PaginateView, plus item delivery, session-expiry and error reporting.
 */
package co.quadano.sdk.views;

import co.quadano.sdk.utils.HistoryListItems;

import java.util.ArrayList;

import ru.alexbykov.nopaginate.callback.PaginateView;

/**
 * The interface View in the MVP pattern.
 */
public interface SessionHistoryView extends PaginateView {

    void addItems(ArrayList<HistoryListItems> items);

    void sessionExpired();

    void setErrorMsg(String errorDesc);

}
