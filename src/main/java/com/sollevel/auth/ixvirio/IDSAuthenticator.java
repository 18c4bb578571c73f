/*
 * Extends IAuthenticator with a single extra operation, setNetworkTCAcceptance.
 */
package com.sollevel.auth.ixvirio;

import com.sollevel.auth.IAuthenticator;

public interface IDSAuthenticator extends IAuthenticator {

    public void setNetworkTCAcceptance();
}
