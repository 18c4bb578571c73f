/*
 * Base of the FLT1 states, adding two helpers that write into the state's accumulator. One nests
 * an error code and detail under an ErrorTrace node. The other records the final SQM code, the
 * connection status and the end time in two forms as flat leaves.
 */
package com.sollevel.auth.flt1.states;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.util.Log;
import com.sollevel.util.TimeUtil;

public abstract class Flt1State extends AbstractState {
    public Flt1State(String name, StateMachine machine) {
        super(name, machine);
    }

    protected void addErrorTrace(String code, String detail) {
        // The trace is built as its own node and attached through addAccumulator, whereas
        // addAuthenticationResult adds its leaves directly to mAccumulator.
        OMAccumulator statusAccumulator = new OMAccumulator("ErrorTrace");
        OMLeafAccumulator errorAccumulator = new OMLeafAccumulator("Code", code);
        OMLeafAccumulator detailAccumulator = new OMLeafAccumulator("Detail", detail);
        statusAccumulator.addLeafAccumulator(errorAccumulator);
        statusAccumulator.addLeafAccumulator(detailAccumulator);
        addAccumulator(statusAccumulator);
    }

    // Records the SQM code, connection status and end time of the authentication.
    protected void addAuthenticationResult(int sCode, String connectionStatus) {
        // The numeric code is stored as text, so for example code 0 becomes the leaf value "0".
        OMLeafAccumulator sqmCodeTag = new OMLeafAccumulator("connectionStatusCode", String.valueOf(sCode));
        Log.i(TAG, "SQM_CODE: ", sCode);
        mAccumulator.addLeafAccumulator(sqmCodeTag);
        OMLeafAccumulator connectionStatus_tag = new OMLeafAccumulator("connectionStatus", connectionStatus);
        mAccumulator.addLeafAccumulator(connectionStatus_tag);
        // The end time is written twice, once as text from TimeUtil and once as epoch
        // milliseconds; the two are read one after the other, so they can differ slightly.
        mAccumulator.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTime", TimeUtil.getCurrentTime()));
        mAccumulator.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTimeMillis",
                Long.toString(System.currentTimeMillis())));
    }
}
