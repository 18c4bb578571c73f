package com.cysato.android;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat entry Activity the help desk screens open (with KEY_APPID), and the process-wide
 * device facts every Cysato request sends: getDeviceInfo gives them as a JSON object string,
 * including the push registration id once setGCMID has stored it.
 */
public class CysatoCore extends Activity {
    public static final String KEY_APPID = "com.cysato.android.KEY_APPID";
    /**
     * volatile, so an id written on any thread is seen by the next getDeviceInfo call.
     */
    private static volatile String gcmId;

    static void setGCMID(String id) {
        gcmId = id;
    }

    static String getDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("platform", "Android");
            info.put("release", Build.VERSION.RELEASE);
            // api is the integer SDK level, e.g. 33; release is the version string shown to users.
            info.put("api", Build.VERSION.SDK_INT);
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("model", Build.MODEL);
            info.put("device", Build.DEVICE);
            // gcmid is left out, rather than sent as null, until an id has been stored.
            if (gcmId != null) {
                info.put("gcmid", gcmId);
            }
        } catch (JSONException e) {
            // the keys are fixed and non-null
        }
        return info.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an app id there is no chat to open.
        if (!getIntent().hasExtra(KEY_APPID)) {
            finish();
        }
    }
}
