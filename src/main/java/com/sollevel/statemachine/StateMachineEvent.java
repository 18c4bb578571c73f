package com.sollevel.statemachine;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.events.OMEvent;

/**
 * Abstract class StateMachineEvent should be extended by the concrete StateMachineEvent class
 */
public abstract class StateMachineEvent extends OMEvent {
    protected final String mName;
    protected OMPayload mPayload;
    private StateContext mContext;
    private OMAccumulator mAccumulator;
    /**
     * Constructs and initializes the event for use by the AbstractStateMachine.
     *
     * @param name name of the event
     */
    public StateMachineEvent(String name) {
        // The name is used only for logging; transitions match on the event's class.
        mName = name;
    }

    /**
     * Returns a string identifying the name of this event.
     * Used to identify this event when logging and/or to catch and
     * handle this event.
     *
     * @return the event name.
     */
    public final String getName() {
        return mName;
    }

    /**
     * Gets a pointer to the event data, if any, associated with this state machine event.
     * If event data was not provided for this event, then this may be null.
     *
     * @return a pointer to the optional event data.
     */
    public OMPayload getPayload() {
        return mPayload;
    }

    /**
     * Gets the connection context associated with this state machine event.
     */
    public StateContext getContext() {
        return mContext;
    }

    /**
     * Sets the connection context associated with this state machine event.
     */
    public void setContext(StateContext context) {
        mContext = context;
    }

    public OMAccumulator getAccumulator() {
        return mAccumulator;
    }

    /**
     * Copied onto the next state on a transition, replacing its current accumulator even with
     * null.
     */
    public void setAccumulator(OMAccumulator accumulator) {
        mAccumulator = accumulator;
    }
}
