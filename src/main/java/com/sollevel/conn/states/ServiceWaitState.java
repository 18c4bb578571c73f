/*
 * Decides when to leave the periodic service check for the AmIOn checks. On entry it may copy the
 * last used auth service's AirlinePortal URL onto the network as its redirection URL, then
 * broadcasts a PERIODIC_SERVICE_CHECK status and subscribes a receiver for Themis status results.
 * There are two exits, and both post a PreAmIonEvent carrying the state's accumulator: a timeout
 * posts one built with a third argument of true, and the receiver posts the two-argument form once
 * a found status shows the network does not support authentication. onExit unsubscribes and drops
 * the receiver, so each entry gets a fresh one.
 */
package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.events.PreAmIonEvent;
import com.sollevel.conn.payload.ServiceCheckPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.inflightv2.AuthService;
import com.sollevel.data.inflightv2.EnumServiceCategory;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMFindThemisStatusResultEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.receiver.OMEventReceiver;

import okhttp3.HttpUrl;

/**
 * Waits for the periodic service check, moving on to the AmIOn checks on timeout
 * or when Themis reports that the network does not support authentication.
 */

public class ServiceWaitState extends ConnectionState {

    private static final String TAG = "ServiceWaitState";
    /**
     * Created on each onEnter and cleared in onExit; a null value means no subscription is
     * outstanding.
     */
    private ThemisStatusResultReceiver mThemisStatusResultReceiver = null;

    public ServiceWaitState(ConnectionManagerSM connectionManagerSM) { super(TAG, connectionManagerSM); }

    @Override
    public void onEnter() {
        // Use the airline portal url of the last used auth service as redirection url, if it is valid

        ServiceCheckPayload serviceCheckPayload = (ServiceCheckPayload) super.getPayload();
        AuthService lastUsedAuthService = serviceCheckPayload.getLastUsedAuthService();
        WiFiNetwork network = (WiFiNetwork) serviceCheckPayload.getNetwork();
        if (lastUsedAuthService != null) {
            AuthService.Api api = lastUsedAuthService.getApi(EnumServiceCategory.AirlinePortal);
            // HttpUrl.parse returns null for anything that is not a well-formed http or https URL,
            // so a blank or relative url leaves the network's redirection URL unchanged.
            if (api != null && HttpUrl.parse(api.url) != null) {
                network.setRedirectionUrl(api.url);
            }
        }

        broadcastConnectionEvent(EnumConnectionStatus.PERIODIC_SERVICE_CHECK, network, 0, serviceCheckPayload.getExtras());

        // The subscription is made only after the status broadcast above has gone out.
        mThemisStatusResultReceiver = new ThemisStatusResultReceiver();
        EventCenter.getInstance().subscribe(OMFindThemisStatusResultEvent.class, mThemisStatusResultReceiver);
    }

    @Override
    public void onExit() {
        super.onExit();
        // The null check lets onExit run harmlessly when no receiver was created or it was already
        // removed.
        if (mThemisStatusResultReceiver != null) {
            EventCenter.getInstance().unsubscribe(mThemisStatusResultReceiver);
            mThemisStatusResultReceiver = null;
        }
    }

    @Override
    public void onTimeout() {
        ServiceCheckPayload serviceCheckPayload = (ServiceCheckPayload) super.getPayload();
        // Unlike sendPreAmIOnEvent, the timeout path passes true as the third constructor
        // argument, so the next state can tell the two routes apart.
        PreAmIonEvent event = new PreAmIonEvent(serviceCheckPayload.getConnectionMode(), (WiFiNetwork) serviceCheckPayload.getNetwork(), true);
        event.setAccumulator(super.getAccumulator());
        super.postEvent(event);
    }

    private void handleThemisStatusFound(WiFiNetwork network) {
        // Only a found status without authentication support moves on early; a network that
        // supports authentication keeps the state waiting for its timeout.
        if (!network.supportsAuthentication()) {
            // If Themis status is non-iPass, move on to the AmIOn checks
            Log.i(TAG, "Moving to AmIon state as Themis says network non ipass");
            // The type check guards the cast in sendPreAmIOnEvent, so an event that arrives under
            // another payload type posts nothing.
            if (super.getPayload() instanceof ServiceCheckPayload) {
                sendPreAmIOnEvent();
            }
        }
    }

    private void sendPreAmIOnEvent() {
        ServiceCheckPayload serviceCheckPayload = (ServiceCheckPayload) super.getPayload();
        PreAmIonEvent event = new PreAmIonEvent(serviceCheckPayload.getConnectionMode(), (WiFiNetwork) serviceCheckPayload.getNetwork());
        event.setAccumulator(super.getAccumulator());
        super.postEvent(event);
    }

    private class ThemisStatusResultReceiver extends OMEventReceiver<OMFindThemisStatusResultEvent> {
        @Override
        public void onEvent(OMFindThemisStatusResultEvent event) {
            // Results where no status was found are ignored, and the state keeps waiting for the
            // timeout.
            if (event.isThemisStatusFound()) {
                // The decision uses the network carried by the event, not the payload's network.
                handleThemisStatusFound(event.getNetwork());
            }
        }
    }
}
