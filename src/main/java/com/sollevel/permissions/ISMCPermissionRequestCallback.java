/*
 * Callback a host implements to receive permission requests and answer them.
 */
package com.sollevel.permissions;

public interface ISMCPermissionRequestCallback {

    void onPermissionRequest(RuntimePermissionData permissionsData, ISMCPermissionResponseCallback responseCallback);

}
