// Stand-in for strongSwan's Android app classes (org.strongswan.android, never published): the Application, which
// makes its context reachable to the certificate store.
package org.strongswan.android.logic;

import android.app.Application;
import android.content.Context;

public class StrongSwanApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
