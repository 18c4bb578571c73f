package com.sollevel.statemachine;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.sollevel.jsonlog.connection.Log;
import com.sollevel.util.DeviceInfo;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The concrete state machine should be implemented by a StateMachine class
 */
public abstract class StateMachine extends HandlerThread {

    private Handler mEventHandler;
    private HashMap<String, AbstractState> mStates;
    private HashMap<AbstractState, Timeout> mTimeouts;
    private TransitionTable mTransitionTbl;
    private Timer mStateTimer;

    protected final Context mContext;
    private final AbstractState mInitialState;
    private final AbstractState mFinalState;
    private AbstractState mCurrentState;
    private AbstractState mPreviousState;

    private boolean mRunning = false;

    private final String TAG;

    /**
     * Callers may post with this id for delayed events; shutdown removes messages with this id and
     * with MY_EVENT only.
     */
    protected static final int DELAYED_MSG_ID = 90210;
    private static final int MY_EVENT = 91080;

    /**
     * createStates must run before getInitialState and getFinalState, which may return states it
     * built; the transition table is filled last.
     */
    protected StateMachine(Context context, String threadName, String ownerName) {
        super(threadName);
        setName(threadName);
        TAG = ownerName;
        mContext = context;
        mTransitionTbl = new TransitionTable();
        mStates = new HashMap<String, AbstractState>();
        mTimeouts = new HashMap<AbstractState, Timeout>();
        createStates();
        mInitialState = getInitialState();
        mCurrentState = mInitialState;
        mFinalState = getFinalState();
        initializeTransitionTable();
    }

    public Context getAppContext() {
        return mContext;
    }

    void onEnter() {
        // when the FSM is entered, call onenter of initial state.
        mInitialState.setActive(true);
        startStateTimer(mInitialState);
        mInitialState.onEnter();
    }

    /**
     * Runs once the final state is entered: the final state's onExit is called, then the thread's
     * looper is stopped.
     */
    void onExit() {
        mFinalState.onExit();

        shutdown();
    }

    /**
     * Called to create all the states for this state machine.
     */
    protected abstract void createStates();

    /**
     * @return the state the state machine starts in
     */
    public abstract AbstractState getInitialState();

    public abstract AbstractState getFinalState();

    /**
     * Fill transition table for the Transition state.
     */
    protected abstract void initializeTransitionTable();

    /**
     * Transitions with a null state are logged and dropped; the event class itself is not checked.
     */
    public void addTransition(Class<? extends StateMachineEvent> event, AbstractState fromState, AbstractState toState) {
        if (fromState == null || toState == null) {
            Log.e(TAG, "null parameter received. Either 'from' or 'to' state is null.");
        } else {
            StateTransition transition = new StateTransition(fromState, toState);
            mTransitionTbl.addTransitionForEvent(transition, event);
            // If new states, add them to the AvailableStates.
            addState(fromState);
            addState(toState);
        }
    }

    void addState(AbstractState newState) {
        if (newState == null) {
            return;
        }
        String stateName = newState.getName();
        // The first state registered under a name is kept; later states with the same name are
        // ignored.
        if (!mStates.containsKey(stateName)) {
            mStates.put(stateName, newState);
        }
    }

    /**
     * Zero seconds is ignored; a new timeout replaces any earlier one for the same state object.
     */
    public final void setStateTimeout(AbstractState state, int seconds) {
        if (state != null && seconds != 0) {
            Timeout timeout = mTimeouts.get(state);
            if (timeout != null) {
                Log.i(TAG, String.format("Timeout for state %s already exists", state.getName()));
                mTimeouts.remove(state);
            }
            
            Log.i(TAG, String.format("Setting a timeout of %s seconds to %s", seconds, state.getName()));
            timeout = new Timeout(seconds, state);
            mTimeouts.put(state, timeout);
        }
    }

    public final AbstractState getCurrentState() {
        return mCurrentState;
    }

    public final AbstractState getPreviousState() {
        return mPreviousState;
    }

