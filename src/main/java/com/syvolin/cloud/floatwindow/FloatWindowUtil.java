/*
 * Reports whether the app may show a floating window. On API 19 and above it uses reflection to
 * ask AppOpsManager for the mode of app op 24, for the calling uid and this package. Below API 19
 * it tests one bit of the application flags.
 */
package com.syvolin.cloud.floatwindow;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public class FloatWindowUtil {
    /**
     * Check if is allowed for op.
     */
    protected static boolean isOpAllowed(Context context, int op) {
        if (Build.VERSION.SDK_INT >= 19) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                // Any failure, including a missing package name or a reflection error, lands in
                // the catch and yields false.
                Object mode = invokeAppOpsMethod(manager, "checkOp", op, Binder.getCallingUid(), getAppPackageName(context));
                // When reflection fails, invokeAppOpsMethod returns -1, which never equals
                // MODE_ALLOWED, so this also yields false.
                return (Integer) mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                Log.e("FloatWindowUtil", e.toString());
                return false;
            }
        } else {
            Log.e("FloatWindowUtil", "Below API 19 cannot invoke!");
        }
        return false;
    }

    /**
     * Get package name of app.
     */
    public static String getAppPackageName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
    }


    /**
     * Invoke method of AppOps.
     */
    public static Object invokeAppOpsMethod(AppOpsManager manager, String method, int op, int uid, String packageName) {
        Class c = manager.getClass();
        try {
            Class[] classes = new Class[3];
            classes[0] = int.class;
            classes[1] = int.class;
            classes[2] = String.class;
            // Looks up only methods declared on the manager's runtime class itself, with the
            // signature (int, int, String).
            Method lMethod = c.getDeclaredMethod(method, classes);
            return lMethod.invoke(manager, op, uid, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Check out whether float panel permission is enabled.
     */
    public static boolean isFloatWindowEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= 19) {
            return isOpAllowed(context, 24);
        } else {
            // 1 << 27 equals 134217728, so this is true exactly when that single flag bit is set.
            return (context.getApplicationInfo().flags & 1 << 27) == 134217728;
        }
    }
}
