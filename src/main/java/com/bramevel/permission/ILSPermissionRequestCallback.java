package com.bramevel.permission;

/**
 * Asked to show the system permission prompt; the answer goes back through responseCallback.
 */
public interface ILSPermissionRequestCallback {
    /**
     * permissions holds Android permission names for the system prompt.
     */
    void onPermissionRequest(String[] permissions, ILSPermissionResponseCallback responseCallback);
}
