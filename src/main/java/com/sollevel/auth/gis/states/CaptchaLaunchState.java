/*
 * A GIS state whose name is supplied by the caller; all of its behaviour comes from GISState.
 */
package com.sollevel.auth.gis.states;

import com.sollevel.statemachine.StateMachine;

public class CaptchaLaunchState extends GISState
{
    public CaptchaLaunchState(String name, StateMachine parent)
    {
        super(name, parent);
    }
}
