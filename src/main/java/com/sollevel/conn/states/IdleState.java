package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.util.ConnectionAccumulatorHelper;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMProbeEligibleEvent;
import com.sollevel.jsonlog.connection.Log;

/**
 * Idle connection state.
 * Probing is made eligible on entry unless a pending or MDS connection is handled first.
 *
 */
public class IdleState extends ConnectionState
{
    /**
     * Entering idle resets the log transaction id and the accumulator helper before anything else.
     */
    public IdleState(ConnectionManagerSM connectionManagerSM)
    {
        super("IdleState", connectionManagerSM);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        Log.resetTransactionId();
        ConnectionAccumulatorHelper.getInstance(mAppContext).onIdleState();
        // initiate a pending connection if any.
        // do not start probing when an MDS connection is notified.
        ConnectionManagerSM cmSM = ConnectionManagerSM.getInstance(mAppContext);
        // A pending connection wins over probing; a notified MDS connection also skips it. Either
        // case leaves probing not eligible.
        if (cmSM.initiatePendingConnection())
            return;

        if (cmSM.checkAndNotifyMDSConnection() == true)
            return;

        EventCenter.getInstance().broadcast(new OMProbeEligibleEvent(true));
    }

    @Override
    public void onExit()
    {
        super.onExit();
        // probing is no longer eligible
        EventCenter.getInstance().broadcast(new OMProbeEligibleEvent(false));
    }
}
