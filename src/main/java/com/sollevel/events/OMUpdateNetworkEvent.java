/*
 * Reports a network update state for profile changes, one of four values from the nested enum.
 */
package com.sollevel.events;

public class OMUpdateNetworkEvent extends OMProfileChangeEvent {

    public OMUpdateNetworkEvent(UpdateState updateAvailableStatus) {
        mUpdateAvailableStatus = updateAvailableStatus;
    }

    public UpdateState getUpdateState() {
        return mUpdateAvailableStatus;
    }

    /**
     * Declared after its use in the constructor, which Java allows for fields.
     */
    private UpdateState mUpdateAvailableStatus;

    public static enum UpdateState {
        AVAILABLE,
        NOT_AVAILABLE,
        SUCCESS,
        FAILED
    }
}
