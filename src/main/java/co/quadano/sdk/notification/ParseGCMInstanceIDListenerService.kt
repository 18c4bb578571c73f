package co.quadano.sdk.notification

import com.google.android.gms.iid.InstanceIDListenerService
import com.parse.gcm.ParseGCM

/**
 * Responds to changes in the GCM Instance ID by registering with GCM again.
 */
class ParseGCMInstanceIDListenerService() : InstanceIDListenerService() {
    /**
     * Each token refresh re-registers with GCM so pushes keep arriving under the new token.
     */
    override fun onTokenRefresh() {
        super.onTokenRefresh()
        ParseGCM.register(applicationContext)
    }
}
