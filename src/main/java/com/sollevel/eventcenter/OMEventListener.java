package com.sollevel.eventcenter;

/**
 * EventListener
 *
 * EventListener are referenced by the Event Manager.
 * When an Event is founded, a corresponding Dispatcher for that event
 * will be created, and the dispatcher will call onEvent() on the subscribed
 * listeners.
 */
public abstract class OMEventListener<T extends OMEvent> extends BaseEventListener
{    
    /**
     * The class passed here must be exactly the event class dispatched; listening for a superclass
     * matches nothing.
     */
    public OMEventListener( Class< T > eventType )
    {
    	// This name must equal OMEvent.getName of the events wanted, so that EventManager routes
    	// them here.
    	mEventName = eventType.getName();
    }
    
    /** Cast of type T is used when dispatching the event to the
     * listener.
     */
    public abstract void onEvent( T event );
	
}
