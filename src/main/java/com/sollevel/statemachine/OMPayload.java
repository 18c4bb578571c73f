package com.sollevel.statemachine;

/**
 * Represents a payload for a state or event in the state machine.
 * 
 */
public abstract class OMPayload {
    // no Op
    // should be implemented by a derived class
}
