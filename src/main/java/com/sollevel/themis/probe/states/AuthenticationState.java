/*
 * Base for probe states that wait on authenticator results. While the state is active it
 * subscribes an AuthenticatorEventReceiver to OMAuthenticatorEvent, and each event is handed to
 * the owning ThemisProbeSM to run. There processAuthResult picks the subclass hook matching the
 * notification type. On exit it unsubscribes first, then closes all authenticators through
 * AuthenticatorFactory, and only then runs the base exit.
 */
package com.sollevel.themis.probe.states;

import com.sollevel.auth.AuthNotification;
import com.sollevel.auth.CaptchaNotification;
import com.sollevel.auth.ixvirio.DSAuthNotification;
import com.sollevel.auth.fhis.FHISAuthNotification;
import com.sollevel.auth.fhis2.FHIS2AuthNotification;
import com.sollevel.auth.gis.GisAuthNotification;
import com.sollevel.conn.AuthenticatorFactory;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMAuthenticatorEvent;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.statemachine.AbstractState;
import com.sollevel.themis.probe.ThemisProbeSM;
import com.sollevel.util.Log;

public abstract class AuthenticationState extends AbstractState
{
    /**
     * Non-null exactly while subscribed; the register and unregister methods use it as the guard
     * against doing either twice.
     */
    protected AuthenticatorEventReceiver mEventReceiver;
    private ThemisProbeSM mThemisProbeSM;

    public AuthenticationState(String tag, ThemisProbeSM owner)
    {
        super(tag, owner);
        mThemisProbeSM = owner;
    }

    /**
     * Hands the runnable to the owning state machine, which the receiver uses so that result
     * handling runs there rather than inside the event callback.
     */
    public void execute(Runnable runnable)
    {
        mThemisProbeSM.execute(runnable);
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
        unregisterAuthenticatorEvents();
        closeAuthenticators();
        super.onExit();
    }

    protected final void registerAuthenticatorEvents()
    {
        // Calling this again while subscribed does nothing, so only one receiver is ever
        // subscribed at a time.
        if (mEventReceiver == null)
        {
            mEventReceiver = this.new AuthenticatorEventReceiver();
            EventCenter.getInstance().subscribe(
                    OMAuthenticatorEvent.class, mEventReceiver);

            Log.i(TAG, "registered for authenticator events");
        }
    }

    protected final void unregisterAuthenticatorEvents()
    {
        // When not subscribed this does nothing, so repeated exits do not unsubscribe twice.
        if (mEventReceiver != null)
        {
            EventCenter.getInstance().unsubscribe(mEventReceiver);
            mEventReceiver = null;

            Log.i(TAG, "unregistered for authenticator events");
        }
    }

    /*
     * close all authenticators
     */
    protected void closeAuthenticators()
    {
        AuthenticatorFactory.closeAuthenticators();
    }

    private void processAuthResult(AuthNotification authNotification)
    {
        // A null notification is logged; since instanceof is false for null, none of the handlers
        // below runs.
        if (authNotification == null)
        {
            Log.e(TAG, "error processing auth result");
        }

        // The first matching type wins; a notification of any other type is ignored without
        // logging.
        if (authNotification instanceof GisAuthNotification)
        {
            onGisAuthNotification((GisAuthNotification) authNotification);
        }
        else if (authNotification instanceof DSAuthNotification)
        {
            onDSAuthNotification((DSAuthNotification) authNotification);
        }
        else if (authNotification instanceof CaptchaNotification)
        {
            onCaptchaNotification((CaptchaNotification) authNotification);
        }
        else if (authNotification instanceof FHISAuthNotification)
        {
            onFHISAuthNotification((FHISAuthNotification) authNotification);
        }
        else if (authNotification instanceof FHIS2AuthNotification)
        {
            onFHIS2AuthNotification((FHIS2AuthNotification) authNotification);
        }
    }

    /*
     * Child class must implement this function to process GisAuthNotification
     */
    protected abstract void onGisAuthNotification(GisAuthNotification event);

    /*
     * Child class must implement this function to process DSAuthNotification
     */
    protected abstract void onDSAuthNotification(DSAuthNotification event);

    /*
     * Child class must implement this function to process CaptchaNotification
     */
    protected abstract void onCaptchaNotification(CaptchaNotification event);

    /*
     * Child class must implement this function to process FHISAuthNotification
     */
    protected abstract void onFHISAuthNotification(FHISAuthNotification event);

    /*
     * Child class must implement this function to process FHIS2AuthNotification
     */
    protected abstract void onFHIS2AuthNotification(FHIS2AuthNotification event);

    private class AuthenticatorEventReceiver extends OMEventReceiver<OMAuthenticatorEvent>
    {
        @Override
        public void onEvent(final OMAuthenticatorEvent event)
        {
            // Note: post the job to the ThemisProbeSM handler.
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // The notification is read inside the runnable, when the owner executes it,
                    // not when the event arrives.
                    AuthNotification authNotification =
                            event.getAuthNotification();
                    processAuthResult(authNotification);
                }
            });
        }
    }
}
