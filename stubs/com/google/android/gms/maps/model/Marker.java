// Stand-in for Google Maps' Marker (the Maps SDK is not served): a pin the map holds and draws
// until it is removed or the map is cleared.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions mOptions;
    private final Runnable mOnChange;
    private Object mTag;
    private boolean mRemoved;

    /** Made by GoogleMap.addMarker; onChange redraws the map. */
    public Marker(MarkerOptions options, Runnable onChange) {
        mOptions = options;
        mOnChange = onChange;
    }

    public LatLng getPosition() {
        return mOptions.position;
    }

    public BitmapDescriptor getIcon() {
        return mOptions.icon;
    }

    public float getZIndex() {
        return mOptions.zIndex;
    }

    public void setIcon(BitmapDescriptor icon) {
        mOptions.icon = icon;
        mOnChange.run();
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public boolean isVisible() {
        return !mRemoved;
    }

    public void remove() {
        mRemoved = true;
        mOnChange.run();
    }
}
