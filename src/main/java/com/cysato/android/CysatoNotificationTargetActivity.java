package com.cysato.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Default target of a chat push notification: brings the app up at its launcher screen,
 * passing on the notification's extras (the message count), and closes itself.
 */
public class CysatoNotificationTargetActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the app has no launcher activity; then this screen only closes.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            launch.putExtras(getIntent());
            // CLEAR_TOP drops any screens above the launcher screen in its task.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launch);
        }
        finish();
    }
}
