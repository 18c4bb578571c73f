/*
 * Receives the notice that an AuthTimeout delay has run out.
 */
package com.sollevel.auth;

public interface AuthTimeoutCallback {
	public void onAuthTimeout();
}
