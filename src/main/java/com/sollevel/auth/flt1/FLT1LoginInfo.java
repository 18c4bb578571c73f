/*
 * Holds the activate-device and activation-state API descriptors that FLT1Authenticator.login
 * copies into an AuthenticateEvent; both are fixed at construction and may be null.
 */
package com.sollevel.auth.flt1;

import com.sollevel.auth.BaseLoginInfo;
import com.sollevel.data.inflightv2.AuthService;

/**
 *  LoginInfo that contains settings required by the Authenticator.
 */
public class FLT1LoginInfo extends BaseLoginInfo {

    private AuthService.Api mActivateDeviceApi;
    private AuthService.Api mActivationStateApi;

    /**
     * A null activate-device API makes onAuthenticate skip its URL trace.
     */
    public FLT1LoginInfo(AuthService.Api activateDeviceApi, AuthService.Api activationStateApi) {
        mActivateDeviceApi = activateDeviceApi;
        mActivationStateApi = activationStateApi;
    }

    public AuthService.Api getActivateDeviceApi() {
        return mActivateDeviceApi;
    }

    public AuthService.Api getActivationStateApi() {
        return mActivationStateApi;
    }
}
