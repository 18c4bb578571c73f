/*
 * Registers the device by turning a dialer ID into credentials, fetching registration data
 * asynchronously and passing both to DSRegistrationHelper. register builds the username and
 * password with normalize, skips IDs beginning with 00000, then enters a static lock so concurrent
 * calls, even from different instances, run one at a time. getDSRegData asks DSHelper for data and
 * blocks up to five seconds on a latch that the local broadcast receiver releases after storing
 * the bundle. The helper reports its outcome through a callback that saves the registered state
 * and, on success, updates the device record.
 */
package com.sollevel.auth.ixvirio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollevel.data.DsPref;
import com.sollevel.demeter.DemeterManager;
import com.sollevel.jsonlog.connection.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * This class handles registration of the device with DS through the activation server.
 *
 */
public class DSRegistrar implements ServiceConnection {
    private static String TAG = "OM.DSRegistrar";

    private static final Object syncObj = new Object();
    private Context mContext = null;
    /**
     * A new latch is created for each data request, and the receiver counts it down once when the
     * bundle arrives.
     */
    private CountDownLatch mRegDataAvailableSignal;
    /**
     * The receiver sets this, and it is reset to null before each request so an earlier reply is
     * not taken for the new one.
     */
    private Bundle mRegDataBundle;

    public DSRegistrar(Context context) {
        mContext = context;
    }

    /**
     * Returns true only when the helper's result is 1. A null ID, a default ID or any exception
     * gives false.
     */
    public boolean register(String dialerID) {
        boolean bIsRegistered = false;
        try {
            if (dialerID == null) {
                Log.e(TAG, "dialerId cannot be null");
                return false;
            }

            String username = normalize(dialerID) + "@devices.example";
            String password = normalize(dialerID);

            // dont register if default dialerid is used.
            if (username.startsWith("00000")) {
                Log.e(TAG, "default dialer ID, skipping registration");
                return bIsRegistered;
            }
            bIsRegistered = registerUsingAS(username, password);
        } catch (Exception e) {
        }
        return bIsRegistered;
    }

    private boolean  registerUsingAS(String username, String password){
        boolean bIsRegistered = false;
        int result = -1;
        // The lock object is static, so one registration at a time runs across all DSRegistrar
        // instances.
        synchronized (syncObj) {
            Log.i(TAG, "registerDSUsingAS called");
            result = registerDSUsingAS(username, password);
            Log.i(TAG, "registerDSUsingAS return=", result);
            bIsRegistered = (1 == result);
        }
        return bIsRegistered;
    }

    private int registerDSUsingAS(String username, String password) {
        int result = -1;
        DsPref dspref = DsPref.getInstance(mContext);

        // If the stored flag says the device is already registered, the method returns -1 without
        // calling the helper, and register reports false.
        if(dspref.isDsRegistered()) {
            return result;
        }
        // This call may block for up to five seconds. A null result means no bundle arrived in
        // time.
        DSRegData regData = getDSRegData(username, password);
        if(regData != null) {
            DSRegistrationHelper helper = new DSRegistrationHelper();
            DSRegistrationCallback rc = new DSRegistrationCallback();
            // The callback is attached before the request so the helper can report the outcome
            // through it.
            helper.registerCallback(rc);
            result = helper.registerDSUsingAs(mContext, regData);
        } else {
            Log.e(TAG, "DS Registration data is null, registration cannot proceed!!!");
        }
        return result;
    }

    /**
     * Records the state the helper reports, and refreshes the device record only on success.
     */
    private class DSRegistrationCallback implements DSRegistrationHelper.IDSRegistrationCallback {
        @Override
        public void onDSRegistrationCallback(boolean registered) {
            setDSRegistered(registered);
            if(registered) {
                DemeterManager.getInstance(mContext).updateDeviceRecord();
            }
        }
    }

