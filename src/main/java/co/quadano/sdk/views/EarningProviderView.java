package co.quadano.sdk.views;

import co.quadano.sdk.pojo.ProviderPoolReward;

import java.util.ArrayList;

import ru.alexbykov.nopaginate.callback.PaginateView;

/**
 * The interface View in the MVP pattern for the paged list of provider pools on the Earn tab.
 */
public interface EarningProviderView extends PaginateView {

    /** Appends a further page of provider pools to what is already shown. */
    void addItems(ArrayList<ProviderPoolReward.ProviderPool> items);

    /**
     * Receives the message of a failed provider pool page request so it can be shown to the user.
     */
    void setErrorMsg(String error);

    void sessionExpired();
}
