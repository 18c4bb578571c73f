/*
 * Abstract base that holds the authentication method string, set once through the package-private
 * constructor and only read afterwards.
 */
package com.sollevel.conn.util.inflight;

public abstract class FlightInfo {

    private final String mAuthenticationMethod;

    FlightInfo(String authenticationMethod) {
        this.mAuthenticationMethod = authenticationMethod;
    }

    public String getAuthenticationMethod() {
        return mAuthenticationMethod;
    }
}
