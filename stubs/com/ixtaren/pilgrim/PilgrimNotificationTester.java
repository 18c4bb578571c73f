// Stand-in for the place-detection SDK's test helper: records the simulated arrival in the log.
package com.ixtaren.pilgrim;

import android.content.Context;
import android.util.Log;

public class PilgrimNotificationTester {

    public static void sendTestVisitArrivalAtLocation(Context context, double latitude, double longitude, boolean notify) {
        Log.d("PilgrimSdk", "test visit arrival at " + latitude + "," + longitude);
    }
}
