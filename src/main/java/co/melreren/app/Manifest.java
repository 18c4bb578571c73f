package co.melreren.app;

public final class Manifest {
    public static final class permission {
        /** Allows an application to receive Google Maps-based geographic data */
        public static final String MAPS_RECEIVE = "co.melreren.app.permission.MAPS_RECEIVE";
        /**
         * Permission name declared for the app; the value is a platform permission string, not one
         * under the app's package.
         */
        public static final String OVERRIDE_WIFI_CONFIG = "android.permission.OVERRIDE_WIFI_CONFIG";
    }
}
