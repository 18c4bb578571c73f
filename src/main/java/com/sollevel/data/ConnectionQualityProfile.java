/*
 * Holds a connection quality profile: three lists created empty in the constructor and three sets
 * of test parameters, one each for manual, mini and full tests.
 */
package com.sollevel.data;

import java.util.ArrayList;

public class ConnectionQualityProfile
{
    /**
     * The getters return these lists themselves, not copies, so callers add to and read the same
     * instances.
     */
    private ArrayList<Application>      mApplicationList;
    private ArrayList<Range>            mRangeList;
    private ArrayList<Param>            mParamList;

    /**
     * These are never assigned in this class; they stay null until a subclass or same-package code
     * sets them.
     */
    protected ConnectionQualityTestParams mManualTestParams;
    protected ConnectionQualityTestParams mMiniTestParams;
    protected ConnectionQualityTestParams mFullTestParams;

    public ConnectionQualityProfile()
    {
        mApplicationList = new ArrayList<Application>();
        mRangeList = new ArrayList<Range>();
        mParamList = new ArrayList<Param>();
    }

    public ArrayList<Application> getApplicationList() {
        return mApplicationList;
    }
    public ArrayList<Range> getRangeList() {
        return mRangeList;
    }
    public ArrayList<Param> getParamList() {
        return mParamList;
    }

    public ConnectionQualityTestParams getManualTestParams() {
        return mManualTestParams;
    }
    public ConnectionQualityTestParams getMiniTestParams() {
        return mMiniTestParams;
    }
    public ConnectionQualityTestParams getFullTestParams() {
        return mFullTestParams;
    }
}
