package com.sollevel.auth.gis.states;

import com.sollevel.statemachine.StateMachine;

/**
 * AuthPollState
 * 
 * This is Poll state for the Auth state machine
 * 
 */
public class AuthPollState extends GISState
{

    /**
     * Adds no behaviour of its own; all handling comes from GISState.
     */
    public AuthPollState(String stateName, StateMachine sm)
    {
        super(stateName, sm);
    }

}