    /**
     * Starts the thread for the state machine and initializes a Handler
     * to be used for event processing by the state machine.
     */
    @Override
    public void start() {
        if (mRunning) {
            return;
        }
        mRunning = true;

        /* message showing HandlerThread is running */
        Log.i(TAG, String.format("%s started...", getName()));

        /* Start the thread */
        super.start();

        // The handler must exist before onEnter, since the initial state may post events from it.
        waitTillReady();

        onEnter();
    }

    /**
     * Performs the following tasks:
     * - stop state timer
     * - remove pending msgs
     * - flush and stop the queue
     * - stop the looper
     * - stop the thread, i.e. set its state to running to false.
     */
    public void shutdown() {
        if (!mRunning) {
            return;
        }

        // Pending messages are dropped, so queued events posted before shutdown are never
        // processed.
        stopStateTimer();
        destroyLooper();

        mRunning = false;
        /* message showing HandlerThread has exited */
        Log.i(TAG, String.format("%s exited...", getName()));

    }

    private void destroyLooper() {
        synchronized (this) {
            // Remove events scheduled to be processed at some future point in time.
            mEventHandler.removeMessages(MY_EVENT);

            // Remove delayed messages.
            mEventHandler.removeMessages(DELAYED_MSG_ID); 

            // starting from JellyBean MR2 support user-safe quitSafely() 
            if(DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                mEventHandler.getLooper().quitSafely();
            }else
                mEventHandler.getLooper().quit();
            mEventHandler = null;
        }
    }

    /**
     * Returns only when handler of state machine is set.
     */
    private synchronized void waitTillReady() {
        // The looper is ready here because getLooper blocks until the started thread has created
        // it.
        mEventHandler = new Handler(getLooper(), new EventHandlerCallback());
    }

    /**
     * Default scheme for state machines.
     * If the received event is not available in the transition table, it will
     * not be sent to the current state, but handled by the concrete state machine instance.
     */
    private void processEvent(StateMachineEvent event) {
        if (event == null) {
            Log.e(TAG, "Null event received!!!");
            return;
        }
        StateTransition nextTransition = null;
        try {
            // If the table has no entry, null comes back instead of an exception; the catch only
            // handles unexpected failures.
            nextTransition = mTransitionTbl.getNextTransition(mCurrentState, event);
        } catch (Exception e) {
            Log.i(TAG, String.format("No transition for event: %s, CurrentState: %s", event.getName(), mCurrentState));
        }
        if (nextTransition != null) {
            // Inform the concrete state machine of this event.
            if (onEvent(event)) {
                AbstractState nextState = nextTransition.getToState();
                // The event's payload, context and accumulator are handed to the next state before
                // it is entered.
                nextState.setPayload(event.getPayload());
                nextState.setContext(event.getContext());
                nextState.setAccumulator(event.getAccumulator());
                setNewState(nextState);
            } else {
                Log.e(TAG, String.format("Unable to transition to new state for event: %s", event.getName()));
            }
        } else if (!mTransitionTbl.isMyEvent(event)) {    
            onEvent(event);
        }
    }

    /**
     * Common function to set the current state of the concrete state machine.
     *
     * @param newState the new state to transition to
     */
    protected void setNewState(AbstractState newState) {
        // A self-transition does nothing: onExit and onEnter are not called and the timer keeps
        // running.
        if (mCurrentState.equals(newState)) {
            Log.e(TAG, "not setting new state: current state and new state are same");
            return;
        }
        
        stopStateTimer();
        
        mCurrentState.setActive(false);
        mCurrentState.onExit();
        
        mPreviousState = mCurrentState;
        mCurrentState = newState;
        
        Log.i(TAG, String.format("%s => %s", mPreviousState.getName(), mCurrentState.getName()));
        
        newState.setActive(true);
        // The timer starts before onEnter, so a short timeout may fire while onEnter is still
        // running.
        startStateTimer(newState);
        newState.onEnter();

        // check if we reached the terminated state
        if (mCurrentState.equals(mFinalState)) {
            Log.i(TAG, "final state reached, exiting state machine");
            onExit();
        }
    }