    /**
     * Requests the registration data from DS and waits for it; returns null
     * if already registered or if no data arrived.
     */
    public DSRegData getDSRegData(String userName, String password) {
        DSRegData regData = null;
        DsPref dspref = DsPref.getInstance(mContext);

        if (!dspref.isDsRegistered()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.iPass.intent.DSRegData_Available");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(
                    _receiver, filter);
            mRegDataBundle = null;

            // The latch is created before asyncGetRegData runs, so the receiver has a latch to
            // release when the reply comes.
            mRegDataAvailableSignal = new CountDownLatch(1);
            DSHelper dsHelp = DSHelper.getInstance(mContext);
            dsHelp.asyncGetRegData();
            // Returns on the signal or after 5000 ms. Either way the bundle is checked next, so a
            // timeout leaves regData null.
            waitForResult(1000 * 5);

            if (mRegDataBundle != null) {
                String uuid = mRegDataBundle.getString("uuid");
                String sig = mRegDataBundle.getString("sig");
                String enckey = mRegDataBundle.getString("enckey");
                String key = mRegDataBundle.getString("key");
                String type = mRegDataBundle.getString("type");
                String model = mRegDataBundle.getString("model");
                String countrycode = mRegDataBundle.getString("country");
                String locale = mRegDataBundle.getString("locale");
                // Email and password come from the arguments and the other fields from the bundle.
                // A key missing from the bundle gives null through Bundle.getString.
                regData = new DSRegData(type, uuid, enckey, key, locale, model, countrycode, userName, password, sig);
                try {
                    // The uuid is URL-decoded only for this log line; regData keeps the value
                    // exactly as received.
                    Log.i(TAG, "Registration data:uuid=",
                            regData.muuid != null ? URLDecoder.decode(regData.muuid, "UTF-8") : "", "Email=", (regData.mEmail != null ? regData.mEmail : ""));
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, e.getMessage());
                } catch (Exception ex) {

                }
            }
        }
        return regData;
    }

    private void waitForResult(long msecs) {
        try {
            Log.d(TAG, "Waiting for Regdata Result...");
            // An interruption is logged and swallowed, so the caller goes on and simply finds no
            // bundle if none was stored.
            mRegDataAvailableSignal.await(msecs, TimeUnit.MILLISECONDS);
            Log.d(TAG, "Waiting for Regdata Result Done");
        } catch (InterruptedException e) {
            Log.e(TAG, e);
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    private void setDataAvailableSignal() {
        Log.d(TAG, "Setting Data Available Signal");
        mRegDataAvailableSignal.countDown();
    }

    private BroadcastReceiver _receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {

            String action = intent.getAction();
            Log.i(TAG, "onReceive: " + intent.getAction());

            if (action.equals("com.iPass.intent.DSRegData_Available")) {
                Bundle b = intent.getExtras();
                // The bundle is stored before countDown, so by the latch's memory rules the
                // waiting thread sees it once await returns.
                mRegDataBundle = b;

                setDataAvailableSignal();

                Log.i(TAG, "response bundle received");
            }
        }
    };

    /**
     * Appends one marker per character, L for a lowercase ASCII letter and X for anything else.
     * Example: "aB3" becomes "aB3LXX".
     */
    private String normalize(String value) {
        StringBuffer sb = new StringBuffer(20);
        for (int i = 0; i < value.length(); i++) {
            if (((value.charAt(i)) >= 'a') && (value.charAt(i) <= 'z')) {
                sb.append('L');
            } else {
                sb.append('X');
            }
        }
        return (value + sb.toString());
    }

    /**
     * A true state is also passed to DSHelper; the preference flag is written in both cases.
     */
    public void setDSRegistered(boolean regState) {
        if (regState) {
            DSHelper dsh = DSHelper.getInstance(mContext);
            dsh.setDSRegistered();
        }
        Log.i(TAG, "DSService regState ", regState);
        DsPref dspref = DsPref.getInstance(mContext);
        dspref.setDsRegistered(regState);
    }

    /**
     * Both connection callbacks only log; no state here depends on the binding.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i(TAG, "service connected");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.i(TAG, "service disconnected");
    }
}
