package com.sollevel.uicallbacks;

import android.content.Context;
import android.content.Intent;

import com.sollevel.conn.wlan.WiFiNetwork;

import java.util.ArrayList;
import java.util.List;

/**
 * notification callback from OM to UI.
 */

public interface ICoreCallback extends IBaseCallback {

    /**
     * Shows an alert on the UI. Implemented by UI threads.
     *
     * @param msg       the string holding the error message to display on the alert
     * @param callback  callback for any action from the user that needs to be
     *                  performed
     * @return true if showed alert, false otherwise
     */
    boolean showAlert(String msg, INotificationsInteractCallback callback);

    /**
     * Shows a user notification on the UI.
     *
     * @param notificationId -
     *                       identifier of the notification
     * @param message        -
     *                       message to be displayed
     * @param callback       -
     *                       to decide what future action needs to be taken based on user selection
     */
    void showNotification(int notificationId, String message, INotificationsInteractCallback callback);

    /**
     * @param status          - device registration status
     * @param isUserSuspended - whether the user is suspended
     */
    public void handleDeviceRegistrationStatusChange(int status, boolean isUserSuspended);

    /**
     * @return version of the Plugin Notifications parsed
     */
    String getNotificationsVersion();

    /**
     * Called by core when plugin notifications are to be handled; the implementation decides what
     * to show.
     */
    void handleNotifications();

    /**
     * Returns a class rather than an instance, so the caller chooses how and when to create or
     * start the handler.
     */
    Class getWifiSessionLimitHandler();

    /**
     * Method used to handle any pre connect events.
     * The appropriate actions are taken based on the preconnect event returned by the native client.
     * @param nw the network on which pre connect event is being handled
     * @return true if pre-connection event needs to be handled. False otherwise
     */
    boolean handlePreConnectEvent(WiFiNetwork nw);

    /**
     * Method used to handle roaming user in ixvirio server
     */
    void handleRoamServerUser();

    /**
     * Handles the client update scenario.
     */
    void handleUpdate();

    /**
     *  Get the list of dependent partner files for the give file type for given profile
     * @param partner - name of partner
     * @param fileTypes - list of file types
     * @return file type if dependency is found
     */
    List<String> getDependentPartnerFiles(String partner, List<String> fileTypes);

    //Methods to be used for A&E of client in activated state
    void handleEmailAddressRequired(ArrayList<String> acaEmailCapturedInfo);
    /**
     * Activated-state counterpart of the deactivated-state handlers below; the two groups are kept
     * apart by application state.
     */
    void handleAcaSucceeded();
    //end of A&E methods for activated state

    //Methods to be used for A&E of client in deactivated state
    void dismissAlert(String acaDescription);
    /**
     * Builds an intent for the UI to launch; the core does not start it itself.
     */
    Intent makeAcaEmailRequiredIntent(ArrayList<String> emailItems);
    void handleDeactivated();
    void handleProvisionDeactivated();
    void handleUserSuspendedInDeactivated();
    Intent getAcaDeactivateIntent();
    void showAcaDeactivateNotification();
    Intent makeAcaEmaVerifiedScreenIntent(ArrayList<String> emailItems);
    //end of A&E methods for deactivated state

    //call backs methods for WQ activation
    void launchAcaSucceededActivity();
    /**
     * The email list is passed through to the activity unchanged; no emptiness check is made on
     * this side.
     */
    void launchAcaEmailVerifiedActivity(ArrayList<String> emailItems);
    void launchEmailVerificationStartActivity(ArrayList<String> emailItems);
    /**
     * Unlike the other launch methods, this returns an intent so the caller decides when to start
     * it.
     */
    Intent handleUserSuspendedInActivated();
    void launchAcaDeactivatedActivity();
    //end call back methods for WQ activation
    void deleteHotspotDb(Context context);
}
