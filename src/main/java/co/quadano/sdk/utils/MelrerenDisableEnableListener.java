package co.quadano.sdk.utils;

import android.content.Context;

/**
 * Melreren disable enable listener
 */
public interface MelrerenDisableEnableListener {

    /**
     * Update melreren status.
     *
     * @param context the context
     * @param status  the status
     */
    void onUpdateMelrerenStatus(Context context, Boolean status);
}
