/*
 * Extends the GIS authenticator contract with a reset of the captcha poll counter.
 */
package com.sollevel.auth;

import com.sollevel.auth.gis.IGisAuthenticator;

public interface ICaptchaAuthenticator extends IGisAuthenticator {
	public void resetCaptchaPollCounter();
}
