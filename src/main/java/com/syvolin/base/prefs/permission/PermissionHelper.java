package com.syvolin.base.prefs.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks and requests. A request's result reaches its callback through
 * PermissionManager, to which BaseActivity and BaseFragment pass every result.
 */
public class PermissionHelper {

    private final Context context;

    private PermissionHelper(Context context) {
        this.context = context;
    }

    /**
     * A helper that requests from context (an Activity) when a request names no activity.
     */
    public static PermissionHelper getInstance(Context context) {
        return new PermissionHelper(context);
    }

    /**
     * True when every listed permission is granted; an empty list counts as granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every listed permission is granted to this helper's context.
     */
    public boolean hasPermissions(String... permissions) {
        return hasPermissions(context, permissions);
    }

    /**
     * Asks for the permissions that are not granted yet. When all are granted already the
     * callback hears so at once; otherwise it gets the system's answer for requestCode. activity
     * may be null: the helper's own context asks then. A null callback hears nothing.
     */
    public void requestPermissions(Context activity, int requestCode, PermissionCallback callback, String... permissions) {
        Context asker = activity != null ? activity : context;
        if (hasPermissions(asker, permissions)) {
            if (callback != null) {
                callback.onPermissionGranted(requestCode);
            }
            return;
        }
        if (callback != null) {
            PermissionManager.getInstance().register(requestCode, callback);
        }
        ActivityCompat.requestPermissions((Activity) asker, permissions, requestCode);
    }

    /**
     * The same as getInstance(context).
     */
    public static PermissionHelper from(Context context) {
        return getInstance(context);
    }

    /**
     * True when the system would show its rationale for permission, that is the user denied it
     * once without choosing "don't ask again".
     */
    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /** A helper that requests from activity (getInstance). */
    public static PermissionHelper create(Activity activity) {
        return getInstance(activity);
    }

    /** hasPermissions, under the name the player calls. */
    public boolean checkPermissions(String... permissions) {
        return hasPermissions(permissions);
    }
}
