/*
 * Runs inflight service checks against the auth services in the ServiceCheckPayload, one at a
 * time, and turns the outcome into the next state machine event. onEnter reports PRE_AMION. While
 * dozing or in standby it posts a network-suspended event. Otherwise it takes the first auth
 * service, binds the process to the network and starts a check, or goes straight to the AmIOn test
 * when the list is empty. Results come back through InflightServiceCheckCallback to
 * processServiceStatus or processArchitecture, which share the iterator and mAuthService to try
 * the next service or to post a TestAmIOnEvent or ServiceWaitEvent.
 */
package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.NetworkTransportHelper;
import com.sollevel.conn.events.NetworkAccessSuspendedEvent;
import com.sollevel.conn.events.ServiceWaitEvent;
import com.sollevel.conn.events.TestAmIOnEvent;
import com.sollevel.conn.extras.InflightNetworkFailureExtras;
import com.sollevel.conn.payload.ServiceCheckPayload;
import com.sollevel.conn.util.ConnectionAccumulatorHelper;
import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.conn.util.inflight.InflightArchitecture;
import com.sollevel.conn.util.inflight.InflightCheckResult;
import com.sollevel.conn.util.inflight.InflightServiceCheck;
import com.sollevel.conn.util.inflight.InflightServiceFactory;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.inflightv2.AuthService;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.util.StringUtil;

import java.util.Iterator;

/**
 * @class  PreAmIonState
 * Runs the inflight service checks for the auth services of the payload
 * before the AmIOn test is performed.
 */
public class PreAmIonState extends ConnectionState
{
    private static final String TAG = "PreAmIonState";

    /**
     * Auth service now being checked; it is attached to both TestAmIOnEvent and ServiceWaitEvent,
     * so it must stay in step with the iterator.
     */
    private AuthService mAuthService;
    /**
     * Checker the factory built for the current auth service; it is replaced each time another
     * service is tried.
     */
    private InflightServiceCheck mInflightServiceChecker;
    /**
     * Created in onEnter before the first check and cleared in onExit.
     */
    private InflightServiceCheckCallback mInflightServiceCheckCallback;
    /**
     * Walks the payload's auth services in order; each UNKNOWN result or OLD architecture moves it
     * one step, and it is not reset during one entry.
     */
    private Iterator<AuthService> mAuthServiceIterator;

    public PreAmIonState(ConnectionManagerSM connectionManager)
    {
        super(PreAmIonState.class.getSimpleName(), connectionManager);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();

        ServiceCheckPayload serviceCheckPayload = (ServiceCheckPayload) getPayload();
        // A null payload only logs and returns, so no event is posted from this state.
        if(serviceCheckPayload == null)
        {
            Log.e(TAG, new Object[] { "received null payload - failure to start Service check" });
            return;
        }
        broadcastConnectionEvent(EnumConnectionStatus.PRE_AMION, serviceCheckPayload.getNetwork());
        
        WiFiNetwork network = (WiFiNetwork)serviceCheckPayload.getNetwork();

        // the auth services are tried one after another
        mAuthServiceIterator = serviceCheckPayload.getAuthServices().iterator();
        // while dozing or in standby, network access is reported as suspended
        if(isDozing() ||isStandBy())
        {
            // The AmIOn entries and connection mode travel with the suspended event; no service
            // check is started on this path.
            postNetworkAccessSuspended(serviceCheckPayload, network); 
        }
        else
        {
            if(mAuthServiceIterator.hasNext())
            {
                mAuthService = mAuthServiceIterator.next();
                NetworkTransportHelper transportHelper = NetworkTransportHelper.getInstance(mAppContext);
                // Binding happens only when at least one service will be checked; the doze,
                // standby and empty-list paths skip it.
                transportHelper.bindProcessToNetwork();
    
                // Must be created before startInflightServiceTest, which hands this callback to
                // the checker.
                mInflightServiceCheckCallback = new InflightServiceCheckCallback();
                startInflightServiceTest();
            }
            else
            {
                // An empty auth service list skips the service check entirely.
                postAmIOnEvent();
            }
        }
    }

