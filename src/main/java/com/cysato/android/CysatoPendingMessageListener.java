package com.cysato.android;

/**
 * Answer of a pending message check: how many chat messages wait on the server, or that the
 * check failed.
 */
public interface CysatoPendingMessageListener {
    /**
     * count may be 0 when nothing waits; a failed check calls pendingMessageLookupFailed instead.
     */
    void pendingMessageCount(int count);

    void pendingMessageLookupFailed();
}
