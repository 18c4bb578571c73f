package com.cysato.android;

/**
 * Holder of the chat's push registration id, which CysatoPlayPushService hands over once GCM
 * registration succeeds.
 */
public class CysatoChatView {
    /**
     * volatile, so an id set on one thread is seen by reads on others.
     */
    private static volatile String gcmId;

    static void setGCMID(String id) {
        gcmId = id;
    }
}
