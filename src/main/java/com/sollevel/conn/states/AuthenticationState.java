/*
 * Base class for states that react to authenticator results. Entering subscribes an
 * AuthenticatorEventReceiver to OMAuthenticatorEvent on EventCenter. Exiting unsubscribes it and
 * closes authenticators through AuthenticatorFactory. Each event's AuthNotification is handed to
 * the inherited execute method and then to processAuthResult, which calls the abstract handler
 * matching its concrete type. Subclasses supply the eight handlers and reach subscription only
 * through super.onEnter and super.onExit.
 */
package com.sollevel.conn.states;

import com.sollevel.auth.AuthNotification;
import com.sollevel.auth.CaptchaNotification;
import com.sollevel.auth.ixvirio.DSAuthNotification;
import com.sollevel.auth.fhis.FHISAuthNotification;
import com.sollevel.auth.fhis2.FHIS2AuthNotification;
import com.sollevel.auth.flt1.FLT1AuthNotification;
import com.sollevel.auth.flt2.FLT2AuthNotification;
import com.sollevel.auth.gis.GisAuthNotification;
import com.sollevel.auth.prp.PRPAuthNotification;
import com.sollevel.conn.AuthenticatorFactory;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMAuthenticatorEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.receiver.OMEventReceiver;

/**
 * Base class for authentication states.  These states have the common characteristic of receiving
 * authenticator events.
 */
abstract class AuthenticationState extends ConnectionState
{
    /**
     * Non-null exactly while subscribed. The null checks make repeated registering or
     * unregistering harmless.
     */
    private AuthenticatorEventReceiver mEventReceiver;

    AuthenticationState(String stateName, ConnectionManagerSM connectionManagerSM)
    {
        super(stateName, connectionManagerSM);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        registerAuthenticatorEvents();
    }

    @Override
    public void onExit()
    {
        // Unsubscribes before closing authenticators and before the base exit runs, so this state
        // stops dispatching events first.
        unregisterAuthenticatorEvents(); // unregister once the authentication is complete
        closeAuthenticators();
        super.onExit();
    }

    /**
     * Registers the authenticator event listener if not already registered.
     */
    private void registerAuthenticatorEvents()
    {
        // A second onEnter without an exit keeps the existing subscription instead of adding
        // another receiver.
        if (mEventReceiver == null) {
            mEventReceiver = new AuthenticatorEventReceiver();
            EventCenter.getInstance().subscribe(OMAuthenticatorEvent.class, mEventReceiver);
            Log.i(TAG,"registered for authenticator events");
        }
    }


    /**
     * Unregister the authenticator notifications
     */
    private void unregisterAuthenticatorEvents()
    {
        if (mEventReceiver != null) {
            EventCenter.getInstance().unsubscribe(mEventReceiver);
            mEventReceiver = null;
            Log.i(TAG,"unregistered for authenticator events");
        }
    }

    private void closeAuthenticators()
    {
        AuthenticatorFactory.closeAuthenticators();
    }

    /**
     * Handles the notifications from the different authenticators
     * @param authNotification notification received from an authenticator
     */
    private void processAuthResult(AuthNotification authNotification)
    {
        // A null notification is only logged. Every instanceof test below is false for null, so no
        // handler runs.
        if (authNotification == null)
            Log.e(TAG,"error processing auth result");

        // Types are checked in this order and the first match wins. A notification of any other
        // type is dropped without a log.
        if (authNotification instanceof GisAuthNotification)
            onGisAuthNotification((GisAuthNotification) authNotification);
        else if (authNotification instanceof DSAuthNotification)
            onDSAuthNotification((DSAuthNotification) authNotification);
        else if (authNotification instanceof CaptchaNotification)
            onCaptchaNotification((CaptchaNotification) authNotification);
        else if (authNotification instanceof FHISAuthNotification)
            onFHISAuthNotification((FHISAuthNotification) authNotification);
        else if (authNotification instanceof FLT1AuthNotification)
            onFLT1AuthNotification((FLT1AuthNotification) authNotification);
        else if (authNotification instanceof FLT2AuthNotification)
            onFLT2AuthNotification((FLT2AuthNotification) authNotification);
        else if (authNotification instanceof FHIS2AuthNotification)
            onFHIS2AuthNotification((FHIS2AuthNotification) authNotification);
        else if (authNotification instanceof PRPAuthNotification)
            onPRP1AuthNotification((PRPAuthNotification) authNotification);
    }

    protected abstract void onGisAuthNotification(GisAuthNotification gisAuthNotification);

    protected abstract void onDSAuthNotification(DSAuthNotification dsAuthNotification);

    protected abstract void onCaptchaNotification(CaptchaNotification captchaNotification);

    protected abstract void onFHISAuthNotification(FHISAuthNotification fhisAuthNotification);

    protected abstract void onFLT1AuthNotification(FLT1AuthNotification flt1AuthNotification);

    protected abstract void onFLT2AuthNotification(FLT2AuthNotification flt2AuthNotification);

    protected abstract void onFHIS2AuthNotification(FHIS2AuthNotification fhis2AuthNotification);

    protected abstract void onPRP1AuthNotification(PRPAuthNotification prpAuthNotification);

    /**
     * Class used to receive events from authenticators.
     */
    private class AuthenticatorEventReceiver extends OMEventReceiver<OMAuthenticatorEvent>
    {
        @Override
        public void onEvent(final OMAuthenticatorEvent event)
        {
            // The notification is read and dispatched inside the Runnable passed to execute, not
            // directly in onEvent.
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    AuthNotification authNotification = event.getAuthNotification();
                    processAuthResult(authNotification);
                }
            });
        }
    }

}