    private void startStateTimer(final AbstractState state) {
        
        final Timeout timeout = mTimeouts.get(state);

        if(timeout == null) {
            return;
        }

        // Replacing the Timer cancels any task still scheduled, so only one state timeout is
        // pending at a time.
        if (mStateTimer != null) {
            mStateTimer.cancel();
            mStateTimer = null;
        }
        
        mStateTimer = new Timer();
        mStateTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                onStateTimer(timeout.getState());
            }
            
        }, timeout.getTimeout() * 1000);
        
        Log.i(TAG, String.format("started timer for state: %s %d seconds",  state.getName(), timeout.getTimeout()));
    }

    private void stopStateTimer() {
        if (mStateTimer != null) {
            mStateTimer.cancel();
        }
    }

    private void onStateTimer(AbstractState state) {
        Log.i(TAG, String.format("timeout occurred for state: %s", state.getName()));
        state.onTimeout();
    }

    /**
     * Function to signal the concrete state machine of the event it received.
     *
     * @param event used by the concrete state machine to generate it's own event based behaviour
     *
     * @return true if the event was processed, false otherwise
     */
    protected abstract boolean onEvent(StateMachineEvent event);

    /**
     * Posts an event to the state machine.
     *
     * @param event the StateMachineEvent
     */
    public boolean postEvent(StateMachineEvent event) {
        return postEvent(event, 0, MY_EVENT);
    }

    public boolean postEvent(StateMachineEvent event, long delayInMillis) {
        return postEvent(event, delayInMillis, MY_EVENT);
    }

    /**
     * Returns false once stopped or before start, since no handler exists then.
     */
    public boolean postEvent(StateMachineEvent event, long delayInMillis,int msgId) {
        boolean result = false;
        if (mRunning && mEventHandler != null) {
            Message msg = Message.obtain(mEventHandler, msgId, event);
            if (delayInMillis > 0) {
                result = mEventHandler.sendMessageDelayed(msg, delayInMillis);
            } else {
                result = mEventHandler.sendMessage(msg);
            }
        } else {
            Log.e(TAG, "posting event on handler that does not exist");
        }
        return result;
    }

    protected void removeEvent(int msgId) {
        // Throws if called before start or after shutdown, as the handler is then null.
        if (mEventHandler.hasMessages(msgId)) {
            mEventHandler.removeMessages(msgId);
        }
    }

    /**
     * Returns a description of the state machine, its states and its transition table
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("StateMachine: ").append(getName()).append("\n");
        sb.append("Thread ID: ").append(super.getId()).append("\n");
        sb.append("CurrentState: ").append(mCurrentState).append("\n");
        sb.append("PreviousState: ").append(mPreviousState).append("\n");
        sb.append("TransitionTable").append("\n");
        sb.append(mTransitionTbl.toString()).append("\n");
        sb.append("\n");
        return sb.toString();
    }

    private class EventHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.obj == null) {
                Log.i(TAG, "received null StateMachineEvent");
                return false;
            }
            
            boolean consumed = false;
            
            // Events with any other message id are consumed but not processed.
            if (msg.obj instanceof StateMachineEvent) {
                StateMachineEvent event = (StateMachineEvent) msg.obj;
                Log.i(TAG, String.format("received event: %s", event.getName()));
                if (msg.what == DELAYED_MSG_ID ||
                        msg.what == MY_EVENT) {
                    processEvent(event);                        
                }
                consumed = true;
            } else {
                Log.e(TAG, "received unidentified state event object");
            }
            return consumed;
        }
    }

    private Handler getHandler() {
        // A new Handler on the machine's looper each call, so runnables run on the state machine
        // thread.
        return new Handler(getLooper());
    }

    public void execute(Runnable r) {
        if (mRunning) {
            getHandler().post(r);
        } else {
            Log.w(TAG, "State machine is already stopped!!!");
        }
    }

    public abstract String getOwnerName();
}
