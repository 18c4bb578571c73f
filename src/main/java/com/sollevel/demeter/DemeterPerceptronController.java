/*
 * Runs on its own handler thread and turns each processed-networks event into a collection
 * decision. The subscribed receiver reposts the event's network collection and no-connect reason
 * to this thread, where onAvailableNetworksEvent snapshots the networks. captureEnvironment then
 * compares that snapshot with the stored one and reads battery and motion state, defaultPrediction
 * decides whether to collect, and processPerceptronOutput picks START, MERGE, RESTART or STOP and
 * broadcasts it with the networks. mRecentNetworkList, mNoConnectReason and mPrevDemeterEventType
 * carry state from one event to the next.
 */
package com.sollevel.demeter;

import android.content.Context;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMDemeterPerceptronEvent;
import com.sollevel.events.OMNetworksProcessedEvent;
import com.sollevel.networksvc.NetworkCollection;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.util.ActivityDetectionUtil;
import com.sollevel.util.BatteryStatus;
import com.sollevel.util.BatteryUtil;
import com.sollevel.util.Log;
import com.sollevel.util.iPassHandlerThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class DemeterPerceptronController extends iPassHandlerThread {
    private static final String TAG = "SMC.DemeterPerceptronController";
    /**
     * Starts empty, so the first overlap checks return 0 instead of failing on null. START and
     * RESTART replace it; MERGE and STOP extend its map in place.
     */
    private DemeterNetworkListInfo mRecentNetworkList = new DemeterNetworkListInfo(new ArrayList<WiFiNetwork>());
    /**
     * Reason from the previous capture, starting at 0; an unchanged reason is one of the
     * conditions for treating a scan as the same environment.
     */
    private int mNoConnectReason;
    /**
     * Both thresholds are tested with a strict greater-than against the two overlap directions
     * computed in captureEnvironment.
     */
    public static final double PERCENTAGE_TO_COMPARE_FOR_NEW = 0.9;

    public static final double PERCENTAGE_TO_COMPARE_FOR_OLD = 0.7;
    private Context mContext;

    /**
     * Last broadcast event type, null before the first broadcast; it changes only when an event is
     * actually broadcast.
     */
    private EnumDemeterEventType mPrevDemeterEventType;

    DemeterPerceptronController(Context context) {
        super("DemeterPerceptronController");
        start();
        // With a null context the thread still starts but nothing is subscribed, so no scans ever
        // reach this controller.
        if (context != null) {
            mContext = context;
            registerEvents();
        }
        setEventLoggingEnabled(false);
    }

    private void registerEvents() {
        EventCenter eventCenter = EventCenter.getInstance();
        eventCenter.subscribe(OMNetworksProcessedEvent.class, new NetworksProcessedEventReceiver());
    }

    private class NetworksProcessedEventReceiver extends OMEventReceiver<OMNetworksProcessedEvent> {
        @Override
        public void onEvent(OMNetworksProcessedEvent event) {
            // Null events are dropped; otherwise the data is handed to this controller's onEvent
            // through postEvent.
            if (event == null) {
                return;
            }
            NetworkCollection networkCollection = event.getNetworkList();
            postEvent(new AvailableNetworksEvent(networkCollection, event.getNoConnectReason()));
        }
    }

    /**
     * Charging or 70% and above gives 600, 50 to below 70 gives 900, 30 to below 50 gives 1200,
     * and anything lower turns collection off with 0. For example, 55% unplugged gives collect
     * with 900. defaultPrediction overwrites this frequency, so only shouldCollect survives.
     */
    private OutputResponse powerFunction(boolean charging, float batteryPercentage) {
        OutputResponse outputResponse = new OutputResponse();
        // Power is plugged in, we need to collect network info
        if (charging) {
            outputResponse.shouldCollect = true;
            outputResponse.frequency = 600;
        } else if (batteryPercentage >= 70) {
            outputResponse.shouldCollect = true;
            outputResponse.frequency = 600;
        } else if (batteryPercentage >= 50 && batteryPercentage < 70) {
            outputResponse.shouldCollect = true;
            outputResponse.frequency = 900;
        } else if (batteryPercentage >= 30 && batteryPercentage < 50) {
            outputResponse.shouldCollect = true;
            outputResponse.frequency = 1200;
        } else {
            outputResponse.shouldCollect = false;
            outputResponse.frequency = 0;

        }

        Log.d(TAG,
                String.format(
                        "outputResponse  %s for batteryPercent = %.01f, charging = %b",
                        outputResponse.toString(), batteryPercentage, charging));
        return outputResponse;
    }

    private void captureEnvironment(DemeterNetworkListInfo networkListInfo, int noConnectReason) {
        // An empty scan is ignored entirely: nothing is broadcast and mNoConnectReason keeps its
        // old value.
        if (networkListInfo != null && networkListInfo.getNetworkMap() != null && networkListInfo.getNetworkMap().isEmpty()) {
            return;
        }
        InputParams inputParams = new InputParams();
        String sessionID = ConnectionManagerSM.getInstance(mContext).getCurrentSessionId();
        String sessionBaseID = ConnectionManagerSM.getInstance(mContext).getBaseSessionId();
        double prcentageNew = 1.0;
        // prcentageNew is the share of the new scan's access points already in the stored
        // snapshot; prcentageOld is the share of the stored snapshot's points still present in the
        // new scan.
        if (mRecentNetworkList != null) {
            prcentageNew = mRecentNetworkList.overlap(networkListInfo);
        }
        double prcentageOld = 1.0;
        if (networkListInfo != null) {
            prcentageOld = networkListInfo.overlap(mRecentNetworkList);
        }

        BatteryStatus batteryStatus = BatteryUtil.getCurrentBatteryStatus();
        inputParams.batteryPercentage = batteryStatus.getBatteryPercent();
        inputParams.charging = batteryStatus.isCharging();
        inputParams.stationary = !ActivityDetectionUtil.isMoving();
        boolean isEndEdge = false;
        // isEndEdge needs both the same reason as the last capture and enough overlap, for example
        // new 0.95 > 0.9 or old 0.8 > 0.7. On the first scan the baseline is empty, so both
        // overlaps are 0 and the flag stays false.
        if (mNoConnectReason == noConnectReason) {
            if (prcentageNew > PERCENTAGE_TO_COMPARE_FOR_NEW || prcentageOld > PERCENTAGE_TO_COMPARE_FOR_OLD) {
                isEndEdge = true;
            }
        }
        // The overlap values are not copied into inputParams, so networkListOverlapPercent stays
        // 0.0 when the frequency is calculated.
        OutputResponse outputResponse = defaultPrediction(inputParams);
        if (outputResponse != null) {
            // The list holds the snapshot's cloned networks, not the objects from the incoming
            // collection.
            processPerceptronOutput(isEndEdge, outputResponse.shouldCollect, outputResponse.frequency, new ArrayList<WiFiNetwork>(networkListInfo.getNetworkMap()
                    .values()), sessionID, sessionBaseID, noConnectReason);
        }
        // Recorded only after the decision, so the comparison above used the previous capture's
        // reason.
        mNoConnectReason = noConnectReason;

    }

    // Decides whether to start, merge, restart or stop collecting the environment
    private void processPerceptronOutput(boolean isEndEdge, boolean shouldCollect, double frequency, List<WiFiNetwork> networks, String sessionID,
            String sessionBaseID, int noConnectReason) {
        // A null eventType means nothing is broadcast. Repeated no-collect results while stopped
        // stay silent, and STOP is sent once after collecting. While collecting, a scan marked
        // isEndEdge merges into the current list and any other scan restarts it.
        EnumDemeterEventType eventType = null;
        if (shouldCollect) {
            if (mPrevDemeterEventType == null || mPrevDemeterEventType == EnumDemeterEventType.STOP) {
                eventType = EnumDemeterEventType.START;
            } else {
                if (isEndEdge) {
                    eventType = EnumDemeterEventType.MERGE;
                } else {
                    eventType = EnumDemeterEventType.RESTART;
                }
            }
        } else {
            if (mPrevDemeterEventType == null || mPrevDemeterEventType == EnumDemeterEventType.STOP) {
                
            } else {
                eventType = EnumDemeterEventType.STOP;
            }
        }
        List<WiFiNetwork> collectNetworks = networks;
        if (eventType != null && mRecentNetworkList != null) {
            collectNetworks = collectNetworkList(eventType, networks, noConnectReason);
        }
        if (eventType != null) {
            EventCenter.getInstance().broadcast(new OMDemeterPerceptronEvent(eventType, collectNetworks, frequency, sessionID, sessionBaseID, noConnectReason));
            mPrevDemeterEventType = eventType;
        }
    }
    
    /**
     * MERGE and STOP fold the networks into the stored map: a known SSID gains the new access
     * points, and an unknown SSID is stored as the passed object. START and RESTART rebuild the
     * stored snapshot from the networks. A positive reason is stamped on each incoming network
     * first, and the result is always a list of clones of the stored map's values.
     */
    private List<WiFiNetwork> collectNetworkList(EnumDemeterEventType eventType, List<WiFiNetwork> networks, int connectReason) {
        HashMap<String, WiFiNetwork> wifiNetworksMap = mRecentNetworkList.getNetworkMap();
        if (eventType == EnumDemeterEventType.MERGE || eventType == EnumDemeterEventType.STOP) {
            for (WiFiNetwork network : networks) {
                // A reason of 0 or below leaves the network's existing value untouched.
                if (connectReason > 0) {
                    network.setNoConnectReason(connectReason);
                }
                if (wifiNetworksMap.containsKey(network.getSSID())) {
                    WiFiNetwork existingNetwork = wifiNetworksMap.get(network.getSSID());
                    if (existingNetwork != null) {
                        existingNetwork.addAccessPoints(network.getAccessPointList());
                    }
                } else {
                    wifiNetworksMap.put(network.getSSID(), network);
                }
            }
        } else {
            // These puts go into the map of the list being replaced on the next line; the
            // returned result is built from the new list's map instead.
            if (connectReason > 0) {
                for (WiFiNetwork network : networks) {
                    network.setNoConnectReason(connectReason);
                    wifiNetworksMap.put(network.getSSID(), network);
                }
            }
            mRecentNetworkList = new DemeterNetworkListInfo(networks);
            wifiNetworksMap = mRecentNetworkList.getNetworkMap();
        }
        List<WiFiNetwork> collectNetworks = new ArrayList<WiFiNetwork>();
        // The broadcast receives clones of the stored entries rather than the entries held in the
        // map.
        for(WiFiNetwork net : wifiNetworksMap.values()) {
            collectNetworks.add(net.clone());
        }
        return collectNetworks;

    }

    // Hard-coded prediction based on battery state
    private OutputResponse defaultPrediction(InputParams inputParams) {
        // shouldCollect comes from powerFunction, but its battery-band frequency is replaced with
        // calculateFrequency's value.
        if (inputParams == null) {
            Log.e("SMC.DemeterPerceptronController", "inputParams  cannot be null");
            return null;
        }
        OutputResponse outputResponse = powerFunction(inputParams.charging, inputParams.batteryPercentage);
        outputResponse.frequency = calculateFrequency(inputParams);
        return outputResponse;
    }

    private double calculateFrequency(InputParams inputParams) {
        if (inputParams == null) {
            Log.e("SMC.DemeterPerceptronController", "inputParams cannot be null");
            return 0;
        }

        // The result is the battery term plus the overlap term. With the overlap at 0.0 and a
        // battery value of 60, that is 0.05 + 300 = 300.05.
        double batteryEffect = normalizeBattery(inputParams.batteryPercentage);
        double scanListOverlapEffect = normalizeScanListOverlapPercentage(inputParams.networkListOverlapPercent); // seconds

        double SUM = batteryEffect + scanListOverlapEffect;
        // Both branches multiply by 1.0, so being stationary or moving does not change the value.
        SUM = inputParams.stationary ? 1.0 * SUM : 1.0 * SUM;
        Log.v("SMC.DemeterPerceptronController", "calculateFrequency, SUM:", SUM, "inputParams:",
                inputParams.toString());
        return SUM;
    }

    /**
     * Fields default to zero or false; captureEnvironment sets only battery, charging and
     * stationary, and toString leaves out the overlap.
     */
    private class InputParams {
        float batteryPercentage = 0;
        boolean charging = false;
        boolean stationary = false;
        double networkListOverlapPercent = 0.0;

        public String toString() {
            return "battery: " + batteryPercentage + " charging: " + charging + " stationary: " + (stationary ? "true" : "false");
        }
    }

    /**
     * The default frequency of 5 never reaches a caller, because every powerFunction branch
     * assigns a frequency.
     */
    private class OutputResponse {
        boolean shouldCollect = false;
        public double frequency = 5;

        public String toString() {
            return "collect: " + shouldCollect + " freq: " + frequency;
        }
    }

    /**
     * Width of a range, used as the divisor and the scale in the two normalizers below.
     */
    private double span(double upper, double lower) {
        return upper - lower;
    }

    @Override
    protected void onEvent(AbstractEvent event) {
        // Only AvailableNetworksEvent is handled; every other event is ignored.
        if (event != null && event instanceof AvailableNetworksEvent) {
            onAvailableNetworksEvent((AvailableNetworksEvent) event);
        }

    }
    
    private double normalizeBattery(double batteryPercentage) {
        // Divides by 1200 with no clamping, so a value of 100 gives about 0.083.
        double denum = span(1200.0, 0.0);
        double numer = batteryPercentage - 0.0;
        return numer / denum;
    }

    private double normalizeScanListOverlapPercentage(double scanListOverlapPercentage) {
        // Maps 0..1 linearly onto 300..86400: 0 gives 300, 0.5 gives 43350 and 1 gives 86400.
        // Values outside 0..1 are not clamped.
        double validated = 300 + (scanListOverlapPercentage * span(86400.0, 300.0));
        return validated;
    }

    private void onAvailableNetworksEvent(AvailableNetworksEvent event) {
        // Locking on the controller keeps captures one at a time, since each reads and replaces
        // the shared snapshot, reason and last event type.
        synchronized (this) {
            NetworkCollection wifiList = event.mNetworkCollection;
            // process the list that came in
            if (wifiList != null) {
                ArrayList<WiFiNetwork> availableNetworks = wifiList.getAllNetworks();
                DemeterNetworkListInfo networkListInfo = new DemeterNetworkListInfo(availableNetworks);
                captureEnvironment(networkListInfo, event.mNoConnectReason);
            }
        }
    }

    /**
     * Carries a scan and its no-connect reason from the event receiver to this controller's own
     * thread.
     */
    private class AvailableNetworksEvent extends AbstractEvent {
        private NetworkCollection mNetworkCollection;
        private int mNoConnectReason;

        AvailableNetworksEvent(NetworkCollection networkCollection, int noConnectReason) {
            super("AvailableNetworksEvent");
            mNetworkCollection = networkCollection;
            mNoConnectReason = noConnectReason;
        }
    }
}
