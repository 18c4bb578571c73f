/*
 * Keeps one shared helper that checks Android runtime permissions, mainly fine location, and
 * routes permission requests and their results. The helper does not show requests itself.
 * askPermission stores each permission with its response callback in a shared list, then passes a
 * RuntimePermissionData to the ISMCPermissionRequestCallback set through
 * setPermissionRequestCallback, with the helper as the response sink. Results come back through
 * onRequestPermissionsResult or onPermissionResponse, which call each waiting callback for that
 * permission. When fine location is granted, LocationHelper is registered. Until a request
 * callback is set, requests are built but never sent.
 */
package com.sollevel.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.sollevel.osplugin.location.LocationHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RuntimePermissionHelper implements ISMCPermissionResponseCallback {

    /**
     * Action codes read by checkPermissions. Only NETWORK leads to a real permission check.
     */
    public static final int ACTIVATION = 1;
    public static final int NETWORK = 2;
    public static final int LOG = 3;

    /**
     * Request code sent with location requests. onRequestPermissionsResult forwards only results
     * that carry this value.
     */
    public static final int REQUEST_CODE = 100;
    public static final int REQUEST_CODE_ACTIVATION = 150;
    public static final int REQUEST_CODE_NETWORK = 200;

    /**
     * Created lazily. The Context given on the first getInstance call is kept for every later
     * call.
     */
    private static RuntimePermissionHelper mInstance;
    /**
     * Guards mPermissionsCallbacks, which both registration and result delivery change.
     */
    private static final Object mSyncLock = new Object();

    private ISMCPermissionRequestCallback mRequestCallback;
    private Context mContext;
    /**
     * Pending permission and callback pairs. An entry is removed only when a granted result
     * arrives for its permission, so a callback whose permission was denied is called again on
     * later results.
     */
    private List<PermissionWrapper> mPermissionsCallbacks = new ArrayList<PermissionWrapper>();
    /**
     * Set once the automatic location request in setPermissionRequestCallback has been sent, so
     * later callbacks do not ask again. It stays false when the permission was already held.
     */
    private boolean mIsFirstRequestDone = false;

    private RuntimePermissionHelper(Context context) {
        mContext = context;
    }

    /**
     * Returns the existing instance if there is one. After the first call the context argument is
     * ignored.
     */
    public static RuntimePermissionHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RuntimePermissionHelper(context);
        }
        return mInstance;
    }

    /*
        Set the callback used to ask a permission.
     */
    public void setPermissionRequestCallback(ISMCPermissionRequestCallback requestCallback) {
        mRequestCallback = requestCallback;
        // Only a non-null callback starts the automatic flow. It asks for location if not granted,
        // otherwise it starts LocationHelper at once. In the granted case the flag is not set, so
        // each later non-null callback registers LocationHelper again.
        if (mRequestCallback != null && !mIsFirstRequestDone) {
            if (!hasLocationPermission()) {
                askLocationPermission();
                mIsFirstRequestDone = true;
            } else {
                LocationHelper.getInstance(mContext).register(true, false);
            }
        }
    }

    private void askLocationPermission() {
        // Queues a callback that registers LocationHelper once fine location is granted. A denial
        // does nothing.
        askLocationPermission(new PermissionResponseCallback() {
            @Override
            public void onPermissionResponse(String permission, int grantResult) {
                if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) &&
                        grantResult == PackageManager.PERMISSION_GRANTED) {
                    LocationHelper.getInstance(mContext).register(true, false);
                }
            }
        });
    }

    /**
     * Returns at once when fine location is already granted, so in that case no callback is queued
     * and no request is sent.
     */
    private synchronized void askLocationPermission(PermissionResponseCallback callback) {
        // Get the fine location permission.
        int permissionsGranted = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionsGranted != PackageManager.PERMISSION_GRANTED) {
            // Permission has not been granted yet.
            String[] permissions = new String[1];
            permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
            askPermission(permissions, callback,  REQUEST_CODE);
        }
    }

    /**
     * Callbacks are queued before the host is notified, so a response given synchronously inside
     * onPermissionRequest still finds them. A null callback queues nothing. Without a request
     * callback the data is built and dropped, but the queued entries stay.
     */
    private void askPermission(String[] permissions, PermissionResponseCallback responseCallback, int requestCode) {
        // Add to permission requested, all the callbacks passed.
        synchronized (mSyncLock) {
            // Adds one wrapper per permission, and all of them share the same callback.
            for (int i = 0; i < permissions.length; ++i) {
                if (responseCallback != null) {
                    mPermissionsCallbacks.add(new PermissionWrapper(permissions[i], responseCallback));
                }
            }
        }

        RuntimePermissionData permissionsData = new RuntimePermissionData();
        permissionsData.setRequestCode(requestCode);
        permissionsData.setPermissions(permissions);
        permissionsData.setResponseCallback(responseCallback);
        if (mRequestCallback != null) {
            mRequestCallback.onPermissionRequest(permissionsData, RuntimePermissionHelper.this);
        }
    }

    public boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns whether the action may go ahead. ACTIVATION and LOG always pass. NETWORK passes only
     * with fine location; otherwise it starts a location request and returns false. Any other
     * action returns false, and param is not read.
     */
    public boolean checkPermissions(int action, int param) {
        boolean hasPermission = false;
        switch(action) {
            case ACTIVATION:
                hasPermission = true;
                break;

            case NETWORK:
                hasPermission = hasLocationPermission();
                if (!hasPermission) {
                    askLocationPermission();
                }
                break;

            case LOG:
                hasPermission = true;
                break;
        }

        return hasPermission;
    }

    public boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.
                WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasTelephonyPermission() {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Results with other request codes are dropped. Names and results are paired by index: for
     * example, [ACCESS_FINE_LOCATION] with [PERMISSION_GRANTED] calls onPermissionResponse once.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            for (int i = 0; i < grantResults.length; ++i) {
                onPermissionResponse(permissions[i], grantResults[i]);
            }
        }
    }

    /**
     * Matches permission names ignoring case and calls every matching callback in the order it was
     * registered. Entries with a null name or null callback are skipped and stay in the list. A
     * matching entry is removed only on PERMISSION_GRANTED.
     */
    @Override
    public void onPermissionResponse(String permission, int grantResult) {
        // Call the callbacks whose permission is fulfilled.
        synchronized (mSyncLock) {
            Iterator<PermissionWrapper> iterator = mPermissionsCallbacks.iterator();
            while (iterator.hasNext()) {
                PermissionWrapper permissionWrapper = iterator.next();
                if (permissionWrapper.mPermission != null && permissionWrapper.mResponseCallback != null) {
                    if (permissionWrapper.mPermission.equalsIgnoreCase(permission)) {
                        permissionWrapper.mResponseCallback.onPermissionResponse(permission, grantResult);

                        // Remove the callback when the permission is granted.
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds a listener without sending a request. It fires on the next result for that permission.
     */
    public void registerResponseCallback(String permission, PermissionResponseCallback responseCallback) {
        synchronized (mSyncLock) {
            mPermissionsCallbacks.add(new PermissionWrapper(permission, responseCallback));
        }
    }

    /**
     * Stops forwarding new requests. Queued callbacks and mIsFirstRequestDone are left as they
     * are.
     */
    public void removeRequestCallback() {
        mRequestCallback = null;
    }

    /**
     * Pairs one permission name with the callback waiting on it.
     */
    private static class PermissionWrapper {
        private String mPermission;
        private PermissionResponseCallback mResponseCallback;

        PermissionWrapper(String permission, PermissionResponseCallback responseCallback) {
            mPermission = permission;
            mResponseCallback = responseCallback;
        }
    }
}
