// Stand-in for Parse's GCM push module (com.parse.gcm.ParseGCM of Parse-SDK-Android's gcm artifact, not on
// Maven Central): register asks GCM for a push token in the background and stores it on the Parse
// installation. This machine has no push service (GCM registration fails), so no token is stored.
package com.parse.gcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.parse.ParseInstallation;

import java.io.IOException;

public final class ParseGCM {
    private ParseGCM() {
    }

    public static void register(Context context) {
        Context app = context.getApplicationContext();
        new Thread(() -> {
            try {
                String token = GoogleCloudMessaging.getInstance(app).register();
                ParseInstallation installation = ParseInstallation.getCurrentInstallation();
                installation.setDeviceToken(token);
                installation.put("pushType", "gcm");
                installation.saveInBackground();
            } catch (IOException e) {
                Log.w("ParseGCM", "push registration failed: " + e.getMessage());
            }
        }, "ParseGCM").start();
    }
}
