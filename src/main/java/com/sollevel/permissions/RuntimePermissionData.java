package com.sollevel.permissions;

/**
 * A runtime permission request handed to the app: the permissions asked for, the request code,
 * and the callback that receives the user's answer.
 */
public class RuntimePermissionData
{
    private int mRequestCode;
    private String[] mPermissions;
    private PermissionResponseCallback mResponseCallback;

    public void setRequestCode(int requestCode)
    {
        mRequestCode = requestCode;
    }

    /**
     * The array is kept by reference, so later changes by the caller show through here.
     */
    public void setPermissions(String[] permissions)
    {
        mPermissions = permissions;
    }

    public void setResponseCallback(PermissionResponseCallback responseCallback)
    {
        mResponseCallback = responseCallback;
    }
}
