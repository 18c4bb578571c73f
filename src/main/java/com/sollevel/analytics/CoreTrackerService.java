/*
 * Listens for app events through EventCenter and turns them into analytics reports via per-area
 * helper classes that share one ClientTracker. initialize stores the Context and ClientTracker and
 * then starts the TrackerService base. registerReceivers subscribes one receiver per event class,
 * and most of those receivers pass the event to the inherited postEvent. onEvent then chooses a
 * helper by the event's runtime type, applies opt-out changes directly to Google Analytics, and
 * logs any exception instead of rethrowing it. The one instance is created by getInstance, and its
 * context and tracker stay null until initialize runs.
 */
package com.sollevel.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.sollevel.aca.OMAcaStateChangeEvent;
import com.sollevel.analytics.util.AcaAnalyticsHelper;
import com.sollevel.analytics.util.ConnectionAnalyticsHelper;
import com.sollevel.analytics.util.ProfileChangeAnalyticHelper;
import com.sollevel.analytics.util.ThemisAnalyticsHelper;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMActivationEvent;
import com.sollevel.events.OMAppOptOutEvent;
import com.sollevel.events.OMClientIDReceivedEvent;
import com.sollevel.events.OMConnectionAnalyticsBaseEvent;
import com.sollevel.events.OMConnectionCaptchaEvent;
import com.sollevel.events.OMEvent;
import com.sollevel.events.OMPreConnectEvent;
import com.sollevel.events.OMPreferredNetworksEvent;
import com.sollevel.events.OMProfileChangeEvent;
import com.sollevel.events.OMReplaceProfileEvent;
import com.sollevel.events.OMThemisFalsePositiveResponseEvent;
import com.sollevel.events.OMThemisFindAPResponseEvent;
import com.sollevel.events.OMThemisProbeEvent;
import com.sollevel.events.OMUpdateNetworkEvent;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.util.Log;

public class CoreTrackerService extends TrackerService
{
    /**
     * Created on the first getInstance call and kept in a static field, so the same object serves
     * every later caller.
     */
    private static CoreTrackerService mInstance = null;
    /**
     * Null until initialize runs; every helper lookup in onEvent and the GoogleAnalytics lookup
     * pass this value.
     */
    private Context mContext;
    /**
     * Null until initialize runs; it is the tracker shared by all four helper classes.
     */
    private ClientTracker mClientTracker;
    /**
     * Measured in seconds, and applied only when the app opts back in.
     */
    private static final int    DISPATCH_INTERVAL = 60;

    /**
     * Returns an instance of the CoreTrackerService.
     *
     * @return an instance of the CoreTrackerService Service
     */
    public static CoreTrackerService getInstance()
    {
        // No Context is needed here, so creating the object is separate from giving it its
        // dependencies in initialize.
        if (mInstance == null)
        {
            mInstance = new CoreTrackerService();
        }
        return mInstance;
    }

    /**
     * Constructor declared as private so that instance creation will be
     * protected by singleton pattern
     */
    private CoreTrackerService()
    {
        // Passes the simple class name, "CoreTrackerService", to the base class.
        super(CoreTrackerService.class.getSimpleName());
    }

    /**
     * Both fields are set before super.start() is called, so anything that start triggers sees
     * them filled in. Calling initialize again replaces them.
     */
    public void initialize(Context context, ClientTracker tracker)
    {
        this.mContext = context;
        this.mClientTracker = tracker;

        super.start();
    }

    /*
     @see com.sollevel.analytics.TrackerService#registerReceivers()
    */
    @Override
    protected void registerReceivers()
    {
        // Register event receivers for the tracked events.
        EventCenter.getInstance().subscribe(OMActivationEvent.class,
                new ActivationEventReceiver());
        EventCenter.getInstance().subscribe(OMAppOptOutEvent.class,
                new AppOptOutReceiver());
        EventCenter.getInstance().subscribe(OMConnectionCaptchaEvent.class,
                new ConnectionCaptchaReceiver());
        EventCenter.getInstance().subscribe(OMPreConnectEvent.class,
                new PreConnectReceiver());
        EventCenter.getInstance().subscribe(OMPreferredNetworksEvent.class,
                new PrefNetworksReceiver());
        EventCenter.getInstance().subscribe(OMUpdateNetworkEvent.class,
                new UpdateNetworkEventReceiver());
        EventCenter.getInstance().subscribe(OMReplaceProfileEvent.class,
                new ReplaceProfileEventReceiver());
        EventCenter.getInstance().subscribe(OMClientIDReceivedEvent.class,
                new ClientIdReceiver());
        EventCenter.getInstance().subscribe(OMAcaStateChangeEvent.class,
                new ACAStateChangeReceiver());
        // Each of the three Themis event classes gets its own receiver, and all three match the
        // one combined branch in onEvent.
        EventCenter.getInstance().subscribe(OMThemisFindAPResponseEvent.class,
                new ThemisFindAPResponseEventReceiver());
        EventCenter.getInstance().subscribe(OMThemisFalsePositiveResponseEvent.class,
                new ThemisFalsePositiveResponseEventReceiver());
        EventCenter.getInstance().subscribe(OMThemisProbeEvent.class,
                new ThemisProbeDoneReceiver());
    }

