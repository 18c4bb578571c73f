/*
 * Final cleanup step of a probe: it may report a successful probe, removes or disables the probed
 * Wi-Fi configuration when the connection manager permits, and then always posts StopProbeEvent.
 * The payload must be a ProbeDisassociatePayload, and the shared accumulator is carried on to the
 * stop event.
 */
package com.sollevel.themis.probe.states;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMThemisProbeEvent;
import com.sollevel.jsonlog.activation.Log;
import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.themis.probe.ThemisProbeSM;
import com.sollevel.themis.probe.events.StopProbeEvent;
import com.sollevel.themis.probe.payload.ProbeDisassociatePayload;

public class DisassociateState extends AbstractState
{
    public static final String CLASSNAME = "DisassociateState: ";

    public DisassociateState(StateMachine owner)
    {
        super(CLASSNAME, owner);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();

        ProbeDisassociatePayload disassociatePayload = (ProbeDisassociatePayload) super.getPayload();
        WiFiNetwork network = disassociatePayload.getProbingNetwork();

        // Only when the payload asks for it is the end time stamped and an OMThemisProbeEvent
        // marked SUCCESSFUL broadcast, delivered on the current thread before the network config
        // is changed.
        boolean isSendThemisDone = disassociatePayload.getIsSendThemisDone();
        if (isSendThemisDone)
        {
            /* Fire the OMThemisProbeEvent on the current thread. */
            OMAccumulator accumulator = super.getAccumulator();
            accumulator.addLeafAccumulator(new OMLeafAccumulator(
                    "ProbeEndTime", Long.toString(System
                    .currentTimeMillis())));
            OMThemisProbeEvent event = new OMThemisProbeEvent(
                    network, disassociatePayload.getAuthMethod(), accumulator, disassociatePayload.getSessionId());
            event.setCompletionType(OMThemisProbeEvent.ProbeCompletionType.SUCCESSFUL);
            EventCenter.getInstance().broadcastOnCurrentThread(event);
        }

        /* Remove the network config or disable the network. */
        ConnectionManagerSM cm = ConnectionManagerSM.getInstance(mAppContext);
        if (cm.removeNetworkConfigAllowed(network))
        {
            Log.i(TAG, CLASS_NAME, "Disconnect initiated from ThemisProbeSM");
            // The flag is set on the owner before removal is requested, and only when the owner is
            // a ThemisProbeSM.
            if (super.mOwner instanceof ThemisProbeSM)
            {
                ((ThemisProbeSM) super.mOwner).setDisconnectInitiatedByProbe(true);
            }

            cm.getWifiSM().removeNetworkConfigOrDisable(network);
        }

        /* Stop Probe immediately. */
        StopProbeEvent stopProbeEvent = new StopProbeEvent();
        // The stop event is posted whether or not a success event was sent or the network was
        // removed.
        stopProbeEvent.setAccumulator(super.getAccumulator());
        super.postEvent(stopProbeEvent);
    }

    @Override
    public void onExit()
    {
        super.onExit();
    }
}
