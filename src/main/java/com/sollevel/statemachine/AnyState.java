package com.sollevel.statemachine;

/**
 * Represents a made up state whose transitions are matched only against given state machine events.
 * 
 */
public final class AnyState extends AbstractState {
    /**
     * Transition keys use this name, so a transition added from an AnyState matches any current
     * state lacking its own entry for that event.
     */
    public static final String CLASSNAME = "AnyState";

    public AnyState(StateMachine owner) {
        super(CLASSNAME, owner);
    }

    @Override
    public void onEnter() {
    }

    @Override
    public void onExit() {
    }

}
