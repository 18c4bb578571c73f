// Stand-in for Google Maps' UiSettings (the Maps SDK is not served): which gestures the map takes.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean mGesturesEnabled = true;
    boolean mCompassEnabled = true;
    boolean mMapToolbarEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        mGesturesEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }
}
