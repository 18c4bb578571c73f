/*
 * Drives a probe of one WiFi network as a state machine. It starts idle, and postThemisProbeEvent
 * turns a LINK_CONNECTED status into a StartAmiOnEvent, which moves it to the AmIOn check. A
 * StartLoginEvent then moves it to logging in. A DisassociateEvent from any state leads to
 * disassociation, and a StopProbeEvent takes it from there back to idle. The network,
 * authentication method and accumulator given at construction feed both the posted events and the
 * analytics event. Unless a DisassociateEvent was seen, shutdown broadcasts an analytics event
 * whose completion type depends on whether the machine is idle.
 */
package com.sollevel.themis.probe;

import android.content.Context;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMThemisProbeEvent;
import com.sollevel.events.ThemisProbeEvent;
import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.AnyState;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.themis.probe.events.DisassociateEvent;
import com.sollevel.themis.probe.events.StartAmiOnEvent;
import com.sollevel.themis.probe.events.StartLoginEvent;
import com.sollevel.themis.probe.events.StopProbeEvent;
import com.sollevel.themis.probe.states.AmIOnState;
import com.sollevel.themis.probe.states.DisassociateState;
import com.sollevel.themis.probe.states.ExitState;
import com.sollevel.themis.probe.states.IdleState;
import com.sollevel.themis.probe.states.LoggingInState;

public class ThemisProbeSM extends StateMachine
{
    // Logging tag
    private static final String TAG = "OM.ThemisProbeSM";

    /**
     * Analytics Flags Definition
     */
    private boolean mSendAnalyticEvent = true; // Send PROBE analytics

    /**
     * The WiFi network which we are probing
     */
    private WiFiNetwork mProbingNetwork = null;

    /* the accumulator of the probe */
    private OMAccumulator mProbingAccumulator;

    /**
     * Authentication method copied into each StartAmiOnEvent and into the analytics event.
     */
    private EnumAuthenticationMethod mAuthMethod;

    /**
     * Indicates if the probe is being aborted
     */
    private boolean mAborted = false;

    /**
     * Flag for detecting whether the Disassociation is initiated by Probe
     */
    private boolean mIsDisconnectInitiatedByProbe;

    /*
     * ThemisProbe States
     */
    private AnyState mAnyState;
    /**
     * These fields stay null until createStates runs, so the transition table and the initial
     * state read them only after that.
     */
    private IdleState mIdleState;
    private AmIOnState mAmIOnState;
    private LoggingInState mLoggingInState;
    private ExitState mExitState;
    private DisassociateState mDisassociateState;

    /**
     * The constructor
     * 
     * @param context - the application context
     */
    public ThemisProbeSM(Context context, WiFiNetwork probingNetwork, OMAccumulator accumulator, EnumAuthenticationMethod authMethod)
    {
        // Only stores the arguments; the state objects are built in createStates, not here.
        super(context, "ThemisProbeSM", TAG);
        mProbingNetwork = probingNetwork;
        mProbingAccumulator = accumulator;
        mAuthMethod = authMethod;
    }

    /**
     * Reads the state fields, so createStates must have run first or every transition would point
     * at null. DisassociateEvent is accepted from any state; each of the other three events leaves
     * from exactly one source state.
     */
    @Override
    protected void initializeTransitionTable()
    {
        // Any state -> DisassociateState
        addTransition(DisassociateEvent.class, mAnyState, mDisassociateState);

        // -> AmIOnState
        addTransition(StartAmiOnEvent.class, mIdleState, mAmIOnState);

        // -> LoggingIn
        addTransition(StartLoginEvent.class, mAmIOnState, mLoggingInState);

        // -> Idle
        addTransition(StopProbeEvent.class, mDisassociateState, mIdleState);

    }

    @Override
    protected void createStates()
    {
        mIdleState   = new IdleState(this);
        mAmIOnState =  new AmIOnState(this);
        mLoggingInState = new LoggingInState(this);
        mDisassociateState = new DisassociateState(this);
        mExitState = new ExitState(this);
        mAnyState = new AnyState(this);
    }

