package com.sollevel.analytics.util;

import com.sollevel.aca.OMAcaStateChangeEvent;
import com.sollevel.analytics.ClientTracker;
import com.sollevel.analytics.ClientTrackerConstants;
import com.sollevel.events.OMEvent;
import com.sollevel.util.Log;

/**
 * Sends each ACA (device credential) state change as an "aca" event labelled with the state and,
 * when known, the credential type.
 */
public class AcaAnalyticsHelper implements IAnalyticsHelper
{
    private static final String TAG = "OM.AcaAnalyticsHelper";
    private static AcaAnalyticsHelper mInstance;
    private static final String category = ClientTrackerConstants.Category.ACA.toString().toLowerCase();
    private static final long value = 1;

    private final ClientTracker mClientTracker;

    /** The first caller's tracker is kept; later arguments are ignored. */
    public static synchronized AcaAnalyticsHelper getInstance(ClientTracker tracker)
    {
        if (mInstance == null)
            mInstance = new AcaAnalyticsHelper(tracker);
        return mInstance;
    }

    private AcaAnalyticsHelper(ClientTracker tracker)
    {
        mClientTracker = tracker;
    }

    @Override
    public void handleEvent(OMEvent event)
    {
        // Other event types are ignored.
        if (event instanceof OMAcaStateChangeEvent)
        {
            OMAcaStateChangeEvent acaEvent = (OMAcaStateChangeEvent) event;
            // A state change without a state sends nothing.
            if (acaEvent.getAcaState() == null)
                return;
            // E.g. state FOO with credential type BAR gives label "foo-bar"; without a type, just
            // "foo".
            String label = acaEvent.getAcaState().toString().toLowerCase();
            if (acaEvent.getCredType() != null)
                label = label + "-" + acaEvent.getCredType().toString().toLowerCase();
            Log.d(TAG, "sending aca state analytics: ", label);
            // Every state change counts once, with value 1.
            mClientTracker.sendEvent(category, "aca_state", label, value);
        }
    }
}
