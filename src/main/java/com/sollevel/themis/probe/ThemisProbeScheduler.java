package com.sollevel.themis.probe;

/**
 * Determines the delays between themis probes.
 */
class ThemisProbeScheduler
{
    private static final String TAG = "SMC." + ThemisProbeScheduler.class.getSimpleName();

    /**
     * The delay for a recovery probe
     */
    private static final int RECOVERY_PROBE_DELAY = (60 * 5 * 1000);

    private static int mDiscoveryProbeWait = 5;
    private static int mFibonacciIndex = 5;

    /**
     * The highest Fibonacci index used for the discovery delay; the sequence starts at index 5.
     */
    private final static int MAX_DISCOVERY_INDEX = 9;

    /**
     * Based on if the timer is recovery and what's the fibonacci delay in the sequence
     * return the delay for calling next Themis Probe.
     * @param recovery true for a recovery probe
     * @return the delay in milliseconds
     */
    public static int getProbeDelay(boolean recovery)
    {
    	// Recovery probes wait a fixed 5 minutes (300000 ms); discovery delays are given in
    	// minutes and converted to milliseconds.
    	if (recovery)
    		return RECOVERY_PROBE_DELAY;
    	else
    		return (getDiscoveryProbeDelay() * 60 * 1000);
    }

    /**
     * Based on an implementation of a Fibonacci delay.  
     * this method return the delay for each try of a Themis Probe. 
     * The delays are 5, 8, 13, 21 and 34 minutes; after that the sequence
     * is reset and starts again at 5.
     * @return the delay in minute.
     */
    static int getDiscoveryProbeDelay()
    {
    	// Indexes 5 to 9 give 5, 8, 13, 21 and 34 minutes. At index 10 the wait falls back to 5
    	// and the index restarts at 5, so the next call gives 8.
    	if (mFibonacciIndex <= MAX_DISCOVERY_INDEX)
    		mDiscoveryProbeWait = fibonacci(mFibonacciIndex);
    	else {
    		mFibonacciIndex = 5;
    		mDiscoveryProbeWait = 5;
    	}
    	// The index advances on every call, so each call uses up one step of the sequence. State
    	// is static and shared by all callers.
    	mFibonacciIndex++;
    	return mDiscoveryProbeWait;

    }

    /**
     * Recursive and exponential in n, which is acceptable only because n stays between 5 and 9.
     */
    private static int fibonacci(int n)
	{
		// fibonacci(n) = fibonacci(n-1) + fibonacci(n-2)
		if (n <= 1) return n;
		else return fibonacci(n-1) + fibonacci(n-2);
	}

    static void resetSchedule()
    {
		mFibonacciIndex = 5;
		mDiscoveryProbeWait = 5;
    }
}
