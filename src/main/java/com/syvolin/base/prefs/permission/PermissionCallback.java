package com.syvolin.base.prefs.permission;

import java.util.List;

/**
 * The outcome of one permission request, identified by its request code.
 */
public interface PermissionCallback {
    void onPermissionGranted(int requestCode);

    void onPermissionsDenied(int requestCode, List<String> deniedPermissions);
}
