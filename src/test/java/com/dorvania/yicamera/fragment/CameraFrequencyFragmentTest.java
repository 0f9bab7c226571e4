/*
 * Hosts CameraAlarmFrequencyFragment in a bare BaseActivity and records every frequency handed to
 * its listener. The test moves the seek bar with setProgress and then calls onStopTrackingTouch
 * directly, as a released drag would. The bar snaps to 100, 50 or 0, which are handed on as levels
 * 0, 1 and 2.
 */
package com.dorvania.yicamera.fragment;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmFrequencyActivity;
import com.syvolin.base.ui.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The alert frequency pickers of the settings page: a released thumb snaps to a step, and the
 * step is the value handed on to be saved.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraFrequencyFragmentTest {
    @Test
    public void alarmFrequencySnapsToTheNearestLevelAndHandsItOn() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        signIn("ann@example.com", "pw");
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        CameraAlarmFrequencyFragment fragment = new CameraAlarmFrequencyFragment();
        Bundle args = new Bundle();
        // Frequency id 0 shows as progress 100, the first value checked below.
        args.putInt("AlarmFrequencyID", 0);
        args.putString("uid", "none");
        fragment.setArguments(args);
        List<Integer> saved = new ArrayList<>();
        fragment.setFrequencyListener(new CameraAlarmFrequencyActivity.FrequencyChangeListener() {
            @Override
            public void onFrequencyChanged(int frequency) {
                saved.add(frequency);
            }
        });
        // commitNow attaches the fragment synchronously, so its views exist for the lookups that
        // follow.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar bar = host.findViewById(R.id.frequencySeekBar);
        assertEquals(100, bar.getProgress());

        // Progress 40 is nearer 50 than 0 or 100, so it snaps to 50 and the listener receives 1.
        bar.setProgress(40);
        fragment.onStopTrackingTouch(bar);
        assertEquals(50, bar.getProgress());
        assertEquals(Integer.valueOf(1), saved.get(saved.size() - 1));

        // Progress 20 is nearer 0 than 50, so it snaps to 0, the listener receives 2, and the
        // title switches to the free text.
        bar.setProgress(20);
        fragment.onStopTrackingTouch(bar);
        assertEquals(0, bar.getProgress());
        assertEquals(Integer.valueOf(2), saved.get(saved.size() - 1));
        assertEquals(host.getString(R.string.cameraSetting_alert_frequency_free),
                ((TextView) host.findViewById(R.id.alertCloudTitle)).getText().toString());
    }
}
