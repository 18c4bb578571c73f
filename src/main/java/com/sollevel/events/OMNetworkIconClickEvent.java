/*
 * Carries a single clicked flag, set in the constructor and returned by isClicked.
 */
package com.sollevel.events;

public class OMNetworkIconClickEvent extends OMEvent {
    private boolean mIsClicked;

    public OMNetworkIconClickEvent(boolean isClicked) {
        mIsClicked = isClicked;
    }

    public boolean isClicked() {
        return mIsClicked;
    }
}
