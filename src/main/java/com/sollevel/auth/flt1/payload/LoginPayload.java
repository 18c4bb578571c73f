/*
 * Holds what the FLT1 authenticate state reads when it starts: the activate-device and
 * activation-state Api entries and a TLS protocol list, all given at construction, plus
 * credentials that are only filled in later through setUserCreds.
 */
package com.sollevel.auth.flt1.payload;

import com.sollevel.data.inflightv2.AuthService;
import com.sollevel.statemachine.OMPayload;

public class LoginPayload extends OMPayload {
    private final AuthService.Api mActivateDeviceApi;
    private final AuthService.Api mActivationStateApi;
    private String[] mTlsProtocols;
    private String mNai;
    private String mPassword;

    public LoginPayload(AuthService.Api activateDevice, AuthService.Api activationStatus,
                        String[] tlsProtocols) {
        mActivateDeviceApi = activateDevice;
        mActivationStateApi = activationStatus;
        mTlsProtocols = tlsProtocols;
    }

    public AuthService.Api getActivateDeviceApi() {
        return mActivateDeviceApi;
    }

    public AuthService.Api getActivationStateApi() {
        return mActivationStateApi;
    }

    public String[] getTLSProtocols() {
        return mTlsProtocols;
    }

    /**
     * Both values stay null until this is called, and AuthenticateState sends whatever is stored
     * here as the login body.
     */
    public void setUserCreds(String nai, String password) {
        mNai = nai;
        mPassword = password;
    }

    public String getNai() {
        return mNai;
    }

    public String getPassword() {
        return mPassword;
    }
}
