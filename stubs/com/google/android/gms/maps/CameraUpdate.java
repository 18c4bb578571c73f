// Stand-in for Google Maps (com.google.android.gms:play-services-maps, not served by Maven Central): a camera move.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    private final CameraPosition position;
    private final boolean keepTilt;

    CameraUpdate(CameraPosition position, boolean keepTilt) {
        this.position = position;
        this.keepTilt = keepTilt;
    }

    CameraPosition apply(CameraPosition from) {
        return keepTilt ? new CameraPosition(position.target, position.zoom, from.tilt) : position;
    }
}
