/*
 * Authentication notification that can carry an optional message string; the one-argument
 * constructor leaves it null, so getTCMsg may return null.
 */
package com.sollevel.auth.ixvirio;

import com.sollevel.auth.AuthNotification;

public class DSAuthNotification extends AuthNotification {
    private String mTCMsg = null;

    public DSAuthNotification(int notifType) {
        super(notifType);
    }

    public DSAuthNotification(int notifType, String tcMessage) {
        super (notifType);
        mTCMsg = tcMessage;
    }

    public String getTCMsg() {
        return mTCMsg;
    }

}
