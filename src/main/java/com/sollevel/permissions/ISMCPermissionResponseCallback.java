package com.sollevel.permissions;

/*
   Interface used by the library to notify the result of a permission request.
 */
public interface ISMCPermissionResponseCallback {

    /**
     * A grantResult equal to PackageManager.PERMISSION_GRANTED counts as granted; any other value
     * counts as not granted.
     */
    void onPermissionResponse(String permission, int grantResult);

}
