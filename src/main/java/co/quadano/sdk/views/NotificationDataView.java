package co.quadano.sdk.views;

import co.quadano.sdk.pojo.NotificationData;

import java.util.List;

import ru.alexbykov.nopaginate.callback.PaginateView;

/**
 * The interface View in the MVP pattern.
 */
public interface NotificationDataView extends PaginateView {

    /**
     * Appends a further page of notifications to what is already shown.
     */
    void addItems(List<NotificationData> items);
}