    private void postNetworkAccessSuspended(ServiceCheckPayload pl, WiFiNetwork network)
    {
        Log.i(TAG, new Object[]{"Posting network suspended event"});
        
        NetworkAccessSuspendedEvent evt = new NetworkAccessSuspendedEvent(pl.getAmIOnEntries(), 
                pl.getConnectionMode(), network);
        evt.setAccumulator(mAccumulator);
        
        super.postEvent(evt);
    
    }

    @Override
    public void onExit()
    {
        mInflightServiceCheckCallback = null;
    }

    private class InflightServiceCheckCallback implements InflightServiceCheck.IInflightServiceStatus
    {
        @Override
        public void onServiceStatus(InflightCheckResult result,int serviceFailureReason,int serviceFailureCode)
        {
            processServiceStatus(result,serviceFailureReason,serviceFailureCode);
        }

        @Override
        public void onArchitectureStatus(InflightArchitecture info)
        {
            processArchitecture(info);
        }

        @Override
        public void onParseException()
        {
            // PreAmIonState.super reaches the enclosing state's getPayload from inside this inner
            // class.
            ServiceCheckPayload sp = (ServiceCheckPayload) PreAmIonState.super.getPayload();

            /**
             * ServiceCheckException to be post only for the first time connecting,
             * not when retrying connection.
             */
            if(!sp.isRetry())
            {
                Log.i(TAG, new Object[]{"onParseException"});
                broadcastConnectionEvent(EnumConnectionStatus.SERVICE_CHECK_EXCEPTION, sp.getNetwork());
            }
        }
    }

    private void processServiceStatus(InflightCheckResult result,int serviceFailureReason,int serviceFailureCode)
    {
        Log.i(TAG, new Object[]{"InflightService available = ", result});
        // Example: with services A then B, an UNKNOWN result for A starts the check for B; a
        // second UNKNOWN with nothing left posts a ServiceWaitEvent for B with B's failure values.
        switch(result)
        {
            case SUCCESS:
                // Success ends the search even if more services remain.
                postAmIOnEvent();
                break;
            case FAILURE:
                // FAILURE does not try further services; it posts a wait event for the service
                // that failed.
                postServiceWait(mAuthService, serviceFailureReason, serviceFailureCode);
                break;
            case UNKNOWN:
                if(mAuthServiceIterator.hasNext())
                {
                    mAuthService = mAuthServiceIterator.next();
                    Log.i(TAG, new Object[]{"Next authService = ", mAuthService.authMethod});
                    //iterate the authService and retry
                    startInflightServiceTest();
                    // Returning skips the ServiceWait below, since the new check reports through
                    // the callback again.
                    return;
                }
                postServiceWait(mAuthService, serviceFailureReason, serviceFailureCode);
                break;
            default:
                break;
        }
    }

    private void postServiceWait(AuthService authService, int serviceFailureStatus, int serviceFailureCode)
    {
        ServiceCheckPayload sp = (ServiceCheckPayload) super.getPayload();
        // The wait event reuses the payload's mode, network and retry flag, so a retry stays
        // marked as one.
        ServiceWaitEvent evt = new ServiceWaitEvent(sp.getConnectionMode(), sp.getNetwork(), sp.isRetry(),
                serviceFailureCode, authService, getExtras(serviceFailureStatus));
        evt.setAccumulator(super.getAccumulator());
        super.postEvent(evt);
    }

    /* InflightNetworkFailureExtras passed in Intent on connection failure, null if not passed */
    private InflightNetworkFailureExtras getExtras(int failureStatus)
    {
        InflightNetworkFailureExtras extra = null;
        // A reason of -1 yields null extras; any other reason yields an extras object whose status
        // is set only for the two known errors. Example: HEALTH_CHECK_ERROR gives 0,
        // INTERNET_CHECK_ERROR gives 1, and an unlisted reason leaves the status unset.
        if (failureStatus != -1)
        {
            extra = new InflightNetworkFailureExtras();
            // map the failure reason to the service failure status of the extras
            switch (failureStatus)
            {
                case InflightServiceCheck.HEALTH_CHECK_ERROR:
                    extra.setServiceFailureStatus(0);
                    break;
                case InflightServiceCheck.INTERNET_CHECK_ERROR:
                    extra.setServiceFailureStatus(1);
                    break;
                default:
                    break;
            }
        }
        return extra;
    }
    
