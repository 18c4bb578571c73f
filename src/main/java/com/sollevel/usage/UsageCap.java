package com.sollevel.usage;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollevel.util.Log;

/**
 * The mobile data (MDS) cap of the billing period: the limit, whether the user wants a warning,
 * the day of the month the period starts and the bytes used so far. Mobile polls add their
 * traffic; crossing the limit warns once per period. Kept in preferences.
 */
public class UsageCap
{
    private static final String TAG = "OM.UsageCap";
    private static final String PREFS = "usage_cap";
    private static final String KEY_WARN = "warn";
    private static final String KEY_CAP = "cap";
    private static final String KEY_USED = "used";
    private static final String KEY_START = "start";
    private static final String KEY_WARNED = "warned";

    private final SharedPreferences mPrefs;
    /**
     * Counts only the growth between polls; the period total lives in preferences under KEY_USED.
     */
    private final TrafficCounter mCounter = new TrafficCounter(TrafficCounter.TYPE_MDS, "cap");

    public UsageCap(Context context)
    {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setParameters(boolean warn, long capBytes, long usedBytes, int startDate)
    {
        // usedBytes replaces the stored total; the warned flag is left as it is.
        mPrefs.edit().putBoolean(KEY_WARN, warn).putLong(KEY_CAP, capBytes)
                .putLong(KEY_USED, usedBytes).putInt(KEY_START, startDate).apply();
    }

    public void resetWarnings()
    {
        mPrefs.edit().putBoolean(KEY_WARNED, false).apply();
    }

    public boolean getWarn()
    {
        return mPrefs.getBoolean(KEY_WARN, false);
    }

    public long getCap()
    {
        return mPrefs.getLong(KEY_CAP, 0);
    }

    /** Day of the month the billing period starts on (1 when never set). */
    public int getStartDate()
    {
        return mPrefs.getInt(KEY_START, 1);
    }

    public void setLastCounters(DataUsage counter)
    {
        mCounter.setLastCounters(counter);
    }

    public void process(DataUsage mds)
    {
        // Zeroed first so the counter holds just this poll's growth before it is added to the
        // stored total.
        mCounter.reset();
        // Without an earlier setLastCounters, the first poll only sets the baseline and adds 0.
        mCounter.updateCounters(mds);
        long used = mPrefs.getLong(KEY_USED, 0) + mCounter.getBytesTx() + mCounter.getBytesRx();
        mPrefs.edit().putLong(KEY_USED, used).apply();

        long cap = getCap();
        // Warns only with warnings on and a positive cap. The warned flag keeps it to once until
        // resetWarnings clears it.
        if (getWarn() && cap > 0 && used >= cap && !mPrefs.getBoolean(KEY_WARNED, false))
        {
            Log.w(TAG, "mobile data cap reached: used " + used + " of " + cap + " bytes");
            mPrefs.edit().putBoolean(KEY_WARNED, true).apply();
        }
    }
}
