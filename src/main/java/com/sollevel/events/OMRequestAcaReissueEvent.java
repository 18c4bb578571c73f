package com.sollevel.events;

/**
 * Asks for the ACA credentials of this device to be reissued.
 */
public class OMRequestAcaReissueEvent extends OMEvent
{
}
