// Stand-in for the Xiaomi fastvideo decoder SDK (com.xiaomi.fastvideo), which no registry serves:
// its MiLog switch for the decoder's debug logging.
package com.xiaomi.fastvideo;

import android.util.Log;

public class MiLog {
    private static final String TAG = "MiLog";
    private static boolean debug = false;

    public static void setDebug(boolean debug) {
        MiLog.debug = debug;
        if (debug) {
            Log.d(TAG, "fastvideo debug log on");
        }
    }
}