    private void processArchitecture(InflightArchitecture arch)
    {
        Log.i(TAG, new Object[]{String.format("Architecture = %s", arch.toString())});
        // OLD moves on to the next auth service instead of the AmIOn test.
        if(arch == InflightArchitecture.OLD)
        {
            // With no service left only an error is logged and no event is posted.
            if(mAuthServiceIterator.hasNext())
            {
                mAuthService = mAuthServiceIterator.next();
                Log.i(TAG, new Object[]{"Next authService = ", mAuthService.authMethod});
                startInflightServiceTest();
            }
            else
            {
                //no more auth services left to try
                Log.e(TAG, new Object[]{"Incorrect configuration present. Please check CMPolicy"});
            }
        }
        /**
         * Any other architecture proceeds to the AmIOn test
         */
        else
        {
            postAmIOnEvent();
        }
    }

    private void postAmIOnEvent()
    {
        ServiceCheckPayload serviceCheckPayload = (ServiceCheckPayload) super.getPayload();
        // Carries mAuthService, the service last taken from the iterator, so the AmIOn step knows
        // which service was checked.
        TestAmIOnEvent tEvt = new TestAmIOnEvent(serviceCheckPayload.getAmIOnEntries(), serviceCheckPayload.getConnectionMode(),
                (WiFiNetwork)serviceCheckPayload.getNetwork());
        tEvt.setAccumulator(super.getAccumulator());
        tEvt.setAuthService(mAuthService);
        super.postEvent(tEvt);
    }
    
    private void startInflightServiceTest()
    {
        //assumptions: mAuthService to contain valid value at this point.
        ServiceCheckPayload serviceCheckPayload = (ServiceCheckPayload) super.getPayload();
        WiFiNetwork network = (WiFiNetwork)serviceCheckPayload.getNetwork();
        // Networks that do not support authentication skip the check and go straight to the AmIOn
        // test.
        if (network.supportsAuthentication())
        {
            // The policy method is applied before the factory call because the access type passed
            // to it comes from the network's auth method, which this may change.
            applyPolicyAuthMethod(network, mAuthService.authMethod);
            
            mInflightServiceChecker = InflightServiceFactory.createInflightServiceInstance(
                    NetworkUtil.getAccessType(network.getAuthMethod()), mAuthService, mAppContext);
            // A null checker means the factory has none for this access type, so the state falls
            // back to the AmIOn test rather than waiting for a callback.
            if (mInflightServiceChecker != null)
            {
                Log.i(TAG, new Object[]{"Starting InflightService test"});
                mInflightServiceChecker.setServiceStatusCallback(mInflightServiceCheckCallback);
                // The status check and the flight information request are both issued on the same
                // checker, whose results arrive through the callback set just above.
                mInflightServiceChecker.checkInflightStatus();
                
                //now get flight info.
                mInflightServiceChecker.getFlightInformation();
            }
            else
            {
                Log.e(TAG, new Object[]{"inflight service check not present "});
                postAmIOnEvent();
            }
        }
        else
        {
            postAmIOnEvent();
        }
    }   
    
    /**
     * if the policy authMethod is not empty, apply it to the current network
     * and set policyApplied true
     */ 
    private void applyPolicyAuthMethod(WiFiNetwork wiNetwork, String policyAuthMethod)
    {
        // A null or empty method leaves the network and the accumulators untouched.
        if(!StringUtil.isNullOrEmpty(policyAuthMethod))
        {
            Log.i(TAG, new Object[]{String.format("Applying %s from policy to %s that has %s authMethod", policyAuthMethod, 
                    wiNetwork.getSSID(), wiNetwork.getAuthMethod())});
            
            wiNetwork.applyPolicyAuthMethod(policyAuthMethod);
            // Fields are re-initialised after the new method is applied, and the flag records that
            // the policy method replaced the network's own.
            wiNetwork.initNetworkFields();
            wiNetwork.setPolicyAuthApplied(true);
            
            ConnectionAccumulatorHelper cnHelper = ConnectionAccumulatorHelper.getInstance(mAppContext);
            // The changed auth method is also written into the connection flow accumulator and the
            // NetworkInfo accumulator.
            cnHelper.updateAuthMethodInfo(wiNetwork, getConnectionFlowAccumulator(getAccumulator()),
                    mAccumulator.getAccumulator("NetworkInfo"));
        }
    }
}