    /**
     * Returns the initial state of ThemisProbeSM
     *
     * @return the IdleState
     */
    @Override
    public AbstractState getInitialState()
    {
        return mIdleState;
    }

    @Override
    public AbstractState getFinalState()
    {
        return mExitState;
    }

    /**
     * Overrides shutdown so that we can send the analytics events if required
     */
    @Override
    public void shutdown()
    {
        // mSendAnalyticEvent starts true and only onDisassociateEvent clears it, so a probe that
        // received a DisassociateEvent shuts down without broadcasting.
        if (mSendAnalyticEvent)
            sendAnalyticEvent();

        super.shutdown();
    }

    private void sendAnalyticEvent()
    {
        OMThemisProbeEvent probeEvent = new OMThemisProbeEvent(mProbingNetwork, mAuthMethod, mProbingAccumulator);

        // Any state other than idle is reported as ABORTED, for example while logging in; a
        // machine back in idle after a StopProbeEvent is reported as FAILED.
        if (super.getCurrentState() != mIdleState)
        {
            probeEvent.setCompletionType(OMThemisProbeEvent.ProbeCompletionType.ABORTED);
        }
        else
        {
            probeEvent.setCompletionType(OMThemisProbeEvent.ProbeCompletionType.FAILED);
        }

        EventCenter.getInstance().broadcast(probeEvent);
    }

    /**
     * Handles the probe events here; any other event is reported as not handled.
     */
    @Override
    protected boolean onEvent(StateMachineEvent event)
    {
        // Returns true for each of the four probe event types and false for any other. Only
        // DisassociateEvent has a side effect.
        if (event instanceof StartAmiOnEvent)
        {
            return true;
        }
        else if (event instanceof StartLoginEvent)
        {
            return true;
        }
        else if (event instanceof DisassociateEvent)
        {
            return onDisassociateEvent((DisassociateEvent) event);
        }
        else if (event instanceof StopProbeEvent)
        {
            return true;
        }
        return false;
    }

    private boolean onDisassociateEvent(DisassociateEvent event)
    {
        /*
         * Once a disassociate event is seen, no analytics event is sent on shutdown
         */
        mSendAnalyticEvent = false;

        return true;
    }

    public void postThemisProbeEvent(ThemisProbeEvent event)
    {
        switch (event.getStatus())
        {
        case LINK_CONNECTED:
            // Only a LINK_CONNECTED status starts the AmIOn check; every other status is ignored.
            // The event's network must be a WiFiNetwork for this cast to succeed.
            StartAmiOnEvent postEvent = new StartAmiOnEvent((WiFiNetwork) event.getNetwork(), mAuthMethod);
            postEvent.setAccumulator(mProbingAccumulator);
            // Records the wall-clock time in milliseconds under loginStartTimeMillis before the
            // event is posted. The accumulator from the constructor must therefore be non-null.
            mProbingAccumulator.addLeafAccumulator(new OMLeafAccumulator(
                    "loginStartTimeMillis",
                    Long.toString(System.currentTimeMillis())));
            super.postEvent(postEvent);
            break;
        default:
            break;
        }
    }

    public void setAbortingThemisProbe()
    {
        // Set only here and read only through isThemisProbeAborted; nothing in this class clears
        // it.
        mAborted = true;
    }

    public boolean isThemisProbeAborted()
    {
        return mAborted;
    }

    public boolean isDisconnectInitiatedByProbe()
    {
        return mIsDisconnectInitiatedByProbe;
    }

    /**
     * @param disconnectInitiatedByProbe the mIsDisconnectInitiatedByProbe to set
     */
    public void setDisconnectInitiatedByProbe(boolean disconnectInitiatedByProbe)
    {
        // Kept for callers; within this class it is read only by isDisconnectInitiatedByProbe.
        this.mIsDisconnectInitiatedByProbe = disconnectInitiatedByProbe;
    }

    @Override
    public String getOwnerName()
    {
        return "ThemisProbeSM";
    }

}
