/*
 * Callbacks run when a state is entered, exited or times out.
 */
package com.sollevel.statemachine;

public interface IState {
    public abstract void onEnter();

    public abstract void onExit();

    public void onTimeout();
}
