package co.quadano.sdk.core;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fendatro.smartconnect.SMCException;
import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.activation.SMCActivation;
import com.fendatro.smartconnect.credential.SMCCredential;

/**
 * Activates the hotspot engine with a user's credential and reports the outcome as the local
 * broadcast "Activation.result": extra "result" 1 on success, -1 on failure with the engine's code
 * in "error".
 */
public class ActivationManager {

    public static final String ACTION_ACTIVATION_RESULT = "Activation.result";

    private static ActivationManager instance;

    public static synchronized ActivationManager getInstance() {
        if (instance == null) {
            instance = new ActivationManager();
        }
        return instance;
    }

    public void activate(SMCCredential credential) throws SMCException {
        new SMCActivation(credential).activate(new SMCActivation.ISCActivationListener() {
            @Override
            public void onPostProgress() {
            }

            @Override
            public void onSuccess() {
                sendResult(new Intent(ACTION_ACTIVATION_RESULT).putExtra("result", 1));
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                sendResult(new Intent(ACTION_ACTIVATION_RESULT).putExtra("result", -1).putExtra("error", errorCode));
            }
        });
    }

    private static void sendResult(Intent intent) {
        try {
            LocalBroadcastManager.getInstance(SolleVel.getApplicationContext()).sendBroadcast(intent);
        } catch (SMCException e) {
            e.printStackTrace();
        }
    }
}
