/*
 * Listener told the grant result for one permission that was requested.
 */
package com.sollevel.permissions;

public interface PermissionResponseCallback {

    void onPermissionResponse(String permission, int grantResult);

}
