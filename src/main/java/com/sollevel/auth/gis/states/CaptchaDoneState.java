/*
 * A GIS state with a fixed name that adds no behaviour beyond GISState.
 */
package com.sollevel.auth.gis.states;

import com.sollevel.statemachine.StateMachine;

public class CaptchaDoneState extends GISState
{
    public CaptchaDoneState(StateMachine parent)
    {
        super("CaptchaDoneState: ", parent);
    }
}
