package co.quadano.sdk.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;
import androidx.fragment.app.Fragment;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.utils.UserInterface;
import com.bramevel.util.ILSLogger;
import com.segment.analytics.Properties;

/**
 * Fragment whose static instance lets the manifest receivers below reach the live screen; every
 * receiver checks homeVpn for null, since a broadcast can arrive when no screen is attached.
 */
public class HomeVpn extends Fragment {
    /**
     * Boxed Boolean: it is unboxed in ActivationResultReceiver, so reading it before it is
     * assigned throws a NullPointerException there, which is caught only in the failure branch.
     */
    Boolean isActivating;
    public static HomeVpn homeVpn;
    public String[] PERMISSIONS;

    public static Location location;

    /**
     * Static so the system can create it without a fragment instance. It always notifies the
     * permission listener first, then rechecks permissions only if a screen is live; any exception
     * is printed and dropped so the broadcast never crashes the app.
     */
    public static class BootReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (ShareGApplication.getLocationPermissionListener() != null) {
                    ShareGApplication.getLocationPermissionListener().onPermissionChanged();
                }
                if (homeVpn != null) {
                    homeVpn.isAllowAllPermission();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reacts only to the hotspot state action; any other action, or no live screen, is ignored.
     */
    public static class WifiAPReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction()) && homeVpn != null)
                homeVpn.isCheckAllPermission(false);
        }
    }


    /**
     * Resolves address and city off the main thread, then refreshes the Wi-Fi list on the main
     * thread. The static location must be set before execute, or doInBackground throws.
     */
    class geo extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {

            UserInterface.setAddressAndCityFromCurrentLatLong(getActivity(), location.getLatitude(), location.getLongitude());
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Runs after the lookup so the list can use the address and city just stored.
            getWiFiList(false);
        }
    }

    /**
     * Forwards each level of the location library's logger straight to android.util.Log with the
     * same tag.
     */
    private class LocationLogger implements ILSLogger {
        @Override
        public void v(String TAG, String msg) {
            Log.v(TAG, msg);
        }

        @Override
        public void d(String TAG, String msg) {
            Log.d(TAG, msg);
        }

        @Override
        public void i(String TAG, String msg) {
            Log.i(TAG, msg);
        }

        @Override
        public void e(String TAG, String msg) {
            Log.e(TAG, msg);
        }
    }


    /**
     * Maps a TelephonyManager phone type to a label; SIP and any other value give "UNKNOWN".
     */
    public String getPhoneType(int phoneTypeInt) {
        switch (phoneTypeInt) {
            case TelephonyManager.PHONE_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.PHONE_TYPE_GSM:
                return "GSM";
            case TelephonyManager.PHONE_TYPE_NONE:
                return "NONE";
        }

        return "UNKNOWN";
    }

    /**
     * Handles the activation outcome carried in the "result" extra. A missing extra reads as 0,
     * which matches neither case, so nothing happens.
     */
    private class ActivationResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int result = intent.getIntExtra("result", 0);
                // 1 reports a successful activation, -1 a failed one
                switch (result) {
                    case 1:
                        UserInterface.setIpassActivatedCreds(getActivity());
                        // true means a first configuration from the landing screen, false a
                        // reconfiguration from the password reset screen; the two differ only in
                        // the reported description and screen name.
                        if (isActivating) {
                            try
                            {

                                Properties properties = new Properties();
                                Properties buildproperties = new Properties();
                                buildproperties.put("Build Type", "production");
                                buildproperties.put("Version", ShareGApplication.getVersion());
                                buildproperties.put("User_key", ShareGApplication.getUniqueID());
                                properties.put("Event Properties", buildproperties);
                                properties.put("Event Description", "Finish Configuration");
                                properties.put("Screen Name", "Home Landing Screen");
                                // Analytics failures are caught on their own so they cannot stop
                                // the permission check and progress hiding that follow.
                                UserInterface.addSegmentSceenProperties("iPass Activation Success", properties);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            
                            try
                            {
// Runs only for a first activation, and in its own try so a failure here still lets the permission
// check run.
splitTestUser();

                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                        } else {
                            try
                            {

                                Properties properties = new Properties();
                                Properties buildproperties = new Properties();
                                buildproperties.put("Build Type", "production");
                                buildproperties.put("Version", ShareGApplication.getVersion());
                                buildproperties.put("User_key", ShareGApplication.getUniqueID());
                                properties.put("Event Properties", buildproperties);
                                properties.put("Event Description", "Finish Reconfiguration");
                                properties.put("Screen Name", "Reset Password");
                                UserInterface.addSegmentSceenProperties("iPass Activation Success", properties);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                        }

                        // The location alert stays shown while either permissions are missing or
                        // location is off; only when both are satisfied is it hidden and the alert
                        // check resumed.
                        try {
                            if (!hasPermissions(getActivity(), PERMISSIONS)) {
                                showAlertLocation();
                            } else {
                                if (!isLocationEnabled(getActivity())) {
                                    showAlertLocation();
                                } else {
                                    hideAlertLocation();
                                    isCheckingAlert(true);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Outside the try so the progress indicator is hidden even if the
                        // permission check throws.
                        hideProgress(getActivity());

                        break;
                    case -1:
                        try {
                            String errorString;
                            // A missing "error" extra reads as 0 and is passed on like any other
                            // code.
                            int error = intent.getIntExtra("error", 0);
                            errorString = UserInterface.getActivationMessage(error);
                            // An unmapped code gives an empty message, which falls back to the
                            // generic not-configured text so the user and the analytics event
                            // never get a blank reason.
                            if (errorString.isEmpty()) {
                                errorString = getString(R.string.app_not_configured);
                            }
                            // The user-facing steps come before analytics, so a reporting failure
                            // cannot keep the dialog from showing.
                            errorMsgFromHotspot(errorString);
                            hideProgress(getActivity());
                            isCheckingAlert(true);
                            showActivationFailedDialog();
                            if (isActivating) {
                                try
                                {

                                    Properties properties = new Properties();
                                    Properties buildproperties = new Properties();
                                    buildproperties.put("Build Type", "production");
                                    buildproperties.put("Version", ShareGApplication.getVersion());
                                    buildproperties.put("User_key", ShareGApplication.getUniqueID());
                                    // The same message shown to the user is sent as the failure
                                    // reason.
                                    buildproperties.put("Failed_message",errorString);
                                    properties.put("Event Properties", buildproperties);
                                    properties.put("Event Description", "Failed Configuration");
                                    properties.put("Screen Name", "Home Landing Screen");
                                    UserInterface.addSegmentSceenProperties("iPass Activation Failed", properties);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                try
                                {
                                    splitTestUser();

                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                            } else {
                                try
                                {

                                    Properties properties = new Properties();
                                    Properties buildproperties = new Properties();
                                    buildproperties.put("Build Type", "production");
                                    buildproperties.put("Version", ShareGApplication.getVersion());
                                    buildproperties.put("User_key", ShareGApplication.getUniqueID());
                                    buildproperties.put("Failed_message",errorString);
                                    properties.put("Event Properties", buildproperties);
                                    properties.put("Event Description", "Failed Reconfiguration");
                                    properties.put("Screen Name", "Reset Password");
                                    UserInterface.addSegmentSceenProperties("iPass Activation Failed", properties);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Hides progress again here because an exception before the earlier
                            // call would otherwise leave it showing.
                            hideProgress(getActivity());

                        }
                        break;
                }

            }
        }
    }

    /**
     * Hotspot states in the same order as the platform's Wi-Fi AP state values, so an ordinal can
     * stand for a state.
     */
    public enum WIFI_AP_STATE {
        WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
    }

}
