/*
 * Base class for the states of a StateMachine, each holding a name, its owning machine and data
 * carried in by events. Before calling onEnter, the machine copies the triggering event's payload,
 * context and accumulator into the target state. It also sets the active flag before onEnter and
 * clears it before onExit. States are identified by name: equality, toString and the transition
 * table keys all use it. Subclasses override the lifecycle hooks and call postEvent to queue
 * events onto the owner's handler thread.
 */
package com.sollevel.statemachine;

import android.content.Context;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;

/**
 * Abstract class to create concrete states of a state machine
 * Concrete implementations of FSM will extend this class
 */
public abstract class AbstractState implements IState {
    protected final StateMachine mOwner;
    protected final Context mAppContext;
    protected final String mName;
    protected final String TAG;
    protected final String CLASS_NAME;

    protected OMPayload mPayload;
    protected OMAccumulator mAccumulator;

    private StateContext  mStateContext;
    private boolean mIsActive;

    /**
     * Constructs and initializes a state for use by the AbstractStateMachine
     */
    public AbstractState(String name, StateMachine owner) {
        mAppContext = owner.getAppContext();
        mName = name;
        // The log tag is the owner's name, or this state's own name when the owner reports none.
        TAG = owner.getOwnerName() != null ? owner.getOwnerName() : name;

        CLASS_NAME = name;
        mOwner = owner;
    }

    /**
     * @return a unique string identifying this state
     */
    public final String getName() {
        return mName;
    }

    public final StateMachine getOwner() {
        return mOwner;
    }

    public String toString() {
        return mName;
    }

    /**
     * Two states are equal when their names match, whatever their class. StateMachine relies on
     * this to skip a transition into the current state and to detect the final state.
     */
    public boolean equals(Object o) {
        if (o != null && o instanceof AbstractState) {
            AbstractState state = (AbstractState) o;
            return mName.equals(state.mName);
        }

        return false;
    }

    public StateContext getContext() {
        return mStateContext;
    }

    /**
     * Sets the current connection context to the state.
     *
     * @param context a connection context
     */
    public void setContext(StateContext context) {
        mStateContext = context;
    }

    public OMAccumulator getAccumulator() {
        return mAccumulator;
    }

    public void setAccumulator(OMAccumulator accumulator) {
        mAccumulator = accumulator;
    }

    /**
     * Does nothing and returns false when either this state's accumulator or the argument is null.
     */
    protected boolean addAccumulator(OMAccumulator accumulator) {
        boolean accumulated  = false;
        if (mAccumulator != null && accumulator != null) {
            mAccumulator.addAccumulator(accumulator);
            accumulated = true;
        }

        return accumulated;
    }

    protected boolean addLeafAccumulator(OMLeafAccumulator leafAccumulator) {
        boolean accumulated  = false;
        if (mAccumulator != null && leafAccumulator != null) {
            mAccumulator.addLeafAccumulator(leafAccumulator);
            accumulated = true;
        }

        return accumulated;
    }

    public OMPayload getPayload() {
        return mPayload;
    }

    public void setPayload(OMPayload payload) {
        mPayload = payload;
    }

    public boolean isActive() {
        return mIsActive;
    }

    /**
     * Package-private so that only the machine sets it: true just before onEnter, false just
     * before onExit.
     */
    final void setActive(boolean active) {
        mIsActive = active;
    }
    @Override
    public void onEnter() {
        // override in child
    }

    /**
     * Runs on the machine's java.util.Timer thread, not on the handler thread, once the timeout
     * set through setStateTimeout expires after this state was entered.
     */
    @Override
    public void onTimeout() {
        // override in child
    }

    @Override
    public void onExit() {
        // override in child
    }

    /**
     * Returns false when the machine is not running or has no handler; otherwise returns the
     * result of sending the message.
     */
    protected boolean postEvent(StateMachineEvent event) {
        boolean posted = false;
        if (mOwner != null) {
            posted = mOwner.postEvent(event);
        }

        return posted;
    }

    /**
     * A delay of zero or less sends the event at once; a positive delay is in milliseconds.
     */
    protected boolean postEvent(StateMachineEvent event, long delay) {
        boolean posted = false;
        if (mOwner != null) {
            posted = mOwner.postEvent(event, delay);
        }

        return posted;
    }
}
