package co.quadano.sdk.views;

import co.quadano.sdk.utils.HistoryListItems;

import java.util.ArrayList;

import ru.alexbykov.nopaginate.callback.PaginateView;

/**
 * The interface View in the MVP pattern for a paged history list.
 */
public interface TransactionHistoryView extends PaginateView {

    /** Appends a further page of entries to what is already shown. */
    void addItems(ArrayList<HistoryListItems> items);

    /**
     * Receives the message of a failed page request so it can be shown.
     */
    void setErrorMsg(String error);

    void sessionExpired();
}