    /*
     @see com.sollevel.analytics.TrackerService#onEvent(com.sollevel.events.OMEvent)
    */
    @Override
    protected void onEvent(OMEvent event)
    {
        // A null event is dropped without logging.
        if (event == null)
        {
            return;
        }
        
        try
        {
            // Branches are tested in order and only the first match runs. An event that matches
            // none of them is ignored without any log line.
            if (event instanceof OMConnectionAnalyticsBaseEvent
                    || event instanceof OMPreferredNetworksEvent)
            {
                ConnectionAnalyticsHelper.getInstance(mContext, mClientTracker).handleEvent(event);
            }
            else if (event instanceof OMProfileChangeEvent)
            {
                // Profile changes and client ID events both go to this helper, which receives the
                // event itself and so its concrete type.
                ProfileChangeAnalyticHelper.getInstance(mContext, mClientTracker).handleEvent(event);
            }
            else if (event instanceof OMAppOptOutEvent)
            {
                // Opt-out is handled here and not by a helper, because it changes global Google
                // Analytics state.
                OMAppOptOutEvent optOutEvent = (OMAppOptOutEvent)event;
                setAppOptOut(optOutEvent.getAppOptOut());
            }
            else if (event instanceof OMClientIDReceivedEvent)
            {
                ProfileChangeAnalyticHelper.getInstance(mContext, mClientTracker).handleEvent(event);
            }
            else if (event instanceof OMThemisFindAPResponseEvent
                    || event instanceof OMThemisFalsePositiveResponseEvent
                    || event instanceof OMThemisProbeEvent)
            {
                ThemisAnalyticsHelper.getInstance(mContext, mClientTracker).handleEvent(event);
            }
            else if (event instanceof OMAcaStateChangeEvent)
            {
                // Unlike the other helpers, this one is obtained with the tracker only, not the
                // Context.
                AcaAnalyticsHelper.getInstance(mClientTracker).handleEvent(event);
            }
        }
        catch (Exception e)
        {
            // Only the exception message is logged, so the stack trace is lost, and the event that
            // failed is not retried.
            Log.e(TAG, "Failed to send Analytics Tracker data ", e.getMessage());
        }
    }

    // Set opt out capability.
    protected void setAppOptOut(boolean optOut)
    {
        Log.d(TAG, "OptOut=", Boolean.toString(optOut));
        // Looked up on each call from the stored Context, so this fails if initialize has not run.
        GoogleAnalytics ga = GoogleAnalytics.getInstance(mContext);

        // Only change if the opt out state differs from the current one.
        if (ga.getAppOptOut() != optOut)
        {
            // Nothing changes when the state already matches; for example, a repeated request to
            // opt in does not dispatch again. A negative dispatch period turns off timed dispatch
            // while the app is opted out.
            ga.setAppOptOut(optOut);
            // When opting back in, flush pending hits and restore periodic dispatch.
            if (optOut)
                ga.setLocalDispatchPeriod(-1);
            else
            {
                // Dispatching before setting the period sends queued hits now instead of waiting
                // for the first 60-second cycle.
                ga.dispatchLocalHits();
                ga.setLocalDispatchPeriod(DISPATCH_INTERVAL);
            }
        }
    }
    
    
    /**
     * Each receiver below runs on the thread that publishes the event and only forwards it to
     * postEvent, so the work in onEvent happens wherever TrackerService delivers posted events.
     */
    private class ThemisProbeDoneReceiver extends OMEventReceiver<OMThemisProbeEvent>
    {

        @Override
        public void onEvent(OMThemisProbeEvent event)
        {
            postEvent(event);
        }

    }

    private class ThemisFalsePositiveResponseEventReceiver extends
            OMEventReceiver<OMThemisFalsePositiveResponseEvent>
    {
        @Override
        public void onEvent(OMThemisFalsePositiveResponseEvent event)
        {
            postEvent(event);
        }
    }

    private class ThemisFindAPResponseEventReceiver extends OMEventReceiver<OMThemisFindAPResponseEvent>
    {
        @Override
        public void onEvent(OMThemisFindAPResponseEvent event)
        {
            postEvent(event);
        }
    }

    private class ACAStateChangeReceiver extends OMEventReceiver<OMAcaStateChangeEvent>
    {
        @Override
        public void onEvent(OMAcaStateChangeEvent event)
        {
            postEvent(event);
        }
    }

    private class ClientIdReceiver extends OMEventReceiver<OMClientIDReceivedEvent>
    {
        @Override
        public void onEvent(OMClientIDReceivedEvent event)
        {
            postEvent(event);
        }
    }

    private class PrefNetworksReceiver extends OMEventReceiver<OMPreferredNetworksEvent>
    {
        @Override
        public void onEvent(OMPreferredNetworksEvent event)
        {
            postEvent(event);
        }
    }

    private class PreConnectReceiver extends OMEventReceiver<OMPreConnectEvent>
    {
        @Override
        public void onEvent(OMPreConnectEvent event)
        {
            postEvent(event);
        }
    }

    private class ConnectionCaptchaReceiver extends OMEventReceiver<OMConnectionCaptchaEvent>
    {
        @Override
        public void onEvent(OMConnectionCaptchaEvent event)
        {
        }
    }

    private class ReplaceProfileEventReceiver extends OMEventReceiver<OMReplaceProfileEvent>
    {
        @Override
        public void onEvent(OMReplaceProfileEvent event)
        {
            postEvent(event);
        }
    }

    private class UpdateNetworkEventReceiver extends OMEventReceiver<OMUpdateNetworkEvent>
    {
        @Override
        public void onEvent(OMUpdateNetworkEvent event)
        {
            postEvent(event);
        }
    }

    private class AppOptOutReceiver extends OMEventReceiver<OMAppOptOutEvent>
    {
        @Override
        public void onEvent(OMAppOptOutEvent event)
        {
            postEvent(event);
        }
    }

    private class ActivationEventReceiver extends OMEventReceiver<OMActivationEvent>
    {
        @Override
        public void onEvent(OMActivationEvent event)
        {
            postEvent(event);
        }
    }
}
