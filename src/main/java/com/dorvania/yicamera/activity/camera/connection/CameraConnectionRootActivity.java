package com.dorvania.yicamera.activity.camera.connection;

import android.os.SystemClock;

import com.syvolin.base.ui.SimpleBarRootActivity;

/**
 * The base of the camera pairing screens: a title-bar screen that measures how long it was shown.
 * pageDuration is the time in ms from the last onResume to onPause, set before a subclass's
 * onPause reads it after super.onPause().
 */
public class CameraConnectionRootActivity extends SimpleBarRootActivity {
    protected long pageDuration;
    private long resumedAt;

    @Override
    protected void onResume() {
        super.onResume();
        resumedAt = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pageDuration = SystemClock.elapsedRealtime() - resumedAt;
    }
}
