package com.bramevel.permission;

public interface ILSPermissionResponseCallback {
    /**
     * isAllowed is false when the user declines the prompt.
     */
    void onPermissionResponse(boolean isAllowed);
}
