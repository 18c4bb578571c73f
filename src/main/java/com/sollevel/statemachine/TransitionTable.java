/*
 * Stores the allowed transitions, keyed by event class name and source state name, and finds which
 * transition an incoming event triggers from the current state. StateMachine fills it through
 * addTransitionForEvent during construction, then queries getNextTransition and isMyEvent from
 * processEvent. A transition registered from the state named AnyState serves as the fallback for
 * its event class from any state that has no specific entry.
 */
package com.sollevel.statemachine;

import com.sollevel.jsonlog.connection.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The Transitiontable class provides the necessary structures and methods for storing
 * allowed state transitions.
 *
 * Transitions are defined by pairs of subclasses of {@link AbstractState}, where
 * one state is considered a valid transition from another state for a given event.
 */
final class TransitionTable {

    /**
     * Keys have the form "eventClassName.stateName"; for example, an event class a.b.Connect
     * registered from state Idle gives "a.b.Connect.Idle".
     */
    protected HashMap<String, EventTransitionPair> mStateTransitions;
    /**
     * Each event class with at least one transition, listed once.
     */
    protected List<Class<? extends StateMachineEvent>> mEvents;
    final String KEY_FORMAT = "%s.%s";

    private final String TAG = "OM.TransitionTable";

    /**
     * Constructs an empty array of transitions.
     */
    public TransitionTable() {
        mStateTransitions = new HashMap<String, EventTransitionPair>();
        mEvents = new ArrayList<Class<? extends StateMachineEvent>>();
    }

    public void addTransitionForEvent(StateTransition transition, Class<? extends StateMachineEvent> event) {

        // The from state is formatted through toString, which returns its name, so this key
        // matches the one built from the current state during lookup.
        String key = String.format(KEY_FORMAT, event.getName(), transition.getFromState());
        // The first transition for a given event class and source state wins; later ones are
        // logged and dropped.
        if (mStateTransitions.containsKey(key)) {
            Log.e(TAG, String.format("ignoring duplicate transition: key %s exists already", key));
            return;
        }

        EventTransitionPair pair = new EventTransitionPair(event, transition);
        mStateTransitions.put(key, pair);
        if (!mEvents.contains(event)) {
            mEvents.add(event);
        }
    }

    /**
     * Matches the exact runtime class only, so a subclass of a registered event class is not
     * counted. When this returns false, StateMachine hands the event straight to onEvent.
     */
    public boolean isMyEvent(StateMachineEvent event) {
        boolean exists = false;
        if (mEvents.contains(event.getClass())) {
            exists = true;
        }
        return exists;
    }

    public StateTransition getNextTransition(AbstractState currentState, StateMachineEvent event) {
        // An empty table yields null without logging.
        if (mStateTransitions.isEmpty()) {
            return null;
        }

        StateTransition transition = getTransition(currentState, event);
        if (transition == null) {
            Log.i(TAG, String.format("no transition from current state: %s for event %s",
                    currentState.getName(), event.getName()));
        }

        return transition;
    }

    private StateTransition getTransition(AbstractState currentState, StateMachineEvent event) {
        // The state-specific key is tried first, so it takes priority over an AnyState entry for
        // the same event class.
        String key = String.format(KEY_FORMAT, event.getClass().getName(), currentState);
        EventTransitionPair pair = mStateTransitions.get(key);

        if (pair == null) {
            // transition not found for the current state specified from above,
            // go and search for transition based on AnyState
            String anyStateKey = String.format(KEY_FORMAT, event.getClass().getName(), AnyState.CLASSNAME);
            // For example, an event with no entry for state Idle still matches a transition added
            // from AnyState, whose name is AnyState.CLASSNAME.
            pair = mStateTransitions.get(anyStateKey);
        }

        StateTransition transition = null;
        if (pair != null) {
            transition = pair.getTransition();
        }

        return transition;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        // Output follows HashMap iteration order, not the order in which transitions were
        // registered.
        for (String key : mStateTransitions.keySet()) {
            EventTransitionPair pair = mStateTransitions.get(key);
            if (pair != null) {
                sb.append(pair.toString());
                sb.append("\n");
            } else {
                sb.append("\n MISSING EVENT-TRANSITION PAIR");
                sb.append("\n");
            }
        }

        return sb.toString();
    }
}
