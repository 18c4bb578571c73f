/*
 * Reports how a profile replacement ended, as one of two states, and is a kind of profile change
 * event.
 */
package com.sollevel.events;

public class OMReplaceProfileEvent extends OMProfileChangeEvent {

    private ReplaceProfileState mReplaceProfileState;

    public OMReplaceProfileEvent(ReplaceProfileState replaceProfileState) {
        mReplaceProfileState = replaceProfileState;
    }

    public ReplaceProfileState getReplaceProfileState() {
        return mReplaceProfileState;
    }

    public static enum ReplaceProfileState {
        /**
         * The trailing numbers give each constant's ordinal, COMPLETE at 0 and ABORTED at 1, so
         * reordering them changes those values.
         */
        COMPLETE, // 0
        ABORTED;  //1
    }
}
