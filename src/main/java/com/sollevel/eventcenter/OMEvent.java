package com.sollevel.eventcenter;

/**
 * OMEvent
 *
 * Any Event that can be fired and dispatched by 
 * EventManager should extend from this class.
 */
public abstract class OMEvent 
{
	/** Get the name of the event or subclass, which can be used to
	 * find a corresponding dispatcher.
	 */
	String getName()
	{
		// Uses the runtime class, so a subclass gets its own name and listeners for the parent do
		// not receive it.
		return getClass().getName();
	}
	
	/** Let the event dispatch itself to the listener, because 
	 * the knowledge of the event's class type is required.
	 */
	protected abstract void dispatchSelf( BaseEventListener listener );
}
