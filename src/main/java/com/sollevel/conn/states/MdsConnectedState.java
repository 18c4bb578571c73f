/*
 * Handles entry into a connected state for an MdsNetwork, whose data includes SIM operator,
 * country and roaming. It notifies ConnectionAccumulatorHelper and fills the accumulator with
 * identity and network leaves. It sets status 1 with INHERITED_CONNECTION, broadcasts CONNECTED,
 * and sends an ONLINE connectivity event labelled "mobile". On SDK versions above 21 it also
 * broadcasts probe eligibility; onExit reverses that and notifies the helper before the base exit.
 */
package com.sollevel.conn.states;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.mds.MdsNetwork;
import com.sollevel.conn.mds.payload.MdsNetworkPayload;
import com.sollevel.conn.util.ConnectionAccumulatorHelper;
import com.sollevel.constants.EnumConnectionState;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.UserPref;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.events.OMProbeEligibleEvent;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.StringUtil;

public class MdsConnectedState extends ConnectionState
{
    public MdsConnectedState(ConnectionManagerSM sm)
    {
        super("MdsConnectedState", sm);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();

        MdsNetwork mdsNetwork = null;
        MdsNetworkPayload payload = (MdsNetworkPayload) super.getPayload();
        // A null payload leaves mdsNetwork null, and setMdsAccumulatorInfo will then skip the
        // network fields.
        if (payload != null) {
            mdsNetwork = (MdsNetwork) payload.getNetwork();
        }
        
        // The helper receives the accumulator before setMdsAccumulatorInfo adds its leaves to it.
        ConnectionAccumulatorHelper.getInstance(mAppContext).onMdsConnectedState(getAccumulator());
        setMdsAccumulatorInfo(mdsNetwork);
        
        // INHERITED_CONNECTION is also written to the accumulator as connectionStatusCode; both
        // places must match.
        super.setConnectionStatus(1, ErrorCode.INHERITED_CONNECTION);

        broadcastConnectionEvent(EnumConnectionStatus.CONNECTED, mdsNetwork);

        // Set OnPlus icon in the view.
        EventCenter.getInstance().broadcast(
                new OMConnectivityEvent(EnumConnectionState.ONLINE, "mobile"));

        // Greater than 21 means API 22 and up; onExit applies the same test, so each true
        // broadcast here is matched by a false one on exit.
        if (DeviceInfo.getAndroidSdkVersion() > 21)
        {
            broadcastIdleEvent(true);
        }
    }

    @Override
    public void onExit()
    {
        if (DeviceInfo.getAndroidSdkVersion() > 21)
        {
            broadcastIdleEvent(false);
        }
        ConnectionAccumulatorHelper.getInstance(mAppContext).onMdsExitState();

        // The base exit runs last, after the eligibility reset and the helper notification.
        super.onExit();
    }

    private void broadcastIdleEvent(boolean isEligible) {
        EventCenter.getInstance().broadcast(new OMProbeEligibleEvent(isEligible));
    }

    /**
     * The identity and status leaves are always added. The five network leaves are added only for
     * a non-null network.
     */
    private void setMdsAccumulatorInfo(MdsNetwork mdsNetwork)
    {
        UserPref userPref = UserPref.getInstance(mAppContext);
        ApplicationPrefs appPref = ApplicationPrefs.getInstance(mAppContext);
        
        String userId = userPref.getUserName();
        String domain = userPref.getDomain();
        // The domain follows an "@" only when non-empty: name n with domain d gives n@d, and an
        // empty domain leaves the name unchanged.
        if (domain.length() > 0)
            userId += "@" + domain;
        
        OMAccumulator acc = mAccumulator;
        acc.addLeafAccumulator(new OMLeafAccumulator("userId", userId));
        acc.addLeafAccumulator(new OMLeafAccumulator("clientId", appPref.getClientID()));
        acc.addLeafAccumulator(new OMLeafAccumulator("timestamp", userPref.getClientIDTimestamp()));
        // Values mirror setConnectionStatus(1, INHERITED_CONNECTION) in onEnter.
        acc.addLeafAccumulator(new OMLeafAccumulator("connectionStatus", "1"));
        acc.addLeafAccumulator(new OMLeafAccumulator("connectionStatusCode",
                String.valueOf(ErrorCode.INHERITED_CONNECTION)));
        if (mdsNetwork == null)
            return;
        acc.addLeafAccumulator(new OMLeafAccumulator("country", mdsNetwork.getNetworkCountryIso()));
        // networkId is the SIM operator value, and networkName is that operator's name.
        acc.addLeafAccumulator(new OMLeafAccumulator("networkId", mdsNetwork.getSimOperator()));
        acc.addLeafAccumulator(new OMLeafAccumulator("networkName", mdsNetwork.getSimOperatorName()));
        acc.addLeafAccumulator(new OMLeafAccumulator("networkType",
                StringUtil.networkType2String(mdsNetwork.getMdsNetworkType())));
        acc.addLeafAccumulator(new OMLeafAccumulator("roamingIndicator",
                Boolean.toString(mdsNetwork.isRoaming())));
    }
}
