package com.sollevel.eventcenter;

import android.os.Handler;
import android.os.Looper;

import com.sollevel.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EventManager 
{
    private static final String TAG = "OM.EventManager";

	/**
	 * Built eagerly, so the null check in getInstance never fires in practice.
	 */
	private static EventManager mMgr = new EventManager();
	/**
	 * Maps an event class name to its listeners; shared by all callers and guarded by the
	 * EventManager class lock.
	 */
	private static Map<String, List<BaseEventListener>> mEventListenersMap = new HashMap<String,List<BaseEventListener>>();
	/**
	 * Bound to the main looper, so every onEvent call lands on the UI thread whoever dispatches.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper());
	private EventManager()
	{
	}
	
	public static EventManager getInstance()
	{
		if (mMgr == null)
			mMgr = new EventManager();
		return mMgr;
	}

	/** Attach a listener to the EventManager so that when an event is dispatched,
	 * all listeners whose eventName equals the name of that event get onEvent( event ) called.
	 */
	public void attachListener( BaseEventListener listener ) 
	{
		// A null listener is ignored rather than stored.
		if( listener != null )
		{
			synchronized( EventManager.class )
			{
				String eventName = listener.getEventName();
				// Nothing stops the same listener being added twice, which would deliver each
				// event to it twice.
				if ( !mEventListenersMap.containsKey( eventName ) )
				{
					mEventListenersMap.put( eventName , new LinkedList<BaseEventListener>());
				}
				mEventListenersMap.get( eventName ).add( listener ); 			
			}
		}
	}

	/** Detach a listener from the EventManager so that it no longer receives
	 * the events it was attached for.
	 */
	public void detachListener( BaseEventListener listener ) 
	{
		// Emptied lists stay in the map; removal searches every list, so a listener is dropped
		// whatever name it had.
		synchronized( EventManager.class )
		{
			if( listener != null )
			{
				for ( List<BaseEventListener> list : mEventListenersMap.values() )
				{
					list.remove( listener );
				}
			}		
		}
	}

	/** Look up the listeners registered for the event's name, then on the main thread
	 * let the event dispatch itself to each of them by calling dispatchSelf.
	 */
	public void dispatchEvent( final OMEvent event , final int logLevel)
	{
		// A null event throws here, before any lock is taken.
		final String eventName = event.getName();
		final List<BaseEventListener> tempListListeners = new LinkedList<BaseEventListener>();
		synchronized( EventManager.class )
		{
			List<BaseEventListener> listenersList = mEventListenersMap.get( eventName );
			// With no listener ever attached for this name, the event is dropped and nothing is
			// posted.
			if ( listenersList == null )
			{
				return;
			}
			// Copied under the lock so listeners may attach or detach while the posted dispatch
			// iterates.
			tempListListeners.addAll( listenersList );
		}

		mHandler.post( new Runnable()
		{
			@Override
			public void run() 
			{
				Log.logEx( logLevel, TAG, "Dispatching event... <" + eventName + "> to listeners = " 
										  + tempListListeners.size() );
				for ( BaseEventListener listener : tempListListeners )
				{
					// A listener detached after the copy was taken can still receive this one
					// event.
					event.dispatchSelf( listener );
				}	
			}
		});
	}
}
