package com.sollevel.log;

/**
 * A named slf4j logger handed out by Logger.getLog; isUnitTest tells it runs under a unit test.
 */
public class Log
{
    private final org.slf4j.Logger mLogger;
    private final boolean mIsUnitTest;

    /**
     * Both values are fixed for the life of this object.
     */
    public Log(org.slf4j.Logger logger, boolean isUnitTest)
    {
        mLogger = logger;
        mIsUnitTest = isUnitTest;
    }
}
