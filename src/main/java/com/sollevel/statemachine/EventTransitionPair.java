package com.sollevel.statemachine;

// data class for matching an event with its expected state transition
// A state transition is the same as saying event, "from" state to "to" state
//
// when a given event is received, while in a certain state matching the "from" state,
// the next state is constructed based on the "to" state
final class EventTransitionPair {
    /**
     * Event class plus its transition, stored in TransitionTable under an "eventClass.fromState"
     * key.
     */
    final Class<? extends StateMachineEvent> mClass;
    final StateTransition mTransition;

    public EventTransitionPair(Class<? extends StateMachineEvent> eventClass, StateTransition transition) {
        mClass = eventClass;
        mTransition = transition;
    }

    public Class<? extends StateMachineEvent> getEventClass() {
        return mClass;
    }

    public StateTransition getTransition() {
        return mTransition;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Evt: ").append(mClass.getName()).append(" ").append(mTransition.toString());

        return sb.toString();
    }
}
