package com.sollevel.auth.flt2.states;

import com.sollevel.auth.flt2.payload.AuthenticationPayload;
import com.sollevel.auth.gis.states.AuthenticateState;
import com.sollevel.statemachine.StateMachine;

/**
 *
 * FLT2 specific Authentication state.  This extends the GIS authentication steps and
 * posts an HTTP request to the next Url from the payload.
 *
 */
public class AuthenticationState extends AuthenticateState
{
    private static final String NAME = "FLT2AuthenticationState: ";

    public AuthenticationState(StateMachine stateMachine)
    {
        super(NAME,stateMachine);
    }

    @Override
    public void onEnter()
    {
        // The cast assumes the payload set for this state is an AuthenticationPayload; any other
        // type throws ClassCastException here.
        AuthenticationPayload authPayload = (AuthenticationPayload)super.getPayload();
        super.postHttpRequest(authPayload.getNextUrl(), 
                authPayload.getUserAgent());   // post to the next Url
    }

}
