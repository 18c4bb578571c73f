package com.sollevel.statemachine;

/**
 * Holds the from and to state instances themselves, so the same to state object is reused for each
 * transition.
 */
final class StateTransition {
    private AbstractState mFrom;
    private AbstractState mTo;

    /**
     * @param fromState the from state of this transition
     * @param toState the to state for this transition
     */
    public StateTransition(AbstractState fromState, AbstractState toState) {
        mFrom = fromState;
        mTo = toState;
    }

    /**
     * Returns the from state of this transition.
     *
     * @return the from state
     */
    public AbstractState getFromState() {
        return mFrom;
    }

    /**
     * Returns the to state of the transition.
     *
     * @return the to state
     */
    public AbstractState getToState() {
        return mTo;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("from: %s to: %s", mFrom.getName(), mTo.getName()));
        return sb.toString();
    }
}
