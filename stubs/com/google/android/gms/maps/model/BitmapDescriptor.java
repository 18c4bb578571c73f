// Stand-in for Google Maps (com.google.android.gms:play-services-maps, not served by Maven Central): a marker image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
