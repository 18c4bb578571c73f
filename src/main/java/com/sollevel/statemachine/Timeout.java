/*
 * Pairs a state with its timeout in seconds; on entry, StateMachine schedules a timer for seconds
 * times 1000 milliseconds.
 */
package com.sollevel.statemachine;

final class Timeout {

    private int mTimeOut;
    
    private AbstractState mState;
    
    public Timeout(int timeOut, AbstractState state) {
        mTimeOut = timeOut;
        mState = state;
    }

    public int getTimeout() {
        return mTimeOut;
    }
    
    public AbstractState getState() {
        return mState;
    }
}
