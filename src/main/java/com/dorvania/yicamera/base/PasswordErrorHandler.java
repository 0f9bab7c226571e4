package com.dorvania.yicamera.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dorvania.yicamera.R;
import com.syvolin.camera.sdk.PasswordErrorListener;
import com.syvolin.log.AntsLog;

/**
 * The process-wide handler for a camera that refuses its password: the refusal is logged and the
 * user is told by a toast. Cameras report from their own threads, so the toast is posted to the
 * main thread.
 */
public class PasswordErrorHandler implements PasswordErrorListener {
    private static final String TAG = "PasswordErrorHandler";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PasswordErrorHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onPasswordError(String uid) {
        AntsLog.e(TAG, "camera " + uid + " refused its password");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, R.string.camera_password_error, Toast.LENGTH_LONG).show();
            }
        });
    }
}
