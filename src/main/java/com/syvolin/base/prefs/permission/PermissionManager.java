package com.syvolin.base.prefs.permission;

import android.content.pm.PackageManager;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes permission results to the callback registered for their request code. BaseActivity and
 * BaseFragment pass every result they receive to onRequestPermissionsResult.
 */
public class PermissionManager {

    private static final PermissionManager INSTANCE = new PermissionManager();

    private final SparseArray<PermissionCallback> callbacks = new SparseArray<>();

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the callback for the next result with this request code, replacing an earlier
     * one. It is called once and then dropped.
     */
    public void register(int requestCode, PermissionCallback callback) {
        callbacks.put(requestCode, callback);
    }

    /**
     * Results with no registered callback are ignored. An empty result, which the system gives
     * when the request was interrupted, counts as all denied.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = callbacks.get(requestCode);
        if (callback == null) {
            return;
        }
        callbacks.remove(requestCode);
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (permissions.length == 0 || !denied.isEmpty()) {
            callback.onPermissionsDenied(requestCode, denied);
        } else {
            callback.onPermissionGranted(requestCode);
        }
    }

    /**
     * The same as onRequestPermissionsResult, for screens that take the results themselves.
     */
    public void dispatchResult(int requestCode, String[] permissions, int[] grantResults) {
        onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
