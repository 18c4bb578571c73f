package com.sollevel.statemachine;

/**
 * This abstract class represents the application context for
 * the OpenMobile State Machine.
 */
public abstract class StateContext {
}
