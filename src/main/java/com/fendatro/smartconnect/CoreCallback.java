/*
 * Gives the core library a callback object that does almost nothing. Most hooks return at once.
 * The intent factories each return a fresh empty Intent, the list and string getters return empty
 * values, handlePreConnectEvent returns false and getWifiSessionLimitHandler returns null. The one
 * hook with real effect is handleDeactivated. It tears down configuration, activity detection and
 * the SQM connection helper, and sends a provision event with false. The context passed at
 * construction is used only in that teardown.
 */
package com.fendatro.smartconnect;

import android.content.Context;
import android.content.Intent;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.data.Config;
import com.sollevel.sqm.connection.SQMConnectionHelper;
import com.sollevel.uicallbacks.ICoreCallback;
import com.sollevel.uicallbacks.INotificationsInteractCallback;
import com.sollevel.util.ActivityDetectionUtil;

import java.util.ArrayList;
import java.util.List;

/** 
 * A default ICoreCallback implementation; most callbacks do nothing
 * and the intent factories return empty intents.
 */
class CoreCallback implements ICoreCallback
{
    /**
     * Assigned only in the constructor and read only by handleDeactivated, where it is used to
     * fetch the SQMConnectionHelper instance.
     */
    private Context mContext;

    /**
     * The context is stored as given, without any check.
     */
    CoreCallback(Context context) {
        this.mContext = context;
    }

    /** {@inheritDoc} */
    @Override
    public void deleteHotspotDb(Context c) {}

    /** {@inheritDoc} */
    @Override
    public void handleEmailAddressRequired(ArrayList<String> urls)
    {
    }

    /** {@inheritDoc} */
    @Override
    public void handleNotifications()
    {
    }

    /** {@inheritDoc} */
    @Override
    public void handleUpdate()
    {
    }

    /** {@inheritDoc} */
    @Override
    public void handleAcaSucceeded()
    {
    }

    /** {@inheritDoc} */
    @Override
    public void launchEmailVerificationStartActivity(ArrayList<String> urls) {
        return;
    }

    /** {@inheritDoc} */
    @Override
    public Intent makeAcaEmailRequiredIntent(ArrayList<String> urls) {
        // Each call builds a new Intent with no action, component or extras, so callers never
        // share an instance.
        return new Intent();
    }

    /** {@inheritDoc} */
    @Override
    public Intent makeAcaEmaVerifiedScreenIntent(ArrayList<String> urls) {
        return new Intent();
    }

    /** {@inheritDoc} */
    @Override
    public void launchAcaEmailVerifiedActivity(ArrayList<String> urls) {
        return;
    }

    /** {@inheritDoc} */
    @Override
    public void launchAcaSucceededActivity() {
        return;
    }

    /** {@inheritDoc} */
    @Override
    public Intent getAcaDeactivateIntent() {
        return new Intent();
    }

    /** {@inheritDoc} */
    @Override
    public void launchAcaDeactivatedActivity() {
        return;
    }

    /** {@inheritDoc} */
    @Override
    public void showAcaDeactivateNotification() {
        return;
    }

    /** {@inheritDoc} */
    @Override
    public void showNotification(int requestType, String url, INotificationsInteractCallback callback) {
    }

    /** {@inheritDoc} */
    @Override
    public void dismissAlert(String message)
    {
    }

    /** {@inheritDoc} */
    @Override
    public boolean showAlert(String message, INotificationsInteractCallback callback)
    {
        // Always returns true, though no alert is shown and the callback is never called.
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void handleDeviceRegistrationStatusChange(int status, boolean propagateStatusToNonRoamServer) {
    }

    /** {@inheritDoc} */
    @Override
    public void handleRoamServerUser() {
    }

    /** {@inheritDoc} */
    @Override
    public void handleDeactivated() {
        // Teardown runs in a fixed order: configuration first, then activity detection, then the
        // provision event, then the SQM connection helper for the stored context.
        Config.uninitialize();
        // un-initialize activity detection client
        ActivityDetectionUtil.uninitialize();
        SolleVel.sendProvisionEvent(false);
        SQMConnectionHelper.getInstance(mContext).uninitialize();
    }

    /** {@inheritDoc} */
    @Override
    public List<String> getDependentPartnerFiles(String fileName,
            List<String> symbols) {
        // A new empty list is returned on each call, so a caller that changes it affects no other
        // call.
        return new ArrayList<String>();
    }

    /** {@inheritDoc} */
    @Override
    public String getNotificationsVersion() {
        return "";
    }

    @Override
    public void handleProvisionDeactivated() {
    }

    @Override
    public Intent handleUserSuspendedInActivated() {
        return new Intent();
    }

    @Override
    public void handleUserSuspendedInDeactivated() {
    }

    @Override
    public boolean handlePreConnectEvent(WiFiNetwork wifiNetwork) {
        // Returns false for every network without inspecting it.
        return false;
    }

    @Override
    public Class getWifiSessionLimitHandler() {
        // Callers get no handler class, so any code that uses this result must handle null.
        return null;
    }
}
