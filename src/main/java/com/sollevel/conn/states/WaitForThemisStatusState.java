/*
 * Chooses between login, captcha and walled garden from the network's Themis status. On entry it
 * clones the payload network; a network whose status is already known is decided at once,
 * otherwise it subscribes for a result event and falls back to the timeout. A known status without
 * authentication support broadcasts OMFalsePositiveEvent and posts a WalledGardenEvent marked as
 * behind a captive portal. A status that supports authentication, a failed lookup or a timeout
 * goes to proceedToLogin. There, FLT1 networks get a CaptchaLaunchEvent and all others a
 * LoginEvent, each carrying the state's accumulator.
 */
package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.events.CaptchaLaunchEvent;
import com.sollevel.conn.events.LoginEvent;
import com.sollevel.conn.events.WalledGardenEvent;
import com.sollevel.conn.payload.LoginPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMFalsePositiveEvent;
import com.sollevel.events.OMFindThemisStatusResultEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.receiver.OMEventReceiver;

/**
 * State that waits for Themis to determine the status of the network
 * 
 */
public class WaitForThemisStatusState extends ConnectionState {
    /**
     * A clone of the payload network taken on entry; only the timeout path uses it, while result
     * events supply their own network.
     */
    private WiFiNetwork mClonedNetwork;
    private FindThemisStatusResultEventHandler mThemisStatusResultEventHandler = new FindThemisStatusResultEventHandler();

    public WaitForThemisStatusState(ConnectionManagerSM connectionManagerSM) {
        super("WaitForThemisStatusState", connectionManagerSM);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        LoginPayload loginPayload = (LoginPayload) getPayload();
        WiFiNetwork network = (WiFiNetwork) loginPayload.getNetwork();
        mClonedNetwork = network.clone();

        // A known status decides the next event right away, and no subscription is made.
        if (network.isThemisStatusKnown()) {
            handleThemisStatusFound(network);
        } else {
            EventCenter.getInstance().subscribe(OMFindThemisStatusResultEvent.class, mThemisStatusResultEventHandler);
        }
    }

    @Override
    public void onExit() {
        super.onExit();
        // Unsubscribe is called on every exit, including entries where the status was known and
        // nothing was subscribed.
        EventCenter.getInstance().unsubscribe(mThemisStatusResultEventHandler);
    }

    private void proceedToLogin(WiFiNetwork network) {
        LoginPayload payload = (LoginPayload) getPayload();
        // Networks that list FLT1 among their authentication methods go to the captcha instead of
        // a plain login.
        if (hasAuthMethod(network, EnumAuthenticationMethod.FLT1)) {
            Log.i(TAG, "Launching captcha..");
            CaptchaLaunchEvent event = new CaptchaLaunchEvent(network, payload.getConnectionMode(), payload.getAmIOnResult());
            event.setAccumulator(mAccumulator);
            super.postEvent(event);
        } else {
            LoginEvent event = new LoginEvent(payload.getConnectionMode(), network, payload.getAmIOnResult());
            event.setAccumulator(mAccumulator);
            super.postEvent(event);
        }
    }

    /**
     * A false flag covers both a failed lookup and a timeout; both skip the false-positive check
     * and go straight to login.
     */
    private void handleStatusFound(WiFiNetwork network, boolean statusFound) {
        if (statusFound) {
            Log.i(TAG, "Successfully determined Themis status... ");
            handleThemisStatusFound(network);
        } else {
            Log.i(TAG, "Failed to determine Themis status... continuing, logging in...");
            proceedToLogin(network);
        }
    }

    private void handleThemisStatusFound(WiFiNetwork network) {
        LoginPayload payload = (LoginPayload) getPayload();

        boolean supportsAuth = network.supportsAuthentication();
        // Only an explicit lack of authentication support leads to the walled garden; every other
        // outcome ends in a login or captcha event.
        if (!supportsAuth) {
            // If Themis status is false positive, no need to continue
            Log.i(TAG, "Moving to walled garden state as Themis says network is false positive.");
            // The false-positive broadcast goes out before the transition event is posted.
            EventCenter.getInstance().broadcast(new OMFalsePositiveEvent(network.mSsid, network.mBssid));
            WalledGardenEvent event = new WalledGardenEvent(payload.getConnectionMode(), network);
            event.setBehindCaptivePortal(true);
            event.setAccumulator(mAccumulator);
            super.postEvent(event);
        } else {
            proceedToLogin(network);
        }
    }

    @Override
    public void onTimeout() {
        // The timeout passes the entry-time clone with statusFound false rather than the current
        // payload network.
        super.onTimeout();
        Log.i(TAG, "Timeout occurred while waiting for Themis status... Checking status with NetworkService");
        // In case we don't get the result, can proceed to login anyway
        handleStatusFound(mClonedNetwork, false);
    }


    private class FindThemisStatusResultEventHandler extends OMEventReceiver<OMFindThemisStatusResultEvent> {
        @Override
        public void onEvent(OMFindThemisStatusResultEvent event) {
            // The event's network and found flag are passed through unchanged, so a not-found
            // result takes the same login path as a timeout.
            handleStatusFound(event.getNetwork(), event.isThemisStatusFound());
        }
    }
}
