package com.sollevel.uicallbacks;

/**
 * An interface to be used while setting callback to handle any action
 * which needs to be taken based on user selection for positive/negative
 *
 */

public interface INotificationsInteractCallback {
    /**
     * called when user opts for positive action on the alert box.
     */
    void onAccept();
    /**
     * called when user opts for negative action
     */
    void onReject();

    /**
     * called when user does not take any action
     */
    void onDefault();
}
