// Stand-in for the place-detection SDK (com.ixtaren.pilgrim), which no registry serves: only the
// members the app calls. No detection engine runs here, so a current-location request fails.
package com.ixtaren.pilgrim;

import java.util.UUID;

public class PilgrimSdk {

    private static final PilgrimSdk INSTANCE = new PilgrimSdk();
    private static final String INSTALL_ID = UUID.randomUUID().toString();

    public static PilgrimSdk get() {
        return INSTANCE;
    }

    /** This installation's id, made once per process. */
    public static String getInstallId() {
        return INSTALL_ID;
    }

    public Result<CurrentLocation, Exception> getCurrentLocation() {
        return Result.err(new IllegalStateException("place detection is not available"));
    }
}
