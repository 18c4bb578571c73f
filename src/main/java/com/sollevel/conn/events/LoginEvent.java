/*
 * Connectivity event named "LoginEvent" whose LoginPayload starts out with the mode, Wi-Fi network
 * and AmIOnResult, then gains further login data through its setters. Each setter reads the
 * payload through getPayload and casts it to LoginPayload, which holds because the constructor
 * always installs one. The setters write separate payload fields, so they can be called in any
 * order, and each may be skipped.
 */
package com.sollevel.conn.events;

import com.sollevel.auth.fhis.data.FhisLoginData;
import com.sollevel.conn.Credentials;
import com.sollevel.conn.payload.AmIOnResult;
import com.sollevel.conn.payload.LoginPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.data.inflightv2.AuthService;
import com.sollevel.util.AmIOnEntry;

import java.util.ArrayList;

public class LoginEvent extends ConnectivityEvent {
    public LoginEvent(EnumConnectionMode enumConnectionMode, WiFiNetwork wiFiNetwork, AmIOnResult result) {
        super("LoginEvent");

        mPayload = new LoginPayload(enumConnectionMode, wiFiNetwork, result);
    }

    public void setAmIOnList(ArrayList<AmIOnEntry> amIOnList) {
        ((LoginPayload) super.getPayload()).setAmIonList(amIOnList);
    }

    public void setFhisData(FhisLoginData fhisLoginData) {
        ((LoginPayload) super.getPayload()).setFhisLoginInfo(fhisLoginData);
    }

    /**
     * The public key, algorithm and key version each have their own setter, one string per call.
     */
    public void setISEELPublicKey(String publicKey) {
        ((LoginPayload) super.getPayload()).setISEELPublicKey(publicKey);
    }

    public void setISEELAlgorithm(String algorithm) {
        ((LoginPayload) super.getPayload()).setISEELAlgorithm(algorithm);
    }
    public void setISEELKeyVersion(String keyVersion) {
        ((LoginPayload) super.getPayload()).setISEELKeyVersion(keyVersion);
    }

    /**
     * Sets two endpoints in one call, in argument order: the device auth API, then the inflight
     * auth check API.
     */
    public void setInflightAuthUrl(AuthService.Api authDeviceApi, AuthService.Api inflightAuthCheckApi) {
        ((LoginPayload) super.getPayload()).setAuthDeviceApi(authDeviceApi);
        ((LoginPayload) super.getPayload()).setInflightAuthCheckApi(inflightAuthCheckApi);
    }

    /**
     * Likewise pairs two endpoints: the captcha request API first, then the captcha validate API.
     */
    public void setInflightCaptchaUrl(AuthService.Api captchaRequestApi, AuthService.Api captchaValidateApi) {
        ((LoginPayload) super.getPayload()).setCaptchaRequestApi(captchaRequestApi);
        ((LoginPayload) super.getPayload()).setCaptchaValidateApi(captchaValidateApi);
    }

    /**
     * Stores the given credentials on the payload.
     */
    public void setCredentials(Credentials mCredentials) {
        ((LoginPayload) super.getPayload()).setCredentials(mCredentials);
    }

    /**
     * Sets the flight info endpoint on its own, separately from the auth and captcha pairs.
     */
    public void setFlightInfoApi(AuthService.Api flightInfoApi) {
        ((LoginPayload) super.getPayload()).setFlightInfoApi(flightInfoApi);
    }
}
