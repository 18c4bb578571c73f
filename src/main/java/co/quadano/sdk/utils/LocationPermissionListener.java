/*
 * Declares one no-argument callback, onPermissionChanged, for implementers to receive.
 */
package co.quadano.sdk.utils;

public interface LocationPermissionListener {
    public void onPermissionChanged();
}
