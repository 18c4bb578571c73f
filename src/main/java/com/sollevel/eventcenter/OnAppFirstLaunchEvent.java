/*
 * Payload-free event; dispatchSelf casts the listener to OMEventListener and hands it this event
 * through onEvent.
 */
package com.sollevel.eventcenter;

/**
 * App first launch event
 *
 */
public class OnAppFirstLaunchEvent extends OMEvent
{
    @Override
    protected void dispatchSelf(BaseEventListener listener)
    {
        ((OMEventListener<OnAppFirstLaunchEvent>)listener).onEvent( this );
    }
}
