/*
 * Wraps an OpenID token. Its getter is package-private, so only code in the activation package
 * reads it.
 */
package com.fendatro.smartconnect.activation;

public class SMCOpenId extends SMCActivationData {
	
	private final String 				mOpenIdToken;
	
	public SMCOpenId(String token) {
		mOpenIdToken = token;
	}

	String getOpenIdToken() {
		return mOpenIdToken;
	}
}
